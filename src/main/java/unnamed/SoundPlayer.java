/*
 * Keeps a table of sound clips read from bundled resources and plays them through the Mobile Media
 * API, one at a time. setCapacity sizes the tables. load reads a clip into midiData and
 * builds its player. play and playLoop go through playSound, which pauses the current clip,
 * builds a player if needed, starts it and records currentIndex. stopPlayback is the shared
 * teardown: it stops, deallocates and closes the current player and resets currentIndex and
 * playing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI Sound player. The current implementation allows only one sound at a
 * time.
 */
public final class SoundPlayer implements PlayerListener {
	/**
	 * API-specific MIDI player for each {@link #midiData}.
	 */
	private Player[] players = null;
	/**
	 * Special control for current {@link #midiData}.
	 */
	private VolumeControl volumeControl = null;
	/**
	 * Original sound data for each sound in file format.
	 */
	private byte[][] midiData = null;
	/**
	 * The format of each sound in {@link #midiData}: 0 MIDI, 1 WAV, 2 AMR.
	 */
	private byte[] dataTypes = null;
	/**
	 * Amount of sounds in {@link #midiData}.
	 */
	private int soundCount = 0;
	/**
	 * Index of the current MIDI {@link #midiData}.
	 */
	private int currentIndex = -1;

	/**
	 * Level that play and playLoop pass to playSound; load instead builds players at a
	 * fixed 20.
	 */
	private int volume = 20;
	/**
	 * If MIDI sound is playing.
	 */
	public boolean playing = false;
	/**
	 * If MIDI sound playback is enabled.
	 */
	public boolean enabled = true;

	/**
	 * Indexed by sound id, since load reads SOUND_PATHS[id], so ids run from 0 to 17.
	 */
	public static final String[] SOUND_PATHS =
	{ "/balloon1.mid", "/boardcomplete1.mid", "/copy1.mid", "/downarrow1.mid",
			"/earthquake1.mid", "/firecracker1.mid", "/freeplay1.mid",
			"/magicwand1.mid", "/magnet1.mid", "/menu1.mid", "/mtimeup.mid",
			"/pairmatched1.mid", "/select1.mid", "/swap1.mid", "/typhoon1.mid",
			"/uparrow1.mid", "/zhongtimer1.mid", "/hint1.mid" };

	/**
	 * Until setCapacity runs, soundCount is 0 and midiData is null, so load rejects every id.
	 */
	public SoundPlayer() {
		volumeControl = null;
		playing = false;
		enabled = true;
		currentIndex = -1;
		dataTypes = null;
		midiData = null;
		soundCount = 0;
	}

	/**
	 * Prepares the player for a specific amount of sounds to clear and create
	 * MIDI player ({@link #players}) for each sound.
	 * 
	 * @param capacity
	 *            Count of sounds to load.
	 */
	public final void setCapacity(int capacity) {
		// Entries below the old soundCount keep their data and type, and new slots start empty and
		// typed as MIDI. The old players are stopped and closed and the array replaced, so each slot
		// gets a new player the next time realizePlayer runs for it.
		byte[][] oldMidi = midiData;
		byte[] oldTypes = dataTypes;
		int i;
		stopPlayback();
		for (i = 0; players != null && i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
			}
		}
		midiData = new byte[capacity][];
		dataTypes = new byte[capacity];
		if (oldMidi != null) {
			for (i = 0; i < soundCount && i < capacity; i++) {
				midiData[i] = oldMidi[i];
				dataTypes[i] = oldTypes[i];
			}
		}
		for (i = soundCount; i < capacity; i++) {
			midiData[i] = null;
			dataTypes[i] = 0;
		}
		players = new Player[capacity];
		soundCount = capacity;
	}

	/**
	 * Enables or disables the sound playback.
	 * 
	 * @param enable
	 *            If enabled.
	 */
	public final void setEnabled(boolean enable) {
		// Stopping comes before the flag changes, because pause does nothing once enabled is
		// false.
		if (!enable) {
			stopPlayback();
		}
		enabled = enable;
	}

	/**
	 * Removes the sound from {@link #midiData} to free up memory.
	 * 
	 * @param id
	 *            Index of the MIDI to clear.
	 */
	public final void clearSound(int id) {
		// Only the current clip's player is torn down. Other slots just lose their data, which
		// makes realizePlayer and playSound return early for them afterwards.
		if (currentIndex == id) {
			stopPlayback();
		}
		midiData[id] = null;
	}

	public final void clearAll() {
		for (int i = 0; i < soundCount; i++) {
			clearSound(i);
		}
	}

	/**
	 * Stops the current MIDI {@link #players}.
	 */
	private void stopPlayback() {
		try {
			pause();
			volumeControl = null;
			// Deallocating and closing release the player even when pause skipped stopping it, for
			// example while playing was already false.
			if (currentIndex >= 0 && players[currentIndex] != null) {
				players[currentIndex].deallocate();
				players[currentIndex].close();
				players[currentIndex] = null;
			}
			currentIndex = -1;
			playing = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a MIDI sound into {@link #midiData} and loads it with the player.
	 * 
	 * @param id
	 *            Index of the MIDI to load and create player for.
	 * @return If loading has been successful.
	 */
	public final boolean load(int id) {
		if (id >= soundCount) {
			return false;
		}
		String midiPath = SOUND_PATHS[id];
		try {
			byte[] sound;
			// readResource returns null for a missing or unreadable resource, and throwing here
			// turns that into the same false result as any other failure.
			if ((sound = readResource(midiPath)) == null) {
				throw new Exception();
			}
			midiData[id] = sound;
			// Loaded clips are always marked MIDI and given a player at level 20 right away;
			// building that player first stops whatever is playing.
			dataTypes[id] = 0;
			realizePlayer(id, 20);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Creates the MIDI player ({@link #players}) for one specific sound.
	 * 
	 * @param id
	 *            Index of the MIDI to create player for.
	 * @param level
	 *            Volume which will be assigned.
	 */
	private void realizePlayer(int id, int level) {

		if (!enabled) {
			return;
		}
		if (midiData[id] == null) {
			return;
		}

		String type = null;

		try {
			// An existing player is reused as it is, so level only takes effect when the player is
			// first built.
			if (players[id] != null) {
				return;
			}

			// Type codes map to MIME types: 0 MIDI, 1 WAV, 2 AMR. Any other code leaves type null
			// for Manager.createPlayer.
			switch (dataTypes[id]) {
			case 0:
				type = "audio/midi";
				break;
			case 1:
				type = "audio/x-wav";
				break;
			case 2:
				type = "audio/amr";
				break;

			}
		} catch (Exception e) {
			// Empty
		}
		try {
			// Releasing the current player before building another means the clip being played
			// always stops when a new player is created.
			stopPlayback();
			players[id] = Manager.createPlayer(new ByteArrayInputStream(midiData[id]), type);
			players[id].addPlayerListener(this);
			players[id].realize();
			players[id].prefetch();

			// Sounds 4 and 14 get a raised volume
			if (id == 4 || id == 14) {
				// For sounds 4 and 14 the level is multiplied by 25, so the default 20 becomes
				// 500.
				applyVolume(id, level * 25);
			} else {
				applyVolume(id, level);
			}
		} catch (IOException e) {
			// Ignore
		} catch (MediaException e) {
			stopPlayback();
			// A player that failed to realize or prefetch is closed, so the next call builds it anew.
			if (players[id] != null) {
				players[id].close();
				players[id] = null;
			}
		} catch (IllegalStateException e) {
			// Empty
		}
	}

	/**
	 * Starts the playback of a specific MIDI, creates its player and disables
	 * current playback. Only one sound at a time is allowed.
	 * 
	 * @param id
	 *            Index of the MIDI to play.
	 * @param level
	 *            Volume which will be assigned.
	 * @param loop
	 *            If the sound will be looped.
	 */
	private void playSound(int id, int level, boolean loop) {

		if (!enabled) {
			return;
		}

		if (id < 0) {
			return;
		}
		if (midiData[id] == null) {
			return;
		}

		try {
			// pause runs first so the old clip also stops when realizePlayer reuses an existing
			// player and skips its own stopPlayback.
			pause();
			realizePlayer(id, level);
			// A loop count of -1 repeats without end, and 1 plays once. If no player could be
			// built, players[id] is null, and the resulting exception ends in stopPlayback.
			if (loop) {
				players[id].setLoopCount(-1);
			} else {
				players[id].setLoopCount(1);
			}
			players[id].start();
			currentIndex = id;
			playing = true;

		} catch (Exception e) {
			stopPlayback();
		}
	}

	/**
	 * Sets the volume for a MIDI player and caches the VolumeControl.
	 * 
	 * @param id
	 *            Index of the player, the one realizePlayer has just built.
	 * @param level
	 *            Volume to set.
	 */
	private void applyVolume(int id, int level) {
		// The VolumeControl is cached, and stopPlayback, which realizePlayer runs before building
		// the player, clears it so the new player's control is fetched anew.
		if (players[id] == null) {
			return;
		}
		try {
			if (volumeControl == null) {
				volumeControl = (VolumeControl) players[id]
						.getControl("VolumeControl");
			}
			if (volumeControl == null) {
				return;
			}

			if (!volumeControl.isMuted()) {
				volumeControl.setLevel(level);
			} else {
				volumeControl.setLevel(0);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Plays a sound once with the default volume.
	 * 
	 * @param id
	 *            Index of the sound to play.
	 */
	public final void play(int id) {
		playSound(id, volume, false);
	}

	/**
	 * Plays a sound with the default volume; the sound is looped.
	 * 
	 * @param id
	 *            Index of the sound to play.
	 */
	public final void playLoop(int id) {
		playSound(id, volume, true);
	}

	/**
	 * Stops MIDI playback.
	 */
	public final void pause() {
		if (!enabled) {
			return;
		}
		// Stopping only clears playing and leaves the player realized, so playSound can restart
		// it. If stop fails, the player is torn down instead.
		if (!playing) {
			return;
		}
		try {
			if (currentIndex >= 0) {
				players[currentIndex].stop();
			}
			playing = false;
		} catch (IllegalStateException e) {
			stopPlayback();
		} catch (MediaException e) {
			stopPlayback();
		}
	}

	/**
	 * Manages MIDI playback events and errors.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		// Compares by reference with the PlayerListener.ERROR constant. Any error event releases
		// the current player, whichever player reported it.
		if (event == ERROR) {
			stopPlayback();
		}
	}

	/**
	 * Reads bytes from a specific resource in the package.
	 * 
	 * @param resourcePath
	 *            File to read.
	 * @return Read bytes.
	 */
	private byte[] readResource(String resourcePath) {
		InputStream access = null;
		ByteArrayOutputStream output = null;
		byte[] data = null;
		try {
			access = getClass().getResourceAsStream(resourcePath);
			output = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1. A missing resource leaves access
			// null, the exception is swallowed, and null is returned.
			for (int k = access.read(); k >= 0; k = access.read()) {
				output.write(k);
			}
			data = output.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				if (access != null) {
					access.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}
		return data;
	}
}

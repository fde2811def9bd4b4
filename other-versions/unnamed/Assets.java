/*
 * Holds shared game state in static fields and gives the game its board and screen helpers,
 * network score exchange and sound setup. Twelve parallel slots in bestCol, bestRow, bestSlot and
 * bestValue name board positions, with -1 marking an empty slot; the slot helpers read or rewrite
 * them against cells. Screen points become a board-cell rectangle in dirtyRect through markRegion
 * and then expandDirtyRect. A score exchange opens a connection, writes a request header with
 * openRequestStream, reads the reply with openResponseStream and then readScoreList, and releases
 * everything with closeStreams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unity.Bundlet;

public final class Assets implements PlayerListener
{

	public static final String soundPaths[];
	public static final String imagePaths[];
	public static final byte emptyFlags[];
	public static final byte defaultFlags[];
	public static boolean started;
	public static int boardWidth;
	public static int boardHeight;
	public static int layerCount;
	public static String language;
	public static short undoStack[];
	public static byte layoutId;
	public static byte cells[][][];
	public static Bundlet appHost;
	public static short redoStack[];
	public static byte levelData[];
	public static byte layoutCount;
	public static byte layouts[][];
	public static short hintStack[];
	public static short moveStack[];
	public static int undoCount;
	public static short pairStack[];
	public static int pendingMoves;
	public static int selectedTile;
	public static int tileCount;
	public static byte tileTypes[];
	public static byte tileCounts[];
	public static boolean clockFrozen;
	public static byte unlocked[];
	public static boolean soundOn;
	public static int counter;
	public static byte scores[];
	public static boolean loaded;
	public static boolean hintsOn;
	public static int hintCount;
	public static boolean timerOn;
	public static int timerValue;
	public static boolean showTimer;
	public static boolean gameOver;
	public static int shuffleCount;
	public static int timeLeft;
	public static boolean showHud;
	public static int bonusCount;
	public static boolean complete;
	public static boolean won;
	public static boolean lost;
	public static boolean firstRun;
	public static boolean vibrateOn = true;
	public static int lastCol;
	public static int lastRow;
	public static int lastLayer;
	public static int firstCol;
	public static int firstRow;
	public static int firstLayer;
	public static int hintFirst;
	public static int hintSecond;
	public static int moveCount;
	public static int menuRows;
	public static int tileTotal;
	public static int hintLimit;
	public static int chapter;
	public static int shuffleLimit;
	public static int totalScore;
	public static int score;
	public static int highlightIndex;
	public static int bestScore;
	public static int bonus;
	private boolean initialized;
	private byte dirtyRect[];
	private long startTime;
	private byte cache[][];
	private VolumeControl volumeControl;
	private Player player;
	private byte lastKind;
	private byte hintCellCount;
	private int count;
	private byte backupCol[];
	private byte backupRow[];
	private byte backupSlot[];
	private byte backupValue[];
	private byte savedCol[];
	private byte savedRow[];
	private byte savedSlot[];
	private byte savedValue[];
	private byte hintCol[];
	private byte hintRow[];
	private int clipX;
	private int clipY;
	private int clipX1;
	private int clipY1;
	private int clipWidth;
	private int clipHeight;
	private int pairPoints;
	private int textX;
	private int animOffset;
	private int fadeTicks;
	private int lastTarget;
	private int scrollX;
	private int scrollY;
	public int boardX;
	public int boardY;
	public int tileWidth;
	public int tileHeight;
	public int viewX;
	public int viewY;
	public int viewRow;
	public int viewCol;
	public int menuX;
	public int menuY;
	public int menuWidth;
	public int menuHeight;
	public int itemHeight;
	public int itemCount;
	public int selection;
	public int scroll;
	public int timerX;
	public int timerY;
	public int scoreX;
	public int currentState;
	public int scoreY;
	public int textY;
	public int cursorRow;
	public String entryNames[];
	public int entryIds[];
	public boolean needsRedraw;
	public StringBuffer outputBuffer;
	public int cursorColumn;
	public int bestScores[];
	public boolean autoRepeat;
	public StringBuffer infoText;
	public int budget;
	public String entryLabels[];
	public boolean dragging;
	public byte bestCol[];
	public int candidateSlots;
	public boolean inMenu;
	public byte bestSlot[];
	public int screenState;
	public boolean paused;
	public byte bestRow[];
	public boolean finished;
	public byte slotCols[];
	public boolean dirty;
	public byte slotRows[];
	public boolean hovering;
	public int currentLevel;
	public byte slotLayers[];
	public boolean selecting;
	public int originY;
	public byte slotValues[];
	public byte bestValue[];
	public boolean animating;
	public boolean boundsDirty;
	public int rowHeight;
	public int columnWidth;
	public int frameCount;
	public boolean sliding;
	public int slideTicks;
	public boolean firstTick;
	public int animPhase;
	public boolean menuOpen;
	public int animStep;
	public boolean soundPending;
	public int animCount;
	public int bobOffset;
	public int bobStep;
	public int menuSelection;
	public int hudX;
	public int hudY;
	public int timeLimit;
	public int originX;

	/**
	 * Looks up the coordinates held in slot i and passes them to isFree.
	 */
	private boolean isFreeAt(int i)
	{
		return isFree(bestCol[i], bestRow[i], bestSlot[i]);
	}

	/**
	 * Takes bits 4 to 7 of i, so 0xAB gives 0xA.
	 */
	private static int highNibble(int i)
	{
		return i >> 4 & 0xf;
	}

	public static void setHostAndLanguage(Bundlet bundlet, String s)
	{
		appHost = bundlet;
		language = s;
	}

	/**
	 * Looks up the coordinates held in slot i and passes them to isOpen.
	 */
	private boolean isOpenAt(int i)
	{
		return isOpen(bestCol[i], bestRow[i], bestSlot[i]);
	}

	/**
	 * Opens the connection address read from an app property, trimmed, as an HttpConnection. Any
	 * failure goes through rethrow, and its result is thrown.
	 */
	public static HttpConnection openConnection()
	{
		try
		{
			return (HttpConnection)Connector.open(appHost.getAppProperty("UNITYENTRYPOINT").trim());
		}
		catch(Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	/**
	 * levelData holds flat column, row and layer triples, and counter is the index of the last
	 * byte checked. With counter 5 the loop tests entries 0 to 2 and then 3 to 5.
	 */
	private static boolean containsTriple(int i, int j, int k)
	{
		for(int l = 2; l <= counter; l += 3)
			if(levelData[l - 2] == i && levelData[l - 1] == j && levelData[l] == k)
				return true;

		return false;
	}

	/**
	 * Sets all four fields of slot i to -1, the empty marker that updateTileValue and
	 * isSpecialTile test for.
	 */
	private void clearTile(int i)
	{
		bestValue[i] = -1;
		bestSlot[i] = -1;
		bestRow[i] = -1;
		bestCol[i] = -1;
	}

	private void copyTile(int i, int j)
	{
		bestCol[i] = bestCol[j];
		bestRow[i] = bestRow[j];
		bestSlot[i] = bestSlot[j];
		bestValue[i] = bestValue[j];
	}

	/**
	 * Compares positions only. Two slots holding the same coordinates match even when their
	 * bestValue entries differ.
	 */
	private boolean sameTile(int i, int j)
	{
		return bestCol[i] == bestCol[j] && bestRow[i] == bestRow[j] && bestSlot[i] == bestSlot[j];
	}

	private boolean matchesCoords(int i, int j, int k, int l)
	{
		return bestCol[i] == j && bestRow[i] == k && bestSlot[i] == l;
	}

	/**
	 * Pushes four shorts and advances pendingMoves by four, so moveStack needs four free entries
	 * past pendingMoves.
	 */
	private static void addQuad(short first, short second, short third, short fourth)
	{
		moveStack[pendingMoves++] = first;
		moveStack[pendingMoves++] = second;
		moveStack[pendingMoves++] = third;
		moveStack[pendingMoves++] = fourth;
	}

	/**
	 * Converts pixel corners (i, j) and (k, l) into cell indexes relative to originX and originY.
	 * With originX 10 and columnWidth 9, x 37 gives (37-10)/9 = 3. Division truncates toward zero,
	 * so x 5 gives -5/9 = 0.
	 */
	private void markRegion(int i, int j, int k, int l)
	{
		int left = (i - originX) / columnWidth;
		int right = (k - originX) / columnWidth;
		int top = (j - originY) / rowHeight;
		int bottom = (l - originY) / rowHeight;
		// An index below 0 becomes 0, and one past the last cell becomes boardWidth or
		// boardHeight. expandDirtyRect then pulls right and bottom back to the last index.
		if(left < 0)
			left = 0;
		if(left > boardWidth - 1)
			left = boardWidth;
		if(right < 0)
			right = 0;
		if(right > boardWidth - 1)
			right = boardWidth;
		if(top < 0)
			top = 0;
		if(top > boardHeight - 1)
			top = boardHeight;
		if(bottom < 0)
			bottom = 0;
		if(bottom > boardHeight - 1)
			bottom = boardHeight;
		expandDirtyRect(left, right, top, bottom);
	}

	// Grows the dirty rectangle {left, right, top, bottom} to include the given cells
	private void expandDirtyRect(int left, int right, int top, int bottom)
	{
		// Sets boundsDirty on every call, including when the rectangle does not grow.
		boundsDirty = true;
		if(left < 0)
			left = 0;
		if(top < 0)
			top = 0;
		if(right > boardWidth - 1)
			right = boardWidth - 1;
		if(bottom > boardHeight - 1)
			bottom = boardHeight - 1;
		// An entry of -1 in dirtyRect[0] means no rectangle yet, so the first call copies the
		// bounds and later calls only widen them.
		if(dirtyRect[0] != -1)
		{
			if(dirtyRect[0] > left)
				dirtyRect[0] = (byte)left;
			if(dirtyRect[1] < right)
				dirtyRect[1] = (byte)right;
			if(dirtyRect[2] > top)
				dirtyRect[2] = (byte)top;
			if(dirtyRect[3] < bottom)
				dirtyRect[3] = (byte)bottom;
			return;
		} else
		{
			dirtyRect[0] = (byte)left;
			dirtyRect[1] = (byte)right;
			dirtyRect[2] = (byte)top;
			dirtyRect[3] = (byte)bottom;
			return;
		}
	}

	/**
	 * Re-reads the code under slot i from cells, and only when all three coordinates are set, so
	 * cleared slots keep -1.
	 */
	private void updateTileValue(int i)
	{
		if(bestCol[i] >= 0 && bestRow[i] >= 0 && bestSlot[i] >= 0)
			bestValue[i] = cells[bestCol[i]][bestRow[i]][bestSlot[i]];
	}

	/**
	 * Only bestCol is checked for the empty marker; the slot is special when its cell holds code
	 * 50 or 55.
	 */
	private boolean isSpecialTile(int i)
	{
		return bestCol[i] != -1 && (cells[bestCol[i]][bestRow[i]][bestSlot[i]] == 50 || cells[bestCol[i]][bestRow[i]][bestSlot[i]] == 55);
	}

	private static boolean isInRange1to9(int i)
	{
		return i >= 1 && i <= 9;
	}

	/**
	 * Puts the column in bits 8 and up, the row in bits 4 to 7 and the layer in bits 0 to 3.
	 * Column 2, row 3, layer 4 gives 512+48+4 = 564. A row or layer of 16 or more runs into the
	 * next field.
	 */
	private static int packCoords(int i, int j, int k)
	{
		return (i << 8) + (j << 4) + k;
	}

	/**
	 * Sets up only rowHeight, candidateSlots and cache; the slot arrays stay unallocated here.
	 */
	public Assets(boolean flag, boolean flag1)
	{
		rowHeight = 100;
		candidateSlots = -1;
		cache = (byte[][])null;
	}

	public void applyCheat(int i, int j)
	{
		// For codes 2009 and 2013, j of -1 toggles clockFrozen, and any other j becomes timeLeft.
		// Unlisted codes close the dialog, store j as its result and stop running.
		switch(i)
		{
		case 2009:
		case 2013:
			if(j == -1)
				clockFrozen = !clockFrozen;
			else
				timeLeft = j;
			break;

		default:
			GameData.dialogOpen = false;
			GameData.dialogResult = j;
			setRunning(false);
			firstTick = true;
			needsRedraw = true;
			break;

		case 2012:
			GameData.dialogOpen = false;
			setScreenState(19);
			break;

		case 2116:
			GameData.controller.changeState(44, -1, -1);
			break;
		}
	}

	public void openMenu()
	{
		// Opens only when no menu, pause or end state is active, and while a transition runs only
		// if pausing is allowed. The current soft keys are saved before the state change.
		if(!inMenu && !paused && !complete && !finished && (GameData.pauseAllowed || !GameData.transitioning))
		{
			if(KeyCanvas.getSoftKey(0) != -1 || KeyCanvas.getSoftKey(0) != -1)
			{
				GameData.leftSoftKey = KeyCanvas.getSoftKey(0);
				GameData.rightSoftKey = KeyCanvas.getSoftKey(1);
			}
			inMenu = true;
			GameData.controller.changeState(0, 13, 0);
		}
	}

	public void playerUpdate(Player player, String s, Object obj)
	{
		// On the error event the player is released; every other event is ignored.
		if(s == PlayerListener.ERROR)
			releasePlayer();
	}

	public static void initialize(Bundlet bundlet)
	{
		appHost = bundlet;
		// A missing language property leaves language as the empty string.
		language = appHost.getAppProperty("UNITYLANGUAGE");
		if(language != null)
			language.trim();
		else
			language = "";
	}

	public static DataInputStream openResponseStream(HttpConnection connection)
	{
		try
		{
			int responseCode;
			try
			{
				// An IOException from getResponseCode counts as status 0, so the method returns
				// null instead of failing.
				responseCode = connection.getResponseCode();
			}
			catch(IOException ioexception)
			{
				responseCode = 0;
			}
			if(responseCode == 200)
			{
				// Skips a reply header of a long, an int, a UTF string and an int, leaving the
				// stream at the body that readScoreList reads.
				DataInputStream stream = ((InputConnection)connection).openDataInputStream();
				stream.readLong();
				stream.readInt();
				stream.readUTF();
				stream.readInt();
				return stream;
			}
			return null;
		}
		catch(Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	public static void closeStreams(DataInputStream input, DataOutputStream output, HttpConnection connection)
	{
		// Closes output, then input, then the connection, skipping nulls. Each IOException is
		// ignored, so one failed close does not stop the rest.
		if(output != null)
			try
			{
				output.close();
			}
			catch(IOException ignored) { }
		if(input != null)
			try
			{
				input.close();
			}
			catch(IOException ignored) { }
		if(connection != null)
			try
			{
				connection.close();
			}
			catch(IOException ignored) { }
	}

	public final int readScoreList(DataInputStream stream)
	{
		int entryCount = -1;
		int index;
		try
		{
			// Reads and discards a UTF string, then an int, keeps cursorColumn, discards another
			// int, and reads the entry count.
			stream.readUTF();
			stream.readInt();
			cursorColumn = stream.readInt();
			stream.readInt();
			entryCount = stream.readInt();
			// budget tracks the size of the four entry arrays. It shrinks to a smaller count, and
			// growEntries raises it once index reaches it.
			if(entryCount < budget)
				budget = entryCount;
			for(index = 0; index < entryCount; index++)
			{
				if(index >= budget)
					budget = growEntries(index, entryCount);
				bestScores[index] = stream.readInt();
				entryNames[index] = stream.readUTF();
				entryIds[index] = stream.readInt();
				entryLabels[index] = null;
				entryLabels[index] = stream.readUTF();
			}

			// Returns the entry count, or -1 after any IOException. The finally block closes the
			// stream in both cases.
			return entryCount;
		}
		catch(IOException ioexception)
		{
			return -1;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch(IOException ignored) { }
		}
	}

	private int growEntries(int filled, int total)
	{
		// Grows to twice filled plus 16 while more than filled+16 entries remain, otherwise to
		// exactly total. With filled 10 and total 50 that is 36, and then 50 at the next growth.
		int size = total - filled > filled + 16 ? filled * 2 + 16 : total;
		int[] scores = new int[size];
		String[] names = new String[size];
		int[] ids = new int[size];
		String[] labels = new String[size];
		for(int i = 0; i < filled; i++)
		{
			scores[i] = bestScores[i];
			names[i] = entryNames[i];
			ids[i] = entryIds[i];
			labels[i] = entryLabels[i];
		}
		bestScores = scores;
		entryNames = names;
		entryIds = ids;
		entryLabels = labels;
		return size;
	}

	public static DataOutputStream openRequestStream(HttpConnection connection, int i)
	{
		try
		{
			connection.setRequestMethod("POST");
			String contentType = appHost.getAppProperty("UNITYCONTENTTYPE");
			if(contentType != null)
			{
				contentType.trim();
				if("NONE".equals(contentType))
					contentType = null;
			} else
			{
				contentType = "*/*";
			}
			if(contentType != null)
				connection.setRequestProperty("content-type", contentType);
			connection.setRequestProperty("accept", "*/*");
			DataOutputStream stream = new DataOutputStream(((OutputConnection)connection).openOutputStream());
			String userTag;
			// Reads the user id from the property named by the user-tag property, or from a
			// default key when that tag is unset.
			if(appHost.getAppProperty("UNITYUSERTAG") != null)
				userTag = appHost.getAppProperty("UNITYUSERTAG").trim();
			else
				userTag = "UNITYUSERID";
			int gameId = -1;
			// Common request header
			stream.writeInt(90001);
			stream.writeUTF(appHost.getAppProperty(userTag).trim());
			// A device id that is not a number makes parseInt fail, and the outer catch passes
			// that failure to rethrow. A bad game id is caught and sent as -1.
			stream.writeInt(Integer.parseInt(appHost.getAppProperty("UNITYDEVICEID").trim()));
			try
			{
				String gameIdProperty = appHost.getAppProperty("UNITYGAMEID");
				if(gameIdProperty != null)
					gameId = Integer.parseInt(gameIdProperty.trim());
			}
			catch(Exception exception)
			{
				gameId = -1;
			}
			stream.writeInt(gameId);
			stream.writeUTF(language);
			stream.writeInt(0);
			stream.writeInt(i);
			return stream;
		}
		catch(Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	public void setCapacity(int i)
	{
		// Replaces cache and dirtyRect with arrays of length i and copies the first count entries,
		// so i must be at least count once arrays exist. New entries start at 0, not the -1 that
		// expandDirtyRect reads as empty.
		byte oldCache[][] = cache;
		byte oldRect[] = dirtyRect;
		cache = new byte[i][];
		dirtyRect = new byte[i];
		if(oldCache != null)
		{
			for(int j = 0; j < count; j++)
			{
				cache[j] = oldCache[j];
				dirtyRect[j] = oldRect[j];
			}

		}
		for(int k = count; k < i; k++)
		{
			cache[k] = null;
			dirtyRect[k] = 0;
		}

		// count becomes the new capacity, which sets how many entries the next call copies.
		count = i;
	}

	public Assets(boolean flag)
	{
		currentLevel = -1;
		// Allocates the twelve slots and marks each one empty with -1 in all four arrays.
		// columnWidth and rowHeight set here are the cell size markRegion divides by.
		bestCol = new byte[12];
		bestRow = new byte[12];
		bestSlot = new byte[12];
		bestValue = new byte[12];
		autoRepeat = true;
		currentState = 1;
		cursorRow = 1;
		clipX1 = GameData.startX;
		clipY1 = GameData.startY;
		columnWidth = 9;
		rowHeight = 11;
		for(int i = 0; i < 12; i++)
		{
			bestCol[i] = -1;
			bestRow[i] = -1;
			bestSlot[i] = -1;
			bestValue[i] = -1;
		}

		outputBuffer = new StringBuffer();
		new StringBuffer();
		infoText = new StringBuffer();
	}

	/**
	 * Both play and playLoop pass rowHeight as the second argument to playSound; only the loop
	 * flag differs.
	 */
	public void play(int i)
	{
		playSound(i, rowHeight, false);
	}

	public void playLoop(int i)
	{
		playSound(i, rowHeight, true);
	}

	public Assets()
	{
	}

	static
	{
		// Static defaults; -1 in the selection, first, last and hint positions means nothing is
		// chosen yet.
		firstRun = true;
		showHud = true;
		showTimer = true;
		selectedTile = -1;
		shuffleCount = 5;
		emptyFlags = new byte[] {};
		defaultFlags = new byte[] {1, 1, 1, 1, 1, 1, 1};
		lastCol = -1;
		lastRow = -1;
		lastLayer = -1;
		firstCol = -1;
		firstRow = -1;
		firstLayer = -1;
		hintFirst = -1;
		hintSecond = -1;
		menuRows = 4;
		tileTotal = 81;
		hintLimit = 3;
		shuffleLimit = 4;
		int offset = 0 + 1;
		highlightIndex = -1;
		char length = ""
				.charAt(0);
		int[] codes = new int[length];
		int index = 0;
		while(index < length)
		{
			codes[index] = ""
					.charAt(offset);
			index++;
			offset++;
		}
		// Image resources are identified by array position, so entries, including the empty
		// strings, must keep their order.
		imagePaths = new String[] {"/mainfont.png", "/more.png", "/less.png", "/lrarrows.png", "/tilesothers.png",
				"/tilescirc.png", "/tileschar.png", "/tilesbamb.png", "/cursor.png", "/undosoftkey.png",
				"/pausesoftkey.png", "", "", "/hudavailablemoves.png",
				"/hudbottomcenter.png", "/hudbottomfilltiles.png", "/hudtextbottomfilltiles.png",
				"/hudtopcenterbar.png", "/hudtopfilltiles.png", "/hudtoprightcorner.png", "/hudtopleftcorner.png",
				"/tilesspecial.png", "/covers.png", "/gongmonsterwalk.png", "/gonganimstrip.png",
				"/gongmonsterhammer.png", "/mapbg.png", "/gateleft.png", "/gateright.png", "/hmarker.png",
				"/textscreen.png", "/intro.png", "/chapter1.png", "/chapter2.png", "/chapter3.png", "/chapter4.png",
				"/chapter5.png", "/chapter6.png", "/outro.png", "/iplay.png", "/iwin.png", "",
				"/mainmenubox.png", "/lock.png", "/hudtopcenterbarsmall.png", "/level1.png", "/level2.png",
				"/level3.png", "/level4.png", "/level5.png", "/level6.png", "/level7.png", "/level8.png", "/level9.png",
				"/level10.png", "/level11.png", "/level12.png", "/level13.png", "/level14.png", "/level15.png",
				"/level16.png", "/level17.png", "/level18.png", "/level19.png", "/level20.png", "/level21.png",
				"/level22.png", "/level23.png", "/level24.png", "/level25.png", "/level26.png", "/level27.png",
				"/level28.png", "/level29.png", "/level30.png", "/loadingbar.png"};
		String[] resourceFiles = {"/res.img0", ""};
		// MIDI resources, likewise identified by array position.
		soundPaths = new String[] {"/balloon1.mid", "/boardcomplete1.mid", "/copy1.mid", "/downarrow1.mid", "/earthquake1.mid",
				"/firecracker1.mid", "/freeplay1.mid", "/magicwand1.mid", "/magnet1.mid", "/menu1.mid", "/mtimeup.mid",
				"/pairmatched1.mid", "/select1.mid", "/swap1.mid", "/typhoon1.mid", "/uparrow1.mid", "/zhongtimer1.mid",
				"/hint1.mid"};
		language = "";
	}

}

/*
 * Runs one request per thread for the operator build: rating and recommending the game over a
 * server link, logging in, uploading chapter scores, loading saved progress and reading the stored
 * nickname. Static fields hold shared state: the operator tier set once by init, the user name and
 * guest flag, and the per-chapter progress tables. The constructor raises OperatorMenu.timedOut,
 * run lowers it when done, and setStatus passes each outcome to OperatorMenu's prompt fields.
 * cancel only sets a flag that requests check between blocking steps.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

import unity.Bundlet;

/**
 * Stores the name of the current player.<br>
 * Also executes server requests.
 */
public final class PlayerName extends Thread {

	/**
	 * If the current version is an operator version.
	 */
	public static boolean operatorKnown = false;
	/**
	 * Set by init from the OPERATORCOMMUNITY property: 1 for SPR, 2 for CNG, 3 for IPC, otherwise
	 * 0. Tier 3 logs in without a password, and tiers 1 and 3 choose their own guest messages.
	 */
	public static int operatorTier = 0;
	/**
	 * Name of the player.
	 */
	public static StringBuffer userName = null;

	/**
	 * If the player is playing as a guest.
	 */
	public static boolean guestMode = false;
	/**
	 * If user name has been initialized.
	 */
	public static boolean ready = false;
	/**
	 * If user name has been set.
	 */
	public static boolean nameSet = false;

	/**
	 * Progress tables read from the first stream of each chapter.
	 */
	public static ResourceTable[] saveSlots = new ResourceTable[7];
	/**
	 * Progress tables read from the second stream of each chapter.
	 */
	public static ResourceTable[] backupSlots = new ResourceTable[7];
	public static StringBuffer logBuffer = new StringBuffer();
	public long startTime;
	/**
	 * Once set, setStatus ignores every update, so a cancelled request leaves OperatorMenu's
	 * prompt unchanged.
	 */
	public boolean cancelled = false;

	/**
	 * Type of the request.
	 */
	public int requestType;
	private String param1;
	private String param2;
	/**
	 * Request-specific number: the rating for request 11 and the score for request 29.
	 */
	private int value;
	public boolean retry;

	/**
	 * Determines if this version is an operator version depending on the
	 * attributes from the .jad file.
	 * 
	 * @param jad
	 *            .jad file.
	 */
	public static final void init(Bundlet jad) {
		String deployed;
		String community;
		try {
			deployed = jad.getAppProperty("UNITYDEPLOYED");
			community = jad.getAppProperty("OPERATORCOMMUNITY");
		} catch (Exception e) {
			deployed = null;
			community = null;
		}

		// A missing or non-numeric UNITYDEPLOYED leaves 0, which skips operator detection
		// entirely.
		int deployed_val = 0;
		if (deployed != null) {
			try {
				deployed_val = Integer.parseInt(deployed);
			} catch (Exception e) {
			}
		}
		if (deployed_val > 0 && community != null) {
			if (community.equals("SPR")) {
				operatorKnown = true;
				operatorTier = 1;
			} else if (community.equals("CNG")) {
				operatorKnown = true;
				operatorTier = 2;
			} else if (community.equals("IPC")) {
				operatorKnown = true;
				operatorTier = 3;
			}
			// Only a recognised community initialises ServerLink; a deployed build with any other
			// community clears MahjongCanvas.operatorCommunity instead.
			if (operatorKnown) {
				ServerLink.init(jad);
			} else {
				MahjongCanvas.operatorCommunity = false;
			}
		}

		// Load name
		if (operatorKnown) {
			MahjongCanvas.loadData(13);
			// userName is checked right after loadData(13). An empty buffer counts as no name, and
			// only a non-empty one marks the name ready and set.
			if (userName != null && userName.length() == 0) {
				userName = null;
			}
			if (userName != null) {
				ready = true;
				nameSet = true;
			}

			for (int i = 0; i < 7; i++) {
				saveSlots[i] = new ResourceTable();
				backupSlots[i] = new ResourceTable();
			}
		}
	}

	/**
	 * Assigns a guest player name.
	 */
	public static void setGuestName() {
		userName = new StringBuffer();
		userName.append("guest");
		guestMode = true;
	}

	/**
	 * Assigns the name of the player.
	 * 
	 * @param name
	 *            Name of the player.
	 */
	private static void setUserName(StringBuffer name) {
		guestMode = false;
		userName = name;
		// A nonzero result from saveData sets MahjongCanvas.hintRequested; the name stays in
		// memory either way.
		if (MahjongCanvas.saveData((byte) 13) != 0) {
			MahjongCanvas.hintRequested = true;
		}
	}

	/**
	 * Creates an instance of PlayerName.
	 * 
	 * @param requestType
	 *            Type of request.
	 * @param retry
	 *            Retry flag.
	 * @param param1
	 *            Parameter 1 for the request.
	 * @param param2
	 *            Parameter 2 for the request.
	 * @param value
	 *            General parameter value for the request.
	 */
	public PlayerName(int requestType, boolean retry, String param1,
			String param2, int value) {
		this.retry = retry;
		this.requestType = requestType;
		this.param1 = param1;
		this.param2 = param2;
		this.value = value;
		// Marks a request as in progress from construction. run clears it at the end whatever the
		// outcome, including after a cancel.
		OperatorMenu.timedOut = true;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Executes the request.
	 */
	public final void run() {
		if (requestType == 31) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		switch (requestType) {
		case 8:
			recommendGame();
			break;
		case 11:
			submitRating(value);
			break;
		case 25:
			login(param1, param2);
			break;
		case 29:
			// Request 29 first uploads every cached chapter score. Only if all succeed is the new
			// score uploaded for param1; otherwise uploadCachedScores caches it and message 56 is shown.
			if (uploadCachedScores(param1)) {
				uploadScore(value, param1);
			} else {
				setStatus(34, 56, -1);
			}
			break;
		case 30:
			loadSaves(param1);
			break;
		case 31:
			loadNickname();
			ready = true;
			break;
		}

		OperatorMenu.timedOut = false;

	}

	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Sets a new state for the Operator Menu.
	 * 
	 * @param newState
	 *            New state.
	 * @param message
	 *            Text to show.
	 * @param softkeys
	 *            Softkey options.
	 */
	private void setStatus(int newState, int message, int softkeys) {
		if (cancelled) {
			return;
		}
		OperatorMenu.pendingAction = newState;
		OperatorMenu.promptIcon = message;
		OperatorMenu.promptIndex = softkeys;
		OperatorMenu.timedOut = false;
	}

	private void submitRating(int rating) {
		HttpConnection conn = null;
		DataInputStream fin = null;
		DataOutputStream fout = null;
		int result = 0;
		try {
			// A return inside try still runs the finally block, so the connection is closed, but
			// no status is set.
			if (cancelled) {
				return;
			}

			conn = ServerLink.openConnection();
			fout = ServerLink.openRequest(conn, 1);
			fout.writeUTF("M7RateGame");
			fout.writeInt(rating);
			fin = ServerLink.openResponse(conn);
			if (cancelled) {
				return;
			}
			result = fin.readInt();
		} catch (Exception e) {
			result = 0;
		} finally {
			ServerLink.closeAll(fin, fout, conn);
		}
		// A nonpositive reply or any exception counts as failure and shows message 89. On success
		// the selected slot's text becomes font variable 0 before message 147.
		if (result <= 0) {
			setStatus(34, 89, 1);
			return;
		}
		BitmapFont.setVariable(0,
				MahjongCanvas.fontRenderer
						.getText(OperatorMenu.selectedSlot));
		setStatus(34, 147, 1);
	}

	private void recommendGame() {
		HttpConnection conn = null;
		DataInputStream fin = null;
		DataOutputStream fout = null;
		int result = 0;
		try {
			if (cancelled) {
				return;
			}

			conn = ServerLink.openConnection();
			fout = ServerLink.openRequest(conn, 1);
			fout.writeUTF("M7RecommendGame");
			fin = ServerLink.openResponse(conn);
			if (cancelled) {
				return;
			}
			result = fin.readInt();
		} catch (Exception e) {
			result = 0;
		} finally {
			ServerLink.closeAll(fin, fout, conn);
		}
		if (result <= 0) {
			setStatus(34, 54, 1);
			return;
		}
		setStatus(34, 53, 1);
	}

	/**
	 * Reads the name of the player.
	 */
	private void loadNickname() {
		StringBuffer name = new StringBuffer();
		if (cancelled) {
			return;
		}
		int result = StorageHelper.lookupUserProp("nickname", name);
		if (cancelled) {
			return;
		}
		// A positive result stores the name and then falls through to state 24 with message 19,
		// the same status a negative result gets. Zero switches to guest mode with message 69, or
		// 45 for tier 1 and 76 for tier 3.
		if (result > 0) {
			setUserName(name);
			nameSet = true;
		} else if (result == 0) {
			int message = 69;
			if (operatorTier == 1) {
				message = 45;
			} else if (operatorTier == 3) {
				message = 76;
			}
			setGuestName();
			setStatus(34, message, 20);
			return;
		}
		setStatus(24, 19, 1);
	}

	private void login(String username, String password) {
		int result = -1;
		try {
			LevelScreen.scratchBuffer.setLength(0);
			if (cancelled) {
				return;
			}
			if (operatorTier == 3) {
				result = StorageHelper.registerUser(username, null,
						LevelScreen.scratchBuffer);
			} else {
				result = StorageHelper.registerUser(username, password,
						LevelScreen.scratchBuffer);
			}
			if (cancelled) {
				return;
			}
		} catch (Exception e) {
			result = 0;
		} finally {
			// The finally block also runs after a cancelled return. With result still -1 it takes
			// the last branch, and a download that already finished is still applied to the name;
			// only setStatus is held back.
			ServerLink.closeAll(null, null, null);
			// Zero or an exception means guest mode with message 71, or 46 for tier 1 and 75 for
			// tier 3.
			if (result == 0) {
				int message = 71;
				if (operatorTier == 1) {
					message = 46;
				} else if (operatorTier == 3) {
					message = 75;
				}
				setGuestName();
				setStatus(34, message, 20);
			} else if (result > 0) {
				// Success
				setUserName(LevelScreen.inputBuffers[0]);
				for (int i = 1; i < 4; i++) {
					LevelScreen.inputBuffers[i].setLength(0);
				}
				LevelScreen.selectedFlag = true;
				setStatus(34, -1, 20);
			} else {
				LevelScreen.selectedFlag = true;
				setStatus(34, -1, 23);
			}
		}
	}

	private void loadSaves(String chapterName) {
		boolean error = false;
		if (cancelled) {
			return;
		}
		DataInputStream din =
				StorageHelper.requestHighScores(0, 5, chapterName);
		if (cancelled) {
			ServerLink.closeAll(din, null, null);
			return;
		}
		int chapter = 0;
		// The chapter index is the last character of chapterName, so CHAPTER3 selects slot 3; a null
		// chapterName means slot 0.
		if (chapterName != null) {
			chapter = Integer.parseInt(chapterName.substring(chapterName.length() - 1));
		}

		// Stream 0 fills saveSlots and stream -1 fills backupSlots. A missing stream or a read
		// failure in either shows message 88 and leaves the chapter unselected.
		if (din != null) {
			try {
				saveSlots[chapter].read(din);
				ServerLink.closeAll(din, null, null);
			} catch (Exception e) {
				ServerLink.closeAll(din, null, null);
				error = true;
			}
		} else {
			error = true;
		}

		if (cancelled) {
			return;
		}

		din =
				StorageHelper.requestHighScores(-1, 5, chapterName);
		if (cancelled) {
			ServerLink.closeAll(din, null, null);
			return;
		}
		if (din != null) {
			try {
				backupSlots[chapter].read(din);
				ServerLink.closeAll(din, null, null);
			} catch (Exception e) {
				ServerLink.closeAll(din, null, null);
				error = true;
			}
		} else {
			error = true;
		}

		if (cancelled) {
			return;
		}

		if (error) {
			setStatus(34, 88, 1);
			return;
		}

		OperatorMenu.selectedChapter = chapter;
		OperatorMenu.chapterUnlocked[chapter] = true;

		setStatus(24, 14, 1);
	}

	private boolean uploadCachedScores(String chapterName) {
		boolean ok = true;
		int chapter = 0;
		if (chapterName != null) {
			chapter = Integer.parseInt(chapterName.substring(chapterName.length() - 1));
		}
		try {
			// Upload every cached chapter score; uploaded ones are cleared
			MahjongCanvas.loadData(12);
			// Each positive cached score adds 20000 ms to OperatorMenu.loadTimeoutMs. It is
			// uploaded with no name for chapter 0 and as CHAPTERi otherwise. A nonnegative reply
			// clears the score, and a negative one marks the run as failed.
			for (int i = 0; i < 7; i++) {
				if (MahjongCanvas.cachedScores[i] > 0) {
					OperatorMenu.loadTimeoutMs += 20000;
					LevelScreen.scratchBuffer.setLength(0);
					if (cancelled) {
						ok = false;
						break;
					}
					int ret;
					if (i == 0) {
						ret = StorageHelper.addHighScore(MahjongCanvas.cachedScores[i], null, null,
								LevelScreen.scratchBuffer);
					} else {
						StringBuffer name = new StringBuffer();
						name.append("CHAPTER");
						name.append(i);
						String boardName = name.toString();
						ret = StorageHelper.addHighScore(MahjongCanvas.cachedScores[i], boardName, null,
								LevelScreen.scratchBuffer);
					}
					if (cancelled) {
						ok = false;
						break;
					}
					if (ret >= 0) {
						MahjongCanvas.cachedScores[i] = 0;
					} else {
						ok = false;
					}
				}
			}
		} catch (Exception e) {
			ok = false;
		}
		// On any failure or a cancel, the pending score in value is cached under chapter so it is
		// retried on the next upload. The table is then saved and released.
		if (!ok) {
			MahjongCanvas.cachedScores[chapter] = value;
		}
		if (MahjongCanvas.saveData((byte) 12) != 0) {
			MahjongCanvas.hintRequested = true;
		}
		MahjongCanvas.cachedScores = null;
		return ok;
	}

	private void uploadScore(int score, String chapterName) {
		int ret = -1;
		LevelScreen.scratchBuffer.setLength(0);
		if (!cancelled) {
			ret =
					StorageHelper.addHighScore(score, chapterName, null, LevelScreen.scratchBuffer);
			// A cancel after the upload counts as a failed upload, so the score is still cached.
			if (cancelled) {
				ret = -1;
			}
		}
		if (ret < 0) {
			// Keep the score cached for a later upload
			int chapter = 0;
			if (chapterName != null) {
				chapter = Integer.parseInt(chapterName.substring(chapterName.length() - 1));
			}
			MahjongCanvas.loadData(12);
			MahjongCanvas.cachedScores[chapter] = score;
			if (MahjongCanvas.saveData((byte) 12) != 0) {
				MahjongCanvas.hintRequested = true;
			}
			MahjongCanvas.cachedScores = null;
			setStatus(34, 56, -1);
			return;
		}

		LevelScreen.selectedFlag = true;
		setStatus(34, -2, -1);
	}
}

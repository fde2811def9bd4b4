/*
 * Runs one server or storage request on its own thread and reports the outcome by writing
 * GameState status fields. The constructor stores the request type and its arguments and raises
 * GameState.requesting; run() dispatches on the type (8 recommend, 11 rate, 25 log in, 29 send
 * scores, 30 load slot, 31 nickname), performs the exchange through Assets, then calls setStatus,
 * which writes status, statusArg and statusCode and clears requesting unless cancel() was called
 * first. The static fields hold user-name, operator and slot state shared with other classes;
 * initOperator reads the application properties and is the only place the slot arrays are filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

import unity.Bundlet;

public final class ServerRequest extends Thread {

    // user name data (used cross-class)
    public static boolean guestMode = false; // true if the guest name is used
    /**
     * Set by initOperator when a non-empty name already exists, and at the end of every nickname
     * request whatever its outcome, including a cancelled one.
     */
    public static boolean nicknameReady = false; // true once the nickname lookup is done
    public static boolean hasNickname = false; // true if system has nickname
    public static StringBuffer userName = null; // stores user's nickname

    // operator info
    public static boolean operatorKnown; // set in initOperator
    /**
     * Stays 0 when no operator string matches; run() uses it to pick the message text ids in cases
     * 25 and 31 and to decide whether a password is sent.
     */
    public static int operatorType; // 1 = SPR, 2 = CNG, 3 = IPC

    /**
     * Seven entries indexed by the slot digit taken from the slot name in case 30; the elements
     * are created only in initOperator and only when the operator is known.
     */
    public static Assets[] primarySlots = new Assets[7];
    public static Assets[] backupSlots = new Assets[7];

    public static StringBuffer pendingText = new StringBuffer();

    // currently executing request
    public int requestType; // set in constructor

    public long startTime; // record request start time
    public boolean cancelled = false; // set if request cancelled

    /**
     * Cancel the current request. This will silently block any attempts
     * by the server thread to overwrite GameState ints with request results.
     */
    public final void cancel() {
        // The thread is not stopped: run() still skips its later network steps when it sees the
        // flag, and GameState.requesting is still cleared when run() ends.
        cancelled = true; // block server thread from writing new results
    }

    /**
     * A new buffer is assigned rather than the old one cleared, so any holder of the previous
     * userName buffer keeps its contents.
     */
    public static void setGuestName() {
        userName = new StringBuffer();
        userName.append("guest");
        guestMode = true;
    }

    /**
     * Keeps a reference to the given buffer, not a copy; in case 25 that buffer is
     * Config.buffers[0], so later writes to it also change userName. A save is requested only when
     * flag 13 is set.
     */
    private static void setUserName(StringBuffer sb) {
        guestMode = false;
        userName = sb;
        if(GameData.getFlag((byte) 13) != 0) {
            GameData.needsSave = true;
        }
    }

    /**
     * When true the request is meant to run without user-visible feedback; run() itself does not
     * read it.
     */
    public boolean silent;
    /**
     * Name for log-in (25) or slot name for cases 29 and 30, whose last character must be a digit.
     */
    private String stringArg;
    private String secondStringArg;
    /**
     * Rating for case 11 or score for case 29.
     */
    private int intArg;

    public ServerRequest(int type, boolean silent, String text, String text2, int value) {
        this.silent = silent;
        this.requestType = type;
        this.stringArg = text;
        this.secondStringArg = text2;
        this.intArg = value;
        // Raised before the thread starts so callers see the request as busy immediately; it is
        // lowered by setStatus or at the end of run().
        GameState.requesting = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * Writes nothing once cancelled, so a late result from this thread cannot overwrite the state
     * of whatever the game moved on to.
     */
    private void setStatus(int action, int result, int mode) {
        if(!cancelled) {
            GameState.status = action;
            GameState.statusArg = result; // message text
            GameState.statusCode = mode;
            GameState.requesting = false;
        }
    }

    /**
     * Init operator settings from the application properties.
     * @param b the running application
     */
    public static final void initOperator(Bundlet b) {
        String sv = null;
        int appDeployed = 0;
        // Any failure here, such as a non-numeric UNITYDEPLOYED value like "abc", leaves
        // appDeployed at 0, so no operator is set up.
        try {
            String t0 = b.getAppProperty("UNITYDEPLOYED");
            sv = b.getAppProperty("OPERATORCOMMUNITY");
            // check if app is enabled
            if(t0 == null) appDeployed = 0;
            else appDeployed = Integer.parseInt(t0);
        } catch(Exception e) { }
        // if app enabled and operator set, init operator settings
        if(appDeployed > 0 && sv != null) {
            // An unrecognised value such as "XYZ" leaves operatorKnown false, which turns off
            // GameData.useOperator and skips Assets.init.
            if(sv.equals("SPR")) {
                operatorKnown = true;
                operatorType = 1;
            } else if(sv.equals("CNG")) {
                operatorKnown = true;
                operatorType = 2;
            } else if(sv.equals("IPC")) {
                operatorKnown = true;
                operatorType = 3;
            }
            if(!operatorKnown) {
                GameData.useOperator = false;
            } else {
                Assets.init(b);
            }
        }
        if(operatorKnown) {
            GameData.resetSlot(13);
            // An empty stored name is treated the same as no name, so nicknameReady and
            // hasNickname stay false.
            if(userName != null && userName.length() == 0) {
                userName = null;
            }
            if(userName != null) {
                nicknameReady = true;
                hasNickname = true;
            }
            for(int i = 0; i < 7; i++) {
                primarySlots[i] = new Assets();
                backupSlots[i] = new Assets();
            }
        }
    }

    public final void run() {
        // Only the nickname request waits a second before querying; an interruption is ignored and
        // the request goes ahead.
        if(requestType == 31) {
            try {
                Thread.sleep(1000);
            } catch(Exception e) { }
        }
        switch(requestType) {
            case 8: {
                // recommend the game
                DataOutputStream out = null;
                DataInputStream in = null;
                HttpConnection conn = null;
                boolean recommended = false;
                // The exchange writes a command string, then reads one int; a positive reply
                // counts as success and any exception falls through with recommended still false.
                try {
                    if(!cancelled) {
                        conn = Assets.openConnection();
                        out = Assets.openOutput(conn, 1);
                        out.writeUTF("M7RecommendGame");
                        in = Assets.openInput(conn);
                        if(!cancelled) {
                            recommended = in.readInt() > 0;
                        }
                    }
                } catch(Exception e) {
                } finally {
                    // Status is set in finally so the player gets a message (53 on success, 54
                    // otherwise) even when the connection throws.
                    Assets.closeAll(in, out, conn);
                    if(recommended) {
                        setStatus(34, 53, 1);
                    } else {
                        setStatus(34, 54, 1);
                    }
                }
                break;
            }
            case 11: {
                // send the game rating
                DataOutputStream out = null;
                DataInputStream in = null;
                HttpConnection conn = null;
                int rating = intArg;
                boolean rated = false;
                try {
                    if(!cancelled) {
                        conn = Assets.openConnection();
                        out = Assets.openOutput(conn, 1);
                        out.writeUTF("M7RateGame");
                        out.writeInt(rating);
                        in = Assets.openInput(conn);
                        if(!cancelled) {
                            rated = in.readInt() > 0;
                        }
                    }
                } catch(Exception e) {
                } finally {
                    Assets.closeAll(in, out, conn);
                    if(rated) {
                        // On success the text in slot 0 is refreshed from GameState.textId before
                        // the thank-you status 147 is posted; failure posts 89.
                        FontRenderer.setText(0, GameData.textTable.getText(GameState.textId));
                        setStatus(34, 147, 1);
                    } else {
                        setStatus(34, 89, 1);
                    }
                }
                break;
            }
            case 25: {
                // log in with name and password
                String name = stringArg;
                String password = secondStringArg;
                // Starts at -1 so that a request cancelled before sending is treated as a rejected
                // log-in (status code 23), while an exception sets 0 and takes the guest path.
                int op = -1;
                try {
                    Config.responseBuffer.setLength(0);
                    if(!cancelled) {
                        if(operatorType == 3) {
                            // IPC only - no password
                            op = Assets.sendIds(name, null, Config.responseBuffer);
                        } else {
                            op = Assets.sendIds(name, password, Config.responseBuffer);
                        }
                    }
                } catch(Exception e) {
                    op = 0;
                } finally {
                    Assets.closeAll(null, null, null);
                    if(op != 0) {
                        if(op > 0) {
                            // success: the first buffer holds the user name
                            setUserName(Config.buffers[0]);
                            // After a successful log-in only the name in buffer 0 is kept; buffers
                            // 1 to 3 are emptied.
                            for(int j = 1; j < 4; j++) {
                                Config.buffers[j].setLength(0);
                            }
                            Config.failed = true;
                            setStatus(34, -1, 20);
                        } else {
                            Config.failed = true;
                            setStatus(34, -1, 23);
                        }
                    } else {
                        // Picks the guest-notice text by operator: 46 for type 1, 75 for type 3,
                        // 71 for any other.
                        int textId = 71;
                        if(operatorType == 1) {
                            textId = 46;
                        } else if(operatorType == 3) {
                            textId = 75;
                        }
                        setGuestName();
                        setStatus(34, textId, 20);
                    }
                }
                break;
            }
            case 29: {
                // send unsent chapter scores, then the new score
                boolean resendChapters = true;
                String slot = stringArg;
                // Slot digit from the last character, e.g. "SLOT3" gives 3; a null slot name uses
                // 0.
                int slotId = 0;
                if(slot != null) {
                    slotId = Integer.parseInt(slot.substring(slot.length() - 1));
                }
                // The breaks inside leave only the for loop; the code after it in this block still
                // runs.
                chapters: {
                    try {
                        // Every use of chapterSlots in this case follows a resetSlot(12) call and
                        // ends by setting the array to null.
                        GameData.resetSlot(12);
                        for(int chapterIndex = 0; chapterIndex < 7; chapterIndex++) {
                            if(GameData.chapterSlots[chapterIndex] > 0) {
                                // Adds 20000 for each pending chapter score, e.g. two pending
                                // chapters add 40000, whether or not the send then succeeds.
                                GameState.score += 20000;
                                Config.responseBuffer.setLength(0);
                                if(cancelled) {
                                    resendChapters = false;
                                    break;
                                }
                                int op;
                                // Chapter 0 is sent with a null name; chapter n is sent as
                                // "CHAPTER" plus n, e.g. "CHAPTER2".
                                if(chapterIndex != 0) {
                                    StringBuffer ch = new StringBuffer();
                                    ch.append("CHAPTER");
                                    ch.append(chapterIndex);
                                    op = Assets.sendChapter(GameData.chapterSlots[chapterIndex], ch.toString(), null, Config.responseBuffer);
                                } else {
                                    op = Assets.sendChapter(GameData.chapterSlots[chapterIndex], null, null, Config.responseBuffer);
                                }
                                if(cancelled) {
                                    resendChapters = false;
                                    break;
                                }
                                if(op >= 0) {
                                    // success, clear value
                                    GameData.chapterSlots[chapterIndex] = 0;
                                } else {
                                    // failed, the remaining chapters are still tried
                                    resendChapters = false;
                                }
                            }
                        }
                    } catch(Exception e) {
                        resendChapters = false;
                    }
                    // If any chapter failed, threw or the request was cancelled, the new score is
                    // stored under slotId for a later resend instead of being sent, replacing any
                    // value already there.
                    if(!resendChapters) {
                        // store unsent score for resend
                        GameData.chapterSlots[slotId] = intArg;
                    }
                    if(GameData.getFlag((byte) 12) != 0) {
                        GameData.needsSave = true;
                    }
                    GameData.chapterSlots = null;
                }
                // The new score is sent only when every pending chapter went through.
                if(resendChapters) {
                    int sent = -1;
                    int score = intArg;
                    slot = stringArg;
                    // send new score
                    Config.responseBuffer.setLength(0);
                    if(!cancelled) {
                        sent = Assets.sendChapter(score, slot, null, Config.responseBuffer);
                        // Cancellation after the send counts as a failure, so the score is stored
                        // for resend even if the server received it.
                        if(cancelled) {
                            sent = -1;
                        }
                    }
                    if(sent < 0) {
                        // send failed - store value
                        slotId = 0;
                        if(slot != null) {
                            slotId = Integer.parseInt(slot.substring(slot.length() - 1));
                        }
                        GameData.resetSlot(12);
                        GameData.chapterSlots[slotId] = score;
                        if(GameData.getFlag((byte) 12) != 0) {
                            GameData.needsSave = true;
                        }
                        GameData.chapterSlots = null;
                        // Both failure paths post message 56; success posts -2 with the same
                        // action 34.
                        setStatus(34, 56, -1);
                    } else {
                        // send succeeded
                        Config.failed = true;
                        setStatus(34, -2, -1);
                    }
                } else {
                    setStatus(34, 56, -1);
                }
                break;
            }
            case 30: {
                // load the primary and backup copy of a slot
                boolean slotFailed = false;
                String slot = stringArg;
                if(!cancelled) {
                    // Reads the primary copy with first argument 0 and the backup with -1; a null
                    // stream counts as a failed read.
                    DataInputStream in = Assets.readSlot(0, 5, slot);
                    if(!cancelled) {
                        int index = 0;
                        if(slot != null) {
                            index = Integer.parseInt(slot.substring(slot.length() - 1));
                        }
                        if(in != null) {
                            try {
                                primarySlots[index].loadFrom(in);
                                Assets.closeAll(in, null, null);
                            } catch(Exception e) {
                                slotFailed = true;
                                Assets.closeAll(in, null, null);
                            }
                        } else {
                            slotFailed = true;
                        }
                        if(!cancelled) {
                            in = Assets.readSlot(-1, 5, slot);
                            if(!cancelled) {
                                if(in != null) {
                                    try {
                                        backupSlots[index].loadFrom(in);
                                        Assets.closeAll(in, null, null);
                                    } catch(Exception e) {
                                        slotFailed = true;
                                        Assets.closeAll(in, null, null);
                                    }
                                } else {
                                    slotFailed = true;
                                }
                                if(!cancelled) {
                                    if(!slotFailed) {
                                        // success, no dialog
                                        GameState.selectedSlot = index;
                                        GameState.slotSaved[index] = true;
                                        setStatus(24, 14, 1);
                                        break;
                                    }
                                    // Either copy failing gives message 88, provided the request
                                    // was not cancelled meanwhile.
                                    setStatus(34, 88, 1);
                                }
                            } else {
                                // A cancelled load only closes the stream and posts no status.
                                Assets.closeAll(in, null, null);
                            }
                        }
                    } else {
                        Assets.closeAll(in, null, null);
                    }
                }
                break;
            }
            case 31: {
                // request nickname
                StringBuffer nickname = new StringBuffer();
                if(!cancelled) {
                    // A positive result stores the nickname, 0 means no nickname exists and
                    // switches to the guest name, and a negative result posts the same status as
                    // success but leaves userName and hasNickname unchanged.
                    int op = Assets.sendQuery("nickname", nickname);
                    if(!cancelled) {
                        if(op > 0) {
                            // success!
                            setUserName(nickname);
                            hasNickname = true;
                            setStatus(24, 19, 1);
                        } else if(op == 0) {
                            // no nickname: use the guest name
                            int textId = 69;
                            if(operatorType == 1) {
                                textId = 45;
                            } else if(operatorType == 3) {
                                textId = 76;
                            }
                            setGuestName();
                            setStatus(34, textId, 20);
                        } else {
                            // failed to load nick
                            setStatus(24, 19, 1);
                        }
                    }
                }
                nicknameReady = true;
                break;
            }
            default:
                break;
        }
        // Lowered unconditionally, even after cancel() or for an unknown request type, so the busy
        // flag always ends once the thread finishes.
        GameState.requesting = false;
    }
}

// Writes the text resources of the game into src/main/resources:
//   /seq.bin            menu records and image lists (read by Assets.loadSequence / readEntry)
//   /en.utf8 ... /es.utf8  the texts of each language (read by BitmapFont.loadText)
//   /langs.utf8         the language list (read by MahjongCanvas.loadData(10))
// Run from the project root with:  java tools/MakeTexts.java
// Non-ASCII letters are written as Unicode escapes, so the file compiles in any locale.

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MakeTexts {

    static final Path OUT = Paths.get("src/main/resources");

    // ---------------------------------------------------------------------------------------
    // seq.bin
    //
    // Container: u32 BE record count N, N x u32 BE relative offsets, then per record a u32 BE
    // length and the body. The reader skips 4 + 4*i bytes, reads rel[i], skips rel[i] bytes and
    // reads the length word, so rel[i] = (position of length word i) - (8 + 4*i).
    // Bodies are arrays of little-endian int16.
    //
    // Menu record = header [id, type, title, leftKey, rightKey, rowCount, selected, timeoutMs]
    // followed by rowCount rows [text, command, argument, condition]
    // (LevelScreen.loadSequence / compactEntries / update / runCommand).
    // Image list = plain list of indices into ResourcePaths.paths (MahjongCanvas.setState).
    // ---------------------------------------------------------------------------------------

    static final int RECORD_COUNT = 54;           // ids 0..53; every id needs a table entry

    // layout types (LevelScreen.layoutState / render / drawRow)
    static final int LIST = 0;       // centred list
    static final int ONE = 1;        // one row at a time, left/right arrows
    static final int PANEL = 2;      // text panel (body = row 0 text), Select uses row with text == leftKey
    static final int TEXT = 3;       // text panel, keys only run the row whose text == the key
    static final int STORY = 4;      // chapter story page (text 139 + chapter - 1)
    static final int IMAGE = 5;      // full-screen image (title = image index), only digit 5 selects
    static final int FORM = 6;       // label rows (even) and input fields (odd: [charset, maxLen, 0, 0])
    static final int PICKER = 50;    // free-play level picker
    static final int MAP = 51;       // progress map
    static final int TILE_HELP = 52; // in-game tile help popup
    static final int PAUSE = 53;     // in-game pause list
    static final int RESULTS = 55;   // level results
    static final int SUMMARY = 56;   // chapter summary

    // soft-key codes (text ids; MahjongCanvas maps them to icons)
    static final int NONE = -1;
    static final int YES = 19;
    static final int NO = 20;
    static final int OK = 21;
    static final int BACK = 22;
    static final int QUIT = 171;

    // commands (LevelScreen.runCommand, OperatorMenu.runCommand)
    static final int C_PUSH = 0;          // push record arg
    static final int C_EXIT = 1;
    static final int C_POP = 2;           // pop arg records
    static final int C_NEW_GAME = 3;
    static final int C_FREE_PLAY_START = 5;
    static final int C_OPEN_URL = 6;      // arg 0: UNITYGAMECATALOGURL
    static final int C_RECOMMEND = 8;
    static final int C_SOUND_TOGGLE = 9;
    static final int C_NOTHING = 10;
    static final int C_RATE = 11;
    static final int C_LANGUAGE = 12;
    static final int C_FREE_PLAY = 13;
    static final int C_MAP = 17;
    static final int C_CLOSE_TILE_HELP = 19;
    static final int C_RESUME = 21;
    static final int C_HIGH_SCORES = 23;
    static final int C_REPLACE = 24;      // replace the top record with record arg
    static final int C_LOGIN = 25;
    static final int C_SOUND_CHOICE = 27;
    static final int C_GUEST = 28;
    static final int C_UPLOAD = 29;
    static final int C_AFTER_SPLASH = 32;
    static final int C_CANCEL_LOAD = 35;
    static final int C_LEAVE_GAME = 37;   // arg 0: quit to main menu; else open record arg over the game
    static final int C_SAVE_PROFILE = 38;
    static final int C_PROFILE = 39;      // 1..3 new profile, 4..6 existing profile, 0 continue
    static final int C_LEAVE_FREE_PLAY = 40;
    static final int C_RETRY = 42;
    static final int C_UNDO = 43;
    static final int C_RESULTS_NEXT = 46;
    static final int C_REDEAL = 50;
    static final int C_ABOUT = 51;
    static final int C_GAME_COMPLETE = 56;
    static final int C_RESET_SCORES = 57;
    static final int C_OUTCOME = 58;      // 2: back to the main menu, 3: retry the chapter
    static final int C_CONTINUE_OUTCOME = 59;

    // conditions (LevelScreen.checkCondition, OperatorMenu.checkCondition); 0 = always
    static final int IF_LANGUAGES = 2;      // more than one language
    static final int IF_TIER1 = 3;          // online user on tier 1 (never true offline)
    static final int IF_TIER3 = 4;
    static final int IF_TIER2 = 5;
    static final int IF_SOUND_ON = 9;
    static final int IF_SOUND_OFF = 10;
    static final int IF_NO_NICKNAME = 14;   // online only
    static final int IF_NICKNAME = 16;      // online only
    static final int IF_FREE_PLAY = 33;
    static final int IF_STORY = 34;
    static final int IF_CATALOG = 37;       // the descriptor names UNITYGAMECATALOGURL
    static final int IF_NOT_DEMO = 44;      // online: also not a guest

    // images (ResourcePaths.paths)
    static final int IMG_IPLAY = 28;
    static final int IMG_SPLASH = 30;

    // text ids used by the records (ids below 264 are fixed by the code)
    static final int T_PLAY = 264, T_FREE_PLAY = 265, T_OPTIONS = 266, T_HELP = 267, T_ABOUT = 268,
            T_MORE_GAMES = 269, T_EXIT = 270, T_CHOOSE_PROFILE = 271, T_SLOT1 = 272, T_SLOT2 = 273,
            T_SLOT3 = 274, T_NEW_PROFILE = 275, T_ENTER_NAME = 276, T_PROFILE = 277, T_CONTINUE = 278,
            T_NEW_GAME = 279, T_RESUME = 280, T_RESTART_LEVEL = 281, T_QUIT = 282, T_SOUND_ON = 283,
            T_SOUND_OFF = 284, T_RESET_SCORES = 285, T_RESET_QUESTION = 286, T_HELP_BODY = 287,
            T_ABOUT_BODY = 288, T_ALL_CHAPTERS = 289, T_CHAPTER_N = 290, T_LOCKED_TITLE = 291,
            T_LOCKED_BODY = 292, T_TIME_UP = 293, T_TIME_UP_BODY = 294, T_NO_MOVES = 295,
            T_TRY_AGAIN = 296, T_GAME_OVER = 297, T_MAIN_MENU = 298, T_END_BODY = 299, T_ERROR = 300,
            T_SAVE_FAILED = 301, T_DEMO_OVER = 302, T_DEMO_BODY = 303, T_MORE_GAMES_BODY = 304,
            T_NOTHING = 305, T_RATE_GAME = 306, T_RECOMMEND = 307, T_LOG_IN = 308, T_GUEST = 309,
            T_USER_NAME = 310, T_PASSWORD = 311, T_CONNECTING = 312, T_STARS1 = 313, T_STARS2 = 314,
            T_STARS3 = 315, T_STARS4 = 316, T_STARS5 = 317;
    static final int TEXT_COUNT = 318;

    // text ids fixed by the code and used in records
    static final int T_LANGUAGE = 13, T_UNDO = 96, T_HIGH_SCORES = 101, T_NORMAL = 148,
            T_GAME_COMPLETE = 254, T_ONLINE_SCORES = 255, T_SOUND_TITLE = 253, T_RATING = 263,
            T_COMMUNITY = 48, T_COMMUNITY_ROW = 82, T_WELCOME = 91, T_SUBMIT_BODY = 232;

    static short[][] records() {
        short[][] r = new short[RECORD_COUNT][];

        // --- start-up (state 6) ---
        r[28] = menu(28, IMAGE, IMG_IPLAY, NONE, NONE, 0, 2000,      // first splash, 2 s
                row(0, C_AFTER_SPLASH, -1, 0));
        r[6] = menu(6, LIST, T_LANGUAGE, OK, BACK, 0, 0,             // rows rebuilt from langs.utf8
                row(0, C_LANGUAGE, 1, 0));
        r[20] = menu(20, PANEL, T_SOUND_TITLE, YES, NO, 1, 5000,      // sound prompt with countdown
                row(6, C_SOUND_CHOICE, 1, 0),                           // body, replaced by text 3..6
                row(YES, C_SOUND_CHOICE, 1, 0),
                row(NO, C_SOUND_CHOICE, 0, 0));
        r[29] = menu(29, IMAGE, IMG_SPLASH, NONE, NONE, 0, 0,        // title: press 5
                row(0, C_REPLACE, 0, 0));

        // --- main menu and its screens (state 1) ---
        r[0] = menu(0, LIST, -1, OK, NONE, 0, 0,
                row(T_PLAY, C_NEW_GAME, -1, 0),
                row(T_FREE_PLAY, C_FREE_PLAY, -1, IF_NOT_DEMO),
                row(T_OPTIONS, C_PUSH, 2, 0),
                row(T_HELP, C_PUSH, 7, 0),
                row(T_HIGH_SCORES, C_HIGH_SCORES, -1, 0),
                row(50, C_PUSH, 1, IF_TIER1),                           // community menu, online only
                row(72, C_PUSH, 1, IF_TIER2),
                row(74, C_PUSH, 1, IF_TIER3),
                row(T_ABOUT, C_ABOUT, 8, 0),
                row(T_MORE_GAMES, C_PUSH, 48, IF_CATALOG),
                row(T_EXIT, C_EXIT, -1, 0));
        r[26] = menu(26, LIST, T_CHOOSE_PROFILE, OK, BACK, 0, 0,     // one row per slot survives
                row(T_SLOT1, C_PROFILE, 1, 21), row(T_SLOT1, C_PROFILE, 4, 24),
                row(T_SLOT1, C_PROFILE, 4, 27), row(T_SLOT1, C_PROFILE, 4, 30),
                row(T_SLOT2, C_PROFILE, 2, 22), row(T_SLOT2, C_PROFILE, 5, 25),
                row(T_SLOT2, C_PROFILE, 5, 28), row(T_SLOT2, C_PROFILE, 5, 31),
                row(T_SLOT3, C_PROFILE, 3, 23), row(T_SLOT3, C_PROFILE, 6, 26),
                row(T_SLOT3, C_PROFILE, 6, 29), row(T_SLOT3, C_PROFILE, 6, 32));
        r[27] = menu(27, FORM, T_NEW_PROFILE, OK, BACK, 0, 0,        // name entry
                row(T_ENTER_NAME, C_SAVE_PROFILE, -1, 0),
                row(0, 10, 0, 0));                                      // field: charset 0, max 10
        r[31] = menu(31, LIST, T_PROFILE, OK, BACK, 0, 0,            // existing profile
                row(T_CONTINUE, C_PROFILE, 0, 0),
                row(T_NEW_GAME, C_SAVE_PROFILE, -1, 0),
                row(BACK, C_POP, 1, 0));
        r[2] = menu(2, LIST, T_OPTIONS, OK, BACK, 0, 0,
                row(T_SOUND_ON, C_SOUND_TOGGLE, -1, IF_SOUND_ON),
                row(T_SOUND_OFF, C_SOUND_TOGGLE, -1, IF_SOUND_OFF),
                row(T_LANGUAGE, C_PUSH, 6, IF_LANGUAGES),
                row(T_RESET_SCORES, C_PUSH, 3, 0),
                row(BACK, C_POP, 1, 0));
        r[3] = menu(3, TEXT, T_RESET_SCORES, YES, NO, 0, 0,
                row(T_RESET_QUESTION, 0, 0, 0),
                row(YES, C_RESET_SCORES, -1, 0),
                row(NO, C_POP, 1, 0));
        r[7] = menu(7, TEXT, T_HELP, NONE, BACK, 0, 0,
                row(T_HELP_BODY, 0, 0, 0),
                row(BACK, C_POP, 1, 0));
        r[8] = menu(8, TEXT, T_ABOUT, NONE, BACK, 0, 0,              // vars 4/5/6 set by cmd 51
                row(T_ABOUT_BODY, 0, 0, 0),
                row(BACK, C_POP, 1, 0));
        r[14] = menu(14, ONE, T_ONLINE_SCORES, NONE, BACK, 0, 0,     // title becomes 101 offline
                row(T_ALL_CHAPTERS, C_POP, 1, 0),
                row(T_CHAPTER_N, C_POP, 1, 0), row(T_CHAPTER_N, C_POP, 1, 0),
                row(T_CHAPTER_N, C_POP, 1, 0), row(T_CHAPTER_N, C_POP, 1, 0),
                row(T_CHAPTER_N, C_POP, 1, 0), row(T_CHAPTER_N, C_POP, 1, 0));
        r[9] = menu(9, PICKER, -1, OK, BACK, 0, 0,                   // free play
                row(0, C_FREE_PLAY_START, -1, 0),                       // level / chapter
                row(T_NORMAL, C_FREE_PLAY_START, -1, 0));               // normal / reverse
        r[32] = menu(32, TEXT, T_LOCKED_TITLE, OK, NONE, 0, 0,       // var0 = chapter
                row(T_LOCKED_BODY, 0, 0, 0),
                row(OK, C_POP, 1, 0));
        r[47] = menu(47, TEXT, T_DEMO_OVER, OK, BACK, 0, 0,
                row(T_DEMO_BODY, 0, 0, 0),
                row(OK, C_OPEN_URL, 0, 0),
                row(BACK, C_REPLACE, 0, 0));
        r[48] = menu(48, TEXT, T_MORE_GAMES, YES, NO, 0, 0,          // body 261 for online users
                row(T_MORE_GAMES_BODY, 0, 0, 0),
                row(YES, C_OPEN_URL, 0, 0),
                row(NO, C_POP, 1, 0));
        r[40] = menu(40, TEXT, T_ERROR, OK, NONE, 0, 0,              // save failed (any state)
                row(T_SAVE_FAILED, 0, 0, 0),
                row(OK, C_POP, 1, 0));

        // --- story (state 4) ---
        r[10] = menu(10, STORY, -1, OK, NONE, 0, 0,
                row(0, C_MAP, -1, 0));
        r[11] = menu(11, MAP, -1, OK, NONE, 0, 0,                    // Select is handled by the map code
                row(0, -1, -1, 0));

        // --- in game (state 2) and results (state 5) ---
        r[12] = menu(12, TILE_HELP, -1, OK, NONE, 0, 0,              // rows >= 1: [helpText, tileA, tileB]
                row(0, C_CLOSE_TILE_HELP, -1, 0),
                row(109, 59, 0, 0),       // magnet
                row(110, 55, 0, 0),       // swap
                row(111, 51, 0, 0),       // typhoon
                row(112, 48, 47, 0),      // up and down arrows
                row(113, 58, 0, 0),       // magic wand
                row(114, 50, 0, 0),       // copy
                row(115, 56, 0, 0),       // timer
                row(116, 67, 0, 0),       // balloon
                row(118, 62, 0, 0),       // earthquake
                row(234, 43, 44, 0),      // golden pair
                row(239, 0, 0, 0),        // any tile (patched to the tile under the cursor)
                row(240, 1, 10, 0));      // first tutorial
        r[13] = menu(13, PAUSE, -1, OK, NONE, 0, 0,
                row(T_RESUME, C_RESUME, -1, 0),
                row(T_RESTART_LEVEL, C_REDEAL, -1, 0),
                row(T_OPTIONS, C_LEAVE_GAME, 2, 0),
                row(T_HELP, C_LEAVE_GAME, 7, 0),
                row(T_QUIT, C_LEAVE_GAME, 0, IF_STORY),
                row(T_QUIT, C_LEAVE_FREE_PLAY, -1, IF_FREE_PLAY));
        r[33] = menu(33, TEXT, T_TIME_UP, OK, QUIT, 0, 0,            // var0 = lives
                row(T_TIME_UP_BODY, 0, 0, 0),
                row(OK, C_RETRY, -1, 0),
                row(QUIT, C_LEAVE_GAME, 0, 0));
        r[34] = menu(34, LIST, T_NO_MOVES, OK, NONE, 0, 0,
                row(T_UNDO, C_UNDO, -1, 0),
                row(T_TRY_AGAIN, C_RETRY, -1, 0),
                row(T_QUIT, C_LEAVE_GAME, 0, IF_STORY),
                row(T_QUIT, C_LEAVE_FREE_PLAY, -1, IF_FREE_PLAY));
        r[35] = menu(35, LIST, T_GAME_OVER, OK, NONE, 0, 0,
                row(T_TRY_AGAIN, C_OUTCOME, 3, 0),
                row(T_MAIN_MENU, C_OUTCOME, 2, 0));
        r[37] = menu(37, RESULTS, -1, OK, NONE, 0, 0,
                row(0, C_RESULTS_NEXT, -1, 0));
        r[38] = menu(38, SUMMARY, -1, OK, NONE, 0, 0,
                row(0, C_RESULTS_NEXT, -1, 0));
        r[15] = menu(15, TEXT, T_GAME_COMPLETE, OK, NONE, 0, 0,      // body 233 in reverse mode
                row(T_END_BODY, 0, 0, 0),
                row(OK, C_GAME_COMPLETE, -1, 0));

        // --- online (OperatorMenu, PlayerName) ---
        r[19] = menu(19, LIST, T_WELCOME, OK, NONE, 0, 0,            // title 91/92; text 82 -> 50/72/74
                row(T_CONTINUE, C_REPLACE, 20, IF_NICKNAME),
                row(T_COMMUNITY_ROW, C_PUSH, 1, 0),
                row(T_LOG_IN, C_PUSH, 23, IF_NO_NICKNAME),
                row(T_GUEST, C_GUEST, -1, IF_NO_NICKNAME));
        r[1] = menu(1, LIST, T_COMMUNITY, OK, BACK, 0, 0,            // title 48/67/73 by tier
                row(T_RATE_GAME, C_PUSH, 5, 0),
                row(T_RECOMMEND, C_RECOMMEND, -1, 0),
                row(T_ONLINE_SCORES, C_HIGH_SCORES, -1, 0),
                row(T_LOG_IN, C_PUSH, 23, IF_NO_NICKNAME));
        r[5] = menu(5, LIST, T_RATING, OK, BACK, 0, 0,               // title 52/79/263 by tier
                row(T_STARS1, C_RATE, 1, 0),
                row(T_STARS2, C_RATE, 2, 0),
                row(T_STARS3, C_RATE, 3, 0),
                row(T_STARS4, C_RATE, 4, 0),
                row(T_STARS5, C_RATE, 5, 0));
        r[23] = menu(23, FORM, T_LOG_IN, OK, BACK, 0, 0,             // login form
                row(T_USER_NAME, C_LOGIN, -1, 0),
                row(0, 12, 0, 0),                                       // field 0: charset 0, max 12
                row(T_PASSWORD, C_LOGIN, -1, 0),
                row(2, 12, 0, 0));                                      // field 1: charset 2, max 12
        r[24] = menu(24, PANEL, -1, OK, NONE, 0, 0,                  // prompt: s[8], s[13], s[14], s[18] patched
                row(69, C_NOTHING, 0, 0),                               // message
                row(OK, C_REPLACE, 1, 0),                               // arg = next record
                row(BACK, C_REPLACE, 1, 0));                            // arg = 5 or 23 when shown
        r[25] = menu(25, TEXT, -1, NONE, BACK, 0, 0,                 // connecting
                row(T_CONNECTING, C_NOTHING, 0, 0),
                row(BACK, C_CANCEL_LOAD, -1, 0));
        r[45] = menu(45, PANEL, T_ONLINE_SCORES, OK, BACK, 0, 0,     // tier 3 submit: title 255, body 232
                row(T_SUBMIT_BODY, C_NOTHING, 0, 0),
                row(OK, C_UPLOAD, -1, 0),
                row(BACK, C_CONTINUE_OUTCOME, -1, 0));

        // --- ids no code opens: small placeholders so the reader never runs past the table ---
        int[] unused = {4, 16, 17, 18, 21, 22, 30, 36, 39, 41, 42, 43, 44, 46, 50};
        for (int id : unused) {
            r[id] = menu(id, TEXT, -1, NONE, BACK, 0, 0,
                    row(T_NOTHING, 0, 0, 0),
                    row(BACK, C_POP, 1, 0));
        }

        // --- image lists: everything each state draws (unlisted images are unloaded, except 0) ---
        // state 6 (start-up): splash, loading bar, backgrounds, list arrows, soft keys, cursor
        r[49] = list(0, 1, 2, 3, 8, 9, 10, 11, 12, 16, 18, 27, 28, 30, 31, 33);
        // state 1 (menus): title image, menu box, backgrounds, arrows, soft keys
        r[51] = list(0, 1, 2, 3, 9, 10, 11, 12, 16, 18, 27, 30, 31, 33);
        // state 4 (story and map)
        r[52] = list(0, 1, 2, 3, 9, 10, 11, 12, 16, 18, 23, 24, 25, 26, 27, 31, 33);
        // state 2 (game) and state 5 (results): tiles, cursor, HUD, popup and menu images
        r[53] = list(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
                27, 31, 32, 33);
        return r;
    }

    static int[] row(int text, int command, int argument, int condition) {
        return new int[] {text, command, argument, condition};
    }

    static short[] menu(int id, int type, int title, int left, int right, int selected, int timeoutMs,
            int[]... rows) {
        short[] s = new short[8 + 4 * rows.length];
        s[0] = (short) id;
        s[1] = (short) type;
        s[2] = (short) title;
        s[3] = (short) left;
        s[4] = (short) right;
        s[5] = (short) rows.length;
        s[6] = (short) selected;
        s[7] = (short) timeoutMs;
        for (int i = 0; i < rows.length; i++) {
            for (int k = 0; k < 4; k++) {
                s[8 + 4 * i + k] = (short) rows[i][k];
            }
        }
        return s;
    }

    static short[] list(int... images) {
        short[] s = new short[images.length];
        for (int i = 0; i < images.length; i++) {
            s[i] = (short) images[i];
        }
        return s;
    }

    static byte[] seqBin(short[][] records) throws IOException {
        int n = records.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(n);
        int position = 4 + 4 * n;                 // where the first length word goes
        for (int i = 0; i < n; i++) {
            out.writeInt(position - (8 + 4 * i));
            position += 4 + 2 * records[i].length;
        }
        for (int i = 0; i < n; i++) {
            out.writeInt(2 * records[i].length);
            for (short v : records[i]) {
                out.writeByte(v & 0xFF);          // little-endian int16
                out.writeByte((v >> 8) & 0xFF);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Language files: int16 BE count, then count x writeUTF. Text 124 is the font's charset.
    // A variable is written as U+0001 followed by the character with value 0..9 (BitmapFont);
    // never put two variables right next to each other. '\n' breaks a line.
    // ---------------------------------------------------------------------------------------

    static final String CHARSET =
            "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "\u00e0\u00e2\u00e7\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00f4\u00f9\u00fb\u00c0\u00c7\u00c9\u00c8\u00ca\u00e4\u00f6\u00fc\u00df\u00c4\u00d6\u00dc\u00f1\u00e1\u00ed\u00f3\u00fa\u00ec\u00f2\u00d1\u00bf\u00a1";

    static final String V0 = "\u0001\u0000";   // variable 0
    static final String V1 = "\u0001\u0001";
    static final String V2 = "\u0001\u0002";
    static final String V4 = "\u0001\u0004";   // MIDlet-Version
    static final String V5 = "\u0001\u0005";   // MIDlet-Name
    static final String V6 = "\u0001\u0006";   // MIDlet-Vendor

    // Multi-tap keys 0..9 for name entry: texts 172..181 (charset 0 and 1) and 182..191 (charset 2).
    // Each string ends with its digit, because charset 1 takes the last character.
    static final String[] KEYS_UPPER_FIRST = {" ", ".-_!?", "ABCabc", "DEFdef", "GHIghi", "JKLjkl",
            "MNOmno", "PQRSpqrs", "TUVtuv", "WXYZwxyz"};
    static final String[] KEYS_LOWER_FIRST = {" ", ".-_@", "abcABC", "defDEF", "ghiGHI", "jklJKL",
            "mnoMNO", "pqrsPQRS", "tuvTUV", "wxyzWXYZ"};

    // Parts common to every language: charset, clock, keypad letters (plus the language's accents).
    static void common(String[] t, String[] accents) {
        t[124] = CHARSET;
        t[169] = V0 + ":0" + V1;                // free-play clock, seconds < 10
        t[170] = V0 + ":" + V1;
        for (int k = 0; k < 10; k++) {
            t[172 + k] = KEYS_UPPER_FIRST[k] + accents[k] + k;
            t[182 + k] = KEYS_LOWER_FIRST[k] + accents[k] + k;
        }
        t[T_SLOT1] = "1: " + V0;                  // profile names are vars 0..2
        t[T_SLOT2] = "2: " + V1;
        t[T_SLOT3] = "3: " + V2;
    }

    static String[] english() {
        String[] t = new String[TEXT_COUNT];
        common(t, new String[] {"", "", "", "", "", "", "", "", "", ""});
        t[0] = "Loading...";
        t[1] = "Press 5";
        t[3] = "Play with sound?\nSound OFF in 1 second.";
        t[4] = "Play with sound?\nSound ON in 1 second.";
        t[5] = "Play with sound?\nSound OFF in " + V0 + " seconds.";
        t[6] = "Play with sound?\nSound ON in " + V0 + " seconds.";
        t[13] = "Language";
        t[19] = "Yes";
        t[20] = "No";
        t[21] = "OK";
        t[22] = "Back";
        t[25] = "Menu";
        t[28] = "Cancel";
        t[96] = "Undo";
        t[97] = "Select";
        t[171] = "Quit";
        // online messages and titles
        t[45] = "You have no community nickname yet. You are playing as a guest.";
        t[46] = "Sign-in failed. You are playing as a guest.";
        t[48] = "Community";
        t[50] = "Community";
        t[51] = "Recommend";
        t[52] = "Rate";
        t[53] = "Thank you! Your recommendation was sent.";
        t[54] = "Sorry, the recommendation could not be sent.";
        t[56] = "Your score could not be sent. It will be sent next time.";
        t[67] = "Online";
        t[69] = "No player name was found. You are playing as a guest.";
        t[71] = "Log-in failed. You are playing as a guest.";
        t[72] = "Online";
        t[73] = "Game lobby";
        t[74] = "Game lobby";
        t[75] = "Could not sign in. You are playing as a guest.";
        t[76] = "You are not signed in. You are playing as a guest.";
        t[79] = "Rate this game";
        t[81] = "Welcome, ";
        t[82] = "Community";
        t[88] = "The high-score table could not be loaded.";
        t[89] = "Sorry, your rating could not be sent.";
        t[90] = "No scores yet.";
        t[91] = "Welcome!";
        t[92] = "Welcome, " + V0 + "!";
        t[94] = "Your rank: " + V0;
        t[95] = "You have no rank yet.";
        t[147] = "Thank you! You rated the game: " + V0;
        t[232] = "Send your score to the online high-score table?";
        t[255] = "Online scores";
        t[261] = "Open the game catalog? Your online name and scores stay saved.";
        t[262] = "Tell a friend";
        t[263] = "Rating";
        // game screens
        t[98] = "Chapter";
        t[101] = "High scores";
        t[104] = "Best time";
        t[107] = "Firecrackers: match each firecracker with the fuse of its colour to clear them both.";
        t[109] = "Magnet: match it with a free tile to pull a matching tile to it.";
        t[110] = "Swap: match it with a free tile to swap two tiles.";
        t[111] = "Typhoon: match it with a free tile to blow away all tiles of that kind.";
        t[112] = "Arrows: the up arrow raises a number tile by one, the down arrow lowers it by one.";
        t[113] = "Magic wand: match it with any free tile to clear that tile.";
        t[114] = "Copy: match it with a free tile to copy that tile.";
        t[115] = "Timer: match it to get extra time.";
        t[116] = "Balloon: match it with a free tile to lift that tile away.";
        t[117] = "Covered tiles show their face only when they are free.";
        t[118] = "Earthquake: match it with a free tile to shake the board.";
        t[126] = "Cleared: ";
        t[127] = "Board 1: ";
        t[128] = "Board 2: ";
        t[129] = "Board 3: ";
        t[130] = "Board 4: ";
        t[131] = "Board 5: ";
        t[133] = "Chapter complete!";
        t[139] = "Chapter 1: The House\nOld Master Li has left you his mahjong boards. Clear them all to earn his jade seal.";
        t[140] = "Chapter 2: The Garden\nThe bamboo garden hides special tiles. Press 0 on a tile to learn what it does.";
        t[141] = "Chapter 3: The Temple\nBy the river the monks play fast. Keep an eye on the timer!";
        t[142] = "Chapter 4: The Village\nIn the mountain village the boards grow taller. Free the top tiles first.";
        t[143] = "Chapter 5: The Palace\nThe palace gates open. Only skilled players may enter the dragon hall.";
        t[144] = "Chapter 6: The Emperor\nThe emperor himself challenges you. Win his boards to earn the jade seal.";
        t[145] = "The End\nYou have earned Master Li's jade seal! But the boards have turned around...";
        t[146] = "Reverse mode\nThe boards are mirrored. Can you master them again?";
        t[148] = "Normal";
        t[149] = "Reverse";
        t[153] = "Previous total: ";
        t[154] = "Level score: ";
        t[155] = "New total: ";
        t[156] = "Chapter total: ";
        t[163] = "Lives: " + V0;
        t[166] = "Next chapter unlocked!";
        String[] levels = {
            "First Steps", "Tea Table", "Paper Lantern", "Ink Stone", "Master's Desk",
            "Bamboo Path", "Koi Pond", "Stone Lantern", "Plum Blossom", "Garden Gate",
            "River Bank", "Stone Bridge", "Temple Bell", "Prayer Hall", "Monk's Tower",
            "Mountain Road", "Rice Fields", "Old Well", "Market Day", "Cloud Peak",
            "Palace Gate", "Jade Garden", "Dragon Hall", "Silk Room", "Golden Roof",
            "Red Wall", "Phoenix Court", "Moon Terrace", "Star Tower", "Jade Seal"};
        putLevels(t, levels);
        t[224] = "Move the cursor with the arrow keys and press 5 to pick a tile.";
        t[225] = "Seasons: any season tile matches any other season tile.";
        t[226] = "Flowers: any flower tile matches any other flower tile.";
        t[227] = "Matching the same kind of tile twice in a row gives 25 extra points.";
        t[228] = "Stuck? Press * for a hint when only a few moves are left.";
        t[229] = "Made a mistake? The right soft key undoes your last move.";
        t[230] = "Clear the two golden tiles before the time runs out!";
        t[233] = "You have mastered every board, even in reverse. You are a true mahjong master!";
        t[234] = "Golden tiles: match the two golden tiles to finish the level.";
        t[236] = "Names need at least 3 letters.";
        t[237] = "(empty)";
        t[238] = "Locked";
        t[239] = "Match this tile with an identical free tile. A tile is free when no tile lies on it and its left or right side is open.";
        t[240] = "Select two identical free tiles to remove them. Clear the golden pair to win. Press 0 on a tile for help.";
        t[249] = "Best time:";
        t[250] = "Old best:";
        t[251] = "Your time:";
        t[252] = "New record!";
        t[253] = "Sound";
        t[254] = "Congratulations!";
        // record texts
        t[T_PLAY] = "Play";
        t[T_FREE_PLAY] = "Free play";
        t[T_OPTIONS] = "Options";
        t[T_HELP] = "Help";
        t[T_ABOUT] = "About";
        t[T_MORE_GAMES] = "More games";
        t[T_EXIT] = "Exit";
        t[T_CHOOSE_PROFILE] = "Choose a profile";
        t[T_NEW_PROFILE] = "New profile";
        t[T_ENTER_NAME] = "Enter your name:";
        t[T_PROFILE] = "Profile";
        t[T_CONTINUE] = "Continue";
        t[T_NEW_GAME] = "New game";
        t[T_RESUME] = "Resume";
        t[T_RESTART_LEVEL] = "Restart level";
        t[T_QUIT] = "Quit";
        t[T_SOUND_ON] = "Sound: on";
        t[T_SOUND_OFF] = "Sound: off";
        t[T_RESET_SCORES] = "Reset scores";
        t[T_RESET_QUESTION] = "Reset all high scores and best times?";
        t[T_HELP_BODY] = "Remove all the tiles by matching pairs of identical free tiles. A tile is free when no tile lies on it and its left or right side is open.\n\n"
                + "Arrows or 2 4 6 8: move\n5: select a tile\n0: help on a tile\n*: hint\nRight key: undo\nLeft key: pause menu\n\n"
                + "Match the two golden tiles to finish a level before the time runs out. Special tiles have powers: press 0 on them to learn more.";
        t[T_ABOUT_BODY] = V5 + "\nVersion " + V4 + "\n" + V6 + "\n\nMatch pairs of free tiles and clear all 30 boards of the story. Free play lets you replay every board you have unlocked.";
        t[T_ALL_CHAPTERS] = "All chapters";
        t[T_CHAPTER_N] = "Chapter " + V0;
        t[T_LOCKED_TITLE] = "Chapter locked";
        t[T_LOCKED_BODY] = "Finish chapter " + V0 + " in story mode to unlock this chapter.";
        t[T_TIME_UP] = "Time's up!";
        t[T_TIME_UP_BODY] = "You ran out of time.\nLives left: " + V0 + "\n\nTry again?";
        t[T_NO_MOVES] = "No more moves!";
        t[T_TRY_AGAIN] = "Try again";
        t[T_GAME_OVER] = "Game over";
        t[T_MAIN_MENU] = "Main menu";
        t[T_END_BODY] = "You have cleared all six chapters! Now the boards turn around: can you win them in reverse?";
        t[T_ERROR] = "Error";
        t[T_SAVE_FAILED] = "The game could not be saved. Free some memory on your phone and try again.";
        t[T_DEMO_OVER] = "Demo over";
        t[T_DEMO_BODY] = "Thanks for playing the demo! Get the full game to play all six chapters?";
        t[T_MORE_GAMES_BODY] = "Open the game catalog to find more games? The game may close.";
        t[T_NOTHING] = "Nothing here.";
        t[T_RATE_GAME] = "Rate the game";
        t[T_RECOMMEND] = "Recommend";
        t[T_LOG_IN] = "Log in";
        t[T_GUEST] = "Play as guest";
        t[T_USER_NAME] = "User name:";
        t[T_PASSWORD] = "Password:";
        t[T_CONNECTING] = "Connecting...";
        t[T_STARS1] = "* Poor";
        t[T_STARS2] = "** Fair";
        t[T_STARS3] = "*** Good";
        t[T_STARS4] = "**** Very good";
        t[T_STARS5] = "***** Excellent";
        return t;
    }

    static String[] french() {
        String[] t = new String[TEXT_COUNT];
        common(t, new String[] {"", "", "\u00e0\u00e2\u00e7\u00c0\u00c7", "\u00e9\u00e8\u00ea\u00eb\u00c9\u00c8\u00ca", "\u00ee\u00ef", "", "\u00f4", "", "\u00f9\u00fb", ""});
        t[0] = "Chargement...";
        t[1] = "Appuyez sur 5";
        t[3] = "Jouer avec le son ?\nSon D\u00c9SACTIV\u00c9 dans 1 seconde.";
        t[4] = "Jouer avec le son ?\nSon ACTIV\u00c9 dans 1 seconde.";
        t[5] = "Jouer avec le son ?\nSon D\u00c9SACTIV\u00c9 dans " + V0 + " secondes.";
        t[6] = "Jouer avec le son ?\nSon ACTIV\u00c9 dans " + V0 + " secondes.";
        t[13] = "Langue";
        t[19] = "Oui";
        t[20] = "Non";
        t[21] = "OK";
        t[22] = "Retour";
        t[25] = "Menu";
        t[28] = "Annuler";
        t[96] = "Annuler";
        t[97] = "Choisir";
        t[171] = "Quitter";
        t[45] = "Vous n'avez pas encore de pseudo. Vous jouez en invit\u00e9.";
        t[46] = "\u00c9chec de la connexion. Vous jouez en invit\u00e9.";
        t[48] = "Communaut\u00e9";
        t[50] = "Communaut\u00e9";
        t[51] = "Recommander";
        t[52] = "Noter";
        t[53] = "Merci ! Votre recommandation a \u00e9t\u00e9 envoy\u00e9e.";
        t[54] = "D\u00e9sol\u00e9, la recommandation n'a pas pu \u00eatre envoy\u00e9e.";
        t[56] = "Votre score n'a pas pu \u00eatre envoy\u00e9. Il le sera la prochaine fois.";
        t[67] = "En ligne";
        t[69] = "Aucun nom de joueur trouv\u00e9. Vous jouez en invit\u00e9.";
        t[71] = "Connexion impossible. Vous jouez en invit\u00e9.";
        t[72] = "En ligne";
        t[73] = "Salon de jeu";
        t[74] = "Salon de jeu";
        t[75] = "Identification impossible. Vous jouez en invit\u00e9.";
        t[76] = "Vous n'\u00eates pas connect\u00e9. Vous jouez en invit\u00e9.";
        t[79] = "Noter ce jeu";
        t[81] = "Bienvenue, ";
        t[82] = "Communaut\u00e9";
        t[88] = "Le tableau des scores n'a pas pu \u00eatre charg\u00e9.";
        t[89] = "D\u00e9sol\u00e9, votre note n'a pas pu \u00eatre envoy\u00e9e.";
        t[90] = "Aucun score pour l'instant.";
        t[91] = "Bienvenue !";
        t[92] = "Bienvenue, " + V0 + " !";
        t[94] = "Votre rang : " + V0;
        t[95] = "Vous n'avez pas encore de rang.";
        t[147] = "Merci ! Votre note : " + V0;
        t[232] = "Envoyer votre score au classement en ligne ?";
        t[255] = "Scores en ligne";
        t[261] = "Ouvrir le catalogue de jeux ? Votre nom et vos scores en ligne restent enregistr\u00e9s.";
        t[262] = "Conseiller \u00e0 un ami";
        t[263] = "Note";
        t[98] = "Chapitre";
        t[101] = "Meilleurs scores";
        t[104] = "Meilleur temps";
        t[107] = "P\u00e9tards : associez chaque p\u00e9tard \u00e0 la m\u00e8che de sa couleur pour les retirer tous les deux.";
        t[109] = "Aimant : associez-le \u00e0 une tuile libre pour attirer une tuile identique.";
        t[110] = "\u00c9change : associez-le \u00e0 une tuile libre pour \u00e9changer deux tuiles.";
        t[111] = "Typhon : associez-le \u00e0 une tuile libre pour balayer toutes les tuiles de ce type.";
        t[112] = "Fl\u00e8ches : la fl\u00e8che vers le haut augmente une tuile num\u00e9rot\u00e9e de un, la fl\u00e8che vers le bas la diminue de un.";
        t[113] = "Baguette magique : associez-la \u00e0 n'importe quelle tuile libre pour la retirer.";
        t[114] = "Copie : associez-la \u00e0 une tuile libre pour copier cette tuile.";
        t[115] = "Minuteur : associez-le pour gagner du temps.";
        t[116] = "Ballon : associez-le \u00e0 une tuile libre pour l'emporter.";
        t[117] = "Les tuiles couvertes ne montrent leur face que lorsqu'elles sont libres.";
        t[118] = "S\u00e9isme : associez-le \u00e0 une tuile libre pour secouer le plateau.";
        t[126] = "R\u00e9ussi : ";
        t[127] = "Plateau 1 : ";
        t[128] = "Plateau 2 : ";
        t[129] = "Plateau 3 : ";
        t[130] = "Plateau 4 : ";
        t[131] = "Plateau 5 : ";
        t[133] = "Chapitre termin\u00e9 !";
        t[139] = "Chapitre 1 : La maison\nLe vieux ma\u00eetre Li vous a laiss\u00e9 ses plateaux de mahjong. Terminez-les tous pour gagner son sceau de jade.";
        t[140] = "Chapitre 2 : Le jardin\nLe jardin de bambous cache des tuiles sp\u00e9ciales. Appuyez sur 0 sur une tuile pour savoir ce qu'elle fait.";
        t[141] = "Chapitre 3 : Le temple\nAu bord de la rivi\u00e8re, les moines jouent vite. Surveillez le chrono !";
        t[142] = "Chapitre 4 : Le village\nDans le village de montagne, les plateaux sont plus hauts. Lib\u00e9rez d'abord les tuiles du dessus.";
        t[143] = "Chapitre 5 : Le palais\nLes portes du palais s'ouvrent. Seuls les meilleurs joueurs entrent dans la salle du dragon.";
        t[144] = "Chapitre 6 : L'empereur\nL'empereur en personne vous d\u00e9fie. Gagnez ses plateaux pour obtenir le sceau de jade.";
        t[145] = "Fin\nVous avez gagn\u00e9 le sceau de jade de ma\u00eetre Li ! Mais les plateaux se sont retourn\u00e9s...";
        t[146] = "Mode invers\u00e9\nLes plateaux sont en miroir. Saurez-vous les ma\u00eetriser \u00e0 nouveau ?";
        t[148] = "Normal";
        t[149] = "Invers\u00e9";
        t[153] = "Total pr\u00e9c\u00e9dent : ";
        t[154] = "Score du niveau : ";
        t[155] = "Nouveau total : ";
        t[156] = "Total du chapitre : ";
        t[163] = "Vies : " + V0;
        t[166] = "Chapitre suivant d\u00e9bloqu\u00e9 !";
        String[] levels = {
            "Premiers pas", "Table \u00e0 th\u00e9", "Lanterne de papier", "Pierre \u00e0 encre", "Bureau du ma\u00eetre",
            "All\u00e9e de bambous", "Bassin des carpes", "Lanterne de pierre", "Fleur de prunier", "Porte du jardin",
            "Rive du fleuve", "Pont de pierre", "Cloche du temple", "Salle de pri\u00e8re", "Tour du moine",
            "Route de montagne", "Rizi\u00e8res", "Vieux puits", "Jour de march\u00e9", "Pic des nuages",
            "Porte du palais", "Jardin de jade", "Salle du dragon", "Chambre de soie", "Toit dor\u00e9",
            "Mur rouge", "Cour du ph\u00e9nix", "Terrasse de lune", "Tour des \u00e9toiles", "Sceau de jade"};
        putLevels(t, levels);
        t[224] = "D\u00e9placez le curseur avec les fl\u00e8ches et appuyez sur 5 pour choisir une tuile.";
        t[225] = "Saisons : toute tuile saison va avec n'importe quelle autre tuile saison.";
        t[226] = "Fleurs : toute tuile fleur va avec n'importe quelle autre tuile fleur.";
        t[227] = "Associer deux fois de suite le m\u00eame type de tuile rapporte 25 points de plus.";
        t[228] = "Bloqu\u00e9 ? Appuyez sur * pour un indice quand il reste peu de coups.";
        t[229] = "Une erreur ? La touche droite annule votre dernier coup.";
        t[230] = "Retirez les deux tuiles dor\u00e9es avant la fin du temps !";
        t[233] = "Vous avez ma\u00eetris\u00e9 tous les plateaux, m\u00eame invers\u00e9s. Vous \u00eates un vrai ma\u00eetre du mahjong !";
        t[234] = "Tuiles dor\u00e9es : associez les deux tuiles dor\u00e9es pour finir le niveau.";
        t[236] = "Le nom doit avoir au moins 3 lettres.";
        t[237] = "(vide)";
        t[238] = "Verrouill\u00e9";
        t[239] = "Associez cette tuile \u00e0 une tuile identique libre. Une tuile est libre si rien n'est pos\u00e9 dessus et si son c\u00f4t\u00e9 gauche ou droit est d\u00e9gag\u00e9.";
        t[240] = "Choisissez deux tuiles identiques libres pour les retirer. Retirez la paire dor\u00e9e pour gagner. Appuyez sur 0 sur une tuile pour de l'aide.";
        t[249] = "Meilleur temps :";
        t[250] = "Ancien record :";
        t[251] = "Votre temps :";
        t[252] = "Nouveau record !";
        t[253] = "Son";
        t[254] = "F\u00e9licitations !";
        t[T_PLAY] = "Jouer";
        t[T_FREE_PLAY] = "Partie libre";
        t[T_OPTIONS] = "Options";
        t[T_HELP] = "Aide";
        t[T_ABOUT] = "\u00c0 propos";
        t[T_MORE_GAMES] = "Plus de jeux";
        t[T_EXIT] = "Quitter";
        t[T_CHOOSE_PROFILE] = "Choisissez un profil";
        t[T_NEW_PROFILE] = "Nouveau profil";
        t[T_ENTER_NAME] = "Entrez votre nom :";
        t[T_PROFILE] = "Profil";
        t[T_CONTINUE] = "Continuer";
        t[T_NEW_GAME] = "Nouvelle partie";
        t[T_RESUME] = "Reprendre";
        t[T_RESTART_LEVEL] = "Recommencer le niveau";
        t[T_QUIT] = "Quitter";
        t[T_SOUND_ON] = "Son : activ\u00e9";
        t[T_SOUND_OFF] = "Son : d\u00e9sactiv\u00e9";
        t[T_RESET_SCORES] = "Effacer les scores";
        t[T_RESET_QUESTION] = "Effacer tous les meilleurs scores et temps ?";
        t[T_HELP_BODY] = "Retirez toutes les tuiles en associant des paires de tuiles identiques libres. Une tuile est libre si rien n'est pos\u00e9 dessus et si son c\u00f4t\u00e9 gauche ou droit est d\u00e9gag\u00e9.\n\n"
                + "Fl\u00e8ches ou 2 4 6 8 : d\u00e9placer\n5 : choisir une tuile\n0 : aide sur une tuile\n* : indice\nTouche droite : annuler\nTouche gauche : pause\n\n"
                + "Associez les deux tuiles dor\u00e9es pour finir un niveau avant la fin du temps. Les tuiles sp\u00e9ciales ont des pouvoirs : appuyez sur 0 sur elles pour en savoir plus.";
        t[T_ABOUT_BODY] = V5 + "\nVersion " + V4 + "\n" + V6 + "\n\nAssociez des paires de tuiles libres et terminez les 30 plateaux de l'histoire. La partie libre permet de rejouer chaque plateau d\u00e9bloqu\u00e9.";
        t[T_ALL_CHAPTERS] = "Tous les chapitres";
        t[T_CHAPTER_N] = "Chapitre " + V0;
        t[T_LOCKED_TITLE] = "Chapitre verrouill\u00e9";
        t[T_LOCKED_BODY] = "Terminez le chapitre " + V0 + " en mode histoire pour d\u00e9bloquer ce chapitre.";
        t[T_TIME_UP] = "Temps \u00e9coul\u00e9 !";
        t[T_TIME_UP_BODY] = "Vous n'avez plus de temps.\nVies restantes : " + V0 + "\n\nR\u00e9essayer ?";
        t[T_NO_MOVES] = "Plus aucun coup !";
        t[T_TRY_AGAIN] = "R\u00e9essayer";
        t[T_GAME_OVER] = "Partie termin\u00e9e";
        t[T_MAIN_MENU] = "Menu principal";
        t[T_END_BODY] = "Vous avez termin\u00e9 les six chapitres ! Maintenant les plateaux se retournent : saurez-vous les gagner \u00e0 l'envers ?";
        t[T_ERROR] = "Erreur";
        t[T_SAVE_FAILED] = "La partie n'a pas pu \u00eatre enregistr\u00e9e. Lib\u00e9rez de la m\u00e9moire sur votre t\u00e9l\u00e9phone et r\u00e9essayez.";
        t[T_DEMO_OVER] = "Fin de la d\u00e9mo";
        t[T_DEMO_BODY] = "Merci d'avoir jou\u00e9 \u00e0 la d\u00e9mo ! Obtenir le jeu complet pour jouer les six chapitres ?";
        t[T_MORE_GAMES_BODY] = "Ouvrir le catalogue pour trouver d'autres jeux ? Le jeu peut se fermer.";
        t[T_NOTHING] = "Rien ici.";
        t[T_RATE_GAME] = "Noter le jeu";
        t[T_RECOMMEND] = "Recommander";
        t[T_LOG_IN] = "Se connecter";
        t[T_GUEST] = "Jouer en invit\u00e9";
        t[T_USER_NAME] = "Nom d'utilisateur :";
        t[T_PASSWORD] = "Mot de passe :";
        t[T_CONNECTING] = "Connexion...";
        t[T_STARS1] = "* Faible";
        t[T_STARS2] = "** Moyen";
        t[T_STARS3] = "*** Bien";
        t[T_STARS4] = "**** Tr\u00e8s bien";
        t[T_STARS5] = "***** Excellent";
        return t;
    }

    static String[] italian() {
        String[] t = new String[TEXT_COUNT];
        common(t, new String[] {"", "", "\u00e0", "\u00e8\u00e9\u00c8", "\u00ec", "", "\u00f2", "", "\u00f9", ""});
        t[0] = "Caricamento...";
        t[1] = "Premi 5";
        t[3] = "Giocare con l'audio?\nAudio DISATTIVATO tra 1 secondo.";
        t[4] = "Giocare con l'audio?\nAudio ATTIVATO tra 1 secondo.";
        t[5] = "Giocare con l'audio?\nAudio DISATTIVATO tra " + V0 + " secondi.";
        t[6] = "Giocare con l'audio?\nAudio ATTIVATO tra " + V0 + " secondi.";
        t[13] = "Lingua";
        t[19] = "S\u00ec";
        t[20] = "No";
        t[21] = "OK";
        t[22] = "Indietro";
        t[25] = "Menu";
        t[28] = "Annulla";
        t[96] = "Annulla";
        t[97] = "Scegli";
        t[171] = "Esci";
        t[45] = "Non hai ancora un soprannome. Giochi come ospite.";
        t[46] = "Accesso non riuscito. Giochi come ospite.";
        t[48] = "Comunit\u00e0";
        t[50] = "Comunit\u00e0";
        t[51] = "Consiglia";
        t[52] = "Vota";
        t[53] = "Grazie! Il tuo consiglio \u00e8 stato inviato.";
        t[54] = "Spiacenti, non \u00e8 stato possibile inviare il consiglio.";
        t[56] = "Non \u00e8 stato possibile inviare il punteggio. Verr\u00e0 inviato la prossima volta.";
        t[67] = "Online";
        t[69] = "Nessun nome giocatore trovato. Giochi come ospite.";
        t[71] = "Login non riuscito. Giochi come ospite.";
        t[72] = "Online";
        t[73] = "Sala giochi";
        t[74] = "Sala giochi";
        t[75] = "Impossibile accedere. Giochi come ospite.";
        t[76] = "Non hai effettuato l'accesso. Giochi come ospite.";
        t[79] = "Vota questo gioco";
        t[81] = "Benvenuto, ";
        t[82] = "Comunit\u00e0";
        t[88] = "Impossibile caricare la classifica.";
        t[89] = "Spiacenti, non \u00e8 stato possibile inviare il voto.";
        t[90] = "Ancora nessun punteggio.";
        t[91] = "Benvenuto!";
        t[92] = "Benvenuto, " + V0 + "!";
        t[94] = "La tua posizione: " + V0;
        t[95] = "Non sei ancora in classifica.";
        t[147] = "Grazie! Il tuo voto: " + V0;
        t[232] = "Inviare il punteggio alla classifica online?";
        t[255] = "Punteggi online";
        t[261] = "Aprire il catalogo dei giochi? Il tuo nome e i punteggi online restano salvati.";
        t[262] = "Consiglia a un amico";
        t[263] = "Voto";
        t[98] = "Capitolo";
        t[101] = "Migliori punteggi";
        t[104] = "Tempo migliore";
        t[107] = "Petardi: abbina ogni petardo alla miccia del suo colore per eliminarli entrambi.";
        t[109] = "Calamita: abbinala a una tessera libera per attirare una tessera uguale.";
        t[110] = "Scambio: abbinalo a una tessera libera per scambiare due tessere.";
        t[111] = "Tifone: abbinalo a una tessera libera per spazzare via tutte le tessere di quel tipo.";
        t[112] = "Frecce: la freccia in su aumenta di uno una tessera numerata, quella in gi\u00f9 la diminuisce di uno.";
        t[113] = "Bacchetta magica: abbinala a qualsiasi tessera libera per eliminarla.";
        t[114] = "Copia: abbinala a una tessera libera per copiarla.";
        t[115] = "Timer: abbinalo per avere pi\u00f9 tempo.";
        t[116] = "Palloncino: abbinalo a una tessera libera per portarla via.";
        t[117] = "Le tessere coperte mostrano la faccia solo quando sono libere.";
        t[118] = "Terremoto: abbinalo a una tessera libera per scuotere il tavolo.";
        t[126] = "Completato: ";
        t[127] = "Tavolo 1: ";
        t[128] = "Tavolo 2: ";
        t[129] = "Tavolo 3: ";
        t[130] = "Tavolo 4: ";
        t[131] = "Tavolo 5: ";
        t[133] = "Capitolo completato!";
        t[139] = "Capitolo 1: La casa\nIl vecchio maestro Li ti ha lasciato i suoi tavoli di mahjong. Completali tutti per ottenere il suo sigillo di giada.";
        t[140] = "Capitolo 2: Il giardino\nIl giardino di bamb\u00f9 nasconde tessere speciali. Premi 0 su una tessera per scoprire cosa fa.";
        t[141] = "Capitolo 3: Il tempio\nLungo il fiume i monaci giocano veloci. Tieni d'occhio il tempo!";
        t[142] = "Capitolo 4: Il villaggio\nNel villaggio di montagna i tavoli sono pi\u00f9 alti. Libera prima le tessere in cima.";
        t[143] = "Capitolo 5: Il palazzo\nLe porte del palazzo si aprono. Solo i giocatori pi\u00f9 abili entrano nella sala del drago.";
        t[144] = "Capitolo 6: L'imperatore\nL'imperatore in persona ti sfida. Vinci i suoi tavoli per ottenere il sigillo di giada.";
        t[145] = "Fine\nHai ottenuto il sigillo di giada del maestro Li! Ma i tavoli si sono capovolti...";
        t[146] = "Modalit\u00e0 inversa\nI tavoli sono a specchio. Riuscirai a dominarli di nuovo?";
        t[148] = "Normale";
        t[149] = "Inversa";
        t[153] = "Totale precedente: ";
        t[154] = "Punti del livello: ";
        t[155] = "Nuovo totale: ";
        t[156] = "Totale capitolo: ";
        t[163] = "Vite: " + V0;
        t[166] = "Capitolo successivo sbloccato!";
        String[] levels = {
            "Primi passi", "Tavolo del t\u00e8", "Lanterna di carta", "Pietra d'inchiostro", "Studio del maestro",
            "Sentiero di bamb\u00f9", "Stagno delle carpe", "Lanterna di pietra", "Fiore di pruno", "Porta del giardino",
            "Riva del fiume", "Ponte di pietra", "Campana del tempio", "Sala di preghiera", "Torre del monaco",
            "Strada di montagna", "Risaie", "Vecchio pozzo", "Giorno di mercato", "Picco delle nuvole",
            "Porta del palazzo", "Giardino di giada", "Sala del drago", "Stanza della seta", "Tetto d'oro",
            "Muro rosso", "Corte della fenice", "Terrazza della luna", "Torre delle stelle", "Sigillo di giada"};
        putLevels(t, levels);
        t[224] = "Muovi il cursore con le frecce e premi 5 per scegliere una tessera.";
        t[225] = "Stagioni: ogni tessera stagione va con qualsiasi altra tessera stagione.";
        t[226] = "Fiori: ogni tessera fiore va con qualsiasi altra tessera fiore.";
        t[227] = "Abbinare lo stesso tipo di tessera due volte di fila d\u00e0 25 punti in pi\u00f9.";
        t[228] = "Bloccato? Premi * per un suggerimento quando restano poche mosse.";
        t[229] = "Un errore? Il tasto destro annulla l'ultima mossa.";
        t[230] = "Elimina le due tessere dorate prima che scada il tempo!";
        t[233] = "Hai dominato tutti i tavoli, anche al contrario. Sei un vero maestro del mahjong!";
        t[234] = "Tessere dorate: abbina le due tessere dorate per finire il livello.";
        t[236] = "Il nome deve avere almeno 3 lettere.";
        t[237] = "(vuoto)";
        t[238] = "Bloccato";
        t[239] = "Abbina questa tessera a una tessera uguale libera. Una tessera \u00e8 libera se niente la copre e il suo lato sinistro o destro \u00e8 aperto.";
        t[240] = "Scegli due tessere uguali libere per eliminarle. Elimina la coppia dorata per vincere. Premi 0 su una tessera per l'aiuto.";
        t[249] = "Tempo migliore:";
        t[250] = "Record precedente:";
        t[251] = "Il tuo tempo:";
        t[252] = "Nuovo record!";
        t[253] = "Audio";
        t[254] = "Congratulazioni!";
        t[T_PLAY] = "Gioca";
        t[T_FREE_PLAY] = "Gioco libero";
        t[T_OPTIONS] = "Opzioni";
        t[T_HELP] = "Aiuto";
        t[T_ABOUT] = "Informazioni";
        t[T_MORE_GAMES] = "Altri giochi";
        t[T_EXIT] = "Esci";
        t[T_CHOOSE_PROFILE] = "Scegli un profilo";
        t[T_NEW_PROFILE] = "Nuovo profilo";
        t[T_ENTER_NAME] = "Inserisci il tuo nome:";
        t[T_PROFILE] = "Profilo";
        t[T_CONTINUE] = "Continua";
        t[T_NEW_GAME] = "Nuova partita";
        t[T_RESUME] = "Riprendi";
        t[T_RESTART_LEVEL] = "Ricomincia livello";
        t[T_QUIT] = "Esci";
        t[T_SOUND_ON] = "Audio: s\u00ec";
        t[T_SOUND_OFF] = "Audio: no";
        t[T_RESET_SCORES] = "Azzera punteggi";
        t[T_RESET_QUESTION] = "Azzerare tutti i punteggi e i tempi migliori?";
        t[T_HELP_BODY] = "Elimina tutte le tessere abbinando coppie di tessere uguali libere. Una tessera \u00e8 libera se niente la copre e il suo lato sinistro o destro \u00e8 aperto.\n\n"
                + "Frecce o 2 4 6 8: muovi\n5: scegli una tessera\n0: aiuto su una tessera\n*: suggerimento\nTasto destro: annulla\nTasto sinistro: pausa\n\n"
                + "Abbina le due tessere dorate per finire un livello prima che scada il tempo. Le tessere speciali hanno poteri: premi 0 su di esse per saperne di pi\u00f9.";
        t[T_ABOUT_BODY] = V5 + "\nVersione " + V4 + "\n" + V6 + "\n\nAbbina coppie di tessere libere e completa i 30 tavoli della storia. Il gioco libero ti fa rigiocare ogni tavolo sbloccato.";
        t[T_ALL_CHAPTERS] = "Tutti i capitoli";
        t[T_CHAPTER_N] = "Capitolo " + V0;
        t[T_LOCKED_TITLE] = "Capitolo bloccato";
        t[T_LOCKED_BODY] = "Completa il capitolo " + V0 + " in modalit\u00e0 storia per sbloccare questo capitolo.";
        t[T_TIME_UP] = "Tempo scaduto!";
        t[T_TIME_UP_BODY] = "Hai finito il tempo.\nVite rimaste: " + V0 + "\n\nRiprovare?";
        t[T_NO_MOVES] = "Nessuna mossa possibile!";
        t[T_TRY_AGAIN] = "Riprova";
        t[T_GAME_OVER] = "Fine partita";
        t[T_MAIN_MENU] = "Menu principale";
        t[T_END_BODY] = "Hai completato tutti e sei i capitoli! Ora i tavoli si capovolgono: riuscirai a vincerli al contrario?";
        t[T_ERROR] = "Errore";
        t[T_SAVE_FAILED] = "Impossibile salvare la partita. Libera memoria sul telefono e riprova.";
        t[T_DEMO_OVER] = "Fine della demo";
        t[T_DEMO_BODY] = "Grazie per aver giocato la demo! Vuoi il gioco completo con tutti e sei i capitoli?";
        t[T_MORE_GAMES_BODY] = "Aprire il catalogo per trovare altri giochi? Il gioco potrebbe chiudersi.";
        t[T_NOTHING] = "Niente qui.";
        t[T_RATE_GAME] = "Vota il gioco";
        t[T_RECOMMEND] = "Consiglia";
        t[T_LOG_IN] = "Accedi";
        t[T_GUEST] = "Gioca come ospite";
        t[T_USER_NAME] = "Nome utente:";
        t[T_PASSWORD] = "Password:";
        t[T_CONNECTING] = "Connessione...";
        t[T_STARS1] = "* Scarso";
        t[T_STARS2] = "** Discreto";
        t[T_STARS3] = "*** Buono";
        t[T_STARS4] = "**** Ottimo";
        t[T_STARS5] = "***** Eccellente";
        return t;
    }

    static String[] german() {
        String[] t = new String[TEXT_COUNT];
        common(t, new String[] {"", "", "\u00e4\u00c4", "", "", "", "\u00f6\u00d6", "\u00df", "\u00fc\u00dc", ""});
        t[0] = "L\u00e4dt...";
        t[1] = "Dr\u00fccke 5";
        t[3] = "Mit Ton spielen?\nTon AUS in 1 Sekunde.";
        t[4] = "Mit Ton spielen?\nTon AN in 1 Sekunde.";
        t[5] = "Mit Ton spielen?\nTon AUS in " + V0 + " Sekunden.";
        t[6] = "Mit Ton spielen?\nTon AN in " + V0 + " Sekunden.";
        t[13] = "Sprache";
        t[19] = "Ja";
        t[20] = "Nein";
        t[21] = "OK";
        t[22] = "Zur\u00fcck";
        t[25] = "Men\u00fc";
        t[28] = "Abbrechen";
        t[96] = "R\u00fcckg\u00e4ngig";
        t[97] = "Ausw\u00e4hlen";
        t[171] = "Beenden";
        t[45] = "Du hast noch keinen Spitznamen. Du spielst als Gast.";
        t[46] = "Anmeldung fehlgeschlagen. Du spielst als Gast.";
        t[48] = "Community";
        t[50] = "Community";
        t[51] = "Empfehlen";
        t[52] = "Bewerten";
        t[53] = "Danke! Deine Empfehlung wurde gesendet.";
        t[54] = "Leider konnte die Empfehlung nicht gesendet werden.";
        t[56] = "Deine Punkte konnten nicht gesendet werden. Sie werden beim n\u00e4chsten Mal gesendet.";
        t[67] = "Online";
        t[69] = "Kein Spielername gefunden. Du spielst als Gast.";
        t[71] = "Login fehlgeschlagen. Du spielst als Gast.";
        t[72] = "Online";
        t[73] = "Spielelobby";
        t[74] = "Spielelobby";
        t[75] = "Anmelden nicht m\u00f6glich. Du spielst als Gast.";
        t[76] = "Du bist nicht angemeldet. Du spielst als Gast.";
        t[79] = "Dieses Spiel bewerten";
        t[81] = "Willkommen, ";
        t[82] = "Community";
        t[88] = "Die Bestenliste konnte nicht geladen werden.";
        t[89] = "Leider konnte deine Bewertung nicht gesendet werden.";
        t[90] = "Noch keine Punkte.";
        t[91] = "Willkommen!";
        t[92] = "Willkommen, " + V0 + "!";
        t[94] = "Dein Rang: " + V0;
        t[95] = "Du hast noch keinen Rang.";
        t[147] = "Danke! Deine Bewertung: " + V0;
        t[232] = "Deine Punkte an die Online-Bestenliste senden?";
        t[255] = "Online-Bestenliste";
        t[261] = "Den Spielekatalog \u00f6ffnen? Dein Online-Name und deine Punkte bleiben gespeichert.";
        t[262] = "Einem Freund empfehlen";
        t[263] = "Bewertung";
        t[98] = "Kapitel";
        t[101] = "Bestenliste";
        t[104] = "Bestzeit";
        t[107] = "B\u00f6ller: Verbinde jeden B\u00f6ller mit der Z\u00fcndschnur seiner Farbe, um beide zu entfernen.";
        t[109] = "Magnet: Verbinde ihn mit einem freien Stein, um einen gleichen Stein anzuziehen.";
        t[110] = "Tausch: Verbinde ihn mit einem freien Stein, um zwei Steine zu tauschen.";
        t[111] = "Taifun: Verbinde ihn mit einem freien Stein, um alle Steine dieser Art wegzufegen.";
        t[112] = "Pfeile: Der Pfeil nach oben erh\u00f6ht einen Zahlenstein um eins, der Pfeil nach unten senkt ihn um eins.";
        t[113] = "Zauberstab: Verbinde ihn mit einem beliebigen freien Stein, um diesen zu entfernen.";
        t[114] = "Kopie: Verbinde sie mit einem freien Stein, um diesen Stein zu kopieren.";
        t[115] = "Uhr: Verbinde sie, um mehr Zeit zu bekommen.";
        t[116] = "Ballon: Verbinde ihn mit einem freien Stein, um diesen davonzutragen.";
        t[117] = "Verdeckte Steine zeigen ihr Bild erst, wenn sie frei sind.";
        t[118] = "Erdbeben: Verbinde es mit einem freien Stein, um das Spielfeld zu sch\u00fctteln.";
        t[126] = "Geschafft: ";
        t[127] = "Feld 1: ";
        t[128] = "Feld 2: ";
        t[129] = "Feld 3: ";
        t[130] = "Feld 4: ";
        t[131] = "Feld 5: ";
        t[133] = "Kapitel geschafft!";
        t[139] = "Kapitel 1: Das Haus\nDer alte Meister Li hat dir seine Mahjong-Felder hinterlassen. L\u00f6se sie alle, um sein Jadesiegel zu erhalten.";
        t[140] = "Kapitel 2: Der Garten\nIm Bambusgarten verstecken sich Spezialsteine. Dr\u00fccke 0 auf einem Stein, um mehr zu erfahren.";
        t[141] = "Kapitel 3: Der Tempel\nAm Fluss spielen die M\u00f6nche schnell. Behalte die Zeit im Auge!";
        t[142] = "Kapitel 4: Das Dorf\nIm Bergdorf werden die Felder h\u00f6her. Befreie zuerst die oberen Steine.";
        t[143] = "Kapitel 5: Der Palast\nDie Palasttore \u00f6ffnen sich. Nur die besten Spieler betreten die Drachenhalle.";
        t[144] = "Kapitel 6: Der Kaiser\nDer Kaiser selbst fordert dich heraus. Gewinne seine Felder, um das Jadesiegel zu erhalten.";
        t[145] = "Ende\nDu hast Meister Lis Jadesiegel gewonnen! Doch die Felder haben sich umgedreht...";
        t[146] = "Umkehrmodus\nDie Felder sind gespiegelt. Schaffst du sie noch einmal?";
        t[148] = "Normal";
        t[149] = "Umgekehrt";
        t[153] = "Bisher: ";
        t[154] = "Levelpunkte: ";
        t[155] = "Neue Summe: ";
        t[156] = "Kapitelsumme: ";
        t[163] = "Leben: " + V0;
        t[166] = "N\u00e4chstes Kapitel freigeschaltet!";
        String[] levels = {
            "Erste Schritte", "Teetisch", "Papierlaterne", "Tuschestein", "Meisters Pult",
            "Bambusweg", "Koiteich", "Steinlaterne", "Pflaumenbl\u00fcte", "Gartentor",
            "Flussufer", "Steinbr\u00fccke", "Tempelglocke", "Gebetshalle", "M\u00f6nchsturm",
            "Bergstra\u00dfe", "Reisfelder", "Alter Brunnen", "Markttag", "Wolkengipfel",
            "Palasttor", "Jadegarten", "Drachenhalle", "Seidenzimmer", "Goldenes Dach",
            "Rote Mauer", "Ph\u00f6nixhof", "Mondterrasse", "Sternenturm", "Jadesiegel"};
        putLevels(t, levels);
        t[224] = "Bewege den Cursor mit den Pfeiltasten und dr\u00fccke 5, um einen Stein zu w\u00e4hlen.";
        t[225] = "Jahreszeiten: Jeder Jahreszeitenstein passt zu jedem anderen Jahreszeitenstein.";
        t[226] = "Blumen: Jeder Blumenstein passt zu jedem anderen Blumenstein.";
        t[227] = "Zweimal hintereinander die gleiche Steinart bringt 25 Extrapunkte.";
        t[228] = "Festgefahren? Dr\u00fccke * f\u00fcr einen Tipp, wenn nur noch wenige Z\u00fcge bleiben.";
        t[229] = "Vertan? Die rechte Taste nimmt deinen letzten Zug zur\u00fcck.";
        t[230] = "Entferne die zwei goldenen Steine, bevor die Zeit abl\u00e4uft!";
        t[233] = "Du hast alle Felder gemeistert, sogar umgekehrt. Du bist ein echter Mahjong-Meister!";
        t[234] = "Goldene Steine: Verbinde die zwei goldenen Steine, um das Level zu beenden.";
        t[236] = "Der Name braucht mindestens 3 Buchstaben.";
        t[237] = "(leer)";
        t[238] = "Gesperrt";
        t[239] = "Verbinde diesen Stein mit einem gleichen freien Stein. Ein Stein ist frei, wenn nichts auf ihm liegt und seine linke oder rechte Seite offen ist.";
        t[240] = "W\u00e4hle zwei gleiche freie Steine, um sie zu entfernen. Entferne das goldene Paar, um zu gewinnen. Dr\u00fccke 0 auf einem Stein f\u00fcr Hilfe.";
        t[249] = "Bestzeit:";
        t[250] = "Alte Bestzeit:";
        t[251] = "Deine Zeit:";
        t[252] = "Neuer Rekord!";
        t[253] = "Ton";
        t[254] = "Gl\u00fcckwunsch!";
        t[T_PLAY] = "Spielen";
        t[T_FREE_PLAY] = "Freies Spiel";
        t[T_OPTIONS] = "Optionen";
        t[T_HELP] = "Hilfe";
        t[T_ABOUT] = "Info";
        t[T_MORE_GAMES] = "Mehr Spiele";
        t[T_EXIT] = "Beenden";
        t[T_CHOOSE_PROFILE] = "W\u00e4hle ein Profil";
        t[T_NEW_PROFILE] = "Neues Profil";
        t[T_ENTER_NAME] = "Gib deinen Namen ein:";
        t[T_PROFILE] = "Profil";
        t[T_CONTINUE] = "Weiter";
        t[T_NEW_GAME] = "Neues Spiel";
        t[T_RESUME] = "Fortsetzen";
        t[T_RESTART_LEVEL] = "Level neu starten";
        t[T_QUIT] = "Beenden";
        t[T_SOUND_ON] = "Ton: an";
        t[T_SOUND_OFF] = "Ton: aus";
        t[T_RESET_SCORES] = "Punkte l\u00f6schen";
        t[T_RESET_QUESTION] = "Alle Bestenlisten und Bestzeiten l\u00f6schen?";
        t[T_HELP_BODY] = "Entferne alle Steine, indem du Paare gleicher freier Steine verbindest. Ein Stein ist frei, wenn nichts auf ihm liegt und seine linke oder rechte Seite offen ist.\n\n"
                + "Pfeile oder 2 4 6 8: bewegen\n5: Stein w\u00e4hlen\n0: Hilfe zum Stein\n*: Tipp\nRechte Taste: zur\u00fccknehmen\nLinke Taste: Pause\n\n"
                + "Verbinde die zwei goldenen Steine, um ein Level zu beenden, bevor die Zeit abl\u00e4uft. Spezialsteine haben besondere Kr\u00e4fte: Dr\u00fccke 0 auf ihnen, um mehr zu erfahren.";
        t[T_ABOUT_BODY] = V5 + "\nVersion " + V4 + "\n" + V6 + "\n\nVerbinde Paare freier Steine und l\u00f6se alle 30 Felder der Geschichte. Im freien Spiel kannst du jedes freigeschaltete Feld wiederholen.";
        t[T_ALL_CHAPTERS] = "Alle Kapitel";
        t[T_CHAPTER_N] = "Kapitel " + V0;
        t[T_LOCKED_TITLE] = "Kapitel gesperrt";
        t[T_LOCKED_BODY] = "Beende Kapitel " + V0 + " im Storymodus, um dieses Kapitel freizuschalten.";
        t[T_TIME_UP] = "Zeit abgelaufen!";
        t[T_TIME_UP_BODY] = "Deine Zeit ist um.\n\u00dcbrige Leben: " + V0 + "\n\nNoch einmal?";
        t[T_NO_MOVES] = "Keine Z\u00fcge mehr!";
        t[T_TRY_AGAIN] = "Nochmal";
        t[T_GAME_OVER] = "Spiel vorbei";
        t[T_MAIN_MENU] = "Hauptmen\u00fc";
        t[T_END_BODY] = "Du hast alle sechs Kapitel geschafft! Jetzt drehen sich die Felder um: Schaffst du sie auch umgekehrt?";
        t[T_ERROR] = "Fehler";
        t[T_SAVE_FAILED] = "Das Spiel konnte nicht gespeichert werden. Gib Speicher auf deinem Telefon frei und versuche es erneut.";
        t[T_DEMO_OVER] = "Demo vorbei";
        t[T_DEMO_BODY] = "Danke f\u00fcrs Spielen der Demo! Das volle Spiel mit allen sechs Kapiteln holen?";
        t[T_MORE_GAMES_BODY] = "Den Spielekatalog \u00f6ffnen, um mehr Spiele zu finden? Das Spiel wird eventuell beendet.";
        t[T_NOTHING] = "Hier gibt es nichts.";
        t[T_RATE_GAME] = "Spiel bewerten";
        t[T_RECOMMEND] = "Empfehlen";
        t[T_LOG_IN] = "Anmelden";
        t[T_GUEST] = "Als Gast spielen";
        t[T_USER_NAME] = "Benutzername:";
        t[T_PASSWORD] = "Passwort:";
        t[T_CONNECTING] = "Verbinde...";
        t[T_STARS1] = "* Schwach";
        t[T_STARS2] = "** Mittel";
        t[T_STARS3] = "*** Gut";
        t[T_STARS4] = "**** Sehr gut";
        t[T_STARS5] = "***** Super";
        return t;
    }

    static String[] spanish() {
        String[] t = new String[TEXT_COUNT];
        common(t, new String[] {"", "", "\u00e1", "\u00e9", "\u00ed", "", "\u00f1\u00f3\u00d1", "", "\u00fa\u00fc", ""});
        t[0] = "Cargando...";
        t[1] = "Pulsa 5";
        t[3] = "\u00bfJugar con sonido?\nSonido DESACTIVADO en 1 segundo.";
        t[4] = "\u00bfJugar con sonido?\nSonido ACTIVADO en 1 segundo.";
        t[5] = "\u00bfJugar con sonido?\nSonido DESACTIVADO en " + V0 + " segundos.";
        t[6] = "\u00bfJugar con sonido?\nSonido ACTIVADO en " + V0 + " segundos.";
        t[13] = "Idioma";
        t[19] = "S\u00ed";
        t[20] = "No";
        t[21] = "OK";
        t[22] = "Atr\u00e1s";
        t[25] = "Men\u00fa";
        t[28] = "Cancelar";
        t[96] = "Deshacer";
        t[97] = "Elegir";
        t[171] = "Salir";
        t[45] = "A\u00fan no tienes apodo. Juegas como invitado.";
        t[46] = "No se pudo iniciar sesi\u00f3n. Juegas como invitado.";
        t[48] = "Comunidad";
        t[50] = "Comunidad";
        t[51] = "Recomendar";
        t[52] = "Valorar";
        t[53] = "\u00a1Gracias! Tu recomendaci\u00f3n se ha enviado.";
        t[54] = "Lo sentimos, no se pudo enviar la recomendaci\u00f3n.";
        t[56] = "No se pudo enviar tu puntuaci\u00f3n. Se enviar\u00e1 la pr\u00f3xima vez.";
        t[67] = "En l\u00ednea";
        t[69] = "No se encontr\u00f3 ning\u00fan nombre de jugador. Juegas como invitado.";
        t[71] = "Error al entrar. Juegas como invitado.";
        t[72] = "En l\u00ednea";
        t[73] = "Sala de juegos";
        t[74] = "Sala de juegos";
        t[75] = "No se pudo entrar. Juegas como invitado.";
        t[76] = "No has iniciado sesi\u00f3n. Juegas como invitado.";
        t[79] = "Valorar este juego";
        t[81] = "Bienvenido, ";
        t[82] = "Comunidad";
        t[88] = "No se pudo cargar la tabla de puntuaciones.";
        t[89] = "Lo sentimos, no se pudo enviar tu valoraci\u00f3n.";
        t[90] = "A\u00fan no hay puntuaciones.";
        t[91] = "\u00a1Bienvenido!";
        t[92] = "\u00a1Bienvenido, " + V0 + "!";
        t[94] = "Tu puesto: " + V0;
        t[95] = "A\u00fan no tienes puesto.";
        t[147] = "\u00a1Gracias! Tu valoraci\u00f3n: " + V0;
        t[232] = "\u00bfEnviar tu puntuaci\u00f3n a la tabla en l\u00ednea?";
        t[255] = "R\u00e9cords en l\u00ednea";
        t[261] = "\u00bfAbrir el cat\u00e1logo de juegos? Tu nombre y tus puntuaciones en l\u00ednea quedan guardados.";
        t[262] = "Recomendar a un amigo";
        t[263] = "Valoraci\u00f3n";
        t[98] = "Cap\u00edtulo";
        t[101] = "R\u00e9cords";
        t[104] = "Mejor tiempo";
        t[107] = "Petardos: une cada petardo con la mecha de su color para quitar los dos.";
        t[109] = "Im\u00e1n: \u00fanelo con una ficha libre para atraer una ficha igual.";
        t[110] = "Cambio: \u00fanelo con una ficha libre para cambiar dos fichas de sitio.";
        t[111] = "Tif\u00f3n: \u00fanelo con una ficha libre para barrer todas las fichas de ese tipo.";
        t[112] = "Flechas: la flecha arriba sube una ficha de n\u00famero en uno, la flecha abajo la baja en uno.";
        t[113] = "Varita m\u00e1gica: \u00fanela con cualquier ficha libre para quitarla.";
        t[114] = "Copia: \u00fanela con una ficha libre para copiar esa ficha.";
        t[115] = "Reloj: \u00fanelo para conseguir m\u00e1s tiempo.";
        t[116] = "Globo: \u00fanelo con una ficha libre para llev\u00e1rsela.";
        t[117] = "Las fichas tapadas solo muestran su cara cuando est\u00e1n libres.";
        t[118] = "Terremoto: \u00fanelo con una ficha libre para sacudir el tablero.";
        t[126] = "Superado: ";
        t[127] = "Tablero 1: ";
        t[128] = "Tablero 2: ";
        t[129] = "Tablero 3: ";
        t[130] = "Tablero 4: ";
        t[131] = "Tablero 5: ";
        t[133] = "\u00a1Cap\u00edtulo completado!";
        t[139] = "Cap\u00edtulo 1: La casa\nEl viejo maestro Li te ha dejado sus tableros de mahjong. Compl\u00e9talos todos para ganar su sello de jade.";
        t[140] = "Cap\u00edtulo 2: El jard\u00edn\nEl jard\u00edn de bamb\u00fa esconde fichas especiales. Pulsa 0 sobre una ficha para saber qu\u00e9 hace.";
        t[141] = "Cap\u00edtulo 3: El templo\nJunto al r\u00edo los monjes juegan r\u00e1pido. \u00a1Vigila el tiempo!";
        t[142] = "Cap\u00edtulo 4: La aldea\nEn la aldea de monta\u00f1a los tableros son m\u00e1s altos. Libera primero las fichas de arriba.";
        t[143] = "Cap\u00edtulo 5: El palacio\nSe abren las puertas del palacio. Solo los mejores jugadores entran en la sala del drag\u00f3n.";
        t[144] = "Cap\u00edtulo 6: El emperador\nEl propio emperador te desaf\u00eda. Gana sus tableros para conseguir el sello de jade.";
        t[145] = "Fin\n\u00a1Has ganado el sello de jade del maestro Li! Pero los tableros se han dado la vuelta...";
        t[146] = "Modo inverso\nLos tableros est\u00e1n en espejo. \u00bfPodr\u00e1s dominarlos otra vez?";
        t[148] = "Normal";
        t[149] = "Inverso";
        t[153] = "Total anterior: ";
        t[154] = "Puntos del nivel: ";
        t[155] = "Nuevo total: ";
        t[156] = "Total del cap\u00edtulo: ";
        t[163] = "Vidas: " + V0;
        t[166] = "\u00a1Siguiente cap\u00edtulo desbloqueado!";
        String[] levels = {
            "Primeros pasos", "Mesa de t\u00e9", "Farol de papel", "Piedra de tinta", "Mesa del maestro",
            "Senda de bamb\u00fa", "Estanque de carpas", "Farol de piedra", "Flor de ciruelo", "Puerta del jard\u00edn",
            "Orilla del r\u00edo", "Puente de piedra", "Campana del templo", "Sala de oraci\u00f3n", "Torre del monje",
            "Camino de monta\u00f1a", "Arrozales", "Pozo viejo", "D\u00eda de mercado", "Pico de nubes",
            "Puerta del palacio", "Jard\u00edn de jade", "Sala del drag\u00f3n", "Cuarto de seda", "Tejado dorado",
            "Muro rojo", "Patio del f\u00e9nix", "Terraza de la luna", "Torre de estrellas", "Sello de jade"};
        putLevels(t, levels);
        t[224] = "Mueve el cursor con las flechas y pulsa 5 para elegir una ficha.";
        t[225] = "Estaciones: cualquier ficha de estaci\u00f3n va con cualquier otra ficha de estaci\u00f3n.";
        t[226] = "Flores: cualquier ficha de flor va con cualquier otra ficha de flor.";
        t[227] = "Unir el mismo tipo de ficha dos veces seguidas da 25 puntos extra.";
        t[228] = "\u00bfAtascado? Pulsa * para una pista cuando queden pocos movimientos.";
        t[229] = "\u00bfUn error? La tecla derecha deshace tu \u00faltimo movimiento.";
        t[230] = "\u00a1Quita las dos fichas doradas antes de que se acabe el tiempo!";
        t[233] = "Has dominado todos los tableros, incluso al rev\u00e9s. \u00a1Eres un aut\u00e9ntico maestro del mahjong!";
        t[234] = "Fichas doradas: une las dos fichas doradas para terminar el nivel.";
        t[236] = "El nombre necesita al menos 3 letras.";
        t[237] = "(vac\u00edo)";
        t[238] = "Bloqueado";
        t[239] = "Une esta ficha con una ficha igual libre. Una ficha est\u00e1 libre si no tiene nada encima y su lado izquierdo o derecho est\u00e1 despejado.";
        t[240] = "Elige dos fichas iguales libres para quitarlas. Quita la pareja dorada para ganar. Pulsa 0 sobre una ficha para ver la ayuda.";
        t[249] = "Mejor tiempo:";
        t[250] = "R\u00e9cord anterior:";
        t[251] = "Tu tiempo:";
        t[252] = "\u00a1Nuevo r\u00e9cord!";
        t[253] = "Sonido";
        t[254] = "\u00a1Enhorabuena!";
        t[T_PLAY] = "Jugar";
        t[T_FREE_PLAY] = "Juego libre";
        t[T_OPTIONS] = "Opciones";
        t[T_HELP] = "Ayuda";
        t[T_ABOUT] = "Acerca de";
        t[T_MORE_GAMES] = "M\u00e1s juegos";
        t[T_EXIT] = "Salir";
        t[T_CHOOSE_PROFILE] = "Elige un perfil";
        t[T_NEW_PROFILE] = "Perfil nuevo";
        t[T_ENTER_NAME] = "Escribe tu nombre:";
        t[T_PROFILE] = "Perfil";
        t[T_CONTINUE] = "Continuar";
        t[T_NEW_GAME] = "Partida nueva";
        t[T_RESUME] = "Seguir";
        t[T_RESTART_LEVEL] = "Reiniciar nivel";
        t[T_QUIT] = "Salir";
        t[T_SOUND_ON] = "Sonido: s\u00ed";
        t[T_SOUND_OFF] = "Sonido: no";
        t[T_RESET_SCORES] = "Borrar r\u00e9cords";
        t[T_RESET_QUESTION] = "\u00bfBorrar todos los r\u00e9cords y mejores tiempos?";
        t[T_HELP_BODY] = "Quita todas las fichas uniendo parejas de fichas iguales libres. Una ficha est\u00e1 libre si no tiene nada encima y su lado izquierdo o derecho est\u00e1 despejado.\n\n"
                + "Flechas o 2 4 6 8: mover\n5: elegir ficha\n0: ayuda sobre una ficha\n*: pista\nTecla derecha: deshacer\nTecla izquierda: pausa\n\n"
                + "Une las dos fichas doradas para terminar un nivel antes de que se acabe el tiempo. Las fichas especiales tienen poderes: pulsa 0 sobre ellas para saber m\u00e1s.";
        t[T_ABOUT_BODY] = V5 + "\nVersi\u00f3n " + V4 + "\n" + V6 + "\n\nUne parejas de fichas libres y completa los 30 tableros de la historia. En el juego libre puedes repetir cada tablero desbloqueado.";
        t[T_ALL_CHAPTERS] = "Todos los cap\u00edtulos";
        t[T_CHAPTER_N] = "Cap\u00edtulo " + V0;
        t[T_LOCKED_TITLE] = "Cap\u00edtulo bloqueado";
        t[T_LOCKED_BODY] = "Termina el cap\u00edtulo " + V0 + " en el modo historia para desbloquear este cap\u00edtulo.";
        t[T_TIME_UP] = "\u00a1Se acab\u00f3 el tiempo!";
        t[T_TIME_UP_BODY] = "Te has quedado sin tiempo.\nVidas restantes: " + V0 + "\n\n\u00bfIntentarlo otra vez?";
        t[T_NO_MOVES] = "\u00a1No quedan movimientos!";
        t[T_TRY_AGAIN] = "Reintentar";
        t[T_GAME_OVER] = "Fin de la partida";
        t[T_MAIN_MENU] = "Men\u00fa principal";
        t[T_END_BODY] = "\u00a1Has completado los seis cap\u00edtulos! Ahora los tableros se dan la vuelta: \u00bfpodr\u00e1s ganarlos al rev\u00e9s?";
        t[T_ERROR] = "Error";
        t[T_SAVE_FAILED] = "No se pudo guardar la partida. Libera memoria en tu tel\u00e9fono y vuelve a intentarlo.";
        t[T_DEMO_OVER] = "Fin de la demo";
        t[T_DEMO_BODY] = "\u00a1Gracias por jugar la demo! \u00bfQuieres el juego completo con los seis cap\u00edtulos?";
        t[T_MORE_GAMES_BODY] = "\u00bfAbrir el cat\u00e1logo para encontrar m\u00e1s juegos? El juego puede cerrarse.";
        t[T_NOTHING] = "Aqu\u00ed no hay nada.";
        t[T_RATE_GAME] = "Valorar el juego";
        t[T_RECOMMEND] = "Recomendar";
        t[T_LOG_IN] = "Entrar";
        t[T_GUEST] = "Jugar como invitado";
        t[T_USER_NAME] = "Usuario:";
        t[T_PASSWORD] = "Contrase\u00f1a:";
        t[T_CONNECTING] = "Conectando...";
        t[T_STARS1] = "* Flojo";
        t[T_STARS2] = "** Regular";
        t[T_STARS3] = "*** Bueno";
        t[T_STARS4] = "**** Muy bueno";
        t[T_STARS5] = "***** Excelente";
        return t;
    }

    static void putLevels(String[] t, String[] levels) {
        for (int i = 0; i < 30; i++) {
            t[194 + i] = levels[i];                 // level names 1..30
        }
    }

    // Text ids the code reads directly (besides the ones the records name).
    static final int[] CODE_TEXT_IDS = {
        0, 1, 3, 4, 5, 6, 13, 19, 20, 21, 22, 25, 28, 96, 97, 171,
        45, 46, 48, 50, 51, 52, 53, 54, 56, 67, 69, 71, 72, 73, 74, 75, 76, 79, 81, 82,
        88, 89, 90, 91, 92, 94, 95, 147, 232, 255, 261, 262, 263,
        98, 101, 104, 107, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 124,
        126, 127, 128, 129, 130, 131, 133, 139, 140, 141, 142, 143, 144, 145, 146,
        148, 149, 153, 154, 155, 156, 163, 166, 169, 170,
        224, 225, 226, 227, 228, 229, 230, 233, 234, 236, 237, 238, 239, 240,
        249, 250, 251, 252, 253, 254};

    // ---------------------------------------------------------------------------------------
    // checks
    // ---------------------------------------------------------------------------------------

    static void fail(String message) {
        throw new IllegalStateException(message);
    }

    static void checkRecords(short[][] r) {
        for (int id = 0; id < r.length; id++) {
            if (r[id] == null) fail("seq.bin: no record " + id);
            if (id == 49 || id == 51 || id == 52 || id == 53) continue;   // image lists
            short[] s = r[id];
            if (s[0] != id) fail("record " + id + ": s[0] is " + s[0]);
            if (s[5] < 1) fail("record " + id + ": no rows");
            if (s.length != 8 + 4 * s[5]) fail("record " + id + ": row count");
            if (s[6] < 0 || s[6] >= s[5]) fail("record " + id + ": selected row");
        }
    }

    // Text ids a record shows: title (not for images), soft keys, row texts (not input fields).
    static List<Integer> recordTextIds(short[][] r) {
        List<Integer> ids = new ArrayList<>();
        for (int id = 0; id < r.length; id++) {
            if (id == 49 || id == 51 || id == 52 || id == 53) continue;
            short[] s = r[id];
            if (s[1] != IMAGE && s[2] >= 0) ids.add((int) s[2]);
            if (s[3] >= 0) ids.add((int) s[3]);
            if (s[4] >= 0) ids.add((int) s[4]);
            for (int row = 0; row < s[5]; row++) {
                boolean field = s[1] == FORM && (row & 1) == 1;
                if (!field && s[8 + 4 * row] >= 0) ids.add((int) s[8 + 4 * row]);
            }
        }
        return ids;
    }

    static void checkTexts(String language, String[] t, List<Integer> recordIds) {
        for (int i = 0; i < t.length; i++) {
            if (t[i] == null) t[i] = "";             // ids nothing reads stay empty
        }
        for (int id : CODE_TEXT_IDS) {
            if (t[id].isEmpty()) fail(language + ": text " + id + " is empty");
        }
        for (int id : recordIds) {
            if (t[id].isEmpty()) fail(language + ": text " + id + " (used by a record) is empty");
        }
        for (int k = 0; k < 20; k++) {
            if (t[172 + k].isEmpty()) fail(language + ": key text " + (172 + k) + " is empty");
        }
        for (int i = 194; i < 224; i++) {
            if (t[i].isEmpty()) fail(language + ": level name " + i + " is empty");
        }
        if (!t[124].equals(CHARSET)) fail(language + ": text 124 is not the charset");
        for (int i = 0; i < t.length; i++) {
            String s = t[i];
            for (int c = 0; c < s.length(); c++) {
                char ch = s.charAt(c);
                if (ch == '\u0001') {
                    if (c + 1 >= s.length() || s.charAt(c + 1) > 9) fail(language + ": text " + i + ": bad variable");
                    if (c + 2 < s.length() && s.charAt(c + 2) == '\u0001') fail(language + ": text " + i + ": two variables touch");
                    c++;
                } else if (ch != ' ' && ch != '\n' && CHARSET.indexOf(ch) < 0) {
                    fail(language + ": text " + i + ": character '" + ch + "' is not in the font");
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // output
    // ---------------------------------------------------------------------------------------

    static void write(String name, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(OUT.resolve(name).toFile())) {
            out.write(bytes);
        }
        System.out.println("wrote " + OUT.resolve(name) + " (" + bytes.length + " bytes)");
    }

    static byte[] languageFile(String[] t) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(t.length);
        for (String s : t) {
            out.writeUTF(s);
        }
        out.flush();
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Files.createDirectories(OUT);

        short[][] records = records();
        checkRecords(records);
        List<Integer> recordIds = recordTextIds(records);

        String[] codes = {"en", "fr", "it", "de", "es"};
        String[][] languages = {english(), french(), italian(), german(), spanish()};
        for (int i = 0; i < codes.length; i++) {
            checkTexts(codes[i], languages[i], recordIds);
        }

        write("seq.bin", seqBin(records));
        for (int i = 0; i < codes.length; i++) {
            write(codes[i] + ".utf8", languageFile(languages[i]));
        }
        // read byte by byte as Latin-1; no line break at the end
        write("langs.utf8", "English,en,Francais,fr,Italiano,it,Deutsch,de,Espanol,es"
                .getBytes(StandardCharsets.ISO_8859_1));
    }
}

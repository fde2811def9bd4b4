/*
 * Runs the game's canvas. It reads the screen size, demo mode and other settings from the app
 * properties, maps keys and loads the font. It then drives a frame loop on its own thread, about
 * 66 ms per frame. Each frame either advances asset loading through Assets, or handles debug digit
 * entry and updates the active screen; it then repaints. The state number picks which screen
 * updates and paints: GameScreen for 2, the LevelScreen menu otherwise. setState queues numbered
 * loading steps that onAction carries out one pass at a time, and renderFrame draws the loading
 * view. saveData and loadData turn numbered records into named stores through Assets.writeRecord
 * and readRecord. Nearly all state is in static fields shared with the other game classes.
 */
package unnamed;

import com.ixtatec.supermahjongq.Gamelet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unity.Bundlet;

public final class MahjongCanvas extends GameCanvasBase implements Runnable
{
    /**
     * Set by the constructor, so static callers can reach the one canvas.
     */
    public static MahjongCanvas instance;
    
    /**
     * Filled by loadData(10) from /langs.utf8; each row holds a language name at [0] and its code
     * at [1], and languageCount is the number of rows.
     */
    public static int languageCount;
    public static StringBuffer[][] languageTable;
    
    /**
     * stage and subStage are written to and read from record 4 as single bytes. maxStage is raised
     * by loadData(11) from every save slot.
     */
    public static int stage;
    public static int subStage;
    public static int maxStage;
    public static boolean hintsEnabled;
    public static boolean autoPlay;
    public static boolean replayReady;
    public static int themeIndex;
    
    public static int mode;
    public static int gameSpeed;
    public static int hintsTextId;
    
    /**
     * Starts at 0, since the static block never sets it. setState queues loading for 6, 1, 2 and
     * 4. Value 2 routes update and paint to gameScreen; 6, 1, 3, 4 and 5 paint through menuScreen.
     */
    public static int state;
    
    /**
     * onAction sets this to 7, and renderFrame draws nothing unless it is 7.
     */
    public static int renderPhase;
    
    /**
     * tick resets this to -1 and renderFrame sets it to 7. paint draws the soft keys only when it
     * equals renderPhase or when a full repaint is due.
     */
    public static int lastRenderPhase;
    
    public static LevelScreen menuScreen;
    public static GameScreen gameScreen;
    
    /**
     * prepareScene resets this to -1. renderFrame redraws the full background whenever its step
     * differs from this value.
     */
    private static int lastDrawnIndex;
    
    /**
     * Counts passes of onAction step 28. The board is accepted only after ten passes, and the
     * count is then reset to 0.
     */
    private static int idleFrames;
    
    /**
     * Countdown shared by loading steps 12 and 25. setState sets it to 2 or 28, and
     * prepareScene(25) uses its value as the length of kindsOnBoard.
     */
    private static int loadCounter;
    
    /**
     * One flag per cell value from 46 upward (index = value - 46), set to 1 when that value occurs
     * on the board. It is built in prepareScene(25) and dropped when step 25 finishes.
     */
    private static byte[] kindsOnBoard;
    
    /**
     * Created on the first pass of onAction step 10 or 12; until then setState skips clearing
     * sounds.
     */
    public static SoundPlayer sfx;
    
    public static Random random;
    
    /**
     * Keeps the menu sound step from being queued twice. It is cleared when the sounds are cleared
     * and when the game state starts.
     */
    private static boolean menuReady;
    
    public static boolean demoMode;
    
    /**
     * Thirty scores kept with the slot save (record 4), one per stage.
     */
    public static int[] scoreSlots;
    /**
     * Thirty free-play scores, set to 1000 by the constructor and saved as record 9.
     */
    public static int[] freePlayScores;
    public static int pendingAction;
    
    /**
     * Seven scores for record 12. loadData(12) allocates it fresh each time.
     */
    public static int[] cachedScores;
    
    /**
     * A 7 by 5 table of names and scores kept in record 6. loadData(6) allocates both arrays and
     * fills them from the store or from defaults.
     */
    public static String[][] boardNames;
    public static int[][] boardScores;
    
    /**
     * Five default names, one for each column of the local score table.
     */
    public static final String[] defaultNames;
    
    /**
     * 1 to 5 select the string files en, fr, it, de and es in onAction step 3. Any other value
     * loads English and is reset to 0. It is saved as a byte in record 7.
     */
    public static int languageIndex;
    
    public static boolean optionsLoaded;
    
    /**
     * setState(2) sets this when it resumes a game with replayReady, and clears resuming at the
     * same time.
     */
    public static boolean resumePending;

    public static boolean resuming;
    
    public static boolean musicEnabled;
    
    /**
     * Width of each of the three regions cut from image 8 in drawHeader; the source offsets are 0,
     * 1 and 2 times this width.
     */
    public static int tileWidth;
    /**
     * Makes sure the white splash is drawn only once before canvasReady. showNotify and step 22 in
     * state 6 reset it.
     */
    public static boolean screenCleared;
    
    public static String midletVersion;
    public static String midletName;
    public static String midletVendor;
    
    public static boolean hasCatalogUrl;
    public static boolean operatorCommunity;
    
    /**
     * Soft-key assignments saved by setState and prepareScene before they replace them.
     */
    public static int lastInputA;
    public static int lastInputB;
    
    public static boolean pauseRequested;
    
    public static int timeLimit;
    
    /**
     * Three profile names in record 8. A name equal to text 237 is stored with a flag, so loading
     * puts the current language's text back.
     */
    public static String[] profileNames;
    
    /**
     * tick runs menu command 40 once when hintRequested is set; menuOpened keeps it from running
     * again.
     */
    public static boolean menuOpened;
    public static boolean hintRequested;
    
    /**
     * Used in the names save<n>.dat and board<n>.dat. With 0, and not resuming, records 4 and 5
     * are neither read nor written.
     */
    public static int saveSlot;
    
    /**
     * Set on the first tick. Until then renderFrame shows the splash and the progress bar uses a
     * different outline colour.
     */
    public static boolean canvasReady;
    
    public static Assets gfx;

    public static int screenWidth;
    public static int screenHeight;
    
    public static BitmapFont fontRenderer;
    
    public static boolean soundOn;
    
    public static boolean showMemory;
    public static boolean showFps;

    /**
     * Lets the first tick replace the size taken from the app properties with the canvas's own
     * size.
     */
    private static boolean sizeKnown;
    
    public static Bundlet midlet;
    
    public static Thread gameThread;
    
    public static boolean repaintAll;
    public static boolean needsClear;
    
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run skips input and updates
     * but still repaints.
     */
    public static boolean paused;
    
    /**
     * Buffers reused on every overlay draw, so no new strings are built per frame.
     */
    public static StringBuffer memoryText;
    public static int fps;
    public static StringBuffer fpsText;
    
    public long lastFpsTime;
    public int frameCount;
    public int lastFps;
    /**
     * numberEntry is true while debug digits are being typed; enteredNumber collects them in base
     * 10.
     */
    public boolean numberEntry;
    public int enteredNumber;
    
    /**
     * The run loop continues only while this is true. stopGame clears it.
     */
    public static boolean running;
    /**
     * When true, loadData(6) ignores the stored table, writes the defaults and clears the flag
     * again.
     */
    public static boolean boardDefaulted;
    /**
     * Either 0 or 1. When it is 1, run skips one repaint after a slow update.
     */
    public static int slowFrames;
    
    /**
     * Needs a midlet whose app properties may hold the screen size. A missing or non-numeric value
     * makes Integer.parseInt throw, and the canvas size is used instead.
     */
    public MahjongCanvas(final Bundlet midlet) {
        MahjongCanvas.midlet = midlet;
        MahjongCanvas.instance = this;
        MahjongCanvas.gfx = new Assets(this);
        try {
        	MahjongCanvas.screenWidth = Integer.parseInt(MahjongCanvas.midlet.getAppProperty("screenWidth"));
            MahjongCanvas.screenHeight = Integer.parseInt(MahjongCanvas.midlet.getAppProperty("screenHeight"));
        }
        catch (Exception ex) {
        	MahjongCanvas.screenWidth = this.getWidth();
            MahjongCanvas.screenHeight = this.getHeight();

        }
        // Default free-play scores; loadData(9) later replaces them with stored ones or saves
        // these.
        for (int i = 0; i < 30; ++i) {
            MahjongCanvas.freePlayScores[i] = 1000;
        }
        // Key remappings passed to GameCanvasBase, a device key code and a game code per call.
        mapKey(21, 11);
        mapKey(22, 9);
        mapKey(28, 9);
        mapKey(19, 11);
        mapKey(20, 12);
        mapKey(25, 10);
        mapKey(96, 9);
        mapKey(97, 11);
        mapKey(171, 12);
        // A property that is absent only makes getAppProperty return null, so midletVendor,
        // midletName and midletVersion may be null.
        try {
            MahjongCanvas.midletVendor = MahjongCanvas.midlet.getAppProperty("MIDlet-Vendor");
            MahjongCanvas.midletName = MahjongCanvas.midlet.getAppProperty("MIDlet-Name");
            MahjongCanvas.midletVersion = MahjongCanvas.midlet.getAppProperty("MIDlet-Version");
            MahjongCanvas.hasCatalogUrl = (MahjongCanvas.midlet.getAppProperty("UNITYGAMECATALOGURL") != null);
        }
        catch (Exception ex) {}
        try {
            // A missing property makes equals throw NullPointerException, which is caught, so only
            // the exact value "Y" turns demo mode on.
            MahjongCanvas.demoMode = MahjongCanvas.midlet.getAppProperty("UNITYDEMOMODE").equals("Y");
        }
        catch (Exception ex) {
            MahjongCanvas.demoMode = false;
        }
        // The operator property is read only outside demo mode, so demo mode keeps
        // operatorCommunity false.
        if (!MahjongCanvas.demoMode) {
            try {
                MahjongCanvas.operatorCommunity = (MahjongCanvas.midlet.getAppProperty("OPERATORCOMMUNITY") != null);
            }
            catch (Exception ex2) {
                MahjongCanvas.operatorCommunity = false;
            }
        }
        GameCanvasBase.mirrored = true;
        MahjongCanvas.fontRenderer = new BitmapFont(0, "/mainfont.font");
        BitmapFont.initBuffers();
        // state starts at 0, so this always runs the transition and queues the startup loading
        // steps.
        setState(6);
        if (MahjongCanvas.operatorCommunity && !MahjongCanvas.demoMode) {
        	PlayerName.init(MahjongCanvas.midlet);
        }
    }
    
    /**
     * Runs once per frame when no loading is in progress, after handleKeys.
     */
    private void tick() {
        MahjongCanvas.lastRenderPhase = -1;
        if (!MahjongCanvas.canvasReady) {
            MahjongCanvas.canvasReady = true;
        }
        // Runs on the first tick only, when the canvas is shown, so the real canvas size wins over
        // any app property.
        if (!MahjongCanvas.sizeKnown) {
            MahjongCanvas.screenHeight = this.getHeight();
            MahjongCanvas.screenWidth = this.getWidth();
            MahjongCanvas.sizeKnown = true;
        }
        if (MahjongCanvas.state == 2) {
            MahjongCanvas.gameScreen.update();
        }
        else {
            MahjongCanvas.menuScreen.update();
        }
        // hintRequested is set by onAction step 27 after options are saved. The menu command then
        // runs a single time.
        if (MahjongCanvas.hintRequested && !MahjongCanvas.menuOpened) {
            MahjongCanvas.menuOpened = true;
            MahjongCanvas.menuScreen.runCommand(0, 40, -1);
        }
    }
    
    /**
     * Soft keys are remembered when the state changes or when resuming, even into the same state.
     * A repeat call with the same state then returns without queuing anything.
     */
    public static void setState(final int state) {
        if (MahjongCanvas.state != state || MahjongCanvas.resuming) {
            MahjongCanvas.lastInputA = GameCanvasBase.getSoftKey(0);
            MahjongCanvas.lastInputB = GameCanvasBase.getSoftKey(1);
        }
        if (MahjongCanvas.state == state) {
            return;
        }
        MahjongCanvas.state = state;
        // Entering state 6, 1 or 2 with sound on clears all loaded sounds and menuReady, so the
        // menu sounds are queued again on the next visit to state 1.
        if ((MahjongCanvas.state == 6 || MahjongCanvas.state == 1 || MahjongCanvas.state == 2) && MahjongCanvas.soundOn && MahjongCanvas.sfx != null) {
            MahjongCanvas.sfx.clearAll();
            MahjongCanvas.menuReady = false;
        }
        switch (MahjongCanvas.state) {
            // Image 28 is loaded at once because renderFrame shows it as the splash while the
            // other steps run. Step 0 is queued with the length of sequence 49 as its count.
            case 6: {
                Assets.loadImage(28);
                Assets.queueStep(29, 1);
                Assets.queueStep(16, 1);
                Assets.queueStep(3, 1);
                Assets.queueStep(7, 1);
                Assets.queueStep(0, Assets.loadSequence("/seq.bin", 49).length);
                Assets.queueStep(6, 1);

                break;
            }
            case 1: {
            	Assets.queueStep(29, 1);
                Assets.queueStep(30, 1);
                Assets.queueStep(4, 1);
                Assets.queueStep(1, Assets.loadSequence("/seq.bin", 51).length);
                // loadCounter 2 gives step 12 two passes. The first loads sound 9 and drops the
                // counter to 1; the second loads sound 11, enables sound and finishes.
                if (MahjongCanvas.state == 1 && !MahjongCanvas.menuReady) {
                    MahjongCanvas.loadCounter = 2;
                    Assets.queueStep(12, MahjongCanvas.loadCounter);
                    MahjongCanvas.menuReady = true;

                    break;
                }
                break;
            }
            case 2: {
            	Assets.queueStep(29, 1);
                Assets.queueStep(2, Assets.loadSequence("/seq.bin", 53).length);
                // Step 23 builds a fresh level with startLevel(false). A resume with replayReady
                // skips it and keeps the board read from records 4 and 5.
                if (!MahjongCanvas.resuming || !MahjongCanvas.replayReady) {
                	Assets.queueStep(23, 1);
                }
                // 28 is both the length of kindsOnBoard and the start of step 25's countdown. Its
                // 29 passes, from 28 down to 0, cover two passes for common sounds and one for
                // each tile kind.
                MahjongCanvas.loadCounter = 28;
                Assets.queueStep(25, MahjongCanvas.loadCounter);
                // On resume, step 26 is not queued, and the first soft key is preset to 21.
                if (MahjongCanvas.resuming && MahjongCanvas.replayReady) {
                    if (MahjongCanvas.resuming) {
                        MahjongCanvas.resumePending = true;
                        MahjongCanvas.resuming = false;
                        MahjongCanvas.lastInputA = 21;
                    }
                }
                else {
                	Assets.queueStep(26, 1);
                }
                // Step 22 waits for a key press before play starts. The menu sounds 9 and 6 are
                // dropped here.
                Assets.queueStep(22, 1);
                MahjongCanvas.menuReady = false;
                MahjongCanvas.sfx.clearSound(9);
                MahjongCanvas.sfx.clearSound(6);

                break;
            }
            case 4: {
            	Assets.queueStep(29, 1);
                Assets.queueStep(17, Assets.loadSequence("/seq.bin", 52).length);

                break;
            }
        }
    }
    
    /**
     * Called when the canvas is hidden (true) or shown (false). Hiding pauses sound. Showing calls
     * gameScreen.onFire in the game when Assets.stackTop is negative.
     */
    private static void setPaused(final boolean hidden) {
        if (MahjongCanvas.menuScreen != null) {
            if (hidden) {
                if (MahjongCanvas.sfx != null) {
                    MahjongCanvas.sfx.pause();
                }
            }
            else if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null && Assets.stackTop < 0) {
                MahjongCanvas.gameScreen.onFire();
            }
        }
        // Both menu timestamps restart at the current time after either change.
        if (MahjongCanvas.menuScreen != null) {
            MahjongCanvas.menuScreen.inputTimestamp = System.currentTimeMillis();
            MahjongCanvas.menuScreen.tickTimestamp = System.currentTimeMillis();
        }
    }
    
    private static void renderState(final Graphics graphics) {
        // After a clear or a return to view, both screens are told to redraw everything, not only
        // what changed.
        if (MahjongCanvas.repaintAll) {
            if (MahjongCanvas.gameScreen != null) {
                MahjongCanvas.gameScreen.needsRefresh = true;
            }
            if (MahjongCanvas.menuScreen != null) {
                LevelScreen.fullRedrawPending = true;
            }
        }
        switch (MahjongCanvas.state) {
            case 6:
            case 1:
            case 3:
            case 4:
            case 5: {
                MahjongCanvas.menuScreen.render(graphics);
                break;
            }

            case 2: {
                MahjongCanvas.gameScreen.paint(graphics);
                break;
            }
        }
    }
    
    /**
     * Draws inside the given clip. Image 27 goes just below the top strip, image 18 is tiled
     * across the top and image 16 across the bottom. If any of the three is missing, the area is
     * filled with a flat colour.
     */
    public static void drawBackground(final Graphics graphics, final int x, final int y, final int w, final int h) {
        graphics.setClip(x, y, w, h);
        if (Assets.images[27] != null && Assets.images[18] != null && Assets.images[16] != null) {
            final int topHeight = Assets.images[18].getHeight();
            final int topWidth = Assets.images[18].getWidth();
            final int bottomHeight = Assets.images[16].getHeight();
            final int bottomWidth = Assets.images[16].getWidth();
            graphics.drawImage(Assets.images[27], 0, topHeight, 20);
            // Tiles step by the image width until the screen width is covered, so the last tile
            // may run past the right edge.
            for (int i = 0; i < MahjongCanvas.screenWidth; i += topWidth) {
                graphics.drawImage(Assets.images[18], i, 0, 20);
            }
            for (int j = 0; j < MahjongCanvas.screenWidth; j += bottomWidth) {
                graphics.drawImage(Assets.images[16], j, MahjongCanvas.screenHeight - bottomHeight, 20);
            }
        }
        else {
            graphics.setColor(68);
            graphics.fillRect(x, y, w, h);
        }
        // The clip is restored to the full screen so later drawing is not limited to this area.
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
    }
    
    /**
     * Sets up a loading step before it runs. It saves and clears the soft keys, starts the step's
     * sequence, builds the tile-kind flags for step 25 and, in the game, picks a theme panel.
     */
    public static void prepareScene(final int step) {
        MahjongCanvas.lastDrawnIndex = -1;
        int sequenceId = -1;
        short[] sequence = null;
        // Remembered keys are overwritten only when at least one soft key is set, so an empty pair
        // does not wipe the saved pair.
        if (GameCanvasBase.getSoftKey(0) != -1 || GameCanvasBase.getSoftKey(1) != -1) {
            MahjongCanvas.lastInputA = GameCanvasBase.getSoftKey(0);
            MahjongCanvas.lastInputB = GameCanvasBase.getSoftKey(1);
        }
        // Only the key-wait step 22 inside the game keeps a first soft key (21). Every other step
        // has both soft keys empty.
        GameCanvasBase.setSoftKey((MahjongCanvas.state == 2 && step == 22) ? 21 : -1, 0);
        GameCanvasBase.setSoftKey(-1, 1);
        switch (step) {
            case 0: {
                sequenceId = 49;
                break;
            }
            case 1: {
                sequenceId = 51;
                break;
            }
            case 2:
            case 24: {
                sequenceId = 53;
                break;
            }
            case 17: {
                sequenceId = 52;
                break;
            }
            case 25: {
                // Mark which special tile kinds (46..71) are on the board
                MahjongCanvas.kindsOnBoard = new byte[MahjongCanvas.loadCounter];
                for (int i = 0; i < GameScreen.levelCols; ++i) {
                    for (int j = 0; j < GameScreen.levelRows; ++j) {
                        for (int k = 0; k < GameScreen.levelDepth; ++k) {
                            if (GameScreen.cells[i][j][k] >= 46 && GameScreen.cells[i][j][k] <= 71) {
                                MahjongCanvas.kindsOnBoard[GameScreen.cells[i][j][k] - 46] = 1;
                            }
                        }
                    }
                }
                break;
            }
            case 28: {
                // Clearing levelValid makes onAction step 28 generate the board again, and the
                // key-wait step 22 is queued after it.
                GameScreen.levelValid = false;
                Assets.queueStep(22, 1);
                break;
            }
        }
        if (sequenceId != -1) {
            sequence = Assets.loadSequence("/seq.bin", sequenceId);
        }
        if (sequenceId != -1) {
            Assets.startSequence(sequence, false);
        }
        // Unless pendingResult is already 224 to 231, a theme is chosen. Stages 1 to 7 take 224 +
        // stage - 1 (stage 3 gives 226). Later stages draw 224 + a random 0 to 6, where masking
        // the sign bit keeps the remainder non-negative.
        if (MahjongCanvas.state == 2 && (Assets.pendingResult < 224 || Assets.pendingResult > 231)) {
            if (MahjongCanvas.stage > 7) {
                MahjongCanvas.themeIndex = 224 + (MahjongCanvas.random.nextInt() & Integer.MAX_VALUE) % 7;
            }
            else {
                MahjongCanvas.themeIndex = 224 + MahjongCanvas.stage - 1;
            }
            // The panel spans x = 4 to width - 4, starts a quarter down, and is half the screen
            // high less one text line.
            Assets.drawPanel(false, 4, MahjongCanvas.screenHeight >> 2, MahjongCanvas.screenWidth - 8, (MahjongCanvas.screenHeight >> 1) - MahjongCanvas.fontRenderer.lineHeight, MahjongCanvas.themeIndex);
        }
    }
    
    /**
     * Carries out one pass of a loading step, using the numbers setState queues. It returns true
     * when the step is finished and false when it needs another pass. Setting renderPhase to 7
     * lets renderFrame draw the loading view.
     */
    public final boolean onAction(final int step) {
        MahjongCanvas.renderPhase = 7;
        boolean done = true;
        // While a result is pending, the two paging keys turn its page back or forward before the
        // step runs.
        if (GameCanvasBase.wasPressed(1) && Assets.pendingResult > 0) {
            Assets.turnPage(-1);
        }
        else if (GameCanvasBase.wasPressed(2) && Assets.pendingResult > 0) {
            Assets.turnPage(1);
        }
        switch (step) {
            case 6: {
                // The menu screen is created only once. OperatorMenu is used when
                // operatorCommunity is set, and it receives command 33 with the language when one
                // is chosen; otherwise LevelScreen is used.
                if (MahjongCanvas.menuScreen == null) {
                    boolean created = false;
                    if (MahjongCanvas.operatorCommunity) {
                        created = true;
                        MahjongCanvas.menuScreen = new OperatorMenu();
                        if (MahjongCanvas.languageIndex != 0) {
                            MahjongCanvas.menuScreen.runCommand(33, MahjongCanvas.languageIndex, -1);
                        }
                    }
                    if (!created) {
                        MahjongCanvas.menuScreen = new LevelScreen();
                        break;
                    }
                    break;
                }
                break;
            }
            case 7: {
                if (MahjongCanvas.gameScreen == null) {
                    MahjongCanvas.gameScreen = new GameScreen();
                    break;
                }
                break;
            }
            case 24: {
            	Assets.loadImage(Assets.pendingImage);

                break;
            }
            case 16: {
                loadData(7);
                break;
            }
            case 25: {
                // Loads one sound per step for each special tile kind on the board
                done = false;
                // The countdown starts at the array length, 28. Pass 28 loads sound 1, pass 27
                // loads sounds 10, 11 and 17, and passes 26 to 0 check the flags. Index 1 means
                // cell value 47 and loads sound 3; values without a case load nothing.
                if (MahjongCanvas.loadCounter == MahjongCanvas.kindsOnBoard.length - 1) {
                    MahjongCanvas.sfx.load(10);
                    MahjongCanvas.sfx.load(11);
                    MahjongCanvas.sfx.load(17);
                }
                else if (MahjongCanvas.loadCounter == MahjongCanvas.kindsOnBoard.length) {
                    MahjongCanvas.sfx.load(1);
                }
                else if (MahjongCanvas.kindsOnBoard[MahjongCanvas.loadCounter] == 1) {
                    switch (MahjongCanvas.loadCounter + 46) {
                        case 47: {
                            MahjongCanvas.sfx.load(3);
                            break;
                        }
                        case 48: {
                            MahjongCanvas.sfx.load(15);
                            break;
                        }
                        case 49:
                        case 52:
                        case 60: {
                            MahjongCanvas.sfx.load(5);
                            break;
                        }
                        case 50: {
                            MahjongCanvas.sfx.load(2);
                            break;
                        }
                        case 51: {
                            MahjongCanvas.sfx.load(14);
                            break;
                        }
                        case 55: {
                            MahjongCanvas.sfx.load(13);
                            break;
                        }
                        case 56: {
                            MahjongCanvas.sfx.load(16);
                            break;
                        }
                        case 58: {
                            MahjongCanvas.sfx.load(7);
                            break;
                        }
                        case 59: {
                            MahjongCanvas.sfx.load(8);
                            break;
                        }
                        case 62: {
                            MahjongCanvas.sfx.load(4);
                            break;
                        }
                        case 67: {
                            MahjongCanvas.sfx.load(0);
                            break;
                        }
                    }
                }
                // The step ends only when the countdown drops below 0. Then the flags are released
                // and image 6 is loaded.
                --MahjongCanvas.loadCounter;
                if (MahjongCanvas.loadCounter < 0) {
                    done = true;
                    MahjongCanvas.kindsOnBoard = null;
                    Assets.loadImage(6);
                    break;
                }
                break;
            }
            case 10:
            case 12: {
                // The player's capacity is the number of sound paths, so every sound id has a
                // slot.
                if (MahjongCanvas.sfx == null) {
                    (MahjongCanvas.sfx = new SoundPlayer()).setCapacity(SoundPlayer.SOUND_PATHS.length);
                }
                // Any counter value other than 2, including 0 on a later visit, goes straight to
                // the final pass: sound 11 is loaded and sound is enabled.
                if (MahjongCanvas.loadCounter != 2) {
                    MahjongCanvas.sfx.load(11);
                    MahjongCanvas.sfx.setEnabled(true);
                    done = true;
                    break;
                }
                MahjongCanvas.sfx.load(9);
                --MahjongCanvas.loadCounter;
                done = false;
                break;
            }
            case 30: {
                loadData(9);
                break;
            }
            case 23: {
                MahjongCanvas.gameScreen.startLevel(false);
                break;
            }
            case 9: {
                done = true;
                break;
            }
            case 0:
            case 1:
            case 2:
            case 17: {
                // Steps 0, 1, 2 and 17 advance the sequence started in prepareScene until
                // advanceSequence reports it done.
                done = Assets.advanceSequence();
                break;
            }
            case 3: {
                // The screen is painted at once because the loads below block. loadData(10) may
                // set languageIndex when only one language is listed.
                this.repaint();
                this.serviceRepaints();
                loadData(10);
                switch (MahjongCanvas.languageIndex) {
                    case 1: {
                        MahjongCanvas.fontRenderer.loadStrings("/en.utf8");
                        break;
                    }
                    case 2: {
                        MahjongCanvas.fontRenderer.loadStrings("/fr.utf8");
                        break;
                    }
                    case 3: {
                        MahjongCanvas.fontRenderer.loadStrings("/it.utf8");
                        break;
                    }
                    case 4: {
                        MahjongCanvas.fontRenderer.loadStrings("/de.utf8");
                        break;
                    }
                    case 5: {
                        MahjongCanvas.fontRenderer.loadStrings("/es.utf8");
                        break;
                    }
                    default: {
                        MahjongCanvas.fontRenderer.loadStrings("/en.utf8");
                        MahjongCanvas.languageIndex = 0;
                        break;
                    }
                }
                break;
            }
            case 4: {
                loadData(8);
                break;
            }
            case 22: {
                done = false;
                // The step ends only on a press matching the key mask; the game uses a different
                // mask from the other states. In state 6 the splash may be drawn again.
                if ((MahjongCanvas.state == 2 && GameCanvasBase.wasPressed(131088)) || (MahjongCanvas.state != 2 && GameCanvasBase.wasPressed(4096))) {
                    done = true;
                    if (MahjongCanvas.state == 6) {
                        MahjongCanvas.screenCleared = false;
                        break;
                    }
                    break;
                }
                break;
            }
            case 26: {
                done = true;
                break;
            }
            case 27: {
                // A nonzero result from saving the options sets hintRequested, and the next tick
                // runs menu command 40.
                if (saveData((byte)7) != 0) {
                    MahjongCanvas.hintRequested = true;
                    break;
                }
                break;
            }
            case 28: {
                // During the first ten passes an invalid board is built with startLevel(true), and
                // after that with startLevel(false). Even a board valid on pass 3 waits until
                // idleFrames reaches 10, so the step always takes at least ten passes.
                if (!GameScreen.levelValid) {
                    if (MahjongCanvas.idleFrames >= 10) {
                        MahjongCanvas.gameScreen.startLevel(false);
                    }
                    else {
                        MahjongCanvas.gameScreen.startLevel(true);
                    }
                }
                ++MahjongCanvas.idleFrames;
                if (done = (GameScreen.levelValid && MahjongCanvas.idleFrames >= 10)) {
                    MahjongCanvas.idleFrames = 0;
                    break;
                }
                break;
            }
        }
        return done;
    }
    
    /**
     * Draws the loading view for a step. It does nothing unless onAction has just set renderPhase
     * to 7. progress and total size the bar, and total 0 draws no bar.
     */
    public static void renderFrame(final Graphics graphics, final int step, final int progress, final int total) {
        if (MahjongCanvas.renderPhase != 7) {
            return;
        }
        MahjongCanvas.lastRenderPhase = 7;
        // Before the first tick, the screen is filled white once and image 28 is centred. The
        // shift applies to the whole difference: a width of 240 and an image of 100 give x = 70.
        if (!MahjongCanvas.canvasReady) {
            if (!MahjongCanvas.screenCleared && Assets.images[28] != null) {
                MahjongCanvas.screenCleared = true;
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
                graphics.drawImage(Assets.images[28], MahjongCanvas.screenWidth - Assets.images[28].getWidth() >> 1, MahjongCanvas.screenHeight - Assets.images[28].getHeight() >> 1, 20);
            }
        }
        else if (step != MahjongCanvas.lastDrawnIndex) {
            drawBackground(graphics, 0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        }
        if (MahjongCanvas.state == 2) {
            drawHeader(graphics);
        }
        // The key-wait step shows text 0 at startup and text 1 otherwise, centred at three
        // quarters of the height, and draws no bar.
        if (step == 22) {
            final int promptId = (MahjongCanvas.state == 6) ? 0 : 1;
            MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(promptId) >> 1, MahjongCanvas.screenHeight - (MahjongCanvas.screenHeight >> 2), promptId);
            return;
        }
        // The bar is skipped when total is 0, which also keeps drawProgressBar from dividing by
        // zero.
        if (total != 0) {
            drawProgressBar(graphics, total, progress);
        }
    }
    
    /**
     * Draws the picture above the theme panel. Themes 225 and 226 draw a row of symbol cells, 224
     * draws three regions of image 8, and any other theme draws only the footer.
     */
    private static void drawHeader(final Graphics graphics) {
        switch (MahjongCanvas.themeIndex) {
            case 225:
            case 226: {
                if (Assets.images[4] == null) {
                    return;
                }
                // Image 4 holds 17 cells side by side, so the cell width is its width / 17 and the
                // height is its full height. These are set only while boxW is still unset.
                if (GameScreen.boxW <= 0) {
                    GameScreen.boxW = Assets.images[4].getWidth() / 17;
                    GameScreen.boxH = Assets.images[4].getHeight();
                }
                drawSymbolRow(graphics, MahjongCanvas.themeIndex == 225, (MahjongCanvas.screenHeight >> 2) - GameScreen.boxH);
                break;
            }
            case 224: {
                if (Assets.images[8] == null) {
                    Assets.loadImage(8);
                }
                // Left, centre and right regions sit at one quarter, one half and three quarters
                // of the width. Their sources are offsets 0, 2×tileWidth and tileWidth, so the
                // centre shows the third region and the right shows the second.
                final int height = Assets.images[8].getHeight();
                final int y = (MahjongCanvas.screenHeight >> 2) - height;
                final int leftX = (MahjongCanvas.screenWidth >> 2) - (MahjongCanvas.tileWidth >> 1);
                Assets.drawRegion(graphics, Assets.images[8], leftX, y, MahjongCanvas.tileWidth, height, 0, 0);
                final int centerX = MahjongCanvas.screenWidth - MahjongCanvas.tileWidth >> 1;
                Assets.drawRegion(graphics, Assets.images[8], centerX, y, MahjongCanvas.tileWidth, height, MahjongCanvas.tileWidth << 1, 0);
                final int rightX = MahjongCanvas.screenWidth - (MahjongCanvas.screenWidth >> 2) - (MahjongCanvas.tileWidth >> 1);
                Assets.drawRegion(graphics, Assets.images[8], rightX, y, MahjongCanvas.tileWidth, height, MahjongCanvas.tileWidth, 0);
                break;
            }
        }
        Assets.drawFooter(graphics);
    }
    
    /**
     * Draws four cells in a centred row: values 39 to 42 when alternate is true, 35 to 38
     * otherwise.
     */
    public static void drawSymbolRow(final Graphics graphics, final boolean alternate, final int y) {
        final int first = alternate ? 39 : 35;
        final int last = alternate ? 42 : 38;
        // Centre the row, leaving half a tile between tiles
        int x = MahjongCanvas.screenWidth - GameScreen.boxW * (last - first + 1) - (GameScreen.boxW >> 1) * (last - first) >> 1;
        for (int i = first; i <= last; ++i) {
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, i, true);
            x += GameScreen.boxW + (GameScreen.boxW >> 1);
        }
    }
    
    /**
     * Draws a bar half the screen wide, starting a quarter of the way across, near three quarters
     * of the height. The filled width is scaled by progress over total.
     */
    private static void drawProgressBar(final Graphics graphics, final int total, final int progress) {
        final int barWidth = MahjongCanvas.screenWidth >> 1;
        int left = MahjongCanvas.screenWidth >> 2;
        int top = MahjongCanvas.screenHeight - (MahjongCanvas.screenHeight >> 2) + 5;
        int x = left;
        int y = top + 5 - 1;
        int filled;
        // The fill is clamped to 2..barWidth. With width 240 the bar is 120, so 3 of 10 fills 36
        // and 0 of 10 still fills 2.
        if ((filled = barWidth * progress / total) < 2) {
            filled = 2;
        }
        if (filled > barWidth) {
            filled = barWidth;
        }
        if (MahjongCanvas.canvasReady) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(0);
        }
        // drawRect spans one pixel more than its size, so the outline encloses the 10 fill rows
        // below: 1 highlight, 6 body and 3 shade.
        graphics.drawRect(x - 1, y, barWidth + 2, 11);
        y++;
        if (Assets.images[33] != null) {
            if (MahjongCanvas.canvasReady) {
                graphics.setColor(16777215);
            }
            else {
                graphics.setColor(6126798);
            }
            graphics.fillRect(x, y, filled, 1);
            y++;
            graphics.setColor(6126798);
            graphics.fillRect(x, y, filled, 6);
            final int shadeY = y + 6;
            graphics.setColor(3559573);
            graphics.fillRect(x, shadeY, filled, 3);
        }
        int tileX = left;
        int tileY = top;
        Image tile;
        // Image 33 is cut into four equal columns. Column 0 is the left cap drawn before the bar,
        // column 1 is tiled across the bar with the last piece cut at its end, and column 3 is the
        // right cap; column 2 is not drawn.
        if (Assets.images[33] != null) {
            final int width = (tile = Assets.images[33]).getWidth() >> 2;
            final int height = tile.getHeight();
            Assets.drawRegion(graphics, tile, tileX - width, tileY, width, height, 0, 0);
            while (tileX < left + barWidth) {
                if (tileX > left + barWidth - width) {
                    Assets.drawRegion(graphics, tile, tileX, tileY, left + barWidth - tileX, height, width, 0);
                }
                else {
                    Assets.drawRegion(graphics, tile, tileX, tileY, width, height, width, 0);
                }
                tileX += width;
            }
            Assets.drawRegion(graphics, tile, left + barWidth, tileY, width, height, 3 * width, 0);
        }
        // Text 0 is drawn above the frame only when a language is chosen and the font's current
        // text is not 1.
        if (MahjongCanvas.fontRenderer != null && MahjongCanvas.fontRenderer.currentText != 1 && MahjongCanvas.languageIndex != 0) {
            MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(0) >> 1, tileY - MahjongCanvas.fontRenderer.lineHeight, 0);
        }
    }
    
    /**
     * Writes one numbered record to its store and returns Assets.writeRecord's result. It returns
     * 0 when the record is skipped, when the number has no case, or when writing throws.
     */
    public static int saveData(final byte record) {
        // Slot records 4 and 5 are skipped for stages outside 1 to 30, and when no slot is chosen
        // unless a resume is in progress.
        if ((record == 4 || record == 5) && (MahjongCanvas.stage < 1 || MahjongCanvas.stage > 30 || (MahjongCanvas.saveSlot == 0 && !MahjongCanvas.resuming))) {
            return 0;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        int result = 0;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            switch (record) {
                case 4: {
                    // Stage and subStage are single bytes, so values above 127 would read back
                    // negative; stages 1 to 30 fit.
                    dataOutputStream.writeByte(MahjongCanvas.stage);
                    dataOutputStream.writeByte(MahjongCanvas.subStage);
                    dataOutputStream.writeInt(GameScreen.totalScore);
                    dataOutputStream.writeInt(GameScreen.livesLeft);
                    dataOutputStream.writeBoolean(MahjongCanvas.hintsEnabled);
                    dataOutputStream.writeBoolean(MahjongCanvas.autoPlay);
                    for (int i = 0; i < 30; ++i) {
                        dataOutputStream.writeInt(MahjongCanvas.scoreSlots[i]);
                    }
                    result = Assets.writeRecord("save" + MahjongCanvas.saveSlot + ".dat", byteArrayOutputStream);
                    break;
                }
                case 5: {
                    // The board record holds the timer, score, the two shown types, the undo count
                    // and that many shorts, then three size bytes and the cells. loadData(5) reads
                    // them in exactly this order.
                    dataOutputStream.writeInt(GameScreen.timeLeft);
                    dataOutputStream.writeInt(GameScreen.scoreValue);
                    dataOutputStream.writeInt(MahjongCanvas.gameScreen.shownLeftType);
                    dataOutputStream.writeInt(MahjongCanvas.gameScreen.shownRightType);
                    dataOutputStream.writeInt(GameScreen.undoCount);
                    for (int j = 0; j < GameScreen.undoCount; ++j) {
                        dataOutputStream.writeShort(GameScreen.undoStack[j]);
                    }
                    dataOutputStream.writeByte(GameScreen.paddedWidth);
                    dataOutputStream.writeByte(GameScreen.levelRows);
                    dataOutputStream.writeByte(GameScreen.levelDepth);
                    for (int layer = 0; layer < GameScreen.paddedWidth; ++layer) {
                        for (int row = 0; row < GameScreen.levelRows; ++row) {
                            for (int column = 0; column < GameScreen.levelDepth; ++column) {
                                dataOutputStream.writeByte(GameScreen.cells[layer][row][column]);
                            }
                        }
                    }
                    result = Assets.writeRecord("board" + MahjongCanvas.saveSlot + ".dat", byteArrayOutputStream);
                    break;
                }
                case 6: {
                    // Scores first, then names, each row by row across 7 by 5. loadData(6) depends
                    // on this order.
                    for (int i = 0; i < 7; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            dataOutputStream.writeInt(MahjongCanvas.boardScores[i][j]);
                        }
                    }
                    for (int i = 0; i < 7; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            dataOutputStream.writeUTF(MahjongCanvas.boardNames[i][j]);
                        }
                    }
                    result = Assets.writeRecord("localBoard.dat", byteArrayOutputStream);
                    break;
                }
                case 7: {
                    dataOutputStream.writeByte(MahjongCanvas.soundOn ? 1 : 0);
                    dataOutputStream.writeByte(MahjongCanvas.languageIndex);
                    result = Assets.writeRecord("options.dat", byteArrayOutputStream);
                    break;
                }
                case 9: {
                    for (int i = 0; i < 30; ++i) {
                        dataOutputStream.writeInt(MahjongCanvas.freePlayScores[i]);
                    }
                    result = Assets.writeRecord("freeplay.dat", byteArrayOutputStream);
                    break;
                }
                case 8: {
                    for (int i = 0; i < 3; ++i) {
                        dataOutputStream.writeUTF(MahjongCanvas.profileNames[i]);
                        // The flag marks a name still equal to the default text 237, so loading
                        // can swap in that text in the current language.
                        if (MahjongCanvas.profileNames[i].equals(MahjongCanvas.fontRenderer.getText(237))) {
                            dataOutputStream.writeBoolean(true);
                        }
                        else {
                            dataOutputStream.writeBoolean(false);
                        }
                    }
                    result = Assets.writeRecord("profiles.dat", byteArrayOutputStream);
                    break;
                }
                case 12: {
                    for (int i = 0; i < 7; ++i) {
                        dataOutputStream.writeInt(MahjongCanvas.cachedScores[i]);
                    }
                    result = Assets.writeRecord("cachedscores.dat", byteArrayOutputStream);
                    break;
                }
                case 13: {
                    dataOutputStream.writeUTF(PlayerName.userName.toString());
                    result = Assets.writeRecord("pcsname.dat", byteArrayOutputStream);
                    break;
                }
            }
        }
        catch (Exception ex) {}
        // Each stream is closed in its own try, so a failure closing one still lets the other
        // close.
        for (int i = 0; i < 2; ++i) {
            try {
                switch (i) {
                    case 0: {
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                            byteArrayOutputStream = null;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (dataOutputStream != null) {
                            dataOutputStream.close();
                            dataOutputStream = null;
                            break;
                        }
                        break;
                    }
                }
            }
            catch (IOException ex2) {}
        }
        return result;
    }
    
    /**
     * Maps the language code in a languageTable row to a languageIndex. fr, it, de and es give 2
     * to 5; en and any unknown code give 1, matching the files chosen in onAction step 3.
     */
    public static int languageIndexOf(final int index) {
        final String code = MahjongCanvas.languageTable[index][1].toString();
        int result;
        if (code.compareTo("en") != 0) {
            if (code.compareTo("fr") == 0) {
                result = 2;
            }
            else if (code.compareTo("it") == 0) {
                result = 3;
            }
            else if (code.compareTo("de") == 0) {
                result = 4;
            }
            else if (code.compareTo("es") == 0) {
                result = 5;
            }
            else {
                result = 1;
            }
        }
        else {
            result = 1;
        }
        return result;
    }
    
    /**
     * Reads one numbered record into the static fields. It first picks the store, then parses it;
     * a missing store leaves defaults or zeros. It returns false for unknown numbers and for a
     * missing save<n>.dat in the checks for 1 to 3.
     */
    public static boolean loadData(final int record) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        boolean ok = true;
        int found = 0;
        // Without a slot, and outside a resume, slot records are not read and the result is true.
        if ((record == 4 || record == 5) && MahjongCanvas.saveSlot == 0 && !MahjongCanvas.resuming) {
            return true;
        }
        switch (record) {
            case 4: {
                byteArrayInputStream = Assets.readRecord("save" + MahjongCanvas.saveSlot + ".dat");
                break;
            }
            case 5: {
                byteArrayInputStream = Assets.readRecord("board" + MahjongCanvas.saveSlot + ".dat");
                break;
            }
            case 6: {
                byteArrayInputStream = Assets.readRecord("localBoard.dat");
                break;
            }
            case 7: {
                byteArrayInputStream = Assets.readRecord("options.dat");
                if (byteArrayInputStream != null) {
                    MahjongCanvas.optionsLoaded = true;
                    break;
                }
                break;
            }
            case 8: {
                byteArrayInputStream = Assets.readRecord("profiles.dat");
                break;
            }
            case 9: {
                byteArrayInputStream = Assets.readRecord("freeplay.dat");
                break;
            }
            case 12: {
                byteArrayInputStream = Assets.readRecord("cachedscores.dat");
                break;
            }
            case 13: {
                byteArrayInputStream = Assets.readRecord("pcsname.dat");
                break;
            }
            // Records 1 to 3 only test whether save<n>.dat exists; nothing is parsed.
            case 1:
            case 2:
            case 3: {
            	if (Assets.readRecord("save" + record + ".dat") != null) {
                    ok = true;
                    break;
                }
                ok = false;
                break;
            }
            // Records 10 and 11 read their own sources in the parse phase below.
            case 10:
            case 11: {
                break;
            }
            default: {
                return false;
            }
        }
        // found tells each parse case whether to read data or fall back to defaults.
        found = ((byteArrayInputStream != null) ? 1 : 0);
        try {
            switch (record) {
                case 4: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        MahjongCanvas.stage = dataInputStream.readByte();
                        MahjongCanvas.subStage = dataInputStream.readByte();
                        GameScreen.totalScore = dataInputStream.readInt();
                        GameScreen.livesLeft = dataInputStream.readInt();
                        MahjongCanvas.hintsEnabled = dataInputStream.readBoolean();
                        MahjongCanvas.autoPlay = dataInputStream.readBoolean();
                        for (int i = 0; i < 30; ++i) {
                            MahjongCanvas.scoreSlots[i] = dataInputStream.readInt();
                        }
                        break;
                    }
                    break;
                }
                case 5: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameScreen.timeLeft = dataInputStream.readInt();
                        GameScreen.scoreValue = dataInputStream.readInt();
                        MahjongCanvas.gameScreen.shownLeftType = dataInputStream.readInt();
                        MahjongCanvas.gameScreen.shownRightType = dataInputStream.readInt();
                        GameScreen.undoCount = dataInputStream.readInt();
                        // undoCount comes from the store and sets how many shorts are read into
                        // undoStack.
                        for (int j = 0; j < GameScreen.undoCount; ++j) {
                            GameScreen.undoStack[j] = dataInputStream.readShort();
                        }
                        // Sizes come from the record itself, not from the current level fields.
                        final byte layers = dataInputStream.readByte();
                        final byte rows = dataInputStream.readByte();
                        final byte columns = dataInputStream.readByte();
                        for (int layer = 0; layer < layers; ++layer) {
                            for (int row = 0; row < rows; ++row) {
                                for (int column = 0; column < columns; ++column) {
                                    final byte tile = dataInputStream.readByte();
                                    if (record == 5) {
                                        GameScreen.cells[layer][row][column] = tile;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
                // Both tables are allocated fresh. They are read from the store when present and
                // boardDefaulted is false; otherwise defaults are written.
                case 6: {
                    MahjongCanvas.boardNames = new String[7][5];
                    MahjongCanvas.boardScores = new int[7][5];
                    if (found != 0 && !MahjongCanvas.boardDefaulted) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        for (int i = 0; i < 7; ++i) {
                            for (int j = 0; j < 5; ++j) {
                                MahjongCanvas.boardScores[i][j] = dataInputStream.readInt();
                            }
                        }
                        for (int i = 0; i < 7; ++i) {
                            for (int j = 0; j < 5; ++j) {
                                MahjongCanvas.boardNames[i][j] = dataInputStream.readUTF();
                            }
                        }
                        break;
                    }
                    MahjongCanvas.boardDefaulted = false;
                    for (int i = 0; i < 7; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            if (i == 0) {
                                // Row 0 falls in 4500 steps (24000, 19500, 15000, 10500, 6000).
                                // The other rows fall in 750 steps (4000, 3250, 2500, 1750, 1000).
                                MahjongCanvas.boardScores[i][j] = 24000 - j * 6 * 750;
                                MahjongCanvas.boardNames[i][j] = MahjongCanvas.defaultNames[j];
                            }
                            else {
                                MahjongCanvas.boardScores[i][j] = 4000 - j * 750;
                                MahjongCanvas.boardNames[i][j] = MahjongCanvas.defaultNames[j];
                            }
                        }
                    }
                    break;
                }
                case 7: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        MahjongCanvas.soundOn = (dataInputStream.readByte() != 0);
                        MahjongCanvas.languageIndex = dataInputStream.readByte();
                        break;
                    }
                    break;
                }
                case 9: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        for (int i = 0; i < 30; ++i) {
                            MahjongCanvas.freePlayScores[i] = dataInputStream.readInt();
                        }
                        break;
                    }
                    // With no stored free-play scores, the constructor's 1000s are written. ok
                    // becomes false when saveData(9) returns nonzero.
                    if (saveData((byte)9) != 0) {
                        ok = false;
                        break;
                    }
                    break;
                }
                case 8: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        int isDefault = 0;
                        for (int i = 0; i < 3; ++i) {
                            // A flagged name is replaced by text 237 in the current language.
                            MahjongCanvas.profileNames[i] = dataInputStream.readUTF();
                            isDefault = (dataInputStream.readBoolean() ? 1 : 0);
                            if (isDefault != 0) {
                                MahjongCanvas.profileNames[i] = MahjongCanvas.fontRenderer.getText(237);
                            }
                        }
                        break;
                    }
                    for (int i = 0; i < 3; ++i) {
                        MahjongCanvas.profileNames[i] = MahjongCanvas.fontRenderer.getText(237);
                    }
                    break;
                }
                case 13: {
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        PlayerName.userName = new StringBuffer();
                        PlayerName.userName.append(dataInputStream.readUTF());
                        break;
                    }
                    // With no stored name, userName is left null.
                    PlayerName.userName = null;
                    break;
                }
                case 12: {
                    // A fresh array each time; all entries are 0 when nothing is stored.
                    MahjongCanvas.cachedScores = new int[7];
                    if (found != 0) {
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        for (int i = 0; i < 7; ++i) {
                            MahjongCanvas.cachedScores[i] = dataInputStream.readInt();
                        }
                        break;
                    }
                    for (int i = 0; i < 7; ++i) {
                        MahjongCanvas.cachedScores[i] = 0;
                    }
                    break;
                }
                case 10: {
                    // langs.utf8 lists comma separated pairs of language name and code
                    final InputStream resourceAsStream = MahjongCanvas.midlet.getClass().getResourceAsStream("/langs.utf8");
                    // Without the file, only one language is counted and languageTable stays
                    // unset.
                    if (resourceAsStream == null) {
                        MahjongCanvas.languageCount = 1;
                        break;
                    }
                    final StringBuffer buffer = new StringBuffer();
                    try {
                        int read = 0;
                        int commas = 0;
                        // Bytes are read one at a time as chars, and the commas are counted as
                        // they arrive.
                        while (read >= 0) {
                            if ((read = resourceAsStream.read()) >= 0) {
                                buffer.append((char)read);
                                if ((char)read == ',') {
                                    ++commas;
                                }
                            }
                        }
                        resourceAsStream.close();
                        // A trailing comma is dropped. "English,en,French,fr," then has 3 commas,
                        // and (3 >> 1) + 1 gives 2 languages.
                        if (buffer.charAt(buffer.length() - 1) == ',') {
                            buffer.deleteCharAt(buffer.length() - 1);
                            --commas;
                        }
                        MahjongCanvas.languageCount = (commas >> 1) + 1;
                        MahjongCanvas.languageTable = new StringBuffer[MahjongCanvas.languageCount][2];
                        for (int i = 0; i < buffer.length(); ++i) {
                            // Quotes and spaces are removed before splitting, after the commas are
                            // counted, so they do not change the count.
                            if (buffer.charAt(i) == '\"' || buffer.charAt(i) == ' ') {
                                buffer.deleteCharAt(i);
                                --i;
                            }
                        }
                        final String string = buffer.toString();
                        int end = -1;
                        for (int lang = 0; lang < MahjongCanvas.languageCount; ++lang) {
                            final int nameStart = end + 1;
                            final int comma = string.indexOf(",", nameStart);
                            MahjongCanvas.languageTable[lang][0] = new StringBuffer(string.substring(nameStart, comma));
                            final int codeStart = comma + 1;
                            end = string.indexOf(",", codeStart);
                            // The last code has no comma after it and runs to the end of the
                            // string.
                            if (end < 0) {
                                MahjongCanvas.languageTable[lang][1] = new StringBuffer(string.substring(codeStart));
                            }
                            else {
                                MahjongCanvas.languageTable[lang][1] = new StringBuffer(string.substring(codeStart, end));
                            }
                        }
                        // With a single language, languageIndex follows its code, with no choice
                        // to make.
                        if (MahjongCanvas.languageCount == 1) {
                            MahjongCanvas.languageIndex = languageIndexOf(0);
                            break;
                        }
                        break;
                    }
                    catch (Exception ex4) {
                        MahjongCanvas.languageCount = 1;
                        break;
                    }
                }
                case 11: {
                    // The highest unlocked stage over all save slots
                    for (int slot = 1; slot <= 3; ++slot) {
                    	// Reads the second byte of each slot save (subStage) and the first boolean
                    	// after the two ints. When that boolean is true, maxStage is set to 6
                    	// before the comparison.
                    	if ((byteArrayInputStream = Assets.readRecord("save" + slot + ".dat")) != null) {
                            dataInputStream = new DataInputStream(byteArrayInputStream);
                            dataInputStream.readByte();
                            final byte savedSubStage = dataInputStream.readByte();
                            dataInputStream.readInt();
                            dataInputStream.readInt();
                            if (dataInputStream.readBoolean()) {
                                MahjongCanvas.maxStage = 6;
                            }
                            if (savedSubStage >= MahjongCanvas.maxStage) {
                                MahjongCanvas.maxStage = savedSubStage;
                            }
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception ex6) {}
        finally {
            // Both input streams are closed whether parsing worked or threw, each in its own try.
            for (int i = 0; i < 2; ++i) {
                try {
                    switch (i) {
                        case 0: {
                            if (byteArrayInputStream != null) {
                                byteArrayInputStream.close();
                                byteArrayInputStream = null;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (dataInputStream != null) {
                                dataInputStream.close();
                                dataInputStream = null;
                                break;
                            }
                            break;
                        }
                    }
                }
                catch (IOException ex7) {}
            }
        }
        return ok;
    }
    
    /**
     * Reads a resource holding a short count followed by that many shorts. It returns null if the
     * resource is missing or the count cannot be read. If the data ends early, the array is
     * returned with the remaining entries left 0.
     */
    public static short[] readShortArray(final String path) {
        Class midletClass = null;
        DataInputStream dataInputStream = null;
        short[] array = null;
        try {
            midletClass = MahjongCanvas.midlet.getClass();
            final InputStream resourceAsStream = midletClass.getResourceAsStream(path);
            final short count = (dataInputStream = new DataInputStream(resourceAsStream)).readShort();
            array = new short[count];
            for (int i = 0; i < count; ++i) {
                array[i] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                    dataInputStream = null;
                }
            }
            catch (Exception ex2) {}
        }
        return array;
    }
    
    /**
     * Starts the frame loop once. running is set before start so the loop does not end on its
     * first check.
     */
    public final synchronized void startGame() {
        if (MahjongCanvas.gameThread == null) {
            MahjongCanvas.gameThread = new Thread(this);
            MahjongCanvas.running = true;
            MahjongCanvas.gameThread.start();
        }
    }
    
    /**
     * The loop stops after its current frame. gameThread stays set, so a later startGame call does
     * not start a new thread.
     */
    public static synchronized void stopGame() {
        MahjongCanvas.running = false;
    }
    
    public final void run() {
        try {
            while (MahjongCanvas.gameThread != null && MahjongCanvas.running) {
                final long frameStart = System.currentTimeMillis();
                // While paused no keys are latched and nothing updates. The frame is still
                // repainted and timed.
                if (!MahjongCanvas.paused) {
                    GameCanvasBase.latchKeys();
                    // While Assets is loading, the loader runs instead of input and screen
                    // updates, so screens never update half loaded.
                    if (Assets.isLoading()) {
                        MahjongCanvas.gfx.update();
                    }
                    else {
                        this.handleKeys();
                        this.tick();
                    }
                }
                // Measured before the repaint, so it reflects input and update time only.
                final long elapsed = System.currentTimeMillis() - frameStart;
                if (MahjongCanvas.slowFrames == 0) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // Frames are counted until more than a second has passed, and that count becomes
                // fps.
                if (System.currentTimeMillis() - this.lastFpsTime > 1000L) {
                    this.lastFpsTime = System.currentTimeMillis();
                    MahjongCanvas.fps = this.frameCount;
                    this.frameCount = 0;
                }
                else {
                    ++this.frameCount;
                }
                // 66 ms per frame; after a slow update the next repaint is skipped once
                final int sleepTime = (int)(66L - (System.currentTimeMillis() - frameStart));
                // An update over 160 ms sets slowFrames to 1 and skips the next repaint. That
                // frame then resets it to 0, so two repaints are never skipped in a row.
                if (elapsed > 160L && MahjongCanvas.slowFrames < 1) {
                    ++MahjongCanvas.slowFrames;
                }
                else {
                    MahjongCanvas.slowFrames = 0;
                }
                // A frame already over 66 ms, repaint included, starts the next one without
                // sleeping.
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (Throwable t) {}
                }
            }
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
    }
    
    public final void hideNotify() {
        MahjongCanvas.paused = true;
        setPaused(true);
    }
    
    public final void showNotify() {
        // Returning to view forces a black clear and a full repaint, and drops keys pressed while
        // hidden.
        MahjongCanvas.repaintAll = (MahjongCanvas.needsClear = true);
        MahjongCanvas.screenCleared = false;
        LevelScreen.fullRedrawPending = true;
        GameCanvasBase.clearKeys();
        MahjongCanvas.paused = false;
        MahjongCanvas.screenCleared = false;
        setPaused(false);
    }
    
    public final void paint(final Graphics graphics) {
        // The clear also sets repaintAll, so the same paint redraws the whole scene and the soft
        // keys.
        if (MahjongCanvas.needsClear) {
            graphics.setColor(0);
            graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
            graphics.fillRect(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
            MahjongCanvas.needsClear = false;
            MahjongCanvas.repaintAll = true;
        }
        // The loader draws while Assets is loading; otherwise the current state's screen draws.
        if (Assets.isLoading()) {
            MahjongCanvas.gfx.draw(graphics);
        }
        else {
            renderState(graphics);
        }
        if (MahjongCanvas.renderPhase == MahjongCanvas.lastRenderPhase || MahjongCanvas.repaintAll) {
            GameCanvasBase.paintSoftKeys(graphics);
        }
        if (MahjongCanvas.showFps) {
            this.drawFps(graphics);
        }
        if (MahjongCanvas.showMemory) {
            drawMemory(graphics);
        }
        // Cleared at the end, so a full repaint lasts exactly one paint.
        MahjongCanvas.repaintAll = false;
    }
    
    private void drawFps(final Graphics graphics) {
        // The text is rebuilt only when fps changes; a black box behind it hides the previous
        // digits.
        if (this.lastFps != MahjongCanvas.fps) {
            this.lastFps = MahjongCanvas.fps;
            MahjongCanvas.fpsText.setLength(0);
            MahjongCanvas.fpsText.append(MahjongCanvas.fps);
        }
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        final int width = MahjongCanvas.fontRenderer.measureWidth(MahjongCanvas.fpsText);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, MahjongCanvas.fontRenderer.lineHeight);
        MahjongCanvas.fontRenderer.drawText(graphics, 0, 0, MahjongCanvas.fpsText);
    }
    
    private static void drawMemory(final Graphics graphics) {
        // Free heap in bytes, cast to int, drawn at the top right over a black box.
        final long freeMemory = Runtime.getRuntime().freeMemory();
        MahjongCanvas.memoryText.setLength(0);
        MahjongCanvas.memoryText.append((int)freeMemory);
        final int width = MahjongCanvas.fontRenderer.measureWidth(MahjongCanvas.memoryText);
        graphics.setColor(0);
        graphics.fillRect(MahjongCanvas.screenWidth - width, 0, width, MahjongCanvas.fontRenderer.lineHeight);
        MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - width, 0, MahjongCanvas.memoryText);
    }
    
    // Debug codes: after key 128 the digits typed form a number; once it reaches four digits it is applied
    private void handleKeys() {
        // Key 128 starts a new entry and discards any digits already typed.
        if (GameCanvasBase.wasPressed(128)) {
            this.numberEntry = true;
            this.enteredNumber = 0;
            return;
        }
        if (!this.numberEntry || !GameCanvasBase.wasPressed(130880)) {
            return;
        }
        // Each digit shifts the number left by one place. 1, 0, 1, 5 gives 1015, and a leading 0
        // does not count toward the four digits.
        this.enteredNumber = this.enteredNumber * 10 + GameCanvasBase.pressedDigit();
        if (this.enteredNumber < 1000) {
            return;
        }
        this.numberEntry = false;
        // 1001 to 1030 ask for stage 1 to 30 in the game, unless that is the current stage.
        if (this.enteredNumber >= 1001 && this.enteredNumber <= 1030) {
            if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null) {
                if (this.enteredNumber - 1000 != MahjongCanvas.stage) {
                    MahjongCanvas.gameScreen.applyCheat(this.enteredNumber, this.enteredNumber - 1000);
                }
            }
            return;
        }
        switch (this.enteredNumber) {
            default: {
                break;
            }
            case 3000: {
                // Empties the stored user name and saves it at once as record 13.
                PlayerName.userName.setLength(0);
                saveData((byte)13);
                break;
            }
            case 2005: {
            	MahjongCanvas.showFps = !MahjongCanvas.showFps;
            	break;
            }
            case 2006: {
            	MahjongCanvas.showMemory = !MahjongCanvas.showMemory;
            	break;
            }
            case 2007: {
            	System.gc();
            	break;
            }
            case 2008: {
                if (MahjongCanvas.state != 2) {
                    break;
                }
                if (MahjongCanvas.gameScreen == null) {
                    break;
                }
                // Moves on to the next stage unless the current one is the last, 30.
                if (MahjongCanvas.stage != 30) {
                    MahjongCanvas.gameScreen.applyCheat(2008, MahjongCanvas.stage + 1);
                }
                break;
            }
            case 2009: {
            	if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null) {
            		MahjongCanvas.gameScreen.applyCheat(2009, -1);
            	}
            	break;
            }
            case 2012: {
            	if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null) {
            		MahjongCanvas.gameScreen.applyCheat(2012, 0);
            	}
            	break;
            }
            case 2013: {
            	if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null) {
            		MahjongCanvas.gameScreen.applyCheat(2013, 5);
            	}
            	break;
            }
            case 2014: {
                if (MahjongCanvas.state != 2) {
                    break;
                }
                // Aims at the next multiple of five, capped at 30. Stage 12 gives target 15 with
                // offset 2; stage 10 has offset 0 and nothing happens.
                int target = MahjongCanvas.stage / 5 * 5 + 5;
                final int offset = MahjongCanvas.stage % 5;
                if (target > 30) {
                	target = 30;
                }
                if (MahjongCanvas.gameScreen != null && MahjongCanvas.stage != 30 && offset != 0) {
                    MahjongCanvas.gameScreen.applyCheat(2014, target);
                }
                break;
            }
            case 2116: {
                if (MahjongCanvas.state == 2 && MahjongCanvas.gameScreen != null && MahjongCanvas.stage != 30) {
                	MahjongCanvas.gameScreen.applyCheat(2116, 0);
                }
                break;
            }
        }
    }
    
    /**
     * Requires the midlet passed to the constructor to be a Gamelet; the cast fails otherwise.
     */
    public static void exitMidlet() {
    	((Gamelet)MahjongCanvas.midlet).exit();
    }
    
    static {
        // Defaults before any record is loaded. state is not set here and stays 0, so the
        // constructor's setState(6) always runs its transition.
        MahjongCanvas.instance = null;
        MahjongCanvas.stage = 1;
        MahjongCanvas.subStage = 1;
        MahjongCanvas.maxStage = 1;
        MahjongCanvas.hintsEnabled = false;
        MahjongCanvas.autoPlay = false;
        MahjongCanvas.replayReady = false;
        MahjongCanvas.themeIndex = 224;
        MahjongCanvas.mode = 1;
        MahjongCanvas.gameSpeed = 1;
        MahjongCanvas.hintsTextId = 148;
        MahjongCanvas.renderPhase = 0;
        MahjongCanvas.lastRenderPhase = 0;
        MahjongCanvas.menuScreen = null;
        MahjongCanvas.gameScreen = null;
        MahjongCanvas.lastDrawnIndex = -1;
        MahjongCanvas.idleFrames = 0;
        MahjongCanvas.loadCounter = 0;
        MahjongCanvas.kindsOnBoard = null;
        MahjongCanvas.random = new Random();
        MahjongCanvas.menuReady = false;
        MahjongCanvas.demoMode = false;
        // Both arrays hold 30 entries, matching the 30-entry loops in saveData and loadData.
        MahjongCanvas.scoreSlots = new int[30];
        MahjongCanvas.freePlayScores = new int[30];
        MahjongCanvas.pendingAction = -1;
        MahjongCanvas.cachedScores = null;
        defaultNames = new String[] { "Ava", "Ben", "Cleo", "Dev", "Eli R" };
        MahjongCanvas.languageIndex = 0;
        MahjongCanvas.optionsLoaded = false;
        MahjongCanvas.resumePending = false;
        MahjongCanvas.resuming = false;
        MahjongCanvas.musicEnabled = true;
        MahjongCanvas.screenCleared = false;
        MahjongCanvas.hasCatalogUrl = false;
        MahjongCanvas.operatorCommunity = false;
        MahjongCanvas.lastInputA = -1;
        MahjongCanvas.lastInputB = -1;
        MahjongCanvas.pauseRequested = false;
        MahjongCanvas.timeLimit = 1000;
        MahjongCanvas.profileNames = new String[3];
        MahjongCanvas.menuOpened = false;
        MahjongCanvas.hintRequested = false;
        // Slot 0 means no slot chosen, so records 4 and 5 are skipped until a slot is set or a
        // resume begins.
        MahjongCanvas.saveSlot = 0;
        MahjongCanvas.canvasReady = false;
        MahjongCanvas.soundOn = false;
        MahjongCanvas.showMemory = false;
        MahjongCanvas.showFps = false;
        MahjongCanvas.sizeKnown = false;
        MahjongCanvas.paused = false;
        MahjongCanvas.memoryText = new StringBuffer();
        MahjongCanvas.fpsText = new StringBuffer();
        MahjongCanvas.running = false;
        MahjongCanvas.boardDefaulted = false;
        MahjongCanvas.slowFrames = 0;
    }
}

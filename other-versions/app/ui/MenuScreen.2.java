/*
 * Drives a menu and progress screen on top of GameBase: it formats status text, advances an unlock
 * counter, maps state changes and key presses to screens or sections, builds dialogs, lays out
 * wrapped text and draws header labels, soft keys and a cursor. Progress lives in unlockedCount,
 * entryCount, cursorLimit, currentLevel and pageIndex. onTimerTick moves these fields forward, and
 * updateMenuState and buildOptionList read them. Stashed state data moves from the state 7 branch
 * of handleStateChange to its state 8/12 branch. layoutText sets dirtyLayout so that the teardown
 * branch knows a scroll area needs releasing. The same teardown drops most asset and table
 * references together.
 */
package app.ui;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase implements Runnable {
    /**
     * Static, so every instance sees the same value; a single command string flips it in
     * handleCommand.
     */
    private static boolean forcedValid;
    private MenuItem borderTiles;
    private byte[] handSlotY;
    private short[] handCards;
    private MenuItem textFont;
    private Image backImage;
    private int hudTestMode;
    /**
     * Set to null with the other card tables in the teardown branch of handleStateChange.
     */
    private byte[] initialCardCounts;
    /**
     * Compared with -1 in buildResultView to choose the dialog slot and whether detailCommand is
     * attached.
     */
    private int pendingState;
    private char[][] hintLabels;
    private int labelCount;
    private char[][] scoreHelpText;
    private char[][] altHelpText;
    private int currentMode;
    private byte[] cachedBytes;
    private char[][] entries;
    private int[] cachedInts;
    private byte[] bonusCardCounts;
    private byte[] cardX;
    private byte[] cardY;
    /**
     * Reset to zero each time buildOptionList opens a dialog.
     */
    private int cellYCount;
    private byte[] cardSuit;
    private byte[] cardState;
    private boolean animating;
    private int attempts;
    private int clockValue;
    private byte[] handSlotX;
    private int bottomY;
    private byte[] history;
    private int[] rowIds;
    private int[] rowAlpha;
    private int[] animFromX;
    private int[] animFromY;
    private int[] animToX;
    private int[] animToY;
    private int[] animType;
    private int[] animProgress;
    private int[] animSprite;
    private int[] animDuration;
    private int[] scoreTable;
    private int[] slotCounts;
    private int[] bestTable;
    private MenuItem animator;
    private MenuItem cardSpriteB;
    private MenuItem cardSpriteC;
    private boolean cursorBlinkOn;
    private Image overlayImage;
    private boolean dropping;
    private boolean boardEmpty;
    private int blinkTimer;
    private int borderWidth;
    private short[] answerShorts2;
    private int[] answerInts;
    private short[][] shortGrid;
    private Random random;
    private byte[] answerBytes;
    private int frameIndex;
    private int[] answerIndexes;
    private boolean[] flagsA;
    private boolean[] flagsB;
    private int fallbackMode;
    private boolean[] flagsC;
    private byte[] bitmap;
    private int[] markIndexes;
    private int textPanelWidth;
    private int textPanelHeight;
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int[] itemX;
    private int[] itemY;
    private int[] itemW;
    private int[] itemH;
    private char[][] titleLines;
    private char[][] levelLines;
    private char[][] scoreLines;
    private char[][] bonusLines;
    private char[][] totalLines;
    private char[][] recordLines;
    private char[][] labelLines;
    private char[][] multiplierLines;
    private char[][] hintLines;
    private char[][] rankLines;
    private int[] choices;
    private boolean[] answerFlagsA;
    private boolean[] answerFlagsB;
    private char[][] extraTexts;
    private int textWidth;
    private int columnWidth;
    private int duration;
    /**
     * Set to true only after the teardown branch has released assets and called unloadData.
     */
    private boolean exitRequested;
    private boolean animating3;
    public int selectedIndex;
    public char[][] screenTexts;
    public Image bannerImage;
    public Image splashImage;
    public boolean enabled;
    public int menuAction;
    public int auxValue;
    /**
     * Grows by one on each matching timer tick, and can pass entryCount. handleCommand can also
     * set it straight to entryCount.
     */
    public int unlockedCount;
    public int[] scores;
    public int defaultState;
    public boolean locked;
    public int pageIndex;
    public int entryCount;
    public int currentLevel;
    /**
     * Kept at or above unlockedCount by onTimerTick, so it only moves up there.
     */
    public int cursorLimit;
    public boolean visible;
    public boolean active;
    public int[] answerScores;
    public boolean boardReady;
    public MenuItem overlayItem;
    public char[][] helpText;
    public char[][] titleText;
    public MenuItem font;
    public MenuItem alternateFont;
    public MenuItem cursorSprite;
    public MenuItem altRenderer;
    public MenuItem boardSprite;
    public Object extraRefA;
    public Object extraRefB;
    public Object detailCommand;
    public char[] inputBuffer;
    public MenuItem sprites;
    public boolean cardsReady;
    public int anchorX;
    public int anchorY;
    public int tileMarginY;
    public int state;
    public char[][] buttonLabels;
    /**
     * Hold stateDataA and stateDataB from the moment handleStateChange leaves state 7 with key 8
     * or 12, and are put back when state 8 or 12 is handled.
     */
    public Object savedStateDataA;
    public Object savedStateDataB;
    public boolean dirty;
    public int[] cardOrder;
    /**
     * Set by layoutText after initScroll; the teardown branch calls releaseScroll only while it is
     * true, then clears it.
     */
    public boolean dirtyLayout;
    public boolean redrawPending;

    /**
     * Builds the value, screenTexts entry 80, the label, screenTexts entry 79 and the suffix, with
     * single spaces between the parts after the first. A null label throws NullPointerException at
     * label.length.
     */
    public final char[] formatStatusLine(int value, char[] label, int suffix) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        buffer.append(getText(80, screenTexts, 1));
        buffer.append(" ");
        StringBuffer labelBuffer = new StringBuffer();
        // A label longer than six chars is cut to its first six and followed by titleText entry
        // 32, so "ABCDEFGH" becomes "ABCDEF" plus that entry. A label of six or fewer chars is
        // copied whole, and an empty one adds nothing between its two spaces.
        if (label.length > 6) {
            labelBuffer.append(label, 0, 6);
            labelBuffer.append(getText(32, titleText, 0));
        } else {
            labelBuffer.append(label, 0, label.length);
        }
        buffer.append(labelBuffer.toString().toCharArray());
        buffer.append(" ");
        buffer.append(getText(79, screenTexts, 1));
        buffer.append(" ");
        buffer.append(suffix);
        return buffer.toString().toCharArray();
    }

    /**
     * Acts only when index is the last unlocked entry: with unlockedCount 3, only index 2 does
     * anything. The visible flag it sets is read once by updateMenuState, which then picks code
     * 55.
     */
    public final void onTimerTick(int index) {
        if (index == unlockedCount - 1) {
            visible = true;
            // Once the counter has reached entryCount, it still goes up, and when not online the
            // input buffer is inserted with defaultState. The buffer is then replaced by an empty
            // array, so a later insert starts from nothing.
            if (this.unlockedCount >= entryCount) {
                unlockedCount++;
                if (!isOnlineMode()) {
                    this.selectedIndex = insertSorted(inputBuffer, defaultState);
                    // A selectedIndex of -1 skips this extra save; the save below still runs when
                    // not suspended.
                    if (selectedIndex != -1 && !suspended) {
                        saveState(-1);
                    }
                }
                inputBuffer = new char[0];
            } else {
                unlockedCount++;
                // Keeps cursorLimit as the highest unlockedCount seen so far.
                if (cursorLimit < this.unlockedCount) {
                    cursorLimit = unlockedCount;
                }
            }
            if (!suspended) {
                saveState(-1);
            }
        }
    }

    /**
     * handleStateChange calls this as updateMenuState(state, key), so keyCode receives the state
     * (9 or 13) and action receives the key. The chosen code always ends in one showScreen call.
     */
    public final void updateMenuState(int keyCode, int action) {
        if (action == 5 || action == 14 || action == 10) {
            animating = false;
        }
        if (action == 5) {
            locked = false;
        }
        int code;
        // The lock check comes first: online, not suspended and locked gives code 56 and clears
        // the lock. Otherwise keyCode 9 gives 48; any other keyCode gives 55 (active and visible),
        // 50 (active only) or 53 (not active).
        if (isOnlineMode() && !suspended && locked) {
            locked = false;
            code = 56;
        } else if (keyCode != 9) {
            // Eight entries per page: unlockedCount 10 gives currentLevel 9 and pageIndex 1. With
            // unlockedCount 0, currentLevel is -1 and pageIndex is 0, because Java integer
            // division truncates toward zero.
            pageIndex = (unlockedCount - 1) / 8;
            currentLevel = unlockedCount - 1;
            if (active) {
                if (visible) {
                    pageIndex = (unlockedCount - 1) / 8;
                    currentLevel = unlockedCount - 1;
                    visible = false;
                    code = 55;
                } else {
                    code = 50;
                }
            } else {
                code = 53;
            }
        } else {
            code = 48;
        }
        showScreen(code);
    }

    /**
     * Dispatches on state, with key narrowing the action inside several branches. Branches that
     * end with return leave stateDataB unchanged; only the 8/12 and 11/15 branches fall to the
     * assignment after the switch.
     */
    public final void handleStateChange(int key, int state) {
        if (state != 2) {
            // Picks 0 to 3: the remainder of nextInt() by 4 lies in -3..3, and abs makes it
            // non-negative. State 2 keeps the previous frame.
            frameIndex = Math.abs(random.nextInt() % 4);
        }
        Object result;
        switch (state) {
            case 2:  // '\002'
                // State 2 applies the sections in this fixed order; section 8 is added only
                // online, just before section 4.
                applySection(16);
                applySection(1);
                applySection(7);
                applySection(2);
                applySection(13);
                applySection(12);
                applySection(0);
                applySection(15);
                applySection(3);
                if (isOnlineMode()) {
                    applySection(8);
                }
                applySection(4);
                return;

            case 3:  // '\003'
                stateDataA = null;
                stateDataB = null;
                // Key 18 clears the state data without reapplying sections 6 and 10.
                if (key != 18) {
                    applySection(6);
                    applySection(10);
                }
                return;

            case 18: // '\022'
                showScreen(2);
                return;

            case 4:  // '\004'
            case 10: // '\n'
            case 14: // '\016'
                // Full teardown happens only for keys 7, 8, 11, 12 and 15; any other key still
                // runs the clearing steps after this block.
                if (key == 7 || key == 8 || key == 12 || key == 15 || key == 11) {
                    // Each release is guarded by its flag, and the flag is cleared right away, so
                    // a second teardown does not release the scroll or timer twice.
                    if (dirtyLayout) {
                        releaseScroll();
                        dirtyLayout = false;
                    }
                    if (cardsReady) {
                        MenuItem.releaseTimer(clockValue);
                        cardsReady = false;
                    }
                    char[][] empty = null;
                    borderTiles = null;
                    sprites = null;
                    helpText = empty;
                    buttonLabels = empty;
                    animator = null;
                    cardSpriteB = null;
                    cardSpriteC = null;
                    flagsA = null;
                    answerShorts2 = null;
                    answerInts = null;
                    answerBytes = null;
                    answerIndexes = null;
                    // Each row is set to null inside the array as well, so the rows lose this
                    // reference even if something else still holds the outer array.
                    if (shortGrid != null) {
                        for (int row = 0; row < shortGrid.length; row++) {
                            shortGrid[row] = null;
                        }
                    }
                    shortGrid = null;
                    rowAlpha = null;
                    flagsB = null;
                    rowIds = null;
                    flagsC = null;
                    bitmap = null;
                    history = null;
                    markIndexes = null;
                    animFromX = null;
                    animFromY = null;
                    animProgress = null;
                    animDuration = null;
                    animSprite = null;
                    animToX = null;
                    animToY = null;
                    animType = null;
                    scoreTable = null;
                    slotCounts = null;
                    bestTable = null;
                    titleLines = empty;
                    levelLines = empty;
                    scoreLines = empty;
                    bonusLines = empty;
                    totalLines = empty;
                    recordLines = empty;
                    labelLines = empty;
                    multiplierLines = empty;
                    hintLines = empty;
                    rankLines = empty;
                    cardOrder = null;
                    choices = null;
                    initialCardCounts = null;
                    bonusCardCounts = null;
                    cardX = null;
                    cardY = null;
                    cardSuit = null;
                    cardState = null;
                    handSlotX = null;
                    handSlotY = null;
                    handCards = null;
                    answerFlagsA = null;
                    answerFlagsB = null;
                    extraTexts = empty;
                    backImage = null;
                    itemX = null;
                    itemY = null;
                    itemW = null;
                    itemH = null;
                    // Runs only after the references above are dropped, then marks the exit
                    // request before compact().
                    unloadData();
                    exitRequested = true;
                    compact();
                }
                stateDataA = null;
                stateDataB = null;
                applySection(4);
                applySection(6);
                applySection(10);
                return;

            case 5:  // '\005'
                // For state 5 the board sprite animation and blink timer are reset first, then the
                // key picks the screen. Key 3 drops the overlay and plays effect 0 before screen
                // 4. Keys 4 and 6 go to screen 5, and keys 9 and 13 set play mode 1 before screen
                // 5. Key 2 goes to screen 1 when savedSlot is set, otherwise to screen 0. Keys 16,
                // 17 and 18 go to screen 6, screen 1 and fallbackMode. Other keys do nothing.
                boardSprite.setAnimation(0, 0, 0, true);
                blinkTimer = 0;
                if (key == 3) {
                    overlayImage = null;
                    playEffect(0, 0);
                    showScreen(4);
                    return;
                }
                if (key == 6) {
                    showScreen(5);
                    return;
                }
                if (key == 4) {
                    showScreen(5);
                    return;
                }
                if (key != 9) {
                    if (key == 13) {
                        setPlayMode(1);
                        showScreen(5);
                        return;
                    }
                    if (key != 2) {
                        if (key == 16) {
                            showScreen(6);
                            return;
                        }
                        if (key == 17) {
                            showScreen(1);
                            return;
                        }
                        if (key == 18) {
                            showScreen(fallbackMode);
                        }
                    } else if (savedSlot != -1) {
                        showScreen(1);
                    } else {
                        showScreen(0);
                    }
                } else {
                    setPlayMode(1);
                    showScreen(5);
                }
                return;

            case 6:  // '\006'
                showScreen(10);
                return;

            case 7:  // '\007'
                boardSprite.setAnimation(0, 0, 0, true);
                blinkTimer = 0;
                // Keys 8, 12, 11 and 15 lead to screen 44. Only 8 and 12 first stash the state
                // data, mark dirty, stop running and reset input, so that states 8/12 can restore
                // it.
                if (key == 8 || key == 12 || key == 11 || key == 15) {
                    if (key == 12 || key == 8) {
                        savedStateDataA = stateDataA;
                        savedStateDataB = stateDataB;
                        dirty = true;
                        running = false;
                        resetInput();
                    }
                    showScreen(44);
                }
                return;

            case 9:  // '\t'
            case 13: // '\r'
                setPlayMode(0);
                playEffect(1, 0);
                // Arguments are passed swapped: the state goes in as keyCode and the key as
                // action.
                updateMenuState(state, key);
                return;

            case 8:  // '\b'
            case 12: // '\f'
                // Keys 11 and 15 reset the game in play mode 1. Key 7 switches to play mode 0 and
                // puts entry 7 of the three tables back to fixed values.
                if (key == 11 || key == 15) {
                    resetGame();
                    setPlayMode(1);
                } else if (key == 7) {
                    setPlayMode(0);
                    // scoreTable is null after teardown; slotCounts and bestTable are written
                    // under the same check, so they are expected to be set whenever scoreTable is.
                    if (scoreTable != null) {
                        scoreTable[7] = 1;
                        slotCounts[7] = 0;
                        bestTable[7] = 4000;
                        cursorBlinkOn = false;
                    }
                }
                // Puts back the data stashed when state 7 ended with key 8 or 12; result becomes
                // stateDataB after the switch.
                stateDataA = savedStateDataA;
                result = savedStateDataB;
                break;

            case 11: // '\013'
            case 15: // '\017'
                // Key 7 skips all reloading, but both state data fields are still cleared below.
                if (key != 7) {
                    reloadTexts();
                    releaseScroll();
                    // Keys 9 and 13, or key 5 on first launch, also drop cached data, text tables
                    // and the banner, reload the splash image and then load the texts a second
                    // time.
                    if (key == 9 || key == 13 || isFirstLaunch() && key == 5) {
                        cachedBytes = null;
                        cachedInts = null;
                        char[][] empty = null;
                        entries = empty;
                        hintLabels = empty;
                        screenTexts = empty;
                        bannerImage = null;
                        splashImage = MenuItem.loadImage("/splash.png");
                        reloadTexts();
                    }
                    applySection(9);
                    applySection(14);
                    applySection(5);
                    applySection(11);
                }
                result = null;
                stateDataA = null;
                break;

            case 16: // '\020'
            case 17: // '\021'
                applySection(0);
                applySection(4);
                applySection(6);
                return;

            default:
                return;
        }
        // Reached only by the 8/12 and 11/15 branches.
        stateDataB = result;
    }

    public final void handleCommand(String s) {
        // The screen is read once here; the unlock-all command checks this value.
        int stage = currentScreen();
        // command strings are compared by identity
        if (s != "#4283") {
            if (s == "#2687") {
                int mode = currentMode;
                // This command acts only on screens 8 and 12. Mode 5 finishes the round. Mode 1
                // with state 0 sets dropping, which applyMode(9) later reads to pick effect 2.
                if (currentScreen() == 8 || currentScreen() == 12) {
                    if (mode == 5) {
                        finishRound();
                        return;
                    }
                    if (currentMode == 1 && state == 0) {
                        dropping = true;
                        // With fewer than two attempts and no hints used, two picked choices are
                        // added; otherwise 20 points are added instead.
                        if (attempts < 2 && hintsUsed == 0) {
                            addChoice(pickChoice());
                            addChoice(pickChoice());
                        } else {
                            addPoints(20);
                        }
                        scoreTable[4] = 2;
                        applyMode(4);
                        return;
                    }
                }
            } else if (s != "#3673") {
                if (s == "#4343") {
                    // Cycles 0, 1, 2, then back to 0, and marks the screen dirty.
                    hudTestMode++;
                    if (hudTestMode > 2) {
                        hudTestMode = 0;
                    }
                    dirty = true;
                    return;
                }
                if (s == "#7879") {
                    fillBlankLines();
                    return;
                }
                if (s == "#3000") {
                    pendingMessage = null;
                    saveState(-1);
                    return;
                }
                // Only on stage 5: sets both the cursor limit and the unlock counter to
                // entryCount, then saves unless suspended.
                if (s == "#7867" && stage == 5) {
                    cursorLimit = entryCount;
                    unlockedCount = entryCount;
                    if (!suspended) {
                        saveState(-1);
                        return;
                    }
                }
            } else {
                // Sets boardEmpty, which applyMode(9) reads to choose effect 3 when dropping is
                // false.
                if (currentMode == 1 && state == 0) {
                    boardEmpty = true;
                    applyMode(4);
                    return;
                }
            }
        } else {
            boolean flag;
            // Flips the static flag: true becomes false and false becomes true.
            if (forcedValid) {
                flag = false;
            } else {
                flag = true;
            }
            forcedValid = flag;
        }
    }

    /**
     * Acts only on stages 5, 6, 9 and 13. Key 3 releases the alternate font; outside first launch
     * it shows screen 5. On first launch it resets items, sets active and boardReady, and switches
     * to mode 15. Key 4 shows screen 3.
     */
    public final void handleKeyAction(int key) {
        int stage = currentScreen();
        if (stage == 5 || stage == 6 || stage == 9 || stage == 13) {
            switch (key) {
                case 3:  // '\003'
                    MenuItem.release(alternateFont);
                    alternateFont = null;
                    if (!isFirstLaunch()) {
                        showScreen(5);
                        return;
                    }
                    resetItems();
                    active = true;
                    boardReady = true;
                    switchMode(15);
                    return;

                case 4:  // '\004'
                    showScreen(3);
                    return;
            }
            // Online only: key 28 closes the dialog and opens the view chosen by menuAction.
            // Values not listed only close the dialog.
            if (isOnlineMode()) {
                switch (key) {
                    case 28: // '\034'
                        closeDialog();
                        switch (menuAction) {
                            case 0:  // '\0'
                                openMainMenu();
                                return;

                            case 3:  // '\003'
                                openOptions();
                                return;

                            case 29: // '\035'
                                openScores(-1);
                                return;

                            case 31: // '\037'
                            case 32: // ' '
                                openHelp(-1);
                                return;

                            case 36: // '$'
                                openAbout();
                                return;

                            case 56: // '8'
                                openResults();
                                return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts only on stages 5 and 6. Keys 3 and 4 flip enabled and rebuild the menu.
     */
    public final void handleKeyRepeat(int key) {
        int stage = currentScreen();
        if (stage == 5 || stage == 6) {
            if (key != 4) {
                if (key == 3) {
                    boolean flag;
                    if (!enabled) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    enabled = flag;
                    buildMenu(key);
                    return;
                }
                if (key == 1) {
                    // Each key 1 counts labelCount down and rebuilds while it is still positive.
                    // The press that brings it to zero or below goes through the continue check:
                    // from 1 it drops to 0 and continues.
                    labelCount--;
                    if (labelCount > 0) {
                        buildMenu(key);
                        return;
                    }
                    if (canContinue(-1)) {
                        // Online with pending items shows screen 29. Online with none sets stage
                        // 29/34 and starts the scheduler with this Runnable. Offline switches to
                        // mode 3. If continuing is not allowed, screen 27 is shown.
                        if (isOnlineMode()) {
                            if (getPendingItems(false) != null && getPendingItems(false).length != 0) {
                                showScreen(29);
                            } else {
                                setStage(29, 34);
                                scheduler.start(this);
                            }
                        } else {
                            switchMode(3);
                        }
                    } else {
                        showScreen(27);
                    }
                }
            } else {
                boolean flag;
                if (enabled) {
                    flag = false;
                } else {
                    flag = true;
                }
                enabled = flag;
                buildMenu(key);
            }
        }
    }

    /**
     * Runs side effects for the new mode and only then stores it in currentMode, so the checks
     * here still see the old mode.
     */
    private void applyMode(int mode) {
        if (mode != 5) {
            if (mode == 9) {
                int code;
                // Effect 2 when dropping, effect 3 when not dropping but boardEmpty, no effect
                // when neither is set.
                if (!dropping) {
                    if (boardEmpty) {
                        code = 3;
                        playEffect(code, 1);
                    }
                } else {
                    code = 2;
                    playEffect(code, 1);
                }
                // While dropping and the board is not ready, scrolls to the anchor shifted by
                // offsetY and saves unless suspended.
                if (dropping && !boardReady) {
                    scrollTo(anchorX, anchorY + offsetY, false);
                    if (!suspended) {
                        saveState(-1);
                    }
                }
            } else if (!animating3 && mode == 3 || mode == 12) {
                playEffect(6, 0);
            } else {
                animating3 = false;
            }
        } else {
            stopAnimation();
        }
        this.currentMode = mode;
    }

    /**
     * With pendingState -1 the dialog uses slot -3 and no detail; any other value uses slot -1 and
     * attaches detailCommand. The dialog shows screenTexts entry 86 and gets a 60000 timeout.
     */
    public final MenuItem buildResultView() {
        int slot;
        if (pendingState != -1) {
            slot = -1;
        } else {
            slot = -3;
        }
        Object detail;
        if (pendingState == -1) {
            detail = null;
        } else {
            detail = detailCommand;
        }
        openDialog(28, -3, null, -3, slot, null, detail);
        setDialogText(28, 0, getText(86, screenTexts, 1), (char[][]) null, -1);
        MenuItem item = getDialog();
        item.setTimeout(60000);
        return item;
    }

    private MenuItem buildOptionList(Object first, int row, int kind, Object second, int extra) {
        // Reads scores when boardReady, otherwise answerScores; currentLevel must be a valid index
        // into whichever array is chosen.
        int[] values = answerScores;
        if (boardReady) {
            values = scores;
        }
        char[][] lines;
        // A non-zero value is wrapped into hintLabels entry 198 with the number as the inserted
        // line. The wrap width is screenWidth minus twice borderWidth, e.g. 240 - 2*8 = 224. Zero
        // leaves scoreHelpText null.
        if (values[currentLevel] != 0) {
            char[][] valueLines = new char[][] {Integer.toString(values[currentLevel]).toCharArray()};
            lines = GameBase.wrapText(font, getText(198, hintLabels, 4), screenWidth - 2 * borderWidth, valueLines);
        } else {
            lines = null;
        }
        scoreHelpText = lines;
        char[][] altLines;
        // Alternate help is built only for kind 51 with currentLevel below unlockedCount, using
        // defaultState as the inserted value.
        if (kind == 51 && currentLevel < unlockedCount) {
            char[][] altValue = new char[][] {Integer.toString(defaultState).toCharArray()};
            altLines = GameBase.wrapText(font, getText(197, hintLabels, 4), screenWidth - 2 * borderWidth, altValue);
        } else {
            altLines = null;
        }
        altHelpText = altLines;
        cellYCount = 0;
        openDialog(kind, 1, null, row, extra, first, second);
        setDialogText(kind, 0, new char[0], (char[][]) null, -1);
        MenuItem item = getDialog();
        // Tags the dialog with currentLevel so the level can be read back from the item.
        item.setTag(new Integer(currentLevel));
        return item;
    }

    public final void layoutText(int key, char[][] sourceTexts, int mode, char[][] extraSource) {
        // The panel is screenWidth less twice duration wide and starts at half the screen height.
        // The text width leaves 4 + 8 pixels of inner margin.
        textPanelWidth = screenWidth - (duration << 1);
        textPanelHeight = screenHeight >> 1;
        int innerWidth = textPanelWidth - 4 - 8;
        int halfH = textPanelHeight;
        char[] text = getText(key, sourceTexts, mode);
        textWidth = innerWidth;
        // The text column height removes 4 plus twice the non-negative tile margin. Example:
        // height 160 with margin 2 gives 152.
        columnWidth = halfH - 4 - (Math.max(0, getTileMarginY()) << 1);
        // Row pitch is bottomY + 3. If more than three rows fit, the column is cut to exactly
        // three rows: with bottomY 12 the pitch is 15, 152/15 = 10 > 3, so columnWidth becomes 45
        // and the height 45 + 4 + 4 = 53.
        if (columnWidth / (bottomY + 3) > 3) {
            columnWidth = (bottomY + 3) * 3;
            halfH = columnWidth + 4 + (Math.max(0, getTileMarginY()) << 1);
        }
        extraTexts = GameBase.wrapText(textFont, text, textWidth, extraSource);
        initScroll(columnWidth, extraTexts.length, bottomY + 3, 0, true);
        // Tells the teardown in handleStateChange that a scroll area exists and must be released.
        dirtyLayout = true;
        int length = extraTexts.length;
        // When every wrapped line fits, the panel shrinks to the lines; the trailing 3-pixel gap
        // is dropped. Two lines at pitch 15 with margin 2 give 2*15 - 3 + 8 = 35.
        if (getVisibleRows() >= length) {
            halfH = length * (bottomY + 3) - 3 + (4 + (Math.max(0, getTileMarginY()) << 1));
        }
        textPanelHeight = halfH;
        playEffect(10, 1);
        // Mode 5 sets state 1, which turns off the clip test in drawCursor.
        if (mode == 5) {
            state = 1;
        }
    }

    public final void drawHeader(Graphics graphics, char[] left, char[] right) {
        int textHeight = font.getHeight();
        // Both sizes come from the shared frame table at the cursor sprite's frame offset: entry
        // +3 is used as the bar height and entry +2 as its width.
        short leftW = MenuItem.frameData[cursorSprite.getFrameInfo()[2] + 35 + 3];
        short rightW = MenuItem.frameData[cursorSprite.getFrameInfo()[2] + 35 + 2];
        // Centres the text vertically in the bottom bar: screenHeight 320, bar 20 and text 10 give
        // 320 - 10 - 5 = 305.
        int top = screenHeight - leftW / 2 - textHeight / 2;
        graphics.setColor(16777215);
        if (left != null) {
            cursorSprite.drawFrame(graphics, 5, 5, 0, screenHeight - leftW);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the x worked out here centres the
            // label inside the left box.
            font.drawChars(graphics, left, 0, left.length, rightW / 2 - font.charsWidth(left, 0, left.length) / 2, top, 20);
        }
        if (right != null) {
            // The right box sits flush with the right edge, and its label is centred inside the
            // same box width.
            cursorSprite.drawFrame(graphics, 5, 5, screenWidth - rightW, screenHeight - leftW);
            font.drawChars(graphics, right, 0, right.length, screenWidth - rightW / 2 - font.charsWidth(right, 0, right.length) / 2, top, 20);
        }
    }

    /**
     * Matches key against the first char of titleText entries 1 to 7, giving ids 15, 19, 21, 22,
     * 20, 18 and 14; no match keeps 13. The earliest matching entry wins when two entries share a
     * first char.
     */
    public final void drawSoftKey(Graphics graphics, char key, int x, int y) {
        int keyId = 13;
        if (key != getText(1, titleText, 0)[0]) {
            if (key != getText(2, titleText, 0)[0]) {
                if (key != getText(3, titleText, 0)[0]) {
                    if (key != getText(4, titleText, 0)[0]) {
                        if (key != getText(5, titleText, 0)[0]) {
                            if (key != getText(6, titleText, 0)[0]) {
                                if (key == getText(7, titleText, 0)[0]) {
                                    keyId = 14;
                                }
                            } else {
                                keyId = 18;
                            }
                        } else {
                            keyId = 20;
                        }
                    } else {
                        keyId = 22;
                    }
                } else {
                    keyId = 21;
                }
            } else {
                keyId = 19;
            }
        } else {
            keyId = 15;
        }
        // Frame 54 and the key id are both drawn at x less half the frame width taken from the
        // frame table, so the key appears centred on x.
        short w = MenuItem.frameData[altRenderer.getFrameInfo()[2] + 378 + 2];
        altRenderer.drawFrame(graphics, 54, -1, x - w / 2, y);
        draw(graphics, x - w / 2, y, keyId, 10, false, false, false, true);
    }

    public final void drawCursor(Graphics graphics, int x, int y) {
        boolean inRange = true;
        // The clip test runs only while not dirty and in state 0; otherwise the cursor is always
        // drawn.
        if (!dirty && state == 0) {
            inRange = rectContains(clipLeft, clipRight, clipTop, clipBottom, x, y, getGridSpanY(), getGridSpanX());
        }
        if (inRange) {
            sprites.drawFrame(graphics, 181, -1, x, y);
        }
    }

}

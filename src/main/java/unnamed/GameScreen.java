/*
 * Runs one board of a layered tile-matching game: loads a layout, assigns tile types by shuffling
 * or by a random removal solver, centres the board, then each frame moves a cursor, pairs tiles
 * and animates the result. The state field picks what update and paint do: 1 and 2 take input, 22
 * to 24 animate matches, pieces and undo, 19 sweeps a finished board, 35 repeats undo and 26
 * flashes a hint. The board arrays are static and indexed [column][row][depth]; twelve slot
 * records hold positions such as the cursor and both selections. startLevel must run first, as it
 * allocates the board and undo buffers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    /**
     * Pending help or menu action. update turns -1 and -2 into a stage-specific code from
     * helpActionForStage. A positive value opens the menu and dims play, and 0 means normal play.
     * handleInput also stores a tile type here before opening the menu, and helpTextId maps that
     * value to a text id.
     */
    public static int currentAction = -1;

    /**
     * Highest depth scanned per [column][row], or -1 for an empty stack. loadLevel sets every
     * entry to levelDepth - 1, and resizeBoard moves entries along with their columns.
     */
    public static byte[][] stackHeights;
    /**
     * Tile type per [column][row][depth]: 0 is empty and a positive value is a live tile.
     * shuffleBoard and solveStep use negative values to mark tiles as unassigned or removed, and
     * solveStep uses 45 as an untyped placeholder; both restore the signs before returning.
     */
    public static byte[][][] cells;
    /**
     * Screen x of each column's left edge, filled by startLevel as originX + index * cellWidth and
     * shifted by resizeBoard. rowY does the same for rows, and depthOffset holds the per-layer
     * pixel shift depth * tileW.
     */
    public static short[] columnX;
    public static short[] rowY;
    public static short[] depthOffset;

    public int state;
    public int previousState = -1;

    /**
     * Types of the previous match. applyMove compares against them for the 25-point bonus, and
     * applyUndoStep restores them from the entry below the one it pops.
     */
    public static byte lastMatchFirst;
    public static byte lastMatchSecond;

    /**
     * Frame counter for the running animation; paintMoveFrames divides the path by animSteps, and
     * state 26 ends after 20 ticks.
     */
    private int animTick;
    private int tickLimit;
    /**
     * In state 19 this grows by 2 per frame and releases the next sweep step at 8, so each cleared
     * pair is held for four frames.
     */
    private int pauseCounter;

    public boolean needsRedraw;
    public boolean animDone = false;
    public boolean animating = false;

    /**
     * Column recorded by startMove when the second tile is type 62; state 24 passes it to
     * resizeBoard(true, ...) to insert a column there.
     */
    private int quakeColumn;

    /**
     * levelCols + 4 as loaded: the first dimension of cells and stackHeights. It leaves four spare
     * columns that resizeBoard can grow into and that mirrored layouts may use.
     */
    public static int paddedWidth;
    public boolean inMenu = false;
    public boolean gameOver = false;
    public boolean paused = false;

    /**
     * Twelve slot records share an index across these four arrays, and -1 in all four means
     * cleared. In the code, 0, 1 and 2 record the move being animated, 3 is the cursor tile, 4 the
     * first selection and 5 a copy-or-swap choice. Slots 7, 9 and 10 are copies taken in
     * applyMove, and 11 holds an uncovered type-67 tile awaiting automatic removal.
     */
    public byte[] slotCol = new byte[12];
    public byte[] slotRow = new byte[12];
    public byte[] slotDepth = new byte[12];
    public byte[] pieceTypes = new byte[12];

    /**
     * Undo entries are four shorts: the first cell and the second cell (both from encodeCell), a
     * type word first << 8 | second, and a value word holding points, a column or a moved-cell
     * count. At 560 shorts the stack holds 140 entries. dirtyCells collects encoded cells for
     * paintCells.
     */
    public static short[] undoStack;
    public static short[] dirtyCells;
    public static int undoCount = 0;
    public static int dirtyCount = 0;

    /**
     * Pixel position of cell (0,0,0). originXCopy is the value resizeBoard shifts by a quarter
     * tile per column change and then copies back to originX.
     */
    public int originX;
    public int originY;
    public int originXCopy;
    /**
     * Board area rectangle from initBoardArea. repaintRegion extends its clip to these edges when
     * a range touches the first or last row or column.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Hint buffers holding up to six entries, with two bytes per coordinate. Piece hints use only
     * index 2i, while pair hints store their two tiles at 2i and 2i + 1. The two index fields
     * rotate through the entries on each hint request.
     */
    private byte[] hintPieceCol;
    private byte[] hintPieceRow;
    private byte[] hintPieceDepth;
    private byte[] hintPairCol;
    private byte[] hintPairRow;
    private byte[] hintPairDepth;
    private byte hintPieceCount;
    private byte hintPairCount;
    private int hintPairIndex;
    private int hintPieceIndex;

    /**
     * Last free tile seen for each counted type during rebuildDirtyList. When a later tile
     * completes a pair, its partner's position is read from here.
     */
    private byte[] colByType;
    private byte[] rowByType;
    private byte[] depthByType;

    /**
     * Set after the first move of a level; the one-second clock in updateState changes timeLeft
     * only once this is true.
     */
    private boolean wasMoving;

    /**
     * Cursor grid position as steered by the keys. Slot 3 can differ from it, because
     * findPlayerCell snaps slot 3 to an occupied neighbouring cell.
     */
    private int playerCol;
    private int playerRow;
    private int playerDepth;
    /**
     * Grid step in pixels, 9 by 11 from the constructor. findPlayerTarget treats a tile as
     * spanning two steps in each direction.
     */
    public int cellWidth;
    public int cellHeight;

    /**
     * Per-type counters used in three ways: the remaining type pool in solveStep, the used-type
     * marks in shuffleBoard, and the occurrence counts of free tiles in rebuildDirtyList.
     */
    private byte[] typeCounts;
    /**
     * Pending repaint rectangle as {fromCol, toCol, fromRow, toRow}. Entry 0 equal to -1 means
     * nothing is pending, and markDirty either starts or enlarges the rectangle.
     */
    private byte[] dirtyRegion;

    /**
     * Frames to wait before the cursor may step again while a direction is held, and the number of
     * frames it has been held, capped at 3. Together they give the accelerating repeat traced in
     * handleInput.
     */
    public static int cursorRepeatDelay;
    public static int cursorHeldTicks;
    public boolean initialized = false;

    /**
     * When true, applyUndoStep also clears the selections, takes back the points and sets the
     * animation endpoints.
     */
    public boolean recordMoves = true;
    public boolean needsRefresh;
    public boolean needsFullRepaint;
    public boolean regionDirty;
    public static int totalScore = 0;
    public static int scoreValue;
    /**
     * Number of available pairs counted by rebuildDirtyList. The HUD shows it and showHint uses it
     * to choose between pair and piece hints. A value of 0 together with isSolved false costs a
     * life.
     */
    public int pendingMoves;
    public int pendingMapCount;
    /**
     * Full timer length in seconds, 570 from initBoardArea; paintTimer scales the bar by timeLeft
     * / maxTime.
     */
    public int maxTime;
    /**
     * Lives carried across levels. Outside replay mode, a time-out or a dead board takes one;
     * reaching 0 ends the game and refills the count to 5.
     */
    public static int livesLeft = 5;
    /**
     * Seconds on the clock. updateState lowers it once per second in countdown mode and raises it
     * when MahjongCanvas.replayReady is set, where paintTimer shows it as minutes and seconds.
     */
    public static int timeLeft;
    public static boolean timerFrozen = false;
    private long lastTimeMillis;
    private int scoreDelta;
    /**
     * Cells touched by a multi-tile effect, up to 36, with moveTypes holding their types at
     * collection time and moveCount giving the length. collectType fills them, and pushUndoEntry
     * and restoreUndo move them to and from the undo stack.
     */
    public byte[] moveCellX;
    public byte[] moveCellY;
    public byte[] moveCellZ;
    public static short[] leftX;
    public static short[] leftY;
    public static short[] rightX;
    public static short[] rightY;
    public int moveCount;
    public byte[] moveTypes;
    public byte[] moveTypes2;
    public int lastMoveCount;
    private int textX;
    private boolean showText;

    /**
     * These hold grid indices after findTilesToClear, for the state-19 sweep. They hold pixel
     * positions after startMove, applyUndoStep and flashHint, for the animations of states 22, 23
     * and 26 to interpolate.
     */
    public int pushFromX;
    public int pushFromY;
    public int pushDepth;
    public int pushToX;
    public int pushToY;
    public int pushToDepth;

    /**
     * Tile types drawn in the two preview boxes at the bottom of the screen; 0 or less draws
     * nothing.
     */
    public int shownLeftType;
    public int shownRightType;
    public StringBuffer hudText;
    public StringBuffer scoreText;
    private int tmpType;
    private int tmpPos;

    public static int levelCols = 0;
    public static int levelRows = 0;
    public static int levelDepth = 0;
    /**
     * Set once a golden tile (43 or 44) takes part in a match; the state-22 paint then moves play
     * to the end-of-level sweep in state 19.
     */
    public static boolean goldenMatched = false;
    public static boolean unsolvable = false;
    /**
     * Level flag read from byte 7 of the level record. When set, tiles that are not free are drawn
     * as coloured backs instead of faces.
     */
    public static boolean hideCoveredFaces = false;
    /**
     * Level flag read from byte 6 of the level record; it makes startLevel use solveStep rather
     * than shuffleBoard.
     */
    public static boolean useSolver = false;
    public boolean hasHighlight = false;
    public int shakeOffset = 0;
    public int shakeStep = 1;
    public boolean levelJustLoaded = false;

    public static boolean levelValid = false;
    /**
     * Size of one tile frame in the sprite sheets (boxW, boxH) and the pixel shift per layer
     * (tileW, tileH); initLayout derives all four.
     */
    public static int boxW = -1;
    public static int boxH = -1;
    public static int tileW = -1;
    public static int tileH = -1;
    /**
     * Top-left corners of the left and right preview boxes.
     */
    public static int shownLeftX = -1;
    public static int shownLeftY = -1;
    public static int shownRightX = -1;
    public static int shownRightY = -1;

    /**
     * Divisor for the animation interpolation in paintMoveFrames; the value 8 is handled with a
     * shift.
     */
    public static int animSteps;
    public static int barHeight = 4;
    public static int barWidth = 81;
    public static int barThickness = 3;
    public static int barX = 0;
    public static int barY = 4;

    public static int topBarHeight;
    public static int bottomBarHeight;
    public boolean firstFrame = false;
    public boolean undoing = false;
    public boolean undoStarted = false;
    public static boolean hintShown = false;
    public static int animFrame = -1;
    public static boolean skipAnim = false;
    public static boolean exitRequested = false;

    public static boolean dimmed = false;
    public static int frameCounter = 0;

    /**
     * Starts with the clip covering the whole screen and a 9 by 11 cell grid, and marks all twelve
     * slots empty. Buffers that depend on the board are created later, by initLayout and
     * startLevel.
     */
    public GameScreen() {
        clipX = 0;
        clipY = 0;
        clipWidth = MahjongCanvas.screenWidth;
        clipHeight = MahjongCanvas.screenHeight;
        cellWidth = 9;
        cellHeight = 11;

        // The loop leaves slots 0 to 11 at -1 in all four arrays, and the text buffers are created
        // on its last pass.
        int i = 0;
        while (true) {
            slotCol[i] = -1;
            slotRow[i] = -1;
            slotDepth[i] = -1;
            pieceTypes[i] = -1;

            i++;

            if (i >= 12) {
                hudText = new StringBuffer();
                scoreText = new StringBuffer();
                return;
            }

        }

    }

    /**
     * Runs once, from the first startLevel. Sprite sheet 7 holds nine frames side by side, so one
     * frame is its width / 9; tileW is that width minus 18, and boxW adds the 18 back to give the
     * frame width. A 243-pixel sheet gives a frame of 27, tileW 9 and boxW 27. Heights follow the
     * same pattern with 22.
     */
    private void initLayout() {
        initialized = true;
        barX = 48;
        firstFrame = true;
        topBarHeight = Assets.images[18].getHeight();
        bottomBarHeight = Assets.images[14].getHeight();
        tileW = (Assets.images[7].getWidth() / 9) - 18;
        tileH = Assets.images[7].getHeight() - 22;
        boxW = 18 + tileW;
        boxH = 22 + tileH;
        // The preview boxes sit 5 pixels either side of the screen centre and 2 pixels above the
        // bottom edge.
        shownLeftX = (MahjongCanvas.screenWidth >> 1) - 5 - boxW;
        shownLeftY = MahjongCanvas.screenHeight - 2 - boxH;
        shownRightX = (MahjongCanvas.screenWidth >> 1) + 5;
        shownRightY = shownLeftY;

        // The board area starts below the top bar and reaches the bottom of the screen.
        initBoardArea(0, topBarHeight, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight - topBarHeight);
    }

    /**
     * Advances one frame. It first settles currentAction: -1 or -2 becomes a stage help code, a
     * positive code runs a menu command, and otherwise play resumes with the soft keys refreshed.
     * If nothing blocks play, it applies any saved soft keys, runs updateState and checks for
     * time-out and lost lives. Otherwise the menu screen gets the frame and the keys are dropped.
     */
    public final void update() {

        boolean shouldUpdateState = false;
        if (currentAction == -1 || currentAction == -2) {
            // Help codes are not looked up in replay mode or when hints are enabled. currentAction
            // then keeps -1 or -2, fails the positive test below and becomes 0.
            if (!MahjongCanvas.replayReady && !MahjongCanvas.hintsEnabled) {
                currentAction = helpActionForStage();
            }

            if (currentAction > 0 && !MahjongCanvas.replayReady && !MahjongCanvas.resumePending) {
                // Soft keys are saved only when none are saved already: 25 on the left, and 96 on
                // the right only while undo entries exist and no undo run is in progress.
                if (MahjongCanvas.lastInputA == -1 && MahjongCanvas.lastInputB == -1) {
                    MahjongCanvas.lastInputA = 25;
                    if (undoCount > 0 && state != 35 && !undoing) {
                        MahjongCanvas.lastInputB = 96;
                    } else {
                        MahjongCanvas.lastInputB = -1;
                    }
                }
                MahjongCanvas.menuScreen.runCommand(24, 12, 1);
            } else {
                currentAction = 0;
                shouldUpdateState = true;
            }
        } else {
            if (MahjongCanvas.resumePending) {
                currentAction = 0;
                shouldUpdateState = true;
            }
            MahjongCanvas.resumePending = false;
            MahjongCanvas.resuming = false;

            if (firstFrame) {
                shouldUpdateState = true;
                firstFrame = false;
            }
        }

        if (shouldUpdateState) {
            MahjongCanvas.lastInputA = 25;
            if (undoCount > 0 && state != 35 && !undoing) {
                MahjongCanvas.lastInputB = 96;
            } else {
                MahjongCanvas.lastInputB = -1;
            }
        }

        if (currentAction <= 0 && !inMenu && !gameOver && !hintShown && !paused && (MahjongCanvas.menuOpened || !MahjongCanvas.hintRequested)) {
            if (MahjongCanvas.lastInputA != -1 || MahjongCanvas.lastInputB != -1) {
                needsRedraw = true;
                GameCanvasBase.setSoftKey(MahjongCanvas.lastInputA, 0);
                GameCanvasBase.setSoftKey(MahjongCanvas.lastInputB, 1);
                MahjongCanvas.lastInputA = -1;
                MahjongCanvas.lastInputB = -1;
            }

            MahjongCanvas.renderPhase = 2;
            updateState();
            // Time-out applies only in countdown mode and during play states 1 and 2. It costs a
            // life, may raise a hint request through saveData, ends the game and runs menu command
            // 41.
            if (!MahjongCanvas.replayReady && timeLeft <= 0 && (state == 1 || state == 2)) {
                if (!MahjongCanvas.replayReady) {
                    livesLeft--;
                    if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 4) != 0) {
                        MahjongCanvas.hintRequested = true;
                    }
                }
                gameOver = true;
                MahjongCanvas.menuScreen.runCommand(41, -1, -1);
            }

            // Running out of lives refills the counter to 5 before command 45 runs, so the next
            // game starts full.
            if (!MahjongCanvas.replayReady && livesLeft == 0) {
                livesLeft = 5;
                gameOver = true;
                MahjongCanvas.menuScreen.runCommand(45, -1, -1);
            }
        } else {
            MahjongCanvas.menuScreen.update();
            GameCanvasBase.clearKeys();
        }
    }

    /**
     * Draws the board and HUD unless inMenu is set, then the menu overlay whenever play is dimmed.
     * The traced block at the top throttles drawing when the countdown has run out in state 1 and
     * LevelScreen.cachedSequence[1] is 3.
     */
    public final void paint(Graphics graphics) {
        if (RuntimeFlags.traceEnabled) {
            if (state == 1 && LevelScreen.cachedSequence[1] == 3 && timeLeft < 1) {
                frameCounter++;
                // Wrapping at 10000, a multiple of 10, keeps the counter bounded without changing
                // the one-in-ten cadence.
                if (frameCounter == 10000) {
                    frameCounter = 0;
                }

                // only every tenth frame gets through
                if (frameCounter % 10 != 0) {
                    return;
                }

                // Both soft keys are read before clearKeys and set again afterwards, so only their
                // assignment survives the clear.
                int temp = GameCanvasBase.getSoftKey(0);
                int tempOption = GameCanvasBase.getSoftKey(1);
                GameCanvasBase.clearKeys();
                GameCanvasBase.setSoftKey(temp, 0);
                GameCanvasBase.setSoftKey(tempOption, 1);
            }
        }

        // dimmed repeats update's blocking conditions plus a pending action. drawPlayer and
        // paintHud read it to hide the cursor, previews and timer under the menu.
        dimmed = currentAction > 0 || inMenu || gameOver || hintShown || paused || (!MahjongCanvas.menuOpened && MahjongCanvas.hintRequested);
        MahjongCanvas.lastRenderPhase = 2;

        if (!inMenu) {
            drawBoard(graphics);
            paintHud(graphics);
        }

        if (dimmed) {
            MahjongCanvas.menuScreen.render(graphics);
        }
    }

    /**
     * Opens the in-game menu unless play is already blocked. The current soft keys are copied to
     * MahjongCanvas.lastInputA and lastInputB, so update can put them back when play resumes.
     */
    public final void onFire() {
        if (inMenu || gameOver || hintShown || paused || (!MahjongCanvas.menuOpened && MahjongCanvas.hintRequested)) {
            return;
        } else {
            if (GameCanvasBase.getSoftKey(0) != -1 || GameCanvasBase.getSoftKey(1) != -1) {
                MahjongCanvas.lastInputA = GameCanvasBase.getSoftKey(0);
                MahjongCanvas.lastInputB = GameCanvasBase.getSoftKey(1);
            }
            inMenu = true;
            MahjongCanvas.menuScreen.runCommand(0, 13, 0);
        }
    }

    private void drawCell(Graphics graphics, int x, int y, int cell) {
        drawCell(graphics, x, y, cell, true);
    }

    /**
     * Draws one tile at a pixel position, picking a sprite sheet from the type range and a frame
     * at boxW * index. Type 12 falls in 10..18, so it uses sheet 6 at frame 2, x offset 2 * boxW.
     * When the tile is not free and hideCoveredFaces is set, a coloured back from sheet 22
     * replaces the face. With hideCoveredFaces clear, the free flag has no effect.
     */
    public final void drawCell(Graphics graphics, int x, int y, int cell, boolean free) {
        if (!free && hideCoveredFaces) {
            if (hideCoveredFaces) {
                // Back frames by group: red 0, green 1, blue 2, the SpecialA, SpecialB, flower and
                // season groups 3, and everything else 4.
                if (isRedType(cell)) {
                    Assets.drawRegion(graphics, Assets.images[22], x, y, boxW, boxH, boxW * 0, 0);
                    return;
                }

                if (isBlueType(cell)) {
                    Assets.drawRegion(graphics, Assets.images[22], x, y, boxW, boxH, boxW * 2, 0);
                    return;
                }

                if (isGreenType(cell)) {
                    Assets.drawRegion(graphics, Assets.images[22], x, y, boxW, boxH, boxW * 1, 0);
                    return;
                }

                if (isSpecialA(cell) || isSeasonType(cell) || isSpecialB(cell) || isFlowerType(cell)) {
                    Assets.drawRegion(graphics, Assets.images[22], x, y, boxW, boxH, boxW * 3, 0);
                    return;
                }

                Assets.drawRegion(graphics, Assets.images[22], x, y, boxW, boxH, boxW * 4, 0);
            }
            return;
        }

        if (1 <= cell && cell <= 9) {
            Assets.drawRegion(graphics, Assets.images[7], x, y, boxW, boxH, boxW * (cell - 1), 0);
            return;
        }

        if (10 <= cell && cell <= 18) {
            Assets.drawRegion(graphics, Assets.images[6], x, y, boxW, boxH, boxW * (cell - 10), 0);
            return;
        }

        if (19 <= cell && cell <= 27) {
            Assets.drawRegion(graphics, Assets.images[5], x, y, boxW, boxH, boxW * (cell - 19), 0);
            return;
        }

        // Golden types 43 and 44 continue the same sheet and land on frames 15 and 16.
        if ((28 <= cell && cell <= 42) || isGoldenType(cell)) {
            Assets.drawRegion(graphics, Assets.images[4], x, y, boxW, boxH, boxW * (cell - 28), 0);
            return;
        }

        // Sheet 21 holds the piece types: 46 to 52 on frames 0 to 6, 55 and 56 on 7 and 8, 58 to
        // 60 on 9 to 11, 62 on 12, 64 and 65 on 13 and 14, and 67 to 70 on 15 to 18.
        if (cell == 46 || cell == 48 || cell == 47 || cell == 49 || cell == 50 || cell == 51 || cell == 52) {
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * (cell - 46), 0);
            return;
        }

        if (cell == 55 || cell == 56) {
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * (7 + cell - 55), 0);
            return;
        }

        if (cell == 58 || cell == 59 || cell == 60) {
            // 6 + cell - 55 maps 58, 59 and 60 to frames 9, 10 and 11.
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * (6 + cell - 55), 0);
            return;
        }

        if (cell == 62) {
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * 12, 0);
            return;
        }

        if (cell == 65 || cell == 64) {
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * (13 + cell - 64), 0);
            return;
        }

        if (cell == 67 || cell == 68 || cell == 69 || cell == 70) {
            Assets.drawRegion(graphics, Assets.images[21], x, y, boxW, boxH, boxW * (15 + cell - 67), 0);
            return;
        }

        // Any other type, such as the placeholder 45, falls back to frame 0 of sheet 7.
        Assets.drawRegion(graphics, Assets.images[7], x, y, boxW, boxH, 0, 0);
    }

    /**
     * Maps the current stage to a help action code, where 0 means no help. Stage 1 gives a second
     * code when currentAction is -2.
     */
    private static int helpActionForStage() {
        int action;

        switch (MahjongCanvas.stage) {
            case 1:
                action = 73;
                if (currentAction == -2) {
                    action = 62;
                }
                break;

            case 2:
                action = 49;
                break;

            case 3:
                action = 67;
                break;

            case 4:
                action = 68;
                break;

            case 5:
                action = 0;
                break;

            case 8:
                action = 50;
                break;

            case 10:
                action = 47;
                break;

            case 11:
                action = 55;
                break;

            case 13:
                action = 59;
                break;

            case 19:
                action = 58;
                break;

            case 9:
                action = 56;
                break;

            case 7:
                action = 51;
                break;

            default:
                action = 0;
                break;
        }

        return action;
    }

    /**
     * Maps currentAction, which can be a tile type or a help code, to a text id. Group tests run
     * before single values, and anything unmatched, including plain suit tiles, gets 239.
     */
    public final int helpTextId() {
        if (isAnchorType(currentAction)) {
            return 107;
        }

        if (isPairType(currentAction)) {
            return 107;
        }

        if (currentAction == 47 || currentAction == 48) {
            return 112;
        }

        if (currentAction == 50) {
            return 114;
        }

        if (currentAction == 51) {
            return 111;
        }

        if (currentAction == 55) {
            return 110;
        }

        if (currentAction == 56) {
            return 115;
        }

        if (currentAction == 58) {
            return 113;
        }

        if (currentAction == 59) {
            return 109;
        }

        if (currentAction == 62) {
            return 118;
        }

        if (currentAction == 67) {
            return 116;
        }

        if (currentAction == 43 || currentAction == 44) {
            return 234;
        }

        if (isTripleType(currentAction)) {
            return 117;
        }

        if (isSeasonType(currentAction)) {
            return 225;
        }

        if (isFlowerType(currentAction)) {
            return 226;
        }

        if (currentAction == 73) {
            return 240;
        }

        return 239;
    }

    /**
     * Reads one level record and builds the board arrays. Bytes 0 to 2 are columns, rows and depth
     * minus one, bytes 3 and 4 a big-endian tile count, byte 5 is skipped, byte 6 is the solver
     * flag and byte 7 the hidden-face flag. Four bytes per tile follow: type, column, row and
     * depth. Levels above 30 all reuse record 30, the one after level 30's.
     */
    private void loadLevel(int level) {

        int index = 0;

        // Any failure, such as a short record or a coordinate outside the arrays, ends loading
        // silently and leaves the board as filled so far.
        try {
            byte[] levelData;
            if (level > 30) {
                levelData = Assets.readEntry("/levels.bin", 30);
            } else {
                levelData = Assets.readEntry("/levels.bin", level - 1);
            }

            // index tracks the read position. After the three dimension bytes it is 3, and the
            // increments below bring it to 8, where the tile records begin.
            index++;
            levelCols = (levelData[0] & 0xFF) + 1;

            index++;
            levelRows = (levelData[1] & 0xFF) + 1;

            index++;
            levelDepth = (levelData[2] & 0xFF) + 1;

            // The board arrays get four spare columns. columnX and rowY get eight spare entries,
            // so repaintRegion can read columnX[toCol - fromCol + 2] past the last column.
            paddedWidth = levelCols + 4;
            cells = new byte[paddedWidth][levelRows][levelDepth];
            stackHeights = new byte[paddedWidth][levelRows];
            columnX = new short[levelCols + 4 + 4];
            rowY = new short[levelRows + 4 + 4];
            depthOffset = new short[levelDepth];

            // Uses tileW, so initLayout must have run first.
            for (int i = 0; i < depthOffset.length; i++) {
                depthOffset[i] = (short) (i * tileW);
            }

            int a = 0;
            while (true) {
                int b = 0;

                while (true) {
                    stackHeights[a][b] = -1;

                    b++;

                    if (b >= levelRows) {
                        break;
                    }
                }

                a++;

                if (a >= paddedWidth) {
                    break;
                }
            }

            index++;
            int hi = (0xFF & levelData[3]) << 8;
            index++;
            int lo = 0xFF & levelData[4];

            // Count bytes 0x01 and 0x20 give 256 + 32 = 288 tiles, read from offsets 8 through 8 +
            // 4 * 288 - 1.
            int totalTiles = hi | lo;
            index++;

            index++;

            useSolver = levelData[6] == 1;
            index++;

            byte hideFlag = levelData[7];

            if (hideFlag == 1) {
                hideCoveredFaces = true;
            } else {
                hideCoveredFaces = false;
            }

            for (int i = 0; i < totalTiles; i++) {
                byte tileType = levelData[index++];
                byte col = levelData[index++];
                byte row = levelData[index++];
                byte d = levelData[index++];
                cells[col][row][d] = tileType;
            }

            // Mirrors the layout through the padded width and the rows while keeping depth. The
            // tile at column c, row r moves to paddedWidth - 1 - c, levelRows - 1 - r, so tiles
            // can land in the spare columns.
            if (MahjongCanvas.hintsEnabled) { // REVERSE
                byte[][][] reversed = new byte[paddedWidth][levelRows][levelDepth];

                for (int c = 0; c < paddedWidth; c++) {
                    for (int r = 0; r < levelRows; r++) {
                        for (int d = 0; d < levelDepth; d++) {
                            reversed[c][r][d] = cells[paddedWidth - 1 - c][levelRows - 1 - r][d];
                        }
                    }
                }

                cells = reversed;
            }

            if (MahjongCanvas.autoPlay) {
                MahjongCanvas.loadData(5);
            }

            // Sets every stack height to levelDepth - 1, since the last write per stack wins. It
            // also widens levelCols to cover any occupied column beyond the declared width, which
            // the mirroring above can produce.
            int col = 0;

            while (true) {
                int row = 0;

                while (true) {
                    int depth = 0;

                    while (true) {
                        stackHeights[col][row] = (byte) depth;
                        if (cells[col][row][depth] != 0 && col >= levelCols) {
                            levelCols = col + 1;
                        }

                        depth++;

                        if (depth >= levelDepth) {
                            break;
                        }
                    }

                    row++;

                    if (row >= levelRows) {
                        break;
                    }
                }

                col++;

                if (col >= paddedWidth) {
                    break;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Switches state and runs the entry work for the new state; previousState keeps the old value
     * so the hint flash (26) can return to it. Entering 23 pops one undo entry, and entering 24
     * performs the immediate part of a piece move.
     */
    public final void setState(int newState) {
        previousState = state;
        state = newState;

        switch (state) {

            case 1: {
                if (!MahjongCanvas.replayReady) {
                    // Groups stages in fives: stage 7 gives (7 - 1) / 5 + 1 = 2.
                    MahjongCanvas.subStage = (MahjongCanvas.stage - 1) / 5 + 1;
                    return;
                }
                break;
            }

            case 19: {
                MahjongCanvas.lastInputA = 21;
                MahjongCanvas.lastInputB = -1;
                GameCanvasBase.setSoftKey(21, 0);
                GameCanvasBase.setSoftKey(-1, 1);
                animDone = false;
                return;
            }

            case 22:
                return;

            case 23: {
                // In hidden-face mode the currently free tiles are recorded before the undo
                // changes the board, so paintCells can repaint them later.
                if (hideCoveredFaces && !undoing) {
                    collectDirty(false);
                }
                applyUndoStep();
                // Undo animations run over 8 ticks; the automatic 67 removal uses 0 steps.
                animSteps = 8;
                if (pieceTypes[0] == 67) {
                    animSteps = 0;
                    return;
                }
                break;
            }

            case 24: {
                if (pieceTypes[0] == 67) {
                    if (MahjongCanvas.soundOn) {
                        MahjongCanvas.sfx.play(0);
                    }

                    // An uncovered type-67 tile recorded in slot 11 is removed and gets an undo
                    // entry of its own. 17152 is 67 << 8, the type word with no partner.
                    cells[slotCol[11]][slotRow[11]][slotDepth[11]] = 0;
                    pushUndo((short) encodeCell(slotCol[11], slotRow[11], slotDepth[11]), (short) encodeCell(0, 0, 0), (short) 17152, (short) 0);
                    return;
                }
                if (pieceTypes[1] == 51) {
                    return;
                }
                if (isPairType(pieceTypes[1])) {
                    cells[slotCol[0]][slotRow[0]][slotDepth[0]] = 0;
                }
                break;
            }

            case 34:
                return;

            default:
                break;
        }
    }

    private boolean isUnnumberedType(int type) {
        return (isSpecialA(type))
                || (isSpecialB(type))
                || (isFlowerType(type))
                || (isSeasonType(type));
    }

    /**
     * Type ranges used throughout: 1..9, 10..18 and 19..27 (red, green, blue), SpecialA 28..30,
     * SpecialB 31..34, flowers 35..38, seasons 39..42, golden 43 and 44, and pieces 46..71.
     */
    private static boolean isRedType(int type) {
        return (1 <= type && type <= 9);
    }

    private static boolean isGreenType(int type) {
        return (10 <= type && type <= 18);
    }

    private static boolean isBlueType(int type) {
        return (19 <= type && type <= 27);
    }

    private static boolean isSpecialA(int type) {
        return (28 <= type && type <= 30);
    }

    private static boolean isSpecialB(int type) {
        return (31 <= type && type <= 34);
    }

    /**
     * Anchor and pair types match crosswise: 46 with 49, 65 with 60, and 64 with 52, as in
     * canPair.
     */
    private static boolean isAnchorType(int type) {
        return (type == 46 || type == 65 || type == 64);
    }

    private static boolean isPairType(int type) {
        return (type == 49 || type == 60 || type == 52);
    }

    private static boolean isTripleType(int type) {
        return (type == 68 || type == 69 || type == 70);
    }

    private static boolean isFlowerType(int type) {
        return (35 <= type && type <= 38);
    }

    private static boolean isSeasonType(int type) {
        return (39 <= type && type <= 42);
    }

    private static boolean isGoldenType(int type) {
        return (type == 43 || type == 44);
    }

    private static boolean isPieceType(int type) {
        return (type >= 46 && type <= 71);
    }

    /**
     * Pieces whose undo restores a whole list of cells through restoreUndo: every piece type
     * except the anchor and pair kinds, 56, 62 and 67.
     */
    private boolean isMovablePiece(int type) {
        return (isPieceType(type))
                && (!isPairType(type))
                && (!isAnchorType(type))
                && (type != 56)
                && (type != 67)
                && (type != 62);
    }

    /**
     * Reads the board rather than pieceTypes, so it reflects the cell's current content. A cleared
     * slot (column -1) gives false before any array access.
     */
    private boolean isCopyOrSwap(int slot) {
        return (slotCol[slot] != -1
                && (cells[slotCol[slot]][slotRow[slot]][slotDepth[slot]] == 50 || cells[slotCol[slot]][slotRow[slot]][slotDepth[slot]] == 55));
    }

    /**
     * Draws the cursor sprite over the board, placed from the player's grid position over a
     * covered tile and from slot 3's tile otherwise. Sheet 8 holds frames tileWidth apart. Frame 2
     * is used when the cursor tile is free and also in slot 4, 5 or 9, frame 0 when it is free and
     * not selected, and frame 1 when it is not free.
     */
    private void drawPlayer(Graphics graphics) {
        if (state == 19 || state == 35 || undoing || dimmed) {
            return;
        }

        boolean onPiece = isSlotCovered(3);
        int tempX = onPiece ? columnX[playerCol] + depthOffset[playerDepth] + tileW + (cellWidth >> 1) : columnX[slotCol[3]] + depthOffset[slotDepth[3]] + cellWidth;
        int tempY = onPiece ? originY + playerRow * cellHeight - (playerDepth << 1) + tileH : originY + (slotRow[3] + 1) * cellHeight - (slotDepth[3] << 1); // Highlight cursor

        if (pieceTypes[3] != 0 && isTopSlot(3)) {
            // Over a free tile the sprite wobbles. The step flips whenever the offset leaves 0..2,
            // so the offset runs 0, 1, 2, 3, 2, 1, 0, -1, 0 and repeats. The area is marked dirty
            // so the next frame erases the old position.
            shakeOffset += shakeStep;
            if (shakeOffset > 2 || shakeOffset < 0) {
                shakeStep *= -1;
            }

            markDirtyRange(tempX + shakeOffset, tempY + shakeOffset, tempX + shakeOffset + MahjongCanvas.tileWidth, tempY + shakeOffset + Assets.images[8].getHeight());
        }

        int width = (isSameCell(3, 4) || isSameCell(3, 5) || isSameCell(3, 9))
                ? MahjongCanvas.tileWidth << 1
                : 0;

        Assets.drawRegion(graphics, Assets.images[8], tempX + shakeOffset, tempY + shakeOffset, MahjongCanvas.tileWidth, Assets.images[8].getHeight(),
                pieceTypes[3] != 0 && isTopSlot(3) ? width : MahjongCanvas.tileWidth, 0);
    }

    /**
     * Repaints in three steps: a full refresh fills the board area and redraws every tile, then
     * any pending dirty rectangle is redrawn, then the cursor goes on top. The cursor has no erase
     * of its own, so it is drawn only after a repaint (regionDirty) or while a highlight is
     * active.
     */
    private void drawBoard(Graphics graphics) {

        if (needsRefresh) {
            needsRefresh = false;
            needsFullRepaint = true;
            needsRedraw = true;
        }

        if (needsFullRepaint) {
            graphics.setColor(0x38445C);
            graphics.fillRect(0, topBarHeight, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight - topBarHeight);
            needsFullRepaint = false;
            regionDirty = true;
            repaintRegion(graphics, 0, levelCols - 1, 0, levelRows - 1);
            // Clearing the pending rectangle here stops the step below from repainting the same
            // tiles a second time.
            dirtyRegion[0] = -1;
        }

        if (dirtyRegion[0] > -1 && dirtyRegion[1] > -1
                && dirtyRegion[2] > -1 && dirtyRegion[3] > -1) {
            repaintRegion(graphics, dirtyRegion[0], dirtyRegion[1], dirtyRegion[2], dirtyRegion[3]);
            dirtyRegion[0] = -1;
        }

        if (regionDirty || hasHighlight) { // Draw player
            regionDirty = false;
            drawPlayer(graphics);
        }
    }

    /**
     * Outlines a tile face in a colour chosen by side: 1 and 0 for the first and second selection
     * (only while that slot is set), 2 and 4 green, and 3 blue. Orange and green outlines are
     * drawn twice, one pixel apart, for a thicker line. Sides 0, 1 and 2 set hasHighlight so
     * drawBoard keeps redrawing the cursor, and side 3 clears it.
     */
    private void drawHighlight(Graphics graphics, int x, int y, int side) {
        if (state == 19 || state == 35 || undoing) {
            return;
        }

        int color = 0;
        if (side == 1 && pieceTypes[4] != -1) {
            color = 0xFF7F00;
            hasHighlight = true;
        } else if (side == 0 && pieceTypes[5] != -1) {
            color = 0xFF5400;
            hasHighlight = true;
        } else if (side == 2) {
            color = 0x00FF00;
            hasHighlight = true;
        } else if (side == 3) {
            color = 0x0036FF;
            hasHighlight = false;
        } else if (side == 4) {
            color = 0x00FF00;
        }

        if (color != 0) {
            graphics.setColor(color);
            graphics.drawRect(x + tileW, y, 16, 20);
            if (color == 0xFF7F00 || color == 0xFF5400 || color == 0x00FF00) {
                graphics.drawRect(x + tileW + 1, y + 1, 16, 20);
            }
        }
    }

    /**
     * Makes the tile in the given slot the first selection (slot 4) and enters state 2. If that
     * tile already is the first selection, the selection is cleared and play returns to state 1.
     * Empty or negative cells are ignored, and each changed cell is marked dirty so its outline is
     * redrawn.
     */
    private void toggleSelection(int slot) {
        byte tileType;
        if ((tileType = cells[slotCol[slot]][slotRow[slot]][slotDepth[slot]]) <= 0) {
            return;
        }

        if (isSlotAt(4, slotCol[slot], slotRow[slot], slotDepth[slot])) {
            markDirty(slotCol[slot], slotCol[slot], slotRow[slot], slotRow[slot]);

            clearCell(4);

            setState(1);
            return;
        }

        // Selecting any piece, or a golden tile while slot 5 is set, drops the slot-5 choice. When
        // slot 5 is already clear, markDirty clamps the -1 bounds to 0.
        if (isPieceType(tileType) || isGoldenType(tileType) && slotCol[5] != -1) {
            byte x = slotCol[5];
            byte y = slotRow[5];
            clearCell(5);
            markDirty(x, x, y, y);
        }

        if (pieceTypes[4] != -1) {
            markDirty(slotCol[4], slotCol[4], slotRow[4], slotRow[4]);
        }

        copyCell(4, slot);
        markDirty(slotCol[4], slotCol[4], slotRow[4], slotRow[4]);
        setState(2);
    }

    /**
     * Places the cursor at the centre cell, for example column 15, row 8 on a 30 by 16 board. It
     * then finds the highest occupied layer there and snaps slot 3 onto a tile.
     */
    private void resetPlayer() {
        playerCol = slotCol[3] = (byte) (levelCols >> 1);
        playerRow = slotRow[3] = (byte) (levelRows >> 1);
        findNearestCell();
        findPlayerCell();
    }

    /**
     * Points slot 3 at a tile near the player's grid cell, on slot 3's depth. If that cell is
     * empty it tries one column left, then one row up, then the up-left diagonal; if none holds a
     * tile, slot 3 stays on the empty cell. refreshCell then copies the cell's type into
     * pieceTypes[3].
     */
    private void findPlayerCell() {
        boolean found = false;

        if (cells[playerCol][playerRow][slotDepth[3]] == 0) {
            if (playerCol - 1 >= 0 && cells[playerCol - 1][playerRow][slotDepth[3]] > 0) {
                slotCol[3] = (byte) (playerCol - 1);
                slotRow[3] = (byte) playerRow;
                found = true;
            }

            if (playerRow - 1 >= 0 && !found && cells[playerCol][playerRow - 1][slotDepth[3]] > 0) {
                slotCol[3] = (byte) (playerCol);
                slotRow[3] = (byte) (playerRow - 1);
                found = true;
            }

            // The diagonal is taken only when both indices are in range, nothing was found yet and
            // the diagonal cell holds a tile.
            if (playerRow - 1 < 0 || playerCol - 1 < 0 || found || cells[playerCol - 1][playerRow - 1][slotDepth[3]] <= 0) {
                if (!found) {
                    slotCol[3] = (byte) playerCol;
                    slotRow[3] = (byte) playerRow;
                }
            } else {
                slotCol[3] = (byte) (playerCol - 1);
                slotRow[3] = (byte) (playerRow - 1);
            }
        } else {
            slotCol[3] = (byte) playerCol;
            slotRow[3] = (byte) playerRow;
        }

        refreshCell(3);
    }

    private static int max(int u, int v) {
        if (u > v) {
            return u;
        }
        return v;
    }

    private static int min(int u, int v) {
        if (u > v) {
            return v;
        }
        return u;
    }

    /**
     * Sets slot 3's depth to the highest layer where the player's cell, or its left, upper or
     * upper-left neighbour, holds a tile. The scan starts at the largest stack height of those
     * four cells and stops at the first occupied layer. If none is occupied, the depth ends at 0.
     */
    private void findNearestCell() {
        slotDepth[3] = 0;
        playerDepth = 0;
        int tempMax = playerCol - 1 >= 0 ? max(stackHeights[playerCol][playerRow], stackHeights[playerCol - 1][playerRow]) : stackHeights[playerCol][playerRow];
        tempMax = playerRow - 1 >= 0 ? max(stackHeights[playerCol][playerRow - 1], tempMax) : tempMax;
        tempMax = playerRow - 1 >= 0 && playerCol - 1 >= 0 ? max(stackHeights[playerCol - 1][playerRow - 1], tempMax) : tempMax;
        for (int depth = tempMax; depth >= 0; depth--) {
            playerDepth = slotDepth[3] = (byte) depth;

            if (cells[playerCol][playerRow][slotDepth[3]] > 0 || (playerCol - 1 >= 0 && cells[playerCol - 1][playerRow][slotDepth[3]] > 0)
                    || (playerRow - 1 >= 0 && cells[playerCol][playerRow - 1][slotDepth[3]] > 0)
                    || (playerCol - 1 >= 0 && playerRow - 1 >= 0 && cells[playerCol - 1][playerRow - 1][slotDepth[3]] > 0)) {
                break;
            }
        }
        refreshCell(3);
    }

    /**
     * Offers a hint only when few moves remain. With one to three pairs it flashes the next stored
     * pair; with no pairs but free pieces it flashes the next piece; otherwise nothing happens.
     * Indices wrap, so with three pair hints the offsets used are 0, 2, 4, 0 and so on.
     */
    private void showHint() {
        if (pendingMoves <= 3 && pendingMoves > 0) {
            int idx = hintPairIndex << 1;

            hintPairIndex++;

            if (hintPairIndex >= hintPairCount) {
                hintPairIndex = 0;
            }

            flashHint(hintPairCol[idx], hintPairRow[idx], hintPairDepth[idx], hintPairCol[idx + 1], hintPairRow[idx + 1], hintPairDepth[idx + 1]);
            if (MahjongCanvas.soundOn) {
                MahjongCanvas.sfx.play(17);
            }
        } else if (pendingMoves == 0 && pendingMapCount > 0) {
            int idx = hintPieceIndex << 1;

            hintPieceIndex++;
            if (hintPieceIndex >= hintPieceCount) {
                hintPieceIndex = 0;
            }

            flashHint(hintPieceCol[idx], hintPieceRow[idx], hintPieceDepth[idx], -1, -1, -1);
            if (MahjongCanvas.soundOn) {
                MahjongCanvas.sfx.play(17);
            }
        }
    }

    /**
     * Picks the next tiles for the end-of-level sweep, scanning columns, then rows, then layers
     * from the top. The first occupied cell becomes the first tile, and a piece is returned alone.
     * Otherwise the scan continues for a partner of the same type, or any member of the same
     * flower, season, SpecialA or golden group. Returns true when a first tile exists, even
     * without a partner, and false on an empty board.
     */
    private boolean findTilesToClear() {
        pieceTypes[1] = 0;
        pieceTypes[0] = 0;
        pushDepth = 0;
        pushFromY = 0;
        pushFromX = 0;
        pushToDepth = 0;
        pushToY = 0;
        pushToX = 0;

        for (int x = 0; x < paddedWidth; x++) {
            for (int y = 0; y < levelRows; y++) {
                for (int z = stackHeights[x][y]; z >= 0; z--) {
                    byte type = cells[x][y][z];
                    if (pieceTypes[0] == 0) {
                        if (type > 0) {
                            pieceTypes[0] = type;
                            pushFromX = x;
                            pushFromY = y;
                            pushDepth = z;

                            if (isPieceType(pieceTypes[0])) {
                                return true;
                            }
                        }
                    } else if (isSeasonType(type) && isSeasonType(pieceTypes[0])
                            || isFlowerType(type) && isFlowerType(pieceTypes[0])
                            || isSpecialA(type) && isSpecialA(pieceTypes[0])
                            || isGoldenType(type) && isGoldenType(pieceTypes[0])
                            || pieceTypes[0] == type) {
                        pieceTypes[1] = type;
                        pushToX = x;
                        pushToY = y;
                        pushToDepth = z;
                        return true;
                    }
                }
            }
        }
        if (pieceTypes[0] > 0) {
            return true;
        }
        return false;
    }

    /**
     * Fills the type pool for a given tile count. The quotient by 36 sets how many suits (four
     * copies of nine types) to include, and the remainder sets which extra groups. An odd
     * remainder is rounded up, and a remainder of 0 drops one suit and enables every group. For
     * 144 the quotient is 4 and the remainder 0, so three suits (108) plus SpecialB 16, SpecialA
     * 12, flowers 4 and seasons 4 give 144. For 40, one suit plus flowers gives 36 + 4.
     */
    private static void fillTypeCounts(int level, byte[] typeCounts) {
        int stage = level / 36;
        int level1 = level % 36;
        int i = 0;
        int i2;
        boolean flowers = false;
        boolean multi = false;
        boolean misc = false;
        boolean seasons = false;
        boolean goddess = false;
        while (i < typeCounts.length) {
            typeCounts[i] = 0;
            i++;
        }

        if ((level1 & 1) == 1) {
            level1++;
        }

        // Remainders 2, 6, 10 and so on add one extra copy each of types 35 and 36.
        if (level1 % 4 == 2) {
            multi = true;
        }

        switch (level1) {
            case 0:
                stage--;

            default:
                seasons = true;
                flowers = true;
                goddess = true;
                misc = true;
                break;

            case 4:
                flowers = true;
                break;

            case 8:
                seasons = true;
                flowers = true;
                break;

            case 12:
                goddess = true;
                break;

            case 16:
                misc = true;
                break;

            case 20:
                seasons = true;
                flowers = true;
                goddess = true;
                break;

            case 24:
                seasons = true;
                flowers = true;
                misc = true;
                break;

            case 28:
                goddess = true;
                misc = true;
                break;

            case 32:
                flowers = true;
                goddess = true;
                misc = true;
                break;
        }

        // Suits are added in the order 19..27, then 1..9, then 10..18 as the quotient grows.
        if (stage >= 1) {
            i2 = 19;
            while (i2 <= 27) {
                typeCounts[i2] = 4;
                i2++;
            }
        }

        if (stage >= 2) {
            i2 = 1;
            while (i2 <= 9) {
                typeCounts[i2] = 4;
                i2++;
            }
        }

        if (stage >= 3) {
            i2 = 10;
            while (i2 <= 18) {
                typeCounts[i2] = 4;
                i2++;
            }
        }
        if (misc) {
            i2 = 31;
            while (i2 <= 34) {
                typeCounts[i2] = 4;
                i2++;
            }
        }
        if (goddess) {
            i2 = 28;
            while (i2 <= 30) {
                typeCounts[i2] = 4;
                i2++;
            }
        }
        if (flowers) {
            i2 = 35;
            while (i2 <= 38) {
                typeCounts[i2] = 1;
                i2++;
            }
        }
        if (multi) {
            i2 = 35;
            while (i2 <= 36) {
                typeCounts[i2]++;
                i2++;
            }
        }
        if (seasons) {
            i2 = 39;
            while (i2 <= 42) {
                typeCounts[i2] = 1;
                i2++;
            }
        }
    }

    /**
     * Packs a cell as column << 8 | row << 4 | depth, so row and depth must stay below 16. Column
     * 5, row 3, depth 2 gives 1280 + 48 + 2 = 1330, and cellCol, cellRow and cellDepth unpack it.
     */
    private static int encodeCell(int col, int row, int depth) {
        return (col << 8) + (row << 4) + depth;
    }

    private static int cellCol(int cell) {
        return cell >> 8;
    }

    private static int cellRow(int cell) {
        return cell >> 4 & 0x000F;
    }

    private static int cellDepth(int cell) {
        return cell & 0x000F;
    }

    /**
     * Draws one type from 1..42, weighted by the remaining counts, and removes it from the pool.
     * The loop subtracts each count until the draw goes negative. With counts 0, 2 and 1 for types
     * 1 to 3 (total 3), a draw of 0 or 1 gives type 2 and a draw of 2 gives type 3.
     */
    private static int pickRandomType(byte[] typeCounts) {
        int total = 0;
        for (int type = 1; type <= 42; type++) {
            total += typeCounts[type];
        }

        int sum = 0;
        if (total != 0) {
            sum = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % total;
        }

        int type = 0;
        for (; sum >= 0; sum -= typeCounts[type]) {
            type++;
        }

        typeCounts[type]--;
        return type;
    }

    /**
     * Picks the partner for a type drawn by pickRandomType. An ordinary type pairs with another
     * copy of itself, while a flower or season pairs with any remaining member of its group,
     * weighted by count.
     */
    private int pickTypeInRange(int type, byte[] typeCounts) {
        if (!isFlowerType(type) && !isSeasonType(type)) {
            typeCounts[type]--;
            return type;
        }

        int start;
        int end;
        if (isFlowerType(type)) {
            start = 35;
            end = 38;
        } else {
            start = 39;
            end = 42;
        }

        int sum = 0;

        for (int i = start; i <= end; i++) {
            sum += typeCounts[i];
        }

        int pick = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % sum;
        int i = start - 1;
        for (; pick >= 0; pick -= typeCounts[i]) {
            i++;
        }

        typeCounts[i]--;
        return i;
    }

    /**
     * Converts a pixel rectangle to a cell range and marks it dirty. With originX 10 and cellWidth
     * 9, x1 = 28 maps to column 2. Values past the last column clamp to levelCols, which markDirty
     * then reduces to levelCols - 1.
     */
    private void markDirtyRange(int x1, int y1, int x2, int y2) {
        int i3 = (x1 - originX) / cellWidth;
        int i8 = (x2 - originX) / cellWidth;
        int i4 = (y1 - originY) / cellHeight;
        int i6 = (y2 - originY) / cellHeight;

        markDirty(i3 < 0 ? 0 : i3 > levelCols - 1 ? levelCols : i3, i8 < 0 ? 0 : i8 > levelCols - 1 ? levelCols : i8,
                i4 < 0 ? 0 : i4 > levelRows - 1 ? levelRows : i4, i6 < 0 ? 0 : i6 > levelRows - 1 ? levelRows : i6);
    }

    /**
     * Re-deals ordinary tiles while keeping pieces and golden tiles. The first pass records which
     * of seven groups occur (true in empty[] means available) and negates each ordinary tile to
     * mark it unassigned. The second pass draws, for each unassigned tile, a group from the same
     * side and an unused type within it. That type goes to every unassigned tile that pairs with
     * the original, so matching sets stay matching. The last pass restores any tile still
     * negative.
     */
    private void shuffleBoard() {
        boolean[] empty = new boolean[] {false, false, false, false, false, false, false};
        int count = 0;
        while (count < 42) {
            typeCounts[count] = 0;
            count++;
        }

        for (int col = 0; col < levelCols; col++) {
            for (int row = 0; row < levelRows; row++) {
                for (int depth = 0; depth <= stackHeights[col][row]; depth++) {
                    for (int type = 0; type < 7; type++) {
                        if (!empty[type]) {
                            switch (type) {
                                case 0:
                                    empty[type] = isRedType(cells[col][row][depth]);
                                    break;

                                case 1:
                                    empty[type] = isGreenType(cells[col][row][depth]);
                                    break;

                                case 2:
                                    empty[type] = isBlueType(cells[col][row][depth]);
                                    break;

                                case 3:
                                    empty[type] = isSpecialA(cells[col][row][depth]);
                                    break;

                                case 4:
                                    empty[type] = isSpecialB(cells[col][row][depth]);
                                    break;

                                case 5:
                                    empty[type] = isFlowerType(cells[col][row][depth]);
                                    break;

                                case 6:
                                    empty[type] = isSeasonType(cells[col][row][depth]);
                                    break;
                            }
                        }
                    }
                    if (!isGoldenType(cells[col][row][depth]) && !isPieceType(cells[col][row][depth])) {
                        cells[col][row][depth] = (byte) (-1 * cells[col][row][depth]);
                    }
                }
            }
        }
        for (int col = 0; col < levelCols; col++) {
            for (int row = 0; row < levelRows; row++) {
                for (int depth = 0; depth <= stackHeights[col][row]; depth++) {
                    if (cells[col][row][depth] < 0) {
                        int min = 0;
                        int max = 6;
                        if ((-1 * cells[col][row][depth] <= 34)) {
                            max = 4;
                        } else {
                            min = 5;
                        }
                        // Chooses the n-th available group, counting round the range. For range
                        // 0..4, a draw of 7 gives n = 7 % 5 = 2; with groups 0, 2 and 3 available,
                        // the loop counts 0 and 2 and stops on 3.
                        int type = MahjongCanvas.random.nextInt() & 0x7FFFFFFF;
                        type %= max - min + 1;
                        int limit = min - 1;
                        do {
                            limit++;
                            if (limit > max) {
                                limit = min;
                            }

                            if (empty[limit]) {
                                type--;
                            }

                        } while (type >= 0);

                        int start = 0;
                        int end = 0;

                        // Maps a group to its type range. Groups 0 to 2 give 1..9, 10..18 and
                        // 19..27 via limit * 9 + 1, and groups 3 to 6 have fixed ranges.
                        switch (limit) {
                            case 0:
                            case 1:
                            case 2:
                                start = limit * 9 + 1;
                                end = start + 9 - 1;
                                break;

                            case 3:
                                start = 28;
                                end = 30;
                                break;

                            case 4:
                                start = 31;
                                end = 34;
                                break;

                            case 5:
                                start = 35;
                                end = 38;
                                break;

                            case 6:
                                start = 39;
                                end = 42;
                                break;
                        }

                        int value = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % (end - start + 1);
                        int first = start - 1;
                        do {
                            first++;

                            if (first > end) {
                                first = start;
                            }

                            if (typeCounts[first] == 0) {
                                value--;
                            }
                        } while (value >= 0);

                        // Marks the type as used; a group stays available only while one of its
                        // types is still unused.
                        typeCounts[first] = 1;
                        empty[limit] = false;

                        for (int t = start; t <= end; t++) {
                            if (typeCounts[t] == 0) {
                                empty[limit] = true;
                                break;
                            }
                        }

                        // Slots 4 and 5 serve as scratch inputs to canPair, so any player
                        // selection is lost; both are cleared afterwards.
                        pieceTypes[4] = (byte) (-1 * cells[col][row][depth]);
                        for (int otherCol = 0; otherCol < levelCols; otherCol++) {
                            for (int otherRow = 0; otherRow < levelRows; otherRow++) {
                                for (int otherDepth = 0; otherDepth <= stackHeights[otherCol][otherRow]; otherDepth++) {
                                    pieceTypes[5] = (byte) (-1 * cells[otherCol][otherRow][otherDepth]);
                                    if (pieceTypes[5] > 0 && canPair(4, 5)) {
                                        // Ordinary tiles get the chosen type. Flowers and seasons
                                        // each get a random member of the group, since any two
                                        // members pair.
                                        if (first <= 34) {
                                            cells[otherCol][otherRow][otherDepth] = (byte) first;
                                        } else {
                                            cells[otherCol][otherRow][otherDepth] = (byte) (start + (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % (end - start + 1));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        pieceTypes[4] = -1;
        pieceTypes[5] = -1;
        for (int col = 0; col < levelCols; col++) {
            for (int row = 0; row < levelRows; row++) {
                for (int depth = 0; depth <= stackHeights[col][row]; depth++) {
                    if (cells[col][row][depth] < 0) {
                        cells[col][row][depth] = (byte) (-1 * cells[col][row][depth]);
                    }
                }
            }
        }
    }

    /**
     * Assigns types by simulating play in reverse. All ordinary tiles become placeholder 45; free
     * placeholders are then paired at random and given a type pair from the pool, and free pieces
     * are removed. Removed cells are stored negative, so later rescans see the tiles beneath. The
     * run counts as solved once both golden tiles are free at once, and fails if any placeholder
     * stays untyped; signs are restored before returning.
     */
    private boolean solveStep() {
        boolean solved = false;
        int total = 0;
        int blankCount = 0;
        int pieceCount = 0;

        for (byte col = 0; col < levelCols; col++) {
            for (byte row = 0; row < levelRows; row++) {
                for (byte depth = 0; depth <= stackHeights[col][row]; depth++) {
                    if (cells[col][row][depth] == 45) {
                        blankCount++;
                    } else if (cells[col][row][depth] > 0 && isPieceType(cells[col][row][depth])) {
                        pieceCount++;
                    } else if (cells[col][row][depth] > 0 && !isGoldenType(cells[col][row][depth])) {
                        blankCount++;
                        cells[col][row][depth] = 45;
                    }
                }
            }
        }

        fillTypeCounts(blankCount, typeCounts);
        // Candidate arrays hold four bytes per free tile (column, row, depth, type). They are
        // sized by the smaller of the blank count and (cols / 2 + 1) * (rows / 2 + 1); a 30 by 16
        // board gives 16 * 9 = 144.
        int limit = min(blankCount, ((levelCols >> 1) + 1) * ((levelRows >> 1) + 1));
        byte[] freeBlanks = new byte[min(blankCount, limit) << 2];
        byte[] freePieces = new byte[min(blankCount, limit) << 2];
        boolean moved = true;

        while (true) {
            // moved requests a rescan and is set only when the board changed, so dropping an
            // unusable candidate reuses the current lists.
            if (moved) {
                moved = false;
                int goldenCount = 0;
                pieceCount = 0;
                blankCount = 0;
                for (byte col = 0; col < levelCols; col++) {
                    for (byte row = 0; row < levelRows; row++) {
                        byte depth = stackHeights[col][row];
                        while (depth >= 0) {
                            // Once solved, the freeness test is skipped and the topmost positive
                            // cell of each stack is taken, while goldens and pieces are no longer
                            // collected. The remaining placeholders are then typed without regard
                            // to play order.
                            if (cells[col][row][depth] <= 0 || !isTopCell(col, row, depth) && !solved) {
                                depth--;
                                continue;
                            }
                            if (!solved && isGoldenType(cells[col][row][depth])) {
                                goldenCount++;
                            } else if (!solved && isPieceType(cells[col][row][depth])) {
                                freePieces[pieceCount << 2] = col;
                                freePieces[(pieceCount << 2) + 1] = row;
                                freePieces[(pieceCount << 2) + 2] = depth;
                                freePieces[(pieceCount << 2) + 3] = cells[col][row][depth];
                                pieceCount++;
                            } else if (cells[col][row][depth] == 45) {
                                freeBlanks[blankCount << 2] = col;
                                freeBlanks[(blankCount << 2) + 1] = row;
                                freeBlanks[(blankCount << 2) + 2] = depth;
                                freeBlanks[(blankCount << 2) + 3] = cells[col][row][depth];
                                blankCount++;
                            }
                            break;
                        }
                    }
                }
                // Both golden tiles free together marks the layout as solvable.
                if (goldenCount == 2) {
                    solved = true;
                }

                total = pieceCount + blankCount;
            }

            // With no candidates left, any remaining placeholder means failure, and negative cells
            // get their types back.
            if (blankCount <= 0 && pieceCount <= 0) {
                for (int col = 0; col < levelCols; col++) {
                    for (int row = 0; row < levelRows; row++) {
                        for (int depth = 0; depth < levelDepth; depth++) {
                            if (cells[col][row][depth] == 45) {
                                solved = false;
                            } else if (cells[col][row][depth] < 0 || cells[col][row][depth] > 255) {
                                cells[col][row][depth] = (byte) (-1 * cells[col][row][depth]);
                            }
                        }
                    }
                }

                return solved;
            }

            // One draw covers both lists: values below blankCount pick a placeholder, and the rest
            // pick the piece at id - blankCount.
            int id = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % total;

            if (id >= blankCount) {
                int id0 = id - blankCount;
                int id1 = -1;

                byte i5 = freePieces[id0 << 2];
                byte i6 = freePieces[(id0 << 2) + 1];
                byte i7 = freePieces[(id0 << 2) + 2];
                byte i8 = freePieces[(id0 << 2) + 3];

                // Anchor and pair pieces, 62 and 56 are removed only together with a free partner
                // chosen from the switch below.
                if (i8 == 62 || i8 == 56 || isPairType(i8) || isAnchorType(i8)) {
                    // the partner of 62 and 56 is the same type
                    byte i9 = i8;

                    switch (i8) {
                        case 46:
                            i9 = 49;
                            break;

                        case 49:
                            i9 = 46;
                            break;

                        case 52:
                            i9 = 64;
                            break;

                        case 60:
                            i9 = 65;
                            break;

                        case 64:
                            i9 = 52;
                            break;

                        case 65:
                            i9 = 60;
                            break;
                    }

                    int count = 0;
                    for (int index = 0; index < pieceCount; index++) {
                        if (index != id0 && freePieces[(index << 2) + 3] == i9) {
                            id1 = index;
                            count++;
                        }
                    }

                    if (count >= 1) {
                        if (count > 1) {
                            // When several partners are free, one is chosen at random; the counter
                            // stops the second loop at that match.
                            int id2 = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % (count + 1);
                            for (int index = 0; index < pieceCount; index++) {
                                if (index != id0 && freePieces[(index << 2) + 3] == i9) {
                                    id1 = index;
                                    if (--id2 <= 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        int id3 = id1 << 2;
                        cells[i5][i6][i7] *= -1;
                        cells[freePieces[id3]][freePieces[id3 + 1]][freePieces[id3 + 2]] *= -1;
                        moved = true;
                    }
                } else {
                    cells[i5][i6][i7] *= -1;
                    moved = true;
                }

                // A piece whose partner is not free is dropped from the list by moving the last
                // candidate into its place.
                if (!moved) {
                    if (id0 < pieceCount - 1) {
                        freePieces[id0 << 2] = freePieces[pieceCount - 1 << 2];
                        freePieces[(id0 << 2) + 1] = freePieces[(pieceCount - 1 << 2) + 1];
                        freePieces[(id0 << 2) + 2] = freePieces[(pieceCount - 1 << 2) + 2];
                        freePieces[(id0 << 2) + 3] = freePieces[(pieceCount - 1 << 2) + 3];
                    }
                    pieceCount--;
                }
                continue;
            }

            // Two distinct placeholders are needed, so an equal second draw moves to the next
            // index and wraps. With three blanks, draws 2 and 2 become 2 and 0.
            if (blankCount > 1) {
                int id2 = (MahjongCanvas.random.nextInt() & 0x7FFFFFFF) % blankCount;
                if (id == id2 && ++id2 >= blankCount) {
                    id2 = 0;
                }

                int first = id << 2;
                int second = id2 << 2;

                int i4 = pickRandomType(typeCounts);
                // Both cells get their new types stored negative, which counts them as removed in
                // the next rescan.
                cells[freeBlanks[first]][freeBlanks[first + 1]][freeBlanks[first + 2]] = (byte) (-1 * i4);
                cells[freeBlanks[second]][freeBlanks[second + 1]][freeBlanks[second + 2]] = (byte) (-1 * pickTypeInRange(i4, typeCounts));
                moved = true;
                continue;
            }

            // A single free placeholder cannot be paired, so it is dropped from the list in the
            // same way.
            if (id < blankCount - 1) {
                freeBlanks[id << 2] = freeBlanks[blankCount - 1 << 2];
                freeBlanks[(id << 2) + 1] = freeBlanks[(blankCount - 1 << 2) + 1];
                freeBlanks[(id << 2) + 2] = freeBlanks[(blankCount - 1 << 2) + 2];
                freeBlanks[(id << 2) + 3] = freeBlanks[(blankCount - 1 << 2) + 3];
            }
            blankCount--;
        }
    }

    /**
     * Appends encoded cells to dirtyCells: with blocked set, occupied tiles that are not free, and
     * otherwise the free ones. Only pieces count unless hideCoveredFaces is set. dirtyCount is not
     * reset here, so the caller decides whether the list starts fresh.
     */
    private void collectDirty(boolean blocked) {
        boolean top = false;

        for (int col = 0; col < levelCols; col++) {
            for (int row = 0; row < levelRows; row++) {
                for (int depth = 0; depth < levelDepth; depth++) {
                    top = isTopCell(col, row, depth);

                    if ((blocked && !top) || (!blocked && top)) {
                        if (cells[col][row][depth] > 0 && (hideCoveredFaces || isPieceType(cells[col][row][depth]))) {
                            dirtyCells[dirtyCount++] = (short) encodeCell(col, row, depth);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recounts available pairs and refills the hint lists. A first pass looks for an uncovered
     * anchor piece and, in states 1, 2 and 24, for an uncovered type-67 tile; finding 67 records
     * it in slot 11 and returns without recounting. The second pass visits each stack's topmost
     * tile that is free, lists up to six pieces as hints, and counts pairs into pendingMoves,
     * keeping up to six as pair hints.
     */
    private void rebuildDirtyList() {
        hintPairIndex = 0;
        hintPieceIndex = 0;
        hintPairCount = 0;
        hintPieceCount = 0;
        int col;
        int row;
        int depth;
        boolean anchor = false;
        int i5 = typeCounts.length - 1;
        while (i5 >= 0) {
            typeCounts[i5] = 0;
            i5--;
        }

        // The loops stop at the first uncovered anchor; the anchor flag is read only by the
        // piece-hint test below.
        for (col = 0; col < levelCols && !anchor; col++) {
            for (row = 0; row < levelRows && !anchor; row++) {
                for (depth = stackHeights[col][row]; depth >= 0 && cells[col][row][depth] == 0; depth--) {
                }
                if (depth >= 0) {
                    byte tileType = cells[col][row][depth];
                    if (isAnchorType(tileType) && !isCovered(col, row, depth)) {
                        anchor = true;
                    } else if (tileType == 67 && !isCovered(col, row, depth) && (state == 1 || state == 2 || state == 24)) {
                        slotCol[11] = (byte) col;
                        slotRow[11] = (byte) row;
                        slotDepth[11] = (byte) depth;
                        pieceTypes[11] = tileType;

                        return;
                    }
                }
            }
        }
        pendingMoves = 0;

        for (col = 0; col < levelCols; col++) {
            for (row = 0; row < levelRows; row++) {
                for (depth = stackHeights[col][row]; depth >= 0 && cells[col][row][depth] == 0; depth--) {
                }

                if (depth >= 0 && cells[col][row][depth] > 0) {
                    byte tileType = cells[col][row][depth];

                    if (isTopCell(col, row, depth)) {

                        if (isPieceType(tileType) && !isAnchorType(tileType) && !isPairType(tileType) && tileType != 62 && tileType != 56
                                && (!isPairType(tileType) || anchor) && hintPieceCount < 6) {
                            int idx = hintPieceCount << 1;
                            hintPieceCount++;
                            hintPieceCol[idx] = (byte) col;
                            hintPieceRow[idx] = (byte) row;
                            hintPieceDepth[idx] = (byte) depth;
                        }

                        // Flowers, seasons and golden tiles are counted under one shared index
                        // each (35, 36 and 37), since any two members of a group pair.
                        if (isFlowerType(tileType)) {
                            tileType = 35;
                        }

                        if (isSeasonType(tileType)) {
                            tileType = 36;
                        }

                        if (isGoldenType(tileType)) {
                            tileType = 37;
                        }

                        int tileType2 = -1;
                        switch (tileType) {
                            case 46:
                                tileType2 = 49;
                                break;

                            case 49:
                                tileType2 = 46;
                                break;

                            case 52:
                                tileType2 = 64;
                                break;

                            case 60:
                                tileType2 = 65;
                                break;

                            case 64:
                                tileType2 = 52;
                                break;

                            case 65:
                                tileType2 = 60;
                                break;
                        }

                        if (tileType < 38 || tileType == 62 || tileType == 56 || isPairType(tileType) || isAnchorType(tileType)) {
                            byte b5 = (byte) (typeCounts[tileType] + 1);
                            typeCounts[tileType] = b5;

                            // An ordinary type completes a pair at every even count: three free 5s
                            // give counts 1, 2 and 3, and one pair made of the second and first.
                            // Anchor and pair pieces form a pair when their count catches up with
                            // the partner type's count.
                            if ((!isPairType(tileType) && !isAnchorType(tileType) && ((b5 & 1) == 0)) || ((isPairType(tileType) || isAnchorType(tileType)) && b5 == typeCounts[tileType2])) {
                                if (hintPairCount < 6) {
                                    int idx = hintPairCount << 1;
                                    hintPairCount++;
                                    hintPairCol[idx] = (byte) col;
                                    hintPairRow[idx] = (byte) row;
                                    hintPairDepth[idx] = (byte) depth;
                                    idx++;
                                    if (!isPairType(tileType) && !isAnchorType(tileType)) {
                                        hintPairCol[idx] = colByType[tileType];
                                        hintPairRow[idx] = rowByType[tileType];
                                        hintPairDepth[idx] = depthByType[tileType];
                                    } else if (isPairType(tileType) || isAnchorType(tileType)) {
                                        hintPairCol[idx] = colByType[tileType2];
                                        hintPairRow[idx] = rowByType[tileType2];
                                        hintPairDepth[idx] = depthByType[tileType2];
                                    }
                                }

                                pendingMoves++;
                            }
                            colByType[tileType] = (byte) col;
                            rowByType[tileType] = (byte) row;
                            depthByType[tileType] = (byte) depth;
                        }
                    }
                }
            }
        }

        pendingMapCount = hintPieceCount;
    }

    /**
     * Reports whether the free pieces still allow a move. It returns true for the second free
     * member of a crosswise pair (46 and 49, 65 and 60, 64 and 52), for a second free 62 or 56, or
     * for any free piece of another kind, and false otherwise. Callers treat false together with
     * pendingMoves 0 as a dead board.
     */
    private boolean isSolved() {
        boolean foundD = false;
        boolean foundE = false;
        boolean foundF = false;
        boolean foundA = false;
        boolean foundB = false;
        boolean foundC = false;
        boolean foundG = false;
        boolean foundH = false;
        int tileType;
        for (int col = 0; col < levelCols; col++) {
            for (int row = 0; row < levelRows; row++) {
                int depth;

                for (depth = stackHeights[col][row]; depth >= 0; depth--) {
                    if (cells[col][row][depth] != 0) {
                        break;
                    }
                }
                if (depth >= 0) {
                    tileType = cells[col][row][depth];
                    if (isPieceType(tileType) && isTopCell(col, row, depth)) {
                        if (tileType == 46) {
                            if (foundA) {
                                return true;
                            }
                            foundD = true;
                        }
                        if (tileType == 65) {
                            if (foundB) {
                                return true;
                            }
                            foundE = true;
                        }
                        if (tileType == 64) {
                            if (foundC) {
                                return true;
                            }
                            foundF = true;
                        }
                        if (tileType == 49) {
                            if (foundD) {
                                return true;
                            }
                            foundA = true;
                        }
                        if (tileType == 60) {
                            if (foundE) {
                                return true;
                            }
                            foundB = true;
                        }
                        if (tileType == 52) {
                            if (foundF) {
                                return true;
                            }
                            foundC = true;
                        }
                        if (tileType == 62) {
                            if (foundG) {
                                return true;
                            }
                            foundG = true;
                        }
                        if (tileType == 56) {
                            if (foundH) {
                                return true;
                            }
                            foundH = true;
                        } else if (!isAnchorType(tileType) && !isPairType(tileType) && tileType != 62 && tileType != 56) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pops the top undo entry into slots 0 and 1 and pieceTypes 0 and 1; state 23 or undoAll
     * writes the tiles back. Following pushUndo, [n-4] is the first cell, [n-3] the second, [n-2]
     * the type word and [n-1] the value. An empty stack sets pieceTypes 0 to 2 to -1, so nothing
     * is animated.
     */
    private void applyUndoStep() {
        if (undoCount <= 0) {
            pieceTypes[0] = -1;
            pieceTypes[1] = -1;
            pieceTypes[2] = -1;
            return;
        }
        moveCount = 0;
        short step2 = undoStack[undoCount - 1];
        short step1 = undoStack[undoCount - 2];
        short from = undoStack[undoCount - 3];
        short to = undoStack[undoCount - 4];
        byte b0 = (byte) (step1 >> 8);
        pieceTypes[0] = b0;
        byte b1 = (byte) (step1 & 0xFF);
        pieceTypes[1] = b1;
        byte b2 = (byte) cellCol(to);
        slotCol[0] = b2;
        byte b3 = (byte) cellRow(to);
        slotRow[0] = b3;
        byte b4 = (byte) cellDepth(to);
        slotDepth[0] = b4;
        byte b5 = (byte) cellCol(from);
        slotCol[1] = b5;
        byte b6 = (byte) cellRow(from);
        slotRow[1] = b6;
        byte b7 = (byte) cellDepth(from);
        slotDepth[1] = b7;

        // The entry below starts at n - 8, so its type word at n - 6 holds the match made before
        // this one.
        if (undoCount >= 6) {
            lastMatchFirst = (byte) (undoStack[undoCount - 6] >> 8);
            lastMatchSecond = (byte) (undoStack[undoCount - 6] & 0xFF);
        } else {
            lastMatchFirst = 0;
            lastMatchSecond = 0;
        }
        copyCell(7, 0);
        if (recordMoves) {
            if (pieceTypes[4] != -1) {
                markDirty(slotCol[4], slotCol[4], slotRow[4], slotRow[4]);
                clearCell(4);
            }
            if (pieceTypes[5] != -1) {
                markDirty(slotCol[5], slotCol[5], slotRow[5], slotRow[5]);
                clearCell(5);
            }
            // Points are taken back only for plain tile matches, since piece moves score nothing.
            if (!isPieceType(b0) && !isPieceType(b1)) {
                scoreValue -= step2;
            }
        }
        // Pixel positions here shift by 2 pixels per layer.
        int x1 = originX + b2 * cellWidth + (b4 << 1);
        int y1 = originY + b3 * cellHeight - (b4 << 1);
        int x2 = originX + b5 * cellWidth + (b7 << 1);
        int y2 = originY + b6 * cellHeight - (b7 << 1);
        if (recordMoves) {
            pieceTypes[0] = b0;
            pieceTypes[1] = b1;
            pushFromX = x1;
            pushFromY = y1;
            pushToX = x2;
            pushToY = y2;
            shownLeftType = lastMatchFirst;
            shownRightType = lastMatchSecond;
            animTick = 0;
        }

        // A movable piece's undo is a group of entries. restoreUndo pops all but the last of them
        // and rebuilds the list of cells to restore.
        if (isMovablePiece(b0) && !undoing) {
            restoreUndo();
        }

        // For type 62 the value word holds a column, so the board shrinks back at that column.
        if (b0 == 62 && !undoing) {
            resizeBoard(false, step2);
            needsRefresh = true;
        }

        undoCount -= 4;

        if (undoCount <= 0) {
            undoCount = 0;
            GameCanvasBase.setSoftKey(-1, 1);
        }
    }

    private void selectCopyOrSwap(int slot) {
        selectCell(slotCol[slot], slotRow[slot], slotDepth[slot]);
    }

    /**
     * Makes the tile at a cell the slot-5 choice and returns to state 1. Choosing the cell already
     * in slot 5, or a golden tile, clears slot 5 instead, and empty cells are ignored.
     */
    private void selectCell(int col, int row, int depth) {
        if (cells[col][row][depth] <= 0) {
            return;
        }

        if (isSlotAt(5, col, row, depth)) {
            clearCell(5);
            markDirty(col, col, row, row);
            setState(1);
            return;
        }

        if (isGoldenType(cells[col][row][depth])) {
            clearCell(5);
            markDirty(col, col, row, row);
            setState(1);
            return;
        }

        if (pieceTypes[5] != -1) {
            markDirty(slotCol[5], slotCol[5], slotRow[5], slotRow[5]);
        }

        slotCol[5] = (byte) col;
        slotRow[5] = (byte) row;
        slotDepth[5] = (byte) depth;
        pieceTypes[5] = cells[col][row][depth];
        markDirty(slotCol[5], slotCol[5], slotRow[5], slotRow[5]);

        setState(1);
    }

    /**
     * Performs a match between the tiles in the first and second slots, optionally with a
     * copy-or-swap tile in slot 5. It clears the tiles, plays a sound, scores, pushes undo,
     * applies the piece's board effect, rebuilds hints and hands the animation to startMove. Every
     * caller passes 3, 4, 5: the cursor, the first selection and slot 5.
     */
    private void applyMove(int firstSlot, int secondSlot, int thirdSlot) {
        // In hidden-face mode the tiles not yet free are recorded before anything is removed, so
        // paintCells can repaint those the move uncovers.
        if (hideCoveredFaces) {
            dirtyCount = 0;
            collectDirty(true);
        }

        byte firstType = cells[slotCol[firstSlot]][slotRow[firstSlot]][slotDepth[firstSlot]];
        byte secondType = cells[slotCol[secondSlot]][slotRow[secondSlot]][slotDepth[secondSlot]];
        byte thirdType = -1;
        boolean hasThird = false;

        if (pieceTypes[5] > 0) {
            hasThird = true;
            thirdType = cells[slotCol[thirdSlot]][slotRow[thirdSlot]][slotDepth[thirdSlot]];
            cells[slotCol[5]][slotRow[5]][slotDepth[5]] = 0;
            pieceTypes[5] = 0;
        }

        // Moves where the third tile is 50 or 55, or the second tile is 55, 47 or 58, keep both
        // tiles on the board; the effects below rewrite them.
        if (thirdType != 50 && thirdType != 55 && secondType != 55 && secondType != 47 && secondType != 58) {
            cells[slotCol[firstSlot]][slotRow[firstSlot]][slotDepth[firstSlot]] = 0;
            cells[slotCol[secondSlot]][slotRow[secondSlot]][slotDepth[secondSlot]] = 0;
            markDirty(slotCol[firstSlot], slotCol[firstSlot], slotRow[firstSlot], slotRow[firstSlot]);
            markDirty(slotCol[secondSlot], slotCol[secondSlot], slotRow[secondSlot], slotRow[secondSlot]);
        }

        // Copies taken before the slots are cleared at the end: 7 keeps the first selection, 10
        // the cursor and 9 the slot-5 tile.
        copyCell(7, 4);
        copyCell(10, 3);
        copyCell(9, 5);
        byte thirdCol = slotCol[5];
        byte thirdRow = slotRow[5];
        int sound = -1;

        if (hasThird) {
            if (thirdType == 50) {
                sound = 2;
            } else if (thirdType == 55) {
                sound = 13;
            }
        } else if (isPieceType(secondType)) {
            if (isPairType(secondType) || isAnchorType(secondType)) {
                sound = 5;
            } else if (secondType == 59) {
                sound = 8;
            } else if (secondType == 62) {
                sound = 4;
            } else if (secondType == 51) {
                sound = 14;
            } else if (secondType == 58) {
                sound = 7;
            } else if (secondType == 48) {
                sound = 15;
            } else if (secondType == 47) {
                sound = 3;
            }
        } else {
            sound = 11;
        }

        if (MahjongCanvas.soundOn && !isGoldenType(secondType)) {
            MahjongCanvas.sfx.play(sound);
        }

        int points = 0;
        boolean bonus = false;

        // Plain tile matches score the face value in the three suits (type 23 gives 23 - 19 + 1 =
        // 5), 10 for SpecialA and SpecialB, and 15 for flowers and seasons.
        if (!isPieceType(firstType) && !isPieceType(secondType) && !isPieceType(thirdType)) {
            if (isRedType(firstType)) {
                points = (firstType - 1 + 1);
            } else if (isBlueType(firstType)) {
                points = (firstType - 19 + 1);
            } else if (isGreenType(firstType)) {
                points = (firstType - 10 + 1);
            } else if (isSpecialA(firstType) || isSpecialB(firstType)) {
                points = 10;
            } else {
                if (isFlowerType(firstType) || isSeasonType(firstType)) {
                    points = 15;
                }
            }

            // Matching the same type as the previous plain match, or a flower after a flower, or a
            // season after a season, adds a 25-point bonus.
            if (firstType == lastMatchFirst && !isPieceType(lastMatchSecond)) {
                bonus = true;
            } else if (isFlowerType(firstType) && isFlowerType(lastMatchFirst)) {
                bonus = true;
            } else {
                if (isSeasonType(firstType) && isSeasonType(lastMatchFirst)) {
                    bonus = true;
                }
            }
        }

        lastMatchFirst = firstType;
        lastMatchSecond = secondType;

        if (hasThird && (thirdType == 50 || thirdType == 55)) {
            lastMatchFirst = thirdType;
            lastMatchSecond = 0;
        }

        scoreValue += points;

        if (bonus) {
            scoreValue += 25;
        }

        // Pair-type pieces are recorded second-first, so the undo entry starts with the pair
        // piece's cell. For type 62 the value word stores the first column instead of points;
        // applyUndoStep hands it to resizeBoard.
        if (isPairType(secondType)) {
            pushUndo((short) encodeCell(slotCol[secondSlot], slotRow[secondSlot], slotDepth[secondSlot]), (short) encodeCell(slotCol[firstSlot], slotRow[firstSlot], slotDepth[firstSlot]), (short) (secondType << 8 | firstType), (short) (bonus ? points + 25 : points));
        } else {
            pushUndo((short) encodeCell(slotCol[firstSlot], slotRow[firstSlot], slotDepth[firstSlot]), (short) encodeCell(slotCol[secondSlot], slotRow[secondSlot], slotDepth[secondSlot]), (short) (firstType << 8 | secondType), (short) (secondType == 62 ? slotCol[firstSlot] : bonus ? points + 25 : points));
        }

        if (state == 2) {
            setState(1);
        }

        markDirty(thirdCol, thirdCol, thirdRow, thirdRow);

        // Board effects: 59 turns the selected tile's cell into a copy of the cursor tile, and a
        // 55 third tile swaps the two types. 48 and 47 raise or lower the cursor tile's type by
        // one, for example 5 to 6. A 50 third tile copies the second type onto the first. For 48,
        // 47 and 50, cells in the current move list get the same change.
        if (secondType == 59) {
            cells[slotCol[7]][slotRow[7]][slotDepth[7]] = firstType;
            pieceTypes[7] = firstType;
        } else if (thirdType == 55) {
            cells[slotCol[secondSlot]][slotRow[secondSlot]][slotDepth[secondSlot]] = firstType;
            cells[slotCol[firstSlot]][slotRow[firstSlot]][slotDepth[firstSlot]] = secondType;
        } else if (secondType == 48 || secondType == 47) {
            int delta = secondType == 48 ? 1 : -1;

            cells[slotCol[firstSlot]][slotRow[firstSlot]][slotDepth[firstSlot]] = (byte) (firstType + delta);
            cells[slotCol[secondSlot]][slotRow[secondSlot]][slotDepth[secondSlot]] = 0;
            for (int i = 0; i < moveCount; i++) {
                cells[moveCellX[i]][moveCellY[i]][moveCellZ[i]] = (byte) (firstType + delta);
            }
        } else if (thirdType == 50) {
            cells[slotCol[firstSlot]][slotRow[firstSlot]][slotDepth[firstSlot]] = secondType;

            for (int i = 0; i < moveCount; i++) {
                cells[moveCellX[i]][moveCellY[i]][moveCellZ[i]] = secondType;
            }
        }

        if (thirdType != 50) {
            rebuildDirtyList();
        }

        if (isGoldenType(firstType) || isGoldenType(secondType)) {
            goldenMatched = true;
        }

        // A match whose first tile is type 44 exchanges the two slot records, so the positions
        // handed to startMove are swapped.
        if (firstType == 44) {
            byte swapCol = slotCol[firstSlot];
            byte swapRow = slotRow[firstSlot];
            byte swapDepth = slotDepth[firstSlot];
            byte swapType = pieceTypes[firstSlot];
            slotCol[firstSlot] = slotCol[secondSlot];
            slotRow[firstSlot] = slotRow[secondSlot];
            slotDepth[firstSlot] = slotDepth[secondSlot];
            pieceTypes[firstSlot] = pieceTypes[secondSlot];
            slotCol[secondSlot] = swapCol;
            slotRow[secondSlot] = swapRow;
            slotDepth[secondSlot] = swapDepth;
            pieceTypes[secondSlot] = swapType;
        }

        int firstX = originX + slotCol[firstSlot] * cellWidth + (slotDepth[firstSlot] << 1);
        int firstY = originY + slotRow[firstSlot] * cellHeight - (slotDepth[firstSlot] << 1);
        int secondX = originX + slotCol[secondSlot] * cellWidth + (slotDepth[secondSlot] << 1);
        int secondY = originY + slotRow[secondSlot] * cellHeight - (slotDepth[secondSlot] << 1);
        int thirdX = 0;
        int thirdY = 0;
        if (hasThird) {
            thirdX = originX + slotCol[9] * cellWidth + (slotDepth[9] << 1);
            thirdY = originY + slotCol[9] * cellHeight - (slotDepth[9] << 1);
        }

        startMove(firstType, firstX, firstY, slotCol[firstSlot], slotRow[firstSlot], slotDepth[firstSlot], secondType, secondX, secondY, slotCol[secondSlot], slotRow[secondSlot], slotDepth[secondSlot],
                thirdType, thirdX, thirdY, slotCol[thirdSlot], slotRow[thirdSlot], slotDepth[thirdSlot], points, bonus, true);
        clearCell(4);
        clearCell(5);
        clearCell(9);
        refreshSelection();

        if (!wasMoving) {
            wasMoving = true;
        }
    }

    /**
     * Debug entry point. Codes 2009 and 2013 set timeLeft, or toggle the frozen clock when value
     * is -1. 2012 ends the level into state 19, 2116 runs menu command 44, and any other code
     * loads stage value from scratch.
     */
    public final void applyCheat(int keyCode, int value) {
        switch (keyCode) {
            case 2009:
            case 2013:
                if (value == -1) {
                    timerFrozen = !timerFrozen;
                    return;
                }
                timeLeft = value;
                return;

            case 2012:
                MahjongCanvas.autoPlay = false;
                setState(19);
                return;

            case 2116:
                MahjongCanvas.menuScreen.runCommand(44, -1, -1);
                return;

            default:
                MahjongCanvas.autoPlay = false;
                MahjongCanvas.stage = value;
                startLevel(false);
                levelJustLoaded = true;
                needsRefresh = true;
                return;
        }
    }

    /**
     * Sets up a level. It loads the record, assigns types by solver or shuffle unless
     * MahjongCanvas.autoPlay is set, and centres the board between the top and bottom bars. It
     * then fills column and row positions, resets the cursor, selections, undo, score and flags,
     * and counts pairs. With singleAttempt, a failed solver run returns at once with levelValid
     * false and the rest of setup skipped.
     */
    public final void startLevel(boolean singleAttempt) {
        if (!initialized) {
            initLayout();
        }
        levelJustLoaded = true;
        if (MahjongCanvas.soundOn) {
            MahjongCanvas.sfx.pause();
        }

        if (MahjongCanvas.saveSlot != 0) {
            MahjongCanvas.optionsLoaded = true;
        }
        setState(1);
        clearCell(4);
        clearCell(5);
        needsRefresh = true;
        dirtyCells = null;
        undoStack = null;
        dirtyCells = new short[280];
        undoStack = new short[560];
        undoCount = 0;
        shownLeftType = -1;
        shownRightType = -1;

        // Replay mode starts the clock at 0 and counts up; countdown mode starts it at maxTime.
        if (!MahjongCanvas.replayReady) {
            if (MahjongCanvas.musicEnabled) {
                timeLeft = maxTime;
            } else {
                MahjongCanvas.musicEnabled = true;
            }
        } else {
            timeLeft = 0;
        }
        scoreValue = 0;
        loadLevel(MahjongCanvas.stage);
        levelValid = true;

        if (!MahjongCanvas.autoPlay) {
            if (useSolver) {
                int attempts = 0;

                if (singleAttempt) {
                    levelValid = solveStep();

                    if (!levelValid) {
                        return;
                    }
                } else {
                    // Each retry starts again from the loaded layout, since solveStep turns all
                    // ordinary tiles back into placeholders. The loop makes at most 52 calls.
                    while (!solveStep() && attempts <= 50) {
                        attempts++;
                    }
                }
            } else {
                shuffleBoard();
            }
        }
        int i2 = topBarHeight;
        int i3 = MahjongCanvas.screenWidth;
        int i4 = MahjongCanvas.screenHeight - topBarHeight - bottomBarHeight;
        int i5 = MahjongCanvas.screenWidth;
        int i6 = MahjongCanvas.screenHeight;
        int i7 = 0;
        int i8 = 0;

        // Measures the content extent in pixels. Horizontal bounds use occupied cells only, plus
        // 18 on the right, while vertical bounds take every scanned layer, plus 22 below; tileW
        // and tileH are added afterwards to complete the tile boxes.
        for (int i9 = 0; i9 < levelCols; i9++) {
            for (int i10 = 0; i10 < levelRows; i10++) {
                for (int i11 = 0; i11 <= stackHeights[i9][i10]; i11++) {
                    int i12 = i9 * cellWidth + tileW * i11;
                    int i13 = i10 * cellHeight - tileH * i11;
                    if (i12 < i5 && cells[i9][i10][i11] != 0) {
                        i5 = i12;
                    }

                    if (i12 + 18 > i7 && cells[i9][i10][i11] != 0) {
                        i7 = i12 + 18;
                    }

                    if (i13 < i6) {
                        i6 = i13;
                    }

                    if (i13 + 22 > i8) {
                        i8 = i13 + 22;
                    }

                }
            }
        }

        int i14 = tileW + (i7 - i5);
        int i15 = tileH + (i8 - i6);
        // Centres the content: a 240-pixel area and content 200 wide leave (240 - 200) >> 1 = 20
        // pixels of margin, less the leftmost offset i5.
        originX = 0 + ((i3 - i14) >> 1) - i5;
        originY = i2 + ((i4 - i15) >> 1) - i6;

        originXCopy = originX;

        for (int index = 0; index < paddedWidth; index++) {
            columnX[index] = (short) (originX + index * cellWidth);
        }

        for (int index = 0; index < levelRows + 4; index++) {
            rowY[index] = (short) (originY + index * cellHeight);
        }

        lastMatchFirst = 0;
        lastMatchSecond = 0;
        scoreDelta = 0;
        resetPlayer();
        goldenMatched = false;
        moveCellX = new byte[36];
        moveCellY = new byte[36];
        moveCellZ = new byte[36];
        moveTypes = new byte[36];
        moveTypes2 = new byte[36];
        needsRedraw = true;
        animDone = false;
        gameOver = false;
        paused = false;
        hintShown = false;
        animating = false;
        rebuildDirtyList();

        // When resuming, resumePending is raised and soft key 21 is saved for update to apply on
        // the next frame.
        if (!MahjongCanvas.resuming) {
            wasMoving = false;
            if (MahjongCanvas.resumePending && undoCount > 0) {
                MahjongCanvas.lastInputB = 96;
            } else {
                MahjongCanvas.lastInputB = -1;
            }
        } else {
            MahjongCanvas.resumePending = true;
            MahjongCanvas.resuming = false;
            MahjongCanvas.lastInputA = 21;
        }

        currentAction = MahjongCanvas.hintsEnabled ? 0 : -1;

        if (MahjongCanvas.hintsEnabled) {
            firstFrame = true;
        }
    }

    /**
     * Decides whether the tile in slot can be matched with the one in otherSlot. Plain tiles pair
     * with the same type or, for flowers, seasons and golden tiles, with any group member.
     * Crosswise pieces pair with each other, and 62 and 56 with themselves. Pieces 59, 51, 48, 47
     * and 58 in the first slot act on plain tiles in the second, so argument order matters.
     */
    private boolean canPair(int slot, int otherSlot) {
        byte type = pieceTypes[slot];
        byte otherType = pieceTypes[otherSlot];

        if (isFlowerType(type) && isFlowerType(otherType)) {
            return true;
        }

        if (isSeasonType(type) && isSeasonType(otherType)) {
            return true;
        }

        if (isGoldenType(type) && isGoldenType(otherType)) {
            return true;
        }

        if ((type == 49 && otherType == 46) || (type == 46 && otherType == 49)) {
            return true;
        }

        if ((type == 60 && otherType == 65) || (type == 65 && otherType == 60)) {
            return true;
        }

        if ((type == 52 && otherType == 64) || (type == 64 && otherType == 52)) {
            return true;
        }

        if (type == 59 && !isPieceType(otherType) && !isGoldenType(type) && !isGoldenType(otherType) && otherType > 0 && type > 0) {
            return true;
        }

        if (type == 51 && !isPieceType(otherType) && !isGoldenType(type) && !isGoldenType(otherType)) {
            return true;
        }

        if (type == 62 && otherType == 62) {
            return true;
        }

        // 48 refuses 9, 18 and 27, and 47 refuses 1, 10 and 19: the values where applyMove's +1 or
        // -1 would step outside the suit.
        if (type == 48 && !isUnnumberedType(otherType) && !isPieceType(otherType) && otherType != 9 && otherType != 18 && otherType != 27 && !isGoldenType(type) && !isGoldenType(otherType)) {
            return true;
        }

        if (type == 47 && !isUnnumberedType(otherType) && !isPieceType(otherType) && otherType != 1 && otherType != 10 && otherType != 19 && !isGoldenType(type) && !isGoldenType(otherType)) {
            return true;
        }

        if (58 == type && !isUnnumberedType(otherType) && !isPieceType(otherType) && !isGoldenType(type) && !isGoldenType(otherType)) {
            return true;
        }

        if (type == 56 && otherType == 56) {
            return true;
        }

        if (type == otherType) {
            if (!isPieceType(type)) {
                return true;
            }
        }

        return false;
    }

    private void refreshSelection() {
        findNearestCell();
        findPlayerCell();
    }

    /**
     * Repaints tiles in a cell range, where an inverted range means the whole board. The clip
     * covers the range, widened to the board area edges when the range touches them, and is
     * cleared to the background colour. Tiles up to four cells beyond the range are then drawn
     * layer by layer along diagonals. A tile is skipped when the layer above hides it, and drawn
     * when it is at an edge or has an empty diagonal neighbour above.
     */
    private void repaintRegion(Graphics graphics, int fromCol, int toCol, int fromRow, int toRow) {
        if (fromCol > toCol) {
            fromCol = 0;
            toCol = levelCols - 1;
        }

        if (fromRow > toRow) {
            fromRow = 0;
            toRow = levelRows - 1;
        }

        int firstCol = fromCol - 4;
        int lastCol = toCol + 4;
        int firstRow = fromRow - 4;
        int lastRow = toRow + 4;

        if (firstCol < 0) {
            firstCol = 0;
        }

        if (firstRow < 0) {
            firstRow = 0;
        }

        if (lastCol > levelCols - 1) {
            lastCol = levelCols - 1;
        }

        if (lastRow > levelRows - 1) {
            lastRow = levelRows - 1;
        }

        if (toCol - fromCol + 2 >= levelCols + 4) {
            fromCol += 2;
        }

        if (toRow - fromRow + 2 >= levelRows + 4) {
            fromRow += 2;
        }

        int areaX = columnX[fromCol];
        // The clip starts one full maximum layer shift higher and grows by the same amount, so
        // raised tiles in the range stay inside it.
        int areaY = rowY[fromRow] - depthOffset[levelDepth - 1];
        int areaWidth = columnX[toCol - fromCol + 2] - originX + depthOffset[levelDepth - 1] + 0;
        int areaHeight = rowY[toRow - fromRow + 2] - originY + depthOffset[levelDepth - 1] + 0;

        if (fromCol == 0) {
            areaX = clipX;
            areaWidth += originX - clipX;
        }

        if (fromRow == 0) {
            areaY = clipY;
            areaHeight += originY - clipY;
        }

        if (toCol == levelCols - 1) {
            areaWidth = clipX + clipWidth - areaX;
        }

        if (toRow == levelRows - 1) {
            areaHeight = clipY + clipHeight - areaY;
            // The fill then reaches the bottom of the screen, where paintHud draws the footer, so
            // the HUD is asked to redraw.
            needsRedraw = true;
        }
        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        graphics.setColor(0x38445C);
        graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
        int count = lastCol - firstCol + (lastRow - firstRow) + 1;

        for (int z = 0; z < levelDepth; z++) {
            // walk the diagonals so that nearer tiles are drawn last
            for (int step = 0; step <= count; step++) {
                int x = lastCol - step;
                int y = firstRow;

                if (x < firstCol) {
                    y += firstCol - x;
                    x = firstCol;
                }

                for (; x <= lastCol && y <= lastRow; x++, y++) {
                    if (cells[x][y][z] > 0) {
                        boolean skip = false;

                        // A tile is skipped when the next layer holds tiles two columns to its
                        // left, two rows below it and at its own position, each either directly or
                        // through a pair of neighbours.
                        if (z < levelDepth - 2 && x >= 2 && (cells[x - 2][y][z + 1] != 0 || y >= 1 && y < levelRows - 1
                                && cells[x - 2][y - 1][z + 1] != 0 && cells[x - 2][y + 1][z + 1] != 0)
                                && y < levelRows - 2 && (cells[x][y + 2][z + 1] != 0 || x >= 1 && x < levelCols - 1
                                && cells[x - 1][y + 2][z + 1] != 0 && cells[x + 1][y + 2][z + 1] != 0)
                                && z < levelDepth - 1 && (cells[x][y][z + 1] != 0 || x >= 1 && x < levelCols - 1
                                && cells[x - 1][y][z + 1] != 0 && cells[x + 1][y][z + 1] != 0 || y >= 1
                                && y < levelRows - 1 && cells[x][y - 1][z + 1] != 0 && cells[x][y + 1][z + 1] != 0)) {
                            skip = true;
                        }

                        if (!skip && (x < 1 || x >= levelCols - 1 || y < 1 || y >= levelRows - 1 || z >= levelDepth - 1
                                || cells[x - 1][y - 1][z + 1] == 0 || cells[x - 1][y + 1][z + 1] == 0
                                || cells[x + 1][y - 1][z + 1] == 0 || cells[x + 1][y + 1][z + 1] == 0)) {

                            int dx = columnX[x] + depthOffset[z];
                            int dy = rowY[y] - depthOffset[z];

                            graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                            drawCell(graphics, dx, dy, cells[x][y][z], isTopCell(x, y, z));
                            boolean atCursor = isSlotAt(3, x, y, z);
                            boolean cursorOnGolden = isGoldenType(pieceTypes[3]);
                            boolean cursorCovered = isSlotCovered(3);
                            boolean cursorUnnumbered = isUnnumberedType(pieceTypes[3]);

                            // Selections get orange outlines. The cursor tile gets green when it
                            // can be acted on and blue when it is not free, with special cases
                            // when slot 5 holds 55 or slot 4 holds 59, 48, 47 or 58.
                            if (isSlotAt(4, x, y, z)) {
                                graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                                drawHighlight(graphics, dx, dy, 1);
                            } else if (isSlotAt(5, x, y, z)) {
                                graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                                drawHighlight(graphics, dx, dy, 0);
                            } else if (atCursor) {
                                if (!isTopCell(x, y, z) && (pieceTypes[5] <= 0 || isCovered(x, y, z) || !isCopyOrSwap(5) || cursorOnGolden)) {
                                    if (55 == pieceTypes[5] && !cursorOnGolden) {
                                        drawHighlight(graphics, dx, dy, 2);
                                    } else if (59 == pieceTypes[4] && !cursorOnGolden) {
                                        drawHighlight(graphics, dx, dy, 2);
                                    } else if (48 != pieceTypes[4] && 47 != pieceTypes[4] && 58 != pieceTypes[4] || cursorCovered || cursorUnnumbered) {
                                        if (!isTopCell(x, y, z)) {
                                            drawHighlight(graphics, dx, dy, 3);
                                        }
                                    } else {
                                        drawHighlight(graphics, dx, dy, 2);
                                    }
                                } else {
                                    drawHighlight(graphics, dx, dy, 2);
                                }
                            }

                            if (atCursor && (48 == pieceTypes[4] || 47 == pieceTypes[4] || 58 == pieceTypes[4]) && cursorCovered && cursorUnnumbered) {
                                drawHighlight(graphics, dx, dy, 3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clamps a cell range to the board and merges it into the pending rectangle: with (3, 5, 2, 4)
     * pending, adding (1, 2, 6, 7) gives (1, 5, 2, 7). Setting regionDirty makes drawBoard draw
     * the cursor again.
     */
    private void markDirty(int fromCol, int toCol, int fromRow, int toRow) {
        regionDirty = true;

        if (fromCol < 0) {
            fromCol = 0; // MIN
        }

        if (fromRow < 0) {
            fromRow = 0; // MIN
        }

        if (toCol > levelCols - 1) {
            toCol = levelCols - 1; // MAX
        }

        if (toRow > levelRows - 1) {
            toRow = levelRows - 1; // MAX
        }

        if (dirtyRegion[0] != -1) {
            if (dirtyRegion[0] > fromCol) {
                dirtyRegion[0] = (byte) fromCol;
            }

            if (dirtyRegion[1] < toCol) {
                dirtyRegion[1] = (byte) toCol;
            }

            if (dirtyRegion[2] > fromRow) {
                dirtyRegion[2] = (byte) fromRow;
            }

            if (dirtyRegion[3] < toRow) {
                dirtyRegion[3] = (byte) toRow;
            }
        } else {
            dirtyRegion[0] = (byte) fromCol;
            dirtyRegion[1] = (byte) toCol;
            dirtyRegion[2] = (byte) fromRow;
            dirtyRegion[3] = (byte) toRow;
        }
    }

    private boolean isSlotCovered(int slot) {
        return isCovered(slotCol[slot], slotRow[slot], slotDepth[slot]);
    }

    /**
     * Returns true for an empty cell and false on the top layer. Otherwise it returns true when
     * any cell of the 3 by 3 block around the tile on the next layer holds a tile, so a tile one
     * cell to the side one layer up still counts as covering.
     */
    private static boolean isCovered(int col, int row, int depth) {
        if (cells[col][row][depth] == 0) {
            return true;
        }

        if (depth >= levelDepth - 1) {
            return false;
        }
        depth += 1;

        if (cells[col][row][depth] > 0) {
            return true;
        }

        if (row > 0 && cells[col][row - 1][depth] > 0) {
            return true;
        }

        if (row < levelRows - 1 && cells[col][row + 1][depth] > 0) {
            return true;
        }

        if (col > 0) {
            if (cells[col - 1][row][depth] > 0) {
                return true;
            }

            if (row > 0 && cells[col - 1][row - 1][depth] > 0) {
                return true;
            }

            if (row < levelRows - 1 && cells[col - 1][row + 1][depth] > 0) {
                return true;
            }
        }

        if (col < levelCols - 1) {
            if (cells[col + 1][row][depth] > 0) {
                return true;
            }

            if (row > 0 && cells[col + 1][row - 1][depth] > 0) {
                return true;
            }

            if (row < levelRows - 1 && cells[col + 1][row + 1][depth] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches an 8 by 8 window of cells around the player for a tile from slot 3's layer up to,
     * but not including, stackHeights. The tile's two-cell box must contain the cursor point. Mode
     * 0 moves slot 3 onto the first such tile; the result says whether one was found.
     */
    private boolean findPlayerTarget(int mode) {
        int playerX = columnX[playerCol] + depthOffset[playerDepth] + cellWidth;
        int playerY = rowY[playerRow] - depthOffset[playerDepth] + cellHeight;

        int fromCol = max(0, playerCol - 4);
        int toCol = min(levelCols, playerCol + 4);
        int fromRow = max(0, playerRow - 4);
        int toRow = min(levelRows, playerRow + 4);

        for (int col = fromCol; col < toCol; col++) {
            for (int row = fromRow; row < toRow; row++) {
                for (int depth = slotDepth[3]; depth < stackHeights[col][row]; depth++) {
                    if (cells[col][row][depth] > 0) {
                        int x = originX + col * cellWidth + (depth << 1);
                        int y = originY + row * cellHeight - (depth << 1);

                        if (x <= playerX && x + (cellWidth << 1) >= playerX && y <= playerY && y + (cellHeight << 1) >= playerY) {
                            if (mode == 0) {
                                slotCol[3] = (byte) col;
                                slotRow[3] = (byte) row;
                                slotDepth[3] = (byte) depth;
                                pieceTypes[3] = cells[col][row][depth];
                            }

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean isTopSlot(int slot) {
        return isTopCell(slotCol[slot], slotRow[slot], slotDepth[slot]);
    }

    /**
     * Tests whether a tile is free: it must be occupied and uncovered, and tiles in the two
     * outermost columns on either side are free. Elsewhere it is free when the three cells two
     * columns to the right (rows -1 to +1) are empty, or else the three two columns to the left.
     * For column 5, row 3 it checks column 7, rows 2 to 4, then column 3, rows 2 to 4.
     */
    private boolean isTopCell(int col, int row, int depth) {
        if (cells[col][row][depth] == 0) {
            return false;
        }

        if (isCovered(col, row, depth)) {
            return false;
        }

        if (col != levelCols - 1 && col != levelCols - 2) {
            if (col != 0 && col != 1) {
                if (cells[col + 2][row][depth] <= 0 && (row == levelRows - 1 || cells[col + 2][row + 1][depth] <= 0)
                        && (row == 0 || cells[col + 2][row - 1][depth] <= 0)) {
                    return true;
                }

                if (cells[col - 2][row][depth] > 0 || (row != levelRows - 1 && cells[col - 2][row + 1][depth] > 0)
                        || (row != 0 && cells[col - 2][row - 1][depth] > 0)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        return true;
    }

    /**
     * Steps the player cell in the held direction, wrapping at the edges (columns across the
     * padded width), and re-snaps slot 3 after each step. Stepping continues, up to max(levelCols
     * + 4, levelRows) times, while the snapped tile is unchanged or its line is empty. Slot 3 is
     * then moved to a raised tile over the cursor point, and both old and new neighbourhoods are
     * marked dirty.
     */
    private void moveCursor() {
        int tempMax = max(levelCols + 4, levelRows);

        markDirty(playerCol - 1, playerCol + 1, playerRow - 1, playerRow + 1);
        markDirty(slotCol[3] - 1, slotCol[3] + 1, slotRow[3] - 1, slotRow[3] + 1);

        byte startCol = slotCol[3];
        byte startRow = slotRow[3];
        byte startDepth = slotDepth[3];
        int scanCount = 0;
        boolean retry = true;

        // keep stepping while the cursor stays put or lands on an empty line
        while (!retry || ++scanCount <= tempMax) {
            if (GameCanvasBase.isHeld(1)) {
                playerRow = (playerRow - 1);
                if (playerRow < 0) {
                    playerRow = levelRows - 1;
                }
            } else if (GameCanvasBase.isHeld(2)) {
                playerRow = (playerRow + 1);
                if (playerRow >= levelRows) {
                    playerRow = 0;
                }
            } else if (GameCanvasBase.isHeld(4)) {
                playerCol = (playerCol - 1);
                if (playerCol < 0) {
                    playerCol = paddedWidth - 1;
                }
            } else if (GameCanvasBase.isHeld(8)) {
                playerCol = (playerCol + 1);
                if (playerCol > paddedWidth - 1) {
                    playerCol = 0;
                }
            }

            findNearestCell();
            findPlayerCell();

            // isHeld(3) tests the two key bits, 1 and 2, that change the row. Vertical moves
            // therefore check the cursor's row for tiles, and horizontal moves its column.
            retry = isSlotAt(3, startCol, startRow, startDepth) || isLineEmpty(GameCanvasBase.isHeld(3));
            if (!retry) {
                break;
            }
        }

        findPlayerTarget(0);
        markDirty(slotCol[3] - 1, slotCol[3] + 1, slotRow[3] - 1, slotRow[3] + 1);
    }

    private boolean isLineEmpty(boolean vertical) {
        if (vertical) {
            for (int col = 0; col < levelCols; col++) {
                for (int depth = 0; depth <= stackHeights[col][slotRow[3]]; depth++) {
                    if (cells[col][slotRow[3]][depth] > 0) {
                        return false;
                    }
                }
            }
        } else {
            for (int row = 0; row < levelRows; row++) {
                for (int depth = 0; depth <= stackHeights[slotCol[3]][row]; depth++) {
                    if (cells[slotCol[3]][row][depth] > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Reads keys in play states. In state 1, key 16 selects the cursor tile or makes a 50 or 55
     * tile the slot-5 choice; a covered tile may also be taken while slot 5 holds such a tile. In
     * state 2 the key deselects, switches the selection or applies a move when canPair or a
     * copy-or-swap setup allows it. Held directions move the cursor; keys 32, 262144 and 64 ask
     * for a hint, start an undo or open help for the cursor tile.
     */
    private void handleInput() {
        if (state == 1) {
            if (GameCanvasBase.wasPressed(16)) {
                if (isTopSlot(3)) {
                    if (isCopyOrSwap(3)) {
                        selectCopyOrSwap(3);
                    } else {
                        toggleSelection(3);
                    }
                } else if (isCopyOrSwap(5) && !isSlotCovered(3)
                        && pieceTypes[3] > 0 && !isGoldenType(pieceTypes[3])) {
                    toggleSelection(3);
                } else if (55 == pieceTypes[5]) {
                    toggleSelection(3);
                }
            }
        } else {
            if (GameCanvasBase.wasPressed(16)) {
                if (pieceTypes[5] > 0 && isGoldenType(pieceTypes[3]) && isCopyOrSwap(5)) {
                    return;
                }
                if (isTopSlot(3)) {
                    if (isSameCell(3, 4)) {
                        toggleSelection(3);
                    } else if (isSameCell(3, 5)) {
                        selectCopyOrSwap(3);
                        toggleSelection(4);
                    } else if (canPair(4, 3)) {
                        applyMove(3, 4, 5);
                    } else if (isCopyOrSwap(3)) {
                        selectCopyOrSwap(3);

                        if (pieceTypes[4] > 0) {
                            toggleSelection(4);
                        }
                    } else if (pieceTypes[5] > 0 && !isPieceType(pieceTypes[3])) {
                        applyMove(3, 4, 5);
                    } else {
                        toggleSelection(3);
                    }
                } else if (pieceTypes[5] > 0 && !isPieceType(pieceTypes[3]) && isCopyOrSwap(5) && !isSlotCovered(3)
                        && pieceTypes[3] > 0 && !isGoldenType(pieceTypes[3])) {
                    applyMove(3, 4, 5);
                } else if (!isPieceType(pieceTypes[3]) && 55 == pieceTypes[5] && !isSameCell(4, 3) && pieceTypes[3] > 0) {
                    applyMove(3, 4, 5);
                } else if (!isSlotCovered(3) && canPair(4, 3) && isPieceType(pieceTypes[4])) {
                    if (51 != pieceTypes[4] && !isAnchorType(pieceTypes[4]) && !isPairType(pieceTypes[4])) {
                        if (62 != pieceTypes[4]) {
                            applyMove(3, 4, 5);
                        }
                    } else if (isTopSlot(3)) {
                        applyMove(3, 4, 5);
                    }
                } else if (59 == pieceTypes[4] && !isPieceType(pieceTypes[3]) && !isGoldenType(pieceTypes[3]) && pieceTypes[3] > 0) {
                    applyMove(3, 4, 5);
                }
            }
        }

        // Repeat timing: with a press on frame 0 and idle counters, the cursor moves at once,
        // waits on frames 1 and 2, then moves on frame 3 and every frame after, because
        // cursorHeldTicks reaches 3 and the delay becomes 0.
        if (GameCanvasBase.isHeld(15) && cursorRepeatDelay == 0) {
            moveCursor();
            cursorRepeatDelay = (3 - cursorHeldTicks);
        }

        if (GameCanvasBase.wasPressed(32)) {
            showHint();
        }

        if (GameCanvasBase.wasPressed(262144) && undoCount > 0) {
            setState(23);
        }

        if (GameCanvasBase.wasPressed(64) && pieceTypes[3] > 0) {
            if (hideCoveredFaces && !isTopSlot(3)) {
                // In hidden-face mode a covered tile shows the help for type 68 rather than its
                // own type.
                currentAction = 68;
            } else {
                currentAction = pieceTypes[3];
            }

            MahjongCanvas.lastInputA = GameCanvasBase.getSoftKey(0);
            MahjongCanvas.lastInputB = GameCanvasBase.getSoftKey(1);
            needsRefresh = true;
            MahjongCanvas.menuScreen.runCommand(0, 12, -1);
        }
    }

    /**
     * Pops every undo entry and writes each recorded tile pair straight back; state 35 uses it
     * when the undo run is skipped. An entry whose second cell and type are all zero writes
     * nothing, so the 0,0,0 filler of single-tile entries never overwrites a cell.
     */
    private void undoAll() {
        while (undoCount > 0) {
            applyUndoStep();

            if (pieceTypes[0] == 67) {
                cells[slotCol[0]][slotRow[0]][slotDepth[0]] = pieceTypes[0];
                if (undoing) {
                    cells[slotCol[1]][slotRow[1]][slotDepth[1]] = pieceTypes[1];
                }
            } else if (pieceTypes[1] != 0 || slotCol[1] != 0 || slotRow[1] != 0 || slotDepth[1] != 0) {
                cells[slotCol[0]][slotRow[0]][slotDepth[0]] = pieceTypes[0];
                cells[slotCol[1]][slotRow[1]][slotDepth[1]] = pieceTypes[1];
            }
        }
    }

    /**
     * Runs one frame of the state machine, then the one-second clock and the cursor repeat
     * counters.
     */
    private void updateState() {

        if (state != 19) {
            if (GameCanvasBase.wasPressed(131072)) {
                onFire();
            }
        }

        switch (state) {
            case 1:
                // On a level's first frame MahjongCanvas.autoPlay is set, so later startLevel
                // calls keep the types from the level record instead of re-dealing; applyCheat
                // clears the flag again.
                if (levelJustLoaded) {
                    levelJustLoaded = false;
                    MahjongCanvas.autoPlay = true;

                    if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode) {
                        if (MahjongCanvas.saveData((byte) 4) != 0 || MahjongCanvas.saveData((byte) 5) != 0) {
                            MahjongCanvas.hintRequested = true;
                        }
                    }
                }
                // A type-67 tile recorded by rebuildDirtyList is removed through state 24 before
                // any input is read.
                if (slotCol[11] >= 0) {
                    pieceTypes[0] = pieceTypes[11];
                    setState(24);
                    break;
                }
                // fall through

            case 2:
                handleInput();
                break;

            case 19:
                // A skip key or skipAnim sets animDone, which makes the loop below run every
                // remaining sweep step in this one frame.
                if (GameCanvasBase.wasPressed(135184) || skipAnim) {
                    animDone = true;
                }

                do {
                    if (!exitRequested) {
                        if (animating) {
                            pauseCounter += 2;
                            if (pauseCounter >= 8 || animDone) {
                                scoreValue += scoreDelta;
                                animating = false;
                                scoreDelta = 0;
                                pauseCounter = 0;
                            }
                            needsRedraw = true;
                        }

                        if (!animating) {
                            // Each step removes the next pair and sets its score: 250 for a piece,
                            // 50 for flower, season, golden or equal pairs, and 1000 for a
                            // SpecialA pair. A lone non-golden tile scores 0.
                            if (findTilesToClear()) {
                                animating = true;

                                if (pieceTypes[0] == 0) {
                                    scoreDelta = 0;
                                } else {
                                    if (isPieceType(pieceTypes[0])) {
                                        scoreDelta = 250;
                                    } else if (isFlowerType(pieceTypes[0]) && isFlowerType(pieceTypes[1])) {
                                        scoreDelta = 50;
                                    } else if (isSeasonType(pieceTypes[0]) && isSeasonType(pieceTypes[1])) {
                                        scoreDelta = 50;
                                    } else if (isGoldenType(pieceTypes[0])) {
                                        scoreDelta = 50;
                                    } else if (isSpecialA(pieceTypes[0]) && isSpecialA(pieceTypes[1])) {
                                        scoreDelta = 1000;
                                    } else if (pieceTypes[0] == pieceTypes[1]) {
                                        scoreDelta = 50;
                                    }
                                }

                                if (pushFromX >= 0 && pushFromX < paddedWidth && pushFromY >= 0 && pushFromY < levelRows && pushDepth >= 0 && pushDepth < levelDepth) {
                                    cells[pushFromX][pushFromY][pushDepth] = 0;
                                }

                                if (pushToX >= 0 && pushToX < paddedWidth && pushToY >= 0 && pushToY < levelRows && pushToDepth >= 0 && pushToDepth < levelDepth) {
                                    cells[pushToX][pushToY][pushToDepth] = 0;
                                }

                                scoreText.setLength(0);
                                scoreText.append(scoreDelta);
                            } else {
                                // Nothing is left, so the loop ends and menu command 54 runs once.
                                exitRequested = true;
                                animDone = false;
                            }
                        }
                    }
                } while (animDone);

                if (exitRequested) {
                    exitRequested = false;
                    MahjongCanvas.menuScreen.runCommand(54, -1, -1);
                }
                break;

            // One frame after a plain match, the previews are updated and pairs recounted. If none
            // remain and no piece can act, a life is lost outside replay and menu command 44 runs.
            case 22:
                animTick++;

                shownLeftType = pieceTypes[0];
                shownRightType = pieceTypes[1];
                animTick = 0;
                rebuildDirtyList();

                if (pendingMoves == 0 && !isSolved() && !unsolvable) {
                    if (!MahjongCanvas.replayReady) {
                        livesLeft--;
                    }
                    MahjongCanvas.menuScreen.runCommand(44, -1, -1);
                }

                if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 5) != 0) {
                    MahjongCanvas.hintRequested = true;
                }
                setState(1);
                break;

            // Undo step: the popped tiles are written back at once while paint animates them.
            // During a full undo run the step advances four times faster, and the skip key ends
            // the run.
            case 23:
                if (!undoing) {
                    animTick++;
                } else {
                    if (GameCanvasBase.wasPressed(4112)) {
                        skipAnim = true;
                    }
                    animTick += 4;
                }

                needsRefresh = true;
                if (isMovablePiece(pieceTypes[0])) {
                    for (int a = 0; a < moveCount; a++) {
                        cells[moveCellX[a]][moveCellY[a]][moveCellZ[a]] = moveTypes[a];
                    }
                    moveCount = 0;
                }

                if (pieceTypes[0] == 67) {
                    cells[slotCol[0]][slotRow[0]][slotDepth[0]] = pieceTypes[0];
                    if (undoing) {
                        cells[slotCol[1]][slotRow[1]][slotDepth[1]] = pieceTypes[1];
                    }
                } else {
                    // Single-tile entries carry an all-zero second cell and type; skipping them
                    // keeps cell 0,0,0 from being overwritten.
                    if (pieceTypes[1] != 0 || slotCol[1] != 0 || slotRow[1] != 0 || slotDepth[1] != 0) {
                        cells[slotCol[0]][slotRow[0]][slotDepth[0]] = pieceTypes[0];
                        cells[slotCol[1]][slotRow[1]][slotDepth[1]] = pieceTypes[1];
                    }
                }

                // Undoing a 56 reverses its time change: 142 seconds are taken back in countdown
                // mode, and 15 returned in replay mode.
                if ((pieceTypes[0] == 56 || pieceTypes[1] == 56) && !undoing) {
                    if (MahjongCanvas.replayReady) {
                        timeLeft += 15;
                    } else {
                        timeLeft -= 142;
                    }
                    needsRedraw = true;
                }

                // An automatic 67 removal is undone together with the move before it by popping
                // again. During a full undo run, control goes back to state 35.
                if (pieceTypes[0] == 67 && !undoing) {
                    setState(23);
                } else if (!undoing) {
                    setState(1);
                } else {
                    setState(35);
                }
                rebuildDirtyList();
                break;

            // Completes a piece move: applies the delayed board effects, sets the previews, grows
            // the board for 62 and drops the slot-11 record for 67. It then resets the move record
            // and checks for a dead board as state 22 does.
            case 24:
                animTick++;
                if (pauseCounter < tickLimit - 1) {
                    pauseCounter++;
                }
                needsRefresh = true;
                if (pieceTypes[1] == 59 || pieceTypes[1] == 51 || pieceTypes[1] == 58 || pieceTypes[1] == 48 || pieceTypes[1] == 47) {
                    if (pieceTypes[1] == 58) {
                        // 58 sets every collected cell, the same face value in the other two
                        // suits, to the first type and removes the 58 tile.
                        for (int z = 0; z < moveCount; z++) {
                            cells[moveCellX[z]][moveCellY[z]][moveCellZ[z]] = pieceTypes[0];
                        }
                        cells[slotCol[1]][slotRow[1]][slotDepth[1]] = 0;
                    } else if (pieceTypes[1] == 48 || pieceTypes[1] == 47) {
                        int delta = pieceTypes[1] == 48 ? 1 : -1;
                        cells[slotCol[0]][slotRow[0]][slotDepth[0]] = (byte) (pieceTypes[0] + delta);
                        cells[slotCol[1]][slotRow[1]][slotDepth[1]] = 0;
                        for (int z = 0; z < moveCount; z++) {
                            cells[moveCellX[z]][moveCellY[z]][moveCellZ[z]] = (byte) (pieceTypes[0] + delta);
                        }
                    }
                    shownLeftType = pieceTypes[1];
                    shownRightType = 0;
                } else if (pieceTypes[2] == 50) {
                    cells[slotCol[0]][slotRow[0]][slotDepth[0]] = pieceTypes[1];
                    for (int z = 0; z < moveCount; z++) {
                        cells[moveCellX[z]][moveCellY[z]][moveCellZ[z]] = pieceTypes[1];
                    }
                    shownLeftType = pieceTypes[2];
                    shownRightType = 0;
                } else {
                    if (pieceTypes[1] != 56 && pieceTypes[1] != 62) {
                        if (isPairType(pieceTypes[1])) {
                            shownLeftType = pieceTypes[1];
                            shownRightType = pieceTypes[0];
                        } else if (isAnchorType(pieceTypes[1])) {
                            shownLeftType = pieceTypes[0];
                            shownRightType = pieceTypes[1];
                        }
                    } else {
                        shownLeftType = pieceTypes[1];
                        shownRightType = pieceTypes[1];
                    }
                }

                if (pieceTypes[1] == 62) {
                    resizeBoard(true, quakeColumn);
                    needsRefresh = true;
                } else if (pieceTypes[0] == 67) {
                    clearCell(11);
                }

                rebuildDirtyList();
                pieceTypes[0] = -1;
                pieceTypes[1] = -1;
                pieceTypes[2] = -1;
                animTick = 0;
                moveCount = 0;

                if (pendingMoves == 0 && !isSolved() && !unsolvable) {
                    if (!MahjongCanvas.replayReady) {
                        livesLeft--;
                    }
                    MahjongCanvas.menuScreen.runCommand(44, -1, -1);
                }

                if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 5) != 0) {
                    MahjongCanvas.hintRequested = true;
                }

                setState(1);
                break;

            case 34:
                animTick++;
                if (pauseCounter < tickLimit - 1) {
                    pauseCounter++;
                }

                animTick = 0;
                moveCount = 0;
                setState(1);
                break;

            // The undo run alternates with state 23 until the stack is empty, or restores
            // everything at once on the skip key. Finishing resets animFrame if the run had
            // started.
            case 35:
                if (GameCanvasBase.wasPressed(4112) || skipAnim) {
                    undoAll();
                    skipAnim = false;
                    rebuildDirtyList();
                }

                if (undoCount <= 0) {
                    if (undoStarted) {
                        animFrame = 0;
                    }
                    undoStarted = false;

                    needsRefresh = true;
                    undoing = false;
                    setState(1);
                } else {
                    undoing = true;
                    setState(23);
                }

                break;

            default:
                break;
        }

        // The clock moves once per 1000 ms of wall time, only after the first move and never
        // during the sweep.
        if (System.currentTimeMillis() - lastTimeMillis > 1000L) {
            lastTimeMillis = System.currentTimeMillis();

            if (!timerFrozen && wasMoving && state != 19) {
                if (!MahjongCanvas.replayReady) {
                    timeLeft--;
                } else {
                    timeLeft++;
                }
            }
        }

        // A fresh direction press restarts the repeat with a 3-frame delay; holding the key raises
        // cursorHeldTicks up to 3.
        if (GameCanvasBase.wasPressed(15)) {
            cursorHeldTicks = 0;
            cursorRepeatDelay = 3;
        } else {
            if (cursorHeldTicks < 3) {
                cursorHeldTicks++;
            }
        }

        if (cursorRepeatDelay > 0) {
            cursorRepeatDelay--;
        }
    }

    /**
     * Creates the per-type buffers (66 entries) and the hint buffers (six entries of two bytes),
     * clears both selections, records the board area used for clipping and sets maxTime to 570.
     */
    private void initBoardArea(int left, int top, int width, int height) {

        dirtyRegion = new byte[4];
        dirtyRegion[0] = -1;
        typeCounts = new byte[66];
        colByType = new byte[66];
        rowByType = new byte[66];
        depthByType = new byte[66];
        hintPieceCol = new byte[12];
        hintPieceRow = new byte[12];
        hintPieceDepth = new byte[12];
        hintPairCol = new byte[12];
        hintPairRow = new byte[12];
        hintPairDepth = new byte[12];
        clearCell(4);
        clearCell(5);
        clipX = left;
        clipY = top;
        clipWidth = width;
        clipHeight = height;
        scoreValue = 0;
        maxTime = 570;
    }

    /**
     * Draws the top bar, bottom bar, move counter and score only when needsRedraw is set. Then,
     * unless dimmed by the menu, it draws the preview tiles and timer, followed by the per-state
     * overlays: sweep and match animations, undo animations and hint flashes.
     */
    public final void paintHud(Graphics graphics) {
        int headerX = 0;
        int panelWidth = MahjongCanvas.replayReady ? Assets.images[32].getWidth() : Assets.images[17].getWidth();
        int panelX = MahjongCanvas.screenWidth - panelWidth >> 1;
        int headerWidth = Assets.images[18].getWidth();

        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        if (needsRedraw) {
            // The top bar image is tiled from x = 0 until it passes the screen width.
            do {
                graphics.drawImage(Assets.images[18], headerX, 0, Graphics.TOP | Graphics.LEFT);
            } while ((headerX += headerWidth) < MahjongCanvas.screenWidth);
            if (!dimmed || inMenu && LevelScreen.cachedSequence[1] != 3 || currentAction > 0) {
                if (!MahjongCanvas.replayReady) {
                    graphics.drawImage(Assets.images[17], panelX, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(Assets.images[32], panelX, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            graphics.drawImage(Assets.images[20], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(Assets.images[19], MahjongCanvas.screenWidth - Assets.images[19].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            int footerWidth = Assets.images[14].getWidth();
            int footerX = MahjongCanvas.screenWidth - footerWidth >> 1;
            graphics.drawImage(Assets.images[14], footerX, MahjongCanvas.screenHeight - Assets.images[14].getHeight(), Graphics.TOP | Graphics.LEFT);
            int sideX = footerX;
            int sideWidth = Assets.images[15].getWidth();
            int sideHeight = Assets.images[15].getHeight();
            // Side tiles are filled leftward from the footer's left edge until one starts off
            // screen, then rightward from its right edge.
            while (sideX > -sideWidth) {
                sideX -= sideWidth;
                graphics.drawImage(Assets.images[15], sideX, MahjongCanvas.screenHeight - sideHeight, Graphics.TOP | Graphics.LEFT);
            }

            for (int x = footerX + footerWidth; x < MahjongCanvas.screenWidth; x += sideWidth) {
                graphics.drawImage(Assets.images[15], x, MahjongCanvas.screenHeight - sideHeight, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawImage(Assets.images[13], 11, 0, Graphics.TOP | Graphics.LEFT);
            hudText.setLength(0);
            hudText.append(pendingMoves);
            // The move count and the score are centred on points 11 plus half the width of image
            // 13 in from the left and right edges.
            MahjongCanvas.fontRenderer.drawText(graphics, 11 + (Assets.images[13].getWidth() >> 1) + 0 - (MahjongCanvas.fontRenderer.measureWidth(hudText) >> 1), -3, hudText);

            if (!MahjongCanvas.replayReady) {
                hudText.setLength(0);
                hudText.append(scoreValue);
                MahjongCanvas.fontRenderer.drawText(graphics,
                        MahjongCanvas.screenWidth - (MahjongCanvas.fontRenderer.measureWidth(hudText) >> 1) - 11 - (Assets.images[13].getWidth() >> 1) - 0, -3,
                        hudText);
            }
            needsRedraw = false;
        }

        if (!dimmed || inMenu && LevelScreen.cachedSequence[1] != 3 || currentAction > 0) {
            if (undoing) {
                shownLeftType = 0;
                shownRightType = 0;
            }

            if (shownLeftType > 0) {
                drawCell(graphics, shownLeftX, shownLeftY, shownLeftType, true);
            }

            if (shownRightType > 0) {
                drawCell(graphics, shownRightX, shownRightY, shownRightType, true);
            }

            // After drawing, a 55 or 59 preview is kept on the left and the right box is cleared,
            // so the next frame shows a single tile.
            if (shownLeftType == 55 || shownLeftType == 59) {
                shownRightType = 0;
            } else {
                if (shownRightType == 55 || shownRightType == 59) {
                    shownLeftType = shownRightType;
                    shownRightType = 0;
                }
            }
            paintTimer(graphics);
        }

        switch (state) {
            case 19: {
                if (!inMenu && !dimmed) {
                    if (!animDone && animating) {
                        // In the sweep the push fields are grid indices, so they are converted to
                        // pixels to mark both tiles dirty.
                        int x1 = originX + pushFromX * cellWidth + (pushDepth << 1);
                        int y1 = originY + pushFromY * cellHeight - (pushDepth << 1);
                        int x2 = originX + pushToX * cellWidth + (pushToDepth << 1);
                        int y2 = originY + pushToY * cellHeight - (pushToDepth << 1);
                        markDirtyRange(x1, y1, x1 + boxW, y1 + boxH);
                        markDirtyRange(x2, y2, x2 + boxW, y2 + boxH);
                        return;
                    }
                    break;
                }
                return;
            }

            case 22: {
                if (!inMenu && !dimmed) {
                    needsRedraw = true;
                    // Tiles fly from their board positions to the preview boxes.
                    paintMove(graphics, pushToX, pushToY, shownRightX, shownRightY, animTick, pieceTypes[1]);
                    paintMove(graphics, pushFromX, pushFromY, shownLeftX, shownLeftY, animTick, pieceTypes[0]);

                    if (hideCoveredFaces) {
                        paintCells(graphics, false);
                    }

                    if (goldenMatched) {
                        setState(19);
                        return;
                    }
                    break;
                }
                return;
            }

            case 23: {
                if (!inMenu && !dimmed) {
                    needsRedraw = true;
                    if (isMovablePiece(pieceTypes[0]) && !undoing) {
                        return;
                    }

                    if (55 != pieceTypes[0] && 55 != pieceTypes[1] || undoing) {
                        int firstFromX = shownLeftX;
                        int firstFromY = shownLeftY;
                        int firstToX = pushFromX;
                        int firstToY = pushFromY;
                        int secondFromX = shownRightX;
                        int secondFromY = shownRightY;
                        int secondToX = pushToX;
                        int secondToY = pushToY;

                        // During a full undo run, animFrame rotates the path through four
                        // patterns, one per popped entry once undoStarted is set: in from below,
                        // out to the right, in from above, and in from the left.
                        if (undoing) {
                            switch (animFrame) {
                                case 0:
                                    firstFromX = pushFromX;
                                    firstFromY = MahjongCanvas.screenHeight + boxH;
                                    secondFromX = pushToX;
                                    secondFromY = MahjongCanvas.screenHeight + boxH;

                                    if (undoStarted) {
                                        animFrame++;
                                    }
                                    break;

                                case 1:
                                    firstFromX = firstToX;
                                    secondFromX = secondToX;
                                    firstFromY = pushFromY;
                                    secondFromY = pushToY;
                                    firstToX = MahjongCanvas.screenWidth + boxW;
                                    secondToX = MahjongCanvas.screenWidth + boxW;

                                    if (undoStarted) {
                                        animFrame++;
                                    }
                                    break;

                                case 2:
                                    firstFromX = pushFromX;
                                    firstFromY = -boxH;
                                    secondFromX = pushToX;
                                    secondFromY = -boxH;

                                    if (undoStarted) {
                                        animFrame++;
                                    }
                                    break;

                                case 3:
                                    firstFromX = -boxW;
                                    firstFromY = pushFromY;
                                    secondFromX = -boxW;
                                    secondFromY = pushToY;

                                    if (undoStarted) {
                                        animFrame = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        paintMove(graphics, secondFromX, secondFromY, secondToX, secondToY, animTick, pieceTypes[1]);
                        paintMove(graphics, firstFromX, firstFromY, firstToX, firstToY, animTick, pieceTypes[0]);
                    } else {

                        int firstFromX = shownLeftX;
                        int firstFromY = shownLeftY;
                        short firstToX = leftX[0];
                        short firstToY = leftY[0];
                        int secondFromX = shownRightX;
                        int secondFromY = shownRightY;
                        short secondToX = rightX[0];
                        short secondToY = rightY[0];

                        if (lastMoveCount == moveTypes[0]) {
                            paintMove(graphics, firstFromX, firstFromY, firstToX, firstToY, animTick, moveTypes[0]);
                            paintMove(graphics, secondFromX, secondFromY, secondToX, secondToY, animTick, moveTypes2[0]);
                        } else {
                            paintMove(graphics, firstFromX, firstFromY, firstToX, firstToY, animTick, moveTypes2[0]);
                            paintMove(graphics, secondFromX, secondFromY, secondToX, secondToY, animTick, moveTypes[0]);
                        }
                    }

                } else {
                    return;
                }

                break;
            }

            case 24: {
                if (!inMenu && !dimmed) {
                    needsRedraw = true;
                }
                return;
            }

            // Hint flash: both tiles get green outlines for 20 frames, then the previous state
            // returns with a full repaint.
            case 26: {
                if (!inMenu && !dimmed) {
                    drawHighlight(graphics, pushFromX, pushFromY, 4);

                    if (pieceTypes[1] != 0) {
                        drawHighlight(graphics, pushToX, pushToY, 4);
                    }

                    animTick++;
                    if (animTick > 20) {
                        markDirty(pushFromX, pushFromX, pushFromY, pushFromY);
                        if (pieceTypes[1] != 0) {
                            markDirty(pushToX, pushToX, pushToY, pushToY);
                        }
                        needsFullRepaint = true;
                        setState(previousState);
                        animTick = 0;
                    }

                } else {
                    return;
                }
                break;
            }

            case 34: {
                needsRedraw = true;
                if (hideCoveredFaces) {
                    paintCells(graphics, false);
                }
                break;
            }

            case 35:
                return;

            default:
                break;
        }

    }

    /**
     * Marks dirty every collected cell that is uncovered and whose freeness matches blocked: not
     * free when blocked is set, free otherwise.
     */
    private void paintCells(Graphics graphics, boolean blocked) {
        int index = 0;
        if (dirtyCount > 0) {
            do {
                int cfg = dirtyCells[index];
                int col = cellCol(cfg);
                int row = cellRow(cfg);
                int dep = cellDepth(cfg);
                int zt = originX + col * cellWidth + (dep << 1);
                int ye = originY + row * cellHeight - (dep << 1);
                if (blocked && !isTopCell(col, row, dep) && !isCovered(col, row, dep)
                        || !blocked && isTopCell(col, row, dep) && !isCovered(col, row, dep)) {
                    markDirtyRange(zt, ye, zt + boxW, ye + boxH);
                }

            } while (++index < dirtyCount);
        }
    }

    /**
     * For a 51 move, removes every collected tile from the board and records the group, using the
     * first tile's type for each cell.
     */
    private void clearUndoCells() {
        for (int i = 0; i < moveCount; i++) {
            cells[moveCellX[i]][moveCellY[i]][moveCellZ[i]] = 0;
        }

        pushUndoEntry(true, pieceTypes[1], slotCol[1], slotRow[1], slotDepth[1]);
    }

    /**
     * Rebuilds the move list from a group written by pushUndoEntry. The group's last entry holds
     * the cell count, so the group spans count + 2 entries. The loop walks them downward, reading
     * each cell and type word, and leaves undoCount at the group's first entry for applyUndoStep
     * to drop. The previews then show the match recorded below the group.
     */
    private void restoreUndo() {
        moveCount = undoStack[undoCount - 1] + 2;
        for (int i = 0; i < moveCount; i++) {
            tmpType = undoStack[undoCount - 2];
            tmpPos = undoStack[undoCount - 4];
            moveTypes[i] = (byte) (tmpType >> 8);
            moveCellX[i] = (byte) cellCol(tmpPos);
            moveCellY[i] = (byte) cellRow(tmpPos);
            moveCellZ[i] = (byte) cellDepth(tmpPos);
            undoCount -= 4;
        }
        undoCount += 4;
        if (undoCount >= 6) {
            shownLeftType = (byte) (undoStack[undoCount - 6] >> 8);
            shownRightType = (byte) (undoStack[undoCount - 6] & 0xFF);
            return;
        }
        shownLeftType = 0;
        shownRightType = 0;
    }

    /**
     * In countdown mode, draws a bar barWidth * timeLeft / maxTime wide, at least 1 pixel while
     * maxTime > 1, turning grey on even seconds under 30; at half time that is 81 * 285 / 570 = 40
     * pixels. In replay mode, shows minutes and seconds through text 169 or 170, depending on
     * whether seconds are below 10; 125 seconds sets 2 and 5 and uses 169.
     */
    private void paintTimer(Graphics graphics) {
        if (!MahjongCanvas.replayReady) {
            if (timeLeft < 30 && (timeLeft & 1) == 0) {
                graphics.setColor(0x4E4E4E);
            } else {
                graphics.setColor(0xCD2727);
            }
            int i0 = barWidth * timeLeft / maxTime;

            if (i0 > barWidth) {
                i0 = barWidth;
            }

            if (i0 == 0 && maxTime > 1) {
                i0 = 1;
            }

            if (state != 21) {
                if (Assets.images[17] != null) {
                    barX = (MahjongCanvas.screenWidth >> 1) - (barWidth >> 1);
                    barY = (Assets.images[17].getHeight() >> 1) - (barHeight >> 1);
                }

                graphics.fillRect(barX, barY, i0, barThickness);
            }
        } else {
            barX = (MahjongCanvas.screenWidth >> 1) - (barWidth >> 1);
            graphics.setColor(0);
            if (Options.musicOn) {
                graphics.drawImage(Assets.images[32], MahjongCanvas.screenWidth - Assets.images[32].getWidth() >> 1, 0, Graphics.TOP | Graphics.LEFT);
            }
            int segment = timeLeft % 60;
            BitmapFont.setVariable(0, timeLeft / 60);
            BitmapFont.setVariable(1, segment);

            if (segment < 10) {
                MahjongCanvas.fontRenderer.drawText(graphics, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.getTextWidth(169) >> 1), -3, 169);
            } else {
                MahjongCanvas.fontRenderer.drawText(graphics, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.getTextWidth(170) >> 1), -3, 170);
            }
        }
    }

    private void paintMove(Graphics graphics, int startX, int startY, int endX, int endY, int frame, int piece) {
        paintMoveFrames(graphics, startX, startY, endX, endY, frame, piece, 0);
    }

    /**
     * Draws a tile moved linearly from start to end at frame / animSteps, and marks its box dirty
     * so it is erased next frame. With 8 steps the division is a shift: from x 10 to 50 at frame 4
     * gives 10 + (40 * 4 >> 3) = 30. Types 0 or below draw nothing.
     */
    private void paintMoveFrames(Graphics graphics, int startX, int startY, int endX, int endY, int frame, int piece, int msg) {
        if (piece <= 0) {
            return;
        }

        int dx;
        int dy;

        if (animSteps != 8 && animSteps != 0) {
            dy = startX + (endX - startX) * frame / animSteps;
            dx = startY + (endY - startY) * frame / animSteps;
        } else {
            dy = startX + ((endX - startX) * frame >> 3);
            dx = startY + ((endY - startY) * frame >> 3);
        }
        drawCell(graphics, dy, dx, piece);
        markDirtyRange(dy, dx, dy + boxW, dx + boxH);
    }

    /**
     * Grows the board by inserting an empty column at width and shifting later columns right, or
     * shrinks it by removing that column and shifting them left. Each change moves the board by a
     * quarter tile (boxW >> 2, 6 pixels for boxW 27) to keep it centred. Growing stops once
     * levelCols reaches the padded width.
     */
    private void resizeBoard(boolean grow, int width) {
        if (grow && levelCols >= paddedWidth) {
            return;
        }

        if (grow) {
            levelCols++;
            for (int i = levelCols - 2; i >= width; i--) {
                for (int i2 = 0; i2 < levelRows; i2++) {
                    for (int i3 = 0; i3 < levelDepth; i3++) {
                        cells[i + 1][i2][i3] = cells[i][i2][i3];

                        if (i == width) {
                            cells[i][i2][i3] = 0;
                        }
                    }

                    stackHeights[i + 1][i2] = stackHeights[i][i2];

                    if (i == width) {
                        stackHeights[i][i2] = -1;
                    }
                }
            }

            originXCopy -= boxW >> 2;
            for (int i = 0; i < columnX.length; i++) {
                columnX[i] -= boxW >> 2;
            }
        } else {
            for (int i = width; i < levelCols; i++) {
                for (int i2 = 0; i2 < levelRows; i2++) {
                    for (int i3 = 0; i3 < levelDepth; i3++) {
                        if (i == levelCols - 1) {
                            cells[i][i2][i3] = 0;
                        } else {
                            cells[i][i2][i3] = cells[i + 1][i2][i3];
                        }
                    }

                    if (i == levelCols - 1) {
                        stackHeights[i][i2] = -1;
                    } else {
                        stackHeights[i][i2] = stackHeights[i + 1][i2];
                    }
                }
            }

            levelCols--;
            originXCopy += boxW >> 2;
            for (int i4 = 0; i4 < columnX.length; i4++) {
                columnX[i4] += boxW >> 2;
            }
        }
        originX = originXCopy;
    }

    /**
     * Converts one or two hint cells to pixel positions with depthOffset and records their types;
     * a second column of -1 means a single piece. It then enters state 26, which outlines them.
     */
    private void flashHint(int col, int row, int depth, int toCol, int toRow, int toDepth) {
        int originX2 = originX + col * cellWidth + (depth < 0 ? 0 : depthOffset[depth]);
        int originY2 = originY + row * cellHeight - (depth < 0 ? 0 : depthOffset[depth]);
        int toX = originX + toCol * cellWidth + (toDepth < 0 ? 0 : depthOffset[toDepth]);
        int toY = originY + toRow * cellHeight - (toDepth < 0 ? 0 : depthOffset[toDepth]);

        pieceTypes[0] = cells[col][row][depth];
        if (toCol < 0) {
            pieceTypes[1] = 0;
        } else {
            pieceTypes[1] = cells[toCol][toRow][toDepth];
        }
        pushFromX = originX2;
        pushFromY = originY2;
        pushToX = toX;
        pushToY = toY;
        setState(26);
    }

    /**
     * Records a match for animation and picks the follow-up state. Plain matches go to state 22.
     * Matches involving a piece collect the cells the piece affects, group the undo record and go
     * to state 24. A pair-type first tile is swapped into second place, so the pair piece ends up
     * in slot 1. Positive points prepare the floating score text at the first tile.
     */
    private void startMove(int firstType, int firstX, int firstY, int firstCol, int firstRow, int firstDepth,
            int secondType, int secondX, int secondY, int secondCol, int secondRow, int secondDepth,
            int thirdType, int thirdX, int thirdY, int thirdCol, int thirdRow, int thirdDepth,
            int points, boolean bonus, boolean fromFirst) {
        if (points > 0 && !MahjongCanvas.replayReady) {
            showText = true;
            scoreText.setLength(0);
            scoreText.append(points);
            textX = boxW >> 1;
            if (fromFirst) {
                textX += firstX;
            } else {
                textX += secondX;
            }
        } else {
            showText = false;
        }
        pieceTypes[0] = (byte) firstType;
        pieceTypes[1] = (byte) secondType;
        pieceTypes[2] = (byte) thirdType;
        slotCol[0] = (byte) firstCol;
        slotRow[0] = (byte) firstRow;
        slotDepth[0] = (byte) firstDepth;
        slotCol[1] = (byte) secondCol;
        slotRow[1] = (byte) secondRow;
        slotDepth[1] = (byte) secondDepth;
        slotCol[2] = (byte) thirdCol;
        slotRow[2] = (byte) thirdRow;
        slotDepth[2] = (byte) thirdDepth;
        pushFromX = firstX;
        pushFromY = firstY;
        pushToX = secondX;
        pushToY = secondY;

        if (49 == firstType || 60 == firstType || 52 == firstType) {
            pieceTypes[0] = (byte) secondType;
            pieceTypes[1] = (byte) firstType;
            slotCol[0] = (byte) secondCol;
            slotRow[0] = (byte) secondRow;
            slotDepth[0] = (byte) secondDepth;
            slotCol[1] = (byte) firstCol;
            slotRow[1] = (byte) firstRow;
            slotDepth[1] = (byte) firstDepth;
            pushFromX = secondX;
            pushFromY = secondY;
            pushToX = firstX;
            pushToY = firstY;
        }
        animTick = 0;
        if (!isPieceType(firstType) && !isPieceType(secondType) && !isPieceType(thirdType)) {
            if (goldenMatched) {
                if (MahjongCanvas.soundOn) {
                    MahjongCanvas.sfx.play(1);
                }
                setState(22);
            } else {
                setState(22);
            }
        } else {
            if (49 != firstType && 60 != firstType && 52 != firstType && 59 != secondType) {
                if (55 == thirdType) {
                    moveTypes[0] = pieceTypes[1];
                    moveCellX[0] = slotCol[1];
                    moveCellY[0] = slotRow[1];
                    moveCellZ[0] = slotDepth[1];
                    moveCount = 1;
                    pushUndoEntry(false, thirdType, thirdCol, thirdRow, thirdDepth);
                } else if (51 == secondType) {
                    collectType(firstType, true);
                    clearUndoCells();
                } else if (50 == thirdType) {
                    collectType(firstType, true);
                    pushUndoEntry(true, thirdType, thirdCol, thirdRow, thirdDepth);
                } else if (48 == secondType || 47 == secondType) {
                    collectType(firstType, true);
                    pushUndoEntry(true, secondType, secondCol, secondRow, secondDepth);
                } else if (58 == secondType) {
                    // 58 collects the same face value in the other two suits: red 3 collects 12
                    // and 21, green 12 collects 3 and 21, and blue 21 collects 12 and 3.
                    if (isRedType(firstType)) {
                        collectType(firstType + 9, true);
                        collectType(firstType + 18, false);
                    } else if (isGreenType(firstType)) {
                        collectType(firstType - 9, true);
                        collectType(firstType + 9, false);
                    } else if (isBlueType(firstType)) {
                        collectType(firstType - 9, true);
                        collectType(firstType - 18, false);
                    }

                    pushUndoEntry(false, secondType, secondCol, secondRow, secondDepth);
                } else if (56 == secondType) {
                    if (MahjongCanvas.soundOn) {
                        MahjongCanvas.sfx.play(16);
                    }

                    if (MahjongCanvas.replayReady) {
                        timeLeft -= 15;
                        if (timeLeft < 0) {
                            timeLeft = 0;
                        }
                    } else {
                        // 56 adds 142 seconds in countdown mode. In replay mode, where the clock
                        // counts up, it takes 15 seconds off without going below 0.
                        timeLeft += 142;
                    }
                } else if (62 == secondType) {
                    quakeColumn = firstCol;
                }
            }
            setState(24);
        }

        // Soft key 96 is offered on the right once an undoable move exists.
        if (GameCanvasBase.getSoftKey(1) == -1 && state != 19) {
            GameCanvasBase.setSoftKey(96, 1);
        }
    }

    /**
     * Appends every cell holding the type, or for flowers and seasons any group member, to the
     * move list along with its type. With last set, the list is restarted first.
     */
    private void collectType(int pieceA, boolean last) {
        if (last) {
            moveCount = 0;
        }
        for (int x = 0; x < levelCols; x++) {
            for (int y = 0; y < levelRows; y++) {
                for (int z = stackHeights[x][y]; z >= 0; z--) {
                    if (cells[x][y][z] == pieceA || (isSeasonType(pieceA) && isSeasonType(cells[x][y][z])) || (isFlowerType(pieceA) && isFlowerType(cells[x][y][z]))) {
                        moveCellX[moveCount] = (byte) x;
                        moveCellY[moveCount] = (byte) y;
                        moveCellZ[moveCount] = (byte) z;
                        moveTypes[moveCount] = cells[x][y][z];
                        moveCount++;
                    }
                }
            }
        }
    }

    /**
     * Appends one four-short entry to the undo stack.
     */
    private static void pushUndo(short p1, short p2, short p3, short p4) {
        undoStack[undoCount++] = p1;
        undoStack[undoCount++] = p2;
        undoStack[undoCount++] = p3;
        undoStack[undoCount++] = p4;
    }

    /**
     * Replaces the entry applyMove just pushed with a group: slot 0's cell and type, one entry per
     * move-list cell with its type (or slot 0's type when override is set), and a closing entry
     * with the piece's cell, type and cell count. Two collected cells make a four-entry group,
     * which restoreUndo reads as 2 + 2.
     */
    private void pushUndoEntry(boolean override, int pieceA, int col, int row, int depth) {
        undoCount -= 4;
        pushUndo((short) encodeCell(slotCol[0], slotRow[0], slotDepth[0]), (short) encodeCell(0, 0, 0), (short) (pieceTypes[0] << 8 | 0x0), (short) 0);
        for (int i = 0; i < moveCount; i++) {
            pushUndo((short) encodeCell(moveCellX[i], moveCellY[i], moveCellZ[i]), (short) encodeCell(0, 0, 0), (short) ((override ? pieceTypes[0] : moveTypes[i]) << 8 | 0x0), (short) 0);
        }
        pushUndo((short) encodeCell(col, row, depth), (short) encodeCell(0, 0, 0), (short) (pieceA << 8 | 0x0), (short) moveCount);
    }

    private void copyCell(int slot, int fromSlot) {
        slotCol[slot] = slotCol[fromSlot];
        slotRow[slot] = slotRow[fromSlot];
        slotDepth[slot] = slotDepth[fromSlot];
        pieceTypes[slot] = pieceTypes[fromSlot];
    }

    /**
     * Reloads a slot's type from the board, skipping slots that are cleared.
     */
    private void refreshCell(int slot) {
        if (slotCol[slot] >= 0 && slotRow[slot] >= 0 && slotDepth[slot] >= 0) {
            pieceTypes[slot] = cells[slotCol[slot]][slotRow[slot]][slotDepth[slot]];
        }
    }

    private void clearCell(int slot) {
        pieceTypes[slot] = -1;
        slotDepth[slot] = -1;
        slotRow[slot] = -1;
        slotCol[slot] = -1;
    }

    private boolean isSlotAt(int slot, int col, int row, int depth) {
        if (slotCol[slot] == col && slotRow[slot] == row && slotDepth[slot] == depth) {
            return true;
        }
        return false;
    }

    /**
     * Compares positions only, not types.
     */
    private boolean isSameCell(int slot, int otherSlot) {
        if (slotCol[slot] == slotCol[otherSlot] && slotRow[slot] == slotRow[otherSlot] && slotDepth[slot] == slotDepth[otherSlot]) {
            return true;
        }
        return false;
    }
}

/*
 * Loads one level into the shared board state for a layered tile-matching board. It reads a level
 * record (header bytes, then four-byte tile entries) into the cells grid, indexed by column, row
 * and layer, and can mirror that grid. It then either re-deals tile values suit by suit or hands
 * the board to a generator. Next it centres the board on screen, fills per-column and per-row
 * screen coordinates, and resets turn, timer and animation state. The first call also derives
 * layout metrics from resource images and allocates scratch arrays, guarded by finished.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Board geometry, the tile grid and timing are static so other classes share one copy; instance
 * fields hold loadLevel's scratch arrays and layout values.
 */
public final class Assets implements PlayerListener {
    public static int boardWidth;
    public static int boardHeight;
    public static int layerCount;
    /**
     * Screen x of each column, filled as originX + x * columnWidth for the first cursorLimitX
     * entries only.
     */
    public static short[] columnX;
    public static byte lastKind;
    /**
     * Tile value per [x][y][layer], with 0 meaning empty; the x dimension is cursorLimitX, four
     * columns wider than the width read from the level.
     */
    public static byte[][][] cells;
    /**
     * Screen y of each row, filled as originY + y * rowHeight for boardHeight + 4 rows.
     */
    public static short[] rowY;
    public static byte colorCode;
    /**
     * Top layer index per stack; after loading, every stack holds layerCount - 1, so loops up to
     * it visit empty layers too.
     */
    public static byte[][] columnHeights;
    /**
     * Horizontal shift per layer, z * cellW.
     */
    public static short[] cellSizes;
    /**
     * Reallocated at 560 entries on every load, alongside moveStack at 280.
     */
    public static short[] candidates;
    /**
     * Set to the level's width + 4; this is the x size of cells and columnHeights.
     */
    public static int cursorLimitX;
    public static short[] moveStack;
    public static int pendingMoves;
    public static int currentTile;
    public static int counter;
    /**
     * For auto-falling levels this cycle is 0, 1, 2, 1, each lasting 4.
     */
    public static byte[] cycleValues;
    public static byte[] cycleDurations;
    /**
     * Values 0 to 5; only index 2 has a nonzero duration, namely 4.
     */
    public static byte[] altCycleValues;
    public static boolean animating;
    public static int frameCounter;
    public static byte[] altCycleDurations;
    public static boolean autoFalling;
    public static boolean hasBonus;
    public static boolean hasFlip;
    public static int levelScore;
    public static boolean levelReady;
    /**
     * Set to timeLimit only on a non-first level that has already started.
     */
    public static int timeLeft;
    public static boolean blocked;
    /**
     * Full tile-cell size: an 18 by 22 face plus one layer shift (cellW, cellH).
     */
    public static int cellWidth;
    public static int cellHeight;
    public static int cellW;
    public static int cellH;
    /**
     * Left edge of a cellWidth-wide box ending 5 px left of screen centre, at the bottom of the
     * screen.
     */
    public static int hoverIndex;
    public static int focusIndex;
    /**
     * Left edge of a second box starting 5 px right of centre, at the same height.
     */
    public static int bottomX;
    public static int bottomY;
    public static int barX;
    /**
     * Height of the top band from image 18; the board area starts below it.
     */
    public static int clearY;
    /**
     * Height of image 14, subtracted from the space available for the board.
     */
    public static int bottomBarH;

    // Initialisation
    private boolean initialized;
    // Region to repaint
    private byte[] dirtyRect;
    // Audio
    private VolumeControl volumeControl;
    private byte[] openRow;
    private byte[] openSlot;
    private byte[] lastCol;
    private byte[] lastRow;
    private byte[] lastSlot;
    private byte[] lastValue;
    private byte[] backupX;
    private byte[] backupY;
    private byte[] backupZ;
    /**
     * Marks tile values already dealt during re-dealing (1 = used), indexed by tile value.
     */
    private byte[] colorCounts;
    // Clip bounds
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int pairPoints;

    public int pendingTop;
    public int pendingBottom;
    public int sideFrameWidth;
    public int figureWidth;
    public int altFigureWidth;
    public int animPhase;
    public int animStep;
    public int animCount;
    public boolean needsRedraw;
    public int cursorColumn;
    public StringBuffer textBuffer;
    public int budget;
    public boolean dirty;
    /**
     * Index 3 of bestCol and bestRow is seeded with the board centre on each load.
     */
    public byte[] bestCol;
    public int cursorRow;
    public boolean paused;
    public byte[] bestRow;
    public boolean complete;
    public byte[] extraXs;
    public boolean finished;
    public byte[] extraYs;
    public boolean active;
    public byte[] extraZs;
    public boolean hudDirty;
    public int originY;
    public byte[] extraValues;
    /**
     * Indices 4 and 5 are temporary operands for canMatch while re-dealing and are reset to -1
     * afterwards.
     */
    public byte[] bestValue;
    public int rowHeight;
    public int columnWidth;
    public boolean firstTick;
    public int timeLimit;
    public boolean softkeysStale;
    public int originX;

    /**
     * With singleTry on the generator path, one failed generateBoard returns early with levelReady
     * false, skipping layout; otherwise generation retries. The && evaluates generateBoard first,
     * so up to 52 calls happen (attempts 0 to 51).
     */
    public void loadLevel(boolean singleTry) {
        // One-time setup; later loads skip straight to the per-level reset.
        if (!finished) {
            finished = true;
            barX = 48;
            softkeysStale = true;
            clearY = Resources.images[18].getHeight();
            bottomBarH = Resources.images[14].getHeight();
            // Image 7 holds nine frames. Subtracting the 18 px face leaves the per-layer shift;
            // for example, a 225 px sheet gives 25 per frame, so cellW is 7 and cellWidth is 25.
            cellW = Resources.images[7].getWidth() / 9 - 18;
            cellH = Resources.images[7].getHeight() - 22;
            cellWidth = 18 + cellW;
            cellHeight = 22 + cellH;
            // For example, with a 240 px screen and cellWidth 25, hoverIndex is 95 and bottomX is
            // 125, leaving 10 px between the boxes.
            hoverIndex = (MainCanvas.screenWidth >> 1) - 5 - cellWidth;
            focusIndex = MainCanvas.screenHeight - 2 - cellHeight;
            bottomX = (MainCanvas.screenWidth >> 1) + 5;
            bottomY = focusIndex;
            int top = clearY;
            int width = MainCanvas.screenWidth;
            int height = MainCanvas.screenHeight - clearY;
            dirtyRect = new byte[4];
            dirtyRect[0] = -1;
            colorCounts = new byte[66];
            backupX = new byte[66];
            backupY = new byte[66];
            backupZ = new byte[66];
            openRow = new byte[12];
            openSlot = new byte[12];
            lastCol = new byte[12];
            lastRow = new byte[12];
            lastSlot = new byte[12];
            lastValue = new byte[12];
            clearTile(4);
            clearTile(5);
            clipX = 0;
            clipY = top;
            clipWidth = width;
            clipHeight = height;
            levelScore = 0;
            timeLimit = 570;
        }
        this.firstTick = true;
        if (MainCanvas.playerActive) {
            MainCanvas.soundPlayer.stop();
        }
        // A nonzero exit code only raises the flag; loading still continues.
        if (MainCanvas.exitCode != 0) {
            MainCanvas.exitRequested = true;
        }
        setMode(1);
        clearTile(4);
        clearTile(5);
        needsRedraw = true;
        moveStack = null;
        candidates = null;
        moveStack = new short[280];
        candidates = new short[560];
        pendingMoves = 0;
        pendingTop = -1;
        pendingBottom = -1;
        // The first level starts at 0. On other levels the first load only sets levelStarted and
        // leaves timeLeft unchanged, while later loads refill it to timeLimit.
        if (!MainCanvas.isFirstLevel) {
            if (MainCanvas.levelStarted) {
                timeLeft = timeLimit;
            } else {
                MainCanvas.levelStarted = true;
            }
        } else {
            timeLeft = 0;
        }
        levelScore = 0;
        int level = MainCanvas.currentLevel;
        try {
            byte[] data;
            // Level n up to 30 reads record n - 1; every level above 30 reads record 30.
            if (level > 30) {
                data = Resources.readResource("/levels.bin", 30);
            } else {
                data = Resources.readResource("/levels.bin", level - 1);
            }
            // Header sizes are stored unsigned minus one, so a byte 0x0F gives 16.
            boardWidth = (data[0] & 0xff) + 1;
            boardHeight = (data[1] & 0xff) + 1;
            layerCount = (data[2] & 0xff) + 1;
            cursorLimitX = boardWidth + 4;
            cells = new byte[cursorLimitX][boardHeight][layerCount];
            columnHeights = new byte[cursorLimitX][boardHeight];
            columnX = new short[boardWidth + 4 + 4];
            rowY = new short[boardHeight + 4 + 4];
            cellSizes = new short[layerCount];
            for (int z = 0; z < layerCount; z++) {
                cellSizes[z] = (short) (z * cellW);
            }
            for (int x = 0; x < cursorLimitX; x++) {
                for (int y = 0; y < boardHeight; y++) {
                    columnHeights[x][y] = -1;
                }
            }
            // The tile count is big-endian in bytes 3 and 4; for example, 0x01 0x10 gives 272.
            int tileCount = data[3] << 8 & 0xff00 | data[4] & 0xff;
            autoFalling = data[5] == 1;
            if (autoFalling) {
                cycleValues = new byte[4];
                cycleDurations = new byte[4];
                for (int k = 0; k < 4; k++) {
                    cycleValues[k] = (byte) (k > 2 ? 1 : k);
                    cycleDurations[k] = 4;
                }
                altCycleValues = new byte[6];
                altCycleDurations = new byte[6];
                for (int k = 0; k < 6; k++) {
                    altCycleValues[k] = (byte) k;
                    altCycleDurations[k] = (byte) (k != 2 ? 0 : 4);
                }
                // Frame widths come from sprite strips holding 3, 6 and 12 frames.
                sideFrameWidth = Resources.images[24].getWidth() / 3;
                figureWidth = Resources.images[23].getWidth() / 6;
                altFigureWidth = Resources.images[25].getWidth() / 12;
            }
            // Auto-falling levels always take the hasFlip path below.
            hasFlip = data[6] == 1;
            if (autoFalling) {
                hasFlip = true;
            }
            hasBonus = data[7] == 1;
            int pos = 8;
            // Each entry is value, x, y, layer, starting at offset 8 right after the header.
            for (int k = 0; k < tileCount; k++) {
                byte tile = data[pos++];
                byte x = data[pos++];
                byte y = data[pos++];
                byte z = data[pos++];
                cells[x][y][z] = tile;
            }
            // Mirroring turns the grid 180 degrees in x and y across the full cursorLimitX width
            // while keeping each layer.
            if (MainCanvas.mirrored) {
                byte[][][] flipped = new byte[cursorLimitX][boardHeight][layerCount];
                for (int x = 0; x < cursorLimitX; x++) {
                    for (int y = 0; y < boardHeight; y++) {
                        for (int z = 0; z < layerCount; z++) {
                            flipped[x][y][z] = cells[cursorLimitX - 1 - x][boardHeight - 1 - y][z];
                        }
                    }
                }
                cells = flipped;
            }
            if (MainCanvas.loadBonus) {
                MainCanvas.showHint(5);
            }
            // Widens boardWidth to cover any nonzero tile found in the four extra columns.
            for (int x = 0; x < cursorLimitX; x++) {
                for (int y = 0; y < boardHeight; y++) {
                    for (int z = 0; z < layerCount; z++) {
                        columnHeights[x][y] = (byte) z;
                        if (cells[x][y][z] != 0 && x >= boardWidth) {
                            boardWidth = x + 1;
                        }
                    }
                }
            }
        } catch (IOException e) {}
        levelReady = true;
        // On loadBonus loads, tile values stay exactly as read.
        if (!MainCanvas.loadBonus) {
            // Without hasFlip the tile positions are kept and only values are re-dealt; with it, a
            // generator builds the board.
            if (!hasFlip) {
                // Whether each suit still has tiles available
                boolean[] available = new boolean[7];
                for (int k = 0; k <= 42; k++) {
                    colorCounts[k] = 0;
                }
                for (int x = 0; x < boardWidth; x++) {
                    for (int y = 0; y < boardHeight; y++) {
                        for (int z = 0; z <= columnHeights[x][y]; z++) {
                            // A group becomes available once any visited cell satisfies its
                            // predicate, and stays so for the rest of the scan.
                            for (int kind = 0; kind < 7; kind++) {
                                if (!available[kind]) {
                                    switch (kind) {
                                        case 0:
                                            available[kind] = isInRange1to9(cells[x][y][z]);
                                            break;
                                        case 1:
                                            available[kind] = isCharacterTile(cells[x][y][z]);
                                            break;
                                        case 2:
                                            available[kind] = isBambooTile(cells[x][y][z]);
                                            break;
                                        case 3:
                                            available[kind] = isDragonTile(cells[x][y][z]);
                                            break;
                                        case 4:
                                            available[kind] = isWindTile(cells[x][y][z]);
                                            break;
                                        case 5:
                                            available[kind] = isFlowerTile(cells[x][y][z]);
                                            break;
                                        case 6:
                                            available[kind] = isSeasonTile(cells[x][y][z]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // Cells outside group C and the extra set are negated to mark them for
                            // reassignment; the rest keep their values.
                            if (!isTypeGroupC(cells[x][y][z]) && !isExtraTile(cells[x][y][z])) {
                                cells[x][y][z] = (byte) (-1 * cells[x][y][z]);
                            }
                        }
                    }
                }
                // Negative values mark tiles still to be reassigned
                for (int x = 0; x < boardWidth; x++) {
                    for (int y = 0; y < boardHeight; y++) {
                        for (int z = 0; z <= columnHeights[x][y]; z++) {
                            if (cells[x][y][z] < 0) {
                                // Original values above 34 choose between kinds 5 and 6; all
                                // others choose among kinds 0 to 4.
                                int high = 6;
                                int low = 0;
                                if (-1 * cells[x][y][z] > 34) {
                                    low = 5;
                                } else {
                                    high = 4;
                                }
                                // Picks the skip-th available kind, walking the range cyclically.
                                // Example: range 0 to 4 with only kinds 1 and 3 available and skip
                                // 2 visits 1, 3, 1 and ends on kind 1. The loop ends only if some
                                // kind in the range is available.
                                int skip = (MainCanvas.random.nextInt() & 0x7fffffff) % (high - low + 1);
                                int kind = low - 1;
                                do {
                                    if (++kind > high) {
                                        kind = low;
                                    }
                                    if (available[kind]) {
                                        skip--;
                                    }
                                } while (skip >= 0);
                                // Kinds 0 to 2 map to 1-9, 10-18 and 19-27; kind 3 to 28-30, 4 to
                                // 31-34, 5 to 35-38 and 6 to 39-42.
                                switch (kind) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        low = kind * 9 + 1;
                                        high = low + 9 - 1;
                                        break;
                                    case 3:
                                        low = 28;
                                        high = 30;
                                        break;
                                    case 4:
                                        high = 34;
                                        low = 31;
                                        break;
                                    case 5:
                                        high = 38;
                                        low = 35;
                                        break;
                                    case 6:
                                        high = 42;
                                        low = 39;
                                        break;
                                    default:
                                        break;
                                }
                                // Uses the same cyclic pick among values not yet marked in
                                // colorCounts. The kind stays available only while some value in
                                // its range is unused.
                                int tileSkip = (MainCanvas.random.nextInt() & 0x7fffffff) % (high - low + 1);
                                int tile = low - 1;
                                do {
                                    int next = tile + 1;
                                    if (next <= high) {
                                        tile = next;
                                    } else {
                                        tile = low;
                                    }
                                    if (colorCounts[tile] == 0) {
                                        tileSkip--;
                                    }
                                } while (tileSkip >= 0);
                                colorCounts[tile] = 1;
                                available[kind] = false;
                                for (int k = low; k <= high; k++) {
                                    if (colorCounts[k] == 0) {
                                        available[kind] = true;
                                        break;
                                    }
                                }
                                // Every marked cell that canMatch pairs with this original value
                                // is rewritten. Tiles above 34 each get a random value in the
                                // range; lower tiles all get the chosen value. Rewritten cells
                                // become positive, so the outer scan skips them afterwards.
                                bestValue[4] = (byte) (-1 * cells[x][y][z]);
                                for (int x2 = 0; x2 < boardWidth; x2++) {
                                    for (int y2 = 0; y2 < boardHeight; y2++) {
                                        for (int z2 = 0; z2 <= columnHeights[x2][y2]; z2++) {
                                            bestValue[5] = (byte) (-1 * cells[x2][y2][z2]);
                                            if (bestValue[5] > 0 && canMatch(4, 5)) {
                                                if (tile > 34) {
                                                    cells[x2][y2][z2] = (byte) (low
                                                            + (MainCanvas.random.nextInt() & 0x7fffffff) % (high - low + 1));
                                                } else {
                                                    cells[x2][y2][z2] = (byte) tile;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Cells still negative get their original values back.
                bestValue[4] = -1;
                bestValue[5] = -1;
                for (int x = 0; x < boardWidth; x++) {
                    for (int y = 0; y < boardHeight; y++) {
                        for (int z = 0; z <= columnHeights[x][y]; z++) {
                            if (cells[x][y][z] < 0) {
                                cells[x][y][z] = (byte) (-1 * cells[x][y][z]);
                            }
                        }
                    }
                }
            } else {
                int attempts = 0;
                if (!autoFalling) {
                    if (singleTry) {
                        levelReady = generateBoard();
                        if (!levelReady) {
                            return;
                        }
                    } else {
                        for (; !generateBoard() && attempts <= 50; attempts++) {}
                    }
                } else {
                    // Auto-falling levels use generateLevel instead of generateBoard.
                    generateLevel(false);
                }
            }
        }
        // Bounding box of tile faces: each layer shifts a tile cellW right and cellH up. The x
        // extent counts only nonempty cells, while the y extent counts every layer.
        int maxY = 0;
        int top = clearY;
        int availWidth = MainCanvas.screenWidth;
        int availHeight = MainCanvas.screenHeight - clearY - bottomBarH;
        int minX = MainCanvas.screenWidth;
        int minY = MainCanvas.screenHeight;
        int maxX = 0;
        for (int x = 0; x < boardWidth; x++) {
            for (int y = 0; y < boardHeight; y++) {
                for (int z = 0; z <= columnHeights[x][y]; z++) {
                    int px = x * columnWidth + cellW * z;
                    int py = y * rowHeight - cellH * z;
                    if (px < minX && cells[x][y][z] != 0) {
                        minX = px;
                    }
                    if (px + 18 > maxX && cells[x][y][z] != 0) {
                        maxX = px + 18;
                    }
                    if (py < minY) {
                        minY = py;
                    }
                    if (py + 22 > maxY) {
                        maxY = py + 22;
                    }
                }
            }
        }
        // Centre the board
        originX = 0 + (availWidth - (cellW + (maxX - minX)) >> 1) - minX;
        originY = top + (availHeight - (cellH + (maxY - minY)) >> 1) - minY;
        budget = originX;
        for (int x = 0; x < cursorLimitX; x++) {
            columnX[x] = (short) (originX + x * columnWidth);
        }
        for (int y = 0; y < boardHeight + 4; y++) {
            rowY[y] = (short) (originY + y * rowHeight);
        }
        lastKind = 0;
        colorCode = 0;
        pairPoints = 0;
        // The cursor starts at the centre column and row, before findCursorLayer and then
        // chooseCursorCell run.
        cursorColumn = bestCol[3] = (byte) (boardWidth >> 1);
        cursorRow = bestRow[3] = (byte) (boardHeight >> 1);
        findCursorLayer();
        chooseCursorCell();
        animating = false;
        extraXs = new byte[36];
        extraYs = new byte[36];
        extraZs = new byte[36];
        extraValues = new byte[36];
        this.hudDirty = true;
        dirty = false;
        paused = false;
        complete = false;
        blocked = false;
        animPhase = 0;
        animStep = 1;
        animCount = 0;
        active = false;
        initTurn();
        // A restart turns into a continued game with nextValue 21. Otherwise nextTimer is 96 only
        // when continuing with pending moves, and -1 in all other cases.
        if (!MainCanvas.restarting) {
            initialized = false;
            if (MainCanvas.continued && pendingMoves > 0) {
                MainCanvas.nextTimer = 96;
            } else {
                MainCanvas.nextTimer = -1;
            }
        } else {
            MainCanvas.continued = true;
            MainCanvas.restarting = false;
            MainCanvas.nextValue = 21;
        }
        // currentTile starts at -1 normally and at 0 on mirrored boards; mirrored loads also set
        // softkeysStale.
        if (!MainCanvas.mirrored) {
            currentTile = -1;
        } else {
            currentTile = 0;
        }
        if (MainCanvas.mirrored) {
            softkeysStale = true;
            return;
        }
    }
}

/*
 * Builds and draws a layered tile board held in the static `cells` grid, indexed `[x][y][z]` with
 * `columnHeights[x][y]` as the highest layer looked at. `drawTile` maps a tile code to a column of
 * one sprite strip. `generateLevel` reassigns codes in place: it marks normal cells free (45) and
 * shifts extra tiles up by 27, then places codes in pairs at slots chosen by `findSlot`, sometimes
 * seeded by a depth-first chain that `backtrackFill` builds in `levelData`. `findSlot`,
 * `hasFilledNeighbor`, `findAdjacentRow` and `isEmptyArea` all read the 3x3 neighbourhood of a
 * cell on a single layer. `cells`, `columnHeights`, the board sizes and `colorCounts` must be set
 * before `generateLevel` runs, and `bestCol`, `bestRow`, `bestSlot` and `bestValue` need an index
 * 6.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Assets implements PlayerListener {
    public static final String[] soundPaths;
    public static int boardWidth;
    public static int boardHeight;
    public static int layerCount;
    public static String language;
    /**
     * Board codes per column, row and layer: 0 is empty, 45 marks a free slot while a level is
     * rebuilt, and values above 71 are extra tiles shifted by 27 during that rebuild.
     */
    public static byte[][][] cells;
    /**
     * Holds the chain from `backtrackFill` as consecutive x, y, z bytes; `generateLevel` allocates
     * it per pass and sets it to null when done.
     */
    public static byte[] levelData;
    /**
     * Highest layer index per column and row; every loop treats it as inclusive, so each stack has
     * `columnHeights[x][y] + 1` layers.
     */
    public static byte[][] columnHeights;
    public static short[] offset;
    public static short[] ordinalMap;
    public static int cursorLimitX;
    public static int level;
    public static byte[] buffer;
    /**
     * Index of the last byte written to `levelData`, so the newest triple sits at `counter - 2`,
     * `counter - 1` and `counter`.
     */
    public static int counter;
    public static boolean hasBonus;
    public static int cellWidth;
    public static int cellHeight;
    private byte[] soundData;
    private long lastTime;
    private byte[][] cache;
    private VolumeControl volumeControl;
    private Player player;
    /**
     * Remaining count per code index; the final colouring pass in `generateLevel` takes codes from
     * here in ascending index order.
     */
    private byte[] colorCounts;
    /**
     * Together with `startRow` and `startLayer`, records the first triple of the chain that
     * `backtrackFill` completed.
     */
    public int startCol;
    public int startRow;
    public int startLayer;
    public String[] entryNames;
    public int[] bestScores;
    public boolean hasLayout;
    /**
     * `bestCol`, `bestRow`, `bestSlot` and `bestValue` are read only at index 6 here, as the
     * column, row, layer and code of a tile that `generateLevel` puts back in place.
     */
    public byte[] bestCol;
    public byte[] bestSlot;
    public byte[] bestRow;
    public boolean finished;
    public boolean hasSelection;
    public boolean slotPending;
    public byte[] bestValue;

    /**
     * Picks a sprite strip and a horizontal offset of `cellWidth` times a column index, then clips
     * one cell of it at x, y. For example, tile 12 takes column 2 of `images[6]`, and tile 58
     * takes column 6 + 58 - 55 = 9 of `images[21]`. When `hasBonus` is set and `dim` is false, a
     * second strip with only five category columns is used instead.
     */
    public void drawTile(Graphics g, int x, int y, int tile, boolean dim) {
        if (dim || !hasBonus) {
            if (1 <= tile && tile <= 9) {
                MenuScreen.drawClipped(g, MenuScreen.images[7], x, y, cellWidth, cellHeight, cellWidth * (tile - 1), 0);
            } else if (10 <= tile && tile <= 18) {
                MenuScreen.drawClipped(g, MenuScreen.images[6], x, y, cellWidth, cellHeight, cellWidth * (tile - 10), 0);
            } else if (19 <= tile && tile <= 27) {
                MenuScreen.drawClipped(g, MenuScreen.images[5], x, y, cellWidth, cellHeight, cellWidth * (tile - 19), 0);
            } else if (28 <= tile && tile <= 42 || isTypeGroupC(tile)) {
                MenuScreen.drawClipped(g, MenuScreen.images[4], x, y, cellWidth, cellHeight, cellWidth * (tile - 28), 0);
            } else if (tile == 46 || tile == 48 || tile == 47 || tile == 49 || tile == 50 || tile == 51 || tile == 52) {
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * (tile - 46), 0);
            } else if (tile == 55 || tile == 56) {
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * (7 + tile - 55), 0);
            } else if (tile == 58 || tile == 59 || tile == 60) {
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * (6 + tile - 55), 0);
            } else if (tile == 62) {
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * 12, 0);
            } else if (tile == 65 || tile == 64) {
                // 64 maps to column 13 and 65 to column 14.
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * (13 + tile - 64), 0);
            } else if (tile == 67 || tile == 68 || tile == 69 || tile == 70) {
                // 67 to 70 map to columns 15 to 18.
                MenuScreen.drawClipped(g, MenuScreen.images[21], x, y, cellWidth, cellHeight, cellWidth * (15 + tile - 67), 0);
            } else {
                // Any other code, 0 included, falls back to the first column of `images[7]`.
                MenuScreen.drawClipped(g, MenuScreen.images[7], x, y, cellWidth, cellHeight, 0, 0);
            }
        } else if (hasBonus) {
            // The predicates are tested in this order and the first match wins, so a code that
            // satisfies two of them gets the earlier column.
            if (isInRange1to9(tile)) {
                MenuScreen.drawClipped(g, MenuScreen.images[22], x, y, cellWidth, cellHeight, cellWidth * 0, 0);
            } else if (isBambooTile(tile)) {
                MenuScreen.drawClipped(g, MenuScreen.images[22], x, y, cellWidth, cellHeight, cellWidth * 2, 0);
            } else if (isCharacterTile(tile)) {
                MenuScreen.drawClipped(g, MenuScreen.images[22], x, y, cellWidth, cellHeight, cellWidth * 1, 0);
            } else if (isDragonTile(tile) || isSeasonTile(tile) || isWindTile(tile) || isFlowerTile(tile)) {
                MenuScreen.drawClipped(g, MenuScreen.images[22], x, y, cellWidth, cellHeight, cellWidth * 3, 0);
            } else {
                MenuScreen.drawClipped(g, MenuScreen.images[22], x, y, cellWidth, cellHeight, cellWidth * 4, 0);
            }
        }
    }

    /**
     * Looks at the 3x3 block around (col, row) on one layer and counts a cell as occupied when its
     * code is positive, not 45, and at most 72. It returns `row` when an occupied cell is in the
     * same row or in both the row above and below, `row - 1` or `row + 1` when only one side has
     * one, and -1 when none is occupied. For example, a single occupied cell at (col + 1, row + 1)
     * gives `row + 1`.
     */
    private static int findAdjacentRow(int col, int row, int layer) {
        boolean sawMin = false;
        boolean sawMax = false;

        for (int x = col - 1; x <= col + 1; ++x) {
            if (x >= 0 && x < boardWidth) {
                for (int y = row - 1; y <= row + 1; ++y) {
                    if (y >= 0 && y < boardHeight && cells[x][y][layer] > 0 && cells[x][y][layer] != 45 && cells[x][y][layer] <= 72) {
                        if (y == row) {
                            sawMin = true;
                            sawMax = true;
                        } else if (y == row - 1) {
                            sawMin = true;
                        } else if (y == row + 1) {
                            sawMax = true;
                        }
                    }
                }
            }
        }

        if (sawMin && sawMax) {
            return row;
        } else if (sawMin || sawMax) {
            // Here exactly one flag is set, so a false `sawMin` means only the row below was
            // occupied.
            return !sawMin ? row + 1 : row - 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns true at once when the cell itself is occupied, under the same rule as
     * `findAdjacentRow`. Otherwise it returns false as soon as any of the eight neighbours holds
     * 45 or a code above 71, and true only if at least one neighbour is positive. Board edges are
     * skipped, not counted as blocking.
     */
    private static boolean hasFilledNeighbor(int col, int row, int layer) {
        if (cells[col][row][layer] > 0 && cells[col][row][layer] != 45 && cells[col][row][layer] <= 72) {
            return true;
        } else {
            boolean hasAny = false;
            for (int x = col - 1; x <= col + 1; ++x) {
                if (x >= 0 && x < boardWidth) {
                    for (int y = row - 1; y <= row + 1; ++y) {
                        if (y >= 0 && y < boardHeight && (x != col || y != row)) {
                            if (cells[x][y][layer] == 45 || cells[x][y][layer] > 71) {
                                return false;
                            }
                            if (cells[x][y][layer] > 0) {
                                hasAny = true;
                            }
                        }
                    }
                }
            }

            return hasAny;
        }
    }

    /**
     * Returns the layer at which column (x, y) can take a tile, or -1. The scan climbs the layers
     * while each cell's 3x3 area is empty or `hasFilledNeighbor` holds. It stops with a result at
     * the first free cell (45), or, when `allowExtra` is false, at a cell whose code minus 27
     * passes `isExtraTile`. A found layer is then rejected if a run of columns two apart on either
     * side blocks it.
     */
    private int findSlot(int x, int y, boolean allowExtra) {
        int result = -1;
        int z;
        // `z` is reused below to hold `findAdjacentRow` results, so its value after this loop is
        // not kept.
        for (z = 0; z <= columnHeights[x][y]; ++z) {
            if (cells[x][y][z] == 45) {
                result = z;
                break;
            }

            if (allowExtra || !isExtraTile(cells[x][y][z] - 27)) {
                if (!isEmptyArea(x, y, z) && !hasFilledNeighbor(x, y, z)) {
                    break;
                }
            } else {
                result = z;
                break;
            }
        }

        if (result >= 0) {
            boolean blockedLeft = false;
            boolean hasAbove = false;
            boolean hasBelow = false;
            boolean blockedRight = false;
            // Walks left in steps of two columns, for example from x = 5 to columns 3 and 1. The
            // walk stops with no block at an empty area, or when the first column checked already
            // has a filled neighbour.
            if (x > 1) {
                int nx = x - 2;
                while (nx >= 0) {
                    boolean empty = isEmptyArea(nx, y, result);
                    boolean filled = hasFilledNeighbor(nx, y, result);
                    if (empty || filled && nx == x - 2) {
                        break;
                    }

                    // A filled neighbour farther than the first step blocks the left side.
                    if (filled) {
                        blockedLeft = true;
                        break;
                    }

                    z = findAdjacentRow(nx, y, result);
                    if (z == y) {
                        hasAbove = true;
                        hasBelow = true;
                    } else if (z == y - 1) {
                        hasAbove = true;
                    } else if (z == y + 1) {
                        hasBelow = true;
                    }

                    // Across the columns walked, occupied rows both above and below `y` also block
                    // this side.
                    if (hasAbove && hasBelow) {
                        blockedLeft = true;
                        break;
                    }

                    nx -= 2;
                }
            }

            // Mirrors the left walk to the right; the row flags are reset first so the left side's
            // result does not carry over.
            if (x < boardWidth - 2) {
                hasAbove = false;
                hasBelow = false;
                int nx = x + 2;
                while (nx < boardWidth) {
                    boolean empty = isEmptyArea(nx, y, result);
                    boolean filled = hasFilledNeighbor(nx, y, result);
                    if (empty || filled && nx == x + 2) {
                        break;
                    }

                    if (filled) {
                        blockedRight = true;
                        break;
                    }

                    z = findAdjacentRow(nx, y, result);
                    if (z == y) {
                        hasAbove = true;
                        hasBelow = true;
                    } else if (z == y - 1) {
                        hasAbove = true;
                    } else if (z == y + 1) {
                        hasBelow = true;
                    }

                    if (hasAbove && hasBelow) {
                        blockedRight = true;
                        break;
                    }

                    nx += 2;
                }
            }

            if (blockedLeft || blockedRight) {
                return -1;
            }
        }

        return result;
    }

    /**
     * For each column, steps down from the top layer to the highest nonzero code and looks only at
     * those top cells that pass `isExtraTile` and `isMovable`. It returns true when two such cells
     * form one of the pairs 46 and 49, 65 and 60, 64 and 52, 62 and 62, or 56 and 56, in either
     * scan order. It also returns true for any such cell whose code is in neither `isTypeGroupA`
     * nor `isTypeGroupB` and is not 62 or 56. It returns false otherwise.
     */
    private boolean isLayoutValid() {
        boolean hasType62 = false;
        boolean hasType64 = false;
        boolean hasType65 = false;
        boolean hasType60 = false;
        boolean hasType46 = false;
        boolean hasType52 = false;
        boolean hasType56 = false;
        boolean hasType49 = false;
        for (int x = 0; x < boardWidth; ++x) {
            for (int y = 0; y < boardHeight; ++y) {
                int z = columnHeights[x][y];
                while (z >= 0 && cells[x][y][z] == 0) {
                    --z;
                }

                if (z >= 0) {
                    byte tile = cells[x][y][z];
                    if (isExtraTile(tile) && isMovable(x, y, z)) {
                        if (tile == 46) {
                            if (hasType49) {
                                return true;
                            }
                            hasType46 = true;
                        }

                        if (tile == 65) {
                            if (hasType60) {
                                return true;
                            }
                            hasType65 = true;
                        }

                        if (tile == 64) {
                            if (hasType52) {
                                return true;
                            }
                            hasType64 = true;
                        }

                        if (tile == 49) {
                            if (hasType46) {
                                return true;
                            }
                            hasType49 = true;
                        }

                        if (tile == 60) {
                            if (hasType65) {
                                return true;
                            }
                            hasType60 = true;
                        }

                        if (tile == 52) {
                            if (hasType64) {
                                return true;
                            }
                            hasType52 = true;
                        }

                        if (tile == 62) {
                            if (hasType62) {
                                return true;
                            }
                            hasType62 = true;
                        } else if (tile == 56) {
                            if (hasType56) {
                                return true;
                            }
                            hasType56 = true;
                        } else if (!this.isTypeGroupB(tile) && !this.isTypeGroupA(tile) && tile != 62 && tile != 56) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when all nine cells around (x, y) on layer z are 0; cells beyond the board edge are
     * ignored, so corners and edges need fewer zeros.
     */
    private static boolean isEmptyArea(int x, int y, int z) {
        for (int i = x - 1; i <= x + 1; ++i) {
            if (i >= 0 && i < boardWidth) {
                for (int j = y - 1; j <= y + 1; ++j) {
                    if (j >= 0 && j < boardHeight && cells[i][j][z] != 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // Depth-first search for a chain of free slots; the chain is kept as x/y/z triples in levelData.
    private boolean backtrackFill(int listSize, int limit) {
        // `counter + 1` is the number of bytes used, so the search carries on until more than
        // `limit` triples exist. With `limit` 4, a chain of four triples gives 12 <= 12 and one
        // more step is tried, so success comes at five triples and 15 bytes. That is exactly the
        // `3 * (pathLength + 1)` size `generateLevel` allocates.
        if (counter + 1 <= 3 * limit) {
            byte baseX = levelData[counter - 2];
            byte baseY = levelData[counter - 1];
            byte baseZ = levelData[counter];

            // Same-layer moves go two columns left, none, or right, and one row up, none, or down.
            // Each target must be free (45) or an extra tile shifted by 27, and `containsTriple`
            // must not already hold it.
            for (int i = baseX - 2; i <= baseX + 2; i += 2) {
                if (i >= 0 && i < listSize) {
                    for (int j = baseY - 1; j <= baseY + 1; ++j) {
                        if (j >= 0 && j < boardHeight && (i != baseX || j != baseY) && (cells[i][j][baseZ] == 45 || isExtraTile(cells[i][j][baseZ] - 27)) && !containsTriple(i, j, baseZ)) {
                            levelData[++counter] = (byte) i;
                            levelData[++counter] = (byte) j;
                            levelData[++counter] = (byte) baseZ;
                            if (backtrackFill(listSize, limit)) {
                                return true;
                            }

                            // Undoes the triple just pushed so the next candidate overwrites it.
                            counter -= 3;
                        }
                    }
                }
            }

            // Moves up one layer, unless this is the top, to any of the nine cells above,
            // including the one directly over the current cell.
            if (baseZ + 1 != layerCount) {
                for (int i = baseX - 1; i <= baseX + 1; ++i) {
                    if (i >= 0 && i < listSize) {
                        for (int j = baseY - 1; j <= baseY + 1; ++j) {
                            if (j >= 0 && j < boardHeight && (cells[i][j][baseZ + 1] == 45 || isExtraTile(cells[i][j][baseZ + 1] - 27)) && !containsTriple(i, j, baseZ + 1)) {
                                levelData[++counter] = (byte) i;
                                levelData[++counter] = (byte) j;
                                levelData[++counter] = (byte) (baseZ + 1);
                                if (backtrackFill(listSize, limit)) {
                                    return true;
                                }

                                counter -= 3;
                            }
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the codes of the whole board in place and always returns true. When `roundClose` is
     * false the code budget comes from `fillLevelTemplate`; otherwise it comes from `countCells`.
     * The main loop fills slots in pairs until `remaining` reaches 0 or a slot search gives up,
     * and leftover free cells are then coloured in index order.
     */
    private boolean generateLevel(boolean roundClose) {
        int colorIndex = 0;
        int extraColumns = 0;
        int pairX = -1;
        int pairY = -1;
        int rowOf44 = -1;
        int rowOf43 = -1;
        int normalCount = 0;
        int extraTiles = 0;
        int matchX = -1;
        int matchY = -1;
        int matchZ = -1;
        int matchPairX = -1;
        int matchPairY = -1;
        int matchPairZ = -1;
        int targetPairX = -1;
        int targetPairY = -1;
        int targetPairZ = -1;
        // A positive `bestValue[6]` means that code must end up at (`bestCol[6]`, `bestRow[6]`,
        // `bestSlot[6]`).
        boolean bonusPending = bestValue[6] > 0;
        // One flag per column, so each column counts at most once toward `extraColumns`; it is
        // sized by `cursorLimitX`.
        boolean[] flags = new boolean[cursorLimitX];

        // Counts normal and extra cells and notes the rows that hold `isTypeGroupC` cells; if
        // there are several, the last one scanned wins.
        for (int x = 0; x < boardWidth; ++x) {
            for (int y = 0; y < boardHeight; ++y) {
                for (int z = 0; z <= columnHeights[x][y]; ++z) {
                    if (!isExtraTile(cells[x][y][z])) {
                        if (isTypeGroupC(cells[x][y][z])) {
                            if (cells[x][y][z] == 43) {
                                rowOf43 = y;
                            } else {
                                rowOf44 = y;
                            }
                        } else if (cells[x][y][z] > 0) {
                            ++normalCount;
                        }
                    } else {
                        ++extraTiles;
                    }
                }
            }
        }

        if (!roundClose) {
            fillLevelTemplate(normalCount, colorCounts);
        } else {
            countCells(colorCounts);
        }

        // Normal tiles become free cells (45); extra tiles are shifted by 27 while the layout is rebuilt.
        for (int x = 0; x < boardWidth; ++x) {
            // Flags are cleared per column as the pass reaches it.
            flags[x] = false;
            for (int y = 0; y < boardHeight; ++y) {
                for (int z = 0; z <= columnHeights[x][y]; ++z) {
                    if (!isExtraTile(cells[x][y][z])) {
                        if (!isTypeGroupC(cells[x][y][z]) && cells[x][y][z] > 0) {
                            cells[x][y][z] = 45;
                        }
                    } else {
                        cells[x][y][z] = (byte) (cells[x][y][z] + 27);
                        // A column with at least one shifted 62, originally 35, widens the search
                        // area by one column.
                        if (cells[x][y][z] == 62 && !flags[x]) {
                            ++extraColumns;
                            flags[x] = true;
                        }
                    }
                }
            }
        }

        // The search spans `boardWidth` plus the counted columns. `maxPlaced` is twice the larger
        // of that width and `boardHeight`; for example, width 10 and height 8 give 20.
        int width = boardWidth + extraColumns;
        int remaining = extraTiles + normalCount;
        int maxPlaced;
        if (width <= boardHeight) {
            maxPlaced = 2 * boardHeight;
        } else {
            maxPlaced = 2 * width;
        }

        // An odd number of normal tiles: place one tile on the bottom layer first.
        if ((normalCount & 1) == 1) {
            boolean placed = false;
            int tries = 0;
            do {
                // Masking the sign bit keeps the random value non-negative before the modulo.
                int y = (GameData.random.nextInt() & Integer.MAX_VALUE) % boardHeight;
                // The differences are masked rather than made absolute, so only y equal to a
                // locked row or one row below it is rejected. While a locked row is still -1, that
                // rejects row 0.
                if ((y - rowOf43 & Integer.MAX_VALUE) > 1 && (y - rowOf44 & Integer.MAX_VALUE) > 1) {
                    int attempts = 0;
                    do {
                        int x = (GameData.random.nextInt() & Integer.MAX_VALUE) % width;
                        attempts++;
                        // Only a slot on the bottom layer is accepted for the odd tile.
                        if (findSlot(x, y, true) == 0) {
                            placed = true;
                            int color;
                            // Starts at a random code index and moves forward, wrapping to 0, to
                            // the first index with a nonzero count.
                            for (color = (GameData.random.nextInt() & Integer.MAX_VALUE) % colorCounts.length; colorCounts[color] == 0; color = (color + 1) % colorCounts.length) {
                            }

                            // If the saved bonus slot is this bottom cell, the saved code goes
                            // there instead and the bonus no longer needs to be placed.
                            if (bonusPending && x == bestCol[6] && y == bestRow[6] && 0 == bestSlot[6]) {
                                bonusPending = false;
                                cells[x][y][0] = bestValue[6];
                            } else {
                                cells[x][y][0] = (byte) color;
                            }
                        }
                    } while (!placed && attempts < width);
                }
                tries++;
            } while (!placed && tries < 50);
        }

        // Each pass either fills a free slot, with a partner when `normalCount > 1`, or returns
        // one shifted extra tile to its code. The loop ends when `remaining` reaches 0 or a search
        // runs out of tries.
        while (true) {
            int firstX = -1;
            int firstY;
            int firstZ;
            // A chain is sought only when `remaining` is between 3 and `maxPlaced`. For example,
            // `remaining` 9 gives `pathLength` 4 and a 15-byte `levelData`.
            if (remaining <= maxPlaced && remaining >= 3) {
                int pathLength = remaining >> 1;
                levelData = new byte[3 * (pathLength + 1)];
                counter = 0;
                boolean found = false;
                search:
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < boardHeight; y++) {
                        int z = findSlot(x, y, false);
                        if (z >= 0) {
                            levelData[counter] = (byte) x;
                            levelData[++counter] = (byte) y;
                            levelData[++counter] = (byte) z;
                            if (backtrackFill(width, pathLength)) {
                                startCol = x;
                                startRow = y;
                                startLayer = z;
                                counter = 0;
                                found = true;
                                break search;
                            }
                            counter = 0;
                        }
                    }
                }

                if (found) {
                    firstX = startCol;
                    firstY = startRow;
                    firstZ = startLayer;
                } else {
                    firstZ = -1;
                    firstY = -1;
                }
            } else {
                firstZ = -1;
                firstY = -1;
            }

            int attempts = 0;
            // Without a chain start, tries up to about 100 random positions and then a full
            // ordered scan. If the scan finds nothing, `attempts` is forced to 1000 and the main
            // loop ends.
            if (firstX < 0) {
                do {
                    if (attempts > 100) {
                        for (int x = 0; x < width; x++) {
                            for (int y = 0; y < boardHeight; y++) {
                                firstZ = findSlot(x, y, false);
                                if (firstZ >= 0) {
                                    firstX = x;
                                    firstY = y;
                                    break;
                                }

                                if (x == width - 1 && y == boardHeight - 1) {
                                    attempts = 1000;
                                }
                            }

                            if (firstZ >= 0) {
                                break;
                            }
                        }
                    } else {
                        firstX = (GameData.random.nextInt() & Integer.MAX_VALUE) % width;
                        firstY = (GameData.random.nextInt() & Integer.MAX_VALUE) % boardHeight;
                        firstZ = findSlot(firstX, firstY, false);
                    }
                    attempts++;
                } while (firstZ < 0 && attempts < 1000);

                if (attempts >= 1000) {
                    break;
                }
            }

            int pairZ;
            // A free slot receives a weighted random code and, when more normal tiles remain, a
            // partner slot receives a code from `pickWeightedIndexInRange`. A shifted extra tile
            // is simply shifted back by 27.
            if (cells[firstX][firstY][firstZ] == 45) {
                pairZ = -1;
                pairX = -1;
                cells[firstX][firstY][firstZ] = (byte) pickWeightedRandomIndex(colorCounts);
                if (normalCount > 1) {
                    int tries = 0;
                    do {
                        // After 200 random tries, an ordered scan takes the first slot that passes
                        // `findSlot` with extras allowed.
                        if (tries > 200) {
                            scan:
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < boardHeight; y++) {
                                    if (!((x - firstX & Integer.MAX_VALUE) <= 1 && (y - firstY & Integer.MAX_VALUE) <= 1)
                                            && (pairZ = findSlot(x, y, true)) >= 0) {
                                        pairX = x;
                                        pairY = y;
                                        break scan;
                                    }

                                    if (x == width - 1 && y == boardHeight - 1) {
                                        tries = 1000;
                                    }
                                }

                                if (pairZ >= 0) {
                                    break;
                                }
                            }
                        } else {
                            pairX = (GameData.random.nextInt() & Integer.MAX_VALUE) % width;
                            pairY = (GameData.random.nextInt() & Integer.MAX_VALUE) % boardHeight;
                            // The masked differences reject only partners offset by 0 or +1 on
                            // both axes from the first slot.
                            if ((pairX - firstX & Integer.MAX_VALUE) > 1 || (pairY - firstY & Integer.MAX_VALUE) > 1) {
                                pairZ = findSlot(pairX, pairY, true);
                            }
                        }
                        tries++;
                    } while ((pairZ < 0 || firstX == pairX && firstY == pairY && firstZ == pairZ) && tries < 1000);

                    if (tries >= 1000) {
                        break;
                    }
                }

                // A pair uses two of `remaining` and two of `normalCount`; a lone last tile uses
                // one of each.
                if (normalCount > 1) {
                    --normalCount;
                    cells[pairX][pairY][pairZ] = (byte) pickWeightedIndexInRange(cells[firstX][firstY][firstZ], colorCounts);
                    --remaining;
                }

                --remaining;
                --normalCount;
                if (bonusPending) {
                    // Records the first slot, and its partner if there is one, whenever either
                    // received the saved bonus code.
                    if (cells[firstX][firstY][firstZ] == bestValue[6] || pairX >= 0 && cells[pairX][pairY][pairZ] == bestValue[6]) {
                        matchX = firstX;
                        matchY = firstY;
                        matchZ = firstZ;
                        if (pairX >= 0) {
                            matchPairX = pairX;
                            matchPairY = pairY;
                            matchPairZ = pairZ;
                        }
                    }

                    // Whichever slot of the pair is the saved bonus slot, the other one becomes
                    // the target that later takes the displaced partner code.
                    if (firstX == bestCol[6] && firstY == bestRow[6] && firstZ == bestSlot[6] && pairX >= 0) {
                        targetPairX = pairX;
                        targetPairY = pairY;
                        targetPairZ = pairZ;
                    } else if (pairX == bestCol[6] && pairY == bestRow[6] && pairZ == bestSlot[6]) {
                        targetPairX = firstX;
                        targetPairY = firstY;
                        targetPairZ = firstZ;
                    }
                }
            } else {
                cells[firstX][firstY][firstZ] = (byte) (cells[firstX][firstY][firstZ] - 27);
                --remaining;
            }

            if (remaining <= 0) {
                break;
            }
        }

        // Colour the cells still free and restore the shifted extra tiles.
        for (int x = 0; x < boardWidth; ++x) {
            for (int y = 0; y < boardHeight; ++y) {
                for (int z = 0; z <= columnHeights[x][y]; ++z) {
                    if (cells[x][y][z] != 45) {
                        // Undoes the shift by 27 for extra tiles that the main loop never reached.
                        if (cells[x][y][z] > 71) {
                            cells[x][y][z] -= 27;
                        }
                    } else {
                        // Each remaining free cell takes the lowest code index with a count left.
                        // For example, counts `[0, 2, 1]` give three cells the codes 1, 1 and 2.
                        while (colorCounts[colorIndex] == 0) {
                            ++colorIndex;
                        }

                        cells[x][y][z] = (byte) colorIndex;
                        --colorCounts[colorIndex];
                    }
                }
            }
        }

        // Move the stored bonus tile back to its saved slot.
        if (bonusPending && targetPairX >= 0 && matchX >= 0) {
            // Swaps the matched code into the saved slot, then swaps the matched partner with the
            // target partner so the pair stays together.
            byte swapped = cells[matchX][matchY][matchZ];
            cells[matchX][matchY][matchZ] = cells[bestCol[6]][bestRow[6]][bestSlot[6]];
            cells[bestCol[6]][bestRow[6]][bestSlot[6]] = swapped;
            if (matchPairX >= 0) {
                byte pairSwapped = cells[matchPairX][matchPairY][matchPairZ];
                cells[matchPairX][matchPairY][matchPairZ] = cells[targetPairX][targetPairY][targetPairZ];
                cells[targetPairX][targetPairY][targetPairZ] = pairSwapped;
            }

            // If the saved slot still lacks the bonus code, its current code moves to the target
            // and the bonus code is written directly.
            if (cells[bestCol[6]][bestRow[6]][bestSlot[6]] != bestValue[6]) {
                cells[targetPairX][targetPairY][targetPairZ] = cells[bestCol[6]][bestRow[6]][bestSlot[6]];
                cells[bestCol[6]][bestRow[6]][bestSlot[6]] = bestValue[6];
            }
        }

        // Releases the chain buffer, which is reallocated on each pass that searches for a chain.
        levelData = null;
        return true;
    }
}

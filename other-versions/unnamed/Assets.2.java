/*
 * Holds the state and behaviour of a layered tile-matching board. The board is the static cells
 * array, indexed by column, row and layer, and columnHeights gives each column and row a starting
 * layer. Four parallel arrays, bestCol, bestRow, bestSlot and bestValue, are indexed by slot: slot
 * 3 follows the cursor, slot 4 holds the tile picked to match, and slot 5 holds a second pick for
 * some tiles. A selection is built by calling findCursorLayer first, to fix the layer, and then
 * chooseCursorCell, to fix the cell. Sounds are read into cache by loadSound and played through a
 * single reused Player. drawBoard repaints a dirty range and draws the outlines for the slots.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Assets implements PlayerListener {
	public static final String[] soundPaths;
	public static final byte[] emptyBytes;
	public static final byte[] defaultFlags;
	public static int boardWidth;
	public static int boardHeight;
	public static int layerCount;
	public static String language;
	public static short[] columnX;
	public static byte lastKind;
	/**
	 * Board contents indexed [column][row][layer]; a value above zero is a tile code and zero is
	 * an empty cell.
	 */
	public static byte[][][] cells;
	public static short[] rowY;
	public static byte colorCode;
	/**
	 * Per column and row, the layer where findCursorLayer starts its downward scan.
	 */
	public static byte[][] columnHeights;
	public static short[] cellSizes;
	public static short[] moveStack;
	public static int cursorLimitX;
	public static int pendingMoves;
	public static int currentTile;
	public static int candidateCount;
	public static byte[] cycleDurations;
	public static int counter;
	public static int cellW;
	/**
	 * Per sound slot, the format read from the file extension: 0 for MIDI and 1 for WAV. playSound
	 * uses it to choose the content type.
	 */
	private byte[] dirtyRect;
	/**
	 * Raw bytes of each loaded sound, indexed by slot; a null entry makes playSound do nothing.
	 */
	private byte[][] cache;
	private javax.microedition.media.control.VolumeControl volumeControl;
	private Player player;
	private byte hintCellCount;
	private int count;
	private byte[] backupZ;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	public boolean needsRedraw;
	public int cursorColumn;
	public boolean autoRepeat;
	public boolean dirty;
	/**
	 * bestCol, bestRow, bestSlot and bestValue are read in parallel at the same slot index (3, 4
	 * or 5). A bestValue of -1 marks an empty slot for drawHighlight and tryMatchTile.
	 */
	public byte[] bestCol;
	public int cursorRow;
	public byte[] bestSlot;
	public int currentState;
	public byte[] bestRow;
	public boolean complete;
	public boolean finished;
	public boolean active;
	public boolean hudDirty;
	public int originY;
	public byte[] bestValue;
	public boolean forceRedraw;
	public boolean dragging;
	public int originX;

	/**
	 * Finds the highest layer under the cursor that has a tile. The cursor cell counts as occupied
	 * if a tile is stored at it or at its left, upper or upper-left neighbour. The layer is stored
	 * in both bestSlot[3] and count.
	 */
	private void findCursorLayer() {
	    bestSlot[3] = 0;

	    count = 0;

	    int top;

	    // The scan starts at the largest columnHeights among those up to four cells. Neighbours
	    // that would fall off the board are skipped, so when cursorColumn is 0 only the cells in the
	    // cursor's own column are compared.
	    if (cursorColumn - 1 >= 0) {
	        top = larger(columnHeights[cursorColumn][cursorRow], columnHeights[cursorColumn - 1][cursorRow]);
	    } else
	        top = columnHeights[cursorColumn][cursorRow];

	    if (cursorRow - 1 >= 0)
	        top = larger(columnHeights[cursorColumn][cursorRow - 1], top);

	    if ((cursorRow - 1 >= 0) && (cursorColumn - 1 >= 0))
	        top = larger(columnHeights[cursorColumn - 1][cursorRow - 1], top);

	    // walk down to the highest layer that holds a tile under the cursor
	    for (; top >= 0; top--) {
	        // If no layer holds a tile, the last pass runs at top 0 and the loop then ends at -1.
	        // That leaves bestSlot[3] and count at 0.
	        count = bestSlot[3] = (byte) top;

	        if ((cells[cursorColumn][cursorRow][bestSlot[3]] > 0) || ((cursorColumn - 1 >= 0) && (cells[(cursorColumn - 1)][cursorRow][bestSlot[3]] > 0)) || ((cursorRow - 1 >= 0) && (cells[cursorColumn][(cursorRow - 1)][bestSlot[3]] > 0)) || ((cursorColumn - 1 >= 0) && (cursorRow - 1 >= 0) && (cells[(cursorColumn - 1)][(cursorRow - 1)][bestSlot[3]] > 0)))
	            break;
	    }

	    updateTileValue(3);
	}

	/**
	 * Needs bestSlot[3] to be set by findCursorLayer first. If the cursor cell is empty on that
	 * layer, the neighbour holding the tile becomes the chosen cell. Neighbours are tried in
	 * order: left, then up, then upper-left. If none of them holds a tile, the cursor cell is
	 * kept.
	 */
	private void chooseCursorCell() {
	    int found = 0;

	    if (cells[cursorColumn][cursorRow][bestSlot[3]] == 0) {
	        if ((cursorColumn - 1 >= 0) && (cells[(cursorColumn - 1)][cursorRow][bestSlot[3]] > 0)) {
	            bestCol[3] = (byte) (cursorColumn - 1);
	            bestRow[3] = (byte) cursorRow;
	            found = 1;
	        }

	        if ((cursorRow - 1 >= 0) && (found == 0) && (cells[cursorColumn][(cursorRow - 1)][bestSlot[3]] > 0)) {
	            bestCol[3] = (byte) cursorColumn;
	            bestRow[3] = (byte) (cursorRow - 1);
	            found = 1;
	        }

	        if ((cursorRow - 1 >= 0) && (cursorColumn - 1 >= 0) && (found == 0) && (cells[(cursorColumn - 1)][(cursorRow - 1)][bestSlot[3]] > 0)) {
	            bestCol[3] = (byte) (cursorColumn - 1);
	            bestRow[3] = (byte) (cursorRow - 1);
	            found = 1;
	        }

	        if (found == 0) {
	            bestCol[3] = (byte) cursorColumn;
	            bestRow[3] = (byte) cursorRow;
	        }
	    } else {
	        bestCol[3] = (byte) cursorColumn;
	        bestRow[3] = (byte) cursorRow;
	    }

	    updateTileValue(3);
	}

	/**
	 * Besides freeing the Player, this resets cursorRow to -1. cursorRow also records which sound
	 * index is loaded, so the next playSound call always builds a new Player. Closing errors are
	 * ignored because the reference is dropped anyway.
	 */
	private void releasePlayer() {
	    stopSound();

	    volumeControl = null;
	    cursorRow = -1;
	    autoRepeat = false;

	    if (player != null) {
	        try {
	            player.deallocate();
	            player.close();
	        } catch (IllegalStateException ignored) {
	        }

	        player = null;
	    }
	}

	/**
	 * Acts only while needsRedraw is set (sound enabled) and autoRepeat shows that a sound was
	 * started. It calls stop repeatedly until the player reports the prefetched state. Any failure
	 * tears the player down through releasePlayer.
	 */
	public void stopSound() {
	    if ((needsRedraw) && (autoRepeat))
	        try {
	            if (player != null) {
	                if (player.getState() == Player.STARTED) {
	                    if (player.getState() != Player.CLOSED) {
	                        while (player.getState() != Player.PREFETCHED) {
	                            player.stop();
	                        }

	                    }

	                    autoRepeat = false;
	                }

	            }

	        } catch (IllegalStateException ise) {
	            releasePlayer();
	        } catch (MediaException me) {
	            releasePlayer();
	        }
	}

	/**
	 * needsRedraw works as the sound-enabled switch here. A new Player is built only when the
	 * index differs from cursorRow, the index already loaded. Otherwise the existing prefetched
	 * player is rewound and replayed. Any kind other than 0 or 1 leaves the content type null.
	 */
	private void playSound(int index, int volume, boolean loop) {
	    if ((!needsRedraw) || (index < 0) || (cache[index] == null))
	        return;
	    stopSound();

	    String type = null;

	    if ((needsRedraw) && (cache[index] != null) && (cursorRow != index)) {
	        switch (dirtyRect[index]) {
	            case 0:
	                type = "audio/midi";
	                break;
	            case 1:
	                type = "audio/x-wav";
	                break;
	            default:
	                break;
	        }

	        releasePlayer();
	        try {
	            // Both realize and prefetch run before the player is stored as current. This means
	            // that at the start check below, a successful build is already in the prefetched
	            // state.
	            player = Manager.createPlayer(new ByteArrayInputStream(cache[index]), type);
	            player.realize();
	            player.prefetch();

	            cursorRow = index;

	            if (player != null) {
	                if (volumeControl == null) {
	                    volumeControl = ((javax.microedition.media.control.VolumeControl) ((Controllable) player).getControl("VolumeControl"));
	                }
	                if (volumeControl != null) {
	                    // The VolumeControl is fetched once per player and kept until
	                    // releasePlayer clears it. The level is passed through unchanged.
	                    volumeControl.setLevel(volume);
	                }
	            }

	        } catch (IOException ignored) {
	            releasePlayer();
	        } catch (MediaException ignored) {
	            releasePlayer();
	        } catch (IllegalStateException ex) {
	            releasePlayer();
	        }
	    }
	    // If the player could not be built, player is null here. The resulting exception is caught
	    // below, and that path also calls releasePlayer.
	    try {
	        // A loop count of -1 repeats the sound without end and 1 plays it once. The count is
	        // set only while the player is not already started.
	        if ((player.getState() != Player.STARTED) && (player.getState() != Player.CLOSED))
	            if (loop)
	                player.setLoopCount(-1);
	            else
	                player.setLoopCount(1);
	        if ((player.getState() == Player.PREFETCHED) && (player.getState() != Player.CLOSED)) {
	            // Playback is rewound to the start before each start, so replaying a cached index
	            // always plays from the beginning.
	            player.setMediaTime(0L);
	            player.start();
	            autoRepeat = true;
	        }
	    } catch (Exception ex) {
	        releasePlayer();
	    }
	}

	/**
	 * Reads the resource named by soundPaths[pathIndex] one byte at a time and stores the bytes in
	 * cache[slot]. The extension after the first dot then sets dirtyRect[slot]: "wav" gives 1 and
	 * "mid" gives 0. Only slots below count are loaded. Read errors are swallowed and leave cache
	 * unchanged. Every path returns false.
	 */
	public boolean loadSound(int slot, int pathIndex) {
	    if (slot < count) {
	        String path = soundPaths[pathIndex];
	        int dot = path.indexOf('.');
	        String extension = path.substring(dot + 1);
	        if (dot != -1) {
	            InputStream in = null;

	            ByteArrayOutputStream out = null;

	            byte[] data = null;
	            int b = 0;
	            try {
	                in = getClass().getResourceAsStream(path);

	                out = new ByteArrayOutputStream();

	                for (b = in.read(); b >= 0; b = in.read()) {
	                    out.write(b);
	                }
	                data = out.toByteArray();
	            } catch (Exception ignored) {
	            } finally {
	                try {
	                    if (in != null)
	                        in.close();
	                    if (out != null)
	                        out.close();
	                    // Runs after both streams are closed, whether or not the read succeeded.
	                    System.gc();
	                } catch (IOException ignored) {
	                }
	            }
	            if (data != null) {
	                cache[slot] = data;
	                // extension holds the text after the dot
	                if (extension.compareTo("wav") == 0)
	                    dirtyRect[slot] = 1;
	                else if (extension.compareTo("mid") == 0) {
	                    dirtyRect[slot] = 0;
	                    return false;
	                }
	            }
	        }
	    }

	    return false;
	}

	/**
	 * Draws a tile code from 1 to 42, weighted by the remaining counts in weights, and uses up one
	 * of that code. pick falls in 0 to total-1, and the walk subtracts counts until pick goes
	 * negative. Example: weights[1]=2 and weights[2]=1 give total 3. A pick of 2 passes code 1
	 * (2-2=0, still not negative) and stops at code 2 (0-1=-1). Code 2 is returned and its count
	 * drops to 0.
	 */
	private static int pickWeightedRandomIndex(byte[] weights) {
	    int total = 0;
	    for (int index = 1; index <= 42; index++) {
	        total += weights[index];
	    }
	    int pick = 0;
	    if (total != 0) {
	        // Masking the sign bit makes nextInt non-negative, so the remainder stays within 0 to
	        // total-1.
	        pick = (GameState.random.nextInt() & 0x7FFFFFFF) % total;
	    }
	    int index = 0;

	    while (pick >= 0) {
	        index++;

	        pick -= weights[index];
	    }

	    weights[index] -= 1;
	    return index;
	}

	/**
	 * A tile that is neither a flower nor a season uses up its own count and is returned
	 * unchanged. A flower (35 to 38) or a season (39 to 42) is swapped for any member of its
	 * four-code group, chosen by the group's remaining counts. Example: a flower with counts
	 * 0,1,1,0 for 35 to 38 gives total 2. A pick of 1 returns 37.
	 */
	private int pickWeightedIndexInRange(int tile, byte[] weights) {
	    if (!isFlowerTile(tile) && !isSeasonTile(tile)) {
	        weights[tile] -= 1;
	        return tile;
	    }
	    int from;
	    int to;
	    if (isFlowerTile(tile)) {
	        from = 35;
	        to = 38;
	    } else {
	        from = 39;
	        to = 42;
	    }
	    int total = 0;
	    for (int index = from; index <= to; index++) {
	        total += weights[index];
	    }
	    int index = from - 1;

	    int pick = (GameState.random.nextInt() & 0x7FFFFFFF) % total;
	    while (pick >= 0) {
	        index++;

	        pick -= weights[index];
	    }

	    weights[index] -= 1;
	    return index;
	}

	/**
	 * Dragons 28 to 30, winds 31 to 34, flowers 35 to 38 and seasons 39 to 42.
	 */
	private boolean isBonusTile(int tile) {
	    return isDragonTile(tile) || isWindTile(tile) || isFlowerTile(tile) || isSeasonTile(tile);
	}

	/**
	 * Groups A and B pair across in canMatch: 49 with 46, 60 with 65, and 52 with 64.
	 */
	private static boolean isTypeGroupA(int tile) {
	    return (tile == 49) || (tile == 60) || (tile == 52);
	}

	private static boolean isTypeGroupB(int tile) {
	    return (tile == 46) || (tile == 65) || (tile == 64);
	}

	/**
	 * Codes 43 and 44 match each other in canMatch. Only these two codes draw frame 234 in
	 * getTileFrame.
	 */
	private static boolean isTypeGroupC(int tile) {
	    return (tile == 43) || (tile == 44);
	}

	private static boolean isWindTile(int tile) {
	    return (tile >= 31) && (tile <= 34);
	}

	private static boolean isCharacterTile(int tile) {
	    return (tile >= 10) && (tile <= 18);
	}

	private static boolean isFlowerTile(int tile) {
	    return (tile >= 35) && (tile <= 38);
	}

	private static boolean isSeasonTile(int tile) {
	    return (tile >= 39) && (tile <= 42);
	}

	private static boolean isExtraTile(int tile) {
	    return (tile >= 46) && (tile <= 71);
	}

	private static boolean isBambooTile(int tile) {
	    return (tile >= 19) && (tile <= 27);
	}

	private static boolean isDragonTile(int tile) {
	    return (tile >= 28) && (tile <= 30);
	}

	/**
	 * Codes in the 46 to 71 range, minus groups A and B and the codes 56, 67 and 62.
	 */
	private boolean isPlainTile(int tile) {
	    return (isExtraTile(tile)) && (!isTypeGroupA(tile)) && (!isTypeGroupB(tile)) && (tile != 56) && (tile != 67) && (tile != 62);
	}

	/**
	 * Maps currentTile to an image frame. Groups A and B share one frame, listed codes get their
	 * own frames, and the last line falls back through seasons, flowers and code 73 to a default.
	 */
	public int getTileFrame() {
	    if ((isTypeGroupB(currentTile)) || (isTypeGroupA(currentTile))) {
	        return 107;
	    }
	    switch (currentTile) {
	        case 47:
	            return 108;
	        case 48:
	            return 112;
	        case 50:
	            return 114;
	        case 51:
	            return 111;
	        case 55:
	            return 110;
	        case 56:
	            return 115;
	        case 58:
	            return 113;
	        case 59:
	            return 109;
	        case 62:
	            return 118;
	        case 67:
	            return 116;
	        case 71:
	            return 119;
	    }
	    boolean matched = ((currentTile == 43) || (currentTile == 44));
	    if (matched) {
	        return 234;
	    }
	    matched = (currentTile == 68) || (currentTile == 69) || (currentTile == 70);
	    if (matched) {
	        return 117;
	    }
	    return isSeasonTile(currentTile) ? 225 : isFlowerTile(currentTile) ? 226 : currentTile == 73 ? 240 : 239;
	}

	/**
	 * Decides whether the tiles in slots first and second form a pair. Several rules test only
	 * tileA, so the result can depend on the order of the arguments. Flowers, seasons and group C
	 * each pair within their own group, and groups A and B pair across. Code 59, which also needs
	 * both codes positive, and code 51 match any tile outside the extra range and group C. Codes
	 * 48 and 47 match non-bonus tiles outside the extra range, except 9, 18, 27 and 1, 10, 19
	 * respectively. Code 58 has no such exceptions. Codes 62 and 56 match only themselves, and any
	 * other non-extra tile matches an equal code.
	 */
	private boolean canMatch(int first, int second) {
	    byte tileA = bestValue[first];
	    byte tileB = bestValue[second];

	    if (((isFlowerTile(tileA)) && (isFlowerTile(tileB))) || ((isSeasonTile(tileA)) && (isSeasonTile(tileB))) || ((isTypeGroupC(tileA)) && (isTypeGroupC(tileB))) || ((tileA == 49) && (tileB == 46)) || ((tileA == 46) && (tileB == 49)) || ((tileA == 60) && (tileB == 65)) || ((tileA == 65) && (tileB == 60)) || ((tileA == 52) && (tileB == 64)) || ((tileA == 64) && (tileB == 52)) || ((tileA == 59) && (!isExtraTile(tileB)) && (!isTypeGroupC(tileA)) && (!isTypeGroupC(tileB)) && (tileB > 0) && (tileA > 0)) || ((tileA == 51) && (!isExtraTile(tileB)) && (!isTypeGroupC(tileA)) && (!isTypeGroupC(tileB))) || ((tileA == 62) && (tileB == 62)) || ((tileA == 48) && (!isBonusTile(tileB)) && (!isExtraTile(tileB)) && (tileB != 9) && (tileB != 18) && (tileB != 27) && (!isTypeGroupC(tileA)) && (!isTypeGroupC(tileB))) || ((tileA == 47) && (!isBonusTile(tileB)) && (!isExtraTile(tileB)) && (tileB != 1) && (tileB != 10) && (tileB != 19) && (!isTypeGroupC(tileA)) && (!isTypeGroupC(tileB))) || ((58 == tileA) && (!isBonusTile(tileB)) && (!isExtraTile(tileB)) && (!isTypeGroupC(tileA)) && (!isTypeGroupC(tileB))) || ((tileA == 56) && (tileB == 56)) || ((tileA == tileB) && (!isExtraTile(tileA))))
	        return true;
	    return false;
	}

	/**
	 * Acts only when the cell named by the slot holds a tile. Choosing the cell already held in
	 * slot 4 clears slot 4 and switches to mode 1. Any other cell replaces slot 4 and switches to
	 * mode 2. Both the old and the new positions are added to the dirty area so that both get
	 * redrawn.
	 */
	private void tryMatchTile(int slot) {
	    byte tile = cells[bestCol[slot]][bestRow[slot]][bestSlot[slot]];
	    if (tile > 0) {
	        boolean sameTile = matchesCoords(4, bestCol[slot], bestRow[slot], bestSlot[slot]);

	        if (sameTile) {
	            expandDirtyRect(bestCol[slot], bestCol[slot], bestRow[slot], bestRow[slot]);

	            clearTile(4);
	            setMode(1);
	        } else {
	            if ((isExtraTile(tile)) || ((isTypeGroupC(tile)) && (bestCol[5] != -1))) {
	                // The coordinates are read before clearTile(5) runs, so the dirty area uses
	                // the position that slot 5 held.
	                byte col = bestCol[5];
	                byte row = bestRow[5];

	                clearTile(5);
	                expandDirtyRect(col, col, row, row);
	            }

	            if (bestValue[4] != -1) {
	                expandDirtyRect(bestCol[4], bestCol[4], bestRow[4], bestRow[4]);
	            }

	            copyTile(4, slot);
	            expandDirtyRect(bestCol[4], bestCol[4], bestRow[4], bestRow[4]);

	            setMode(2);
	        }
	    }
	}

	private static int smaller(int a, int b) {
	    if (a <= b)
	        return a;
	    return b;
	}

	private static int larger(int a, int b) {
	    if (a > b)
	        return a;
	    return b;
	}

	/**
	 * Repaints the tiles in a column and row range. A reversed range (min greater than max) means
	 * the whole board. The drawn range is widened by 4 cells on each side and clamped to the
	 * board, so that tiles near the dirty area are painted again over the cleared background.
	 */
	private void drawBoard(Graphics graphics, int minCol, int maxCol, int minRow, int maxRow) {
	    if (minCol > maxCol) {
	        minCol = 0;
	        maxCol = boardWidth - 1;
	    }
	    if (minRow > maxRow) {
	        minRow = 0;
	        maxRow = boardHeight - 1;
	    }
	    int fromRow = minRow - 4;
	    int toCol = maxCol + 4;
	    int toRow = maxRow + 4;
	    int fromCol = minCol - 4;

	    if (fromCol < 0)
	        fromCol = 0;
	    if (fromRow < 0)
	        fromRow = 0;
	    if (toCol > boardWidth - 1)
	        toCol = boardWidth - 1;
	    if (toRow > boardHeight - 1)
	        toRow = boardHeight - 1;

	    if (maxCol - minCol + 2 >= boardWidth + 4)
	        minCol += 2;
	    if (maxRow - minRow + 2 >= boardHeight + 4) {
	        minRow += 2;
	    }
	    // The clip rectangle comes from the cell coordinates, raised by the offset of the top
	    // layer. On a side that touches the board edge, it is stretched to the stored clip bounds.
	    int areaX = columnX[minCol];
	    int areaY = rowY[minRow] - cellSizes[(layerCount - 1)];
	    int areaW = columnX[(maxCol - minCol + 2)] - originX + cellSizes[(layerCount - 1)] + 0;

	    int areaH = rowY[(maxRow - minRow + 2)] - originY + cellSizes[(layerCount - 1)] + 0;

	    if (minCol == 0) {
	        areaX = clipX;
	        areaW += originX - clipX;
	    }

	    if (minRow == 0) {
	        areaY = clipY;
	        areaH += originY - clipY;
	    }

	    if (maxCol == boardWidth - 1)
	        areaW = clipX + clipWidth - areaX;
	    if (maxRow == boardHeight - 1) {
	        areaH = clipY + clipHeight - areaY;
	        hudDirty = true;
	    }
	    // The number of diagonals through the widened range. Example: columns 0 to 3 and rows 0 to
	    // 2 give 3+2+1=6, and the loop runs diag from 0 to 6.
	    int diagonals = toCol - fromCol + (toRow - fromRow) + 1;

	    graphics.setClip(areaX, areaY, areaW, areaH);
	    graphics.setColor(3687516);
	    graphics.fillRect(areaX, areaY, areaW, areaH);

	    // draw layer by layer, walking the board along its diagonals
	    for (int layer = 0; layer < layerCount; layer++) {
	        // Each diagonal starts on fromRow at column toCol-diag and walks down and right. Once
	        // that column falls left of fromCol, the start moves down instead. Example: toCol 3,
	        // fromCol 0, diag 5 gives column -2, so the walk starts at column 0, row fromRow+2.
	        // This order paints upper-right tiles first, so that lower-left tiles overlap them.
	        for (int diag = 0; diag <= diagonals; diag++) {
	            int col = toCol - diag;
	            int row;

	            if (col >= fromCol) {
	                row = fromRow;
	            } else {
	                row = fromRow + (fromCol - col);
	                col = fromCol;
	            }

	            for (; (col <= toCol) && (row <= toRow); row++, col++) {
	                if (cells[col][row][layer] > 0) {
	                    boolean covered = false;

	                    // a tile hidden by the layer above is skipped
	                    if ((layer < layerCount - 2) && (col >= 2)) {
	                        int above = layer + 1;
	                        if (((cells[(col - 2)][row][above] != 0) || ((row >= 1) && (row < boardHeight - 1) && (cells[(col - 2)][(row - 1)][above] != 0) && (cells[(col - 2)][(row + 1)][above] != 0)))
	                                && (row < boardHeight - 2)
	                                && ((cells[col][(row + 2)][above] != 0) || ((col >= 1) && (col < boardWidth - 1) && (cells[(col - 1)][(row + 2)][above] != 0) && (cells[(col + 1)][(row + 2)][above] != 0)))
	                                && (layer < layerCount - 1)
	                                && ((cells[col][row][above] != 0) || ((col >= 1) && (col < boardWidth - 1) && (cells[(col - 1)][row][above] != 0) && (cells[(col + 1)][row][above] != 0)) || ((row >= 1) && (row < boardHeight - 1) && (cells[col][(row - 1)][above] != 0) && (cells[col][(row + 1)][above] != 0)))) {
	                            covered = true;
	                        }
	                    }
	                    // A tile that is not covered is still skipped when it is in the interior
	                    // below the top layer and all four diagonal neighbours on the layer above
	                    // hold tiles.
	                    if ((!covered) && ((col < 1) || (col >= boardWidth - 1) || (row < 1) || (row >= boardHeight - 1) || (layer >= layerCount - 1)
	                            || (cells[(col - 1)][(row - 1)][layer + 1] == 0) || (cells[(col - 1)][(row + 1)][layer + 1] == 0)
	                            || (cells[(col + 1)][(row - 1)][layer + 1] == 0) || (cells[(col + 1)][(row + 1)][layer + 1] == 0))) {
	                        // Each layer is shifted right and up by cellSizes[layer], so higher
	                        // layers appear raised.
	                        int tileX = columnX[col] + cellSizes[layer];
	                        int tileY = rowY[row] - cellSizes[layer];

	                        graphics.setClip(areaX, areaY, areaW, areaH);
	                        drawTile(graphics, tileX, tileY, cells[col][row][layer], isMovable(col, row, layer));

	                        boolean selected = matchesCoords(3, col, row, layer);
	                        boolean selectedGroupC = isTypeGroupC(bestValue[3]);
	                        boolean selectedOpen = isOpenAt(3);
	                        boolean selectedBonus = isBonusTile(bestValue[3]);

	                        // Outline precedence on a drawn tile: slot 4 gets kind 1, then slot 5
	                        // gets kind 0, then the cursor slot 3 gets kind 2 or 3, depending on
	                        // the held tile and on whether the cursor tile is movable.
	                        if (!matchesCoords(4, col, row, layer)) {
	                            if (!matchesCoords(5, col, row, layer)) {
	                                if (selected) {
	                                    if ((!isMovable(col, row, layer)) && ((bestValue[5] <= 0) || (isIsolated(col, row, layer)) || (!isSpecialTile(5)) || (selectedGroupC))) {
	                                        if ((55 == bestValue[5]) && (!selectedGroupC))
	                                            drawHighlight(graphics, tileX, tileY, 2);
	                                        else if ((59 == bestValue[4]) && (!selectedGroupC))
	                                            drawHighlight(graphics, tileX, tileY, 2);
	                                        else if (((48 != bestValue[4]) && (47 != bestValue[4]) && (58 != bestValue[4])) || (selectedOpen) || (selectedBonus)) {
	                                            if (!isMovable(col, row, layer))
	                                                drawHighlight(graphics, tileX, tileY, 3);
	                                        } else
	                                            drawHighlight(graphics, tileX, tileY, 2);
	                                    } else {
	                                        drawHighlight(graphics, tileX, tileY, 2);
	                                    }
	                                }
	                            } else {
	                                graphics.setClip(areaX, areaY, areaW, areaH);

	                                drawHighlight(graphics, tileX, tileY, 0);
	                            }
	                        } else {
	                            graphics.setClip(areaX, areaY, areaW, areaH);

	                            drawHighlight(graphics, tileX, tileY, 1);
	                        }
	                        // A further kind 3 outline on the cursor tile when slot 4 holds code
	                        // 48, 47 or 58 and the cursor tile is both open and a bonus tile.
	                        if ((selected) && ((48 == bestValue[4]) || (47 == bestValue[4]) || (58 == bestValue[4])) && (selectedOpen) && (selectedBonus))
	                            drawHighlight(graphics, tileX, tileY, 3);
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * Draws nothing in states 19 and 35 or while dragging. Kind 1 needs slot 4 to be filled and
	 * kind 0 needs slot 5. If that slot is empty, the kind falls to the switch, which has no case
	 * for it, so nothing is drawn. Kinds 2 and 4 share a colour, but only kind 2 sets forceRedraw,
	 * and kind 3 clears it.
	 */
	private void drawHighlight(Graphics graphics, int x, int y, int kind) {
	    if ((currentState == 19) || (currentState == 35) || (dragging)) {
	        return;
	    }

	    int color = 0;

	    if ((kind == 1) && (bestValue[4] != -1)) {
	        forceRedraw = true;

	        color = 16744192;
	    } else if ((kind == 0) && (bestValue[5] != -1)) {
	        forceRedraw = true;

	        color = 16733184;
	    } else
	        switch (kind) {
	            case 2:
	                color = 65280;
	                forceRedraw = true;
	                break;
	            case 4:
	                color = 65280;
	                break;
	            case 3:
	                forceRedraw = false;
	                color = 14079;
	                break;
	        }
	    if (color != 0) {
	        graphics.setColor(color);
	        // The outline is 16 by 20, shifted right by cellW. Colours for kinds 0, 1 and 2 get a
	        // second rectangle one pixel down and right, which doubles the edge.
	        graphics.drawRect(x + cellW, y, 16, 20);
	        if ((color == 16744192) || (color == 16733184) || (color == 65280))
	            graphics.drawRect(x + cellW + 1, y + 1, 16, 20);
	    }
	}
}

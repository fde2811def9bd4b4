/*
 * Fills and inspects a layered tile board held in static arrays. cells is indexed by column, row
 * and layer, and columnHeights gives the top filled layer of each stack, with -1 for an empty
 * stack. The methods tally tile codes, insert or remove columns while moving the drawing origin,
 * collect or locate tiles by movability or code, scan exposed tiles for matching pairs, and assign
 * random paired codes to placeholder cells. scanPairs and generateBoard share the instance scratch
 * arrays (colorCounts, lastCol/lastRow/lastSlot and the position arrays), which must be larger
 * than every tile code and index they use.
 */
package unnamed;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Assets implements PlayerListener {

	public static final String[] soundPaths;
	public static int boardWidth;
	public static int boardHeight;
	public static int layerCount;
	public static String language;
	public static short[] columnX;
	public static byte[][][] cells;
	public static byte byteSetting;
	public static byte[][] columnHeights;
	public static int cursorLimitX;
	public static short[] candidates;
	public static int candidateCount;
	public static byte[] byteTable;
	public static int counter;
	public static boolean hasBonus;
	public static int cellWidth;
	private byte[] workBytes;
	private Player player;
	private byte hintCellCount;
	private byte hintPairCount;
	private byte[] backupX;
	private byte[] backupY;
	private byte[] backupZ;
	private byte[] dirtyRect;
	private byte[] openRow;
	private byte[] openSlot;
	private byte[] lastCol;
	private byte[] lastRow;
	private byte[] lastSlot;
	private byte[] colorCounts;
	private int hintPairIndex;
	private int hintCellIndex;
	public int number;
	public StringBuffer textBuffer;
	public int budget;
	public byte[] bestCol;
	public byte[] bestSlot;
	public int currentState;
	public byte[] bestRow;
	public byte[] extraXs;
	public boolean enabled;
	public byte[] extraYs;
	public boolean active;
	public byte[] extraZs;
	public boolean pending;
	public byte[] extraValues;
	public byte[] bestValue;
	public int candidateTotal;
	public int candidateSlots;
	public int extraCount;
	public int originX;

	/**
	 * Zeroes out, then counts each positive code from layer 0 up to columnHeights inclusive,
	 * skipping codes accepted by isExtraTile or isTypeGroupC. A stack of height -1 adds nothing,
	 * and out must be longer than the largest counted code.
	 */
	private void countCells(byte[] out) {
		for (int j = 0; j < out.length; j++) {
			out[j] = 0;
		}
		for (int k = 0; k < boardWidth; k++) {
			for (int l = 0; l < boardHeight; l++) {
				for (int i = 0; i <= columnHeights[k][l]; i++) {
					if (!isExtraTile(cells[k][l][i]) && !isTypeGroupC(cells[k][l][i]) && cells[k][l][i] > 0) {
						out[cells[k][l][i]]++;
					}
				}
			}
		}
		return;
	}


	/**
	 * With shiftRight, grows boardWidth and opens an empty column at minColumn, refusing once
	 * boardWidth reaches cursorLimitX; otherwise removes column minColumn and clears the last one.
	 * budget and every columnX move a quarter cell the other way, e.g. cellWidth 40 shifts them by
	 * 10, and originX copies budget.
	 */
	private void shiftColumns(boolean shiftRight, int minColumn) {
		if (shiftRight && boardWidth >= cursorLimitX) {
			return;
		}
		if (shiftRight) {
			boardWidth++;
		}
		if (shiftRight) {
			int col = 0;
			int offset = 1;
			// Copies from the right end backwards so each column is read before being overwritten;
			// only the final pass, at minColumn, clears the source.
			for (col = boardWidth - 2; col >= minColumn; col--) {
				for (int k = 0; k < boardHeight; k++) {
					for (int l = 0; l < layerCount; l++) {
						cells[col + offset][k][l] = cells[col][k][l];
						if (col == minColumn) {
							cells[col][k][l] = 0;
						}
					}
					columnHeights[col + offset][k] = columnHeights[col][k];
					if (col == minColumn) {
						// -1 marks an empty stack, so the loops running from 0 to columnHeights
						// inclusive skip it.
						columnHeights[col][k] = -1;
					}
				}
			}
			budget -= cellWidth >> 2;
			for (int cl = 0; cl < columnX.length; cl++) {
				columnX[cl] -= cellWidth >> 2;
			}
		} else {
			// Runs left to right so each column takes its right neighbour before that neighbour is
			// overwritten.
			for (int j = minColumn; j < boardWidth; j++) {
				for (int l = 0; l < boardHeight; l++) {
					for (int i1 = 0; i1 < layerCount; i1++) {
						if (j != boardWidth - 1) {
							cells[j][l][i1] = cells[j + 1][l][i1];
						} else {
							cells[j][l][i1] = 0;
						}
					}
					if (j != boardWidth - 1) {
						columnHeights[j][l] = columnHeights[j + 1][l];
					} else {
						columnHeights[j][l] = -1;
					}
				}
			}
			boardWidth--;
			budget += cellWidth >> 2;
			for (int cl = 0; cl < columnX.length; cl++) {
				columnX[cl] += cellWidth >> 2;
			}
		}
		originX = budget;		
	}
	
	/**
	 * Appends packed coordinates after the current candidateCount without resetting it. true
	 * selects cells isMovable rejects, false selects movable ones; only positive cells qualify,
	 * and only isExtraTile codes unless hasBonus is set.
	 */
	private void collectCandidates(boolean unmovable) {
		for (int col = 0; col < boardWidth; col++) {
			for (int row = 0; row < boardHeight; row++) {
				for (int layer = 0; layer < layerCount; layer++) {
					boolean movable = isMovable(col, row, layer);
					if (((unmovable && !movable) || (!unmovable && movable)) && cells[col][row][layer] > 0 && (hasBonus || isExtraTile(cells[col][row][layer]))) {
						candidates[candidateCount++] = (short) packCoords(col, row, layer);
					}
				}
			}
		}

	}

	/**
	 * Records every cell, top of stack down, that equals tileId, or any season or flower tile when
	 * tileId is of the same family, storing the actual code in extraValues. restart true empties
	 * the list; false appends to it.
	 */
	private void findPositions(int tileId, boolean restart) {
		if (restart) {
			extraCount = 0;
		}
		for (int l = 0; l < boardWidth; l++) {
			for (int i1 = 0; i1 < boardHeight; i1++) {
				for (int j1 = columnHeights[l][i1]; j1 >= 0; j1--) {
					if (cells[l][i1][j1] == tileId || (isSeasonTile(tileId) && isSeasonTile(cells[l][i1][j1])) || (isFlowerTile(tileId) && isFlowerTile(cells[l][i1][j1]))) {
						extraXs[extraCount] = (byte) l;
						extraYs[extraCount] = (byte) i1;
						extraZs[extraCount] = (byte) j1;
						extraValues[extraCount] = cells[l][i1][j1];
						extraCount++;
					}
				}

			}

		}

		return;
	}

	/**
	 * First pass checks each stack's top tile and stops at the first non-isolated isTypeGroupB
	 * tile. A non-isolated 67 found earlier while currentState is 1, 2 or 24 goes into slot 11 of
	 * the best arrays and returns before any pair data is touched.
	 */
	private void scanPairs() {
		hintPairIndex = hintCellIndex = 0;
		hintPairCount = hintCellCount = 0;
		for (int i = colorCounts.length - 1; i >= 0; i--) {
			colorCounts[i] = 0;
		}
		boolean hasGroupB = false;
		for (int i = 0; i < boardWidth && !hasGroupB; i++) {
			for (int j = 0; j < boardHeight && !hasGroupB; j++) {
				int k;
				// Walks down past zero cells; k ends at -1 for an empty stack.
				for (k = columnHeights[i][j]; k >= 0 && cells[i][j][k] == 0; k--) {
					;
				}
				if (k >= 0) {
					int tile = cells[i][j][k];
					if (isTypeGroupB(tile) && !isIsolated(i, j, k)) {
						hasGroupB = true;
						continue;
					}
					if (tile == 67 && !isIsolated(i, j, k) && (currentState == 1 || currentState == 2 || currentState == 24)) {
						bestCol[11] = (byte) i;
						bestRow[11] = (byte) j;
						bestSlot[11] = (byte) k;
						bestValue[11] = (byte) tile;
						return;
					}
				}
			}

		}

		// Second pass counts pairs among movable top tiles, remembering the last position seen for
		// each code.
		candidateTotal = 0;
		for (int i = 0; i < boardWidth; i++) {
			for (int j = 0; j < boardHeight; j++) {
				int k;
				for (k = columnHeights[i][j]; k >= 0 && cells[i][j][k] == 0; k--) {
					;
				}
				if (k < 0 || cells[i][j][k] <= 0) {
					continue;
				}
				int tile = cells[i][j][k];
				if (!isMovable(i, j, k)) {
					continue;
				}
				// Up to six extra-tile positions go at even indexes (hintCellCount times two) of the
				// backup arrays.
				if (isExtraTile(tile) && !isTypeGroupB(tile) && !isTypeGroupA(tile) && tile != 62 && tile != 56 && (!isTypeGroupA(tile) || hasGroupB) && hintCellCount < 6) {
					int idx = hintCellCount << 1;
					hintCellCount++;
					backupX[idx] = (byte) i;
					backupY[idx] = (byte) j;
					backupZ[idx] = (byte) k;
				}
				// Flower, season and group C tiles fold into 35, 36 and 37 so any two of one
				// family pair up.
				if (isFlowerTile(tile)) {
					tile = 35;
				}
				if (isSeasonTile(tile)) {
					tile = 36;
				}
				if (isTypeGroupC(tile)) {
					tile = 37;
				}
				// tile that a paired tile matches with
				int partner;
				// The mapping is symmetric (52 and 64, 60 and 65, 46 and 49); every other code
				// gets -1.
				switch (tile) {
				case 52:
					partner = 64;
					break;
				case 60:
					partner = 65;
					break;
				case 46:
					partner = 49;
					break;
				case 49:
					partner = 46;
					break;
				case 64:
					partner = 52;
					break;
				case 65:
					partner = 60;
					break;
				default:
					partner = -1;
					break;
				}
				// Codes 38 and above are skipped unless they are 62, 56 or in group A or B.
				if (tile >= 38 && tile != 62 && tile != 56 && !isTypeGroupA(tile) && !isTypeGroupB(tile)) {
					continue;
				}
				colorCounts[tile]++;
				// Ordinary codes complete a pair on every second sighting: a second 5 makes
				// colorCounts[5] 2, which is even. Group A and B codes complete one when their
				// count equals their partner code's count.
				if (!isTypeGroupA(tile) && !isTypeGroupB(tile) && (colorCounts[tile] & 1) == 0
						|| ((isTypeGroupA(tile) || isTypeGroupB(tile)) && colorCounts[tile] == colorCounts[partner])) {
					// The first six pairs are stored with the current tile at the even index and
					// its earlier partner at the odd one.
					if (hintPairCount < 6) {
						int idx = hintPairCount++ << 1;
						dirtyRect[idx] = (byte) i;
						openRow[idx] = (byte) j;
						openSlot[idx] = (byte) k;
						if (isTypeGroupA(tile) || isTypeGroupB(tile)) {
							dirtyRect[idx + 1] = lastCol[partner];
							openRow[idx + 1] = lastRow[partner];
							openSlot[idx + 1] = lastSlot[partner];
						} else {
							dirtyRect[idx + 1] = lastCol[tile];
							openRow[idx + 1] = lastRow[tile];
							openSlot[idx + 1] = lastSlot[tile];
						}
					}
					candidateTotal++;
				}
				// Updated after the check so a later match pairs with this sighting.
				lastCol[tile] = (byte) i;
				lastRow[tile] = (byte) j;
				lastSlot[tile] = (byte) k;
			}

		}

		// Holds the number of stored extra-tile positions, not the pair count kept in
		// candidateTotal.
		candidateSlots = hintCellCount;
	}

	private boolean generateBoard() {
		byte[] typePool = null;
		byte[] typePool2 = null;
		boolean needExtendedTiles = false;
		int poolCount1 = 0;
		int poolCount2 = 0;
		int observationCount = 0;
		boolean needRebuild = true;
		// 45 marks a cell that still has to be given a tile
		for (byte col = 0; col < boardWidth; col++) {
			for (byte row = 0; row < boardHeight; row++) {
				for (byte depth_level = 0; depth_level <= columnHeights[col][row]; depth_level++) {
					if (cells[col][row][depth_level] == 45) {
						// Extra tiles keep their codes and group C tiles and empty cells stay as
						// they are; every other positive tile becomes a placeholder.
						poolCount1++;
					} else if (cells[col][row][depth_level] > 0 && isExtraTile(cells[col][row][depth_level])) {
						poolCount2++;
					} else if (cells[col][row][depth_level] > 0 && !isTypeGroupC(cells[col][row][depth_level])) {
						cells[col][row][depth_level] = 45;
						poolCount1++;
					}
				}
			}

		}
		// colorCounts is handed over with the placeholder count and later read by the weighted
		// picks.
		fillLevelTemplate(poolCount1, colorCounts);
		// Each pool entry takes four bytes: column, row, layer, code. An 8 by 6 board allows
		// (4+1)*(3+1) = 20 entries.
		int poolLimit = smaller(poolCount1, ((boardWidth >> 1) + 1) * ((boardHeight >> 1) + 1));
		typePool = new byte[smaller(poolCount1, poolLimit) << 2];
		typePool2 = new byte[poolCount2 << 2];
		for (;;) {
			if (needRebuild) {
				poolCount2 = 0;
				poolCount1 = 0;
				needRebuild = false;
				int typeC_count = 0;
				for (byte col = 0; col < boardWidth; col++) {
					for (byte row = 0; row < boardHeight; row++) {
						// Scans each stack from the top, skipping zero or already placed negative
						// cells and, outside extended mode, unmovable ones; the first accepted
						// cell ends the stack with break.
						for (byte depth_level = columnHeights[col][row]; depth_level >= 0; depth_level--) {
							if (cells[col][row][depth_level] <= 0 || (!isMovable(col, row, depth_level) && !needExtendedTiles)) {
								continue;
							}
							if (!needExtendedTiles && isTypeGroupC(cells[col][row][depth_level])) {
								typeC_count++;
							} else if (!needExtendedTiles && isExtraTile(cells[col][row][depth_level])) {
								typePool2[poolCount2 << 2] = col;
								typePool2[(poolCount2 << 2) + 1] = row;
								typePool2[(poolCount2 << 2) + 2] = depth_level;
								typePool2[(poolCount2 << 2) + 3] = cells[col][row][depth_level];
								poolCount2++;
							} else if (cells[col][row][depth_level] == 45) {
								typePool[poolCount1 << 2] = col;
								typePool[(poolCount1 << 2) + 1] = row;
								typePool[(poolCount1 << 2) + 2] = depth_level;
								typePool[(poolCount1 << 2) + 3] = cells[col][row][depth_level];
								poolCount1++;
							}
							break;
						}

					}

				}

				// Exactly two exposed group C tiles turn on extended mode, which takes effect at
				// the next rebuild.
				if (typeC_count == 2) {
					needExtendedTiles = true;
				}
				observationCount = poolCount1 + poolCount2;
			}
			// Stops once no exposed placeholder or extra tile remains.
			if (poolCount1 <= 0 && poolCount2 <= 0) {
				break;
			}
			// Masking the sign bit keeps pick non-negative; picks below poolCount1 choose a
			// placeholder, the rest an extra at pick minus poolCount1.
			int pick = (Globals.random.nextInt() & 0x7fffffff) % observationCount;
			boolean pickExtra = pick >= poolCount1;
			if (pickExtra) {
				int partnerIndex = -1;
				int extraIndex = pick - poolCount1;
				byte col = typePool2[extraIndex << 2];
				byte row = typePool2[(extraIndex << 2) + 1];
				byte depth_level = typePool2[(extraIndex << 2) + 2];
				byte tileType = typePool2[(extraIndex << 2) + 3];
				boolean paired = false;
				// A paired extra is negated only together with an exposed extra of its matching
				// code (the same mapping as scanPairs, else the same code).
				if (tileType == 62 || tileType == 56 || isTypeGroupA(tileType) || isTypeGroupB(tileType)) {
					paired = true;
				}
				if (paired) {
					int newType = 0;
					switch (tileType) {
					case 52:
						newType = 64;
						break;
					case 60:
						newType = 65;
						break;
					case 46:
						newType = 49;
						break;
					case 49:
						newType = 46;
						break;
					case 64:
						newType = 52;
						break;
					case 65:
						newType = 60;
						break;
					default:
						newType = tileType;
						break;
					}
					int amt = 0;
					for (int other = 0; other < poolCount2; other++) {
						if (other != extraIndex && typePool2[(other << 2) + 3] == newType) {
							amt++;
							partnerIndex = other;
						}
					}

					if (amt >= 1) {
						if (amt > 1) {
							// With several partners a random count picks one; 0 and 1 both take
							// the first. With amt 3, randIndex 2 takes the second match and 3 the
							// third.
							int randIndex = (Globals.random.nextInt() & 0x7fffffff) % (amt + 1);
							for (int other = 0; other < poolCount2; other++) {
								if (other == extraIndex || typePool2[(other << 2) + 3] != newType) {
									continue;
								}
								if (--randIndex <= 0) {
									partnerIndex = other;
									break;
								}
								partnerIndex = other;
							}

						}
						// placed tiles are kept negated until the board is complete
						cells[col][row][depth_level] *= -1;
						needRebuild = true;
						cells[typePool2[partnerIndex << 2]][typePool2[(partnerIndex << 2) + 1]][typePool2[(partnerIndex << 2) + 2]] *= -1;
					}
				} else {
					cells[col][row][depth_level] *= -1;
					needRebuild = true;
				}
				// An extra without a partner is dropped from the pool by moving the last entry
				// into its place.
				if (!needRebuild) {
					if (extraIndex < poolCount2 - 1) {
						typePool2[extraIndex << 2] = typePool2[(poolCount2 - 1) << 2];
						typePool2[(extraIndex << 2) + 1] = typePool2[((poolCount2 - 1) << 2) + 1];
						typePool2[(extraIndex << 2) + 2] = typePool2[((poolCount2 - 1) << 2) + 2];
						typePool2[(extraIndex << 2) + 3] = typePool2[((poolCount2 - 1) << 2) + 3];
					}
					poolCount2--;
					observationCount--;
				}
			} else if (poolCount1 > 1) {
				// The second placeholder must differ from the first; on a clash the next index is
				// used, wrapping to 0, e.g. poolCount1 3 with both 2 gives 0.
				int secondIndex = (Globals.random.nextInt() & 0x7fffffff) % poolCount1;
				if (pick == secondIndex && ++secondIndex >= poolCount1) {
					secondIndex = 0;
				}
				needRebuild = true;
				// Both cells get codes at once, the second chosen in relation to the first, and
				// are stored negated so rebuilds skip them.
				int tileCode = pickWeightedRandomIndex(colorCounts);
				cells[typePool[pick << 2]][typePool[(pick << 2) + 1]][typePool[(pick << 2) + 2]] = (byte) (-1 * tileCode);
				int newType = pickWeightedIndexInRange(tileCode, colorCounts);
				cells[typePool[secondIndex << 2]][typePool[(secondIndex << 2) + 1]][typePool[(secondIndex << 2) + 2]] = (byte) (-1 * newType);
			} else {
				// A lone placeholder has no second cell to pair with, so it is dropped from the
				// pool and keeps 45.
				if (pick < poolCount1 - 1) {
					typePool[pick << 2] = typePool[(poolCount1 - 1) << 2];
					typePool[(pick << 2) + 1] = typePool[((poolCount1 - 1) << 2) + 1];
					typePool[(pick << 2) + 2] = typePool[((poolCount1 - 1) << 2) + 2];
					typePool[(pick << 2) + 3] = typePool[((poolCount1 - 1) << 2) + 3];
				}
				poolCount1--;
				observationCount--;
			}
		}
		// Restores negated codes to positive; any cell still 45 makes the method return false.
		boolean allPlaced = true;
		for (byte col = 0; col < boardWidth; col++) {
			for (byte row = 0; row < boardHeight; row++) {
				for (byte depth_level = 0; depth_level < layerCount; depth_level++) {
					if (cells[col][row][depth_level] != 45) {
						if (cells[col][row][depth_level] < 0 || cells[col][row][depth_level] > 255) {
							cells[col][row][depth_level] *= -1;
						}
					} else {
						allPlaced = false;
					}
				}
			}

		}
		return allPlaced;
	}
}

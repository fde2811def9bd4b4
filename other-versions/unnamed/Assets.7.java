/*
 * Holds a stacked tile board and advances it one tick per call to tick. The board is a
 * grid of tile codes indexed by column, row and layer; the stack height of each column and row
 * sits beside it, and a code above zero marks a tile. Each tick first deals with any tile popup
 * and the softkeys. When no overlay is open, it then runs the current state: cursor movement and
 * selection, automatic pair removal, applying special tiles, replaying stored moves and shuffling
 * the layout. The parallel slot arrays bestValue, bestCol, bestRow and bestSlot carry tile codes
 * and coordinates between these states and across ticks.
 */
package unnamed;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Instances hold the cursor, candidate and animation fields for one game, while the board
 * dimensions, the grid and the timers are static.
 */
public final class Assets implements PlayerListener {

	public static final String[] soundPaths;

	public static final byte[] emptyBytes;

	public static final byte[] defaultFlags;

	private VolumeControl volumeControl;

	private Player player;

	public int clipX2;

	public int clipY2;

	public String[] entryNames;

	/**
	 * Tile code for each numbered slot: 0 to 2 describe the pair or effect being applied, 3 is the
	 * cell under the cursor, 4 and 5 are further selections, 6 is tracked through a shuffle and 11
	 * is checked when state 1 starts.
	 */
	public byte[] bestValue;

	/**
	 * Column of each slot; bestRow and bestSlot give its row and layer at the same index.
	 */
	public byte[] bestCol;

	public byte[] bestRow;

	public byte[] bestSlot;

	public int budget;

	public int cursorColumn;

	public boolean softkeysStale;

	public boolean autoRepeat;

	public int extraCount;

	/**
	 * Coordinates of the first extraCount additional cells touched by a move; state 23 writes
	 * extraValues back into them and state 24 overwrites them.
	 */
	public byte[] extraXs;

	public byte[] extraYs;

	public byte[] extraZs;

	public byte[] extraValues;
	
	public int cursorRow;
	
	private byte hintCellCount;
	
	private byte hintPairCount;

	public int count;

	private byte[] backupX;

	private byte[] backupY;

	private byte[] backupZ;

	private byte[] backupValue;

	private byte[] openRow;

	private byte[] openSlot;

	public StringBuffer infoText;

	private byte[] colorCounts;

	private long lastClockTick;

	private int hintPairIndex;

	private int hintCellIndex;

	private int pairPoints;

	public int animOffset;

	private int fadeTicks;

	private int lastTarget;

	public static int boardWidth;

	public static int boardHeight;

	public static int layerCount;

	public static byte lastKind;

	/**
	 * Indexed [column][row][layer]; zero means empty and a positive value is a tile code.
	 */
	public static byte[][][] cells;

	public static byte colorCode;

	/**
	 * Top layer index of each column and row; the scans below run from layer 0 up to and including
	 * this value.
	 */
	public static byte[][] columnHeights;

	public static int pendingMoves;

	public static byte[] cycleDurations;

	public static boolean clockFrozen;

	public static byte[] altCycleValues;

	public static int counter;

	public static byte[] altCycleDurations;

	public static boolean autoFalling;

	public static boolean hasBonus;

	public static boolean hasFlip;

	public static int levelScore;

	public static int livesLeft;

	/**
	 * Counts down once per second in normal mode and up in relaxed mode; reaching zero in state 1
	 * or 2 ends the attempt.
	 */
	public static int timeLeft;

	public static boolean paused2;

	/**
	 * Rises by one per tick while no direction key is newly pressed, up to 3, so held movement
	 * speeds up through moveDelay.
	 */
	public static int dropCooldown;

	public static boolean blocked;

	public static boolean hurryUp;

	public static boolean boardCleared;

	public static int bonusTile;

	public static int moveDelay;

	public static String title;

	/**
	 * Pixel position of each cursor column; rowY does the same for rows.
	 */
	public static short[] columnX;

	public static short[] rowY;

	public static short[] cellSizes;

	public static short[] offsetTable;

	public static int cursorLimitX;

	public static int currentTile;

	public static int extraValue;

	public static boolean optionFlag;

	private boolean initialized;

	private byte[] layoutBuffer;

	private int sizeIndex;

	private int animPhase;

	public int cursorX;

	public int pendingTop;

	public int pendingBottom;

	public int frameTimer;

	public int leftSideFrame;

	public int rightSideFrame;

	public int animCount;

	public int shuffleFrame;

	public int animStep;

	public int shuffleTicks;

	public int scrollSpeed;

	public int offsetIndex;

	public boolean needsRedraw;

	public boolean dirty;

	public boolean inMenu;

	public int currentState;

	public boolean paused;

	public boolean complete;

	public boolean stateFlag;

	public boolean active;

	public boolean hudDirty;

	public int originY;

	public int rowHeight;

	public int columnWidth;

	public int candidateTotal;

	public int candidateSlots;

	public boolean firstTick;

	public boolean dragging;

	/**
	 * Column and row of the first tile of a pair in automatic removal; count holds its layer, and
	 * clipX2, clipY2 and cursorX locate the partner.
	 */
	public int firstX;

	public int firstY;

	public int originX;

	/**
	 * Runs once per frame and leaves side effects on board cells, slots, softkeys and screens
	 * instead of returning a result.
	 */
	public void tick() {
		boolean refreshSoftkeys = false;
		// The values -1 and -2 request a hint popup for the level type. Any other value is a tile
		// popup that is showing, or zero for none.
		if (currentTile != -1 && currentTile != -2) {
			if (Game.cancelled) {
				refreshSoftkeys = true;
				currentTile = 0;
			}

			Game.cancelled = false;
			Game.confirmed = false;
			if (softkeysStale) {
				refreshSoftkeys = true;
				softkeysStale = false;
			}
		} else {
			// Picks the hint tile from the level type. Type 1 has two variants, chosen by which
			// request value was set, and an unlisted type yields 0, which skips the popup.
			if (!Game.relaxedMode && !Game.hintsOff) {
				int tile;
				switch (Game.levelType) {
					case 1:
						if (currentTile != -2) {
							tile = 73;
						} else {
							tile = 62;
						}
						break;
					case 2:
						tile = 49;
						break;
					case 3:
						tile = 67;
						break;
					case 4:
						tile = 68;
						break;
					case 5:
						tile = 71;
						break;
					case 7:
						tile = 51;
						break;
					case 8:
						tile = 50;
						break;
					case 9:
						tile = 56;
						break;
					case 10:
						tile = 47;
						break;
					case 11:
						tile = 55;
						break;
					case 13:
						tile = 59;
						break;
					case 19:
						tile = 58;
						break;
					default:
						tile = 0;
						break;
				}

				currentTile = tile;
			}

			if (currentTile > 0 && !Game.relaxedMode && !Game.cancelled) {
				// Softkeys are saved only when none are already pending. This keeps the pair saved
				// first, which is the one reapplied after the popup closes.
				if (Game.leftSoftkey == -1 && Game.rightSoftkey == -1) {
					Game.leftSoftkey = 25;
					if (pendingMoves > 0 && currentState != 35 && !dragging) {
						Game.rightSoftkey = 96;
					} else {
						Game.rightSoftkey = -1;
					}
				}

				Game.screens.showScreen(24, 12, 1);
			} else {
				currentTile = 0;
				refreshSoftkeys = true;
			}
		}

		// Left softkey is always 25. Right is 96 only while stored moves exist and no replay
		// (state 35 or dragging) is running.
		if (refreshSoftkeys) {
			Game.leftSoftkey = 25;
			if (pendingMoves > 0 && currentState != 35 && !dragging) {
				Game.rightSoftkey = 96;
			} else {
				Game.rightSoftkey = -1;
			}
		}

		// Board logic runs only when no popup, menu, pause, busy or completion flag is set, and no
		// tip is waiting to be shown.
		if (currentTile <= 0 && !inMenu && !paused && !blocked && !complete && (Game.tipShown || !Game.tipPending)) {
			// Pending softkeys are applied once and then cleared to -1, so later ticks do not
			// reapply them.
			if (Game.leftSoftkey != -1 || Game.rightSoftkey != -1) {
				hudDirty = true;
				Keys.setSoftkey(Game.leftSoftkey, 0);
				Keys.setSoftkey(Game.rightSoftkey, 1);
				Game.leftSoftkey = -1;
				Game.rightSoftkey = -1;
			}

			Game.screenMode = 2;
			if (currentState != 19 && Keys.pressed(131072)) {
				openMenu();
			}

			switch (currentState) {
				// The first tick of state 1 marks the game started and may queue a tip, depending
				// on settings 4 and 5.
				case 1:
					if (firstTick) {
						firstTick = false;
						Game.started = true;
						if (!Game.relaxedMode && !Game.tipsDisabled && (Game.getSetting((byte) 4) != 0 || Game.getSetting((byte) 5) != 0)) {
							Game.tipPending = true;
						}
					}

					// When slot 11 holds a column, its tile is copied into slot 0 and state 24
					// applies it. Otherwise control falls through into the state 2 code.
					if (bestCol[11] >= 0) {
						bestValue[0] = bestValue[11];
						setMode(24);
						break;
					}
				case 2:
					// State 2 uses the full rules that involve slots 4 and 5, while state 1
					// reaches the else branch and acts on the cursor slot 3 alone.
					if (currentState != 1) {
						if (Keys.pressed(16)) {
							if (bestValue[5] > 0 && isTypeGroupC(bestValue[3]) && isSpecialTile(5)) {
								break;
							}

							// The branches call applyMove(3, 4, 5) only when slot 3 can combine
							// with the earlier selections. Other presses select or try the cursor
							// tile alone.
							if (!isFreeAt(3)) {
								if (bestValue[5] > 0 && !isExtraTile(bestValue[3]) && isSpecialTile(5) && !isOpenAt(3) && bestValue[3] > 0 && !isTypeGroupC(bestValue[3])) {
									applyMove(3, 4, 5);
								} else {
									if (!isExtraTile(bestValue[3]) && 55 == bestValue[5] && !sameTile(4, 3) && bestValue[3] > 0) {
										applyMove(3, 4, 5);
									} else {
										if (!isOpenAt(3) && canMatch(4, 3) && isExtraTile(bestValue[4])) {
											if (51 != bestValue[4] && !isTypeGroupB(bestValue[4]) && !isTypeGroupA(bestValue[4])) {
												if (62 != bestValue[4]) {
													applyMove(3, 4, 5);
												}
											} else {
												if (isFreeAt(3)) {
													applyMove(3, 4, 5);
												}
											}
										} else {
											if (59 == bestValue[4] && !isExtraTile(bestValue[3]) && !isTypeGroupC(bestValue[3]) && bestValue[3] > 0) {
												applyMove(3, 4, 5);
											}
										}
									}
								}
							} else {
								if (!sameTile(3, 4)) {
									if (!sameTile(3, 5)) {
										if (!canMatch(4, 3)) {
											if (!isSpecialTile(3)) {
												if (bestValue[5] > 0 && !isExtraTile(bestValue[3])) {
													applyMove(3, 4, 5);
												} else {
													tryMatchTile(3);
												}
											} else {
												selectCell(3);
												if (bestValue[4] > 0) {
													tryMatchTile(4);
												}
											}
										} else {
											applyMove(3, 4, 5);
										}
									} else {
										selectCell(3);
										tryMatchTile(4);
									}
								} else {
									tryMatchTile(3);
								}
							}
						}
					} else {
						if (Keys.pressed(16)) {
							if (!isFreeAt(3)) {
								if (isSpecialTile(5) && !isOpenAt(3) && bestValue[3] > 0 && !isTypeGroupC(bestValue[3])) {
									tryMatchTile(3);
								} else {
									if (55 == bestValue[5]) {
										tryMatchTile(3);
									}
								}
							} else {
								if (!isSpecialTile(3)) {
									tryMatchTile(3);
								} else {
									selectCell(3);
								}
							}
						}
					}

					// Move the cursor, skipping over rows or columns without tiles
					if (Keys.held(15) && moveDelay == 0) {
						// Caps the steps so that a board with no tiles in any line cannot loop
						// forever; the cap is the larger of width + 4 and height.
						int limit = larger(Assets.boardWidth + 4, Assets.boardHeight);
						// Both the old cursor area and the old selected cell are marked for redraw
						// before anything moves.
						expandDirtyRect(cursorColumn - 1, cursorColumn + 1, cursorRow - 1, cursorRow + 1);
						expandDirtyRect(bestCol[3] - 1, bestCol[3] + 1, bestRow[3] - 1, bestRow[3] + 1);
						byte oldCol = bestCol[3];
						byte oldRow = bestRow[3];
						byte oldSlot = bestSlot[3];
						boolean keepMoving = true;
						int steps = 0;

						// Each step counts toward limit. The loop ends through break as soon as it
						// lands on a new cell whose line holds a tile.
						while (!keepMoving || ++steps <= limit) {
							// Only one direction moves per step, with up checked first. Vertical
							// moves wrap at boardHeight and horizontal moves wrap at cursorLimitX.
							if (Keys.held(1)) {
								--cursorRow;
								if (cursorRow < 0) {
									cursorRow = Assets.boardHeight - 1;
								}
							} else {
								if (Keys.held(2)) {
									++cursorRow;
									if (cursorRow >= Assets.boardHeight) {
										cursorRow = 0;
									}
								} else {
									if (Keys.held(4)) {
										--cursorColumn;
										if (cursorColumn < 0) {
											cursorColumn = Assets.cursorLimitX - 1;
										}
									} else {
										if (Keys.held(8)) {
											++cursorColumn;
											if (cursorColumn > Assets.cursorLimitX - 1) {
												cursorColumn = 0;
											}
										}
									}
								}
							}

							// These calls refresh slot 3 from cursorColumn and cursorRow. If slot 3 still
							// matches the old coordinates, the step does not count as a move and
							// stepping goes on.
							findCursorLayer();
							chooseCursorCell();
							if (!matchesCoords(3, oldCol, oldRow, oldSlot)) {
								boolean lineEmpty;
								scan: {
									// Mask 3 covers the up and down bits tested above. Horizontal
									// moves check the whole column of slot 3, and vertical moves
									// check its whole row.
									if (!Keys.held(3)) {
										for (int row = 0; row < Assets.boardHeight; ++row) {
											for (int layer = 0; layer <= Assets.columnHeights[bestCol[3]][row]; ++layer) {
												if (Assets.cells[bestCol[3]][row][layer] > 0) {
													lineEmpty = false;
													break scan;
												}
											}
										}
									} else {
										for (int column = 0; column < Assets.boardWidth; ++column) {
											for (int layer = 0; layer <= Assets.columnHeights[column][bestRow[3]]; ++layer) {
												if (Assets.cells[column][bestRow[3]][layer] > 0) {
													lineEmpty = false;
													break scan;
												}
											}
										}
									}

									// Reached only when both loops finish without finding a tile.
									lineEmpty = true;
								}

								if (!lineEmpty) {
									keepMoving = false;
								} else {
									keepMoving = true;
								}
							} else {
								keepMoving = true;
							}

							if (!keepMoving) {
								break;
							}
						}

						// Pick the topmost tile drawn under the cursor
						int targetX = columnX[cursorColumn] + cellSizes[sizeIndex] + columnWidth;
						// The target point is the cursor cell's pixel position shifted by the cell
						// size. For example, columnX 40, cellSizes 6 and columnWidth 8 give targetX
						// 54.
						int targetY = rowY[cursorRow] - cellSizes[sizeIndex] + rowHeight;
						// The search is limited to 4 columns and rows on each side of the cursor
						// and clamped to the board.
						int fromX = larger(0, cursorColumn - 4);
						int toX = smaller(Assets.boardWidth, cursorColumn + 4);
						int fromY = larger(0, cursorRow - 4);
						int toY = smaller(Assets.boardHeight, cursorRow + 4);

						hit:
						for (; fromX < toX; ++fromX) {
							for (int row = fromY; row < toY; ++row) {
								for (int layer = bestSlot[3]; layer <= Assets.columnHeights[fromX][row]; ++layer) {
									if (Assets.cells[fromX][row][layer] > 0) {
										// Each layer is drawn 2 px to the right of and 2 px above
										// the one below it, and a tile spans twice columnWidth by
										// twice rowHeight. With originX 10, column 5, columnWidth
										// 8 and layer 1, left is 52 and the tile covers 52 to 68,
										// so a targetX of 54 is a hit.
										int left = originX + fromX * columnWidth + (layer << 1);
										int top = originY + row * rowHeight - (layer << 1);
										if (left <= targetX && left + (columnWidth << 1) >= targetX && top <= targetY && top + (rowHeight << 1) >= targetY) {
											bestCol[3] = (byte) fromX;
											bestRow[3] = (byte) row;
											bestSlot[3] = (byte) layer;
											bestValue[3] = Assets.cells[fromX][row][layer];
											break hit;
										}
									}
								}
							}
						}

						expandDirtyRect(bestCol[3] - 1, bestCol[3] + 1, bestRow[3] - 1, bestRow[3] + 1);
						// Fresh presses reset dropCooldown to 0, which gives a 3-tick wait. After
						// 3 ticks without a new press the delay drops to 0, so a held key moves
						// every tick.
						moveDelay = 3 - dropCooldown;
					}

					if (Keys.pressed(32)) {
						// With 1 to 3 candidate pairs, presses cycle through the pairs stored at
						// indices 2·hintPairIndex and 2·hintPairIndex+1, wrapping at
						// hintPairCount; hintPairIndex 1 shows entries 2 and 3. With no pairs,
						// presses cycle through single cells instead, wrapping at hintCellCount.
						if (candidateTotal <= 3 && candidateTotal > 0) {
							int index = hintPairIndex << 1;
							++hintPairIndex;
							if (hintPairIndex >= hintPairCount) {
								hintPairIndex = 0;
							}

							setDrawRegion(backupValue[index], openRow[index], openSlot[index], backupValue[index + 1], openRow[index + 1], openSlot[index + 1]);
							if (Game.soundEnabled) {
								Game.sound.play(17);
							}
						} else {
							if (candidateTotal == 0 && candidateSlots > 0) {
								int index = hintCellIndex << 1;
								++hintCellIndex;
								if (hintCellIndex >= hintCellCount) {
									hintCellIndex = 0;
								}

								setDrawRegion(backupX[index], backupY[index], backupZ[index], -1, -1, -1);
								if (Game.soundEnabled) {
									Game.sound.play(17);
								}
							}
						}
					}

					// Starts replaying stored moves, but only while some exist.
					if (Keys.pressed(262144) && pendingMoves > 0) {
						setMode(23);
					}

					// Opens the popup for the cursor tile and saves the current softkeys. They are
					// reapplied once currentTile returns to zero or below.
					if (Keys.pressed(64) && bestValue[3] > 0) {
						if (hasBonus && !isFreeAt(3)) {
							currentTile = 68;
						} else {
							currentTile = bestValue[3];
						}

						Game.leftSoftkey = Keys.getSoftkey(0);
						Game.rightSoftkey = Keys.getSoftkey(1);
						needsRedraw = true;
						Game.screens.showScreen(0, 12, -1);
					}
					break;
				case 19:
					// A skip key or hurryUp sets dirty, which makes the do-while below clear the
					// whole board in a single tick.
					if (Keys.pressed(135184) || hurryUp) {
						dirty = true;
					}

					// Remove matching pairs one at a time, or all at once while skipping
					do {
						if (!boardCleared) {
							// After a removal, fadeTicks rises by 2 per tick. After 4 ticks, or at
							// once when skipping, the pair's points are added to levelScore.
							if (active) {
								fadeTicks += 2;
								if (fadeTicks >= 8 || dirty) {
									levelScore += pairPoints;
									active = false;
									pairPoints = 0;
									fadeTicks = 0;
								}

								hudDirty = true;
							}

							// Scans columns left to right, then rows, then layers from the top
							// down. The first tile found becomes slot 0. An extra tile is removed
							// on its own; otherwise the scan looks on for a tile with the same
							// code or from the same group.
							if (!active) {
								bestValue[1] = 0;
								bestValue[0] = 0;
								count = 0;
								firstY = 0;
								firstX = 0;
								cursorX = 0;
								int column = 0;
								clipY2 = 0;
								clipX2 = 0;

								while (true) {
									boolean found;
									search: {
										if (column < Assets.cursorLimitX) {
											for (int row = 0; row < Assets.boardHeight; ++row) {
												for (int layer = Assets.columnHeights[column][row]; layer >= 0; --layer) {
													byte tile = Assets.cells[column][row][layer];
													if (bestValue[0] != 0) {
														if (isSeasonTile(tile) && isSeasonTile(bestValue[0]) || isFlowerTile(tile) && isFlowerTile(bestValue[0])
																|| isDragonTile(tile) && isDragonTile(bestValue[0]) || isTypeGroupC(tile) && isTypeGroupC(bestValue[0])
																|| bestValue[0] == tile) {
															found = true;
															bestValue[1] = tile;
															clipX2 = column;
															clipY2 = row;
															cursorX = layer;
															break search;
														}
													} else if (tile > 0) {
														bestValue[0] = tile;
														firstX = column;
														firstY = row;
														count = layer;
														if (isExtraTile(bestValue[0])) {
															found = true;
															break search;
														}
													}
												}
											}

											++column;
											continue;
										}

										// Once the columns run out, a first tile that never found
										// a partner still counts as found, so it is still removed.
										if (bestValue[0] <= 0) {
											found = false;
										} else {
											found = true;
										}
									}

									if (found) {
										active = true;
										// Points are 250 for an extra tile, 1000 for a pair of
										// dragon tiles, and 50 for other matching pairs.
										if (bestValue[0] != 0) {
											if (!isExtraTile(bestValue[0])) {
												if (isFlowerTile(bestValue[0]) && isFlowerTile(bestValue[1])) {
													pairPoints = 50;
												} else {
													if (isSeasonTile(bestValue[0]) && isSeasonTile(bestValue[1])) {
														pairPoints = 50;
													} else {
														if (!isTypeGroupC(bestValue[0])) {
															if (isDragonTile(bestValue[0]) && isDragonTile(bestValue[1])) {
																pairPoints = 1000;
															} else {
																if (bestValue[0] == bestValue[1]) {
																	pairPoints = 50;
																}
															}
														} else {
															pairPoints = 50;
														}
													}
												}
											} else {
												pairPoints = 250;
											}
										} else {
											pairPoints = 0;
										}

										// Bounds checks keep both clearing writes inside the grid,
										// whatever coordinates the search left behind.
										if (firstX >= 0 && firstX < Assets.cursorLimitX && firstY >= 0 && firstY < Assets.boardHeight && count >= 0 && count < Assets.layerCount) {
											Assets.cells[firstX][firstY][count] = 0;
										}

										if (clipX2 >= 0 && clipX2 < Assets.cursorLimitX && clipY2 >= 0 && clipY2 < Assets.boardHeight && cursorX >= 0 && cursorX < Assets.layerCount) {
											Assets.cells[clipX2][clipY2][cursorX] = 0;
										}

										// Shows the points from the latest removal.
										infoText.setLength(0);
										infoText.append(pairPoints);
										break;
									}

									// With no tiles left, the boardCleared flag triggers screen 54 after
									// the loop, and clearing dirty ends the loop.
									boardCleared = true;
									dirty = false;
									break;
								}
							}
						}
					} while (dirty);

					if (boardCleared) {
						boardCleared = false;
						Game.screens.showScreen(54, -1, -1);
					}
					break;
				case 22:
					++animPhase;
					// Records the applied pair, then recounts the candidates. With no pairs left,
					// no valid layout and no auto shuffle running, one life is spent and
					// screen 44 is shown.
					pendingTop = bestValue[0];
					pendingBottom = bestValue[1];
					animPhase = 0;
					scanPairs();
					if (candidateTotal == 0 && !isLayoutValid() && !autoFalling) {
						if (!Game.relaxedMode) {
							--livesLeft;
						}

						Game.screens.showScreen(44, -1, -1);
					}

					if (!Game.relaxedMode && !Game.tipsDisabled && Game.getSetting((byte) 5) != 0) {
						Game.tipPending = true;
					}

					setMode(1);
					break;
				case 23:
					// While replaying everything, the animation advances 4 steps per tick instead
					// of 1, and a skip key switches to hurryUp.
					if (dragging) {
						if (Keys.pressed(4112)) {
							hurryUp = true;
						}

						animPhase += 4;
					} else {
						++animPhase;
					}

					needsRedraw = true;
					if (isPlainTile(bestValue[0])) {
						for (int index = 0; index < extraCount; ++index) {
							Assets.cells[extraXs[index]][extraYs[index]][extraZs[index]] = extraValues[index];
						}
					}

					if (bestValue[0] != 67) {
						// A second slot whose value and coordinates are all zero counts as absent,
						// so nothing is written back.
						if (bestValue[1] != 0 || bestCol[1] != 0 || bestRow[1] != 0 || bestSlot[1] != 0) {
							Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = bestValue[0];
							Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = bestValue[1];
						}
					} else {
						Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = bestValue[0];
						if (dragging) {
							Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = bestValue[1];
						}
					}

					// Undoing tile 56 costs 142 seconds in timed mode and adds 15 in relaxed mode.
					if ((bestValue[0] == 56 || bestValue[1] == 56) && !dragging) {
						if (!Game.relaxedMode) {
							timeLeft -= 142;
						} else {
							timeLeft += 15;
						}

						hudDirty = true;
					}

					// Tile 67 stays in state 23 for one more pass. A full replay goes to state 35
					// to pop the next move, and everything else returns to state 1.
					if (bestValue[0] == 67 && !dragging) {
						setMode(23);
					} else {
						if (!dragging) {
							setMode(1);
						} else {
							setMode(35);
						}
					}

					scanPairs();
					break;
				case 24:
					++animPhase;
					// Moves fadeTicks up toward -1, but only while it is below -1.
					if (fadeTicks < -1) {
						++fadeTicks;
					}

					needsRedraw = true;
					// Slot 1 holds the special tile that was applied. Depending on its code, it
					// rewrites the cell of slot 0, the extra cells and slot 1, or it only sets
					// pendingTop and pendingBottom for the animation.
					if (bestValue[1] != 59 && bestValue[1] != 51 && bestValue[1] != 58 && bestValue[1] != 48
							&& bestValue[1] != 47) {
						if (bestValue[2] != 50) {
							if (bestValue[1] != 56 && bestValue[1] != 62) {
								if (!isTypeGroupA(bestValue[1])) {
									if (isTypeGroupB(bestValue[1])) {
										pendingTop = bestValue[0];
										pendingBottom = bestValue[1];
									}
								} else {
									pendingTop = bestValue[1];
									pendingBottom = bestValue[0];
								}
							} else {
								pendingTop = bestValue[1];
								pendingBottom = bestValue[1];
							}
						} else {
							// When slot 2 holds 50, the cell of slot 0 and every extra cell take
							// slot 1's code.
							Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = bestValue[1];

							for (int index = 0; index < extraCount; ++index) {
								Assets.cells[extraXs[index]][extraYs[index]][extraZs[index]] = bestValue[1];
							}

							pendingTop = bestValue[2];
							pendingBottom = 0;
						}
					} else {
						if (bestValue[1] != 58) {
							if (bestValue[1] == 48 || bestValue[1] == 47) {
								int delta;
								// Tile 48 raises the tile code by one and 47 lowers it, so slot 0
								// holding 12 becomes 13 or 11. Slot 1's cell is then emptied.
								if (bestValue[1] == 48) {
									delta = 1;
								} else {
									delta = -1;
								}

								Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = (byte) (bestValue[0] + delta);
								Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = 0;

								for (int index = 0; index < extraCount; ++index) {
									Assets.cells[extraXs[index]][extraYs[index]][extraZs[index]] = (byte) (bestValue[0] + delta);
								}
							}
						} else {
							// Tile 58 copies slot 0's code into the extra cells and empties slot
							// 1's cell.
							for (int index = 0; index < extraCount; ++index) {
								Assets.cells[extraXs[index]][extraYs[index]][extraZs[index]] = bestValue[0];
							}

							Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = 0;
						}

						pendingTop = bestValue[1];
						pendingBottom = 0;
					}

					// Tile 62 shifts layers toward lastTarget. When slot 0 holds 67, slot 11 is
					// cleared instead.
					if (bestValue[1] != 62) {
						if (bestValue[0] == 67) {
							clearTile(11);
						}
					} else {
						shiftColumns(true, lastTarget);
						needsRedraw = true;
					}

					scanPairs();
					// Slots 0 to 2 are reset to -1 and extraCount to 0, so the next tick cannot
					// reuse stale values.
					bestValue[0] = -1;
					bestValue[1] = -1;
					bestValue[2] = -1;
					animPhase = 0;
					extraCount = 0;
					if (candidateTotal == 0 && !isLayoutValid() && !autoFalling) {
						if (!Game.relaxedMode) {
							--livesLeft;
						}

						Game.screens.showScreen(44, -1, -1);
					}

					if (!Game.relaxedMode && !Game.tipsDisabled && Game.getSetting((byte) 5) != 0) {
						Game.tipPending = true;
					}

					setMode(1);
					break;
				case 34:
					++animPhase;
					if (fadeTicks < -1) {
						++fadeTicks;
					}

					animPhase = 0;
					extraCount = 0;
					setMode(1);
					break;
				case 35:
					// Skipping pops and writes back every stored move in this one tick. Otherwise
					// states 35 and 23 alternate, with one move per pass, until pendingMoves
					// reaches 0.
					if (Keys.pressed(4112) || hurryUp) {
						while (pendingMoves > 0) {
							popMove();
							if (bestValue[0] != 67) {
								if (bestValue[1] != 0 || bestCol[1] != 0 || bestRow[1] != 0 || bestSlot[1] != 0) {
									Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = bestValue[0];
									Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = bestValue[1];
								}
							} else {
								Assets.cells[bestCol[0]][bestRow[0]][bestSlot[0]] = bestValue[0];
								if (dragging) {
									Assets.cells[bestCol[1]][bestRow[1]][bestSlot[1]] = bestValue[1];
								}
							}
						}

						hurryUp = false;
						scanPairs();
					}

					if (pendingMoves <= 0) {
						needsRedraw = true;
						dragging = false;
						setMode(1);
					} else {
						dragging = true;
						setMode(23);
					}
					break;
				default:
					break;
			}

			// Ticks the clock once per second, but not while frozen, before initialization or
			// during automatic removal.
			if (System.currentTimeMillis() - lastClockTick > 1000L) {
				lastClockTick = System.currentTimeMillis();
				if (!clockFrozen && initialized && currentState != 19) {
					if (!Game.relaxedMode) {
						--timeLeft;
					} else {
						++timeLeft;
					}
				}
			}

			if (!Keys.pressed(15)) {
				if (dropCooldown < 3) {
					++dropCooldown;
				}
			} else {
				dropCooldown = 0;
				moveDelay = 3;
			}

			if (moveDelay > 0) {
				--moveDelay;
			}

			// An auto shuffle runs in three phases: scroll, wait for the cycle animation, and
			// reshuffle. A replay in progress suspends it.
			if (!dragging && currentState != 35 && autoFalling) {
				switch (offsetIndex) {
					case 0:
						// Once the scroll has moved 200 px in either direction, an ordinary tile
						// from slot 4, or else from slot 5, is recorded in slot 6 so it can be
						// tracked through the shuffle.
						animOffset += scrollSpeed;
						if (Math.abs(animOffset) >= 200) {
							animCount = 0;
							offsetIndex = 1;
							animStep = 0;
							if (!isExtraTile(bestValue[4]) && !isTypeGroupC(bestValue[4]) && bestValue[4] > 0) {
								copyTile(6, 4);
								break;
							}

							if (!isExtraTile(bestValue[5]) && !isTypeGroupC(bestValue[5]) && bestValue[5] > 0) {
								copyTile(6, 5);
							}
						}
						break;
					case 1:
						if (animStep == altCycleValues.length - 1 && frameTimer == 0) {
							animCount = 0;
							frameTimer = 0;
							offsetIndex = 2;
							animStep = 0;
							if (Game.soundEnabled) {
								Game.sound.play(10);
							}
						}
						break;
					case 2:
						needsRedraw = true;
						++shuffleTicks;
						// After at least 3 ticks, and once the shuffle frames have ended, a new
						// level is generated, the scroll direction flips and every phase counter
						// is reset.
						if (shuffleTicks >= 3 && shuffleFrame == emptyBytes.length - 1 && frameTimer == 0) {
							generateLevel(true);
							animCount = 0;
							frameTimer = 0;
							shuffleTicks = 0;
							scrollSpeed *= -1;
							offsetIndex = 0;
							rightSideFrame = 0;
							leftSideFrame = 0;
							animStep = 0;
							scanPairs();
							updateTileValue(3);
							break;
						}

						// Reshuffle the remaining ordinary tiles every other tick
						if ((shuffleTicks & 1) == 0) {
							int tileCount = 0;
							for (int column = 0; column < Assets.boardWidth; ++column) {
								for (int row = 0; row < Assets.boardHeight; ++row) {
									for (int layer = 0; layer <= Assets.columnHeights[column][row]; ++layer) {
										if (!isExtraTile(Assets.cells[column][row][layer]) && !isTypeGroupC(Assets.cells[column][row][layer]) && Assets.cells[column][row][layer] > 0) {
											++tileCount;
										}
									}
								}
							}

							if (1 != 0) {
								countCells(colorCounts);
							} else {
								fillLevelTemplate(tileCount, colorCounts);
							}

							int keptX = -1;
							int keptY = -1;
							int keptZ = -1;
							for (int column = 0; column < Assets.boardWidth; ++column) {
								for (int row = 0; row < Assets.boardHeight; ++row) {
									for (int layer = Assets.columnHeights[column][row]; layer >= 0; --layer) {
										if (!isExtraTile(Assets.cells[column][row][layer]) && !isTypeGroupC(Assets.cells[column][row][layer]) && Assets.cells[column][row][layer] > 0) {
											// Clearing the sign bit keeps the index non-negative.
											// Colors with nothing left are skipped forward with
											// wraparound: with 5 colors, an empty 3 moves on to 4
											// and then to 0.
											int color = (Game.random.nextInt() & 0x7fffffff) % colorCounts.length;
											while (colorCounts[color] == 0) {
												++color;
												if (color >= colorCounts.length) {
													color = 0;
												}
											}

											--colorCounts[color];
											Assets.cells[column][row][layer] = (byte) color;
											// Remembers the last cell that was given slot 6's
											// code.
											if (bestValue[6] >= 0 && Assets.cells[column][row][layer] == bestValue[6]) {
												keptX = column;
												keptY = row;
												keptZ = layer;
											}
										}
									}
								}
							}

							// Swaps codes so that slot 6's cell keeps its own tile. The cell that
							// drew that code takes whatever slot 6's cell drew, which leaves the
							// count of each code unchanged.
							if (bestValue[6] >= 0 && keptX >= 0) {
								Assets.cells[keptX][keptY][keptZ] = Assets.cells[bestCol[6]][bestRow[6]][bestSlot[6]];
								Assets.cells[bestCol[6]][bestRow[6]][bestSlot[6]] = bestValue[6];
							}
						}
						break;
					default:
						break;
				}
			}

			// Running out of time in state 1 or 2 spends one life, may queue a tip and
			// pauses on screen 41.
			if (!Game.relaxedMode && timeLeft <= 0 && (currentState == 1 || currentState == 2)) {
				if (!Game.relaxedMode) {
					--livesLeft;
					if (!Game.tipsDisabled && Game.getSetting((byte) 4) != 0) {
						Game.tipPending = true;
					}
				}

				paused = true;
				Game.screens.showScreen(41, -1, -1);
			}

			// When livesLeft reaches zero it is reset to 5, the game pauses on screen 45, and
			// the rest of the tick is skipped.
			if (!Game.relaxedMode && livesLeft == 0) {
				livesLeft = 5;
				paused = true;
				Game.screens.showScreen(45, -1, -1);
				return;
			}
		} else {
			// While a popup or menu is open only the screens refresh, and the key state is cleared
			// so presses made then do not reach the board.
			Game.screens.refresh();
			Keys.reset();
		}
	}
}

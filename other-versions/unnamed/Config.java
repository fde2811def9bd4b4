/*
 * Runs a table-driven menu. loadSequence reads a screen record of shorts from /seq.bin, drops rows
 * whose condition fails, and makes the result the static sequence. update turns key presses on
 * that record into a command and parameter taken from its rows, and dispatchCommand carries them
 * out, usually by loading another record. The history array with historyPos is a stack of opened
 * record ids, so commands can step back or resume the game. prepareLayout sizes each layout on
 * load, and paint draws only while dirty is set; partialRedraw, redrawFieldsOnly and firstFrame pass
 * redraw hints from input handling to painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config {
   /**
    * One entry per finished group of five steps on the progress map drawn by layout 51. A value of
    * 1 picks images[28] for that group's marker, and any other value picks images[27].
    */
   private static final byte[] GROUP_MARKER_KINDS = new byte[] {0, 1, 0, 0, 1, 1};
   /**
    * Shared scratch text. paintRow draws it when a row's text id is negative, and reuses it to
    * hold each truncated name of the score table.
    */
   public static final StringBuffer lineBuffer = new StringBuffer();
   public static final StringBuffer tempBuffer = new StringBuffer();
   /**
    * Set by loadSequence and cleared by the next update, which then restarts the record's timeout
    * clock. The wait is therefore counted from the first input tick after a load, not from the
    * load itself.
    */
   private static boolean loaded;
   /**
    * Text typed on layout 6 screens. Row pairs map to buffers by selected >> 1 in update and by
    * (index - 1) >> 1 in paintRow. Buffer 0 is what command 38 stores as the slot name.
    */
   public static StringBuffer[] textBuffers;
   /**
    * Pairs of x and y read from /positions.bin. Pairs 0 to 29 place the step markers of layout 51,
    * with step i at indices 2i and 2i+1. Indices from 60 onward place one marker per finished
    * group of five.
    */
   public static short[] positions;
   // header of 8 shorts, followed by entries of 4 shorts each
   public static short[] sequence;
   /**
    * Toggled by layout 51's paint once blinkCounter runs down. While true, the marker of the
    * current step is drawn.
    */
   public static boolean blinkOn;
   /**
    * History stack of record ids opened through dispatchCommand, indexed by historyPos. The
    * constructor fills it with -2. A value of -1 is a marker pushed by command 37; when command 2
    * pops back onto it, the menus are left and the game resumes.
    */
   public static int[] history;
   /**
    * Set whenever something on screen must change. paint draws nothing unless it is set, and
    * clears it afterwards.
    */
   public static boolean dirty;
   /**
    * Set by loadSequence so that the next paint forces a full redraw and drops any partial-redraw
    * flags left over from the old record.
    */
   public static boolean firstFrame;
   /**
    * Requests a partial redraw. paint then skips the full background, and on layout 0 it redraws
    * only the selected and previously selected rows, each over its own piece of background.
    */
   public static boolean partialRedraw;
   /**
    * While true on layout 6, paint keeps the old background and paintRow leaves out the labels of
    * even rows. Only the field boxes are refreshed while text is being typed.
    */
   public static boolean redrawFieldsOnly;
   /**
    * Makes prepareLayout build the layout 2 and 3 text box with the alternate setup call, passing
    * true and -1. loadSequence clears it for every record except record 24.
    */
   public static boolean flagged;
   public static int blinkCounter = 10;
   /**
    * Height of images[42], measured once by prepareLayout; -1 means it has not been measured yet.
    */
   public static int cachedHeight = -1;
   /**
    * Index of the highlighted row of sequence. previousSelected keeps the row from before the last
    * move, so a partial redraw can erase its highlight.
    */
   public static int selected;
   public static int previousSelected;
   /**
    * Index of the first row shown. moveSelection keeps selected within scrollOffset to
    * scrollOffset + visibleCount - 1.
    */
   public static int scrollOffset;
   /**
    * Header short 2 of the loaded record, which paint and prepareLayout treat as the title id.
    */
   public static int currentTitle;
   /**
    * Top of the history stack. It is -1 while the stack is empty, as set by the static block.
    */
   public static int historyPos;
   /**
    * Rows that fit on screen, recomputed by prepareLayout. It starts at 1 so scrolling works
    * before any layout has been sized.
    */
   public static int visibleCount;
   /**
    * Parameter stored by command 58 and read back by command 59, which picks the follow-up action
    * from it. The value -1 matches none of the cases.
    */
   public static int pendingOutcome;
   /**
    * True while prepareLayout reports the layout as not ready. update calls prepareLayout again on
    * each tick, and paint stays idle until it succeeds.
    */
   private boolean layoutPending;
   /**
    * True when the loaded record's header short 7 is positive. That arms the automatic command
    * once that many milliseconds have passed.
    */
   private boolean hasTimeout;
   public long startTime;
   /**
    * Six counters animated upward by the result screens, layouts 55 and 56. counter says which of
    * them is rising, and 6 means all have reached their targets.
    */
   public int[] scores;
   public StringBuffer textBuf = new StringBuffer();
   /**
    * Remaining milliseconds on the countdown record, screen 20. The value 0 means not started, so
    * update loads header short 7 into it on the first tick.
    */
   public long timerMs;
   /**
    * Blink state of the closing prompt on the result screens. frame counts paints, and flashOn
    * flips every seventh paint.
    */
   public boolean flashOn;
   public long lastTick;
   public long now;
   /**
    * Stage of the result-screen count-up. On layout 56 it is the index of the score now rising; 5
    * means the total is rising and 6 means everything is finished. Command 46 checks for 6 before
    * it moves on.
    */
   public int counter = 0;
   public int frame;

   static {
      history = new int[8];
      historyPos = -1;
      visibleCount = 1;
      textBuffers = new StringBuffer[4];
      flagged = false;
      pendingOutcome = -1;
   }

   /**
    * Sets up the shared tables and then opens record 28 as the first screen. This step needs history
    * already cleared, so that the push sees an empty history and lands at index 0.
    * GameData.cellSize is then taken as a third of images[8]'s width; for example, 96 pixels gives
    * 32.
    */
   public Config() {
      this.scores = new int[6];
      this.flashOn = false;
      this.frame = 0;
      this.layoutPending = false;
      this.hasTimeout = false;
      this.startTime = 0L;
      this.timerMs = 0L;
      this.lastTick = 0L;
      this.now = 0L;

      // -2 marks unused history slots. It differs from the -1 resume marker, so popping onto an
      // untouched slot never takes the resume path in command 2.
      for (int i = 0; i < history.length; i++) {
         history[i] = -2;
      }

      // Four buffers of capacity 32, one for each text field that layout 6 can show.
      for (int i = 0; i < 4; i++) {
         textBuffers[i] = new StringBuffer(32);
      }

      GameData.checkLevel(7);
      this.dispatchCommand(0, 28, -1);
      positions = GameData.loadArray("/positions.bin");
      MenuScreen.ensureLoaded(8);
      GameData.cellSize = MenuScreen.images[8].getWidth() / 3;
   }

   /**
    * Moves selected by direction (-1, 1, or 0 to only re-fit the window) among the sequence[5]
    * rows, wrapping at both ends, and shifts scrollOffset so the selection stays inside the
    * visibleCount window. Example with 5 rows and 3 visible: up from row 0 wraps to row 4 and sets
    * scrollOffset to 4 - 2 = 2. Down from row 4 wraps to row 0 with offset 0. Down from row 2 at
    * offset 0 reaches row 3, which is past 0 + 3, so the offset becomes 1.
    */
   public static void moveSelection(int direction) {
      short count = sequence[5];
      if (direction == -1) {
         selected--;
         if (selected < 0) {
            selected = count - 1;
            if (selected >= visibleCount) {
               scrollOffset = selected - (visibleCount - 1);
            }
         } else if (selected < scrollOffset) {
            scrollOffset--;
         }
      } else if (direction == 1) {
         selected++;
         if (selected >= count) {
            // After wrapping to the top the window starts at row 0 again, and the check below then
            // leaves it there.
            selected = 0;
            scrollOffset = selected;
         }

         if (selected >= scrollOffset + visibleCount) {
            scrollOffset++;
         }
      } else if (direction == 0 && selected >= scrollOffset + visibleCount) {
         scrollOffset = selected - visibleCount + 1;
      }

      dirty = true;
      GameData.repaint = true;
   }

   /**
    * Adds direction and wraps within 0..limit inclusive: a result below 0 gives limit, and one
    * above limit gives 0. Callers holding a 1-based value subtract 1 first and add 1 back. So
    * wrapIndex(levelGroup - 1, 1, 5) + 1 turns group 6 into group 1, and group 1 with -1 becomes
    * group 6.
    */
   private static int wrapIndex(int current, int direction, int limit) {
      int result = current + direction;
      if (result < 0) {
         result = limit;
      } else if (result > limit) {
         result = 0;
      }

      return result;
   }

   /**
    * Appends totalSeconds as minutes, a colon and two-digit seconds; for example, 125 becomes
    * 2:05. It also stores the minutes and seconds in FontRenderer number slots 0 and 1.
    */
   private static void formatTime(StringBuffer buffer, int totalSeconds) {
      int minutes = totalSeconds / 60;
      FontRenderer.setNumber(0, minutes);
      int seconds = totalSeconds % 60;
      FontRenderer.setNumber(1, seconds);
      buffer.append(minutes);
      buffer.append(":");
      if (seconds < 10) {
         buffer.append("0");
      }

      buffer.append(seconds);
   }

   /**
    * Per-tick input handler for the loaded record. Layouts 50 and up and the countdown screen 20
    * get their own handling first. Then a pending layout is retried, layout 6 text entry is fed,
    * and the first key test that matches chooses between moving, confirming, backing out or, with
    * no key, the record's timeout. Commands come from a row of sequence and go to dispatchCommand,
    * and each such branch returns at once because sequence may have been replaced.
    */
   public void update() {
      // renderState 1 is what paint requires before it draws anything.
      GameData.renderState = 1;
      // canLeave returns false in this class, so the input handling below runs on every tick.
      if (!this.canLeave()) {
         if (sequence != null && sequence[1] >= 50) {
            switch (sequence[1]) {
               // Level picker. Row 0 of the record is the grid of level cells, where
               // GameData.cursorCol numbers the cells 1, 2, 3 on the top row and 4, 5 on the
               // bottom row; the bottom middle cell holds the best time. The other rows are option
               // rows below the grid.
               case 50: {
                  if (selected == 0) {
                     // On the grid the left soft key shows id 21. It is set only when missing, so
                     // dirty is not raised on every tick.
                     if (KeyCanvas.getSoftKey(0) == -1) {
                        dirty = true;
                        KeyCanvas.setSoftKey(21, 0);
                     }

                     if (KeyCanvas.wasPressed(12)) {
                        dirty = true;
                        int delta;
                        if (!KeyCanvas.wasPressed(4)) {
                           delta = 1;
                        } else {
                           delta = -1;
                        }

                        // Sideways moves. Stepping off the left edge (cell 1 or 4 going -1) or the
                        // right edge (cell 3 or 5 going +1) changes levelGroup, wrapping through
                        // 1..6, instead of the cell. Cells 1 to 3 step along the top row, cell 5
                        // going left reaches 4, and cell 4 going right reaches 5.
                        if (GameData.cursorCol != 1 && GameData.cursorCol != 4 || delta != -1) {
                           if ((GameData.cursorCol == 3 || GameData.cursorCol == 5) && delta == 1) {
                              GameData.levelGroup = wrapIndex(GameData.levelGroup - 1, delta, 5) + 1;
                           } else if (GameData.cursorCol <= 3) {
                              GameData.cursorCol = wrapIndex(GameData.cursorCol - 1, delta, sequence[5]) + 1;
                           } else if (GameData.cursorCol == 5) {
                              GameData.cursorCol = 4;
                           } else {
                              GameData.cursorCol = 5;
                           }
                        } else {
                           GameData.levelGroup = wrapIndex(GameData.levelGroup - 1, -1, 5) + 1;
                        }
                     } else if (KeyCanvas.wasPressed(3)) {
                        dirty = true;
                        int delta;
                        if (KeyCanvas.wasPressed(1)) {
                           delta = -1;
                        } else {
                           delta = 1;
                        }

                        int column;
                        // Vertical moves. Up from the top row or down from the bottom row leaves
                        // the grid: selected moves to another row with wraparound, and cursorCol
                        // becomes -1 so no cell is framed. Down from the top row goes to cell 5
                        // from cell 3 and to cell 4 otherwise, then breaks out of the whole
                        // switch, skipping the assignment below. Up from the bottom row maps cell
                        // 5 to 3 and cell 4 to 1.
                        if (GameData.cursorCol <= 3 && delta == -1 || GameData.cursorCol > 3 && delta == 1) {
                           column = -1;
                           selected = wrapIndex(selected, delta, sequence[5] - 1);
                        } else {
                           if (GameData.cursorCol <= 3) {
                              if (GameData.cursorCol != 3) {
                                 GameData.cursorCol = 4;
                              } else {
                                 GameData.cursorCol = 5;
                              }
                              break;
                           }

                           if (GameData.cursorCol != 5) {
                              column = 1;
                           } else {
                              column = 3;
                           }
                        }

                        GameData.cursorCol = column;
                     }
                  } else {
                     // On option rows the left soft key is removed, again only when it is still
                     // set.
                     if (KeyCanvas.getSoftKey(0) != -1) {
                        dirty = true;
                        KeyCanvas.setSoftKey(-1, 0);
                     }

                     boolean onLevelRow;
                     // The row whose text id is 98 is the group row; paint uses the same id for
                     // the group caption.
                     if (98 == sequence[8 + selected * 4]) {
                        onLevelRow = true;
                     } else {
                        onLevelRow = false;
                     }

                     if (KeyCanvas.wasPressed(12)) {
                        dirty = true;
                        int delta;
                        if (KeyCanvas.wasPressed(4)) {
                           delta = -1;
                        } else {
                           delta = 1;
                        }

                        // Sideways on the mode row toggles currentIcon between 148 and 149
                        // whatever the direction, and reversed follows it, being true for 149. On
                        // the group row, levelGroup wraps through 1..6.
                        if (!onLevelRow) {
                           if (GameData.currentIcon != 148) {
                              GameData.currentIcon = 148;
                           } else {
                              GameData.currentIcon = 149;
                           }

                           GameData.reversed = GameData.currentIcon == 149;
                        } else {
                           GameData.levelGroup = wrapIndex(GameData.levelGroup - 1, delta, 5) + 1;
                        }
                     } else if (KeyCanvas.wasPressed(3)) {
                        dirty = true;
                        int delta;
                        if (KeyCanvas.wasPressed(1)) {
                           delta = -1;
                        } else {
                           delta = 1;
                        }

                        // Moving back onto the grid selects cell 5 when the move was in the -1
                        // direction (key mask 1) and cell 1 otherwise.
                        moveSelection(delta);
                        if (selected == 0) {
                           if (!KeyCanvas.wasPressed(1)) {
                              GameData.cursorCol = 1;
                           } else {
                              GameData.cursorCol = 5;
                           }
                        }
                     }
                  }
                  break;
               }
               // Progress map. The confirm mask pops one history entry without loading it, then
               // runs command 16, which switches GameData to state 2.
               case 51:
                  dirty = true;
                  if (KeyCanvas.wasPressed(131088)) {
                     historyPos--;
                     if (historyPos < 0) {
                        historyPos = 0;
                     }

                     this.dispatchCommand(16, -1, -1);
                  }
                  break;
               case 52:
                  if (KeyCanvas.wasPressed(3)) {
                     int delta;
                     if (KeyCanvas.wasPressed(1)) {
                        delta = -1;
                     } else {
                        delta = 1;
                     }

                     MenuScreen.turnPage(delta);
                     dirty = true;
                  }
                  break;
               // The result screens animate their counters inside paint, so they ask for a redraw
               // on every tick.
               case 55:
               case 56:
                  dirty = true;
                  break;
               default:
                  break;
            }
         } else if (sequence[0] == 20) {
            dirty = true;
            this.now = System.currentTimeMillis();
            if (this.timerMs == 0L) {
               this.timerMs = sequence[7];
               this.lastTick = this.now;
            }

            this.timerMs -= this.now - this.lastTick;
            if (this.timerMs == 0L) {
               this.timerMs = -1L;
            }

            this.lastTick = this.now;
            // Whole seconds left go to FontRenderer long slot 0. Entry 0's first short is
            // overwritten with an id chosen by muted and by whether one second remains, and that
            // id feeds the menu box below.
            long seconds = (int) (this.timerMs / 1000L);
            FontRenderer.setLong(0, seconds);
            if (GameData.muted && seconds == 1L) {
               sequence[8] = 4;
            } else if (!GameData.muted) {
               if (seconds == 1L) {
                  sequence[8] = 3;
               } else {
                  sequence[8] = 5;
               }
            } else {
               sequence[8] = 6;
            }

            // While no box exists (itemCount 0 or below), one is built under a header strip twice
            // images[18]'s height. After that only the id changes.
            if (MenuScreen.itemCount <= 0) {
               int height = MenuScreen.images[18].getHeight();
               MenuScreen.setup(false, 4, height << 1, GameData.screenWidth - 8, GameData.screenHeight - (height << 1), sequence[8]);
            } else {
               MenuScreen.itemCount = sequence[8];
            }
         }

         short layout = sequence[1];
         short screen = sequence[0];
         // Retries a layout that prepareLayout reported as not ready, such as a layout 4 page
         // whose image is still missing. paint stays blocked until this succeeds.
         if (this.layoutPending) {
            this.layoutPending = !this.prepareLayout(layout, screen, sequence[2]);
            dirty = true;
            partialRedraw = false;
         }

         // Layout 6 text entry. Rows come in pairs, and the field row after selected supplies two
         // shorts for MenuScreen.cycleChar while it edits textBuffers[selected >> 1]. When
         // cycleChar returns true, itemCount is reset to -1, redrawFieldsOnly is set unless itemCount
         // was 236 before the reset, and the tick ends there.
         if (layout == 6) {
            if (MenuScreen.cycleChar(
               textBuffers[selected >> 1], sequence[8 + (selected + 1) * 4], sequence[8 + (selected + 1) * 4 + 1]
            )) {
               if (MenuScreen.itemCount != 236) {
                  redrawFieldsOnly = true;
               } else {
                  redrawFieldsOnly = false;
               }

               MenuScreen.itemCount = -1;
               dirty = true;
               return;
            }

            dirty = true;
            redrawFieldsOnly = true;
         }

         // First tick after a load: restart the timeout clock and clear the countdown, so screen
         // 20 reloads its start value.
         if (loaded) {
            loaded = false;
            this.startTime = System.currentTimeMillis();
            this.timerMs = 0L;
         }

         // Key masks 4 and 8 move the selection only on layout 1. On other layouts they do
         // nothing, and the else-if chain ends here either way.
         if (KeyCanvas.wasPressed(4)) {
            if (layout == 1) {
               moveSelection(-1);
               return;
            }
         } else if (KeyCanvas.wasPressed(8)) {
            if (layout == 1) {
               moveSelection(1);
               return;
            }
         } else if (KeyCanvas.wasPressed(1)) {
            // On lists (layouts 0 and 53), a move that leaves scrollOffset unchanged only needs
            // the old and new rows redrawn, so partialRedraw is set instead of asking for a full
            // repaint. Layouts 1 to 4 turn the page. Layout 6 moves by two rows, jumping over the
            // field row to the next label.
            switch (layout) {
               case 0:
               case 53: {
                  int oldOffset = scrollOffset;
                  previousSelected = selected;
                  moveSelection(-1);
                  if (oldOffset == scrollOffset) {
                     partialRedraw = true;
                  }
                  break;
               }
               case 1:
               case 2:
               case 3:
               case 4:
                  dirty = true;
                  MenuScreen.turnPage(-1);
                  return;
               case 6:
                  moveSelection(-1);
                  moveSelection(-1);
                  redrawFieldsOnly = false;
                  return;
               default:
                  break;
            }
         } else if (KeyCanvas.wasPressed(2)) {
            switch (layout) {
               case 0:
               case 53: {
                  int oldOffset = scrollOffset;
                  previousSelected = selected;
                  moveSelection(1);
                  if (oldOffset == scrollOffset) {
                     partialRedraw = true;
                     return;
                  }
                  break;
               }
               case 1:
               case 2:
               case 3:
               case 4:
                  dirty = true;
                  MenuScreen.turnPage(1);
                  return;
               case 6:
                  moveSelection(1);
                  moveSelection(1);
                  redrawFieldsOnly = false;
                  return;
               default:
                  break;
            }
         } else if (KeyCanvas.wasPressed(131088) && layout != 5 || KeyCanvas.wasPressed(4096) && layout == 5) {
            short param = -1;
            short command = -1;
            switch (layout) {
               case 4:
                  if (MenuScreen.pageCount != 1) {
                     dirty = true;
                     MenuScreen.turnPage(1);
                     break;
                  }
               case 6:
                  redrawFieldsOnly = false;
                  if (screen == 27 && textBuffers[0].length() < 3) {
                     MenuScreen.setup(
                        false, 3, GameData.screenHeight >> 1, GameData.screenWidth - 6, GameData.screenHeight - (GameData.font.lineHeight << 1), 236
                     );
                     dirty = true;
                     break;
                  }
               case 0:
               case 1:
               case 2:
               case 5:
               case 53:
                  // On layout 5, a press that also shows mask 131072 is ignored.
                  if (KeyCanvas.wasPressed(131072) && layout == 5) {
                     break;
                  }
               default:
                  // The left soft key id in header short 3 decides the default action. Ids 21 and
                  // 19, or any layout 5 press, run the selected row's command and parameter; on
                  // layout 2 the row whose first short equals that id is used instead, if one
                  // exists. Ids 22 and 20 become command 2 with parameter 1, one step back. Other
                  // ids leave command at -1, so nothing happens.
                  if (sequence[3] != 21 && sequence[3] != 19 && layout != 5) {
                     if (sequence[3] == 22 || sequence[3] == 20) {
                        param = 1;
                        command = 2;
                     }
                  } else {
                     int row = 8 + selected * 4;
                     if (layout == 2) {
                        for (int i = 0; i < sequence[5]; i++) {
                           if (sequence[3] == sequence[8 + i * 4]) {
                              row = 8 + i * 4;
                              break;
                           }
                        }
                     }

                     command = sequence[row + 1];
                     param = sequence[row + 2];
                  }
                  break;
               // Layout 3 acts only through a row whose first short matches the left soft key id.
               // row stays 0 when none matches, and 0 is never a real row offset because rows
               // start at 8. Mask 16 on screens 7 and 8 is ignored.
               case 3: {
                  if (KeyCanvas.wasPressed(16) && (screen == 7 || screen == 8)) {
                     break;
                  }

                  int row = 0;
                  for (int i = 0; i < sequence[5]; i++) {
                     if (sequence[3] == sequence[8 + i * 4]) {
                        row = 8 + i * 4;
                        break;
                     }
                  }

                  if (row > 0) {
                     command = sequence[row + 1];
                     param = sequence[row + 2];
                  }
                  break;
               }
            }

            // Only non-negative commands are dispatched; -1 means nothing was chosen.
            if (command >= 0) {
               dirty = true;
               this.dispatchCommand(command, param, -1);
               return;
            }
         } else if (KeyCanvas.wasPressed(262144)) {
            short param = -1;
            short command = -1;
            resolved: {
               fallback: {
                  switch (layout) {
                     case 2:
                     case 3:
                        break;
                     case 5:
                        break resolved;
                     // Layout 6 on screens 27 and 23 deletes the last typed character and resets
                     // itemCount to -1. With an empty field it goes back one screen instead.
                     case 6:
                        if (screen != 27 && screen != 23) {
                           break;
                        }

                        redrawFieldsOnly = false;
                        if (textBuffers[selected >> 1].length() > 0) {
                           textBuffers[selected >> 1].setLength(textBuffers[selected >> 1].length() - 1);
                           MenuScreen.itemCount = -1;
                           dirty = true;
                           break resolved;
                        }

                        this.dispatchCommand(2, 1, -1);
                        break resolved;
                     default:
                        break fallback;
                  }

                  int row = 0;
                  for (int i = 0; i < sequence[5]; i++) {
                     if (sequence[4] == sequence[8 + i * 4]) {
                        row = 8 + i * 4;
                        break;
                     }
                  }

                  if (row > 0) {
                     command = sequence[row + 1];
                     param = sequence[row + 2];
                     break resolved;
                  }

                  if (layout == 3) {
                     break resolved;
                  }
               }

               if (sequence[4] != 21 && sequence[4] != 19) {
                  if (sequence[4] == 22 || sequence[4] == 20) {
                     command = 2;
                     param = 1;
                  }
               } else {
                  int row = 8 + selected * 4;
                  command = sequence[row + 1];
                  param = sequence[row + 2];
               }
            }

            if (command >= 0) {
               dirty = true;
               this.dispatchCommand(command, param, -1);
               return;
            }
         } else if (this.hasTimeout && System.currentTimeMillis() - this.startTime > sequence[7] && sequence[0] != 20
            || (int) (this.timerMs / 1000L) + 1 <= 0 && sequence[0] == 20) {
            dirty = true;
            if (layout == 5) {
               selected = 0;
            }

            int row = 8 + selected * 4;
            this.dispatchCommand(sequence[row + 1], sequence[row + 2], -1);
            return;
         }
      }
   }

   /**
    * Sizes the loaded record's layout and sets up any MenuScreen box. It returns false only when
    * the layout cannot be built yet (a missing layout 4 page image), which keeps layoutPending
    * set. visibleCount is the usable height divided by the line height; for example, 120 pixels
    * minus twice an 8-pixel images[1] is 104, which at 13-pixel lines gives 8 rows. Layout 5 skips
    * this step except on screen 30.
    */
   public boolean prepareLayout(int layout, int screen, int titleId) {
      if (layout != 5 || layout == 5 && screen == 30) {
         if (GameData.gameMode != 6) {
            if (cachedHeight == -1) {
               cachedHeight = MenuScreen.images[42].getHeight();
            }

            visibleCount = (cachedHeight - (MenuScreen.images[1].getHeight() << 1)) / GameData.font.lineHeight;
         } else {
            visibleCount = (GameData.screenHeight - (MenuScreen.images[18].getHeight() << 1) - (MenuScreen.images[1].getHeight() << 1))
               / GameData.font.lineHeight;
         }
      }

      switch (layout) {
         case 0:
            // Title 13 list. The record is rebuilt with one row per GameData.levelCount entry: the
            // header is copied, and each row runs command 12 with GameData.slotValue(i) as its
            // parameter. The text shorts stay 0 because paintRow draws these rows from
            // GameData.tileTable instead.
            if (titleId == 13) {
               if (GameData.levelCount <= 0) {
                  GameData.checkLevel(10);
               }

               short[] rows = new short[8 + GameData.levelCount * 4];
               System.arraycopy(sequence, 0, rows, 0, 8);
               sequence = null;

               for (int i = 0; i < GameData.levelCount; i++) {
                  int row = 8 + i * 4;
                  rows[row + 1] = 12;
                  rows[row + 2] = (short) GameData.slotValue(i);
               }

               sequence = rows;
               sequence[5] = (short) GameData.levelCount;
            }

            // Screen 1's title is chosen from conditions 4 and then 3, falling back to 67.
            if (screen == 1) {
               if (!this.conditionMet(4)) {
                  if (!this.conditionMet(3)) {
                     sequence[2] = 67;
                  } else {
                     sequence[2] = 48;
                  }
               } else {
                  sequence[2] = 73;
               }
            }

            // Returning to screen 0 drops the loaded score tables, names and scores together.
            if (screen == 0 && GameData.highScores != null) {
               GameData.highNames = null;
               GameData.highScores = null;
               return true;
            }
            break;
         case 1:
            // Screen 14 shows the score table: it is loaded through checkLevel(6) when absent, and
            // the title is set to 101.
            if (screen == 14) {
               if (this.conditionMet(6) && GameData.highScores == null) {
                  GameData.checkLevel(6);
               }

               if (this.conditionMet(6)) {
                  sequence[2] = 101;
                  return true;
               }
            }
            break;
         case 2:
         case 3: {
            // Screen 20 is the countdown. FontRenderer slot 0 gets its length in whole seconds
            // (header short 7 / 1000, so 5000 gives 5). Entry 0's first short and the starting row
            // both depend on muted.
            if (screen == 20) {
               sequence[2] = 253;
               GameData.checkLevel(7);
               FontRenderer.setNumber(0, sequence[7] / 1000);
               if (!GameData.muted) {
                  sequence[8] = 5;
                  selected = 2;
               } else {
                  sequence[8] = 6;
                  selected = 1;
               }
            } else if (screen == 15) {
               sequence[2] = 254;
               if (GameData.reversed) {
                  sequence[8] = 233;
               }
            } else if (screen == 48 && !this.conditionMet(6)) {
               sequence[8] = 261;
            }

            // The text box sits below a header strip twice images[18]'s height and leaves one line
            // free at the bottom.
            int height = MenuScreen.images[18].getHeight();
            if (!flagged) {
               MenuScreen.setup(
                  false, 4, height << 1, GameData.screenWidth - 8, GameData.screenHeight - (height << 1) - GameData.font.lineHeight, sequence[8]
               );
               return true;
            }

            MenuScreen.setup(
               true, 4, height << 1, GameData.screenWidth - 8, GameData.screenHeight - (height << 1) - GameData.font.lineHeight, -1
            );
            break;
         }
         case 4: {
            // The page image index runs from 31 for page 1. With a 320-pixel screen and a
            // 100-pixel image, top is 320 - 200 = 120, and the text area starts at 220 and is 100
            // minus one line high. If two image heights do not fit, top becomes one line and the
            // box takes whatever height is left.
            int image = 31 + GameData.currentPage - 1;
            if (MenuScreen.images[image] != null) {
               int height = MenuScreen.images[image].getHeight();
               int margin = GameData.font.lineHeight >> 1;
               int top = GameData.screenHeight - height - height;
               int boxHeight;
               if (top < 0) {
                  top = GameData.font.lineHeight;
                  boxHeight = GameData.screenHeight - top - height;
               } else {
                  boxHeight = height;
               }

               int textHeight = boxHeight - GameData.font.lineHeight;
               MenuScreen.setup(
                  false, margin, top + height, GameData.screenWidth - (margin << 1), textHeight, 139 + (GameData.currentPage - 1)
               );
               return true;
            }

            // Not ready yet: layoutPending stays set, and update retries on the next tick.
            return false;
         }
         // Layout 52: a box half the screen tall whose content id is the assets' current tile
         // frame. For frame 239, the matching row's command and parameter are both set to
         // Assets.hoverIndex.
         case 52: {
            int boxHeight = GameData.screenHeight >> 1;
            int tile = GameData.assets.getTileFrame();
            int offset = Assets.cellHeight;
            if (tile == 239) {
               for (int i = 0; i < sequence[5]; i++) {
                  int row = 8 + i * 4;
                  if (239 == sequence[row]) {
                     sequence[row + 1] = (short) Assets.hoverIndex;
                     sequence[row + 2] = (short) Assets.hoverIndex;
                     break;
                  }
               }
            }

            MenuScreen.setup(false, 4, (GameData.screenHeight - boxHeight >> 1) + 4 + offset, GameData.screenWidth - 8, boxHeight - 8 - offset, tile);
            return true;
         }
         default:
            break;
      }

      return true;
   }

   /**
    * Draws the background and title for a layout into the given rectangle. paint calls it for the
    * whole screen, and paintRow calls it for a single row during a partial redraw. Anchor 20 is
    * Graphics.TOP | Graphics.LEFT. Expressions like screenWidth - w >> 1 centre an item because >>
    * binds more loosely than -; for example, (240 - 100) >> 1 = 70.
    */
   public static void paintBackground(Graphics g, int layout, int screen, int title, int x, int y, int width, int height) {
      int top = MenuScreen.images[18].getHeight();
      switch (layout) {
         case 0:
            g.setClip(x, y, width, height);
            // In game mode 1, images[41] is centred on the screen and images[42] is centred in the
            // lower half. Other modes use GameData.drawBackground.
            if (GameData.gameMode == 1) {
               g.drawImage(
                  MenuScreen.images[41],
                  GameData.screenWidth - MenuScreen.images[41].getWidth() >> 1,
                  GameData.screenHeight - MenuScreen.images[41].getHeight() >> 1,
                  20
               );
               g.drawImage(
                  MenuScreen.images[42],
                  GameData.screenWidth - MenuScreen.images[42].getWidth() >> 1,
                  (GameData.screenHeight >> 1)
                     + ((GameData.screenHeight >> 1) - MenuScreen.images[42].getHeight() >> 1),
                  20
               );
            } else {
               GameData.drawBackground(g, x, y, width, height);
            }

            if (title != -1) {
               // Mode 1 puts the title one line above images[42]. That strip is clipped and
               // refilled with the top rows of images[42], then the clip is reset before the text
               // is drawn in black.
               if (GameData.gameMode == 1) {
                  g.setClip(
                     0,
                     (GameData.screenHeight >> 1)
                           + ((GameData.screenHeight >> 1) - MenuScreen.images[42].getHeight() >> 1)
                        - GameData.font.lineHeight,
                     GameData.screenWidth,
                     GameData.font.lineHeight
                  );
                  g.drawImage(
                     MenuScreen.images[42],
                     GameData.screenWidth - MenuScreen.images[42].getWidth() >> 1,
                     (GameData.screenHeight >> 1)
                           + ((GameData.screenHeight >> 1) - MenuScreen.images[42].getHeight() >> 1)
                        - GameData.font.lineHeight,
                     20
                  );
                  g.setColor(0);
                  g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                  GameData.font.drawAligned(
                     g,
                     GameData.screenWidth - GameData.font.getTextWidth(title) >> 1,
                     (GameData.screenHeight >> 1)
                           + ((GameData.screenHeight >> 1) - MenuScreen.images[42].getHeight() >> 1)
                        - GameData.font.lineHeight,
                     title
                  );
                  return;
               }

               GameData.font.drawAligned(g, GameData.screenWidth - GameData.font.getTextWidth(title) >> 1, top, title);
               return;
            }
            break;
         case 1:
         case 2:
         case 3:
         case 6:
         case 50:
            GameData.drawBackground(g, x, y, width, height);
            if (layout == 6) {
               GameData.font.drawAligned(g, GameData.screenWidth - GameData.font.getTextWidth(title) >> 1, top, title);
            }

            // Layout 1 titles sit just under images[18]. On screen 14, two half-size pieces of
            // images[3] are drawn a line and a half lower, at the left and right edges.
            if (layout == 1 && title > 0) {
               int titleY = MenuScreen.images[18].getHeight();
               GameData.font.drawAligned(g, GameData.screenWidth - GameData.font.getTextWidth(title) >> 1, titleY, title);
               if (screen == 14) {
                  int arrowY = titleY + ((GameData.font.lineHeight >> 1) + GameData.font.lineHeight);
                  int arrowWidth = MenuScreen.images[3].getWidth() >> 1;
                  int arrowHeight = MenuScreen.images[3].getHeight() >> 1;
                  MenuScreen.drawClipped(
                     g, MenuScreen.images[3], arrowWidth, arrowY + (GameData.font.lineHeight - arrowHeight >> 1), arrowWidth, arrowHeight, arrowWidth, 0
                  );
                  MenuScreen.drawClipped(
                     g,
                     MenuScreen.images[3],
                     GameData.screenWidth - (arrowWidth << 1),
                     arrowY + (GameData.font.lineHeight - arrowHeight >> 1),
                     arrowWidth,
                     arrowHeight,
                     0,
                     0
                  );
               }
            }
            break;
         // Layout 5 is a full white screen (0xFFFFFF) with images[title] centred, so title is an
         // image index here. Except on screen 28, text 1 is drawn two lines above the bottom. When
         // that text is wider than the screen, it is drawn with alignment 1 at the centre x, one
         // line higher.
         case 5:
            g.setColor(16777215);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.drawImage(
               MenuScreen.images[title],
               GameData.screenWidth - MenuScreen.images[title].getWidth() >> 1,
               GameData.screenHeight - MenuScreen.images[title].getHeight() >> 1,
               20
            );
            if (screen != 28) {
               if (GameData.font.getTextWidth(1) > GameData.screenWidth) {
                  GameData.font.pushAlignment(1);
                  GameData.font.drawAligned(
                     g, GameData.screenWidth >> 1, GameData.screenHeight - (GameData.font.lineHeight << 1) - GameData.font.lineHeight, 1
                  );
                  GameData.font.popAlignment();
                  return;
               }

               GameData.font.drawAligned(
                  g,
                  (GameData.screenWidth >> 1) - (GameData.font.getTextWidth(1) >> 1),
                  GameData.screenHeight - (GameData.font.lineHeight << 1),
                  1
               );
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws one row, or the whole content for single-row layouts, of the loaded record. row is the
    * position on screen, index the row in sequence and count the row total, and highlighted marks
    * the selection.
    */
   public void paintRow(Graphics g, int layout, int screen, int title, int text, boolean highlighted, int row, int index, int count) {
      int top = MenuScreen.images[18].getHeight();
      switch (layout) {
         // The layout 0 list block is centred vertically, or centred in the lower half in mode 1.
         // Its height counts at most visibleCount rows: for example, 8 rows of 13 pixels on a
         // 320-pixel screen start at (320 - 104) / 2 = 108.
         case 0: {
            int lineHeight = GameData.font.lineHeight;
            int listHeight;
            if (visibleCount < count) {
               listHeight = visibleCount * lineHeight;
            } else {
               listHeight = count * lineHeight;
            }

            int textWidth = GameData.font.getTextWidth(text);
            if (title == 13) {
               textWidth = GameData.font.measureIndexed(GameData.tileTable[index][0]);
            }

            int x = GameData.screenWidth - textWidth >> 1;
            int y;
            if (GameData.gameMode != 1) {
               y = (GameData.screenHeight - listHeight >> 1) + row * lineHeight;
            } else {
               y = (GameData.screenHeight >> 1)
                  + ((GameData.screenHeight >> 1) - listHeight >> 1)
                  + row * lineHeight;
            }

            // images[2] goes above the first visible row when rows are hidden above it, and
            // images[1] goes below the last visible row when rows are hidden below.
            if (row == 0 && index != 0 && MenuScreen.images[2] != null) {
               g.drawImage(MenuScreen.images[2], GameData.screenWidth - MenuScreen.images[2].getWidth() >> 1, y - MenuScreen.images[2].getHeight(), 20);
            }

            if (row == visibleCount - 1 && index != count - 1 && MenuScreen.images[1] != null) {
               g.drawImage(MenuScreen.images[1], GameData.screenWidth - MenuScreen.images[1].getWidth() >> 1, y + lineHeight, 20);
            }

            // During a partial redraw, the background under this row is restored first, which
            // clears an old highlight.
            if (partialRedraw) {
               paintBackground(g, layout, screen, title, x, y, textWidth, GameData.font.lineHeight);
            }

            if (highlighted && title != 13) {
               g.setColor(8912896);
               g.fillRect(x, y, textWidth, GameData.font.lineHeight);
            }

            // Title 13 rows draw GameData.tileTable[index][0] measured with measureIndexed instead
            // of a text id, and they get their own highlight box.
            if (title == 13) {
               int tileX = GameData.screenWidth - GameData.font.measureIndexed(GameData.tileTable[index][0]) >> 1;
               if (highlighted) {
                  g.setColor(8912896);
                  g.fillRect(tileX, y, GameData.font.measureIndexed(GameData.tileTable[index][0]), GameData.font.lineHeight);
               }

               GameData.font.drawAligned(g, tileX, y, GameData.tileTable[index][0]);
               return;
            }

            GameData.font.drawAligned(g, x, y, text);
            return;
         }
         // Single detail view. The text id is centred under images[18], a line and a half lower on
         // layout 1, with FontRenderer slot 0 holding selected. A negative id draws lineBuffer
         // instead.
         case 1:
         case 2: {
            int xCenter = GameData.screenWidth >> 1;
            int y = MenuScreen.images[18].getHeight();
            if (layout == 1) {
               y += GameData.font.lineHeight + (GameData.font.lineHeight >> 1);
            }

            if (text >= 0) {
               FontRenderer.setNumber(0, selected);
               GameData.font.drawAligned(g, xCenter - (GameData.font.getTextWidth(text) >> 1), y, text);
            } else {
               GameData.font.drawAlignedBuffer(g, 20, y, lineBuffer);
            }

            // Screen 14 lists five name and score lines for table selected. maxChars is how many
            // 'W' widths fit between the name start and the score. With screenWidth 240, a
            // 30-pixel score and a 10-pixel W, it is (240 - 40 - 30 - 10) / 10 = 16, and longer
            // names are cut to that length and get '...' appended.
            if (14 == screen && selected >= 0) {
               for (int j = 0; j < 5; j++) {
                  textBuf.setLength(0);
                  textBuf.append(GameData.highScores[selected][j]);
                  y += GameData.font.lineHeight;
                  lineBuffer.setLength(0);
                  lineBuffer.append(GameData.highNames[selected][j]);
                  int maxChars = (GameData.screenWidth - 40 - GameData.font.measureWidth(textBuf) - GameData.font.charWidth('W')) / GameData.font.charWidth('W');
                  if (lineBuffer.length() > maxChars) {
                     lineBuffer.setLength(maxChars);
                     lineBuffer.append("...");
                  }

                  GameData.font.drawLines(g, 20, y, GameData.screenWidth, lineBuffer, 0);
                  GameData.font.drawAlignedBuffer(g, GameData.screenWidth - 4 - GameData.font.measureWidth(textBuf), y, textBuf);
               }
            }
            break;
         }
         case 3:
            GameData.font.drawAligned(g, GameData.screenWidth - GameData.font.getTextWidth(text) >> 1, top, text);
            return;
         // Layout 4 page: a black fill, the page image at the same top position prepareLayout
         // used, then the MenuScreen text.
         case 4: {
            g.setColor(0);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            int image = 31 + GameData.currentPage - 1;
            int height = MenuScreen.images[image].getHeight();
            int y = GameData.screenHeight - height - height;
            if (y < 0) {
               y = GameData.font.lineHeight;
            }

            g.drawImage(MenuScreen.images[image], GameData.screenWidth / 2 - MenuScreen.images[image].getWidth() / 2, y, 20);
            MenuScreen.paintMenu(g);
            return;
         }
         // Layout 6 places rows downward from twice the images[18] height, by their index. Odd
         // rows are field boxes for textBuffers[(index - 1) >> 1], so index 1 is field 0 and index
         // 3 is field 1. Even rows are labels, hidden while redrawFieldsOnly is set.
         case 6: {
            int y = (top << 1) + GameData.font.lineHeight * row;
            if ((index & 1) != 0) {
               g.setColor(16777215);
               g.drawRect(5, y, GameData.screenWidth - 10, GameData.font.lineHeight);
               int field = index - 1 >> 1;
               if (highlighted) {
                  g.setColor(0);
                  g.fillRect(6, y + 1, GameData.screenWidth - 12, GameData.font.lineHeight - 2);
                  // The cursor is drawn while MenuScreen.blinkState is on. When MenuScreen.lastKey
                  // is not -1 it covers the last character; otherwise it is a 1-pixel bar just
                  // after the text.
                  if (MenuScreen.blinkState) {
                     g.setColor(16777215);
                     int cursorX = GameData.font.measureWidth(textBuffers[field]);
                     int cursorWidth;
                     if (cursorX > 0) {
                        cursorWidth = GameData.font.charWidth(textBuffers[field].charAt(textBuffers[field].length() - 1));
                     } else {
                        cursorWidth = 0;
                     }

                     if (MenuScreen.lastKey != -1) {
                        cursorX -= cursorWidth;
                     }

                     if (MenuScreen.lastKey == -1) {
                        cursorWidth = 1;
                     }

                     g.fillRect(10 + cursorX, y + 1, cursorWidth, GameData.font.lineHeight - 2);
                  }
               }

               GameData.font.drawAlignedBuffer(g, 10, y, textBuffers[field]);
               break;
            }

            if (text > 0 && !redrawFieldsOnly) {
               GameData.font.drawAligned(g, 5, y, text);
               return;
            }
            break;
         }
         // Layout 53 rows start a quarter of the way down the screen, eight pixels higher when
         // levelOver is set. Above them goes step caption 194 + stepCount - 1 when it falls in
         // 194..223, that is steps 1 to 30. When levelOver is not set, a line of text 163 follows,
         // with Assets.livesLeft in slot 0.
         case 53: {
            int lineHeight = GameData.font.lineHeight;
            int textWidth = GameData.font.getTextWidth(text);
            int x = GameData.screenWidth - textWidth >> 1;
            int y;
            if (!GameData.levelOver) {
               y = (GameData.screenHeight >> 2) + (row + 1) * lineHeight - 2;
            } else {
               y = (GameData.screenHeight >> 2) + (row + 1) * lineHeight - 10;
            }

            int currentStep = GameData.stepCount;
            if (partialRedraw) {
               paintBackground(g, layout, screen, title, x, y, textWidth, GameData.font.lineHeight);
            }

            if (highlighted) {
               g.setColor(8912896);
               g.fillRect(x, y, textWidth, GameData.font.lineHeight);
            }

            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            GameData.font.drawAligned(g, x, y, text);
            int stepTitle = 194 + (currentStep - 1);
            int stepY = (GameData.screenHeight >> 4) + (GameData.font.lineHeight >> 2);
            if (stepTitle >= 194 && stepTitle < 224) {
               int stepX = GameData.screenWidth - GameData.font.getTextWidth(stepTitle) >> 1;
               GameData.font.drawAligned(g, stepX, stepY, stepTitle);
            }

            if (!GameData.levelOver) {
               int livesY = stepY + GameData.font.lineHeight;
               textBuf.setLength(0);
               FontRenderer.setNumber(0, Assets.livesLeft);
               textBuf.append(GameData.font.getDecodedText(163));
               int livesX = GameData.screenWidth - GameData.font.measureWidth(textBuf) >> 1;
               GameData.font.drawAlignedBuffer(g, livesX, livesY, textBuf);
               return;
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Draws only when renderState is 1, a record is loaded, no layout is pending and dirty is set.
    * Afterwards dirty and partialRedraw are cleared; the layout 56 animation clears them itself before
    * returning early. When nothing is drawn, a renderState other than 1 is replaced by -1.
    */
   public final void paint(Graphics g) {
      // First paint after a load: force a full redraw and drop the partial-redraw flags left from
      // the previous record.
      if (firstFrame) {
         firstFrame = false;
         dirty = true;
         partialRedraw = false;
         redrawFieldsOnly = false;
      }

      if (GameData.renderState == 1 && sequence != null && !this.layoutPending && dirty) {
         short screen = sequence[0];
         short layout = sequence[1];
         short title = sequence[2];
         short count = sequence[5];
         if (!partialRedraw && !redrawFieldsOnly) {
            paintBackground(g, layout, screen, title, 0, 0, GameData.screenWidth, GameData.screenHeight);
         }

         int row = 0;
         switch (layout) {
            // Draws rows scrollOffset to scrollOffset + visibleCount - 1. With partialRedraw set, only
            // the current and previous selections are painted, but row still advances so those two
            // land in the right places.
            case 0:
               for (int index = scrollOffset; index < count && index < scrollOffset + visibleCount; index++) {
                  if (!partialRedraw || index == selected || index == previousSelected) {
                     this.paintRow(g, layout, screen, title, sequence[8 + index * 4], index == selected, row, index, count);
                  }

                  row++;
               }
               break;
            // Single-row layouts pass the selected row's command short as the title and its first
            // short as the text.
            case 1:
            case 4:
               this.paintRow(g, layout, screen, sequence[8 + selected * 4 + 1], sequence[8 + selected * 4], true, 0, selected, count);
               break;
            case 2:
            case 3: {
               int top = MenuScreen.images[18].getHeight();
               if (title >= 0) {
                  GameData.font.drawAligned(g, GameData.screenWidth - GameData.font.getTextWidth(title) >> 1, top, title);
               }

               MenuScreen.paintMenu(g);
               break;
            }
            // Here row is the index itself, not a count from scrollOffset, and the highlight goes
            // to the field row after the selected label.
            case 6:
               for (int index = scrollOffset; index < count && index < scrollOffset + visibleCount; index++) {
                  this.paintRow(g, layout, screen, title, sequence[8 + index * 4], index == selected + 1, index, index, sequence[5]);
               }

               MenuScreen.paintMenu(g);
               break;
            // Level picker grid: 2 rows by 3 cells, each 52 wide, with gaps of spacing =
            // (screenWidth - 156) / 5. With screenWidth 240, spacing is 16 and the cells start at
            // x = 16, 100 and 184.
            case 50: {
               int quarter = GameData.screenHeight >> 2;
               int gap = (quarter - 3 * GameData.font.lineHeight) / 3;
               int arrowHeight = MenuScreen.images[3].getHeight() >> 1;
               int arrowWidth = MenuScreen.images[3].getWidth() >> 1;
               int top = MenuScreen.images[18].getHeight();
               int spacing = (GameData.screenWidth - 156) / 5;
               MenuScreen.drawClipped(g, MenuScreen.images[3], 0, 58 + top, arrowWidth, arrowHeight, arrowWidth, 0);
               MenuScreen.drawClipped(g, MenuScreen.images[3], GameData.screenWidth - arrowWidth, 58 + top, arrowWidth, arrowHeight, 0, 0);
               int level = -1;
               int eighth = quarter >> 2;

               for (int gridRow = 1; gridRow <= 2; gridRow++) {
                  for (int gridCol = 1; gridCol <= 3; gridCol++) {
                     int cellY = top + gridRow * 2 + (gridRow - 1) * (56 + top);
                     int slot = (gridRow - 1) * 3 + gridCol;
                     int cellX = gridCol * spacing + (gridCol - 1) * (52 + spacing);
                     // the middle cell of the second row shows the best time instead of a level
                     if (slot != 5) {
                        if (slot == 6) {
                           slot = 5;
                        }
                     } else {
                        slot = 0;
                     }

                     // Level numbers for group g are (g-1)*5 + 1..3 on the top row and (g-1)*5 + 4
                     // and + 5 on the bottom row, the last after the decrement; group 2 shows 6,
                     // 7, 8 and 9, 10. Each cell is framed twice when its slot equals cursorCol.
                     // It is covered with images[43] when levelGroup is beyond unlockedGroups.
                     if (slot != 0) {
                        int levelNumber = (GameData.levelGroup - 1) * 5 + (gridCol + (gridRow - 1) * 3);
                        if (gridRow == 2 && gridCol == 3) {
                           levelNumber--;
                        }

                        Image image = MenuScreen.images[45 + (levelNumber - 1)];
                        g.drawImage(image, cellX, cellY + (54 - image.getHeight() >> 1), 20);
                        if (slot == GameData.cursorCol) {
                           g.setColor(11579392);
                           g.drawRect(cellX - 1, cellY - 1, image.getWidth() + 2, 54);
                           g.drawRect(cellX - 2, cellY - 2, image.getWidth() + 4, 56);
                        }

                        if (GameData.levelGroup > GameData.unlockedGroups) {
                           g.drawImage(MenuScreen.images[43], cellX, cellY, 20);
                        }
                     } else if (GameData.cursorCol > 0) {
                        int labelX = (GameData.screenWidth - GameData.font.getTextWidth(104) >> 1) + 2;
                        GameData.font.drawAligned(g, labelX, cellY + (gap << 1), 104);
                        StringBuffer time = new StringBuffer();
                        level = (GameData.levelGroup - 1) * 5 + GameData.cursorCol;
                        if (GameData.bestTimes[level - 1] != 1000) {
                           formatTime(time, GameData.bestTimes[level - 1]);
                        } else {
                           time.append("-- : --");
                        }

                        int timeX = (GameData.screenWidth - GameData.font.measureWidth(time) >> 1) + 2;
                        GameData.font.drawAlignedBuffer(g, timeX, cellY + 3 * gap + GameData.font.lineHeight, time);
                     }
                  }
               }

               // Group caption: text 98, a space and levelGroup, centred together with room for
               // two arrow widths on each side.
               int groupY = (quarter << 1) + 3 * eighth + gap - arrowHeight;
               StringBuffer group = new StringBuffer();
               group.append(new StringBuffer().append(GameData.font.getDecodedText(98)).append(" ").append(GameData.levelGroup).toString());
               int groupX = (GameData.screenWidth - (GameData.font.measureWidth(group) + (arrowWidth << 2)) >> 1) + (arrowWidth << 1);
               GameData.font.drawAlignedBuffer(g, groupX, groupY, group);
               GameData.font.measureWidth(group);
               int stepY = groupY + (gap + GameData.font.lineHeight);
               int stepTitle = 194 + (level - 1);
               if (stepTitle >= 194 && stepTitle < 224) {
                  int stepX = GameData.screenWidth - GameData.font.getTextWidth(stepTitle) >> 1;
                  GameData.font.drawAligned(g, stepX, stepY, stepTitle);
               }

               // Mode row: currentIcon sits between pieces of images[3] on each side. arrowFrame
               // picks a different source row when selected is 1, and a frame is also drawn around
               // the whole row in that case.
               int arrowFrame;
               if (selected != 1) {
                  arrowFrame = arrowHeight;
               } else {
                  arrowFrame = 0;
               }

               int modeX = GameData.screenWidth - (GameData.font.getTextWidth(GameData.currentIcon) + (arrowWidth << 2)) >> 1;
               int modeY = stepY + (gap + GameData.font.lineHeight);
               MenuScreen.drawClipped(
                  g, MenuScreen.images[3], modeX, modeY + (GameData.font.lineHeight - arrowHeight >> 1), arrowWidth, arrowHeight, arrowWidth, arrowFrame
               );
               if (selected == 1) {
                  g.setColor(11579392);
                  g.drawRect(
                     modeX - 2,
                     modeY - 1,
                     GameData.font.getTextWidth(GameData.currentIcon) + (arrowWidth << 1) + arrowWidth + arrowWidth + 2,
                     GameData.font.lineHeight + 2
                  );
               }

               int modeTextX = modeX + (arrowWidth << 1);
               GameData.font.drawAligned(g, modeTextX, modeY, GameData.currentIcon);
               int rightArrowX = modeTextX + (GameData.font.getTextWidth(GameData.currentIcon) + arrowWidth);
               MenuScreen.drawClipped(
                  g, MenuScreen.images[3], rightArrowX, modeY + (GameData.font.lineHeight - arrowHeight >> 1), arrowWidth, arrowHeight, 0, arrowFrame
               );
               break;
            }
            // Progress map: a marker at each finished step, with the current one blinking. A group
            // marker is added for each full group of five passed (stepCount above 5, 10, and so on
            // up to 30), placed from positions 60 onward.
            case 51: {
               g.drawImage(MenuScreen.images[26], 0, 0, 20);

               for (int i = 0; i < GameData.stepCount - 1; i++) {
                  g.drawImage(MenuScreen.images[29], positions[i << 1], positions[(i << 1) + 1], 20);
               }

               // blinkCounter counts down from 10 to 0, so blinkOn flips every eleventh paint.
               if (blinkCounter == 0) {
                  blinkCounter = 10;
                  blinkOn = !blinkOn;
               } else {
                  blinkCounter--;
               }

               if (blinkOn) {
                  g.drawImage(
                     MenuScreen.images[29], positions[GameData.stepCount - 1 << 1], positions[(GameData.stepCount - 1 << 1) + 1], 20
                  );
               }

               for (int i = 1; i <= 6 && GameData.stepCount > i * 5; i++) {
                  Image image = GROUP_MARKER_KINDS[i - 1] != 1 ? MenuScreen.images[27] : MenuScreen.images[28];
                  int markerIndex = 60 + 2 * (i - 1);
                  g.drawImage(image, positions[markerIndex], positions[markerIndex + 1], 20);
               }
               break;
            }
            // Layout 52 box, clipped to the centred box, or from below images[17] down when
            // Assets.musicOn is set. The content depends on the tile frame: a strip of images[25]
            // for 119, and fixed tile rows for 107 and 117. GameData.drawBanner handles 225 and
            // 226. Any other frame uses the sequence row whose first short equals the frame.
            case 52: {
               int boxHeight = GameData.screenHeight >> 1;
               int boxWidth = GameData.screenWidth - 8;
               if (Assets.musicOn) {
                  g.setClip(GameData.screenWidth - boxWidth >> 1, MenuScreen.images[17].getHeight(), boxWidth, GameData.screenHeight - MenuScreen.images[17].getHeight());
               } else {
                  g.setClip(GameData.screenWidth - boxWidth >> 1, GameData.screenHeight - boxHeight >> 1, boxWidth, boxHeight);
               }

               g.drawImage(MenuScreen.images[30], 0, 0, 20);
               int tile = GameData.assets.getTileFrame();
               if (tile == 119) {
                  int y = GameData.screenHeight - boxHeight >> 1;
                  int x = GameData.screenWidth - GameData.assets.tileWidth >> 1;
                  MenuScreen.drawClipped(
                     g, MenuScreen.images[25], x, y, GameData.assets.tileWidth, Assets.cellHeight + 4, 7 * GameData.assets.tileWidth, 0
                  );
               } else if (tile == 107) {
                  int x = (GameData.screenWidth >> 1) - (Assets.cellWidth << 2) + (Assets.cellWidth >> 1);
                  int y = (GameData.screenHeight - boxHeight >> 1) + 4;
                  GameData.assets.drawTile(g, x, y, 52, true);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 64, true);
                  x += Assets.cellWidth + (Assets.cellWidth >> 1);
                  GameData.assets.drawTile(g, x, y, 49, true);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 46, true);
                  x += Assets.cellWidth + (Assets.cellWidth >> 1);
                  GameData.assets.drawTile(g, x, y, 60, true);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 65, true);
               } else if (tile == 117) {
                  // Assets.active is forced on for these tiles and restored afterwards, so the
                  // change does not carry into later drawing.
                  boolean wasActive = Assets.active;
                  Assets.active = true;
                  int y = (GameData.screenHeight - boxHeight >> 1) + 4;
                  int x = (GameData.screenWidth >> 1) - (Assets.cellWidth << 1) - (Assets.cellWidth >> 1);
                  GameData.assets.drawTile(g, x, y, 10, false);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 1, false);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 19, false);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 28, false);
                  x += Assets.cellWidth;
                  GameData.assets.drawTile(g, x, y, 51, false);
                  Assets.active = wasActive;
               } else if (tile == 225 || tile == 226) {
                  GameData.drawBanner(g, tile == 225, (GameData.screenHeight - boxHeight >> 1) + 4);
               } else {
                  // The search starts at row 1. A row whose second short is 0 or less shows one
                  // centred tile. A row with both shorts positive shows two tiles, offset three
                  // quarters of a cell to each side.
                  for (int i = 1; i < count; i++) {
                     int entry = 8 + i * 4;
                     if (sequence[entry] != tile) {
                        continue;
                     }

                     short first = sequence[entry + 1];
                     short second = sequence[entry + 2];
                     if (first > 0 && second <= 0) {
                        GameData.assets.drawTile(
                           g, GameData.screenWidth - Assets.cellWidth >> 1, (GameData.screenHeight - boxHeight >> 1) + 4, first, true
                        );
                        break;
                     }

                     if (first > 0 && second > 0) {
                        GameData.assets.drawTile(
                           g,
                           (GameData.screenWidth - Assets.cellWidth >> 1) - Assets.cellWidth + (Assets.cellWidth >> 2),
                           (GameData.screenHeight - boxHeight >> 1) + 4,
                           first,
                           true
                        );
                        GameData.assets.drawTile(
                           g,
                           (GameData.screenWidth - Assets.cellWidth >> 1) + Assets.cellWidth - (Assets.cellWidth >> 2),
                           (GameData.screenHeight - boxHeight >> 1) + 4,
                           second,
                           true
                        );
                     }
                     break;
                  }
               }

               g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
               MenuScreen.paintMenu(g);
               break;
            }
            // Layout 53 redraws the board through the assets and lists rows from index 0.
            // scrollOffset is reset here, and the loop allows up to visibleCount + 2 rows.
            case 53: {
               int top = MenuScreen.images[18].getHeight();
               g.drawImage(MenuScreen.images[30], 0, top, 20);
               GameData.assets.hudDirty = true;
               GameData.assets.paintMenu(g);
               scrollOffset = 0;

               for (int index = scrollOffset; index < count && index <= scrollOffset + visibleCount + 1; index++) {
                  this.paintRow(g, layout, screen, title, sequence[8 + index * 4], index == selected, row, index, count);
                  row++;
               }
               break;
            }
            // Level result. With levelOver set, the best time and this run's time appear at once
            // and counter jumps to 3. Otherwise scores 0, 1 and 2 rise by 100 per paint toward
            // Assets.totalScore, Assets.levelScore and their sum, one at a time, with counter naming
            // the one that is rising. Each break ends that paint early, so the lines below wait
            // until their turn.
            case 55: {
               GameData.drawBackground(g, 0, 0, GameData.screenWidth, GameData.screenHeight);
               int boxWidth = GameData.screenWidth - 30;
               int boxHeight = GameData.screenWidth >> 1;
               int leftX = (GameData.screenWidth - boxWidth >> 1) + 2;
               int topY = (GameData.screenHeight - boxHeight >> 1) + 2;
               textBuf.setLength(0);
               // The caption pairs text 126 with step text 194 + stepCount - 2, which is the step
               // before the current stepCount, since command 54 has already advanced it.
               textBuf.append(GameData.font.getDecodedText(126) + GameData.font.getDecodedText(194 + (GameData.stepCount - 1) - 1));
               GameData.font.drawAlignedBuffer(g, leftX, topY, textBuf);
               if (GameData.levelOver) {
                  textBuf.setLength(0);
                  if (GameData.newRecord) {
                     textBuf.append(GameData.font.getDecodedText(250) + " ");
                     GameData.font.drawAligned(
                        g,
                        GameData.screenWidth - GameData.font.getTextWidth(252) >> 1,
                        topY + (GameData.font.lineHeight << 2) - (GameData.font.lineHeight >> 1),
                        252
                     );
                  } else {
                     textBuf.append(GameData.font.getDecodedText(249) + " ");
                  }

                  // The best time shown is the stored one, or on a new record the previous best
                  // kept in GameData.oldBest; a value of 1000 in either case shows '-- : --'. Text
                  // 252 is drawn as well on a new record.
                  if (GameData.bestTimes[GameData.stepCount - 1 - 1] != 1000 && (!GameData.newRecord || GameData.oldBest != 1000)) {
                     if (!GameData.newRecord) {
                        formatTime(textBuf, GameData.bestTimes[GameData.stepCount - 1 - 1]);
                     } else {
                        formatTime(textBuf, GameData.oldBest);
                     }
                  } else {
                     textBuf.append("-- : --");
                  }

                  GameData.font.drawAlignedBuffer(g, leftX, topY + GameData.font.lineHeight * 1, textBuf);
                  textBuf.setLength(0);
                  textBuf.append(GameData.font.getDecodedText(251) + " ");
                  formatTime(textBuf, Assets.timeLeft);
                  GameData.font.drawAlignedBuffer(g, leftX, topY + (GameData.font.lineHeight << 1), textBuf);
                  counter = 3;
               } else {
                  textBuf.setLength(0);
                  textBuf.append(GameData.font.getDecodedText(153) + scores[0]);
                  GameData.font.drawAlignedBuffer(g, leftX, topY + GameData.font.lineHeight * 1, textBuf);
                  if (counter == 0) {
                     if (scores[0] >= Assets.totalScore) {
                        scores[0] = Assets.totalScore;
                        counter = 1;
                        break;
                     }

                     scores[0] += 100;
                     break;
                  }

                  textBuf.setLength(0);
                  textBuf.append(GameData.font.getDecodedText(154) + scores[1]);
                  GameData.font.drawAlignedBuffer(g, leftX, topY + (GameData.font.lineHeight << 1), textBuf);
                  if (counter == 1) {
                     if (scores[1] >= Assets.levelScore) {
                        scores[1] = Assets.levelScore;
                        counter = 2;
                        break;
                     }

                     scores[1] += 100;
                     break;
                  }

                  textBuf.setLength(0);
                  textBuf.append(GameData.font.getDecodedText(155) + scores[2]);
                  GameData.font.drawAlignedBuffer(g, leftX, topY + GameData.font.lineHeight * 3, textBuf);
                  if (counter == 2) {
                     if (scores[2] >= Assets.totalScore + Assets.levelScore) {
                        scores[2] = Assets.totalScore + Assets.levelScore;
                        counter = 3;
                        break;
                     }

                     scores[2] += 100;
                     break;
                  }
               }

               // All counters are done: they are pinned to their targets, counter is set to 6 so
               // command 46 will proceed, and text 1 blinks every seventh paint.
               if (counter >= 3) {
                  scores[0] = Assets.totalScore;
                  scores[1] = Assets.levelScore;
                  scores[2] = Assets.totalScore + Assets.levelScore;
                  counter = 6;
                  this.frame++;
                  if (this.frame >= 7) {
                     this.flashOn = !this.flashOn;
                     this.frame = 0;
                  }

                  if (this.flashOn) {
                     if (GameData.font.getTextWidth(1) > GameData.screenWidth) {
                        GameData.font.pushAlignment(1);
                        GameData.font.drawAligned(g, GameData.screenWidth >> 1, topY + GameData.font.lineHeight * 5, 1);
                        GameData.font.popAlignment();
                        break;
                     }

                     GameData.font.drawAligned(g, (GameData.screenWidth >> 1) - (GameData.font.getTextWidth(1) >> 1), topY + GameData.font.lineHeight * 5, 1);
                  }
               }
               break;
            }
            // Group summary after every fifth step. With lastStep = stepCount - 1, the five steps
            // run from lastStep - 4; for stepCount 11 that is steps 6 to 10, shown as
            // moveScores[5..8] plus Assets.levelScore for the fifth. Each paint raises only
            // scores[counter] by 100 and returns, and counter 5 raises the total. At counter 6,
            // text 166 blinks while reversed is off and currentPage is at most 6.
            case 56: {
               g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
               GameData.drawBackground(g, 0, 0, GameData.screenWidth, GameData.screenHeight);
               int boxWidth = GameData.screenWidth - 30;
               int boxHeight = GameData.screenWidth >> 1;
               int leftX = GameData.screenWidth - boxWidth >> 1;
               int topY = GameData.screenHeight - boxHeight >> 1;
               int lastStep = GameData.stepCount - 1;
               textBuf.setLength(0);
               textBuf.append(GameData.font.getDecodedText(133));
               GameData.font.drawAlignedBuffer(g, (GameData.screenWidth >> 1) - (GameData.font.measureWidth(textBuf) >> 1), topY + 5 - GameData.font.lineHeight * 2, textBuf);
               int firstStep = lastStep - 5 + 1;
               int secondStep = firstStep + 1;
               int thirdStep = secondStep + 1;
               int fourthStep = thirdStep + 1;

               for (int i = 0; i < 5; i++) {
                  textBuf.setLength(0);
                  textBuf.append(GameData.font.getDecodedText(127 + i) + scores[i]);
                  FontRenderer.setNumber(0, firstStep + i);
                  GameData.font.drawAlignedBuffer(g, leftX + 5, topY + 5 + GameData.font.lineHeight * (i - 1), textBuf);
                  int target;
                  if (i + 1 == 5) {
                     target = Assets.levelScore;
                  } else {
                     target = GameData.moveScores[firstStep + i - 1];
                  }

                  // Only the entry named by counter animates; the earlier entries have already
                  // reached their targets.
                  if (counter != i) {
                     continue;
                  }

                  if (scores[i] >= target) {
                     scores[i] = target;
                     counter = i + 1;
                     dirty = false;
                     partialRedraw = false;
                     return;
                  }

                  scores[i] += 100;
                  dirty = false;
                  partialRedraw = false;
                  return;
               }

               // total adds up the same targets, so the last line can count up to their sum.
               int total = GameData.moveScores[firstStep - 1] + GameData.moveScores[secondStep - 1] + GameData.moveScores[thirdStep - 1]
                  + GameData.moveScores[fourthStep - 1] + Assets.levelScore;
               textBuf.setLength(0);
               FontRenderer.setNumber(0, lastStep);
               textBuf.append(GameData.font.getDecodedText(156) + scores[5]);
               GameData.font.drawAlignedBuffer(g, leftX + 5, topY + 5 + GameData.font.lineHeight * 4, textBuf);
               if (counter != 5) {
                  if (counter == 6) {
                     for (int i = 0; i < 4; i++) {
                        scores[i] = GameData.moveScores[firstStep - 1 + i];
                     }

                     scores[4] = Assets.levelScore;
                     scores[5] = scores[0] + scores[1] + scores[2] + scores[3] + scores[4];
                     if (!GameData.reversed && GameData.currentPage <= 6) {
                        this.frame++;
                        if (this.frame >= 7) {
                           this.flashOn = !this.flashOn;
                           this.frame = 0;
                        }

                        if (this.flashOn) {
                           textBuf.setLength(0);
                           textBuf.append(GameData.font.getDecodedText(166));
                           if (GameData.font.getTextWidth(166) > GameData.screenWidth) {
                              GameData.font.pushAlignment(1);
                              GameData.font.drawAlignedBuffer(g, GameData.screenWidth >> 1, topY + 5 + GameData.font.lineHeight * 5, textBuf);
                              GameData.font.popAlignment();
                              break;
                           }

                           GameData.font.drawAlignedBuffer(
                              g, (GameData.screenWidth >> 1) - (GameData.font.measureWidth(textBuf) >> 1), topY + 5 + GameData.font.lineHeight * 5, textBuf
                           );
                        }
                     }
                  }
                  break;
               }

               if (scores[5] < total) {
                  scores[5] += 100;
                  break;
               }

               scores[5] = total;
               counter = 6;
               break;
            }
            default:
               break;
         }

         // Reached after every drawn layout, so the next repaint waits until input or a command
         // sets dirty again. Layouts 55 and 56 set it again on every tick from update.
         dirty = false;
         partialRedraw = false;
         return;
      }

      if (GameData.renderState != 1) {
         GameData.renderState = -1;
      }
   }

   /**
    * Executes menu command cmd. Many commands work through the history stack: 0 pushes record
    * param1, 2 pops |param1| levels, and 24 replaces the top |param2| levels with param1. Others
    * change GameData or Assets state and then chain to one of these, so a single call can run
    * several commands in turn. param2 is read only by command 24.
    */
   public void dispatchCommand(int cmd, int param1, int param2) {
      switch (cmd) {
         // Push. The first push lands at index 0. Later pushes advance only when param1 differs
         // from the top, so opening the same record twice replaces it rather than stacking it. For
         // example, with history [26, 9] at position 1, pushing 9 stays at 1 and pushing 14 moves to
         // 2.
         case 0:
            if (historyPos >= 0) {
               if (historyPos >= 0 && history[historyPos] != param1) {
                  historyPos++;
               }
            } else {
               historyPos = 0;
            }

            history[historyPos] = param1;
            this.loadSequence(history[historyPos]);
            return;
         case 1:
            if (GameData.soundPlayer != null) {
               GameData.soundPlayer.stop();
            }

            GameData.resetGame();
            return;
         // Pop. With history [9, -1, 37] at position 2, popping one reaches the -1 marker. Position
         // then moves to 0, record 9 is reloaded underneath, solved is set, and GameData enters
         // state 2 to resume play.
         case 2:
            historyPos -= Math.abs(param1);
            if (historyPos < 0) {
               historyPos = 0;
            }

            if (history[historyPos] == -1) {
               historyPos--;
               this.loadSequence(history[historyPos]);
               GameData.solved = true;
               if (!GameData.levelOver) {
                  GameData.checkLevel(4);
               }

               GameData.setState(2);
               return;
            }

            this.loadSequence(history[historyPos]);
            return;
         // Command 3 starts a new run at step 1 with reversed off, and command 4 continues with
         // solved set. Both clear the run counters and put the three slot names into FontRenderer
         // text slots before opening record 26.
         case 3:
         case 4:
            GameData.levelOver = false;
            if (cmd == 3) {
               GameData.stepCount = 1;
               GameData.reversed = false;
            } else {
               GameData.solved = true;
            }

            if (GameData.assets != null) {
               Assets.totalScore = 0;
               Assets.levelScore = 0;
            }

            FontRenderer.setText(0, GameData.slotNames[0]);
            FontRenderer.setText(1, GameData.slotNames[1]);
            FontRenderer.setText(2, GameData.slotNames[2]);
            this.dispatchCommand(0, 26, 0);
            return;
         // Starts the level under the grid cursor. With group 2 and cell 3, stepCount becomes 8,
         // the number paint shows on that cell. A locked group instead opens record 32 with the
         // group number minus 1 in slot 0.
         case 5:
            if (GameData.unlockedGroups >= GameData.levelGroup) {
               GameData.levelOver = true;
               GameData.solved = false;
               GameData.autoSave = false;
               if (GameData.assets != null) {
                  Assets.totalScore = 0;
                  Assets.levelScore = 0;
                  Assets.livesLeft = 5;
               }

               GameData.stepCount = (GameData.levelGroup - 1) * 5 + GameData.cursorCol;
               GameData.currentPage = GameData.levelGroup;
               GameData.setState(2);
               return;
            }

            FontRenderer.setNumber(0, GameData.levelGroup - 1);
            this.dispatchCommand(0, 32, 0);
            return;
         // Builds an address from application descriptor properties, joining two of them when
         // param1 is 49 and using one otherwise. It then goes back one screen and resets the game
         // when KeyCanvas.openUrl returns 2.
         case 6: {
            StringBuffer url = new StringBuffer();
            if (param1 == 49) {
               url.append(GameData.midlet.getAppProperty("PCS-Game-Lobby-URI"));
               url.append(GameData.midlet.getAppProperty("PCS-Game-Main"));
            } else {
               url.append(GameData.midlet.getAppProperty("UNITYGAMECATALOGURL"));
            }

            GameData.config.dispatchCommand(2, 1, -1);
            if (KeyCanvas.openUrl(url.toString()) == 2) {
               GameData.resetGame();
               return;
            }
            break;
         }
         // Toggles muted: turning it on starts a track and turning it off stops playback. The
         // current record is then reloaded so rows whose conditions test muted (9 and 10) are
         // filtered again. The selection that loadSequence resets is put back afterwards.
         case 9: {
            int savedSelection = selected;
            if (!GameData.muted) {
               GameData.muted = true;
               if (GameData.gameMode == 1) {
                  GameData.soundPlayer.playMusic(9);
               } else {
                  GameData.soundPlayer.play(11);
               }
            } else {
               GameData.muted = false;
               GameData.soundPlayer.stop();
            }

            if (GameData.countEvent((byte)7) != 0) {
               GameData.saveNeeded = true;
            }

            this.loadSequence(sequence[0]);
            selected = savedSelection;
            return;
         }
         // Stores the chosen item and queues three menu items. It then goes back one screen, or
         // runs command 32 when no history lies beneath.
         case 12:
            GameData.menuChoice = param1;
            MenuScreen.pushItem(29, 1);
            MenuScreen.pushItem(3, 1);
            MenuScreen.pushItem(4, 1);
            if (GameData.hasExtra) {
               this.dispatchCommand(33, GameData.menuChoice, -1);
            }

            if (historyPos >= 1) {
               this.dispatchCommand(2, 1, -1);
            } else {
               this.dispatchCommand(32, -1, -1);
            }

            if (!GameData.recording && GameData.countEvent((byte)7) != 0) {
               GameData.saveNeeded = true;
            }

            return;
         // Resets the level picker to group 1, cell 1 and the first row, then opens record 9.
         case 13:
            GameData.checkLevel(11);
            GameData.cursorCol = 1;
            GameData.levelGroup = 1;
            selected = 0;
            GameData.reversed = false;
            if (GameData.muted && !GameData.soundPlayer.playing) {
               GameData.soundPlayer.playMusic(9);
            }

            this.dispatchCommand(0, 9, -1);
            return;
         case 14:
            if (KeyCanvas.getSoftKey(0) == -1) {
               return;
            }
            break;
         // Next step after a page. When pageIndex has caught up with currentPage beyond page 7,
         // command 47 runs. A newly reached page updates pageIndex and shows record 10; otherwise
         // command 17 continues.
         case 15:
            if (GameData.pageIndex == GameData.currentPage && GameData.pageIndex > 7) {
               this.dispatchCommand(47, -1, -1);
            } else if (GameData.pageIndex < GameData.currentPage) {
               GameData.pageIndex = GameData.currentPage;
               GameData.setState(4);
               this.dispatchCommand(24, 10, 1);
            } else {
               GameData.setState(4);
               this.dispatchCommand(17, -1, -1);
            }

            return;
         case 16:
            if (GameData.muted) {
               GameData.soundPlayer.stop();
            }

            GameData.setState(2);
            return;
         // Beyond step 30, record 15 replaces the top of the stack. Otherwise GameData enters
         // state 4 and record 11 is shown.
         case 17:
            if (GameData.stepCount > 30) {
               this.dispatchCommand(24, 15, 1);
            } else {
               if (GameData.muted && !GameData.soundPlayer.playing) {
                  GameData.soundPlayer.playMusic(9);
               }

               GameData.setState(4);
               this.dispatchCommand(24, 11, 1);
            }

            return;
         case 19:
            GameData.assets.needsRedraw = true;
            GameData.assets.inMenu = false;
            if (Assets.hoverIndex != 73) {
               Assets.hoverIndex = 0;
            } else {
               Assets.hoverIndex = -2;
            }

            this.dispatchCommand(2, 1, -1);
            GameData.setState(2);
            return;
         // Falls through into case 49 after updating the game state, so it also ends by going back
         // one screen.
         case 21: {
            GameData.setState(2);
            GameData.assets.needsRedraw = true;
            GameData.assets.inMenu = false;
            GameData.targetLevel = 25;
            int target;
            if (Assets.pendingMoves > 0 && !GameData.assets.dragging && GameData.assets.currentState != 35) {
               target = 96;
            } else {
               target = -1;
            }

            GameData.cursorTarget = target;
         }
         case 49:
            this.dispatchCommand(2, 1, -1);
            return;
         case 23:
            this.dispatchCommand(0, 14, -1);
            return;
         // Replace. historyPos drops by |param2| - 1, so param2 1 replaces the top and param2 8
         // discards seven levels first. If the entry now below equals param1, the stack pops down
         // to it instead of storing a duplicate. For example, position 3 with param2 2 gives
         // position 2, and if history[1] is param1 the position becomes 1.
         case 24:
            historyPos = historyPos - Math.abs(param2) + 1;
            if (historyPos < 0) {
               historyPos = 0;
            }

            if (historyPos > 0 && history[historyPos - 1] == param1) {
               historyPos--;
            } else {
               history[historyPos] = param1;
            }

            this.loadSequence(param1);
            return;
         // Sets muted from param1, replaces the top with record 29, queues two menu items and
         // enters state 1.
         case 27:
            GameData.muted = param1 == 1;
            this.dispatchCommand(24, 29, 1);
            MenuScreen.pushItem(29, 1);
            MenuScreen.pushItem(27, 1);
            GameData.setState(1);
            return;
         // Picks the screen after the main choice. Record 6 is used when condition 2 holds with
         // menuChoice 0. Otherwise, with GameData.hasExtra, command 31 or record 19 follows
         // depending on ServerRequest.nicknameReady. When neither applies, record 20 is used.
         case 32: {
            boolean handled = false;
            if (sequence[0] == 28) {
               this.dispatchCommand(2, 1, 0);
            }

            if (GameData.menuChoice == 0 && this.conditionMet(7)) {
               GameData.menuChoice = 1;
               if (!GameData.recording && GameData.countEvent((byte)7) != 0) {
                  GameData.saveNeeded = true;
               }
            }

            if (this.conditionMet(2) && GameData.menuChoice == 0) {
               handled = true;
               this.dispatchCommand(24, 6, 1);
            } else if (GameData.hasExtra) {
               handled = true;
               if (!ServerRequest.nicknameReady) {
                  this.dispatchCommand(31, -1, -1);
               } else {
                  this.dispatchCommand(24, 19, 1);
               }
            }

            if (!handled) {
               this.dispatchCommand(24, 20, 1);
               return;
            }
            break;
         }
         // param1 0 resumes: it settles the drag state, sets Assets.timeLeft to 570 on records 35
         // and 33, clears the pause flags and opens record 0 while dropping eight history levels.
         // Any other param1 pushes the -1 marker and then record param1 above it. Backing out of
         // that record with command 2 therefore returns to the game.
         case 37:
            if (param1 == 0) {
               if (Assets.timeLeft > 0 && GameData.assets.dragging) {
                  GameData.assets.setMode(1);
                  GameData.assets.dragging = false;
               }

               if (sequence[0] == 35 || sequence[0] == 33) {
                  if (sequence[0] == 35) {
                     GameData.assets.loadLevel(false);
                  }

                  Assets.timeLeft = 570;
                  if (!GameData.recording && (GameData.countEvent((byte)4) != 0 || GameData.countEvent((byte)5) != 0)) {
                     GameData.saveNeeded = true;
                  }
               }

               GameData.levelOver = false;
               GameData.assets.solved = false;
               Assets.blocked = false;
               GameData.assets.paused = false;
               GameData.assets.inMenu = false;
               this.dispatchCommand(24, param1, 8);
            } else {
               GameData.pendingMenu = true;
               if (!GameData.assets.dragging) {
                  if (!GameData.recording && !GameData.levelOver && (GameData.countEvent((byte)4) != 0 || GameData.countEvent((byte)5) != 0)) {
                     GameData.saveNeeded = true;
                  }
               } else if (!GameData.levelOver) {
                  GameData.assets.dragging = false;
               }

               historyPos++;
               if (historyPos < 0) {
                  historyPos = 0;
               }

               history[historyPos] = -1;
               this.dispatchCommand(0, param1, 1);
            }

            GameData.setState(1);
            return;
         // Saves the typed name into the current slot, clears the field, resets the run counters
         // and requests saves. It then pops five levels and moves on with command 15, or back to
         // record 9 when levelOver is set.
         case 38:
            GameData.slotNames[GameData.slot - 1] = textBuffers[0].toString();
            textBuffers[0].setLength(0);
            if (GameData.assets != null) {
               Assets.totalScore = 0;
               Assets.levelScore = 0;
               Assets.timeLeft = 570;
               Assets.livesLeft = 5;
            }

            GameData.autoSave = false;
            if (!GameData.recording && GameData.countEvent((byte)8) != 0) {
               GameData.saveNeeded = true;
            }

            if (!GameData.recording && GameData.countEvent((byte)4) != 0) {
               GameData.saveNeeded = true;
            }

            this.dispatchCommand(2, 5, -1);
            if (!GameData.levelOver) {
               this.dispatchCommand(15, -1, -1);
            } else {
               this.dispatchCommand(0, 9, -1);
            }

            return;
         // param1 1 to 3 starts slot param1 afresh with a fixed default name on record 27. param1
         // 4 to 6 reopens slot param1 - 3 with its stored name on record 31. Any other value
         // continues the current game.
         case 39:
            GameData.levelOver = false;
            GameData.reversed = false;
            if (param1 > 0 && param1 <= 6) {
               GameData.pageIndex = -1;
               GameData.stepCount = 1;
               GameData.currentPage = 1;
               GameData.solved = false;
               GameData.autoSave = false;
               Assets.livesLeft = 5;

               for (int i = 0; i < 30; i++) {
                  GameData.moveScores[i] = 0;
               }

               textBuffers[0].setLength(0);
               if (param1 > 0 && param1 <= 3) {
                  GameData.slot = param1;
                  textBuffers[0].append("Kwazi");
                  this.dispatchCommand(0, 27, -1);
               } else {
                  GameData.slot = param1 - 3;
                  textBuffers[0].append(GameData.slotNames[GameData.slot - 1]);
                  this.dispatchCommand(0, 31, -1);
               }
            } else {
               GameData.solved = true;
               GameData.checkLevel(4);
               GameData.pageIndex = GameData.currentPage;
               this.dispatchCommand(2, 8, -1);
               GameData.setState(2);
            }

            return;
         case 40:
            GameData.levelOver = false;
            GameData.assets.inMenu = false;
            GameData.assets.dragging = false;
            GameData.setState(1);
            GameData.config.dispatchCommand(24, 9, 2);
            return;
         case 41:
            GameData.autoSave = false;
            FontRenderer.setNumber(0, Assets.livesLeft);
            this.dispatchCommand(24, 33, 1);
            return;
         case 42:
            GameData.assets.solved = false;
            GameData.reversedOrder = sequence[0] != 34;
            Assets.levelScore = 0;
            GameData.assets.paused = false;
            Assets.blocked = false;
            GameData.autoSave = false;
            Assets.timeLeft = 570;
            Assets.pendingMoves = 0;
            this.dispatchCommand(2, 1, -1);
            GameData.assets.loadLevel(false);
            return;
         case 43:
            this.dispatchCommand(2, 1, -1);
            Assets.blocked = false;
            GameData.assets.inMenu = false;
            GameData.assets.setMode(23);
            GameData.assets.needsRedraw = true;
            GameData.setState(2);
            GameData.assets.softkeysStale = true;
            return;
         case 44:
            FontRenderer.setNumber(0, Assets.livesLeft);
            Assets.blocked = true;
            this.dispatchCommand(0, 34, 0);
            return;
         case 45:
            GameData.assets.solved = true;
            this.dispatchCommand(24, 35, 1);
            return;
         // Continue from the result screens. While the count-up is still running (counter below
         // 6), the first press only finishes it. After that, a levelOver run returns to record 9,
         // a step in the middle of a group continues with command 15, and a finished group on
         // record 37 shows record 38. Otherwise the group's five move scores are summed and
         // entered into the page's score table.
         case 46: {
            if (this.counter >= 6) {
               this.counter = 0;
               this.scores[0] = this.scores[1] = this.scores[2] = this.scores[3] = this.scores[4] = this.scores[5] = 0;
               if (GameData.levelOver) {
                  this.dispatchCommand(24, 9, -1);
                  GameData.setState(1);
                  return;
               }

               if (sequence[0] == 37) {
                  Assets.totalScore += Assets.levelScore;
               }

               if ((GameData.stepCount - 1) % 5 != 0) {
                  this.dispatchCommand(15, -1, -1);
                  return;
               }

               if (sequence[0] == 37) {
                  this.dispatchCommand(24, 38, 1);
                  return;
               }

               int moveScore = 0;

               // With stepCount 11 the indices run from 9 down to 5, the five steps just finished.
               for (int i = 0; i < 5; i++) {
                  moveScore += GameData.moveScores[GameData.stepCount - 1 - i - 1];
               }

               if (!this.conditionMet(6) || this.conditionMet(43)) {
                  GameData.checkLevel(6);

                  // The score goes in at the first place whose score it equals or beats, shifting
                  // lower entries down and dropping the fifth. For example, [900, 700, 500, 300,
                  // 100] with 600 becomes [900, 700, 600, 500, 300]. A score below all five is not
                  // entered.
                  for (int i = 0; i < 5; i++) {
                     if (moveScore < GameData.highScores[GameData.currentPage - 1][i]) {
                        continue;
                     }

                     for (int j = 4; j > i; j--) {
                        GameData.highNames[GameData.currentPage - 1][j] = GameData.highNames[GameData.currentPage - 1][j - 1];
                        GameData.highScores[GameData.currentPage - 1][j] = GameData.highScores[GameData.currentPage - 1][j - 1];
                     }

                     GameData.highNames[GameData.currentPage - 1][i] = GameData.slotNames[GameData.slot - 1];
                     GameData.highScores[GameData.currentPage - 1][i] = moveScore;
                     break;
                  }

                  if (!GameData.recording && GameData.countEvent((byte)6) != 0) {
                     GameData.saveNeeded = true;
                  }

                  // The tables are released after the insert and the save request; prepareLayout
                  // loads them again through checkLevel(6) when it finds them null.
                  GameData.highNames = null;
                  GameData.highScores = null;
               }

               this.dispatchCommand(58, 0, 0);
               return;
            }

            this.counter = 6;
            return;
         }
         // Flips reversed and restarts at step 1 of page 1; leaving a reversed run also clears the
         // run counters. Coming out of reversed mode returns to record 0 while dropping eight
         // history levels. Going into it continues through command 17.
         case 47: {
            boolean oldReversed = GameData.reversed;
            GameData.assets.solved = false;
            GameData.assets.paused = false;
            Assets.blocked = false;
            GameData.stepCount = 1;
            GameData.currentPage = 1;
            GameData.reversed = !GameData.reversed;
            GameData.assets.softkeysStale = true;
            GameData.autoSave = false;
            if (oldReversed) {
               Assets.livesLeft = 5;
               Assets.totalScore = 0;
               Assets.levelScore = 0;
               Assets.timeLeft = 570;
               Assets.pendingMoves = 0;
            }

            if (!GameData.levelOver && !GameData.recording && GameData.countEvent((byte)4) != 0) {
               GameData.saveNeeded = true;
            }

            this.dispatchCommand(2, 1, -1);
            if (oldReversed) {
               GameData.setState(1);
               this.dispatchCommand(24, 0, 8);
            } else {
               this.dispatchCommand(17, -1, -1);
            }

            return;
         }
         case 50:
            GameData.assets.inMenu = false;
            GameData.autoSave = false;
            Assets.levelScore = 0;
            Assets.timeLeft = 570;
            Assets.pendingMoves = 0;
            GameData.assets.softkeysStale = true;
            this.dispatchCommand(2, 1, -1);
            MenuScreen.pushItem(29, 1);
            MenuScreen.pushItem(28, 10);
            MenuScreen.pushItem(26, 1);
            return;
         case 51:
            FontRenderer.setLong(4, GameData.statA);
            FontRenderer.setLong(5, GameData.bonusCount);
            FontRenderer.setLong(6, GameData.statC);
            this.dispatchCommand(0, param1, 1);
            return;
         case 53:
            if (GameData.gameMode == 2) {
               GameData.assets.needsRedraw = true;
               GameData.assets.inMenu = false;
               this.dispatchCommand(2, 1, -1);
               KeyCanvas.setSoftKey(25, 0);
               return;
            }

            this.dispatchCommand(2, 1, 1);
            return;
         // Level finished. Without levelOver, stepCount advances, currentPage becomes (stepCount -
         // 1) / 5 + 1 (step 6 is on page 2), and the level's score is stored at
         // moveScores[stepCount - 2]. With levelOver, a lower Assets.timeLeft replaces the stored
         // best time and the old one is kept in oldBest. Both paths then enter state 5 and open
         // record 37.
         case 54:
            GameData.autoSave = false;
            if (!GameData.levelOver) {
               GameData.stepCount++;
               GameData.currentPage = (GameData.stepCount - 1) / 5 + 1;
               GameData.moveScores[GameData.stepCount - 1 - 1] = Assets.levelScore;
               boolean oldReversed = GameData.reversed;
               boolean preserveReverse = false;
               // saving happens with the step counter wrapped to the start of a reversed run
               if (!GameData.levelOver && !GameData.recording && GameData.stepCount > 30) {
                  preserveReverse = true;
                  GameData.stepCount = 1;
                  GameData.reversed = true;
                  GameData.currentPage = (GameData.stepCount - 1) / 5 + 1;
               }

               // totalScore includes this level only while countEvent(4) runs. It is restored
               // before layout 55 counts it up from the old total.
               Assets.totalScore += Assets.levelScore;
               if (!GameData.levelOver && !GameData.recording && GameData.countEvent((byte)4) != 0) {
                  GameData.saveNeeded = true;
               }

               Assets.totalScore -= Assets.levelScore;
               if (preserveReverse) {
                  GameData.stepCount = 31;
                  GameData.currentPage = (GameData.stepCount - 1) / 5 + 1;
                  GameData.reversed = oldReversed;
               }
            } else {
               if (Assets.timeLeft < GameData.bestTimes[GameData.stepCount - 1]) {
                  GameData.newRecord = true;
                  GameData.oldBest = GameData.bestTimes[GameData.stepCount - 1];
                  GameData.bestTimes[GameData.stepCount - 1] = Assets.timeLeft;
               } else {
                  GameData.newRecord = false;
               }

               if (!GameData.recording && GameData.countEvent((byte)9) != 0) {
                  GameData.saveNeeded = true;
               }

               GameData.stepCount++;
            }

            GameData.setState(5);
            this.dispatchCommand(0, 37, -1);
            return;
         case 55:
            if (GameData.currentPage - 1 == 6) {
               GameData.currentPage++;
               this.dispatchCommand(15, -1, -1);
            } else {
               this.dispatchCommand(17, -1, -1);
            }

            return;
         // Enters Assets.totalScore into score table 0, the same way command 46 does for pages,
         // then continues through command 58 with parameter 1.
         case 56:
            if (!this.conditionMet(6) || this.conditionMet(43)) {
               GameData.checkLevel(6);

               for (int i = 0; i < 5; i++) {
                  if (Assets.totalScore < GameData.highScores[0][i]) {
                     continue;
                  }

                  for (int j = 4; j > i; j--) {
                     GameData.highNames[0][j] = GameData.highNames[0][j - 1];
                     GameData.highScores[0][j] = GameData.highScores[0][j - 1];
                  }

                  GameData.highNames[0][i] = GameData.slotNames[GameData.slot - 1];
                  GameData.highScores[0][i] = Assets.totalScore;
                  break;
               }

               if (GameData.countEvent((byte)6) != 0) {
                  GameData.saveNeeded = true;
               }

               GameData.highNames = null;
               GameData.highScores = null;
            }

            this.dispatchCommand(58, 1, 0);
            return;
         // Clears the score tables and resets all 30 best times to 1000, the value the picker and
         // the result screen treat as no time recorded.
         case 57:
            if (this.conditionMet(6)) {
               GameData.cleared = true;
               GameData.checkLevel(6);
               if (GameData.countEvent((byte)6) != 0) {
                  GameData.saveNeeded = true;
               }

               GameData.highNames = null;
               GameData.highScores = null;
            }

            for (int i = 0; i < 30; i++) {
               GameData.bestTimes[i] = 1000;
            }

            if (GameData.countEvent((byte)9) != 0) {
               GameData.saveNeeded = true;
            }

            this.dispatchCommand(2, 1, -1);
            return;
         // Command 58 stores param1 and command 59 acts on it. Value 0 continues, opening record
         // 47 when recording past page 1. Value 1 runs command 47, and 2 resets the run and
         // returns to record 0. Value 3 clears the move scores and restarts through command 42.
         case 58:
            pendingOutcome = param1;
            this.dispatchCommand(59, -1, -1);
            return;
         case 59:
            switch (pendingOutcome) {
               case 0:
                  if (GameData.recording && GameData.currentPage > 1) {
                     this.dispatchCommand(0, 47, 0);
                     GameData.setState(1);
                     return;
                  }

                  this.dispatchCommand(15, -1, -1);
                  return;
               case 1:
                  this.dispatchCommand(47, -1, -1);
                  return;
               case 2:
                  Assets.livesLeft = 5;
                  Assets.totalScore = 0;
                  Assets.levelScore = 0;
                  Assets.timeLeft = 570;
                  GameData.assets.solved = false;
                  GameData.assets.paused = false;
                  Assets.blocked = false;
                  GameData.levelOver = false;
                  GameData.autoSave = false;
                  if (!GameData.levelOver && !GameData.recording && GameData.countEvent((byte)4) != 0) {
                     GameData.saveNeeded = true;
                  }

                  GameData.setState(1);
                  this.dispatchCommand(24, 0, 8);
                  return;
               case 3:
                  Assets.totalScore = 0;
                  Assets.levelScore = 0;
                  GameData.autoSave = false;

                  for (int i = 0; i < 30; i++) {
                     GameData.moveScores[i] = 0;
                  }

                  this.dispatchCommand(42, -1, -1);
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * Loads record recordId from /seq.bin, filters its rows by condition and makes it current. The
    * selection comes from header short 6, the soft keys from shorts 3 and 4, and the timeout from
    * short 7. prepareLayout then sizes the layout, leaving layoutPending set when it is not ready.
    * loaded, firstFrame and dirty are set so that update and paint both restart for the new
    * record.
    */
   public final void loadSequence(int recordId) {
      loaded = true;
      firstFrame = true;
      if (GameData.gameMode != 2) {
         MenuScreen.compact = false;
         MenuScreen.itemCount = -1;
      }

      int offset = 8;
      short[] filtered = MenuScreen.readShorts("/seq.bin", recordId);
      short totalCount = filtered[5];
      short activeCount = totalCount;

      // entries whose condition holds are kept (condition cleared), the others are dropped
      for (int i = 0; i < totalCount; offset += 4) {
         if (filtered[offset + 3] != 0) {
            if (this.conditionMet(filtered[offset + 3])) {
               filtered[offset + 3] = 0;
            } else {
               activeCount--;
            }
         }

         i++;
      }

      short[] result;
      // The second pass copies only rows whose condition is now zero: the ones kept above, plus
      // rows that carried no condition. With five rows of which one fails, the new array holds 8 +
      // 4 * 4 = 24 shorts and header short 5 becomes 4.
      if (activeCount != totalCount) {
         result = new short[8 + activeCount * 4];
         System.arraycopy(filtered, 0, result, 0, 8);
         result[5] = activeCount;
         int dst = 8;
         offset = 8;

         for (int i = 0; i < totalCount; offset += 4) {
            if (filtered[offset + 3] == 0) {
               System.arraycopy(filtered, offset, result, dst, 4);
               dst += 4;
            }

            i++;
         }
      } else {
         result = filtered;
      }

      sequence = result;
      // previousSelected keeps the old record's selection. The new selection starts at header
      // short 6, with the list scrolled to the top.
      previousSelected = selected;
      selected = sequence[6];
      scrollOffset = 0;
      currentTitle = sequence[2];
      this.hasTimeout = sequence[7] > 0;
      int layout = sequence[1];
      if (recordId != 24) {
         flagged = false;
      }

      KeyCanvas.setSoftKey(sequence[3], 0);
      KeyCanvas.setSoftKey(sequence[4], 1);
      dirty = true;
      partialRedraw = false;
      // Opening record 0 starts the music track when muted is set and nothing is playing.
      if (GameData.soundPlayer != null && GameData.muted && !GameData.soundPlayer.playing && recordId == 0) {
         GameData.soundPlayer.playMusic(9);
      }

      this.layoutPending = !this.prepareLayout(layout, sequence[0], currentTitle);
   }

   /**
    * Returns false here, which keeps update handling input on every tick.
    */
   public boolean canLeave() {
      return false;
   }

   /**
    * Evaluates a row or screen condition id against game state. Ids 0, 6, 18, 35 and 39 always
    * hold, and ids not listed never do, so loadSequence drops rows that carry them. Ids 21 to 32
    * combine GameData.checkLevel(1..3) with solved and levelOver.
    */
   public boolean conditionMet(int condition) {
      switch (condition) {
         case 0:
         case 6:
         case 18:
         case 35:
         case 39:
            return true;
         case 1:
            return GameData.titleShown;
         case 2:
            return GameData.levelCount > 1;
         case 9:
            return GameData.muted;
         case 10:
            return !GameData.muted;
         case 15:
            return !GameData.titleShown;
         case 20:
            return GameData.solved;
         case 21:
            return !GameData.checkLevel(1);
         case 22:
            return !GameData.checkLevel(2);
         case 23:
            return !GameData.checkLevel(3);
         case 24:
            return GameData.checkLevel(1) && !GameData.solved;
         case 25:
            return GameData.checkLevel(2) && !GameData.solved;
         case 26:
            return GameData.checkLevel(3) && !GameData.solved;
         case 27:
            return GameData.checkLevel(1) && GameData.solved && !GameData.levelOver;
         case 28:
            return GameData.checkLevel(2) && GameData.solved && !GameData.levelOver;
         case 29:
            return GameData.checkLevel(3) && GameData.solved && !GameData.levelOver;
         case 30:
            return GameData.checkLevel(1) && !GameData.solved && GameData.levelOver;
         case 31:
            return GameData.checkLevel(2) && !GameData.solved && GameData.levelOver;
         case 32:
            return GameData.checkLevel(3) && !GameData.solved && GameData.levelOver;
         case 33:
            return GameData.levelOver;
         case 34:
            return !GameData.levelOver;
         case 37:
            return GameData.guest;
         case 43:
            return !GameData.recording;
         case 44:
            return !GameData.recording;
         case 45:
            return !this.conditionMet(46);
         // Compares the LANGUAGE application property with EN. An absent property is null, so
         // equals throws; the catch turns that, like any other exception, into false.
         case 46:
            try {
               return GameData.midlet.getAppProperty("LANGUAGE").equals("EN");
            } catch (Exception e) {
               return false;
            }
         default:
            return false;
      }
   }
}

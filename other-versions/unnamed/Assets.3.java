/*
 * Draws one game frame from a large set of shared state. drawScene first recomputes the static
 * busy flag and then repaints as much of the board as its request flags ask for: the whole board
 * when backgroundDirty is set, otherwise just the rectangle held in dirtyRect. It then draws a
 * bobbing cursor marker and an animated figure along the bottom edge, and calls drawHud for the
 * top bar, pending tiles, time display and per-state move effects. Repaints are requested by
 * setting hudDirty, backgroundDirty, boundsDirty or dirtyRect, and each flag is cleared once it
 * has been served. When busy holds, GameData.scene paints last, over everything else.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class Assets implements PlayerListener {
   public static final byte[] frameSequence;
   public static final byte[] frameSequenceDurations;
   /**
    * Recomputed at the start of every drawScene call that is not skipped, so drawHud always sees
    * the value for the current frame.
    */
   public static boolean busy;
   public static int boardWidth;
   public static int boardHeight;
   public static String language;
   public static short[] columnX;
   public static byte modeFlag;
   public static byte[] auxData;
   public static short[] cellSizes;
   public static int currentTile;
   public static byte[] cycleValues;
   public static byte[] cycleDurations;
   public static byte[] altCycleValues;
   public static boolean animating;
   public static int tickCount;
   public static byte[] altCycleDurations;
   public static boolean autoFalling;
   public static boolean hasBonus;
   public static int levelScore;
   public static boolean demoMode;
   public static int statusValue;
   public static int timeLeft;
   public static boolean showTimerFrame;
   public static boolean blocked;
   public static int cellWidth;
   public static int cellHeight;
   public static int cursorOffsetX;
   public static int cursorOffsetY;
   public static int firstTileX;
   public static int firstTileY;
   public static int secondTileX;
   public static int secondTileY;
   public static int barImageHeight;
   public static int barWidth;
   public static int barHeight;
   public static int barX;
   public static int barY;
   public static int clearY;
   public static int slideDirection;
   public static int demoTick;
   /**
    * Board region to repaint, with the four entries in the same argument order drawBoard takes for
    * the full board (0, boardWidth - 1, 0, boardHeight - 1); writing -1 to entry 0 marks it empty,
    * and it is only used when all four entries are non-negative.
    */
   private byte[] dirtyRect;
   private byte phase;
   private int cursorSlot;
   private byte[] backupY;
   /**
    * Frame counter for the state 26 highlight, which is reset to 0 once it passes 20; it is also
    * handed to drawAnimatedMove in states 22 and 23.
    */
   private int animOffset;
   public int secondCol;
   public int secondRow;
   public int secondLayer;
   public int pendingTop;
   public int pendingBottom;
   public int sideFrameWidth;
   public int figureWidth;
   public int altFigureWidth;
   public int frameTimer;
   public int leftSideFrame;
   public int rightSideFrame;
   public int cycleIndex;
   public int offsetIndex;
   public int cycleValue;
   public int animPhase;
   public int animStep;
   public int animCount;
   /**
    * Moves by bobStep each frame and reverses direction once it leaves 0..2; with a step of 1 it
    * runs 0, 1, 2, 3, then back down through 2, 1, 0 to -1 and up again.
    */
   public int bobOffset;
   public int bobStep;
   public boolean needsRedraw;
   public StringBuffer outputBuffer;
   public int cursorColumn;
   public boolean dirty;
   public byte[] bestCol;
   public int cursorRow;
   public boolean inMenu;
   public byte[] bestSlot;
   public int currentState;
   public boolean paused;
   public byte[] bestRow;
   public boolean complete;
   public boolean active;
   public int nextState;
   /**
    * Set whenever the static top bar must be repainted; drawHud clears it after redrawing the bar.
    */
   public boolean hudDirty;
   public int originY;
   public byte[] bestValue;
   public boolean backgroundDirty;
   /**
    * Asks for the cursor marker to be redrawn, and is set after every full background repaint.
    */
   public boolean boundsDirty;
   public int rowHeight;
   public int columnWidth;
   public int candidateTotal;
   public boolean forceRedraw;
   public boolean enabled;
   public int timeLimit;
   public boolean dragging;
   public int firstCol;
   public int firstRow;
   public int firstLayer;
   public int figureX;
   public int figureY;
   public int figureHeight;
   public int figureFrameWidth;
   public int originX;

   /**
    * Redraws the static top and bottom bars only when hudDirty is set, and otherwise draws just
    * the parts that change every frame: pending tiles, the time bar or clock, and the drawing for
    * the current state.
    */
   public void drawHud(Graphics g) {
      int frameWidth;
      if(GameData.timerMode) {
         frameWidth = MenuScreen.images[44].getWidth();
      } else {
         frameWidth = MenuScreen.images[17].getWidth();
      }

      // The shift binds looser than the subtraction, so this centres the frame; for example a
      // screen 240 wide and a frame 200 wide give x = 20.
      int frameX = GameData.screenWidth - frameWidth >> 1;
      int backgroundWidth = MenuScreen.images[18].getWidth();
      // Resets the clip to the whole screen, because board drawing earlier in the frame may have
      // narrowed it.
      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      if(this.hudDirty) {
         int x = 0;
         // Tiles the background strip from x = 0 rightwards; the do-while draws at least one copy
         // even when a single image already covers the screen.
         do {
            g.drawImage(MenuScreen.images[18], x, 0, 20);
            x += backgroundWidth;
         } while(x < GameData.screenWidth);

         // && binds tighter than ||, so the frame is drawn when the game is not busy, or when the
         // menu is open and Config.sequence[1] is not 3, or when currentTile is positive. The same
         // test guards the per-frame drawing below.
         if(!busy || this.inMenu && Config.sequence[1] != 3 || currentTile > 0) {
            if(GameData.timerMode) {
               g.drawImage(MenuScreen.images[44], frameX, 0, 20);
            } else {
               g.drawImage(MenuScreen.images[17], frameX, 0, 20);
            }
         }

         g.drawImage(MenuScreen.images[20], 0, 0, 20);
         g.drawImage(MenuScreen.images[19], GameData.screenWidth - MenuScreen.images[19].getWidth(), 0, 20);
         int footerWidth = MenuScreen.images[14].getWidth();
         int footerX = GameData.screenWidth - footerWidth >> 1;
         g.drawImage(MenuScreen.images[14], footerX, GameData.screenHeight - MenuScreen.images[14].getHeight(), 20);
         int fillWidth = MenuScreen.images[15].getWidth();
         int fillHeight = MenuScreen.images[15].getHeight();
         int leftX = footerX;
         // Fills leftwards from the footer to the screen edge; the loop subtracts before it draws,
         // so its last copy may lie wholly off-screen (footerX 30 and fill width 16 draw at 14, -2
         // and -18).
         while(leftX > -fillWidth) {
            leftX -= fillWidth;
            g.drawImage(MenuScreen.images[15], leftX, GameData.screenHeight - fillHeight, 20);
         }

         for(int rightX = footerX + footerWidth; rightX < GameData.screenWidth; rightX += fillWidth) {
            g.drawImage(MenuScreen.images[15], rightX, GameData.screenHeight - fillHeight, 20);
         }

         g.drawImage(MenuScreen.images[13], 11, 0, 20);
         this.outputBuffer.setLength(0);
         this.outputBuffer.append(this.candidateTotal);
         // Centres the candidateTotal text over the image drawn at x = 11 by taking half the text
         // width away from the image's midpoint.
         GameData.fontRenderer.drawAlignedBuffer(g, 11 + (MenuScreen.images[13].getWidth() >> 1) - (GameData.fontRenderer.measureWidth(this.outputBuffer) >> 1), 0, this.outputBuffer);
         if(!GameData.timerMode) {
            this.outputBuffer.setLength(0);
            this.outputBuffer.append(levelScore);
            // Mirrors the left counter: the text is centred on a point 11 pixels plus half the
            // image width in from the right edge.
            GameData.fontRenderer.drawAlignedBuffer(g, GameData.screenWidth - (GameData.fontRenderer.measureWidth(this.outputBuffer) >> 1) - 11 - (MenuScreen.images[13].getWidth() >> 1) - 0, 0, this.outputBuffer);
         }

         // Cleared only after every static part has been drawn, so the bar is not repainted again
         // until someone asks for it.
         this.hudDirty = false;
      }

      if(!busy || this.inMenu && Config.sequence[1] != 3 || currentTile > 0) {
         // While dragging, both pending tiles are dropped, so nothing is drawn for them this
         // frame.
         if(this.dragging) {
            this.pendingTop = 0;
            this.pendingBottom = 0;
         }

         if(this.pendingTop > 0) {
            this.drawTile(g, firstTileX, firstTileY, this.pendingTop, true);
         }

         if(this.pendingBottom > 0) {
            this.drawTile(g, secondTileX, secondTileY, this.pendingBottom, true);
         }

         // Once drawn, pending values 55 and 59 move to the top slot and the bottom slot is
         // emptied; for example top 12 with bottom 59 becomes top 59 with bottom 0, and a top of
         // 55 or 59 always clears the bottom. Any other pair is kept unchanged.
         if(this.pendingTop != 55 && this.pendingTop != 59) {
            if(this.pendingBottom == 55 || this.pendingBottom == 59) {
               this.pendingTop = this.pendingBottom;
               this.pendingBottom = 0;
            }
         } else {
            this.pendingBottom = 0;
         }

         if(!GameData.timerMode) {
            // Under 30, the even values use the other colour, so the bar flashes on every second
            // value of timeLeft.
            if(timeLeft < 30 && (timeLeft & 1) == 0) {
               g.setColor(5131854);
            } else {
               g.setColor(13444903);
            }

            // The bar fill is proportional to the time left: barWidth 100, timeLeft 45 and
            // timeLimit 90 give 50. It is capped at barWidth when timeLeft exceeds the limit, and
            // kept at least 1 pixel wide when timeLimit is above 1, so the bar never disappears
            // entirely.
            int barFill = barWidth * timeLeft / this.timeLimit;
            if(barFill > barWidth) {
               barFill = barWidth;
            }

            if(barFill == 0 && this.timeLimit > 1) {
               barFill = 1;
            }

            // State 21 skips the bar. Otherwise its position is centred horizontally on the screen
            // and vertically within the height of image 17.
            if(this.currentState != 21) {
               if(MenuScreen.images[17] != null) {
                  barX = (GameData.screenWidth >> 1) - (barWidth >> 1);
                  barY = (MenuScreen.images[17].getHeight() >> 1) - (barImageHeight >> 1);
               }

               g.fillRect(barX, barY, barFill, barHeight);
            }
         } else {
            barX = (GameData.screenWidth >> 1) - (barWidth >> 1);
            g.setColor(0);
            if(showTimerFrame) {
               g.drawImage(MenuScreen.images[44], GameData.screenWidth - MenuScreen.images[44].getWidth() >> 1, 0, 20);
            }

            // Splits timeLeft into minutes and seconds for the number slots; for example 125 gives
            // minutes 2 and seconds 5.
            int seconds = timeLeft % 60;
            FontRenderer.setNumber(0, timeLeft / 60);
            FontRenderer.setNumber(1, seconds);
            // Text 170 is used for two-digit seconds and text 169 for the rest, each centred by
            // its own measured width.
            if(seconds >= 10) {
               GameData.fontRenderer.drawAligned(g, (GameData.screenWidth >> 1) - (GameData.fontRenderer.getTextWidth(170) >> 1), -3, 170);
            } else {
               GameData.fontRenderer.drawAligned(g, (GameData.screenWidth >> 1) - (GameData.fontRenderer.getTextWidth(169) >> 1), -3, 169);
            }
         }
      }

      // The state-specific drawing runs on every call, whether or not the static bar was redrawn.
      switch(this.currentState) {
      case 19:
         if(!this.inMenu && !busy && !this.dirty && this.active) {
            // Screen position of a layered cell: each layer shifts the cell 2 pixels right and 2
            // pixels up, so layer 3 at column 1, row 2 lands at originX + columnWidth + 6, originY
            // + 2 * rowHeight - 6.
            int firstX = this.originX + this.firstCol * this.columnWidth + (this.firstLayer << 1);
            int firstY = this.originY + this.firstRow * this.rowHeight - (this.firstLayer << 1);
            int secondX = this.originX + this.secondCol * this.columnWidth + (this.secondLayer << 1);
            int secondY = this.originY + this.secondRow * this.rowHeight - (this.secondLayer << 1);
            // Only marks both selected cells for repainting and returns without running the rest
            // of the switch.
            this.markRegion(firstX, firstY, firstX + cellWidth, firstY + cellHeight);
            this.markRegion(secondX, secondY, secondX + cellWidth, secondY + cellHeight);
            return;
         }
         break;
      case 22:
         if(!this.inMenu && !busy) {
            // The move animation draws over the bar area, so the top bar is marked for a repaint
            // on the next frame.
            this.hudDirty = true;
            // The second tile is drawn before the first, so the first ends up on top where the two
            // overlap.
            this.drawAnimatedMove(g, this.secondCol, this.secondRow, secondTileX, secondTileY, this.animOffset, this.bestValue[1]);
            this.drawAnimatedMove(g, this.firstCol, this.firstRow, firstTileX, firstTileY, this.animOffset, this.bestValue[0]);
            if(hasBonus) {
               this.paintCells(g, false);
            }

            // Once the move animation reports that it has finished, the mode goes back to state
            // 19.
            if(animating) {
               this.setMode(19);
               return;
            }
         }
         break;
      case 23:
         if(!this.inMenu && !busy) {
            this.hudDirty = true;
            // A plain first tile with no drag in progress needs nothing drawn here.
            if(this.isPlainTile(this.bestValue[0]) && !this.dragging) {
               break;
            }

            if(55 != this.bestValue[0] && 55 != this.bestValue[1] || this.dragging) {
               int firstX = firstTileX;
               int firstY = firstTileY;
               int firstTargetX = this.firstCol;
               int firstTargetY = this.firstRow;
               int secondX = secondTileX;
               int secondY = secondTileY;
               int secondColumn = this.secondCol;
               int secondTargetY = this.secondRow;
               int secondTargetX;
               if(this.dragging) {
                  // slide both tiles in from outside the screen, side chosen by slideDirection
                  switch(slideDirection) {
                  // Each direction places the tiles one cell beyond an edge of the screen: 0 below
                  // the bottom edge, 1 past the right edge, 2 above the top edge, and 3 past the
                  // left edge.
                  case 0:
                     firstX = this.firstCol;
                     firstY = GameData.screenHeight + cellHeight;
                     secondX = this.secondCol;
                     secondY = GameData.screenHeight + cellHeight;
                     secondTargetX = secondColumn;
                     break;
                  case 1: {
                     firstY = this.firstRow;
                     secondY = this.secondRow;
                     // In this direction the off-screen x is carried in the third argument of both
                     // calls, rather than in the first as the other directions do.
                     int offscreenX = GameData.screenWidth + cellWidth;
                     secondTargetX = GameData.screenWidth + cellWidth;
                     secondX = secondColumn;
                     firstX = firstTargetX;
                     firstTargetX = offscreenX;
                     break;
                  }
                  case 2:
                     firstX = this.firstCol;
                     firstY = -cellHeight;
                     secondX = this.secondCol;
                     secondY = -cellHeight;
                     secondTargetX = secondColumn;
                     break;
                  case 3:
                     firstX = -cellWidth;
                     firstY = this.firstRow;
                     secondX = -cellWidth;
                     secondY = this.secondRow;
                     secondTargetX = secondColumn;
                     break;
                  default:
                     secondTargetX = secondColumn;
                     break;
                  }
               } else {
                  secondTargetX = secondColumn;
               }

               // As in state 22, the second tile is drawn first so that the first tile stays in
               // front.
               this.drawAnimatedMove(g, secondX, secondY, secondTargetX, secondTargetY, this.animOffset, this.bestValue[1]);
               this.drawAnimatedMove(g, firstX, firstY, firstTargetX, firstTargetY, this.animOffset, this.bestValue[0]);
               return;
            }

            // A pair holding 55 with no drag in progress slides no tiles in this frame.
            return;
         }
         break;
      case 24:
         if(!this.inMenu && !busy) {
            // State 24 only keeps the top bar repainting; nothing else is drawn for it.
            this.hudDirty = true;
         }
         break;
      case 26:
         if(!this.inMenu && !busy) {
            // The second highlight appears only when a second value is present, that is when
            // bestValue[1] is not zero.
            this.drawHighlight(g, this.firstCol, this.firstRow, 4);
            if(this.bestValue[1] != 0) {
               this.drawHighlight(g, this.secondCol, this.secondRow, 4);
            }

            ++this.animOffset;
            // After 21 frames, the highlighted cells are added to the dirty region and the whole
            // background is queued for a repaint. The mode then moves on to nextState, and the
            // counter starts again from 0.
            if(this.animOffset > 20) {
               this.expandDirtyRect(this.firstCol, this.firstCol, this.firstRow, this.firstRow);
               if(this.bestValue[1] != 0) {
                  this.expandDirtyRect(this.secondCol, this.secondCol, this.secondRow, this.secondRow);
               }

               this.backgroundDirty = true;
               this.setMode(this.nextState);
               this.animOffset = 0;
               return;
            }
         }
         break;
      case 34:
         this.hudDirty = true;
         // State 34 paints the cells only when a bonus is active, and returns straight after doing
         // so.
         if(hasBonus) {
            this.paintCells(g, false);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Paints a whole frame in a fixed order: background and board first, then the cursor marker,
    * then the bottom figure, then the HUD, and finally the overlay scene whenever the game is
    * busy.
    */
   public void drawScene(Graphics g) {
      // In this demo wait the frame is throttled: demoTick counts calls, wraps at 10000, and only
      // every tenth call goes on, so for example a tick of 7 returns without drawing anything and
      // a tick of 10 proceeds.
      if(demoMode && this.currentState == 1 && Config.sequence[1] == 3 && timeLeft < 1) {
         ++demoTick;
         if(demoTick == 10000) {
            demoTick = 0;
         }

         if(demoTick % 10 != 0) {
            return;
         }

         // The values in soft-key slots 0 and 1 are read before resetSoftKeys and written back
         // afterwards, so those two slots keep their values across the reset.
         int leftSoftKey = KeyCanvas.getSoftKey(0);
         int rightSoftKey = KeyCanvas.getSoftKey(1);
         KeyCanvas.resetSoftKeys();
         KeyCanvas.setSoftKey(leftSoftKey, 0);
         KeyCanvas.setSoftKey(rightSoftKey, 1);
      }

      // The final term groups as (!GameData.ready && GameData.idle); any one of these conditions
      // makes the frame busy.
      busy = currentTile > 0 || this.inMenu || this.paused || blocked || this.complete || !GameData.ready && GameData.idle;
      int fillHeight;
      if(!this.inMenu) {
         // A general redraw request is turned into both a full background repaint and a top bar
         // repaint.
         if(this.needsRedraw) {
            this.needsRedraw = false;
            this.backgroundDirty = true;
            this.hudDirty = true;
         }

         if(this.backgroundDirty) {
            g.setColor(3687516);
            // Clears from clearY downwards only, so anything above that line stays as it was.
            g.fillRect(0, clearY, GameData.screenWidth, GameData.screenHeight - clearY);
            this.backgroundDirty = false;
            this.boundsDirty = true;
            this.drawBoard(g, 0, boardWidth - 1, 0, boardHeight - 1);
            // The whole board has just been drawn, so any pending partial rectangle is dropped
            // rather than drawn a second time.
            this.dirtyRect[0] = -1;
         }

         if(this.dirtyRect[0] > -1 && this.dirtyRect[1] > -1 && this.dirtyRect[2] > -1 && this.dirtyRect[3] > -1) {
            this.drawBoard(g, this.dirtyRect[0], this.dirtyRect[1], this.dirtyRect[2], this.dirtyRect[3]);
            this.dirtyRect[0] = -1;
         }

         if(this.boundsDirty || this.forceRedraw) {
            this.boundsDirty = false;
            // The marker is left out in states 19 and 35, while dragging, and while busy.
            if(this.currentState != 19 && this.currentState != 35 && !this.dragging && !busy) {
               int markerX;
               int markerY;
               boolean open = this.isOpenAt(3);
               // When slot 3 is open, the marker follows the cursor: column x plus cell size plus
               // the cursor offsets plus half a column. Otherwise it sits beside best entry 3, one
               // full column to the right and one row lower, and is raised 2 pixels per slot
               // level.
               markerX = open?columnX[this.cursorColumn] + cellSizes[this.cursorSlot] + cursorOffsetX + (this.columnWidth >> 1):columnX[this.bestCol[3]] + cellSizes[this.bestSlot[3]] + this.columnWidth;
               markerY = open?this.originY + this.cursorRow * this.rowHeight - (this.cursorSlot << 1) + cursorOffsetY:this.originY + (this.bestRow[3] + 1) * this.rowHeight - (this.bestSlot[3] << 1);
               // The marker bobs only when best value 3 is present and slot 3 is free, and each
               // step marks its new area for repainting.
               if(this.bestValue[3] != 0 && this.isFreeAt(3)) {
                  this.bobOffset += this.bobStep;
                  if(this.bobOffset > 2 || this.bobOffset < 0) {
                     this.bobStep *= -1;
                  }

                  this.markRegion(markerX + this.bobOffset, markerY + this.bobOffset, markerX + this.bobOffset + GameData.tileSize, markerY + this.bobOffset + MenuScreen.images[8].getHeight());
               }

               boolean sameNeighbour = false;
               if(this.sameTile(3, 4) || this.sameTile(3, 5) || this.sameTile(3, 9)) {
                  sameNeighbour = true;
               }

               // Chooses the marker frame by its source x: with tileSize 16 it is 16 when there is
               // no value or slot 3 is not free, 32 when a neighbour matches, and 0 otherwise.
               MenuScreen.drawClipped(g, MenuScreen.images[8], markerX + this.bobOffset, markerY + this.bobOffset, GameData.tileSize, MenuScreen.images[8].getHeight(), this.bestValue[3] == 0 || !this.isFreeAt(3)?GameData.tileSize:(sameNeighbour?GameData.tileSize << 1:0), 0);
            }
         }

         if(!this.dragging && this.currentState != 35 && !busy) {
            // The figure sits on top of the bottom fill strip, so its height is subtracted from
            // every y.
            fillHeight = MenuScreen.images[15].getHeight();
            if(autoFalling) {
               int sideFrameHeight = MenuScreen.images[24].getHeight();
               // The two side frames are taken from the same strip, each at its own frame index
               // (leftSideFrame on the left, rightSideFrame on the right) times sideFrameWidth.
               MenuScreen.drawClipped(g, MenuScreen.images[24], 0, GameData.screenHeight - fillHeight - sideFrameHeight, this.sideFrameWidth, sideFrameHeight, this.sideFrameWidth * this.leftSideFrame, 0);
               MenuScreen.drawClipped(g, MenuScreen.images[24], GameData.screenWidth - this.sideFrameWidth, GameData.screenHeight - fillHeight - sideFrameHeight, this.sideFrameWidth, sideFrameHeight, this.sideFrameWidth * this.rightSideFrame, 0);
               switch(this.animCount) {
               case 0:
                  // animPhase ranges over a scale of 200: at 0 the figure is centred, and at 200
                  // its right edge is 20 pixels in from the screen's right side. For example,
                  // screen 240, figure 40 and phase 100 give x = 100 + 100 * 80 / 200 = 140.
                  this.figureX = (GameData.screenWidth >> 1) - (this.figureWidth >> 1) + this.animPhase * ((GameData.screenWidth >> 1) - (this.figureWidth >> 1) - 20) / 200;
                  this.figureY = GameData.screenHeight - fillHeight - MenuScreen.images[23].getHeight();
                  this.figureHeight = MenuScreen.images[23].getHeight();
                  this.figureFrameWidth = this.figureWidth;
                  // frameTimer counts frames down; when it reaches zero, the next entry of the
                  // cycle (wrapping at its end) supplies both the frame and how long to hold it.
                  if(this.frameTimer <= 0) {
                     ++this.cycleIndex;
                     this.cycleIndex %= cycleValues.length;
                     this.cycleValue = cycleValues[this.cycleIndex];
                     this.frameTimer = cycleDurations[this.cycleIndex];
                  } else {
                     --this.frameTimer;
                  }

                  // An animStep of -1 uses the cycle frame as it stands; any other value uses the
                  // frame three further along the strip.
                  MenuScreen.drawClipped(g, MenuScreen.images[23], this.figureX, this.figureY, this.figureFrameWidth, this.figureHeight, this.animStep == -1?this.figureWidth * this.cycleValue:this.figureWidth * (this.cycleValue + 3), 0);
                  this.markRegion(this.figureX, this.figureY, this.figureFrameWidth + this.figureX, this.figureHeight + this.figureY);
                  break;
               case 1:
                  // Same layout as case 0, using the alternate figure, a 10 pixel margin, and a
                  // frame offset of 6.
                  this.figureX = (GameData.screenWidth >> 1) - (this.altFigureWidth >> 1) + this.animPhase * ((GameData.screenWidth >> 1) - (this.altFigureWidth >> 1) - 10) / 200;
                  this.figureY = GameData.screenHeight - fillHeight - MenuScreen.images[25].getHeight();
                  this.figureHeight = MenuScreen.images[25].getHeight();
                  this.figureFrameWidth = this.altFigureWidth;
                  if(this.frameTimer <= 0) {
                     ++this.cycleIndex;
                     this.cycleIndex %= altCycleValues.length;
                     this.cycleValue = altCycleValues[this.cycleIndex];
                     this.frameTimer = altCycleDurations[this.cycleIndex];
                  } else {
                     --this.frameTimer;
                  }

                  MenuScreen.drawClipped(g, MenuScreen.images[25], this.figureX, this.figureY, this.figureFrameWidth, this.figureHeight, this.animStep == -1?this.altFigureWidth * this.cycleValue:this.altFigureWidth * (this.cycleValue + 6), 0);
                  this.markRegion(this.figureX, this.figureY, this.figureFrameWidth + this.figureX, this.figureHeight + this.figureY);
                  break;
               case 2:
                  if(this.frameTimer <= 0) {
                     ++this.cycleValue;
                     // cycleValue is used here as a step counter; its remainder picks the sequence
                     // entry, and that entry drives the left side frame when animStep is -1 and
                     // the right side frame otherwise.
                     this.offsetIndex = this.cycleValue % frameSequence.length;
                     this.frameTimer = frameSequenceDurations[this.offsetIndex];
                     if(this.animStep != -1) {
                        this.rightSideFrame = frameSequence[this.offsetIndex];
                     } else {
                        this.leftSideFrame = frameSequence[this.offsetIndex];
                     }
                  } else {
                     --this.frameTimer;
                  }

                  int frame = 5;
                  // The test uses cycleValue before it wraps, so frame 0 is shown only while the
                  // counter itself equals one of the last two sequence positions, and frame 5 is
                  // shown otherwise.
                  if(this.cycleValue == frameSequence.length - 2 || this.cycleValue == frameSequence.length - 1) {
                     frame = 0;
                  }

                  // This case keeps the figure position and size left by an earlier case, since it
                  // does not recompute them.
                  MenuScreen.drawClipped(g, MenuScreen.images[25], this.figureX, this.figureY, this.figureFrameWidth, this.figureHeight, this.animStep == -1?this.altFigureWidth * frame:this.altFigureWidth * (frame + 6), 0);
                  this.markRegion(this.figureX, this.figureY, this.figureFrameWidth + this.figureX, this.figureHeight + this.figureY);
                  break;
               default:
                  break;
               }
            }
         }

         // The HUD is drawn after the board and the figure so that it stays on top of them.
         this.drawHud(g);
      }

      // While busy, the overlay scene is painted last, over everything else, including when the
      // menu is open.
      if(busy) {
         GameData.scene.drawScene(g);
      }

   }
}

/*
 * Draws each frame of the game's screens from one render method, choosing the picture from
 * getMode() and, inside modes 8 and 12, from currentMode. Loading modes paint a backdrop and an
 * optional progress bar, and a group of other modes is handed to drawSimple. Modes 8 and 12 show a
 * scrolling text list, an overlay screen or the card board. The board path keeps a partial-redraw
 * scheme: queued rectangles in the dirty arrays are merged into one clip box, the dirty flag
 * forces a full-screen box, and the frame ends by clearing dirty. All board positions come from
 * grid coordinates scaled by scaleNum/scaleDenX and heightNum/heightDen and offset by originX and
 * originY.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase implements Runnable {
    /**
     * Read only by the deal marker: when true, every hand cell is ringed, not just those that
     * areAdjacent accepts for chosenIndex. Static, so it is shared by all instances.
     */
    private static boolean forcedValid;
    private static int cursorMode;
    private Input barSprite;
    /**
     * Grid rows of the hand cells, paired by index with handSlotX and scaled by heightNum /
     * heightDen.
     */
    private byte[] handSlotY;
    /**
     * Per hand cell, an index into the card arrays, or -1 for an empty cell; only the first
     * handSize entries are read.
     */
    private short[] handCards;
    private int dealIndex;
    /**
     * Grid position of the stock, where the held card or cursor, the attempts counter and the
     * held-card blink are drawn.
     */
    private int stockX;
    private int stockY;
    private Input listFont;
    private Input altFont;
    private int altFontHeight;
    /**
     * scaleNum / scaleDenX converts grid x to pixels, and heightNum / heightDen converts grid y;
     * with scaleNum 30 and scaleDenX 2, grid x 4 becomes 60 pixels.
     */
    private int scaleNum;
    private int scaleDenX;
    /**
     * Frame indices in barSprite for the caps and the middle tile of every status bar; the
     * matching widths are in barLeftWidth, barRightWidth and barMiddleWidth.
     */
    private int barLeftFrame;
    private int barRightFrame;
    private int barMiddleFrame;
    /**
     * Zero or below shows live HUD values; 1 and 2 switch to the fixed values and icon choices
     * used in render.
     */
    private int hudTestMode;
    /**
     * Pixel origin of the grid, added to every scaled grid position on the board.
     */
    private int originX;
    private int levelIndex;
    private int currentMode;
    private int comboCount;
    /**
     * Per-card grid position, kind and suit, indexed by card number from handCards, heldCard,
     * chosenIndex, highlightIndex or a type 4 or 5 animation slot.
     */
    private byte[] cardX;
    private byte[] cardY;
    private byte[] cardKind;
    private byte[] cardSuit;
    private boolean allowBonus;
    private boolean allowDiagonal;
    /**
     * Chooses whether the stock shows heldCard's face or the cursor, and turns on the lock icon.
     */
    private boolean colorLocked;
    private int heightNum;
    private int menuCount;
    private int attempts;
    private boolean finished;
    /**
     * Number of hand cells drawn and searched; a value above handLimit also shows the hand icon.
     */
    private int handSize;
    private int heldCard;
    private int chosenIndex;
    private int pendingCount;
    private byte[] handSlotX;
    private int listBottomPad;
    private int handLimit;
    private int heightDen;
    private int itemCount;
    /**
     * Ten animation slots, each holding start and end grid positions, a type, progress over
     * duration, and an animSprite that is -1 for a free slot.
     */
    private int[] animFromX;
    private int[] animFromY;
    private int[] animToX;
    private int[] animToY;
    private int[] animType;
    private int[] animProgress;
    private int[] animSprite;
    private int[] animDuration;
    /**
     * Passed to both drawBoard passes and checked against -1 before the animation slots are drawn.
     */
    private int movingCard;
    private Input cursorSpriteB;
    private Input cardSpriteC;
    /**
     * Cursor target: a card index compared with chosenIndex, or -9 for the stock.
     */
    private int cursorIndex;
    /**
     * Blink state for board highlights; render ignores it in currentMode 11.
     */
    private boolean cursorBlinkOn;
    private int originY;
    private Image loadingImage;
    private int borderWidth;
    private int listTop;
    private int logoFrame;
    private int textPanelWidth;
    private int textPanelHeight;
    /**
     * Two corner sets for the currentMode 11 frame; entry 0 gives the left edge, entry 1 the right
     * and top, and entry 3 the bottom.
     */
    private int[] cornerDX;
    private int[] cornerDY;
    private int[] cornerX;
    private int[] cornerY;
    private boolean cornersReversed;
    private int animStep;
    /**
     * Clip box of the current board frame: the merged dirty rectangles, the full screen, or a box
     * parked off screen.
     */
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    /**
     * Queue of dirty rectangles, of which the first dirtyCount entries are valid; render merges
     * them into the clip box and empties the queue.
     */
    private int[] dirtyX;
    private int[] dirtyY;
    private int[] dirtyW;
    private int[] dirtyH;
    private int dirtyCount;
    /**
     * Forces the status bars and the centre bar to be redrawn even outside the clip box; it is
     * cleared only when the centre bar check runs with the board ready.
     */
    private boolean barsDirty;
    private int barLeftWidth;
    private int barRightWidth;
    private int barMiddleWidth;
    private int lockIconWidth;
    private int bonusIconWidth;
    private int handIconWidth;
    /**
     * Lines of the scrolling list sections, in display order from titleLines to rankLines.
     */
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
    /**
     * lineCount lines, each lineHeight + 3 tall, are compared with listHeight to decide whether
     * the list scrolls.
     */
    private int lineCount;
    private int listHeight;
    private boolean[] answerFlagsA;
    private char[][] extraTexts;
    private int panelX;
    private int panelY;
    private int lockIconHeight;
    private int bonusIconHeight;
    private int diagonalIconSize;
    private int handIconHeight;
    /**
     * Height of one status bar; the two bars take twice this height at the bottom of the screen.
     */
    private int bottomBarHeight;
    private int iconGap;
    /**
     * Gates the record and rank sections of the list.
     */
    private boolean showRecord;
    public int selectedOption;
    public boolean[] optionFlags;
    public int offsetX;
    public int offsetY;
    public char[][] texts;
    public Input mainFont;
    public Input altTitleFont;
    public Input frameSprites;
    public Input iconSprites;
    public Input logoSprites;
    public Input introSprite;
    public Object pendingObject;
    public Object cachedObject;
    public Object extraObject;
    public Object auxObject;
    public Input sprites;
    public int score;
    /**
     * Drives the tutorial blink, one phase per 200 units.
     */
    public int elapsedTicks;
    public int reservedHeight;
    /**
     * In the tutorial this holds the current step number.
     */
    public int midScore;
    public int highlightIndex;
    public int state;
    /**
     * Requests a full-screen redraw of the board; render clears it at the end of each mode 8 or 12
     * frame.
     */
    public boolean dirty;
    public int displayValue;
    /**
     * Drives the deal marker blink, one phase per 600 units.
     */
    public int clockValue;
    public boolean enabledFlag;
    public boolean activeFlag;

    /**
     * Loading modes with a progress bar return right after the bar. Modes 8 and 12 continue to the
     * tutorial highlight, the header and the dirty reset. Modes outside the listed cases draw
     * nothing.
     */
    public final void render(Graphics graphics) {
        int mode = getMode();
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17: {
                // The logo backdrop is used for every listed mode except 2 and 3, and only when
                // frameSprites is loaded. Mode 3, or any mode here other than 2 with frameSprites
                // null, gets the white screen with loadingImage.
                if (mode != 3 && mode != 2 && frameSprites != null) {
                    paintFrame(graphics);
                    // Frame records in Input.frameData are read at the sprite's table offset plus
                    // logoFrame * 7, with fields 2 and 3 used as width and height; the logo is
                    // centred by subtracting half of each from the screen centre.
                    short logoWidth = Input.frameData[logoSprites.getOffsets()[2] + logoFrame * 7 + 2];
                    short logoHeight = Input.frameData[logoSprites.getOffsets()[2] + logoFrame * 7 + 3];
                    logoSprites.drawFrame(graphics, logoFrame, logoFrame, width / 2 - logoWidth / 2, height / 2 - logoHeight / 2);
                } else if (mode == 2) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, width, height);
                    // Only the height of the intro sprite's first frame is read; drawCenteredLine
                    // gets the y that centres that height vertically.
                    short introHeight = Input.frameData[introSprite.data.getOffsets()[2] + 0 + 3];
                    drawCenteredLine(graphics, height / 2 - introHeight / 2);
                } else {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, width, height);
                    graphics.drawImage(loadingImage, width / 2 - loadingImage.getWidth() / 2, height / 2 - loadingImage.getHeight() / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                int progress = getLoadProgress();
                // A result of -4096 means no bar: control breaks out of the switch without drawing
                // a caption or a bar.
                if (progress != -4096) {
                    // loading bar with its caption
                    int heightPermille = height * 1000 / 100;
                    int barY = heightPermille * 85 / 1000;
                    // Mode 2 gets the bar without a caption.
                    if (mode != 2) {
                        int textId;
                        // Modes 11 and 15 use text 9, and every other mode here uses text 10.
                        if (mode != 11 && mode != 15) {
                            textId = 10;
                        } else {
                            textId = 9;
                        }
                        char[] message = getText(textId, texts, 0);
                        Input font;
                        // Mode 3 draws the caption in altTitleFont, but the lift above the bar
                        // always uses mainFont's line height.
                        if (mode != 3) {
                            font = this.mainFont;
                        } else {
                            font = altTitleFont;
                        }
                        font.drawText(graphics, message, 0, message.length, width / 2, barY - this.mainFont.getLineHeight(),
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // With width 240, widthPermille is 2400, so the frame starts at x 36 and is
                    // 168 wide, 15% and 70% of the width; with height 320 the bar is 12 high.
                    int widthPermille = width * 1000 / 100;
                    graphics.setColor(0);
                    int barX = widthPermille * 15 / 1000;
                    int barWidth = widthPermille * 70 / 1000;
                    int barHeight = heightPermille * 4 / 1000 + 0;
                    int frameY = barY + 1;
                    graphics.drawRect(barX, frameY, barWidth, barHeight);
                    graphics.setColor(0xAB0009);
                    // The fill sits 2 pixels inside the frame. Its width is the inner width
                    // barWidth - 3 shifted into 12-bit fixed point, combined with progress through
                    // Input.fixedMul, and shifted back to pixels.
                    graphics.fillRect(barX + 2, frameY + 2, Input.fixedMul(barWidth - 3 << 12, progress) >> 12, barHeight - 3);
                    return;
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 9:
            case 13:
            case 18:
                // These modes are drawn wholly by drawSimple and skip the header and dirty reset
                // at the end of the 8/12 branch.
                drawSimple(graphics);
                return;
            case 8:
            case 12: {
                // currentMode picks the view: 8 is the scrolling text list, 5 hands the screen to
                // drawOverlayScreen, and any other value draws the board, with 6 leaving only the
                // background repaint.
                int boardMode = this.currentMode;
                if (boardMode != 8) {
                    if (boardMode != 5) {
                        // bounding box of all queued dirty rectangles
                        if (!dirty) {
                            // Starting at the opposite extremes lets the first rectangle set all
                            // four edges; rectangles (10,20,30,40) and (50,5,10,10) merge into
                            // left 10, right 60, top 5, bottom 60.
                            clipLeft = Integer.MAX_VALUE;
                            clipRight = Integer.MIN_VALUE;
                            clipTop = Integer.MAX_VALUE;
                            clipBottom = Integer.MIN_VALUE;
                            for (int rect = 0; rect < dirtyCount; rect++) {
                                if (dirtyX[rect] < clipLeft) {
                                    clipLeft = dirtyX[rect];
                                }
                                if (dirtyX[rect] + dirtyW[rect] > clipRight) {
                                    clipRight = dirtyX[rect] + dirtyW[rect];
                                }
                                if (dirtyY[rect] < clipTop) {
                                    clipTop = dirtyY[rect];
                                }
                                if (dirtyY[rect] + dirtyH[rect] > clipBottom) {
                                    clipBottom = dirtyY[rect] + dirtyH[rect];
                                }
                            }
                        } else {
                            // A pending full redraw replaces the merged box with the whole screen.
                            clipLeft = 0;
                            clipTop = 0;
                            clipRight = width;
                            clipBottom = height;
                        }
                        // With nothing queued and no full redraw, the box is parked just past the
                        // bottom-right corner of the screen and setClip is skipped; the later
                        // overlap and bar tests then work with this off-screen box.
                        if (dirtyCount == 0 && !dirty) {
                            clipLeft = width + 1;
                            clipRight = width + 2;
                            clipTop = height + 1;
                            clipBottom = height + 2;
                        } else {
                            graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                        }
                        // The background is repainted only when some region needs it; the board
                        // drawn afterwards is clipped to the box set above.
                        if (dirtyCount != 0 || dirty) {
                            paintBackground(graphics);
                        }
                        // The queue is cleared once its rectangles have been merged, so each
                        // rectangle shapes the clip of exactly one frame.
                        dirtyCount = 0;
                        // currentMode 6 stops after the background repaint, though the header and
                        // the dirty reset at the end still run.
                        if (boardMode != 6) {
                            int baseX = this.originX;
                            int baseY = this.originY;
                            // Each hand cell holding a card index other than -1 is drawn at its
                            // scaled slot, with the kind and suit looked up by that index.
                            for (int cell = 0; cell < handSize; cell++) {
                                short card = handCards[cell];
                                if (card != -1) {
                                    draw(graphics, baseX + handSlotX[cell] * scaleNum / scaleDenX, baseY + handSlotY[cell] * heightNum / heightDen,
                                            cardKind[card], cardSuit[card], false, false, false, false);
                                }
                            }
                            int cursorBaseX = this.originX;
                            int cursorBaseY = this.originY;
                            // The held card blinks only while the round is not finished,
                            // cursorBlinkOn is set, cursorIndex is -9 and currentMode is not 11.
                            boolean highlightHeld = !finished && cursorBlinkOn && -9 == cursorIndex && this.currentMode != 11;
                            // The stock and the attempts counter are hidden once the round is
                            // finished.
                            if (!finished) {
                                int cursorX = cursorBaseX + stockX * scaleNum / scaleDenX;
                                int cursorY = cursorBaseY + stockY * heightNum / heightDen;
                                // With colorLocked the stock shows the face of heldCard, passing
                                // highlightHeld; otherwise drawCursor draws the stock.
                                if (colorLocked) {
                                    draw(graphics, cursorX, cursorY, cardKind[heldCard], cardSuit[heldCard], true, highlightHeld, false, false);
                                } else {
                                    drawCursor(graphics, cursorX, cursorY);
                                }
                                // The attempts overlay shows nothing up to 5, frame 209 from 6 to
                                // 10, and frame 210 above 10.
                                if (attempts <= 10) {
                                    if (attempts > 5) {
                                        sprites.drawFrame(graphics, 209, -1, cursorX, cursorY);
                                    }
                                } else {
                                    sprites.drawFrame(graphics, 210, -1, cursorX, cursorY);
                                }
                                char[] attemptText = Integer.toString(attempts).toCharArray();
                                // The count is right-aligned 3 pixels left of the stock cell and
                                // centred on the cell height: a cell span of 24 and a font height
                                // of 10 give a top offset of 7.
                                int textX = cursorBaseX - (altFont.measureText(attemptText, 0, attemptText.length) + 2 + 1);
                                int textY = cursorBaseY + (getGridSpanY() - altFontHeight >> 1);
                                altFont.drawText(graphics, attemptText, 0, attemptText.length, stockX * scaleNum / scaleDenX + textX,
                                        stockY * heightNum / heightDen + textY, Graphics.TOP | Graphics.LEFT);
                            }
                            int boardX = this.originX;
                            int boardY = this.originY;
                            boolean boardBlink = cursorBlinkOn && this.currentMode != 11;
                            boolean redrawBars = true;
                            // This first drawBoard pass, with its last argument false, still runs
                            // under the partial clip; the clip is widened to the full screen right
                            // after it, so the bars and overlays that follow are not clipped.
                            drawBoard(graphics, boardX, boardY, this.movingCard, boardBlink, false);
                            graphics.setClip(0, 0, width, height);
                            // The two bars take 2 * bottomBarHeight at the bottom. They are
                            // skipped only on a partial redraw whose box ends above them, unless
                            // barsDirty asks for them.
                            if (!dirty && clipBottom < height - ((bottomBarHeight << 1) + 0)) {
                                // When the box was parked off screen its bottom is height + 2,
                                // which fails this test, so the bars are drawn even on an idle
                                // frame.
                                redrawBars = false;
                            }
                            if (redrawBars || barsDirty) {
                                // lower status bar
                                int barY = height - bottomBarHeight;
                                // sideWidth is the width left on each side of the centre area:
                                // width 240 and centre width 100 give 70.
                                int centerWidth = getCenterWidth();
                                int sideWidth = width - centerWidth >> 1;
                                // Each bar is a left cap, middle tiles and a right cap. The tiles
                                // start one left-cap width past the cap and advance by
                                // barMiddleWidth until they reach the right cap's x, sideWidth -
                                // barRightWidth - 1.
                                barSprite.drawFrame(graphics, barLeftFrame, -1, getSideMargin() + 1, barY);
                                int tileX = getSideMargin() + 1;
                                int step = this.barLeftWidth;
                                while (true) {
                                    tileX += step;
                                    if (tileX >= sideWidth - barRightWidth - 1) {
                                        break;
                                    }
                                    barSprite.drawFrame(graphics, barMiddleFrame, -1, tileX, barY);
                                    step = barMiddleWidth;
                                }
                                barSprite.drawFrame(graphics, barRightFrame, -1, sideWidth - barRightWidth - 1, barY);
                                // The right-hand lower bar mirrors the left one, running from one
                                // pixel past the centre area to the right side margin.
                                int rightStart = centerWidth + sideWidth + 1;
                                int rightTileX = rightStart;
                                barSprite.drawFrame(graphics, barLeftFrame, -1, rightStart, barY);
                                int rightStep = this.barLeftWidth;
                                while (true) {
                                    rightTileX += rightStep;
                                    if (rightTileX >= width - getSideMargin() - barRightWidth - 1) {
                                        break;
                                    }
                                    barSprite.drawFrame(graphics, barMiddleFrame, -1, rightTileX, barY);
                                    rightStep = barMiddleWidth;
                                }
                                barSprite.drawFrame(graphics, barRightFrame, -1, width - getSideMargin() - barRightWidth - 1, barY);
                                StringBuffer buffer = new StringBuffer();
                                int multiplier;
                                // A positive hudTestMode shows fixed values, 100 + comboCount here
                                // and 9999 for the score. The icon rules below also depend on it.
                                if (hudTestMode <= 0) {
                                    multiplier = this.comboCount;
                                } else {
                                    multiplier = 100 + this.comboCount;
                                }
                                // The multiplier reads as the number followed by x, centred within
                                // the right side less its margin.
                                char[] multiplierText = buffer.append(multiplier).append("x").toString().toCharArray();
                                altFont.drawText(graphics, multiplierText, 0, multiplierText.length,
                                        sideWidth + centerWidth + (sideWidth - getSideMargin() - altFont.measureText(multiplierText, 0, multiplierText.length) >> 1) + 0,
                                        barY + (bottomBarHeight - altFontHeight >> 1), Graphics.TOP | Graphics.LEFT);
                                char[] countText = Integer.toString(itemCount).toCharArray();
                                // Icon frame 240 and the item count are centred as one unit,
                                // iconGap plus the text width, inside the left side; the icon sits
                                // at the unit's left edge and the text iconGap to its right.
                                int countWidth = iconGap + altFont.measureText(countText, 0, countText.length);
                                int margin = getSideMargin();
                                int countOffset = sideWidth - getSideMargin() - countWidth >> 1;
                                altFont.drawText(graphics, countText, 0, countText.length, margin + countOffset + iconGap,
                                        barY + (bottomBarHeight - altFontHeight >> 1), Graphics.TOP | Graphics.LEFT);
                                sprites.drawFrame(graphics, 240, -1, margin + countOffset, barY + (bottomBarHeight - altFontHeight >> 1));
                                // upper status bar
                                int upperBarY = barY - bottomBarHeight;
                                // The upper bars sit one bar height above the lower ones and,
                                // unlike them, ignore getSideMargin: the left bar starts at x 1
                                // and the right one runs to width - barRightWidth - 1.
                                barSprite.drawFrame(graphics, barLeftFrame, -1, 1, upperBarY);
                                int upperStep = 1;
                                // Because upperTileX starts at barLeftWidth and adds 1 on the
                                // first pass, the first middle tile lands at barLeftWidth + 1,
                                // just past the left cap drawn at x 1.
                                int upperTileX = this.barLeftWidth;
                                while (true) {
                                    upperTileX += upperStep;
                                    if (upperTileX >= sideWidth - barRightWidth - 1) {
                                        break;
                                    }
                                    barSprite.drawFrame(graphics, barMiddleFrame, -1, upperTileX, upperBarY);
                                    upperStep = barMiddleWidth;
                                }
                                barSprite.drawFrame(graphics, barRightFrame, -1, sideWidth - barRightWidth - 1, upperBarY);
                                int upperRightStep = 1;
                                int slotArea = sideWidth - 2;
                                barSprite.drawFrame(graphics, barLeftFrame, -1, rightStart, upperBarY);
                                int upperRightX = centerWidth + sideWidth + this.barLeftWidth;
                                while (true) {
                                    upperRightX += upperRightStep;
                                    if (upperRightX >= width - barRightWidth - 1) {
                                        break;
                                    }
                                    barSprite.drawFrame(graphics, barMiddleFrame, -1, upperRightX, upperBarY);
                                    upperRightStep = barMiddleWidth;
                                }
                                barSprite.drawFrame(graphics, barRightFrame, -1, width - barRightWidth - 1, upperBarY);
                                // The left side's upper bar is split into half slots of slotArea /
                                // 2. slotX starts at the right half, and each drawn icon is
                                // centred in its half slot and then moves slotX one half slot
                                // left. With sideWidth 70, slotArea is 68, so the first icon's
                                // slot starts at x 35 and the second's at x 1.
                                int slotX = 1 + slotArea / 2;
                                // hudTestMode 2 forces the lock and hand icons on. hudTestMode 1 forces
                                // the diagonal and bonus icons on and hides lock and hand unless 2
                                // is set.
                                if (colorLocked && hudTestMode != 1 || hudTestMode == 2) {
                                    // Icons are tried in the order lock, diagonal, bonus, hand, so
                                    // the first one shown takes the right half slot.
                                    iconSprites.drawFrame(graphics, 15, -1, slotX + (slotArea / 2 - lockIconWidth) / 2,
                                            upperBarY + (bottomBarHeight - lockIconHeight >> 1));
                                    slotX -= slotArea / 2;
                                }
                                if (allowDiagonal && hudTestMode != 2 || hudTestMode == 1) {
                                    iconSprites.drawFrame(graphics, 17, -1, slotX + (slotArea / 2 - diagonalIconSize) / 2,
                                            upperBarY + (bottomBarHeight - diagonalIconSize >> 1));
                                    slotX -= slotArea / 2;
                                }
                                if (allowBonus && hudTestMode != 2 || hudTestMode == 1) {
                                    int bonusFrame = 14;
                                    // iconSet 1 switches the bonus icon to frame 55; any other
                                    // value uses frame 14.
                                    if (iconSet == 1) {
                                        bonusFrame = 55;
                                    }
                                    iconSprites.drawFrame(graphics, bonusFrame, -1, slotX + (slotArea / 2 - bonusIconWidth) / 2,
                                            upperBarY + (bottomBarHeight - bonusIconHeight >> 1));
                                    slotX -= slotArea / 2;
                                }
                                // The hand icon appears when handSize exceeds handLimit.
                                if (handSize > handLimit && hudTestMode != 1 || hudTestMode == 2) {
                                    iconSprites.drawFrame(graphics, 16, -1, slotX + (slotArea / 2 - handIconWidth) / 2,
                                            upperBarY + (bottomBarHeight - handIconHeight >> 1));
                                }
                                int shownScore;
                                if (hudTestMode <= 0) {
                                    shownScore = this.score;
                                } else {
                                    shownScore = 9999;
                                }
                                // The score is centred in the full right side, without subtracting
                                // the side margin used for the multiplier below it.
                                char[] scoreText = Integer.toString(shownScore).toCharArray();
                                int scoreX = sideWidth + centerWidth + (sideWidth - altFont.measureText(scoreText, 0, scoreText.length) >> 1);
                                altFont.drawText(graphics, scoreText, 0, scoreText.length, scoreX,
                                        upperBarY + (bottomBarHeight - altFontHeight >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                            // centerX is the left edge of the centre area, (width - centerWidth) /
                            // 2.
                            int centerX = width - getCenterWidth() >> 1;
                            if (isBoardReady()) {
                                boolean overlaps = true;
                                // On a partial redraw, checkOverlap is tried with the centre area
                                // and the clip box in both argument orders, and the centre bar is
                                // redrawn if either call reports a hit; on a full redraw it is
                                // always redrawn.
                                if (!dirty) {
                                    overlaps = checkOverlap(centerX, centerX + getCenterWidth(), height - getCenterHeight(), height, clipLeft, clipTop,
                                            clipRight - clipLeft, clipBottom - clipTop)
                                            || checkOverlap(clipLeft, clipRight, clipTop, clipBottom, centerX, height - getCenterHeight(),
                                            getCenterWidth(), getCenterHeight());
                                }
                                if (overlaps || barsDirty) {
                                    // In currentMode 11 the centre bar is left out while
                                    // cornersReversed is set; barsDirty is cleared in either case.
                                    if (this.currentMode != 11 || !cornersReversed) {
                                        drawCenterBar(graphics, centerX, height);
                                    }
                                    barsDirty = false;
                                }
                            }
                            // The clip box is reset to the whole screen, so anything reading it
                            // after this point sees a full-screen region.
                            clipLeft = 0;
                            clipTop = 0;
                            clipRight = width;
                            clipBottom = height;
                            int overlayX = this.originX;
                            int overlayY = this.originY;
                            boolean overlayBlink = cursorBlinkOn && this.currentMode != 11;
                            // The second drawBoard pass, with its last argument true, runs
                            // unclipped and after the bars, so what it draws lies over them.
                            drawBoard(graphics, overlayX, overlayY, this.movingCard, overlayBlink, true);
                            // Move animations are drawn only while movingCard is -1.
                            if (this.movingCard == -1) {
                                int animBaseX = this.originX;
                                int animBaseY = this.originY;
                                for (int slot = 0; slot < 10; slot++) {
                                    // There are ten animation slots, and animSprite -1 marks a
                                    // free slot. For types 4 and 5 it also indexes cardKind and
                                    // cardSuit.
                                    if (animSprite[slot] != -1) {
                                        // A duration of 0 or less skips the slot, which also keeps
                                        // the divisions below from dividing by zero.
                                        int duration = animDuration[slot];
                                        if (duration > 0) {
                                            // Positions are interpolated in grid units before
                                            // scaling: from 0 to 40 with progress 3 of duration 4
                                            // gives 30.
                                            int animX = animFromX[slot] + animProgress[slot] * (animToX[slot] - animFromX[slot]) / duration;
                                            int animY = animFromY[slot] + animProgress[slot] * (animToY[slot] - animFromY[slot]) / duration;
                                            // The slot's cell-sized rectangle goes to enqueueMove
                                            // before drawing, whatever the type; types outside 0
                                            // to 5 are queued but not drawn.
                                            enqueueMove(animBaseX + animX * scaleNum / scaleDenX, animBaseY + animY * heightNum / heightDen,
                                                    getGridSpanX(), getGridSpanY());
                                            switch (animType[slot]) {
                                                case 0:
                                                case 1:
                                                    drawCursor(graphics, animBaseX + animX * scaleNum / scaleDenX, animBaseY + animY * heightNum / heightDen);
                                                    break;
                                                case 2:
                                                case 3:
                                                    drawCursor2(graphics, animBaseX + animX * scaleNum / scaleDenX, animBaseY + animY * heightNum / heightDen);
                                                    break;
                                                case 4:
                                                case 5: {
                                                    int sprite = animSprite[slot];
                                                    draw(graphics, animBaseX + animX * scaleNum / scaleDenX, animBaseY + animY * heightNum / heightDen,
                                                            cardKind[sprite], cardSuit[sprite], false, false, false, false);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            // When the blink is on and cursorIndex is -9, cardSpriteC's current
                            // frame is drawn over the stock and the stock cell is passed to
                            // enqueueMove.
                            if (cursorBlinkOn && -9 == cursorIndex && !finished) {
                                int heldX = this.originX + stockX * scaleNum / scaleDenX;
                                int heldY = this.originY + stockY * heightNum / heightDen;
                                enqueueMove(heldX, heldY, getGridSpanX(), getGridSpanY());
                                cardSpriteC.data.drawFrame(graphics, cardSpriteC.frame, -1, heldX, heldY);
                            }
                            // The marker below is drawn only in currentMode 1.
                            if (boardMode == 1) {
                                int markX = 0;
                                int markY = 0;
                                // cursorMode picks what the marker follows: 0 the chosen card, 1
                                // the stock, 2 the dealt cell. Mode 2 also rings every cell
                                // adjacent to the chosen one, or every cell when forcedValid is
                                // set.
                                switch (cursorMode) {
                                    case 0:
                                        // In cursorMode 0 with state 0, the chosen card is redrawn
                                        // with its third flag true and with highlightChosen, which
                                        // needs the blink on, currentMode other than 11 and
                                        // chosenIndex equal to cursorIndex.
                                        markX = cardX[chosenIndex];
                                        markY = cardY[chosenIndex];
                                        if (this.state == 0) {
                                            int chosenX = this.originX + markX * scaleNum / scaleDenX;
                                            int chosenY = this.originY + markY * heightNum / heightDen;
                                            byte kind = cardKind[chosenIndex];
                                            byte suit = cardSuit[chosenIndex];
                                            boolean highlightChosen = cursorBlinkOn && this.currentMode != 11 && chosenIndex == cursorIndex;
                                            draw(graphics, chosenX, chosenY, kind, suit, false, highlightChosen, true, false);
                                        }
                                        break;
                                    case 1:
                                        markX = stockX;
                                        markY = stockY;
                                        break;
                                    case 2: {
                                        markX = handSlotX[dealIndex];
                                        markY = handSlotY[dealIndex];
                                        // blinkPhase advances every 600 units of clockValue. The
                                        // test blinkPhase - blinkPhase / 2 == blinkPhase / 2 holds
                                        // only for even phases: 4 gives 2 == 2, while 5 gives 3 !=
                                        // 2. So the rings show for one period and hide for the
                                        // next.
                                        int blinkPhase = clockValue / 600;
                                        for (int cell = 0; cell < handSize; cell++) {
                                            if (areAdjacent(chosenIndex, cell) || forcedValid) {
                                                int cellLeft = this.originX + handSlotX[cell] * scaleNum / scaleDenX;
                                                int cellTop = this.originY + handSlotY[cell] * heightNum / heightDen;
                                                if (blinkPhase - (blinkPhase >> 1) == blinkPhase >> 1) {
                                                    // The rings lie 1 and 2 pixels outside the cell.
                                                    // drawRect covers width + 1 by height + 1 pixels, so
                                                    // a width of span + 2 * ring - 1 spans exactly the
                                                    // cell plus ring pixels on each side.
                                                    for (int ring = 1; ring < 3; ring++) {
                                                        graphics.setColor(0xFFFFFF);
                                                        graphics.drawRect(cellLeft - ring, cellTop - ring,
                                                                getGridSpanX() + (ring << 1) - 1, getGridSpanY() + (ring << 1) - 1);
                                                    }
                                                }
                                                // The ringed area with a 2-pixel margin is queued in
                                                // both blink phases, not only while the rings are
                                                // drawn.
                                                enqueueMove(cellLeft - 2, cellTop - 2, getGridSpanX() + 4, getGridSpanY() + 4);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // With state 0 the marker sprite is drawn at the centre of the
                                // marked cell. A rectangle starting at that centre, twice the size
                                // read from the frame table, is queued.
                                if (this.state == 0) {
                                    sprites.drawFrame(graphics, cursorSpriteB.frame, -1, this.originX + markX * scaleNum / scaleDenX + (getGridSpanX() >> 1),
                                            this.originY + markY * heightNum / heightDen + (getGridSpanY() >> 1));
                                    int markWidth = Input.frameData[sprites.getOffsets()[2] + 1281 + 2] * 2;
                                    int markHeight = Input.frameData[sprites.getOffsets()[2] + 1281 + 3] * 2;
                                    enqueueMove(this.originX + markX * scaleNum / scaleDenX + (getGridSpanX() >> 1),
                                            this.originY + markY * heightNum / heightDen + (getGridSpanY() >> 1), markWidth, markHeight);
                                }
                            }
                            // phase values 4 and 5 add icon frames 188 and 189 through drawIcon,
                            // and 6 draws the extraTexts panel at panelX, panelY.
                            switch (phase) {
                                case 4:
                                    drawIcon(graphics, 188);
                                    break;
                                case 5:
                                    drawIcon(graphics, 189);
                                    break;
                                case 6:
                                    drawTextPanel(graphics, panelX, panelY, extraTexts, textPanelWidth, textPanelHeight);
                                    break;
                                default:
                                    break;
                            }
                            // In currentMode 11 the blinking highlights are off and the frame
                            // animates between the two corner sets. The centre bar is drawn only
                            // while cornersReversed is false.
                            if (this.currentMode == 11) {
                                // animated frame between the two corner sets
                                int[] fromX;
                                int[] fromY;
                                int[] toX;
                                int[] toY;
                                if (!cornersReversed) {
                                    fromX = this.cornerX;
                                    fromY = this.cornerY;
                                    toX = this.cornerDX;
                                    toY = this.cornerDY;
                                } else {
                                    fromX = this.cornerDX;
                                    fromY = this.cornerDY;
                                    toX = this.cornerX;
                                    toY = this.cornerY;
                                }
                                // animStep runs over 250. From x 10 to 110, step 125 gives 60.
                                // cornersReversed swaps the source and target corner sets, so the same
                                // step count plays the move backwards.
                                int right = fromX[1] + (toX[1] - fromX[1]) * animStep / 250;
                                int top = fromY[1] + (toY[1] - fromY[1]) * animStep / 250;
                                int bottom = fromY[3] + (toY[3] - fromY[3]) * animStep / 250;
                                int left = fromX[0] + (toX[0] - fromX[0]) * animStep / 250;
                                int column = 0;
                                // unitX and unitY are half of the sizes read from the frame table,
                                // and the corner size is read the same way; the frame is snapped
                                // to whole units between the corners.
                                int unitY = Input.frameData[frameSprites.getOffsets()[2] + 105 + 3] >> 1;
                                int unitX = Input.frameData[frameSprites.getOffsets()[2] + 91 + 2] >> 1;
                                short cornerWidth = Input.frameData[frameSprites.getOffsets()[2] + 63 + 2];
                                short cornerHeight = Input.frameData[frameSprites.getOffsets()[2] + 63 + 3];
                                // rows counts the units between the top and bottom corners. Top
                                // 20, bottom 120, corner height 8 and unitY 10 give (120 - 8 - 28)
                                // / 10 = 8, so frameBottom is 20 + 80 + 16 = 116, a little above
                                // the interpolated bottom.
                                int rows = (bottom - cornerHeight - (top + cornerHeight)) / unitY;
                                int frameBottom = top + rows * unitY + (cornerHeight << 1);
                                int columns = (right - cornerWidth - (left + cornerWidth)) / unitX;
                                graphics.setColor(0x712619);
                                int frameRight = left + columns * unitX + (cornerWidth << 1);
                                // The interior is filled and queued before the edges and corners,
                                // which are drawn over it.
                                graphics.fillRect(left, top, frameRight - left, frameBottom - top);
                                enqueueMove(left, top, frameRight - left, frameBottom - top);
                                for (; column < columns; column++) {
                                    // Edge pieces go on every even step plus the last step; with 5
                                    // columns that is steps 0, 2 and 4, and with 4 columns steps
                                    // 0, 2 and 3.
                                    if (column >> 1 << 1 == column || column == columns - 1) {
                                        int edgeX = left + cornerWidth + unitX * column;
                                        frameSprites.drawFrame(graphics, 14, -1, edgeX, frameBottom);
                                        frameSprites.drawFrame(graphics, 13, -1, edgeX, top);
                                    }
                                }
                                for (int row = 0; row < rows; row++) {
                                    if (row >> 1 << 1 == row || row == rows - 1) {
                                        int edgeY = top + cornerHeight + unitY * row;
                                        frameSprites.drawFrame(graphics, 16, -1, frameRight, edgeY);
                                        frameSprites.drawFrame(graphics, 15, -1, left, edgeY);
                                    }
                                }
                                // Corners are drawn after the edges, so where they overlap the
                                // corner pieces are on top.
                                frameSprites.drawFrame(graphics, 10, -1, frameRight, top);
                                frameSprites.drawFrame(graphics, 12, -1, frameRight, frameBottom);
                                frameSprites.drawFrame(graphics, 9, -1, left, top);
                                frameSprites.drawFrame(graphics, 11, -1, left, frameBottom);
                            }
                        }
                    } else {
                        // currentMode 5 hands the whole screen to drawOverlayScreen.
                        drawOverlayScreen(graphics);
                    }
                } else {
                    // scrolling text list
                    short arrowWidth = Input.frameData[frameSprites.getOffsets()[2] + 231 + 2];
                    short arrowHeight = Input.frameData[frameSprites.getOffsets()[2] + 231 + 3];
                    // textLeft is the larger of width / 128 and the arrow width, plus borderWidth,
                    // and the text spans the width less that inset on both sides; width 240 with a
                    // 10-pixel arrow and border 4 gives 14 and 212.
                    int textLeft = Math.max(width >> 7, arrowWidth) + borderWidth;
                    int textWidth = width - (textLeft << 1);
                    paintFrame(graphics);
                    int top = this.listTop;
                    boolean showUp = false;
                    boolean showDown = false;
                    int lineY;
                    // Scrolling applies only when the lines, each lineHeight + 3 tall, fill
                    // listHeight or more; otherwise the list starts at listTop and neither arrow
                    // shows.
                    if (lineCount * (mainFont.getLineHeight() + 3) >= listHeight) {
                        lineY = top - getScrollOffset();
                        if (!isAtTop()) {
                            showUp = true;
                        }
                        if (!isAtBottom()) {
                            showDown = true;
                        }
                    } else {
                        lineY = this.listTop;
                    }
                    // Nothing in the list, including the arrows, is drawn while titleLines is
                    // null.
                    if (titleLines != null) {
                        // Each section gets the screen as its target only when its starting lineY
                        // lies between listTop and lastVisibleY, and null otherwise. lineY is
                        // still taken from every call's return, so later sections keep their
                        // places whichever target an earlier one got.
                        int lastVisibleY = height - getFooterHeight() - listBottomPad - 3;
                        // A menuCount of n shows each section whose gate number is below n; 11 or
                        // more reaches the last, rank, section.
                        if (menuCount > 1) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, titleLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                        }
                        if (menuCount > 2) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, levelLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                            // Dividers follow the second, fourth, seventh and ninth sections and
                            // use the same target as their section.
                            drawDivider(target, textLeft, lineY, width - textLeft * 2);
                        }
                        if (menuCount > 3) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, scoreLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                        }
                        if (menuCount > 4) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, bonusLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                            drawDivider(target, textLeft, lineY, width - textLeft * 2);
                        }
                        if (menuCount > 5) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, totalLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                        }
                        // The record and rank sections appear only when showRecord is set.
                        if (menuCount > 6 && showRecord) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, recordLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                        }
                        if (menuCount > 7) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            lineY = drawTextLines(target, listFont, labelLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                            drawDivider(target, textLeft, lineY, width - textLeft * 2);
                        }
                        if (menuCount > 8) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            // The multiplier value is drawn right-aligned, clear of the arrow
                            // column, on the section's first line, and its lines follow with false
                            // as the last argument.
                            char[] multiplierText = new StringBuffer().append(this.comboCount).append("x").toString().toCharArray();
                            int multiplierWidth = listFont.measureText(multiplierText, 0, multiplierText.length);
                            listFont.drawText(target, multiplierText, 0, multiplierText.length, width - multiplierWidth - textLeft - arrowWidth, lineY,
                                    Graphics.TOP | Graphics.LEFT);
                            lineY = drawTextLines(target, listFont, multiplierLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, false);
                        }
                        if (menuCount > 9) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            // The level number is shown one-based and right-aligned the same way.
                            char[] levelText = Integer.toString(levelIndex + 1).toCharArray();
                            int levelWidth = listFont.measureText(levelText, 0, levelText.length);
                            listFont.drawText(target, levelText, 0, levelText.length, width - textLeft - levelWidth - arrowWidth, lineY,
                                    Graphics.TOP | Graphics.LEFT);
                            lineY = drawTextLines(target, listFont, hintLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, false);
                            drawDivider(target, textLeft, lineY, width - textLeft * 2);
                        }
                        if (menuCount > 10 && showRecord) {
                            Graphics target = lineY >= this.listTop && lineY <= lastVisibleY ? graphics : null;
                            // The rank section's end position is not kept, as nothing is laid out
                            // after it.
                            drawTextLines(target, listFont, rankLines, textLeft, lineY, textWidth, 0, Integer.MAX_VALUE, true);
                        }
                        if (showUp) {
                            // Both arrows sit at the right edge inside borderWidth. The up arrow
                            // is one arrow height below the border, and the down arrow one arrow
                            // height above the footer, with listTop used as the bottom inset.
                            int arrowX = width - borderWidth - arrowWidth;
                            int arrowY = borderWidth + arrowHeight;
                            frameSprites.drawFrame(graphics, 33, -1, arrowX, arrowY);
                        }
                        if (showDown) {
                            int arrowX = width - borderWidth - arrowWidth;
                            int arrowY = height - this.listTop - getFooterHeight() - arrowHeight;
                            frameSprites.drawFrame(graphics, 32, -1, arrowX, arrowY);
                        }
                    }
                }
                // The tutorial highlight is drawn only while answerFlagsA is non-null, over
                // whichever view was drawn above.
                if (answerFlagsA != null) {
                    // blinking highlight for the current tutorial step
                    boolean highlightSlot = false;
                    boolean highlightCursor = false;
                    int tutorialMode = this.state;
                    boolean highlightScore = false;
                    boolean highlightFirstCell = false;
                    boolean highlightCenter = false;
                    // state picks the target. In state 1 midScore refines it: steps 1, 3 and 27
                    // ring the first hand cell, step 6 the stock, and steps 15 and 26 the centre
                    // area.
                    switch (tutorialMode) {
                        case 1: {
                            int step = this.midScore;
                            if (step == 1 || step == 3 || step == 27) {
                                highlightFirstCell = true;
                            } else if (step == 6) {
                                highlightCursor = true;
                            } else if (step == 15 || step == 26) {
                                highlightCenter = true;
                            }
                            break;
                        }
                        case 2:
                            highlightFirstCell = true;
                            break;
                        case 3:
                            highlightCursor = true;
                            break;
                        case 5:
                            highlightCenter = true;
                            break;
                        case 6:
                            highlightSlot = true;
                            break;
                        case 7:
                            highlightScore = true;
                            break;
                        default:
                            break;
                    }
                    int currentStep = this.midScore;
                    // Some midScore steps add the card ring or the score ring in any state.
                    if (currentStep == 17 || currentStep == 18 || currentStep == 19 || currentStep == 20 || currentStep == 21 || currentStep == 23) {
                        highlightSlot = true;
                    }
                    if (currentStep == 10 || currentStep == 12 || currentStep == 13 || currentStep == 11) {
                        highlightScore = true;
                    }
                    highlight: {
                        int boxTop;
                        int boxWidth;
                        int boxLeft;
                        int boxHeight;
                        // Cell rings take precedence over centre and score. Among them the stock
                        // wins over the card at highlightIndex, which wins over the first hand
                        // cell. With no flag set the block is left and nothing is queued.
                        if (!highlightFirstCell && !highlightCursor && !highlightSlot) {
                            int barLeft;
                            if (!highlightCenter) {
                                if (!highlightScore) {
                                    break highlight;
                                }
                                // The score ring outlines the right lower side, with an inner ring
                                // one pixel further in, during even blink phases of elapsedTicks /
                                // 200; its box is queued only then.
                                barLeft = width - getPanelWidth() >> 1;
                                int blink = elapsedTicks / 200;
                                if (blink - (blink >> 1) == blink >> 1) {
                                    graphics.setColor(0xFFFFFF);
                                    int barY = height - bottomBarHeight;
                                    int centerWidth = getCenterWidth();
                                    int sideWidth = width - centerWidth >> 1;
                                    int sideLeft = centerWidth + sideWidth;
                                    for (int ring = 0; ring < 2; ring++) {
                                        graphics.drawRect(sideLeft + ring, barY + ring, sideWidth - getSideMargin() - (ring << 1) - 1,
                                                bottomBarHeight - (ring << 1) - 1);
                                    }
                                    enqueueMove(sideLeft + 2, barY + 2, sideWidth - getSideMargin(), bottomBarHeight);
                                }
                            } else {
                                // The centre ring takes its left edge from getPanelWidth but its
                                // size from getCenterWidth and getCenterHeight.
                                int panelLeft = width - getPanelWidth() >> 1;
                                int blink = elapsedTicks / 200;
                                if (blink - (blink >> 1) == blink >> 1) {
                                    graphics.setColor(0xFFFFFF);
                                    for (int ring = 0; ring < 2; ring++) {
                                        graphics.drawRect(panelLeft + ring - 1, height - getCenterHeight() + ring,
                                                getCenterWidth() - (ring << 1) - 1, getCenterHeight() - (ring << 1) - 1);
                                    }
                                }
                                barLeft = panelLeft - 1;
                            }
                            // Both the score and centre paths end by queuing a centre-sized box
                            // starting 2 pixels right of barLeft and 2 pixels below the centre
                            // area's top.
                            boxTop = height - getCenterHeight() + 2;
                            boxWidth = getCenterWidth();
                            boxLeft = barLeft + 2;
                            boxHeight = getCenterHeight();
                        } else {
                            int blink = elapsedTicks / 200;
                            graphics.setColor(0xFFFFFF);
                            int cellCol = handSlotX[0];
                            int cellRow = handSlotY[0];
                            if (!highlightCursor) {
                                if (highlightSlot) {
                                    cellCol = cardX[highlightIndex];
                                    cellRow = cardY[highlightIndex];
                                }
                            } else {
                                cellCol = stockX;
                                cellRow = stockY;
                            }
                            // The cell ring uses the same 1- and 2-pixel rings as the deal marker,
                            // and its box with a 2-pixel margin is queued in both blink phases.
                            int cellLeft = this.originX + cellCol * scaleNum / scaleDenX;
                            int cellTop = this.originY + cellRow * heightNum / heightDen;
                            if (blink - (blink >> 1) == blink >> 1) {
                                for (int ring = 1; ring < 3; ring++) {
                                    graphics.drawRect(cellLeft - ring, cellTop - ring, getGridSpanX() + (ring << 1) - 1,
                                            getGridSpanY() + (ring << 1) - 1);
                                }
                            }
                            boxTop = cellTop - 2;
                            boxWidth = getGridSpanX() + 4;
                            boxLeft = cellLeft - 2;
                            boxHeight = getGridSpanY() + 4;
                        }
                        enqueueMove(boxLeft, boxTop, boxWidth, boxHeight);
                    }
                    // State 1 also shows the extraTexts panel.
                    if (tutorialMode == 1) {
                        drawTextPanel(graphics, panelX, panelY, extraTexts, textPanelWidth, textPanelHeight);
                    }
                }
                // The header is drawn last over every 8/12 view. dirty is then cleared, so the
                // next frame goes back to partial redraws unless something sets it again.
                drawHeader(graphics, (char[]) leftLabel, (char[]) rightLabel);
                dirty = false;
                break;
            }
            default:
                break;
        }
    }
}

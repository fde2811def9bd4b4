/*
 * Paints a game's menu screens on a MIDP Graphics context. paintScreen switches on the screen's
 * kind and hands off to panel, option-list, paged-entry (drawRow), splash and detail-page
 * painters, then draws the soft key labels. updateLayout must run for a screen before it is
 * painted, because it sets contentHeight and the scroll window that the painters read.
 * drawTransition relies on this: it lays out the incoming screen, draws it, then lays out the
 * current screen again. Sprite geometry comes from the shared MenuItem.metrics table, read at
 * offsets from each sprite's index array, and per-entry layout comes from cachedInts and
 * cachedBytes.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase implements Runnable {
  private MenuItem textFont;
  private char[][] scoreHelpText;
  private char[][] altHelpText;
  /**
   * Signed coordinate pairs (x then y) for the entries drawn by drawRow; each entry's pairs start
   * at the offset held in its cachedInts slot 6.
   */
  private byte[] cachedBytes;
  /**
   * Seven ints per entry. drawRow reads slot 2 as the pair count, slots 3 and 4 as the x and y
   * spans, slot 5 as the count of trailing pairs, and slot 6 as the start in cachedBytes; slot 1
   * differing from slot 2 adds the lead-in dots.
   */
  private int[] cachedInts;
  /**
   * Horizontal room reserved beside the markers in drawRow; it is also the fallback scale
   * numerator when the computed x scale is too small.
   */
  private int markerWidth;
  /**
   * Vertical counterpart of markerWidth in drawRow's y scaling and centring.
   */
  private int cellXCount;
  /**
   * Scroll top given to the incoming detail page while drawTransition paints it; the current
   * screen's own scroll top is restored afterwards.
   */
  private int detailScrollTop;
  /**
   * When true, the strip right of the slide edge is revealed; otherwise the strip from x 0 up to
   * the edge.
   */
  private boolean slideFromRight;
  /**
   * drawTransition draws nothing and returns 0 while this is false.
   */
  private boolean transitionActive;
  private int extraState;
  private int borderWidth;
  private int footerHeight;
  private int iconSpacing;
  private int labelWidth;
  private int arrowMargin;
  private int textWidth;
  public int panelWidth;
  public Image splashImage;
  public boolean showSplashText;
  public char[][] footerLines;
  public int altCursorLimit;
  /**
   * Per-entry flag; with isReplay set it switches drawRow to the inset box and the second set of
   * corner frames.
   */
  public boolean[] hideR;
  /**
   * Entries are grouped eight per page, so page p covers entries 8p to 8p+7.
   */
  public int pageIndex;
  public int entryCount;
  /**
   * Entries below this index use path frames 1 and 3 and show help text; in replay altCursorLimit
   * takes its place.
   */
  public int cursorLimit;
  public boolean isReplay;
  public boolean blinkOn;
  public MenuItem transitionItem;
  public MenuItem nextScreen;
  public char[][] titleText;
  public MenuItem font;
  public MenuItem splashFont;
  public MenuItem cursorSprite;
  public MenuItem footerFont;
  public MenuItem boardSprite;
  public Object userData;
  public Object auxData;
  public Object pendingData;
  public Object resultData;
  public MenuItem alternateFont;
  /**
   * Height of the scrollable area, set by updateLayout for the current screen kind and read by
   * every painter here.
   */
  public int contentHeight;
  public int tileMarginX;
  public int tileMarginY;
  public int gridMarginX;

  /** Paints one entry of the paged selection screen: frame, "page-entry" label, path markers, text and page arrows. */
  public final void drawRow(Graphics graphics, int entry) {
      graphics.setColor(13419416);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(15978120);
      int boxX;
      int boxY;
      int boxWidth;
      int boxHeight;
      // Replay entries flagged in hideR take their inset from sprite metrics and draw a box
      // symmetric about the screen centre; all others are inset by borderWidth on every side.
      if (hideR[entry] && isReplay) {
          boxX = MenuItem.metrics[cursorSprite.getIndices()[0] + 185 + 3];
          boxY = MenuItem.metrics[cursorSprite.getIndices()[0] + 175 + 4];
          boxWidth = screenWidth - boxX * 2;
          boxHeight = screenHeight - boxY * 2;
      } else {
          boxWidth = screenWidth - borderWidth * 2;
          boxHeight = screenHeight - borderWidth * 2;
          boxX = borderWidth;
          boxY = borderWidth;
      }
      graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
      short arrowInset;
      if (hideR[entry] && isReplay) {
          arrowInset = MenuItem.metrics[cursorSprite.getIndices()[0] + 185 + 3];
          cursorSprite.drawFrame(graphics, 34, 34, 0, 0);
          cursorSprite.drawFrame(graphics, 35, 35, screenWidth, screenHeight);
          cursorSprite.drawFrame(graphics, 23, 23, screenWidth, 0);
          cursorSprite.drawFrame(graphics, 24, 24, 0, screenHeight);
      } else {
          // arrowInset is reused further down as the x offset of both page arrows.
          arrowInset = MenuItem.metrics[cursorSprite.getIndices()[0] + 50 + 3];
          cursorSprite.drawFrame(graphics, 17, 17, 0, 0);
          cursorSprite.drawFrame(graphics, 18, 18, screenWidth, screenHeight);
          cursorSprite.drawFrame(graphics, 19, 19, screenWidth, 0);
          cursorSprite.drawFrame(graphics, 20, 20, 0, screenHeight);
      }
      StringBuffer buffer = new StringBuffer();
      // The label is the page number and the position within the page, both counted from 1; entry
      // 10 on page index 1 gives "2-3".
      int number = entry - pageIndex * 8 + 1;
      buffer.append(pageIndex + 1);
      buffer.append('-');
      buffer.append(number);
      char[] label = buffer.toString().toCharArray();
      // each entry owns 7 ints in cachedInts
      int base = entry * 7;
      int labelX = screenWidth >> 1;
      int labelY = screenHeight - font.getLineHeight() - footerHeight - 3;
      // Anchor 17 is HCENTER|TOP, so the label is centred on labelX just above the footer.
      font.drawText(graphics, label, 0, label.length, labelX, labelY, 17);
      int point = cachedInts[base + 6];
      // Each point takes two bytes, so the pair run ends at the start offset plus twice the pair
      // count.
      int pointEnd = point + cachedInts[base + 2] * 2;
      int tailCount = cachedInts[base + 5];
      int areaWidth = screenWidth - (borderWidth << 1);
      int areaHeight = screenHeight - (footerHeight << 1);
      // Markers share the upper three quarters of the area between the footers; the help text
      // starts one line below it.
      int upperHeight = 3 * (areaHeight >> 2);
      int top = footerHeight;
      int textY = upperHeight + font.getLineHeight();
      int spanX = cachedInts[base + 3];
      int spanY = cachedInts[base + 4];
      // Each axis scales by scale/divisor with integer division. The scale starts as the free room
      // per unit of span, over a default divisor of 7 for x and 10 for y.
      int scaleX = (areaWidth - markerWidth) / spanX;
      int scaleY = (top - upperHeight - cellXCount) / spanY;
      int divisorY = 10;
      int divisorX = 7;
      // Caps the numerator at markerWidth (or cellXCount for y) once the default divisor would
      // give more than that per unit.
      if (7 * scaleX > markerWidth) {
          scaleX = markerWidth;
      }
      if (10 * scaleY > cellXCount) {
          scaleY = cellXCount;
      }
      // When the scale is small, the numerator becomes markerWidth and the divisor rises from 8
      // until the scaled span fits. Example: span 100, markerWidth 10, areaWidth 120: 1000/8 is
      // 125, too wide, so divisor 9 gives 111 and the loop stops.
      if (scaleX <= 7) {
          divisorX = 8;
          scaleX = markerWidth;
          for (; spanX * scaleX / divisorX > areaWidth; divisorX++) {}
      }
      if (scaleY <= 10) {
          scaleY = cellXCount;
          for (divisorY = 11; spanY * scaleY / divisorY > areaHeight; divisorY++) {}
      }
      // Subtraction binds tighter than the shift, so this halves the space left after the scaled
      // span and the marker width, centring the drawing.
      int originX = screenWidth - (spanX * scaleX / divisorX + markerWidth) >> 1;
      // Likewise the whole sum is halved, which centres the scaled y span within the upper area,
      // offset by cellXCount.
      int originY = top + (upperHeight - spanY * scaleY / divisorY + cellXCount) >> 1;
      int limit = cursorLimit;
      if (isReplay) {
          limit = altCursorLimit;
      }
      int pathFrame;
      int tailFrame;
      // Entries at or past the limit are drawn with frames 2 and 4 instead of 1 and 3.
      if (entry >= limit) {
          pathFrame = 2;
          tailFrame = 4;
      } else {
          tailFrame = 3;
          pathFrame = 1;
      }
      boolean firstTail = true;
      int next;
      // Walks the pairs two bytes at a time: next is the y byte, and the loop resumes one past it.
      // The last tailCount pairs use tailFrame; the pairs before them use pathFrame.
      for (; point < pointEnd; point = next + 1) {
          if (point >= pointEnd - (tailCount << 1)) {
              // Once the tail is entered it lasts to the end, so the three lead-in dots appear at
              // most once. They are drawn 3 pixels apart, leftward from markerWidth plus 3 before
              // the first tail point, and only when slots 1 and 2 differ.
              if (firstTail) {
                  int startX = originX + cachedBytes[point] * scaleX / divisorX;
                  int startY = originY + cachedBytes[point + 1] * scaleY / divisorY;
                  if (cachedInts[base + 1] != cachedInts[base + 2]) {
                      for (int dot = 0; dot < 3; dot++) {
                          cursorSprite.drawFrame(graphics, pathFrame, pathFrame, startX - markerWidth - 3 - 3 * dot, startY);
                      }
                  }
                  firstTail = false;
              }
              next = point + 1;
              cursorSprite.drawFrame(graphics, tailFrame, tailFrame, originX + cachedBytes[point] * scaleX / divisorX,
                      originY + cachedBytes[next] * scaleY / divisorY);
          } else {
              next = point + 1;
              cursorSprite.drawFrame(graphics, pathFrame, pathFrame, originX + cachedBytes[point] * scaleX / divisorX,
                      originY + cachedBytes[next] * scaleY / divisorY);
              firstTail = true;
          }
      }
      // Outside replay, help text appears only below cursorLimit. In replay, the text alternates
      // between altHelpText and scoreHelpText with blinkOn. Every other entry shows text 33 instead.
      if (!isReplay && entry < cursorLimit) {
          if (scoreHelpText != null) {
              drawTextLines(graphics, font, scoreHelpText, borderWidth, textY, screenWidth - 2 * borderWidth, 0, scoreHelpText.length, true);
          }
      } else if (isReplay && entry < limit) {
          if (blinkOn) {
              if (altHelpText != null) {
                  drawTextLines(graphics, font, altHelpText, borderWidth, textY, screenWidth - 2 * borderWidth, 0, altHelpText.length, true);
              }
          } else if (scoreHelpText != null) {
              drawTextLines(graphics, font, scoreHelpText, borderWidth, textY, screenWidth - 2 * borderWidth, 0, scoreHelpText.length, true);
          }
      } else {
          // Entries without help text show text 33 of titleText instead.
          char[] prompt = getText(33, titleText, 0);
          // The x is computed so the text is centred; anchor 20 is TOP|LEFT.
          font.drawText(graphics, prompt, 0, prompt.length, screenWidth - font.measureText(prompt, 0, prompt.length) >> 1, textY, 20);
      }
      // Example: 10 entries on page index 1 give pageStart 8 and pageEnd min(15, 9) = 9.
      int pageStart = pageIndex * 8;
      int pageEnd = Math.min((pageIndex + 1) * 8 - 1, entryCount - 1);
      boolean showLeft;
      boolean showRight;
      // The first entry of a page shows only the right arrow and the last only the left. A page
      // holding a single entry takes the first branch, so it shows a right arrow.
      if (entry != pageStart) {
          if (entry == pageEnd) {
              showRight = false;
              showLeft = true;
          } else {
              showLeft = true;
              showRight = true;
          }
      } else {
          showLeft = false;
          showRight = true;
      }
      if (showLeft) {
          cursorSprite.drawFrame(graphics, 30, 30, arrowInset, screenHeight >> 1);
      }
      if (showRight) {
          // Pulls the right arrow in by its own metric width so it mirrors the left one at
          // arrowInset.
          short arrowWidth = MenuItem.metrics[cursorSprite.getIndices()[2] + 217 + 2];
          cursorSprite.drawFrame(graphics, 31, 31, screenWidth - arrowInset - arrowWidth, screenHeight >> 1);
      }
  }

  /** Draws a bordered, scrollable text panel with its scroll arrows. */
  public final void drawTextPanel(Graphics graphics, int x, int y, char[][] lines, int width, int height) {
      // Frame edge thickness from the cursor sprite metrics; the panel is one edge taller than the
      // text height and the registered region two edges taller.
      short edge = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
      enqueueMove(x, y, width, height + 2 * edge);
      drawPanel(graphics, x, y, width, height + edge);
      int innerTop = y + edge / 2;
      int firstLine = innerTop + 2;
      int lastLine = innerTop + height - 2;
      // Text starts half an edge plus 2 pixels below y, then a further tile margin.
      int textY = firstLine + getTileMarginY();
      drawTextLines(graphics, textFont, lines, x + 2 + 4, textY, textWidth, getScrollTop(), getVisibleLines(), true);
      graphics.setColor(0);
      int arrowX = x + width - 2 - getTileMarginX();
      int arrowY = lastLine - getTileMarginY();
      // Up and down arrows appear only while there are lines above or below the scroll window.
      if (!isAtTop()) {
          cursorSprite.drawFrame(graphics, 33, -1, arrowX, firstLine);
      }
      if (!isAtBottom()) {
          cursorSprite.drawFrame(graphics, 32, -1, arrowX, arrowY);
      }
  }

  /** Draws a detail page: optional icon on top, the centred text and the scroll arrows. */
  public final void drawDetailPage(Graphics graphics, MenuItem page, MenuItem iconSprite) {
      int icon = -1;
      paintTitle(graphics);
      short iconHeight = 0;
      // A page's data, when present, is an Integer frame index into iconSprite; -1 means no icon.
      if (page.getData() != null) {
          icon = ((Integer) page.getData()).intValue();
      }
      if (icon != -1) {
          // Metrics hold seven shorts per frame. Entry 2 centres the icon horizontally, and entry
          // 3 pushes the text and arrows down.
          short iconWidth = MenuItem.metrics[iconSprite.getIndices()[2] + icon * 7 + 2];
          iconHeight = MenuItem.metrics[iconSprite.getIndices()[2] + icon * 7 + 3];
          iconSprite.drawFrame(graphics, icon, icon, screenWidth / 2 - iconWidth / 2, footerHeight);
      }
      // Visible lines at a pitch of line height plus 3, minus the gap after the last line; 4 lines
      // of height 12 take 57 pixels.
      int textHeight = getVisibleLines() * (font.getLineHeight() + 3) - 3;
      // Centres the text block within contentHeight, below the footer and any icon.
      int textY = (contentHeight - textHeight) / 2 + footerHeight + iconHeight;
      drawTextLines(graphics, font, page.getTextBlocks()[0], borderWidth, textY, screenWidth - borderWidth * 2, getScrollTop(), getVisibleLines(), true);
      short arrowWidth = MenuItem.metrics[cursorSprite.getIndices()[2] + 231 + 2];
      int arrowX = screenWidth - arrowMargin - arrowWidth;
      int upY = footerHeight + iconHeight;
      // The down arrow sits at the bottom of the content area, raised by one tile margin.
      int downY = footerHeight + iconHeight - getTileMarginY() + contentHeight - 1;
      if (!isAtTop()) {
          cursorSprite.drawFrame(graphics, 33, -1, arrowX, upY);
      }
      if (!isAtBottom()) {
          cursorSprite.drawFrame(graphics, 32, -1, arrowX, downY);
      }
  }

  /** Computes the content height for the given screen kind and sets up scrolling. */
  public final void updateLayout(MenuItem screen, int previousKind) {
      int bottom;
      int top;
      // Each kind sets top and bottom, and contentHeight is their difference; kinds not listed
      // leave contentHeight unchanged.
      switch (screen.getKind()) {
          case -9:
          case -8:
              {
                  int linesHeight;
                  if (screen.getLines() != null) {
                      linesHeight = font.getLineHeight() * screen.getLines().length + 3 * screen.getLines().length;
                  } else {
                      linesHeight = 0;
                  }
                  int footerLinesHeight = 0;
                  if (screen.getKind() == -9) {
                      // Kind -9 also reserves one line pitch for each footer line, matching what
                      // paintScreen draws below the option list.
                      footerLinesHeight = footerLines.length * (font.getLineHeight() + 3);
                  }
                  top = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
                  // Leaves room for the title lines, the footer lines, the grid margin and a
                  // 3-pixel gap.
                  bottom = screenHeight - linesHeight - footerLinesHeight - getGridMarginX() - 3;
                  contentHeight = bottom - top;
                  break;
              }
          case -5:
          case -4:
          case -2:
              {
                  short iconHeight = 0;
                  int offset;
                  short[] table;
                  int start;
                  if (screen.getKind() != -2 && screen.getKind() != -4 && screen.getKind() != -5) {
                      if (screen.getKind() == 0) {
                          offset = 35;
                          table = MenuItem.metrics;
                          start = footerFont.getIndices()[2];
                          iconHeight = table[start + offset + 3];
                      }
                  } else {
                      offset = 0;
                      table = MenuItem.metrics;
                      // These kinds take an extra height from the board sprite's first frame
                      // metrics, subtracted from the bottom together with one frame edge; their
                      // top is fixed at 9.
                      start = boardSprite.sprite.getIndices()[2];
                      iconHeight = table[start + offset + 3];
                  }
                  int linesHeight;
                  if (screen.getLines() != null) {
                      linesHeight = font.getLineHeight() * screen.getLines().length + 3 * screen.getLines().length;
                  } else {
                      linesHeight = 0;
                  }
                  short edge = 0;
                  if (screen.getKind() != -2 && screen.getKind() != -4 && screen.getKind() != -5) {
                      top = labelWidth;
                  } else {
                      edge = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
                      top = 9;
                  }
                  bottom = screenHeight - linesHeight - edge - iconHeight - getGridMarginX();
                  contentHeight = bottom - top;
                  break;
              }
          case -3:
              {
                  int margin;
                  if (screen.getKind() == -2) {
                      margin = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
                  } else {
                      margin = footerHeight;
                  }
                  // contentHeight is the screen height minus two margins and the grid margin.
                  bottom = screenHeight - margin * 2;
                  top = getGridMarginX();
                  contentHeight = bottom - top;
                  break;
              }
          case 0:
          case 1:
              {
                  // Kinds 0 and 1 start below the height of frame 5 of footerFont's sprite, the
                  // same frame paintScreen draws for kind 0.
                  top = MenuItem.metrics[footerFont.getIndices()[2] + 35 + 3];
                  int linesHeight;
                  if (screen.getLines() != null) {
                      linesHeight = font.getLineHeight() * screen.getLines().length + 3 * screen.getLines().length;
                  } else {
                      linesHeight = 0;
                  }
                  bottom = screenHeight - linesHeight - getGridMarginX() - footerHeight;
                  contentHeight = bottom - top;
                  break;
              }
          case 2:
          case 3:
          case 4:
              {
                  top = 0;
                  // Detail kinds start below the height of the icon frame named by the screen's
                  // data, or at 0 with no icon.
                  if (screen.getData() != null) {
                      int offset = ((Integer) screen.getData()).intValue() * 7;
                      top = MenuItem.metrics[footerFont.getIndices()[2] + offset + 3];
                  }
                  bottom = screenHeight - footerHeight - getGridMarginX();
                  contentHeight = bottom - top;
                  break;
              }
          default:
              break;
      }
      // refreshLayout runs only when the previous kind is outside the set -1, -2, 0, -4 and -5.
      if (previousKind != -1 && previousKind != -2 && previousKind != 0 && previousKind != -4 && previousKind != -5) {
          refreshLayout();
      }
      // Scrolling is set up for kinds outside that same set. The window is contentHeight minus two
      // tile margins and the line pitch is line height plus 3, so the scroll state follows the
      // last screen laid out.
      if (screen.getKind() != -1 && screen.getKind() != -2 && screen.getKind() != 0 && screen.getKind() != -4 && screen.getKind() != -5) {
          setupScroll(contentHeight - 2 * getTileMarginY(), screen.getLabel(), font.getLineHeight() + 3, 0, false);
      }
  }

  /** Draws the part of the next screen uncovered by the sliding transition; returns the slide edge or 0. */
  public final int drawTransition(Graphics graphics) {
      if (transitionActive) {
          // The transition sprite's current frame picks a seven-short metrics row. Its x plus half
          // its width is the slide edge.
          int index = transitionItem.sprite.getIndices()[2] + transitionItem.frame * 7;
          int edgeX = MenuItem.metrics[index + 0] + MenuItem.metrics[index + 2] / 2;
          int clipX = graphics.getClipX();
          int clipY = graphics.getClipY();
          int clipWidth = graphics.getClipWidth();
          int clipHeight = graphics.getClipHeight();
          int width;
          int left;
          if (slideFromRight) {
              width = screenWidth - edgeX;
              left = edgeX;
          } else {
              width = edgeX;
              left = 0;
          }
          // Narrows the clip so the next screen shows only in the revealed strip. The saved clip
          // is put back before the transition sprite is drawn over the full screen.
          graphics.setClip(left, 0, width, screenHeight);
          switch (nextScreen.getKind()) {
              case 0:
                  {
                      paintTitle(graphics);
                      int top = footerHeight;
                      int halfIcon = MenuItem.metrics[footerFont.getIndices()[2] + 35 + 2] / 2;
                      int y = top + MenuItem.metrics[footerFont.getIndices()[2] + 35 + 3];
                      footerFont.drawFrame(graphics, 5, 5, screenWidth / 2 - halfIcon, footerHeight);
                      if (nextScreen.getLines() != null) {
                          graphics.setColor(16777215);
                          int line = 0;
                          while (line < nextScreen.getLines().length) {
                              font.drawText(graphics, nextScreen.getLines()[line], 0, nextScreen.getLines()[line].length, screenWidth / 2, y, 401);
                              line++;
                              y += font.getLineHeight() + 3;
                          }
                      }
                      drawOptionList(graphics, iconSpacing, y, contentHeight, nextScreen, screenWidth - iconSpacing * 2);
                      break;
                  }
              case 1:
                  drawRow(graphics, ((Integer) nextScreen.getData()).intValue());
                  break;
              case 2:
                  {
                      // Lays out the incoming page with its own scroll top, draws it, then lays
                      // out the current screen and restores its scroll top. Without the restore,
                      // the current screen would keep the incoming page's layout and scroll
                      // position.
                      updateLayout(nextScreen, currentScreen.getKind());
                      int scrollTop = getScrollTop();
                      setScrollTop(detailScrollTop);
                      drawDetailPage(graphics, nextScreen, footerFont);
                      updateLayout(currentScreen, nextScreen.getKind());
                      setScrollTop(scrollTop);
                      break;
                  }
              default:
                  break;
          }
          graphics.setClip(clipX, clipY, clipWidth, clipHeight);
          transitionItem.sprite.drawFrame(graphics, transitionItem.frame, -1, 0, screenHeight);
          // The edge x lets the caller know where the slide has reached.
          return edgeX;
      }
      return 0;
  }

  /** Paints the given screen according to its kind, then the soft key labels. */
  public final void paintScreen(Graphics graphics, MenuItem screen) {
      // Resets the clip so any clip left from an earlier transition does not crop this frame.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      switch (screen.getKind()) {
          case -9:
          case -8:
          case -5:
          case -4:
          case -2:
              {
                  paintFrame(graphics);
                  int headerBottom = 0;
                  // Kinds -5, -4 and -2 draw a centred header line first, placed lower by
                  // labelWidth unless compactLayout is set. Kinds -8 and -9 start their panel at
                  // the top.
                  if (screen.getKind() != -8 && screen.getKind() != -9) {
                      int headerTop = 0 + 3;
                      if (!MenuItem.compactLayout) {
                          headerTop = 3 + labelWidth;
                      }
                      headerBottom = headerTop + drawCenteredLine(graphics, headerTop);
                  }
                  int panelTop = headerBottom + 3;
                  int linesHeight;
                  if (screen.getLines() != null) {
                      linesHeight = font.getLineHeight() * screen.getLines().length + 3 * screen.getLines().length;
                  } else {
                      linesHeight = 0;
                  }
                  short edge = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
                  int footerLinesHeight = 0;
                  if (screen.getKind() == -9) {
                      footerLinesHeight = footerLines.length * (font.getLineHeight() + 3);
                  }
                  // The panel height repeats the sums from updateLayout: content, title lines, one
                  // edge and, for -9, the footer lines.
                  int panelHeight = contentHeight + linesHeight + edge + footerLinesHeight;
                  drawPanel(graphics, screenWidth / 2 - panelWidth / 2, panelTop, panelWidth, panelHeight);
                  int y = panelTop + edge / 2;
                  if (screen.getLines() != null) {
                      int line = 0;
                      graphics.setColor(16777215);
                      for (; line < screen.getLines().length; line++) {
                          font.drawText(graphics, screen.getLines()[line], 0, screen.getLines()[line].length, screenWidth / 2, y, 401);
                          y += font.getLineHeight() + 3;
                      }
                  }
                  if (screen.getTextBlocks() != null) {
                      short cornerWidth = MenuItem.metrics[cursorSprite.getIndices()[0] + 50 + 3];
                      short markerInset = MenuItem.metrics[alternateFont.sprite.getIndices()[0] + 0 + 3];
                      if (mode == 0) {
                          y += 15;
                      }
                      // Option rows are inset by half the corner width plus the alternate font's
                      // metric on the left, and by the full corner width plus twice that metric
                      // overall.
                      drawOptionList(graphics, screenWidth / 2 - panelWidth / 2 + cornerWidth / 2 + markerInset, y, contentHeight, screen,
                              panelWidth - cornerWidth - markerInset * 2);
                  }
                  if (screen.getKind() == -9) {
                      graphics.setColor(16777215);
                      // Footer lines follow the option list, starting contentHeight below where
                      // the list began.
                      int footerY = y + contentHeight;
                      int line = 0;
                      while (line < footerLines.length) {
                          font.drawText(graphics, footerLines[line], 0, footerLines[line].length, screenWidth / 2, footerY, 273);
                          line++;
                          footerY += font.getLineHeight() + 3;
                      }
                  }
                  break;
              }
          case -7:
              graphics.setColor(103423);
              graphics.fillRect(0, 0, screenWidth, screenHeight);
              graphics.drawImage(splashImage, screenWidth / 2 - splashImage.getWidth() / 2, screenHeight / 2 - splashImage.getHeight() / 2, 20);
              if (showSplashText) {
                  // Places the splash text so it ends footerHeight above the bottom of the screen.
                  int textY = screenHeight - footerHeight - splashFont.getLineHeight() * screen.getTextBlocks()[0].length;
                  drawTextLines(graphics, splashFont, screen.getTextBlocks()[0], borderWidth, textY, screenWidth - borderWidth * 2, getScrollTop(), getVisibleLines(),
                          true);
              }
              break;
          case -6:
              {
                  paintFrame(graphics);
                  int headerBottom = 3 + drawCenteredLine(graphics, 3);
                  int textY = headerBottom + (screenHeight - headerBottom) / 2 + 0;
                  // The framed panel is drawn only when the first text line is non-empty; the text
                  // is drawn either way, centred in the space below the header.
                  if (screen.getTextBlocks()[0][0].length != 0) {
                      int edges = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4] * 2;
                      drawPanel(graphics, screenWidth / 2 - panelWidth / 2, textY - edges / 2, panelWidth,
                              screen.getTextBlocks()[0].length * (font.getLineHeight() + 3) + edges);
                  }
                  drawTextLines(graphics, font, screen.getTextBlocks()[0], borderWidth, textY, screenWidth - borderWidth * 2, getScrollTop(), getVisibleLines(),
                          true);
                  break;
              }
          case -3:
              {
                  paintFrame(graphics);
                  int titleHeight = 0;
                  if (screen.getLines() != null) {
                      titleHeight = screen.getLines().length * (font.getLineHeight() + 3) + 3;
                  }
                  // Centres the title lines and the text block vertically; the panel extends one
                  // edge beyond them above and below.
                  int y = screenHeight / 2 - (screen.getTextBlocks()[0].length * (font.getLineHeight() + 3) + titleHeight) / 2;
                  short edge = MenuItem.metrics[cursorSprite.getIndices()[0] + 20 + 4];
                  drawPanel(graphics, screenWidth / 2 - panelWidth / 2, y - edge, panelWidth,
                          screen.getTextBlocks()[0].length * (font.getLineHeight() + 3) + titleHeight + edge * 2);
                  if (screen.getLines() != null) {
                      int line = 0;
                      graphics.setColor(16777215);
                      for (; line < screen.getLines().length; line++) {
                          font.drawText(graphics, screen.getLines()[line], 0, screen.getLines()[line].length, screenWidth / 2, y, 401);
                          y += font.getLineHeight() + 3;
                      }
                      y += 3;
                  }
                  boolean showDown = false;
                  drawTextLines(graphics, font, screen.getTextBlocks()[0], borderWidth, y, screenWidth - borderWidth * 2, getScrollTop(), getVisibleLines(), true);
                  boolean showUp = false;
                  if (!isAtTop()) {
                      showUp = true;
                  }
                  if (!isAtBottom()) {
                      showDown = true;
                  }
                  if (showUp) {
                      int arrowX = screenWidth - iconSpacing - getTileMarginX() + 0;
                      cursorSprite.drawFrame(graphics, 33, 33, arrowX, iconSpacing);
                  }
                  if (showDown) {
                      int arrowX = screenWidth - iconSpacing - getTileMarginX() + 0;
                      // The down arrow sits the grid margin plus one tile margin above the bottom
                      // of the screen.
                      int arrowY = screenHeight - getGridMarginX() - getTileMarginY();
                      cursorSprite.drawFrame(graphics, 32, 32, arrowX, arrowY);
                  }
                  break;
              }
          case 0:
              {
                  paintTitle(graphics);
                  int top = footerHeight;
                  short iconWidth = MenuItem.metrics[footerFont.getIndices()[2] + 35 + 2];
                  int y = top + MenuItem.metrics[footerFont.getIndices()[2] + 35 + 3];
                  footerFont.drawFrame(graphics, 5, 5, screenWidth / 2 - iconWidth / 2, footerHeight);
                  if (screen.getLines() != null) {
                      graphics.setColor(16777215);
                      int line = 0;
                      while (line < screen.getLines().length) {
                          font.drawText(graphics, screen.getLines()[line], 0, screen.getLines()[line].length, screenWidth / 2, y, 401);
                          line++;
                          y += font.getLineHeight() + 3;
                      }
                  }
                  drawOptionList(graphics, iconSpacing, y, contentHeight, screen, screenWidth - iconSpacing * 2);
                  // Kinds 0 and 1 paint the current screen first, so the transition overlay is
                  // drawn on top of it.
                  drawTransition(graphics);
                  break;
              }
          case 1:
              {
                  drawRow(graphics, ((Integer) screen.getData()).intValue());
                  drawTransition(graphics);
                  break;
              }
          case 2:
          case 3:
          case 4:
              drawDetailPage(graphics, screen, footerFont);
              // Only kind 2 among the detail kinds draws the transition overlay.
              if (screen.getKind() == 2) {
                  drawTransition(graphics);
              }
              break;
          default:
              break;
      }
      // Soft key labels are drawn last, over every screen kind.
      drawSoftKeys(graphics, (char[]) leftSoftKey, (char[]) rightSoftKey);
  }
}

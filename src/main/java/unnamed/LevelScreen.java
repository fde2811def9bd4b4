/*
 * Runs the game's menu, help, map and end-of-level screens from screen descriptions held as arrays
 * of shorts. Each array has an eight-short header (sequence id, screen type, title, two soft-key
 * action codes, entry count, initial focus, timeout in milliseconds) followed by four-short
 * entries of text id, command, argument and condition. update() matches input against the cached
 * sequence and either moves focus or calls runCommand. runCommand changes the page stack and
 * shared MahjongCanvas and GameScreen state, then loads the next screen through loadSequence,
 * which filters entries by condition, resets focus, soft keys and timers, and lays the screen out.
 * render paints only after update has set renderPhase to 1 and a redraw flag is raised, delegating
 * to drawOverlay, drawRow and the dedicated renderers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelScreen {

  /**
   * Pairs of x,y coordinates read in the constructor: indices 2k and 2k+1 place the marker for
   * stage k+1 on the map screen (type 51), and the six badges start at index 60, just past the
   * thirty stage pairs.
   */
  public static short[] positions = null;
  /**
   * Frames left before the current-stage marker on the map toggles; it counts 10 down to 0 and
   * then resets, so each on or off phase lasts eleven painted frames.
   */
  public static int flashCounter = 10;
  public static boolean flashOn = false;
  /**
   * Scratch text for the results, summary and board screens; every use clears it with setLength(0)
   * before appending.
   */
  public StringBuffer textBuffer = new StringBuffer();
  // step of the animated score count-up
  public int countUpStep = 0;
  /**
   * Displayed values during the count-up: the results screen uses slots 0 to 2, the five-stage
   * summary uses all six, with slot 5 holding the total.
   */
  public int[] scores = new int[6];
  /**
   * Height of image 31, read once on first layout; -1 means not yet measured.
   */
  public static int cachedListHeight = -1;
  /**
   * blinkCounter counts painted frames up to 7, then blinkOn flips and the counter restarts,
   * giving a seven-frame blink for the prompt lines.
   */
  public boolean blinkOn = false;
  public int blinkCounter = 0;
  /**
   * render paints only while this is set and clears it afterwards; update, moveCursor and
   * loadSequence raise it.
   */
  public static boolean needsRedraw = false;
  /**
   * Set by loadSequence; render turns it into a full repaint by clearing both partial-repaint
   * flags before painting.
   */
  public static boolean fullRedrawPending = false;
  /**
   * When set, list screens (types 0 and 53) repaint only the current and previous rows, each over
   * a background strip of its own.
   */
  public static boolean redrawRowsOnly = false;
  /**
   * On text-entry screens (type 6) a set flag skips the label rows so only the input fields are
   * repainted.
   */
  public static boolean redrawFieldOnly = false;
  /**
   * Set by loadSequence so the first update after a load restarts the inactivity timer and the
   * countdown.
   */
  private static boolean timerRestartPending = false;
  /**
   * Focused entry; its four shorts start at cachedSequence[8 + currentIndex * 4].
   */
  public static int currentIndex;
  /**
   * Focus before the last move, kept so a partial repaint can un-highlight the old row.
   */
  public static int previousIndex;
  /**
   * Index of the first entry shown; visible entries run from scrollOffset to scrollOffset +
   * pageSize - 1.
   */
  public static int scrollOffset;
  /**
   * The loaded screen: [0] id, [1] screen type, [2] title, [3] and [4] soft-key action codes, [5]
   * entry count, [6] initial focus, [7] timeout in ms, then four shorts per entry from index 8.
   * Some screens overwrite [2] and [8] while laying out.
   */
  public static short[] cachedSequence;
  /**
   * Copy of the title short taken at load time and handed to layoutState.
   */
  public static int cachedParam;
  /**
   * Stack of sequence ids for back navigation; every slot starts at -2, and -1 is pushed by
   * command 37 as the marker for returning to the running game.
   */
  public static int[] pageStack = new int[8];
  /**
   * Index of the current top; -1 means empty, and the first push sets it to 0.
   */
  public static int pageStackTop = -1;
  /**
   * Number of list rows that fit on screen, recomputed by layoutState; starts at 1 until the first
   * layout.
   */
  public static int pageSize = 1;
  /**
   * True while layoutState reports unfinished; render paints nothing until it clears.
   */
  private boolean loadingState = false;
  /**
   * Set when the loaded sequence has a positive timeout in [7], enabling the automatic command at
   * the end of update.
   */
  private boolean timedSeq = false;
  /**
   * Time of the last restart of the inactivity timer, compared against the [7] timeout.
   */
  public long inputTimestamp = 0L;
  /**
   * Countdown for sequence 20 in ms; 0 means not started, so update reloads it from [7].
   */
  public long timeRemaining = 0L;
  public long tickTimestamp = 0L;
  public long currentTimestamp = 0L;
  /**
   * Up to four text fields; field n belongs to entry 2n + 1 on a type 6 screen, and buffer 0 also
   * carries the profile name between commands 38 and 39.
   */
  public static StringBuffer[] inputBuffers = new StringBuffer[4];
  /**
   * Holds a board name truncated to fit beside its score, and the text drawn for entries whose
   * text id is negative.
   */
  public static final StringBuffer tempBuffer = new StringBuffer();
  /**
   * Cleared on every load except param 24; while set, layoutState draws the type 2/3 panel in its
   * first-flag form without text.
   */
  public static boolean selectedFlag = false;
  public static final StringBuffer scratchBuffer = new StringBuffer();
  /**
   * Outcome code stored by command 58 and dispatched by command 59.
   */
  public static int pendingOutcome = -1;
  /**
   * Chooses between images 25 and 24 for each of the six map badges in order.
   */
  private static final byte[] badgeKinds = {0, 1, 0, 0, 1, 1};

  /**
   * Builds the screen state and shows the first screen: sequence 28 is pushed before the map
   * positions and image 8 are loaded.
   */
  public LevelScreen() {
    // -2 differs from both real ids and the -1 return marker, so unused slots are never mistaken
    // for either.
    for (int idx = 0; idx < pageStack.length; idx++)
      pageStack[idx] = -2;

    // The text fields exist before the first sequence is loaded, since type 6 screens read them on
    // layout and input.
    for (int idx = 0; idx < 4; idx++) {
      inputBuffers[idx] = new StringBuffer(32);
    }

    MahjongCanvas.loadData(7);
    // Command 0 with argument 28 pushes sequence 28 onto the empty stack and loads it.
    runCommand(0, 28, -1);
    positions = MahjongCanvas.readShortArray("/positions.bin");
    Assets.loadImage(8);
    // Image 8 is laid out as three equal columns, so the tile width is a third of its width.
    MahjongCanvas.tileWidth = Assets.images[8].getWidth() / 3;
  }

  /**
   * Always false, so update never stops at this check.
   */
  public boolean isBusy() {
    return false;
  }

  /**
   * Handles one frame of input for the current screen; it must run before render in the same frame
   * because it arms render through renderPhase. Screens of type 50 and above and the countdown
   * sequence 20 get special handling first; then generic focus, confirm, back and timeout handling
   * follow, each returning after it acts.
   */
  public void update() {
    MahjongCanvas.renderPhase = 1;
    if (isBusy())
      return;
    // Types 50 to 56 handle their own keys here; control then continues into the generic handling
    // below.
    if (cachedSequence != null && cachedSequence[1] >= 50) {
      switch (cachedSequence[1]) {
      case 50:
        // Row 0 of the level picker steps through all thirty levels, where level = (gameSpeed - 1)
        // * 5 + mode.
        if (currentIndex == 0) {
          // Sets soft key 0 to 21 once, the first time this screen runs with the slot still empty.
          if (GameCanvasBase.getSoftKey(0) == -1) {
            needsRedraw = true;
            GameCanvasBase.setSoftKey(21, 0);
          }
          if (GameCanvasBase.wasPressed(12)) {
            // When the 12 input fires, a simultaneous 4 input steps backwards and anything else
            // steps forwards.
            int delta = GameCanvasBase.wasPressed(4) ? -1 : 1;
            if (MahjongCanvas.mode == 1 && delta == -1) {
              MahjongCanvas.mode = 5;
              // Stepping back from mode 1 moves to mode 5 of the previous speed: speed 2, mode 1
              // (level 6) becomes speed 1, mode 5 (level 5). From speed 1, wrapIndex(0, -1, 5) is
              // 5, so the picker wraps to speed 6, mode 5, level 30.
              MahjongCanvas.gameSpeed = wrapIndex(MahjongCanvas.gameSpeed - 1, -1, 5) + 1;
            } else if (MahjongCanvas.mode == 5 && delta == 1) {
              MahjongCanvas.mode = 1;
              MahjongCanvas.gameSpeed = wrapIndex(MahjongCanvas.gameSpeed - 1, 1, 5) + 1;
            } else {
              // Mode stays in 1 to 5; the edge cases of both directions are handled above, so this
              // only moves within a speed, e.g. mode 3 forwards gives 4.
              MahjongCanvas.mode = wrapIndex(MahjongCanvas.mode - 1, delta, 4) + 1;
            }
            needsRedraw = true;
          } else if (GameCanvasBase.wasPressed(3)) {
            moveCursor(GameCanvasBase.wasPressed(1) ? -1 : 1);
            needsRedraw = true;
          }
        } else {
          // An entry whose text id is 98, the same id used for the speed label in
          // renderLevelSelect, makes left and right change gameSpeed; any other row flips the hint
          // setting.
          int speedRow = 98 == cachedSequence[8 + currentIndex * 4] ? 1 : 0;
          if (GameCanvasBase.wasPressed(12)) {
            needsRedraw = true;
            int delta = GameCanvasBase.wasPressed(4) ? -1 : 1;
            if (speedRow != 0) {
              // wrapIndex with max 5 plus one cycles gameSpeed through 1 to 6, so speed 6 forwards
              // gives 1.
              MahjongCanvas.gameSpeed = wrapIndex(MahjongCanvas.gameSpeed - 1, delta, 5) + 1;
            } else {
              // The hint row switches its text between 148 and 149, and hintsEnabled follows the
              // text, being true only for 149.
              MahjongCanvas.hintsTextId = MahjongCanvas.hintsTextId == 148 ? 149 : 148;
              MahjongCanvas.hintsEnabled = MahjongCanvas.hintsTextId == 149;
            }
          } else if (GameCanvasBase.wasPressed(3)) {
            needsRedraw = true;
            moveCursor(GameCanvasBase.wasPressed(1) ? -1 : 1);
          }
        }
        break;

      case 51:
        needsRedraw = true;
        if (GameCanvasBase.wasPressed(131088)) {
          // The map pops itself off the stack without loading the screen below, then command 16
          // switches the canvas to state 2.
          pageStackTop--;
          if (pageStackTop < 0)
            pageStackTop = 0;
          runCommand(16, -1, -1);
        }
        break;

      case 52:
        if (GameCanvasBase.wasPressed(3)) {
          Assets.turnPage(GameCanvasBase.wasPressed(1) ? -1 : 1);
          needsRedraw = true;
        }
        break;

      case 55:
      // Animated screens repaint every frame so the count-up and blink in renderResults and
      // renderSummary keep moving.
      case 56:
        needsRedraw = true;
        break;

      default:
        break;
      }
    } else if (cachedSequence[0] == 20) {
      needsRedraw = true;
      currentTimestamp = System.currentTimeMillis();
      // First frame after a restart: load the full timeout, and measure elapsed time from now.
      if (timeRemaining == 0L) {
        timeRemaining = cachedSequence[7];
        tickTimestamp = currentTimestamp;
      }
      // Subtracts the time since the last frame, e.g. 3000 ms after frames of 1200 ms leaves 1800.
      timeRemaining -= currentTimestamp - tickTimestamp;
      // An exact zero would read as not started on the next frame and reload the timeout, so it is
      // nudged to -1.
      if (timeRemaining == 0L)
        timeRemaining = -1L;
      tickTimestamp = currentTimestamp;
      // Whole seconds, truncated towards zero: 1800 ms gives 1, and -500 ms gives 0.
      long secondsLeft = (int) (timeRemaining / 1000L);
      BitmapFont.setVariable(0, secondsLeft);
      // The panel text written into entry 0's text slot depends on soundOn and on whether exactly
      // one second is left, choosing among 3, 4, 5 and 6.
      if (MahjongCanvas.soundOn && secondsLeft == 1L)
        cachedSequence[8] = 4;
      else if (MahjongCanvas.soundOn)
        cachedSequence[8] = 6;
      else if (!MahjongCanvas.soundOn && secondsLeft == 1L)
        cachedSequence[8] = 3;
      else if (!MahjongCanvas.soundOn)
        cachedSequence[8] = 5;
      // With no positive pending result, the panel is drawn now; otherwise the new text id
      // replaces the pending result instead.
      if (Assets.pendingResult <= 0) {
        int headerHeight = Assets.images[18].getHeight();
        Assets.drawPanel(false, 4, headerHeight << 1, MahjongCanvas.screenWidth - 8, MahjongCanvas.screenHeight - (headerHeight << 1), cachedSequence[8]);
      } else {
        Assets.pendingResult = cachedSequence[8];
      }
    }
    short screenType = cachedSequence[1];
    short seqId = cachedSequence[0];
    // Retries layout while a previous layoutState reported unfinished, and forces a full repaint
    // either way.
    if (loadingState) {
      loadingState = !layoutState(screenType, seqId, cachedSequence[2]);
      needsRedraw = true;
      redrawRowsOnly = false;
    }
    if (screenType == 6) {
      // The field belonging to the focused label is entry currentIndex + 1; its buffer is
      // currentIndex >> 1 and its first two shorts go to Assets.handleEntry. A true result means
      // the input was consumed this frame.
      if (Assets.handleEntry(inputBuffers[currentIndex >> 1],
          cachedSequence[8 + (currentIndex + 1) * 4 + 0],
          cachedSequence[8 + (currentIndex + 1) * 4 + 1])) {
        // A pending result of 236, the same panel used to reject a short name, needs the whole
        // screen repainted; any other result repaints only the fields.
        if (Assets.pendingResult == 236)
          redrawFieldOnly = false;
        else
          redrawFieldOnly = true;
        Assets.pendingResult = -1;
        needsRedraw = true;
        return;
      }
      needsRedraw = true;
      redrawFieldOnly = true;
    }
    // Runs once per loaded sequence, so both timers measure from the first frame the new screen is
    // handled.
    if (timerRestartPending) {
      timerRestartPending = false;
      inputTimestamp = System.currentTimeMillis();
      timeRemaining = 0L;
    }
    // The 4 and 8 inputs move focus only on type 1 screens, but they end the frame on every screen
    // so they never reach confirm or back handling.
    if (GameCanvasBase.wasPressed(4)) {
      if (screenType == 1)
        moveCursor(-1);
      return;
    }
    if (GameCanvasBase.wasPressed(8)) {
      if (screenType == 1)
        moveCursor(1);
      return;
    }
    if (GameCanvasBase.wasPressed(1)) {
      switch (screenType) {
      case 0:
      case 53: {
        int oldOffset = scrollOffset;
        // previousIndex is saved before moving so render can repaint the row that loses the
        // highlight.
        previousIndex = currentIndex;
        moveCursor(-1);
        // only the two changed rows need repainting when the list did not scroll
        if (oldOffset == scrollOffset)
          redrawRowsOnly = true;
        break;
      }

      case 1:
      case 2:
      case 3:
      case 4:
        needsRedraw = true;
        // Paged screens (types 1 to 4) turn pages through Assets instead of moving focus.
        Assets.turnPage(-1);
        break;

      case 6:
        // Focus stays on labels (even entries) by moving two at a time; each label is followed by
        // its field.
        moveCursor(-1);
        moveCursor(-1);
        redrawFieldOnly = false;
        break;

      default:
        break;
      }
      return;
    }
    if (GameCanvasBase.wasPressed(2)) {
      switch (screenType) {
      case 0:
      case 53: {
        int oldOffset = scrollOffset;
        previousIndex = currentIndex;
        moveCursor(1);
        if (oldOffset == scrollOffset)
          redrawRowsOnly = true;
        break;
      }

      case 1:
      case 2:
      case 3:
      case 4:
        needsRedraw = true;
        Assets.turnPage(1);
        break;

      case 6:
        moveCursor(1);
        moveCursor(1);
        redrawFieldOnly = false;
        break;

      default:
        break;
      }
      return;
    }
    // Confirm: the 131088 input on every screen except type 5, which answers to 4096 instead. The
    // cases below fall through into each other so that most screens end in the shared default
    // resolution.
    if ((GameCanvasBase.wasPressed(131088) && screenType != 5) ||
        (GameCanvasBase.wasPressed(4096) && screenType == 5)) {
      short argument = -1;
      short command = -1;
      switch (screenType) {
      case 4:
        // Type 4 turns to the next page until Assets reports the last page; only then does confirm
        // resolve an action.
        if (Assets.onLastPage != 1) {
          needsRedraw = true;
          Assets.turnPage(1);
          break;
        }
        // fall through

      case 6:
        redrawFieldOnly = false;
        // a name shorter than three characters is rejected
        if (seqId == 27 && inputBuffers[0].length() < 3) {
          Assets.drawPanel(false, 3, MahjongCanvas.screenHeight >> 1, MahjongCanvas.screenWidth - 6,
              MahjongCanvas.screenHeight - (MahjongCanvas.fontRenderer.lineHeight << 1), 236);
          needsRedraw = true;
          break;
        }
        // fall through

      case 0:
      case 1:
      case 2:
      case 5:
      case 53:
        // A type 5 screen ignores confirm when the 131072 input is also reported.
        if (GameCanvasBase.wasPressed(131072) && screenType == 5)
          break;
        // fall through

      default:
        // Action codes 21 and 19 in [3] (and every type 5 screen) run the focused entry's command
        // and argument; codes 22 and 20 pop one screen through command 2 with argument 1; any
        // other code leaves command at -1 so nothing runs.
        if (cachedSequence[3] == 21 || cachedSequence[3] == 19 || screenType == 5) {
          int entry = 8 + currentIndex * 4;
          // Type 2 screens have no focus list, so the entry whose text id equals the [3] action
          // code supplies the command.
          if (screenType == 2) {
            for (int idx = 0; idx < cachedSequence[5]; idx++)
              if (cachedSequence[3] == cachedSequence[8 + idx * 4]) {
                entry = 8 + idx * 4;
                break;
              }
          }
          command = cachedSequence[entry + 1];
          argument = cachedSequence[entry + 2];
        } else if (cachedSequence[3] == 22 || cachedSequence[3] == 20) {
          command = 2;
          argument = 1;
        }
        break;

      case 3: {
        // On sequences 7 and 8 the 16 input does not confirm.
        if (GameCanvasBase.wasPressed(16) && (seqId == 7 || seqId == 8))
          break;
        // Entries start at index 8, so 0 marks no match and leaves command at -1.
        int entry = 0;
        for (int idx = 0; idx < cachedSequence[5]; idx++)
          if (cachedSequence[3] == cachedSequence[8 + idx * 4 + 0]) {
            entry = 8 + idx * 4;
            break;
          }

        if (entry > 0) {
          command = cachedSequence[entry + 1];
          argument = cachedSequence[entry + 2];
        }
        break;
      }
      }
      // Only a resolved command repaints and runs; the frame ends either way.
      if (command >= 0) {
        needsRedraw = true;
        runCommand(command, argument, -1);
      }
      return;
    }
    // Back: the 262144 input resolves through the [4] action code the same way confirm uses [3],
    // and type 5 screens ignore it.
    if (GameCanvasBase.wasPressed(262144)) {
      short argument = -1;
      short command = -1;
      switch (screenType) {
      case 5:
        break;

      case 6:
        // On sequences 27 and 23 back works as backspace on the focused field.
        if (seqId == 27 || seqId == 23) {
          redrawFieldOnly = false;
          // backspace on an empty field leaves the screen
          if (inputBuffers[currentIndex >> 1].length() <= 0)
            runCommand(2, 1, -1);
          else {
            // Removes the last character of buffer currentIndex >> 1, e.g. focus 2 edits buffer 1.
            inputBuffers[currentIndex >> 1].setLength(inputBuffers[currentIndex >> 1].length() - 1);
            Assets.pendingResult = -1;
            needsRedraw = true;
          }
          break;
        }
        // fall through

      case 2:
      case 3: {
        // Types 2, 3 and 6 (other than sequences 27 and 23) first look for an entry whose text id
        // equals the [4] code; a match supplies the command.
        int entry = 0;
        for (int idx = 0; idx < cachedSequence[5]; idx++)
          if (cachedSequence[4] == cachedSequence[8 + idx * 4]) {
            entry = 8 + idx * 4;
            break;
          }

        if (entry > 0) {
          command = cachedSequence[entry + 1];
          argument = cachedSequence[entry + 2];
          break;
        }
        // Type 3 stops here without a match; types 2 and 6 continue into the code-based default.
        if (screenType == 3)
          break;
      }
        // fall through

      default:
        if (cachedSequence[4] == 21 || cachedSequence[4] == 19) {
          int entry = 8 + currentIndex * 4;
          command = cachedSequence[entry + 1];
          argument = cachedSequence[entry + 2];
        } else if (cachedSequence[4] == 22 || cachedSequence[4] == 20) {
          command = 2;
          argument = 1;
        }
        break;
      }
      if (command >= 0) {
        needsRedraw = true;
        runCommand(command, argument, -1);
      }
      return;
    }
    // Automatic action: timed sequences other than 20 fire once [7] ms pass since the timer
    // restart; sequence 20 fires once remaining/1000 + 1 <= 0, i.e. when remaining reaches -1000
    // ms, since -999 / 1000 truncates to 0. && binds tighter than ||, so each half is tested
    // alone.
    if (timedSeq && System.currentTimeMillis() - inputTimestamp > cachedSequence[7] && cachedSequence[0] != 20 ||
        (int) (timeRemaining / 1000L) + 1 <= 0 && cachedSequence[0] == 20) {
      needsRedraw = true;
      // Type 5 screens always run entry 0 on timeout; others run the focused entry.
      if (screenType == 5)
        currentIndex = 0;
      int entry = 8 + currentIndex * 4;
      runCommand(cachedSequence[entry + 1], cachedSequence[entry + 2], -1);
    }
  }

  /**
   * Adds delta and wraps into 0 to max inclusive: below 0 gives max, above max gives 0, e.g.
   * wrapIndex(0, -1, 5) = 5 and wrapIndex(5, 1, 5) = 0. It wraps only one step, which is enough
   * for the ±1 deltas passed to it.
   */
  private static int wrapIndex(int value, int delta, int max) {
    int result;
    if ((result = value + delta) < 0)
      result = max;
    else if (result > max)
      result = 0;
    return result;
  }

  /**
   * Paints the current screen once per raised needsRedraw, choosing a full or partial repaint from
   * the redraw flags. A frame in which update did not set renderPhase to 1 marks the phase -1
   * instead.
   */
  public final void render(Graphics graphics) {
    // A freshly loaded sequence must be painted whole, so partial-repaint requests left from the
    // old screen are dropped.
    if (fullRedrawPending) {
      fullRedrawPending = false;
      needsRedraw = true;
      redrawRowsOnly = false;
      redrawFieldOnly = false;
    }
    if (MahjongCanvas.renderPhase == 1 &&
        cachedSequence != null && !loadingState &&
        needsRedraw) {
      MahjongCanvas.lastRenderPhase = 1;
      short seqId = cachedSequence[0];
      short screenType = cachedSequence[1];
      short titleId = cachedSequence[2];
      short count = cachedSequence[5];
      // Partial repaints skip the full background: list rows repaint their own strips in drawRow,
      // and type 6 redraws fields over the previous frame.
      if (!redrawRowsOnly && !redrawFieldOnly)
        drawOverlay(graphics, screenType, seqId, titleId, 0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
      int row = 0;
      switch (screenType) {
      case 0:
        // idx walks the visible entries while row counts from 0 for vertical placement, e.g.
        // scrollOffset 3 with pageSize 4 draws entries 3 to 6 at rows 0 to 3.
        for (int idx = scrollOffset; idx < count && idx < scrollOffset + pageSize; idx++) {
          // In row-only mode just the newly focused and previously focused rows are drawn, but row
          // still advances so positions stay correct.
          if (!redrawRowsOnly || idx == currentIndex || idx == previousIndex)
            drawRow(graphics, screenType, seqId, titleId, cachedSequence[8 + idx * 4], idx == currentIndex, row, idx, count);
          row++;
        }
        break;

      case 1:
      case 4:
        // Types 1 and 4 draw only the focused entry, passing its second short in the title
        // position and its first short as the text id.
        drawRow(graphics, screenType, seqId, cachedSequence[8 + currentIndex * 4 + 1], cachedSequence[8 + currentIndex * 4], true, 0, currentIndex, count);
        break;

      case 2:
      case 3: {
        int headerHeight = Assets.images[18].getHeight();
        // The title is centred horizontally just below the header image; a negative title is
        // skipped.
        if (titleId >= 0)
          MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(titleId) >> 1, headerHeight, titleId);
        Assets.drawFooter(graphics);
        break;
      }

      case 6:
        // Rows are placed by absolute index here, and the field after the focused label
        // (currentIndex + 1) is the one drawn as selected.
        for (int idx = scrollOffset; idx < count && idx < scrollOffset + pageSize; idx++)
          drawRow(graphics, screenType, seqId, titleId, cachedSequence[8 + idx * 4], idx == currentIndex + 1, idx, idx, cachedSequence[5]);

        Assets.drawFooter(graphics);
        break;

      case 50:
        renderLevelSelect(graphics);
        break;

      case 51:
        graphics.drawImage(Assets.images[23], 0, 0, Graphics.TOP | Graphics.LEFT);
        // One marker for each stage already passed, 1 to stage - 1, at its coordinate pair.
        for (int idx = 0; idx < MahjongCanvas.stage - 1; idx++)
          graphics.drawImage(Assets.images[26], positions[idx << 1], positions[(idx << 1) + 1], Graphics.TOP | Graphics.LEFT);

        // flashCounter gates the toggle so the current stage's marker blinks instead of changing
        // every frame.
        if (flashCounter == 0) {
          flashCounter = 10;
          flashOn = !flashOn;
        } else {
          flashCounter--;
        }
        if (flashOn)
          graphics.drawImage(Assets.images[26], positions[MahjongCanvas.stage - 1 << 1], positions[(MahjongCanvas.stage - 1 << 1) + 1], Graphics.TOP | Graphics.LEFT);
        // Badge b appears once stage exceeds 5 * b, so stage 12 shows badges 1 and 2 and stage 31
        // shows all six; its coordinates are at positions[60 + 2 * (b - 1)].
        for (int badge = 1; badge <= 6 && MahjongCanvas.stage > badge * 5; badge++)
          graphics.drawImage(badgeKinds[badge - 1] == 1 ? Assets.images[25] : Assets.images[24], positions[60 + 2 * (badge - 1)], positions[60 + 2 * (badge - 1) + 1], Graphics.TOP | Graphics.LEFT);

        break;

      case 52: {
        int panelHeight = MahjongCanvas.screenHeight >> 1;
        int clipWidth = MahjongCanvas.screenWidth - 8;
        // With RuntimeFlags.debugEnabled the clip covers the full height below image 17; otherwise
        // a centred panel half the screen high.
        if (RuntimeFlags.debugEnabled) {
          graphics.setClip(MahjongCanvas.screenWidth - clipWidth >> 1, Assets.images[17].getHeight(), clipWidth, MahjongCanvas.screenHeight - Assets.images[17].getHeight());
        } else {
          graphics.setClip(MahjongCanvas.screenWidth - clipWidth >> 1, MahjongCanvas.screenHeight - panelHeight >> 1, clipWidth, panelHeight);
        }
        graphics.drawImage(Assets.images[27], 0, 0, Graphics.TOP | Graphics.LEFT);
        int helpTextId;
        // Help text 119 draws no cells; 107, 117, 225 and 226 have fixed layouts, and any other id
        // looks up its cells in the sequence.
        if ((helpTextId = MahjongCanvas.gameScreen.helpTextId()) != 119) {
          if (helpTextId == 107) {
            // Six cells in three pairs with half-box gaps span 7 boxes, so the row starts 3.5
            // boxes left of centre: screen 240, boxW 20 gives cells at 50, 70, 100, 120, 150 and
            // 170, ending at 190.
            int x = (MahjongCanvas.screenWidth >> 1) - (GameScreen.boxW << 2) + (GameScreen.boxW >> 1);
            int y = (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 52, true);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 64, true);
            x += GameScreen.boxW + (GameScreen.boxW >> 1);
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 49, true);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 46, true);
            x += GameScreen.boxW + (GameScreen.boxW >> 1);
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 60, true);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 65, true);
          } else if (helpTextId == 117) {
            // These five cells are drawn with hideCoveredFaces forced on, and the previous value
            // is restored afterwards so the game's own setting survives.
            boolean savedHideCoveredFaces = GameScreen.hideCoveredFaces;
            GameScreen.hideCoveredFaces = true;
            int y = (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0;
            // Five cells starting 2.5 boxes left of centre span exactly five boxes around the
            // middle.
            int x = (MahjongCanvas.screenWidth >> 1) - (GameScreen.boxW << 1) - (GameScreen.boxW >> 1);
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 10, false);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 1, false);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 19, false);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 28, false);
            x += GameScreen.boxW;
            MahjongCanvas.gameScreen.drawCell(graphics, x, y, 51, false);
            GameScreen.hideCoveredFaces = savedHideCoveredFaces;
          } else if (helpTextId == 225 || helpTextId == 226) {
            MahjongCanvas.drawSymbolRow(graphics, helpTextId == 225, (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0);
          } else {
            // Entry 0 is skipped; the first entry whose text id equals the help id gives cell ids
            // in its second and third shorts, and the search stops at that entry.
            for (int idx = 1; idx < count; idx++) {
              if (cachedSequence[8 + idx * 4] != helpTextId)
                continue;
              short firstCell = cachedSequence[8 + idx * 4 + 1];
              short secondCell = cachedSequence[8 + idx * 4 + 2];
              // One positive cell is drawn centred; two are drawn three quarters of a box either
              // side of the centred slot, leaving a half-box gap between them.
              if (firstCell > 0 && secondCell <= 0) {
                MahjongCanvas.gameScreen.drawCell(graphics, MahjongCanvas.screenWidth - GameScreen.boxW >> 1, (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0, firstCell, true);
              } else if (firstCell > 0 && secondCell > 0) {
                MahjongCanvas.gameScreen.drawCell(graphics, (MahjongCanvas.screenWidth - GameScreen.boxW >> 1) - GameScreen.boxW + (GameScreen.boxW >> 2), (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0, firstCell, true);

                MahjongCanvas.gameScreen.drawCell(graphics, (MahjongCanvas.screenWidth - GameScreen.boxW >> 1) + GameScreen.boxW - (GameScreen.boxW >> 2), (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + 0, secondCell, true);
              }
              break;
            }
          }
        }
        // Restores the full-screen clip so the footer and later frames are not cut to the help
        // panel.
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        Assets.drawFooter(graphics);
        break;
      }

      case 53: {
        int headerHeight = Assets.images[18].getHeight();
        graphics.drawImage(Assets.images[27], 0, headerHeight, Graphics.TOP | Graphics.LEFT);
        // The game's HUD is forced to repaint under the menu each time this screen paints.
        MahjongCanvas.gameScreen.needsRedraw = true;
        MahjongCanvas.gameScreen.paintHud(graphics);
        // This list never scrolls: the offset is pinned to 0 and up to pageSize + 2 entries are
        // drawn.
        scrollOffset = 0;
        for (int idx = scrollOffset; idx < count && idx <= scrollOffset + pageSize + 1; idx++) {
          drawRow(graphics, screenType, seqId, titleId, cachedSequence[8 + idx * 4], idx == currentIndex, row, idx, count);
          row++;
        }
        break;
      }

      case 55:
        renderResults(graphics);
        break;

      case 56:
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        MahjongCanvas.drawBackground(graphics, 0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        renderSummary(graphics);
        break;

      default:
        break;
      }
      // redrawFieldOnly is not cleared here; type 6 input handling sets it again every frame.
      needsRedraw = false;
      redrawRowsOnly = false;
    } else if (MahjongCanvas.renderPhase != 1) {
      MahjongCanvas.renderPhase = -1;
    }
  }

  /**
   * Draws the end-of-level box. In timed replays it shows best time and this run's time; otherwise
   * the two scores and their sum count up 100 per frame. Each line returns early until its value
   * reaches the target, so later lines appear only after earlier ones finish, and a blinking
   * prompt follows.
   */
  public final void renderResults(Graphics graphics) {
    MahjongCanvas.drawBackground(graphics, 0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
    int boxWidth = MahjongCanvas.screenWidth - 30;
    // Box height is half the screen width; only the derived left and top are used, for centring.
    int boxHeight = MahjongCanvas.screenWidth >> 1;
    int left = MahjongCanvas.screenWidth - boxWidth >> 1;
    int top = MahjongCanvas.screenHeight - boxHeight >> 1;
    textBuffer.setLength(0);
    // Command 54 has already advanced stage, so 194 + (stage - 2) names the finished level:
    // finishing level 7 leaves stage 8 and text 200, the same id renderLevelSelect shows for level
    // 7.
    textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(126)).append(MahjongCanvas.fontRenderer.getText(194 + (MahjongCanvas.stage - 1) - 1)).toString());
    MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2, textBuffer);
    // replayReady means a timed replay: times are shown instead of scores and the count-up is
    // skipped.
    if (MahjongCanvas.replayReady) {
      textBuffer.setLength(0);
      // pauseRequested is set by command 54 when this run beat the stored time; the 250 label and
      // the extra 252 line are used only then.
      if (MahjongCanvas.pauseRequested) {
        textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(250)).append(" ").toString());
        MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(252) >> 1, top + 2 + (MahjongCanvas.fontRenderer.lineHeight << 2) - (MahjongCanvas.fontRenderer.lineHeight >> 1), 252);
      } else {
        textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(249)).append(" ").toString());
      }
      // 1000 marks an empty time slot. After a new record the previous best, kept in timeLimit, is
      // shown: stored 95 beaten by 80 shows 1:35.
      if (MahjongCanvas.freePlayScores[MahjongCanvas.stage - 1 - 1] == 1000 ||
          (MahjongCanvas.pauseRequested && MahjongCanvas.timeLimit == 1000)) {
        textBuffer.append("-- : --");
      } else if (MahjongCanvas.pauseRequested) {
        appendTime(textBuffer, MahjongCanvas.timeLimit);
      } else {
        appendTime(textBuffer, MahjongCanvas.freePlayScores[MahjongCanvas.stage - 1 - 1]);
      }
      MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2 + MahjongCanvas.fontRenderer.lineHeight * 1, textBuffer);
      textBuffer.setLength(0);
      textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(251)).append(" ").toString());
      // This run's time comes from GameScreen.timeLeft, the same value command 54 compared with
      // the stored best.
      appendTime(textBuffer, GameScreen.timeLeft);
      MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2 + (MahjongCanvas.fontRenderer.lineHeight << 1), textBuffer);
      // Jumps straight to the final settled state below.
      countUpStep = 3;
    } else {
      textBuffer.setLength(0);
      textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(153)).append(scores[0]).toString());
      MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2 + MahjongCanvas.fontRenderer.lineHeight * 1, textBuffer);
      // Value is drawn, then stepped by 100 until it passes the target and is clamped: for 250 the
      // drawn values are 0, 100, 200, 300, then 250, and the step moves to 1.
      if (countUpStep == 0) {
        if (scores[0] < GameScreen.totalScore) {
          scores[0] += 100;
          return;
        }
        scores[0] = GameScreen.totalScore;
        countUpStep = 1;
        return;
      }
      textBuffer.setLength(0);
      textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(154)).append(scores[1]).toString());
      MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2 + (MahjongCanvas.fontRenderer.lineHeight << 1), textBuffer);
      if (countUpStep == 1) {
        if (scores[1] < GameScreen.scoreValue) {
          scores[1] += 100;
          return;
        }
        scores[1] = GameScreen.scoreValue;
        countUpStep = 2;
        return;
      }
      textBuffer.setLength(0);
      textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(155)).append(scores[2]).toString());
      MahjongCanvas.fontRenderer.drawText(graphics, left + 2, top + 2 + MahjongCanvas.fontRenderer.lineHeight * 3, textBuffer);
      if (countUpStep == 2) {
        // The third line counts up to the sum of the two scores above it.
        if (scores[2] < GameScreen.totalScore + GameScreen.scoreValue) {
          scores[2] += 100;
          return;
        }
        scores[2] = GameScreen.totalScore + GameScreen.scoreValue;
        countUpStep = 3;
        return;
      }
    }
    // Reached once all lines finished or in replay mode; values are pinned to their targets and
    // the step is set to 6, which command 46 reads as animation done.
    if (countUpStep >= 3) {
      scores[0] = GameScreen.totalScore;
      scores[1] = GameScreen.scoreValue;
      scores[2] = GameScreen.totalScore + GameScreen.scoreValue;
      countUpStep = 6;
      blinkCounter++;
      if (blinkCounter >= 7) {
        blinkOn = !blinkOn;
        blinkCounter = 0;
      }
      if (blinkOn) {
        // Text 1 wider than the screen is drawn with alignment mode 1 anchored at the centre;
        // otherwise it is centred by its measured width.
        if (MahjongCanvas.fontRenderer.getTextWidth(1) > MahjongCanvas.screenWidth) {
          MahjongCanvas.fontRenderer.setAlignment(1);
          MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth >> 1, top + 2 + MahjongCanvas.fontRenderer.lineHeight * 5, 1);
          MahjongCanvas.fontRenderer.restoreAlignment();
          return;
        }
        MahjongCanvas.fontRenderer.drawText(graphics, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.getTextWidth(1) >> 1), top + 2 + MahjongCanvas.fontRenderer.lineHeight * 5, 1);
      }
    }
  }

  /**
   * Draws the five-stage summary: one line per stage of the just-finished block and a block total,
   * each counting up 100 per frame with the same early-return staging as renderResults. Once
   * settled, an optional prompt blinks below.
   */
  public final void renderSummary(Graphics g) {
    int boxWidth = MahjongCanvas.screenWidth - 30;
    int boxHeight = MahjongCanvas.screenWidth >> 1;
    int left = MahjongCanvas.screenWidth - boxWidth >> 1;
    int top = (MahjongCanvas.screenHeight - boxHeight >> 1) + 0;
    // stage has already advanced, so lastStage is the finished stage and firstStage the first of
    // its block of five: finishing stage 10 gives stage 11, lastStage 10 and firstStage 6.
    int lastStage = MahjongCanvas.stage - 1;
    int firstStage = lastStage - 5 + 1;
    int idx2 = firstStage + 1;
    int idx3 = idx2 + 1;
    int idx4 = idx3 + 1;
    textBuffer.setLength(0);
    textBuffer.append(MahjongCanvas.fontRenderer.getText(133));
    // The heading sits two lines above the top of the box, centred by its measured width.
    MahjongCanvas.fontRenderer.drawText(g, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.measureWidth(textBuffer) >> 1), top + 5 - MahjongCanvas.fontRenderer.lineHeight * 2, textBuffer);
    for (int line = 0; line < 5; line++) {
      textBuffer.setLength(0);
      textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(127 + line)).append(scores[line]).toString());
      // Font variable 0 gets the stage number of the line being drawn.
      BitmapFont.setVariable(0, firstStage + line);
      MahjongCanvas.fontRenderer.drawText(g, left + 5, top + 5 + MahjongCanvas.fontRenderer.lineHeight * (line - 1), textBuffer);
      int target = line + 1 == 5 ? GameScreen.scoreValue : MahjongCanvas.scoreSlots[firstStage + line - 1];
      if (countUpStep == line) {
        if (scores[line] < target) {
          scores[line] += 100;
          return;
        }
        scores[line] = target;
        countUpStep = line + 1;
        return;
      }
    }

    // Block total: stages 6 to 9 in the example read slots 5 to 8, plus the current score for
    // stage 10.
    int total = MahjongCanvas.scoreSlots[firstStage - 1] + MahjongCanvas.scoreSlots[idx2 - 1] + MahjongCanvas.scoreSlots[idx3 - 1] + MahjongCanvas.scoreSlots[idx4 - 1] + GameScreen.scoreValue;
    textBuffer.setLength(0);
    BitmapFont.setVariable(0, lastStage);
    textBuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(156)).append(scores[5]).toString());
    MahjongCanvas.fontRenderer.drawText(g, left + 5, top + 5 + MahjongCanvas.fontRenderer.lineHeight * 4, textBuffer);
    if (countUpStep == 5) {
      if (scores[5] < total) {
        scores[5] += 100;
        return;
      }
      scores[5] = total;
      countUpStep = 6;
      return;
    }
    // Settled state: every value is pinned to its target so a skipped animation still shows final
    // numbers.
    if (countUpStep == 6) {
      for (int idx = 0; idx < 4; idx++) {
        scores[idx] = MahjongCanvas.scoreSlots[firstStage - 1 + idx];
      }
      scores[4] = GameScreen.scoreValue;
      scores[5] = scores[0] + scores[1] + scores[2] + scores[3] + scores[4];
      // The 166 prompt blinks only when hints are off and subStage is at most 6.
      if (!MahjongCanvas.hintsEnabled && MahjongCanvas.subStage <= 6) {
        blinkCounter++;
        if (blinkCounter >= 7) {
          blinkOn = !blinkOn;
          blinkCounter = 0;
        }
        if (blinkOn) {
          textBuffer.setLength(0);
          textBuffer.append(MahjongCanvas.fontRenderer.getText(166));
          if (MahjongCanvas.fontRenderer.getTextWidth(166) > MahjongCanvas.screenWidth) {
            MahjongCanvas.fontRenderer.setAlignment(1);
            MahjongCanvas.fontRenderer.drawText(g, MahjongCanvas.screenWidth >> 1, top + 5 + MahjongCanvas.fontRenderer.lineHeight * 5, textBuffer);
            MahjongCanvas.fontRenderer.restoreAlignment();
          } else {
            MahjongCanvas.fontRenderer.drawText(g, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.measureWidth(textBuffer) >> 1), top + 5 + MahjongCanvas.fontRenderer.lineHeight * 5, textBuffer);
          }
        }
      }
    }
  }

  /**
   * Draws the level picker: the best time for the chosen level, the speed, the level name with
   * arrows and the hint option with arrows. The focused row (currentIndex 0 or 1) gets highlighted
   * arrows and a frame. The layout divides the screen into quarters: height 320 with line height
   * 16 gives quarter 80, sixteenth 20 and gap (80 - 48) / 3 = 10.
   */
  private void renderLevelSelect(Graphics graphics) {
    int quarter = MahjongCanvas.screenHeight >> 2;
    int sixteenth = quarter >> 2;
    int gap = (quarter - 3 * MahjongCanvas.fontRenderer.lineHeight) / 3;
    int arrowHeight = Assets.images[3].getHeight() >> 1;
    int arrowWidth = Assets.images[3].getWidth() >> 1;
    int top = MahjongCanvas.screenHeight >> 2;
    StringBuffer stringbuffer = new StringBuffer();
    // Same level formula as update and command 5, e.g. speed 3, mode 2 gives level 12.
    int level = (MahjongCanvas.gameSpeed - 1) * 5 + MahjongCanvas.mode;
    stringbuffer.setLength(0);
    // A stored 1000 means no time recorded yet.
    if (MahjongCanvas.freePlayScores[level - 1] == 1000) {
      stringbuffer.append("-- : --");
    } else {
      appendTime(stringbuffer, MahjongCanvas.freePlayScores[level - 1]);
    }
    int titleX = (MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(104)) >> 1;
    MahjongCanvas.fontRenderer.drawText(graphics, titleX, top + (gap << 1), 104);
    int timeX = MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.measureWidth(stringbuffer) >> 1;
    int timeY = top + (3 * gap + MahjongCanvas.fontRenderer.lineHeight);
    MahjongCanvas.fontRenderer.drawText(graphics, timeX, timeY, stringbuffer);
    // Text 238 appears when gameSpeed exceeds maxStage, the case in which command 5 opens sequence
    // 32 instead of starting, placed midway between the time line and the speed line.
    if (MahjongCanvas.gameSpeed > MahjongCanvas.maxStage)
      MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(238) >> 1, timeY + ((quarter << 1) + 3 * sixteenth + gap - arrowHeight - timeY >> 1), 238);

    stringbuffer = new StringBuffer();
    stringbuffer.append(new StringBuffer().append(MahjongCanvas.fontRenderer.getText(98)).append(" ").append(MahjongCanvas.gameSpeed).toString());
    // Centring reserves room for four arrow widths around the speed text, and the text is shifted
    // right by two of them.
    int speedX = (MahjongCanvas.screenWidth - (MahjongCanvas.fontRenderer.measureWidth(stringbuffer) + (arrowWidth << 2))) >> 1;
    int speedY = (quarter << 1) + 3 * sixteenth + gap - arrowHeight;
    MahjongCanvas.fontRenderer.drawText(graphics, speedX + (arrowWidth << 1), speedY - 0, stringbuffer);
    MahjongCanvas.fontRenderer.measureWidth(stringbuffer);
    int levelTextId = 194 + (level - 1);
    int rowY = speedY + (gap + MahjongCanvas.fontRenderer.lineHeight);
    // Only levels 1 to 30 map to the level-name ids 194 to 223.
    if (levelTextId >= 194 && levelTextId < 224) {
      int levelX = (MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(levelTextId)) >> 1;
      MahjongCanvas.fontRenderer.drawText(graphics, levelX, rowY, levelTextId);
      // Image 3 holds four arrow frames in a 2 by 2 grid: source x arrowWidth is the left arrow
      // and 0 the right, and source y 0 is used for the focused row, arrowHeight for the other.
      int frameY = currentIndex == 0 ? 0 : arrowHeight;
      int leftArrowX = (MahjongCanvas.screenWidth - (MahjongCanvas.fontRenderer.getTextWidth(levelTextId) + (arrowWidth << 2))) >> 1;
      Assets.drawRegion(graphics, Assets.images[3], leftArrowX, rowY + ((MahjongCanvas.fontRenderer.lineHeight - arrowHeight) >> 1), arrowWidth, arrowHeight, arrowWidth, frameY);
      if (currentIndex == 0) {
        graphics.setColor(0xB0B000);
        // The focus frame spans the text plus four arrow widths and two pixels, enclosing both
        // arrows.
        graphics.drawRect(leftArrowX - 2, rowY - 1, MahjongCanvas.fontRenderer.getTextWidth(levelTextId) + (arrowWidth << 1) + arrowWidth + arrowWidth + 2, MahjongCanvas.fontRenderer.lineHeight + 2);
      }
      // The right arrow sits one arrow width after the text, which itself starts two arrow widths
      // after the left arrow.
      int rightArrowX = leftArrowX + (MahjongCanvas.fontRenderer.getTextWidth(levelTextId) + (arrowWidth << 1) + arrowWidth);
      Assets.drawRegion(graphics, Assets.images[3], rightArrowX, rowY + ((MahjongCanvas.fontRenderer.lineHeight - arrowHeight) >> 1), arrowWidth, arrowHeight, 0, frameY);
    }
    // The hint row uses the same arrow frames and focus frame, keyed on currentIndex 1.
    int frameY = currentIndex == 1 ? 0 : arrowHeight;
    int x = (MahjongCanvas.screenWidth - (MahjongCanvas.fontRenderer.getTextWidth(MahjongCanvas.hintsTextId) + (arrowWidth << 2))) >> 1;
    int optionY = rowY + (gap + MahjongCanvas.fontRenderer.lineHeight);
    Assets.drawRegion(graphics, Assets.images[3], x, optionY + ((MahjongCanvas.fontRenderer.lineHeight - arrowHeight) >> 1) + 0,
        arrowWidth, arrowHeight, arrowWidth, frameY);
    if (currentIndex == 1) {
      graphics.setColor(0xB0B000);
      graphics.drawRect(x - 2, optionY - 1 + 0, MahjongCanvas.fontRenderer.getTextWidth(MahjongCanvas.hintsTextId) + (arrowWidth << 1) + arrowWidth + arrowWidth + 2, MahjongCanvas.fontRenderer.lineHeight + 2);
    }
    x += arrowWidth << 1;
    MahjongCanvas.fontRenderer.drawText(graphics, x, optionY + 0, MahjongCanvas.hintsTextId);
    x += MahjongCanvas.fontRenderer.getTextWidth(MahjongCanvas.hintsTextId) + arrowWidth;
    Assets.drawRegion(graphics, Assets.images[3], x, optionY + ((MahjongCanvas.fontRenderer.lineHeight - arrowHeight) >> 1) + 0,
        arrowWidth, arrowHeight, 0, frameY);
  }

  /**
   * Executes a screen command: most push, pop or replace entries on pageStack and load the
   * resulting sequence, while others change game, sound or save state and hand over to other
   * commands. depth is read only by command 24; codes without a case do nothing.
   */
  public void runCommand(int command, int arg, int depth) {
    switch (command) {
    // Push: an empty stack starts at slot 0, and the top is advanced only when it differs from
    // arg, so repeating the current screen does not grow the stack. E.g. [28] with arg 9 becomes
    // [28, 9], and arg 9 again keeps it.
    case 0:
      if (pageStackTop < 0)
        pageStackTop = 0;
      else if (pageStackTop >= 0 && pageStack[pageStackTop] != arg)
        pageStackTop++;
      pageStack[pageStackTop] = arg;
      loadSequence(pageStack[pageStackTop]);
      return;

    case 1:
      if (MahjongCanvas.sfx != null)
        MahjongCanvas.sfx.pause();
      // Sound is paused before the canvas exits.
      MahjongCanvas.exitMidlet();
      return;

    case 2:
      // Pops |arg| screens, stopping at slot 0.
      pageStackTop -= Math.abs(arg);
      if (pageStackTop < 0)
        pageStackTop = 0;
      // -1 marks a return to the running game
      if (pageStack[pageStackTop] == -1) {
        pageStackTop--;
        // Landing on the -1 marker pops it too, reloads the screen beneath and returns to the
        // game: [9, -1, 35] at top 2 with arg 1 reaches the marker, loads 9 and sets state 2.
        loadSequence(pageStack[pageStackTop]);
        MahjongCanvas.resumePending = true;
        if (!MahjongCanvas.replayReady)
          MahjongCanvas.loadData(4);
        MahjongCanvas.setState(2);
        return;
      }
      loadSequence(pageStack[pageStackTop]);
      return;

    case 3:
    case 4:
      // Command 3 starts from stage 1 with hints off, command 4 keeps the stage and marks a
      // resume; both clear scores and expose the three profile names as font variables 0 to 2 for
      // sequence 26.
      MahjongCanvas.replayReady = false;
      if (command == 3) {
        MahjongCanvas.stage = 1;
        MahjongCanvas.hintsEnabled = false;
      } else {
        MahjongCanvas.resumePending = true;
      }
      if (MahjongCanvas.gameScreen != null) {
        GameScreen.totalScore = 0;
        GameScreen.scoreValue = 0;
      }
      BitmapFont.setVariable(0, MahjongCanvas.profileNames[0]);
      BitmapFont.setVariable(1, MahjongCanvas.profileNames[1]);
      BitmapFont.setVariable(2, MahjongCanvas.profileNames[2]);
      runCommand(0, 26, 0);
      return;

    case 5:
      // Starts the picked level only if gameSpeed is within maxStage; otherwise sequence 32 opens
      // with gameSpeed - 1 in font variable 0.
      if (MahjongCanvas.maxStage >= MahjongCanvas.gameSpeed) {
        MahjongCanvas.replayReady = true;
        MahjongCanvas.resumePending = false;
        MahjongCanvas.autoPlay = false;
        if (MahjongCanvas.gameScreen != null) {
          GameScreen.totalScore = 0;
          GameScreen.scoreValue = 0;
          GameScreen.livesLeft = 5;
        }
        // stage follows the picker formula and subStage takes the speed, e.g. speed 3, mode 2
        // gives stage 12 and subStage 3.
        MahjongCanvas.stage = (MahjongCanvas.gameSpeed - 1) * 5 + MahjongCanvas.mode;
        MahjongCanvas.subStage = MahjongCanvas.gameSpeed;
        MahjongCanvas.setState(2);
        return;
      }
      BitmapFont.setVariable(0, MahjongCanvas.gameSpeed - 1);
      runCommand(0, 32, 0);
      return;

    case 6: {
      StringBuffer stringbuffer = new StringBuffer();
      // Argument 49 joins two application properties into the address; any other argument uses a
      // third property.
      if (arg == 49) {
        stringbuffer.append(MahjongCanvas.midlet.getAppProperty("PCS-Game-Lobby-URI"));
        stringbuffer.append(MahjongCanvas.midlet.getAppProperty("PCS-Game-Main"));
      } else {
        stringbuffer.append(MahjongCanvas.midlet.getAppProperty("UNITYGAMECATALOGURL"));
      }
      // The menu screen pops one level first; an openUrl result of 2 then stops the game.
      MahjongCanvas.menuScreen.runCommand(2, 1, -1);
      if (GameCanvasBase.openUrl(stringbuffer.toString()) == 2)
        MahjongCanvas.stopGame();
      return;
    }

    case 9: {
      int savedIndex = currentIndex;
      // Toggles sound; turning it on plays clip 9 in canvas state 1 and loops clip 11 elsewhere.
      if (MahjongCanvas.soundOn) {
        MahjongCanvas.soundOn = false;
        MahjongCanvas.sfx.pause();
      } else {
        MahjongCanvas.soundOn = true;
        if (MahjongCanvas.state == 1)
          MahjongCanvas.sfx.play(9);
        else
          MahjongCanvas.sfx.playLoop(11);
      }
      // A non-zero result from saveData sets hintRequested, the pattern used after every save in
      // this class.
      if (MahjongCanvas.saveData((byte) 7) != 0)
        MahjongCanvas.hintRequested = true;
      // Reloading re-evaluates conditions 9 and 10, which depend on soundOn, so the visible
      // entries change; the focus index is restored because loading resets it to [6].
      loadSequence(cachedSequence[0]);
      currentIndex = savedIndex;
      return;
    }

    case 10:
      return;

    case 12:
      // Changing language queues three Assets steps before leaving the screen.
      MahjongCanvas.languageIndex = arg;
      Assets.queueStep(29, 1);
      Assets.queueStep(3, 1);
      Assets.queueStep(4, 1);
      if (MahjongCanvas.operatorCommunity) {
        runCommand(33, MahjongCanvas.languageIndex, -1);
      }
      // With another screen beneath, the language menu pops back; at the bottom of the stack
      // command 32 picks the next screen.
      if (pageStackTop >= 1)
        runCommand(2, 1, -1);
      else
        runCommand(32, -1, -1);
      if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 7) != 0) {
        MahjongCanvas.hintRequested = true;
        return;
      }
      break;

    case 13:
      MahjongCanvas.loadData(11);
      // Resets the level picker to level 1 with hints off before pushing sequence 9.
      MahjongCanvas.mode = 1;
      MahjongCanvas.gameSpeed = 1;
      currentIndex = 0;
      MahjongCanvas.hintsEnabled = false;
      MahjongCanvas.hintsTextId = 148;
      if (MahjongCanvas.soundOn && !MahjongCanvas.sfx.playing)
        MahjongCanvas.sfx.play(9);
      runCommand(0, 9, -1);
      return;

    case 14:
      // Starts a level like command 5 only when soft key 0 is set.
      if (GameCanvasBase.getSoftKey(0) != -1) {
        runCommand(5, -1, -1);
        return;
      }
      break;

    case 15:
      // pendingAction tracks the last subStage whose intro ran: equal and above 7 goes to command
      // 47; behind subStage it is updated and sequence 10 replaces the current screen; otherwise
      // command 17 continues.
      if (MahjongCanvas.pendingAction == MahjongCanvas.subStage && MahjongCanvas.pendingAction > 7) {
        runCommand(47, -1, -1);
        return;
      }
      if (MahjongCanvas.pendingAction < MahjongCanvas.subStage) {
        MahjongCanvas.pendingAction = MahjongCanvas.subStage;
        MahjongCanvas.setState(4);
        runCommand(24, 10, 1);
        return;
      }
      MahjongCanvas.setState(4);
      runCommand(17, -1, -1);
      return;

    case 16:
      if (MahjongCanvas.soundOn)
        MahjongCanvas.sfx.pause();
      MahjongCanvas.setState(2);
      return;

    case 17:
      // Past stage 30 sequence 15 replaces the current screen; otherwise sequence 11 does, with
      // clip 9 started if sound is on and idle.
      if (MahjongCanvas.stage > 30) {
        runCommand(24, 15, 1);
        return;
      }
      if (MahjongCanvas.soundOn && !MahjongCanvas.sfx.playing)
        MahjongCanvas.sfx.play(9);
      MahjongCanvas.setState(4);
      runCommand(24, 11, 1);
      return;

    case 19:
      MahjongCanvas.gameScreen.needsRefresh = true;
      MahjongCanvas.gameScreen.inMenu = false;
      // A current action of 73 becomes -2; any other becomes 0 before returning to the game.
      if (GameScreen.currentAction == 73)
        GameScreen.currentAction = -2;
      else
        GameScreen.currentAction = 0;
      runCommand(2, 1, -1);
      MahjongCanvas.setState(2);
      return;

    case 21:
      MahjongCanvas.setState(2);
      MahjongCanvas.gameScreen.needsRefresh = true;
      MahjongCanvas.gameScreen.inMenu = false;
      MahjongCanvas.lastInputA = 25;
      // Input B is 96 only when undos remain, no undo is in progress and the game screen is not in
      // state 35; otherwise -1. Execution then falls into command 49's pop.
      MahjongCanvas.lastInputB = GameScreen.undoCount > 0 && !MahjongCanvas.gameScreen.undoing && MahjongCanvas.gameScreen.state != 35 ? 96 : -1;
      // fall through
    case 49:
      runCommand(2, 1, -1);
      break;

    case 23:
      runCommand(0, 14, -1);
      return;

    case 24:
      // Replace: the top drops by |depth| - 1, so depth 1 replaces the current screen and depth 2
      // the two top screens with one. If the slot below already holds arg, the stack pops to it
      // instead of duplicating. With eight slots, depth 8 always leaves just arg in slot 0.
      pageStackTop = pageStackTop - Math.abs(depth) + 1;
      if (pageStackTop < 0)
        pageStackTop = 0;
      if (pageStackTop > 0 && pageStack[pageStackTop - 1] == arg)
        pageStackTop--;
      else
        pageStack[pageStackTop] = arg;
      loadSequence(arg);
      return;

    case 27:
      // Argument 1 turns sound on; the splash sequence 29 replaces this screen and the canvas
      // enters state 1.
      MahjongCanvas.soundOn = arg == 1;
      runCommand(24, 29, 1);
      Assets.queueStep(29, 1);
      Assets.queueStep(27, 1);
      MahjongCanvas.setState(1);
      return;

    case 32: {
      boolean handled = false;
      // Leaving sequence 28 pops it first.
      if (cachedSequence[0] == 28)
        runCommand(2, 1, 0);
      if (MahjongCanvas.languageIndex == 0 && checkCondition(7)) {
        MahjongCanvas.languageIndex = 1;
        if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 7) != 0)
          MahjongCanvas.hintRequested = true;
      }
      // Several languages with none chosen go to sequence 6; otherwise an operator community build
      // goes to 19 or 31 depending on PlayerName.ready; everything else goes to 20.
      if (checkCondition(2) && MahjongCanvas.languageIndex == 0) {
        handled = true;
        runCommand(24, 6, 1);
      } else if (MahjongCanvas.operatorCommunity) {
        handled = true;
        if (PlayerName.ready)
          runCommand(24, 19, 1);
        else
          runCommand(31, -1, -1);
      }
      if (!handled) {
        runCommand(24, 20, 1);
      }
      return;
    }

    case 37:
      // Argument 0 quits to the top menu: an undo in progress is stopped if time remains, and
      // sequences 35 and 33 reset the clock to 570 and save before the stack collapses to sequence
      // 0.
      if (arg == 0) {
        if (GameScreen.timeLeft > 0 && MahjongCanvas.gameScreen.undoing) {
          MahjongCanvas.gameScreen.setState(1);
          MahjongCanvas.gameScreen.undoing = false;
        }
        if (cachedSequence[0] == 35 || cachedSequence[0] == 33) {
          if (cachedSequence[0] == 35) {
            MahjongCanvas.gameScreen.startLevel(false);
          }
          GameScreen.timeLeft = 570;
          if (!MahjongCanvas.demoMode && (MahjongCanvas.saveData((byte) 4) != 0 || MahjongCanvas.saveData((byte) 5) != 0)) {
            MahjongCanvas.hintRequested = true;
          }
        }
        MahjongCanvas.replayReady = false;
        MahjongCanvas.gameScreen.paused = false;
        GameScreen.hintShown = false;
        MahjongCanvas.gameScreen.gameOver = false;
        MahjongCanvas.gameScreen.inMenu = false;
        // depth 8 collapses the stack so sequence 0 is the only entry.
        runCommand(24, arg, 8);
      } else {
        MahjongCanvas.resuming = true;
        if (!MahjongCanvas.gameScreen.undoing) {
          if (!MahjongCanvas.demoMode && !MahjongCanvas.replayReady
              && (MahjongCanvas.saveData((byte) 4) != 0 || MahjongCanvas.saveData((byte) 5) != 0)) {
            MahjongCanvas.hintRequested = true;
          }
        } else if (!MahjongCanvas.replayReady) {
          MahjongCanvas.gameScreen.undoing = false;
        }
        // Any other argument opens that screen over the game with a -1 marker beneath, so command
        // 2 later resumes play.
        pageStackTop++;
        if (pageStackTop < 0)
          pageStackTop = 0;
        pageStack[pageStackTop] = -1;
        runCommand(0, arg, 1);
      }
      MahjongCanvas.setState(1);
      return;

    case 38:
      // The typed name in buffer 0 is stored in the chosen save slot, and the buffer is cleared
      // for the next use.
      MahjongCanvas.profileNames[MahjongCanvas.saveSlot - 1] = inputBuffers[0].toString();
      inputBuffers[0].setLength(0);
      if (MahjongCanvas.gameScreen != null) {
        GameScreen.totalScore = 0;
        GameScreen.scoreValue = 0;
        GameScreen.timeLeft = 570;
        GameScreen.livesLeft = 5;
      }
      MahjongCanvas.autoPlay = false;
      if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 8) != 0)
        MahjongCanvas.hintRequested = true;
      if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 4) != 0)
        MahjongCanvas.hintRequested = true;
      // Pops five screens, then goes to sequence 9 in replay mode or to command 15 otherwise.
      runCommand(2, 5, -1);
      if (MahjongCanvas.replayReady) {
        runCommand(0, 9, -1);
        return;
      }
      runCommand(15, -1, -1);
      return;

    case 39:
      MahjongCanvas.replayReady = false;
      MahjongCanvas.hintsEnabled = false;
      // Arguments 1 to 3 start a fresh profile with a default name on sequence 27; 4 to 6 reuse
      // the profile in slot arg - 3 on sequence 31. Both reset progress and the thirty score
      // slots.
      if (arg > 0 && arg <= 6) {
        MahjongCanvas.pendingAction = -1;
        MahjongCanvas.stage = 1;
        MahjongCanvas.subStage = 1;
        MahjongCanvas.resumePending = false;
        MahjongCanvas.autoPlay = false;
        GameScreen.livesLeft = 5;
        for (int idx = 0; idx < 30; idx++) {
          MahjongCanvas.scoreSlots[idx] = 0;
        }
        inputBuffers[0].setLength(0);
        // slots 1-3 start a new profile, 4-6 continue an existing one
        if (arg > 0 && arg <= 3) {
          MahjongCanvas.saveSlot = arg;
          inputBuffers[0].append("Kwazi");
          runCommand(0, 27, -1);
          return;
        }
        MahjongCanvas.saveSlot = arg - 3;
        inputBuffers[0] = inputBuffers[0].append(MahjongCanvas.profileNames[MahjongCanvas.saveSlot - 1]);
        runCommand(0, 31, -1);
        return;
      }
      // Any other argument continues the saved game: progress is reloaded, pendingAction is
      // aligned with subStage so no intro repeats, and eight screens are popped.
      MahjongCanvas.resumePending = true;
      MahjongCanvas.loadData(4);
      MahjongCanvas.pendingAction = MahjongCanvas.subStage;
      runCommand(2, 8, -1);
      MahjongCanvas.setState(2);
      return;

    case 40:
      MahjongCanvas.replayReady = false;
      MahjongCanvas.gameScreen.inMenu = false;
      MahjongCanvas.gameScreen.undoing = false;
      MahjongCanvas.setState(1);
      // The menu screen's own stack is replaced down to sequence 9.
      MahjongCanvas.menuScreen.runCommand(24, 9, 2);
      return;

    case 41:
      MahjongCanvas.autoPlay = false;
      BitmapFont.setVariable(0, GameScreen.livesLeft);
      runCommand(24, 33, 1);
      return;

    case 42:
      MahjongCanvas.gameScreen.paused = false;
      // Music is disabled only when restarting from sequence 34.
      MahjongCanvas.musicEnabled = cachedSequence[0] != 34;
      GameScreen.scoreValue = 0;
      MahjongCanvas.gameScreen.gameOver = false;
      GameScreen.hintShown = false;
      MahjongCanvas.autoPlay = false;
      GameScreen.timeLeft = 570;
      GameScreen.undoCount = 0;
      runCommand(2, 1, -1);
      MahjongCanvas.gameScreen.startLevel(false);
      return;

    case 43:
      runCommand(2, 1, -1);
      GameScreen.hintShown = false;
      MahjongCanvas.gameScreen.inMenu = false;
      // The game screen enters its state 23 and draws its first frame again.
      MahjongCanvas.gameScreen.setState(23);
      MahjongCanvas.gameScreen.needsRefresh = true;
      MahjongCanvas.setState(2);
      MahjongCanvas.gameScreen.firstFrame = true;
      return;

    case 44:
      BitmapFont.setVariable(0, GameScreen.livesLeft);
      // hintShown is set before sequence 34 opens with the remaining lives in font variable 0.
      GameScreen.hintShown = true;
      runCommand(0, 34, 0);
      return;

    case 45:
      MahjongCanvas.gameScreen.paused = true;
      runCommand(24, 35, 1);
      return;

    case 46: {
      // The first press while a count-up runs only skips to the settled state; the second press
      // moves on and zeroes the six displayed values.
      if (countUpStep < 6) {
        countUpStep = 6;
        return;
      }
      countUpStep = 0;
      scores[5] = scores[4] = scores[3] = scores[2] = scores[1] = scores[0] = 0;
      if (MahjongCanvas.replayReady) {
        runCommand(24, 9, -1);
        MahjongCanvas.setState(1);
        return;
      }
      // On sequence 37 the level's score joins the running total only now, after the count-up
      // showed them apart.
      if (cachedSequence[0] == 37)
        GameScreen.totalScore += GameScreen.scoreValue;
      // every fifth stage closes a board and updates its high-score table
      if ((MahjongCanvas.stage - 1) % 5 == 0) {
        if (cachedSequence[0] == 37) {
          runCommand(24, 38, 1);
          return;
        }
        // Sums the five slots of the finished block, e.g. stage 11 reads slots 9 down to 5.
        int boardTotal = 0;
        for (int idx = 0; idx < 5; idx++)
          boardTotal += MahjongCanvas.scoreSlots[MahjongCanvas.stage - 1 - idx - 1];

        // Outside demo mode the table for this subStage is loaded and the total inserted at the
        // first rank it equals or beats, shifting lower entries down: [900, 700, 500, 300, 100]
        // with 600 becomes [900, 700, 600, 500, 300].
        if (!checkCondition(6) || checkCondition(43)) {
          MahjongCanvas.loadData(6);
          for (int rank = 0; rank < 5; rank++) {
            if (boardTotal < MahjongCanvas.boardScores[MahjongCanvas.subStage - 1][rank]) {
              continue;
            }
            for (int shift = 4; shift > rank; shift--) {
              MahjongCanvas.boardNames[MahjongCanvas.subStage - 1][shift] = MahjongCanvas.boardNames[MahjongCanvas.subStage - 1][shift - 1];
              MahjongCanvas.boardScores[MahjongCanvas.subStage - 1][shift] = MahjongCanvas.boardScores[MahjongCanvas.subStage - 1][shift - 1];
            }
            MahjongCanvas.boardNames[MahjongCanvas.subStage - 1][rank] = MahjongCanvas.profileNames[MahjongCanvas.saveSlot - 1];
            MahjongCanvas.boardScores[MahjongCanvas.subStage - 1][rank] = boardTotal;
            break;
          }
          if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 6) != 0) {
            MahjongCanvas.hintRequested = true;
          }
          // Tables are released after saving; layoutState reloads them when the board screen needs
          // them.
          MahjongCanvas.boardNames = null;
          MahjongCanvas.boardScores = null;
        }
        runCommand(58, 0, 0);
        return;
      }
      runCommand(15, -1, -1);
      return;
    }

    case 47: {
      // flag keeps the old hint setting, which is then inverted.
      boolean flag = MahjongCanvas.hintsEnabled;
      MahjongCanvas.gameScreen.paused = false;
      MahjongCanvas.gameScreen.gameOver = false;
      GameScreen.hintShown = false;
      MahjongCanvas.stage = 1;
      MahjongCanvas.subStage = 1;
      MahjongCanvas.hintsEnabled = !MahjongCanvas.hintsEnabled;
      MahjongCanvas.gameScreen.firstFrame = true;
      MahjongCanvas.autoPlay = false;
      // When hints were on, everything resets and the stack collapses to sequence 0; otherwise
      // play continues through command 17.
      if (flag) {
        GameScreen.livesLeft = 5;
        GameScreen.totalScore = 0;
        GameScreen.scoreValue = 0;
        GameScreen.timeLeft = 570;
        GameScreen.undoCount = 0;
      }
      if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 4) != 0)
        MahjongCanvas.hintRequested = true;
      runCommand(2, 1, -1);
      if (flag) {
        MahjongCanvas.setState(1);
        runCommand(24, 0, 8);
        break;
      }
      runCommand(17, -1, -1);
      return;
    }

    case 50:
      MahjongCanvas.gameScreen.inMenu = false;
      MahjongCanvas.autoPlay = false;
      GameScreen.scoreValue = 0;
      GameScreen.timeLeft = 570;
      GameScreen.undoCount = 0;
      MahjongCanvas.gameScreen.firstFrame = true;
      runCommand(2, 1, -1);
      // Three Assets steps are queued after returning, the middle one with count 10.
      Assets.queueStep(29, 1);
      Assets.queueStep(28, 10);
      Assets.queueStep(26, 1);
      return;

    case 51:
      // Variables 4 to 6 carry the MIDlet's version, name and vendor for the screen pushed next.
      BitmapFont.setVariable(4, MahjongCanvas.midletVersion);
      BitmapFont.setVariable(5, MahjongCanvas.midletName);
      BitmapFont.setVariable(6, MahjongCanvas.midletVendor);
      runCommand(0, arg, 1);
      return;

    case 53:
      // From the running game the menu pops and soft key 0 is set to 25; elsewhere it just pops.
      if (MahjongCanvas.state == 2) {
        MahjongCanvas.gameScreen.needsRefresh = true;
        MahjongCanvas.gameScreen.inMenu = false;
        runCommand(2, 1, -1);
        GameCanvasBase.setSoftKey(25, 0);
        return;
      }
      runCommand(2, 1, 1);
      return;

    case 54:
      MahjongCanvas.autoPlay = false;
      if (MahjongCanvas.replayReady) {
        // a faster finish replaces the stored best time
        if (GameScreen.timeLeft < MahjongCanvas.freePlayScores[MahjongCanvas.stage - 1]) {
          MahjongCanvas.pauseRequested = true;
          MahjongCanvas.timeLimit = MahjongCanvas.freePlayScores[MahjongCanvas.stage - 1];
          MahjongCanvas.freePlayScores[MahjongCanvas.stage - 1] = GameScreen.timeLeft;
        } else {
          MahjongCanvas.pauseRequested = false;
        }
        if (!MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 9) != 0)
          MahjongCanvas.hintRequested = true;
        MahjongCanvas.stage++;
      } else {
        MahjongCanvas.stage++;
        // subStage is the block of five the new stage belongs to: stage 6 gives 2, stage 11 gives
        // 3.
        MahjongCanvas.subStage = ((MahjongCanvas.stage - 1) / 5) + 1;
        // The finished stage's score goes into slot stage - 2, the index renderSummary and command
        // 46 read back.
        MahjongCanvas.scoreSlots[MahjongCanvas.stage - 1 - 1] = GameScreen.scoreValue;
        boolean wrapped = false;
        boolean savedHints = MahjongCanvas.hintsEnabled;
        // after the last stage the progress is saved as a fresh start
        if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.stage > 30) {
          wrapped = true;
          MahjongCanvas.stage = 1;
          MahjongCanvas.hintsEnabled = true;
          MahjongCanvas.subStage = ((MahjongCanvas.stage - 1) / 5) + 1;
        }

        // The total includes this level's score only while saving and is taken out again, since
        // command 46 adds it after the results count-up.
        GameScreen.totalScore += GameScreen.scoreValue;
        if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 4) != 0)
          MahjongCanvas.hintRequested = true;
        GameScreen.totalScore -= GameScreen.scoreValue;

        if (wrapped) {
          MahjongCanvas.stage = 31;
          MahjongCanvas.subStage = ((MahjongCanvas.stage - 1) / 5) + 1;
          MahjongCanvas.hintsEnabled = savedHints;
        }
      }
      MahjongCanvas.setState(5);
      runCommand(0, 37, -1);
      return;

    case 55:
      // Only subStage 7 is advanced here (to 8) before command 15; other values go to command 17.
      if ((MahjongCanvas.subStage - 1) == 6) {
        MahjongCanvas.subStage++;
        runCommand(15, -1, -1);
        return;
      }
      runCommand(17, -1, -1);
      return;

    case 56:
      if (!checkCondition(6) || checkCondition(43)) {
        MahjongCanvas.loadData(6);
        int rank = 0;
        // Same rank insertion as command 46, but into row 0 of the tables with the running total.
        while (rank < 5) {
          if (GameScreen.totalScore < MahjongCanvas.boardScores[0][rank]) {
            rank++;
            continue;
          }
          for (int shift = 4; shift > rank; shift--) {
            MahjongCanvas.boardNames[0][shift] = MahjongCanvas.boardNames[0][shift - 1];
            MahjongCanvas.boardScores[0][shift] = MahjongCanvas.boardScores[0][shift - 1];
          }

          MahjongCanvas.boardNames[0][rank] = MahjongCanvas.profileNames[MahjongCanvas.saveSlot - 1];
          MahjongCanvas.boardScores[0][rank] = GameScreen.totalScore;
          break;
        }
        if (MahjongCanvas.saveData((byte) 6) != 0)
          MahjongCanvas.hintRequested = true;
        MahjongCanvas.boardNames = null;
        MahjongCanvas.boardScores = null;
      }
      runCommand(58, 1, 0);
      return;

    case 57:
      // Condition 6 is always true, so the board tables are reloaded with boardDefaulted set and
      // saved.
      if (checkCondition(6)) {
        MahjongCanvas.boardDefaulted = true;
        MahjongCanvas.loadData(6);
        if (MahjongCanvas.saveData((byte) 6) != 0)
          MahjongCanvas.hintRequested = true;
        MahjongCanvas.boardNames = null;
        MahjongCanvas.boardScores = null;
      }
      // 1000 marks every best time as empty, shown as "-- : --".
      for (int idx = 0; idx < 30; idx++) {
        MahjongCanvas.freePlayScores[idx] = 1000;
      }

      if (MahjongCanvas.saveData((byte) 9) != 0)
        MahjongCanvas.hintRequested = true;
      runCommand(2, 1, -1);
      return;

    case 58:
      // Stores the outcome so command 59 can choose a follow-up.
      pendingOutcome = arg;
      runCommand(59, -1, -1);
      return;

    case 59:
      switch (pendingOutcome) {
      // Outcome 0 continues the run, except in demo mode past subStage 1, which opens sequence 47
      // in canvas state 1.
      case 0:
        if (MahjongCanvas.demoMode && MahjongCanvas.subStage > 1) {
          runCommand(0, 47, 0);
          MahjongCanvas.setState(1);
          return;
        }
        runCommand(15, -1, -1);
        return;

      case 1:
        runCommand(47, -1, -1);
        return;

      case 2:
        // Outcome 2 resets the run, saves and collapses the stack to sequence 0.
        GameScreen.livesLeft = 5;
        GameScreen.totalScore = 0;
        GameScreen.scoreValue = 0;
        GameScreen.timeLeft = 570;
        MahjongCanvas.gameScreen.paused = false;
        MahjongCanvas.gameScreen.gameOver = false;
        GameScreen.hintShown = false;
        MahjongCanvas.replayReady = false;
        MahjongCanvas.autoPlay = false;
        if (!MahjongCanvas.replayReady && !MahjongCanvas.demoMode && MahjongCanvas.saveData((byte) 4) != 0)
          MahjongCanvas.hintRequested = true;
        MahjongCanvas.setState(1);
        runCommand(24, 0, 8);
        return;

      case 3:
        // Outcome 3 clears all thirty slots and restarts the level through command 42.
        GameScreen.totalScore = 0;
        GameScreen.scoreValue = 0;
        MahjongCanvas.autoPlay = false;
        for (int idx = 0; idx < 30; idx++) {
          MahjongCanvas.scoreSlots[idx] = 0;
        }

        runCommand(42, -1, -1);
        break;

      default:
        break;
      }
      return;

    default:
      break;
    }
  }

  /**
   * Answers the condition codes stored in entry slot 3 and used by layout and commands; codes
   * without a case are false. Several codes call MahjongCanvas.loadData each time they are
   * evaluated, so checking them has that side effect.
   */
  public boolean checkCondition(int condition) {
    switch (condition) {
    case 0:
      return true;

    case 1:
      return MahjongCanvas.optionsLoaded;

    case 2:
      if (MahjongCanvas.languageCount > 1)
        return true;
      return false;

    case 6:
    case 18:
    case 35:
    case 39:
      return true;

    case 9:
      return MahjongCanvas.soundOn;

    case 10:
      if (!MahjongCanvas.soundOn)
        return true;
      return false;

    case 15:
      if (!MahjongCanvas.optionsLoaded)
        return true;
      return false;

    case 19:
      return false;

    case 20:
      return MahjongCanvas.resumePending;

    case 21:
      // Codes 21 to 23 hold when loadData for 1, 2 or 3 fails; 24 to 32 combine a successful load
      // with resumePending and replayReady.
      if (!MahjongCanvas.loadData(1))
        return true;
      return false;

    case 22:
      if (!MahjongCanvas.loadData(2))
        return true;
      return false;

    case 23:
      if (!MahjongCanvas.loadData(3))
        return true;
      return false;

    case 24:
      if (MahjongCanvas.loadData(1) && !MahjongCanvas.resumePending)
        return true;
      return false;

    case 25:
      if (MahjongCanvas.loadData(2) && !MahjongCanvas.resumePending)
        return true;
      return false;

    case 26:
      if (MahjongCanvas.loadData(3) && !MahjongCanvas.resumePending)
        return true;
      return false;

    case 27:
      if (MahjongCanvas.loadData(1) && MahjongCanvas.resumePending && !MahjongCanvas.replayReady)
        return true;
      return false;

    case 28:
      if (MahjongCanvas.loadData(2) && MahjongCanvas.resumePending && !MahjongCanvas.replayReady)
        return true;
      return false;

    case 29:
      if (MahjongCanvas.loadData(3) && MahjongCanvas.resumePending && !MahjongCanvas.replayReady)
        return true;
      return false;

    case 30:
      if (MahjongCanvas.loadData(1) && !MahjongCanvas.resumePending && MahjongCanvas.replayReady)
        return true;
      return false;

    case 31:
      if (MahjongCanvas.loadData(2) && !MahjongCanvas.resumePending && MahjongCanvas.replayReady)
        return true;
      return false;

    case 32:
      if (MahjongCanvas.loadData(3) && !MahjongCanvas.resumePending && MahjongCanvas.replayReady)
        return true;
      return false;

    case 33:
      return MahjongCanvas.replayReady;

    case 34:
      if (!MahjongCanvas.replayReady)
        return true;
      return false;

    case 36:
      return false;

    case 37:
      return MahjongCanvas.hasCatalogUrl;

    case 38:
      return false;

    case 43:
      if (!MahjongCanvas.demoMode)
        return true;
      return false;

    case 44:
      if (!MahjongCanvas.demoMode)
        return true;
      return false;

    case 45:
      if (!checkCondition(46))
        return true;
      return false;

    case 46:
      try {
        // Any exception, including a missing property, counts as not English.
        return MahjongCanvas.midlet.getAppProperty("LANGUAGE").equals("EN");
      } catch (Exception exception) {
        return false;
      }

    default:
      return false;
    }
  }

  /**
   * Prepares a freshly loaded screen: computes pageSize, rewrites parts of cachedSequence for some
   * screens and draws their panels through Assets. It returns true in every case, so loading is
   * always marked complete.
   */
  public boolean layoutState(int screenType, int seqId, int titleId) {
    // All screens except type 5 get a pageSize, and type 5 only for sequence 30.
    if (screenType != 5 || screenType == 5 && seqId == 30) {
      if (MahjongCanvas.state != 6) {
        if (cachedListHeight == -1)
          cachedListHeight = Assets.images[31].getHeight();
        // Rows fit in image 31's height minus two scroll-arrow heights: 120 pixels with 8-pixel
        // arrows and 13-pixel lines give (120 - 16) / 13 = 8 rows. In canvas state 6 the full
        // screen minus two header heights is used instead.
        pageSize = (cachedListHeight - (Assets.images[1].getHeight() << 1)) / MahjongCanvas.fontRenderer.lineHeight;
      } else {
        pageSize = (MahjongCanvas.screenHeight - (Assets.images[18].getHeight() << 1) - (Assets.images[1].getHeight() << 1)) / MahjongCanvas.fontRenderer.lineHeight;
      }
    }
    switch (screenType) {
    case 0:
      // the language menu is built from the available languages
      if (titleId == 13) {
        if (MahjongCanvas.languageCount <= 0)
          MahjongCanvas.loadData(10);
        // One entry per language is built: command 12 with that language's index as argument, and
        // text id and condition left 0 so compactEntries has nothing to drop.
        short[] expanded = new short[8 + MahjongCanvas.languageCount * 4];
        System.arraycopy(cachedSequence, 0, expanded, 0, 8);
        cachedSequence = null;
        for (int idx = 0; idx < MahjongCanvas.languageCount; idx++) {
          int entry = 8 + idx * 4;
          expanded[entry + 1] = 12;
          expanded[entry + 2] = (short) MahjongCanvas.languageIndexOf(idx);
        }

        cachedSequence = expanded;
        cachedSequence[5] = (short) MahjongCanvas.languageCount;
      }
      if (seqId == 1) {
        // Conditions 4 and 3 reach the default case of checkCondition and return false, so title
        // 67 is chosen.
        if (checkCondition(4))
          cachedSequence[2] = 73;
        else if (checkCondition(3))
          cachedSequence[2] = 48;
        else
          cachedSequence[2] = 67;
      }
      // The main menu releases the board tables if they are loaded.
      if (seqId == 0 && MahjongCanvas.boardScores != null) {
        MahjongCanvas.boardNames = null;
        MahjongCanvas.boardScores = null;
      }
      break;

    case 1:
      if (seqId == 14) {
        // The board screen loads its tables when they are absent and takes title 101.
        if (checkCondition(6) && MahjongCanvas.boardScores == null)
          MahjongCanvas.loadData(6);
        if (checkCondition(6))
          cachedSequence[2] = 101;
      }
      break;

    case 2:
    case 3: {
      // Sequence 20 takes title 253, exposes its timeout in whole seconds as font variable 0, and
      // picks its panel text and focus from the sound setting.
      if (seqId == 20) {
        cachedSequence[2] = 253;
        MahjongCanvas.loadData(7);
        BitmapFont.setVariable(0, cachedSequence[7] / 1000);
        if (MahjongCanvas.soundOn) {
          cachedSequence[8] = 6;
          currentIndex = 1;
        } else {
          cachedSequence[8] = 5;
          currentIndex = 2;
        }
      } else if (seqId == 15) {
        cachedSequence[2] = 254;
        if (MahjongCanvas.hintsEnabled)
          cachedSequence[8] = 233;
      } else if (seqId == 48 && !checkCondition(6)) {
        cachedSequence[8] = 261;
      }
      int headerHeight = Assets.images[18].getHeight();
      // While selectedFlag is set the panel is drawn in its first-flag form without text.
      if (selectedFlag) {
        Assets.drawPanel(true, 4, headerHeight << 1, MahjongCanvas.screenWidth - 8, MahjongCanvas.screenHeight - (headerHeight << 1) - MahjongCanvas.fontRenderer.lineHeight, -1);
        break;
      }
      Assets.drawPanel(false, 4, headerHeight << 1, MahjongCanvas.screenWidth - 8, MahjongCanvas.screenHeight - (headerHeight << 1) - MahjongCanvas.fontRenderer.lineHeight, cachedSequence[8]);
      break;
    }

    case 4: {
      int margin = MahjongCanvas.fontRenderer.lineHeight >> 1;
      int headerHeight = Assets.images[18].getHeight();
      int panelHeight = MahjongCanvas.screenHeight - MahjongCanvas.fontRenderer.lineHeight - headerHeight;
      // Each subStage shows its own panel, 139 + (subStage - 1), e.g. subStage 3 shows 141.
      Assets.drawPanel(false, margin, headerHeight, MahjongCanvas.screenWidth - (margin << 1), panelHeight, 139 + (MahjongCanvas.subStage - 1));
      break;
    }

    case 52: {
      int panelHeight = MahjongCanvas.screenHeight >> 1;
      int helpTextId = MahjongCanvas.gameScreen.helpTextId();
      int boxHeight = GameScreen.boxH;
      // For help text 239 both cell slots of the matching entry take GameScreen.currentAction,
      // which the help renderer then draws as two cells.
      if (helpTextId == 239) {
        for (int idx = 0; idx < cachedSequence[5]; idx++)
          if (239 == cachedSequence[8 + idx * 4]) {
            cachedSequence[8 + idx * 4 + 1] = (short) GameScreen.currentAction;
            cachedSequence[8 + idx * 4 + 2] = (short) GameScreen.currentAction;
            break;
          }
      }

      // The text panel starts below the cell row: the help panel's top plus 4 and one box height.
      Assets.drawPanel(false, 4, (MahjongCanvas.screenHeight - panelHeight >> 1) + 4 + boxHeight + 0, MahjongCanvas.screenWidth - 8, panelHeight - 8 - boxHeight - 0, helpTextId);
      break;
    }

    default:
      break;
    }
    return true;
  }

  /**
   * Paints the background behind a screen type inside the given rectangle. render passes the whole
   * screen; drawRow passes a single row's rectangle to erase it before a partial repaint.
   */
  public static void drawOverlay(Graphics graphics, int screenType, int seqId, int titleId, int x, int y, int width, int height) {
    int titleY = Assets.images[18].getHeight();
    switch (screenType) {
    case 0:
      graphics.setClip(x, y, width, height);
      // Canvas state 1 shows image 30 centred and image 31 centred in the lower half; other states
      // use the shared background.
      if (MahjongCanvas.state == 1) {
        graphics.drawImage(Assets.images[30], MahjongCanvas.screenWidth - Assets.images[30].getWidth() >> 1, MahjongCanvas.screenHeight - Assets.images[30].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Assets.images[31], MahjongCanvas.screenWidth - Assets.images[31].getWidth() >> 1, (MahjongCanvas.screenHeight >> 1) + ((MahjongCanvas.screenHeight >> 1) - Assets.images[31].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      } else {
        MahjongCanvas.drawBackground(graphics, x, y, width, height);
      }
      if (titleId != -1) {
        if (MahjongCanvas.state == 1) {
          // The title strip one line above image 31 is repainted from that image before the title
          // is drawn, and the clip is reset so later drawing is not confined to the strip.
          graphics.setClip(0, (MahjongCanvas.screenHeight >> 1) + ((MahjongCanvas.screenHeight >> 1) - Assets.images[31].getHeight() >> 1) - MahjongCanvas.fontRenderer.lineHeight, MahjongCanvas.screenWidth, MahjongCanvas.fontRenderer.lineHeight);
          graphics.drawImage(Assets.images[31], MahjongCanvas.screenWidth - Assets.images[31].getWidth() >> 1, (MahjongCanvas.screenHeight >> 1) + ((MahjongCanvas.screenHeight >> 1) - Assets.images[31].getHeight() >> 1) - MahjongCanvas.fontRenderer.lineHeight, Graphics.TOP | Graphics.LEFT);
          graphics.setColor(0);
          graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
          MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(titleId) >> 1, (MahjongCanvas.screenHeight >> 1) + ((MahjongCanvas.screenHeight >> 1) - Assets.images[31].getHeight() >> 1) - MahjongCanvas.fontRenderer.lineHeight, titleId);
          return;
        }
        MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(titleId) >> 1, titleY, titleId);
      }
      break;

    case 1:
    case 2:
    case 3:
    case 6:
    case 50:
      MahjongCanvas.drawBackground(graphics, x, y, width, height);
      if (screenType == 6)
        MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(titleId) >> 1, titleY, titleId);
      // Type 1 titles sit under the header, and sequence 14 adds the two board arrows one and a
      // half lines lower at the screen edges.
      if (screenType == 1 && titleId > 0) {
        int headerHeight = Assets.images[18].getHeight();
        MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(titleId) >> 1, headerHeight, titleId);
        if (seqId == 14) {
          int arrowY = headerHeight + ((MahjongCanvas.fontRenderer.lineHeight >> 1) + MahjongCanvas.fontRenderer.lineHeight);
          int arrowWidth = Assets.images[3].getWidth() >> 1;
          int arrowHeight = Assets.images[3].getHeight() >> 1;
          Assets.drawRegion(graphics, Assets.images[3], arrowWidth, arrowY + (MahjongCanvas.fontRenderer.lineHeight - arrowHeight >> 1), arrowWidth, arrowHeight, arrowWidth, 0);
          Assets.drawRegion(graphics, Assets.images[3], MahjongCanvas.screenWidth - (arrowWidth << 1), arrowY + (MahjongCanvas.fontRenderer.lineHeight - arrowHeight >> 1), arrowWidth, arrowHeight, 0, 0);
        }
        return;
      }
      break;

    case 5:
      // Type 5 is a splash: white fill with the image numbered by the title centred on it.
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
      graphics.drawImage(Assets.images[titleId], MahjongCanvas.screenWidth - Assets.images[titleId].getWidth() >> 1, MahjongCanvas.screenHeight - Assets.images[titleId].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      // Except on sequence 28, prompt 1 is drawn near the bottom; its wide variant is placed one
      // line higher than the centred one.
      if (seqId != 28) {
        if (MahjongCanvas.fontRenderer.getTextWidth(1) > MahjongCanvas.screenWidth) {
          MahjongCanvas.fontRenderer.setAlignment(1);
          MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth >> 1, MahjongCanvas.screenHeight - (MahjongCanvas.fontRenderer.lineHeight << 1) - MahjongCanvas.fontRenderer.lineHeight, 1);
          MahjongCanvas.fontRenderer.restoreAlignment();
          return;
        }
        MahjongCanvas.fontRenderer.drawText(graphics, (MahjongCanvas.screenWidth >> 1) - (MahjongCanvas.fontRenderer.getTextWidth(1) >> 1), MahjongCanvas.screenHeight - (MahjongCanvas.fontRenderer.lineHeight << 1), 1);
        return;
      }
      break;

    default:
      break;
    }
  }

  /**
   * Draws one entry of the current screen according to screen type: list labels with highlight and
   * scroll arrows, board score lines, text-entry labels and fields with caret, and the game menu
   * rows with stage and lives.
   */
  public void drawRow(Graphics graphics, int screenType, int seqId, int titleId, int textId, boolean selected, int row, int index, int count) {
    int headerHeight = Assets.images[18].getHeight();
    switch (screenType) {
    case 0: {
      int lineHeight = MahjongCanvas.fontRenderer.lineHeight;
      // The visible list is min(pageSize, count) lines: count 3, pageSize 8 and line height 16
      // give 48 pixels, centred in the lower half in canvas state 1 and on the whole screen
      // otherwise.
      int listHeight = pageSize < count ? pageSize * lineHeight : count * lineHeight;
      int labelWidth = MahjongCanvas.fontRenderer.getTextWidth(textId);
      if (titleId == 13)
        labelWidth = MahjongCanvas.fontRenderer.measureWidth(MahjongCanvas.languageTable[index][0]);
      int x = MahjongCanvas.screenWidth - labelWidth >> 1;
      int y;
      if (MahjongCanvas.state == 1)
        y = (MahjongCanvas.screenHeight >> 1) + ((MahjongCanvas.screenHeight >> 1) - listHeight >> 1) + row * lineHeight;
      else
        y = (MahjongCanvas.screenHeight - listHeight >> 1) + row * lineHeight;
      // Image 2 above the first row means entries are hidden above, and image 1 below the last row
      // means more follow.
      if (row == 0 && index != 0 && Assets.images[2] != null)
        graphics.drawImage(Assets.images[2], MahjongCanvas.screenWidth - Assets.images[2].getWidth() >> 1, y - Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
      if (row == pageSize - 1 && index != count - 1 && Assets.images[1] != null)
        graphics.drawImage(Assets.images[1], MahjongCanvas.screenWidth - Assets.images[1].getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.LEFT);
      // In row-only repaints the label's area is cleared with the background first, so an old
      // highlight does not remain.
      if (redrawRowsOnly)
        drawOverlay(graphics, screenType, seqId, titleId, x, y, labelWidth, MahjongCanvas.fontRenderer.lineHeight);
      if (selected && titleId != 13) {
        graphics.setColor(0x880000);
        graphics.fillRect(x, y, labelWidth, MahjongCanvas.fontRenderer.lineHeight);
      }
      // The language list draws names from languageTable instead of text ids, measured and
      // highlighted by the name's own width.
      if (titleId == 13) {
        int nameX = MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.measureWidth(MahjongCanvas.languageTable[index][0]) >> 1;
        if (selected) {
          graphics.setColor(0x880000);
          graphics.fillRect(nameX, y, MahjongCanvas.fontRenderer.measureWidth(MahjongCanvas.languageTable[index][0]), MahjongCanvas.fontRenderer.lineHeight);
        }
        MahjongCanvas.fontRenderer.drawText(graphics, nameX, y, MahjongCanvas.languageTable[index][0]);
        return;
      }
      MahjongCanvas.fontRenderer.drawText(graphics, x, y, textId);
      return;
    }

    case 1:
    case 2: {
      int centerX = MahjongCanvas.screenWidth >> 1;
      int y = Assets.images[18].getHeight();
      if (screenType == 1)
        y += MahjongCanvas.fontRenderer.lineHeight + (MahjongCanvas.fontRenderer.lineHeight >> 1);
      // A negative text id draws whatever tempBuffer holds at x 20.
      if (textId < 0) {
        MahjongCanvas.fontRenderer.drawText(graphics, 20, y, tempBuffer);
      } else {
        BitmapFont.setVariable(0, currentIndex);
        MahjongCanvas.fontRenderer.drawText(graphics, centerX - (MahjongCanvas.fontRenderer.getTextWidth(textId) >> 1), y, textId);
      }
      // The board lists five ranks for table currentIndex, each name left-aligned at x 20 and its
      // score right-aligned 4 pixels from the edge.
      if (14 == seqId && currentIndex >= 0) {
        for (int rank = 0; rank < 5; rank++) {
          textBuffer.setLength(0);
          textBuffer.append(MahjongCanvas.boardScores[currentIndex][rank]);
          y += MahjongCanvas.fontRenderer.lineHeight;
          tempBuffer.setLength(0);
          tempBuffer.append(MahjongCanvas.boardNames[currentIndex][rank]);
          // names that do not fit beside the score are cut and end in "..."
          int maxChars = (MahjongCanvas.screenWidth - 40 - MahjongCanvas.fontRenderer.measureWidth(textBuffer) - MahjongCanvas.fontRenderer.charWidth('W')) / MahjongCanvas.fontRenderer.charWidth('W');
          // E.g. width 176, score width 30 and 'W' width 10 allow (176 - 40 - 30 - 10) / 10 = 9
          // characters.
          if (tempBuffer.length() > maxChars) {
            tempBuffer.setLength(maxChars);
            tempBuffer.append("...");
          }
          MahjongCanvas.fontRenderer.drawText(graphics, 20, y, MahjongCanvas.screenWidth, tempBuffer, 0);
          MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - 4 - MahjongCanvas.fontRenderer.measureWidth(textBuffer), y, textBuffer);
        }
        return;
      }
      break;
    }

    case 3:
      MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(textId) >> 1, headerHeight, textId);
      break;

    case 4:
      graphics.setColor(0);
      graphics.fillRect(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
      MahjongCanvas.drawBackground(graphics, 0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
      Assets.drawFooter(graphics);
      return;

    case 6: {
      int y = (headerHeight << 1) + MahjongCanvas.fontRenderer.lineHeight * row;
      // even rows are labels, odd rows are input fields
      if ((index & 1) == 0) {
        if (textId > 0 && !redrawFieldOnly) {
          MahjongCanvas.fontRenderer.drawText(graphics, 5, y, textId);
          return;
        }
        break;
      }
      // Odd entry 2n + 1 is field n: entry 1 edits buffer 0, entry 3 buffer 1.
      int field = index - 1 >> 1;
      graphics.setColor(0xFFFFFF);
      graphics.drawRect(5, y - 0, MahjongCanvas.screenWidth - 10, MahjongCanvas.fontRenderer.lineHeight + 0);
      if (selected) {
        graphics.setColor(0);
        graphics.fillRect(6, y + 1 - 0, MahjongCanvas.screenWidth - 12, MahjongCanvas.fontRenderer.lineHeight - 2 + 0);
        // The caret blinks with Assets.caretVisible and is drawn only in the selected field.
        if (Assets.caretVisible) {
          graphics.setColor(0xFFFFFF);
          int textWidth;
          int lastCharWidth = (textWidth = MahjongCanvas.fontRenderer.measureWidth(inputBuffers[field])) > 0
              ? MahjongCanvas.fontRenderer.charWidth(inputBuffers[field].charAt(inputBuffers[field].length() - 1)) : 0;
          // caretPos -1 draws a one-pixel bar after the text; any other value draws a block over
          // the last character, whose width comes from charWidth.
          graphics.fillRect(10 + (Assets.caretPos == -1 ? textWidth : textWidth - lastCharWidth), y + 1, Assets.caretPos == -1 ? 1 : lastCharWidth,
              MahjongCanvas.fontRenderer.lineHeight - 2 + 0);
        }
      }
      MahjongCanvas.fontRenderer.drawText(graphics, 10, y + 0, inputBuffers[field]);
      return;
    }

    case 53: {
      int lineHeight = MahjongCanvas.fontRenderer.lineHeight;
      int labelWidth = MahjongCanvas.fontRenderer.getTextWidth(textId);
      int x = MahjongCanvas.screenWidth - labelWidth >> 1;
      int y;
      // Rows start below a quarter of the screen height, 8 pixels higher in replay mode.
      if (!MahjongCanvas.replayReady) {
        y = (MahjongCanvas.screenHeight >> 2) + (row + 1) * lineHeight - 2 + 0;
      } else {
        y = (MahjongCanvas.screenHeight >> 2) + (row + 1) * lineHeight - 10 + 0;
      }
      int stage = MahjongCanvas.stage;
      if (redrawRowsOnly)
        drawOverlay(graphics, screenType, seqId, titleId, x, y, labelWidth, MahjongCanvas.fontRenderer.lineHeight);
      if (selected) {
        graphics.setColor(0x880000);
        graphics.fillRect(x, y, labelWidth, MahjongCanvas.fontRenderer.lineHeight);
      }
      graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
      MahjongCanvas.fontRenderer.drawText(graphics, x, y, textId);
      // The stage name is drawn only for stages 1 to 30.
      int stageTextId = 194 + (stage - 1);
      int stageY = (MahjongCanvas.screenHeight >> 4) + (MahjongCanvas.fontRenderer.lineHeight >> 2);
      if (stageTextId >= 194 && stageTextId < 224) {
        int stageX = MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(stageTextId) >> 1;
        MahjongCanvas.fontRenderer.drawText(graphics, stageX, stageY, stageTextId);
      }
      // Outside replay mode a lives line with the remaining lives in variable 0 sits under the
      // stage name.
      if (!MahjongCanvas.replayReady) {
        int livesY = stageY + MahjongCanvas.fontRenderer.lineHeight;
        textBuffer.setLength(0);
        BitmapFont.setVariable(0, GameScreen.livesLeft);
        textBuffer.append(MahjongCanvas.fontRenderer.getText(163));
        int livesX = MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.measureWidth(textBuffer) >> 1;
        MahjongCanvas.fontRenderer.drawText(graphics, livesX, livesY, textBuffer);
        return;
      }
      break;
    }

    default:
      break;
    }
  }

  /**
   * Appends seconds as m:ss, padding single-digit seconds: 125 gives "2:05". Minutes and seconds
   * are also exposed as font variables 0 and 1.
   */
  private static void appendTime(StringBuffer stringbuffer, int seconds) {
    int minutes = seconds / 60;
    int rest = seconds % 60;
    BitmapFont.setVariable(0, minutes);
    BitmapFont.setVariable(1, rest);
    stringbuffer.append(minutes);
    stringbuffer.append(":");
    if (rest < 10)
      stringbuffer.append("0");
    stringbuffer.append(rest);
  }

  // drops entries whose condition fails; entries whose condition holds get it cleared
  private short[] compactEntries(short[] entries) {
    // First pass: each entry with a condition either has it cleared when it holds or is counted
    // out, so kept ends as the number of entries to keep, e.g. conditions [0, 9, 10, 0] with sound
    // on keep 3 of 4.
    short total = entries[5];
    int kept = total;
    int offset = 8;
    for (int idx = 0; idx < total; idx++) {
      short condition;
      if ((condition = entries[offset + 3]) != 0) {
        if (checkCondition(condition))
          entries[offset + 3] = 0;
        else
          kept--;
      }
      offset += 4;
    }
    short[] result;
    // Only when something was dropped is a shorter array built with header copied, count updated
    // and zero-condition entries copied in order; otherwise the same array is returned.
    if (kept != total) {
      result = new short[8 + kept * 4];
      System.arraycopy(entries, 0, result, 0, 8);
      result[5] = (short) kept;
      int source = 8;
      int target = 8;
      for (int idx = 0; idx < total; idx++) {
        if (entries[source + 3] == 0) {
          System.arraycopy(entries, source, result, target, 4);
          target += 4;
        }
        source += 4;
      }
    } else {
      result = entries;
    }
    return result;
  }

  /**
   * Makes sequence param the current screen: it resets per-screen timers and redraw flags, filters
   * entries through compactEntries, sets focus from [6], binds the two soft keys from [3] and [4]
   * and runs layoutState. It pushes nothing; callers manage pageStack.
   */
  public final void loadSequence(int param) {
    timerRestartPending = true;
    fullRedrawPending = true;
    // Outside canvas state 2 any pending Assets result is dropped along with the buffer flag.
    if (MahjongCanvas.state != 2) {
      Assets.fromBuffer = false;
      Assets.pendingResult = -1;
    }
    cachedSequence = compactEntries(Assets.loadSequence("/seq.bin", param));
    previousIndex = currentIndex;
    currentIndex = cachedSequence[6];
    scrollOffset = 0;
    cachedParam = cachedSequence[2];
    timedSeq = cachedSequence[7] > 0;
    short screenType = cachedSequence[1];
    // Only param 24 keeps selectedFlag across a load.
    if (param != 24)
      selectedFlag = false;
    GameCanvasBase.setSoftKey(cachedSequence[3], 0);
    GameCanvasBase.setSoftKey(cachedSequence[4], 1);
    needsRedraw = true;
    redrawRowsOnly = false;
    // Loading sequence 0 starts clip 9 if sound is on and nothing is playing.
    if (MahjongCanvas.sfx != null && MahjongCanvas.soundOn && !MahjongCanvas.sfx.playing && param == 0)
      MahjongCanvas.sfx.play(9);
    loadingState = !layoutState(screenType, cachedSequence[0], cachedParam);
  }

  /**
   * Moves focus by -1 or +1 with wrap-around and keeps the focused entry inside the visible page;
   * 0 only scrolls to reveal the focus. With 10 entries and pageSize 4, moving up from 0 gives
   * focus 9 and offset 6, and moving down from 9 gives focus 0 and offset 0.
   */
  public static void moveCursor(int focusDelta) {
    short numChoices = cachedSequence[5];
    if (focusDelta == -1) {
      currentIndex--;
      if (currentIndex < 0) {
        currentIndex = numChoices - 1;
        // After wrapping to the last entry, the page is scrolled so that entry is its bottom row.
        if (currentIndex >= pageSize) {
          scrollOffset = currentIndex - (pageSize - 1);
        }
      } else if (currentIndex < scrollOffset) {
        scrollOffset--;
      }
    } else if (focusDelta == 1) {
      currentIndex++;
      if (currentIndex >= numChoices) {
        currentIndex = 0;
        scrollOffset = currentIndex;
      }
      // Moving one row past the page bottom scrolls by a single row.
      if (currentIndex >= scrollOffset + pageSize) {
        scrollOffset++;
      }
    } else if (focusDelta == 0 && currentIndex >= scrollOffset + pageSize) {
      scrollOffset = currentIndex - pageSize + 1;
    }
    needsRedraw = true;
    // Also asks the canvas for a full repaint.
    MahjongCanvas.repaintAll = true;
  }

}

/*
 * Extends the menu screen with online actions. Its commands start a background PlayerName loader,
 * its conditions depend on operator tier, guest mode and demo mode, and its layout patches swap
 * ids by tier. runCommand starts a load through startLoading, which records lastAction and opens
 * layout 25. isBusy later ends the load: it either opens prompt layout 24 with icon and text ids
 * chosen from lastAction and tier, or forwards pendingAction to the main menu. update and drawRow
 * also drive a chapter table screen, layout 14, browsed with the direction keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OperatorMenu extends LevelScreen {

    public OperatorMenu() {
    }

    /**
     * Handles the commands below and passes every other command, plus command 23 in guest mode, to
     * the base class.
     */
    public final void runCommand(int command, int value, int param) {
        switch (command) {
            case 58:
                pendingOutcome = value;

                // checkCondition(6) is false only for a non-guest, non-demo user with a nonzero
                // tier, so this branch runs for such users when hints are off. Value 3 maps to
                // chapterFilter 0, value 2 maps to 1 and anything else to -1. Tier 3 then opens
                // layout 45; other tiers go straight to the scoring load of command 29.
                if (!checkCondition(6) && !MahjongCanvas.hintsEnabled) {
                    if (value == 3) {
                        chapterFilter = 0;
                    } else if (value == 2) {
                        chapterFilter = 1;
                    } else {
                        chapterFilter = -1;
                    }

                    if (PlayerName.operatorTier == 3) {
                        runCommand(24, 45, 1);
                    } else {
                        runCommand(29, -1, -1);
                    }
                } else {
                    // Every other user goes to command 59, which this class passes to the base
                    // class.
                    runCommand(59, -1, -1);
                }
                return;
            case 35:
                // Only a retry loader is cancelled here.
                if (loader != null && loader.retry) {
                    loader.cancel();
                }

                // When the last load was command 31, the user gets a guest name and prompt layout
                // 24 with text 20, and the icon is chosen by tier. Any other action returns with
                // command 2.
                switch (lastAction) {
                    case 31:
                        PlayerName.setGuestName();
                        promptIcon = 69;
                        if (PlayerName.operatorTier == 1) {
                            promptIcon = 45;
                        } else if (PlayerName.operatorTier == 3) {
                            promptIcon = 76;
                        }
                        promptIndex = 20;
                        runCommand(24, 24, 1);
                        break;
                    default:
                        runCommand(2, 1, 0);
                        break;
                }
                return;

            case 8:
                startLoading(command, false, null, null, 0);
                return;
            case 31:
                // Only command 31 starts its loader with retry set, which keeps the soft keys on
                // loading layout 25 and lets command 35 cancel it.
                startLoading(command, true, null, null, 0);
                return;
            case 30:
                startLoading(command, false, null, null, 0);
                return;
            case 25:
                // Sends the text of the two entry buffers as key and value.
                startLoading(command, false, inputBuffers[0].toString(), inputBuffers[1].toString(), 0);
                return;
            case 29:
            {
                int from = 0;
                int to = 0;
                int score = 0;

                // Without a filter, subStage 8 or more sums indices 0 to 29. Otherwise a five-slot
                // window is taken from subStage: subStage 3 gives from 6 and to 10, which is
                // indices 5 to 9. With a filter it sums indices 0 to stage - 1.
                if (chapterFilter == -1) {
                    from = MahjongCanvas.subStage - 1 > 6 ? 0 + 1 : 5 * (MahjongCanvas.subStage - 1) - 5 + 1;
                    to = MahjongCanvas.subStage - 1 > 6 ? 30 : 5 * (MahjongCanvas.subStage - 1);
                } else {
                    from = 0 + 1;
                    to = MahjongCanvas.stage;
                }

                for (int i = from; i <= to; i++) {
                    score += MahjongCanvas.scoreSlots[i - 1];
                }

                // A filtered run zeroes all 30 slots only after the total has been taken.
                if (chapterFilter != -1) {
                    for (int i = 0; i < 30; i++) {
                        MahjongCanvas.scoreSlots[i] = 0;
                    }
                }

                // A chapter key is sent only for an unfiltered run with subStage 7 or less;
                // subStage 3 sends CHAPTER2.
                if (MahjongCanvas.subStage - 1 > 6 || chapterFilter != -1) {
                    startLoading(command, false, null, null, score);
                } else {
                    startLoading(command, false, "CHAPTER" + (MahjongCanvas.subStage - 1), null, score);
                }
                return;
            }

            case 23: // 챕터 선택
                // Guest mode breaks out to the base class. An unlocked chapter opens layout 14
                // directly. Otherwise data is loaded as command 30 with param 14: keyed CHAPTER
                // plus the value for 1 and up, unkeyed for 0, and a negative value first relocks
                // all seven chapters.
                if (PlayerName.guestMode == true) {
                    break;
                }

                if (value >= 0 && chapterUnlocked[value]) {
                    selectedChapter = value;
                    runCommand(0, 14, -1);
                    // Written after runCommand(0, 14, -1) returns, so this is the last value left
                    // in currentIndex.
                    currentIndex = value;
                    return;
                }

                if (value >= 1) {
                    StringBuffer sb = new StringBuffer("CHAPTER").append(value);
                    startLoading(30, false, sb.toString(), null, 14);
                } else if (value >= 0) {
                    startLoading(30, false, null, null, 14);
                } else {
                    for (int i = 0; i < 7; i++) {
                        chapterUnlocked[i] = false;
                    }
                    startLoading(30, false, null, null, 14);
                }
                return;
            case 28:
                PlayerName.setGuestName();
                runCommand(24, 20, 1);
                return;
            case 33:    // 언어 변경
                // The value is 1-based: 1 selects EN, 2 selects FR, and so on up to 5 for ES.
                ServerLink.initWithLanguage(MahjongCanvas.midlet, languageCodes[value - 1]);
                return;
            case 11:
                // Rows of cachedSequence start at index 8 and take four shorts each, so row 2 reads
                // its first entry at 16.
                selectedSlot = cachedSequence[8 + currentIndex * 4 + 0];
                // Calls the base class directly, bypassing this override's dispatch.
                super.runCommand(2, 1, 0);
                // The value travels as the loader's score argument.
                startLoading(command, false, null, null, value);
                return;
        }

        super.runCommand(command, value, param);
    }

    /**
     * Answers conditions about tier, guest mode, demo mode and stage. Unknown ids go to the base
     * class, and every handled case that does not return true ends false.
     */
    public final boolean checkCondition(int condition) {
        switch (condition) {
            case 2:
                if (MahjongCanvas.languageCount > 1 && PlayerName.operatorTier == 3) {
                    return true;
                }
                break;
            case 7:
                if (!PlayerName.guestMode && PlayerName.operatorTier != 0 && PlayerName.operatorTier != 3) {
                    return true;
                }
                break;
            case 14:
                if (!checkCondition(13)) {
                    return true;
                }
                break;
            case 3:
                if (!PlayerName.guestMode && PlayerName.operatorTier == 1 && !MahjongCanvas.demoMode) {
                    return true;
                }
                break;
            case 4:
                if (!PlayerName.guestMode && PlayerName.operatorTier == 3 && !MahjongCanvas.demoMode) {
                    return true;
                }
                break;
            case 5:
                if (!PlayerName.guestMode && PlayerName.operatorTier == 2 && !MahjongCanvas.demoMode) {
                    return true;
                }
                break;
            case 6:
                // Inverted: false only for a non-guest, non-demo user with a nonzero tier, true
                // otherwise.
                if (!PlayerName.guestMode && PlayerName.operatorTier != 0 && !MahjongCanvas.demoMode) {
                    return false;
                }
                return true;
            case 8:
                if (!PlayerName.guestMode && PlayerName.operatorTier != 0 && PlayerName.operatorTier != 1) {
                    return true;
                }
                break;
            case 17:
                // Evaluates 13 and discards the result, so 17 is always false.
                checkCondition(13);
                break;
            case 13:
                // Whether a player name is set; 14 is its negation and 16 repeats it.
                return PlayerName.nameSet;
            case 16:
                if (checkCondition(13)) {
                    return true;
                }
                break;
            case 40:
                // True from stage 8 on; 41 is its negation.
                if (MahjongCanvas.stage - 1 > 6) {
                    return true;
                }
                break;
            case 41:
                if (!checkCondition(40)) {
                    return true;
                }
                break;
            case 43:
                // Combined with 6, true for a non-guest who has tier 0 or is in demo mode.
                if (checkCondition(6) && !PlayerName.guestMode) {
                    return true;
                }
                break;
            case 44:
                if (!PlayerName.guestMode && !MahjongCanvas.demoMode) {
                    return true;
                }
                break;
            default:
                return super.checkCondition(condition);
        }

        return false;
    }

    /**
     * Patches the sequence of the layout being opened and then always defers to the base class.
     * Index 2 is rewritten per tier, indices 3 and 4 go with the soft-key changes made alongside
     * them, and row entries start at 8.
     */
    public final boolean layoutState(int screenType, int seqId, int titleId) {
        if (seqId == 24) {
            // The prompt layout shows the icon and text ids last stored in promptIcon and
            // promptIndex, then adjusts by lastAction. After command 11, and after command 25 with
            // text 23, the right soft key becomes 22.
            cachedSequence[8] = (short) promptIcon;
            cachedSequence[14] = (short) promptIndex;

            if (lastAction == 11) {
                if (PlayerName.operatorTier == 2) {
                    cachedSequence[2] = 52;
                } else if (PlayerName.operatorTier == 3) {
                    cachedSequence[2] = 79;
                } else {
                    cachedSequence[2] = 263;
                }
                cachedSequence[4] = 22;
                cachedSequence[18] = 5;
                GameCanvasBase.setSoftKey(22, 1);
            } else if (lastAction == 8) {
                cachedSequence[2] = (PlayerName.operatorTier == 2 ? (short) 51 : (short) 262);
            } else if (lastAction == 29) {
                cachedSequence[13] = 59;
            } else if (lastAction == 25 && promptIndex == 23) {
                // Removes the left soft key, both the sequence entry and the painted label.
                cachedSequence[3] = -1;
                cachedSequence[4] = 22;
                cachedSequence[18] = (short) promptIndex;
                GameCanvasBase.setSoftKey(-1, 0);
                GameCanvasBase.setSoftKey(22, 1);
            }
        } else if (seqId == 14) {
            // The chapter area starts below image 18 plus 2.5 lines; with a 12-pixel line that is
            // 24 + 6 = 30 pixels below the image. It spans the width less 8 and stops one line
            // above the bottom.
            int offset = Assets.images[18].getHeight() + (MahjongCanvas.fontRenderer.lineHeight << 1) + (MahjongCanvas.fontRenderer.lineHeight >> 1);
            // Restores the cursor to the chapter chosen before the layout opened.
            currentIndex = selectedChapter;
            Assets.drawPanel(false, 4, offset, MahjongCanvas.screenWidth - 8, MahjongCanvas.screenHeight - offset - MahjongCanvas.fontRenderer.lineHeight, 90);
        } else if (seqId == 1) {
            if (PlayerName.operatorTier == 2) {
                cachedSequence[2] = 67;
            } else if (PlayerName.operatorTier == 3) {
                cachedSequence[2] = 73;
            }
        } else if (seqId == 45 && PlayerName.operatorTier == 3) {
            cachedSequence[8] = 232;
            cachedSequence[2] = 255;
        } else if (seqId == 25 && loader != null && !loader.retry) {
            cachedSequence[3] = -1;
            cachedSequence[4] = -1;
            GameCanvasBase.clearSoftKeys();
        } else if (seqId == 5) {
            if (PlayerName.operatorTier == 2) {
                cachedSequence[2] = 52;
            } else if (PlayerName.operatorTier == 3) {
                cachedSequence[2] = 79;
            } else {
                cachedSequence[2] = 263;
            }
        } else if (seqId == 19) {
            // Fits the name after text 81 into the width less 8. If it overflows, characters are
            // cut using the width of W as a per-character estimate, plus room for three more.
            if (PlayerName.userName != null) {
                int width = MahjongCanvas.fontRenderer.getTextWidth(81) + MahjongCanvas.fontRenderer.measureWidth(PlayerName.userName);
                int gap = MahjongCanvas.screenWidth - 8 - width;

                if (gap < 0) {
                    PlayerName.logBuffer.setLength(0);
                    PlayerName.logBuffer.append(PlayerName.userName.toString());

                    int charWidth = MahjongCanvas.fontRenderer.charWidth('W');
                    // gap is negative here, so removeCount is negative and the length drops by its
                    // magnitude. A gap of -10 with a 5-pixel W gives (-10 - 15) / 5 = -5, cutting
                    // five characters before the ellipsis is added.
                    int removeCount = (gap - 3 * charWidth) / charWidth;

                    PlayerName.logBuffer.setLength(PlayerName.userName.length() - removeCount * -1);
                    PlayerName.logBuffer.append("...");

                    BitmapFont.setVariable(0, PlayerName.logBuffer.toString());
                } else {
                    BitmapFont.setVariable(0, PlayerName.userName.toString());
                }

                cachedSequence[2] = 92;
            } else {
                cachedSequence[2] = 91;
            }

            // Finds the first of the cachedSequence[5] rows whose entry is 82 and replaces it with the
            // tier's id: 50 for tier 1, 72 for tier 2, 74 otherwise. Later matches stay unchanged.
            for (int i = 0; i < cachedSequence[5]; i++) {
                if (cachedSequence[8 + i * 4] == 82) {
                    if (PlayerName.operatorTier == 1) {
                        cachedSequence[8 + i * 4] = 50;
                    } else if (PlayerName.operatorTier == 2) {
                        cachedSequence[8 + i * 4] = 72;
                    } else {
                        cachedSequence[8 + i * 4] = 74;
                    }
                    break;
                }
            }
        }

        return super.layoutState(screenType, seqId, titleId);
    }

    private void startLoading(int operation, boolean retry, String key, String value, int score) {
        lastAction = operation;
        // The loader is assigned before layout 25 opens because layoutState reads loader.retry for
        // that layout.
        loader = new PlayerName(operation, retry, key, value, score);
        loader.start();
        // isBusy measures this against loader.startTime.
        loadTimeoutMs = 20000;
        runCommand(0, 25, 0);
    }

    /**
     * Ends the current load and returns true, or returns false when there is nothing to end. With
     * timedOut false, any live loader is handled on the first call. With timedOut true, the call
     * waits until more than loadTimeoutMs has passed since loader.startTime.
     */
    public final boolean isBusy() {
        if (loader != null && (!timedOut || System.currentTimeMillis() - loader.startTime > loadTimeoutMs)) {
            // A timeout, or no pending action, shows the prompt layout unless the loader was
            // cancelled. The icon defaults to 69 and becomes 45 for tier 1 or 76 for tier 3.
            // lastAction 29 overrides it with 56 and keeps the old text index.
            if ((timedOut || pendingAction == -1) && !loader.cancelled) {
                promptIcon = 69;
                if (PlayerName.operatorTier == 1) {
                    promptIcon = 45;
                } else if (PlayerName.operatorTier == 3) {
                    promptIcon = 76;
                }
                if (lastAction == 29) {
                    promptIcon = 56;
                } else if (lastAction == 25 || lastAction == 31) {
                    PlayerName.setGuestName();
                    promptIndex = 20;
                } else {
                    promptIndex = 1;
                }
                runCommand(24, 24, 1);
            } else {
                // Otherwise the pending action is replayed on the main menu screen with the prompt
                // icon and text as arguments; action 34 instead opens the prompt layout there. The
                // pending action is then reset to -1.
                if (pendingAction == 34) {
                    MahjongCanvas.menuScreen.runCommand(24, 24, 1);
                } else {
                    MahjongCanvas.menuScreen.runCommand(pendingAction, promptIcon, promptIndex);
                }
                pendingAction = -1;
            }

            // Loader and timeout flag are reset on both paths, so later calls return false until a
            // new load starts.
            loader.cancel();
            loader = null;
            timedOut = false;
            return true;
        }

        return false;
    }

    public final void update() {
        // Outside the chapter table, or in guest mode, runs the base update. It then refreshes the
        // prompt layout if promptIcon changed since it was drawn, rebuilding the Assets area below
        // two header lines.
        if (cachedSequence == null || PlayerName.guestMode || cachedSequence[0] != 14) {
            super.update();
            if (cachedSequence != null && cachedSequence[0] == 24 && cachedSequence[8] != promptIcon) {
                needsRedraw = true;
                cachedSequence[8] = (short) promptIcon;
                cachedSequence[14] = (short) promptIndex;
                Assets.drawPanel(false, 0, MahjongCanvas.fontRenderer.lineHeight << 1, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight, promptIcon);
            }

            return;
        }

        // Mask 12 catches bits 4 and 8, set by codes ±2 and ±5 and by digits 4 and 6. Bit 4 moves
        // the cursor back, so digit 4 steps to the previous chapter and digit 6 to the next. The
        // new chapter is then reopened through command 23.
        if (GameCanvasBase.wasPressed(12)) {
            moveCursor(GameCanvasBase.wasPressed(4) ? -1 : 1);
            selectedChapter = currentIndex;
            runCommand(2, 1, 0);
            runCommand(23, selectedChapter, -1);
        } else if (GameCanvasBase.wasPressed(262144)) {
            runCommand(2, 1, 0);
        }
    }

    /**
     * When seqId is 14 outside guest mode, draws the chapter table instead of a menu row. The table
     * has a centered heading with the chapter index as variable 0, one line per entry of the
     * selected save slot, and a footer from the matching backup slot. Other calls go to the base
     * class.
     */
    public final void drawRow(Graphics g, int screenType, int seqId, int titleId, int textId, boolean selected, int row, int index, int count) {
        if (seqId == 14 && !PlayerName.guestMode) {
            BitmapFont.setVariable(0, currentIndex);

            int offset = Assets.images[18].getHeight();
            int left = MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(textId) >> 1;
            int top = offset + MahjongCanvas.fontRenderer.lineHeight + (MahjongCanvas.fontRenderer.lineHeight >> 1);
            MahjongCanvas.fontRenderer.drawText(g, left, top, textId);
            int ty = top + MahjongCanvas.fontRenderer.lineHeight;

            // An empty slot renders the Assets area set up for layout 14 instead of rows.
            if (PlayerName.saveSlots[currentIndex].count <= 0) {
                Assets.drawFooter(g);
            } else {
                StringBuffer sb = new StringBuffer();
                StringBuffer temp = new StringBuffer();

                int footerHeight = 0;

                for (int i = 0; i < PlayerName.saveSlots[currentIndex].count; i++) {
                    temp.setLength(0);
                    temp.append(PlayerName.saveSlots[currentIndex].values[i]);

                    sb.setLength(0);
                    sb.append(PlayerName.saveSlots[currentIndex].ids[i]).append(" ").append(PlayerName.saveSlots[currentIndex].names[i]);

                    // The left text is capped at a character count from the space left after the
                    // right-aligned value and one spare W. A 176-pixel screen, a 30-pixel value
                    // and an 8-pixel W give (176 - 8 - 30 - 8) / 8 = 16 characters before the
                    // ellipsis.
                    int limit = MahjongCanvas.screenWidth - 8 - MahjongCanvas.fontRenderer.measureWidth(temp) - MahjongCanvas.fontRenderer.charWidth('W');
                    limit /= MahjongCanvas.fontRenderer.charWidth('W');

                    if (sb.length() > limit) {
                        sb.setLength(limit);
                        sb.append("...");
                    }

                    MahjongCanvas.fontRenderer.drawText(g, 4, ty, sb);

                    left = MahjongCanvas.screenWidth - 4 - MahjongCanvas.fontRenderer.measureWidth(temp);
                    MahjongCanvas.fontRenderer.drawText(g, left, ty, temp);
                    ty += MahjongCanvas.fontRenderer.lineHeight;
                }

                footerHeight = Assets.images[16].getHeight();
                // The footer sits two footer-image heights above the bottom. It shows text 95 when
                // the backup version is 0 or less, otherwise text 94 with the version as variable
                // 0.
                if (PlayerName.backupSlots[currentIndex].version <= 0) {
                    MahjongCanvas.fontRenderer.drawText(g, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(95) >> 1, MahjongCanvas.screenHeight - (footerHeight << 1), 95);
                } else {
                    BitmapFont.setVariable(0, PlayerName.backupSlots[currentIndex].version);

                    // Text too wide for the screen is drawn with alignment 1 at the screen center
                    // x, one line higher, and the previous alignment is restored afterwards.
                    if (MahjongCanvas.fontRenderer.getTextWidth(94) <= MahjongCanvas.screenWidth) {
                        MahjongCanvas.fontRenderer.drawText(g, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(94) >> 1, MahjongCanvas.screenHeight - (footerHeight << 1), 94);
                    } else {
                        MahjongCanvas.fontRenderer.setAlignment(1);
                        MahjongCanvas.fontRenderer.drawText(g, MahjongCanvas.screenWidth >> 1, MahjongCanvas.screenHeight - (footerHeight << 1) - MahjongCanvas.fontRenderer.lineHeight, 94);
                        MahjongCanvas.fontRenderer.restoreAlignment();
                    }
                }
            }
        } else {
            super.drawRow(g, screenType, seqId, titleId, textId, selected, row, index, count);
        }
    }

    /**
     * Indexed by command 33's value minus one.
     */
    public static final String[] languageCodes = new String[]{"EN", "FR", "IT", "DE", "ES"};
    /**
     * The current background load, or null when there is none; set by startLoading and cleared by
     * isBusy.
     */
    public PlayerName loader = null;
    /**
     * Action replayed on the main menu when a load ends, or -1 for none.
     */
    public static int pendingAction;
    /**
     * Icon id for prompt layout 24, written into cachedSequence[8].
     */
    public static int promptIcon;
    public static int promptIndex;
    /**
     * When true, isBusy waits for loadTimeoutMs before ending the load.
     */
    public static boolean timedOut;
    /**
     * Command of the most recent startLoading, which picks the prompt text and the layout patches.
     */
    private static int lastAction;

    /**
     * First entry of the selected row, taken by command 11.
     */
    public static int selectedSlot = 0;
    public static int selectedChapter;

    /**
     * One flag per chapter 0 to 6; an unlocked chapter opens without a load.
     */
    public static boolean[] chapterUnlocked = new boolean[7];
    /**
     * Milliseconds isBusy waits while timedOut is set; startLoading sets it to 20000.
     */
    public static int loadTimeoutMs = 0;

    /**
     * -1 for no filter, or 0 or 1 from command 58's value. Any value other than -1 selects the
     * full range and the clearing in command 29.
     */
    public static int chapterFilter = -1;

    static {
        pendingAction = -1;
        promptIcon = 0;
        promptIndex = 0;
        timedOut = false;
        lastAction = -1;
    }

}

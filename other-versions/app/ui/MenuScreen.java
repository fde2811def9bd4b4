/*
 * Runs a card-matching game screen, from its menus and dialogs to board painting, card play rules,
 * hints and the high-score table. Board cells hold grid positions that become pixels as boardLeft
 * plus grid times columnSpacing over columnDivisor, and the same form with the row fields and
 * boardTop. Card and pile changes go through setCardState and setPileTop, which mark screen
 * regions dirty through addDirtyRect. That method switches to a full repaint once its region list
 * is full. Sprite sizes are read from the shared Input.spriteData table, seven shorts per frame
 * record, and menus are built by calling beginMenu, addMenuItem and endMenu in that order.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase implements Runnable {
    private static boolean firstLaunch;
    /**
     * Static, so it is shared by every instance; restartRound sets it back to zero.
     */
    private static int idleTicks;
    private Input boardFont;
    private byte[] pileYs;
    /**
     * Card index on top of each pile; canPlayOnPile looks up its rank through cardRanks.
     */
    private short[] pileTopCards;
    private int pileCapacity;
    /**
     * Grid position of the stock slot, turned into pixels the same way as card and pile positions.
     */
    private int stockColumn;
    private int stockRow;
    private Input titleFont;
    private Input smallFont;
    private int layoutColumns;
    /**
     * Pixel x is boardLeft + gridX * columnSpacing / columnDivisor; with spacing 30 and divisor 2,
     * grid column 4 lands 60 pixels right of boardLeft.
     */
    private int columnSpacing;
    private int columnDivisor;
    private String statusText;
    private Image backgroundImage;
    private int backgroundX;
    private int backgroundY;
    private int boardWidth;
    private int boardHeight;
    private int boardRight;
    private int boardBottom;
    private int boardLeft;
    private byte[] layoutData;
    private int stageParam;
    private char[][] helpText;
    private int helpLines;
    private char[][] aboutText;
    private int aboutLines;
    private char[][] rulesText;
    private int currentLayout;
    private byte[] layoutOrder;
    private int rulesLines;
    private char[][] levelNames;
    private int[] levelScores;
    private byte[] cardSuits;
    private int suitCount;
    private byte[] cardXs;
    private int cardWidth;
    private byte[] cardYs;
    private int cardHeight;
    private byte[] cardRanks;
    private int selectionTick;
    private byte[] cardLayers;
    private int defaultLayout;
    private boolean selectionFromStock;
    /**
     * Cards in state 1 or 4 count as open for hints and nearest-card searches; state 3 dirties the
     * stock and all pile slots, and state 4 leaves boardChanged untouched.
     */
    private byte[] cardStates;
    private int cardCount;
    private boolean selectionActive;
    private boolean wrapDisabled;
    private int clearedCount;
    /**
     * When set, a card may also be played on a pile top of equal rank.
     */
    private boolean sameRankAllowed;
    private int moveCount;
    private boolean undoAvailable;
    private int undoCount;
    private int rowSpacing;
    private int hintCount;
    private int hintIndex;
    private int comboCount;
    private boolean comboActive;
    private int pileCount;
    private int stockCount;
    private int wasteCount;
    private int stockIndex;
    private byte[] pileXs;
    private int bonusScore;
    private int timeBonus;
    private int elapsedSeconds;
    private int elapsedTicks;
    private int rowDivisor;
    private byte[] undoStack;
    private int undoTop;
    private int animCount;
    private int animActive;
    private int[] animX;
    private int[] animY;
    private int[] animStartX;
    private int[] animStartY;
    private int[] animEndX;
    private int[] animEndY;
    private int[] animDelay;
    private int[] animElapsed;
    private int[] animCard;
    private int[] animDuration;
    private int particleCount;
    private int particleTick;
    private int flashTick;
    private int flashColor;
    private int[] particleX;
    private int[] particleY;
    private int[] particleSpeed;
    private Input highlightSprite;
    private Input backSprite;
    private Input pileSprite;
    private int highlightFrame;
    private boolean highlightVisible;
    private Input uiSprite;
    private int boardTop;
    private Image bufferImage;
    private boolean gameWon;
    private boolean gameLost;
    private int frameCounter;
    private int borderWidth;
    private int panelX;
    private int panelY;
    private short[] deckOrder;
    private int deckSize;
    private int[] shuffleBuffer;
    private int shuffleIndex;
    private short[][] layoutTable;
    private int layoutSize;
    private byte[] pileDepths;
    private Random layoutRandom;
    private byte[] blockedFlags;
    private int blockedCount;
    private Input buttonSprite;
    private int[] buttonFrames;
    private Input iconSprite;
    private boolean[] pileLocked;
    private boolean[] pileVisible;
    private int returnState;
    private boolean[] cardFaceUp;
    private byte[] cardOrder;
    private int[] redrawOrder;
    private int redrawCount;
    private int redrawIndex;
    private int[] cornerX;
    private int[] cornerY;
    private int[] targetCornerX;
    private int[] targetCornerY;
    private boolean transitionActive;
    private int transitionStep;
    private int transitionSteps;
    private int transitionX;
    private int transitionY;
    private int transitionSpeed;
    /**
     * Parallel region lists filled by addDirtyRect, which writes indices 0 to 28, so each array
     * needs at least 29 entries.
     */
    private int[] dirtyX;
    private int[] dirtyY;
    private int[] dirtyW;
    private int[] dirtyH;
    private int dirtyCount;
    private boolean boardChanged;
    private int cursorX;
    private int cursorY;
    private int cursorPile;
    private int cursorCard;
    private int hintPile;
    private int hintCard;
    private int hintTick;
    private int messageTick;
    private char[][] titleText;
    private char[][] menuText;
    private char[][] optionsText;
    private char[][] pauseText;
    private char[][] gameOverText;
    private char[][] winText;
    private char[][] loseText;
    private char[][] confirmText;
    private char[][] soundText;
    private char[][] languageText;
    private int messageIndex;
    private int messageLines;
    private Random random;
    /**
     * nextDealValue picks from only the first dealPoolSize entries of this array.
     */
    private int[] dealPool;
    private int dealPoolSize;
    private int dealtCount;
    private boolean[] unlockedStages;
    private boolean[] completedStages;
    private boolean tutorialShown;
    private char[][] tutorialText;
    private boolean tutorialActive;
    private int tutorialStep;
    private int tutorialTick;
    private int arrowX;
    private int arrowY;
    private int arrowFrame;
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;
    private int popupTick;
    private int scrollOffset;
    private int scrollMax;
    private int bestStreak;
    private int streakTick;
    private boolean scrollUp;
    private boolean scrollDown;
    private boolean popupVisible;
    public int textWidth;
    public int textHeight;
    public char[][] strings;
    public Image logoImage;
    public Image splashImage;
    public boolean loaded;
    public int stage;
    public int stageCount;
    public char[][] stageNames;
    public int level;
    public int[] stageScores;
    public int totalScore;
    public boolean[] stageCleared;
    public boolean scoresChanged;
    public int levelPage;
    public int stageTotal;
    public int levelIndex;
    public int pageCount;
    public boolean vibrationEnabled;
    public boolean freePlay;
    public int[] bestScores;
    public char[][] creditsText;
    public boolean scoringEnabled;
    public boolean practiceMode;
    public Input selectionSprite;
    public Input selectedCard;
    public char[][] labelsText;
    public char[][] menuLabels;
    public Input menuFont;
    public Input hudFont;
    public Input frameSprite;
    public Input cardSprite;
    public Input effectSprite;
    public Input titleSprite;
    public Object okCommand;
    public Object backCommand;
    public Object menuCommand;
    public Object pauseCommand;
    public Object exitCommand;
    public Object resumeCommand;
    public Object restartCommand;
    public Object helpCommand;
    public Object aboutCommand;
    public Object scoresCommand;
    public Object soundCommand;
    public Object confirmCommand;
    public char[] playerName;
    public boolean[] achievements;
    public Input textFont;
    public int nameLength;
    /**
     * Kept in descending order by insertHighScore, parallel to highScoreNames.
     */
    public int[] highScores;
    public char[][] highScoreNames;
    public Input layoutSprite;
    public boolean newHighScore;
    public int lastScore;
    public int bonus;
    public int timeLimit;
    public int timeLeft;
    public int roundCount;
    public int roundIndex;
    public int elapsedTime;
    public char[][] instructionsText;
    public Object cancelCommand;
    public Object selectCommand;
    public boolean fullRepaint;
    /**
     * Indices of cards that can be played now, rebuilt by buildSolution.
     */
    public int[] hintCards;
    public int hintPosition;
    public int hintTimer;
    public boolean overlayOpen;
    public boolean paused;
    public boolean interruptPending;

    // Sprite frame records hold 7 shorts; offset 2 is the width and offset 3 the height.
    private final void drawHighlight(Graphics graphics, int x, int y) {
        short width = Input.spriteData[layoutSprite.getFrameTable()[2] + 1575 + 2];
        short height = Input.spriteData[layoutSprite.getFrameTable()[2] + 1575 + 3];
        // Widens the dirty region by the size gap between the card and the highlight on each side;
        // with card width 20 and highlight width 24 the gap is 4, so the region starts at x - 4
        // and is 32 wide.
        addDirtyRect(x - Math.abs(getCardWidth() - width), y - Math.abs(getCardHeight() - height), width + 2 * Math.abs(getCardWidth() - width), height + 2 * Math.abs(getCardHeight() - height));
        // Drawn after its area is marked dirty, so the next repaint covers where it sits.
        highlightSprite.sprite.drawFrame(graphics, highlightSprite.frame, -1, x, y);
    }

    public final int getTopMargin() {
        return 0;
    }

    /**
     * Builds a one-item dialog with OK and back commands, and tags the menu with id modulo 10; id
     * 43 gives tag 3.
     */
    public final Input buildDialog(int id, int type, int icon, char[][] text, int lineCount, int textIndex, char[][] footer) {
        beginMenu(id, type, null, -2, icon, okCommand, backCommand);
        addMenuItem(id, 0, makeLabel(textIndex, text, lineCount), footer, -1);
        Input menu = endMenu();
        int tag = id % 10;
        menu.setData(new Integer(tag));
        return menu;
    }

    public MenuScreen(boolean z) {
        this(false, false);
    }

    /**
     * Both fields are set before changeState(28), so the new state already sees the chosen stage.
     */
    public final void setStage(int stage, int stageParam) {
        this.stage = stage;
        this.stageParam = stageParam;
        changeState(28);
    }

    /**
     * Draws count values from the deal pool at random, so dealtCount grows by exactly count.
     */
    private void dealCards(int count) {
        for (int i = 0; i < count; i++) {
            dealCard(nextDealValue());
            dealtCount++;
        }
    }

    public final int mapKeyCode(int keyCode) {
        int mode = getMode();
        // Mapping applies in every case except mode 5 while the state is 26, 31 or 32, which all
        // return -1.
        if (mode == 5 && super.state != 26 && super.state != 32 && super.state != 31 || mode != 5) {
            switch (keyCode) {
                // Codes 14 to 18 map to 5, 2, 8, 4 and 6 in turn.
                case 14:
                    return 5;
                case 15:
                    return 2;
                case 16:
                    return 8;
                case 17:
                    return 4;
                case 18:
                    return 6;
                // Code 22 maps to 20 only while the active menu is the back command; otherwise it
                // falls through to -1.
                case 22:
                    if (super.activeMenu == backCommand) {
                        return 20;
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    private boolean hasProgress() {
        // True only when scoring is on and both the move and cleared counters are nonzero.
        if (scoringEnabled && moveCount != 0 && clearedCount != 0) {
            return true;
        }
        return false;
    }

    private static void drawUnderline(Graphics graphics, int x, int y, int length) {
        // Does nothing for a null Graphics; otherwise the line sits two pixels above y and spans
        // length + 1 pixels.
        if (graphics != null) {
            graphics.setColor(12945725);
            int lineY = y - 3 + 1;
            graphics.drawLine(x, lineY, x + length, lineY);
        }
    }

    public MenuScreen(boolean z, boolean z1, boolean z2) {
        this(false, false, false, false);
    }

    public MenuScreen(boolean z, boolean z1) {
        this(false, false, false);
    }

    public MenuScreen(boolean z, boolean z1, boolean z2, boolean z3) {}

    public final Object getBackCommand() {
        return backCommand;
    }

    public final Object getPauseCommand() {
        return pauseCommand;
    }

    public final Object getExitCommand() {
        return exitCommand;
    }

    public final Object getMenuCommand() {
        return menuCommand;
    }

    public final int[] getStageScores() {
        return stageScores;
    }

    public final Random getRandom() {
        return random;
    }

    public final boolean[] getUnlockedStages() {
        return unlockedStages;
    }

    public final boolean[] getCompletedStages() {
        return completedStages;
    }

    public final boolean[] getAchievements() {
        return achievements;
    }

    public final boolean[] getStageCleared() {
        return stageCleared;
    }

    public final char[][] getLabelsText() {
        return labelsText;
    }

    public final char[][] getMenuLabels() {
        return menuLabels;
    }

    public final char[][] getInstructionsText() {
        return instructionsText;
    }

    public final Input getFrameSprite() {
        return frameSprite;
    }

    public final Input getLayoutSprite() {
        return layoutSprite;
    }

    public final Input getMenuFont() {
        return menuFont;
    }

    public final Input getUiSprite() {
        return uiSprite;
    }

    public final Input getIconSprite() {
        return iconSprite;
    }

    public final boolean isGameWon() {
        return gameWon;
    }

    public final boolean isTutorialShown() {
        return tutorialShown;
    }

    public final int getElapsedTime() {
        return elapsedTime;
    }

    public final int getMoveCount() {
        return moveCount;
    }

    public final int getLevelIndex() {
        return levelIndex;
    }

    public final int getLastScore() {
        return lastScore;
    }

    public final int getStage() {
        return stage;
    }

    public final int getCurrentLayout() {
        return currentLayout;
    }

    public final int getBonus() {
        return bonus;
    }

    public final int getClearedCount() {
        return clearedCount;
    }

    public final int getBestStreak() {
        return bestStreak;
    }

    /**
     * dealPoolSize must be positive, or the modulo divides by zero.
     */
    public final int nextDealValue() {
        return dealPool[Math.abs(random.nextInt()) % dealPoolSize];
    }

    private int getIconWidth() {
        return Input.spriteData[iconSprite.getFrameTable()[2] + 0 + 2];
    }

    /**
     * Reads the card frame record like drawHighlight, taking offset 3; getCardWidth takes offset 2
     * of the same record.
     */
    private final int getCardHeight() {
        return Input.spriteData[cardSprite.getFrameTable()[2] + 378 + 3];
    }

    private final int getCardWidth() {
        return Input.spriteData[cardSprite.getFrameTable()[2] + 378 + 2];
    }

    public final int getPanelWidth() {
        return Input.spriteData[frameSprite.getFrameTable()[2] + 231 + 2];
    }

    public final int getPanelHeight() {
        return Input.spriteData[frameSprite.getFrameTable()[2] + 231 + 3];
    }

    public final int getButtonHeight() {
        return Input.spriteData[frameSprite.getFrameTable()[2] + 35 + 3];
    }

    public final int getButtonWidth() {
        return Input.spriteData[frameSprite.getFrameTable()[2] + 35 + 2];
    }

    /**
     * Starts a rectangle centred horizontally on the screen and vertically on the bottom bar, and
     * targets the view rectangle; corners are 0 top-left, 1 top-right, 3 bottom-right, 2
     * bottom-left.
     */
    public final void initTransition() {
        cornerX = new int[4];
        cornerY = new int[4];
        targetCornerX = new int[4];
        targetCornerY = new int[4];
        // Resetting the step makes a second call restart the transition from its first frame.
        transitionStep = 0;
        transitionActive = true;
        int centerX = super.screenWidth >> 1;
        int centerY = super.screenHeight - (getBarHeight() >> 1);
        short halfWidth = Input.spriteData[frameSprite.getFrameTable()[2] + 63 + 2];
        short halfHeight = Input.spriteData[frameSprite.getFrameTable()[2] + 63 + 3];
        cornerX[0] = centerX - halfWidth;
        cornerY[0] = centerY - halfHeight;
        cornerX[1] = centerX + halfWidth;
        cornerY[1] = centerY - halfHeight;
        cornerX[3] = centerX + halfWidth;
        cornerY[3] = centerY + halfHeight;
        cornerX[2] = centerX - halfWidth;
        cornerY[2] = centerY + halfHeight;
        targetCornerX[0] = super.viewX;
        targetCornerY[0] = super.viewY;
        targetCornerX[1] = super.viewX + getViewWidth();
        targetCornerY[1] = super.viewY;
        targetCornerX[3] = super.viewX + getViewWidth();
        targetCornerY[3] = super.viewY + getViewHeight();
        targetCornerX[2] = super.viewX;
        targetCornerY[2] = super.viewY + getViewHeight();
    }

    /**
     * Bounds are inclusive: true when the rectangle's left or right edge lies in [left, right] and
     * its top or bottom edge lies in [top, bottom]. For the range 0 to 10 on both axes, x 8, y -5,
     * width 4, height 8 gives true, since y + height is 3.
     */
    private static final boolean rectsIntersect(int left, int right, int top, int bottom, int x, int y, int width, int height) {
        if (x >= left && x <= right) {
            if (!(y >= top && y <= bottom)) {
                if (!(y + height >= top && y + height <= bottom)) {
                    return false;
                }
            }
        } else {
            // Left edge outside the range, so the right edge must fall inside instead.
            if (x + width < left || x + width > right) {
                return false;
            }
            if (!(y >= top && y <= bottom)) {
                if (!(y + height >= top && y + height <= bottom)) {
                    return false;
                }
            }
        }
        return true;
    }

    private final boolean canPlayOnPile(int card, int pile) {
        boolean playable = false;
        byte pileRank = cardRanks[pileTopCards[pile]];
        byte cardRank = cardRanks[card];
        // Ranks run 0 to 12; a rank of 13 or more on either the card or the pile top skips every
        // test and returns true.
        if (pileRank < 13 && cardRank < 13) {
            // Neighbouring ranks match: on a pile top of rank 5, ranks 4 and 6 are playable.
            if (Math.abs(cardRank - pileRank) == 1) {
                playable = true;
            }
            if (sameRankAllowed && Math.abs(cardRank - pileRank) == 0) {
                playable = true;
            }
            // The wrap case returns at once, so it does not depend on the checks above.
            if (!wrapDisabled) {
                // ace and king count as neighbours
                if (cardRank == 0 && pileRank == 12) {
                    return true;
                }
                if (cardRank == 12 && pileRank == 0) {
                    return true;
                }
            }
            return playable;
        }
        return true;
    }

    private void setCardState(int card, byte state) {
        cardStates[card] = state;
        byte x = cardXs[card];
        byte y = cardYs[card];
        // State 3 marks the stock slot and every pile slot dirty in place of the card's own cell.
        switch (state) {
            case 3:
                {
                    addDirtyRect(boardLeft + stockColumn * columnSpacing / columnDivisor, boardTop + stockRow * rowSpacing / rowDivisor, getCardWidth(), getCardHeight());
                    for (int pile = 0; pile < pileCount; pile++) {
                        byte pileX = pileXs[pile];
                        byte pileY = pileYs[pile];
                        addDirtyRect(boardLeft + pileX * columnSpacing / columnDivisor, boardTop + pileY * rowSpacing / rowDivisor, getCardWidth(), getCardHeight());
                    }
                    break;
                }
            default:
                addDirtyRect(boardLeft + x * columnSpacing / columnDivisor, boardTop + y * rowSpacing / rowDivisor, getCardWidth(), getCardHeight());
                break;
        }
        // Any state except 4 flags the board as changed.
        if (state != 4) {
            boardChanged = true;
        }
    }

    private void setPileTop(int pile, short card) {
        pileTopCards[pile] = card;
        // Only the pile's cell is marked dirty; the card's old position is not.
        addDirtyRect(boardLeft + pileXs[pile] * columnSpacing / columnDivisor, boardTop + pileYs[pile] * rowSpacing / rowDivisor, getCardWidth(), getCardHeight());
    }

    public final void paintBackground(Graphics graphics) {
        // Anchor 20 is TOP | LEFT in MIDP Graphics, so the image's top-left corner sits at the
        // screen origin.
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    public final void paintSplash(Graphics graphics) {
        // Subtracts half the image size from the screen centre to centre the splash.
        graphics.drawImage(splashImage, super.screenWidth / 2 - splashImage.getWidth() / 2, super.screenHeight / 2 - splashImage.getHeight() / 2, 20);
    }

    public final void paintFrame(Graphics graphics) {
        graphics.setColor(13419416);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        graphics.setColor(15978120);
        // Inner area is inset by borderWidth on every side; on a 240-wide screen with a border of
        // 5 it is 230 wide.
        int innerWidth = super.screenWidth - borderWidth * 2;
        int innerHeight = super.screenHeight - borderWidth * 2;
        graphics.fillRect(borderWidth, borderWidth, innerWidth, innerHeight);
        // The four corner frames are drawn at the four screen corners, after the fills so they lie
        // on top.
        frameSprite.drawFrame(graphics, 17, 17, 0, 0);
        frameSprite.drawFrame(graphics, 18, 18, super.screenWidth, super.screenHeight);
        frameSprite.drawFrame(graphics, 19, 19, super.screenWidth, 0);
        frameSprite.drawFrame(graphics, 20, 20, 0, super.screenHeight);
    }

    public final void saveState(DataOutputStream stream) {
        try {
            // Writes a boolean then an int; loadState must read them in this same order.
            stream.writeBoolean(super.soundEnabled);
            stream.writeInt(super.volume);
        } catch (Throwable undeclared) {
            // Any failure goes to rethrowUnchecked, and its result is thrown, so callers need no
            // checked exception handling.
            throw rethrowUnchecked(undeclared);
        }
    }

    public final void loadState(DataInputStream stream) {
        try {
            setSoundEnabled(stream.readBoolean());
            super.volume = stream.readInt();
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    public final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setFullRepaint(boolean fullRepaint) {
        this.fullRepaint = fullRepaint;
    }

    /**
     * Each overload passes false arguments to the next one, up to the four-argument form with an
     * empty body, so every flag is ignored.
     */
    public MenuScreen() {
        this(false);
    }

    public final void updateTextWidth() {
        // Integer percentage: a 240-pixel screen gives 216.
        textWidth = super.screenWidth * 90 / 100;
    }

    public final void resetProgress() {
        level = 1;
        freePlay = false;
        // Eight levels per page: level 1 is page 0 and index 0; level 17 would be page 2.
        levelPage = (level - 1) / 8;
        levelIndex = level - 1;
        achievements = new boolean[32];
        // Score arrays are sized from stageTotal, so it must be set before this runs; the total
        // then recomputes to zero.
        stageCleared = new boolean[stageTotal];
        stageScores = new int[stageTotal];
        updateTotalScore();
    }

    public final void resetLayout() {
        currentLayout = defaultLayout;
    }

    public final void refreshState() {
        changeState(super.state);
    }

    public final void selectPreviousPage() {
        // Switches from page 32 back to 31 only for the "CNG" variant; other variants stay put.
        if (super.state == 32 && GameBase.getVariant().equals("CNG")) {
            changeState(31);
        }
    }

    public final void selectNextPage() {
        if (super.state == 31 && GameBase.getVariant().equals("CNG")) {
            changeState(32);
        }
    }

    public final void restartRound() {
        // Closes any open overlay before applying mode 6, then forces a full repaint and zeroes
        // the timers.
        if (overlayOpen) {
            closeOverlay();
            overlayOpen = false;
        }
        applyMode(6);
        fullRepaint = true;
        idleTicks = 0;
        elapsedTime = 0;
    }

    private void startSelection(Input card, boolean fromStock) {
        selectionActive = true;
        // Keeps the result of duplicate() rather than the passed card, and notes the tick at which
        // selection began.
        selectedCard = card.duplicate();
        this.selectionFromStock = fromStock;
        selectionTick = getTick();
        // Animation 1 marks a pick from the stock, animation 0 a pick from elsewhere.
        int animation = 0;
        if (fromStock) {
            animation = 1;
        }
        selectionSprite.setAnimation(animation, 0, 0, true);
    }

    public final void recordScore(int index, int score, boolean stageScore) {
        int[] scores = bestScores;
        // Writes to stageScores when stageScore is set, otherwise to bestScores.
        if (stageScore) {
            scores = stageScores;
        }
        // Keeps the best value only; a lower or equal score leaves the entry unchanged.
        if (score > scores[index]) {
            scores[index] = score;
        }
        if (stageScore) {
            updateTotalScore();
        }
        // Set even when nothing was raised, so a save follows each call.
        scoresChanged = true;
    }

    public final void addDirtyRect(int x, int y, int width, int height) {
        // Up to 29 regions are stored; any further request leaves dirtyCount unchanged and falls
        // back to a full repaint.
        if (dirtyCount < 29) {
            dirtyX[dirtyCount] = x;
            dirtyY[dirtyCount] = y;
            dirtyW[dirtyCount] = width;
            dirtyH[dirtyCount] = height;
            dirtyCount++;
            return;
        }
        // too many regions: repaint everything
        fullRepaint = true;
    }

    public final void handleInterrupt() {
        int mode = getMode();
        // Modes 8, 11, 12 and 15 only set interruptPending for later handling.
        if (mode != 11 && mode != 15 && mode != 8 && mode != 12) {
            // Mode 3, or mode 5 in state 1, 3 or 4, saves the state to return to and opens screen
            // 18; every other case does nothing.
            if (mode == 3 || mode == 5 && (super.state == 4 || super.state == 3 || super.state == 1)) {
                returnState = super.state;
                openScreen(18);
            }
            return;
        }
        interruptPending = true;
    }

    public final void updateTotalScore() {
        totalScore = 0;
        // Sums every stage score again on each call, so the total always matches the array.
        for (int i = 0; i < stageScores.length; i++) {
            totalScore += stageScores[i];
        }
    }

    public final int countHighScores() {
        int count;
        // Counts leading filled names, stopping at the first null and at 10 at most.
        for (count = 0; count < 10 && highScoreNames[count] != null; count++) {}
        return count;
    }

    public final int insertHighScore(char[] name, int score) {
        // Finds the first entry that the new score strictly beats, so a tie goes below the
        // existing equal entries.
        for (int rank = 0; rank < highScores.length; rank++) {
            if (score > highScores[rank]) {
                // Shifts lower entries down one place and drops the last; the two arrays must stay
                // the same length.
                System.arraycopy(highScoreNames, rank, highScoreNames, rank + 1, highScoreNames.length - rank - 1);
                System.arraycopy(highScores, rank, highScores, rank + 1, highScores.length - rank - 1);
                highScoreNames[rank] = name;
                highScores[rank] = score;
                // Returns the 1-based place; with scores 500, 300, 100, inserting 300 lands at
                // index 2 and returns 3.
                return rank + 1;
            }
        }
        // -1 when the score beats no entry, leaving the table unchanged.
        return -1;
    }

    public final int drawTitle(Graphics graphics, int y) {
        short height = Input.spriteData[titleSprite.sprite.getFrameTable()[2] + 0 + 3];
        // A locked title draws frame 0, otherwise its current frame; the height of record 0 is
        // returned either way.
        if (!titleSprite.frameLocked) {
            titleSprite.sprite.drawFrame(graphics, titleSprite.frame, -1, super.screenWidth / 2, y);
            return height;
        }
        titleSprite.sprite.drawFrame(graphics, 0, -1, super.screenWidth / 2, y);
        return height;
    }

    /**
     * Record index times 7 plus offset 2 for width or 3 for height; index 3 reads base + 23 for
     * width and base + 24 for height.
     */
    private static int spriteDimension(boolean width, int index, Input sprite) {
        int offset = 3;
        if (width) {
            offset = 2;
        }
        return Input.spriteData[sprite.getFrameTable()[2] + index * 7 + offset];
    }

    private int cardDimension(boolean width, int index) {
        int offset = 3;
        if (width) {
            offset = 2;
        }
        return Input.spriteData[cardSprite.getFrameTable()[2] + index * 7 + offset];
    }

    /**
     * Weighs each of the first ten bytes of first by 13 and adds the first ten of second; both
     * need ten or more entries. All 1s and all 2s give 150.
     */
    public static final int checksum(byte[] first, byte[] second) {
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += 13 * first[i];
        }
        for (int i = 0; i < 10; i++) {
            sum += second[i];
        }
        return sum;
    }

    private boolean isPlayable(int card) {
        boolean playable = false;
        // Stops at the first pile that accepts the card; with no piles the result is false.
        for (int pile = 0; pile < pileCount && !playable; pile++) {
            playable = canPlayOnPile(card, pile);
        }
        return playable;
    }

    public final void buildSolution() {
        // The first pass counts playable open cards so the second pass can fill an array of exact
        // size.
        int count = 0;
        for (int card = 0; card < cardCount; card++) {
            if ((cardStates[card] == 1 || cardStates[card] == 4) && isPlayable(card)) {
                count++;
            }
        }
        hintCards = new int[count];
        int next = 0;
        for (int card = 0; card < cardCount; card++) {
            if ((cardStates[card] == 1 || cardStates[card] == 4) && isPlayable(card)) {
                hintCards[next] = card;
                next++;
            }
        }
        hintPosition = -9;
    }

    private int findNearestCard(int x, int y, int excluded) {
        // Distances are squared grid units; a tie keeps the lower card index, and -1 means no open
        // card other than excluded.
        int nearest = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int card = 0; card < cardCount; card++) {
            if ((cardStates[card] == 1 || cardStates[card] == 4) && card != excluded) {
                int dx = x - cardXs[card];
                int dy = y - cardYs[card];
                int distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = card;
                }
            }
        }
        return nearest;
    }

    public final int drawTextLines(Graphics graphics, Input font, char[][] lines, int x, int y, int width, int first, int maxLines, boolean centered) {
        int length = lines.length;
        // Draws from line first until maxLines are drawn or the array runs out, and returns the y
        // below the last line.
        for (int drawn = 0; first < length && drawn < maxLines; drawn++) {
            int lineX;
            if (centered) {
                // Centres by adding half the free width: a 60-pixel line in a 100-pixel box starts
                // at x + 20.
                lineX = x + (width - font.charsWidth(lines[first], 0, lines[first].length) >> 1);
            } else {
                lineX = x;
            }
            font.drawChars(graphics, lines[first], 0, lines[first].length, lineX, y, 20);
            first++;
            // Each line advances by the font height plus a 3-pixel gap.
            y += font.getHeight() + 3;
        }
        return y;
    }

    private void startAnimation(int slot, int startX, int startY, int endX, int endY, int card, int delay, int speed) {
        animStartX[slot] = startX;
        animStartY[slot] = startY;
        animEndX[slot] = endX;
        animEndY[slot] = endY;
        animElapsed[slot] = 0;
        animCard[slot] = card;
        animDelay[slot] = delay;
        int dx = endX - startX;
        int dy = endY - startY;
        int squared = dx * dx + dy * dy;
        // integer square root by Newton's method
        int distance = 1;
        // Squared 0 or 1 keeps distance 1; for dx 30, dy 40, squared 2500 starts at 1250 and
        // settles at 50 within 16 steps.
        if (squared >= 2) {
            distance = squared + 1 >> 1;
            int previous = 0;
            for (int step = 0; step < 16 && previous != distance; step++) {
                previous = distance;
                distance = distance + squared / distance >> 1;
            }
        }
        // speed must be nonzero; distance 50 at speed 100 gives a duration of 500.
        animDuration[slot] = distance * 1000 / speed;
    }

    public final Input buildHighScoreMenu(int id, Object leftCommand, int type, Object rightCommand, int icon) {
        // Title comes from string 74; the menu has one item per stored score, with 1-based item
        // ids.
        beginMenu(id, -8, makeLabel(74, strings, 1), type, icon, leftCommand, rightCommand);
        int count = countHighScores();
        for (int i = 0; i < count; i++) {
            addMenuItem(id, i + 1, makeScoreLabel(i + 1, highScoreNames[i], highScores[i]), (char[][]) null, -1);
        }
        return endMenu();
    }
}

/*
 * Runs one frame of the game's screens for each call, and every step assumes 50 ms have passed.
 * update first switches on the screen state: the title load, the loading waits, the menu screens
 * with their level lists, and the play screens. On a play screen it runs three stages in order:
 * the play mode switch (card animations, cursor input, board checks, level start and results),
 * then the tutorial tip state machine, then the soft key command update. These stages share their
 * state through fields: per-card arrays indexed by card number, ten animation slots, eight effect
 * slots, a ten-entry undo ring and the 32 tutorial flags. Mode 6 allocates and resets all of them,
 * so it has to run before the other play modes read them.
 */
package app.ui;

import java.util.Random;

/**
 * Play state lives in fields rather than locals because update resumes each frame where the
 * previous frame stopped. GameBase supplies the screen size, soft key commands, menu state,
 * message and text box helpers, and the key checks used throughout.
 */
public final class MenuScreen extends GameBase implements Runnable {
    /**
     * When true, the play code accepts any card and any stack slot: it overrides isPlayable in the
     * card-play handler and canPlaceOn both in the fit count and in slot cycling. The field is
     * static and level start does not reset it.
     */
    private static boolean forcedValid;
    /**
     * 0 means a board card is selected, 1 the deck, 2 a stack slot is being chosen. It is static,
     * and level start resets it to 0.
     */
    private static int cursorMode;
    /**
     * Holds the card index on each stack slot, with -1 for an empty slot. Level start allocates
     * stackCapacity entries, all -1, and play code scans only the first stackSize of them.
     */
    private short[] stackCards;
    /**
     * The stack slot on offer while cursorMode is 2. It starts at the first slot that fits and
     * moves with wrap-around, skipping slots that canPlaceOn rejects.
     */
    private int targetSlot;
    /**
     * The deck's place in the same board units as cardX and cardY. It is the cursor origin in deck
     * mode and the anchor of the deck's redraw area, which spans two card widths to its left.
     */
    private int deckX;
    private int deckY;
    private Input textFont;
    private int minBarHeight;
    /**
     * Together with scaleDenX, converts board x units to pixels as x * scaleNum / scaleDenX. Level
     * start sets them to the card width and 8. With a 24-pixel card, x = 20 gives 20 * 24 / 8 = 60
     * pixels.
     */
    private int scaleNum;
    private int scaleDenX;
    /**
     * The board's extent in board units. Level start turns these into the pixel size it uses to
     * center the board.
     */
    private int boardColumns;
    private int boardRows;
    private int originX;
    /**
     * The number of 13-card runs, kinds 0 to 12, built for each suit index. An entry of 2 gives 26
     * cards of that suit. Level start also lists the nonzero entries in activeDecks.
     */
    private byte[] initialCardCounts;
    /**
     * Reset to 0 at level start. The results screen shows hintCount + 1.
     */
    private int hintCount;
    private int currentMode;
    /**
     * Reset to 1 at level start, restored by undo, and shown on the results screen as the number
     * followed by x.
     */
    private int multiplier;
    /**
     * Entry i gives the number of cards of special kind 13 + i. All special cards get suit 10.
     */
    private byte[] bonusCardCounts;
    private byte[] cardX;
    private byte[] cardY;
    private int blinkTimer;
    private byte[] cardKind;
    private byte[] cardSuit;
    private int previousMode;
    /**
     * Per-card state. Level start sets 0. Dealing sets 2. Mode 2 sets 4 on a state-2 card that
     * nothing covers. Play code treats 1 as a candidate for isPlayable, and 3 as gone from the
     * board.
     */
    private byte[] cardState;
    /**
     * Board cards use indexes 0 to boardCardCount - 1, and deck cards follow them in the same
     * arrays.
     */
    private int boardCardCount;
    private boolean animating;
    private boolean chainActive;
    private boolean streakActive;
    private boolean colorLocked;
    private int lastSuit;
    private int heightNum;
    private int totalCards;
    private int scrollCount;
    private int deckRemaining;
    private boolean deckEmpty;
    /**
     * The number of stack slots in use. It starts at initialStackSize and grows by one when a
     * kind-18 card lands.
     */
    private int stackSize;
    /**
     * Counts the cards dealt or drawn, so deckPosition - 1 is the card drawn last.
     */
    private int deckPosition;
    private int selectedCard;
    private int frameCount;
    private int stackCapacity;
    private int streak;
    private int initialStackSize;
    private int heightDen;
    private byte[] bonusCountHistory;
    /**
     * Newest entry of the ten-entry undo ring, or -1 before anything is recorded. Undo reads this
     * entry and then steps back, wrapping from 0 to 9.
     */
    private int historyIndex;
    /**
     * Starts at 10 each level. Undo spends one, and so does cancelling a stack slot choice.
     */
    private int undosLeft;
    private int historySize;
    private int[] scoreHistory;
    private int[] multiplierHistory;
    /**
     * The ten animation slots share one index across these arrays. Slot n moves card animCard[n]
     * from (animFromX, animFromY) to (animToX, animToY) over animDuration ms, and animProgress
     * counts the elapsed ms. An animCard of -1 marks a free slot.
     */
    private int[] animFromX;
    private int[] animFromY;
    private int[] animToX;
    private int[] animToY;
    private int[] animType;
    private int[] animProgress;
    private int[] animCard;
    private int[] animDuration;
    /**
     * When a type-1 animation lands, the card is scored with pendingPoints and pushed onto
     * targetStack.
     */
    private int targetStack;
    private int pendingPoints;
    private int highlightCard;
    /**
     * While this is below boardCardCount, dealing is still under way, and a confirm key can skip
     * it.
     */
    private int revealedCount;
    /**
     * Eight effect slots share one index across state, timer and duration. Code here starts a slot
     * by zeroing its timer, setting a duration and setting state 1. Slot 4 follows a board with no
     * moves left, slot 5 a kind-22 landing, and slot 7 the idle hint.
     */
    private int[] effectState;
    private int[] effectTimer;
    private int[] effectDuration;
    private Input deckAnim;
    private Input boardAnim;
    private Input hintAnim;
    private boolean hintVisible;
    private int originY;
    private boolean boardCleared;
    private boolean noMovesLeft;
    private int titleTimer;
    private int textMargin;
    private int bottomMargin;
    private short[] cardHistory;
    private int[] pointHistory;
    private short[][] stackHistory;
    private int splashTimer;
    private byte[] slotHistory;
    private byte[] stackSizeHistory;
    private int[] streakHistory;
    private boolean[] chainHistory;
    private boolean[] streakActiveHistory;
    private boolean[] colorLockHistory;
    private byte[] lastSuitHistory;
    private int[] bonusLevelHistory;
    private boolean resumePending;
    private int modeTimer;
    /**
     * Thirty dirty rectangles, allocated at level start. The soft key code redraws its areas only
     * once dirtyX exists.
     */
    private int[] dirtyX;
    private int[] dirtyY;
    private int[] dirtyW;
    private int[] dirtyH;
    private int dirtyCount;
    private boolean fullRedraw;
    /**
     * Icon sizes measured at level start. The largest width and height size the bottom area.
     */
    private int upIconWidth;
    private int fireIconWidth;
    private int leftIconWidth;
    private int downIconWidth;
    private int maxIconWidth;
    /**
     * Wrapped lines of the results screen. Mode 8 builds them when titleLines is null.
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
    private int totalLineCount;
    private int textBoxHeight;
    private Random random;
    private int[] activeDecks;
    private int activeDeckCount;
    private int bonusesAwarded;
    /**
     * Both hold 32 tip flags. tutorialDone starts each level as a copy of tutorialSeen.
     */
    private boolean[] tutorialPending;
    private boolean[] tutorialDone;
    /**
     * Tip 8 is not marked done when it shows, so it can repeat during a level. This flag lets mode
     * 9 mark it done at the level's end.
     */
    private boolean invalidMoveTipShown;
    private boolean showingHints;
    private int hintPage;
    private int marginX;
    private int marginY;
    private int upIconHeight;
    private int fireIconHeight;
    private int leftIconHeight;
    private int downIconHeight;
    private int maxIconHeight;
    private int panelWidth;
    private int panelHeight;
    /**
     * Key codes for the select and back actions, compared through isKeyPressed.
     */
    private int selectKey;
    private int backKey;
    private boolean showRecord;
    private boolean commandsFrozen;
    private boolean resultsDrawn;
    /**
     * When a level completes, score plus bonus is stored here for that level. A nonzero entry
     * makes the level blink in list 51.
     */
    public int[] scores;
    public int rank;
    public boolean[] levelUnlocked;
    public int pageIndex;
    public int entryCount;
    public int currentLevel;
    public boolean tutorialOn;
    public boolean blinkVisible;
    public Input activeAnim;
    public Input nextAnim;
    public char[][] helpText;
    public Input tutorialFont;
    public Input iconSprite;
    public Input resultPanel;
    public Input tutorialPanel;
    public Input titleAnim;
    public Object menuCommand;
    public Object yesCommand;
    public Object noCommand;
    public Object backCommand;
    public Object undoCommand;
    public boolean[] tutorialSeen;
    public Input menuAnim;
    public int[] levelValues;
    public char[][] extraTexts;
    public Input statusPanel;
    public boolean optionFlag;
    public int levelNumber;
    public int score;
    public int tutorialTimer;
    public int tutorialDelay;
    public int tutorialIndex;
    public int tutorialCard;
    public int tutorialState;
    public char[][] tutorialTexts;
    public Object extraCommand;
    public boolean needsRedraw;
    /**
     * selectedIndex indexes selectableCards. The value -9 means the cursor was last moved by a
     * direction key or moved to the deck, not stepped through the list.
     */
    public int[] selectableCards;
    public int selectedIndex;
    public int choiceTimer;
    public boolean textBoxOpen;
    public boolean levelCompleted;
    public boolean pauseRequested;

    /**
     * Advances the screen by one 50 ms frame. The first switch does the work for the current
     * screen state, and the two switches after it tick the menu and title animations on the
     * screens that show them.
     */
    public final void update() {
        int screenState = getScreenState();
        int nextScreen;
        switch (screenState) {
            // The first frame prepares Input, starts loading the title animation, and waits in
            // screen 2 until loading ends.
            case 0:
                nextScreen = 2;
                Input.prepare(7670);
                titleAnim = new Input(Input.load("/TitleAnim.uspac", "/TitleAnim.png,/title.png", null, null, false, false), 0, true);
                setScreenState(nextScreen);
                break;
            // Loading waits: each moves to screen 5 once getLoadProgress returns -4096.
            case 2:
            case 4:
            case 16:
                if (getLoadProgress() == -4096) {
                    nextScreen = 5;
                    setScreenState(nextScreen);
                }
                break;
            // The splash stays until loading is done and splashTimer is past 2000. In 50 ms steps
            // that is 2050, reached on the 41st call.
            case 3:
                splashTimer += 50;
                if (getLoadProgress() == -4096 && splashTimer > 2000) {
                    nextScreen = 5;
                    setScreenState(nextScreen);
                }
                break;
            // All of these screens run updateMenu. Only screens 9 and 13 go on to the level list
            // handling; the rest break out here.
            case 5:
            case 6:
            case 7:
            case 9:
            case 13:
            case 18:
                {
                    updateMenu(50);
                    if (screenState != 13 && screenState != 9) {
                        break;
                    }
                    int menu = super.menuId;
                    switch (menu) {
                        case 49:
                        case 51:
                            {
                                // In list 51, a level with a stored score blinks: blinkTimer
                                // passes 1000 on the 21st call (1050 ms), flips blinkVisible and
                                // restarts. A level scoring 0 stays visible.
                                if (menu == 51) {
                                    if (scores[currentLevel] != 0) {
                                        blinkTimer += 50;
                                        if (blinkTimer > 1000) {
                                            boolean visible;
                                            if (!blinkVisible) {
                                                visible = true;
                                            } else {
                                                visible = false;
                                            }
                                            blinkVisible = visible;
                                            blinkTimer = 0;
                                        }
                                    } else {
                                        blinkVisible = true;
                                    }
                                }
                                // Levels are listed eight to a page
                                int first = pageIndex * 8;
                                // Bounds of the page that holds the cursor. Page 1 of 12 entries
                                // gives first 8 and last min(15, 11) = 11.
                                int last = Math.min((pageIndex + 1) * 8 - 1, entryCount - 1);
                                // Key 18 moves one entry forward within the page and slides the
                                // menu. From 9 with last 11 it lands on 10; at 11 it stays on 11
                                // with no slide. refreshMenu then redraws the same list.
                                if (isKeyPressed(18)) {
                                    if (currentLevel < last) {
                                        slide(super.menuAnimId, false);
                                        last = currentLevel + 1;
                                    }
                                    currentLevel = last;
                                    int refresh;
                                    if (menu == 51) {
                                        refresh = 51;
                                    } else {
                                        refresh = 49;
                                    }
                                    refreshMenu(refresh);
                                }
                                // Key 17 is the backward mirror of key 18 and stops at the page's
                                // first entry.
                                if (isKeyPressed(17)) {
                                    if (currentLevel > first) {
                                        slide(super.menuAnimId, true);
                                        first = currentLevel - 1;
                                    }
                                    currentLevel = first;
                                    int refresh;
                                    if (menu == 51) {
                                        refresh = 51;
                                    } else {
                                        refresh = 49;
                                    }
                                    refreshMenu(refresh);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // A running menu animation is ticked each frame. Once it reports finished,
                    // animating clears and nextAnim is dropped, and it still gets one last tick
                    // that frame.
                    if (animating && activeAnim != null) {
                        if (activeAnim.finished) {
                            animating = false;
                            nextAnim = null;
                        }
                        activeAnim.tick();
                    }
                    break;
                }
            // Play screens run while no pause is requested and the back key is not pressed. In
            // mode 10 the back key is left to that mode's own handler, and otherwise it falls
            // through to the pause screen at the end of this case.
            case 8:
            case 12:
                if (!pauseRequested && (this.currentMode == 10 || !isKeyPressed(backKey))) {
                    int mode = this.currentMode;
                    // The mode switch runs only when no tutorial tip is active. The tip machine
                    // and the soft key code below run either way.
                    if (this.tutorialState == 0) {
                        switch (mode) {
                            // Modes 0, 3 and 12 advance the animation slots. They also let
                            // selectKey or key 14 skip the deal, or, once the board is cleared,
                            // run out the rest of the deck.
                            case 0:
                            case 3:
                            case 12:
                                {
                                    int slot = 0;
                                    updateEffects(50);
                                    // Each busy slot gains 50 ms. When it reaches its duration, it
                                    // is clamped there, its landing action runs according to
                                    // animType, and the slot is freed.
                                    for (; slot < 10; slot++) {
                                        if (animCard[slot] != -1) {
                                            animProgress[slot] += 50;
                                            if (animProgress[slot] >= animDuration[slot]) {
                                                animProgress[slot] = animDuration[slot];
                                                switch (animType[slot]) {
                                                    // Type 0 ends a deal move by setting the card to
                                                    // state 2.
                                                    case 0:
                                                        setCardState(animCard[slot], (byte) 2);
                                                        break;
                                                    // Type 1 ends a board card's flight to a stack. A
                                                    // kind-18 card adds a stack slot before the push.
                                                    // The card is then scored with pendingPoints, pushed
                                                    // onto targetStack and set to state 3.
                                                    case 1:
                                                        {
                                                            int card = animCard[slot];
                                                            if (cardKind[card] == 18) {
                                                                stackSize++;
                                                            }
                                                            highlightCard = -1;
                                                            scoreCard(card, pendingPoints);
                                                            pushCard(targetStack, (short) card);
                                                            setCardState(card, (byte) 3);
                                                            // A kind-22 card landing while stackSize differs
                                                            // from initialStackSize starts effect 5 with a 1 ms
                                                            // duration and stays in this mode. Every other
                                                            // landing goes to mode 2, which turns over uncovered
                                                            // cards.
                                                            if (cardKind[card] == 22 && stackSize != initialStackSize) {
                                                                effectTimer[5] = 0;
                                                                effectDuration[5] = 1;
                                                                effectState[5] = 1;
                                                                break;
                                                            }
                                                            setMode(2);
                                                            break;
                                                        }
                                                    // Type 2 ends a deck draw onto a stack. After the
                                                    // board is cleared, the drawn card at deckPosition -
                                                    // 1 is also scored with 0 points and, with bonus
                                                    // scoring on, adds a bonus for its suit. Effect 0
                                                    // restarts in both cases.
                                                    case 2:
                                                        pushCard(targetStack, (short) animCard[slot]);
                                                        setCardState(animCard[slot], (byte) 3);
                                                        if (boardCleared) {
                                                            scoreCard(deckPosition - 1, 0);
                                                            if (hasBonusScoring()) {
                                                                addBonus(cardSuit[deckPosition - 1]);
                                                                bonusesAwarded++;
                                                            }
                                                        }
                                                        effectTimer[0] = 0;
                                                        effectState[0] = 1;
                                                        break;
                                                    case 3:
                                                        // Undo of a deck draw; the history is a ring of 10 entries
                                                        lastSuit = lastSuitHistory[historyIndex];
                                                        streak = streakHistory[historyIndex];
                                                        multiplier = multiplierHistory[historyIndex];
                                                        historyIndex--;
                                                        if (historyIndex < 0) {
                                                            historyIndex = 9;
                                                        }
                                                        // For type 3, animCard holds the deck position to
                                                        // return to rather than a card index. The deck gains
                                                        // its card back, and the deck's two-card-wide area
                                                        // is marked for redraw.
                                                        deckPosition = (short) animCard[slot];
                                                        deckRemaining++;
                                                        invalidate(originX + deckX * scaleNum / scaleDenX - 2 * getCardWidth(),
                                                                originY + deckY * heightNum / heightDen, 2 * getCardWidth(),
                                                                getCardHeight());
                                                        refreshSelectable();
                                                        deckEmpty = false;
                                                        setMode(1);
                                                        needsRedraw = true;
                                                        break;
                                                    case 4:
                                                        // Undo of a played card
                                                        setCardState(cardHistory[historyIndex], (byte) 1);
                                                        chainActive = chainHistory[historyIndex];
                                                        streakActive = streakActiveHistory[historyIndex];
                                                        colorLocked = colorLockHistory[historyIndex];
                                                        stackSize = stackSizeHistory[historyIndex];
                                                        lastSuit = lastSuitHistory[historyIndex];
                                                        score = scoreHistory[historyIndex];
                                                        multiplier = multiplierHistory[historyIndex];
                                                        streak = streakHistory[historyIndex];
                                                        if (hasBonusScoring()) {
                                                            super.bonusLevel = bonusLevelHistory[historyIndex];
                                                            byte bonuses = bonusCountHistory[historyIndex];
                                                            int removed = 0;
                                                            while (removed < bonuses) {
                                                                removed++;
                                                                removeBonus();
                                                            }
                                                        }
                                                        historyIndex--;
                                                        if (historyIndex < 0) {
                                                            historyIndex = 9;
                                                        }
                                                        refreshSelectable();
                                                        setMode(1);
                                                        needsRedraw = true;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Type-5 slots keep their card after they finish;
                                                // every other type frees its slot. Any slot that
                                                // finishes also moves effect 4 from state 1 to state
                                                // 2.
                                                if (animType[slot] != 5) {
                                                    animCard[slot] = -1;
                                                }
                                                if (effectState[4] == 1) {
                                                    effectState[4] = 2;
                                                }
                                            } else {
                                                // While a deck draw or its undo is moving, the deck
                                                // animation advances too.
                                                switch (animType[slot]) {
                                                    case 2:
                                                    case 3:
                                                        deckAnim.tick();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    // With the board cleared, selectKey or key 14 draws the whole
                                    // remaining deck in one frame, scoring each card with 0 points
                                    // and a suit bonus when bonus scoring is on. The loop ends
                                    // only when deckEmpty turns true. Mode 4 follows only if slot
                                    // 0 is idle, and effect 0 moves to state 2.
                                    if (boardCleared && (isKeyPressed(selectKey) || isKeyPressed(14))) {
                                        while (!deckEmpty) {
                                            slide(0, true);
                                            scoreCard(deckPosition - 1, 0);
                                            if (hasBonusScoring()) {
                                                addBonus(cardSuit[deckPosition - 1]);
                                                bonusesAwarded++;
                                            }
                                        }
                                        if (animCard[0] == -1) {
                                            setMode(4);
                                        }
                                        effectState[0] = 2;
                                    }
                                    // While dealing is unfinished, the same keys skip it. Every
                                    // running slot's card is set to 2 and the slot is freed. Then
                                    // each card still at state 0 is set to 2, raising deckPosition
                                    // and lowering deckRemaining by one per card and marking the
                                    // deck area for redraw.
                                    if (revealedCount != boardCardCount && (isKeyPressed(selectKey) || isKeyPressed(14))) {
                                        for (int n = 0; n < 10; n++) {
                                            if (animCard[n] != -1) {
                                                setCardState(animCard[n], (byte) 2);
                                                animCard[n] = -1;
                                            }
                                        }
                                        for (int card = 0; card < boardCardCount; card++) {
                                            if (cardState[card] == 0) {
                                                setCardState(card, (byte) 2);
                                                deckPosition++;
                                                deckRemaining--;
                                                invalidate(originX + deckX * scaleNum / scaleDenX - 2 * getCardWidth(),
                                                        originY + deckY * heightNum / heightDen, 2 * getCardWidth(),
                                                        getCardHeight());
                                            }
                                        }
                                        revealedCount = boardCardCount;
                                    }
                                    break;
                                }
                            // Mode 1 is the player's turn. It ticks the board animation, queues
                            // tutorial tips, handles the cursor, and checks whether the board is
                            // cleared or stuck.
                            case 1:
                                {
                                    boardAnim.tick();
                                    updateEffects(50);
                                    // With the tutorial on, at most one of these tips is queued
                                    // per frame, from the first check that finds one: a second
                                    // stack slot (tip 24), then the first state-1 board card of a
                                    // special kind whose tip is not done, then a kind-14 card
                                    // among the used stack slots (tip 27). Tip 6 is checked on its
                                    // own: it is queued while the deck has cards and no state-1
                                    // card is playable.
                                    if (this.tutorialOn) {
                                        int found = 0;
                                        if (stackSize > 1 && !tutorialDone[24]) {
                                            this.tutorialPending[24] = true;
                                            found = 1;
                                        }
                                        for (int card = 0; card < boardCardCount && found == 0; card++) {
                                            if (cardState[card] == 1 && cardKind[card] >= 13) {
                                                byte kind = cardKind[card];
                                                boolean[] pending;
                                                int tip;
                                                if (kind == 13 && !tutorialDone[17]) {
                                                    pending = this.tutorialPending;
                                                    tip = 17;
                                                } else if (kind == 18 && !tutorialDone[21]) {
                                                    pending = this.tutorialPending;
                                                    tip = 21;
                                                } else if (kind == 22 && !tutorialDone[22]) {
                                                    pending = this.tutorialPending;
                                                    tip = 22;
                                                } else if (kind == 21 && !tutorialDone[19]) {
                                                    tip = 19;
                                                    pending = this.tutorialPending;
                                                } else if (kind == 19 && !tutorialDone[20]) {
                                                    pending = this.tutorialPending;
                                                    tip = 20;
                                                } else if (kind == 20 && !tutorialDone[23]) {
                                                    tip = 23;
                                                    pending = this.tutorialPending;
                                                } else {
                                                    // Kinds 15, 16 and 17 share tip 18. Any other kind,
                                                    // or any kind whose tip is already done, moves on to
                                                    // the next card.
                                                    if (kind != 15 && kind != 16 && kind != 17 || tutorialDone[18]) {
                                                        continue;
                                                    }
                                                    pending = this.tutorialPending;
                                                    tip = 18;
                                                }
                                                found = 1;
                                                pending[tip] = true;
                                                tutorialCard = card;
                                            }
                                        }
                                        for (int n = 0; n < stackSize && found == 0; n++) {
                                            if (stackCards[n] != -1 && cardKind[stackCards[n]] == 14 && !tutorialDone[27]) {
                                                found = 1;
                                                this.tutorialPending[27] = true;
                                            }
                                        }
                                        if (!tutorialDone[6] && !deckEmpty) {
                                            int playable = 0;
                                            for (int card = 0; card < boardCardCount; card++) {
                                                if (cardState[card] == 1 && isPlayable(card)) {
                                                    playable = 1;
                                                }
                                            }
                                            if (playable == 0) {
                                                this.tutorialPending[6] = true;
                                            }
                                        }
                                    } else {
                                        // Without the tutorial, tip 28 is queued again on each
                                        // frame until it is marked done.
                                        boolean[] pending = this.tutorialPending;
                                        boolean show;
                                        if (tutorialDone[28]) {
                                            show = false;
                                        } else {
                                            show = true;
                                        }
                                        pending[28] = show;
                                    }
                                    // Keeps the cursor mode this frame started in, so a switch to
                                    // mode 2 made below still counts as mode 0 when the idle hint
                                    // is checked after the switch.
                                    int selectMode = cursorMode;
                                    // Stays 1 unless no key that this mode handles was pressed.
                                    // The idle hint below depends on it.
                                    int handled = 1;
                                    int newMode;
                                    switch (selectMode) {
                                        case 0:
                                            // A board card is selected
                                            if (!isKeyPressed(0)) {
                                                if (!isKeyPressed(17)) {
                                                    if (!isKeyPressed(18)) {
                                                        if (!isKeyPressed(15)) {
                                                            if (!isKeyPressed(16)) {
                                                                if (isKeyPressed(14)) {
                                                                    // A card that isPlayable rejects is not played
                                                                    // unless forcedValid is set. On tutorial level 0,
                                                                    // while tip 8 is not done, it queues tip 8;
                                                                    // otherwise sound 4 plays.
                                                                    if (!isPlayable(selectedCard) && !forcedValid) {
                                                                        if (this.tutorialOn && levelNumber == 0 && !tutorialDone[8]) {
                                                                            this.tutorialPending[8] = true;
                                                                            break;
                                                                        }
                                                                        playSound(4, 0);
                                                                        break;
                                                                    }
                                                                    // With more than one stack slot, the code counts the
                                                                    // slots canPlaceOn accepts. Two or more, with a card
                                                                    // that is not kind 18, opens slot choice at the
                                                                    // first fit; otherwise the card goes to lastFit.
                                                                    // With fits at 1 and 3, a kind-18 card goes to 3.
                                                                    // With no fit counted, lastFit stays 0.
                                                                    if (stackSize > 1) {
                                                                        int fits = 0;
                                                                        int lastFit = 0;
                                                                        int firstFit = -1;
                                                                        for (int n = 0; n < stackSize; n++) {
                                                                            if (canPlaceOn(selectedCard, n) || forcedValid) {
                                                                                fits++;
                                                                                if (firstFit != -1) {
                                                                                    lastFit = n;
                                                                                } else {
                                                                                    lastFit = n;
                                                                                    firstFit = n;
                                                                                }
                                                                            }
                                                                        }
                                                                        if (fits > 1 && cardKind[selectedCard] != 18) {
                                                                            targetSlot = firstFit;
                                                                            cursorMode = 2;
                                                                            choiceTimer = 0;
                                                                            if (this.tutorialOn) {
                                                                                boolean[] pending = this.tutorialPending;
                                                                                boolean show;
                                                                                if (tutorialDone[25]) {
                                                                                    show = false;
                                                                                } else {
                                                                                    show = true;
                                                                                }
                                                                                pending[25] = show;
                                                                            }
                                                                            break;
                                                                        }
                                                                        playCard(selectedCard, lastFit);
                                                                        break;
                                                                    }
                                                                    // A single stack slot takes the card with no choice.
                                                                    playCard(selectedCard, 0);
                                                                    break;
                                                                }
                                                                // No key of interest leaves handled at 0. selectKey
                                                                // undoes the last move.
                                                                if (!isKeyPressed(selectKey)) {
                                                                    handled = 0;
                                                                    break;
                                                                }
                                                                undoMove();
                                                                break;
                                                            }
                                                            selectedIndex = -9;
                                                            moveCursor(1, cardX[selectedCard], cardY[selectedCard], selectedCard);
                                                            break;
                                                        }
                                                        selectedIndex = -9;
                                                        moveCursor(0, cardX[selectedCard], cardY[selectedCard], selectedCard);
                                                        break;
                                                    }
                                                    selectedIndex = -9;
                                                    moveCursor(3, cardX[selectedCard], cardY[selectedCard], selectedCard);
                                                    break;
                                                }
                                                selectedIndex = -9;
                                                moveCursor(2, cardX[selectedCard], cardY[selectedCard], selectedCard);
                                                break;
                                            }
                                            // Key 0 moves to the next selectable card. From the
                                            // last card, or after a direction move (-9), it goes
                                            // to the deck instead, unless the deck is empty. With
                                            // the deck empty, -9 becomes -8 and resets to 0. The
                                            // last index reaches selectableCards.length, which
                                            // keeps selectedCard, and the next press wraps to 0.
                                            if (selectedIndex != -9 && selectedIndex + 1 < selectableCards.length || deckEmpty) {
                                                selectedIndex++;
                                                if (selectedIndex > selectableCards.length || selectedIndex == -8) {
                                                    selectedIndex = 0;
                                                }
                                                if (selectedIndex < selectableCards.length) {
                                                    selectedCard = selectableCards[selectedIndex];
                                                }
                                                break;
                                            }
                                            // Moving to the deck sets selectedIndex to -9, so the
                                            // next key 0 press in card mode starts over.
                                            newMode = 1;
                                            selectedIndex = -9;
                                            cursorMode = newMode;
                                            break;
                                        case 1:
                                            // The deck is selected
                                            if (!isKeyPressed(0)) {
                                                if (!isKeyPressed(14)) {
                                                    if (!isKeyPressed(selectKey)) {
                                                        if (!isKeyPressed(17)) {
                                                            if (!isKeyPressed(18)) {
                                                                if (!isKeyPressed(15)) {
                                                                    if (!isKeyPressed(16)) {
                                                                        handled = 0;
                                                                        break;
                                                                    }
                                                                    moveCursor(1, deckX, deckY, -1);
                                                                    break;
                                                                }
                                                                moveCursor(0, deckX, deckY, -1);
                                                                break;
                                                            }
                                                            moveCursor(3, deckX, deckY, -1);
                                                            break;
                                                        }
                                                        moveCursor(2, deckX, deckY, -1);
                                                        break;
                                                    }
                                                    undoMove();
                                                    break;
                                                }
                                                // Draws one card. If that empties the deck, the
                                                // cursor moves to the board card nearest the deck,
                                                // or stays on the deck when findNearestCard returns
                                                // -1.
                                                slide(0, false);
                                                if (deckEmpty) {
                                                    int nearest = findNearestCard(deckX, deckY, -9);
                                                    if (nearest != -1) {
                                                        selectedCard = nearest;
                                                        cursorMode = 0;
                                                    }
                                                }
                                                break;
                                            }
                                            if (selectableCards.length > 0) {
                                                selectedIndex = 0;
                                                selectedCard = selectableCards[selectedIndex];
                                                newMode = 0;
                                                cursorMode = newMode;
                                            }
                                            break;
                                        case 2:
                                            {
                                                // Choosing which stack slot the card goes on
                                                choiceTimer += 50;
                                                if (choiceTimer < 0) {
                                                    choiceTimer = 0;
                                                }
                                                // Slot choice never counts as handled. Because
                                                // selectMode is 2 here, the hint check after the
                                                // switch still takes its reset branch.
                                                handled = 0;
                                                // Keys 17 or 16 go to the previous fitting slot and
                                                // 18 or 15 to the next. Key 14 plays on targetSlot.
                                                // selectKey, with an undo left, cancels the choice
                                                // and costs one undo and a full redraw.
                                                if (!isKeyPressed(17) && !isKeyPressed(16)) {
                                                    if (!isKeyPressed(18) && !isKeyPressed(15)) {
                                                        if (!isKeyPressed(14)) {
                                                            if (isKeyPressed(selectKey) && undosLeft > 0) {
                                                                undosLeft--;
                                                                fullRedraw = true;
                                                                newMode = 0;
                                                                cursorMode = newMode;
                                                            }
                                                            break;
                                                        }
                                                        playCard(selectedCard, targetSlot);
                                                        newMode = 0;
                                                        cursorMode = newMode;
                                                        break;
                                                    }
                                                    // Steps forward with wrap-around until a slot fits:
                                                    // with stackSize 3, from slot 2 it tries 0 next. The
                                                    // loop ends only when canPlaceOn accepts a slot or
                                                    // forcedValid is set.
                                                    int valid = 0;
                                                    while (valid == 0) {
                                                        targetSlot++;
                                                        if (targetSlot >= stackSize) {
                                                            targetSlot = 0;
                                                        }
                                                        if (!canPlaceOn(selectedCard, targetSlot) && !forcedValid) {
                                                            valid = 0;
                                                            continue;
                                                        }
                                                        valid = 1;
                                                    }
                                                    break;
                                                }
                                                // The same search run backward; from slot 0 it wraps
                                                // to stackSize - 1.
                                                int valid = 0;
                                                while (valid == 0) {
                                                    targetSlot--;
                                                    if (targetSlot < 0) {
                                                        targetSlot = stackSize - 1;
                                                    }
                                                    if (!canPlaceOn(selectedCard, targetSlot) && !forcedValid) {
                                                        valid = 0;
                                                        continue;
                                                    }
                                                    valid = 1;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // With bonus scoring on, key 10 opens the summary in mode 11
                                    // from any cursor mode and counts as handled.
                                    if (hasBonusScoring() && isKeyPressed(10)) {
                                        needsRedraw = true;
                                        prepareSummary();
                                        handled = 1;
                                        setMode(11);
                                    }
                                    // On idle frames outside slot choice, the hint animation plays
                                    // once effect 7 reaches state 2, and is reset after it
                                    // finishes. Any handled input, or slot choice, puts effect 7
                                    // back to state 1 with timer 0 and hides the hint.
                                    if (handled == 0 && selectMode != 2) {
                                        if (effectState[7] == 2) {
                                            hintAnim.tick();
                                            if (hintAnim.finished) {
                                                effectState[7] = 1;
                                                effectTimer[7] = 0;
                                                hintVisible = false;
                                            }
                                        }
                                    } else {
                                        effectState[7] = 1;
                                        effectTimer[7] = 0;
                                        hintVisible = false;
                                    }
                                    // The board is done when every board card is at state 3.
                                    // Otherwise, with the deck empty, noMovesLeft holds when no
                                    // slot is animating and no state-1 card is playable. That
                                    // starts effect 4 for 4000 ms, and does not restart it while
                                    // it is still at state 1.
                                    int remaining = 0;
                                    for (int card = 0; card < boardCardCount && remaining == 0; card++) {
                                        if (cardState[card] != 3) {
                                            remaining = 1;
                                        }
                                    }
                                    if (remaining != 0) {
                                        if (deckEmpty) {
                                            noMovesLeft = true;
                                            for (int n = 0; n < 10; n++) {
                                                if (animCard[n] != -1) {
                                                    noMovesLeft = false;
                                                }
                                            }
                                            for (int card = 0; card < boardCardCount && noMovesLeft; card++) {
                                                if (cardState[card] == 1 && isPlayable(card)) {
                                                    noMovesLeft = false;
                                                }
                                            }
                                            if (noMovesLeft && effectState[4] != 1) {
                                                effectTimer[4] = 0;
                                                effectDuration[4] = 4000;
                                                effectState[4] = 1;
                                            }
                                        }
                                        break;
                                    }
                                    // All board cards are cleared, so the board is marked cleared
                                    // and mode 4 takes over.
                                    boardCleared = true;
                                    setMode(4);
                                    break;
                                }
                            case 2:
                                {
                                    // Turn over face-down cards that nothing covers any more
                                    int flipped = 0;
                                    // Card indexes stack upward. A state-2 card counts as covered
                                    // when overlaps reports a hit against any later card that is
                                    // not at state 3. The tested area runs from x to x + 7 and
                                    // from y to y + 10, so a card at (4, 6) spans 4 to 11 by 6 to
                                    // 16.
                                    for (int card = 0; card < boardCardCount; card++) {
                                        if (cardState[card] == 2) {
                                            byte x = cardX[card];
                                            byte y = cardY[card];
                                            int bottom = y + 10;
                                            boolean covered = false;
                                            int right = x + 7;
                                            for (int other = card + 1; other < boardCardCount && card + 1 < boardCardCount && !covered; other++) {
                                                if (cardState[other] != 3) {
                                                    covered = overlaps(x, right, y, bottom, cardX[other], cardY[other], 7, 10);
                                                }
                                            }
                                            if (!covered) {
                                                flipped = 1;
                                                setCardState(card, (byte) 4);
                                            }
                                        }
                                    }
                                    int nextMode;
                                    // If any card was turned, the game goes to mode 7, starts
                                    // effect 1 for 100 ms and plays the deck animation; with no
                                    // card turned it goes back to mode 1. Either way the
                                    // selectable list is rebuilt and the cursor moves to the card
                                    // nearest the old one, or to the deck when there is none.
                                    if (flipped != 0) {
                                        nextMode = 7;
                                        effectState[1] = 1;
                                        effectDuration[1] = 100;
                                        deckAnim.play(2, 0, 0, true);
                                    } else {
                                        nextMode = 1;
                                    }
                                    setMode(nextMode);
                                    refreshSelectable();
                                    int nearest = findNearestCard(cardX[selectedCard], cardY[selectedCard], selectedCard);
                                    if (nearest != -1) {
                                        selectedCard = nearest;
                                        break;
                                    }
                                    cursorMode = 1;
                                    break;
                                }
                            case 4:
                                if (boardCleared) {
                                    // With the board cleared and cards left in the deck, one card
                                    // is drawn per frame through slide(0, false), and the tutorial
                                    // queues tip 11 while that tip is not done.
                                    if (!deckEmpty) {
                                        if (this.tutorialOn && !tutorialDone[11]) {
                                            this.tutorialPending[11] = true;
                                        }
                                        slide(0, false);
                                        break;
                                    }
                                    // Grants the bonuses not yet earned: maxBonuses 5 with 3
                                    // earned gives two calls to addBonus(nextBonusValue()). The
                                    // floor at 0 prevents a negative count.
                                    int missing = Math.max(super.maxBonuses - super.bonusesEarned, 0);
                                    for (int n = 0; n < missing; n++) {
                                        addBonus(nextBonusValue());
                                    }
                                    setMode(9);
                                    super.messageTimer = 4000;
                                    break;
                                }
                                // A board that is not cleared goes straight to the end message,
                                // with a 4000 ms message timer.
                                setMode(9);
                                super.messageTimer = 4000;
                                break;
                            case 5:
                                // Mode 5 hands the frame to the pause menu.
                                updatePauseMenu(50);
                                break;
                            case 6:
                                {
                                    // Start of a level
                                    scaleNum = getCardWidth();
                                    scaleDenX = 8;
                                    heightNum = getCardHeight();
                                    heightDen = 11;
                                    stackSize = initialStackSize;
                                    deckEmpty = false;
                                    colorLocked = false;
                                    noMovesLeft = false;
                                    boardCleared = false;
                                    targetSlot = 0;
                                    cursorMode = 0;
                                    score = 0;
                                    multiplier = 1;
                                    streak = 0;
                                    hintCount = 0;
                                    // A ten-entry undo ring. Each entry of stackHistory holds a
                                    // full stack of stackCapacity cards.
                                    cardHistory = new short[10];
                                    pointHistory = new int[10];
                                    stackHistory = new short[10][stackCapacity];
                                    slotHistory = new byte[10];
                                    chainHistory = new boolean[10];
                                    streakActiveHistory = new boolean[10];
                                    colorLockHistory = new boolean[10];
                                    stackSizeHistory = new byte[10];
                                    streakHistory = new int[10];
                                    scoreHistory = new int[10];
                                    multiplierHistory = new int[10];
                                    lastSuitHistory = new byte[10];
                                    // Fills every lastSuit entry with -128, the smallest byte,
                                    // before any move writes one.
                                    for (int n = 0; n < 10; n++) {
                                        lastSuitHistory[n] = -128;
                                    }
                                    bonusCountHistory = new byte[10];
                                    bonusLevelHistory = new int[10];
                                    // -1 marks an empty ring, and each level allows ten undos.
                                    historyIndex = -1;
                                    undosLeft = 10;
                                    historySize = 0;
                                    animFromX = new int[10];
                                    animFromY = new int[10];
                                    animToX = new int[10];
                                    animToY = new int[10];
                                    animType = new int[10];
                                    animProgress = new int[10];
                                    animDuration = new int[10];
                                    int n = 0;
                                    animCard = new int[10];
                                    // All ten animation slots start free.
                                    for (; n < animCard.length; n++) {
                                        animCard[n] = -1;
                                    }
                                    revealedCount = 0;
                                    effectState = new int[8];
                                    effectTimer = new int[8];
                                    effectDuration = new int[8];
                                    // Effect 0 starts at once with a 150 ms duration.
                                    effectState[0] = 1;
                                    effectDuration[0] = 150;
                                    highlightCard = -1;
                                    this.scrollCount = 0;
                                    activeDecks = new int[10];
                                    activeDeckCount = 0;
                                    // Lists the suits that have cards. Counts of 1, 0, 2 in the
                                    // first three entries put 0 and 2 first in activeDecks.
                                    for (int deck = 0; deck < initialCardCounts.length; deck++) {
                                        if (initialCardCounts[deck] > 0) {
                                            activeDecks[activeDeckCount] = deck;
                                            activeDeckCount++;
                                        }
                                    }
                                    byte deck = 0;
                                    int cardIndex = 0;
                                    bonusesAwarded = 0;
                                    // The bonus level starts at 1. The left soft key is cleared
                                    // and the right one is set to back; the command code at the
                                    // end of update adjusts them afterwards.
                                    super.bonusLevel = 1;
                                    super.leftCommand = null;
                                    super.rightCommand = this.backCommand;
                                    this.tutorialPending = new boolean[32];
                                    this.tutorialState = 0;
                                    // Margins are 1/32 of the screen, so a 240-pixel width gives
                                    // 7.
                                    marginX = super.screenWidth >> 5;
                                    marginY = super.screenHeight >> 5;
                                    // Builds the pack in order. Each suit contributes
                                    // initialCardCounts[suit] runs of kinds 0 to 12. After them
                                    // come the special kinds 13 to 22 with suit 10.
                                    for (; deck < 10; deck++) {
                                        for (byte copy = 0; copy < initialCardCounts[deck]; copy++) {
                                            byte kind = 0;
                                            while (kind < 13) {
                                                cardKind[cardIndex] = kind;
                                                cardSuit[cardIndex] = deck;
                                                kind++;
                                                cardIndex++;
                                            }
                                        }
                                    }
                                    for (byte special = 0; special < 10; special++) {
                                        byte copy = 0;
                                        while (copy < bonusCardCounts[special]) {
                                            copy++;
                                            cardKind[cardIndex] = (byte) (13 + special);
                                            cardSuit[cardIndex] = 10;
                                            cardIndex++;
                                        }
                                    }
                                    // Every card starts at state 0, with the whole pack in the
                                    // deck and none drawn.
                                    for (int card = 0; card < totalCards; card++) {
                                        cardState[card] = 0;
                                    }
                                    deckPosition = 0;
                                    deckRemaining = totalCards;
                                    // Shuffle, then move the special cards onto the board
                                    for (int card = 0; card < totalCards; card++) {
                                        // Each position swaps with a random position from 0 to
                                        // totalCards - 1.
                                        int swapWith = Math.abs(random.nextInt()) % totalCards;
                                        if (card != swapWith) {
                                            byte suit = cardSuit[card];
                                            byte kind = cardKind[card];
                                            cardSuit[card] = cardSuit[swapWith];
                                            cardKind[card] = cardKind[swapWith];
                                            cardSuit[swapWith] = suit;
                                            cardKind[swapWith] = kind;
                                        }
                                    }
                                    // Each special card (suit 10) is swapped out of its place.
                                    // Kind 14 swaps into index boardCardCount, the first index
                                    // past the board. Every other special swaps with a random
                                    // board index that holds a non-special card; that search
                                    // repeats until it finds one, so the board needs at least one
                                    // non-special card.
                                    for (int card = 0; card < totalCards; card++) {
                                        if (cardSuit[card] == 10) {
                                            int swapWith;
                                            if (cardKind[card] != 14) {
                                                int searching = 1;
                                                swapWith = -1;
                                                while (searching != 0) {
                                                    swapWith = Math.abs(random.nextInt()) % boardCardCount;
                                                    if (cardSuit[swapWith] != 10) {
                                                        searching = 0;
                                                    }
                                                }
                                            } else {
                                                swapWith = boardCardCount;
                                            }
                                            byte kind = cardKind[card];
                                            byte suit = cardSuit[card];
                                            cardSuit[card] = cardSuit[swapWith];
                                            cardKind[card] = cardKind[swapWith];
                                            cardSuit[swapWith] = suit;
                                            cardKind[swapWith] = kind;
                                        }
                                    }
                                    int card = 0;
                                    // Every stack slot starts empty.
                                    stackCards = new short[stackCapacity];
                                    for (; card < stackCards.length; card++) {
                                        stackCards[card] = -1;
                                    }
                                    chainActive = false;
                                    streakActive = false;
                                    resetScore();
                                    // The status panel's width and height come from adjacent
                                    // Input.metrics entries found through its layout. The bar
                                    // height is the largest of the soft key height, minBarHeight
                                    // and the panel height.
                                    panelWidth = Input.metrics[statusPanel.getLayout()[2] + 1680 + 2];
                                    panelHeight = Input.metrics[statusPanel.getLayout()[2] + 1680 + 3];
                                    int barHeight = Math.max(getSoftKeyHeight(), Math.max(minBarHeight, panelHeight));
                                    // maxIconWidth is the widest of the four icons plus 2.
                                    // maxIconHeight is the tallest of them, but never less than
                                    // the bar height.
                                    upIconWidth = getMetricFor(true, 15);
                                    fireIconWidth = getMetricFor(true, 14);
                                    leftIconWidth = getMetricFor(true, 17);
                                    downIconWidth = getMetricFor(true, 16);
                                    maxIconWidth = Math.max(upIconWidth, fireIconWidth);
                                    maxIconWidth = Math.max(maxIconWidth, leftIconWidth);
                                    maxIconWidth = Math.max(maxIconWidth, downIconWidth) + 2;
                                    upIconHeight = getMetricFor(false, 15);
                                    fireIconHeight = getMetricFor(false, 14);
                                    leftIconHeight = getMetricFor(false, 17);
                                    downIconHeight = getMetricFor(false, 16);
                                    maxIconHeight = Math.max(upIconHeight, fireIconHeight);
                                    maxIconHeight = Math.max(maxIconHeight, leftIconHeight);
                                    maxIconHeight = Math.max(barHeight, Math.max(maxIconHeight, downIconHeight));
                                    // Board size in pixels: 40 columns with 24-pixel cards gives
                                    // 40 * 24 / 8 + 24 = 144 wide. The height adds 2 more pixels.
                                    // The board is centered across the screen.
                                    int boardWidth = boardColumns * scaleNum / scaleDenX + getCardWidth();
                                    int boardHeight = boardRows * heightNum / heightDen + getCardHeight() + 2;
                                    originX = super.screenWidth - boardWidth >> 1;
                                    // The space left after the larger of the header and two icon
                                    // heights. The board is centered in it, or pinned at 0 when it
                                    // does not fit. A 320-pixel screen with header 40 and icons 30
                                    // leaves 260, so a 200-pixel board gets top 30.
                                    int freeHeight = super.screenHeight - Math.max(getHeaderHeight(), (maxIconHeight << 1) + 0);
                                    int top;
                                    if (boardHeight >= freeHeight) {
                                        top = 0;
                                    } else {
                                        top = freeHeight - boardHeight >> 1;
                                    }
                                    originY = top;
                                    // Arms the idle hint for 4000 ms, starting hidden.
                                    effectState[7] = 1;
                                    effectDuration[7] = 4000;
                                    hintVisible = false;
                                    // A working copy of tutorialSeen. Mode 9 writes it back on the
                                    // branch where the board was not cleared.
                                    tutorialDone = new boolean[32];
                                    System.arraycopy(this.tutorialSeen, 0, tutorialDone, 0, 32);
                                    invalidMoveTipShown = tutorialDone[8];
                                    selectedCard = 0;
                                    showingHints = false;
                                    hintPage = 0;
                                    // Room for 30 dirty rectangles. The first frame is a full
                                    // redraw.
                                    dirtyX = new int[30];
                                    dirtyY = new int[30];
                                    dirtyW = new int[30];
                                    dirtyH = new int[30];
                                    dirtyCount = 0;
                                    fullRedraw = true;
                                    needsRedraw = true;
                                    commandsFrozen = false;
                                    resultsDrawn = false;
                                    // Clearing titleLines makes mode 8 build the results text
                                    // afresh.
                                    titleLines = null;
                                    setMode(0);
                                    break;
                                }
                            case 7:
                                updateEffects(50);
                                break;
                            case 8:
                                {
                                    // Level results
                                    updateEffects(50);
                                    // The results text is built on the first results frame only.
                                    // For a completed level, this also stores score plus bonus for
                                    // currentLevel and saves the records.
                                    if (titleLines == null) {
                                        short panelMargin = Input.metrics[this.resultPanel.getLayout()[2] + 231 + 2];
                                        // Shift binds looser than plus, so the margin doubles the
                                        // sum. A 240-pixel screen gives 1; with panel margin 4 and
                                        // textMargin 3, (4 + 3) << 1 = 14, leaving 226 pixels of
                                        // text.
                                        int margin = Math.max(super.screenWidth >> 7, panelMargin) + textMargin << 1;
                                        int textWidth = super.screenWidth - margin;
                                        char[] title = getText(173, helpText, 3);
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(getText(177, helpText, 3));
                                        buffer.append(" " + score);
                                        char[] scoreText = buffer.toString().toCharArray();
                                        StringBuffer bonusBuffer = new StringBuffer();
                                        bonusBuffer.append(getText(175, helpText, 3));
                                        bonusBuffer.append(" " + super.bonusScore);
                                        char[] bonusText = bonusBuffer.toString().toCharArray();
                                        StringBuffer totalBuffer = new StringBuffer();
                                        totalBuffer.append(getText(181, helpText, 3));
                                        totalBuffer.append(" " + (score + super.bonusScore));
                                        char[] totalText = totalBuffer.toString().toCharArray();
                                        char[] labelText = getText(178, helpText, 3);
                                        char[] multiplierText = getText(179, helpText, 3);
                                        char[] hintText = getText(180, helpText, 3);
                                        char[] recordText;
                                        char[] rankText;
                                        if (levelCompleted) {
                                            recordText = getText(185, helpText, 3);
                                            scores[currentLevel] = score + super.bonusScore;
                                            saveRecords();
                                            showRecord = true;
                                            StringBuffer rankBuffer = new StringBuffer();
                                            rankBuffer.append(getText(182, helpText, 3));
                                            rankBuffer.append(" " + this.rank);
                                            rankText = rankBuffer.toString().toCharArray();
                                        } else {
                                            // Without completion, the record and rank texts are
                                            // empty and their lines are neither built nor counted.
                                            recordText = "".toCharArray();
                                            rankText = "".toCharArray();
                                            showRecord = false;
                                        }
                                        char[][] noPrefix = (char[][]) null;
                                        titleLines = GameBase.wrapText(textFont, title, textWidth, noPrefix);
                                        StringBuffer levelBuffer = new StringBuffer();
                                        // Levels run eight to a world. levelNumber 19 gives world
                                        // 2, shown as 3, and stage 19 - 16 + 1 = 4.
                                        int world = levelNumber / 8;
                                        int stage = levelNumber - world * 8 + 1;
                                        levelBuffer.append(getText(174, helpText, 3));
                                        levelBuffer.append(" " + (world + 1) + "  ");
                                        levelBuffer.append(getText(176, helpText, 3));
                                        levelBuffer.append(" " + stage);
                                        char[] levelText = levelBuffer.toString().toCharArray();
                                        levelLines = GameBase.wrapText(textFont, levelText, textWidth, noPrefix);
                                        scoreLines = GameBase.wrapText(textFont, scoreText, textWidth, noPrefix);
                                        bonusLines = GameBase.wrapText(textFont, bonusText, textWidth, noPrefix);
                                        totalLines = GameBase.wrapText(textFont, totalText, textWidth, noPrefix);
                                        labelLines = GameBase.wrapText(textFont, labelText, textWidth, noPrefix);
                                        if (showRecord) {
                                            recordLines = GameBase.wrapText(textFont, recordText, textWidth, noPrefix);
                                        }
                                        // The multiplier label wraps narrower by the value's width
                                        // plus 5 pixels, so the value fits beside it. A 14-pixel
                                        // "3x" on a 226-pixel line leaves 207.
                                        char[] multiplierValue = (multiplier + "x").toCharArray();
                                        int multiplierWidth = textWidth - (textFont.charsWidth(multiplierValue, 0, multiplierValue.length) + 5);
                                        multiplierLines = GameBase.wrapText(textFont, multiplierText, multiplierWidth, noPrefix);
                                        char[] hintValue = Integer.toString(hintCount + 1).toCharArray();
                                        int hintWidth = textWidth - (textFont.charsWidth(hintValue, 0, hintValue.length) + 5);
                                        hintLines = GameBase.wrapText(textFont, hintText, hintWidth, noPrefix);
                                        if (showRecord) {
                                            rankLines = GameBase.wrapText(textFont, rankText, textWidth, noPrefix);
                                        }
                                        // The sum of all wrapped lines sizes the text box, at the
                                        // font height plus 3 pixels per line.
                                        totalLineCount = titleLines.length + hintLines.length + multiplierLines.length + scoreLines.length
                                                + bonusLines.length + totalLines.length + labelLines.length + levelLines.length;
                                        if (showRecord) {
                                            totalLineCount += rankLines.length + recordLines.length;
                                        }
                                        textBoxHeight = super.screenHeight - bottomMargin - getSoftKeyHeight();
                                        openTextBox(textBoxHeight, totalLineCount, textFont.getHeight() + 3, 0, true);
                                        textBoxOpen = true;
                                        effectDuration[3] = 300;
                                        effectState[3] = 1;
                                    }
                                    // Without a confirm key, key 16 counts a scroll step while
                                    // text remains, and the box updates.
                                    if (!isKeyPressed(14) && !isKeyPressed(selectKey)) {
                                        if (isKeyPressed(16) && !isTextAtEnd()) {
                                            this.scrollCount++;
                                        }
                                        updateTextBox();
                                        break;
                                    }
                                    // A confirm key pages or closes only after more than 9 scroll
                                    // steps, or 10 with the record shown. Before that, it sets
                                    // scrollCount to 11, past both limits, so the next confirm
                                    // acts. At the end of the text, it closes the box and moves to
                                    // screen 14.
                                    int lines = this.scrollCount;
                                    int limit;
                                    if (!showRecord) {
                                        limit = 9;
                                    } else {
                                        limit = 10;
                                    }
                                    if (lines > limit) {
                                        if (isTextAtEnd()) {
                                            closeTextBox();
                                            textBoxOpen = false;
                                            setScreenState(14);
                                            break;
                                        }
                                        nextTextPage();
                                        updateTextBox();
                                        break;
                                    }
                                    this.scrollCount = 11;
                                    break;
                                }
                            case 9:
                                needsRedraw = true;
                                // A board that was not cleared waits for key 14, selectKey or
                                // hasWaited(50). It then shows message 184, goes to mode 10 and
                                // saves the tutorial flags, marking tip 8 done if it was shown.
                                if (!boardCleared) {
                                    super.footerMode = 4;
                                    if (!isKeyPressed(14) && !hasWaited(50) && !isKeyPressed(selectKey)) {
                                        break;
                                    }
                                    showMessage(184, helpText, 3, (char[][]) null);
                                    super.footerMode = 6;
                                    setMode(10);
                                    if (invalidMoveTipShown) {
                                        tutorialDone[8] = true;
                                    }
                                    System.arraycopy(tutorialDone, 0, this.tutorialSeen, 0, 32);
                                    break;
                                }
                                // A cleared board waits the same way, then goes to the summary
                                // when the tutorial is on, or to screen 10 otherwise.
                                super.footerMode = 5;
                                if (!isKeyPressed(14) && !hasWaited(50) && !isKeyPressed(selectKey)) {
                                    break;
                                }
                                if (this.tutorialOn) {
                                    prepareSummary();
                                    setMode(11);
                                    break;
                                }
                                setScreenState(10);
                                break;
                            case 10:
                                // selectKey returns to the menu. The back key closes the box and
                                // goes to screen 14 in the tutorial or screen 10 otherwise.
                                if (!isKeyPressed(selectKey)) {
                                    if (isKeyPressed(backKey)) {
                                        closeTextBox();
                                        textBoxOpen = false;
                                        super.footerMode = -2;
                                        if (this.tutorialOn) {
                                            setScreenState(14);
                                            break;
                                        }
                                        setScreenState(10);
                                        break;
                                    }
                                    updateTextBox();
                                    break;
                                }
                                closeTextBox();
                                textBoxOpen = false;
                                super.footerMode = -2;
                                returnToMenu();
                                break;
                            default:
                                // Mode 11 holds for 250 ms, counted up to and then no further.
                                // After that, a pending resume goes to mode 8 if the board is
                                // cleared, records previousMode from currentMode as it stands
                                // after that, and enters mode 5; without one, play returns to mode
                                // 1.
                                if (this.currentMode == 11) {
                                    if (modeTimer < 250) {
                                        modeTimer += 50;
                                    }
                                    if (modeTimer >= 250) {
                                        if (resumePending) {
                                            resumePending = false;
                                            modeTimer = 0;
                                            if (boardCleared) {
                                                setMode(8);
                                            }
                                            previousMode = this.currentMode;
                                            setMode(5);
                                            break;
                                        }
                                        setMode(1);
                                        needsRedraw = true;
                                    }
                                }
                                break;
                        }
                    }
                    // Tutorial tips: tutorialPending marks tips to show, tutorialDone those already shown
                    if (mode != 6 && this.tutorialPending != null) {
                        // tutorialTimer counts ms since a tip last showed. The 600 ms delays below
                        // take 12 frames, or less if key 14 is pressed.
                        tutorialTimer += 50;
                        int state = this.tutorialState;
                        int newState;
                        switch (state) {
                            case 0:
                            case 4:
                                {
                                    // States 0 and 4 scan tips in index order and stop right after
                                    // the first pending tip that is not done and shows. Tips 0, 2,
                                    // 5, 7, 14 and 16 show nothing and only enter a 600 ms wait
                                    // state. The others show their text, and some also enter wait
                                    // state 6 or 7.
                                    int padText = 0;
                                    char[][] padding = (char[][]) null;
                                    int shown = 0;
                                    int hasMessage = 0;
                                    int tip = 0;
                                    int textId = 0;
                                    int toCardTip = 0;
                                    int toBoardTip = 0;
                                    while (true) {
                                        int inRange;
                                        // The loop runs while the tip is below 32 and nothing has
                                        // shown yet.
                                        if (tip >= 32) {
                                            inRange = 0;
                                        } else {
                                            inRange = 1;
                                        }
                                        int notShown;
                                        if (shown == 0) {
                                            notShown = 1;
                                        } else {
                                            notShown = 0;
                                        }
                                        if ((inRange & notShown) == 0) {
                                            break;
                                        }
                                        if (!tutorialDone[tip] && this.tutorialPending[tip]) {
                                            switch (tip) {
                                                case 0:
                                                    shown = 1;
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 2;
                                                    break;
                                                case 1:
                                                    hasMessage = 1;
                                                    textId = 200;
                                                    break;
                                                case 2:
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 2;
                                                    shown = 1;
                                                    break;
                                                case 3:
                                                    textId = 201;
                                                    hasMessage = 1;
                                                    break;
                                                case 4:
                                                    hasMessage = 1;
                                                    textId = 202;
                                                    break;
                                                case 5:
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 3;
                                                    shown = 1;
                                                    break;
                                                case 6:
                                                    textId = 204;
                                                    hasMessage = 1;
                                                    break;
                                                case 7:
                                                    shown = 1;
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 3;
                                                    break;
                                                // Showing tip 8 sets invalidMoveTipShown, because
                                                // that tip is not marked done below.
                                                case 8:
                                                    textId = 203;
                                                    hasMessage = 1;
                                                    invalidMoveTipShown = true;
                                                    break;
                                                case 9:
                                                    hasMessage = 1;
                                                    textId = 205;
                                                    break;
                                                case 10:
                                                    textId = 206;
                                                    toCardTip = 1;
                                                    hasMessage = 1;
                                                    break;
                                                case 11:
                                                    hasMessage = 1;
                                                    toCardTip = 1;
                                                    textId = 208;
                                                    break;
                                                case 12:
                                                    toCardTip = 1;
                                                    textId = 207;
                                                    hasMessage = 1;
                                                    break;
                                                case 13:
                                                    textId = 213;
                                                    hasMessage = 1;
                                                    toCardTip = 1;
                                                    break;
                                                case 14:
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 5;
                                                    shown = 1;
                                                    break;
                                                case 15:
                                                    textId = 214;
                                                    hasMessage = 1;
                                                    break;
                                                case 16:
                                                    shown = 1;
                                                    tutorialDelay = 600;
                                                    this.tutorialState = 5;
                                                    break;
                                                case 17:
                                                    toBoardTip = 1;
                                                    textId = 209;
                                                    padText = 1;
                                                    hasMessage = 1;
                                                    break;
                                                case 18:
                                                    textId = 218;
                                                    padText = 1;
                                                    hasMessage = 1;
                                                    toBoardTip = 1;
                                                    break;
                                                case 19:
                                                    padText = 1;
                                                    toBoardTip = 1;
                                                    textId = 220;
                                                    hasMessage = 1;
                                                    break;
                                                case 20:
                                                    hasMessage = 1;
                                                    toBoardTip = 1;
                                                    textId = 219;
                                                    padText = 1;
                                                    break;
                                                case 21:
                                                    toBoardTip = 1;
                                                    textId = 223;
                                                    padText = 1;
                                                    hasMessage = 1;
                                                    break;
                                                case 22:
                                                    textId = 221;
                                                    hasMessage = 1;
                                                    toBoardTip = 1;
                                                    padText = 1;
                                                    break;
                                                case 23:
                                                    hasMessage = 1;
                                                    textId = 222;
                                                    padText = 1;
                                                    toBoardTip = 1;
                                                    break;
                                                case 24:
                                                    hasMessage = 1;
                                                    textId = 212;
                                                    break;
                                                case 25:
                                                    textId = 211;
                                                    hasMessage = 1;
                                                    break;
                                                case 26:
                                                    textId = 224;
                                                    hasMessage = 1;
                                                    break;
                                                case 27:
                                                    padText = 1;
                                                    textId = 210;
                                                    hasMessage = 1;
                                                    break;
                                                case 28:
                                                    hasMessage = 1;
                                                    textId = 225;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Since the loop stops right after a tip shows,
                                        // tutorialIndex keeps that tip for state 1. After a scan
                                        // that finds nothing, it is left at 31.
                                        this.tutorialIndex = tip;
                                        if (padText != 0) {
                                            // Blank lines that leave room for the card picture above the text
                                            int lineCount = Input.metrics[this.tutorialPanel.getLayout()[2] + 378 + 3] / (this.tutorialFont.getHeight() + 3) + 1;
                                            StringBuffer buffer = new StringBuffer();
                                            for (int n = 0; n < lineCount; n++) {
                                                buffer.append('\n');
                                            }
                                            char[] blank = buffer.toString().toCharArray();
                                            padding = new char[8][];
                                            for (int n = 0; n < 8; n++) {
                                                padding[n] = blank;
                                            }
                                        }
                                        if (hasMessage != 0) {
                                            showMessage(textId, tutorialTexts, 5, padding);
                                            shown = 1;
                                        }
                                        // Board-card tips wait in state 6 and card tips in state
                                        // 7, each for 600 ms, before the text box is read.
                                        if (toBoardTip != 0) {
                                            this.tutorialState = 6;
                                            tutorialDelay = 600;
                                        }
                                        if (toCardTip != 0) {
                                            this.tutorialState = 7;
                                            tutorialDelay = 600;
                                        }
                                        // A shown tip leaves the queue and is marked done, except
                                        // tip 8, and the tip timer restarts.
                                        if (shown != 0) {
                                            this.tutorialPending[tip] = false;
                                            if (tip != 8) {
                                                tutorialDone[tip] = true;
                                            }
                                            tutorialTimer = 0;
                                        }
                                        tip++;
                                    }
                                    // updateHelp runs only when the state still reads 0 after the
                                    // scan, and it receives the state this frame began in.
                                    if (this.tutorialState == 0) {
                                        updateHelp(state);
                                    }
                                    break;
                                }
                            case 1:
                                // Until the text is at its end and selectKey or key 14 is pressed,
                                // selectKey turns pages and the box updates.
                                if (!isKeyPressed(selectKey) && !isKeyPressed(14) || !isTextAtEnd()) {
                                    if (isKeyPressed(selectKey)) {
                                        nextTextPage();
                                    }
                                    updateTextBox();
                                    break;
                                }
                                // Closing a tip queues the tip that follows it and enters state 4:
                                // 1 leads to 2, 3 to 4, 6 to 7, 13 to 14, and 15 to 16. Board tips
                                // then go to state 6 and card tips to state 7 with index -1, which
                                // waits 600 ms before returning to 0.
                                if (!showingHints) {
                                    this.tutorialState = 0;
                                    closeTextBox();
                                    textBoxOpen = false;
                                    int followUp;
                                    boolean[] pending;
                                    if (this.tutorialIndex != 1) {
                                        if (this.tutorialIndex != 3) {
                                            if (this.tutorialIndex != 6) {
                                                if (this.tutorialIndex != 13) {
                                                    if (this.tutorialIndex == 15) {
                                                        followUp = 16;
                                                        pending = this.tutorialPending;
                                                        pending[followUp] = true;
                                                        this.tutorialState = 4;
                                                    }
                                                } else {
                                                    pending = this.tutorialPending;
                                                    followUp = 14;
                                                    pending[followUp] = true;
                                                    this.tutorialState = 4;
                                                }
                                            } else {
                                                followUp = 7;
                                                pending = this.tutorialPending;
                                                pending[followUp] = true;
                                                this.tutorialState = 4;
                                            }
                                        } else {
                                            followUp = 4;
                                            pending = this.tutorialPending;
                                            pending[followUp] = true;
                                            this.tutorialState = 4;
                                        }
                                    } else {
                                        pending = this.tutorialPending;
                                        followUp = 2;
                                        pending[followUp] = true;
                                        this.tutorialState = 4;
                                    }
                                    int index = this.tutorialIndex;
                                    if (index == 17 || index == 18 || index == 19 || index == 20 || index == 21 || index == 23) {
                                        this.tutorialIndex = -1;
                                        this.tutorialState = 6;
                                    }
                                    if (this.tutorialIndex != 10 && this.tutorialIndex != 12 && this.tutorialIndex != 13 && this.tutorialIndex != 11) {
                                        break;
                                    }
                                    newState = 7;
                                    this.tutorialIndex = -1;
                                    this.tutorialState = newState;
                                    break;
                                }
                                // In hint paging, each close moves on to the next hint page.
                                hintPage++;
                                closeTextBox();
                                textBoxOpen = false;
                                showHint();
                                break;
                            case 2:
                                // The wait after tip 0 or 2 queues tip 1 if it is not done.
                                // Otherwise, if tip 2 is done and tip 3 is not, it queues tip 3.
                                // So tip 0 leads through 1, 2 and 3 in turn.
                                if (tutorialTimer < tutorialDelay && !isKeyPressed(14)) {
                                    break;
                                }
                                this.tutorialState = 0;
                                if (tutorialDone[1]) {
                                    if (tutorialDone[2] && !tutorialDone[3]) {
                                        this.tutorialPending[3] = true;
                                        newState = 4;
                                        this.tutorialState = newState;
                                    }
                                    break;
                                }
                                newState = 4;
                                this.tutorialPending[1] = true;
                                this.tutorialState = newState;
                                break;
                            case 3:
                                // The wait after tip 5 or 7 just returns to scanning.
                                if (tutorialTimer < tutorialDelay && !isKeyPressed(14)) {
                                    break;
                                }
                                newState = 0;
                                this.tutorialState = newState;
                                break;
                            case 5:
                                // The wait after tip 14 or 16 queues tip 15 if it is not done,
                                // which chains 13, 14, 15 and 16.
                                if (tutorialTimer < tutorialDelay && !isKeyPressed(14)) {
                                    break;
                                }
                                this.tutorialState = 0;
                                if (!tutorialDone[15]) {
                                    this.tutorialPending[15] = true;
                                    newState = 4;
                                    this.tutorialState = newState;
                                }
                                break;
                            case 6:
                            case 7:
                                // After the delay, a tip index still set sends the machine to
                                // state 1 to read its text. An index of -1, set after a close,
                                // ends the wait at state 0.
                                if (tutorialTimer < tutorialDelay && !isKeyPressed(14)) {
                                    break;
                                }
                                if (this.tutorialIndex != -1) {
                                    newState = 1;
                                    this.tutorialState = newState;
                                    break;
                                }
                                newState = 0;
                                this.tutorialState = newState;
                                break;
                            default:
                                break;
                        }
                    }
                    // Soft key commands for the current mode
                    if (!commandsFrozen) {
                        MenuScreen screen = this;
                        Object right = screen.backCommand;
                        Object left = null;
                        // While a tip is active, the left key is always menu. In mode 1, undo is
                        // offered only when there is history or a slot choice is open, undos
                        // remain, and the board is not cleared. Modes 0, 4, 8, 9 and 12 offer
                        // menu; mode 10 offers yes and no; mode 5 offers menu only for dialog type
                        // 7.
                        if (this.tutorialState == 0) {
                            int commandMode = this.currentMode;
                            if (commandMode != 8) {
                                if (commandMode == 1) {
                                    if (historySize <= 0 && cursorMode != 2 || undosLeft <= 0 || boardCleared) {
                                        left = null;
                                    } else {
                                        left = screen.undoCommand;
                                    }
                                } else if (commandMode != 5) {
                                    if (commandMode != 9 && commandMode != 0 && commandMode != 12 && commandMode != 4) {
                                        if (commandMode == 10) {
                                            left = screen.yesCommand;
                                            right = screen.noCommand;
                                        }
                                    } else {
                                        left = screen.menuCommand;
                                    }
                                } else if (super.dialogType == 7) {
                                    left = screen.menuCommand;
                                } else {
                                    left = null;
                                }
                            } else {
                                left = screen.menuCommand;
                            }
                        } else {
                            left = screen.menuCommand;
                        }
                        // A soft key area is redrawn only when its command changes, and only once
                        // the dirty lists exist.
                        if (super.leftCommand != left) {
                            super.leftCommand = left;
                            if (dirtyX != null) {
                                invalidate(0, super.screenHeight - getSoftKeyHeight(), getSoftKeyWidth(), getSoftKeyHeight());
                            }
                        }
                        if (super.rightCommand != right) {
                            super.rightCommand = right;
                            if (dirtyX != null) {
                                invalidate(super.screenWidth - getSoftKeyWidth(), super.screenHeight - getSoftKeyHeight(), getSoftKeyWidth(), getSoftKeyHeight());
                            }
                        }
                    }
                    break;
                }
                // Back key or pause request: the request is cleared and screen 7 is shown.
                pauseRequested = false;
                showScreen(7);
                break;
            // More loading waits: 10 leads to 9, 11 to 8, 14 to 13, 15 to 12, and 17 to 5.
            case 10:
                if (getLoadProgress() == -4096) {
                    nextScreen = 9;
                    setScreenState(nextScreen);
                }
                break;
            case 11:
                if (getLoadProgress() == -4096) {
                    nextScreen = 8;
                    setScreenState(nextScreen);
                }
                break;
            case 14:
                if (getLoadProgress() == -4096) {
                    nextScreen = 13;
                    setScreenState(nextScreen);
                }
                break;
            case 15:
                if (getLoadProgress() == -4096) {
                    nextScreen = 12;
                    setScreenState(nextScreen);
                }
                break;
            case 17:
                if (getLoadProgress() == -4096) {
                    nextScreen = 5;
                    setScreenState(nextScreen);
                }
                break;
            default:
                break;
        }
        // The menu animation advances on menu screens 5, 7, 9 and 13.
        switch (screenState) {
            case 5:
            case 7:
            case 9:
            case 13:
                menuAnim.tick();
                break;
            default:
                break;
        }
        // On screens 5 and 7 the title animation plays to its end, then restarts once titleTimer
        // passes 3000 (3050 ms, the 61st frame after it finished).
        switch (screenState) {
            case 5:
            case 7:
                titleAnim.tick();
                if (titleAnim.finished) {
                    titleTimer += 50;
                    if (titleTimer > 3000) {
                        titleAnim.play(0, 0, 0, true);
                        titleTimer = 0;
                    }
                }
                break;
            default:
                break;
        }
    }
}

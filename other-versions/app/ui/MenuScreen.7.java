/*
 * Runs a card game board screen. drawBoard paints each board card by its cardState code and then
 * the card moving in animation slot 0. playCard and drawFromStock push an entry onto the undo ring
 * and start the move into the hand, and undoMove consumes one entry. updateTimers advances eight
 * timers, and an expired timer deals cards, finishes or reverses an undo, steps the tick counter,
 * collapses extra hand slots or places the cursor. Card positions, hand slots, animation slots and
 * undo entries live in parallel arrays that all of these methods share, indexed by card, slot or
 * undoIndex.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameBase implements Runnable {
    private byte[] handSlotY;
    private short[] handCards;
    private int stockX;
    private int stockY;
    private int scaleXNum;
    private int scaleXDen;
    private int boardX;
    private int gameState;
    private int score;
    /**
     * Board positions are in board units, which are turned into pixels as origin plus value times
     * scaleXNum/scaleXDen, or scaleYNum/scaleYDen for the vertical.
     */
    private byte[] cardX;
    private byte[] cardY;
    private byte[] cardFace;
    private byte[] cardSuit;
    /**
     * State codes as the code uses them: 0 and 3 are not drawn on the board (0 is set when a card
     * returns to the stock, 3 when it is drawn into the hand), 1 is a face card, 2 is drawn with
     * drawFreeCard, and 4 marks a card covered again during undo.
     */
    private byte[] cardState;
    private int cardCount;
    private boolean effect21Active;
    private boolean effect19Active;
    private boolean effect20Active;
    private int streakMarker;
    private int scaleYNum;
    private int tickCounter;
    private int stockRemaining;
    private boolean stockEmpty;
    private int handCount;
    private int nextStockCard;
    private int lastUndoneCard;
    private byte[] handSlotX;
    private int animSlotCount;
    private int streakCount;
    private int handSlots;
    private int scaleYDen;
    // Undo history is a ring buffer of 10 entries
    private int undoIndex;
    /**
     * undosLeft is the budget of undos still allowed, and undoDepth counts the entries that can
     * still be popped; undoMove needs both to be above zero.
     */
    private int undosLeft;
    private int undoDepth;
    private int[] undoRoundValue;
    private int[] undoScore;
    /**
     * Animation slots are parallel arrays; an animCard of -1 marks an idle slot, and the scans
     * check 10 slots.
     */
    private int[] animStartX;
    private int[] animStartY;
    private int[] animEndX;
    private int[] animEndY;
    private int[] animTime;
    private int[] animCard;
    private int[] animDuration;
    private int selectedSlot;
    private int previousSlot;
    private int lastPlayedCard;
    private int dealIndex;
    /**
     * Timer states: 1 is running, 3 has expired and waits for its action, and 2 is stopped.
     */
    private int[] timerState;
    private int[] timerElapsed;
    private int[] timerLimit;
    private MenuItem effect;
    private MenuItem cursorEffect;
    // -9 while no card is under the cursor
    private int cursorCard;
    private boolean cursorActive;
    private int boardY;
    private boolean autoDealMode;
    private short[] undoCard;
    private int[] undoType;
    private short[][] undoHand;
    private byte[] undoSlot;
    private byte[] undoHandCount;
    private int[] undoStreakCount;
    private boolean[] undoEffect21;
    private boolean[] undoEffect19;
    private boolean[] undoEffect20;
    private byte[] undoStreakMarker;
    private int[] undoCounter;
    private boolean[] achievementPending;
    private boolean[] achievementEarned;
    private boolean tickSkipDisabled;
    private boolean undoUsed;
    public boolean achievementsEnabled;
    public int levelIndex;
    public int roundValue;
    public boolean featureEnabled;
    public boolean featureUnlocked;
    public boolean featureShown;

    /**
     * Called in two passes. The normal pass draws state 1 and state 2 cards. The overlay pass
     * draws state 4 cards and the highlighted cursor card. Worked scaling: cardX 14 with scaleXNum
     * 3 and scaleXDen 2 puts the card at originX plus 21, with integer division truncating.
     */
    public final void drawBoard(Graphics graphics, int originX, int originY, int skipCard, boolean showCursor, boolean overlayPass) {
        for (int card = 0; card < cardCount; card++) {
            if (card != skipCard) {
                switch (cardState[card]) {
                    case 0:
                    case 3:
                        break;
                    case 1:
                        {
                            // The overlay pass only draws the card under the cursor
                            if (overlayPass && (!showCursor || card != cursorCard)) {
                                break;
                            }
                            int x = originX + cardX[card] * scaleXNum / scaleXDen;
                            int y = originY + cardY[card] * scaleYNum / scaleYDen;
                            byte face = cardFace[card];
                            byte suit = cardSuit[card];
                            boolean highlighted = showCursor && card == cursorCard;
                            drawCard(graphics, x, y, face, suit, false, highlighted, false, false);
                            break;
                        }
                    case 2:
                        if (!overlayPass) {
                            drawFreeCard(graphics, originX + cardX[card] * scaleXNum / scaleXDen, originY + cardY[card] * scaleYNum / scaleYDen);
                        }
                        break;
                    case 4:
                        if (overlayPass) {
                            drawPickedCard(graphics, originX + cardX[card] * scaleXNum / scaleXDen, originY + cardY[card] * scaleYNum / scaleYDen);
                        }
                        break;
                    default:
                        System.out.println("unknown/unhandled cardState");
                        break;
                }
            }
        }
        // The loop skips skipCard, while this block draws animCard[0], so the two match only when
        // the caller passes the card held in slot 0. Example: start 0, end 40, time 80 and
        // duration 160 give 0 + 80*40/160 = 20. animDuration[0] must be non-zero.
        if (skipCard >= 0) {
            // Draw the card that is moving in the first animation slot
            int card = animCard[0];
            int x = animStartX[0] + animTime[0] * (animEndX[0] - animStartX[0]) / animDuration[0];
            int y = animStartY[0] + animTime[0] * (animEndY[0] - animStartY[0]) / animDuration[0];
            // The card-sized rectangle at the interpolated position is marked for repaint before
            // the card is drawn there.
            repaintArea(originX + x * scaleXNum / scaleXDen, originY + y * scaleYNum / scaleYDen, cardWidth(), cardHeight());
            drawCard(graphics, originX + x * scaleXNum / scaleXDen, originY + y * scaleYNum / scaleYDen, cardFace[card], cardSuit[card], false, false, false, false);
        }
    }

    /**
     * The counters are decremented before the entry at undoIndex is read, and undoIndex itself is
     * left unchanged. Timer 2 later reads that same entry. An unknown entry type still uses up one
     * undo but returns before setState(3).
     */
    private void undoMove() {
        if (undosLeft > 0 && undoDepth > 0) {
            playSound(5, 1);
            undoUsed = true;
            undosLeft--;
            undoDepth--;
            switch (undoType[undoIndex]) {
                case 0:
                    {
                        // Put the drawn card back onto the stock
                        short card = undoCard[undoIndex];
                        setCardState(card, (byte) 0);
                        // Hand slot 0 is restored from the entry's saved slot-0 value, and the
                        // card animates from hand slot 0 back to the stock with kind 3 over 30.
                        setHandCard(0, undoHand[undoIndex][0]);
                        startAnimation(0, handSlotX[0], handSlotY[0], stockX, stockY, card, 3, 30);
                        effect.start(2, 3, 6, true);
                        break;
                    }
                case 1:
                    {
                        // Cover again the cards that the played card lay on
                        short card = undoCard[undoIndex];
                        // A card covers 7 by 10 board units. Every lower-indexed card that
                        // overlaps it and is face up (state 1) becomes state 4. Example: a card at
                        // (20,30) spans x 20..27 and y 30..40, so an earlier card at (24,36)
                        // overlaps it.
                        byte left = cardX[card];
                        byte top = cardY[card];
                        int bottom = top + 10;
                        int right = left + 7;
                        boolean covered = false;
                        for (int other = card - 1; other >= 0; other--) {
                            if (rectsOverlap(left, right, top, bottom, cardX[other], cardY[other], 7, 10) && cardState[other] == 1) {
                                setCardState(other, (byte) 4);
                                covered = true;
                            }
                        }
                        if (covered) {
                            effect.start(2, 3, 6, true);
                        }
                        // Arming timer 2 with limit 100 lets the cover effect run before timer 2
                        // restores the hand and sends the card back to the board.
                        timerState[2] = 1;
                        timerLimit[2] = 100;
                        lastUndoneCard = card;
                        break;
                    }
                default:
                    return;
            }
            setState(3);
        }
    }

    /**
     * Pushes a type 1 undo entry and snapshots everything a later undo needs, then applies the
     * card's face effect. The index is advanced before writing, so from 0 the first entry goes to
     * 1, and from 9 it wraps to 0.
     */
    private final void playCard(int card, int slot) {
        undoIndex++;
        undoDepth++;
        if (undoIndex > 9) {
            undoIndex = 0;
        }
        undoCard[undoIndex] = (short) card;
        undoType[undoIndex] = 1;
        undoSlot[undoIndex] = (byte) slot;
        // Only the first handCount hand cards are copied; undoHandCount records how many, so timer
        // 2 restores exactly that many.
        for (int i = 0; i < handCount; i++) {
            undoHand[undoIndex][i] = handCards[i];
        }
        // The effect flags are saved before the face switch below changes them, so an undo brings
        // back the values from before this play.
        undoEffect21[undoIndex] = effect21Active;
        undoEffect19[undoIndex] = effect19Active;
        undoEffect20[undoIndex] = effect20Active;
        undoRoundValue[undoIndex] = roundValue;
        undoScore[undoIndex] = score;
        undoCounter[undoIndex] = super.turnCounter;
        undoStreakCount[undoIndex] = streakCount;
        undoHandCount[undoIndex] = (byte) handCount;
        byte face = cardFace[card];
        // Faces 15, 16 and 17 add 3, 5 and 7 both to score and through addScore. Faces 19, 20 and
        // 21 each set one flag, and face 22 clears all three. Faces 13, 14 and 18 change nothing
        // here.
        if (face >= 13) {
            switch (face) {
                case 15:
                    score += 3;
                    addScore(3);
                    break;
                case 16:
                    score += 5;
                    addScore(5);
                    break;
                case 17:
                    score += 7;
                    addScore(7);
                    break;
                case 19:
                    effect19Active = true;
                    break;
                case 20:
                    effect20Active = true;
                    break;
                case 21:
                    effect21Active = true;
                    break;
                case 22:
                    effect21Active = false;
                    effect19Active = false;
                    effect20Active = false;
                    break;
                default:
                    break;
            }
        }
        undoStreakMarker[undoIndex] = (byte) streakMarker;
        selectedSlot = slot;
        previousSlot = slot;
        // A face-18 card goes to a new slot at index handCount, one past the last used hand slot.
        // This is the slot that timer 2 drops again when undoing it.
        if (face == 18) {
            selectedSlot = handCount;
            previousSlot = slot;
        }
        // Kind 1 animation over 160 from the card's board position to the target hand slot.
        startAnimation(0, cardX[card], cardY[card], handSlotX[selectedSlot], handSlotY[selectedSlot], card, 1, 160);
        lastPlayedCard = card;
        setState(3);
    }

    /**
     * Moves the next stock card into a hand slot (state 3). It does nothing once the stock is
     * empty.
     */
    private final void drawFromStock(int slot, boolean silent) {
        if (!stockEmpty) {
            setCardState(nextStockCard, (byte) 3);
            // No undo entry is recorded while gameState is 0 or 3, so draws made then cannot be
            // undone. Only the replaced card of this one slot is saved.
            if (gameState != 0 && gameState != 3) {
                undoIndex++;
                undoDepth++;
                if (undoIndex > 9) {
                    undoIndex = 0;
                }
                undoCard[undoIndex] = (short) nextStockCard;
                undoType[undoIndex] = 0;
                undoSlot[undoIndex] = (byte) slot;
                undoHand[undoIndex][slot] = handCards[slot];
                undoStreakMarker[undoIndex] = (byte) streakMarker;
                undoCounter[undoIndex] = super.turnCounter;
                undoScore[undoIndex] = score;
            }
            // nextStockCard advances only after the entry has recorded it, so the animation below
            // uses nextStockCard - 1 for the card just drawn.
            nextStockCard++;
            stockRemaining--;
            // The stock area spans two card widths to the left of the stock position, and it is
            // repainted so the lowered stock count shows.
            repaintArea(boardX + stockX * scaleXNum / scaleXDen - 2 * cardWidth(), boardY + stockY * scaleYNum / scaleYDen, 2 * cardWidth(), cardHeight());
            // Drawing from the stock ends any streak. The marker is reset to -128, the lowest byte
            // value.
            stockEmpty = stockRemaining == 0;
            streakCount = 0;
            streakMarker = -128;
            if (!silent) {
                // The duration grows with the slot: slot 0 takes 30 and slot 2 takes 90.
                startAnimation(0, stockX, stockY, handSlotX[slot], handSlotY[slot], nextStockCard - 1, 2, 30 * (slot + 1));
                selectedSlot = slot;
                effect.start(6, 0, 0, true);
            }
            int nextState;
            // Auto-deal mode continues in state 12, and manual play in state 3.
            if (!autoDealMode) {
                nextState = 3;
            } else {
                nextState = 12;
            }
            setState(nextState);
        }
    }

    /**
     * Each call runs two phases per timer. A running timer gains delta and becomes 3 once it
     * reaches its limit; for example, with limit 100 and delta 40 it expires on the third call at
     * 120. An expired timer is set to 2 and its action runs. The action may set it back to 1 to
     * rearm it, or to 3 to retry on the next call without waiting.
     */
    private void updateTimers(int delta) {
        for (int timer = 0; timer < 8; timer++) {
            switch (timerState[timer]) {
                case 1:
                    // Timer 7 only runs in state 1
                    if (timer == 7 && gameState != 1) {
                        break;
                    }
                    timerElapsed[timer] += delta;
                    if (timerElapsed[timer] >= timerLimit[timer]) {
                        timerState[timer] = 3;
                    }
                    break;
                default:
                    break;
            }
            if (timerState[timer] == 3) {
                timerState[timer] = 2;
                switch (timer) {
                    case 0:
                        {
                            // Deal the next card onto the board
                            if (dealIndex != cardCount) {
                                int freeSlot = 0;
                                boolean found = false;
                                for (int slot = 0; slot < 10 && !found; slot++) {
                                    if (animCard[slot] == -1) {
                                        found = true;
                                        freeSlot = slot;
                                    }
                                }
                                if (found) {
                                    playSound(6, 0);
                                    startAnimation(freeSlot, stockX, stockY, cardX[dealIndex], cardY[dealIndex], dealIndex, 0, 225);
                                    dealIndex++;
                                    nextStockCard++;
                                    stockRemaining--;
                                    repaintArea(boardX + stockX * scaleXNum / scaleXDen - 2 * cardWidth(), boardY + stockY * scaleYNum / scaleYDen, 2 * cardWidth(), cardHeight());
                                }
                                if (found) {
                                    timerElapsed[timer] = 0;
                                    timerState[timer] = 1;
                                } else {
                                    timerState[timer] = 3;
                                }
                                break;
                            }
                            // Once all cards are dealt, the timer waits until all 10 animation
                            // slots are idle before filling the hand.
                            boolean allIdle = true;
                            for (int slot = 0; slot < 10 && allIdle; slot++) {
                                if (animCard[slot] != -1) {
                                    allIdle = false;
                                }
                            }
                            boolean drawn = false;
                            if (allIdle) {
                                // Fill the first hand slot that still needs a card
                                for (int slot = 0; slot < this.handSlots && !drawn; slot++) {
                                    // A slot needs a card when it is empty (-1) or its card is no
                                    // longer in the hand state. At most one slot is filled per
                                    // expiry. When none needs filling, the game moves to state 4
                                    // in auto-deal mode and otherwise to state 2.
                                    if (handCards[slot] == -1 || cardState[handCards[slot]] != 3) {
                                        drawn = true;
                                        drawFromStock(slot, false);
                                    }
                                }
                                if (!drawn) {
                                    timerState[timer] = 2;
                                    if (autoDealMode) {
                                        setState(4);
                                        break;
                                    }
                                    setState(2);
                                }
                                break;
                            }
                            // Animations are still running, so the timer retries on the next call.
                            timerState[timer] = 3;
                            break;
                        }
                    // The effect advances one step per expiry. When it finishes, state 4 cards
                    // return to state 1. The cleared check reads each card before that reset, so
                    // cards restored in this pass do not block it. A cleared board marks
                    // achievement 0 on level 0, or achievement 26 on level 24, as pending.
                    case 1:
                        effect.update();
                        if (effect.finished) {
                            boolean boardCleared = true;
                            for (int card = 0; card < cardCount; card++) {
                                if (cardState[card] == 1) {
                                    boardCleared = false;
                                }
                                if (cardState[card] == 4) {
                                    setCardState(card, (byte) 1);
                                }
                            }
                            if (boardCleared && this.achievementsEnabled && levelIndex == 0 && !achievementEarned[0]) {
                                achievementPending[0] = true;
                            }
                            if (boardCleared && this.achievementsEnabled && levelIndex == 24 && !achievementEarned[26]) {
                                achievementPending[26] = true;
                            }
                            setState(1);
                            break;
                        }
                        // The effect is not finished yet, so the timer is rearmed from zero for
                        // the next step.
                        timerState[1] = 1;
                        timerElapsed[1] = 0;
                        break;
                    // After the cover effect, state 4 cards become state 2, the saved hand is
                    // restored, and the played card animates from its hand slot back to its board
                    // position (kind 4, duration 160).
                    case 2:
                        effect.update();
                        if (effect.finished) {
                            for (int card = 0; card < cardCount; card++) {
                                if (cardState[card] == 4) {
                                    setCardState(card, (byte) 2);
                                }
                            }
                            short card = undoCard[undoIndex];
                            int slot = undoSlot[undoIndex];
                            for (int i = 0; i < undoHandCount[undoIndex]; i++) {
                                setHandCard(i, undoHand[undoIndex][i]);
                            }
                            if (cardFace[card] == 18) {
                                slot = handCount - 1;
                                // A face-18 play added a hand slot. The card returns from that
                                // last slot, which is repainted and dropped.
                                repaintArea(boardX + handSlotX[handCount - 1] * scaleXNum / scaleXDen, boardY + handSlotY[handCount - 1] * scaleYNum / scaleYDen, cardWidth(), cardHeight());
                                handCount--;
                            }
                            startAnimation(0, handSlotX[slot], handSlotY[slot], cardX[card], cardY[card], card, 4, 160);
                            break;
                        }
                        timerState[2] = 1;
                        timerElapsed[2] = 0;
                        break;
                    case 3:
                        {
                            // The counter normally rises by 1. At 6 it jumps by 2 unless
                            // tickSkipDisabled is set, so the sequence runs 5, 6, 8 and skips 7.
                            int step;
                            if (!tickSkipDisabled && this.tickCounter == 6) {
                                step = 2;
                            } else {
                                step = 1;
                            }
                            this.tickCounter = this.tickCounter + step;
                            timerState[3] = 1;
                            timerElapsed[3] = 0;
                            break;
                        }
                    // Timer 4 only switches the game to state 4.
                    case 4:
                        setState(4);
                        break;
                    case 5:
                        {
                            // Move the extra hand cards back, the selected one last
                            int target = 0;
                            for (int slot = this.handSlots; slot < handCount; slot++) {
                                if (slot != selectedSlot) {
                                    short card = handCards[slot];
                                    startAnimation(target, handSlotX[slot], handSlotY[slot], handSlotX[0], handSlotY[0], card, 5, 160);
                                    target++;
                                }
                            }
                            short card = handCards[selectedSlot];
                            startAnimation(target, handSlotX[selectedSlot], handSlotY[selectedSlot], handSlotX[0], handSlotY[0], card, 5, 160);
                            // Every hand slot is repainted before handCount shrinks, so the
                            // cleared extra slots are redrawn.
                            for (int slot = 0; slot < handCount; slot++) {
                                repaintArea(boardX + handSlotX[slot] * scaleXNum / scaleXDen, boardY + handSlotY[slot] * scaleYNum / scaleYDen, cardWidth(), cardHeight());
                            }
                            handCount = this.handSlots;
                            // Timer 6 is armed with limit 1, so it expires on the next call with a
                            // positive delta and then polls until the collapse animations end.
                            timerElapsed[6] = 0;
                            timerLimit[6] = 1;
                            timerState[6] = 1;
                            break;
                        }
                    case 6:
                        {
                            // The collapse is finished when every busy animation slot has reached
                            // its duration. Then the first animSlotCount slots are freed, the
                            // selected card becomes hand slot 0, and the game moves to state 2.
                            // Otherwise the timer retries on the next call.
                            boolean finished = true;
                            for (int slot = 0; slot < 10 && finished; slot++) {
                                if (animCard[slot] != -1 && animTime[slot] < animDuration[slot]) {
                                    finished = false;
                                }
                            }
                            if (finished) {
                                for (int slot = 0; slot < animSlotCount; slot++) {
                                    animCard[slot] = -1;
                                }
                                setHandCard(0, handCards[selectedSlot]);
                                setState(2);
                                break;
                            }
                            timerState[timer] = 3;
                            break;
                        }
                    // Scans the cards in index order for the first face-up card that isPlayable
                    // accepts. If none qualifies, cursorCard stays -9, and the cursor effect
                    // starts either way.
                    case 7:
                        {
                            // Place the cursor on the first playable card
                            cursorActive = true;
                            cursorCard = -9;
                            for (int card = 0; card < cardCount && cursorCard == -9; card++) {
                                if (cardState[card] == 1 && isPlayable(card)) {
                                    cursorCard = card;
                                }
                            }
                            cursorEffect.start(9, 0, 0, true);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }
}

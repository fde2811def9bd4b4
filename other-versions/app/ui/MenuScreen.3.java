/*
 * Draws cards from two sprite sheets, moves a selection cursor between face-up cards and a stock
 * position, scores each step, and writes and reads its state on data streams. Cards are held in
 * parallel arrays (cardX, cardY, cardKind, cardSuit, cardState) indexed by card number, and
 * handCards entries index those same arrays. chooseTarget picks the next card or the stock by
 * direction, and recordStep scores one step. Both set pendingAwards entries only while boardReady
 * holds and the matching earnedAwards entry is false. save and load must keep the same field
 * order, since load reads back exactly the sequence save writes.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameBase implements Runnable {
    /**
     * Static, so every instance shares it: chooseTarget sets 0 when a card is chosen and 1 when
     * the stock position wins.
     */
    private static int cursorMode;

    public int level;
    public int[] scores;
    public boolean[] completed;
    public int cursorLimit;
    public boolean visible;
    public boolean active;
    public int[] answerScores;
    public char[][] labels;
    public boolean boardReady;
    public Input altRenderer;
    public char[] inputBuffer;
    public boolean[] flags;
    public int[] codes;
    public char[][] codeNames;
    public Input sprites;
    public int anchorY;
    public int state;
    public boolean dirty;
    public int bestIndex;
    public boolean dirtyLayout;
    public boolean dirtyPaint;
    /**
     * Entries are card indices into the card arrays, with -1 for an empty slot; recordStep indexes
     * this array by its playerIdx argument.
     */
    private short[] handCards;
    private int stockX;
    private int stockY;
    private int hintCount;
    private int comboCount;
    /**
     * The card arrays are parallel and only the first cardCount entries are scanned; cardState 1
     * marks the cards chooseTarget may pick.
     */
    private byte[] cardX;
    private byte[] cardY;
    private byte[] cardKind;
    private byte[] cardSuit;
    private byte[] cardState;
    private int cardCount;
    /**
     * While this holds -128, a step never counts as a repeat; recordStep then stores the step's
     * playerIdx here.
     */
    private int lastKey;
    private boolean finished;
    private int handSize;
    private int chosenIndex;
    /**
     * Number of consecutive recordStep calls with the same playerIdx, minus one; hintCount keeps
     * its highest value.
     */
    private int moveScore;
    private byte[] history;
    private int historyIndex;
    private Input cardSpriteC;
    private boolean dropping;
    /**
     * Rectangle that draw tests each card cell against when culling is on.
     */
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int drawCount;
    /**
     * Indices 9, 10, 12 and 13 are set here, each only while the same index of earnedAwards is
     * false.
     */
    private boolean[] pendingAwards;
    private boolean[] earnedAwards;

    /**
     * Picks a sheet and frame from suit, kind and variant, draws a background frame and then the
     * card frame, and adds optional outline and highlight layers; force draws even when culling
     * would skip the cell.
     */
    public final void draw(Graphics g, int x, int y, int kind, int suit, boolean isOutline, boolean isHighlighted, boolean isEnlarged, boolean force) {
        // Culling applies only when dirty is false and state is 0; otherwise the local visible is
        // true and every call draws.
        boolean cull = !this.dirty && this.state == 0;
        boolean visible = cull ? segmentOverlaps(this.clipLeft, this.clipRight, this.clipTop, this.clipBottom, x, y, getGridSpanX(), getGridSpanY()) : true;
        if (visible || force) {
            int i;
            // 0 draws from the main sheet, 1 from the alternate sheet
            int drawIndex = 0;
            int frameIndex = 0;
            // Suit 10 draws from the alternate sheet using kinds 13 to 22. Values 0 to 9 pick
            // a main-sheet block at 1 + 18 * suit. Any other suit leaves the base at 0.
            if (suit != 10) {
                switch (suit) {
                case 0:
                    frameIndex = 1;
                    break;
                case 1:
                    frameIndex = 19;
                    break;
                case 2:
                    frameIndex = 37;
                    break;
                case 3:
                    frameIndex = 55;
                    break;
                case 4:
                    frameIndex = 73;
                    break;
                case 5:
                    frameIndex = 91;
                    break;
                case 6:
                    frameIndex = 109;
                    break;
                case 7:
                    frameIndex = 127;
                    break;
                case 8:
                    frameIndex = 145;
                    break;
                case 9:
                    frameIndex = 163;
                    break;
                }
                // After this step the default kinds fill base+1 to base+13 and the variant frames
                // fill base+14 to base+17, so each 18-frame block uses 17 frames.
                frameIndex++;
                // Kinds 1 to 9 add 13 - kind, so suit 2 with kind 1 gives 37 + 1 + 12 = 50.
                // A kind outside 0 to 12 keeps the block base.
                switch (kind) {
                case 0:
                    frameIndex += 0;
                    break;
                case 1:
                    frameIndex += 12;
                    break;
                case 2:
                    frameIndex += 11;
                    break;
                case 3:
                    frameIndex += 10;
                    break;
                case 4:
                    frameIndex += 9;
                    break;
                case 5:
                    frameIndex += 8;
                    break;
                case 6:
                    frameIndex += 7;
                    break;
                case 7:
                    frameIndex += 6;
                    break;
                case 8:
                    frameIndex += 5;
                    break;
                case 9:
                    frameIndex += 4;
                    break;
                case 10:
                    // Suit 0, kind 10, variant 3 gives 1 + 1 + 16 = 18, the last frame before suit
                    // 1's block starts at 19.
                    if (variant == 1) {
                        frameIndex += 15;
                    } else if (variant == 3) {
                        frameIndex += 16;
                    } else {
                        frameIndex += 3;
                    }
                    break;
                case 11:
                    if (variant == 1 || variant == 3) {
                        frameIndex += 14;
                    } else {
                        frameIndex += 2;
                    }
                    break;
                case 12:
                    if (variant == 1) {
                        frameIndex += 13;
                    } else {
                        frameIndex++;
                    }
                    break;
                }
            } else {
                // Each variant uses its own run of alternate-sheet frames: the default runs 1 to
                // 10, variant 1 runs 21 to 30, variant 2 runs 32 to 41 and variant 4 runs 43 to
                // 52. A kind outside 13 to 22 leaves drawIndex 0 and frameIndex 0.
                switch (kind) {
                // The run is not in kind order: kind 14 takes the run's last frame, 21 and 20 take
                // the fifth and sixth, and 18 and 19 the seventh and eighth.
                case 13:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 21;
                    } else if (variant == 4) {
                        frameIndex = 43;
                    } else if (variant == 2) {
                        frameIndex = 32;
                    } else {
                        frameIndex = 1;
                    }
                    break;
                case 14:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 30;
                    } else if (variant == 4) {
                        frameIndex = 52;
                    } else if (variant == 2) {
                        frameIndex = 41;
                    } else {
                        frameIndex = 10;
                    }
                    break;
                case 15:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 22;
                    } else if (variant == 4) {
                        frameIndex = 44;
                    } else if (variant == 2) {
                        frameIndex = 33;
                    } else {
                        frameIndex = 2;
                    }
                    break;
                case 16:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 23;
                    } else if (variant == 4) {
                        frameIndex = 45;
                    } else if (variant == 2) {
                        frameIndex = 34;
                    } else {
                        frameIndex = 3;
                    }
                    break;
                case 17:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 24;
                    } else if (variant == 4) {
                        frameIndex = 46;
                    } else if (variant == 2) {
                        frameIndex = 35;
                    } else {
                        frameIndex = 4;
                    }
                    break;
                case 18:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 27;
                    } else if (variant == 4) {
                        frameIndex = 49;
                    } else if (variant == 2) {
                        frameIndex = 38;
                    } else {
                        frameIndex = 7;
                    }
                    break;
                case 19:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 28;
                    } else if (variant == 4) {
                        frameIndex = 50;
                    } else if (variant == 2) {
                        frameIndex = 39;
                    } else {
                        frameIndex = 8;
                    }
                    break;
                case 20:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 26;
                    } else if (variant == 4) {
                        frameIndex = 48;
                    } else if (variant == 2) {
                        frameIndex = 37;
                    } else {
                        frameIndex = 6;
                    }
                    break;
                case 21:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 25;
                    } else if (variant == 4) {
                        frameIndex = 47;
                    } else if (variant == 2) {
                        frameIndex = 36;
                    } else {
                        frameIndex = 5;
                    }
                    break;
                case 22:
                    drawIndex = 1;
                    if (variant == 1) {
                        frameIndex = 29;
                    } else if (variant == 4) {
                        frameIndex = 51;
                    } else if (variant == 2) {
                        frameIndex = 40;
                    } else {
                        frameIndex = 9;
                    }
                    break;
                }
            }
            if (isEnlarged) {
                // fixed-point scale factor, centred on the cell
                i = Input.fixedDiv(Input.toFixed(Input.scaleTable[this.sprites.getSpriteInfo()[2] + 1806 + 3]), Input.toFixed(getGridSpanY()));
                // The scale i is the table value divided by the cell height, so scaledH equals
                // that table value and scaledW keeps the cell's aspect.
                int scaledW = Input.fromFixed(Input.fixedMul(Input.toFixed(getGridSpanX()), i));
                int scaledH = Input.fromFixed(Input.fixedMul(Input.toFixed(getGridSpanY()), i));
                // Half the growth on each side: a 20-wide cell scaled to 30 gives 15 - 10 = 5, so
                // drawing at x - 5 centres the larger card on the cell.
                int glowW = (scaledW / 2) - (getGridSpanX() / 2);
                int glowH = (scaledH / 2) - (getGridSpanY() / 2);
                if (drawIndex == 0) {
                    // The background frame is drawn unscaled at the shifted position, and only the
                    // card frame takes the scale i.
                    this.sprites.drawFrame(g, 258, -1, x - glowW, y - glowH);
                    this.sprites.drawFrame(g, frameIndex, frameIndex, x - glowW, y - glowH, i);
                } else {
                    this.altRenderer.drawFrame(g, 53, -1, x - glowW, y - glowH);
                    this.altRenderer.drawFrame(g, frameIndex, frameIndex, x - glowW, y - glowH, i);
                }
                // The scaled rectangle is passed on, because the enlarged card covers more than
                // its cell.
                enqueueMove(x - glowW, y - glowH, scaledW, scaledH);
            } else if (drawIndex == 0) {
                // Unscaled cards use background frame 0 on the main sheet and 54 on the alternate
                // sheet.
                this.sprites.drawFrame(g, 0, -1, x, y);
                this.sprites.drawFrame(g, frameIndex, frameIndex, x, y);
            } else {
                this.altRenderer.drawFrame(g, 54, -1, x, y);
                this.altRenderer.drawFrame(g, frameIndex, frameIndex, x, y);
            }
            // The outline always comes from the main sheet at the unscaled cell, even for
            // alternate-sheet or enlarged cards.
            if (isOutline) {
                i = 182;
                this.sprites.drawFrame(g, i, -1, x, y);
            }
            if (isHighlighted) {
                // The highlight uses whatever frame cardSpriteC currently holds and reports only
                // the unscaled cell rectangle.
                this.cardSpriteC.sheet.drawFrame(g, this.cardSpriteC.frame, -1, x, y);
                enqueueMove(x, y, getGridSpanX(), getGridSpanY());
            }
        }
    }

    /**
     * Searches for the nearest candidate from (ox, oy) in the direction, skipping excludedCard and
     * widening the accepted cone until something is found, then updates chosenIndex and cursorMode
     * and may flag award 9.
     */
    private final void chooseTarget(int direction, int ox, int oy, int excludedCard) {
        // index of the nearest card in the given direction; -9 stands for the cursor itself
        int target = -1;
        // Up to three passes, stopping once one finds a target.
        for (int phase = 0; phase < 3 && target == -1; phase++) {
            // Slopes are ty / tx shifted left 12 bits, so 4096 means |ty| equals |tx|. Sideways
            // picks need |slope| below B and vertical picks need |slope| at least A. From (10,10)
            // moving toward positive tx, a card at (14,12) has slope 2048 and passes in the first
            // pass with score 20, while one at (12,15) has slope 10240 and passes only in the
            // third pass.
            int bestAngleA = phase == 0 ? 4096 : (phase == 1 ? 7168 : 1);
            int bestAngleB = phase == 0 ? 4096 : (phase == 1 ? 8192 : 8192000);
            int bestScore = Integer.MAX_VALUE;
            for (int i = 0; i < this.cardCount; i++) {
                if (this.cardState[i] == 1 && i != excludedCard) {
                    int tx = this.cardX[i] - ox;
                    int ty = this.cardY[i] - oy;
                    int slope;
                    int sideScore;
                    // The sign test on tx guarantees a nonzero divisor, and a card wins only if
                    // its squared distance beats bestScore.
                    if ((direction == 3 && tx > 0 || direction == 2 && tx < 0) && (slope = (ty << 12) / tx) > -bestAngleB && slope < bestAngleB
                            && (sideScore = tx * tx + ty * ty) < bestScore) {
                        target = i;
                    } else {
                        // sideScore carries the best score after the sideways test, so the
                        // vertical test compares against it and bestScore ends as the lower of the
                        // two.
                        sideScore = bestScore;
                    }
                    if (direction == 0 && ty < 0 || direction == 1 && ty > 0) {
                        if (tx != 0) {
                            int verticalSlope = (ty << 12) / tx;
                            if (verticalSlope >= bestAngleA || verticalSlope <= -bestAngleA) {
                                bestScore = tx * tx + ty * ty;
                                if (bestScore < sideScore) {
                                    target = i;
                                } else {
                                    bestScore = sideScore;
                                }
                            } else {
                                bestScore = sideScore;
                            }
                        } else {
                            // With tx 0 the card lies straight above or below, so the squared
                            // distance is just ty * ty and no slope is needed.
                            bestScore = ty * ty;
                            if (bestScore < sideScore) {
                                target = i;
                            } else {
                                bestScore = sideScore;
                            }
                        }
                    } else {
                        bestScore = sideScore;
                    }
                }
                // When finished is set the stock position is never a candidate.
                if (this.finished) {
                    continue;
                }
                // The stock position is tried as a candidate on each card iteration, and it wins
                // as -9 when nearer. With cardCount 0 it is never tried, and target stays -1.
                int tx = this.stockX - ox;
                int ty = this.stockY - oy;
                // && binds tighter than ||, so the excludedCard test here applies only to the
                // negative-tx direction; the vertical branch below requires it in both directions.
                if (direction == 3 && tx > 0 || direction == 2 && tx < 0 && excludedCard != -1) {
                    int slope = (ty << 12) / tx;
                    if (slope > -bestAngleB && slope < bestAngleB) {
                        int score = tx * tx + ty * ty;
                        if (score < bestScore) {
                            bestScore = score;
                            target = -9;
                        }
                    }
                } else if ((direction == 0 && ty < 0 || direction == 1 && ty > 0) && excludedCard != -1) {
                    // This range test means tx is 0, which avoids dividing by zero in the slope.
                    if (tx < 1 && tx > -1) {
                        int score = ty * ty;
                        if (score < bestScore) {
                            target = -9;
                            bestScore = score;
                        }
                    } else {
                        int slope = (ty << 12) / tx;
                        if (slope >= bestAngleA || slope <= -bestAngleA) {
                            int score = tx * tx + ty * ty;
                            if (score < bestScore) {
                                target = -9;
                                bestScore = score;
                            }
                        }
                    }
                }
            }
        }
        // With -1 nothing changes, and with -9 only cursorMode changes while chosenIndex keeps its
        // old card.
        if (target <= -1) {
            if (target == -9) {
                cursorMode = 1;
            }
        } else {
            this.chosenIndex = target;
            cursorMode = 0;
        }
        // Award 9 becomes pending when the chosen card's kind and the kind of any of the first
        // handSize hand cards are 0 and 12, in either order. Hand entries are used directly as
        // card indices; -1 (no card) is skipped.
        if (this.boardReady && this.boardReady && !this.earnedAwards[9] && cursorMode == 0 && this.chosenIndex != -9) {
            byte kind = this.cardKind[this.chosenIndex];
            for (int j = 0; j < this.handSize; j++) {
                if (this.handCards[j] != -1 && ((this.cardKind[this.handCards[j]] == 0 && kind == 12) || (this.cardKind[this.handCards[j]] == 12 && kind == 0))) {
                    this.pendingAwards[9] = true;
                }
            }
        }
    }

    /**
     * Scores one step of cardIdx for slot playerIdx: it tracks repeat runs, builds comboCount into
     * anchorY, may call applyChoice up to twice, and stores that call count in history.
     */
    private final void recordStep(int cardIdx, int playerIdx) {
        byte kind = this.cardKind[cardIdx];
        byte suit = this.cardSuit[cardIdx];
        // A repeat needs the same playerIdx as the previous step and dropping false. Three steps
        // in a row on one slot give moveScore 0, 1 and then 2, and the third flags award 10.
        if (playerIdx == this.lastKey && this.lastKey != -128 && !this.dropping) {
            this.moveScore++;
            if (this.moveScore > this.hintCount) {
                this.hintCount = this.moveScore;
            }
            if (this.boardReady && this.moveScore >= 2 & !this.earnedAwards[10]) {
                this.pendingAwards[10] = true;
            }
        } else {
            this.lastKey = playerIdx;
            this.moveScore = 0;
        }
        // The hand card at playerIdx is compared by suit with the stepped card; suit 10 never
        // matches.
        if (this.handCards[playerIdx] != -1 && !this.dropping) {
            byte targetSuit = this.cardSuit[this.handCards[playerIdx]];
            if (targetSuit != 10 && targetSuit == suit) {
                // Award 12 waits until award 10 has been earned, not merely flagged.
                if (this.boardReady && !this.earnedAwards[12] && this.earnedAwards[10]) {
                    this.pendingAwards[12] = true;
                }
                this.comboCount++;
                addScore(1);
            }
        }
        if (this.moveScore > 0) {
            this.comboCount++;
        }
        if (this.dropping) {
            this.comboCount++;
        }
        // comboCount is never reset here, so anchorY grows by the running total. With comboCount
        // at 3, a repeat step that matches suit adds 2 and then moves anchorY by 5.
        this.anchorY += this.comboCount;
        if (isBoardReady()) {
            int value;
            // Kinds below 13 reuse the card's suit; higher kinds ask pickChoice.
            if (kind < 13) {
                value = suit;
            } else {
                value = pickChoice();
            }
            // Any repeat step applies the value once, whether or not the hand card matches.
            if (this.moveScore > 0) {
                applyChoice(value);
                this.drawCount++;
            }
            // The hand slot is read again after the first applyChoice, so this test sees whatever
            // that call left there.
            short targetCard = this.handCards[playerIdx];
            if (targetCard != -1 && this.cardSuit[targetCard] == value && suit != 10 && !this.dropping) {
                applyChoice(value);
                this.drawCount++;
            }
        }
        if (this.boardReady && this.drawCount > 0 && !this.earnedAwards[13]) {
            this.pendingAwards[13] = true;
        }
        // historyIndex is not advanced here. drawCount is cleared so the next step counts from 0,
        // and when it started at 0 the entry is 0, 1 or 2.
        this.history[this.historyIndex] = (byte) this.drawCount;
        this.drawCount = 0;
    }

    /**
     * Writes fixed fields, then four length-prefixed sections, 32 flags and a trailer, and
     * rethrows any failure through rethrow.
     */
    public final void save(DataOutputStream out) {
        try {
            out.writeUTF(new String(this.inputBuffer));
            out.writeInt(this.cursorLimit);
            out.writeBoolean(this.active);
            out.writeInt(this.level);
            // A null array is written as length 0 with no entries, so it comes back from load as
            // an empty array.
            out.writeInt(this.labels != null ? this.labels.length : 0);
            int i = 0;
            while (i < (this.labels != null ? this.labels.length : 0)) {
                // answerScores is indexed by the labels length, so it must be at least as long;
                // writeUTF throws if a string encodes to more than 65535 bytes.
                out.writeUTF(new String(this.labels[i]));
                out.writeInt(this.answerScores[i]);
                i++;
            }
            out.writeInt(this.scores != null ? this.scores.length : 0);
            i = 0;
            while (i < (this.scores != null ? this.scores.length : 0)) {
                out.writeInt(this.scores[i]);
                i++;
            }
            out.writeInt(this.codes != null ? this.codes.length : 0);
            i = 0;
            while (i < (this.codes != null ? this.codes.length : 0)) {
                // codeNames is read at each index of codes, so it must be at least as long as
                // codes.
                out.writeUTF(new String(this.codeNames[i]));
                out.writeInt(this.codes[i]);
                i++;
            }
            out.writeInt(this.completed != null ? this.completed.length : 0);
            i = 0;
            while (i < (this.completed != null ? this.completed.length : 0)) {
                out.writeBoolean(this.completed[i]);
                i++;
            }
            // Exactly 32 flags are written with no count, so flags needs at least 32 entries and
            // load reads back the same fixed number.
            for (i = 0; i < 32; i++) {
                out.writeBoolean(this.flags[i]);
            }
            // The text comes from getLabelText(false), and load stores it in title.
            out.writeUTF(new String(getLabelText(false)));
            out.writeInt(this.elapsed);
            out.writeBoolean(this.visible);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads fields in the exact order save writes them and replaces every array with a newly
     * allocated one.
     */
    public final void load(DataInputStream in) {
        try {
            this.inputBuffer = in.readUTF().toCharArray();
            this.cursorLimit = in.readInt();
            this.active = in.readBoolean();
            this.level = in.readInt();
            // A corrupt negative count makes the array allocation throw, and the failure is passed
            // through rethrow like any read error.
            int count = in.readInt();
            this.labels = new char[count][];
            this.answerScores = new int[count];
            for (int i = 0; i < count; i++) {
                this.labels[i] = in.readUTF().toCharArray();
                this.answerScores[i] = in.readInt();
            }
            count = in.readInt();
            this.scores = new int[count];
            for (int i = 0; i < count; i++) {
                this.scores[i] = in.readInt();
            }
            count = in.readInt();
            this.codeNames = new char[count][];
            this.codes = new int[count];
            for (int i = 0; i < count; i++) {
                this.codeNames[i] = in.readUTF().toCharArray();
                this.codes[i] = in.readInt();
            }
            count = in.readInt();
            this.completed = new boolean[count];
            for (int i = 0; i < count; i++) {
                this.completed[i] = in.readBoolean();
            }
            // flags is always rebuilt at length 32, matching the fixed count save writes.
            this.flags = new boolean[32];
            for (int i = 0; i < 32; i++) {
                this.flags[i] = in.readBoolean();
            }
            this.title = in.readUTF().toCharArray();
            this.elapsed = in.readInt();
            this.visible = in.readBoolean();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

}

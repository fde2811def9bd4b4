package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

import unity.Bundlet;

public final class Assets implements PlayerListener{
    public static final String[] soundPaths;
    public static int boardWidth;
    public static int boardHeight;
    public static int layerCount;
    public static String language;
    public static short[] columnX;
    public static byte lastKind;
    public static byte[][][] cells;
    public static Bundlet appHost;
    public static byte[] levelData;
    public static byte lastTarget;
    public static byte[][] columnHeights;
    public static short[] cellSizes;
    public static short[] moveStack;
    public static int levelScore;
    public static int pendingMoves;
    public static int candidateCount;
    public static byte[] levelFlags;
    public static boolean animating;
    public static int levelSize;
    public static boolean hasBonus;
    public static int timeLeft;
    public static int remainingTime;
    public static int cellWidth;
    public static int cellHeight;
    public static int animFrame;
    private boolean initialized;
    private byte[] dirtyRect;
    private byte[][] cache;
    private int count;
    private byte[] backupZ;
    private int textX;
    private int pendingValues, pendingPos;
    private int animOffset;
    private int shiftColumn;
    public int clipX2, clipY2;
    public int pendingTop, pendingBottom;
    public int animPhase, animStep, animCount;
    public boolean needsRedraw, autoRepeat;
    public StringBuffer infoText;
    public boolean dirty;
    public byte[] bestCol;
    public int currentLevel;
    public byte[] bestSlot;
    public int currentState;
    public byte[] bestRow;
    public boolean complete;
    public byte[] extraXs;
    public boolean gameOver;
    public byte[] extraYs;
    public boolean hintVisible;
    public int previousState;
    public byte[] extraZs;
    public boolean selectionVisible;
    public int originY;
    public byte[] extraValues;
    public byte[] bestValue;
    public int rowHeight;
    public int columnWidth;
    public int extraCount;
    public boolean dragging;
    public int clipX1, clipY1;
    public int originX;

    private void applyMove(int moveCode, int hintCode, int animCode){
        if(hasBonus) {
            candidateCount = 0;
            collectCandidates(true);
        }
        byte toggled = -1;
        byte value = cells[bestCol[moveCode]][bestRow[moveCode]][bestSlot[moveCode]];
        byte next = cells[bestCol[hintCode]][bestRow[hintCode]][bestSlot[hintCode]];
        boolean special = false;
        if(bestValue[5] > 0) {
            special = true;
            toggled = cells[bestCol[animCode]][bestRow[animCode]][bestSlot[animCode]];
            cells[bestCol[5]][bestRow[5]][bestSlot[5]] = 0;
            bestValue[5] = 0;
        }
        if(!(toggled == 50 || toggled == 55 || next == 55 || next == 47 || next == 58)) {
            cells[bestCol[moveCode]][bestRow[moveCode]][bestSlot[moveCode]] = 0;
            cells[bestCol[hintCode]][bestRow[hintCode]][bestSlot[hintCode]] = 0;
            expandDirtyRect(bestCol[moveCode], bestCol[moveCode], bestRow[moveCode], bestRow[moveCode]);
            expandDirtyRect(bestCol[hintCode], bestCol[hintCode], bestRow[hintCode], bestRow[hintCode]);
        }
        int points = -1;
        copyTile(7, 4);
        copyTile(10, 3);
        copyTile(9, 5);
        byte atCol = bestCol[5];
        byte atRow = bestRow[5];
        if(special) {
            if(toggled == 50) {
                points = 2;
            } else {
                if(toggled == 55) {
                    points = 13;
                }
            }
        } else if(isExtraTile(next)) {
            if(!(isTypeGroupA(next) || isTypeGroupB(next))) {
                if(next == 62) {
                    points = 4;
                } else if(next == 48) {
                    points = 15;
                } else if(next == 58) {
                    points = 7;
                } else if(next == 47) {
                    points = 3;
                } else if(next == 51) {
                    points = 14;
                } else if(next == 59) {
                    points = 8;
                }
            } else {
                points = 5;
            }
        } else {
            points = 11;
        }
        if(GameState.soundOn && !isTypeGroupC(next)) {
            GameState.player.triggerEvent(points);
        }
        if(animCount == 0 && (animPhase > 0 && 1 == animStep || animPhase < 0 && -1 == animStep)) {
            animStep *= -1;
        }
        int score = 0;
        int bonus = 0;
        if(!isExtraTile(value) && !isExtraTile(next) && !isExtraTile(toggled)) {
            if(!isInRange1to9(value)) {
                if(!isBambooTile(value)) {
                    if(!isCharacterTile(value)) {
                        if(isWindTile(value) || isDragonTile(value)) {
                            score = 10;
                        } else if(isSeasonTile(value) || isFlowerTile(value)) {
                            score = 15;
                        }
                    } else {
                        score = value - '\n' + 1;
                    }
                } else {
                    score = value - '\u0013' + 1;
                }
            } else {
                score = value - '\u0001' + 1;
            }
            if(value == lastKind && !isExtraTile(lastTarget) || isFlowerTile(value) && isFlowerTile(lastKind) || isSeasonTile(value) && isSeasonTile(lastKind)) {
                bonus = 25;
            }
        }
        lastKind = value;
        lastTarget = next;
        if(special && (toggled == 50 || toggled == 55)) {
            lastKind = toggled;
            lastTarget = 0;
        }
        timeLeft += score;
        if(bonus > 0) {
            timeLeft += bonus;
        }
        if(!isTypeGroupA(next)) {
            short code1 = (short) packCoords(bestCol[moveCode], bestRow[moveCode], bestSlot[moveCode]);
            short code2 = (short) packCoords(bestCol[hintCode], bestRow[hintCode], bestSlot[hintCode]);
            short old = (short) (value << 8 | next);
            int extra = next == 62 ? bestCol[moveCode] : (bonus > 0 ? score + bonus : score);
            addQuad(code1, code2, old, (short) extra);
        } else {
            short code1 = (short) packCoords(bestCol[hintCode], bestRow[hintCode], bestSlot[hintCode]);
            short old = (short) (next << 8 | value);
            short code2 = (short) packCoords(bestCol[moveCode], bestRow[moveCode], bestSlot[moveCode]);
            int extra = bonus > 0 ? score + bonus : score;
            addQuad(code1, code2, old, (short) extra);
        }
        if(currentState == 2) {
            setMode(1);
        }
        expandDirtyRect(atCol, atCol, atRow, atRow);
        if(next == 59) {
            cells[bestCol[7]][bestRow[7]][bestSlot[7]] = value;
            bestValue[7] = value;
        } else if(toggled == 55) {
            cells[bestCol[hintCode]][bestRow[hintCode]][bestSlot[hintCode]] = value;
            cells[bestCol[moveCode]][bestRow[moveCode]][bestSlot[moveCode]] = next;
        } else if(next == 48 || next == 47) {
            int offset = next == 48 ? 1 : -1;
            cells[bestCol[moveCode]][bestRow[moveCode]][bestSlot[moveCode]] = (byte) (value + offset);
            cells[bestCol[hintCode]][bestRow[hintCode]][bestSlot[hintCode]] = 0;
            for(int i = 0; i < extraCount; i++) {
                cells[extraXs[i]][extraYs[i]][extraZs[i]] = (byte) (value + offset);
            }
        } else if(toggled == 50) {
            cells[bestCol[moveCode]][bestRow[moveCode]][bestSlot[moveCode]] = next;
            for(int i = 0; i < extraCount; i++) {
                cells[extraXs[i]][extraYs[i]][extraZs[i]] = next;
            }
        }
        if(toggled != 50) {
            scanPairs();
        }
        if(isTypeGroupC(value) || isTypeGroupC(next)) {
            animating = true;
        }
        if(value == 44) {
            byte tmpCol = bestCol[moveCode];
            byte tmpRow = bestRow[moveCode];
            byte tmpSlot = bestSlot[moveCode];
            byte tmpValue = bestValue[moveCode];
            bestCol[moveCode] = bestCol[hintCode];
            bestRow[moveCode] = bestRow[hintCode];
            bestSlot[moveCode] = bestSlot[hintCode];
            bestValue[moveCode] = bestValue[hintCode];
            bestCol[hintCode] = tmpCol;
            bestRow[hintCode] = tmpRow;
            bestSlot[hintCode] = tmpSlot;
            bestValue[hintCode] = tmpValue;
        }
        int x1 = originX + (bestCol[moveCode] * columnWidth) + (bestSlot[moveCode] << 1);
        int y1 = originY + (bestRow[moveCode] * rowHeight) - (bestSlot[moveCode] << 1);
        int x2 = originX + (bestCol[hintCode] * columnWidth) + (bestSlot[hintCode] << 1);
        int y2 = originY + (bestRow[hintCode] * rowHeight) - (bestSlot[hintCode] << 1);
        byte savedCol0 = bestCol[moveCode];
        byte savedRow0 = bestRow[moveCode];
        byte savedSlot0 = bestSlot[moveCode];
        byte savedCol1 = bestCol[hintCode];
        byte savedRow1 = bestRow[hintCode];
        byte savedSlot1 = bestSlot[hintCode];
        byte savedCol2 = bestCol[animCode];
        byte savedRow2 = bestRow[animCode];
        byte savedSlot2 = bestSlot[animCode];
        if(score > 0) {
            if(!GameState.hardMode) {
                infoText.setLength(0);
                infoText.append(score);
                textX = cellWidth >> 1;
                textX += x1;
            }
        }
        bestValue[0] = (byte) value;
        bestValue[1] = (byte) next;
        bestValue[2] = (byte) toggled;
        bestCol[0] = (byte) savedCol0;
        bestRow[0] = (byte) savedRow0;
        bestSlot[0] = (byte) savedSlot0;
        bestCol[1] = (byte) savedCol1;
        bestRow[1] = (byte) savedRow1;
        bestSlot[1] = (byte) savedSlot1;
        bestCol[2] = (byte) savedCol2;
        bestRow[2] = (byte) savedRow2;
        bestSlot[2] = (byte) savedSlot2;
        clipX1 = x1;
        clipY1 = y1;
        clipX2 = x2;
        clipY2 = y2;
        if(49 == value || 60 == value || 52 == value) {
            bestValue[0] = (byte) next;
            bestValue[1] = (byte) value;
            bestCol[0] = (byte) savedCol1;
            bestRow[0] = (byte) savedRow1;
            bestSlot[0] = (byte) savedSlot1;
            bestCol[1] = (byte) savedCol0;
            bestRow[1] = (byte) savedRow0;
            bestSlot[1] = (byte) savedSlot0;
            clipX1 = x2;
            clipY1 = y2;
            clipX2 = x1;
            clipY2 = y1;
        }
        animOffset = 0;
        if(!isExtraTile(value) && !isExtraTile(next) && !isExtraTile(toggled)) {
            if(animating) {
                if(GameState.soundOn) {
                    GameState.player.triggerEvent(1);
                }
                setMode(22);
            } else {
                setMode(22);
            }
        } else {
            if(49 != value && 60 != value && 52 != value && 59 != next) {
                if(55 != toggled) {
                    if(51 != next) {
                        if(50 != toggled) {
                            if(48 != next && 47 != next) {
                                if(58 == next) {
                                    if(!isInRange1to9(value)) {
                                        if(!isCharacterTile(value)) {
                                            if(isBambooTile(value)) {
                                                findPositions(value - 9, true);
                                                findPositions(value - 18, false);
                                            }
                                        } else {
                                            findPositions(value - 9, true);
                                            findPositions(value + 9, false);
                                        }
                                    } else {
                                        findPositions(value + 9, true);
                                        findPositions(value + 18, false);
                                    }
                                    pushMoveState(false, next, savedCol1, savedRow1, savedSlot1);
                                } else if(56 == next) {
                                    if(GameState.soundOn) {
                                        GameState.player.triggerEvent(16);
                                    }
                                    if(GameState.hardMode) {
                                        remainingTime -= 15;
                                        if(remainingTime < 0) {
                                            remainingTime = 0;
                                        }
                                    } else {
                                        remainingTime += 142;
                                    }
                                } else if(62 == next) {
                                    shiftColumn = savedCol0;
                                }
                            } else {
                                findPositions(value, true);
                                pushMoveState(true, next, savedCol1, savedRow1, savedSlot1);
                            }
                        } else {
                            findPositions(value, true);
                            pushMoveState(true, toggled, savedCol2, savedRow2, savedSlot2);
                        }
                    } else {
                        int idx = 0;
                        findPositions(value, true);
                        for(; idx < extraCount; idx++) {
                            cells[extraXs[idx]][extraYs[idx]][extraZs[idx]] = 0;
                        }
                        pushMoveState(true, bestValue[1], bestCol[1], bestRow[1], bestSlot[1]);
                    }
                } else {
                    extraValues[0] = bestValue[1];
                    extraXs[0] = bestCol[1];
                    extraYs[0] = bestRow[1];
                    extraZs[0] = bestSlot[1];
                    extraCount = 1;
                    pushMoveState(false, toggled, savedCol2, savedRow2, savedSlot2);
                }
            }
            setMode(24);
        }
        if(KeyInput.getKeyState(1) == -1) {
            if(currentState != 19) {
                KeyInput.queueKey(96, 1);
            }
        }
        clearTile(4);
        clearTile(5);
        clearTile(9);
        findCursorLayer();
        chooseCursorCell();
        if(!initialized) {
            initialized = true;
        }
    }

    // Takes back the last move recorded on the move stack
    private void popMove(){
        if(pendingMoves > 0) {
            extraCount = 0;
            short move = moveStack[pendingMoves - 1];
            short from1 = moveStack[pendingMoves - 2];
            byte toggled = (byte) (from1 >> 8);
            byte value = (byte) (from1 & 255);
            short to1 = moveStack[pendingMoves - 3];
            byte dest1 = (byte) (to1 >> 8);
            short pos1 = to1;
            short from2 = moveStack[pendingMoves - 4];
            byte next = (byte) (from2 >> 8);
            short pos2 = from2;
            bestValue[0] = toggled;
            bestValue[1] = value;
            bestCol[0] = next;
            byte row0 = (byte) highNibble(pos2);
            bestRow[0] = row0;
            byte slot0 = (byte) (pos2 & 15);
            bestSlot[0] = slot0;
            bestCol[1] = dest1;
            byte row1 = (byte) highNibble(pos1);
            bestRow[1] = row1;
            byte slot1 = (byte) (pos1 & 15);
            bestSlot[1] = slot1;
            if(pendingMoves >= 6) {
                lastKind = (byte) (moveStack[pendingMoves - 6] >> 8);
                lastTarget = (byte) (moveStack[pendingMoves - 6] & 255);
            } else {
                lastKind = 0;
                lastTarget = 0;
            }
            copyTile(7, 0);
            if(autoRepeat) {
                if(bestValue[4] != -1) {
                    expandDirtyRect(bestCol[4], bestCol[4], bestRow[4], bestRow[4]);
                    clearTile(4);
                }
                if(bestValue[5] != -1) {
                    expandDirtyRect(bestCol[5], bestCol[5], bestRow[5], bestRow[5]);
                    clearTile(5);
                }
                if(!isExtraTile(toggled) && !isExtraTile(value)) {
                    timeLeft -= move;
                }
            }
            int x1 = originX + (next * columnWidth) + (slot0 << 1);
            int y1 = originY + (row0 * rowHeight) - (slot0 << 1);
            int x2 = originX + (dest1 * columnWidth) + (slot1 << 1);
            int y2 = originY + (row1 * rowHeight) - (slot1 << 1);
            if(autoRepeat) {
                bestValue[0] = toggled;
                bestValue[1] = value;
                clipX1 = x1;
                clipY1 = y1;
                clipX2 = x2;
                clipY2 = y2;
                pendingTop = lastKind;
                pendingBottom = lastTarget;
                animOffset = 0;
            }
            if(isPlainTile(toggled) && !dragging) {
                extraCount = moveStack[pendingMoves - 1] + 2;
                for(int i = 0; i < extraCount; i++) {
                    pendingValues = moveStack[pendingMoves - 2];
                    pendingPos = moveStack[pendingMoves - 4];
                    extraValues[i] = (byte) (pendingValues >> 8);
                    extraXs[i] = (byte) (pendingPos >> 8);
                    extraYs[i] = (byte) highNibble(pendingPos);
                    extraZs[i] = (byte) (pendingPos & 15);
                    pendingMoves -= 4;
                }
                pendingMoves += 4;
                if(pendingMoves >= 6) {
                    pendingTop = (byte) (moveStack[pendingMoves - 6] >> 8);
                    pendingBottom = (byte) (moveStack[pendingMoves - 6] & 255);
                } else {
                    pendingTop = 0;
                    pendingBottom = 0;
                }
            }
            if(toggled == 62 && !dragging) {
                shiftColumns(false, move);
                needsRedraw = true;
            }
            pendingMoves -= 4;
            if(pendingMoves <= 0) {
                pendingMoves = 0;
                KeyInput.queueKey(-1, 1);
            }
        } else {
            bestValue[0] = -1;
            bestValue[1] = -1;
            bestValue[2] = -1;
        }
    }

    public void clearAll(){
        for(int i = 0; i < count; i++) {
            clearSound(i);
        }
    }

    public void setEnabled(boolean enable){
        if(!enable) {
            releasePlayer();
        }
        needsRedraw = enable;
    }

    public void clearSound(int slot){
        if(currentLevel == slot) {
            releasePlayer();
        }
        cache[slot] = null;
    }

    private boolean isMovable(int col, int row, int slot){
        if(animCount == 0 && cells[col][row][slot] != 0 && !isIsolated(col, row, slot) && (col == boardWidth - 1 || col == boardWidth - 2 || col == 0 || col == 1
                || cells[col + 2][row][slot] <= 0 && (row == boardHeight - 1 || cells[col + 2][row + 1][slot] <= 0) && (row == 0 || cells[col + 2][row - 1][slot] <= 0)
                || cells[col - 2][row][slot] <= 0 && (row == boardHeight - 1 || cells[col - 2][row + 1][slot] <= 0) && (row == 0 || cells[col - 2][row - 1][slot] <= 0))) {
            return true;
        }
        return false;
    }

    private static boolean isIsolated(int col, int row, int slot){
        if((cells[col][row][slot] != 0)) {
            if(slot < layerCount - 1 && (cells[col][row][slot + 1] > 0 || row > 0 && cells[col][row - 1][slot + 1] > 0 || row < boardHeight - 1 && cells[col][row + 1][slot + 1] > 0 || col > 0 && (cells[col - 1][row][slot + 1] > 0 || row > 0 && cells[col - 1][row - 1][slot + 1] > 0 || row < boardHeight - 1 && cells[col - 1][row + 1][slot + 1] > 0) || col < boardWidth - 1 && (cells[col + 1][row][slot + 1] > 0 || row > 0 && cells[col + 1][row - 1][slot + 1] > 0 || row < boardHeight - 1 && cells[col + 1][row + 1][slot + 1] > 0))) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private static void fillLevelTemplate(int level, byte[] buf){
        int variant = 0;
        int i = level / 36;
        level %= 36;
        for(int idx = 0; idx < buf.length; idx++) {
            buf[idx] = 0;
        }
        int lowerSet = 0;
        int firstPair = 0;
        int secondPair = 0;
        int upperSet = 0;
        if((level & 1) == 1) {
            level++;
        }
        if(level % 4 == 2) {
            variant = 1;
        }
        switch (level) {
            case 0:
                i--;
            default:
                secondPair = 1;
                upperSet = 1;
                firstPair = 1;
                lowerSet = 1;
                break;
            case 4:
                firstPair = 1;
                break;
            case 8:
                firstPair = 1;
                secondPair = 1;
                break;
            case 12:
                lowerSet = 1;
                break;
            case 16:
                upperSet = 1;
                break;
            case 20:
                lowerSet = 1;
                secondPair = 1;
                firstPair = 1;
                break;
            case 24:
                secondPair = 1;
                firstPair = 1;
                upperSet = 1;
                break;
            case 28:
                upperSet = 1;
                lowerSet = 1;
                break;
            case 32:
                upperSet = 1;
                lowerSet = 1;
                firstPair = 1;
                break;
        }
        if(i >= 1) {
            for(int idx = 19; idx <= 27; idx++) {
                buf[idx] = 4;
            }
        }
        if(i >= 2) {
            for(int idx = 1; idx <= 9; idx++) {
                buf[idx] = 4;
            }
        }
        if(i >= 3) {
            for(int idx = 10; idx <= 18; idx++) {
                buf[idx] = 4;
            }
        }
        if(upperSet != 0) {
            for(int idx = 31; idx <= 34; idx++) {
                buf[idx] = 4;
            }
        }
        if(lowerSet != 0) {
            for(int idx = 28; idx <= 30; idx++) {
                buf[idx] = 4;
            }
        }
        if(firstPair != 0) {
            for(int idx = 35; idx <= 38; idx++) {
                buf[idx] = 1;
            }
        }
        if(variant != 0) {
            for(int idx = 35; idx <= 36; idx++) {
                buf[idx]++;
            }
        }
        if(secondPair != 0) {
            for(int idx = 39; idx <= 42; idx++) {
                buf[idx] = 1;
            }
        }
    }

    private void pushMoveState(boolean hasSlot, int code1, int code2, int code3, int code4){
        pendingMoves -= 4;
        short code1_1 = (short) packCoords(bestCol[0], bestRow[0], bestSlot[0]);
        short code2_1 = (short) packCoords(0, 0, 0);
        short code3_1 = (short) (bestValue[0] << 8 | 0);
        short code4_1 = 0;
        addQuad(code1_1, code2_1, code3_1, code4_1);
        for(int i = 0; i < extraCount; i++) {
            int idx = packCoords(extraXs[i], extraYs[i], extraZs[i]);
            code2_1 = (short) packCoords(0, 0, 0);
            code3_1 = (short) ((hasSlot ? bestValue[0] : extraValues[i]) << 8 | 0);
            code4_1 = 0;
            addQuad((short) idx, code2_1, code3_1, code4_1);
        }
        code1_1 = (short) packCoords(code2, code3, code4);
        code2_1 = (short) packCoords(0, 0, 0);
        code3_1 = (short) (code1 << 8 | 0);
        code4_1 = (short) extraCount;
        addQuad(code1_1, code2_1, code3_1, code4_1);
    }

    private void selectCell(int moveCode){
        byte col = bestCol[moveCode];
        byte row = bestRow[moveCode];
        byte slot = bestSlot[moveCode];
        if(cells[col][row][slot] > 0) {
            if(matchesCoords(5, col, row, slot)) {
                clearTile(5);
                expandDirtyRect(col, col, row, row);
                setMode(1);
            } else {
                if(isTypeGroupC(cells[col][row][slot])) {
                    clearTile(5);
                    expandDirtyRect(col, col, row, row);
                    setMode(1);
                    return;
                }
                if(bestValue[5] != -1) {
                    expandDirtyRect(bestCol[5], bestCol[5], bestRow[5], bestRow[5]);
                }
                bestCol[5] = col;
                bestRow[5] = row;
                bestSlot[5] = slot;
                bestValue[5] = cells[col][row][slot];
                expandDirtyRect(bestCol[5], bestCol[5], bestRow[5], bestRow[5]);
                setMode(1);
            }
        }
    }

    public void setMode(int mode){
        previousState = currentState;
        currentState = mode;
        switch (currentState) {
            case 1:
                if(!GameState.hardMode) {
                    GameState.pageCount = (GameState.levelSize - 1) / 5 + 1;
                    return;
                }
                break;
            case 19:
                GameState.nextScreen = 21;
                GameState.nextAction = -1;
                KeyInput.queueKey(21, 0);
                KeyInput.queueKey(-1, 1);
                dirty = false;
                return;
            case 23:
                if(hasBonus && !dragging) {
                    collectCandidates(false);
                }
                popMove();
                animFrame = 8;
                if(bestValue[0] == 67) {
                    animFrame = 0;
                }
                break;
            case 24:
                if(bestValue[0] == 67) {
                    if(GameState.soundOn) {
                        GameState.player.triggerEvent(0);
                    }
                    cells[bestCol[11]][bestRow[11]][bestSlot[11]] = 0;
                    short code1_1 = (short) packCoords(bestCol[11], bestRow[11], bestSlot[11]);
                    short code2_1 = (short) packCoords(0, 0, 0);
                    short code3_1 = 17152;
                    short code4_1 = 0;
                    addQuad(code1_1, code2_1, code3_1, code4_1);
                    return;
                }
                if(bestValue[1] != 51 && isTypeGroupA(bestValue[1])) {
                    cells[bestCol[0]][bestRow[0]][bestSlot[0]] = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void drawAnimatedMove(Graphics g, int x1, int y1, int x2, int y2, int elapsed, int duration){
        if(duration > 0) {
            int x;
            int y;
            if(animFrame == 8 || animFrame == 0) {
                x = x1 + ((x2 - x1) * elapsed >> 3);
                y = y1 + ((y2 - y1) * elapsed >> 3);
            } else {
                x = x1 + ((x2 - x1) * elapsed) / animFrame;
                y = y1 + ((y2 - y1) * elapsed) / animFrame;
            }
            drawTile(g, x, y, duration, true);
            markRegion(x, y, x + cellWidth, y + cellHeight);
        }
    }
}

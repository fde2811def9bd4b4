package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    public int imageIndex, lineHeight;
    private short charSpacing;
    public int leftPad, rightPad;
    private byte[] charWidths;
    private short[] glyphX, glyphY;
    private int charCount;
    public String charSet;
    public String[] texts;
    public boolean[] hasControlCodes;
    public int currentIndex = -1;

    public int alignment = 4; // left-aligned by default
    public int savedAlignment = 4;
    public static int maxLines = 1;

    public static StringBuffer workBuffer = new StringBuffer();
    private static StringBuffer[] variables;
    private static int[] lineData;
    private static int[] lineState = new int[5];
    private static int[] wrapResult = new int[2];
    private static int[] lineInfo = new int[6];
    private static int[] sharedResult = new int[200];

    public boolean loaded;
    private static final String CONTROL_WHITESPACE = " \u200b";

    public final int[] getTextLayout(boolean alloc, StringBuffer text, int width, int linesPerPage, int startChar) {
        return computeLayout(alloc, text, width, linesPerPage, Integer.MAX_VALUE, startChar);
    }

    public final void pushAlignment(int newAlign) {
        savedAlignment = alignment;
        alignment = newAlign;
    }

    public final void popAlignment() {
        alignment = savedAlignment;
    }

    public static void initBuffers() {
        variables = new StringBuffer[10];
        for (int i = 0; i < 10; i++) variables[i] = new StringBuffer();
        lineData = new int[400];
    }

    public static void setText(int index, String str) {
        variables[index].setLength(0);
        variables[index].append(str);
    }

    public static void setNumber(int index, int num) {
        variables[index].setLength(0);
        variables[index].append(num);
    }

    public static void setLong(int index, long num) {
        variables[index].setLength(0);
        variables[index].append(num);
    }

    public final int measureWidth(StringBuffer text) {
        int[] scratch = new int[6];
        measureLine(scratch, 0, text, 0);
        return scratch[3];
    }

    public final int charWidth(char c) {
        if (loaded) {
            int idx = charSet.indexOf(c);
            if (idx < 0) return 0;
            return charWidths[idx] + charSpacing;
        }
        return 0;
    }

    public final String getDecodedText(int index) {
        if (loaded) {
            workBuffer.setLength(0);
            workBuffer.append(texts[index]);
            decodeControlSequences(workBuffer);
            return workBuffer.toString();
        }
        return null;
    }

    public final int getTextWidth(int index) {
        if (loaded) {
            workBuffer.setLength(0);
            workBuffer.append(texts[index]);
            if (hasControlCodes[index]) {
                decodeControlSequences(workBuffer);
            }
            return measureWidth(workBuffer);
        }
        return 0;
    }

    public final int[] getTextLayout(boolean alloc, int index, int maxWidth, int linesPerPage, int startChar) {
        if (loaded) {
            workBuffer.setLength(0);
            workBuffer.append(texts[index]);
            if (hasControlCodes[index]) {
                decodeControlSequences(workBuffer);
            }
            return computeLayout(alloc, workBuffer, maxWidth, linesPerPage,
                Integer.MAX_VALUE, startChar);
        }
        return null;
    }

    public final void drawIndexedText(Graphics g, int x, int y, int maxWidth, int index, int startChar) {
        if (loaded) {
            workBuffer.setLength(0);
            workBuffer.append(texts[index]);
            if (hasControlCodes[index]) {
                decodeControlSequences(workBuffer);
            }
            drawText(g, x, y, maxWidth, workBuffer, startChar);
        }
    }

    public final void drawAligned(Graphics g, int x, int y, int index) {
        int remainingWidth = GameData.screenWidth - (((alignment & 1) != 0 ? 0 : x));
        drawIndexedText(g, x, y, remainingWidth, index, 0);
    }

    public final void drawAlignedBuffer(Graphics g, int x, int y, StringBuffer text) {
        int remainingWidth = GameData.screenWidth - (((alignment & 1) != 0 ? 0 : x));
        drawText(g, x, y, remainingWidth, text, 0);
    }

    public final void drawText(Graphics g, int x, int y, int maxWidth, StringBuffer text, int startChar) {
        int[] layout = computeLayout(false, text, maxWidth, 1, Integer.MAX_VALUE, startChar);
        Image image = MenuScreen.images[imageIndex];
        int drawX = x;

        for (int line = 0; line < layout[0] && line < maxLines; line++) {
            int startPos = layout[line * 2 + 1];
            int endPos = line + 1 < layout[0] ? layout[(line + 1) * 2 + 1] : text.length();

            drawX = ((alignment & 1) != 0) ? (x - (layout[line * 2 + 2] >> 1)) : (((alignment & 8) != 0) ? (x - layout[line * 2 + 2]) : x);

            for (int i = startPos; i < endPos; i++) {
                char ch = text.charAt(i);
                if (ch == '\u0002') { // U+0002 is followed by two characters that are skipped
                    i += 2;
                }
                else {
                    int charIndex = charSet.indexOf(ch);
                    if (charIndex >= 0) {
                        if (charWidths[charIndex] > 0 && (glyphX[charIndex] >= 0 || glyphY[charIndex] >= 0)) {
                            if ("\u00ad".indexOf(text.charAt(i)) < 0 || i == endPos - 1) {
                                MenuScreen.drawClipped(g, image, drawX, y, charWidths[charIndex], lineHeight,
                                    glyphX[charIndex], glyphY[charIndex]);
                                drawX += charWidths[charIndex] + charSpacing;
                            }
                        } else {
                            drawX += charWidths[charIndex] + charSpacing;
                        }
                    }
                }
            }
            y += lineHeight;
        }
    }

    private static boolean decodeControlSequences(StringBuffer text) {
        boolean changed = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\u0002') {
                i += 2;
            }
            if (ch == '\u0001') {
                int end = i + 1;
                if (end >= text.length()) {
                    text.deleteCharAt(i);
                    break;
                }
                char cmd = text.charAt(end);
                text.delete(i, end + 1);
                if (cmd < 10) {
                    for (int j = variables[cmd].length() - 1; j >= 0; j--) {
                        text.insert(i, variables[cmd].charAt(j));
                    }
                    i += variables[cmd].length();
                }
                i--; // the loop's i++ lands on the first character after the substitution
                changed = true;
            }
        }
        return changed;
    }

    // Measures one line from startPos: out[0] line start, out[1]/out[2] next position,
    // out[3] width, out[4] last break type, out[5] line height
    private void measureLine(int[] out, int maxWidth, StringBuffer text, int startPos) {
        // a width of 0 or less means no limit
        if (maxWidth <= 0) {
            maxWidth = Integer.MAX_VALUE;
        }

        boolean isTruncated = false; // never set
        int breakCharWidth = 0;
        int lineWidth = 0;
        int breakType = -1;
        int currentLines = 0;
        int spaceOffset = 0;
        int lineStart = startPos;
        out[5] = lineHeight;
        int prevBreakType;
        int prevBreakCharWidth;
        int totalWidth;

        segments:
        while (true) {
            prevBreakType = breakType;
            prevBreakCharWidth = breakCharWidth;
            if (startPos >= text.length() || startPos < 0) {
                totalWidth = lineWidth;
                break;
            }
            int[] breakInfo = lineState;
            boolean shouldContinue = false;
            int currentWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
            int spaceCount = 0;
            breakInfo[4] = lineHeight;
            breakInfo[3] = 0;
            int tempWidth = 0;
            int nextPos = startPos;

            // scan up to the next break opportunity
            while (nextPos < text.length()) {
                breakInfo[2] = tempWidth;
                if (spaceCount > 0) {
                    tempWidth += charSpacing;
                }
                spaceCount++;

                char ch = text.charAt(nextPos);
                if (ch == '\u0002') {
                    nextPos += 2;
                    nextPos++;
                    continue;
                }
                int charIndex = charSet.indexOf(ch);
                if (charIndex < 0) {
                    nextPos++;
                    continue;
                }

                tempWidth += charWidths[charIndex];

                if (ch == '\n') {
                    breakInfo[3] = 4;
                } else if (CONTROL_WHITESPACE.indexOf(ch) >= 0) {
                    if (isTruncated) {
                        breakInfo[3] = 1;
                    } else {
                        breakInfo[3] = 0;
                    }
                } else if ("".indexOf(ch) >= 0) {
                    breakInfo[3] = 1;
                } else if ("".indexOf(ch) >= 0) {
                    breakInfo[3] = 2;
                } else {
                    if (tempWidth <= currentWidth) {
                        breakInfo[3] = 1;
                        nextPos++;
                        continue;
                    }
                    if (tempWidth <= currentWidth) {
                        nextPos++;
                        continue;
                    }
                    if (nextPos > startPos) {
                        tempWidth = tempWidth - charWidths[charIndex];
                        nextPos--;
                        if (spaceCount > 0) {
                            tempWidth -= charSpacing;
                        }
                    } else {
                        breakInfo[3] = 1;
                    }
                }
                break;
            }

            breakInfo[0] = nextPos;
            breakInfo[1] = tempWidth;
            if (nextPos == text.length()) {
                breakInfo[3] = 5;
                breakInfo[2] = tempWidth;
            }

            currentLines++;
            int segmentEnd = lineState[0];
            breakType = lineState[3];

            // skip a leading space
            if (!isTruncated && segmentEnd == lineStart && breakType == 0) {
                breakType = prevBreakType;
                lineStart++;
                startPos++;
                breakCharWidth = prevBreakCharWidth;
                continue;
            }

            int segmentWidth = lineState[1];
            int widthWithBreak = segmentWidth + lineWidth;
            int widthBeforeBreak = lineState[2];
            totalWidth = widthBeforeBreak + lineWidth;
            breakCharWidth = segmentWidth - widthBeforeBreak;
            if (lineWidth > 0) {
                widthWithBreak += charSpacing;
                totalWidth += charSpacing;
            }

            switch (breakType) {
                case 0: // break at a space
                    if (widthWithBreak > maxWidth) {
                        if (totalWidth > maxWidth && currentLines != 1) {
                            totalWidth = lineWidth;
                            break segments;
                        }
                        startPos = segmentEnd + 1;
                        spaceOffset = 0;
                        break segments;
                    }
                    shouldContinue = true;
                    if (prevBreakType == 0 && segmentEnd == startPos) {
                        spaceOffset += breakCharWidth;
                    } else {
                        spaceOffset = breakCharWidth;
                    }
                    startPos = segmentEnd + 1;
                    break;

                case 1: // break between characters
                    if (widthWithBreak > maxWidth && currentLines != 1) {
                        totalWidth = lineWidth;
                        break segments;
                    }
                    shouldContinue = true;
                    startPos = segmentEnd + 1;
                    spaceOffset = 0;
                    break;

                case 2: // word-level break
                    if (widthWithBreak > maxWidth) {
                        if (totalWidth > maxWidth && currentLines != 1) {
                            totalWidth = lineWidth;
                            break segments;
                        }
                        startPos = segmentEnd + 1;
                        spaceOffset = 0;
                        break segments;
                    }
                    shouldContinue = true;
                    startPos = segmentEnd + 1;
                    spaceOffset = 0;
                    break;

                case 4: // line feed
                    if (totalWidth <= maxWidth) {
                        if (lineState[4] > out[5]) {
                            out[5] = lineState[4];
                        }
                        lineWidth = totalWidth;
                        startPos = segmentEnd + 1;
                    }
                    totalWidth = lineWidth;
                    spaceOffset = 0;
                    break segments;

                case 5: // end of text
                    if (totalWidth > maxWidth && currentLines != 1) {
                        totalWidth = lineWidth;
                        break segments;
                    }
                    startPos = segmentEnd;
                    spaceOffset = 0;
                    break segments;

                default:
                    widthWithBreak = lineWidth;
                    break;
            }

            lineWidth = widthWithBreak;
            if (shouldContinue && lineState[4] > out[5]) {
                out[5] = lineState[4];
            }
        }

        if (prevBreakType == 0) {
            totalWidth -= spaceOffset;
        }

        out[4] = prevBreakType;
        out[0] = lineStart;
        out[2] = startPos;

        switch (prevBreakType) {
            case 0:
            case 4:
                out[1] = startPos;
                break;
            default:
                out[1] = startPos;
                break;
        }

        out[3] = totalWidth;
        if (prevBreakType == 3) {
            out[3] += prevBreakCharWidth;
        }
    }

    private int[] computeLayout(boolean allocArray, StringBuffer text, int maxWidth, int linesPerPage,
                            int maxPages, int startPos) {
        if (maxWidth <= 0) maxWidth = Integer.MAX_VALUE;
        lineData[0] = startPos;
        int pageCount = 0, dataIndex = 1;
        int[] result = null;

        while (linesPerPage > 0 && pageCount < maxPages) {
            int width = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
            int limit = linesPerPage;
            int maxLineWidth = 0;
            result = null;

            for (int line = 0; startPos < text.length(); line++) {
                if (text.charAt(startPos) == '\n' && linesPerPage > 1 && line % linesPerPage == 0) {
                    startPos++;
                }

                if (line >= limit) {
                    wrapResult[0] = startPos;
                    wrapResult[1] = maxLineWidth;
                    result = wrapResult;
                    break;
                }

                measureLine(lineInfo, width, text, startPos);

                if (line < limit || linesPerPage == 1) {
                    if (lineInfo[3] > maxLineWidth) {
                        maxLineWidth = lineInfo[3];
                    }
                    startPos = lineInfo[2];
                }
            }

            // end of text reached
            if (result == null) {
                wrapResult[0] = -1;
                wrapResult[1] = maxLineWidth;
                result = wrapResult;
            }

            startPos = result[0];
            if (startPos < 0) break;

            pageCount++;
            lineData[dataIndex] = result[1];
            lineData[dataIndex + 1] = startPos;
            dataIndex += 2;
        }

        lineData[dataIndex++] = result[1];
        int[] output = allocArray ? new int[dataIndex + 1] : sharedResult;

        output[0] = dataIndex >> 1;
        for (int i = 0; i < dataIndex; i++) {
            output[i + 1] = lineData[i];
        }

        return output;
    }

    public FontRenderer(int imageIndex, String fontPath) {
        DataInputStream fontStream = null;
        InputStream fontInputStream = null;

        try {
            this.imageIndex = imageIndex;
            MenuScreen.ensureLoaded(this.imageIndex);
            int imageWidth = MenuScreen.images[this.imageIndex].getWidth();

            fontInputStream = getClass().getResourceAsStream(fontPath);
            if (fontInputStream == null) {
                throw new IOException();
            }
            fontStream = new DataInputStream(fontInputStream);

            fontStream.readByte(); // skip one byte

            charCount = fontStream.readByte() & 0xFF;
            lineHeight = fontStream.readByte() & 0xFF;
            leftPad = fontStream.readByte();
            rightPad = fontStream.readByte();
            charSpacing = fontStream.readByte();

            charCount += 5; // five extra slots

            glyphX = new short[charCount];
            glyphY = new short[charCount];
            charWidths = new byte[charCount];

            int i = 0;
            for (i = 0; i < charCount - 5; i++) {
                charWidths[i] = fontStream.readByte();
                glyphX[i] = fontStream.readShort();

                while (glyphX[i] >= imageWidth) {
                    glyphX[i] -= imageWidth;
                    glyphY[i] += lineHeight;
                }
            }

            fontStream = null; // from here the finally block closes only the underlying stream

            for (int k = 0; k < 5; k++) {
                charWidths[i + k] = 0;
                glyphX[i + k] = -1;
                glyphY[i + k] = -1;
            }

            // widths of the first two extra slots
            charWidths[i] = (byte)leftPad;
            charWidths[i + 1] = (byte)rightPad;

        } catch (IOException e) {
        } finally {
            for (int i = 0; i < 2; i++) {
                try {
                    switch (i) {
                        case 0:
                            if (fontInputStream != null) {
                                fontInputStream.close();
                                fontInputStream = null;
                            }
                            break;
                        case 1:
                            if (fontStream != null) {
                                fontStream.close();
                                fontStream = null;
                            }
                            break;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public final void loadTexts(String textPath) {
        int initialTextIndex = textPath.equals("/loading.utf8") ? 1 : 124;
        DataInputStream stringStream = null;
        InputStream stringInputStream = null;
        texts = null;

        try {
            stringInputStream = getClass().getResourceAsStream(textPath);
            if (stringInputStream == null) {
                throw new IOException();
            }
            stringStream = new DataInputStream(stringInputStream);

            // read the texts
            short textCount = stringStream.readShort();

            texts = new String[textCount];
            hasControlCodes = new boolean[textCount];

            for (int i = 0; i < textCount; i++) {
                texts[i] = stringStream.readUTF();
                workBuffer.setLength(0);
                workBuffer.append(texts[i]);
                hasControlCodes[i] = decodeControlSequences(workBuffer);
            }

            // the character set is the text at currentIndex plus space, no-break space and line feed
            currentIndex = initialTextIndex;
            workBuffer.setLength(0);
            workBuffer.append(texts[currentIndex]);
            workBuffer.append(' ');
            workBuffer.append('\u00a0');
            workBuffer.append('\n');

            charSet = workBuffer.toString();

        } catch (IOException e) {
        }
        finally {
            for (int i = 0; i < 2; i++) {
                try {
                    switch (i) {
                        case 0:
                            if (stringInputStream != null) {
                                stringInputStream.close();
                                stringInputStream = null;
                            }
                            break;
                        case 1:
                            if (stringStream != null) {
                                stringStream.close();
                                stringStream = null;
                            }
                            break;
                    }
                } catch (IOException e) {
                }
            }

        }
        loaded = true;
    }
}

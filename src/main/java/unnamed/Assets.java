/*
 * Keeps shared static state for a queue of scene items, on-demand image loading, indexed resource
 * and record-store reads, paged text display and keypad text entry. queueStep adds items and the
 * per-frame update() works on the top one until the canvas's onAction reports it done, while
 * draw() passes the step counters to renderFrame. startSequence lists the images a scene needs and
 * frees the rest, then each advanceSequence call loads at most one of them. drawPanel computes a
 * text layout, turnPage moves through its pages, and drawFooter paints the current page with its
 * arrow images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Paged text display, an item stack, image loading, record-store access and keypad text entry.
 */
public final class Assets {

    /**
     * turnPage treats element 0 as the page count and reads the text offset where page p starts at
     * index 1 + 2 * p.
     */
    private static int[] wrapOffsets;
    /**
     * Counts update() frames for the current queue, passed to renderFrame together with
     * stepsTotal.
     */
    private static int stepsDone = 0;
    private MahjongCanvas screen;
    /**
     * Sum of the step counts of every item queued since the queue last emptied.
     */
    private static int stepsTotal = 0;
    public static int[] stack = new int[16];
    /**
     * -1 means the queue is empty.
     */
    public static int stackTop = -1;
    public static int pendingImage = -1;
    /**
     * One slot per resource path, null while not loaded; slots 1 and 2 are the next-page and
     * previous-page markers drawn by drawFooter.
     */
    public static Image[] images = new Image[ResourcePaths.paths.length];

    /**
     * Item last passed to prepareScene, so the scene is prepared once per item rather than every
     * frame.
     */
    public static int preparedItem = -1;
    /**
     * Set by startSequence; negative entries are skipped while loading.
     */
    public static short[] imageIndices;
    public static int loadIndex;
    /**
     * Toggled every sixth handleEntry call to blink the caret.
     */
    public static boolean caretVisible = false;
    private static int blinkTick = 0;
    /**
     * True when the paged text comes from LevelScreen.scratchBuffer, false when it is the text id
     * held in pendingResult.
     */
    public static boolean fromBuffer = false;
    /**
     * drawFooter draws nothing when this is negative and fromBuffer is false.
     */
    public static int pendingResult = 0;
    private static int currentOffset = 0;
    /**
     * 1 on the last page: the next-page arrow is hidden and forward turns are refused.
     */
    public static int onLastPage = 0;
    public static int originX = 0;
    public static int originY = 0;
    public static int width = 0;
    public static int height = 0;
    /**
     * Twice the height of images[1], or 0 when that image is not loaded.
     */
    public static int margin = 0;
    private static int rowsPerPage = 0;
    private static int pageIndex = 0;
    private static char[] charTable = {'_', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Digit of the key being cycled; -1 makes the next press start a new character.
     */
    public static int caretPos = -1;
    public static int charIndex = -1;
    /**
     * Counts down handleEntry calls since the last digit press; reaching 0 closes the cycling
     * window.
     */
    public static int repeatTimer = -1;
    private static int[] crcTable = new int[256];
    private static byte[] pngHeader = {
        (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0xd, 0x49,
        0x48, 0x44, 0x52, 0, 0, 0, 0, 0, 0, 0, 0, 0x08, 0x03, 0, 0, 0
    };
    private static byte[] pngTrailer = {
        0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae,
        (byte) 0x42, (byte) 0x60, (byte) 0x82
    };

    // CRC-32 lookup table (polynomial 0xEDB88320)
    static {
        // Each entry is built by eight rounds of shifting right, XORing the polynomial in whenever
        // the bit shifted out was set.
        for (int i = 0; i < 256; i++) {
            int bit = 8;
            int value = i;
            while (--bit >= 0) {
                if ((value & 1) == 0) {
                    value >>>= 1;
                    continue;
                }
                // The shift binds tighter than the XOR, so the value is shifted first.
                value = 0xedb88320 ^ value >>> 1;
            }
            crcTable[i] = value;
        }
    }

// Loads the next pending image; returns true once all are loaded.
    public static boolean advanceSequence() {
        // With no sequence started there is nothing to load, so it reports done.
        if (imageIndices == null) {
            return true;
        } else {
            try {
                if (loadIndex < imageIndices.length) {
                    // Negative entries and images already in memory are skipped; each call loads
                    // at most one image, letting the caller spread loading over frames. With three
                    // entries the calls return false, false, true.
                    if (imageIndices[loadIndex] >= 0 && images[imageIndices[loadIndex]] == null) {
                        loadImage(imageIndices[loadIndex]);
                    }
                }
                loadIndex++;
                if (imageIndices == null) {
                    return true;
                } else {
                    return !(loadIndex < imageIndices.length);
                }
            } catch (Exception e) {
                // Any failure ends the sequence as if complete.
                return true;
            }
        }
    }

// Draws the item on top of the stack.
    public final void draw(Graphics graphics) {
        // Callers must check isLoading() first, because stackTop is -1 when nothing is queued.
        MahjongCanvas.renderFrame(graphics, stack[stackTop], stepsDone, stepsTotal);
    }

    /**
     * The new item goes into slot 0, below everything already queued, while update() always works
     * on stack[stackTop]. Items therefore run in the order they were pushed. The stack holds at
     * most 16 entries, and the step count is added to the running total drawn by draw().
     */
    public static void queueStep(int item, int stepCount) {
        // Example: with A queued at slot 0, pushing B moves A to slot 1 and puts B at slot 0, so
        // update() finishes A before B.
        stepsTotal += stepCount;
        stackTop++;
        for (int i = stackTop - 1; i >= 0; i--)
            stack[i + 1] = stack[i];
        stack[0] = item;
    }

// Reads a big-endian 32-bit integer.
    private static int readInt(InputStream input) throws IOException {
        try {
            // Java evaluates the reads left to right, giving big-endian order; at end of stream
            // read() returns -1, which the mask turns into 0xff instead of an error.
            return (input.read() & 0xff) << 24 | (input.read() & 0xff) << 16 |
                    (input.read() & 0xff) << 8 | input.read() & 0xff;
        } catch (Exception e) {
            throw e;
        }
    }

    private static void readImage(int imageIndex) {
        try {
            // On failure the slot stays null, so a later loadImage call tries again.
            images[imageIndex] = Image.createImage(ResourcePaths.paths[imageIndex]);
        } catch (Exception ex) {
            images[imageIndex] = null;
        }
    }

    public static void startSequence(short[] requiredImages, boolean sortAscending) {
        // Unused images are freed before the new list is taken, so memory is released before
        // loading starts.
        unloadUnused(requiredImages);
        // The caller's array is kept and, when sorting, reordered in place.
        imageIndices = requiredImages;
        if (sortAscending) {
            // Exchange sort into ascending order, fine for short lists.
            for (int i = 0; i < imageIndices.length; i++) {
                for (int j = i + 1; j < imageIndices.length; j++) {
                    if (imageIndices[i] > imageIndices[j]) {
                        short temp = imageIndices[i];
                        imageIndices[i] = imageIndices[j];
                        imageIndices[j] = temp;
                    }
                }
            }
        }
        // Loading restarts from the first entry on the following advanceSequence calls.
        loadIndex = 0;
    }

    public static void unloadUnused(short[] requiredImages) {
        for (int idx = images.length - 1; idx >= 0; idx--) {
            boolean found = false;
            // Slot 0 is never released.
            if (idx == 0) continue;
            for (int j = 0; j < requiredImages.length; j++)
                if (requiredImages[j] == idx) found = true;
            if (!found && images[idx] != null) {
                images[idx] = null;
            }
        }
        // Asks the VM to reclaim the images just dropped.
        System.gc();
    }

    public static short[] loadSequence(String filePath, int index) {
        short[] result = null;
        byte[] data = readEntry(filePath, index);
        // Two bytes per value; an odd trailing byte is ignored.
        result = new short[data.length >> 1];
        for (int i = 0; i < result.length; i++) {
            // Low byte first: bytes 0x34, 0x12 give 0x1234, the opposite order from the lengths
            // read by readInt.
            result[i] = (short) (data[i << 1] & 0xff | (data[(i << 1) + 1] & 0xff) << 8);
        }
        return result;
    }

// Advances the per-frame update pass.
    public final void update() {
        if (stackTop >= 0) {
            int item = stack[stackTop];
            if (item != preparedItem) {
                MahjongCanvas.prepareScene(item);
                preparedItem = item;
            }
            // A true result means the item is finished and is popped.
            if (screen.onAction(item)) {
                stackTop--;
                // Cleared so that prepareScene runs again even if the next item has the same id.
                preparedItem = -1;
                if (stackTop < 0) {
                    // When the queue empties, soft-key values held in lastInputA and lastInputB
                    // are applied to slots 0 and 1 and then cleared.
                    if (MahjongCanvas.lastInputA != -1 || MahjongCanvas.lastInputB != -1) {
                        GameCanvasBase.setSoftKey(MahjongCanvas.lastInputA, 0);
                        GameCanvasBase.setSoftKey(MahjongCanvas.lastInputB, 1);
                        MahjongCanvas.lastInputA = -1;
                        MahjongCanvas.lastInputB = -1;
                    }
                    stackTop = -1;
                    // Set to -1 so that the increment below leaves stepsDone at 0 for the next item
                    // pushed.
                    stepsDone = -1;
                    stepsTotal = 0;
                }
            } else {
                // Item 22 undoes the increment below, so stepsDone stays frozen until that item reports
                // it is done.
                if (item == 22) {
                    stepsDone--;
                }
            }
            // Example: while item 22 is unfinished, the decrement and this increment cancel out.
            stepsDone++;
        }
    }

    public static void loadImage(int imageIndex) {
        // Indexes outside the images array are ignored.
        if (imageIndex >= 0 && imageIndex < images.length) {
            // Already-loaded images are not read again, so repeated calls cost nothing.
            if (images[imageIndex] == null) {
                readImage(imageIndex);
            }
        }
    }

    /**
     * True while any item is queued; image loading is not considered.
     */
    public static boolean isLoading() {
        return (stackTop >= 0);
    }

// Writes the buffer to record 1 of the named record store; returns 0 on success or a negative error code.
    public static int writeRecord(String storeName, ByteArrayOutputStream data) {
        int status = 0;
        RecordStore store = null;
        try {
            // The store is created if it does not exist.
            store = RecordStore.openRecordStore(storeName, true);
            // In a store without record 1 this throws InvalidRecordIDException, and the record is
            // then added; an added id other than 1 gives -1. Codes: -1 open or write failure, -2
            // add failure, -3 store full.
            store.setRecord(1, data.toByteArray(), 0, data.size());
        } catch (InvalidRecordIDException e) {
            try {
                if (!(store.addRecord(data.toByteArray(), 0, data.size()) == 1))
                    status = -1;
            } catch (RecordStoreFullException fullEx) {
                status = -3;
            } catch (Exception ex) {
                status = -2;
            }
        } catch (RecordStoreFullException rsfx) {
            status = -3;
        } catch (Exception e) {
            status = -1;
        }
        // The store is closed on every outcome; close errors do not change the status.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
        return status;
    }

// Reads record 1 of the named record store; returns null on failure.
    public static ByteArrayInputStream readRecord(String storeName) {
        ByteArrayInputStream data = null;
        RecordStore store = null;
        boolean success = false;
        try {
            // Opening creates an empty store, whose missing record 1 makes getRecord throw and the
            // method return null.
            store = RecordStore.openRecordStore(storeName, true);
            data = new ByteArrayInputStream(store.getRecord(1));
        } catch (Exception e) {
            data = null;
        }
        try {
            if (store != null) store.closeRecordStore();
            // If closing fails, null is returned even though the record was read.
            if (data != null) success = true;
        } catch (Exception ignored) {
        }
        return success ? data : null;
    }

// Reads entry targetIndex from an indexed resource file.
    public static byte[] readEntry(String filePath, int targetIndex) {
        InputStream stream = null;
        // Scratch buffer for discarded bytes, read in chunks of at most its size.
        byte[] indexData = new byte[4096];
        byte[] output = null;
        try {
            // Class.getResourceAsStream returns null for a missing resource, and the resulting
            // exception makes the method return null.
            stream = MahjongCanvas.midlet.getClass().getResourceAsStream(filePath);
            int bytesRead = 0;
            // Each index entry is four bytes after a four-byte header; for targetIndex 2 the first
            // 12 bytes are discarded and the next int is the skip length.
            int bytesToRead = 4 + (targetIndex << 2);
            while (bytesToRead > 0) {
                // read may return fewer bytes than asked, so the loop continues until the count is
                // used up.
                bytesToRead -= stream.read(indexData, 0, bytesToRead < indexData.length ? bytesToRead : indexData.length);
            }
            int skipSize = readInt(stream);
            while (skipSize > 0) {
                skipSize -= stream.read(indexData, 0, skipSize < indexData.length ? skipSize : indexData.length);
            }
            // A big-endian length prefix gives the entry size.
            int dataSize = readInt(stream);
            output = new byte[dataSize];
            bytesRead = 1;
            int offset = 0;
            // Stops when the array is full or read returns no bytes.
            while ((offset < output.length) && (bytesRead > 0)) {
                bytesRead = stream.read(output, offset, output.length - offset);
                offset += bytesRead;
            }
            bytesRead = 0;
        } catch (Exception e) {
            // Any failure yields null.
            output = null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    System.gc();
                }
            } catch (IOException ignored) {
            }
        }
        return output;
    }

    public Assets(MahjongCanvas canvas) {
        // Kept for update(), which asks this canvas whether each item is done.
        screen = canvas;
    }

// Moves to the next or previous text page.
    public static void turnPage(int direction) {
        if (MahjongCanvas.fontRenderer != null) {
            // The row limit is restored before the page is redrawn.
            BitmapFont.maxRows = rowsPerPage;
            // Example: with wrapOffsets[0] = 3, going from page 0 to 1 leaves onLastPage 0, and
            // going on to page 2 sets it to 1.
            if (direction == 1 && onLastPage != 1) {
                LevelScreen.needsRedraw = true;
                pageIndex++;
                currentOffset = wrapOffsets[1 + pageIndex * 2];
                if (wrapOffsets[0] <= pageIndex + 1) {
                    onLastPage = 1;
                } else onLastPage = 0;
            } else if (direction == -1 && pageIndex > 0) {
                LevelScreen.needsRedraw = true;
                pageIndex--;
                onLastPage = 0;
                currentOffset = wrapOffsets[1 + pageIndex * 2];
            }
        }
    }

// Cycles text-entry characters for the selected keypad key.
    public static boolean handleEntry(StringBuffer buffer, int charSet, int maxLength) {
        // The caret is shown for six calls and hidden for six.
        blinkTick++;
            if (blinkTick == 6) {
            blinkTick = 0;
                caretVisible = !caretVisible;
        }
        // Twenty calls after a digit press, caretPos is cleared so the same key starts a new
        // character.
        if (repeatTimer >= 0) {
            repeatTimer--;
            if (repeatTimer == 0) {
                caretPos = -1;
                charIndex = 0;
            }
        }
        // Pressing the key tested with this mask deletes the last character.
        if (GameCanvasBase.wasPressed(4194304)) {
            if (buffer.length() >= 1) {
                buffer.setLength(buffer.length() - 1);
            }
            caretPos = -1;
            LevelScreen.needsRedraw = true;
        }
        // Pressing this key ends the current cycle without changing text.
        if (GameCanvasBase.wasPressed(8388608)) {
            caretPos = -1;
        }
        // Negative when no digit key was pressed.
        int digit = GameCanvasBase.pressedDigit();
        String charSource;
        if (digit >= 0) {
            boolean sameKey = false;
            LevelScreen.needsRedraw = true;
            // With charSet 1 caretPos is never set, so sameKey stays false and each press appends
            // the last character of that key's string.
            if (charSet != 1) {
                if (digit == caretPos) {
                    sameKey = true;
                }
                repeatTimer = 20;
                caretPos = digit;
            }
            // Character set 2 reads key strings from text ids 182 to 191, the others from 172 to
            // 181.
            if (charSet != 2) {
                charSource = MahjongCanvas.fontRenderer.getText(172 + digit);
            } else {
                charSource = MahjongCanvas.fontRenderer.getText(182 + digit);
            }
            if (charSet != 1) {
                if (sameKey) {
                    charIndex++;
                    if (charIndex >= charSource.length()) {
                        charIndex = 0;
                    }
                } else charIndex = 0;
            } else
                charIndex = charSource.length() - 1;
            char selectedChar = charSource.charAt(charIndex);
            // Example with key string "ABC": the first press appends A, presses within the window
            // replace it with B, then C, then A again. A full buffer clears caretPos so the next
            // press does not overwrite.
            if (sameKey && buffer.length() >= 1) {
                buffer.setCharAt(buffer.length() - 1, selectedChar);
            } else if (buffer.length() < maxLength) {
                buffer.append(selectedChar);
            } else {
                caretPos = -1;
            }
            return true;
        }
        return false;
    }

// Draws an image through an explicit clipping rectangle.
    public static boolean drawRegion(Graphics graphics, Image image, int x, int y, int clipWidth, int clipHeight, int sourceX, int sourceY) {
        // The current clip is saved so it can be restored afterwards.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipRight = clipX + graphics.getClipWidth();
        int clipBottom = clipY + graphics.getClipHeight();
        // This local shadows the static width field; the area is trimmed at the clip's right and
        // bottom edges.
        int width = x + clipWidth > clipRight ? clipRight - x : clipWidth;
        int adjustedHeight = y + clipHeight > clipBottom ? clipBottom - y : clipHeight;
        // Entirely outside the clip: nothing is drawn and false is returned. Touching an edge
        // counts as inside.
        if (x + clipWidth < clipX || x > clipRight || y + clipHeight < clipY || y > clipBottom)
            return false;
        // Example: x 5, clipX 10, clipWidth 30, sourceX 0 become x 10, width 25, sourceX 5.
        if (x < clipX) {
            sourceX = sourceX + (clipX - x);
            width = width - (clipX - x);
            x = clipX;
        }
        if (y < clipY) {
            sourceY = sourceY + (clipY - y);
            adjustedHeight = adjustedHeight - (clipY - y);
            y = clipY;
        }
        graphics.setClip(x, y, width, adjustedHeight);
        // Anchor 20 is TOP | LEFT; the image is offset so source point (sourceX, sourceY) lands at
        // (x, y).
        graphics.drawImage(image, x - sourceX, y - sourceY, 20);
        // Restores the clip saved at entry.
        graphics.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
        return true;
    }

// Draws one menu page and its navigation arrows.
    public static void drawFooter(Graphics graphics) {
        // Nothing is drawn without a font or without text to show.
        if (MahjongCanvas.fontRenderer == null) return;
        if (pendingResult < 0 && !fromBuffer) return;
        BitmapFont.maxRows = rowsPerPage;
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);
        MahjongCanvas.fontRenderer.setAlignment(Graphics.HCENTER);
        if (fromBuffer) {
            // When the text comes from the buffer, it is laid out again on every paint, which also
            // refreshes the page offsets used by turnPage.
            wrapOffsets = MahjongCanvas.fontRenderer.getLineBreaks(true, LevelScreen.scratchBuffer, width, rowsPerPage, 0);
            // With HCENTER alignment the text is centred on the middle of the panel, one margin
            // below its top.
            MahjongCanvas.fontRenderer.drawText(graphics, originX + (width >> 1), originY + margin, width, LevelScreen.scratchBuffer, currentOffset);
        } else {
            MahjongCanvas.fontRenderer.drawText(graphics, originX + (width >> 1), originY + margin, width, pendingResult, currentOffset);
        }
        MahjongCanvas.fontRenderer.restoreAlignment();
        if (onLastPage != 1 && images[1] != null) {
            // The subtraction binds before the shift, centring the arrow; it sits half a margin
            // below the text rows.
            graphics.drawImage(images[1], MahjongCanvas.screenWidth - images[1].getWidth() >> 1, originY + MahjongCanvas.fontRenderer.lineHeight * rowsPerPage + margin + (margin >> 1), 20);
        }
        if (pageIndex > 0 && images[2] != null) {
            // The previous-page arrow sits two pixels below the panel top.
            graphics.drawImage(images[2], MahjongCanvas.screenWidth - images[2].getWidth() >> 1, originY + 2, 20);
        }
    }

// Prepares a paged menu text layout and scroll controls.
    public static void drawPanel(boolean fromBuffer, int originX, int originY, int width, int height, int pendingResult) {
        // Parameters shadow the static fields, hence the class prefix; the layout restarts at the
        // first page.
        Assets.fromBuffer = fromBuffer;
        Assets.pendingResult = pendingResult;
        Assets.currentOffset = 0;
        Assets.pageIndex = 0;
        Assets.width = width;
        Assets.originX = originX;
        Assets.height = height;
        Assets.margin = 0;
        // Example: an 8-pixel arrow gives margin 16 and reduces height 200 to 168; with 12-pixel
        // lines that is 14 rows per page.
        if (images[1] != null) {
            Assets.margin = images[1].getHeight() << 1;
            Assets.height -= Assets.margin << 1;
        }
        // Requires MahjongCanvas.fontRenderer to be set. Partial lines are dropped.
        Assets.rowsPerPage = Assets.height / MahjongCanvas.fontRenderer.lineHeight;
        Assets.originY = originY;
        BitmapFont.maxRows = Assets.rowsPerPage;
        Assets.wrapOffsets = null;
        if (fromBuffer) {
            Assets.wrapOffsets = MahjongCanvas.fontRenderer.getLineBreaks(true, LevelScreen.scratchBuffer, Assets.width, Assets.rowsPerPage, 0);
        } else Assets.wrapOffsets = MahjongCanvas.fontRenderer.getLineBreaks(true, pendingResult, Assets.width, Assets.rowsPerPage, 0);
        // Text fitting on one page starts on the last page, so no next arrow appears.
        if (Assets.wrapOffsets[0] <= 1) {
            Assets.onLastPage = 1;
        } else Assets.onLastPage = 0;
        LevelScreen.needsRedraw = true;
    }
}

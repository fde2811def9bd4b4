/*
 * Tracks key input as bitmasks shared by all instances and draws the two soft-key labels along the
 * bottom edge. keyPressed and keyReleased only add bits to pending masks. latchKeys runs once per
 * frame and folds those masks into the held mask and the pressed-this-frame mask, which isHeld,
 * wasPressed and pressedDigit read. The mirrored flag swaps codes ±21 and ±22 and also swaps the
 * two soft-key sides. Each soft key shows an image looked up by its code, or text when no image is
 * set.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvasBase extends Canvas {

    /**
     * Code shown on the left soft key, or -1 for none. The same value is the key into keyLabels
     * and the text id drawn when no image is set.
     */
    private static int leftKeyCode = -1;
    /**
     * Index into Assets.images drawn for the left soft key, or -1 to fall back to text.
     */
    private static int leftKeyImage = -1;
    /**
     * Right-side counterparts of the two fields above, with the same -1 meaning.
     */
    private static int rightKeyCode = -1;
    private static int rightKeyImage = -1;

    /**
     * Every new instance replaces the shared label table, so labels set through mapKey before
     * it is built are dropped.
     */
    public GameCanvasBase() {
        setFullScreenMode(true);
        keyLabels = new Hashtable();
    }

    /**
     * Must run once per frame before input is read. A key pressed and released within one frame
     * still shows in wasPressed for that frame but never becomes held, because releases are
     * applied after presses are merged: pressed 8 and released 8 give held (0 | 8) & ~8 = 0 and
     * pressedThisFrame 8.
     */
    public static final void latchKeys() {
        pressedThisFrame = pressedBits;
        int held = (heldBits | pressedBits) & ~releasedBits;
        releasedBits = 0;
        heldBits = held;
        pressedBits = 0;
    }

    /**
     * True if any bit of key is held, so a mask such as 12 tests several keys at once.
     */
    public static final boolean isHeld(int key) {
        if ((heldBits & key) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Reads only the snapshot taken by the last latchKeys, so a press stays true for the whole
     * frame however often it is queried.
     */
    public static final boolean wasPressed(int key) {
        if ((pressedThisFrame & key) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Maps a platform key code to one or more bits, and several codes set two bits so one press
     * answers two queries. Code 5 sets 8388616 = 8388608 | 8 and digit 6 sets 8200 = 8192 | 8, so
     * both make wasPressed(8) true. Codes matching neither switch change nothing.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case 22:
                // When mirrored, ±22 and ±21 trade bits 131072 and 262144, so the same physical
                // key reports the opposite side.
                if (mirrored) {
                    pressedBits |= 131072;
                    return;
                }

                pressedBits |= 262144;
                return;
            case -21:
            case 21:
                if (mirrored) {
                    pressedBits |= 262144;
                    return;
                }

                pressedBits |= 131072;
                return;
            case -20:
            case 20:
                pressedBits |= 268435472;
                return;
            case -6:
            case 6:
                pressedBits |= 2097154;
                return;
            case -5:
            case 5:
                pressedBits |= 8388616;
                return;
            case -2:
            case 2:
                pressedBits |= 4194308;
                return;
            case -1:
            case 1:
                pressedBits |= 1048577;
                return;

            case KEY_POUND:
                pressedBits |= 128;
                return;
            case KEY_STAR:
                pressedBits |= 32;
                return;
            default:
                break;
        }
        // Digit keys arrive as character codes, so subtracting 48 gives 0 to 9. Each digit sets
        // its own bit, which pressedDigit reads, and digits 2, 4, 5, 6 and 8 also share a bit with
        // a code above: 513 = 512 | 1, the same low bit as 1048577 from ±1.
        switch (keyCode - KEY_NUM0) {
            case 0:
                pressedBits |= 64;
                return;
            case 1:
                pressedBits |= 256;
                return;
            case 2:
                pressedBits |= 513;
                return;
            case 3:
                pressedBits |= 1024;
                return;
            case 4:
                pressedBits |= 2052;
                return;
            case 5:
                pressedBits |= 4112;
                return;
            case 6:
                pressedBits |= 8200;
                return;
            case 7:
                pressedBits |= 16384;
                return;
            case 8:
                pressedBits |= 32770;
                return;
            case 9:
                pressedBits |= 65536;
                return;
            default:
                return;
        }
    }

    /**
     * Sets the same bits keyPressed sets for each code, so a release clears exactly what the press
     * set. This holds only if mirrored does not change while the key is down.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -22:
            case 22:
                if (mirrored) {
                    releasedBits |= 131072;
                    return;
                }

                releasedBits |= 262144;
                return;
            case -21:
            case 21:
                if (mirrored) {
                    releasedBits |= 262144;
                    return;
                }
                releasedBits |= 131072;
                return;
            case -20:
            case 20:
                releasedBits |= 268435472;
                return;
            case -6:
            case 6:
                releasedBits |= 2097154;
                return;
            case -5:
            case 5:
                releasedBits |= 8388616;
                return;
            case -2:
            case 2:
                releasedBits |= 4194308;
                return;
            case -1:
            case 1:
                releasedBits |= 1048577;
                return;
            case KEY_POUND:
                releasedBits |= 128;
                return;
            case KEY_STAR:
                releasedBits |= 32;
                return;
        }
        switch (keyCode - KEY_NUM0) {
            case 0:
                releasedBits |= 64;
                return;
            case 1:
                releasedBits |= 256;
                return;
            case 2:
                releasedBits |= 513;
                return;
            case 3:
                releasedBits |= 1024;
                return;
            case 4:
                releasedBits |= 2052;
                return;
            case 5:
                releasedBits |= 4112;
                return;
            case 6:
                releasedBits |= 8200;
                return;
            case 7:
                releasedBits |= 16384;
                return;
            case 8:
                releasedBits |= 32770;
                return;
            case 9:
                releasedBits |= 65536;
                return;
            default:

        }
    }

    /**
     * Drops pending and latched state together. A key that is still physically down stays
     * unreported until the platform sends a fresh press event.
     */
    public static void clearKeys() {
        releasedBits = 0;
        pressedThisFrame = 0;
        heldBits = 0;
        pressedBits = 0;
    }

    /**
     * Returns the first digit pressed this frame, testing 1 through 9 before 0, or -1 if there is
     * none. When two digits arrive in one frame, the lower of 1 to 9 wins. It reads without
     * clearing, so repeated calls in one frame return the same digit.
     */
    public static final int pressedDigit() {
        if (wasPressed(256)) {
            return 1;
        }
        if (wasPressed(512)) {
            return 2;
        }
        if (wasPressed(1024)) {
            return 3;
        }
        if (wasPressed(2048)) {
            return 4;
        }
        if (wasPressed(4096)) {
            return 5;
        }
        if (wasPressed(8192)) {
            return 6;
        }
        if (wasPressed(16384)) {
            return 7;
        }
        if (wasPressed(32768)) {
            return 8;
        }
        if (wasPressed(65536)) {
            return 9;
        }
        if (wasPressed(64)) {
            return 0;
        }
        return -1;
    }

    /**
     * Records the image for a code and, if that code is already on a soft key, updates the
     * displayed image at once.
     */
    public static void mapKey(int keyCode, int imageIndex) {
        Integer code = new Integer(keyCode);
        Integer image = new Integer(imageIndex);
        keyLabels.put(code, image);
        if (leftKeyCode == keyCode) {
            leftKeyImage = imageIndex;
        }
        if (rightKeyCode == keyCode) {
            rightKeyImage = imageIndex;
        }
    }

    /**
     * Code -2 is treated as -1, an empty slot. Negative codes skip the table lookup and get image
     * -1. A side other than 0 or 1 changes nothing.
     */
    public static void setSoftKey(int keyCode, int side) {
        Integer image;
        Integer code;

        if (keyCode == -2) {
            keyCode = -1;
        }
        image = null;
        if (keyCode >= 0) {
            code = new Integer(keyCode);
            image = (Integer) keyLabels.get(code);
        }

        int imageIndex = image == null ? -1 : image.intValue();

        // Side 0 is the left key unless mirrored, in which case side 1 is.
        if ((!mirrored && side == 0) || (mirrored && side == 1)) {
            leftKeyCode = keyCode;
            leftKeyImage = imageIndex;
        } else if ((!mirrored && side == 1) || (mirrored && side == 0)) {
            rightKeyCode = keyCode;
            rightKeyImage = imageIndex;
        }
    }

    /**
     * Resets the clip to the whole screen first, so a clip left by earlier painting cannot hide
     * the labels. Each side prefers its image; text is drawn only if no image was drawn, the code
     * is not -1 and a font renderer exists.
     */
    public static void paintSoftKeys(Graphics graphics) {
        graphics.setClip(0, 0, MahjongCanvas.screenWidth, MahjongCanvas.screenHeight);

        boolean leftDrawn = false;
        boolean rightDrawn = false;

        if (leftKeyImage != -1 && Assets.images[leftKeyImage] != null) {
            leftDrawn = true;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so subtracting the image height puts its
            // bottom edge on the screen bottom.
            graphics.drawImage(Assets.images[leftKeyImage], 2, MahjongCanvas.screenHeight - Assets.images[leftKeyImage].getHeight(), 20);
        }

        if (!leftDrawn && leftKeyCode != -1 && MahjongCanvas.fontRenderer != null) {
            MahjongCanvas.fontRenderer.drawText(graphics, 2, MahjongCanvas.screenHeight - MahjongCanvas.fontRenderer.lineHeight + 1, leftKeyCode);
        }

        if (rightKeyImage != -1 && Assets.images[rightKeyImage] != null) {
            rightDrawn = true;
            // Subtracting the image width plus 2 keeps the right image 2 pixels in from the right
            // edge.
            graphics.drawImage(Assets.images[rightKeyImage], MahjongCanvas.screenWidth - Assets.images[rightKeyImage].getWidth() - 2, MahjongCanvas.screenHeight - Assets.images[rightKeyImage].getHeight(), 20);
        }

        if (!rightDrawn && rightKeyCode != -1 && MahjongCanvas.fontRenderer != null) {
            // The text width is measured for the same id, so the text ends 2 pixels from the right
            // edge.
            MahjongCanvas.fontRenderer.drawText(graphics, MahjongCanvas.screenWidth - MahjongCanvas.fontRenderer.getTextWidth(rightKeyCode) - 2, MahjongCanvas.screenHeight - MahjongCanvas.fontRenderer.lineHeight + 1, rightKeyCode);
        }
    }

    public static void clearSoftKeys() {
        leftKeyCode = -1;
        leftKeyImage = -1;
        rightKeyCode = -1;
        rightKeyImage = -1;
    }

    /**
     * Uses the same side mapping as setSoftKey, so callers ask by logical side. Any other side
     * gives -1.
     */
    public static int getSoftKey(int side) {
        if ((!mirrored && side == 0) || (mirrored && side == 1)) {
            return leftKeyCode;
        }
        if ((!mirrored && side == 1) || (mirrored && side == 0)) {
            return rightKeyCode;
        }

        return -1;
    }

    public static int openUrl(String url) {
        try {
            // Any exception from the request, including ConnectionNotFoundException, yields 0
            // instead of propagating.
            boolean success = MahjongCanvas.midlet.platformRequest(url);
            if (!success) return 1; // handled without exiting
            return 2; // the MIDlet must exit for the request to be handled
        } catch (Exception e) {
            return 0; // an exception was thrown
        }
    }

    /**
     * Presses seen since the last latchKeys.
     */
    private static int pressedBits;
    /**
     * Keys down as of the last latchKeys.
     */
    private static int heldBits;
    /**
     * Presses latched by the last latchKeys and read by wasPressed.
     */
    private static int pressedThisFrame;
    /**
     * Releases seen since the last latchKeys; latchKeys clears them.
     */
    private static int releasedBits;
    /**
     * Read during every key event and soft-key call, so changing it while a key is down affects
     * which bit the release clears.
     */
    public static boolean mirrored;
    /**
     * Maps Integer codes to Integer image indices, shared by all instances.
     */
    private static Hashtable keyLabels;
}

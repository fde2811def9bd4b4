package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Key callbacks collect events into pending masks, and updateKeyState folds them in once per loop.
 * All state is static and acts on the most recently constructed canvas.
 */
public abstract class KeyCanvas extends Canvas implements CommandListener {

    public static int leftSoftKey = -1; // text id shown on the left soft key
    public static int rightSoftKey = -1; // text id shown on the right soft key

    /**
     * Set from pressedKeys on each update, so each press is reported for exactly one update.
     */
    private static int lastPressedKeys; // keys pressed during the last key update
    private static int heldKeys;     // keys currently held
    private static int pressedKeys;  // keys pressed since the last key update
    private static int releasedKeys; // keys released since the last key update

    // soft keys
    private static Command leftCommand = null, rightCommand = null;

    public static KeyCanvas current;

    /**
     * Open URL through the platform. Returns 2 if the application must exit
     * before the request is handled, 1 if it was requested, 0 on error.
     */
    public static int openUrl(String url) {
        try {
            if(GameData.midlet.platformRequest(url)) {
                return 2;
            } else {
                return 1;
            }
        } catch(Exception e) {
            return 0;
        }
    }

    public KeyCanvas() {
        current = this;
        setCommandListener(this);
    }

    /**
     * Requires a constructed canvas, since current is dereferenced.
     */
    public static void resetSoftKeys() {
        // clear current state
        leftSoftKey = -1;
        rightSoftKey = -1;
        current.removeCommand(leftCommand);
        current.removeCommand(rightCommand);
        leftCommand = null;
        rightCommand = null;
    }

    /**
     * Check if a key is held.
     * @param code key bitmask
     */
    public static final boolean isHeld(int code) {
        return (heldKeys & code) != 0;
    }

    /**
     * Check if a key was pressed during the last key update.
     * @param code key bitmask
     */
    public static final boolean wasPressed(int code) {
        return (lastPressedKeys & code) != 0;
    }

    /**
     * Return the text id linked to a soft key.
     * @param side 0 for the left soft key, 1 for the right one
     */
    public static int getSoftKey(int side) {
        if(side == 0) {
            return leftSoftKey;
        } else if(side == 1) {
            return rightSoftKey;
        }
        return -1;
    }

    /**
     * Set the text shown on a soft key.
     * @param textId The text id, -1 for none or -2 for text 21.
     * @param side The soft key (0 left, 1 right)
     */
    public static void setSoftKey(int textId, int side) {
        if(side == 0) {
            // An unchanged id returns without rebuilding the command. -2 maps to text 21 only on
            // the left key.
            if(leftSoftKey != textId) {
                // remove current command
                if(leftCommand != null) current.removeCommand(leftCommand);
                if(textId != -1) {
                    if(textId == -2) {
                        leftCommand = new Command(GameData.textTable.getText(21), Command.OK, 1);
                    } else {
                        leftCommand = new Command(GameData.textTable.getText(textId), Command.OK, 1);
                    }
                } else if(!Assets.noSoftLabels) {
                    // phone needs something, but not needed by game
                    leftCommand = new Command(" ", Command.OK, 1);
                } else {
                    // delete command
                    leftCommand = null;
                }
                if(leftCommand != null) current.addCommand(leftCommand);
                leftSoftKey = textId;
            }
        } else if(side == 1) {
            if(rightSoftKey != textId) {
                // remove current command
                if(rightCommand != null) current.removeCommand(rightCommand);
                if(textId != -1) {
                    rightCommand = new Command(GameData.textTable.getText(textId), Command.SCREEN, 1);
                }
                else if(!Assets.noSoftLabels) {
                    // phone needs something, but not needed by game
                    rightCommand = new Command(" ", Command.SCREEN, 1);
                } else {
                    // delete command
                    rightCommand = null;
                }
                if(rightCommand != null) current.addCommand(rightCommand);
                rightSoftKey = textId;
            }
        }
    }

    /**
     * Returns the digit of the number key pressed during the last key update,
     * or -1 if no number key was pressed.
     */
    public static final int getPressedDigit () {
        // When several number keys were pressed, the lowest of 1-9 wins and 0 is checked last.
        if(wasPressed(0x100)) return 1;
        else if(wasPressed(0x200)) return 2;
        else if(wasPressed(0x400)) return 3;
        else if(wasPressed(0x800)) return 4;
        else if(wasPressed(0x1000)) return 5;
        else if(wasPressed(0x2000)) return 6;
        else if(wasPressed(0x4000)) return 7;
        else if(wasPressed(0x8000)) return 8;
        else if(wasPressed(0x10000)) return 9;
        else if(wasPressed(0x40)) return 0;
        // no number key => return -1
        return -1;
    }

    /**
     * Fills the key buffer with new information. This should be called once every
     * game loop and done after the loop has ended.
     */
    public static final void updateKeyState() {
        // store new pressed keys, current held keys, and released keys
        lastPressedKeys = pressedKeys;
        // Releases are applied after presses. A key pressed and released between two updates is
        // therefore not held, but is still reported by wasPressed.
        heldKeys |= pressedKeys;
        heldKeys &= ~releasedKeys;
        releasedKeys = 0;
        pressedKeys = 0;
    }

    /*
     *	Clear all existing recorded key press/release events
     *	for manually adjusting key states.
     */
    public static void clearKeyState () {
        heldKeys = lastPressedKeys = pressedKeys = releasedKeys = 0;
    }

    public void commandAction (Command c, Displayable s) {
        // translate command to key
        if (c == leftCommand) {
            // Commands only set press bits and nothing releases them. So 0x20000 and 0x40000 stay
            // in heldKeys until clearKeyState.
            pressedKeys |= 0x20000;
        }
        else if (c == rightCommand) {
            pressedKeys |= 0x40000;
        }
    }

    public void keyReleased(int keyCode) {
        // number keys 2, 4, 5, 6 and 8 and the negative device codes also set
        // the direction and fire bits
        switch (keyCode) {
            // Masks combine bits. KEY_NUM2 gives 0x201: digit bit 0x200 plus 0x1, which also
            // appears in code -1 (0x100001). Releasing either key clears the shared bit even if
            // the other is still held.
            case -20: releasedKeys |= 0x10000010; break;
            case -6: releasedKeys |= 0x200002; break;
            case -5: releasedKeys |= 0x800008; break;
            case -2: releasedKeys |= 0x400004; break;
            case -1: releasedKeys |= 0x100001; break;
            case 0: releasedKeys |= 0x80000; break;
            case Canvas.KEY_POUND: releasedKeys |= 0x80; break;
            case Canvas.KEY_STAR: releasedKeys |= 0x20; break;
            case Canvas.KEY_NUM0: releasedKeys |= 0x40; break;
            case Canvas.KEY_NUM1: releasedKeys |= 0x100; break;
            case Canvas.KEY_NUM2: releasedKeys |= 0x201; break;
            case Canvas.KEY_NUM3: releasedKeys |= 0x400; break;
            case Canvas.KEY_NUM4: releasedKeys |= 0x804; break;
            case Canvas.KEY_NUM5: releasedKeys |= 0x1010; break;
            case Canvas.KEY_NUM6: releasedKeys |= 0x2008; break;
            case Canvas.KEY_NUM7: releasedKeys |= 0x4000; break;
            case Canvas.KEY_NUM8: releasedKeys |= 0x8002; break;
            case Canvas.KEY_NUM9: releasedKeys |= 0x10000; break;
        }

    }

    public void keyPressed(int keyCode){
        // number keys 2, 4, 5, 6 and 8 and the negative device codes also set
        // the direction and fire bits
        switch (keyCode) {
            // Each mask must match keyReleased exactly, so a release clears only what the press
            // set.
            case -20: pressedKeys |= 0x10000010; break;
            case -6: pressedKeys |= 0x200002; break;
            case -5: pressedKeys |= 0x800008; break;
            case -2: pressedKeys |= 0x400004; break;
            case -1: pressedKeys |= 0x100001; break;
            case 0: pressedKeys |= 0x80000; break;
            case Canvas.KEY_POUND: pressedKeys |= 0x80; break;
            case Canvas.KEY_STAR: pressedKeys |= 0x20; break;
            case Canvas.KEY_NUM0: pressedKeys |= 0x40; break;
            case Canvas.KEY_NUM1: pressedKeys |= 0x100; break;
            case Canvas.KEY_NUM2: pressedKeys |= 0x201; break;
            case Canvas.KEY_NUM3: pressedKeys |= 0x400; break;
            case Canvas.KEY_NUM4: pressedKeys |= 0x804; break;
            case Canvas.KEY_NUM5: pressedKeys |= 0x1010; break;
            case Canvas.KEY_NUM6: pressedKeys |= 0x2008; break;
            case Canvas.KEY_NUM7: pressedKeys |= 0x4000; break;
            case Canvas.KEY_NUM8: pressedKeys |= 0x8002; break;
            case Canvas.KEY_NUM9: pressedKeys |= 0x10000; break;
        }
    }
}

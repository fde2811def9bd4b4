/*
 * Builds the page for a numeric screen id. buildMenu switches on the id, sets the header and its
 * commands through setHeader, adds rows with addItem and ends with createPage, while some ids hand
 * off to buildMessageMenu, buildSubMenu, buildTextMenu or buildExtraMenu. Texts come from getText
 * lookups in the texts and titleText tables. Content depends on GameBase state such as the two
 * edit fields, errorCode, records, useAlternateText and the variant string. Ids 28 to 43 are built
 * only when isServiceEnabled() is true, and an id with no branch, such as 2, gets the current menu
 * back.
 */
package app.ui;

import unnamed.MidletHost;

/**
 * Extends GameBase; the public fields hold the text tables, commands and flags that buildMenu
 * reads while laying out a page.
 */
public final class MenuScreen extends GameBase implements Runnable {
    /**
     * Count passed as the argument of screen 1's only row; above 1 it picks text 68 or 69, at 1 or
     * less 66 or 67, depending on useAlternateText.
     */
    private int labelCount;
    private int clockValue;
    /**
     * Margin subtracted twice from screenWidth to get the width screen 40 wraps its footer to.
     */
    private int iconSpacing;
    /**
     * Main text table, looked up with getText and a final argument of 1; most rows and titles come
     * from here.
     */
    public char[][] texts;
    /**
     * When false, screens 3 and 4 show an empty message instead of text 63.
     */
    public boolean enabled;
    /**
     * Read by screen 37 as the chosen entry; under the IPC variant, values 5 to 9 pick texts 131
     * to 135, the same texts screen 36 lists at rows 5 to 9.
     */
    public int columnCount;
    /**
     * Set by screen 40 to the wrapped footer returned by GameBase.wrapText.
     */
    public char[][] footerLines;
    public int menuUiId;
    public int menuUiState;
    public boolean dirty;
    /**
     * Second text table, looked up with a final getText argument of 0, used for the closing rows
     * of screens 5, 6, 24 and 41 and a few row labels.
     */
    public char[][] titleText;
    /**
     * First argument to wrapText when screen 40 wraps its footer.
     */
    public Input footerPage;
    /**
     * Left command on the single-message screens (3, 4, 27, 33 to 35, 39 and others) and on
     * screens 26 and non-CNG 31 once the first field holds text.
     */
    public Object commandFirst;
    /**
     * Right command on most screens; on 26, 31 and 32 it appears only while the edited field is
     * empty.
     */
    public Object backCommand;
    /**
     * Left command on list screens 0, 5, 6, 24, 29, 30, 36 and 41, and on the CNG edit screens 31
     * and 32 when the edited field holds text.
     */
    public Object cachedEvent;
    /**
     * Together with cacheRef, forms the left and right commands of screens 1, 8, 23 and 25.
     */
    public Object cachedKey;
    public Object cacheRef;
    /**
     * Right command of screen 5 only.
     */
    public Object extraRefA;
    /**
     * Takes the place of backCommand as the right command on screens 26, 31 and 32 once the edited
     * field is non-empty.
     */
    public Object alternateCommand;
    /**
     * Left command of screens 37 and 38.
     */
    public Object confirmCommand;
    /**
     * Read by screen 5 through its length, so it must not be null when that screen is built;
     * non-empty content adds row 0 and makes row 2 lead to 25.
     */
    public char[] inputBuffer;
    public boolean extraFlag;

    /**
     * Returns the page for uiId. Branches leave in one of three ways: return directly, break out
     * of the switch so a shared last row is added before createPage, or break done to call
     * createPage with no shared row.
     */
    public final Input buildMenu(int uiId) {
        // Current menu from GameBase, returned unchanged for id 7, ids with no branch, service ids
        // while isServiceEnabled() is false, and CNG-only ids under other variants; screen 36
        // overwrites it with its new page.
        Input menu = super.currentMenu;
        // Breaking this block with break done skips the shared last row and goes straight to
        // createPage.
        done: {
            // Values for the shared last addItem after the switch: text, row index, args, target
            // and page id. Every branch that leaves the switch normally must set all five.
            char[] text;
            int index;
            char[][] args;
            int target;
            int page;
            // Labelled so branches inside the nested service switch can break fill to reach the
            // shared last row; a plain break there only leaves the inner switch.
            fill: switch (uiId) {
                case 0:
                    args = (char[][]) null;
                    // Four rows with texts 81 to 84, then the shared last row adds text 85 at
                    // index 4 with no target; screen 24 repeats these five texts and adds a sixth
                    // row.
                    setHeader(0, -2, null, -2, -3, cachedEvent, backCommand);
                    addItem(0, 0, getText(81, texts, 1), args, -1);
                    addItem(0, 1, getText(82, texts, 1), args, -1);
                    addItem(0, 2, getText(83, texts, 1), args, -1);
                    addItem(0, 3, getText(84, texts, 1), args, -1);
                    page = 0;
                    target = -1;
                    text = getText(85, texts, 1);
                    index = 4;
                    break;
                case 1:
                    {
                        // Single-row page whose text takes labelCount as its one argument; e.g.
                        // labelCount 3 without useAlternateText picks 68, and labelCount 1 with it
                        // picks 67.
                        setHeader(1, -3, null, -1, -1, cachedKey, cacheRef);
                        char[][] countArgs = new char[1][];
                        countArgs[0] = Integer.toString(labelCount).toCharArray();
                        int textId;
                        if (super.useAlternateText) {
                            if (labelCount > 1) {
                                textId = 69;
                            } else {
                                textId = 67;
                            }
                        } else if (labelCount <= 1) {
                            textId = 66;
                        } else {
                            textId = 68;
                        }
                        addItem(1, 0, getText(textId, texts, 1), countArgs, -1);
                        Input result = createPage();
                        // Returns at once with a 1000 interval, so no shared last row is added to
                        // this page.
                        result.setInterval(1000);
                        return result;
                    }
                case 3:
                    {
                        setHeader(3, -6, null, -3, -3, commandFirst, backCommand);
                        char[] message;
                        // An empty char array replaces text 63 when enabled is false, so the row
                        // still exists but shows nothing.
                        if (!enabled) {
                            message = "".toCharArray();
                        } else {
                            message = getText(63, texts, 1);
                        }
                        addItem(3, 0, message, (char[][]) null, -1);
                        Input result = createPage();
                        // Interval 600 and duration 10000; screen 4 uses the same interval with a
                        // 2000 duration.
                        result.setInterval(600);
                        result.setDuration(10000);
                        return result;
                    }
                case 4:
                    {
                        setHeader(4, -7, null, -3, -3, commandFirst, backCommand);
                        char[] message;
                        if (enabled) {
                            message = getText(63, texts, 1);
                        } else {
                            message = "".toCharArray();
                        }
                        // The row's target is 3, the id of the sibling screen above.
                        addItem(4, 0, message, (char[][]) null, 3);
                        Input result = createPage();
                        result.setInterval(600);
                        result.setDuration(2000);
                        return result;
                    }
                case 5:
                    {
                        // Titled with text 76; the fifth argument 23 equals the target of this
                        // screen's last row, and extraRefA is the right command.
                        setHeader(5, -2, getText(76, texts, 1), -2, 23, cachedEvent, extraRefA);
                        // Row 0 and the link from row 2 to screen 25 both depend on inputBuffer
                        // holding at least one char.
                        if (inputBuffer.length != 0) {
                            addItem(5, 0, getText(61, texts, 1), (char[][]) null, -1);
                        }
                        int secondTarget;
                        if (inputBuffer.length != 0) {
                            secondTarget = 25;
                        } else {
                            secondTarget = -1;
                        }
                        args = (char[][]) null;
                        // Row indices are passed explicitly and do not follow call order: index 2
                        // is added before index 1.
                        addItem(5, 2, getText(62, texts, 1), (char[][]) null, secondTarget);
                        addItem(5, 1, getText(64, texts, 1), args, -1);
                        // Row targets name other ids of this switch, e.g. 11 here, 6 for row 3
                        // (screen 6 uses the same text 65 as its header title), 8, 41, 9 and 22,
                        // with 23 on the last row.
                        addItem(5, 6, getText(43, titleText, 0), args, 11);
                        isServiceEnabled();
                        addItem(5, 3, getText(65, texts, 1), args, 6);
                        // Row 4 appears only when the running MIDlet defines this application
                        // property; getAppProperty returns null when it is absent.
                        if (MidletHost.getMidlet().getAppProperty("UNITYGAMECATALOGURL") != null) {
                            addItem(5, 4, getText(71, texts, 1), args, 8);
                        }
                        // Row 41 needs the service on and errorShown false; screen 33 sets
                        // errorShown for error codes it has no specific text for, which hides this
                        // row while the flag stays set.
                        if (isServiceEnabled() && !super.errorShown) {
                            int serviceTextId;
                            // Same CNG or non-CNG text choice that screen 41 uses for its title.
                            if (!GameBase.getVariant().equals("CNG")) {
                                serviceTextId = 125;
                            } else {
                                serviceTextId = 99;
                            }
                            addItem(5, 41, getText(serviceTextId, texts, 1), args, 41);
                        }
                        // Row 7, leading to 9, is shown only when the service is off, where row 41
                        // cannot appear.
                        if (!isServiceEnabled()) {
                            addItem(5, 7, getText(74, texts, 1), args, 9);
                        }
                        target = 23;
                        addItem(5, 8, getText(60, texts, 1), args, 22);
                        text = getText(38, titleText, 0);
                        index = 9;
                        page = 5;
                        break;
                    }
                case 6:
                    {
                        // Titled with the same text 65 as the row of screen 5 that targets this
                        // screen; the fifth argument is 5.
                        setHeader(6, -2, getText(65, texts, 1), -2, 5, cachedEvent, backCommand);
                        args = (char[][]) null;
                        addItem(6, 0, getText(75, texts, 1), args, -1);
                        // Row 3, leading to 7, appears only when hasExtraOption() is true, and its
                        // text is looked up with id -1.
                        if (GameBase.hasExtraOption()) {
                            addItem(6, 3, getText(-1, texts, 1), args, 7);
                        }
                        int textId;
                        // Row 1 reads titleText 47 with useAlternateText and 48 without.
                        if (super.useAlternateText) {
                            textId = 47;
                        } else {
                            textId = 48;
                        }
                        addItem(6, 1, getText(textId, titleText, 0), args, -1);
                        // Last row at index 2 uses titleText 37 and targets 5, the same text and
                        // target as screen 41's last row.
                        text = getText(37, titleText, 0);
                        index = 2;
                        target = 5;
                        page = 6;
                        break;
                    }
                case 7:
                    // Nothing is built; the current menu is returned as it stands.
                    return menu;
                case 8:
                    // Header only; the shared last row then adds text 70 at index 0 with no
                    // target. Screens 23, 25, 27, 38 and 39 follow the same single-text pattern.
                    setHeader(8, -3, null, -1, 5, cachedKey, cacheRef);
                    text = getText(70, texts, 1);
                    index = 0;
                    page = 8;
                    args = (char[][]) null;
                    target = -1;
                    break;
                case 9:
                    // Both pass commandFirst on the left; 9 keeps backCommand with 5, while 10
                    // passes null with -3.
                    return buildMessageMenu(9, commandFirst, -2, backCommand, 5);
                case 10:
                    return buildMessageMenu(10, commandFirst, -2, null, -3);
                case 11:
                    // Screen 11 passes 5, the id of the screen whose row 6 targets 11; ids 12 to
                    // 21 pass 11 instead.
                    return buildSubMenu(uiId, 5);
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    return buildSubMenu(uiId, 11);
                case 22:
                    {
                        // Name, version and vendor strings become three argument lines for
                        // buildTextMenu with text 59.
                        char[][] infoLines = {GameBase.getAppName().toCharArray(), GameBase.getAppVersion().toCharArray(),
                                GameBase.getAppVendor().toCharArray()};
                        return buildTextMenu(22, 3, 5, texts, 1, 59, infoLines);
                    }
                case 23:
                    target = -1;
                    args = (char[][]) null;
                    setHeader(23, -3, null, -1, 5, cachedKey, cacheRef);
                    text = getText(78, texts, 1);
                    page = 23;
                    index = 0;
                    break;
                case 24:
                    args = (char[][]) null;
                    // Titled with text 75, fifth argument 6; after rows 0 to 4, the last row at
                    // index 5 uses titleText 37 and targets 6.
                    setHeader(24, -2, getText(75, texts, 1), -2, 6, cachedEvent, backCommand);
                    addItem(24, 0, getText(81, texts, 1), args, -1);
                    addItem(24, 1, getText(82, texts, 1), args, -1);
                    addItem(24, 2, getText(83, texts, 1), args, -1);
                    addItem(24, 3, getText(84, texts, 1), args, -1);
                    addItem(24, 4, getText(85, texts, 1), args, -1);
                    page = 24;
                    text = getText(37, titleText, 0);
                    target = 6;
                    index = 5;
                    break;
                case 25:
                    isServiceEnabled();
                    args = (char[][]) null;
                    page = 25;
                    target = -1;
                    setHeader(25, -3, null, -1, 5, cachedKey, cacheRef);
                    text = getText(73, texts, 1);
                    index = 0;
                    break;
                case 26:
                    {
                        // Edit screen for firstField: row 0 is the label (text 72) and the shared
                        // last row at index 1 shows the field.
                        char[] input = super.firstField;
                        // a trailing '_' marks the input cursor
                        if (!isCursorHidden()) {
                            // E.g. firstField "AB" with the cursor visible becomes the three chars
                            // A, B and '_'; when hidden, the field array itself is shown.
                            text = new char[input.length + 1];
                            System.arraycopy(input, 0, text, 0, input.length);
                            text[text.length - 1] = '_';
                        } else {
                            text = input;
                        }
                        int headerMode;
                        // Empty field: header mode -3, no left command and backCommand on the
                        // right; with text: mode -1, commandFirst and alternateCommand.
                        if (super.firstField.length == 0) {
                            headerMode = -3;
                        } else {
                            headerMode = -1;
                        }
                        Object leftCommand;
                        if (super.firstField.length == 0) {
                            leftCommand = null;
                        } else {
                            leftCommand = commandFirst;
                        }
                        Object rightCommand;
                        if (super.firstField.length != 0) {
                            rightCommand = alternateCommand;
                        } else {
                            rightCommand = backCommand;
                        }
                        setHeader(26, -4, null, headerMode, -1, leftCommand, rightCommand);
                        page = 26;
                        index = 1;
                        addItem(26, 0, getText(72, texts, 1), (char[][]) null, -1);
                        args = (char[][]) null;
                        target = -1;
                        break;
                    }
                case 27:
                    page = 27;
                    index = 0;
                    setHeader(27, -3, null, -2, -3, commandFirst, backCommand);
                    text = getText(77, texts, 1);
                    args = (char[][]) null;
                    target = -1;
                    break;
                default:
                    // Ids 28 to 43 and any id with no case reach here; when isServiceEnabled() is
                    // false, none of them is built.
                    if (isServiceEnabled()) {
                        switch (uiId) {
                            case 28:
                                return buildExtraMenu();
                            case 29:
                                setHeader(29, -2, getText(112, texts, 1), -1, -3, cachedEvent, backCommand);
                                // Row 0 joins text 87, a space and formatValue(true) into one
                                // string; the last row at index 1 is text 113, as on screen 30.
                                addItem(29, 0,
                                        new StringBuffer().append(new String(getText(87, texts, 1))).append(" ")
                                        .append(new String(formatValue(true))).toString().toCharArray(),
                                        (char[][]) null, -1);
                                text = getText(113, texts, 1);
                                page = 29;
                                args = (char[][]) null;
                                index = 1;
                                target = -1;
                                break fill;
                            case 30:
                                {
                                    setHeader(30, -2, getText(111, texts, 1), -1, -3, cachedEvent, backCommand);
                                    int textId;
                                    // CNG shows text 88 in row 0, other variants 126.
                                    if (GameBase.getVariant().equals("CNG")) {
                                        textId = 88;
                                    } else {
                                        textId = 126;
                                    }
                                    page = 30;
                                    target = -1;
                                    addItem(30, 0, getText(textId, texts, 1), (char[][]) null, -1);
                                    text = getText(113, texts, 1);
                                    index = 1;
                                    args = (char[][]) null;
                                    break fill;
                                }
                            case 31:
                                {
                                    // CNG edits two fields: rows 1 and 3 are labels, row 2 shows
                                    // firstField with its cursor and row 4 shows secondField
                                    // without one. This path leaves by break done, so no row is
                                    // preselected.
                                    if (GameBase.getVariant().equals("CNG")) {
                                        char[] input = super.firstField;
                                        char[] shownInput;
                                        if (!isCursorHidden()) {
                                            shownInput = new char[input.length + 1];
                                            System.arraycopy(input, 0, shownInput, 0, input.length);
                                            shownInput[shownInput.length - 1] = '_';
                                        } else {
                                            shownInput = input;
                                        }
                                        char[] secondInput = super.secondField;
                                        char[] title = getText(89, texts, 1);
                                        Object leftCommand;
                                        if (super.firstField.length == 0) {
                                            leftCommand = null;
                                        } else {
                                            // CNG puts cachedEvent on the left where the
                                            // single-field path below uses commandFirst.
                                            leftCommand = cachedEvent;
                                        }
                                        Object rightCommand;
                                        if (super.firstField.length != 0) {
                                            rightCommand = alternateCommand;
                                        } else {
                                            rightCommand = backCommand;
                                        }
                                        setHeader(31, -4, title, -1, -1, leftCommand, rightCommand);
                                        char[][] noArgs = (char[][]) null;
                                        addItem(31, 1, getText(90, texts, 1), noArgs, -1);
                                        if (shownInput.length == 0) {
                                            shownInput = new char[0];
                                        }
                                        addItem(31, 2, shownInput, noArgs, -1);
                                        addItem(31, 3, getText(91, texts, 1), noArgs, -1);
                                        if (secondInput.length == 0) {
                                            secondInput = new char[0];
                                        }
                                        addItem(31, 4, secondInput, noArgs, -1);
                                        break done;
                                    }
                                    // Other variants edit only firstField, in the same way as
                                    // screen 26, and return with index 0 selected.
                                    char[] shownInput = super.firstField;
                                    if (!isCursorHidden()) {
                                        char[] withCursor = new char[shownInput.length + 1];
                                        System.arraycopy(shownInput, 0, withCursor, 0, shownInput.length);
                                        withCursor[withCursor.length - 1] = '_';
                                        shownInput = withCursor;
                                    }
                                    char[] title = getText(89, texts, 1);
                                    Object leftCommand;
                                    if (super.firstField.length == 0) {
                                        leftCommand = null;
                                    } else {
                                        leftCommand = commandFirst;
                                    }
                                    Object rightCommand;
                                    if (super.firstField.length == 0) {
                                        rightCommand = backCommand;
                                    } else {
                                        rightCommand = alternateCommand;
                                    }
                                    setHeader(31, -4, title, -1, -1, leftCommand, rightCommand);
                                    addItem(31, 1, getText(90, texts, 1), (char[][]) null, -1);
                                    addItem(31, 2, shownInput, (char[][]) null, -1);
                                    Input result = createPage();
                                    result.setSelectedIndex(0);
                                    return result;
                                }
                            case 32:
                                // CNG only: '_' is appended to secondField without an
                                // isCursorHidden check, and the page returns with index 3
                                // selected. Other variants break the inner switch and get the
                                // current menu.
                                if (GameBase.getVariant().equals("CNG")) {
                                    char[] input = super.secondField;
                                    char[] shownInput = new char[input.length + 1];
                                    System.arraycopy(input, 0, shownInput, 0, input.length);
                                    shownInput[shownInput.length - 1] = '_';
                                    char[] otherInput = super.firstField;
                                    char[] title = getText(89, texts, 1);
                                    Object leftCommand;
                                    // Both commands follow secondField here, the field this screen
                                    // edits, in the way screen 31 follows firstField.
                                    if (super.secondField.length == 0) {
                                        leftCommand = null;
                                    } else {
                                        leftCommand = cachedEvent;
                                    }
                                    Object rightCommand;
                                    if (super.secondField.length == 0) {
                                        rightCommand = backCommand;
                                    } else {
                                        rightCommand = alternateCommand;
                                    }
                                    char[][] noArgs = (char[][]) null;
                                    setHeader(32, -5, title, -1, -1, leftCommand, rightCommand);
                                    addItem(32, 1, getText(90, texts, 1), noArgs, -1);
                                    if (otherInput.length == 0) {
                                        otherInput = new char[0];
                                    }
                                    addItem(32, 2, otherInput, noArgs, -1);
                                    addItem(32, 3, getText(91, texts, 1), noArgs, -1);
                                    if (shownInput.length == 0) {
                                        shownInput = new char[0];
                                    }
                                    addItem(32, 4, shownInput, noArgs, -1);
                                    Input result = createPage();
                                    result.setSelectedIndex(3);
                                    return result;
                                }
                                break;
                            case 33:
                                {
                                    // Target 31 is kept for the four known codes, so their last
                                    // row leads to screen 31.
                                    target = 31;
                                    int textId;
                                    // Codes -1003 to -1000 map to texts 97 down to 94, e.g. -1001
                                    // gives 95. Any other code picks 128 (98 under CNG), clears
                                    // the target to -1 and sets errorShown, which hides row 41 on
                                    // screen 5.
                                    switch (super.errorCode) {
                                        case -1003:
                                            textId = 97;
                                            break;
                                        case -1002:
                                            textId = 96;
                                            break;
                                        case -1001:
                                            textId = 95;
                                            break;
                                        case -1000:
                                            textId = 94;
                                            break;
                                        default:
                                            if (!GameBase.getVariant().equals("CNG")) {
                                                textId = 128;
                                            } else {
                                                textId = 98;
                                            }
                                            target = -1;
                                            super.errorShown = true;
                                            break;
                                    }
                                    args = (char[][]) null;
                                    // This page has no right command.
                                    setHeader(33, -3, null, -2, -3, commandFirst, null);
                                    page = 33;
                                    index = 0;
                                    text = getText(textId, texts, 1);
                                    break fill;
                                }
                            case 34:
                                {
                                    setHeader(34, -3, null, -2, -3, commandFirst, null);
                                    int textId;
                                    // CNG gets text 114 and IPC 130; any other variant leaves with
                                    // only the header and no rows.
                                    if (!GameBase.getVariant().equals("CNG")) {
                                        if (!GameBase.getVariant().equals("IPC")) {
                                            break done;
                                        }
                                        textId = 130;
                                    } else {
                                        textId = 114;
                                    }
                                    addItem(34, 0, getText(textId, texts, 1), (char[][]) null, -1);
                                    break done;
                                }
                            case 35:
                                {
                                    setHeader(35, -3, null, -2, -3, commandFirst, backCommand);
                                    int textId;
                                    // Non-CNG variants show text 127, CNG shows 93; the row is
                                    // added directly, so no shared last row follows.
                                    if (!GameBase.getVariant().equals("CNG")) {
                                        textId = 127;
                                    } else {
                                        textId = 93;
                                    }
                                    addItem(35, 0, getText(textId, texts, 1), (char[][]) null, -1);
                                    break done;
                                }
                            case 36:
                                {
                                    int lastTextId;
                                    // Non-IPC lists texts 115 to 123 at rows 0 to 8 under title
                                    // 107; IPC lists 131 to 134 at rows 5 to 8 under title 139.
                                    // Row 9 comes after the branch, with 124 or 135 in lastTextId.
                                    if (!GameBase.getVariant().equals("IPC")) {
                                        char[][] noArgs = (char[][]) null;
                                        setHeader(36, -2, getText(107, texts, 1), -2, 41, cachedEvent, backCommand);
                                        addItem(36, 0, getText(115, texts, 1), noArgs, -1);
                                        addItem(36, 1, getText(116, texts, 1), noArgs, -1);
                                        addItem(36, 2, getText(117, texts, 1), noArgs, -1);
                                        addItem(36, 3, getText(118, texts, 1), noArgs, -1);
                                        lastTextId = 124;
                                        addItem(36, 4, getText(119, texts, 1), noArgs, -1);
                                        addItem(36, 5, getText(120, texts, 1), noArgs, -1);
                                        addItem(36, 6, getText(121, texts, 1), noArgs, -1);
                                        addItem(36, 7, getText(122, texts, 1), noArgs, -1);
                                        addItem(36, 8, getText(123, texts, 1), noArgs, -1);
                                    } else {
                                        setHeader(36, -2, getText(139, texts, 1), -2, 41, cachedEvent, backCommand);
                                        char[][] noArgs = (char[][]) null;
                                        addItem(36, 5, getText(131, texts, 1), noArgs, -1);
                                        addItem(36, 6, getText(132, texts, 1), noArgs, -1);
                                        addItem(36, 7, getText(133, texts, 1), noArgs, -1);
                                        lastTextId = 135;
                                        addItem(36, 8, getText(134, texts, 1), noArgs, -1);
                                    }
                                    addItem(36, 9, getText(lastTextId, texts, 1), (char[][]) null, -1);
                                    // The page is stored in menu, and the break below only leaves
                                    // the inner switch, so the return after that switch hands it
                                    // back without a shared last row.
                                    menu = createPage();
                                    // Only CNG preselects index 5.
                                    if (GameBase.getVariant().equals("CNG")) {
                                        menu.setSelectedIndex(5);
                                    }
                                    break;
                                }
                            case 37:
                                {
                                    // Under IPC, columnCount 5 to 9 picks texts 131 to 135 as the
                                    // message argument, e.g. 7 gives 133; other values leave that
                                    // slot null.
                                    int selected = columnCount;
                                    char[][] valueArgs;
                                    char[] message;
                                    if (GameBase.getVariant().equals("IPC")) {
                                        valueArgs = new char[1][];
                                        switch (selected) {
                                            case 5:
                                                valueArgs[0] = getText(131, texts, 1);
                                                break;
                                            case 6:
                                                valueArgs[0] = getText(132, texts, 1);
                                                break;
                                            case 7:
                                                valueArgs[0] = getText(133, texts, 1);
                                                break;
                                            case 8:
                                                valueArgs[0] = getText(134, texts, 1);
                                                break;
                                            case 9:
                                                valueArgs[0] = getText(135, texts, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                        setHeader(37, -3, null, -2, 36, confirmCommand, backCommand);
                                        message = getText(129, texts, 1);
                                    } else {
                                        // Other variants show text 108 with no arguments, no right
                                        // command and fifth argument -3 instead of 36.
                                        setHeader(37, -3, null, -2, -3, confirmCommand, null);
                                        valueArgs = (char[][]) null;
                                        message = getText(108, texts, 1);
                                    }
                                    addItem(37, 0, message, valueArgs, -1);
                                    return createPage();
                                }
                            case 38:
                                args = (char[][]) null;
                                setHeader(38, -3, null, -2, -3, confirmCommand, backCommand);
                                text = getText(109, texts, 1);
                                index = 0;
                                page = 38;
                                target = -1;
                                break fill;
                            case 39:
                                args = (char[][]) null;
                                setHeader(39, -3, null, -2, -3, commandFirst, backCommand);
                                text = getText(104, texts, 1);
                                target = -1;
                                index = 0;
                                page = 39;
                                break fill;
                            case 40:
                                {
                                    int titleId;
                                    // Title text matches row 0 of screen 41: 103, or 136 under
                                    // IPC.
                                    if (!GameBase.getVariant().equals("IPC")) {
                                        titleId = 103;
                                    } else {
                                        titleId = 136;
                                    }
                                    setHeader(40, -9, getText(titleId, texts, 1), -2, 41, commandFirst, backCommand);
                                    // Each record becomes row row+1 through numberedLine with its
                                    // number, name and value, e.g. two records give rows 1 and 2.
                                    // With no records, row 0 shows text 110.
                                    if (super.records.count() != 0) {
                                        int count = super.records.count();
                                        for (int row = 0; row < count; row++) {
                                            addItem(40, row + 1,
                                                    numberedLine(row + 1, super.records.names()[row].toCharArray(),
                                                    super.records.values()[row]),
                                                    (char[][]) null, -1);
                                        }
                                    } else {
                                        addItem(40, 0, getText(110, texts, 1), (char[][]) null, -1);
                                    }
                                    char[][] totalArgs;
                                    char[] footer;
                                    int width;
                                    // A non-zero total shows text 137 with the total as its
                                    // argument; a zero total shows 138 without arguments.
                                    if (super.records.total() != 0) {
                                        totalArgs = new char[1][];
                                        totalArgs[0] = new StringBuffer().append("").append(super.records.total()).toString()
                                                .toCharArray();
                                        footer = getText(137, texts, 1);
                                        // E.g. screenWidth 240 and iconSpacing 8 give a wrap width
                                        // of 240 - 16 = 224.
                                        width = super.screenWidth - iconSpacing * 2;
                                    } else {
                                        totalArgs = (char[][]) null;
                                        footer = getText(138, texts, 1);
                                        width = super.screenWidth - iconSpacing * 2;
                                    }
                                    // The footer is kept in footerLines rather than added as a
                                    // row, and break done skips the shared last row.
                                    footerLines = GameBase.wrapText(footerPage, footer, width, totalArgs);
                                    break done;
                                }
                            case 41:
                                {
                                    int titleId;
                                    if (!GameBase.getVariant().equals("CNG")) {
                                        titleId = 125;
                                    } else {
                                        titleId = 99;
                                    }
                                    // The title picks the same text as screen 5's row 41 label,
                                    // and the fifth argument is 5.
                                    setHeader(41, -2, getText(titleId, texts, 1), -2, 5, cachedEvent, backCommand);
                                    int secondId;
                                    // Rows 0 and 1 use 103 and 107, or 136 and 139 under IPC, the
                                    // titles of screens 40 and 36.
                                    if (!GameBase.getVariant().equals("IPC")) {
                                        secondId = 107;
                                        addItem(41, 0, getText(103, texts, 1), (char[][]) null, -1);
                                    } else {
                                        addItem(41, 0, getText(136, texts, 1), (char[][]) null, -1);
                                        secondId = 139;
                                    }
                                    addItem(41, 1, getText(secondId, texts, 1), (char[][]) null, -1);
                                    // Row 3 exists only under CNG; the shared last row then adds
                                    // titleText 37 at index 4 with target 5.
                                    if (GameBase.getVariant().equals("CNG")) {
                                        addItem(41, 3, getText(101, texts, 1), (char[][]) null, -1);
                                    }
                                    text = getText(37, titleText, 0);
                                    index = 4;
                                    args = (char[][]) null;
                                    target = 5;
                                    page = 41;
                                    break fill;
                                }
                            case 42:
                                // CNG only; other variants break the inner switch and get the
                                // current menu, as with screen 43 below.
                                if (GameBase.getVariant().equals("CNG")) {
                                    setHeader(42, -3, null, -2, -3, commandFirst, backCommand);
                                    page = 42;
                                    args = (char[][]) null;
                                    target = -1;
                                    text = getText(105, texts, 1);
                                    index = 0;
                                    break fill;
                                }
                                break;
                            case 43:
                                if (GameBase.getVariant().equals("CNG")) {
                                    index = 0;
                                    setHeader(43, -3, null, -3, 41, commandFirst, backCommand);
                                    text = getText(106, texts, 1);
                                    page = 43;
                                    target = -1;
                                    args = (char[][]) null;
                                    break fill;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Reached through inner-switch breaks: returns the current menu, or the page
                    // screen 36 stored in menu.
                    return menu;
            }
            // Shared last row for every branch that left the switch normally, built from the page,
            // index, text, args and target that branch set.
            addItem(page, index, text, args, target);
        }
        // Reached after the shared row or a break done; the page is built from the header and rows
        // set above.
        return createPage();
    }
}

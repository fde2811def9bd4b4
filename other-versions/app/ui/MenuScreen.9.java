/*
 * Builds menu and dialog screens through inherited helpers, and pads a text area with blank lines.
 * Most hand-built screens follow the same order: setupScreen opens a screen, addItem adds each
 * row, and createScreen returns the finished Input. The other screens go through buildEntry,
 * buildScreen, buildAltScreen or buildOptionList. The screens share the label tables (titleText,
 * hintLabels, entries), the currentLevel counter checked against cursorLimit and altCursorLimit,
 * and the Object fields that are passed on as commands or cast to char[] rows.
 */
package app.ui;

// Builds the menu screens and pads the text area with blank lines.
public final class MenuScreen extends GameBase implements Runnable {

    private char[][] hintLabels;
    private int currentMode;
    private char[][] entries;
    private int clockValue;
    private boolean hadCombo;
    private int tipTextOffset;

    /**
     * Read with index 1 when buildItem builds the screen for screen type 18.
     */
    public char[][] textLines;

    /**
     * Number of entries that menu 50 splits into pages; currentLevel is checked against it before
     * menu 51 offers commandFirst.
     */
    public int altCursorLimit;

    public int defaultState;

    public int currentLevel;
    /**
     * Counterpart of altCursorLimit for menus 48 and 49.
     */
    public int cursorLimit;

    public char[][] titleText;

    public Input font;
    public Input altRenderer;

    /**
     * buildMenu cases 13 to 15 cast these Object fields to char[] rows, while buildItem passes
     * several of them as screen commands.
     */
    public Object commandFirst;
    public Object backCommand;
    public Object cachedEvent;
    public Object cachedKey;
    public Object cacheRef;
    public Object extraRefB;
    public Object alternateCommand;
    public Object altCommand;
    public Object extraRefF;

    public char[] inputBuffer;
    public int state;
    public char[][] buttonLabels;
    public boolean dirty;
    public int[] cardOrder;

    /**
     * Does nothing while currentMode is 8; in that case hadCombo is left unchanged as well.
     */
    public final void fillBlankLines() {
        if (currentMode == 8) {
            return;
        }
        if (state != 1) {
            // Any state other than 1 restarts the text offset, so layout begins at text 200.
            tipTextOffset = 0;
        }
        // Set before the range check, so it stays true even when the check clears state and
        // returns.
        hadCombo = true;
        int textId = 200 + tipTextOffset;
        // textId can only pass 225 when state is 1 and tipTextOffset is above 25, since any other
        // state resets the offset to 0. State is then cleared and nothing is laid out.
        if (textId > 225) {
            state = 0;
            return;
        }
        // one blank line per text row that fits in the area, plus one
        int availableHeight = Input.sizeTable[378 + altRenderer.getStyle()[2] + 3];
        // Each row takes the font height plus 3 pixels; for a height of 100 and a font height of
        // 17, rows are 20 high and 100 / 20 + 1 gives 6 newlines.
        int lineHeight = font.getFontHeight() + 3;
        int maxLines = availableHeight / lineHeight + 1;

        StringBuffer emptyLines = new StringBuffer();
        for (int i = 0; i < maxLines; i++) {
            emptyLines.append('\n');
        }
        char[] paddingText = emptyLines.toString().toCharArray();

        // All eight slots point to the same char array, so changing one slot changes them all.
        char[][] paddingGrid = new char[8][];
        for (int i = 0; i < 8; i++) {
            paddingGrid[i] = paddingText;
        }

        layoutText(textId, buttonLabels, 5, paddingGrid);
    }

    /**
     * Returns null for any menuType not listed below.
     */
    public final Input buildMenu(int menuType, int selection) {
        char[][] paginationData;
        int titleId;
        char[][] sourceLabels;
        switch (menuType) {
            case 11:
            case 47:
                paginationData = null;
                setupScreen(menuType, -2, getText(43, titleText, 0), -2, selection, cachedEvent, backCommand);
                // The last arguments 12 to 21 are the same values that this method's other cases
                // accept, and the final item uses the caller's selection instead.
                addItem(menuType, 0, getText(20, titleText, 0), paginationData, 12);
                addItem(menuType, 1, getText(17, titleText, 0), paginationData, 13);
                addItem(menuType, 3, getText(19, titleText, 0), paginationData, 14);
                addItem(menuType, 9, getText(30, titleText, 0), paginationData, 18);
                addItem(menuType, 2, getText(18, titleText, 0), paginationData, 15);
                addItem(menuType, 4, getText(22, titleText, 0), paginationData, 16);
                addItem(menuType, 5, getText(0, titleText, 0), paginationData, 17);
                addItem(menuType, 6, getText(24, titleText, 0), paginationData, 19);
                addItem(menuType, 7, getText(26, titleText, 0), paginationData, 20);
                addItem(menuType, 8, getText(28, titleText, 0), paginationData, 21);
                addItem(menuType, 10, getText(37, titleText, 0), paginationData, selection);
                return createScreen();
            case 12:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
                // Each of these menus maps to its own title id, with 21 as the default. For
                // example, 18 gives 31 and 21 gives 29, and all of them reach the shared
                // buildEntry call after the switch.
                switch (menuType) {
                    case 12:
                        titleId = 21;
                        break;
                    case 16:
                        titleId = 23;
                        break;
                    case 18:
                        titleId = 31;
                        break;
                    case 19:
                        titleId = 25;
                        break;
                    case 20:
                        titleId = 27;
                        break;
                    default:
                        titleId = 29;
                }
                paginationData = null;
                sourceLabels = titleText;
                break;
            case 13:
            case 15:
                paginationData = new char[][] {
                    (char[])extraRefB,
                    (char[])altCommand
                };
                // The ids 56 and 58 here, and 57 for menu 14, are the same values that buildItem
                // handles in its dialog cases.
                return buildEntry(menuType, 3, selection, titleText, 0, menuType == 13 ? 56 : 58, paginationData);
            case 14:
                paginationData = new char[][] {
                    (char[])cachedKey,
                    (char[])cacheRef,
                    (char[])extraRefF,
                    (char[])backCommand,
                    (char[])alternateCommand
                };
                return buildEntry(menuType, 3, selection, titleText, 0, 57, paginationData);
            case 17:
                // Uses the same padding formula as fillBlankLines, but passes 4 and title id 8 to
                // buildEntry.
                int pageLimit = Input.sizeTable[378 + altRenderer.getStyle()[2] + 3]
                        / (font.getFontHeight() + 3) + 1;

                StringBuffer pageFiller = new StringBuffer();
                for (int i = 0; i < pageLimit; i++) {
                    pageFiller.append('\n');
                }
                char[] fillerText = pageFiller.toString().toCharArray();

                char[][] pageGrid = new char[8][];
                for (int i = 0; i < 8; i++) {
                    pageGrid[i] = fillerText;
                }
                return buildEntry(17, 4, selection, titleText, 0, 8, pageGrid);
            default:
                return null;
        }
        return buildEntry(menuType, 3, selection, sourceLabels, 0, titleId,
                paginationData);
    }

    /**
     * Screen types that match no branch leave item null, and that null is still passed to
     * layoutEntry.
     */
    public final Input buildItem(int selectedItem) {
        int screenType = getScreenType();
        // Read before any new screen is built, then applied to the returned item by layoutEntry.
        int activeSelection = super.activeScreen.getSelectedIndex();
        Input item = null;

        // Both this branch and the next call buildScreen; only types 7, 11 and 15 use
        // buildAltScreen.
        if (screenType == 2 || screenType == 10 || screenType == 14) {
            item = buildScreen(selectedItem);
        } else if (screenType == 4 || screenType == 5 || screenType == 6) {
            item = buildScreen(selectedItem);
        } else if (screenType == 7 || screenType == 11 || screenType == 15) {
            item = buildAltScreen(selectedItem);
        } else if (screenType == 9 || screenType == 13) {
            // Selections not listed in the switch return the current activeScreen as it is.
            item = super.activeScreen;
            switch (selectedItem) {
                case 48:
                case 50:
                    setupScreen(selectedItem, 0, getText(195, hintLabels, 4), -2, -1,
                            cachedEvent, extraRefF);
                    int pageCount = selectedItem == 50 ? altCursorLimit : cursorLimit;
                    // one page label for every eight entries
                    int gridCount = (pageCount - 1) / 8 + 1;

                    StringBuffer labelBuffer = new StringBuffer();
                    for (int i = 0; i < gridCount; i++) {
                        labelBuffer.append(getText(194, hintLabels, 4));
                        labelBuffer.append(' ');
                        labelBuffer.append(i + 1);
                        addItem(selectedItem, i,
                                labelBuffer.toString().toCharArray(),
                                (char[][])null, -1);
                        // The buffer is cleared after each label so that every page number starts
                        // with a fresh prefix.
                        labelBuffer.delete(0, labelBuffer.length());
                    }
                    item = createScreen();
                    if (selectedItem == 50) {
                        // Menu 50 opens on its last page label instead of the first.
                        item.setSelectedIndex(gridCount - 1);
                    }
                    break;
                case 49:
                    Object firstCommand;
                    // commandFirst is offered only while currentLevel is below the page limit;
                    // otherwise null goes to buildOptionList.
                    if (currentLevel < cursorLimit) {
                        firstCommand = commandFirst;
                    } else {
                        firstCommand = null;
                    }
                    item = buildOptionList(firstCommand, -1, 49, backCommand, -1);
                    break;
                case 51:
                    Object altFirstCommand;
                    if (currentLevel < altCursorLimit) {
                        altFirstCommand = commandFirst;
                    } else {
                        altFirstCommand = null;
                    }
                    item = buildOptionList(altFirstCommand, -2, 51, backCommand, -1);
                    break;
                case 52:
                case 53:
                case 54:
                case 55:
                    int parentOtherType = -1;
                    Object parentCommand = backCommand;
                    // This local hides the titleText field within the rest of the switch; the
                    // type-18 branch below reads the field.
                    char[] titleText;
                    if (selectedItem == 53) {
                        titleText = getText(196, hintLabels, 4);
                    } else if (selectedItem == 54) {
                        parentOtherType = -3;
                        titleText = getText(199, hintLabels, 4);
                        parentCommand = null;
                    } else if (selectedItem == 52) {
                        titleText = entries[currentLevel];
                    } else {
                        parentOtherType = -3;
                        // Selection 55 reads the previous entry, so it depends on currentLevel
                        // being at least 1.
                        titleText = entries[currentLevel - 1];
                        parentCommand = null;
                    }
                    setupScreen(selectedItem, 2, (char[])null, -2,
                            parentOtherType, commandFirst, parentCommand);
                    addItem(selectedItem, 0, titleText, (char[][])null, -1);
                    item = createScreen();
                    // Stores only the last digit of the level; for example, level 23 stores 3.
                    item.setData(new Integer(currentLevel % 10));
                    break;
                case 56:
                    setupScreen(56, -3, (char[])null, -1, -1, cachedKey, cacheRef);
                    // The hint text is 191 when getVariant returns "CNG" and 193 for any other
                    // variant.
                    addItem(56, 0, getText((getVariant().equals("CNG")) ? 191 : 193,
                            hintLabels, 4), (char[][])null, -1);
                    item = createScreen();
                    break;
                case 58:
                    setupScreen(58, 2, (char[])null, -2, -3, commandFirst, (Object)null);
                    // A non-null customText inherited from the base class takes the place of hint
                    // text 192.
                    addItem(58, 0, (super.customText == null)
                            ? getText(192, hintLabels, 4)
                            : super.customText, (char[][])null, -1);
                    item = createScreen();
                    item.setData(new Integer(currentLevel % 10));
                    break;
                case 57:
                    setupScreen(57, -3, (char[])null, -2, -3, commandFirst,
                            (Object)null);
                    addItem(57, 0, getText(190, hintLabels, 4), (char[][])null, -1);
                    item = createScreen();
                    break;
                case 28:
                    item = buildResultView();
                    break;
            }
        } else if (screenType == 18) {
            // Builds a fixed one-row screen under id 2, with no commands.
            setupScreen(2, -3, getText(16, titleText, 0), -3, -3, null,
                    (Object)null);
            addItem(2, 0, getText(63, textLines, 1), (char[][])null, -1);
            item = createScreen();
        }
        layoutEntry(item, activeSelection);
        return item;
    }

}

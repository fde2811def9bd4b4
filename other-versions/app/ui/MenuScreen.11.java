/*
 * Routes the menu commands and list selections of the main, more, exit-prompt, level and mode
 * menus to saves, host requests and stage changes. Both entry points first read the current stage
 * with getStage(). For the main and more menus they compute a target in a local appState and
 * finish with one pushStage, while other branches call changeStage, setStage or a host request and
 * return early. Exit-prompt events go to onCommand(cmd, sender) and onPromptResult. The level and
 * mode menus share pageIndex, currentLevel, unlockedLevels and entryCount to place the cursor on a
 * page of levels.
 */
package app.ui;
import javax.microedition.lcdui.Image;

import unnamed.MidletHost;

/**
 * Commands are told apart by comparing the sender with the command fields by reference, so those
 * fields must hold the same instances that are passed back as sender.
 */
public final class MenuScreen extends GameBase implements Runnable {
    // Menu state IDs.
    private static final int STATE_MAIN = 5;
    private static final int STATE_MORE = 6;
    /**
     * Events in this stage skip the menu logic and go to onCommand(cmd, sender) and
     * onPromptResult.
     */
    private static final int STATE_EXIT_PROMPT = 7;
    /**
     * In this stage command 56 loads the map id answerScores[currentLevel]; in STATE_MODES it
     * loads defaultState instead.
     */
    private static final int STATE_LEVELS = 9;
    private static final int STATE_MODES = 13;

    /**
     * Converts between pages and level indexes both ways: level = page * 8 and page = level / 8,
     * so level 19 sits on page 2.
     */
    private static final int LEVELS_PER_PAGE = 8;

    /**
     * Read as the next main or more menu state after confirmSelection handles command 28.
     */
    private int pendingState;
    /**
     * Set to -1 when key 10 returns a valid selection to the main menu.
     */
    public int selectedIndex;
    public Image cachedImage;
    /**
     * Holds the list index picked for key 36; the host is asked for 10 minus it, so index 3 asks
     * for 7.
     */
    public int selectedAmount;
    /**
     * Count of unlocked levels, so the last unlocked level index is unlockedLevels - 1;
     * currentLevel must be below this count to start play from key 51.
     */
    public int unlockedLevels;
    public int[] scores;
    /**
     * Map id loaded by command 56 while in STATE_MODES.
     */
    public int defaultState;
    public int pageIndex;
    /**
     * Upper bound on level entries; the start-on-last-unlocked rule for key 50 only applies when
     * the whole chosen page fits below it.
     */
    public int entryCount;
    /**
     * Level index under the cursor; key 48 and key 50 set it from pageIndex, and command 56 uses
     * it to index answerScores.
     */
    public int currentLevel;
    /**
     * Key 49 only moves on to stage 11 while currentLevel is below this limit.
     */
    public int cursorLimit;
    /**
     * Set by key 3 when a saved game is resumed and by the first key 51, which then saves progress
     * once unless embeddedToggleCanvas is set.
     */
    public boolean active;
    public int[] answerScores;
    /**
     * Set true on every path into the mode menu and false when key 5 opens the level menu.
     */
    public boolean boardReady;
    public Input alternateFont;
    /**
     * Released and cleared by key 3 before the saved-game check.
     */
    public Input activeDialog;
    /**
     * In state 26 it submits writePassword for the mode menu; in the level and mode menus it sends
     * command 49 to stage 11.
     */
    public Object commandFirst;
    /**
     * Its target, read with input.targetOf, is the state pushed for menus that only go back.
     */
    public Object backCommand;
    /**
     * Confirming sender for the entry prompts 30, 31, 32 and 36.
     */
    public Object cachedEvent;
    /**
     * Affirmative sender for yes/no prompts: it turns sound on for command 1 and confirms commands
     * 8, 23, 25 and 56.
     */
    public Object cachedKey;
    /**
     * Negative sender: it turns sound off for command 1 and returns command 25 to the main menu.
     */
    public Object cacheRef;
    public Object auxCommand;
    public Object menuCommand;
    /**
     * Calls runAlternate in states 26 and 31 and runSecondary in state 32.
     */
    public Object alternateCommand;
    public Object spareCommand;
    /**
     * Commands 48 and 50 with this sender return from the level and mode menus to the main menu.
     */
    public Object extraRefF;
    /**
     * Command 28 with this sender calls confirmSelection.
     */
    public Object detailCommand;
    /**
     * Characters read from readBuffer or taken from writePassword when the mode menu opens; an
     * empty buffer makes key 55 push stage 54 instead of jumping to the last unlocked level.
     */
    public char[] inputBuffer;
    public int[] codes;
    public int auxValue;

    /**
     * Handles soft-key commands: cmd names the menu or prompt, and sender says which command
     * object was pressed.
     */
    public final void onCommand(Input input, int cmd, Object sender) {
        // The stage is read once, so branch choice does not change if a handler below alters the
        // stage.
        int stage = this.getStage();
        if (stage == STATE_MAIN || stage == STATE_MORE) {
            // Every plain break out of the outer switch leaves appState set for the single
            // pushStage at the end.
            int appState;
            switch (cmd) {
                // Command 1 applies the sound answer, saves, then decides whether data must be
                // fetched before the next prompt.
                case 1:
                    {
                        boolean soundState;
                        // cachedKey turns sound on, cacheRef turns it off, and any other sender
                        // leaves the sound setting as it is.
                        if (sender != this.cachedKey) {
                            if (sender == this.cacheRef) {
                                soundState = false;
                                this.setSoundEnabled(soundState);
                            }
                        } else {
                            soundState = true;
                            this.setSoundEnabled(soundState);
                        }
                        // The && short-circuits: if saveProgress fails, saveSettings is not called
                        // and state 27 is pushed.
                        if (this.saveProgress(-1) && this.saveSettings(-1)) {
                            // Without data the flow goes straight to stage 3.
                            if (!this.hasData()) {
                                this.changeStage(3);
                                return;
                            }
                            // A non-empty buffer goes straight to prompt 29; otherwise the stage
                            // waits on 29/34 until the host answers requestStatus.
                            if (this.readBuffer(false) != null && this.readBuffer(false).length != 0) {
                                appState = 29;
                                break;
                            }
                            this.setStage(29, 34);
                            this.host.requestStatus(this);
                            return;
                        }
                        // After a failed save, state 27 is shown; key 27 in onInputResult repeats
                        // the same data and buffer check.
                        appState = 27;
                        break;
                    }
                case 7:
                    appState = STATE_MORE;
                    break;
                // Only the affirmative sender saves settings and progress, opens the address read
                // from an app property, and returns to the main menu; any other sender does
                // nothing.
                case 8:
                    if (sender == this.cachedKey) {
                        this.saveSettings(-1);
                        appState = STATE_MAIN;
                        this.saveProgress(-1);
                        GameBase.openUrl(MidletHost.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
                        break;
                    }
                    return;
                // The affirmative sender saves settings, saves progress only when
                // embeddedToggleCanvas is false, and then ends the app with destroyApp(true).
                case 23:
                    if (sender == this.cachedKey) {
                        this.saveSettings(-1);
                        if (!this.embeddedToggleCanvas) {
                            this.saveProgress(-1);
                        }
                        MidletHost.getInstance().destroyApp(true);
                        return;
                    }
                    return;
                // The affirmative sender opens the mode menu at once when data exists and
                // embeddedToggleCanvas is false, and otherwise pushes state 26.
                case 25:
                    if (sender == this.cachedKey) {
                        this.boardReady = true;
                        if (this.hasData() && !this.embeddedToggleCanvas) {
                            // A null buffer is replaced by an empty array, so inputBuffer is never
                            // null here and key 55 can read its length.
                            this.inputBuffer = this.readBuffer(false) != null ? this.readBuffer(false) : new char[0];
                            this.resetItems();
                            this.changeStage(STATE_MODES);
                            return;
                        }
                        appState = 26;
                        break;
                    }
                    if (sender == this.cacheRef) {
                        appState = STATE_MAIN;
                        break;
                    }
                    return;
                // commandFirst only proceeds when writePassword is non-empty; with an empty
                // password the command is ignored.
                case 26:
                    if (sender != this.commandFirst) {
                        if (sender != this.alternateCommand) {
                            if (sender == this.backCommand) {
                                appState = STATE_MAIN;
                                break;
                            }
                            return;
                        }
                        this.runAlternate();
                        return;
                    }
                    if (this.writePassword.length > 0) {
                        this.inputBuffer = this.writePassword;
                        this.resetItems();
                        this.changeStage(STATE_MODES);
                        return;
                    }
                    return;
                default:
                    // Commands 28 and above are only handled when hasData() is true; otherwise
                    // they are dropped.
                    if (this.hasData()) {
                        switch (cmd) {
                            case 28:
                                if (sender == this.detailCommand) {
                                    this.confirmSelection();
                                    appState = this.pendingState;
                                    break;
                                }
                                return;
                            case 29:
                                {
                                    // Index 0 clears embeddedToggleCanvas and index 1 sets it,
                                    // both then go to stage 3; any other index is ignored.
                                    int choice = input.getSelectedIndex();
                                    boolean leaveMainPrompt;
                                    if (choice != 0) {
                                        if (choice != 1) {
                                            return;
                                        }
                                        leaveMainPrompt = true;
                                    } else {
                                        leaveMainPrompt = false;
                                    }
                                    this.embeddedToggleCanvas = leaveMainPrompt;
                                    this.changeStage(3);
                                    return;
                                }
                            case 30:
                                // Index 0 pushes the entry prompt 31; any other index sets
                                // embeddedToggleCanvas and goes to stage 3.
                                if (sender == this.cachedEvent) {
                                    if (input.getSelectedIndex() == 0) {
                                        this.pushStage(31);
                                        return;
                                    }
                                    this.embeddedToggleCanvas = true;
                                    this.changeStage(3);
                                    return;
                                }
                                return;
                            case 31:
                                {
                                    if (sender == this.cachedEvent) {
                                        // Unless getCarrier returns "CNG", the password is
                                        // submitted alone and the stage waits on 31; with that
                                        // carrier prompt 32 asks for a second value first.
                                        if (!GameBase.getCarrier().equals("CNG")) {
                                            this.host.submitEntry(new String(this.writePassword), null, this);
                                            this.setStage(31, 31);
                                            return;
                                        }
                                        appState = 32;
                                        break;
                                    }
                                    if (sender != this.alternateCommand) {
                                        if (sender == this.backCommand) {
                                            appState = 30;
                                            break;
                                        }
                                        return;
                                    }
                                    this.runAlternate();
                                    return;
                                }
                            case 32:
                                if (sender == this.cachedEvent) {
                                    // Submits writePassword together with writeCount and waits on
                                    // stage 32 for the host's answer.
                                    this.host.submitEntry(new String(this.writePassword),
                                            new String(this.writeCount), this);
                                    this.setStage(32, 32);
                                    return;
                                }
                                if (sender == this.alternateCommand) {
                                    this.runSecondary();
                                    return;
                                }
                                if (sender == this.backCommand) {
                                    appState = 31;
                                    break;
                                }
                                return;
                            case 36:
                                {
                                    if (sender != this.cachedEvent) {
                                        appState = 41;
                                        break;
                                    }
                                    // The list is in reverse order, so index 0 asks for 10 and
                                    // index 2 asks for 8.
                                    int amount = 10 - input.getSelectedIndex();
                                    this.host.requestAmount(amount, this);
                                    this.setStage(36, 36);
                                    return;
                                }
                            default:
                                return;
                        }
                        // Leaves the outer switch so the appState chosen by the inner cases is
                        // pushed.
                        break;
                    }
                    return;
            }
            this.pushStage(appState);
            return;
        }
        // The prompt is handled by the two-argument overload, which needs no input.
        if (stage == STATE_EXIT_PROMPT) {
            this.onCommand(cmd, sender);
        } else if (stage == STATE_LEVELS || stage == STATE_MODES) {
            // break menuSwitch skips the updateMenuState refresh at the end; a plain break inside
            // the inner switch reaches it.
            menuSwitch: switch (cmd) {
                case 48:
                case 50:
                    if (sender == this.extraRefF) {
                        this.changeStage(STATE_MAIN);
                        return;
                    }
                    break;
                case 49:
                    // Any sender other than commandFirst starts a transition back to the page
                    // list, stage 48.
                    if (sender != this.commandFirst) {
                        this.beginTransition(input, true);
                        this.pushStage(48);
                        return;
                    }
                    this.changeStage(11);
                    return;
                case 51:
                    this.beginTransition(input, true);
                    this.pushStage(50);
                    return;
                case 52:
                    this.beginTransition(input, true);
                    this.pushStage(51);
                    return;
                case 53:
                    this.changeStage(STATE_MAIN);
                    return;
                // Only commands 28 and 56 reach updateMenuState, and only through a plain break;
                // other commands break menuSwitch and do nothing.
                default:
                    switch (cmd) {
                        case 28:
                            if (sender == this.detailCommand) {
                                this.confirmSelection();
                                break;
                            }
                            break menuSwitch;
                        // The stage is set to 56 before the map load starts.
                        case 56:
                            if (sender == this.cachedKey) {
                                this.setStage(56, 56);
                                int mapId;
                                if (this.getStage() == STATE_LEVELS) {
                                    mapId = this.answerScores[this.currentLevel];
                                } else {
                                    mapId = this.defaultState;
                                }
                                this.beginMapLoad(mapId);
                                return;
                            }
                            // A non-affirmative sender falls through to updateMenuState, which
                            // redraws the current menu.
                            break;
                        default:
                            break menuSwitch;
                    }
                    this.updateMenuState(this.getStage(), -1);
                    return;
            }
        }
    }

    /**
     * Handles list selections: key names the list that fired, and the selected index is read from
     * input.
     */
    public final void onInputResult(Input input, int key) {
        int stage = this.getStage();
        if (stage == STATE_MAIN || stage == STATE_MORE) {
            // The index is read once and shared by every case below.
            int choice = input.getSelectedIndex();
            int appState;
            // break resolve pushes the appState already set; break common and the plain break in
            // the validated group instead take the back target at the end of the switch.
            resolve: {
                common: switch (key) {
                    case 0:
                        {
                            // The picked index is stored as the setting value and saved before
                            // stage 17 opens.
                            this.settingValue = choice;
                            this.saveSettings(-1);
                            this.changeStage(17);
                            return;
                        }
                    case 3:
                        {
                            Input.release(this.activeDialog);
                            this.activeDialog = null;
                            // Without a saved game the main menu is pushed; with one, items are
                            // reset and stage 15 resumes play.
                            if (!GameBase.hasSavedGame()) {
                                appState = STATE_MAIN;
                                break resolve;
                            }
                            this.resetItems();
                            this.active = true;
                            this.boardReady = true;
                            this.changeStage(15);
                            return;
                        }
                    case 5:
                        // Main menu picks: index 0 opens the mode menu, 1 the level menu, and 2
                        // follows the same path as command 25's affirmative sender.
                        if (choice != 0) {
                            if (choice == 2) {
                                this.boardReady = true;
                                if (this.hasData() && !this.embeddedToggleCanvas) {
                                    this.inputBuffer = this.readBuffer(false) != null ? this.readBuffer(false) : new char[0];
                                    this.resetItems();
                                    this.changeStage(STATE_MODES);
                                    return;
                                }
                                appState = 26;
                                break resolve;
                            }
                            if (choice == 1) {
                                this.changeStage(STATE_LEVELS);
                                this.boardReady = false;
                                return;
                            }
                            return;
                        }
                        this.changeStage(STATE_MODES);
                        this.boardReady = true;
                        return;
                    case 6:
                        // Index 1 toggles sound, saves, and plays sound 0 when it was just turned
                        // on; index 0 pushes state 24; other indexes do nothing.
                        if (choice != 0) {
                            if (choice == 1) {
                                boolean soundState;
                                if (this.soundEnabled) {
                                    soundState = false;
                                } else {
                                    soundState = true;
                                }
                                this.setSoundEnabled(soundState);
                                System.out.println("Sound enabled: " + this.soundEnabled);
                                this.saveSettings(-1);
                                if (this.soundEnabled) {
                                    this.playSound(0, 0);
                                }
                                // The position is read before pushStage(STATE_MORE) and written back
                                // after it, so the redrawn menu keeps the cursor on the same entry.
                                int position = this.applyCode.getValue();
                                this.pushStage(STATE_MORE);
                                this.applyCode.setValue(position);
                                return;
                            }
                            return;
                        }
                        appState = 24;
                        break resolve;
                    case 9:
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
                    case 22:
                        // A valid selection goes to the back target at the end of the switch; an
                        // invalid one is rejected and nothing is pushed.
                        if (!this.isSelectionValid()) {
                            this.rejectInput();
                            return;
                        }
                        break;
                    case 10:
                        // Only a valid selection clears selectedIndex and returns to the main
                        // menu.
                        if (this.isSelectionValid()) {
                            this.selectedIndex = -1;
                            this.changeStage(STATE_MAIN);
                            return;
                        }
                        this.rejectInput();
                        return;
                    case 24:
                        {
                            // Unlike key 0, the stage changes to 16 before the setting is saved.
                            this.settingValue = choice;
                            this.changeStage(16);
                            this.saveSettings(-1);
                            return;
                        }
                    case 27:
                        // Same data and buffer check as command 1 after a failed save.
                        if (!this.hasData()) {
                            this.changeStage(3);
                            return;
                        }
                        if (this.readBuffer(false) != null && this.readBuffer(false).length != 0) {
                            appState = 29;
                            break resolve;
                        }
                        this.setStage(29, 34);
                        this.host.requestStatus(this);
                        return;
                    default:
                        if (this.hasData()) {
                            switch (key) {
                                case 29:
                                    // Index 0 clears embeddedToggleCanvas, index 1 sets it, both
                                    // going to stage 3; other indexes are ignored.
                                    if (choice != 0) {
                                        if (choice == 1) {
                                            this.embeddedToggleCanvas = true;
                                            this.changeStage(3);
                                            return;
                                        }
                                        return;
                                    }
                                    this.embeddedToggleCanvas = false;
                                    this.changeStage(3);
                                    return;
                                case 30:
                                    if (choice == 0) {
                                        appState = 31;
                                        break;
                                    }
                                    this.changeStage(3);
                                    this.embeddedToggleCanvas = true;
                                    return;
                                case 31:
                                    // An empty password ignores the selection; otherwise the same
                                    // carrier branch as command 31 applies.
                                    if (this.writePassword.length > 0) {
                                        if (!GameBase.getCarrier().equals("CNG")) {
                                            this.host.submitEntry(new String(this.writePassword), null, this);
                                            this.setStage(31, 31);
                                            return;
                                        }
                                        appState = 32;
                                        break;
                                    }
                                    return;
                                case 32:
                                    // Submits only when a second value was entered.
                                    if (this.writeCount.length > 0) {
                                        this.host.submitEntry(new String(this.writePassword), new String(this.writeCount), this);
                                        this.setStage(32, 32);
                                        return;
                                    }
                                    return;
                                // All three result lists return to stage 3.
                                case 33:
                                case 34:
                                case 35:
                                    this.changeStage(3);
                                    return;
                                case 36:
                                    // Keeps the index and asks for 10 minus it, so index 4
                                    // requests 6.
                                    this.selectedAmount = choice;
                                    this.host.requestAmount(10 - choice, this);
                                    this.setStage(36, 36);
                                    return;
                                case 37:
                                case 38:
                                case 39:
                                case 42:
                                case 43:
                                    appState = 41;
                                    break;
                                case 40:
                                    // A valid selection leaves through break common and takes the
                                    // back target.
                                    if (!this.isSelectionValid()) {
                                        this.rejectInput();
                                        return;
                                    }
                                    break common;
                                case 41:
                                    // Index 1 pushes prompt 36, index 0 asks the host for a value
                                    // in 0 to 10 and waits on 40/41, and index 3 only starts
                                    // requestPlay under the "CNG" carrier.
                                    if (choice != 1) {
                                        if (choice != 0) {
                                            if (GameBase.getCarrier().equals("CNG") && choice == 3) {
                                                this.host.requestPlay(this);
                                                this.setStage(3, 41);
                                                return;
                                            }
                                            return;
                                        }
                                        this.host.requestRange(this, 0, 10);
                                        this.setStage(40, 41);
                                        return;
                                    }
                                    appState = 36;
                                    break;
                                default:
                                    return;
                            }
                            break resolve;
                        }
                        return;
                }
                // Menus that only go back ask the input for the target of the back command.
                appState = input.targetOf(this.backCommand);
            }
            this.pushStage(appState);
            return;
        }
        if (stage == STATE_EXIT_PROMPT) {
            this.onPromptResult(input, key);
            return;
        }
        if (stage == STATE_LEVELS || stage == STATE_MODES) {
            // Index picked in the level or mode list, used as page or entry depending on key.
            int choice = input.getSelectedIndex();
            switch (key) {
                case 48:
                    this.pageIndex = choice;
                    // The page holds LEVELS_PER_PAGE entries, so page 2 starts at level 16.
                    this.currentLevel = this.pageIndex * LEVELS_PER_PAGE;
                    this.beginTransition(input, false);
                    this.pushStage(49);
                    return;
                case 49:
                    // Keys at or past cursorLimit are ignored.
                    if (this.currentLevel < this.cursorLimit) {
                        this.changeStage(11);
                        return;
                    }
                    return;
                case 50:
                    {
                        this.pageIndex = choice;
                        int level;
                        // Start on the last unlocked level when it lies on the chosen page.
                        if (this.unlockedLevels - 1 > this.pageIndex * LEVELS_PER_PAGE
                                && (this.pageIndex + 1) * LEVELS_PER_PAGE <= this.entryCount
                                && this.unlockedLevels - 1 < (this.pageIndex + 1) * LEVELS_PER_PAGE) {
                            // Example: unlockedLevels 12, page 1, entryCount 24 gives 11 > 8, 16
                            // <= 24 and 11 < 16, so level 11.
                            level = this.unlockedLevels - 1;
                        } else {
                            // Example: with 12 unlocked levels, page 0 fails 11 < 8, so the cursor
                            // starts at level 0.
                            level = this.pageIndex * LEVELS_PER_PAGE;
                        }
                        this.currentLevel = level;
                        this.beginTransition(input, false);
                        this.pushStage(51);
                        return;
                    }
                case 51:
                    // Only the first pass activates the board; progress is saved then unless
                    // embeddedToggleCanvas is set.
                    if (!this.active) {
                        this.active = true;
                        if (!this.embeddedToggleCanvas) {
                            this.saveProgress(-1);
                        }
                    }
                    if (this.currentLevel < this.unlockedLevels) {
                        // Levels before the last unlocked one go to the confirm list 52; the last
                        // unlocked one starts play at stage 15.
                        if (this.currentLevel < this.unlockedLevels - 1) {
                            this.beginTransition(input, false);
                            this.pushStage(52);
                            return;
                        }
                        this.changeStage(15);
                        return;
                    }
                    return;
                case 52:
                    // Invalid selections in keys 52 to 55 break to rejectInput below.
                    if (this.isSelectionValid()) {
                        this.changeStage(15);
                        return;
                    }
                    break;
                case 53:
                    if (this.isSelectionValid()) {
                        this.beginTransition(input, false);
                        this.pushStage(50);
                        return;
                    }
                    break;
                case 54:
                    if (this.isSelectionValid()) {
                        this.resetItems();
                        // With data the main menu is both made current and pushed; without data
                        // the more menu opens.
                        if (this.hasData()) {
                            this.changeStage(STATE_MAIN);
                            this.pushStage(STATE_MAIN);
                            return;
                        }
                        this.changeStage(STATE_MORE);
                        return;
                    }
                    break;
                case 55:
                    if (this.isSelectionValid()) {
                        this.beginTransition(input, false);
                        // An empty buffer goes to stage 54; otherwise the level list opens on the
                        // last unlocked level.
                        if (this.inputBuffer.length == 0) {
                            this.pushStage(54);
                            return;
                        }
                        this.pushStage(50);
                        // With 20 unlocked levels this gives page 2 and level 19; with 0, Java's
                        // truncating division gives page 0 and level -1.
                        this.pageIndex = (this.unlockedLevels - 1) / LEVELS_PER_PAGE;
                        this.currentLevel = this.unlockedLevels - 1;
                        return;
                    }
                    break;
                default:
                    switch (key) {
                        case 57:
                        case 58:
                            // Keys 57 and 58 redraw the current menu when the selection is valid
                            // and reject it otherwise.
                            if (this.isSelectionValid()) {
                                this.beginTransition(input, false);
                                this.updateMenuState(this.getStage(), -1);
                                return;
                            }
                            this.rejectInput();
                            return;
                        default:
                            return;
                    }
            }
            // Reached only by a failed isSelectionValid check in keys 52 to 55.
            this.rejectInput();
            return;
        }
        // A selection in stage 18 only refreshes the screen.
        if (stage == 18) {
            this.refreshScreen();
            return;
        }
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without a throws clause for checked
     * types; the declared RuntimeException result is never returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

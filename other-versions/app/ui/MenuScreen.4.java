/*
 * Builds and draws the menu and level screens of a card game: it loads resources in numbered
 * stages, draws parchment panels and draws scrolling option lists. enterStage takes one stage
 * index per call. The stages read text tables, images, sprite packs, MIDI tracks and the level
 * table in /layout.dat into fields that later stages and the drawing methods read, so stages must
 * run in a working order. For example, stage 1 creates font and cursorSprite, which stages 5 and
 * 10, wrapText and both drawing methods use. wrapText picks a line width from the panel and icon
 * metrics set in stage 1, and drawOptionList draws the wrapped options with the same font and
 * sprites.
 */
package app.ui;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase implements Runnable {
    /**
     * Shared by every instance; stage 5 resets it to 0.
     */
    private static int cursorMode;
    private Input hudInput;
    private byte[] handSlotY;
    private int stockX;
    private int stockY;
    private Input boardInput;
    private Input altFontInput;
    private int altFontHeight;
    private String backgroundPath;
    private Image backImage;
    private int bgIndexA;
    private int bgIndexB;
    private int bgIndexC;
    private int anchorY2;
    private int boardHeightUnits;
    /**
     * Ten counts read from a level record; together with bonusCardCounts they give gridW through
     * computeChecksum.
     */
    private byte[] initialCardCounts;
    private char[][] hintLabels;
    private int labelCount;
    /**
     * Coordinate byte pairs for every level entry, stored back to back; each entry's first slot is
     * kept in cachedInts.
     */
    private byte[] cachedBytes;
    private char[][] entries;
    /**
     * Seven ints per level entry, filled by stage 10 in this order: level id, checksum of its two
     * count tables, pair count (nQ + nAn), two layout bytes, nAn, and the entry's start offset in
     * cachedBytes.
     */
    private int[] cachedInts;
    private byte[] bonusCardCounts;
    private int markerWidth;
    private byte[] cardX;
    private int cellXCount;
    private byte[] cardY;
    private byte[] cardKind;
    private byte[] cardSuit;
    private byte[] cardState;
    private int cardCount;
    private int remainingMoves;
    private int seedB;
    /**
     * Capacity of the five card arrays, taken from computeChecksum over the two count tables
     * instead of from cardCount.
     */
    private int gridW;
    private int clockValue;
    private byte[] handSlotX;
    private int handLimit;
    private int bottomY;
    private int baseHandSize;
    private Input animator;
    private Input cardSpriteB;
    private Input cardSpriteC;
    private Input cursorSprite2;
    private Image overlayImage;
    private int borderWidth;
    private int footerHeight;
    private int iconSpacing;
    private int labelWidth;
    private int iconSize;
    private Random random;
    private Input parchmentSprite;
    private Input menuSelectorSprite;
    private int lastX;
    private int lastY;
    private int selX;
    private Random random2;
    private int hintCountTotal;
    private int lastStep;
    public int panelWidth;
    public int selectedIndex;
    public char[][] introText;
    public Image bannerImage;
    public Image splashImage;
    public int displayMode;
    public int[] scores;
    public boolean[] completed;
    public int entryCount;
    public int currentLevel;
    public int cursorLimit;
    public int[] answerScores;
    public char[][] labels;
    public boolean blinkOn;
    public Input actionFont;
    public char[][] helpText;
    public char[][] titleText;
    public Input font;
    public Input alternateFont;
    public Input cursorSprite;
    public Input altRenderer;
    public Input footerFont;
    public Input boardSprite;
    public Object commandFirst;
    public Object backCommand;
    public Object cachedEvent;
    public Object cachedKey;
    public Object cacheRef;
    public Object extraRefA;
    public Object extraRefB;
    public Object alternateCommand;
    public Object extraRefD;
    public Object altCommand;
    public Object extraRefF;
    public Object detailCommand;
    public char[] inputBuffer;
    public boolean[] flags;
    public Input backgroundAnim;
    public int[] codes;
    public char[][] codeNames;
    public Input sprites;
    public boolean cardsReady;
    public int anchorX;
    public int anchorY;
    public int elapsedTicks;
    public int state;
    public char[][] buttonLabels;
    public Object savedStateDataA;
    public int gapSize;

    /**
     * Runs one loading step; always returns true.
     */
    public final boolean enterStage(int idx) {
        // Each case loads one group of resources and leaves the rest for other calls; the method
        // returns true whatever the index, and an index with no case does nothing.
        switch (idx) {
            case 0: {
                this.titleText = this.loadTextLines(0);
                break;
            }

            case 1: {
                // Seeded from the clock, so each run gives a different sequence.
                this.random = new Random(System.currentTimeMillis());
                this.overlayImage = Input.loadImage("/iplay.png");

                // panel geometry
                this.initPanels();

                // reset menu state
                this.inputBuffer = new char[0];
                // Menu input state is cleared before the startup script runs, so the script starts
                // from no busy flag and no focus, marked by -1.
                this.setBusy(false);
                this.focusX = -1;
                this.focusY = -1;
                this.runScript("#3000");

                // build flags array
                this.flags = new boolean[32];
                this.pendingIndex = -1;
                this.initStage();

                // fonts
                this.tickRate = 8;
                // From here on, stage 5 reads font, and wrapText and drawOptionList read font,
                // cursorSprite and the metrics below, so this stage must run before them.
                this.font = new Input(72, false);
                this.cursorSprite2 = new Input(74, false);
                this.alternateFont = new Input(75, false);

                this.parchmentSprite = Input.create(
                    "/Parchment.uspac",
                    "/Parchment.png,/ParchmentTile.png",
                    null, null, false, false
                );

                this.menuSelectorSprite = Input.create(
                    "/Menu_selector.uspac",
                    "/Menu_selector.png",
                    null, null, false, false
                );

                this.cursorSprite = Input.create(
                    "/MenuElements.uspac",
                    "/MenuElements.png,/jewelBoardBack.png,/pageUnderlay.png",
                    null, null, false, false
                );

                this.altRenderer = Input.create(
                    "/WildCardElements.uspac",
                    "/wildCardElements.png",
                    null, null, false, false
                );

                this.footerFont = Input.create(
                    "/Story_pictures.uspac",
                    "/Story_pictures.png",
                    null, null, false, false
                );

                // Get metrics from the textures
                int margin_index = cursorSprite.getOffsets()[0] + 50;
                // Each metric is one entry of Input.sizes, found at a sprite pack's offset plus a
                // fixed index; borderWidth is the same value wrapText uses as its margin for kinds
                // -3 and -6.
                int boxBGFrame = margin_index + 3;
                this.borderWidth = Input.sizes[boxBGFrame];

                int panelSideLines = cursorSprite.getOffsets()[0] + 70;
                int panelSideLine = panelSideLines + 4;
                this.footerHeight = Input.sizes[panelSideLine];

                int panelSides = cursorSprite.getOffsets()[2] + 70;
                int panelSide = panelSides + 2;
                this.iconSize = Input.sizes[panelSide];

                int scrollbarWidth = cursorSprite.getOffsets()[0] + 40;
                int scrollBarWidth = scrollbarWidth + 3;
                this.iconSpacing = Input.sizes[scrollBarWidth];

                int scrollbarBase = cursorSprite.getOffsets()[0] + 45;
                int scrollbarBottom = scrollbarBase + 4;
                this.labelWidth = Input.sizes[scrollbarBottom];
                // Wraps the page-turn sprite pack in its own Input, starting with the second
                // argument 1, in the same way backgroundAnim and the card sprites are built.
                this.actionFont = new Input(Input.create(
                    "/pageTurn.uspac",
                    "/pageTurn.png",
                    null, null, false, false
                ), 1, true);

                // default high scores
                this.codeNames = new char[10][];
                this.codes = new int[10];
                // Seeds the table only when no names are stored yet, so scores already present are
                // kept.
                if (this.countNames() == 0) {
                    String[] defaultScores = {
                        "ACE", "100000", "ORB", "90000", "GEMS", "80000",
                        "KEY", "70000", "STAR", "60000", "OAK", "40000",
                        "FOX", "20000", "MOON", "10000", "IVY", "5000", "SAGE", "1000"
                    };
                    // Steps through name/score pairs; "ACE" with "100000" becomes
                    // insertSorted("ACE", 100000), and insertSorted handles the ordering.
                    for (int j = 0; j < defaultScores.length; j += 2) {
                        this.insertSorted(defaultScores[j].toCharArray(),
                            Integer.parseInt(defaultScores[j + 1]));
                    }
                }
                break;
            }

            case 2: {
                this.bannerImage = Input.loadImage("/iwin.png");
                this.splashImage = Input.loadImage("/splash.png");
                this.backgroundAnim = new Input(this.getScoreFont(), 0, true);
                this.backgroundAnim.setFrame(1);
                this.labelCount = 10;
                break;
            }

            case 3: {
                // pairs of resource path and content type
                String[] midiFiles = {
                    "/menu.mid",          "audio/midi",
                    "/study.mid",         "audio/midi",
                    "/win1.mid",          "audio/midi",
                    "/losthand.mid",      "audio/midi",
                    "/mismatch.mid",      "audio/midi",
                    "/moveback.mid",      "audio/midi",
                    "/deal.mid",          "audio/midi",
                    "/gemclick.mid",      "audio/midi",
                    "/match2.mid",        "audio/midi",
                    "/gemland.mid",       "audio/midi",
                    "/click_together.mid","audio/midi"
                };
                // The array holds path/type pairs, so 22 strings give 11 sound slots, and track
                // i/2 matches the pair at index i.
                this.setSoundCount(midiFiles.length / 2);
                for (int i = 0; i < midiFiles.length; i += 2) {
                    // Tracks that are already loaded are skipped, so repeating this stage does not
                    // load them again.
                    if (midiFiles[i] != "" && !this.isTrackLoaded(i / 2)) {
                        this.loadTrack(midiFiles[i], midiFiles[i + 1], i / 2);
                    }
                }
                break;
            }

            case 4: {
                this.introText = this.loadTextLines(1);
                break;
            }

            case 5: {
                this.hintCountTotal = 21;
                this.lastStep = 22;
                this.random2 = new Random(System.currentTimeMillis());
                this.helpText = this.loadTextLines(3);
                this.buttonLabels = this.loadTextLines(5);
                // The current level is also stored as anchorX, which picks the background further
                // down.
                int sel = this.currentLevel;
                this.anchorX = sel;
                // ── parse layout.dat up to the entry of the current level ──
                try {
                    // Each record is read in full even when it is the wanted one, because the
                    // found flag only stops the loop at the next check; if no level id matches,
                    // the fields keep the values of the last record.
                    DataInputStream in = Input.openStream("/layout.dat");
                    try {
                        boolean found = false;
                        // Header: one byte with the record count, then an int that this stage
                        // skips (stage 10 uses it to size cachedBytes).
                        int count = in.readByte();
                        in.readInt();
                        for (int i = 0; i < count && !found; i++) {
                            // Get all the basic level info
                            if (sel == in.readByte()) found = true;
                            // Stage 10 reads the same byte in both places, keeps the first as the
                            // level id, skips the second, and keeps the third as nAn.
                            in.readByte();
                            this.baseHandSize = in.readByte();
                            this.initialCardCounts = new byte[10];
                            this.bonusCardCounts = new byte[10];
                            for (int j = 0; j < initialCardCounts.length; j++) {
                                this.initialCardCounts[j] = in.readByte();
                            }
                            for (int j = 0; j < 10; j++) {
                                this.bonusCardCounts[j] = in.readByte();
                            }
                            // The card arrays are sized by this value, while the loop below fills
                            // only the first cardCount slots.
                            this.gridW = this.computeChecksum(this.initialCardCounts, this.bonusCardCounts);
                            this.cardCount = in.readShort();
                            this.cardX = new byte[gridW];
                            this.cardY = new byte[gridW];
                            this.cardKind = new byte[gridW];
                            this.cardSuit = new byte[gridW];
                            this.cardState = new byte[gridW];
                            // Each card position is two bytes, x then y.
                            for (int j = 0; j < cardCount; j++) {
                                this.cardX[j] = in.readByte();
                                this.cardY[j] = in.readByte();
                            }
                            this.anchorY2 = in.readByte();
                            this.boardHeightUnits = in.readByte();
                            this.handLimit = in.readByte();
                            // Hand slot arrays are rebuilt for each record, so their length always
                            // matches the handLimit just read.
                            this.handSlotX = new byte[this.handLimit];
                            this.handSlotY = new byte[this.handLimit];
                            for (int k = 0; k < handLimit; k++) {
                                this.handSlotX[k] = in.readByte();
                                this.handSlotY[k] = in.readByte();
                            }
                            this.stockX = in.readByte();
                            this.stockY = in.readByte();
                            // These two ints and the two bytes before them are the 10 trailing
                            // bytes that stage 10 skips.
                            this.remainingMoves = in.readInt();
                            this.seedB = in.readInt();
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                }
                // The board takes font from stage 1, so bottomY is its line height; this needs
                // stage 1 to have run.
                this.boardInput = this.font;
                this.bottomY = this.boardInput.getHeight();
                this.altFontInput = new Input(73, false);
                this.altFontHeight = this.altFontInput.getHeight();
                // ── select background ──
                int bgLevel = this.anchorX % 5;
                // level 1 → "/bg_1" with frames 0, 1, 2
                this.backgroundPath = "/bg_1";
                // The chained tests below each raise cycle, so bgLevel picks one set: 0 gives bg_1
                // with frames 0,2,1; 1 gives bg_2 with 6,8,7; 2 gives bg_3 with 3,5,4; 3 gives
                // bg_4; 4 gives bg_5. For example, anchorX 7 gives 7 % 5 = 2 and so bg_3; a
                // negative anchorX gives a negative remainder and keeps bg_1.
                this.bgIndexA = 0;
                this.bgIndexB = 2;
                this.bgIndexC = 1;
                int cycle = 1;
                if (cycle <= bgLevel) {
                    this.backgroundPath = "/bg_2";
                    this.bgIndexA = 6;
                    this.bgIndexB = 8;
                    this.bgIndexC = 7;
                    ++cycle;
                }
                if (cycle <= bgLevel) {
                    this.backgroundPath = "/bg_3";
                    this.bgIndexA = 3;
                    this.bgIndexB = 5;
                    this.bgIndexC = 4;
                    ++cycle;
                }
                if (cycle <= bgLevel) {
                    this.backgroundPath = "/bg_4";
                    this.bgIndexA = 9;
                    this.bgIndexB = 11;
                    this.bgIndexC = 10;
                    ++cycle;
                }
                if (cycle <= bgLevel) {
                    this.backgroundPath = "/bg_5";
                    this.bgIndexA = 12;
                    this.bgIndexB = 14;
                    this.bgIndexC = 13;
                }
                // Loads the chosen background path with ".png" added.
                this.backImage = Input.loadImage(this.backgroundPath + ".png");
                // hudInput is only assigned in stage 14 here, so stage 14 must run before this
                // stage.
                this.hudInput.drawFrame(null, this.bgIndexA, -1, 0, 0);
                this.hudInput.drawFrame(null, this.bgIndexB, -1, 0, 0);
                this.hudInput.drawFrame(null, this.bgIndexC, -1, 0, 0);
                // The three measured values follow the same frame order as the three indices, A
                // then B then C.
                this.lastX = this.getFontMetric(true, this.bgIndexA, this.hudInput);
                this.lastY = this.getFontMetric(true, this.bgIndexB, this.hudInput);
                this.selX = this.getFontMetric(true, this.bgIndexC, this.hudInput);
                this.runScript("#4283");
                this.runScript("#2687");
                this.runScript("#3673");
                this.runScript("#4343");
                this.runScript("#7879");
                this.applyMode(6);
                // Play state and the shared cursorMode both restart at 0 after a level is loaded.
                this.state = 0;
                cursorMode = 0;
                break;
            }

            case 6: {
                this.hintLabels = this.loadTextLines(4);
                this.entries = this.loadTextLines(2);
                break;
            }

            case 7: {
                // Sets a single-choice cursor and display mode 1 before the script runs.
                this.cursorLimit = 1;
                this.displayMode = 1;
                this.runScript("#7867");
                break;
            }

            case 8: {
                this.resetInput();
                break;
            }

            case 9: {
                // cardsReady is set together with the card sprite pack below, which the card
                // layers share.
                this.clockValue = Input.randomSeed();
                this.cardsReady = true;
                this.sprites = Input.create(
                    "/CardElements.uspac",
                    "/CardElements.png,/cardFlip.png",
                    null, null, false, false);
                // Three views over the same CardElements pack with different second arguments and
                // starting frames; they share one sprite sheet.
                this.animator = new Input(this.sprites, 2, true);
                this.animator.setFrame(0);
                this.cardSpriteB = new Input(this.sprites, 7, true);
                this.cardSpriteB.setFrame(1);
                this.cardSpriteC = new Input(this.sprites, 9, true);
                this.cardSpriteC.setFrame(1);
                break;
            }

            case 10: {
                // ── load all level entries from layout.dat: 7 ints per entry ──
                int roundIdx = 0;
                // s is the write position in cachedBytes and runs on across all entries.
                int s = 0;
                try {
                    DataInputStream in = Input.openStream("/layout.dat");
                    try {
                        // Same record layout as stage 5, but here every entry is kept instead of
                        // stopping at one level.
                        this.entryCount = in.readByte();
                        this.cachedInts = new int[this.entryCount * 7];
                        // The header int counts coordinate pairs, so it is doubled to give a byte
                        // count.
                        this.cachedBytes = new byte[in.readInt() * 2];
                        for (int i = 0; i < this.entryCount; i++) {
                            this.cachedInts[roundIdx++] = in.readByte();//level
                            in.readByte();
                            // Kept as nAn: it limits how many of the later nA pairs are stored and
                            // is added to the pair count.
                            int nAn = in.readByte();
                            byte[] deckA = new byte[10];
                            byte[] deckB = new byte[10];
                            for (int j = 0; j < 10; j++) deckA[j] = in.readByte();
                            for (int j = 0; j < 10; j++) deckB[j] = in.readByte();
                            // first slot of this entry in cachedBytes
                            int start = s;
                            // Example of one entry's slots: level id, checksum, pair count, two
                            // bytes, nAn, start offset, which is 7 ints in all.
                            this.cachedInts[roundIdx++] = this.computeChecksum(deckA, deckB);
                            int nQ = in.readShort();
                            // nQ card pairs plus nAn answer pairs, the total this entry writes
                            // into cachedBytes.
                            this.cachedInts[roundIdx++] = nQ + nAn;
                            for (int j = 0; j < nQ; j++) {
                                this.cachedBytes[s++] = in.readByte();
                                this.cachedBytes[s++] = in.readByte();
                            }
                            // These two bytes are the ones stage 5 stores as anchorY2 and
                            // boardHeightUnits.
                            this.cachedInts[roundIdx++] = in.readByte();
                            this.cachedInts[roundIdx++] = in.readByte();
                            // nA is the hand-slot count (handLimit in stage 5); only the first nAn
                            // pairs are kept and the rest are read and dropped, so the stream
                            // stays aligned.
                            int nA = in.readByte();
                            this.cachedInts[roundIdx++] = nAn;
                            for (int j = 0; j < nA; j++) {
                                if (j < nAn) {
                                    this.cachedBytes[s++] = in.readByte();
                                    this.cachedBytes[s++] = in.readByte();
                                }
                                else {
                                    in.readByte();
                                    in.readByte();
                                }
                            }
                            // start lets a reader find this entry's pairs: cachedBytes[start]
                            // onward, 2 * (nQ + nAn) bytes.
                            this.cachedInts[roundIdx++] = start;
                            // These 10 trailing bytes are the same ones stage 5 reads as
                            // stockX, stockY and two ints. Both parsers must consume
                            // identical record sizes.
                            for (int j = 0; j < 10; j++) in.readByte();
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                }
                // Both sizes come from cursorSprite, so stage 1 must have run.
                this.markerWidth = Input.sizes[this.cursorSprite.getOffsets()[2] + 7 + 2];
                this.cellXCount = Input.sizes[this.cursorSprite.getOffsets()[2] + 7 + 3];
                // ── allocate score arrays ──
                if (this.labels == null || this.labels.length == 0) {
                    // Arrays are only created when missing or empty, so values set before this
                    // stage are kept.
                    this.labels = new char[this.entryCount][];
                    for (int i = 0; i < this.entryCount; i++) {
                        this.labels[i] = new char[0];
                    }
                }
                if (this.answerScores == null || this.answerScores.length == 0) {
                    this.answerScores = new int[this.entryCount];
                }
                if (this.scores == null || this.scores.length == 0) {
                    this.scores = new int[this.entryCount];
                }
                // ── compute global total ──
                this.recalcTotalScore();
                // ── allocate per-level completion flags ──
                if (this.completed == null || this.completed.length == 0) {
                    // One completion flag per level entry, created only if none exist.
                    this.completed = new boolean[this.entryCount];
                }
                break;
            }

            case 11: {
                this.initCards();
                break;
            }

            case 12: {
                this.startGame();
                break;
            }

            case 13: {
                this.openMenu();
                break;
            }

            case 14: {
                // Creates hudInput, which stage 5 draws from, so this stage must come first.
                this.hudInput = Input.create(
                    "/HudElements.uspac",
                    "/HudElements.png",
                    null, null, true, false);
                break;
            }

            case 15: {
                // Each item is built from titleText with an id of 49 to 55; titleText comes from
                // stage 0.
                this.commandFirst = createItem(49, this.titleText, 0);
                this.backCommand = createItem(52, this.titleText, 0);
                this.cachedEvent = createItem(49, this.titleText, 0);
                this.cachedKey = createItem(49, this.titleText, 0);
                this.cacheRef = createItem(50, this.titleText, 0);
                this.extraRefA = createItem(50, this.titleText, 0);
                this.extraRefB = createItem(53, this.titleText, 0);
                this.alternateCommand = createItem(51, this.titleText, 0);
                this.extraRefD = createItem(49, this.titleText, 0);
                this.altCommand = createItem(54, this.titleText, 0);
                this.extraRefF = createItem(55, this.titleText, 0);
                this.detailCommand = createItem(50, this.titleText, 0);
                break;
            }

            case 16: {
                // The Input cache is cleared before backgroundInput is built, so the new Input is
                // created after the clear.
                Input.clearCache();
                this.backgroundInput = new Input(72, false);
                break;
            }

        }
        return true;
    }

    public final char[][] wrapText(char[] text, char[][] dst, int kind) {
        int s;
        int margin;
        int avail;
        int max_lines;

        Input font_id;

        // Kinds -2, -8 and -9 wrap inside the panel less three HUD offsets, with a margin of two
        // icon spacings.
        if (kind != -2 && kind != -8 && kind != -9) {
            if (kind == -3 || kind == -6) {
                // Kinds -3 and -6 use the full panel width less the box border size, the same
                // value as borderWidth.
                int margin_index = cursorSprite.getOffsets()[0] + 50;
                int boxBGFrame = margin_index + 3;
                margin = Input.sizes[boxBGFrame];
                avail = panelWidth;
            } else {
                // Other kinds use the screen width with a margin of three icon sizes; with a
                // screenWidth of 240 and an iconSize of 10, text wraps at 210 pixels.
                if (kind != -3 && kind != -6) {
                    s = this.iconSize;
                } else {
                    s = this.iconSpacing;
                }
                avail = this.screenWidth;
                max_lines = 3;
                margin = s * max_lines;
            }
        } else {
            s = this.iconSpacing;
            avail = panelWidth - getHudOffset() * 3;
            max_lines = 2;
            margin = s * max_lines;
        }

        // Only kind -7 uses alternateFont; every other kind uses font.
        if (kind != -7) font_id = this.font;
        else font_id = this.alternateFont;
        // layoutText gets the width left after the margin and writes the lines into dst.
        return layoutText(
            font_id,
            text,
            avail - margin,
            dst
        );
    }

    /**
     * Draw a parchment panel: tiled background plus four corner pieces.
     *
     * @param graphics main g object
     * @param x_pos main top x position
     * @param y_pos main top y position
     * @param w_size main panel width
     * @param h_size main panel height
     */
    public final void drawPanel(Graphics graphics, int x_pos, int y_pos, int w_size, int h_size) {

        // The caller's clip is saved so it can be put back once the panel is drawn.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        // get frame widths from Input texture
        short panel_w = Input.sizes[cursorSprite.getOffsets()[0] + 40 + 3];
        // Border sizes come from cursorSprite and tile sizes from parchmentSprite; all four are
        // read fresh from Input.sizes on each call.
        short panel_h = Input.sizes[cursorSprite.getOffsets()[0] + 20 + 4];
        short cell_w = Input.sizes[parchmentSprite.getOffsets()[2] + 28 + 2];
        short cell_h = Input.sizes[parchmentSprite.getOffsets()[2] + 28 + 3];

        // number of horizontal and vertical cells to tile across
        int cells_wide = w_size / cell_w + 1;
        // One extra tile per axis covers the remainder: w_size 100 with cell_w 32 gives 100/32 + 1
        // = 4 tiles, or 128 pixels, and the clip trims the excess.
        int cells_high = h_size / cell_h + 1;

        // restrict tiling to the inside of the border
        graphics.setClip(x_pos + panel_w / 2, y_pos + panel_h / 2, w_size - panel_w, h_size - panel_h);

        // start by drawing tiles
        int row = 0;
        // Tiles are drawn in rows from the top; the clip inset by half the border on each side
        // stops them from covering the corners.
        while (row < cells_high) {

            int cellY = y_pos + row * cell_h;

            int col = 0;
            while (col < cells_wide) {

                // Each column is shifted right by a full border width, and the clip hides any part
                // past the inner edge.
                int cellX = x_pos + col * cell_w + panel_w;

                parchmentSprite.drawFrame(graphics, 4, 4, cellX, cellY);//tiles are 4
                ++col;
            }
            ++row;
        }

        // The clip is widened to the whole panel before the corners are drawn, so they are not cut
        // to the inner area.
        graphics.setClip(x_pos, y_pos, w_size, h_size);
        parchmentSprite.drawFrame(graphics, 0, 0, x_pos, y_pos);//top left
        parchmentSprite.drawFrame(graphics, 1, 1, x_pos + w_size, y_pos + h_size);//bottom right
        parchmentSprite.drawFrame(graphics, 2, 2, x_pos + w_size, y_pos);//top right
        parchmentSprite.drawFrame(graphics, 3, 3, x_pos, y_pos + h_size);//bottom left
        // return clip
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draw a scrollable list of text options with selection highlighting and scroll arrows.
     *
     * @param graphics     the Graphics context to draw on
     * @param x_pos        left edge of the list region
     * @param y_pos        top edge of the list region
     * @param s_height     total available list height in pixels
     * @param option_list  input containing the option lines and selection index
     * @param s_width      width of the list region in pixels
     */
    public final void drawOptionList(Graphics graphics, int x_pos, int y_pos, int s_height, Input option_list, int s_width) {

        // The list height loses a vertical tile margin at top and bottom, and the list starts half
        // a margin down.
        int num_rows2 = s_height - 2 * getTileMarginY();
        int modi_y2 = y_pos + getTileMarginY() / 2;

        // Each row takes one font height plus 3 pixels of gap; num_rows is how many whole rows
        // fit.
        int num_rows = num_rows2 / (this.font.getHeight() + 3);
        int num_lines = option_list.getItemCount();

        // center the visible rows vertically
        modi_y2 += (num_rows2 - (num_rows * (this.font.getHeight() + 3) - 3)) / 2;

        boolean scroll_up = false;
        // Visible height leaves out the gap after the last row. With a font height of 12, the step
        // is 15; 100 pixels fit 6 rows taking 87 pixels, so the list moves (100 - 87) / 2 = 6
        // pixels down.
        int num_rows3 = num_rows * (this.font.getHeight() + 3) - 3;
        // clipRect narrows the current clip to the visible rows.
        graphics.clipRect(0, modi_y2, this.screenWidth, num_rows3);
        boolean scroll_down = false;

        // Kinds -8 and -9 scroll by pages; every other kind scrolls to follow the selection.
        if (option_list.getKind() != -8 && option_list.getKind() != -9) {
            // When the lines do not all fit, both arrows are shown whatever the position.
            if (num_lines > num_rows) {
                scroll_up = true;
                int col_curr_row = option_list.getColumn();
                scroll_down = true;
                // scroll so the current option stays near the middle
                if ((this.font.getHeight() + 3) * col_curr_row > num_rows2 / 2) {
                    // The shift keeps the selected row near the middle and is capped at the full
                    // overflow, (num_lines - num_rows) rows, so the list never scrolls past its
                    // last line.
                    int modi_n = (option_list.getLines()[option_list.getIndex()].length - 1) * (this.font.getHeight() + 3) / 2
                            + (this.font.getHeight() + 3) * (col_curr_row - num_rows / 2);
                    int modi_m = (num_lines - num_rows) * (this.font.getHeight() + 3);
                    if (modi_n >= modi_m) modi_n = modi_m;
                    modi_y2 -= modi_n;
                }
            }
        } else {
            // Paged lists take their offset from getScrollOffset and show an arrow only when a
            // page exists in that direction.
            modi_y2 -= getScrollOffset();
            if (!this.isFirstPage()) scroll_up = true;
            if (!this.isLastPage()) scroll_down = true;
        }
        if (this.stageKind == 11) {
            modi_y2 += 0;
        }

        // modi_y2 walks down the list; it is advanced after each option, which may span several
        // wrapped lines.
        for (int col2 = 0; col2 < option_list.getLines().length; col2++) {
            boolean is_highlighted;
            // For kinds -2 and 0 the option at the list's index is highlighted.
            if (option_list.getIndex() == col2 && (option_list.getKind() == -2 || option_list.getKind() == 0)) {
                is_highlighted = true;
            } else {
                is_highlighted = false;
            }
            boolean draw_background = false;
            // Paged kinds ignore the list's index and highlight selectedIndex - 1 instead, drawing
            // a background behind it.
            if (option_list.getKind() == -8 || option_list.getKind() == -9) {
                if (col2 != this.selectedIndex - 1) {
                    is_highlighted = false;
                    draw_background = false;
                } else {
                    is_highlighted = true;
                    draw_background = true;
                }
            }

            int gray_color;
            // Highlighted text in kinds -2 and 0 is black; all other text is white.
            if (option_list.getKind() != -2 && option_list.getKind() != 0) {
                gray_color = 0xFFFFFF;
            } else if (!is_highlighted) {
                gray_color = 0xFFFFFF;
            } else {
                gray_color = 0x000000;
            }
            graphics.setColor(gray_color);

            // The widest wrapped line of the option sets the width of its background and the gap
            // between its selector sprites.
            int max_width = 0;
            for (int i_won2 = 0; i_won2 < option_list.getLines()[col2].length; ++i_won2) {
                max_width = Math.max(max_width, this.font.measureText(option_list.getLines()[col2][i_won2], 0, option_list.getLines()[col2][i_won2].length));
            }

            // The background is a white bar 30 pixels wider than the text, centred on the screen,
            // with a cursorSprite frame 6 cap on each side of every line.
            if (draw_background) {
                short cell_w = Input.sizes[cursorSprite.getOffsets()[2] + 42 + 2];
                short cell_h = Input.sizes[cursorSprite.getOffsets()[2] + 42 + 3];
                graphics.getClipX();
                graphics.getClipY();
                graphics.getClipWidth();
                int gridw = max_width + 30;
                graphics.getClipHeight();
                graphics.setColor(0xFFFFFF);
                int row_y = modi_y2;
                for (int i_row = 0; i_row < option_list.getLines()[col2].length; i_row++) {
                    graphics.fillRect(this.screenWidth / 2 - gridw / 2, row_y, gridw, cell_h);
                    cursorSprite.drawFrame(graphics, 6, 6, this.screenWidth / 2 - gridw / 2 - cell_w, row_y);
                    cursorSprite.drawFrame(graphics, 6, 6, this.screenWidth / 2 + gridw / 2, row_y);
                    row_y += this.font.getHeight();
                }
            }

            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centred on screenWidth
            // / 2 and hangs down from txt_y.
            int txt_y = modi_y2;
            for (int i_won3 = 0; i_won3 < option_list.getLines()[col2].length; i_won3++) {
                this.font.drawText(graphics, option_list.getLines()[col2][i_won3], 0, option_list.getLines()[col2][i_won3].length, this.screenWidth / 2, txt_y, 17);
                txt_y += this.font.getHeight();
            }

            // The selector pair is drawn only for highlights without a background, so paged lists
            // show only the bar.
            if (is_highlighted && !draw_background) {
                int hud = getHudOffset();
                // The selector is centred on the option block by taking half its sprite height off
                // the block's midpoint.
                int half_sel = Input.sizes[menuSelectorSprite.getOffsets()[2] + 0 + 3] / 2;
                int sel_y = modi_y2 + (option_list.getLines()[col2].length * (this.font.getHeight() + 3) - 3) / 2 - half_sel;
                // selector may stick out above the list clip; widen the clip for it
                int overflow = modi_y2 - sel_y;
                int clipY = graphics.getClipY();
                int clipHeight = graphics.getClipHeight();
                // When the selector starts above the list clip, the clip is raised by that
                // overflow for the two draws and then set back.
                if (overflow > 0) {
                    graphics.setClip(graphics.getClipX(), clipY - overflow, graphics.getClipWidth(), clipHeight + overflow);
                }
                // Both selector frames sit just past the text's half width, pushed out by the HUD
                // offset and pulled back by half of it.
                backgroundAnim.sprite.drawFrame(graphics, backgroundAnim.frame, -1, this.screenWidth / 2 - max_width / 2 - hud - hud / 2, sel_y);
                backgroundAnim.sprite.drawFrame(graphics, backgroundAnim.frame, -1, this.screenWidth / 2 + max_width / 2 + hud - hud / 2, sel_y);
                if (overflow > 0) {
                    graphics.setClip(graphics.getClipX(), clipY, graphics.getClipWidth(), clipHeight);
                }
            }
            // The step is line count times font height plus one 3-pixel gap, so a one-line option
            // moves by the same row step the scroll maths assumes.
            modi_y2 += option_list.getLines()[col2].length * this.font.getHeight() + 3;
        }

        // The clip is reset to the full screen instead of the caller's clip, so the arrows outside
        // the list area can be drawn.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        // draw up arrow if not at the top of option_list
        if (scroll_up) {
            // Up arrow, frame 33, at the region's top right, inset by the horizontal tile margin.
            int arrow_x = x_pos + s_width - getTileMarginX() + 0;
            cursorSprite.drawFrame(graphics, 33, 33, arrow_x, y_pos);
        }
        // draw down arrow if not at the end of option_list
        if (scroll_down) {
            int arrow_x = x_pos + s_width - getTileMarginX() + 0;
            // Down arrow, frame 32, one vertical tile margin above the region's bottom.
            int arrow_y = y_pos + s_height - getTileMarginY();
            cursorSprite.drawFrame(graphics, 32, 32, arrow_x, arrow_y);
        }
    }

}

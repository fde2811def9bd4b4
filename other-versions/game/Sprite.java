/*
 * Holds several kinds of sprite data in one slot array, with the constructor deciding the kind: a
 * plain image, a bitmap font record, a tile-based sprite definition whose tables live in the
 * shared static short pool, an animation player that reads those tables through its parent, and
 * indexed list records. loadSprite parses a binary definition into the pool and returns a
 * definition sprite. An animated instance built with that definition as parent is started or
 * queued by play and advanced by update, and drawCell renders a frame by walking its tile
 * placements. loadFont fills a static font list that drawText draws from or measures with.
 * setMidlet must run before any network helper, and allocPool must run before loadSprite.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unity.Bundlet;

import unnamed.MidletHost;

public final class Sprite {
    /**
     * Shared bump-allocated store for every loaded definition's tile, frame, placement and
     * animation tables; definitions refer into it by absolute indices kept in their header.
     */
    public static short[] pool;
    /**
     * Next free pool index; loadSprite writes from here and moves it only after a whole definition
     * has parsed, so a failed load leaves it where it was.
     */
    private static int poolTop;

    /**
     * Added to cursor for each elapsed step: 1 in forward modes, -1 in backward modes, 0 for any
     * other mode; ping-pong mode flips it at either end.
     */
    public int direction;
    public static boolean enabled = true;
    /**
     * Playback mode as handled by update: 0 plays once forward, 1 loops forward, 2 ping-pongs, 3
     * plays once backward, 4 loops backward.
     */
    public int mode;
    /**
     * What each slot holds depends on the kind: a definition keeps header, sheet names, sheet
     * transform bits and sheet images in slots 0 to 3, while a font or image sprite keeps its
     * record or Image in slot 0.
     */
    public Object[] slots;
    /**
     * Animation that update starts when the current one reaches an end, or -1 when nothing is
     * queued.
     */
    public int queuedAnimation;
    /**
     * Index into the parent's animation table, or -1 when this sprite shows one fixed tile.
     */
    public int animation;
    public boolean animated;
    /**
     * Step index within the current animation.
     */
    public int cursor;
    /**
     * Trimmed UNITYLANGUAGE property, or "" when absent; openPost sends it with every request.
     */
    public static String language;
    public int queuedCursor;
    /**
     * Frame number taken from the current step, or the fixed tile of a non-animated sprite.
     */
    public int activeFrame;
    public int queuedState;
    /**
     * Time the current step began on the MidletHost clock; update advances it by step durations
     * rather than resetting it to now, so late updates do not stretch later steps.
     */
    public int startTime;
    /**
     * Definition sprite whose header[4] locates the animation table in the pool.
     */
    public Sprite parent;

    /**
     * Set when a play-once mode runs past its end; play clears it.
     */
    public boolean finished;

    /**
     * An animated instance loops animation tile from step 0 in mode 1; a static one shows tile as
     * a fixed frame. finished is set true last, after play has cleared it.
     */
    public Sprite(Sprite sprite, int tile, boolean isAnimated) {
        super();
        this.parent = sprite;
        this.animated = isAnimated;
        if (isAnimated) {
            this.play(tile, 1, 0, true);
        } else {
            this.animation = -1;
            this.activeFrame = tile;
        }
        this.finished = true;
    }

    /**
     * Every other constructor chains here to size the slot array.
     */
    public Sprite(int size) {
        super();
        slots = new Object[size];
    }

    /**
     * Sums the lengths of the first sheets entries of the frames array, giving the flat index of
     * that sheet's first frame; with lengths {2,3,4}, cumulativeFrames(2) is 5.
     */
    private int cumulativeFrames(int sheets) {
        char[][][] c = this.getFrames();
        int f = 0;
        for (int i = 0; i < sheets; ++i) {
            f += c[i].length;
        }
        return f;
    }

    /**
     * A mode outside 0 to 4 gives direction 0, so update never moves the cursor and, per elapsed
     * step, only starts a queued animation or restarts the step timer.
     */
    public final void setState(int state) {
        this.mode = state;
        int dir;
        switch (this.mode) {
            case 0:
            case 1:
            case 2: {
                dir = 1;
                break;
            }
            case 3:
            case 4: {
                dir = -1;
                break;
            }
            default: {
                dir = 0;
                break;
            }
        }
        this.direction = dir;
    }

    /**
     * Writes into slot 3 as an int array, the list that allocSlots fills with -1.
     */
    public void setCountAt(int index, int value) {
        ((int[]) this.getSlot(3))[index] = value;
    }

    /**
     * Compares by identity with slots 4 and 5 (set by setTarget and setHold) and returns the mode
     * stored with the match in header[3] or header[4]; slot 4 wins if both hold obj, and -1 means
     * neither matched. A null obj matches whichever of those slots is still null.
     */
    public int findSlot(Object obj) {

        int[] header = (int[]) this.getSlot(0);
        Object slot4 = this.getSlot(4);
        Object slot5 = this.getSlot(5);

        int index;

        if (slot4 == obj) {
            index = 3;
        } else if (slot5 == obj) {
            index = 4;
        } else {
            return -1;
        }
        return header[index];
    }

    /**
     * Meaningful only on a definition sprite, where slot 3 holds the sheet images.
     */
    private Sprite[] getSheets() {
        return (Sprite[]) this.getSlot(3);
    }

    /**
     * In the list kind, slot 1 holds one char[][] per sheet, filled by allocSlots or setFrame.
     */
    public char[][][] getFrames() {
        return (char[][][]) this.getSlot(1);
    }

    /**
     * Also stores a companion int at the same index in slot 2, which currentSheet reads back.
     */
    public void setFrame(int index, char[][] c, int f) {
        ((char[][][]) this.getSlot(1))[index] = c;
        ((int[]) this.getSlot(2))[index] = f;
    }

    /**
     * Resets both the index (header[2]) and the current flat frame (header[7]).
     */
    public void resetCounters() {
        ((int[]) this.getSlot(0))[2] = 0;
        ((int[]) this.getSlot(0))[7] = 0;
    }

    /**
     * For kind -3 the index is itself the frame, so header[7] is left as is; otherwise header[7]
     * becomes the flat index of that sheet's first frame.
     */
    public void setIndex(int i) {
        int[] header = (int[]) this.getSlot(0);
        header[2] = i;
        if (header[1] != -3) {
            header[7] = this.cumulativeFrames(header[2]);
        }
    }

    /**
     * Pairs an object with a mode so findSlot can later recover the mode from the object.
     */
    public void setTarget(Object result, int mode) {
        ((int[]) this.getSlot(0))[3] = mode;
        this.setSlot(4, result);
    }

    public void setHold(Object result, int mode) {
        ((int[]) this.getSlot(0))[4] = mode;
        this.setSlot(5, result);
    }

    public void setDuration(int dur) {
        ((int[]) this.getSlot(0))[5] = dur;
    }

    public void setOffset(int off) {
        ((int[]) this.getSlot(0))[6] = off;
    }

    public void setCurrent(Object o) {
        this.setSlot(7, o);
    }

    public int getCurrentFrame() {
        return ((int[]) this.getSlot(0))[7];
    }

    /**
     * On a definition sprite slot 1 holds the sheet names, null unless loadSprite was given
     * loadTypes or sheetsLoaded.
     */
    private String[] getSheetNames() {
        return (String[]) this.getSlot(1);
    }

    /**
     * Returns the OR of every placement flag that loadSprite saw on sheet i.
     */
    private int getSheetTransforms(int i) {
        return ((int[]) this.getSlot(2))[i];
    }

    /**
     * Reads slot 2 at the current index from header[2].
     */
    public int currentSheet() {
        int[] i = (int[]) this.getSlot(2);
        return i[this.getIndex()];
    }

    public String[] getFrameNames() {
        return (String[]) this.getSlot(2);
    }

    public int getKind() {
        return ((int[]) this.getSlot(0))[1];
    }

    public int getIndex() {
        return ((int[]) this.getSlot(0))[2];
    }

    /**
     * For a kind other than -3 the index steps to the previous sheet, wrapping from 0 to the last,
     * and the current frame becomes that sheet's first flat index; with lengths {2,3} and index 0
     * this gives index 1 and frame 2. For kind -3 the index drops by one, stopping at 0, and is
     * also the frame.
     */
    public void prevFrame() {
        char[][][] c = this.getFrames();
        int[] i = (int[]) this.getSlot(0);
        int index = i[2];
        int frame;
        if (i[1] != -3) {
            if (index - 1 < 0) {
                index = c.length;
            }
            i[2] = index - 1;
            frame = this.cumulativeFrames(i[2]);
        } else {
            frame = Math.max(0, index - 1);
            i[2] = frame;
        }
        i[7] = frame;
    }

    /**
     * Mirrors prevFrame: sheets wrap from the last back to 0, while kind -3 stops at
     * getFrameCount() - 1; with lengths {2,3} and kind -3, index 4 stays 4.
     */
    public void nextFrame() {
        char[][][] c = this.getFrames();
        int[] i = (int[]) this.getSlot(0);
        int index = i[2];
        int frame;
        if (i[1] != -3) {
            if ((index + 1) >= c.length) {
                index = 0;
            } else {
                index += 1;
            }
            i[2] = index;
            frame = this.cumulativeFrames(i[2]);
        } else {
            frame = Math.min(this.getFrameCount() - 1, index + 1);
            i[2] = frame;
        }
        i[7] = frame;
    }

    public int getCount() {
        return ((int[]) this.getSlot(0))[3];
    }

    public int[] getCounts() {
        return (int[]) this.getSlot(3);
    }

    public int getWidth2() {
        return ((int[]) this.getSlot(0))[0];
    }

    /**
     * Works only on a font sprite, where slot 0 is the font record and metrics[1] is the glyph
     * cell height.
     */
    public int getGlyphHeight() {
        return ((int[]) ((Object[]) this.getSlot(0))[0])[1];
    }

    /**
     * Total frames across every sheet.
     */
    public int getFrameCount() {
        return this.cumulativeFrames(this.getFrames().length);
    }

    public Object getCurrent() {
        return this.getSlot(7);
    }

    public void setSlot(int i, Object o) {
        this.slots[i] = o;
    }

    public Object getSlot(int i) {
        return this.slots[i];
    }

    /**
     * Must run before any network helper, since openPost reads properties through midlet and sends
     * language.
     */
    public static void setMidlet(Bundlet midlet) {
        Sprite.midlet = midlet;
        Sprite.language = Sprite.midlet.getAppProperty("UNITYLANGUAGE");
        if (Sprite.language != null) {
            Sprite.language = Sprite.language.trim();
        } else {
            Sprite.language = "";
        }
    }

    /**
     * Replaces the pool without resetting poolTop; setPoolTop does that, and indices held by
     * earlier definitions refer to the old array.
     */
    public static void allocPool(int size) {
        Sprite.pool = new short[size];
    }

    public static void setPoolTop(int top) {
        Sprite.poolTop = top;
    }

    // Fixed point values carry 12 fraction bits.
    public static int toFixed(int value) {
        // 3 becomes 12288, and 4096 stands for 1.0.
        return value << 12;
    }

    public static int fromFixed(int value) {
        // The arithmetic shift rounds toward negative infinity, so -2048 (that is -0.5) gives -1.
        return value >> 12;
    }

    /**
     * The product is taken in long so it cannot overflow before the shift; 8192 (2.0) times 6144
     * (1.5) gives 12288 (3.0).
     */
    public static int mulFixed(int a, int b) {
        return (int) ((((long) a) * b) >> 12);
    }

    /**
     * Shifting by 24 and back by 12 equals (a << 12) / b in long; 12288 (3.0) over 8192 (2.0)
     * gives 25165824 >> 12 = 6144 (1.5).
     */
    public static int divFixed(int a, int b) {
        return (int) ((((long) a << 24) / b) >> 12);
    }

    /**
     * Builds the definition kind that loadSprite returns, with the six-entry pool header in slot
     * 0.
     */
    private Sprite(int[] header, String[] names, int[] sheetTransforms,
                   Sprite[] sheets) {
        this(4);
        this.setSlot(0, header);
        this.setSlot(1, names);
        this.setSlot(2, sheetTransforms);
        this.setSlot(3, sheets);
    }

    /**
     * List kind filled by load; its four-entry header starts at zero capacity, so the first load
     * with any records allocates new arrays.
     */
    public Sprite() {
        this(6);
        this.setSlot(0, new int[4]);
    }

    /**
     * Finds the first font record whose id list contains id, or leaves slot 0 null if none does;
     * loadFont must have run first, since it creates the font list.
     */
    public Sprite(int id, boolean unused) {
        this(1);

        for (int i = 0, n = Sprite.fonts.size(); i < n; ++i) {
            Object[] record = (Object[]) Sprite.fonts.elementAt(i);
            int[] ids = (int[]) record[3];

            int j = 0;
            while (j < ids.length) {
                if (ids[j] == id) {
                    this.setSlot(0, record);
                    return;
                }
                ++j;
            }
        }
        this.setSlot(0, null);
    }

    /**
     * List kind with a ten-entry header: 1 kind, 2 index, 3 and 4 modes, 5 duration, 6 offset, 7
     * current frame.
     */
    public Sprite(boolean unused) {
        this(8);
        this.setSlot(0, new int[10]);
    }

    private Sprite(Image img) {
        this(1);
        this.setSlot(0, img);
    }

    /**
     * Slot 0 is null when the image cannot be loaded.
     */
    public Sprite(String path, int unused) {
        this(Sprite.loadImage(path));
    }

    public void setLabels(char[][] labels) {
        setSlot(6, labels);
    }

    /**
     * Every count entry starts at -1; every frame entry starts as an empty char[0][0].
     */
    public void allocSlots(int n) {
        setSlot(1, new char[n][0][0]);
        setSlot(2, new int[n]);

        int[] i = new int[n];
        for (int j = 0; j < n; j++) {
            i[j] = -1;
        }
        setSlot(3, i);
    }

    /**
     * Sets the kind in header[1]; -3 selects the flat indexing in setIndex, prevFrame and
     * nextFrame.
     */
    public void setFlags(int f) {
        ((int[]) this.getSlot(0))[1] = f;
    }

    public char[][] getLabels() {
        return (char[][]) this.getSlot(6);
    }

    /**
     * trans is a drawRegion transform such as flagToTransform returns, and the region is anchored
     * at its top-left corner.
     */
    public void drawFrame(Graphics g, int sx, int sy, int sw, int sh, int trans, int dx, int dy) {
        g.drawRegion((Image) this.getSlot(0), sx, sy, sw, sh, trans, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A null Graphics makes drawText only sum the advances.
     */
    public int measureText(char[] s, int off, int n) {
        return this.drawText(null, s, off, n, 0, 0, 0);
    }

    /**
     * Vector.removeElement matches by equals, which for the Object[] record is identity, so only
     * this exact record leaves the list; false if it was not there.
     */
    public static boolean removeFont(Sprite font) {
        return fonts.removeElement(font.getSlot(0));
    }

    /**
     * Requests a collection while the raw bytes are held and before decoding; null on any failure.
     */
    public static Image loadImage(String s) {
        try {
            byte[] b = Sprite.readResource(s);
            System.gc();
            return Image.createImage(b, 0, b.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Source of every application property the helpers read.
     */
    public static Bundlet midlet;
    /**
     * Font records of five entries: metrics, glyph characters, width bytes, id list and image
     * sprite.
     */
    private static Vector fonts;

    public int[] getHeader() {
        return (int[]) this.getSlot(0);
    }

    /**
     * URL comes from the trimmed UNITYENTRYPOINT property.
     */
    public static HttpConnection openEntryPoint() throws IOException {
        return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
    }

    /**
     * Sends the preamble, the command and key, then returns the response int and appends the
     * response text to sb. Any failure is swallowed and gives 0; if only readUTF fails, the int is
     * still returned with no text appended.
     */
    public static int fetchUserProp(String key, StringBuffer sb) {

        HttpConnection conn = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        int result = 0;

        try {
            conn = Sprite.openEntryPoint();
            os = Sprite.openPost(conn, 1);
            os.writeUTF("LookupUserProp");
            os.writeUTF(key);
            is = Sprite.readResponse(conn);
            result = is.readInt();
            sb.append(is.readUTF());
        } catch (Exception e) {
        } finally {
            Sprite.closeAll(is, os, conn);
        }
        return result;
    }

    /**
     * Returns -1 when any step fails, since the exception is swallowed.
     */
    public static int submitScore(int score, String s1, String s2, StringBuffer sb) {

        int result = -1;
        HttpConnection conn = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        try {
            conn = Sprite.openEntryPoint();
            os = Sprite.openPost(conn, 1);
            os.writeUTF("addHighScore");
            os.writeInt(score);
            os.writeUTF("");
            os.writeUTF("");
            is = Sprite.readResponse(conn);
            result = is.readInt();
            sb.append(is.readUTF());
        } catch (Exception e) {
        } finally {
            Sprite.closeAll(is, os, conn);
        }
        return result;
    }

    /**
     * On success the returned stream sits just after the status int and the caller must close it;
     * a negative status or any failure returns null. The output stream and connection are closed
     * in finally in every case.
     */
    public static DataInputStream fetchScores(int start, int count, String unused) {

        HttpConnection conn = null;
        DataInputStream is = null;
        DataOutputStream os = null;

        try {
            conn = Sprite.openEntryPoint();
            os = Sprite.openPost(conn, 1);
            os.writeUTF("getHighScore");
            os.writeInt(start);
            os.writeInt(count);
            os.writeUTF("");
            is = Sprite.readResponse(conn);

            int status = is.readInt();

            if (status < 0) {
                is.close();
                is = null;
            }

            // the response stream stays open for the caller
            return is;
        } catch (Exception e) {
            Sprite.closeAll(is, null, null);
        } finally {
            Sprite.closeAll(null, os, conn);
        }
        return null;
    }

    /**
     * Any status other than 200, including a failed getResponseCode that leaves status at 0,
     * returns null; a caller's next read then throws and its catch returns its default. On 200 a
     * long, an int, a UTF string and an int are skipped.
     */
    public static DataInputStream readResponse(HttpConnection conn) throws IOException {

        int status = 0;
        try {
            status = conn.getResponseCode();
        } catch (IOException e) {
        }
        if (status == 200) {
            DataInputStream is = conn.openDataInputStream();
            // skip the response header
            is.readLong();
            is.readInt();
            is.readUTF();
            is.readInt();
            return is;
        } else {
            return null;
        }
    }

    /**
     * Closes output, then input, then connection, skipping nulls; each close failure is ignored so
     * the later closes still run.
     */
    public static void closeAll(DataInputStream is, DataOutputStream os, HttpConnection conn) {

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the request preamble the server reads before any command: a protocol int, the user
     * value, device id, game id, language, 0 and code. A missing user or device property, or a
     * non-numeric device id, makes this throw, and the callers' catch returns their default.
     */
    public static DataOutputStream openPost(HttpConnection c, int code) throws IOException {

        c.setRequestMethod("POST");
        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType != null) {
            contentType = contentType.trim();
            if ("NONE".equals(contentType)) {
                contentType = null;
            }
        } else {
            contentType = "*/*";
        }

        if (contentType != null) {
            c.setRequestProperty("content-type", contentType);
        }

        c.setRequestProperty("accept", "*/*");
        DataOutputStream os = new DataOutputStream(c.openOutputStream());
        String userTag;
        // UNITYUSERTAG names the property that holds the user value; without it UNITYUSERID is
        // used.
        if (midlet.getAppProperty("UNITYUSERTAG") != null) {
            userTag = midlet.getAppProperty("UNITYUSERTAG").trim();
        } else {
            userTag = "UNITYUSERID";
        }
        os.writeInt(80001);
        os.writeUTF(midlet.getAppProperty(userTag).trim());
        os.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));

        int gameId;
        // The game id is -1 when the property is absent or not numeric.
        try {
            String gameIdText = midlet.getAppProperty("UNITYGAMEID");
            if (gameIdText != null) {
                gameId = Integer.parseInt(gameIdText.trim());
            } else {
                gameId = -1;
            }
        } catch (Exception e) {
            gameId = -1;
        }

        os.writeInt(gameId);
        os.writeUTF(Sprite.language);
        os.writeInt(0);
        os.writeInt(code);
        return os;
    }

    // Anchor bit 0x80 draws an underline, 0x100 adds an inverted shadow under it.
    public int drawText(Graphics g, char[] text, int offset, int n, int x, int y, int anchor) {

        // Returns the total advance in pixels: each character adds its width plus the signed
        // spacing metrics[3], so widths 5 and 6 with spacing 1 give 13. With a null Graphics
        // nothing is drawn and anchors are ignored.
        int virtY = 0;
        int virtWidth = 0;
        int virtHeight = 0;
        int glyphWidth = 0;
        int glyphHeight = 0;
        int spacing = 0;
        boolean shadow = false;
        boolean underline = false;
        int clipX = 0;
        int clipY = 0;

        underline = (anchor & 128) != 0;
        shadow = (anchor & 256) != 0;

        // Clearing the style bits leaves only Graphics anchor bits for the alignment checks and
        // measuring calls.
        anchor &= ~(0x100 | 0x80);
        Object[] record = (Object[]) this.getSlot(0);
        int[] metrics = (int[]) record[0];
        int fontWidth = metrics[3];
        int defaultAdvance = metrics[4];
        String chars = (String) record[1];
        byte[] widths = (byte[]) record[2];
        Sprite sprite = (Sprite) record[4];
        int gridWidth = 0;

        // The four saved values are the clip rectangle, restored after drawing.
        if (g != null) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            virtY = g.getClipWidth();
            virtWidth = g.getClipHeight();
            glyphWidth = metrics[0];
            glyphHeight = metrics[1];
            // Glyph columns in the font image; an image 80 wide with cells 8 wide has 10 columns.
            gridWidth = ((Image) sprite.getSlot(0)).getWidth() / glyphWidth;

            // 112 masks TOP, BOTTOM and BASELINE; BOTTOM lifts y by the cell height, BASELINE by
            // metrics[2], and TOP or no bit leaves y.
            int cur = anchor & 112;
            if (cur == Graphics.BOTTOM) {
                y -= glyphHeight;
            } else if (cur == Graphics.BASELINE) {
                y -= ((int[]) ((Object[]) this.getSlot(0))[0])[2];
            }

            // 13 masks LEFT, RIGHT and HCENTER; centring a width of 13 at x = 50 moves x to 44,
            // and RIGHT moves it back by the whole width.
            cur = anchor & 13;
            if (cur == Graphics.HCENTER) {
                x -= 1 * this.drawText(null, text, offset, n, x, y, anchor) / 2;
            } else if (cur == Graphics.RIGHT) {
                x -= 2 * this.drawText(null, text, offset, n, x, y, anchor) / 2;
            }
        }

        int cursor = offset;
        int limit = offset + n;

        while (cursor < limit) {

            int advance = 0;

            if (text[cursor] > '\u2568') {
                if (g != null) {
                    MidletHost.getInstance().drawChar(g, text[cursor], x + spacing, y);
                }
                advance = MidletHost.getInstance().getCharWidth();
            } else {
                // A glyph's position in the chars string is also its index into widths and into
                // the image grid; the width byte is read unsigned.
                int glyphIndex = chars.indexOf(text[cursor], 0);
                if (glyphIndex >= 0) {
                    advance = 255 & widths[glyphIndex];
                }

                // A missing or zero-width glyph is not drawn and advances by the default advance
                // in metrics[4]. Glyph 23 in a 10-column grid is cut from column 3, row 2, only
                // its advance wide.
                if (advance != 0) {
                    if (g != null) {
                        sprite.drawFrame(g, (glyphIndex % gridWidth) * glyphWidth, (glyphIndex / gridWidth) * glyphHeight,
                                advance, glyphHeight, 0, x + spacing, y);
                    }
                } else {
                    advance = defaultAdvance;
                }
            }

            ++cursor;
            spacing += advance + fontWidth;
        }

        // The shadow goes first, one pixel right and down in inverted RGB, so the underline is
        // drawn over it.
        if (g != null) {
            g.setClip(clipX, clipY, virtY, virtWidth);
            if (underline) {
                int color = g.getColor();
                if (shadow) {
                    g.setColor(color ^ 0xFFFFFF);
                    g.fillRect(x + 1, y + glyphHeight + 1, spacing, 1);
                    g.setColor(color);
                }
                g.fillRect(x, y + glyphHeight, spacing, 1);
            }
        }
        return spacing;
    }

    /**
     * Reads a name, four ints (n, pos, kind, width) and then width records of int, UTF, int, UTF.
     * Returns width, or -1 on an IOException; the stream is closed either way.
     */
    public int load(DataInputStream stream) {

        int result = -1;
        try {

            int kind = 0;
            int width = 0;
            int pos = 0;
            int count = 0;

            String name = null;
            int n = 0;
            int[] ids = null;
            String[] path = null;
            int[] extra = null;
            String[] tags = null;

            name = stream.readUTF();
            this.setSlot(1, name);

            n = stream.readInt();
            pos = stream.readInt();
            kind = stream.readInt();
            width = stream.readInt();

            // Arrays are reused when the new count is at most header[3], the previous count; after
            // 10 then 6 records the arrays are reused, but a later 8 reallocates because header[3]
            // now holds 6.
            if (width > ((int[]) this.getSlot(0))[3]) {
                count = width;
                ids = new int[count];
                path = new String[count];
                extra = new int[count];
                tags = new String[count];
            } else {
                ids = (int[]) this.getSlot(4);
                path = (String[]) this.getSlot(2);
                extra = (int[]) this.getSlot(3);
                tags = (String[]) this.getSlot(5);
            }

            // The header is stored as {pos, kind, n, width}, not in read order.
            int[] header = new int[]{pos, kind, n, width};
            this.setSlot(0, header);

            int i = 0;
            while (i < width) {
                ids[i] = stream.readInt();
                path[i] = stream.readUTF();
                extra[i] = stream.readInt();
                tags[i] = null;
                tags[i] = stream.readUTF();
                ++i;
            }

            this.setSlot(4, ids);
            this.setSlot(2, path);
            this.setSlot(3, extra);
            this.setSlot(5, tags);
            result = width;
        } catch (IOException e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static int getPoolTop() {
        return Sprite.poolTop;
    }

    /**
     * Looks the name up through the String class's getResourceAsStream, so names here start with
     * "/".
     */
    public static DataInputStream openResource(String name) {
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    /**
     * Ids 72 and 74 share one record; a font whose data fails to load is not registered.
     */
    public static void loadFonts() {
        Sprite.loadFont(new int[]{72, 74}, "/PROPORTIONAL_PLAIN_MEDIUM");
        Sprite.loadFont(new int[]{75}, "/PROPORTIONAL_PRESS5_MEDIUM");
        Sprite.loadFont(new int[]{73}, "/PROPORTIONAL_BOLD_SMALL");
    }

    /**
     * Walks forward through every step whose end time has passed, so one call can skip several
     * steps. With startTime 1000, 100 per step and time 1250, ends at 1100 and 1200 are passed,
     * cursor moves from 0 to 2 and startTime becomes 1200.
     */
    public final void update() {

        if (!this.animated) {
            return;
        }

        int cur = MidletHost.getInstance().getTime();

        // The parent's animation table gives each animation a step start and a step count; each
        // step is three shorts: frame, duration, transform.
        short[] hdr = Sprite.pool;
        int base = this.parent.getHeader()[4];

        int seqBase = hdr[base + this.animation * 2 + 0];
        int seqCount = hdr[base + this.animation * 2 + 1];

        int idx = this.cursor;

        // step through every frame whose duration has already elapsed
        while (true) {
            int frameEnd = hdr[seqBase + idx * 3 + 1] + this.startTime;
            if (frameEnd - cur > 0) {
                break;
            }

            idx += this.direction;
            boolean end = true;

            // end stays true when the step wraps, bounces or finishes, and false for an ordinary
            // move.
            switch (this.mode) {
                case 0: {
                    if (idx >= seqCount) {
                        this.finished = true;
                        idx = seqCount - 1;
                    } else {
                        end = false;
                    }
                    break;
                }
                case 1: {
                    if (idx >= seqCount) {
                        idx = 0;
                    } else {
                        end = false;
                    }
                    break;
                }
                // With three steps the cursor runs 0, 1, 2, 1, 0, 1 and so on, flipping direction
                // at each end.
                case 2: {
                    if (idx <= 0) {
                        this.direction = 1;
                        idx = 0;
                    } else if (idx >= seqCount - 1) {
                        this.direction = -1;
                        idx = seqCount - 1;
                    } else {
                        end = false;
                    }
                    break;
                }
                case 3: {
                    if (idx < 0) {
                        this.finished = true;
                        idx = 0;
                    } else {
                        end = false;
                    }
                    break;
                }
                case 4: {
                    if (idx < 0) {
                        idx = seqCount - 1;
                    } else {
                        end = false;
                    }
                    break;
                }
            }

            // A queued animation starts at the first end, timed from now, and this call stops
            // there.
            if (end && this.queuedAnimation != -1) {
                this.play(this.queuedAnimation, this.queuedState, this.queuedCursor, true);
                return;
            }
            // Moving startTime to the passed end time keeps later steps on schedule even when
            // updates arrive late.
            this.startTime = frameEnd;
        }
        this.cursor = idx;
        this.activeFrame = hdr[seqBase + idx * 3 + 0];
    }

    /**
     * With restart false nothing changes but the queue; update starts it at the current
     * animation's next end, and queuedState then becomes the mode.
     */
    public final void play(int anim, int state, int startCursor, boolean restart) {

        this.finished = false;

        if (restart) {
            this.queuedAnimation = -1;
            this.animation = anim;
            this.cursor = startCursor;

            this.startTime = MidletHost.getInstance().getTime();
            this.setState(state);

            int offset = this.parent.getHeader()[4] + this.animation * 2 + 0;
            int target = Sprite.pool[offset] + this.cursor * 3 + 0;
            this.activeFrame = Sprite.pool[target];
        } else {
            // Queuing again replaces any animation already queued.
            this.queuedAnimation = anim;
            this.queuedState = state;
            this.queuedCursor = startCursor;
        }
    }

    /**
     * Reads in 1024-byte chunks, keeping full ones in a list and copying the last partial one;
     * 2500 bytes give two full chunks plus 452. Any exception gives null.
     */
    public static byte[] readResource(String resourceName) {
        InputStream is = null;
        try {

            is = Sprite.openResource(resourceName);

            Vector chunks = new Vector();
            int offset = 0;
            byte[] chunk = new byte[1024];
            int read = 0;

            do {
                offset += read;
                // A chunk is stored only on the pass after it filled, so exactly 1024 bytes end
                // with one stored chunk, offset 0 and a 1024-byte result.
                if (offset == 1024) {
                    offset = 0;
                    chunks.addElement(chunk);
                    chunk = new byte[1024];
                }
                read = is.read(chunk, offset, 1024 - offset);
            } while (read != -1);

            int chunkCount = chunks.size();
            byte[] result = new byte[(chunkCount * 1024) + offset];

            for (int i = 0; i < chunkCount; ++i) {
                System.arraycopy(chunks.elementAt(i), 0, result, i * 1024, 1024);
            }

            if (offset > 0) {
                System.arraycopy(chunk, 0, result, chunkCount * 1024, offset);
            }
            return result;
        } catch (Exception e) {

            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * The .font file holds five bytes of metrics, a UTF string of glyph characters and one width
     * byte per character; the image comes from the matching .png.
     */
    public static void loadFont(int[] requestIds, String basePath) {

        if (Sprite.fonts == null) {
            Sprite.fonts = new Vector();
        }

        Object[] record = null;

        String fontDataPath = basePath + ".font";
        String imagePath = basePath + ".png";

        try {
            int[] metrics;
            byte[] widths;
            String chars;
            DataInputStream stream = Sprite.openResource(fontDataPath);
            try {
                metrics = new int[5];
                metrics[0] = stream.readUnsignedByte();
                metrics[1] = stream.readUnsignedByte();
                metrics[2] = stream.readUnsignedByte();
                // The fourth byte is the default advance (metrics[4]) and the fifth is the signed
                // spacing (metrics[3]), swapped from file order.
                metrics[4] = stream.readUnsignedByte();
                metrics[3] = stream.readByte();
                chars = stream.readUTF();
                widths = new byte[chars.length()];
                stream.readFully(widths);
            } catch (Throwable throwable) {
                stream.close();
                throw throwable;
            }
            stream.close();
            record = new Object[5];
            record[0] = metrics;
            record[1] = chars;
            record[2] = widths;
            System.gc();
            record[4] = new Sprite(imagePath, 255);
        } catch (Exception exception) {
            // On any failure the record is not added to the font list.
            return;
        }
        record[3] = requestIds;

        Sprite.fonts.addElement(record);
    }

    /**
     * With sheetsLoaded true the sheet images are not loaded here but on first draw; loadTypes or
     * sheetsLoaded keeps the sheet names and transform bits. Returns null on any failure, with
     * poolTop unchanged.
     */
    public static Sprite loadSprite(String dataPath, String imageNames, int[] width, int[] height, boolean sheetsLoaded, boolean loadTypes) {
        DataInputStream stream = null;
        Sprite sprite = null;
        int c = 0;
        Sprite[] sheets = null;
        String[] sheetNames = null;
        try {
            int start = 0;
            int sheetCount = 0;
            int fromIdx = -1;

            // sheet image names come as a comma separated list
            if (imageNames.length() != 0) {
                sheetCount = 1;
                while (((fromIdx = imageNames.indexOf(44, fromIdx + 1)) != -1)) {
                    ++sheetCount;
                }
            }

            if (sheetCount != 0) {
                sheets = new Sprite[sheetCount];
            } else {
                sheets = null;
            }

            if (loadTypes | sheetsLoaded) {
                sheetNames = new String[sheetCount];
            } else {
                sheetNames = null;
            }
            int[] sheetTransforms = null;
            for (start = 0, c = 0; c < sheetCount; ++c) {
                fromIdx = imageNames.indexOf(44, start);
                if (fromIdx == -1) {
                    fromIdx = imageNames.length();
                }
                String trimmed = imageNames.substring(start, fromIdx).trim();
                start = fromIdx + 1;
                if (sheetNames != null) {
                    sheetNames[c] = trimmed;
                }
                if (!sheetsLoaded) {
                    try {
                        System.gc();
                        // A sheet that fails to load stays null, and drawCell reports it with bit
                        // 2.
                        sheets[c] = new Sprite(trimmed, 255);
                    } catch (Exception ex) {
                    }
                }
            }
            stream = Sprite.openResource(dataPath);
            try {
                // the flags word holds 2-bit encodings for the packed values below
                short encodings = readPacked(stream, 1);
                // One byte read here is discarded.
                readPacked(stream, 0);
                if (sheetCount != 0) {
                    sheetTransforms = new int[sheetCount];
                } else {
                    sheetTransforms = null;
                }
                // Each pair of bits picks a readPacked encoding: bits 0-1 tile count and tile
                // indices, 2-3 tile x and y, 4-5 tile size, 6-7 frame count and frame numbers, 8-9
                // frame x and y, 10-11 frame size, 12-13 placement count, 14-15 placement x and y.
                // 0x0044 gives frame encoding 1, tile x/y encoding 1 and tile encoding 0.
                int frameEncoding = encodings >>> 6 & 0x3;
                int tileEncoding = encodings >>> 0 & 0x3;
                // The animation count always takes an unsigned short, whatever the flags say.
                short tileCount = readPacked(stream, tileEncoding);
                short frameCount = readPacked(stream, frameEncoding);
                int animationCount = stream.readUnsignedShort();

                int placementXYEncoding = 0;
                int placementCountEncoding = 0;
                short[] pool = Sprite.pool;
                int tileBase = Sprite.poolTop;
                int index = Sprite.poolTop;
                int sizeEncoding = encodings >>> 4 & 0x3;
                int tileXYEncoding = encodings >>> 2 & 0x3;

                // tiles: sheet, x, y, width, height
                for (int t = 0; t < tileCount; t++) {
                    // The sheet index is always one unsigned byte.
                    pool[index++] = readPacked(stream, 0);
                    pool[index++] = readPacked(stream, tileXYEncoding);
                    pool[index++] = readPacked(stream, tileXYEncoding);
                    pool[index++] = readPacked(stream, sizeEncoding);
                    pool[index++] = readPacked(stream, sizeEncoding);
                }

                sizeEncoding = encodings >>> 10 & 0x3;
                placementCountEncoding = encodings >>> 12 & 0x3;
                int frameXYEncoding = encodings >>> 8 & 0x3;

                // frames take 7 entries each, their tile placements follow the frame table
                int frameTable = index;
                // The frame table is reserved before its placements are written; two frames at
                // index 100 take 100 to 113, and placements start at 114.
                int i = index;
                index += 7 * frameCount;

                placementXYEncoding = encodings >>> 14 & 0x3;
                for (int f = 0; f < frameCount; f++) {
                    // Frame entry: x, y, width, height, base frame, placement start, placement
                    // count; drawCell draws the base frame first and skips it when it is -1.
                    short placementCount = readPacked(stream, placementCountEncoding);
                    pool[i++] = readPacked(stream, frameXYEncoding);
                    pool[i++] = readPacked(stream, frameXYEncoding);

                    pool[i++] = readPacked(stream, sizeEncoding);
                    pool[i++] = readPacked(stream, sizeEncoding);

                    pool[i++] = readPacked(stream, frameEncoding);
                    // Pool entries are shorts, so this start index and the animation step starts
                    // are exact only while the pool stays under 32768 entries.
                    pool[i++] = (short) index;
                    pool[i++] = placementCount;

                    short placed = 0;
                    while (placed < placementCount) {

                        short tile = readPacked(stream, tileEncoding);
                        pool[index++] = tile;
                        pool[index++] = readPacked(stream, placementXYEncoding);
                        pool[index++] = readPacked(stream, placementXYEncoding);

                        short flag = readPacked(stream, 0);

                        if (sheetTransforms != null) {
                            // Collects in the sheet's bits every flag used on any tile of that
                            // sheet, taking the sheet from the tile entry already written.
                            sheetTransforms[pool[tileBase + tile * 5 + 0]] |= flag;
                        }

                        placed++;
                        // A placement is four shorts: tile, x, y, transform.
                        pool[index++] = (short) flagToTransform(flag);
                    }
                }

                // animations: start and length entries, then frame, duration and transform triples
                int animationTable = index;
                // Two shorts per animation, start and step count; the steps follow the table.
                int entry = index;
                index += 2 * animationCount;

                for (int p = 0; p < animationCount; p++) {

                    short stepCount = readPacked(stream, 1);
                    pool[entry++] = (short) index;
                    pool[entry++] = stepCount;
                    for (int st = 0; st < stepCount; st++) {
                        pool[index++] = readPacked(stream, frameEncoding);
                        // Durations are unsigned shorts in the units of the MidletHost clock.
                        pool[index++] = readPacked(stream, 1);
                        pool[index++] = (short) flagToTransform(readPacked(stream, 0));
                    }
                }
                if (!(loadTypes | sheetsLoaded)) {
                    sheetTransforms = null;
                }
                // drawCell reads entries 0 and 2; update and play read entry 4.
                int[] header = new int[]{tileBase, tileCount, frameTable, frameCount, animationTable, animationCount};
                sprite = new Sprite(header, sheetNames, sheetTransforms, sheets);
                // The pool top moves only once the whole definition has parsed.
                Sprite.poolTop = index;
            } finally {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
        return sprite;
    }

    // Maps a single flag bit to a drawRegion transform.
    public static int flagToTransform(int flag) {
        // Single bits map to the standard drawRegion transform values: 2 rotate 90, 4 rotate 180,
        // 8 rotate 270, 16 mirror, 32 mirror rotate 90, 64 mirror rotate 180, 128 mirror rotate
        // 270. Any other value, such as 0 or a combination, gives 0 (no transform).
        int v;
        switch (flag) {
            case 2: {
                v = 5;
                break;
            }
            case 4: {
                v = 3;
                break;
            }
            case 8: {
                v = 6;
                break;
            }
            case 16: {
                v = 2;
                break;
            }
            case 32: {
                v = 7;
                break;
            }
            case 64: {
                v = 1;
                break;
            }
            case 128: {
                v = 4;
                break;
            }
            default: {
                v = 0;
            }
        }
        return v;
    }

    public static short readPacked(DataInputStream is, int encoding) throws IOException {
        // 0 reads an unsigned byte and 2 a signed byte; 1 reads an unsigned short but casts it to
        // short, so 65535 becomes -1; 3 reads a signed short; other encodings read nothing and
        // return 0.
        short value;
        switch (encoding) {
            case 0: {
                value = (short) is.readUnsignedByte();
                break;
            }
            case 1: {
                value = (short) is.readUnsignedShort();
                break;
            }
            case 2: {
                value = is.readByte();
                break;
            }
            case 3: {
                value = is.readShort();
                break;
            }
            default: {
                value = 0;
            }
        }

        return value;
    }

    // Returns bit 1 when a tile was drawn and bit 2 when its sheet is missing.
    public int drawCell(Graphics g, int animIndex, int frameIndex, int x, int y) {

        // Looks up the frame entry, draws its base frame first, then each placement's tile at x
        // and y plus the placement offset with its transform. With a null Graphics nothing is
        // drawn, but sheets are still loaded and the bits still computed.
        short[] pool = Sprite.pool;
        int dirty = 0;
        if (frameIndex == -1) {
            frameIndex = animIndex;
        }

        int[] header = this.getHeader();

        int frameEntry = header[2] + animIndex * 7;

        short baseFrame = pool[frameEntry + 4];

        // The recursion passes the base frame as animIndex, stacking its tiles under this frame's
        // tiles.
        if (baseFrame != -1) {
            dirty |= this.drawCell(g, baseFrame, frameIndex, x, y);
        }

        short placementStart = pool[frameEntry + 5];
        short placementCount = pool[frameEntry + 6];

        Sprite[] sheets = this.getSheets();
        String[] sheetNames = this.getSheetNames();
        int tileBase = header[0];

        for (int i = 0; i < placementCount; ++i) {

            int placement = placementStart + i * 4;
            short transform = pool[placement + 3];
            // Tile entries are five shorts: sheet, source x, source y, width, height.
            int tile = tileBase + pool[placement + 0] * 5;

            short textureX = pool[tile + 1];
            short textureY = pool[tile + 2];
            short textureW = pool[tile + 3];
            short textureH = pool[tile + 4];

            short sheet = pool[tile + 0];
            Sprite sheetSprite = sheets[sheet];

            // A sheet loaded on demand is cached in the sheets array, so later draws reuse it.
            if (sheetSprite == null && sheetNames != null) {
                int sheetTransforms = this.getSheetTransforms(sheet);
                try {
                    sheets[sheet] = new Sprite(sheetNames[sheet], sheetTransforms);
                    sheetSprite = sheets[sheet];
                } catch (Exception e) {
                }
            }

            short drawn = 0;
            if (sheetSprite == null) {
                drawn = 0;
                dirty |= 2;
            } else {
                drawn = 1;
            }

            int spriteDestX = pool[placement + 1] + x;
            int spriteDestY = pool[placement + 2] + y;
            dirty |= drawn;
            if (g != null && (sheetSprite != null)) {
                sheetSprite.drawFrame(g, textureX, textureY, textureW, textureH, transform, spriteDestX, spriteDestY);
            }
        }
        return dirty;
    }

    public int drawCell(Graphics g, int animIndex, int frameIndex, int x, int y, int scaleFixed) {
        // Draws like the other drawCell, except the placement offsets are scaled by scaleFixed;
        // the source rectangle and drawn size stay the tile's own.
        short[] pool = Sprite.pool;
        int dirty = 0;
        if (frameIndex == -1) {
            frameIndex = animIndex;
        }

        int[] header = this.getHeader();

        int frameEntry = header[2] + animIndex * 7;

        short baseFrame = pool[frameEntry + 4];

        if (baseFrame != -1) {
            dirty |= this.drawCell(g, baseFrame, frameIndex, x, y, scaleFixed);
        }

        short placementStart = pool[frameEntry + 5];
        short placementCount = pool[frameEntry + 6];

        Sprite[] sheets = this.getSheets();
        String[] sheetNames = this.getSheetNames();
        int tileBase = header[0];

        for (int i = 0; i < placementCount; ++i) {

            int placement = placementStart + i * 4;
            short transform = pool[placement + 3];
            int tile = tileBase + pool[placement + 0] * 5;

            short textureX = pool[tile + 1];
            short textureY = pool[tile + 2];
            short textureW = pool[tile + 3];
            short textureH = pool[tile + 4];

            short sheet = pool[tile + 0];
            Sprite sheetSprite = sheets[sheet];

            if (sheetSprite == null && sheetNames != null) {
                int sheetTransforms = this.getSheetTransforms(sheet);
                try {
                    sheets[sheet] = new Sprite(sheetNames[sheet], sheetTransforms);
                    sheetSprite = sheets[sheet];
                } catch (Exception e) {
                }

            }

            short drawn = 0;
            if (sheetSprite == null) {
                drawn = 0;
                dirty |= 2;
            } else {
                drawn = 1;
            }

            int spriteDestX = (pool[placement + 1]) << 12;
            int spriteDestY = ((pool[placement + 2]) << 12);
            int spriteSrcWidth = (textureW << 12);
            // Subtraction binds before the shift, so this is the extra width after scaling; with
            // scale 8192 (2.0) and width 10 it is 10.
            int spriteDestW = Sprite.mulFixed(spriteSrcWidth, scaleFixed) - spriteSrcWidth >> 12;
            int spriteSrcHeight = (textureH << 12);
            int spriteDestH = Sprite.mulFixed(spriteSrcHeight, scaleFixed) - spriteSrcHeight >> 12;
            dirty |= drawn;
            // Scaled offset plus the extra width plus x; with offset 5 and scale 2.0 that gives x
            // + 20.
            spriteSrcWidth = (Sprite.mulFixed(spriteDestX, scaleFixed) >> 12) + spriteDestW + x;
            spriteSrcHeight = (Sprite.mulFixed(spriteDestY, scaleFixed) >> 12) + spriteDestH + y;
            if (g != null && (sheetSprite != null)) {
                sheetSprite.drawFrame(g, textureX, textureY, textureW, textureH, transform,
                        spriteSrcWidth, spriteSrcHeight);
            }
        }
        return dirty;
    }
}

/*
 * Keeps shared static board data (layered cell values, a candidate list, cell sizes) and
 * per-instance screen origin, spacing and clip fields, and turns cell positions into pixel
 * rectangles. paintCells filters the candidates and hands each chosen rectangle to markRegion,
 * while setDrawRegion stores two cell corners and their cell values before calling setMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class Assets implements PlayerListener {

    public static String language;
    public static short[] shortTable;
    public static byte[][][] cells;
    public static byte[] levelData;
    public static short[] SIZES;
    public static int counter;
    public static short[] candidates;
    public static int candidateCount;
    public static int totalScore;
    public static int cellWidth;
    public static int cellHeight;

    public int clipX2;
    public int clipY2;
    public int originY;
    public byte[] bestValue;
    public int rowHeight;
    public int columnWidth;
    public int clipX1;
    public int clipY1;
    public int originX;

    // Each candidate packs its column in the bits above 8 and its layer in the low nibble;
    // the layer shifts the cell right and up by two pixels per step.
    private void paintCells(Graphics g, boolean unmovable) {
        int i = 0;
        // The guard matters because the do-while would otherwise read candidates[0] even when the
        // count is zero.
        if(candidateCount > 0)
        {
            do
            {
                int col = candidates[i] >> 8;
                int row = highNibble(candidates[i]);
                int layer = candidates[i] & 0xf;
                // For a candidate of 0x0203, the column is 2 and the layer 3, so x is originX +
                // 2*columnWidth + 6.
                int x = originX + col * columnWidth + (layer << 1);
                int y = originY + row * rowHeight - (layer << 1);
                // When unmovable is true, candidates that isMovable rejects are marked; when false,
                // those it accepts are. Isolated ones are skipped either way.
                if(unmovable && !isMovable(col, row, layer) && !isIsolated(col, row, layer)
                        || !unmovable && isMovable(col, row, layer) && !isIsolated(col, row, layer))
                {
                    // Spacing uses columnWidth and rowHeight, but the marked rectangle is
                    // cellWidth by cellHeight.
                    markRegion(x, y, x + cellWidth, y + cellHeight);
                }
                i++;
            } while(i < candidateCount);
        }
    }

    // A negative layer means no layer offset; a negative second column means no second cell.
    private void setDrawRegion(int col1, int row1, int layer1, int col2, int row2, int layer2) {
        // Here the layer offset is looked up in SIZES, not fixed at two pixels per layer as in
        // paintCells.
        int x1 = this.originX + col1 * this.columnWidth + (layer1 >= 0 ? SIZES[layer1] : 0);
        int y1 = this.originY + row1 * this.rowHeight - (layer1 >= 0 ? SIZES[layer1] : 0);
        int x2 = this.originX + col2 * this.columnWidth + (layer2 >= 0 ? SIZES[layer2] : 0);
        int y2 = this.originY + row2 * this.rowHeight - (layer2 >= 0 ? SIZES[layer2] : 0);
        bestValue[0] = layer1 >= 0 ? cells[col1][row1][layer1] : 0;
        bestValue[1] = col2 >= 0 && layer2 >= 0 ? cells[col2][row2][layer2] : 0;

        this.clipX1 = x1;
        this.clipY1 = y1;
        this.clipX2 = x2;
        this.clipY2 = y2;
        // The clip fields and bestValue are all filled before setMode runs.
        setMode(26);
    }

}

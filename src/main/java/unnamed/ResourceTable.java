/*
 * Holds one table read from a data stream: a version plus a count of records, each with an id,
 * name, value and text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceTable {
    public int version;
    public int count;
    public int[] ids;
    public String[] names;
    public int[] values;
    public String[] texts;

    public ResourceTable() {
    }

    /**
     * Skips a leading string and one int before the version and one after, then reads the record
     * count. The arrays are reallocated only when the count exceeds the current count, so smaller
     * tables reuse them. Returns the count, or -1 on an IOException, and always closes the stream.
     */
    public final int read(DataInputStream in) {
        int n = 0;
        try {
            in.readUTF();
            in.readInt();
            this.version = in.readInt();
            in.readInt();
            n = in.readInt();
            if (n > this.count) {
                this.ids = new int[n];
                this.names = new String[n];
                this.values = new int[n];
                this.texts = new String[n];
            }
            this.count = n;

            for (int i = 0; i < this.count; ++i) {
                this.ids[i] = in.readInt();
                this.names[i] = in.readUTF();
                this.values[i] = in.readInt();
                this.texts[i] = null;
                this.texts[i] = in.readUTF();
            }
        } catch (IOException e) {
            n = -1;
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
        return n;
    }
}

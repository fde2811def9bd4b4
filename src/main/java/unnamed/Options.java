/*
 * Adds a music switch, on by default, to the inherited flags.
 */
package unnamed;

public final class Options extends RuntimeFlags {

    public static boolean musicOn = true;

    public Options() {
    }
}

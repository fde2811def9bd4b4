/*
 * Holds a fixed table of leading-slash PNG resource paths, built once when the class is first
 * initialized and then read through its one static field.
 */
package unnamed;

/**
 * Has only a static field and a static initializer, so it acts as a holder of constants.
 */
public final class ResourcePaths
{

    /**
     * Assigned exactly once, in the static block below; final fixes the array reference, not its
     * elements.
     */
    public static final String[] paths;

    static
    {
        // Holds 34 entries, at indices 0 to 33; if one is passed to Class.getResourceAsStream, the
        // leading slash makes it resolve from the classpath root.
        paths = new String[]
                {
                        "/mainfont.png", "/more.png", "/less.png", "/lrarrows.png",
                        "/tilesothers.png",
                        "/tilescirc.png",
                        "/tileschar.png",
                        "/tilesbamb.png",
                        "/cursor.png",
                        "/undosoftkey.png",
                        "/pausesoftkey.png",
                        "/yessoftkey.png",
                        "/nosoftkey.png",
                        "/hudavailablemoves.png",
                        "/hudbottomcenter.png",
                        "/hudbottomfilltiles.png",
                        "/hudtextbottomfilltiles.png",
                        "/hudtopcenterbar.png",
                        "/hudtopfilltiles.png",
                        "/hudtoprightcorner.png",
                        "/hudtopleftcorner.png",
                        "/tilesspecial.png",
                        "/covers.png",
                        "/mapbg.png",
                        "/gateleft.png",
                        "/gateright.png",
                        "/hmarker.png",
                        "/textscreen.png",
                        "/iplay.png", "/iwin.png",
                        "/smjqsplash.png",
                        "/mainmenubox.png",
                        "/hudtopcenterbarsmall.png",
                        "/loadingbar.png"

                };
    }
}

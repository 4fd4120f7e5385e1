/*
 * Holds a shared text-zoom percentage and paints the status bar of a WebActivity with a given ARGB
 * colour.
 */
package app.util;

import app.startup.WebActivity;

/** The page's text size and colour. */
public final class PixelProbe {
    /** Text zoom of the web views, in percent. */
    public static int textSize = 100;

    public static void applyPageColor(WebActivity activity, int pixel) {
        activity.getWindow().setStatusBarColor(pixel);
    }
}

/*
 * Holds process-wide settings as mutable statics with built-in defaults, which the screens read
 * when they are created; prefs stays null until something assigns it. Two helpers give a
 * long-press haptic tick and write Base64 data to a file.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.HapticFeedbackConstants;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. */
public final class AppConfig {
    /**
     * WebActivity.loadHomeUrl loads this into the main web view.
     */
    public static String homeUrl = "about:blank";
    /**
     * WebActivity reads this once in onCreate, so a change affects only screens created
     * afterwards.
     */
    public static boolean useX5 = false;
    /** The content frame stays open when its close button is clicked. */
    public static boolean keepOpen = false;
    /** Comma-separated hosts that stay in the app; "" keeps every web link in the app. */
    public static String inAppDomains = "";
    /** Script evaluated in the main page when it has finished; "" for none. */
    public static String pageScript = "";
    public static boolean scriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    /** Status bar colour; "" takes it from the page. */
    public static String themeColor = "";
    /** "" keeps the web view's own user agent. */
    public static String userAgent = "";
    public static boolean videoDisabled = false;
    public static String screenOrientation = "";
    /** Full screen once a video leaves full screen. */
    public static boolean fullScreen = false;
    /** Shows the popup hint over a full-screen video. */
    public static boolean showPopup = false;
    public static boolean imageMenuEnabled = true;
    public static SharedPreferences prefs;

    public static void prepareImageMenu(Activity activity) {
        // Uses the window's decor view, so the feedback does not depend on which view was pressed.
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    public static void saveData(String base64, String path) throws IOException {
        // The whole payload is decoded in memory first, and malformed Base64 throws
        // IllegalArgumentException before the file is opened.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // An existing file at path is truncated and replaced.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}

/*
 * Asserts nothing: it works as a launcher that reports what the started screen holds. -Dx5=true
 * selects the X5 view, because Boolean.getBoolean is true only for the text "true", in any letter
 * case. Without -Durl, the configured home URL is kept.
 */
package app.startup;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

/**
 * Starts the app in its host, Robolectric: the launcher WebActivity is created, started and resumed
 * with the home URL of -Durl=..., and what the screen then holds is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppConfig.homeUrl = System.getProperty("url", AppConfig.homeUrl);
        AppConfig.useX5 = Boolean.getBoolean("x5");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        View web = activity.activeContainer;
        // The X5 view reports its own URL, while for the system view the shadow records the last
        // URL passed to it.
        String requested = activity.x5WebView != null ? activity.x5WebView.getUrl()
                : shadowOf(activity.systemWebView).getLastLoadedUrl();
        System.out.println("web view:      " + web.getClass().getName());
        System.out.println("requested URL: " + requested);
        System.out.println("address field: " + activity.titleText.getText());
        System.out.println("contentFrame:  " + shows(activity.contentFrame));
        System.out.println("footer:        " + shows(activity.footerView));
        System.out.println("progress bar:  " + shows(activity.progressBar));
    }

    /**
     * Anything other than VISIBLE, whether INVISIBLE or GONE, prints as hidden.
     */
    private static String shows(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}

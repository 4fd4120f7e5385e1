/*
 * Checks WebActivity under Robolectric with both kinds of web view: startup wiring, which links
 * stay in the app, page-finish handling, the address field, the navigation buttons, the nested
 * frame view and its close button. AppConfig fields are static and tests change them, so reset
 * restores them first. Scripts that a system view evaluates are captured by ScriptRecorder.
 * CaptureTest also uses start to get a browser that receives scan results.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.actions.PageWebClient;
import app.actions.WebPageClient;
import app.config.AppConfig;
import app.web.WebChromeHandler;
import app.web.WebChromeHandler2;
import app.web.WebViewHost;
import app.web.WebViewSetup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.ScriptRecorder.class)
public class WebActivityTest {
    static final String HOME = "http://home.test/";

    /** Keeps every script a web view is asked to evaluate. */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void reset() {
        // Static settings survive between tests in the same JVM, so each test begins with the home
        // URL, the system view, no listed domains, no page script and keepOpen off.
        AppConfig.homeUrl = HOME;
        AppConfig.useX5 = false;
        AppConfig.inAppDomains = "";
        AppConfig.pageScript = "";
        AppConfig.keepOpen = false;
        ScriptRecorder.scripts.clear();
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so the home URL has
     * already been requested when this returns.
     */
    public static WebActivity start(boolean x5) {
        AppConfig.useX5 = x5;
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    /**
     * The X5 view keeps its URL itself; for the system view, the last load is read from its
     * shadow.
     */
    static String lastUrl(View webView) {
        return webView instanceof WebView ? shadowOf((WebView) webView).getLastLoadedUrl()
                : ((app.startup.web.X5WebView) webView).getUrl();
    }

    /**
     * In system mode only the system view exists, and it is the active container, with
     * PageWebClient type 0, WebChromeHandler, a hidden frame and mixed content in compatibility
     * mode.
     */
    @Test
    public void startsWithHomeUrlInTheSystemView() {
        WebActivity activity = start(false);
        assertSame(activity.systemWebView, activity.activeContainer);
        assertNull(activity.x5WebView);
        assertEquals(HOME, lastUrl(activity.systemWebView));
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        assertEquals(0, ((PageWebClient) client).myType);
        assertTrue(shadowOf(activity.systemWebView).getWebChromeClient() instanceof WebChromeHandler);
        assertEquals(View.GONE, activity.contentFrame.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.systemWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void startsWithHomeUrlInTheX5View() {
        WebActivity activity = start(true);
        assertSame(activity.x5WebView, activity.activeContainer);
        assertNull(activity.systemWebView);
        assertEquals(HOME, activity.x5WebView.getUrl());
        assertEquals(0, ((WebPageClient) activity.x5WebView.getWebViewClient()).mode);
        assertTrue(activity.x5WebView.getWebChromeClient() instanceof WebChromeHandler2);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.x5WebView.getSettings().getMixedContentMode());
    }

    @Test
    public void linksStayInListedDomainsAndLeaveOtherwise() {
        WebActivity activity = start(false);
        WebView view = activity.systemWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        AppConfig.inAppDomains = "a.test,b.test";
        assertFalse(client.shouldOverrideUrlLoading(view, "http://a.test/x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://c.test/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://c.test/", browser.getDataString());
        // Only the link's host is matched, so a listed name in the path or query does not keep it.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://c.test/?next=a.test"));
        assertEquals("http://c.test/?next=a.test", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.b.test/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        AppConfig.inAppDomains = "";
        assertFalse(client.shouldOverrideUrlLoading(view, "http://c.test/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A host that only contains a listed name, such as b.test.c.test with a.test in its path,
     * still leaves; a subdomain such as shop.a.test stays.
     */
    @Test
    public void x5LinksStayInListedDomainsAndLeaveOtherwise() {
        WebActivity activity = start(true);
        com.tencent.smtt.sdk.WebViewClient client = activity.x5WebView.getWebViewClient();
        AppConfig.inAppDomains = "a.test,b.test";
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "http://b.test/y"));
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "https://c.test/"));
        assertEquals("https://c.test/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "https://b.test.c.test/a.test"));
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "http://shop.a.test/"));
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * With one.test then two.test in history and two.test finished, back is enabled and forward is
     * not. The page script is the first one evaluated. The bar stays until the looper has run
     * about 5 s of its progress animation.
     */
    @Test
    public void pageFinishedUpdatesButtonsRunsScriptAndHidesProgress() {
        WebActivity activity = start(false);
        WebView view = activity.systemWebView;
        shadowOf(view).pushEntryToHistory("http://one.test/");
        shadowOf(view).pushEntryToHistory("http://two.test/");
        AppConfig.pageScript = "document.title='x'";
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://two.test/");
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        assertEquals("document.title='x'", ScriptRecorder.scripts.get(0));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * Checking with contains means other scripts evaluated around the page script do not break the
     * test.
     */
    @Test
    public void x5PageFinishedRunsTheScriptAndHidesProgress() {
        WebActivity activity = start(true);
        AppConfig.pageScript = "run()";
        activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, HOME);
        assertTrue(ScriptRecorder.scripts.contains("run()"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * An ACTION_DOWN Enter event in the address field is enough to load its text as the URL.
     */
    @Test
    public void enterInTheAddressFieldLoadsTheTypedUrl() {
        WebActivity activity = start(false);
        activity.titleText.setText("http://typed.test/");
        activity.titleText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://typed.test/", lastUrl(activity.systemWebView));
    }

    @Test
    public void addressFieldClearsOnFocusAndShowsTheCutTitleOnBlur() {
        WebActivity activity = start(false);
        View.OnFocusChangeListener focus = activity.titleText.getOnFocusChangeListener();
        activity.titleText.setText("typed");
        // Gaining focus clears whatever had been typed.
        focus.onFocusChange(activity.titleText, true);
        assertEquals("", activity.titleText.getText().toString());
        // The page title is the page's address here; the keyboard-hiding call after it gets the
        // hidden service name undecoded, finds no service and throws.
        activity.loadUrl("http://abcdefghijk.test/");
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.titleText, false));
        assertEquals("http://abcdefg...", activity.titleText.getText().toString());
        activity.loadUrl("http://ab.test");
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.titleText, false));
        assertEquals("http://ab.test", activity.titleText.getText().toString());
    }

    /**
     * Each button click reaches the main view exactly once.
     */
    @Test
    public void backAndForwardButtonsMoveInTheMainView() {
        WebActivity activity = start(false);
        shadowOf(activity.systemWebView).pushEntryToHistory("http://one.test/");
        shadowOf(activity.systemWebView).pushEntryToHistory("http://two.test/");
        activity.backButton.performClick();
        activity.forwardButton.performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
        assertEquals(1, shadowOf(activity.systemWebView).getGoForwardInvocations());
    }

    /**
     * The frame view's client and chrome drive a WebViewHost. Overriding returns false, so the
     * page loads in place while the bar is shown and animated to 95 within 500 ms. Progress 40
     * hides the bar and leaves the hidden frame hidden, 60 shows the frame, and the title reaches
     * the address field.
     */
    @Test
    public void hostViewNavigationAnimatesProgressAndForwardsTheTitle() {
        WebActivity activity = start(false);
        WebView frame = (WebView) activity.frameWebView;
        PageWebClient client = (PageWebClient) shadowOf(frame).getWebViewClient();
        WebViewHost host = (WebViewHost) client.target;
        activity.progressBar.setVisibility(View.GONE);
        assertFalse(client.shouldOverrideUrlLoading(frame, "http://next.test/"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, host.progress);
        assertEquals(95, activity.progressBar.getProgress());
        WebChromeHandler chrome = (WebChromeHandler) shadowOf(frame).getWebChromeClient();
        frame.setVisibility(View.GONE);
        chrome.onProgressChanged(frame, 40);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        chrome.onProgressChanged(frame, 60);
        assertEquals(View.VISIBLE, frame.getVisibility());
        chrome.onReceivedTitle(frame, "Shop");
        assertEquals("Shop", activity.titleText.getText().toString());
    }

    /**
     * Same flow with X5 views and a WebViewSetup: the animation reaches 95, and progress 100 hides
     * the bar without any looper idling.
     */
    @Test
    public void x5HostViewNavigationAnimatesProgressAndForwardsTheTitle() {
        WebActivity activity = start(true);
        com.tencent.smtt.sdk.WebView frame = (com.tencent.smtt.sdk.WebView) activity.frameWebView;
        WebPageClient client = (WebPageClient) frame.getWebViewClient();
        WebViewSetup setup = (WebViewSetup) client.target;
        assertFalse(client.shouldOverrideUrlLoading(frame, "http://next.test/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, setup.progress);
        frame.getWebChromeClient().onProgressChanged(frame, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        frame.getWebChromeClient().onReceivedTitle(frame, "Shop");
        assertEquals("Shop", activity.titleText.getText().toString());
    }

    /**
     * openUrl shows the content frame and loads the address there. With keepOpen on, the close
     * button leaves the frame shown; with it off, the frame hides and the main view's last load is
     * HOME again.
     */
    @Test
    public void frameOpensTheUrlAndItsCloseButtonGoesHome() {
        WebActivity activity = start(false);
        activity.openUrl("http://frame.test/");
        assertEquals(View.VISIBLE, activity.contentFrame.getVisibility());
        assertEquals("http://frame.test/", lastUrl(activity.frameWebView));
        activity.loadUrl("http://elsewhere.test/");
        AppConfig.keepOpen = true;
        activity.findViewById(cashier.server.R.id.close_button).performClick();
        assertEquals(View.VISIBLE, activity.contentFrame.getVisibility());
        AppConfig.keepOpen = false;
        activity.findViewById(cashier.server.R.id.close_button).performClick();
        assertEquals(View.GONE, activity.contentFrame.getVisibility());
        assertEquals(HOME, lastUrl(activity.systemWebView));
    }
}

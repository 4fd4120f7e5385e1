/*
 * Robolectric tests of the long-press image menu in WebActivity and of the download bar that
 * saving an image drives. Each test starts the activity, usually with storage permission granted
 * by withStorage, then fakes a WebView hit test, fires the long-click listener and clicks items on
 * the latest alert dialog. A local HttpServer is started on a free port before each test and
 * stopped after it; it serves a 64 KiB body slowly, so a download lasts over a second.
 * awaitTransferEnd pumps the main looper until the bar's left button is enabled again, and toasts,
 * started intents and the clipboard are then read back through Robolectric shadows.
 */
package app.web2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import app.startup.WebActivity;
import app.startup.WebActivityTest;
import app.task.ActionClickListener;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {
    /**
     * Shared by every test and refilled with 7s in setUp. serve sends BODY.length in the header
     * but always writes exactly 16 × 4096 = 65536 bytes, so the two must stay equal.
     */
    static final byte[] BODY = new byte[64 * 1024];
    HttpServer server;
    String base;

    @Before
    public void setUp() throws IOException {
        // Turned on before every activity starts, because the menu tests below expect the menu to
        // appear; being static, it stays set for later tests in the same JVM.
        AppConfig.imageMenuEnabled = true;
        Arrays.fill(BODY, (byte) 7);
        // Port 0 lets the system pick a free port, which is read back into base below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ImageMenuTest::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, so a transfer still inside serve's write loop is
        // cut off and ends through its catch.
        server.stop(0);
    }

    /** Sends BODY in 16 slow pieces, so a transfer lasts long enough to report progress and to pause. */
    static void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/missing")) {
            // A length of -1 means no body is sent; TransferTask turns any code of 400 or more
            // into an IOException "HTTP 404", which the failure test expects in its toast.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, BODY.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // 16 pieces of 4096 bytes with 80 ms after each, about 1.3 s in all, which leaves time
            // for the pause test to click while data is still flowing.
            for (int i = 0; i < 16; i++) {
                out.write(BODY, i * 4096, 4096);
                out.flush();
                Thread.sleep(80);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away
        }
    }

    /**
     * x5 is handed on to WebActivityTest.start; the x5 test passes true and then reads
     * activity.x5WebView.
     */
    static WebActivity withStorage(boolean x5) {
        // Granted on the application shadow before the activity starts; the test further down
        // shows that without it an image press opens no menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return WebActivityTest.start(x5);
    }

    static ShadowAlertDialog longPressImage(WebActivity activity, String url) {
        WebView view = activity.systemWebView;
        // The shadow returns this hit result from getHitTestResult, so the listener sees an image
        // at url without any page being loaded.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // true means the listener took the press; the dialog it showed is then read back as the
        // latest alert dialog.
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Runs the main looper until the download bar's left button is enabled again; returns the texts it showed. */
    static List<String> awaitTransferEnd(WebActivity activity) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // Polls for at most 200 × 50 ms = 10 s. Each pass runs the reports that TransferTask posts
        // to the main looper from its own thread, then records the button text.
        for (int i = 0; i < 200 && !activity.leftButton.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts.add(activity.leftButton.getText().toString());
        }
        // Fails the test if the 10 s ran out with the button still disabled.
        assertTrue(activity.leftButton.isEnabled());
        return texts;
    }

    @Test
    public void longPressOnAnImageOpensTheMenu() {
        WebActivity activity = withStorage(false);
        ShadowAlertDialog menu = longPressImage(activity, "http://img.test/a.png");
        // This order fixes the positions used by clickOnItem below: 0 save, 1 open in browser, 2
        // copy the address, 3 cancel.
        assertEquals(Arrays.asList("Save image", "Open in browser", "Copy image address", "Cancel"),
                Arrays.asList(Arrays.stream(menu.getItems()).map(CharSequence::toString).toArray()));
        assertEquals("Image", menu.getTitle().toString());
    }

    @Test
    public void longPressOnTextOrWithoutStorageOpensNoMenu() {
        WebActivity activity = withStorage(false);
        WebView view = activity.systemWebView;
        // A text field hit with no URL must be declined (false) and must show no dialog.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertFalse(shadowOf(view).getOnLongClickListener().onLongClick(view));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the permission denied, an image press is also declined, and the system permission
        // request activity is started instead; the check identifies it by its action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.test/"));
        assertFalse(shadowOf(view).getOnLongClickListener().onLongClick(view));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void x5LongPressOnAnImageOpensTheMenu() {
        WebActivity activity = withStorage(true);
        // The x5 view wraps a platform WebView returned by getView. The hit result is set on that
        // inner view, while the listener is built directly on the x5 view.
        WebView inner = (WebView) activity.x5WebView.getView();
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "data:image/png;base64,iVBORw0KGgo="));
        assertTrue(new WebLongClickListener(activity, activity.x5WebView).onLongClick(activity.x5WebView));
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Saving a data: image goes through DownloadTask with no file name; the name is built from
        // hidden strings that are empty here, so the task ends in its own (hidden, empty) error message.
        menu.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.footerView.getVisibility());
    }

    @Test
    public void menuOpensCopiesAndCloses() {
        WebActivity activity = withStorage(false);
        String url = "http://img.test/a.png";
        // Item 1 must start an intent that carries the image URL as its data and has the BROWSABLE
        // category.
        longPressImage(activity, url).clickOnItem(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Item 2 must put the URL as the first item of the primary clip.
        longPressImage(activity, url).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Item 3 only dismisses the dialog; idling the looper lets the dismissal take effect
        // before isShowing is checked.
        longPressImage(activity, url).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void savingAWebImageDownloadsItThroughTheBar() throws Exception {
        WebActivity activity = withStorage(false);
        // The file name pic.png comes from the URL's last path segment, as TransferTask's download
        // method picks it.
        longPressImage(activity, base + "/pic.png").clickOnItem(0);
        // These checks run before any looper idling: the bar must already show, with the left
        // button disabled and the right one enabled while the transfer runs.
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        assertFalse(activity.leftButton.isEnabled());
        assertTrue(activity.rightButton.isEnabled());
        List<String> texts = awaitTransferEnd(activity);
        // At least one recorded text must end in %; TransferTask's first read always reports,
        // because lastReport starts far in the past. texts.toString() lists the recorded texts if
        // the check fails.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith("%")));
        assertFalse(activity.rightButton.isEnabled());
        String message = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved file's path after the prefix, which is read back below so
        // the file's bytes can be compared with BODY.
        assertTrue(message, message.startsWith("Saved to "));
        File saved = new File(message.substring("Saved to ".length()));
        assertTrue(saved.getName().equals("pic.png"));
        assertTrue(Arrays.equals(BODY, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void middleButtonPausesAndRightButtonAlsoHidesTheBar() throws Exception {
        WebActivity activity = withStorage(false);
        Strings.listen(activity, base + "/slow.bin");
        // Clicked while the slow transfer still runs; once the pause is reported, the bar must
        // stay visible with the left button enabled and the right one disabled.
        activity.middleButton.performClick();
        awaitTransferEnd(activity);
        assertFalse(activity.rightButton.isEnabled());
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        // The test expects the left button to start the transfer again and re-enable the right
        // button. The right button then hides the bar, and awaitTransferEnd still waits for the
        // transfer to end.
        activity.leftButton.performClick();
        assertTrue(activity.rightButton.isEnabled());
        activity.rightButton.performClick();
        assertEquals(View.GONE, activity.footerView.getVisibility());
        awaitTransferEnd(activity);
        assertFalse(activity.rightButton.isEnabled());
    }

    @Test
    public void failedDownloadShowsAMessageAndRestoresTheButtons() throws Exception {
        WebActivity activity = withStorage(false);
        // /missing answers 404 with no body, so the task fails on its response code before
        // anything is written.
        Strings.listen(activity, base + "/missing");
        awaitTransferEnd(activity);
        assertFalse(activity.rightButton.isEnabled());
        assertEquals("Download failed: HTTP 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyButtonFailsOnTheHiddenServiceName() {
        // Started without withStorage, since copying needs no storage permission.
        WebActivity activity = WebActivityTest.start(false);
        EditText text = new EditText(activity);
        text.setText("copy me");
        ActionClickListener copy = new ActionClickListener(activity, text);
        // The clipboard's service name is a hidden string; undecoded it names no service.
        assertThrows(NullPointerException.class, () -> copy.onClick(text));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The failed copy must leave the clipboard empty.
        assertFalse(clipboard.hasPrimaryClip());
    }
}

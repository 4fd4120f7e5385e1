package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.actions.ConfirmDialog;
import app.config.AppConfig;
import app.startup.AppBootstrap;
import app.startup.WebActivity;
import app.startup.WebActivityTest;
import app.startup.WebFileChooserActivity;
import app.web2.BusEvent;
import app.web2.TaskDispatcher;
import cashier.server.R;
import ui.X5DownloadHandler;

@RunWith(RobolectricTestRunner.class)
public class WebContentTest {
    final List<Integer> busCodes = new ArrayList<>();

    @Subscribe
    public void onBusEvent(BusEvent event) {
        busCodes.add(event.code);
    }

    @Before
    public void setUp() {
        AppConfig.homeUrl = "http://home.test/page";
        AppConfig.videoDisabled = false;
        AppConfig.showPopup = false;
        AppBootstrap.ready = false;
        AppBootstrap.started = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    static WebChromeHandler chrome(WebActivity activity) {
        return (WebChromeHandler) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    static WebChromeHandler2 chrome2(WebActivity activity) {
        return (WebChromeHandler2) activity.x5WebView.getWebChromeClient();
    }

    static final class Answer implements JsResult.ResultReceiver {
        @Override
        public void onJsResultComplete(JsResult result) {
        }
    }

    static final class X5Answer implements com.tencent.smtt.export.external.interfaces.JsResult {
        String answer;

        @Override
        public void cancel() {
            answer = "cancel";
        }

        @Override
        public void confirm() {
            answer = "confirm";
        }
    }

    static ConfirmDialog shownConfirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ConfirmDialog) dialog;
    }

    static void click(ConfirmDialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void alertAndConfirmOpenAConfirmDialogWhoseButtonsAnswer() {
        WebActivity activity = WebActivityTest.start(false);
        Answer answer = new Answer();
        JsResult alert = new JsResult(answer);
        assertTrue(chrome(activity).onJsAlert(activity.systemWebView, "http://home.test/", "Hello <b>you</b>", alert));
        ConfirmDialog dialog = shownConfirmDialog();
        assertEquals("Hello you", ((TextView) dialog.findViewById(R.id.d2)).getText().toString());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.e8)).getText().toString());
        click(dialog, R.id.e0);
        assertTrue(alert.getResult());
        assertFalse(dialog.isShowing());

        JsResult confirm = new JsResult(answer);
        chrome(activity).onJsConfirm(activity.systemWebView, "http://home.test/", "Sure?", confirm);
        click(shownConfirmDialog(), R.id.d1);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertFalse(shadowOf(alert).wasCancelled());
    }

    @Test
    public void x5AlertAndConfirmGoThroughDialogBuilder() {
        WebActivity activity = WebActivityTest.start(true);
        X5Answer answer = new X5Answer();
        chrome2(activity).onJsConfirm(activity.x5WebView, "http://home.test/", "Sure?", answer);
        ConfirmDialog dialog = shownConfirmDialog();
        assertEquals("Sure?", ((TextView) dialog.findViewById(R.id.d2)).getText().toString());
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.e8)).getText().toString());
        click(dialog, R.id.e0);
        assertEquals("confirm", answer.answer);
        chrome2(activity).onJsAlert(activity.x5WebView, "http://home.test/", "Hi", answer);
        click(shownConfirmDialog(), R.id.d1);
        assertEquals("cancel", answer.answer);
    }

    static final class Hidden implements WebChromeClient.CustomViewCallback,
            com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback {
        int hidden;

        @Override
        public void onCustomViewHidden() {
            hidden++;
        }
    }

    @Test
    public void fullScreenVideoShowsThePagesViewAndHidesItAgain() throws Exception {
        AppConfig.showPopup = true;
        WebActivity activity = WebActivityTest.start(false);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        Hidden callback = new Hidden();
        chrome(activity).onShowCustomView(video, callback);
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(List.of(332341), busCodes);
        assertTrue(AppBootstrap.ready && AppBootstrap.started);
        assertTrue(activity.popupWindow.isShowing());
        Thread.sleep(PopupDismisser.DELAY_MS + 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.popupWindow.isShowing());

        chrome(activity).onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, callback.hidden);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void x5FullScreenVideoIsRefusedWhenVideoIsDisabled() {
        AppConfig.videoDisabled = true;
        WebActivity activity = WebActivityTest.start(true);
        View video = new View(activity);
        Hidden callback = new Hidden();
        chrome2(activity).onShowCustomView(video, callback);
        assertEquals(1, callback.hidden);
        assertNull(video.getParent());
        assertEquals(List.of(332341), busCodes);
        assertTrue(AppBootstrap.ready && AppBootstrap.started);
    }

    @Test
    public void x5FullScreenVideoShowsAndHides() {
        WebActivity activity = WebActivityTest.start(true);
        View video = new View(activity);
        Hidden callback = new Hidden();
        chrome2(activity).onShowCustomView(video, callback);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        chrome2(activity).onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, callback.hidden);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
    }

    static final class Received<T> implements com.tencent.smtt.sdk.ValueCallback<T> {
        final List<T> values = new ArrayList<>();

        @Override
        public void onReceiveValue(T value) {
            values.add(value);
        }
    }

    static void pickFile(android.app.Activity activity, Uri uri) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePageAndCancelAnswersNull() {
        WebActivity activity = WebActivityTest.start(false);
        Uri picked = Uri.parse("content://files/1");
        Received<Uri[]> callback = new Received<>();
        chrome(activity).onShowFileChooser(activity.systemWebView, callback, null);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Files", options.getItems()[1].toString());
        options.clickOnItem(1);
        pickFile(activity, picked);
        assertArrayEquals(new Uri[]{picked}, callback.values.get(0));

        chrome(activity).onShowFileChooser(activity.systemWebView, callback, null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callback.values.size());
        assertNull(callback.values.get(1));
    }

    @Test
    public void cameraChoiceHandsTheTakenPhotoToThePage() {
        WebActivity activity = WebActivityTest.start(false);
        Received<Uri[]> callback = new Received<>();
        chrome(activity).onShowFileChooser(activity.systemWebView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, callback.values.get(0));
    }

    @Test
    public void x5OpenFileChooserHandsThePickedUri() {
        WebActivity activity = WebActivityTest.start(true);
        Uri picked = Uri.parse("content://files/2");
        Received<Uri> callback = new Received<>();
        chrome2(activity).openFileChooser(callback, "image/*", "");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("android.media.action.IMAGE_CAPTURE",
                shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        pickFile(activity, picked);
        assertEquals(List.of(picked), callback.values);
    }

    @Test
    public void fileChooserActivityStoresEachCallbackAndAnswersIt() {
        WebFileChooserActivity activity = org.robolectric.Robolectric.buildActivity(WebFileChooserActivity.class).setup().get();
        com.tencent.smtt.sdk.WebChromeClient client = activity.webView.getWebChromeClient();
        Uri picked = Uri.parse("content://files/3");
        Received<Uri> single = new Received<>();
        client.openFileChooser(single, "*/*", "");
        pickFile(activity, picked);
        assertEquals(List.of(picked), single.values);
        Received<Uri[]> many = new Received<>();
        client.onShowFileChooser(activity.webView, many, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, many.values.size());
        assertNull(many.values.get(0));
    }

    static final class Request extends PermissionRequest {
        String[] granted;

        @Override
        public Uri getOrigin() {
            return Uri.parse("http://home.test/");
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    static final class X5Request implements com.tencent.smtt.export.external.interfaces.PermissionRequest {
        String[] granted;

        @Override
        public Uri getOrigin() {
            return Uri.parse("http://home.test/");
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    @Test
    public void permissionRequestsAreGrantedOnTheUiThread() {
        WebActivity activity = WebActivityTest.start(false);
        Request request = new Request();
        chrome(activity).onPermissionRequest(request);
        assertArrayEquals(request.getResources(), request.granted);
        WebActivity x5 = WebActivityTest.start(true);
        X5Request x5Request = new X5Request();
        chrome2(x5).onPermissionRequest(x5Request);
        assertArrayEquals(x5Request.getResources(), x5Request.granted);
    }

    static final class Location implements com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            calls.add(origin + " " + allow + " " + retain);
        }
    }

    @Test
    public void geolocationPromptNamesTheHostAndAllowOrDenyAnswers() {
        WebActivity activity = WebActivityTest.start(true);
        Location callback = new Location();
        chrome2(activity).onGeolocationPermissionsShowPrompt("http://home.test", callback);
        ConfirmDialog dialog = shownConfirmDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.d2)).getText().toString().contains("home.test"));
        click(dialog, R.id.e0);
        assertTrue(callback.calls.contains("http://home.test true false"));
        chrome2(activity).onGeolocationPermissionsShowPrompt("http://home.test", callback);
        int calls = callback.calls.size();
        ConfirmDialog second = shownConfirmDialog();
        click(second, R.id.d1);
        assertFalse(second.isShowing());
        assertEquals(calls, callback.calls.size());
    }

    static WebActivity withStorage(boolean x5) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return WebActivityTest.start(x5);
    }

    @Test
    public void bridgeDownSavesADataUrlAndOffersToOpenIt() throws Exception {
        WebActivity activity = withStorage(false);
        // The hidden type suffix is empty here, so every file takes the rename path, which puts the
        // detected extension between all the letters of its name.
        File saved = new File("note.txt".replace("", ".bin"));
        saved.delete();
        new JsBridge(chrome(activity).host).down("data:text/plain;base64,aGVsbG8=", "note.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image", shadowOf(dialog).getTitle().toString());
        // The hidden permission name is empty, so the task first asks for it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertNotNull(open.getData());
    }

    @Test
    public void bridgeDownRefusesANameWithoutADotAndDecodesAUrlWithoutAComma() throws Exception {
        WebActivity activity = withStorage(true);
        JsBridge2 bridge = new JsBridge2(chrome2(activity).holder);
        bridge.down("data:text/plain;base64,aGVsbG8=", "nodot");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File("nodot").exists());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // Without a comma the whole URL is read as Base64, whose decoder skips the characters it
        // does not know.
        File saved = new File("file.txt".replace("", ".bin"));
        saved.delete();
        bridge.down("data:QUJD", "file.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
        assertEquals(android.util.Base64.decode("data:QUJD", 0).length, Files.size(saved.toPath()));
    }

    @Test
    public void bridgeGetSourceSetsReady() {
        WebActivity activity = WebActivityTest.start(false);
        JsBridge bridge = new JsBridge(chrome(activity).host);
        bridge.getSource("true");
        assertTrue(AppBootstrap.ready);
        bridge.getSource("other");
        assertTrue(AppBootstrap.ready);
        bridge.getSource("false");
        assertFalse(AppBootstrap.ready);
        new JsBridge2(chrome2(WebActivityTest.start(true)).holder).getSource("true");
        assertTrue(AppBootstrap.ready);
    }

    static void drainDispatcher() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskDispatcher.getInstance().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDownloadsHandNonWebUrlsToAnotherApp() throws Exception {
        WebActivity activity = WebActivityTest.start(false);
        android.webkit.DownloadListener listener = shadowOf(activity.systemWebView).getDownloadListener();
        listener.onDownloadStart("http://home.test/file.zip", "", "", "application/zip", 10);
        drainDispatcher();
        assertNull(shadowOf(activity).getNextStartedActivity());
        listener.onDownloadStart("market://details?id=x", "", "", "", 0);
        drainDispatcher();
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());

        WebActivity x5 = WebActivityTest.start(true);
        new X5DownloadHandler(x5).onDownloadStart("magnet:?xt=1", "", "", "", 0);
        drainDispatcher();
        assertEquals("magnet:?xt=1", shadowOf(x5).getNextStartedActivity().getDataString());
    }
}

/*
 * Runs the browser screen. onCreate chooses once, from AppConfig.useX5, between the X5 and system
 * web views; it builds a main view plus a second view of the same kind for the content frame, and
 * wires the address bar, navigation buttons and download bar. The navigation methods switch on
 * whether x5WebView is set and always act on the main view. A page upload goes from
 * showOptionsDialog through UploadOptionListener and onActivityResult to answerUpload, which hands
 * the file to any pending callback field and clears them. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy, and scan results arrive that way.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.actions.ClickToggleListener;
import app.actions.DownloadHandler;
import app.actions.PageWebClient;
import app.actions.SearchKeyListener;
import app.actions.WebPageClient;
import app.compat.PermissionHelper;
import app.config.AppConfig;
import app.startup.web.SystemWebView;
import app.startup.web.X5WebView;
import app.task.ActionClickListener;
import app.task.DispatchTask;
import app.task.FocusChangeListener;
import app.web.WebViewHost;
import app.web.WebViewSetup;
import app.web2.BusEvent;
import app.web2.WebLongClickHandler;
import app.web2.WebLongClickListener;
import cashier.server.R;
import ui.X5DownloadHandler;

/** The browser screen: an address bar, the main web view, a content frame and a download bar. */
public class WebActivity extends Activity implements Handler.Callback {
    /**
     * Shared with UploadOptionListener; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_UPLOAD = 2;
    public static final int SCAN_RESULT = 33221;

    /**
     * Always this, set at the start of onCreate.
     */
    public WebActivity activity;
    public EditText titleText;
    public View contentFrame;
    public ProgressBar progressBar;
    public SystemWebView systemWebView;
    public X5WebView x5WebView;
    /** The main web view: systemWebView or x5WebView. */
    public View activeContainer;
    /** The content frame's web view, of the same kind. */
    public View frameWebView;
    public View footerView;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public Button backButton;
    public Button forwardButton;
    public PopupWindow popupWindow;
    /**
     * Its callback is this activity, so messages sent to it go to handleMessage.
     */
    public Handler delayHandler;
    /**
     * A plain main-thread handler without a callback.
     */
    public Handler mainHandler;
    /**
     * The three upload callbacks are the page's pending file requests; answerUpload answers all of
     * them and clears them.
     */
    public android.webkit.ValueCallback<Uri[]> uploadCallbackLegacy;
    public ValueCallback uploadCallback;
    public ValueCallback filePathCallback;
    /** Where the camera writes the photo for the page's upload; null after a file choice. */
    public Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.web_activity);
        titleText = findViewById(R.id.title_text);
        contentFrame = findViewById(R.id.content_frame);
        progressBar = findViewById(R.id.progress_bar);
        footerView = findViewById(R.id.footer);
        leftButton = findViewById(R.id.left_button);
        middleButton = findViewById(R.id.middle_button);
        rightButton = findViewById(R.id.right_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        // Both handlers use the main looper, so their work runs on the UI thread whichever thread
        // posts to them.
        delayHandler = new Handler(Looper.getMainLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
        TextView hint = new TextView(this);
        hint.setText(R.string.popup_hint);
        popupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup container = findViewById(R.id.web_container);
        ViewGroup frameContainer = findViewById(R.id.frame_container);
        // Decided once here; the rest of the class tells the two kinds apart by whether x5WebView
        // is null.
        if (AppConfig.useX5) {
            x5WebView = new X5WebView(this);
            container.addView(x5WebView);
            new WebViewSetup(this, x5WebView, progressBar, this);
            x5WebView.setWebViewClient(new WebPageClient(0, this));
            x5WebView.setDownloadListener(new X5DownloadHandler(this));
            x5WebView.setOnLongClickListener(new WebLongClickListener(this, x5WebView));
            activeContainer = x5WebView;
            // The frame view gets the same setup, but no page client, download listener or
            // long-click handler.
            X5WebView frame = new X5WebView(this);
            frameContainer.addView(frame);
            new WebViewSetup(this, frame, progressBar, this);
            frameWebView = frame;
        } else {
            systemWebView = new SystemWebView(this);
            container.addView(systemWebView);
            new WebViewHost(this, systemWebView, progressBar, this);
            systemWebView.setWebViewClient(new PageWebClient(0, this));
            systemWebView.setDownloadListener(new DownloadHandler(this));
            systemWebView.setOnLongClickListener(new WebLongClickHandler(this, systemWebView));
            activeContainer = systemWebView;
            SystemWebView frame = new SystemWebView(this);
            frameContainer.addView(frame);
            new WebViewHost(this, frame, progressBar, this);
            frameWebView = frame;
        }
        findViewById(R.id.close_button).setOnClickListener(new ClickToggleListener(this, false, 0));
        titleText.setOnKeyListener(new SearchKeyListener(this));
        titleText.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        backButton.setOnClickListener(new ActionClickListener(this, new ScreenAction(this, 0), 0));
        forwardButton.setOnClickListener(new ActionClickListener(this, new ScreenAction(this, 1), 0));
        findViewById(R.id.scan_button).setOnClickListener(new ActionClickListener(this, new ScreenAction(this, 2), 0));
        // Paired with the unregister in onDestroy; without that, the bus keeps a reference to the
        // destroyed activity.
        EventBus.getDefault().register(this);
        loadHomeUrl();
        // Sets the back and forward buttons from the history state right after the home page
        // starts loading.
        updateNavButtons();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Scan results (code 33221) open in the content frame. */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event.code == SCAN_RESULT) {
            // EventBus may deliver on the posting thread, so the work moves to the UI thread;
            // DispatchTask kind 7 carries event.data.
            runOnUiThread(new DispatchTask(this, 7, event.data));
        }
    }

    /** Message 0 of delayHandler hides the progress bar. */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            progressBar.setVisibility(View.GONE);
        }
        // Returns true for every message, so other codes are consumed and ignored.
        return true;
    }

    public static boolean isWebUrl(Activity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Hands a URL to whichever app handles it. */
    public static void openIntentUrl(Activity activity, String url) {
        // Uri.parse does not validate, so any string becomes an intent; if no app takes it, start
        // swallows the error and nothing visible happens.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWithBrowser(Activity activity, String url) {
        // CATEGORY_BROWSABLE limits the target to activities that accept links from a browser.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app takes it
        }
    }

    public void loadHomeUrl() {
        loadUrl(AppConfig.homeUrl);
    }

    public void loadUrl(String url) {
        load(activeContainer, url);
    }

    /** Shows the content frame with the URL in its own web view. */
    public void openUrl(String url) {
        contentFrame.setVisibility(View.VISIBLE);
        load(frameWebView, url);
    }

    /**
     * Any view that is not an X5WebView is cast to SystemWebView; onCreate only ever stores one of
     * those two kinds.
     */
    private static void load(View webView, String url) {
        if (webView instanceof X5WebView) {
            ((X5WebView) webView).loadUrl(url);
        } else {
            ((SystemWebView) webView).loadUrl(url);
        }
    }

    /**
     * Asks only the main view; the content frame's history is never consulted.
     */
    public boolean canGoBack() {
        return x5WebView != null ? x5WebView.canGoBack() : systemWebView.canGoBack();
    }

    public boolean canGoForward() {
        return x5WebView != null ? x5WebView.canGoForward() : systemWebView.canGoForward();
    }

    public void goBack() {
        if (x5WebView != null) {
            x5WebView.goBack();
        } else {
            systemWebView.goBack();
        }
    }

    public void goForward() {
        if (x5WebView != null) {
            x5WebView.goForward();
        } else {
            systemWebView.goForward();
        }
    }

    public void setPageTitle(String text) {
        titleText.setText(text);
    }

    public void updateNavButtons() {
        // ScreenAction calls this after every top-bar action so the buttons follow the history.
        backButton.setEnabled(canGoBack());
        forwardButton.setEnabled(canGoForward());
    }

    public void setFullScreen(boolean fullScreen) {
        // Adds or clears FLAG_FULLSCREEN on this window, which hides or shows the status bar.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the user take a photo or pick a file for the page's upload. */
    public void showOptionsDialog() {
        UploadOptionListener listener = new UploadOptionListener(this);
        // The listener serves as both the item handler and the cancel handler, so dismissing the
        // list without a choice still answers the page.
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.camera), getString(R.string.files)}, listener)
                .setOnCancelListener(listener)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD) {
            Uri picked = data != null ? data.getData() : null;
            // For example, a cancelled request answers null, a file pick answers the returned data
            // Uri, and a camera result with no data Uri answers photoUri, which is null after a
            // file choice.
            answerUpload(resultCode != RESULT_OK ? null : picked != null ? picked : photoUri);
        }
    }

    /** Hands the picked file (null when none) to the pending upload callback, then clears it. */
    public void answerUpload(Uri uri) {
        // Every non-null callback gets the same answer; all three are then cleared, so a later
        // answer reaches none of them.
        answer(uploadCallbackLegacy, uri, true);
        answer(uploadCallback, uri, true);
        answer(filePathCallback, uri, false);
        uploadCallbackLegacy = null;
        uploadCallback = null;
        filePathCallback = null;
    }

    @SuppressWarnings("unchecked")
    public static void answer(android.webkit.ValueCallback callback, Uri uri, boolean array) {
        if (callback != null) {
            // With array true, a Uri becomes a one-element Uri[], and a null uri stays null for
            // both kinds; for example, uploadCallback receives new Uri[]{uri} and filePathCallback
            // receives the bare Uri.
            callback.onReceiveValue(array && uri != null ? new Uri[]{uri} : uri);
        }
    }

    /** True when storage may be written; otherwise asks for it and returns false. */
    public boolean requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The grant arrives later in the permission result, so the caller must try again after it.
        PermissionHelper.requestPermissions(this, new String[]{permission});
        return false;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the main view's history first and leaves the screen only when no
        // history is left.
        if (canGoBack()) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }
}

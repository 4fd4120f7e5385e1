/*
 * Chrome client for the SDK WebView, working entirely through the shared holder's fields. Load
 * progress thresholds hide the progress bar and reveal the page. Titles go to the host activity.
 * File choosers store their callback on the activity and open its options dialog. Geolocation
 * prompts and JavaScript alerts and confirms become DialogBuilder dialogs. Full-screen video is a
 * two-step protocol: onShowCustomView stores the video view and its callback in the holder and
 * adds the view to the window's decor view. onHideCustomView later reads both back, removes the
 * view, clears the field and restores the page.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.actions.DialogBuilder;
import app.startup.AppBootstrap;
import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.task.DispatchTask;
import app.web2.BusEvent;

import cashier.server.R;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

public final class WebChromeHandler2 extends WebChromeClient {

    public final WebViewSetup holder;

    public WebChromeHandler2(WebViewSetup holder) {
        this.holder = holder;
    }

    // displaying progress information
    @Override
    public void onProgressChanged(WebView webView, int i) {
        // The holder's progress value is checked first. If it has already reached 95 and the page
        // reports at least 40, the bar animates to 100 over 100 ms.
        int progress = holder.progress;
        if (progress >= 95 && i >= 40) {
            holder.animateProgress(progress, 100, 100);
        }
        // The two thresholds are separate. At i = 50 the progress bar is already gone but the page
        // stays hidden. The page only appears once i reaches 60.
        if (i >= 40) {
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        if (i >= 60) {
            if (holder.webView.getVisibility() != View.VISIBLE)
                holder.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(webView, i);
    }

    // forwards the page title to the activity
    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        // The host may be null, and then the title is dropped.
        WebActivity activity = holder.host;
        if (activity != null) {
            activity.setPageTitle(s);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        return super.onCreateWindow(webView, z, z2, message);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String s, boolean z) {
        super.onReceivedTouchIconUrl(webView, s, z);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated once on first use and cached in the holder. Later calls
        // return the same instance.
        if (holder.loadingView == null) {
            holder.loadingView = LayoutInflater.from(holder.context).inflate(R.layout.ag, null);
        }
        return holder.loadingView;
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this code handles the chooser. The stored
        // uploadCallback is what the activity later answers with the chosen files.
        WebActivity webActivity = (WebActivity) holder.context;
        webActivity.uploadCallback = filePathCallback;
        webActivity.showOptionsDialog();

        return true;
    }

    @Override
    public void openFileChooser(
            ValueCallback filePathCallback, String acceptType,
            String capture) {
        // The older file-chooser entry point stores its callback in a separate activity field,
        // filePathCallback, not in uploadCallback.
        WebActivity webActivity = (WebActivity) holder.context;
        webActivity.filePathCallback = filePathCallback;
        webActivity.showOptionsDialog();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // The dialog text is built as a decoded prefix, then the host part of the current page
        // URL, then a decoded suffix. The button labels are decoded the same way.
        String hostPrefix = TextDecoder.decodePrimaryText(decodeString(""));
        try {
            DialogBuilder dialog = new DialogBuilder(holder.context);
            dialog.title = holder.context.getString(R.string.au);
            // new URL throws if the current URL is null or malformed. The empty catch then skips
            // the dialog entirely.
            StringBuilder builder = new StringBuilder(hostPrefix).append(new URL(holder.webView.getUrl()).getHost());
            dialog.message = builder.append(TextDecoder.decodePrimaryText(decodeString(""))).toString();
            String positiveText = TextDecoder.decodePrimaryText(decodeString(""));
            // The allow listener receives this client, the SDK callback and the origin. The deny
            // listener is a ChromeDialogListener bound to this client.
            GeolocationPrompt allowListener = new GeolocationPrompt(this, callback, origin);
            dialog.positiveText = positiveText;
            dialog.positiveListener = allowListener;
            String negativeText = TextDecoder.decodePrimaryText(decodeString(""));
            ChromeDialogListener denyListener = new ChromeDialogListener(0, this);
            dialog.negativeText = negativeText;
            dialog.negativeListener = denyListener;
            dialog.show();
        } catch (Exception e) {
        }
        // The superclass handler runs after the dialog is shown, and it also runs when building
        // the dialog failed.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


    // callback when full screen video requested.
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Before any video handling, an event is posted on the default EventBus, both AppBootstrap
        // flags are set, and a WebActivity host switches to full screen. This happens even when
        // video is disabled.
        BusEvent busEvent = new BusEvent(332341);
        EventBus.getDefault().post(busEvent);
        AppBootstrap.ready = true;
        AppBootstrap.started = true;
        if (holder.context instanceof WebActivity)
            ((WebActivity) holder.context).setFullScreen(true);

        // When video is disabled, the callback is told the view is hidden right away. Nothing is
        // added to the window in that case.
        if (AppConfig.videoDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            holder.webView.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (holder.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                return;
            }

            // A view can have only one parent, so addView would throw IllegalStateException if the
            // view were still attached elsewhere.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            holder.customView = view;
            ((ViewGroup) ((Activity) holder.context).getWindow().getDecorView())
                    .addView(holder.customView, params);
            // The callback is kept so onHideCustomView can signal the end of full screen.
            holder.customViewCallback = customViewCallback;
        }
        // The popup is anchored below the view R.id.dm. A PopupDismisser is started with the
        // popup.
        if (AppConfig.showPopup) {
            WebActivity webActivity = (WebActivity) holder.context;
            final PopupWindow popupWindow = webActivity.popupWindow;
            popupWindow.showAsDropDown(webActivity.findViewById(R.id.dm));
            PopupDismisser dismisser = new PopupDismisser(popupWindow);
            dismisser.start();

        }
        super.onShowCustomView(view, customViewCallback);
    }

    // callback when full screen video closed.
    @Override
    public void onHideCustomView() {
        // This does nothing when video is disabled or when no custom view is held, for example
        // after a show that was refused.
        if (!AppConfig.videoDisabled) {
            if (holder.customView == null) {
                return;
            }
            Context context = holder.context;
            // Orientation becomes landscape only when the configured value equals the decoded
            // constant. Any other value gives portrait.
            String orientation = AppConfig.screenOrientation;

            ((Activity) context).setRequestedOrientation(
                    orientation.equals(decodeString("")) ?
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            holder.customView.setVisibility(View.GONE);

            // remove the custom view from the window
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(holder.customView);

            // Clearing the field before notifying the callback lets the next onShowCustomView add
            // a new view instead of refusing it.
            holder.customView = null;
            holder.customViewCallback.onCustomViewHidden();
            holder.webView.setVisibility(View.VISIBLE);
            // Full screen goes back to the configured default rather than simply being turned off.
            if (context instanceof WebActivity) {
                ((WebActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

        super.onReceivedIcon(view, icon);
    }

    // hands web permission requests to the UI thread
    @Override
    public void onPermissionRequest(final PermissionRequest request) {

        ((Activity) holder.context).runOnUiThread(new DispatchTask(this, 11, request));
    }

    /**
     * Returning true means the page's alert waits on jsResult. If the dialog cannot be built or
     * shown, the catch cancels jsResult so the page is not left blocked.
     */
    @Override
    public boolean onJsAlert(WebView webView, String s, String s2, JsResult jsResult) {
        try
        {
            Context context = holder.context;
            DialogBuilder dialog = new DialogBuilder(context);
            dialog.title = context.getString(R.string.au);
            dialog.message = s2;
            String positiveButtonText = context.getString(R.string.ak);
            DialogButtonListener positiveButtonAction = new DialogButtonListener(jsResult, 1);
            dialog.positiveText = positiveButtonText;
            dialog.positiveListener = positiveButtonAction;
            String negativeButtonText = context.getString(R.string.ai);
            DialogButtonListener negativeButtonAction = new DialogButtonListener(jsResult, 0);
            dialog.negativeText = negativeButtonText;
            dialog.negativeListener = negativeButtonAction;
            dialog.show();
        }
        catch(Exception e)
        {
            jsResult.cancel();
        }
        return true;
    }

    /**
     * This differs from onJsAlert in its title string and in the codes handed to its two
     * DialogButtonListener instances.
     */
    @Override public boolean onJsConfirm(WebView webView, String s, String message, JsResult jsResult)
    {
        {
            DialogBuilder dialog = new DialogBuilder(this.holder.context);
            Context ctx = holder.context;
            dialog.title = ctx.getString(R.string.av);
            dialog.message = message;
            String positiveButtonText = ctx.getString(R.string.ak);
            DialogButtonListener positiveButtonAction = new DialogButtonListener(jsResult, 3);
            dialog.positiveText = positiveButtonText;
            dialog.positiveListener = positiveButtonAction;
            String negativeButtonText = ctx.getString(R.string.ai);
            DialogButtonListener negativeButtonAction = new DialogButtonListener(jsResult, 2);
            dialog.negativeText = negativeButtonText;
            dialog.negativeListener = negativeButtonAction;
            dialog.show();
        }
        return true;
    }

    public static String sentinel() {
        return "";
    }

    public static void ignorePair(String a, String b) {
    }

    // Decodes a Base64 payload wrapped between marker strings; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String payload;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, 0);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            sentinel();
            ignorePair("", "");
            String[] parts = decoded.split("");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        sentinel();
        sentinel();
        ignorePair("'", "'");
        String unescapedQuotes = payload.replace("\\'", "'");
        Runtime.getRuntime();
        sentinel();
        ignorePair("", "");
        sentinel();
        ignorePair("\n", "\n");
        String withNewlines = unescapedQuotes.replace("", "\n");
        System.currentTimeMillis();
        sentinel();
        ignorePair("", "");
        sentinel();
        Calendar.getInstance();
        String result = withNewlines.replace("", "");
        System.currentTimeMillis();
        sentinel();
        return result;
    }
}

/*
 * Connects WebView browser events to the WebViewHost and its WebActivity. It shows JavaScript
 * alerts and confirms in a ConfirmDialog and hands permission requests to a DispatchTask. It
 * reveals the page as loading progresses and moves full-screen custom views, such as video, into
 * and out of the window's decor view. The host's customView, customViewCallback, loadingView and
 * progress fields carry state between these callbacks, so onShowCustomView must run before
 * onHideCustomView.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.actions.ConfirmDialog;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import cashier.server.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.WebActivity;
import app.startup.AppBootstrap;
import app.task.DispatchTask;
import app.web2.BusEvent;

public final class WebChromeHandler extends WebChromeClient {
    public final WebViewHost host;

    public WebChromeHandler(WebViewHost host) {
        this.host = host;
    }

    /**
     * The progress view is inflated once and cached on the host, so later calls return the same
     * view.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        return host.loadingView;
    }

    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Does nothing when video is disabled or no custom view is showing. Otherwise it sets the
     * orientation, removes the view, clears host.customView, tells WebView the view is hidden and
     * shows the page again.
     */
    public final void onHideCustomView() {
        if (AppConfig.videoDisabled) {
        } else if (this.host.customView == null) {
        } else {
            Context context = this.host.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            // Chooses landscape when AppConfig.screenOrientation equals the decoded constant, and
            // portrait for any other value.
            activity.setRequestedOrientation(
                    !orientation.equals(decodeBase64Text("ZMeYxI9hw7zEjWZhbHNlYcO8xI1ix5TEjw==")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.host.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.host.customView);
            this.host.customView = null;
            this.host.customViewCallback.onCustomViewHidden();
            this.host.webView.setVisibility(View.VISIBLE);
            if (context instanceof WebActivity) {
                ((WebActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }
    }

    /**
     * Returning true means the app owns the dialog and must settle result. The buttons get
     * JsResultHandler codes 1 and 0, and a failure while building the dialog cancels the result so
     * the page's alert call returns.
     */
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        try {
            Context context = host.context;
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.message = context.getString(R.string.au);
            dialog.htmlMessage = message;
            String buttonText = context.getString(R.string.ak);
            JsResultHandler rightHandler = new JsResultHandler(result, 1);
            dialog.rightButtonText = buttonText;
            dialog.buttonListener = rightHandler;
            buttonText = context.getString(R.string.ai);
            JsResultHandler leftHandler = new JsResultHandler(result, 0);
            dialog.leftButtonText = buttonText;
            dialog.dismissListener = leftHandler;
            dialog.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    /**
     * Uses codes 3 and 2, unlike the alert. There is no try here, so an exception while building
     * the dialog escapes this method.
     */
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        Context context = host.context;


        ConfirmDialog dialog = new ConfirmDialog(host.context);
        dialog.message = context.getString(R.string.av);
        dialog.htmlMessage = message;
        String buttonText = context.getString(R.string.ak);
        JsResultHandler rightHandler = new JsResultHandler(result, 3);
        dialog.rightButtonText = buttonText;
        dialog.buttonListener = rightHandler;
        buttonText = context.getString(R.string.ai);
        JsResultHandler leftHandler = new JsResultHandler(result, 2);
        dialog.leftButtonText = buttonText;
        dialog.dismissListener = leftHandler;
        dialog.show();
        return true;
    }

    /**
     * Passes the request to a DispatchTask with code 10 on the UI thread.
     */
    public final void onPermissionRequest(PermissionRequest request) {
        Context context = host.context;
        ((Activity) context).runOnUiThread(new DispatchTask(this, 10, request));
    }

    /**
     * Thresholds apply to each update. With host.progress at 96 and newProgress at 45, the bar
     * animates from 96 to 100 and is hidden. The WebView appears only once progress reaches 60.
     */
    public final void onProgressChanged(WebView view, int newProgress) {
        if (host.progress >= 95 && newProgress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    /**
     * The title is forwarded only when the host has an activity set.
     */
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebActivity webActivity = host.activity;
        if (webActivity != null) {
            webActivity.setPageTitle(title);
        }
    }

    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    /**
     * Before any other step, it posts BusEvent 332341, sets both AppBootstrap flags and forces
     * full screen. A second custom view while one is showing is dismissed right away and returns
     * early, which skips the popup; the WebView is still hidden first.
     */
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        BusEvent event = new BusEvent(332341);
        EventBus.getDefault().post(event);
        AppBootstrap.ready = true;
        AppBootstrap.started = true;
        Context context = host.context;
        if (context instanceof WebActivity) {
            ((WebActivity) context).setFullScreen(true);
        }
        if (AppConfig.videoDisabled) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // A view can have only one parent, so the view is detached before it is added to the
            // decor view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, params);
            // The callback is kept so that onHideCustomView can report the view as hidden later.
            host.customViewCallback = callback;
        }
        // Shows the activity's popup below view R.id.dm and starts a PopupDismisser for it.
        if (AppConfig.showPopup) {
            WebActivity webActivity = (WebActivity) context;
            PopupWindow popup = webActivity.popupWindow;
            popup.showAsDropDown(webActivity.findViewById(R.id.dm));
            new PopupDismisser(popup).start();
        }
        super.onShowCustomView(view, callback);
    }

    /**
     * The callback is stored on the activity, and returning true promises that the activity will
     * later deliver the chosen files to it.
     */
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        Context context = host.context;
        ((WebActivity) context).uploadCallbackLegacy = filePathCallback;
        ((WebActivity) context).showOptionsDialog();
        return true;
    }

    public static void noOp(String first, String second) {}

    public static String marker() {
        return "stdclcvx78g5g_qznb3a";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeBase64Text(String s) {
        String payload;
        try {
            Collections.emptyList();
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(data);
            marker();
            SystemClock.elapsedRealtime();
            String[] parts = decoded.split("a\u00fc\u010d");
            Looper.getMainLooper();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        marker();
        noOp("\\'", "\\'");
        marker();
        TimeUnit.values();
        payload = payload.replace("\\'", "'");
        marker();
        noOp("\\n", "\\n");
        marker();
        SystemClock.elapsedRealtime();
        payload = payload.replace("\\n", "\n");
        VelocityTracker.obtain();
        marker();
        noOp("\\r", "\\r");
        marker();
        noOp("", "");
        payload = payload.replace("\\r", "");
        TimeUnit.values();
        marker();
        return payload;
    }
}

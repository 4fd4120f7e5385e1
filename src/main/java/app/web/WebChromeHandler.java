package app.web;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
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
        new ArrayList();
        marker();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewHost localBuilder = this.host;
        if (localBuilder.loadingView == null) {
            localBuilder.loadingView = LayoutInflater.from(localBuilder.context).inflate(R.layout.ag, null);
        }
        marker();
        return localBuilder.loadingView;
    }

    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    public final void onHideCustomView() {
        if (AppConfig.videoDisabled) {
            marker();
        } else if (this.host.customView == null) {
            marker();
        } else {
            Context context = this.host.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            marker();
            noOp("ZMeYxI9hw7zEjWZhbHNlYcO8xI1ix5TEjw==", "ZMeYxI9hw7zEjWZhbHNlYcO8xI1ix5TEjw==");
            activity.setRequestedOrientation(
                    !orientation.equals(decodeBase64Text("ZMeYxI9hw7zEjWZhbHNlYcO8xI1ix5TEjw==")) ? 1 : 0);
            this.host.customView.setVisibility(8);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.host.customView);
            this.host.customView = null;
            this.host.customViewCallback.onCustomViewHidden();
            this.host.webView.setVisibility(0);
            if (context instanceof WebActivity) {
                ((WebActivity) context).setFullScreen(AppConfig.fullScreen);
            }
            marker();
        }
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewHost host = this.host;

        try {
            Context context = host.context;
            ConfirmDialog bgDilog = new ConfirmDialog(context);
            bgDilog.message = context.getString(R.string.au);
            bgDilog.htmlMessage = message;
            String buttonText = context.getString(R.string.ak);
            JsResultHandler rightHandler = new JsResultHandler(result, 1);
            bgDilog.rightButtonText = buttonText;
            bgDilog.buttonListener = rightHandler;
            buttonText = context.getString(R.string.ai);
            JsResultHandler leftHandler = new JsResultHandler(result, 0);
            bgDilog.leftButtonText = buttonText;
            bgDilog.dismissListener = leftHandler;
            bgDilog.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        WebViewHost host = this.host;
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

    public final void onPermissionRequest(PermissionRequest request) {
        WebViewHost host = this.host;
        Context context = host.context;
        ((Activity) context).runOnUiThread(new DispatchTask(this, 10, request));
        marker();
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewHost localBuilder = this.host;
        if (localBuilder.progress >= 95 && newProgress >= 40) {
            localBuilder.animateProgress(localBuilder.progress, 100, 100);
        }
        if (newProgress >= 40 && localBuilder.progressBar.getVisibility() == 0) {
            localBuilder.progressBar.setVisibility(8);
        }
        if (newProgress >= 60 && localBuilder.webView.getVisibility() != 0) {
            localBuilder.webView.setVisibility(0);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }

    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewHost localBuilder = this.host;
        localBuilder.getClass();
        WebActivity localWebActivity = localBuilder.activity;
        if (localWebActivity != null) {
            localWebActivity.setPageTitle(title);
        }
        marker();
    }

    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        boolean wasReady = AppBootstrap.ready;
        BusEvent event = new BusEvent(332341);
        EventBus.getDefault().post(event);
        AppBootstrap.ready = true;
        AppBootstrap.started = true;
        WebViewHost localBuilder = this.host;
        Context context = localBuilder.context;
        if (context instanceof WebActivity) {
            ((WebActivity) context).setFullScreen(true);
        }
        if (AppConfig.videoDisabled) {
            callback.onCustomViewHidden();
        } else {
            localBuilder.webView.setVisibility(8);
            if (localBuilder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            localBuilder.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(localBuilder.customView, params);
            localBuilder.customViewCallback = callback;
        }
        if (AppConfig.showPopup) {
            WebActivity localWebActivity = (WebActivity) context;
            PopupWindow popup = localWebActivity.popupWindow;
            popup.showAsDropDown(localWebActivity.findViewById(R.id.dm));
            new PopupDismisser(popup).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        WebViewHost localBuilder = this.host;
        Context context = localBuilder.context;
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

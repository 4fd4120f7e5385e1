package app.actions;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Locale;

import app.startup.StringDecoder;
import app.startup.WebActivity;

import app.web.WebViewSetup;

import app.util.PixelProbe;

import app.config.AppConfig;

public final class WebPageClient extends WebViewClient {
    public final int mode;
    public final Object target;

    public WebPageClient(int n, Object object) {
        this.mode = n;
        this.target = object;
        WebPageClient.empty();
    }

    /**
     * Base64-decodes the input and takes its second field; returns the input
     * unchanged if that fails.
     */
    public static String unwrap(String string) {
        String payload;
        try {
            byte[] arrby = Base64.decode(string, 0);
            Locale.getDefault();
            String decoded = new String(arrby);
            WebPageClient.empty();
            WebPageClient.ignore("", "");
            String[] parts = decoded.split("");
            Parcel.obtain();
            payload = parts[1];
        }
        catch (Exception exception) {
            WebPageClient.empty();
            return string;
        }
        WebPageClient.empty();
        WebPageClient.empty();
        String unescaped = payload.replace("\\'", "'");
        WebPageClient.empty();
        WebPageClient.ignore("", "");
        WebPageClient.empty();
        WebPageClient.ignore("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        WebPageClient.empty();
        WebPageClient.ignore("", "");
        WebPageClient.empty();
        SystemClock.elapsedRealtime();
        String result = withBreaks.replace("", "");
        Resources.getSystem();
        WebPageClient.empty();
        return result;
    }

    public static String empty() {
        return "";
    }

    public static void ignore(String string, String string2) {
    }

    @Override
    public final void onLoadResource(WebView webView, String string) {
        switch (this.mode) {
            case 1: {
                super.onLoadResource(webView, string);
                WebPageClient.empty();
                break;
            }
            default: {
                super.onLoadResource(webView, string);
                WebPageClient.empty();
                break;
            }
        }
        return;
    }

    @Override
    public final void onPageFinished(WebView webView, String string) {
        Object object = this.target;
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, string);
                String color = AppConfig.themeColor;
                WebPageClient.empty();
                String extraScript = "";
                WebPageClient.ignore("", "");
                if ("".equals(color)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        PixelProbe.applyPageColor((WebActivity) object, pixel);
                    }
                }
                WebActivity webActivity = (WebActivity) object;
                webActivity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webActivity.updateNavButtons();
                }
                if (!"".equals(AppConfig.pageScript)) {
                    webActivity.x5WebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                if (!AppConfig.scriptDisabled) {
                    WebView page = webActivity.x5WebView;
                    WebPageClient.empty();
                    Thread.yield();
                    page.evaluateJavascript(StringDecoder.decode(WebPageClient.unwrap("")), null);
                }
                WebView page = webActivity.x5WebView;
                WebPageClient.empty();
                WebPageClient.ignore("", "");
                String script = StringDecoder.decode(WebPageClient.unwrap(""));
                StringBuilder stringBuilder = new StringBuilder(script);
                if (AppConfig.extraScriptEnabled) {
                    WebPageClient.empty();
                    ViewConfiguration.getPressedStateDuration();
                    extraScript = StringDecoder.decode(WebPageClient.unwrap(""));
                }
                stringBuilder.append(extraScript);
                WebPageClient.empty();
                page.evaluateJavascript(stringBuilder.append(StringDecoder.decode(WebPageClient.unwrap(""))).toString(), null);
                WebPageClient.empty();
                return;
            }
            default: {
                WebViewSetup setup = (WebViewSetup) object;
                setup.progressBar.setVisibility(View.GONE);
                setup.webView.setVisibility(View.VISIBLE);
                WebActivity host = setup.host;
                if (host != null) {
                    host.setPageTitle(webView.getTitle());
                }
                super.onPageFinished(webView, string);
                WebPageClient.empty();
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String string, Bitmap bitmap) {
        switch (this.mode) {
            case 1: {
                WebActivity host = ((WebViewSetup) this.target).host;
                if (host != null) {
                    host.setPageTitle(string);
                }
                WebPageClient.empty();
                break;
            }
            default: {
                super.onPageStarted(webView, string, bitmap);
                WebPageClient.empty();
                break;
            }
        }
        return;
    }

    @Override
    public final void onReceivedError(WebView webView, int n, String string, String string2) {
        switch (this.mode) {
            case 1: {
                super.onReceivedError(webView, n, string, string2);
                WebPageClient.empty();
                break;
            }
            default: {
                super.onReceivedError(webView, n, string, string2);
                WebPageClient.empty();
                break;
            }
        }
        return;
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 1: {
                sslErrorHandler.cancel();
                WebPageClient.empty();
                break;
            }
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                WebPageClient.empty();
                break;
            }
        }
        return;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String string) {
        switch (this.mode) {
            case 1: {
                WebPageClient.empty();
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(webView, string);
                WebPageClient.empty();
                return response;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1: {
                return this.shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String object) {
        boolean handled = true;
        Object object2 = this.target;
        switch (this.mode) {
            case 0: {
                WebActivity webActivity = (WebActivity) object2;
                if (WebActivity.isWebUrl(webActivity, object.toLowerCase())) {
                    String domains = AppConfig.inAppDomains;
                    WebPageClient.empty();
                    Resources.getSystem();
                    if (!domains.equals("")) {
                        String domainList = AppConfig.inAppDomains;
                        WebPageClient.empty();
                        String[] parts = domainList.split(",");
                        boolean matched = false;
                        String urlHost = String.valueOf(Uri.parse(object).getHost()).toLowerCase();
                        for (String part : parts) {
                            if (urlHost.equals(part.toLowerCase()) || urlHost.endsWith("." + part.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // URLs outside the listed domains go to the external browser
                        if (!matched) {
                            WebActivity.openWithBrowser(webActivity.activity, object);
                            return handled;
                        }
                    }
                    handled = false;
                } else {
                    WebActivity.openIntentUrl(webActivity, object);
                }
                return handled;
            }
            default: {
                // Matching URLs are handed off through an Intent; all others load in the page
                loadInPage: {
                    Uri uri;
                    boolean startsWith;
                    try {
                        WebPageClient.empty();
                        WebPageClient.ignore("", "");
                        if (object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                            break loadInPage;
                        }
                        WebPageClient.empty();
                        if (object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                            break loadInPage;
                        }
                        WebPageClient.empty();
                        Runtime.getRuntime();
                        if (object.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(object);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        WebPageClient.empty();
                        ViewConfiguration.getPressedStateDuration();
                        startsWith = object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")));
                    }
                    catch (Exception exception) {
                        break loadInPage;
                    }
                    WebPageClient.empty();
                    Calendar.getInstance();
                    String prefix = StringDecoder.decode(WebPageClient.unwrap(""));
                    try {
                        if (!startsWith) {
                            WebPageClient.empty();
                            WebPageClient.ignore("", "");
                            if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                WebPageClient.empty();
                                if (!object.startsWith("")) {
                                    WebPageClient.empty();
                                    WebPageClient.ignore("", "");
                                    if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                        WebPageClient.empty();
                                        Thread.yield();
                                        if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                            WebPageClient.empty();
                                            WebPageClient.ignore("", "");
                                            if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                                WebPageClient.empty();
                                                WebPageClient.ignore("", "");
                                                if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                                    WebPageClient.empty();
                                                    WebPageClient.ignore("", "");
                                                    if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))
                                                            && !object.startsWith(prefix)) {
                                                        WebPageClient.empty();
                                                        WebPageClient.ignore("", "");
                                                        if (!object.startsWith(StringDecoder.decode(WebPageClient.unwrap("")))) {
                                                            return handled;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        WebPageClient.empty();
                        Runtime.getRuntime();
                        String action = StringDecoder.decode(WebPageClient.unwrap(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewSetup) object2).context.startActivity(intent);
                        return handled;
                    }
                    catch (Exception exception) {
                        // fall back to loading the URL in the page
                    }
                }
                WebViewSetup setup = (WebViewSetup) object2;
                setup.progress = 0;
                ProgressBar progressBar = setup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                setup.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}

/*
 * Receives X5 download starts and posts a DispatchTask of kind 8 to TaskDispatcher, carrying this
 * handler and the URL. The download work therefore runs in posting order on the dispatcher's
 * background thread instead of on the caller's.
 */
package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.startup.WebActivity;
import app.task.DispatchTask;
import app.web2.TaskDispatcher;

/** The X5 web view's download listener: hands the URL to DispatchTask kind 8 in the background. */
public final class X5DownloadHandler implements DownloadListener {
    public final WebActivity owner;

    public X5DownloadHandler(WebActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        TaskDispatcher.getInstance().post(new DispatchTask(this, 8, url));
    }
}

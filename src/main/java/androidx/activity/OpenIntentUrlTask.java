/*
 * Resolves the WebActivity behind a DispatchTask's download handler and passes the task's
 * argument, as a URL string, to WebActivity.openIntentUrl.
 */
package androidx.activity;

import app.actions.DownloadHandler;
import app.startup.WebActivity;
import app.task.DispatchTask;
import ui.X5DownloadHandler;

/** Opens a download's non-web URL in another app: kind 10 for DispatchTask 8 (X5), 11 for 9 (system). */
public final class OpenIntentUrlTask implements Runnable {
    /**
     * 10 means the target is an X5DownloadHandler; any other value is read as a DownloadHandler.
     */
    public final int kind;
    public final Object task;

    public OpenIntentUrlTask(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        DispatchTask dispatchTask = (DispatchTask) task;
        // The kind must match the target's class, or the cast throws ClassCastException.
        WebActivity owner = kind == 10
                ? ((X5DownloadHandler) dispatchTask.target).owner
                : ((DownloadHandler) dispatchTask.target).listener;
        WebActivity.openIntentUrl(owner, (String) dispatchTask.argument);
    }
}

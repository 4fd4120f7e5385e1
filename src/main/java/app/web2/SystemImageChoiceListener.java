/*
 * Handles the system web view's image menu and holds the choose method that both web views share:
 * it saves the image, opens it externally or copies its address, and each listener then closes its
 * dialog.
 */
package app.web2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.startup.WebActivity;
import app.web.DownloadTask;

/** The image menu of the system web view: 0 save, 1 open in browser, 2 copy address, 3 cancel. */
public final class SystemImageChoiceListener implements DialogInterface.OnClickListener {
    public final WebLongClickHandler handler;
    public final WebView.HitTestResult result;

    public SystemImageChoiceListener(WebLongClickHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        choose(handler.activity, result.getExtra(), which, 0);
        dialog.dismiss();
    }

    /** Runs menu item {@code which} for the image at {@code url}; mode is the DownloadTask mode of a save. */
    public static void choose(Activity activity, String url, int which, int mode) {
        // Every other index, 3 (cancel) and negative values included, falls to the default and
        // does nothing; the calling listener still dismisses the dialog.
        switch (which) {
            case 0:
                // An inline data: image is handed to DownloadTask on the UI thread with an empty
                // first argument; any other address, such as an http image, goes to
                // Strings.listen.
                if (url.startsWith("data:")) {
                    activity.runOnUiThread(new DownloadTask(activity, "", url, mode));
                } else {
                    Strings.listen(activity, url);
                }
                return;
            case 1:
                WebActivity.openWithBrowser(activity, url);
                return;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text, so the copied text is
                // exactly the image address.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                return;
            default:
                return;
        }
    }
}

/*
 * Handles a choice from the X5 web view's image menu by passing the hit-test URL and the chosen
 * index to SystemImageChoiceListener.choose, then closes the dialog.
 */
package app.web2;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The image menu of the X5 web view: 0 save, 1 open in browser, 2 copy address, 3 cancel. */
public final class SaveImageChoiceListener implements DialogInterface.OnClickListener {
    public final WebLongClickListener listener;
    public final WebView.HitTestResult result;

    public SaveImageChoiceListener(WebLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 1 is what DownloadTask receives when a data: URL is saved from here; the
        // system-view listener passes 0 instead.
        SystemImageChoiceListener.choose(listener.activity, result.getExtra(), which, 1);
        dialog.dismiss();
    }
}

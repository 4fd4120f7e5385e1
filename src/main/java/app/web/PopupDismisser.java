/*
 * Runs twice: first on its own thread, where it sleeps DELAY_MS, and then posted to the popup
 * content view's queue, where the waited flag makes it dismiss the popup. It must be started with
 * start() so that the sleep does not block the UI thread.
 */
package app.web;

import android.widget.PopupWindow;

/** Waits a few seconds, then dismisses the popup on its view's thread. */
public final class PopupDismisser extends Thread {
    public static final long DELAY_MS = 2000;
    public final PopupWindow popup;
    private boolean waited;

    public PopupDismisser(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (waited) {
            popup.dismiss();
            return;
        }
        try {
            // If the thread is interrupted, the wait ends early and the dismissal is still posted.
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        waited = true;
        popup.getContentView().post(this);
    }
}

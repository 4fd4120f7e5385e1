/*
 * Handles a download bar button: every click pauses all transfers through Defaults.instance, and
 * mode 2 also hides the whole footer.
 */
package app.actions;

import android.view.View;

import app.startup.WebActivity;
import transfer.Defaults;

/** The download bar's middle (1: pause) and right (2: pause and hide the bar) buttons. */
public final class ActionClickListener implements View.OnClickListener {
    public final WebActivity owner;
    public final int mode;

    public ActionClickListener(WebActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        Defaults.instance.pauseAll();
        // Any mode other than 2, including 1, only pauses.
        if (mode == 2) {
            owner.footerView.setVisibility(View.GONE);
        }
    }
}

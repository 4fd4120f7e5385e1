/*
 * When a progress animation ends, reads the value that ProgressUpdateListener wrote into the same
 * host and hides the bar only when that value is exactly 100.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar of a web view host (mode 0: WebViewHost, 1: WebViewSetup) once it reaches 100. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public ProgressAnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar progressBar;
        // Any mode other than 0 is treated as WebViewSetup; the target must match the mode, or the
        // cast throws ClassCastException.
        if (mode == 0) {
            progress = ((WebViewHost) target).progress;
            progressBar = ((WebViewHost) target).progressBar;
        } else {
            progress = ((WebViewSetup) target).progress;
            progressBar = ((WebViewSetup) target).progressBar;
        }
        // An animation that stops below 100, for example at 95, leaves the bar visible.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

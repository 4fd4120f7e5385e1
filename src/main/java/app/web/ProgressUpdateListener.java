/*
 * Copies each animated value into both the host's progress field and its progress bar, so the end
 * listener can later read the final value from the field.
 */
package app.web;

import android.animation.ValueAnimator;

/** Moves the progress of a web view host (mode 0: WebViewHost, 1: WebViewSetup) with its animation. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public ProgressUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a float animator
        // would make this cast fail.
        int value = (Integer) animation.getAnimatedValue();
        switch (mode) {
            // For example, an int animation ending at 95 leaves both host.progress and the bar at
            // 95.
            case 0:
                WebViewHost host = (WebViewHost) target;
                host.progress = value;
                host.progressBar.setProgress(value);
                return;
            default:
                WebViewSetup setup = (WebViewSetup) target;
                setup.progress = value;
                setup.progressBar.setProgress(value);
                return;
        }
    }
}

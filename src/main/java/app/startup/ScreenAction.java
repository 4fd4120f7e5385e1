/*
 * Runs one top-bar action on WebActivity and then refreshes the back and forward buttons, because
 * navigation changes what the history allows.
 */
package app.startup;

import android.content.Intent;

import action.ClickAction;
import app.client.startup.ui.activity.CaptureActivity;

/** A button of WebActivity's top bar: 0 back, 1 forward, 2 scan. */
public final class ScreenAction implements ClickAction {
    public final WebActivity owner;
    public final int mode;

    public ScreenAction(WebActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void perform() {
        switch (mode) {
            case 0:
                owner.goBack();
                break;
            case 1:
                owner.goForward();
                break;
            // Any mode other than 0 or 1 opens the scanner.
            default:
                owner.startActivity(new Intent(owner, CaptureActivity.class));
                break;
        }
        // Also runs after the scanner starts, when the history has not changed.
        owner.updateNavButtons();
    }
}

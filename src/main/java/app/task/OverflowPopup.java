/*
 * Wraps a PopupWindow sized to its content and shows it as a drop-down below an anchor, which can
 * be replaced before each show; focus and outside-touch behaviour are set again on every show.
 */
package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** An overflow popup shown under its anchor. */
public final class OverflowPopup {
    public final PopupWindow popup;
    public View anchor;

    public OverflowPopup(View content, View anchor) {
        this.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Both flags are set before showAsDropDown because a PopupWindow applies them when it is
     * shown; x and y are offsets from the anchor's bottom-left corner.
     */
    public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
        popup.setFocusable(focusable);
        popup.setOutsideTouchable(outsideTouchable);
        popup.showAsDropDown(anchor, x, y);
    }
}

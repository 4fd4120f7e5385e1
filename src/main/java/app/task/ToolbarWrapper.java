/*
 * Binds a Toolbar to a window callback; the title is read once at construction, so later title
 * changes on the toolbar do not reach this field.
 */
package app.task;

import android.view.Window;
import android.widget.Toolbar;

/** A toolbar acting as a window's action bar: its navigation button sends the home item to the window. */
public final class ToolbarWrapper {
    public final Toolbar toolbarView;
    public final CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;

    public ToolbarWrapper(Toolbar toolbarView, Window.Callback windowCallback) {
        this.toolbarView = toolbarView;
        this.title = toolbarView.getTitle();
        this.windowCallback = windowCallback;
        // A toolbar holds a single navigation listener, so building a wrapper replaces any
        // listener the toolbar had before.
        toolbarView.setNavigationOnClickListener(new ActionClickListener(this));
    }
}

// Stand-in for appcompat's toolbar home menu item (not served), over the platform's ActionMenuItem.
package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

public class ToolbarMenuItem extends ActionMenuItem {
    public ToolbarMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}

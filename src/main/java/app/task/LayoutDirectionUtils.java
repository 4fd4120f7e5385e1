/*
 * Tells whether a view's resolved layout direction is right to left.
 */
package app.task;

import android.view.View;

public final class LayoutDirectionUtils {
    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}

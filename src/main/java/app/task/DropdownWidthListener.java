/*
 * Keeps a SearchView's suggestion dropdown lined up with its anchor view. After each layout change
 * it recomputes the dropdown's horizontal offset and width. The inputs are the anchor width, the
 * search plate's left padding and the dropdown background's padding. When the view is iconified by
 * default, an icon offset built from two dimension resources is added.
 */
package app.task;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import cashier.server.R;

public final class DropdownWidthListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public DropdownWidthListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(View v, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        SearchView sv = searchView;
        View anchorView = sv.dropDownAnchor;
        // Nothing changes until the anchor is wider than 1 pixel.
        if (anchorView.getWidth() > 1) {
            Resources resources = sv.getContext().getResources();
            int horizontalPadding = sv.searchPlate.getPaddingLeft();
            Rect dropDownPadding = new Rect();
            boolean isRtl = LayoutDirectionUtils.isRtl(sv);
            int iconOffset = 0;
            if (sv.iconifiedByDefault) {
                int iconWidth = resources.getDimensionPixelSize(R.dimen.ae);
                iconOffset = iconWidth + resources.getDimensionPixelSize(R.dimen.af);
            }
            sv.queryTextView.getDropDownBackground().getPadding(dropDownPadding);
            sv.queryTextView.setDropDownHorizontalOffset(isRtl ? -dropDownPadding.left
                    : horizontalPadding - (dropDownPadding.left + iconOffset));
            // Example: anchor 500, plate padding 16, background padding 8 on each side, no icon.
            // The offset is 16-(8+0)=8 in LTR and -8 in RTL, and the width is 500+8+8+0-16=500.
            sv.queryTextView.setDropDownWidth((anchorView.getWidth() +
                    dropDownPadding.left + dropDownPadding.right + iconOffset - horizontalPadding));
        }
    }
}

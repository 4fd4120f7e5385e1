// Stand-in for androidx.appcompat's SearchView (not served): only the parts the app's listeners use.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import app.task.DropdownWidthListener;
import app.task.FocusChangeListener;

public class SearchView extends LinearLayout {
    /** Drop-down anchor. */
    public final View dropDownAnchor;
    /** Search plate, whose left padding is the text padding. */
    public final LinearLayout searchPlate;
    /** Whether the search icon shows beside the query text. */
    public boolean iconifiedByDefault;
    /** The query text field. */
    public final AutoCompleteTextView queryTextView;
    /** Listener for the query field's focus changes. */
    public View.OnFocusChangeListener onQueryTextFocusChangeListener;

    /**
     * Unlike androidx, which keeps these views private and builds them from its layout, the stub
     * makes plain public widgets and attaches the app's listeners itself.
     */
    public SearchView(Context context) {
        super(context);
        searchPlate = new LinearLayout(context);
        queryTextView = new AutoCompleteTextView(context);
        queryTextView.setDropDownBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.WHITE), 8));
        searchPlate.addView(queryTextView);
        addView(searchPlate);
        dropDownAnchor = searchPlate;
        dropDownAnchor.addOnLayoutChangeListener(new DropdownWidthListener(this));
        queryTextView.setOnFocusChangeListener(new FocusChangeListener(this, 0));
    }
}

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
    public final View x;
    /** Search plate, whose left padding is the text padding. */
    public final LinearLayout r;
    /** Whether the search icon shows beside the query text. */
    public boolean Q;
    /** The query text field. */
    public final AutoCompleteTextView p;
    /** Listener for the query field's focus changes. */
    public View.OnFocusChangeListener O;

    public SearchView(Context context) {
        super(context);
        r = new LinearLayout(context);
        p = new AutoCompleteTextView(context);
        p.setDropDownBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.WHITE), 8));
        r.addView(p);
        addView(r);
        x = r;
        x.addOnLayoutChangeListener(new DropdownWidthListener(this));
        p.setOnFocusChangeListener(new FocusChangeListener(this, 0));
    }
}

/*
 * Subclasses the X5 WebView with a constructor for creation from code and the AttributeSet one
 * that layout inflation calls, so it can be created either way.
 */
package app.startup.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The X5 web view of the browser screen; without an X5 core it renders through the system WebView. */
public class X5WebView extends WebView {
    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

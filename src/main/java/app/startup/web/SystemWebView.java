/*
 * Subclasses the system WebView with a constructor for creation from code and the AttributeSet one
 * used when it is inflated from layout XML.
 */
package app.startup.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The system web view of the browser screen. */
public class SystemWebView extends WebView {
    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

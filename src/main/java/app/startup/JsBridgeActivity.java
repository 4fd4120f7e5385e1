/*
 * Shows an X5 web page with JavaScript on and an X5ExtensionBridge exposed to it, so page scripts
 * can call the bridge.
 */
package app.startup;

import android.app.Activity;
import android.os.Bundle;

import app.actions.X5ExtensionBridge;
import app.startup.web.X5WebView;
import cashier.server.R;

/** An X5 page whose buttons call the X5 extension through X5ExtensionBridge. */
public class JsBridgeActivity extends Activity {
    /**
     * The global name under which page scripts reach the bridge.
     */
    public static final String BRIDGE_NAME = "x5Bridge";
    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        webView = findViewById(R.id.x5_web_view);
        // Must be on for page scripts to run at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new X5ExtensionBridge(this), BRIDGE_NAME);
    }
}

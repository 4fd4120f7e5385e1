/*
 * Hosts an X5 page whose file inputs go through FileChooserClient. openChooser starts the system
 * content picker with REQUEST_CHOOSE, and onActivityResult answers whichever of the two stored
 * callbacks is pending.
 */
package app.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;

import app.actions.FileChooserClient;
import app.startup.web.X5WebView;
import cashier.server.R;

/** An X5 page whose file inputs pick a file through the system chooser. */
public class WebFileChooserActivity extends Activity {
    public static final int REQUEST_CHOOSE = 1;
    public X5WebView webView;
    /**
     * Array-form callback; WebActivity.answer wraps the Uri in a Uri[] for it.
     */
    public ValueCallback uploadCallbackArray;
    public ValueCallback uploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        webView = findViewById(R.id.x5_web_view);
        webView.setWebChromeClient(new FileChooserClient(this));
    }

    public static void openChooser(WebFileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE) {
            // A cancelled or empty result answers null, so the page's request still ends.
            android.net.Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            WebActivity.answer(uploadCallbackArray, uri, true);
            WebActivity.answer(uploadCallback, uri, false);
            // Cleared after answering, so a later result reaches neither callback.
            uploadCallbackArray = null;
            uploadCallback = null;
        }
    }
}

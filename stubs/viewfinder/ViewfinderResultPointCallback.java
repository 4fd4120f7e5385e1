// Stand-in for the scanner library's result point callback (not served): redraws the viewfinder.
package viewfinder;

import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
    public final View viewfinderView;

    public ViewfinderResultPointCallback(View viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Drops the point; zxing's version hands it to the viewfinder.
        viewfinderView.postInvalidate();
    }
}

// Stand-in for the scanner library's camera configuration (not served): preview size and format, screen size.
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

public final class ConfigManager {
    public final Context context;
    public Point cameraResolution;
    public Point screenResolution;
    public int previewFormat;
    public String previewFormatString;

    public ConfigManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Size size = parameters.getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }
}

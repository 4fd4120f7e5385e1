// Stand-in for the scanner library's preview callback (not served): hands one frame to a handler.
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

public final class PreviewCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraManager manager = CameraManager.instance;
        Point resolution = manager.configManager.cameraResolution;
        if (!manager.useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
            handler = null;
        }
    }
}

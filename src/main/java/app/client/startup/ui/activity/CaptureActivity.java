/*
 * Drives the QR scanner screen. The camera opens only once the preview surface exists, which
 * onResume and surfaceCreated coordinate through hasSurface, and a CaptureHandler is created after
 * the first successful open. onPause stops waiting on the decode thread, drops pending messages
 * and the handler, and closes the camera driver, so the next onResume starts over. Images picked
 * from the album are decoded here with ZXing and posted to the same handler that camera results
 * use.
 */
package app.client.startup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

import app.capture.CaptureHandler;
import app.listener.ActionClickListener;
import camera.CameraManager;
import cashier.server.R;

/** The QR scanner: camera preview, viewfinder and back / flash / album buttons. */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Only results with this request code are decoded in onActivityResult.
     */
    public static final int REQUEST_ALBUM = 100;
    public CaptureHandler handler;
    public View viewfinderView;
    public boolean vibrate;
    public boolean flashOn;
    /**
     * Set while the preview surface exists; it decides whether onResume opens the camera at once
     * or waits for surfaceCreated.
     */
    public boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        findViewById(R.id.capture_back).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.capture_flash).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.capture_album).setOnClickListener(new ActionClickListener(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // On the first resume the surface is not ready yet, so the callback defers opening the
        // camera to surfaceCreated.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Sends a message to the decode thread's handler and waits up to 500 ms for that
            // thread to end, then removes queued messages so none reach the handler after it is
            // dropped.
            Message.obtain(handler.decodeThread.handler, R.id.dp).sendToTarget();
            try {
                handler.decodeThread.join(500L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which join cleared when it threw.
                Thread.currentThread().interrupt();
            }
            handler.removeMessages(R.id.d6);
            handler.removeMessages(R.id.d5);
            handler = null;
        }
        CameraManager.instance.closeDriver();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.instance.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // A failed open leaves handler null, so no decoding starts and album results are
            // ignored.
            return;
        }
        // Repeated opens within a session reuse the existing handler.
        if (handler == null) {
            handler = new CaptureHandler(this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second initCamera if the callback fires again while the surface
        // already exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void updateFlash() {
        CameraManager.instance.setTorch(flashOn);
    }

    /** A picked image is decoded like a camera frame; one with no code gives an empty result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || handler == null) {
            return;
        }
        String text = "";
        // An unreadable image gives a null bitmap, which fails at getWidth with a
        // NullPointerException that the RuntimeException branch catches.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds one ARGB int per pixel; for example, 640 by 480 gives 307200 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            text = new com.google.zxing.MultiFormatReader().decode(binary).getText();
        } catch (IOException | NotFoundException | RuntimeException e) {
            // no code in the image
        }
        // The result is posted even when decoding failed, so the handler receives one message for
        // each picked image.
        Message.obtain(handler, R.id.d6, new Result(text, null, null, null)).sendToTarget();
    }
}

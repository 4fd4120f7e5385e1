/*
 * Drives the scanner screen under Robolectric with a shadow camera. Each test builds the activity,
 * fires the preview surface callbacks by hand, then feeds NV21 frames or album PNGs that do or do
 * not hold a QR code of TEXT. Results are checked through the static CameraManager fields and
 * through a WebActivity started beforehand, whose frame web view must load the decoded text.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import app.client.startup.ui.activity.CaptureActivity;
import app.startup.WebActivity;
import app.startup.WebActivityTest;
import camera.CameraManager;
import cashier.server.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    static final String TEXT = "http://scan.test/page";
    ActivityController<CaptureActivity> controller;

    /**
     * CameraManager.camera is static, so a camera left open by one test would carry into the next;
     * pausing the activity releases it, as the last test shows.
     */
    @After
    public void closeCamera() {
        if (CameraManager.camera != null) {
            controller.pause();
        }
    }

    /** Starts the scanner as Android would, surface included. */
    CaptureActivity startScanner() {
        // setup() creates, starts and resumes the activity, but the shadow surface holder never
        // fires its own callbacks, so surfaceCreated is called here for each registered one.
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder();
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertNotNull(activity.handler);
        return activity;
    }

    static BitMatrix qr(int size) throws WriterException {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
    }

    /** An NV21 preview frame whose picture, turned upright as the scanner turns it, holds the code in the framing square. */
    static byte[] frame(boolean withCode) throws WriterException {
        // The framing rect is in screen pixels. With a landscape camera, x is scaled by
        // camera.y/screen.x and y by camera.x/screen.y, giving a portrait picture camera.y wide
        // and camera.x high. For example, with screen 1080x1920 and camera 1280x720, left 240
        // becomes 160 and top 480 becomes 320.
        CameraManager manager = CameraManager.instance;
        Point camera = manager.configManager.cameraResolution;
        Point screen = manager.configManager.screenResolution;
        Rect box = new Rect(manager.getFramingRect());
        box.left = box.left * camera.y / screen.x;
        box.right = box.right * camera.y / screen.x;
        box.top = box.top * camera.x / screen.y;
        box.bottom = box.bottom * camera.x / screen.y;
        int uprightWidth = camera.y;
        byte[] upright = new byte[camera.x * camera.y];
        // 255 is white luminance, so a frame without a code is a blank white picture.
        Arrays.fill(upright, (byte) 255);
        if (withCode) {
            // The code is square, so the box's smaller side limits its size; it is drawn from the
            // box's top-left corner.
            int size = Math.min(box.width(), box.height());
            BitMatrix code = qr(size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (code.get(x, y)) {
                        upright[(box.top + y) * uprightWidth + box.left + x] = 0;
                    }
                }
            }
        }
        // Only the Y plane of NV21 is written; the chroma half of camera.x*camera.y/2 bytes stays
        // zero.
        byte[] nv21 = new byte[camera.x * camera.y * 3 / 2];
        for (int y = 0; y < camera.y; y++) {
            for (int x = 0; x < camera.x; x++) {
                // Inverse of a clockwise quarter turn: landscape pixel (x, y) takes upright row x,
                // column camera.y-1-y. With camera.y at 720, pixel (0, 0) therefore takes the last
                // pixel of the upright top row.
                nv21[x + y * camera.x] = upright[x * camera.y + (camera.y - 1 - y)];
            }
        }
        return nv21;
    }

    /**
     * Decoding runs off the main thread and posts to the main looper, which Robolectric runs only
     * when idled; 100 polls 50 ms apart give up after about 5 seconds.
     */
    static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Under Robolectric the scan button only records a start intent, so the scanner is built
     * separately; its decoded text must still reach the running browser, which shows its frame and
     * loads TEXT there.
     */
    @Test
    public void aPreviewFrameWithACodeOpensItsTextInTheBrowserFrame() throws Exception {
        WebActivity browser = WebActivityTest.start(false);
        browser.findViewById(R.id.scan_button).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        CaptureActivity scanner = startScanner();
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokePreviewCallback(frame(true));
        awaitFinish(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(View.VISIBLE, browser.contentFrame.getVisibility());
        assertEquals(TEXT, shadowOf((android.webkit.WebView) browser.frameWebView).getLastLoadedUrl());
    }

    /**
     * A blank frame must not finish the scanner. The preview callback's handler is null right
     * after delivery and is set again, with message R.id.d4, once decoding gives up. An autofocus
     * callback likewise clears its handler, which returns to scanner.handler within 1.6 s.
     */
    @Test
    public void aFrameWithoutACodeAsksForTheNextFrameAndFocusRepeats() throws Exception {
        CaptureActivity scanner = startScanner();
        CameraManager manager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        shadowOf(camera).invokePreviewCallback(frame(false));
        assertNull(manager.previewCallback.handler);
        for (int i = 0; i < 100 && manager.previewCallback.handler == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(manager.previewCallback.handler);
        assertEquals(R.id.d4, manager.previewCallback.message);
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertNull(manager.autoFocusCallback.handler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(scanner.handler, manager.autoFocusCallback.handler);
    }

    /**
     * Each flash click toggles between torch and off. A PNG of a 200-pixel code, returned for
     * REQUEST_ALBUM, finishes the scanner and loads TEXT in the browser, which is started first so
     * that the result has a receiver.
     */
    @Test
    public void backFlashAndAlbumButtons() throws Exception {
        CaptureActivity scanner = startScanner();
        scanner.findViewById(R.id.capture_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.capture_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());

        WebActivity browser = WebActivityTest.start(false);
        scanner.findViewById(R.id.capture_album).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.REQUEST_ALBUM, started.requestCode);
        Intent chooser = started.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(png(qr(200))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(TEXT, shadowOf((android.webkit.WebView) browser.frameWebView).getLastLoadedUrl());
    }

    /**
     * A 50 by 50 empty matrix becomes a blank 90-pixel PNG, so decoding fails; the toast is shown
     * and the scanner still finishes.
     */
    @Test
    public void anAlbumImageWithoutACodeShowsTheMessage() throws Exception {
        CaptureActivity scanner = startScanner();
        scanner.findViewById(R.id.capture_album).performClick();
        Intent chooser = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(png(new BitMatrix(50))));
        shadowOf(Looper.getMainLooper()).idle();
        // The message is a hidden string, empty here.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /**
     * The decode thread is taken before leaving because pausing clears scanner.handler; join waits
     * up to 2 s for that thread to end.
     */
    @Test
    public void backClosesAndLeavingStopsDecodingAndTheCamera() throws Exception {
        CaptureActivity scanner = startScanner();
        DecodeThread thread = scanner.handler.decodeThread;
        scanner.findViewById(R.id.capture_back).performClick();
        assertTrue(scanner.isFinishing());
        controller.pause();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(CameraManager.camera);
        assertNull(scanner.handler);
    }

    /**
     * Adds a 20-pixel white margin on every side as a quiet zone: a 200-wide matrix gives a
     * 240-pixel image, whose pixel (20, 20) shows module (0, 0).
     */
    static Uri png(BitMatrix matrix) throws Exception {
        int size = matrix.getWidth() + 40;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean black = x >= 20 && y >= 20 && x < size - 20 && y < size - 20 && matrix.get(x - 20, y - 20);
                bitmap.setPixel(x, y, black ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Writing to a temp file gives a file: Uri that the album result can carry.
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}

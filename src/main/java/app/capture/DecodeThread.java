/*
 * Runs ZXing decoding off the UI thread. The constructor prepares the decode hints, and run gives
 * the thread a Looper, creates the DecodeHandler on it, releases handlerInitLatch and then loops
 * until the looper quits.
 */
package app.capture;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import app.client.startup.ui.activity.CaptureActivity;

/** The scanner's decode thread: a DecodeHandler on its own Looper. */
public final class DecodeThread extends Thread {
    public final CaptureActivity activity;
    public final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
    /**
     * Callers must await this before reading handler, because handler is assigned on this thread.
     */
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public DecodeHandler handler;

    public DecodeThread(CaptureActivity activity, Vector formats, String charset, ResultPointCallback callback) {
        this.activity = activity;
        // With no formats, whether null or empty, decoding is restricted to QR codes.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        // Hashtable rejects null values, so callback must not be null.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}

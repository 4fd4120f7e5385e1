/*
 * Drives one barcode scan on the UI side. The constructor starts a DecodeThread and the camera
 * preview. requestPreviewAndFocus then hands the next preview frame to the decode thread's handler
 * and asks for autofocus, with the focus reply coming back here. The state field gates the loop:
 * in STATE_PREVIEW each focus reply asks for focus again and each failed-decode reply asks for
 * another frame, while a decode result sets STATE_SUCCESS and stops both. A result either posts
 * the scanned text on the default EventBus or shows a toast, and the activity then finishes.
 */
package app.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import cashier.server.R;

import app.web2.BusEvent;

import camera.CameraManager;
import camera.AutoFocusCallback;
import camera.PreviewCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import app.client.startup.TextUtil;
import app.client.startup.ui.activity.CaptureActivity;

import com.google.zxing.Result;

public final class CaptureHandler extends Handler {
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_SUCCESS = 2;
    public final CaptureActivity activity;
    public final DecodeThread decodeThread;
    /**
     * Holds STATE_PREVIEW while frames and focus are being requested and STATE_SUCCESS once a
     * result arrived; it is written in the constructor, handleMessage and requestPreviewAndFocus.
     */
    public int state;

    public CaptureHandler(CaptureActivity captureActivity, Vector vector, String str) {
        this.activity = captureActivity;
        // The decode thread gets the hint vector, the string and a callback that wraps the
        // activity's viewfinder view; it is started at once so its handler can be created while
        // the preview comes up.
        this.decodeThread = new DecodeThread(captureActivity, vector, str, new viewfinder.ViewfinderResultPointCallback(captureActivity.viewfinderView));
        this.decodeThread.start();
        // Starts as STATE_SUCCESS because requestPreviewAndFocus only acts in that state. Starting
        // as STATE_PREVIEW would skip the first frame and focus request, and the scan would never
        // begin.
        this.state = STATE_SUCCESS;
        CameraManager cameraManager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        if (camera != null) {
            // The previewing flag keeps startPreview from being called on an already running
            // preview; it is set right after so later checks in this class see the preview as
            // live.
            if (!cameraManager.previewing) {
                camera.startPreview();
                cameraManager.previewing = true;
            }
        } else {
            cameraManager.getClass();
        }
        // Kicks off the first frame and focus request; this must follow startPreview, since both
        // requests are only made while previewing is true.
        requestPreviewAndFocus();
        filler();
    }

    public static void noop(String first, String second) {
    }

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged when that fails.
    public static String extractText(String text) {
        final String payload;
        try {
            final VelocityTracker velocityTracker = VelocityTracker.obtain();
            final byte[] decode = Base64.decode(text, Base64.DEFAULT);
            final Calendar calendar = Calendar.getInstance();
            final String decodedText = new String(decode);
            filler();
            noop("", "");
            final String[] split = decodedText.split("");
            final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
            payload = split[1];
        } catch (Exception e) {
            filler();
            return text;
        }
        filler();
        filler();
        final long currentTimeMillis = System.currentTimeMillis();
        // 1st pass
        final String decryptedPass1 = payload.replace("\\'", "'");
        final Looper mainLooper = Looper.getMainLooper();
        filler();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        filler();
        noop("\n", "\n");
        // 2nd pass
        final String decryptedPass2 = decryptedPass1.replace("", "\n");
        final int longPressTimeout2 = ViewConfiguration.getLongPressTimeout();
        filler();
        noop("", "");
        filler();
        final List emptyList = Collections.emptyList();
        // 3rd pass
        final String decryptedPass3 = decryptedPass2.replace("", "");
        final Locale defaultLocale = Locale.getDefault();
        filler();
        return decryptedPass3;
    }

    public static String filler() {
        return "";
    }

    @Override
    public void handleMessage(Message message) {
        Intent intent;
        switch (message.what) {
            // Reply from the autofocus callback. Asking for focus again from here keeps focusing
            // in a loop for as long as a scan is running.
            case R.id.ct:
                // After a result the state is STATE_SUCCESS, so the next focus reply is dropped
                // and the loop ends.
                if (this.state == STATE_PREVIEW) {
                    CameraManager cameraManager = CameraManager.instance;
                    Camera camera = CameraManager.camera;
                    if (camera == null) {
                        cameraManager.getClass();
                        break;
                    }
                    if (cameraManager.previewing) {
                        AutoFocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
                        // One shared callback object is reused, so its target handler and message
                        // id are overwritten before each autoFocus call.
                        autoFocusCallback.handler = this;
                        autoFocusCallback.message = R.id.ct;
                        camera.autoFocus(autoFocusCallback);
                    }
                }
                break;
            case R.id.dq:
                // Restarts the frame and focus cycle, but only when the state is STATE_SUCCESS, as
                // that method checks.
                requestPreviewAndFocus();
                break;
            case R.id.dr:
                // The Intent in message.obj becomes the activity's result before the activity
                // closes.
                this.activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                this.activity.finish();
                break;
            // Sent from DecodeHandler when a frame held no barcode. Only a new frame is requested
            // here; focus keeps running through the ct case.
            case R.id.d5:
                this.state = STATE_PREVIEW;
                CameraManager instance = CameraManager.instance;
                DecodeThread decodeThread = this.decodeThread;
                try {
                    // Blocks until the decode thread has set up its handler. An interrupt ends the
                    // wait and is ignored, and the code goes on to read the handler anyway.
                    decodeThread.handlerInitLatch.await();
                } catch (InterruptedException e) {
                }
                DecodeHandler decodeHandler = decodeThread.handler;
                Camera previewCamera = CameraManager.camera;
                if (previewCamera != null) {
                    if (instance.previewing) {
                        PreviewCallback previewCallback = instance.previewCallback;
                        previewCallback.handler = decodeHandler;
                        previewCallback.message = R.id.d4;
                        // A one-shot callback delivers a single frame, so every miss must register
                        // it again; a continuous callback keeps delivering frames on its own.
                        if (instance.useOneShotPreviewCallback) {
                            previewCamera.setOneShotPreviewCallback(previewCallback);
                        } else {
                            previewCamera.setPreviewCallback(previewCallback);
                        }
                    }
                    break;
                }
                instance.getClass();
                break;
            case R.id.d6:
                // Setting STATE_SUCCESS first stops the focus loop, and makes a later dq message
                // able to restart scanning.
                this.state = STATE_SUCCESS;
                Bundle data = message.getData();
                Bitmap bitmap = null;
                if (data != null) {
                    filler();
                    SystemClock.elapsedRealtime();
                    // On a hit DecodeHandler puts a greyscale bitmap of the scanned region into
                    // this bundle; the key used to read it comes from a decoded string.
                    bitmap = (Bitmap) data.getParcelable(TextUtil.decodePrimaryText(extractText("")));
                }
                final Result result = (Result) message.obj;
                if (activity.vibrate) {
                    filler();
                    noop("", "");
                    Vibrator vibrator = (Vibrator) activity.getSystemService(TextUtil.decodePrimaryText(extractText("")));
                    // Vibrates for 200 ms when the activity's vibrate flag is set.
                    vibrator.vibrate(200L);
                }
                final String text = result.getText();
                // Null or empty text shows a toast and posts no event.
                if (TextUtils.isEmpty(text)) {
                    filler();
                    Toast.makeText(activity, TextUtil.decodePrimaryText(extractText("")), Toast.LENGTH_SHORT).show();
                } else {
                    // The scanned text travels in a BusEvent with code 33221 to subscribers of the
                    // default EventBus.
                    final BusEvent event = new BusEvent(33221);
                    event.data = text;
                    EventBus.getDefault().post(event);
                }
                // The activity closes after every result, whether an event was posted or a toast
                // was shown.
                this.activity.finish();
                break;
            case R.id.de:
                final String str = (String) message.obj;
                filler();
                final String action = TextUtil.decodePrimaryText(extractText(""));
                // message.obj must be a String; the action comes from a decoded string and the URI
                // is parsed from that text.
                final Uri parse = Uri.parse(str);
                intent = new Intent(action, parse);
                // With this flag, the opened activity is cleared from the task when the task is
                // reset.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                this.activity.startActivity(intent);
                break;
            default:
                break;
        }
        filler();
    }

    public final void requestPreviewAndFocus() {
        // Does nothing unless the state is STATE_SUCCESS, so a repeated call cannot register
        // callbacks twice within the same scan.
        if (this.state == CaptureHandler.STATE_SUCCESS) {
            state = STATE_PREVIEW;
            final CameraManager instance = CameraManager.instance;
            final DecodeThread decodeThread = this.decodeThread;
            try {
                final CountDownLatch handlerInitLatch = decodeThread.handlerInitLatch;
                // The decode thread's handler is read only after this latch opens; an interrupt is
                // ignored in the same way as in the d5 case.
                handlerInitLatch.await();
            } catch (InterruptedException ex) {
            }

            final DecodeHandler handler = decodeThread.handler;
            // Frames are tagged d4, the id that DecodeHandler decodes.
            int message = R.id.d4;
            final Camera camera = CameraManager.camera;
            if (camera != null) {
                if (instance.previewing) {
                    final PreviewCallback previewCallback = instance.previewCallback;
                    previewCallback.handler = handler;
                    previewCallback.message = message;
                    if (instance.useOneShotPreviewCallback) {
                        camera.setOneShotPreviewCallback(previewCallback);
                    } else {
                        camera.setPreviewCallback(previewCallback);
                    }
                }
            } else {
                instance.getClass();
            }
            final CameraManager instance2 = CameraManager.instance;
            // Focus replies are tagged ct and target this handler, which starts the focus loop in
            // handleMessage.
            int message2 = R.id.ct;
            final Camera camera2 = CameraManager.camera;
            if (camera2 != null) {
                if (instance2.previewing) {
                    final AutoFocusCallback autoFocusCallback = instance2.autoFocusCallback;
                    autoFocusCallback.handler = this;
                    autoFocusCallback.message = message2;
                    camera2.autoFocus(autoFocusCallback);
                }
            } else {
                instance2.getClass();
            }
            final View viewfinderView = this.activity.viewfinderView;
            // Redraws the viewfinder for the new scan.
            viewfinderView.invalidate();
        }
        filler();
    }
}

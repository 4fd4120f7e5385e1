/*
 * Runs on the decode thread and turns preview frames into barcode results. A d4 message carries a
 * luminance frame and its size. The frame is turned a quarter turn, cropped to the framing
 * rectangle mapped into preview coordinates, binarized and handed to the reader. A hit goes to the
 * activity's handler as d6 with the Result and a greyscale bitmap of the crop, and a miss goes
 * back as d5 so another frame is requested. dp ends this thread's message loop, the reader is
 * reset after every attempt, and the mapped rectangle is computed once and cached on the shared
 * CameraManager.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import cashier.server.R;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;

import app.client.startup.TextUtil;
import app.client.startup.ui.activity.CaptureActivity;

import camera.CameraManager;
import camera.ConfigManager;
import camera.LuminanceSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import decoding.MultiFormatReader;

public final class DecodeHandler extends Handler {

    public final CaptureActivity activity;
    public final MultiFormatReader reader;

    public DecodeHandler(CaptureActivity captureActivity, Hashtable hashtable) {
        this.reader = new MultiFormatReader();
        // The hint table given here is kept by the reader for all frames decoded on this thread.
        this.reader.setHints(hashtable);
        this.activity = captureActivity;
        filler();
    }

    public static void noop(String first, String second) {
    }

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged when that fails.
    public static String extractText(String text) {
        final String payload;
        try {
            final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
            final byte[] decode = Base64.decode(text, Base64.DEFAULT);
            final Set emptySet = Collections.emptySet();
            final String decodedText = new String(decode);
            filler();
            final Looper mainLooper = Looper.getMainLooper();
            // Only the piece between the first and second separator is kept. With no separator,
            // split[1] throws and the catch hands back the input as given.
            final String[] split = decodedText.split("\u00fcd\u0103");
            final int longPressTimeout2 = ViewConfiguration.getLongPressTimeout();
            payload = split[1];
        } catch (Exception e) {
            filler();
            return text;
        }
        filler();
        final Parcel parcel = Parcel.obtain();
        filler();
        final Set emptySet2 = Collections.emptySet();
        // 1st pass
        final String decryptedPass1 = payload.replace("\\'", "'");
        filler();
        filler();
        noop("\n", "\n");
        String escape = "\\n";
        // 2nd pass
        final String decryptedPass2 = decryptedPass1.replace(escape, "\n");
        final int pressedStateDuration = ViewConfiguration.getPressedStateDuration();
        filler();
        noop("\\r", "\\r");
        filler();
        noop("", "");
        escape = "\\r";
        // 3rd pass
        final String decryptedPass3 = decryptedPass2.replace(escape, "");
        final Thread currentThread = Thread.currentThread();
        filler();

        return decryptedPass3;
    }

    public static String filler() {
        return "bvecivpvipmjacycwnvnslyk02an9ueqwjv1ghz";
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.d4:
                byte[] bytes = (byte[]) message.obj;
                // arg1 and arg2 carry the frame width and height in pixels; only the first
                // width*height bytes, the luminance plane, are read.
                int width = message.arg1;
                int height = message.arg2;
                MultiFormatReader multiFormatReader = this.reader;

                // rotate the frame by 90 degrees
                byte[] rotatedData = new byte[bytes.length];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Turns the frame a quarter turn clockwise into an image height wide and
                        // width tall. With width 4 and height 3, source pixel (0,0) lands at index
                        // 2 and (3,2) at index 9. Bytes past width*height stay zero.
                        rotatedData[(((height - y) - 1) + (x * height))] = bytes[(x + (y * width))];
                    }
                }
                int dataWidth;
                int top;
                LuminanceSource source;

                // framing rectangle in preview coordinates, computed once
                CameraManager cameraManager = CameraManager.instance;
                ConfigManager configManager = cameraManager.configManager;
                // Computed on the first frame only and then reused. It depends on the framing
                // rectangle and both resolutions at that moment, so later changes to them are not
                // picked up.
                if (cameraManager.framingRectInPreview == null) {
                    Rect framingRect = new Rect(cameraManager.getFramingRect());
                    Point cameraResolution = configManager.cameraResolution;
                    Point screenResolution = configManager.screenResolution;
                    // Screen coordinates are scaled into the landscape preview with the axes
                    // swapped. With a 720x1280 screen and a 1920x1080 preview, left 100 becomes
                    // 100*1080/720 = 150 and top 400 becomes 400*1920/1280 = 600; multiplying
                    // before dividing keeps integer division from truncating to zero.
                    framingRect.left = framingRect.left * cameraResolution.y / screenResolution.x;
                    framingRect.right = framingRect.right * cameraResolution.y / screenResolution.x;
                    framingRect.top = framingRect.top * cameraResolution.x / screenResolution.y;
                    framingRect.bottom = framingRect.bottom * cameraResolution.x / screenResolution.y;
                    cameraManager.framingRectInPreview = framingRect;
                }
                Rect rect = cameraManager.framingRectInPreview;
                int previewFormat = configManager.previewFormat;
                String previewFormatString = configManager.previewFormatString;
                switch (previewFormat) {
                    case ImageFormat.NV16:
                    case ImageFormat.NV21:
                        // Width and height are passed swapped to match the rotated buffer, and the
                        // crop is the cached rectangle.
                        source = new LuminanceSource(rotatedData, height, width, rect.left, rect.top, rect.width(), rect.height());
                        break;
                    default:
                        // any other format is only accepted when its name matches
                        filler();
                        noop("ZMO5xIXDvGTEg1pzZVl4SkhIbk1XcnhJTjVkWFkwTWpCd3g1ekZxOFNEWTJYRWt3PT3DvGTEg2LHmMSF",
                                "ZMO5xIXDvGTEg1pzZVl4SkhIbk1XcnhJTjVkWFkwTWpCd3g1ekZxOFNEWTJYRWt3PT3DvGTEg2LHmMSF");
                        // A format other than NV16 or NV21 is accepted only when its name string
                        // equals a decoded string.
                        if (TextUtil.decodePrimaryText(extractText("ZMO5xIXDvGTEg1pzZVl4SkhIbk1XcnhJTjVkWFkwTWpCd3g1ekZxOFNEWTJYRWt3PT3DvGTEg2LHmMSF")).equals(previewFormatString)) {
                            source = new LuminanceSource(rotatedData, height, width, rect.left, rect.top, rect.width(), rect.height());
                            break;
                        }
                        filler();
                        // Any other format throws, with the numeric format and its name appended
                        // to the message.
                        throw new IllegalArgumentException(new StringBuilder(TextUtil.decodePrimaryText(extractText("x5rDvMSHw7xkxINaV1BFazhlY3hhdkVnMVZ1YzNWd2NHOXlkR1ZrSUhCcFkzUjFjbVVnWm05eWJXRjBPaURIbk1XcnhJUER1Y2VjeEpVPcO8ZMSDYcO8xIc="))).append(previewFormat).append('/').append(previewFormatString).toString());
                }
                Result result = null;
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    if (multiFormatReader.hints == null) {
                        multiFormatReader.setHints(null);
                    }
                    // A NotFoundException leaves result null, which becomes a d5 reply; reset runs
                    // in every case so no state carries into the next frame.
                    result = multiFormatReader.decode(binaryBitmap);
                } catch (NotFoundException e) {
                } finally {
                    multiFormatReader.reset();
                }
                if (result != null) {
                    Message obtain = Message.obtain(this.activity.handler, R.id.d6, result);
                    Bundle bundle = new Bundle();
                    dataWidth = source.width;
                    top = source.height;
                    int[] pixels = new int[(dataWidth * top)];
                    // Starts at the crop's top-left corner in the full buffer and moves down one
                    // full row, dataWidth bytes, for each output row.
                    int inputOffset = (source.top * source.dataWidth) + source.left;
                    for (int row = 0; row < top; row++) {
                        int outputOffset = row * dataWidth;
                        for (int column = 0; column < dataWidth; column++) {
                            int grey = source.data[(inputOffset + column)] & 0xff;
                            // Multiplying by 65793 (0x010101) copies the grey value into red,
                            // green and blue, and OR-ing -16777216 (0xFF000000) makes it opaque.
                            // For example, grey 0x80 gives 0xFF808080.
                            pixels[outputOffset + column] = (grey * 65793) | -16777216;
                        }
                        inputOffset += source.dataWidth;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(dataWidth, top, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, dataWidth, 0, 0, dataWidth, top);
                    filler();
                    noop("x5rHmsSJw7xkxINac2VVeElISG5NV3J4SU5pWVhKamIyUmxYMkpwZEcxaGNNZWN4YXZFZys2ZmlNTzZ4SU09w7xkxIPHmsO8xIk=",
                            "x5rHmsSJw7xkxINac2VVeElISG5NV3J4SU5pWVhKamIyUmxYMkpwZEcxaGNNZWN4YXZFZys2ZmlNTzZ4SU09w7xkxIPHmsO8xIk=");
                    bundle.putParcelable(TextUtil.decodePrimaryText(extractText("x5rHmsSJw7xkxINac2VVeElISG5NV3J4SU5pWVhKamIyUmxYMkpwZEcxaGNNZWN4YXZFZys2ZmlNTzZ4SU09w7xkxIPHmsO8xIk=")), bitmap);
                    obtain.setData(bundle);
                    message = obtain;
                } else {
                    // A miss sends d5 with no payload, so the capture handler asks for the next
                    // frame.
                    message = Message.obtain(this.activity.handler, R.id.d5);
                }
                message.sendToTarget();
                break;
            case R.id.dp:
                // Quits the looper of the thread handling this message, which ends the decode
                // thread's message loop.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
        filler();
    }
}

// Stand-in for the scanner library's binary bitmap (not served), holding ZXing's BinaryBitmap.
package common;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;

public final class BinaryBitmapWrapper {
    public final BinaryBitmap bitmap;

    public BinaryBitmapWrapper(Binarizer binarizer) {
        bitmap = new BinaryBitmap(binarizer);
    }
}

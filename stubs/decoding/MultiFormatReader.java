// Stand-in for the scanner library's reader (not served), over ZXing's MultiFormatReader; it keeps its hints in view.
package decoding;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Hashtable;

public final class MultiFormatReader {
    public Hashtable hints;
    private final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

    @SuppressWarnings("unchecked")
    public void setHints(Hashtable hints) {
        this.hints = hints;
        reader.setHints((Hashtable<DecodeHintType, Object>) hints);
    }

    public Result decode(BinaryBitmap bitmap) throws NotFoundException {
        return reader.decodeWithState(bitmap);
    }

    public void reset() {
        reader.reset();
    }
}

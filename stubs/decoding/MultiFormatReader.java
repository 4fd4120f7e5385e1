// Stand-in for the scanner library's reader (not served), over ZXing's MultiFormatReader.
package decoding;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;

import common.BinaryBitmapWrapper;

public final class MultiFormatReader {
    public Hashtable hints;
    private final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

    @SuppressWarnings("unchecked")
    public void setHints(Hashtable hints) {
        this.hints = hints;
        reader.setHints((Hashtable<DecodeHintType, Object>) hints);
    }

    public Result decode(BinaryBitmapWrapper bitmap) throws NotFoundException {
        try {
            return new Result(reader.decodeWithState(bitmap.bitmap).getText());
        } catch (com.google.zxing.NotFoundException e) {
            throw new NotFoundException();
        }
    }

    public void reset() {
        reader.reset();
    }
}

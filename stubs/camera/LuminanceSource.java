// Stand-in for the scanner library's luminance source (not served), handing on to ZXing's PlanarYUVLuminanceSource.
package camera;

import com.google.zxing.PlanarYUVLuminanceSource;

public final class LuminanceSource extends com.google.zxing.LuminanceSource {
    public final byte[] data;
    public final int dataWidth;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    private final PlanarYUVLuminanceSource source;

    public LuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, left, top, width, height, false);
        this.data = data;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}

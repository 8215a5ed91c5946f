/* A small stand-in for an outside QR library: it hands on to com.google.zxing:core. */
package qrmatrix;

import com.google.zxing.common.BitMatrix;

public final class QrMatrix {
    public final int size;
    private final BitMatrix bits;

    public QrMatrix(BitMatrix bits) {
        this.bits = bits;
        this.size = bits.getWidth();
    }

    public boolean get(int x, int y) {
        return bits.get(x, y);
    }
}

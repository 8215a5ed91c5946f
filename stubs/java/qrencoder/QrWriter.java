/* A small stand-in for an outside QR library: it hands on to com.google.zxing:core. */
package qrencoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Map;
import qrmatrix.QrMatrix;

public final class QrWriter {
    private QrWriter() {
    }

    public static QrMatrix encode(String text, int width, int height) throws Exception {
        return new QrMatrix(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, Map.of(EncodeHintType.MARGIN, 1)));
    }
}

/*
 * Turns a string into a square QR code bitmap. zxing's MultiFormatWriter builds a BitMatrix, each
 * set module becomes an opaque black pixel and each unset one opaque white, and the array is
 * copied into a new ARGB_8888 bitmap. Encoding failures reach the caller as WriterException.
 */
package ch.ethz.inf.vs.poker.lib.com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes text as a square QR code bitmap, black on white, with zxing's writer.
 */
public class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public Bitmap encodeAsBitmap(String contents, int dimension) throws WriterException {
        BitMatrix result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
        // Reading the size back from the matrix keeps the pixel array matching what the writer
        // returned, rather than relying on dimension.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 3, pixel (x 1, y 2) lands at 2 * 3 + 1 = 7, matching
                // setPixels with stride width.
                pixels[y * width + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

/*
 * Checks MyQRCodeWriter against ZXing's Encoder for the same text and hints. The output must be a
 * square of the module count times a cell size, where the cell size is 350 divided by the module
 * count, rounded down. It has no margin, and every module's cell must take that module's dark or
 * light value.
 */
package com.calmevex.stu.widget;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.junit.Test;

import java.util.Hashtable;

/** The share QR code is whole modules, as many cells each as fit, with no padding past the code. */
public class MyQRCodeWriterTest {

    @Test
    public void writesWholeModulesCutToTheCode() throws Exception {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);

        BitMatrix matrix = new MyQRCodeWriter().encode("https://lessons.example/s/1", BarcodeFormat.QR_CODE, 350, 350, hints);

        ByteMatrix modules = Encoder.encode("https://lessons.example/s/1", ErrorCorrectionLevel.H, hints).getMatrix();
        // The integer division rounds the cell down. For example, 37 modules give 350 / 37 = 9 px
        // per cell and a 333 px matrix, not 350.
        int cell = 350 / modules.getWidth();
        assertEquals(modules.getWidth() * cell, matrix.getWidth());
        assertEquals(matrix.getWidth(), matrix.getHeight());
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                boolean dark = modules.get(x, y) == 1;
                // The top-left and bottom-right pixels of each cell must both match the module, so
                // each module fills a whole cell measured from the origin.
                assertEquals(dark, matrix.get(x * cell, y * cell));
                assertEquals(dark, matrix.get(x * cell + cell - 1, y * cell + cell - 1));
            }
        }
    }
}

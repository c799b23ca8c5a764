package com.calmevex.stu.widget;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/**
 * Writes a QR code as a matrix of whole modules: each module is the same whole number of cells,
 * as many as fit in the asked size, and the matrix is cut to the code and its quiet zone instead
 * of being padded out to the asked size. Callers scale the image they draw from it.
 */
public final class MyQRCodeWriter implements Writer {

    private static final int QUIET_ZONE_SIZE = 4;

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = QUIET_ZONE_SIZE;
        if (hints != null) {
            Object level = hints.get(EncodeHintType.ERROR_CORRECTION);
            if (level != null) {
                errorCorrectionLevel = level instanceof ErrorCorrectionLevel
                        ? (ErrorCorrectionLevel) level : ErrorCorrectionLevel.valueOf(level.toString());
            }
            Object margin = hints.get(EncodeHintType.MARGIN);
            if (margin != null) {
                quietZone = Integer.parseInt(margin.toString());
            }
        }
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        ByteMatrix input = code.getMatrix();
        int codeWidth = input.getWidth() + quietZone * 2;
        int codeHeight = input.getHeight() + quietZone * 2;
        int multiple = Math.max(1, Math.min(width / codeWidth, height / codeHeight));
        BitMatrix output = new BitMatrix(codeWidth * multiple, codeHeight * multiple);
        for (int y = 0; y < input.getHeight(); y++) {
            for (int x = 0; x < input.getWidth(); x++) {
                if (input.get(x, y) == 1) {
                    output.setRegion((x + quietZone) * multiple, (y + quietZone) * multiple, multiple, multiple);
                }
            }
        }
        return output;
    }
}

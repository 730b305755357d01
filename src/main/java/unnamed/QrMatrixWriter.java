/*
 * Renders a QR code into a BitMatrix. encode checks the arguments, reads the error correction and
 * margin hints, and builds the module grid with ZXing's Encoder. renderMatrix then scales each
 * module by one integer factor and centers the grid. The defaults are error correction L and a
 * quiet zone of 4 modules.
 */
package unnamed;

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
 * Renders a QR Code barcode into a {@link BitMatrix}.
 */
public final class QrMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    // Delegates with no hints, so the defaults apply.
    return encode(contents, format, width, height, null);
  }

  /**
   * Renders a {@link QRCode} as a {@link BitMatrix}.
   *
   * @param code The input {@link QRCode}.
   * @param width The minimum width to render at.
   * @param height The minimum height to render at.
   * @param quietZone The width of the quiet zone around the code, in modules.
   * @return A {@link BitMatrix} containing the rendered code.
   */
  private static BitMatrix renderMatrix(QRCode code,
                                     int width, int height, int quietZone) {
    final ByteMatrix matrix = code.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }

    final int matrixWidth = matrix.getWidth();
    final int matrixHeight = matrix.getHeight();
    // The quiet zone is added on both sides, hence the doubling.
    final int qzWidth = matrixWidth + (quietZone << 1);
    final int qzHeight = matrixHeight + (quietZone << 1);
    final int outputWidth = Math.max(width, qzWidth);
    final int outputHeight = Math.max(height, qzHeight);
    // For example, a 21-module grid with a quiet zone of 4 gives 29. At 100x100 the scale is
    // 100/29 = 3 and left is (100-63)/2 = 18. A width or height of 0 widens the output to 29, at
    // scale 1.
    final int qrSize = Math.min(outputWidth / qzWidth, outputHeight / qzHeight);

    // Only the modules are centered; the quiet zone is whatever margin remains around them.
    final int left = (outputWidth - matrixWidth * qrSize) / 2;
    final int top = (outputHeight - matrixHeight * qrSize) / 2;

    BitMatrix bitmap = new BitMatrix(outputWidth, outputHeight);
    for (int y = 0, yOutput = top; y < matrixHeight; ++y, yOutput += qrSize) {
      for (int x = 0, xOutput = left; x < matrixWidth; ++x, xOutput += qrSize) {
        if (matrix.get(x, y) == 1) {
          bitmap.setRegion(xOutput, yOutput, qrSize, qrSize);
        }
      }
    }

    return bitmap;
  }

  @Override
  public BitMatrix encode(
          String contents, final BarcodeFormat format,
          final int width, final int height, final Map<EncodeHintType, ?> hints)
      throws WriterException {
    // A null contents throws NullPointerException here.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions are too small: " + width + 'x' + height);
    }

    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // Accepts the enum or its name through toString; an unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        errorCorrectionLevel =
            ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }

      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // A margin whose text is not an integer makes parseInt throw NumberFormatException.
        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    // The same hints, possibly null, are also passed to the Encoder.
    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
    return renderMatrix(code, width, height, quietZone);
  }
}

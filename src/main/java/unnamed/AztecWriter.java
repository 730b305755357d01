/*
 * Turns a string into a scaled Aztec barcode bitmap. The hint-taking encode reads the charset,
 * error-correction percent and layer count from the hints. encodeAztec then converts the text to
 * bytes and runs the ZXing Aztec encoder. Finally renderResult enlarges the symbol by a
 * whole-number factor and centres it in the requested size.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Renders Aztec codes.
 */
public final class AztecWriter implements com.google.zxing.Writer {

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }


    @Override
    public com.google.zxing.common.BitMatrix encode(String contents,
                                 BarcodeFormat format,
                                 int width, int height,
                                 Map<EncodeHintType,?> hints) {

        // These defaults apply when no hint overrides them: ISO-8859-1 text, 33 percent error
        // correction, and zero layers, which ZXing's encoder takes as choosing the symbol size
        // itself.
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString, so a Charset object and a charset name
                // both work; an unknown name throws from Charset.forName.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Both numeric hints are parsed from their string form, so a non-numeric value
                // throws NumberFormatException here.
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

    private static com.google.zxing.common.BitMatrix encodeAztec(String contents,
                                              BarcodeFormat format,
                                              int width, int height,
                                              Charset charset,
                                              int eccPercent,
                                              int layers) {

        // The format is checked only after the hints have been parsed, so a bad hint fails before
        // a wrong format does.
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        // getBytes with a Charset replaces characters that the charset cannot represent instead of
        // rejecting them.
        byte[] msg = contents.getBytes(charset);

        com.google.zxing.aztec.encoder.AztecCode aztec = com.google.zxing.aztec.encoder.Encoder.encode(msg, eccPercent, layers);
        return renderResult(aztec, width, height);

    }

    private static com.google.zxing.common.BitMatrix renderResult(com.google.zxing.aztec.encoder.AztecCode code, int width, int height) {
        com.google.zxing.common.BitMatrix matrix = code.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int sourceWidth = matrix.getWidth();
        int sourceHeight = matrix.getHeight();
        // The output is never smaller than the symbol, so a requested size of 0 gives the bare
        // symbol at scale 1.
        int outputWidth = Math.max(width, sourceWidth);
        int outputHeight = Math.max(height, sourceHeight);

        // Example: a 23x23 symbol in a 100x80 request gives multiple min(4, 3) = 3, so the symbol
        // covers 69x69, with leftPadding (100-69)/2 = 15 and topPadding (80-69)/2 = 5.
        int multiple = Math.min(outputWidth / sourceWidth, outputHeight / sourceHeight);
        int leftPadding = (outputWidth - (sourceWidth * multiple)) / 2;
        int topPadding = (outputHeight - (sourceHeight * multiple)) / 2;

        com.google.zxing.common.BitMatrix output = new com.google.zxing.common.BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < sourceHeight; inputY++, outputY += multiple) {

            for (int inputX = 0, outputX = leftPadding; inputX < sourceWidth; inputX++, outputX += multiple) {

                // Each dark source module becomes a multiple-by-multiple block at its scaled and
                // padded position, and light modules stay unset.
                if (matrix.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }
}

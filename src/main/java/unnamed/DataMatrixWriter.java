/*
 * Encodes a string as a Data Matrix symbol and renders it into a scaled bit matrix. The
 * five-argument encode checks its input and reads the shape and size hints. It then runs, in
 * order, high-level encoding, symbol-size lookup, error-correction generation and module
 * placement. buildMatrix adds the solid and alternating edge patterns around each data region.
 * scaleMatrix then enlarges the symbol by a whole-number factor and centres it in the requested
 * size.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Delegates with null hints, so the shape stays FORCE_NONE and no minimum or maximum size
        // applies.
        return encode(contents, format, width, height, null);
    }

    /**
     * Copies the placed data bits into a full-size symbol of getSymbolWidth by getSymbolHeight
     * modules. Edge rows and columns are inserted around every region of matrixWidth by
     * matrixHeight data modules. x and y index the data area, while matrixX and matrixY index the
     * full symbol, so the two drift apart by two per region crossed.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement,
                                                        SymbolInfo symbolInfo,
                                                        int width,
                                                        int height) {
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix2 = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            if ((y % symbolInfo.matrixHeight) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix2.set(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbolInfo.matrixWidth) == 0) {
                    matrix2.set(matrixX, matrixY, true);
                    matrixX++;
                }
                // The data bit lands after any left-edge module just written, so each region's
                // data is shifted right by one column inside the symbol.
                matrix2.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
                    // The right-edge module is dark on even data rows and light on odd ones,
                    // giving a vertical alternating pattern.
                    matrix2.set(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            // Advances past the data row before the bottom-edge check, so the solid row sits below
            // the region's last data row.
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix2.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }

        // The unscaled symbol is handed to scaleMatrix along with the caller's requested size.
        return scaleMatrix(matrix2, width, height);
    }

    private static BitMatrix scaleMatrix(ByteMatrix matrix,
                                         int width,
                                         int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // Example: a 12x12 symbol at 100x50 gives multiple = min(8, 4) = 4 and a 48x48 drawn area.
        // That leaves leftPadding (100-48)/2 = 26 and topPadding (50-48)/2 = 1.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix output;

        // remove padding if requested width and height are too small
        if (height < matrixHeight || width < matrixWidth) {
            // If either requested dimension is too small, outputWidth and outputHeight have been
            // raised to the symbol size. The multiple then comes out as 1, so the output is
            // exactly the unscaled symbol with no margin.
            leftPadding = 0;
            topPadding = 0;
            output = new BitMatrix(matrixWidth, matrixHeight);
        } else {
            output = new BitMatrix(width, height);
        }

        output.clear();

        // Expand each module into a multiple x multiple block
        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
                // ByteMatrix.set(boolean) stores 1 for true, so 1 marks a dark module that becomes
                // a filled block.
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    /**
     * Contents must be non-empty, the format must be DATA_MATRIX and neither dimension may be
     * negative. Zero width or height is accepted and yields the unscaled symbol.
     */
    @Override
    public BitMatrix encode(String contents,
                                                BarcodeFormat format,
                                                int width,
                                                int height,
                                                Map<EncodeHintType, ?> hints) {


        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' +
                    height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            // Each hint value is cast directly, so a hint of the wrong type raises
            // ClassCastException here.
            SymbolShapeHint requestedShape = (SymbolShapeHint)
                    hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension)
                    hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension)
                    hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The symbol size is chosen from the encoded codeword count, filtered by the same shape
        // and size limits the encoder used.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement = new DefaultPlacement(codewords,
                symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());

        // place() must run before buildMatrix reads getBit; otherwise the placement grid has not
        // been filled.
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo, width, height);

    }
}

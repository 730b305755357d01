/*
 * Declares a receiver for media samples. setFormat supplies the format, readData and appendData
 * supply bytes from an ExtractorInput or a ParsableByteArray, and commitSample reports a sample's
 * time, flags, size and offset together with its encryption settings.
 */
package unnamed;

import androidx.media2.exoplayer.external.Format;
import androidx.media2.exoplayer.external.extractor.ExtractorInput;
import androidx.media2.exoplayer.external.util.ParsableByteArray;

import java.io.IOException;
import java.util.Arrays;

public interface SampleSink {

    void setFormat(Format format);

    int readData(ExtractorInput input, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void appendData(ParsableByteArray data, int length);

    void commitSample(
            long timeUs,
            int flags,
            int size,
            int offset,
            SampleSink.CryptoInfo cryptoData
    );

    /**
     * The fields are final, but key stores the caller's array itself. Changing that array later
     * changes the results of equals and hashCode.
     */
    final class CryptoInfo {

        public final int mode;
        public final byte[] key;
        public final int clearBlocks;
        public final int encryptedBlocks;

        public CryptoInfo(int mode, byte[] key, int clearBlocks, int encryptedBlocks) {

            this.mode = mode;
            this.key = key;
            this.clearBlocks = clearBlocks;
            this.encryptedBlocks = encryptedBlocks;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            } else if (o != null && SampleSink.CryptoInfo.class == o.getClass()) {

                SampleSink.CryptoInfo other = (SampleSink.CryptoInfo) o;

                // The key is compared by content, so two instances holding separate arrays with
                // equal bytes are equal.
                return
                        this.mode == other.mode &&
                        this.clearBlocks == other.clearBlocks &&
                        this.encryptedBlocks == other.encryptedBlocks &&
                        Arrays.equals(this.key, other.key);

            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {

            int result = this.mode;
            // Each field is folded in as 31 * result + next. Hashing the key by content keeps
            // equal instances hashing alike, and a null key adds 0.
            result = 31 * result + Arrays.hashCode(this.key);
            result = 31 * result + this.clearBlocks;
            result = 31 * result + this.encryptedBlocks;

            return result;
        }
    }
}

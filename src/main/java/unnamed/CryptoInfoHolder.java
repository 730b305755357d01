/*
 * Keeps sample encryption settings both in public fields and in a platform MediaCodec.CryptoInfo
 * that getCryptoInfo hands out. configure must be called before that CryptoInfo is used. Each call
 * overwrites both copies, and on API 24 and above it also sets the encrypt/skip block pattern
 * through a nested helper.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import androidx.media2.exoplayer.external.util.Util;

public final class CryptoInfoHolder {

    public int cryptoMode;
    public int encryptedBlocks;
    public int clearBlocks;
    public int subSampleCount;
    public int[] encryptedBytes;
    public int[] clearBytes;
    public byte[] iv;
    private final MediaCodec.CryptoInfo cryptoInfo;
    public byte[] key;
    private final PatternHolder patternHolder;

    public CryptoInfoHolder() {
        super();
        this.cryptoInfo = new MediaCodec.CryptoInfo();
        int sdkInt = Util.SDK_INT;
        PatternHolder holder = null;
        // Below API 24 the helper stays null, and configure checks the same SDK level, so it never
        // dereferences it there.
        if(sdkInt >= 24) {
            holder = new PatternHolder(this.cryptoInfo);
        }

        this.patternHolder = holder;
    }

    public void configure(int numSubSamples, int[] numBytesOfClearData, int[] numBytesOfEncryptedData, byte[] key, byte[] iv, int mode, int encryptedBlocks, int clearBlocks) {
        this.subSampleCount = numSubSamples;
        // Arrays are stored by reference in both this holder and the CryptoInfo, so later changes
        // the caller makes to them show through both.
        this.clearBytes = numBytesOfClearData;
        this.encryptedBytes = numBytesOfEncryptedData;
        this.key = key;
        this.iv = iv;
        this.cryptoMode = mode;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;

        this.cryptoInfo.numSubSamples = numSubSamples;
        this.cryptoInfo.numBytesOfClearData = numBytesOfClearData;
        this.cryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData;
        this.cryptoInfo.key = key;
        this.cryptoInfo.iv = iv;
        this.cryptoInfo.mode = mode;
        if(Util.SDK_INT >= 24) {
            this.patternHolder.applyPattern(encryptedBlocks, clearBlocks);
        }
    }

    public MediaCodec.CryptoInfo getCryptoInfo() {
        return this.cryptoInfo;
    }

    /**
     * Every reference to CryptoInfo.Pattern, an API 24 class, lives in this nested class, which is
     * only created on API 24 and up.
     */
    @TargetApi(24)
    private static final class PatternHolder {
        private final MediaCodec.CryptoInfo cryptoInfo;
        private final MediaCodec.CryptoInfo.Pattern pattern;

        private PatternHolder(MediaCodec.CryptoInfo cryptoInfo) {
            super();
            this.cryptoInfo = cryptoInfo;
            this.pattern = new MediaCodec.CryptoInfo.Pattern(0, 0);
        }

        /**
         * Reuses one Pattern object and resets it on each call instead of allocating a new one.
         */
        private void applyPattern(int encryptedBlocks, int clearBlocks) {
            this.pattern.set(encryptedBlocks, clearBlocks);
            this.cryptoInfo.setPattern(this.pattern);
        }
    }

}

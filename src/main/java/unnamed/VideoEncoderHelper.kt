/*
 * Finds a usable H.264 encoder and uses its capabilities to fit a desired video size, frame rate
 * and bitrate. Each adjust method creates the encoder on first need through
 * initEncoderWithFallback, which goes to probeColorFormats and then tryColorFormat. That step
 * tries the default encoder first, then findEncoderByFormat on API 21 and up or findAnyEncoder
 * below it. The encoder and format fields are shared by all these steps, and release clears the
 * encoder so the next adjust call probes again. When no encoder is found, the adjust methods
 * return the desired value unchanged.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.annotation.RequiresApi
import com.android.absbase.utils.DebugUtils
import com.syneno.utils.CodecSupport
import java.io.IOException
import kotlin.math.pow

class VideoEncoderHelper {
    private var encoder: MediaCodec? = null
    /**
     * Written by each tryColorFormat call and read by findEncoderByFormat, so it must be set
     * before that search runs.
     */
    private var format: MediaFormat? = null

    private val mimeType = "video/avc" // H.264
    private val bitrate = 20_000_000
    private val frameRate = 30
    private val iFrameInterval = 1

    /**
     * Walks every codec, skipping decoders, and keeps the first encoder whose type matches
     * video/avc and that CodecSupport accepts; rejected codecs are released, and an exception only
     * skips that codec.
     */
    private fun findAnyEncoder(): Pair<Boolean, String?> {
        val n = MediaCodecList.getCodecCount()
        loop@ for (i in 0 until n) {
            val ci = MediaCodecList.getCodecInfoAt(i)
            if (!ci.isEncoder) continue
            try {
                val types = ci.supportedTypes
                for (t in types) {
                    if (t.equals(mimeType, ignoreCase = true)) {
                        val c = MediaCodec.createByCodecName(ci.name)
                        if (CodecSupport.isCodecSupported(c.name, t)) {
                            encoder = c
                            break
                        } else c.release()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The break above only leaves the type loop, so this labelled break ends the codec
            // scan.
            if (encoder != null) break@loop
        }
        return (encoder != null) to if (encoder != null) null else "[other] no encoder"
    }

    /**
     * Exceptions escaping the probe are reported and turned into a false result, so callers get a
     * pair rather than an exception.
     */
    private fun initEncoderWithFallback(): Pair<Boolean, String?> {
        return try {
            probeColorFormats()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            Pair(false, "pp:${e.message}")
        }
    }

    /**
     * Builds a 640x480 format for the given color format, leaving out the frame rate on API 21
     * exactly and adding the operating rate on API 23 and up. Search messages pile up in sb with
     * prefixes 1, 2 and 3 for the default, by-format and any-encoder steps.
     */
    private fun tryColorFormat(colorFormat: Int): Pair<Boolean, String?> {
        format = MediaFormat.createVideoFormat(mimeType, 640, 480)?.apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            }
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setInteger(MediaFormat.KEY_OPERATING_RATE, frameRate)
            }
        }
        val sb = StringBuilder()
        try {
            val c = MediaCodec.createEncoderByType(mimeType)
            if (!CodecSupport.isCodecSupported(c.name, mimeType)) {
                c.release()
            } else encoder = c
        } catch (e: Exception) {
            encoder?.release()
            encoder = null
            sb.append("1: ${e.message}")
        }
        if (encoder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findEncoderByFormat().let { r ->
                    if (!r.first) sb.append("2: ${r.second}")
                }
            } else {
                findAnyEncoder().let { r ->
                    if (!r.first) sb.append("3: ${r.second}")
                }
            }
        }
        var err: String? = null
        // apply returns the codec even if the catch below clears encoder, so run only executes
        // when no encoder was found, and err then holds the collected search messages.
        encoder?.apply {
            try {
                // 依赖已有的 CodecSupport.clampBitrate
                val safeBitrate = adjustBitrate(encoder, bitrate)
                format?.setInteger(MediaFormat.KEY_BIT_RATE, safeBitrate)
            } catch (e: Exception) {
                encoder?.release()
                encoder = null
                err = "init error: ${e.message}"
            }
        } ?: run { err = sb.toString() }
        return (encoder != null) to err
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun findEncoderByFormat(): Pair<Boolean, String?> {
        var err: String? = null
        val list = MediaCodecList(MediaCodecList.ALL_CODECS)
        try {
            encoder = MediaCodec.createByCodecName(list.findEncoderForFormat(format))
        } catch (e: Exception) {
            e.printStackTrace()
            encoder?.release()
            encoder = null
            err = "${mimeType}: ${e.message}"
        }

        if (encoder == null) {
            // A null codec list ends the search at once with the error from the direct lookup.
            for (info in list.codecInfos ?: return (encoder != null) to err) {
                if (!info.isEncoder) continue
                try {
                    val capabilities = info.getCapabilitiesForType(mimeType) ?: continue
                    val support = capabilities.isFormatSupported(format)
                    if (!support) continue
                    val c = MediaCodec.createByCodecName(info.name)
                    if (CodecSupport.isCodecSupported(c.name, mimeType)) {
                        encoder = c
                        err = null
                        break
                    } else {
                        // 释放后继续尝试下一个
                        c.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return (encoder != null) to err
    }

    private fun probeColorFormats(): Pair<Boolean, String?> {
        // 顺序：COLOR_FormatSurface(0x7F000789) → 编码器支持的颜色格式列表
        val surface = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        // The returned error comes from the surface attempt while the flag comes from the last
        // attempt, so success with a listed color format still returns true together with the
        // surface error.
        var last = tryColorFormat(surface)
        var err: String? = null
        if (!last.first) {
            err = last.second
            // The list comes from a temporary default encoder that is released in finally; an
            // IOException while creating it gives an empty list, so no further formats are tried.
            val arr = try {
                MediaCodec.createEncoderByType(mimeType).let { c ->
                    try {
                        c.codecInfo.getCapabilitiesForType(mimeType).colorFormats
                    } finally {
                        c.release()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                IntArray(0)
            }
            for (f in arr) {
                last = tryColorFormat(f)
                if (last.first) break
            }
        }
        return Pair(last.first, err)
    }

    // 根据编码器能力对目标分辨率进行对齐与夹取
    fun adjustSize(desiredWidth: Int, desiredHeight: Int): Pair<Int, Int> {
        // 确保编码器可用（必要时回退探测）
        if (encoder == null) {
            // On failure the error text is not used and the desired size comes back as it is.
            val r = initEncoderWithFallback()
            if (!r.first) {
                r.second?.let { }
                return desiredWidth to desiredHeight
            }
        }
        return encoder?.let { enc ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val caps = enc.codecInfo.getCapabilitiesForType(mimeType)
                val vc = caps?.videoCapabilities
                if (vc != null) {
                    // Each alignment value is used directly as the step. With widthAlignment 4 the
                    // step is 4, so a width of 1083 becomes 1080 before clamping to
                    // supportedWidths.
                    val wAlign = vc.widthAlignment
                    val hAlign = vc.heightAlignment
                    val alignedW = (desiredWidth / wAlign) * wAlign
                    val alignedH = (desiredHeight / hAlign) * hAlign
                    // Alignment rounds down before the range clamp: with heightAlignment 2 and
                    // supportedHeights 144 to 1080, a height of 2161 aligns to 2160 and then
                    // clamps to 1080.
                    val w = vc.supportedWidths.clamp(alignedW)
                    val h = vc.supportedHeights.clamp(alignedH)
                    w to h
                } else {
                    desiredWidth to desiredHeight
                }
            } else {
                desiredWidth to desiredHeight
            }
        } ?: (desiredWidth to desiredHeight)
    }

    // 释放 encoder
    fun release() {
        // If release throws, the assignment is skipped and encoder keeps its reference.
        try {
            encoder?.release()
            encoder = null
        } catch (e: Exception) {
            if (DebugUtils.isDebug()) e.printStackTrace()
        }
    }

    /**
     * The rate is clamped to supportedFrameRates: with a range of 1 to 60, a request of 120
     * returns 60.
     */
    fun adjustFrameRate(desiredFps: Int): Int {
        val enc = encoder ?: run {
            val r = initEncoderWithFallback()
            if (!r.first) return desiredFps
            encoder
        } ?: return desiredFps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val caps = enc.codecInfo.getCapabilitiesForType(mimeType)
            val vc = caps?.videoCapabilities
            if (vc != null) {
                return vc.supportedFrameRates.clamp(desiredFps)?.toInt() ?: desiredFps
            }
        }
        return desiredFps
    }

    /**
     * The field encoder wins over the argument, and a probe runs only when both are null. The rate
     * passes CodecSupport.clampBitrate first, then bitrateRange: with a range up to 12_000_000,
     * the 20_000_000 default ends at 12_000_000 if the first clamp leaves it unchanged.
     */
    fun adjustBitrate(encoder: MediaCodec?, desiredBitrate: Int): Int {
        val enc = this.encoder
            ?: encoder
            ?: run {
                val r = initEncoderWithFallback()
                if (!r.first) return desiredBitrate
                this.encoder
            }
            ?: return desiredBitrate
        var bps = desiredBitrate
        // 1. 先用 CodecSupport 夹取，再按编码器能力范围夹取
        bps = CodecSupport.clampBitrate(enc, mimeType, bps)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val caps = enc.codecInfo.getCapabilitiesForType(mimeType)
            val vc = caps?.videoCapabilities
            if (vc != null) {
                bps = vc.bitrateRange.clamp(bps)?.toInt() ?: bps
            }
        }
        return bps
    }
}

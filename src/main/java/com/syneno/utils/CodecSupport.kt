/*
 * Decides whether a named media codec should be used on the current device, and limits a requested
 * bitrate to what the encoder or the camcorder profiles accept. isCodecSupported tests a fixed
 * list of rules in order. Each rule matches on codec name, API level and Build model, device or
 * manufacturer, and the first match returns false. clampBitrate reads the codec's reported bitrate
 * range on LOLLIPOP and above, and on older levels it uses the best available camcorder profile.
 * Neither method keeps any state between calls.
 */
package com.syneno.utils

import android.media.CamcorderProfile
import android.media.MediaCodec
import android.os.Build
import android.util.Range

object CodecSupport {
    /**
     * 判断解码器是否支持
     *
     * @param codecName 解码器名字
     * @return 是否支持
     */
    @JvmStatic
    fun isCodecSupported(codecName: String, mimeType: String): Boolean {
        // Codec names ending in ".secure" are rejected before any other rule, whatever the API
        // level or device, so "X.avc.dec.secure" always returns false.
        if (codecName.endsWith(".secure")) {
            return false
        }

        // The API level is read once here, and each rule below compares it with a version code.
        val code = Build.VERSION.SDK_INT

        // Below LOLLIPOP, these six names are rejected by exact match.
        if (code < Build.VERSION_CODES.LOLLIPOP && ("CIPAACDecoder" == codecName || "CIPMP3Decoder" == codecName || "CIPVorbisDecoder" == codecName || "CIPAMRNBDecoder" == codecName || "AACDecoder" == codecName || "MP3Decoder" == codecName)) {
            return false
        }

        if (code < Build.VERSION_CODES.JELLY_BEAN_MR2 && "OMX.SEC.MP3.Decoder" == codecName) {
            return false
        }

        if ("OMX.SEC.mp3.dec" == codecName && "SM-T530" == Build.MODEL) {
            return false
        }

        // Because && binds tighter than ||, the "HM" device prefix is only tested together with
        // the manufacturer check, while device "a70" matches on its own.
        if (code < Build.VERSION_CODES.JELLY_BEAN_MR2 && "OMX.MTK.AUDIO.DECODER.AAC" == codecName && ("a70" == Build.DEVICE || "Xiaomi" == Build.MANUFACTURER && (Build.DEVICE).startsWith(
                "HM"
            ))
        ) {
            return false
        }

        // Applies only on exactly JELLY_BEAN, for this codec on the listed devices or on any
        // device whose name starts with "gee".
        if (code == Build.VERSION_CODES.JELLY_BEAN && "OMX.qcom.audio.decoder.mp3" == codecName && ("dlxu" == Build.DEVICE || "protou" == Build.DEVICE || "ville" == Build.DEVICE || "villeplus" == Build.DEVICE || "villec2" == Build.DEVICE || (Build.DEVICE).startsWith(
                "gee"
            ) || "C6602" == Build.DEVICE || "C6603" == Build.DEVICE || "C6606" == Build.DEVICE || "C6616" == Build.DEVICE || "L36h" == Build.DEVICE || "SO-02E" == Build.DEVICE)
        ) {
            return false
        }

        if (code == Build.VERSION_CODES.JELLY_BEAN && "OMX.qcom.audio.decoder.aac" == codecName && ("C1504" == Build.DEVICE || "C1505" == Build.DEVICE || "C1604" == Build.DEVICE || "C1605" == Build.DEVICE)) {
            return false
        }

        // Inside the block, a device that matches none of the prefixes or exact names falls
        // through to the later rules instead of returning here.
        if (code < Build.VERSION_CODES.N && ("OMX.SEC.aac.dec" == codecName || "OMX.Exynos.AAC.Decoder" == codecName) && "samsung" == Build.MANUFACTURER) {
            if ((Build.DEVICE).startsWith("zeroflte")) return false
            if ((Build.DEVICE).startsWith("zerolte")) return false
            if ((Build.DEVICE).startsWith("zenlte")) return false
            if ("SC-05G" == Build.DEVICE) return false
            if ("marinelteatt" == Build.DEVICE) return false
            if ("404SC" == Build.DEVICE) return false
            if ("SC-04G" == Build.DEVICE) return false
            if ("SCV31" == Build.DEVICE) return false
        }
        if (code <= Build.VERSION_CODES.KITKAT && "OMX.SEC.vp8.dec" == codecName && "samsung" == Build.MANUFACTURER) {
            if ((Build.DEVICE).startsWith("d2")) return false
            if ((Build.DEVICE).startsWith("serrano")) return false
            if ((Build.DEVICE).startsWith("jflte")) return false
            if ((Build.DEVICE).startsWith("santos")) return false
            if ((Build.DEVICE).startsWith("t0")) return false
        }
        if (code <= Build.VERSION_CODES.KITKAT && (Build.DEVICE).startsWith(
                "jflte"
            ) && "OMX.qcom.video.decoder.vp8" == codecName
        ) {
            return false
        }

        // Every codec that reaches this point is rejected below JELLY_BEAN_MR2, so the rules after
        // it only ever run on JELLY_BEAN_MR2 and above.
        if (code < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false
        }

        if (code == Build.VERSION_CODES.JELLY_BEAN_MR2 && ("OMX.SEC.avc.dec" == codecName || "OMX.SEC.avc.dec.secure" == codecName)) {
            return false
        }

        if (code == Build.VERSION_CODES.KITKAT && (Build.MODEL).startsWith(
                "SM-G800"
            ) && ("OMX.Exynos.avc.dec" == codecName || "OMX.Exynos.avc.dec.secure" == codecName)
        ) {
            return false
        }

        // This is the only rule that depends on mimeType.
        if ("audio/eac3-joc" == mimeType && "OMX.MTK.AUDIO.DECODER.DSPAC3" == codecName) {
            return false
        }

        // A codec that matches no rule is reported as supported.
        return true
    }

    /**
     * 将期望码率限制在编码器或设备录像配置所支持的范围内
     */
    @JvmStatic
    fun clampBitrate(
        mediaCodec: MediaCodec?,
        type: String,
        expectedBitrate: Int
    ): Int {
        // With no codec there is nothing to query, so the requested bitrate is returned unchanged.
        if (mediaCodec == null) return expectedBitrate

        var bitrateClamped = expectedBitrate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When the capabilities or video capabilities are null, the range is null and the
            // requested bitrate passes through unchanged.
            val bitrateIsUnsupported: Range<Int>? = mediaCodec.codecInfo
                .getCapabilitiesForType(type)
                ?.videoCapabilities?.bitrateRange
            if (bitrateIsUnsupported != null) {
                if (!bitrateIsUnsupported.contains(bitrateClamped)) {
                    bitrateIsUnsupported.upper?.let {
                        // Any value outside the range becomes half the upper bound, including a
                        // value below the lower bound. For example, with a range of 1000..40000000
                        // and a request of 50000000, the result is 20000000.
                        bitrateClamped = it / 2
                    }
                }
            }
        } else {
            // Picks the highest profile among 1080P, 720P and 480P. If none exists, the method
            // returns the request as is.
            val camcorderProfileId = when {
                CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P) -> CamcorderProfile.QUALITY_1080P
                CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) -> CamcorderProfile.QUALITY_720P
                CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P) -> CamcorderProfile.QUALITY_480P
                else -> return bitrateClamped
            }

            // Only values above the profile's video bitrate are lowered to it. Smaller values are
            // kept.
            val bitrateIsUnsupported = bitrateClamped > CamcorderProfile.get(camcorderProfileId).videoBitRate
            if (bitrateIsUnsupported) {
                bitrateClamped = CamcorderProfile.get(camcorderProfileId).videoBitRate
            }
        }

        return bitrateClamped
    }
}

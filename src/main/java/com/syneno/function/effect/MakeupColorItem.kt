/*
 * Config holding makeup colour strings for eyeshadow layers, skin, lips, hair, blush, eyebrows,
 * eyelashes and nose shading, on top of the base background and size settings.
 * FaceEffect.parseConfig builds it by copying the previous config and then applying JSON.
 */
package com.syneno.function.effect

import org.json.JSONObject

class MakeupColorItem : EffectBase() {

    /**
     * Values are stored as the raw JSON strings; no colour parsing happens here.
     */
    var eyeshadowColor1 = ""        // 眼影颜色1
        private set
    var eyeshadowColor2 = ""        // 眼影颜色2
        private set
    var eyeshadowColor3 = ""        // 眼影颜色3
        private set
    var skinColor = ""              // 肤色
        private set
    var lipColor = ""               // 唇彩
        private set
    var hairColor = ""              // 彩妆 - 头发
        private set
    var blushColor = ""             // 彩妆 - 腮红
        private set
    var eyebrowColor = ""           // 彩妆 - 眉毛
        private set
    var eyelashColor = ""           // 彩妆 - 睫毛
        private set
    var noseColor = ""              // 彩妆 - 鼻影
        private set

    override fun parseJson(jsonObject: JSONObject) {
        super.parseJson(jsonObject)
        // Keys use a color prefix, such as colorLip for lipColor; an absent key keeps the current
        // string, so values from copyFrom survive.
        eyeshadowColor1 = jsonObject.optString("colorEyeshadow1", eyeshadowColor1)
        eyeshadowColor2 = jsonObject.optString("colorEyeshadow2", eyeshadowColor2)
        eyeshadowColor3 = jsonObject.optString("colorEyeshadow3", eyeshadowColor3)
        skinColor = jsonObject.optString("colorSkin", skinColor)
        lipColor = jsonObject.optString("colorLip", lipColor)
        hairColor = jsonObject.optString("colorHair", hairColor)
        blushColor = jsonObject.optString("colorBlush", blushColor)
        eyebrowColor = jsonObject.optString("colorEyebrow", eyebrowColor)
        eyelashColor = jsonObject.optString("colorEyelash", eyelashColor)
        noseColor = jsonObject.optString("colorNose", noseColor)
    }

    override fun copyFrom(other: EffectBase?) {
        super.copyFrom(other)
        // When other is a different EffectBase subclass only background and size are copied and
        // the colours stay as they were.
        if (other !is MakeupColorItem) return
        eyeshadowColor1 = other.eyeshadowColor1
        eyeshadowColor2 = other.eyeshadowColor2
        eyeshadowColor3 = other.eyeshadowColor3
        skinColor = other.skinColor
        lipColor = other.lipColor
        hairColor = other.hairColor
        blushColor = other.blushColor
        eyebrowColor = other.eyebrowColor
        eyelashColor = other.eyelashColor
        noseColor = other.noseColor
    }
}

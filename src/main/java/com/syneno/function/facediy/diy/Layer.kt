package com.syneno.function.facediy.diy

/** Drawing order of the avatar's pieces, back to front; names match the "layer" of the face config. */
enum class Layer {
    HAIR_01, BODY_01, CLOTH_01, FACE_01, NOSE_01, MOUTH_01, EYES_01, EYEBROWS_01, HAIR_02, HAT_01, HAT_02
}

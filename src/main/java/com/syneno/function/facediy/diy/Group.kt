package com.syneno.function.facediy.diy

/** The layer groups an avatar is built from; names match the "group" of the face config. */
enum class Group {
    BODY, CLOTH, FACE, NOSE, MOUTH, MOUTHSHADOW, EYES, EYELID, EYESHADOWS, EYELINER, EYELASH,
    EYEBROWS, BLUSH, FRECKLE, MOLE, BEARD, HAIR, HAT
}

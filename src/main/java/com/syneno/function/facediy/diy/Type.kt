package com.syneno.function.facediy.diy

import com.kooky.R

/**
 * The avatar's tabs, in display order: each with its tab icon, its title and the groups it
 * colours.
 */
enum class Type(val icon: Int, val text: Int, val groups: List<Group>?) {
    FACE(R.drawable.facediy_tab_face, R.string.facediy_type_face, listOf(Group.FACE, Group.BODY, Group.NOSE, Group.MOUTHSHADOW)),
    HAIR(R.drawable.facediy_tab_hair, R.string.facediy_type_hair, listOf(Group.HAIR)),
    EYES(R.drawable.facediy_tab_eyes, R.string.facediy_type_eyes, listOf(Group.EYES)),
    EYELID(R.drawable.facediy_tab_eyelid, R.string.facediy_type_eyelid, listOf(Group.EYELID)),
    EYESHADOWS(R.drawable.facediy_tab_eyeshadows, R.string.facediy_type_eyeshadows, listOf(Group.EYESHADOWS)),
    EYELINER(R.drawable.facediy_tab_eyeliner, R.string.facediy_type_eyeliner, listOf(Group.EYELINER)),
    EYELASH(R.drawable.facediy_tab_eyelash, R.string.facediy_type_eyelash, listOf(Group.EYELASH)),
    EYEBROWS(R.drawable.facediy_tab_eyebrows, R.string.facediy_type_eyebrows, listOf(Group.EYEBROWS)),
    NOSE(R.drawable.facediy_tab_nose, R.string.facediy_type_nose, listOf(Group.NOSE)),
    MOUTH(R.drawable.facediy_tab_mouth, R.string.facediy_type_mouth, listOf(Group.MOUTH)),
    BLUSH(R.drawable.facediy_tab_blush, R.string.facediy_type_blush, listOf(Group.BLUSH)),
    FRECKLE(R.drawable.facediy_tab_freckle, R.string.facediy_type_freckle, listOf(Group.FRECKLE)),
    MOLE(R.drawable.facediy_tab_mole, R.string.facediy_type_mole, listOf(Group.MOLE)),
    BEARD(R.drawable.facediy_tab_beard, R.string.facediy_type_beard, listOf(Group.BEARD)),
    CLOTH(R.drawable.facediy_tab_cloth, R.string.facediy_type_cloth, listOf(Group.CLOTH)),
    HAT(R.drawable.facediy_tab_hat, R.string.facediy_type_hat, listOf(Group.HAT))
}

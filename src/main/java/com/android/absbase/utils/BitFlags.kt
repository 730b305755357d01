package com.android.absbase.utils

/** Bit flags kept in one Int. */
object BitFlags {
    @JvmStatic
    fun addFlag(flags: Int, flag: Int): Int = flags or flag

    @JvmStatic
    fun hasFlag(flags: Int, flag: Int): Boolean = flags and flag == flag
}

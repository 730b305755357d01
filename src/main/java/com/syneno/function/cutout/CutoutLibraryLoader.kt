package com.syneno.function.cutout

/**
 * Whether the native image library the automatic cutout steps run on could be loaded. Tried once;
 * without it the cutout is made from the user's brush strokes alone.
 */
object CutoutLibraryLoader {
    private var loaded: Boolean? = null

    fun isLoaded(): Boolean {
        loaded?.let { return it }
        val result = try {
            OpenCvInitializer.initOpenCv()
        } catch (e: Throwable) {
            false
        }
        loaded = result
        return result
    }
}

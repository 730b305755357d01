package com.syneno.ui

import android.widget.VideoView
import com.kooky.R

/**
 * Finds the guide video view in the dialog, or null if it is absent.
 */
internal class VideoViewLookup(private val dialog: TutorialDialog) : Function0<VideoView?> {
    override fun invoke(): VideoView? = dialog.findViewById<VideoView>(R.id.guide_video_view)
}

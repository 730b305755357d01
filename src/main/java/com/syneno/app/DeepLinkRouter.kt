/*
 * Maps a deep-link entry string to a tutorial guide id and shows that guide in a full-screen
 * VideoGuideDialog. Each known entry binds the guide to the dialog and sets a try listener. Four
 * entries open the camera or a gallery selection from that listener, and the other five register
 * an empty one. Unknown entries return before anything is shown, and a known entry whose guide is
 * not found leaves the dialog hidden.
 */
package com.syneno.app

import android.content.Context

import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.VideoGuideDialog

import unnamed.TutorialGuides

object DeepLinkRouter {

    @JvmStatic
    fun handleDeepLink(context: Context, enter: String) {
        // The dialog is built before the entry is matched, so an unknown entry still constructs
        // one but never shows it.
        val guideDialog = VideoGuideDialog(context, true)
        guideDialog.setFullScreen(true)
        // ?.apply yields the guide itself, so tutorial is null only when findById finds nothing;
        // bind and the listener run only for a found guide.
        val tutorial = when (enter) {
            "dl-age" -> TutorialGuides.findById("201")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {
                        // Tapping try on the age guide opens the camera, tagged with the
                        // "deep_age" entrance.
                        PhotoCaptureHelper.openCamera(context, 5, true, entrance = "deep_age")
                    }
                })
            }
            "dl-retouch" -> TutorialGuides.findById("212")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {}
                })
            }
            "dl-cutout" -> TutorialGuides.findById("209")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {}
                })
            }
            "dl-makeup" -> TutorialGuides.findById("213")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {}
                })
            }
            "dl-ar_stickers" -> TutorialGuides.findById("210")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {}
                })
            }
            "dl-ar_filters" -> TutorialGuides.findById("211")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {}
                })
            }
            "dl-collage" -> TutorialGuides.findById("203")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {
                        // The collage, private and animate guides each open a gallery selection
                        // with "main" as the source when tapped.
                        GalleryActivity.launchCollageSelectWithType(context, "main", false, 5)
                    }
                })
            }
            "dl-private" -> TutorialGuides.findById("204")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {
                        GalleryActivity.launchPrivateAlbumSelect(context, "main", false, true, "deeplinkprivate")
                    }
                })
            }
            "dl-animate" -> TutorialGuides.findById("208")?.apply {
                guideDialog.bind(this)
                guideDialog.setTryListener(object : VideoGuideDialog.TryListener {
                    override fun onTry() {
                        GalleryActivity.launchFunctionSelect(context, "main", false, 9, "intent_action_select_image_to_animate")
                    }
                })
            }
            else -> return
        }
        // Shows the dialog only after a guide was found and bound.
        if (tutorial != null) {
            guideDialog.show()
        }
    }
}

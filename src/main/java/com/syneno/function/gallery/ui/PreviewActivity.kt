package com.syneno.function.gallery.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syneno.bean.ThumbnailBean

/**
 * Full-screen host of PreviewFragment for one photo, GIF or video; tapping a video closes it.
 */
class PreviewActivity : AppCompatActivity(), PreviewFragment.PreviewListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        setContentView(container)
        val bean: ThumbnailBean? = intent.getParcelableExtra(EXTRA_THUMBNAIL)
        if (bean == null) {
            finish()
            return
        }
        val fragment = PreviewFragment()
        fragment.setThumbnail(bean)
        fragment.setListener(this)
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
    }

    override fun onPreviewAttached(fragment: PreviewFragment?) {
        finish()
    }

    override fun onPreviewReady() {
        fragment()?.resumeVideo()
    }

    override fun onPause() {
        super.onPause()
        fragment()?.pauseVideo()
    }

    private fun fragment(): PreviewFragment? = supportFragmentManager.fragments.firstOrNull() as? PreviewFragment

    companion object {
        private const val EXTRA_THUMBNAIL = "extra_thumbnail"
        private const val EXTRA_POSITION = "extra_position"

        fun start(activity: Activity, bean: ThumbnailBean, position: Int) {
            activity.startActivity(Intent(activity, PreviewActivity::class.java)
                .putExtra(EXTRA_THUMBNAIL, bean)
                .putExtra(EXTRA_POSITION, position))
        }
    }
}

/*
 * Supplies a MediaViewListener that ignores every playback, volume and fullscreen event, giving
 * the media view built in FacebookNativeAd a listener that reacts to none of them.
 */
package unnamed

import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener

internal class NoOpMediaViewListener : MediaViewListener {

    override fun onVolumeChange(view: MediaView?, volume: Float) {
        // noop
    }

    override fun onPlay(view: MediaView?) {
        // noop
    }

    override fun onFullscreenForeground(view: MediaView?) {
        // noop
    }

    override fun onFullscreenBackground(view: MediaView?) {
        // noop
    }

    override fun onExitFullscreen(view: MediaView?) {
        // noop
    }

    override fun onEnterFullscreen(view: MediaView?) {
        // noop
    }

    override fun onPause(view: MediaView?) {
        // noop
    }

    override fun onComplete(view: MediaView?) {
        // noop
    }
}

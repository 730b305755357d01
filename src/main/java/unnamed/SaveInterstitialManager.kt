package unnamed

import android.app.Activity
import com.android.absbase.utils.AdaptiveRunnable

/**
 * Interstitial shown before an editor's save or share continues. No ad is loaded here, so the
 * pending action runs straight away.
 */
class SaveInterstitialManager {
    private var scene = 0
    private var adFlag = 0
    private var loaded = false

    fun setScene(scene: Int) {
        this.scene = scene
    }

    fun setAdFlag(flag: Int) {
        adFlag = flag
    }

    fun load() {
        loaded = true
    }

    fun show(activity: Activity, task: AdaptiveRunnable?, from: String) {
        task?.start()
    }

    fun destroy() {
        loaded = false
    }
}

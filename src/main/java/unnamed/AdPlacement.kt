package unnamed

import android.content.Context

/**
 * Behaviour comes from InMobiInterstitialAd. The overrides only delegate, and getType always
 * returns 144.
 */
class AdPlacement(context: Context, adOption: InMobiSdkHelper.ConsentToken) :
        InMobiInterstitialAd(context, adOption), RewardedAdDisplay {

    private val className = AdPlacement::class.java.name

    override fun destroyObject(`object`: Any?) {
        super.destroyObject(`object`)
    }

    override fun startLoad() {
        super.startLoad()
    }

    override val type: Int get() {
        return 144
    }

    override fun show() {
        super.show()
    }

    /**
     * Where an ad goes in the gallery: its section and its item index within that section.
     */
    class Position(val section: Int, val index: Int)
}

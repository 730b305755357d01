/*
 * Shows a single ad's view full screen in its own activity with a close button. The ad waits in a
 * static slot in the companion: `launch` fills the slot and starts the activity. Each `onStart`
 * then moves the ad's view into the container, and `finish` removes that view, destroys the ad and
 * empties the slot. Because the slot is shared, the ad attached on the next `onStart` is whichever
 * one `setAd` stored last.
 */
package com.amazon.device.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.amazon.device.ads.compat.R
import unnamed.AmazonModelessInterstitialAd
import unnamed.AppHelper

class AmazonModelessInterstitialAdActivity : Activity() {

    private var adOverallContainer: ViewGroup? = null
    private var adContainer: FrameLayout? = null
    private var closeButton: ImageButton? = null

    /**
     * Does nothing when no ad is stored or the ad returns no view; clearing the container first
     * keeps repeated `onStart` calls from stacking the same view twice.
     */
    private fun attachAdView() {
        currentAd?.let {
            it.getView()?.let {adView->
                adContainer?.apply {
                    removeAllViews()
                    addView(adView)
                }
            }
        }
    }

    /**
     * Order matters: the view is detached before the ad is destroyed, and the slot is nulled so a
     * later `onStart` cannot reattach a destroyed ad.
     */
    private fun clearAd() {
        adContainer?.removeAllViews()
        currentAd?.destroyAd()
        currentAd = null
    }

    /**
     * Reached from the close button's click, so every close also destroys the ad.
     */
    override fun finish() {
        super.finish()
        clearAd()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modeless_interstitial_ad)
        adOverallContainer = findViewById<ViewGroup>(R.id.ad_overall_container)
        adContainer = findViewById<FrameLayout>(R.id.ad_container)
        closeButton = findViewById<ImageButton>(R.id.ad_close_button)
                ?.apply {
                    setImageResource(R.drawable.amazon_close_normal)
                    // The touch listener only swaps images and returns false, so this click
                    // listener still receives the tap.
                    setOnTouchListener(CloseButtonTouchListener)
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            this@AmazonModelessInterstitialAdActivity.finish()
                        }
                    })
                }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        attachAdView()
    }

    companion object {
        /**
         * Shared between the `launch` caller and the activity instance; it holds at most one ad.
         */
        private var currentAd: AmazonModelessInterstitialAd? = null

        fun launch(ad: AmazonModelessInterstitialAd) {
            val appContext=AppHelper.getContext()
            val intent = Intent(appContext, AmazonModelessInterstitialAdActivity::class.java)
            // The start comes from the application context rather than an activity, which requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Stored before `startActivity` so that the new instance's `onStart` finds the ad.
            setAd(ad)
            appContext.startActivity(intent)
        }

        fun setAd(ad: AmazonModelessInterstitialAd?) {
            currentAd = ad
        }
    }
}

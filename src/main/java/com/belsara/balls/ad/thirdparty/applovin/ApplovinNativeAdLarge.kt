/*
 * Large native ad variant that passes 300 to the shared base class and reports type 45.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.content.Context

internal class ApplovinNativeAdLarge(
    context: Context,
    adOptions: ApplovinProxy.AdOptions
) :
    ApplovinNativeAd(
        context,
        adOptions,
        300
    ) {
    override val type: Int get() = 45
}

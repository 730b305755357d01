/*
 * Small native ad variant that passes 150 to the shared base class and reports type 44.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.content.Context

internal class ApplovinNativeAdSmall(context: Context, adOption: ApplovinProxy.AdOptions) :
    ApplovinNativeAd(
        context,
        adOption,
        150
    ) {
    override val type: Int get() = 44
}

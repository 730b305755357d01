// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** The base of the ad listeners (ExtendedAdListener extends it). */
public interface AdListener {
}

package com.amazon.device.ads;

/**
 * Told that an ad expired; no rectangle comes with it.
 */
interface OnAdExpiredCommand {
	void onAdExpired(Ad ad);
}

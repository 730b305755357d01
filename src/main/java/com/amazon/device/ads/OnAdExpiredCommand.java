package com.amazon.device.ads;

/**
 * Receives an event with no rectangle data.
 */
interface OnAdExpiredCommand {
	void onAdExpired(Ad adEvent);
}

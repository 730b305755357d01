package com.amazon.device.ads;

/**
 * An interface for communication between Ad and the listeners.
 */
interface AdControlCallback {

	/**
	 * Informs that the Ad loaded successfully.
	 */
	void onAdLoaded();

	/**
	 * Informs of an AdEvent.
	 * 
	 * @param adEvent AdEvent
	 */
	void onAdEvent(AdEvent adEvent);

	/**
	 * Asks if additional behaviors should hide the ad when closing the
	 * interstitial ad.
	 * 
	 * @param defaultCloseBehavior
	 *            true is the ad would be closed. false if not.
	 * @return true if ad should hide; false otherwise.
	 */
	boolean shouldCloseAd(boolean defaultCloseBehavior);

	/**
	 * Informs that the Ad failed to load.
	 * @param adError error encountered
	 */
	void onAdFailed(AdError adError);

	/**
	 * Gets the count of retry attempts.
	 * 
	 * @return the count of retry attempts.
	 */
	int getRetryCount();

	/**
	 * Gives the {@link AdProperties} of the ad to the listener.
	 * @param adProperties {@link AdProperties} of the ad.
	 */
	void onAdProperties(AdProperties adProperties);

	/**
	 * Informs that an Ad is expired.
	 */
	void onAdExpired();

	/**
	 * Informs that an Ad has been dismissed.
	 */
	void onAdDismissed();

}

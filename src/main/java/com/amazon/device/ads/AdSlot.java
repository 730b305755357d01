/*
 * Wraps one AdController for a single ad slot. Nearly every method forwards to that controller,
 * while the slot itself keeps its properties, slot id, index, cache flag and last error. The slot
 * id is read from the properties once, at construction, and reaches the controller only when
 * applySlotId is called.
 */
package com.amazon.device.ads;

class AdSlot {
	private final AdController adController;
	private final QA adProperties;
	private final String slotIdKey = "slotId";
	private final String slotId;
	/**
	 * Stays 0 until setSlotIndex is called.
	 */
	private int slotIndex;
	private boolean useCache = false;
	private AdError adError;

	AdSlot(final AdController adController, final QA adProperties) {
		this.adController = adController;

		// A null properties argument is replaced by a new empty QA, so getAdProperties never
		// returns null, and slotId stays null.
		if (adProperties == null) {
			this.adProperties = new QA();
			slotId = null;
		} else {
			this.adProperties = adProperties;
			slotId = adProperties.getProperty(slotIdKey);
		}
	}

	AdError getAdError() {
		return adError;
	}

	void applySlotId() {
		adController.setSlotId(slotId);
	}

	/**
	 * A null result from getAdData() gives false.
	 */
	boolean isExpired() {
		return (adController.getAdData() != null) && adController.getAdData().isExpired();
	}

	void setAdError(final AdError error) {
		this.adError = error;
	}

	boolean isValid() {
		return adController.isValid();
	}

	void setSlotIndex(final int index) {
		this.slotIndex = index;
	}

	boolean canRefresh(final long refreshInMilliSeconds) {
		// useCache is false unless setUseCache has changed it.
		return adController.canRefresh(refreshInMilliSeconds, useCache);
	}

	public AdSize getAdSize() {
		return adController.getAdSize();
	}

	boolean isReadyToLoad() {
		return adController.isReadyToLoad();
	}

	void setListener(final G listener) {
		adController.setListener(listener);
	}

	/**
	 * Returns this for chaining. The flag is passed to canRefresh on every later canRefresh call.
	 */
	public AdSlot setUseCache(final boolean useCache) {
		this.useCache = useCache;
		return this;
	}

	void setRequest(final Be request) {
		adController.setRequest(request);
	}

	public QA getAdProperties() {
		return adProperties;
	}

	/**
	 * Only forwards the error to the controller; the adError field read by getAdError is set
	 * separately through setAdError.
	 */
	void adFailed(final AdError adError) {
		adController.adFailed(adError);
	}

	MetricsCollector getMetricsCollector() {
		return adController.getMetricsCollector();
	}

	int getSlotIndex() {
		return slotIndex;
	}

	String getMaxSize() {
		return adController.getMaxSize();
	}

}

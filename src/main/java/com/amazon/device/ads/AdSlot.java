package com.amazon.device.ads;

class AdSlot {
	private final AdController W;
	private final QA B;
	/**
	 * Key under which the slot id is read, once, in the constructor.
	 */
	private final String R = "slotId";
	private final String o;
	private int l;
	private boolean h = false;
	private AdError u;

	/**
	 * A null properties object is replaced with a new QA, and the slot id is then null.
	 */
	AdSlot(final AdController adController, final QA adProperties) {
		this.W = adController;

		if (adProperties == null) {
			this.B = new QA();
			o = null;
		} else {
			this.B = adProperties;
			o = adProperties.getProperty(R);
		}
	}

	AdError B() {
		return u;
	}

	/**
	 * Passes the slot id read at construction, which may be null.
	 */
	void C() {
		W.setSlotId(o);
	}

	/**
	 * A null result from getAdData() gives false.
	 */
	boolean D() {
		return (W.getAdData() != null) && W.getAdData().isExpired();
	}

	void G(final AdError error) {
		this.u = error;
	}

	boolean H() {
		return W.isValid();
	}

	void K(final int index) {
		this.l = index;
	}

	boolean P(final long refreshInMilliSeconds) {
		return W.canRefresh(refreshInMilliSeconds, h);
	}

	public AdSize R() {
		return W.getAdSize();
	}

	boolean W() {
		return W.isReadyToLoad();
	}

	void Z(final G listener) {
		W.setListener(listener);
	}

	/**
	 * Returns this for chaining. The flag is passed to canRefresh on every later P call.
	 */
	public AdSlot c(final boolean useCache) {
		this.h = useCache;
		return this;
	}

	void g(final Be request) {
		W.setRequest(request);
	}

	public QA h() {
		return B;
	}

	void l(final AdError adError) {
		W.adFailed(adError);
	}

	MetricsCollector o() {
		return W.getMetricsCollector();
	}

	int p() {
		return l;
	}

	String u() {
		return W.getMaxSize();
	}

}

package com.amazon.device.ads;

import java.util.Iterator;
import java.util.Set;

/**
 * A container for the creatives and properties of an ad.
 */
class AdCache implements Iterable<AAXCreative> {
	
	/** Contains the information received about the ad. */
	private AdProperties adProperties;
	
	/** The creatives of the ad. */ 
	private Set<AAXCreative> creatives;
	
	/** BidInfo ID value. */
	private String bidId;

	/** Expiry time in milliseconds since the epoch; negative if none. */
	private long expiryTime = -1;

	/** Flag indicating if the ad can be cached */
	private boolean cacheable;

	/** Placement ID */
	private String placementId;

	/** Cached ad's priority */
	private int priority;

	/** Request token */
	private String requestToken;

	/** Order in which an ad was loaded */
	private int loadOrder;

	/**
	 * Until the setters run, expiryTime is -1, meaning no expiry. cacheable is false, priority and
	 * loadOrder are 0, and creatives is null.
	 */
	public AdCache() {}

	/**
	 * Getter for creatives.
	 * 
	 * @return Set of the AAXCreatives
	 */
	protected Set<AAXCreative> getCreatives() {
		return creatives;
	}


	public long getTimeUntilExpiration() {
		long now = System.currentTimeMillis();
		// Positive while the ad is still valid, for example expiryTime 10000 and now 4000 give
		// 6000. With no expiry (-1) the result is -1 minus now, a large negative number, so use
		// isExpired to test validity.
		long timeUntilExpiration = this.expiryTime -now;
		return timeUntilExpiration;
	}

	/**
	 * Getter the priority
	 * @return int
	 */

	public int getPriority() {
		return priority;
	}

	/** Returns flag indicating entire ad object has expired */
	public boolean isExpired() {
		// Any negative expiry means the ad never expires.
		if (this.expiryTime < 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		// The comparison is strict, so at exactly expiryTime the ad still counts as unexpired.
		return now > this.expiryTime;
	}


	/**
	 * Setter for the request's RequestToken
	 * @param requestToken
	 */
	protected void setRequestToken(final String requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * Setter for its expiry time
	 * @param expiryTime
	 */
	protected void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	/**
	 * Getter for the is cacheable or not
	 * @return boolean
	 */
	public boolean isCacheable() {
		return cacheable;
	}

	/**
	 * Setter for the cacheable.
	 * @param cacheable
	 */
	public void setCacheable(final boolean cacheable) {
		this.cacheable = cacheable;
	}


	/**
	 * Getter for the bidId.
	 * @return String
	 */
	protected String getBidId() {
		return bidId;
	}

	/**
	 * Setter for the bidId.
	 * @param bidId
	 */
	protected void setBidId(String bidId) {
		this.bidId = bidId;
	}

	/**
	 * Setter for the load order
	 * @param loadOrder
	 */
	protected void setLoadOrder(final int loadOrder) {
		this.loadOrder = loadOrder;
	}

	/**
	 * Setter for the creatives.
	 * @param creatives
	 */
	protected void setCreatives(Set<AAXCreative> creatives) {
		// Keeps the caller's set itself, so later changes to that set show through getCreatives
		// and iteration.
		this.creatives = creatives;
	}


	/**
	 * Getter for the load order.
	 * @return int
	 */
	public int getLoadOrder() {
		return loadOrder;
	}

	@Override
	public Iterator<AAXCreative> iterator() {
		// Iterating before setCreatives has been called throws NullPointerException, because
		// creatives starts out null.
		return creatives.iterator();
	}

	/**
	 * Setter for the placementId.
	 * @param placementId
	 */
	protected void setPlacementId(final String placementId) {
		this.placementId = placementId;
	}

	/**
	 * Setter for the priority.
	 * @param priority
	 */
	protected void setPriority(final int priority) {
		this.priority = priority;
	}

	/**
	 * Getter for the request token.
	 * @return String
	 */
	protected String getRequestToken() {
		return requestToken;
	}

	/**
	 * Getter for the adProperties.
	 * @return AdProperties
	 */
	protected AdProperties getAdProperties() {
		return adProperties;
	}

	/**
	 * Getter for the placementId.
	 * @return String
	 */
	protected String getPlacementId() {
		return placementId;
	}

	/**
	 * Setter for the adProperties.
	 * @param adProperties
	 */
	protected void setAdProperties(AdProperties adProperties) {
		this.adProperties = adProperties;
	}
}

package com.amazon.device.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Enables monitoring of the network state and refreshing network state on
 * demand.
 * 
 */
class NetworkStateMonitor {

	private static final String TAG = "Be";

	/** For getting the network information. */
	private ConnectivityManager connectivityManager;

	/** The string representing the current connection type. */
	private String networkType;

	private final MobileAdsLogger logger = new LoggerFactory().createMobileAdsLogger(TAG);

	/**
	 * Creates a new NetworkStateMonitor object.
	 * 
	 * @param adContext
	 *            Ad context object.
	 */
	public NetworkStateMonitor(final AdContext adContext) {
		// The application context is used so that no shorter-lived context is held. A null manager
		// is tolerated later in updateNetworkInfo.
		setConnectivityManager((ConnectivityManager) adContext.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * Sets the connectivty manager, used for getting network information.
	 * 
	 * @param connectivityManager
	 *            Connectivity manage used for getting network information.
	 */
	private void setConnectivityManager(
			final ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
		// Refreshing here means networkType is set before the first getNetworkType call. Without
		// it, the getter would return null.
		refresh();
	}

	/**
	 * Updates the network information.
	 */
	private void updateNetworkInfo() {

		NetworkInfo info = null;
		try {
			// If there is no manager, info stays null and the type falls through to the unknown
			// value below.
			if (connectivityManager != null) {
				info = connectivityManager.getActiveNetworkInfo();
			}
		} catch (SecurityException e) {
			// The network state permission is missing; log it and carry on
			// without network information.
			logger.warn("Unable to get active network information: %s", e);
		}

		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "Wifi";
			} else {
				// Any non-Wi-Fi connection is reported as its numeric subtype in text form. Only
				// Wi-Fi gets the word "Wifi".
				networkType = Integer.toString(info.getSubtype());
			}
		} else {
			// No active network, a missing manager and a denied permission all end up here, as the
			// unknown type's number in text form.
			networkType = Integer.toString(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		}
	}

	/**
	 * Gets the network type.
	 * 
	 * @return the network type.
	 */
	public String getNetworkType() {
		return networkType;
	}

	/**
	 * Gets whether the network type is WiFi.
	 * 
	 * @return {@code true} if the network type is WiFi.
	 */
	public boolean isWifi() {
		// This must match the literal set in updateNetworkInfo exactly.
		return "Wifi".equals(getNetworkType());
	}

	/**
	 * Updates the network state data.
	 */
	public void refresh() {
		updateNetworkInfo();
	}
}

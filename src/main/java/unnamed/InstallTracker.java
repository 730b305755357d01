/*
 * Records install times and accumulated usage time in the PrefCommon preferences. Loading the
 * class runs init once: it stores or reads the first-install and per-version install times, logs a
 * new, update or existing event, and adds the elapsed time to the usage total. Getters answer from
 * the static fields. FeatureGate values, when enabled, can override the install day and the
 * install date.
 */
package unnamed;

import android.os.SystemClock;

import com.android.absbase.utils.MiscUtils;
import com.android.absbase.utils.TimeUtils;

import java.util.Date;

public final class InstallTracker {

	private final static String lastRealtimeKey = "sp_lrbt";
	private final static String startRealtimeKey = "sp_lsrt_dkekkf";
	private final static String startWallKey = "sp_lcsrt_dfasdf";

	public final static InstallTracker INSTANCE = new InstallTracker();

	/**
	 * These initializers are listed before the static block. Their textual order makes them run
	 * first, so the block's init writes are not reset to 0 afterwards.
	 */
	private static long firstInstallTime = 0;
	private static long versionInstallTime = 0;

	private static boolean initialized = false;

	static {
		INSTANCE.init();
	}

	private InstallTracker() {
	}

	private void recordFirstInstall() {
		SharedPrefsManager.ProxySharedPrefs sharedPrefs = SharedPrefsManager
				.INSTANCE.getSpProxy("PrefCommon", 0);
		int version = AppHelper.getVersionCode();
		String versionKey = "APP_FIRST_INSTALL_" + version;
		firstInstallTime = sharedPrefs.getLong("APP_FIRST_INSTALL", 0);

		long now = System.currentTimeMillis();
		// A stored 0 means no first install is recorded. The first-install, version and
		// last-realtime keys are then all written at once.
		if (firstInstallTime == 0) {
			firstInstallTime = now;
			versionInstallTime = now;
			long nowRealtime = SystemClock.elapsedRealtime();
			// first install
			sharedPrefs.putLong("APP_FIRST_INSTALL", now)
					.putLong(versionKey, now)
					.putLong(lastRealtimeKey, nowRealtime);

			Analytics.logEvent("asusernew", "version", version + "");

		} else {
			// update or existing
			versionInstallTime = sharedPrefs.getLong(versionKey, 0);

			// getInstallDateMillis can return a FeatureGate date instead of the stored version
			// time. In that case a missing version record is not treated as a new version.
			if (getInstallDateMillis() == 0) {
				// first install this version
				versionInstallTime = now;
				// Unless a FeatureGate date is set, this stores the now just assigned.
				sharedPrefs.putLong(versionKey, getInstallDateMillis());

				Analytics.logEvent("asuserupdate", "version", version + "");
			} else {
				// existing
				Analytics.logEvent("asuserold", "version", version + "");
			}
		}
	}

	public final long getInstallTimeForVersion(int version) {
		String versionKey = "APP_FIRST_INSTALL_" + version;
		// Returns -1 when that version was never recorded.
		return SharedPrefsManager
				.INSTANCE.getSpProxy("PrefCommon", 0)
				.getLong(versionKey, -1);
	}

	public final void updateUsageTimes() {
		long now = System.currentTimeMillis();
		SharedPrefsManager.ProxySharedPrefs sharedPrefs = SharedPrefsManager
				.INSTANCE.getSpProxy("PrefCommon", 0);
		long nowRealtime = SystemClock.elapsedRealtime();
		long startRealtime = sharedPrefs.getLong(startRealtimeKey, -1);
		long startWall = sharedPrefs.getLong(startWallKey, -1);

		// elapsedRealtime counts from boot, so a value below the stored start means a restart; the
		// start pair is then reset.
		if (startRealtime == -1 || nowRealtime < startRealtime) {
			startRealtime = nowRealtime;
			sharedPrefs.putLong(startRealtimeKey, startRealtime);
			startWall = now;
			sharedPrefs.putLong(startWallKey, startWall);
		}

		long realtimeStored = sharedPrefs.getLong("sp_srt", 0);
		long last = sharedPrefs.getLong(lastRealtimeKey, 0);
		// Adds the time since the last call to the total. For example, last 5000 and now 8000 add
		// 3000 ms. After a restart the difference is negative and is clamped to 0.
		long usage = nowRealtime - last;
		if (usage < 0) {
			usage = 0;
		}
		sharedPrefs.putLong("sp_srt", realtimeStored + usage);
		sharedPrefs.putLong(lastRealtimeKey, nowRealtime);
	}

	public final int getInstallDay() {

		if (FeatureGate.isEnabled()) {
			Object rawValue = FeatureGate.getValue("installDay");

			if (rawValue instanceof Integer) {
				return (Integer) rawValue;
			}
		}

		long now = System.currentTimeMillis();
		// Integer division makes the install day 1. For example, 36 hours later gives
		// 129600000/86400000 = 1, plus 1 = 2.
		return (int) ((now - firstInstallTime) / (24 * 60 * 60 * 1000)) + 1;
	}

	public final long getInstallDateMillis() {
		if (FeatureGate.isEnabled()) {
			Object rawValue = FeatureGate.getValue("installDate");
			if (rawValue instanceof String) {
				// A string that fails to parse as yyyy-MM-dd falls back to the version install
				// time.
				Date date = MiscUtils.toDate((String) rawValue, "yyyy-MM-dd");
				Long millis = date == null ? null : date.getTime();

				if (millis != null) {
					return millis;
				}
			}
		}

		return versionInstallTime;
	}

	public final long getFirstInstallTime() {
		return firstInstallTime;
	}

	public final void init() {
		if (initialized) {
			return;
		}

		recordFirstInstall();
		updateUsageTimes();
		initialized = true;
	}

	public final boolean hasUsedSince(long refSinceMs) {
		// The total is refreshed first, so the comparison includes time up to this call; the
		// comparison is strict.
		updateUsageTimes();
		SharedPrefsManager.ProxySharedPrefs sharedPrefs = SharedPrefsManager
				.INSTANCE.getSpProxy("PrefCommon", 0);
		long usage = sharedPrefs.getLong("sp_srt", 0);
		return usage > refSinceMs;
	}

	public final boolean isSameDayAsInstall() {
		return TimeUtils.isSameDay(System.currentTimeMillis(), firstInstallTime);
	}
}

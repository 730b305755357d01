/*
 * Gathers the host app's package name, label, version name and version code into one JSON object
 * at construction, under the keys "pn", "lbl", "vn" and "v". The getters return that object or its
 * string form. A label lookup that throws ArrayIndexOutOfBoundsException is counted as a metric,
 * and a missing package leaves the version keys out.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

class AppInfo {

	private final JSONObject packageInfoJson;
	private final String packageName;
	private final PackageManager packageManager;

	public AppInfo(final Context context) {
		// Uses the shared metrics collector and a new JSONObject; the package-private constructor
		// accepts both so they can be replaced.
		this(context, Metrics.getInstance().getMetricsCollector(), new JSONObject());
	}

	AppInfo(final Context context, final MetricsCollector metricsCollector, final JSONObject json) {
		this.packageInfoJson = json;
		packageName = context.getPackageName();
		od.put(json, "pn", packageName);

		packageManager = context.getPackageManager();
		final ApplicationInfo applicationInfo = context.getApplicationInfo();

		try {
			final CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
			// The label is turned into a String only when it is non-null, so a null label is
			// passed on as null.
			od.put(json, "lbl", applicationLabel == null ? null : applicationLabel.toString());
		} catch (final ArrayIndexOutOfBoundsException e) {
			metricsCollector.incrementMetric(Metrics.MetricType.APP_INFO_LABEL_INDEX_OUT_OF_BOUNDS);
		}

		try {
			// Flags of 0 ask for no optional package data; versionName and versionCode are still
			// filled.
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			final String versionName = packageInfo == null ? null : packageInfo.versionName;
			od.put(json, "vn", versionName);

			final String versionCode = packageInfo == null ? null : Integer.toString(packageInfo.versionCode);
			od.put(json, "v", versionCode);
		} catch (final android.content.pm.PackageManager.NameNotFoundException e) {
			// Don't fail
		}
	}

	public String getPackageInfoJSONString() {
		// Covers a null json passed to the package-private constructor.
		if (packageInfoJson != null) {
			return packageInfoJson.toString();
		} else {
			return null;
		}
	}

	public JSONObject getPackageInfoJSON() {
		return packageInfoJson;
	}

}

/*
 * Builds a GDPR JSON object from SharedPreferences values stored under two IAB consent keys and
 * "aps_gdpr_pub_pref_li", read either from the constructor's preferences or from ones passed in.
 */
package com.amazon.device.ads;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class xA {

	private static final String TAG = xA.class.getSimpleName();
	private SharedPreferences preferences;
	private MobileAdsLogger logger;

	public xA(SharedPreferences preferences)
	{
		this.preferences = preferences;
		LoggerFactory factory = new LoggerFactory();
		this.logger = factory.createMobileAdsLogger(TAG);
	}

	public JSONObject getGdprJson(SharedPreferences preferences)
	{
		// Stays null when none of the three keys is present; the first value found creates the
		// object.
		JSONObject consentObject = null;
		String subjectToGDPR = preferences.getString("IABConsent_SubjectToGDPR", null);
		String consent = preferences.getString("aps_gdpr_pub_pref_li", null);
		String consentString = preferences.getString("IABConsent_ConsentString", null);
		try
		{
			if (consentString != null)
			{
				consentObject = new JSONObject();
				// The consent string is stored untrimmed, while "e" and "i" are trimmed.
				consentObject.put("c", consentString);
			}
			if (subjectToGDPR != null)
			{
				String trimmedSubject = subjectToGDPR.trim();
				if (consentObject == null)
				{
					consentObject = new JSONObject();
				}
				consentObject.put("e", trimmedSubject);
			}
			if (consent != null)
			{
				String trimmedConsent = consent.trim();
				if (consentObject == null)
				{
					consentObject = new JSONObject();
				}
				consentObject.put("i", trimmedConsent);
			}
		}
		catch (JSONException e)
		{
			// The object built so far, which may be null, is still returned after this warning.
			this.logger.warn("INVALID JSON formed for GDPR clause");
		}
		return consentObject;
	}

	public JSONObject getGdprJson()
	{
		return getGdprJson(this.preferences);
	}

}

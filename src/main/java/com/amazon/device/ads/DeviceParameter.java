package com.amazon.device.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceParameter is a superclass for parameters that can be added to the ad
 * request. It provides a scheme for adding a parameter to a
 * {@link JSONObject} using the
 * {@code DeviceParameter#addToJson(AdLoader.AdSession, JSONObject)} method.
 * <p>
 * Subclasses implement the abstract
 * {@link DeviceParameter#getParameterValue} method.
 */
abstract class DeviceParameter {

	private static final String TAG = "B";

	/** The IdfaParameter helper class. */
	static final IdfaParameter idfaParameter = new IdfaParameter();

	/** The SizeParameter helper class. */
	static final SizeParameter sizeParameter = new SizeParameter();

	/** The DefaultParameter helper class. */
	static final DefaultParameter defaultParameter = new DefaultParameter();

	/** The TypeParameter helper class. */
	static final TypeParameter typeParameter = new TypeParameter();

	/** The parameter's key in Amazon Ad requests. */
	private final String parameterKey;

	/** Parameter store for debug mode. */
	protected final PropertyResolver parameterStore;

	/** The key used for overriding this parameter in debug mode. */
	private final String debugKey;

	/** The Logger. */
	private final MobileAdsLogger logger;

	/**
	 * Constructs a {@link DeviceParameter}.
	 * 
	 * @param parameterStore
	 *            the {@link PropertyResolver} used
	 * @param parameterKey
	 *            the key used when adding the parameter to Amazon Ad requests
	 * @param parameterDebugKey
	 *            the key used to override behavior in debug mode
	 * @param loggerFactory
	 *            the factory from where to request the {@link MobileAdsLogger}.
	 */
	DeviceParameter(final PropertyResolver parameterStore, final String parameterKey,
			final String parameterDebugKey, final LoggerFactory loggerFactory) {
		this.parameterStore = parameterStore;
		this.parameterKey = parameterKey;
		this.debugKey = parameterDebugKey;
		this.logger = loggerFactory.createMobileAdsLogger(TAG);
	}

	/**
	 * Subclasses should implement this method to return the value of the
	 * parameter that should be attached with key {@code parameterKey} to the
	 * {@link JSONObject} in {@code addToJson}.
	 * 
	 * @return the parameter value
	 * @param session
	 *            the {@link AdLoader.AdSession} used to resolve the value.
	 */
	protected abstract String getParameterValue(final AdLoader.AdSession session);

	/**
	 * Tries to resolve the parameter value, preferring the debug override, and
	 * adds the parameter to the given {@link JSONObject}.
	 * 
	 * @param session
	 *            the {@link AdLoader.AdSession} used to resolve the parameter value.
	 * @param jsonObject
	 *            {@link JSONObject} to add the parameter to.
	 * @return true if the parameter was added to the {@link JSONObject}, false
	 *         if not.
	 */
	boolean addToJson(final AdLoader.AdSession session, final JSONObject jsonObject) {
		// The subclass value is always computed first, because it is passed as the fallback to the
		// debug lookup. So getParameterValue runs even when a "debug" override is set.
		String parameterValue = parameterStore.getString(debugKey, getParameterValue(session));

		// The request key, not the debug key, is what goes into the JSON. The debug key only
		// chooses the value.
		return addParameter(jsonObject, parameterKey, parameterValue);
	}

	/**
	 * Helper method to add a parameter to a JSON object.
	 * 
	 * @param json
	 *            JSONObject to add the parameter to.
	 * @param key
	 *            Key associated with the parameter.
	 * @param value
	 *            Parameter value.
	 * 
	 * @return true if the parameter was successfully added; false otherwise.
	 */
	protected boolean addParameter(final JSONObject json, final String key, final String value) {
		boolean parameterAdded = false;

		// A null or empty value is never added, so the key stays absent from the request and false
		// is returned.
		if (!StreamReader.isNullOrEmpty(value)) {
			try {
				// put replaces any value already stored under the same key in this JSONObject.
				json.put(key, value);
				parameterAdded = true;
			} catch (JSONException e) {
				// The failure is logged and not rethrown, so the caller learns of it only through
				// the false result.
				logger.warn("Could not add parameter to JSON %s: %s", key, value);
			}
		}

		return parameterAdded;
	}
}

package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JsonUtils class is a wrapper for JSONObject that provides a default value when value is
 * unable to be retrieved from JSONObject.
 */
class JsonUtils {
    /**
     * Instance methods that forward to the static ones, so an object can be passed around and
     * replaced where a static call cannot.
     */
    public static class JsonUtilsDelegate {
        public int getInt(final JSONObject jsonObject, final String key, final int defaultInt) {
            return JsonUtils.getInt(jsonObject, key, defaultInt);
        }

        public void putString(final JSONObject json, final String key, final String value) {
            JsonUtils.putString(json, key, value);
        }

        public boolean getBoolean(final JSONObject jsonObject, final String key,
                final boolean defaultBoolean) {
            return JsonUtils.getBoolean(jsonObject, key, defaultBoolean);
        }

        public JSONObject parseJSONObject(final String input) {
            return JsonUtils.parseJSONObject(input);
        }

        public Map<String, String> toStringMap(final JSONObject jsonObject) {
            return JsonUtils.toStringMap(jsonObject);
        }

        public void putInt(final JSONObject json, final String key, final int value) {
            JsonUtils.putInt(json, key, value);
        }

        public void putBoolean(final JSONObject json, final String key, final boolean value) {
            JsonUtils.putBoolean(json, key, value);
        }

        public String getString(final JSONObject jsonObject, final String key,
                final String defaultValue) {
            return JsonUtils.getString(jsonObject, key, defaultValue);
        }
    }

    /*
     * When JSONUtils getters are called, if the object is not available a
     * default value is supplied.
     */

    /**
     * Get int from json object
     *
     * @param jsonObject
     *            reference to the json object to retrieve the int from
     * @param key
	 *            identifies object to retrieve
     * @param defaultInt
	 *            return this value if there is an error or null object
     * @return the object in the json object, or the default value
     */
    public static int getInt(final JSONObject jsonObject, final String key, final int defaultInt) {
        // isNull is true both for a missing key and for JSON null, so both give the default.
        // optInt coerces as well: "12" gives 12, while "abc" gives defaultInt.
        return jsonObject.isNull(key) ? defaultInt : jsonObject.optInt(key, defaultInt);
    }

    /**
     * Get string from json object
     *
     * @param jsonObject
     *            reference to the json object to retrieve the string from
     * @param key
	 *            identifies object to retrieve
     * @param defaultString
	 *            return this value if there is an error or null object
     * @return the object in the json object, or the default value
     */
    public static String getString(final JSONObject jsonObject, final String key,
            final String defaultString) {
        // Without the isNull check, a JSON null would come back as the text "null". optString
        // stringifies other types, so the number 5 gives "5".
        return jsonObject.isNull(key) ? defaultString : jsonObject.optString(key, defaultString);
    }

    /**
     * Get boolean from json object
     *
     * @param jsonObject
     *            reference to the json object to retrieve the boolean from
     * @param key
	 *            identifies object to retrieve
     * @param defaultBoolean
	 *            return this value if there is an error or null object
     * @return the object in the json object, or the default value
     */
    public static boolean getBoolean(final JSONObject jsonObject, final String key,
            final boolean defaultBoolean) {
        // optBoolean also accepts the strings "true" and "false" in any case; other values give
        // defaultBoolean.
        return jsonObject.isNull(key) ? defaultBoolean : jsonObject
                .optBoolean(key, defaultBoolean);
    }

    /** Get Long from JSON Object */
    public static long getLong(final JSONObject jsonObject, final String key, final long defaultLong) {
        return jsonObject.isNull(key) ? defaultLong : jsonObject.optLong(key, defaultLong);
    }

    /**
     * Get a JSONArray from JSONObject
     *
     * @param jsonObject
	 *            container for object
     * @param key
	 *            identifies object to retrieve
     * @return the JSONArray or null if error
     */
    public static JSONArray getJSONArray(final JSONObject jsonObject, final String key) {
        // Returns null for a missing key, for JSON null, or for a value that is not an array.
        return jsonObject.isNull(key) ? null : jsonObject.optJSONArray(key);
    }

    /**
     * Get a JSONObject from a JSONArray
     */
    public static JSONObject getJSONObjectAt(final JSONArray jsonArray, final int index) {
        // isNull is also true for an index outside the array, so out-of-range reads return null
        // instead of throwing.
        if (jsonArray.isNull(index)) {
            return null;
        }

        // An element that is present but not an object makes getJSONObject throw; that case also
        // yields null.
        try {
            return jsonArray.getJSONObject(index);
        } catch (final JSONException e) {
            return null;
        }
    }

    public static int getArrayInt(final JSONArray jsonArray, final int index, final int defaultInt) {
        // Same rules as getInt, and an index out of range gives defaultInt.
        return jsonArray.isNull(index) ? defaultInt : jsonArray.optInt(index, defaultInt);
    }

    /**
     * Put a string in the JSON Object. If the value is empty, put will not be made
     */
    public static void putString(final JSONObject json, final String key, final String value) {
        try {
            /*
             * Only add a non-empty value to the JSONObject.
             */
            if (value != null && !value.equals("")) {
                json.put(key, value);
            }
        } catch (final JSONException e) {
            // Fail silently.
        }
    }

    /**
     * Put a Long in the JSONObject
     */
    public static void putLong(final JSONObject json, final String key, final long value) {
        // A null key makes put throw JSONException; it is swallowed and the object stays
        // unchanged.
        try {
            json.put(key, value);
        } catch (final JSONException e) {
            // Fail silently.
        }
    }

    /**
     * Put a Integer in the JSONObject
     */
    public static void putInt(final JSONObject json, final String key, final int value) {
        try {
            json.put(key, value);
        } catch (final JSONException e) {
            // Fail silently.
        }
    }

    /**
     * Put a Boolean in the JSONObject
     */
    public static void putBoolean(final JSONObject json, final String key, final boolean value) {
        try {
            json.put(key, value);
        } catch (final JSONException e) {
            // Fail silently.
        }
    }

    /**
     * Parse String into JSONObject
     *
     * @param input
	 *            string in JSON format
     * @return JSON object (if parse was successful), or null if parse fails
     */
    public static JSONObject parseJSONObject(final String input) {
        try {
            // Malformed text, or text whose top level is not an object, such as "[1]", returns
            // null instead of throwing.
            return new JSONObject(input);
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * Converts a JSONObject to a Map of (String, String)
     *
     * @param jsonObject Source JSONObject
     * @return the converted Map
     */
    public static Map<String,String> toStringMap(final JSONObject jsonObject) {
        // HashMap keeps no key order, so iteration order may differ from the source object.
        final Map<String, String> map = new HashMap<String, String>();

        final Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            final String key = it.next();
            // getString drops JSON null values and stringifies the rest. For example,
            // {"a":1,"b":null} gives {a="1"}, and an empty object gives an empty map.
            final String value = getString(jsonObject, key, null);
            if (value != null) {
                map.put(key, value);
            }
        }

        return map;
    }

}

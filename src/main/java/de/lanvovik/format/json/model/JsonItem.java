/*
 * Adapts org.json's JSONObject to this package's types. Every value read goes through wrap and
 * every value written goes through unwrap, so callers see only JsonItem, JsonArray, plain values
 * and null. Parse and put failures become ActionException, but putArray turns the same failure
 * into an unchecked IllegalArgumentException.
 */
package de.lanvovik.format.json.model;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object. Getters are lenient: a missing key gives null, 0 or false, and numbers sent as
 * strings are read as numbers. Writers throw the checked ActionException.
 */
public class JsonItem {

    final JSONObject json;

    public JsonItem() {
        this(new JSONObject());
    }

    public JsonItem(String text) throws ActionException {
        try {
            // Malformed text, or text that is not an object, fails here as an ActionException.
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new ActionException(e);
        }
    }

    JsonItem(JSONObject json) {
        this.json = json;
    }

    /** Wraps org.json values, so nested objects come back as JsonItem and arrays as JsonArray. */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonItem((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        // JSON null becomes Java null, so callers need only one null check.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Undoes wrap before storing, so the underlying org.json value is stored, not the wrapper.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonItem) {
            return ((JsonItem) value).json;
        } else if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }

    public Object get(String key) {
        return wrap(json.opt(key));
    }

    public String getString(String key) {
        Object value = get(key);
        // Any non-null value becomes text: a number gives its digits and a nested object gives its
        // JSON.
        return value == null ? null : value.toString();
    }

    public String optString(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        // A missing or unreadable value gives 0 here, and gives the fallback in the two-argument
        // forms.
        return json.optInt(key);
    }

    public int getInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public double getDouble(String key) {
        // A missing value gives 0 rather than NaN, which the one-argument optDouble would give.
        return json.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public JsonItem getItem(String key) {
        Object value = get(key);
        return value instanceof JsonItem ? (JsonItem) value : null;
    }

    public JsonItem getObject(String key) {
        return getItem(key);
    }

    public JsonItem optItem(String key) {
        return getItem(key);
    }

    public JsonArray getArray(String key) {
        Object value = get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public boolean isNull(String key) {
        return json.isNull(key);
    }

    /** True when the key holds a value that is not null and not empty text. */
    public boolean hasValue(String key) {
        String value = getString(key);
        // For example, "" gives false, and 0 gives true because it turns into the text "0".
        return value != null && value.length() > 0;
    }

    @SuppressWarnings("unchecked")
    public Iterator<String> keys() {
        return json.keys();
    }

    public int length() {
        return json.length();
    }

    public JsonItem put(String key, Object value) throws ActionException {
        try {
            // In org.json a null value removes the key. A null key or a non-finite number makes
            // org.json throw, and that is reported as ActionException.
            json.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new ActionException(e);
        }
        return this;
    }

    public JsonItem put(String key, int value) throws ActionException {
        // Boxes the int so it takes the same unwrap-and-put path.
        return put(key, Integer.valueOf(value));
    }

    public JsonItem setString(String key, String value) throws ActionException {
        return put(key, value);
    }

    /** Stores a new empty array under the key and returns it. */
    public JsonArray putArray(String key) {
        JSONArray array = new JSONArray();
        try {
            json.put(key, array);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The returned wrapper holds the same JSONArray instance that was stored under the key.
        return new JsonArray(array);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

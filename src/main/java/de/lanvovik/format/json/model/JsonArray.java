/*
 * Wraps an org.json array and returns its entries through JsonItem.wrap. Nested objects and arrays
 * therefore come back as JsonItem and JsonArray, and JSON null comes back as null. size and length
 * return the same count.
 */
package de.lanvovik.format.json.model;

import org.json.JSONArray;

/**
 * A JSON array with lenient getters: an entry of another type gives null.
 */
public class JsonArray {

    final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public int length() {
        return json.length();
    }

    /**
     * opt gives null for an index out of range, so get never throws for a bad index.
     */
    public Object get(int index) {
        return JsonItem.wrap(json.opt(index));
    }

    public JsonItem getItem(int index) {
        Object value = get(index);
        return value instanceof JsonItem ? (JsonItem) value : null;
    }

    public JsonItem getObject(int index) {
        return getItem(index);
    }

    public String getString(int index) {
        Object value = get(index);
        // Any non-null entry is turned into text, so numbers and nested values also give a string.
        return value == null ? null : value.toString();
    }

    /**
     * The first entry that is itself an array, e.g. the item list of
     * ["menustatus", [items], "add", playerid]; null when there is none.
     */
    public JsonArray nestedArray() {
        for (int i = 0; i < json.length(); i++) {
            Object value = get(i);
            if (value instanceof JsonArray) {
                return (JsonArray) value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

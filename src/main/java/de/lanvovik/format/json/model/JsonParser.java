/*
 * Reads a single JSON value from the text. An object comes back as JsonItem, an array as
 * JsonArray, a bare string, number or boolean as itself, and JSON null as null.
 */
package de.lanvovik.format.json.model;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses JSON text into a JsonItem (one object) or a JsonArray (a batch).
 */
public class JsonParser {

    private final String text;

    public JsonParser(String text) {
        this.text = text;
    }

    public Object parse() throws ActionException {
        try {
            return JsonItem.wrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new ActionException(e);
        }
    }
}

package de.lanvovik.player.json;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.util.ArrayList;

/**
 * Lenient conversions: failures print a stack trace and fall back to 0 or false instead of
 * throwing.
 */
public final class JsonValues {

    public static boolean parseBoolean(String value) {
        boolean result = false;
        try {
            // "true" or a positive integer gives true. "false", "0", "-1", "" or null give false,
            // and the last two also print a trace.
            result = "true".equals(value) || Integer.parseInt(value) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int parseInt(String value) {
        int result = 0;
        try {
            // Drops everything from the first dot, so "3.9" gives 3 (truncation, not rounding) and
            // "-0.5" gives 0. A null value gives 0.
            result = Integer.parseInt(value.replaceFirst("\\..*", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLong(String value) {
        long result = 0;
        try {
            // Same truncation as parseInt. A value outside the long range gives 0.
            result = Long.parseLong(value.replaceFirst("\\..*", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static float parseFloat(String value) {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Maps "play", "pause" and "stop" to 0, 1 and 2; anything else gives -1. */
    public static int parsePlaybackMode(String value) {
        return "play".equalsIgnoreCase(value) ? 0 :
                "pause".equalsIgnoreCase(value) ? 1 :
                        "stop".equalsIgnoreCase(value) ? 2 :
                                -1;
    }

    /** Advances the reader to the END_ARRAY that closes the current array, skipping nested arrays. */
    public static void skipArray(JsonParser in) {
        if (in != null) {
            try {
                int counter = 0;
                // counter holds the number of nested arrays opened but not yet closed. A
                // JsonToken.END_ARRAY stops the loop only when counter is 0. The loop also stops when
                // in.getCurrentToken() is null.
                while (in.getCurrentToken() != null && (counter != 0 || in.getCurrentToken() != JsonToken.END_ARRAY)) {
                    if (in.getCurrentToken() == JsonToken.START_ARRAY) counter++;
                    else if (in.getCurrentToken() == JsonToken.END_ARRAY) counter--;
                    in.nextToken();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int parseList(JsonParser in, String identifier, ArrayList models, Class modelClass) {
        return readListInto(in, identifier, models, modelClass);
    }

    /**
     * Reads the current object, instantiating the given type for every object in the array
     * named by the identifier; returns the value of the "count" field.
     */
    private static int readListInto(JsonParser in, final String identifier, final ArrayList result, final Class type) {
        int cnt = 0;
        try {
            if (in != null) {
                String key;
                while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_OBJECT) {
                    key = in.getCurrentName();
                    in.nextToken();

                    // "count" uses Integer.parseInt directly, so "5.0" throws here and ends the
                    // whole read.
                    if ("count".equals(key)) cnt = Integer.parseInt(in.getText());
                    else if (identifier.equals(key) && in.getCurrentToken() == JsonToken.START_ARRAY) {
                        while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_ARRAY) {
                            if (in.getCurrentToken() == JsonToken.START_OBJECT) {
                                // type needs a public constructor taking JsonParser, since getConstructor
                                // finds only public ones. Player and Button have one.
                                result.add(type.getConstructor(JsonParser.class).newInstance(in));
                            }
                        }
                    } else {
                        in.skipChildren();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, reflection included, ends the read. Items already added stay in result.
            e.printStackTrace();
        }
        return cnt;
    }

    public static int parseIntField(JsonParser in, String field) {
        int tmp = 0;
        try {
            String value = readStringField(in, field);
            // A missing or empty field gives 0, and "7.5" gives 7.
            if (value != null && value.length() > 0)
                tmp = Integer.parseInt(value.replaceFirst("\\..*", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public static boolean parseBooleanField(JsonParser in, String field) {
        boolean tmp = false;
        try {
            // A missing field arrives as "", which parseBoolean turns into false.
            tmp = JsonValues.parseBoolean(readStringField(in, field));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /** Advances to the named field of the current object and returns its text, or "" if it is absent. */
    public static String readStringField(JsonParser in, String field) {
        if (in != null) {
            try {
                String key;
                while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_OBJECT) {
                    key = in.getCurrentName();
                    in.nextToken();
                    // Returns at the first matching key, leaving the rest of the object unread. The
                    // value of any other key is skipped whole, nested objects and arrays included.
                    if (field.equals(key)) return in.getText();
                    in.skipChildren();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}

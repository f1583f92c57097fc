package com.alnozo.placeengine.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Pretty-prints JSON with a 4-space indent. */
public final class JsonFormatter {

    /** Text that is not a JSON object or array comes back as it is. */
    public static String format(String json) {
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
        }
        return json;
    }
}

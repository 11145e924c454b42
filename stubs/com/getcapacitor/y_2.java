// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md).
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** The result object a plug-in resolves: a JSON object with typed puts. */
public class y_2 extends JSONObject {

    public y_2 i(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public y_2 j(String key, String value) {
        return i(key, value);
    }

    public y_2 k(String key, boolean value) {
        return i(key, value);
    }

    /** Note the order: the value comes first. */
    public y_2 f(int value, String key) {
        return i(key, value);
    }
}

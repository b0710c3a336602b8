/*
 * Deep-merges two JSON trees into newly built containers. Objects merge key by key, and where both
 * sides hold an object or both hold an array, that pair merges recursively. A JSONObject.NULL in
 * the overrides deletes the matching entry.
 */
package com.ogury.core.internal;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMerger {
    // Arrays of objects or arrays are merged element by element; any other array is replaced.
    public static JSONArray mergeArrays(JSONArray base, JSONArray overrides) throws JSONException {
        // An empty base, or a base whose element 0 is a primitive, returns the override array
        // itself; only element 0 is checked.
        if (base.length() == 0) {
            return overrides;
        }
        Object first = base.get(0);
        if (!(first instanceof JSONObject) && !(first instanceof JSONArray)) {
            return overrides;
        }
        JSONArray result = new JSONArray();
        // Loops to the longer length and copies the extra elements from whichever side has them.
        // For example, base [{a:1},{b:2}] with overrides [{a:3}] gives [{a:3},{b:2}].
        int max = Math.max(base.length(), overrides.length());
        for (int i = 0; i < max; i++) {
            if (i >= base.length()) {
                result.put(overrides.get(i));
            } else if (i >= overrides.length()) {
                result.put(base.get(i));
            } else {
                Object baseValue = base.get(i);
                Object overrideValue = overrides.get(i);
                // A null override puts nothing at this index, so the element is dropped and every
                // later element moves down one place.
                if (overrideValue == JSONObject.NULL) {
                } else if ((overrideValue instanceof JSONArray) && (baseValue instanceof JSONArray)) {
                    result.put(mergeArrays((JSONArray) baseValue, (JSONArray) overrideValue));
                } else if ((overrideValue instanceof JSONObject) && (baseValue instanceof JSONObject)) {
                    result.put(mergeObjects((JSONObject) baseValue, (JSONObject) overrideValue));
                } else {
                    result.put(overrideValue);
                }
            }
        }
        return result;
    }

    // A JSONObject.NULL value in the overrides removes the key from the result.
    public static JSONObject mergeObjects(JSONObject base, JSONObject overrides) throws JSONException {
        JSONObject result = new JSONObject();
        // Base entries are copied first so that opt can look up the current value for each
        // override key. opt gives null for an absent key, which leads to plain assignment.
        Iterator<String> baseKeys = base.keys();
        while (baseKeys.hasNext()) {
            String key = baseKeys.next();
            result.put(key, base.get(key));
        }
        Iterator<String> overrideKeys = overrides.keys();
        while (overrideKeys.hasNext()) {
            String key = overrideKeys.next();
            Object overrideValue = overrides.get(key);
            Object baseValue = result.opt(key);
            if (overrideValue == JSONObject.NULL) {
                result.remove(key);
            } else if ((overrideValue instanceof JSONObject) && (baseValue instanceof JSONObject)) {
                result.put(key, mergeObjects((JSONObject) baseValue, (JSONObject) overrideValue));
            } else if ((overrideValue instanceof JSONArray) && (baseValue instanceof JSONArray)) {
                result.put(key, mergeArrays((JSONArray) baseValue, (JSONArray) overrideValue));
            } else {
                result.put(key, overrideValue);
            }
        }
        return result;
    }
}

/*
 * Converts between string maps and org.json objects in both directions, one level deep.
 */
package com.fenmetix.libsupersdk.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {

    public static String mapToJsonStr(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** Each entry of the object, its value as text. */
    public static Map<String, String> jsonToMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives each value as text, so numbers, booleans and nested objects come
            // back as their string form.
            map.put(key, object.optString(key));
        }
        return map;
    }
}

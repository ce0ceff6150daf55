/*
 * Turns a JSON string into nested Java Maps, Lists and scalar values by letting org.json read the
 * first value and then walking it recursively. Nothing is parsed until parse is called, and each
 * call parses the stored text again.
 */
package com.garnotra.ec.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses one JSON text into plain Java values: objects become Maps, arrays Lists.
 */
public class JsonUtil {

    private final String json;

    public JsonUtil(String json) {
        this.json = json;
    }

    // The parsed value, or null when the text is not JSON.
    public Object parse() {
        try {
            // nextValue reads only the first JSON value, so any text after it is ignored, and a
            // bare scalar such as 42 comes back as a Number rather than a Map.
            return toJava(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            return null;
        }
    }

    private Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Recursion depth follows the nesting depth of the JSON.
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // The JSONObject.NULL marker becomes Java null, so a map can hold a key whose value is
        // null.
        return value == JSONObject.NULL ? null : value;
    }
}

/*
 * Converts between a list of BottomMenuItem and a JSON array text holding one object per item
 * under nine fixed keys. toJson and fromJson use the same keys, so a list written by one reads
 * back through the other. JSON errors reach callers only as IOException, and fromJson hands back
 * its ArrayList typed as Object.
 */
package com.garnotra.ec.utils;

import app.menu.BottomMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the custom bottom menu items as JSON (the keys of the app settings' tab_menu "menus")
 * and reads them back as BottomMenuItem objects.
 */
public class JsonUtils {

    private static JsonUtils instance;

    public static synchronized JsonUtils getInstance() {
        if (instance == null) {
            instance = new JsonUtils();
        }
        return instance;
    }

    public String toJson(List<BottomMenuItem> items) throws IOException {
        JSONArray array = new JSONArray();
        try {
            for (BottomMenuItem item : items) {
                // org.json drops a key whose put value is null, so an item's null fields are left
                // out here and read back as null through fromJson's optString defaults.
                array.put(new JSONObject().put("link_code", item.getLinkCode()).put("sort_order", item.getSortOrder())
                        .put("is_display", item.isDisplay()).put("title", item.getTitle()).put("image", item.getImageUrl())
                        .put("link", item.getUrl()).put("selected_title", item.getSelectedTitle())
                        .put("selected_image", item.getSelectedImageUrl()).put("selected_link", item.getSelectedUrl()));
            }
        } catch (JSONException e) {
            // Wrapping keeps the method's only checked failure an IOException.
            throw new IOException(e);
        }
        return array.toString();
    }

    public Object fromJson(String json) throws IOException {
        ArrayList<BottomMenuItem> items = new ArrayList<>();
        try {
            // Text that is not an array, or an element that is not an object, throws JSONException
            // and becomes an IOException; an empty array gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing key yields null for the string fields, 0 for sort_order and false for
                // is_display.
                items.add(new BottomMenuItem(o.optString("link_code", null), o.optInt("sort_order"), o.optBoolean("is_display"),
                        o.optString("title", null), o.optString("image", null), o.optString("link", null),
                        o.optString("selected_title", null), o.optString("selected_image", null), o.optString("selected_link", null)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return items;
    }
}

/*
 * Parses the floating-menu JSON: a "show" flag and a "list" array of items, each with type, name,
 * icon, link and time. FloatManager builds one menu row per item, and getAllImgList gives the icon
 * URLs in list order.
 */
package com.dalvibex.international.sdk.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FloatInfo {

    private String show;
    private final List<Item> menuList = new ArrayList<>();

    /**
     * On a JSON error, parsing stops and the object keeps what it has already read. A missing
     * "list" leaves menuList empty with show set, and items before a bad entry are kept.
     */
    public FloatInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            show = obj.optString("show");
            JSONArray list = obj.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                menuList.add(new Item(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isShowFloat() {
        // Only the exact string "1" counts; a missing key gives "" from optString and therefore
        // false.
        return "1".equals(show);
    }

    public List<String> getAllImgList() {
        List<String> urls = new ArrayList<>();
        for (Item item : menuList) {
            // An item with no icon adds an empty string, because optString returns "" for missing
            // keys.
            urls.add(item.icon);
        }
        return urls;
    }

    public List<Item> getMenuList() {
        return menuList;
    }

    public static class Item {
        public final String type, name, icon, link, time;

        Item(JSONObject obj) {
            type = obj.optString("type");
            name = obj.optString("name");
            icon = obj.optString("icon");
            link = obj.optString("link");
            time = obj.optString("time");
        }
    }
}

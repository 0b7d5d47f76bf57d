/*
 * Turns a JSON array of store categories into menu entries, each passed through GenericMenu's
 * common attribute parse.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of store items that is offered as an upsell.
 */
public class StoreCategory extends GenericMenu {
    public static final String TAG = "StoreCategory";

    public static List<GenericMenu> parseJsonList(String data) {
        List<GenericMenu> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                StoreCategory category = new StoreCategory();
                // CategoryId and CategoryName are required. A missing one is logged, stops the
                // loop and keeps the categories parsed before it.
                category.id = object.getString("CategoryId");
                category.name = object.getString("CategoryName");
                // Without CategoryTitle, the title falls back to the name, so a category named
                // Drinks is titled Drinks.
                category.title = object.optString("CategoryTitle", category.name);
                categories.add(parseCommonAttributes(object, category));
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return categories;
    }
}

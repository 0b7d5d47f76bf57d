/*
 * Parses the engineering page first with SectionInfo's parser, then reads the same JSON string a
 * second time to collect the names of the reportable items.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engineering request page: a plain request page with the items that can be reported.
 */
public class EngineeringInfo extends SectionInfo {
    /**
     * Starts empty, so a page without items still gives an empty list, never null.
     */
    public List<EngineeringItem> items = new ArrayList<>();

    public static EngineeringInfo parseJson(String jsonDecoded) {
        EngineeringInfo info = parseJson(jsonDecoded, new EngineeringInfo());
        try {
            JSONArray array = new JSONObject(jsonDecoded).optJSONArray("Items");
            // The null check in the loop condition makes a missing Items key give no items. A
            // missing ItemName throws, which stops the loop and keeps the earlier items.
            for (int i = 0; array != null && i < array.length(); i++) {
                EngineeringItem item = new EngineeringItem();
                item.ItemName = array.getJSONObject(i).getString("ItemName");
                info.items.add(item);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return info;
    }
}

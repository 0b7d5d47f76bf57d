/*
 * Parses the location help page into its title and a list of help items, one per element of its
 * items array.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote page that shows how to describe a delivery location.
 */
public class StoreRemoteLocationCaptureHelp {
    public String title;
    public List<StoreRemoteDeliveryHelpItem> items = new ArrayList<>();

    public static StoreRemoteLocationCaptureHelp parseJson(JSONObject json) throws JSONException {
        StoreRemoteLocationCaptureHelp page = new StoreRemoteLocationCaptureHelp();
        page.title = json.optString("title");
        JSONArray array = json.optJSONArray("items");
        // An absent items array leaves the list empty. An element that is not an object throws to
        // the caller.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            StoreRemoteDeliveryHelpItem item = new StoreRemoteDeliveryHelpItem();
            // Each of the three texts becomes an empty string when missing.
            item.text = object.optString("text");
            item.imageSmall = object.optString("image_small");
            item.imageOriginal = object.optString("image_original");
            page.items.add(item);
        }
        return page;
    }
}

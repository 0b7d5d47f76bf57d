/*
 * Parses a remote delivery page. The generic overload fills a given instance, so the location page
 * classes reuse these four fields and add their own.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote page that offers the delivery options; the location pages share its fields.
 */
public class StoreRemoteDeliverySelection {
    public String title;
    public String detail;
    public String imageOriginal;
    public List<StoreRemoteDeliveryOption> options = new ArrayList<>();

    public static StoreRemoteDeliverySelection parseJson(JSONObject json) throws JSONException {
        return parseJson(json, new StoreRemoteDeliverySelection());
    }

    static <T extends StoreRemoteDeliverySelection> T parseJson(JSONObject json, T page) throws JSONException {
        page.title = json.optString("title");
        page.detail = json.optString("detail");
        // Unlike the other texts, a missing image becomes null, not an empty string, so callers
        // can test for null to skip it.
        page.imageOriginal = json.optString("image_original", null);
        page.options = StoreRemoteDeliveryOption.parseJsonList(json.optJSONArray("options"));
        return page;
    }
}

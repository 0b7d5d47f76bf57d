/*
 * Parses the delivery-option array of a remote store page into a list, keeping each option's id
 * and its display texts.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way of getting a store order to the guest, such as in-room, poolside or pickup.
 */
public class StoreRemoteDeliveryOption {
    public String id;
    public String label;
    public String detail;
    public String hint;
    public String instruction;

    public static List<StoreRemoteDeliveryOption> parseJsonList(JSONArray array) throws JSONException {
        List<StoreRemoteDeliveryOption> options = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            StoreRemoteDeliveryOption option = new StoreRemoteDeliveryOption();
            // id is required: a missing one throws to the caller, so no partial list comes back.
            // The other texts default to empty strings.
            option.id = json.getString("id");
            option.label = json.optString("label");
            option.detail = json.optString("detail");
            option.hint = json.optString("hint");
            option.instruction = json.optString("instruction");
            options.add(option);
        }
        return options;
    }
}

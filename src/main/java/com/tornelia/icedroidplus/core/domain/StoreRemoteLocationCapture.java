/*
 * Parses the location entry page: the shared page fields through the inherited generic parse, then
 * its help, cancel and save actions.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote page where the guest says where to deliver the order.
 */
public class StoreRemoteLocationCapture extends StoreRemoteDeliverySelection {
    public String helpAction;
    public String cancelAction;
    public String saveAction;

    public static StoreRemoteLocationCapture parseJson(JSONObject json) throws JSONException {
        StoreRemoteLocationCapture page = parseJson(json, new StoreRemoteLocationCapture());
        // Missing actions become empty strings.
        page.helpAction = json.optString("help_action");
        page.cancelAction = json.optString("cancel_action");
        page.saveAction = json.optString("save_action");
        return page;
    }
}

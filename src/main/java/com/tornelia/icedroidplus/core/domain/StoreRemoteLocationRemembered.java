/*
 * Parses the remembered-location page with the inherited page parse alone. It has the same fields
 * as the delivery selection page.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote page that offers the delivery location the guest gave before.
 */
public class StoreRemoteLocationRemembered extends StoreRemoteDeliverySelection {

    public static StoreRemoteLocationRemembered parseJson(JSONObject json) throws JSONException {
        return parseJson(json, new StoreRemoteLocationRemembered());
    }
}

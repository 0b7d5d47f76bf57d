/*
 * Turns a JSON array of mobile carriers into a list, each carrier an identifier and a name.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A mobile carrier through which the hotel can text the guest.
 */
public class SMSProvider {
    public static final String TAG = "SMSProvider";

    public String id;
    public String name;

    public static List<SMSProvider> parseJsonList(String json) {
        List<SMSProvider> list = new ArrayList<>();
        try {
            // Text that is not a JSON array is logged and gives an empty list. A bad element part
            // way keeps the carriers before it.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SMSProvider provider = new SMSProvider();
                // Missing keys become empty strings.
                provider.id = o.optString("ProviderId");
                provider.name = o.optString("ProviderName");
                list.add(provider);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return list;
    }
}

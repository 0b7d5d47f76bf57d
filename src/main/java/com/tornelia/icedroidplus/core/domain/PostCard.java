/*
 * Turns a JSON array of postcard pictures into a list, keeping a small and a large image address
 * for each.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture the guest can send as an e-postcard.
 */
public class PostCard {
    public static final String TAG = "PostCard";

    public String smallImageUrl;
    public String largeImageUrl;

    public static List<PostCard> parseJsonList(String json) {
        List<PostCard> list = new ArrayList<>();
        try {
            // Text that is not a JSON array is logged and gives an empty list. A bad element part
            // way stops the loop and keeps the cards before it.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PostCard card = new PostCard();
                // A missing key gives an empty string, not null.
                card.smallImageUrl = o.optString("SmallImageUrl");
                card.largeImageUrl = o.optString("LargeImageUrl");
                list.add(card);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return list;
    }
}

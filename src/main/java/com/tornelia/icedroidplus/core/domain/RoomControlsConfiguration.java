/*
 * Parses the gateway's room-controls JSON into the room number and its pages, each page holding
 * the controls that RoomControlsControl parses. Every parse error goes to the caller, so the
 * caller gets either a whole configuration or none.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room-controls layout that the gateway sends: the room and its pages of controls.
 */
public class RoomControlsConfiguration {
    public String roomNumber;
    public List<View> views = new ArrayList<>();

    /**
     * One page of controls.
     */
    public static class View {
        public int id;
        public String name;
        public List<RoomControlsControl> controls = new ArrayList<>();
    }

    public static RoomControlsConfiguration parseJsonObject(Context context, JSONObject json) throws JSONException {
        RoomControlsConfiguration configuration = new RoomControlsConfiguration();
        // roomNumber, views, and each view's id and controls are required and throw when missing.
        // Only a view's name may be absent, and it then becomes an empty string.
        configuration.roomNumber = json.getString("roomNumber");
        JSONArray views = json.getJSONArray("views");
        for (int i = 0; i < views.length(); i++) {
            JSONObject viewJson = views.getJSONObject(i);
            View view = new View();
            view.id = viewJson.getInt("id");
            view.name = viewJson.optString("name");
            JSONArray controls = viewJson.getJSONArray("controls");
            for (int j = 0; j < controls.length(); j++) {
                // Controls keep their JSON order within the page, and pages keep theirs.
                view.controls.add(RoomControlsControl.parseJsonObject(controls.getJSONObject(j)));
            }
            configuration.views.add(view);
        }
        return configuration;
    }
}

/*
 * Parses one control of a page: its id, its type, its position and size in landscape and in
 * portrait, and the extras that some types carry. The extras stay null unless the JSON has them,
 * so code that reads switchExtra or thermExtra must check for null first.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One control of a room-controls page (label, button, switch or thermostat) with its place on the
 * grid in each orientation.
 */
public class RoomControlsControl {
    public String id;
    public String type;
    public String label;
    public int landX, landY, landWidth, landHeight;
    public int portX, portY, portWidth, portHeight;
    public SwitchExtra switchExtra;
    public RoomControlsThermExtra thermExtra;

    /**
     * The texts a switch shows when on and when off.
     */
    public static class SwitchExtra {
        public String ControlTextOn;
        public String ControlTextOff;
    }

    public static RoomControlsControl parseJsonObject(JSONObject json) throws JSONException {
        RoomControlsControl control = new RoomControlsControl();
        control.id = json.getString("id");
        control.type = json.getString("type");
        control.label = json.optString("label");
        // All eight grid values are required. A missing one or a non-number throws, and the whole
        // configuration parse fails with it.
        control.landX = json.getInt("landX");
        control.landY = json.getInt("landY");
        control.landWidth = json.getInt("landWidth");
        control.landHeight = json.getInt("landHeight");
        control.portX = json.getInt("portX");
        control.portY = json.getInt("portY");
        control.portWidth = json.getInt("portWidth");
        control.portHeight = json.getInt("portHeight");
        JSONObject switchJson = json.optJSONObject("switchExtra");
        // When switchExtra is present, both of its texts are required. The thermostat part is
        // handed to RoomControlsThermExtra.parseJsonObject.
        if (switchJson != null) {
            control.switchExtra = new SwitchExtra();
            control.switchExtra.ControlTextOn = switchJson.getString("ControlTextOn");
            control.switchExtra.ControlTextOff = switchJson.getString("ControlTextOff");
        }
        JSONObject thermJson = json.optJSONObject("thermExtra");
        if (thermJson != null) {
            control.thermExtra = RoomControlsThermExtra.parseJsonObject(thermJson);
        }
        return control;
    }
}

/*
 * Holds an airline's codes and name read from JSON. It is Serializable so that FlightHistoryInfo
 * can store it in a Parcel through writeValue.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightHistoryAirlineInfo implements Serializable{
	
	public static final String TAG = "FlightHistoryAirlineInfo";

    public String airlineCode;
    public String IATACode;
    public String ICAOCode;
    public String name;
        
    /**
     * Malformed text is logged and an object with every field null is returned, so callers never
     * get null.
     */
    public static FlightHistoryAirlineInfo parseJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            return parseJson(jsonObject);
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return new FlightHistoryAirlineInfo();
    }
    
    public static FlightHistoryAirlineInfo parseJson(JSONObject jsonObject){

        FlightHistoryAirlineInfo flightHistoryAirlineInfo = new FlightHistoryAirlineInfo();

        try {
        	// The first missing key stops the reads, leaving that field and all later ones null.
        	flightHistoryAirlineInfo.airlineCode = jsonObject.getString("AirlineCode");
        	flightHistoryAirlineInfo.IATACode = jsonObject.getString("IATACode");
        	flightHistoryAirlineInfo.ICAOCode = jsonObject.getString("ICAOCode");
        	flightHistoryAirlineInfo.name = jsonObject.getString("Name");
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return flightHistoryAirlineInfo;
    }

}

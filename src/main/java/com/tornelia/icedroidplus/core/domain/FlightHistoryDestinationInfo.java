/*
 * Holds a destination airport's codes, name and place, read from JSON into eight strings. The
 * String parse builds a JSONObject and hands it to the JSONObject parse. Both log JSON errors
 * instead of throwing and always return an object. It is Serializable so that FlightHistoryInfo
 * can carry it in a Parcel.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightHistoryDestinationInfo implements Serializable{
	
	public static final String TAG = "FlightHistoryDestinationInfo";

	 public String airportCode;
	 public String FAACode;
	 public String IATACode;
	 public String ICAOCode;
	 public String name;
	 public String city;
	 public String state;
	 public String country;
        
    /**
     * On malformed text the returned object has every field null.
     */
    public static FlightHistoryDestinationInfo parseJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            return parseJson(jsonObject);
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return new FlightHistoryDestinationInfo();
    }
    
    public static FlightHistoryDestinationInfo parseJson(JSONObject jsonObject){

        FlightHistoryDestinationInfo flightHistoryDestinationInfo = new FlightHistoryDestinationInfo();

        try {
        	// Keys are read in order and the first missing one ends the reads. For example, a
        	// missing "City" leaves city, state and country null, while the first five fields keep
        	// their values.
        	flightHistoryDestinationInfo.airportCode = jsonObject.getString("AirportCode");
        	flightHistoryDestinationInfo.FAACode = jsonObject.getString("FAACode");
        	flightHistoryDestinationInfo.IATACode = jsonObject.getString("IATACode");
        	flightHistoryDestinationInfo.ICAOCode = jsonObject.getString("ICAOCode");
        	flightHistoryDestinationInfo.name = jsonObject.getString("Name");
        	flightHistoryDestinationInfo.city = jsonObject.getString("City");
        	flightHistoryDestinationInfo.state = jsonObject.getString("State");
        	flightHistoryDestinationInfo.country = jsonObject.getString("Country");
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return flightHistoryDestinationInfo;
    }
    
}

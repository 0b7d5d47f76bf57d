package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can be written as a value inside FlightHistoryInfo's parcel.
 */
public class FlightHistoryOriginInfo implements Serializable{
	
	public static final String TAG = "FlightHistoryOriginInfo";

	 public String airportCode;
	 public String FAACode;
	 public String IATACode;
	 public String ICAOCode;
	 public String name;
	 public String city;
	 public String state;
	 public String country;
        
    /**
     * Never returns null; text that is not a JSON object gives an object with every field null.
     */
    public static FlightHistoryOriginInfo parseJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            return parseJson(jsonObject);
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return new FlightHistoryOriginInfo();
    }
    
    /**
     * Fields fill in order; a missing key leaves it and the rest null, earlier ones kept.
     */
    public static FlightHistoryOriginInfo parseJson(JSONObject jsonObject){

        FlightHistoryOriginInfo flightHistoryOriginInfo = new FlightHistoryOriginInfo();

        try {
        	flightHistoryOriginInfo.airportCode = jsonObject.getString("AirportCode");
        	flightHistoryOriginInfo.FAACode = jsonObject.getString("FAACode");
        	flightHistoryOriginInfo.IATACode = jsonObject.getString("IATACode");
        	flightHistoryOriginInfo.ICAOCode = jsonObject.getString("ICAOCode");
        	flightHistoryOriginInfo.name = jsonObject.getString("Name");
        	flightHistoryOriginInfo.city = jsonObject.getString("City");
        	flightHistoryOriginInfo.state = jsonObject.getString("State");
        	flightHistoryOriginInfo.country = jsonObject.getString("Country");
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return flightHistoryOriginInfo;
    }

}

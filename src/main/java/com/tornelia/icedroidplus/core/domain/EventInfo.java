/*
 * Turns JSON text describing scheduled events into EventInfo objects whose thirteen fields are all
 * kept as raw strings. parseJsonList walks a JSON array and hands each element, as text, to
 * parseJson. Neither method throws: JSON errors are logged and whatever was built so far is
 * returned.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo {
	
	public static final String TAG = "EventInfo";

    public String title;
    public String subTitle;
    public String company;
    public String companyImage;
    public String eventFunction;
    public String eventLocation;
    public String eventDate;
    public String startHour;
    public String startMinute;
    public String startAMPM;
    public String endHour;
    public String endMinute;
    public String endAMPM;

    /**
     * A malformed array yields an empty list, and an element that cannot be read ends the loop,
     * keeping the entries added before it. An element with missing keys is still added, because
     * parseJson catches its own errors.
     */
    public static List<EventInfo> parseJsonList(String json){
        List<EventInfo> list = new ArrayList<EventInfo>();

        try{
            JSONArray arr = new JSONArray(json);

            for(int i = 0; i < arr.length(); i++){
                list.add(EventInfo.parseJson(arr.getString(i)));
            }

        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failure", e);
        }

        return list;
    }

    public static EventInfo parseJson(String json){
        EventInfo eventinfo = new EventInfo();

        try {
            JSONObject o = new JSONObject(json);

            // Keys are read in this order and getString throws on the first missing one. For
            // example, a missing "Company" leaves company and every later field null, while title
            // and subTitle keep their values.
            eventinfo.title = o.getString("Title");
            eventinfo.subTitle = o.getString("SubTitle");
            eventinfo.company = o.getString("Company");
            eventinfo.companyImage = o.getString("CompanyImage");
            eventinfo.eventFunction = o.getString("EventFunction");
            eventinfo.eventLocation = o.getString("EventLocation");
            eventinfo.eventDate = o.getString("EventDate");
            eventinfo.startHour = o.getString("StartHour");
            eventinfo.startMinute = o.getString("StartMinute");
            eventinfo.startAMPM = o.getString("StartAMPM");
            eventinfo.endHour = o.getString("EndHour");
            eventinfo.endMinute = o.getString("EndMinute");
            eventinfo.endAMPM = o.getString("EndAMPM");

        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failure", e);
        }

        return eventinfo;
    }

}

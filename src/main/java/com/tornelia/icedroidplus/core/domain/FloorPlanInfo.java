/*
 * Builds floor plan entries from a JSON array of objects. Each entry has a name, titles, a
 * description, a detail image and five image sizes, all kept as strings. Parsing never throws;
 * JSON errors are logged and whatever was built so far is returned.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanInfo {
	
	public static final String TAG = "FloorPlanInfo";

	public String title;
    public String subTitle;
    public String name;
    public String description;
    public String image;
    public String imageOriginal;
    public String imageXLarge;
    public String imageLarge;
    public String imageMedium;
    public String imageSmall;

    /**
     * A malformed array gives an empty list. An element that is not a JSON object ends the loop,
     * keeping the entries read before it.
     */
    public static List<FloorPlanInfo> parseJsonList(String json){
        List<FloorPlanInfo> list = new ArrayList<FloorPlanInfo>();

        try{

            JSONArray a = new JSONArray(json);

            for(int i = 0; i < a.length(); i++)
                list.add(FloorPlanInfo.parseJson(a.getJSONObject(i)));
        }catch(JSONException e){
        	IceLogger.e(TAG, "Parsing failure", e);
        }

        return list;
    }

    public static FloorPlanInfo parseJson(JSONObject json){
        FloorPlanInfo fpi = new FloorPlanInfo();

        try {
            // Here the JSON keys differ from the field names. Keys are read in this order, so the
            // first missing one leaves its field and all later fields null. For example, a missing
            // "Images" object leaves the five image fields null but keeps the first five.
            fpi.name = json.getString("FloorPlanName");
            fpi.title = json.getString("MainTitle");
            fpi.subTitle = json.getString("SubTitle");
            fpi.description = json.getString("PlanDescription");
            fpi.image = json.getString("DetailImage");
            fpi.imageOriginal = json.getJSONObject("Images").getString("original");
            fpi.imageXLarge = json.getJSONObject("Images").getString("x_large");
            fpi.imageLarge = json.getJSONObject("Images").getString("large");
            fpi.imageMedium = json.getJSONObject("Images").getString("medium");
            fpi.imageSmall = json.getJSONObject("Images").getString("small");
        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failure", e);
        }

        return fpi;
    }
}

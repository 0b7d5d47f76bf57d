/*
 * Holds one map destination (name, address, two coordinate strings, a China-mapping flag and its
 * direction items), parsed from JSON and passed between Android components as a Parcelable.
 * Parsing fills the fields from JSON, the Parcel constructor and writeToParcel move them across
 * component boundaries, and findDirectionItemInfoFromMarker looks up one item by its marker text.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDirectionInfo implements Parcelable{
    public static final String LOCATION_NAME = "LocationName";
    public static final String ADDRESS = "Address";
    public static final String CITY = "City";
    public static final String ZIP = "Zip";
    public static final String COORDINATES = "Coordinates";
    public static final String COORDINATESGCJ02  = "CoordinatesGCJ02";
    public static final String DIRECTION_ITEMS = "DirectionItems";
    public static final String OPTIMIZE_FOR_CHINA = "OptimizeForMappingInChina";

    public String locationName;
    public String address;
    public String city;
    public String zip;
    public String coordinates;
    public String coordinatesGCJ02;
    public List<DirectionItemInfo> directionItems;
    public boolean optimizeForChina;

    public MapDirectionInfo() {

    }

    /**
     * Returns the first item whose directionTo and directionLocation both equal the marker
     * strings, or null when there is no match or no list. An item with a null directionTo or
     * directionLocation throws a NullPointerException.
     */
    public DirectionItemInfo findDirectionItemInfoFromMarker(String markerItem,String markerLocation){
        List<DirectionItemInfo> directionItems = this.directionItems;
        if(directionItems != null){
            for (DirectionItemInfo item: directionItems) {
                if(item.directionTo.equals(markerItem) && item.directionLocation.equals(markerLocation)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * LocationName, Address, City and Zip are required; the coordinates default to empty strings
     * and the flag to false. On failure the fields already set are kept, directionItems becomes an
     * empty list, and an object is always returned.
     */
    public static MapDirectionInfo parseJson(String jsonString){
        MapDirectionInfo mapDirectionInfo = new MapDirectionInfo();
        try{
            JSONObject json = new JSONObject(jsonString);
            mapDirectionInfo.locationName = json.getString(LOCATION_NAME);
            mapDirectionInfo.address = json.getString(ADDRESS);
            mapDirectionInfo.city = json.getString(CITY);
            mapDirectionInfo.zip = json.getString(ZIP);
            mapDirectionInfo.coordinates = json.optString(COORDINATES);
            mapDirectionInfo.coordinatesGCJ02 = json.optString(COORDINATESGCJ02);
            mapDirectionInfo.optimizeForChina= json.optBoolean(OPTIMIZE_FOR_CHINA);
            mapDirectionInfo.directionItems = DirectionItemInfo.parseJson(json.optJSONArray(DIRECTION_ITEMS));
        }
        catch(JSONException e){
            IceLogger.e("MapDirectionInfo", "Parsing failure", e);
            mapDirectionInfo.directionItems = new ArrayList<>();
        }
        return mapDirectionInfo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one must be
     * mirrored in the other, or later fields read the wrong data.
     */
    public MapDirectionInfo(Parcel in) {
        locationName = in.readString();
        address = in.readString();
        city = in.readString();
        zip = in.readString();
        coordinates = in.readString();
        coordinatesGCJ02 = in.readString();
        directionItems = in.createTypedArrayList(DirectionItemInfo.CREATOR);
        optimizeForChina = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(zip);
        dest.writeString(coordinates);
        dest.writeString(coordinatesGCJ02);
        dest.writeTypedList(directionItems);
        // The boolean is stored as one byte, 1 or 0, and read back as "not 0".
        dest.writeByte((byte) (optimizeForChina ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MapDirectionInfo createFromParcel(Parcel in) {
            return new MapDirectionInfo(in);
        }

        @Override
        public MapDirectionInfo[] newArray(int size) {
            return new MapDirectionInfo[size];
        }
    };

    /**
     * Joins the address, city and zip with single spaces; a null field appears as the text "null".
     */
    public String getFullAddress() {
        return address + " " + city + " " + zip;
    }
}

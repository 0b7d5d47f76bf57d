/*
 * Holds one flight's record as strings plus nested airline, origin and destination objects.
 * Records are built from a JSON array and passed between Android components as a Parcelable.
 * parseJson reads the flat keys of each element and hands the three nested objects to their own
 * parsers. writeToParcel and the Parcel constructor must stay in step: both handle the flag as an
 * int, then twenty-two strings in the same order, then the nested objects as values.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightHistoryInfo implements Parcelable {
	
	public static final String TAG = "FlightHistoryInfo";

    /**
     * parseJson never sets this, so parsed records keep false; the flag is only carried across a
     * Parcel.
     */
    public boolean isDummy = false;

    public String departureAirportTimeZoneOffset;
    public String arrivalAirportTimeZoneOffset;
    public String arrivalDate;
    public String arrivalTerminal;
    public String creatorCode;
    public String departureDate;
    public String departureTerminal;
    public String estimatedRunwayArrivalDate;
    public String estimatedRunwayDepartureDate;
    public String flightHistoryId;
    public String flightNumber;
    public String publishedArrivalDate;
    public String publishedDepartureDate;
    public String scheduledAirTime;
    public String scheduledAircraftType;
    public String scheduledBlockTime;
    public String scheduledGateArrivalDate;
    public String scheduledGateDepartureDate;
    public String scheduledRunwayArrivalDate;
    public String scheduledRunwayDepartureDate;
    public String status;
    public String statusCode;
    public FlightHistoryAirlineInfo airlineinfo;
    public FlightHistoryOriginInfo origininfo;
    public FlightHistoryDestinationInfo destinationinfo;

    /**
     * A malformed array gives an empty list. Inside the loop, any JSONException, such as a missing
     * flat key or a missing or null "airlineinfo", aborts the whole loop. The element being built
     * is dropped, and only elements already added are returned.
     */
    public static List<FlightHistoryInfo> parseJson(String json){
        List<FlightHistoryInfo> list = new ArrayList<FlightHistoryInfo>();

        try {
            JSONArray arr = new JSONArray(json);

            for(int i = 0; i < arr.length(); i++){

                // Each element must be a JSON object; a string or number here throws and ends the
                // loop.
                JSONObject o = arr.getJSONObject(i);
                FlightHistoryInfo flightHistoryInfo = new FlightHistoryInfo();

                flightHistoryInfo.departureAirportTimeZoneOffset = o.getString("DepartureAirportTimeZoneOffset");
                flightHistoryInfo.arrivalAirportTimeZoneOffset = o.getString("ArrivalAirportTimeZoneOffset");
                flightHistoryInfo.arrivalDate = o.getString("ArrivalDate");
                flightHistoryInfo.arrivalTerminal = o.getString("ArrivalTerminal");
                flightHistoryInfo.creatorCode = o.getString("CreatorCode");
                flightHistoryInfo.departureDate = o.getString("DepartureDate");
                flightHistoryInfo.departureTerminal = o.getString("DepartureTerminal");
                flightHistoryInfo.estimatedRunwayArrivalDate = o.getString("EstimatedRunwayArrivalDate");
                flightHistoryInfo.estimatedRunwayDepartureDate = o.getString("EstimatedRunwayDepartureDate");
                flightHistoryInfo.flightHistoryId = o.getString("FlightHistoryId");
                flightHistoryInfo.flightNumber = o.getString("FlightNumber");
                flightHistoryInfo.publishedArrivalDate = o.getString("PublishedArrivalDate");
                flightHistoryInfo.publishedDepartureDate = o.getString("PublishedDepartureDate");
                flightHistoryInfo.scheduledAirTime = o.getString("ScheduledAirTime");
                flightHistoryInfo.scheduledAircraftType = o.getString("ScheduledAircraftType");
                flightHistoryInfo.scheduledBlockTime = o.getString("ScheduledBlockTime");
                flightHistoryInfo.scheduledGateArrivalDate = o.getString("ScheduledGateArrivalDate");
                flightHistoryInfo.scheduledGateDepartureDate = o.getString("ScheduledGateDepartureDate");
                flightHistoryInfo.scheduledRunwayArrivalDate = o.getString("ScheduledRunwayArrivalDate");
                flightHistoryInfo.scheduledRunwayDepartureDate = o.getString("ScheduledRunwayDepartureDate");
                flightHistoryInfo.status = o.getString("Status");
                flightHistoryInfo.statusCode = o.getString("StatusCode");

                // Unlike the flat keys, these nested keys are lowercase. The nested parsers catch
                // their own errors, so missing fields inside these objects leave nulls without
                // dropping the record.
                flightHistoryInfo.airlineinfo = FlightHistoryAirlineInfo.parseJson(o.getJSONObject("airlineinfo"));
                flightHistoryInfo.origininfo = FlightHistoryOriginInfo.parseJson(o.getJSONObject("origininfo"));
                flightHistoryInfo.destinationinfo = FlightHistoryDestinationInfo.parseJson(o.getJSONObject("destinationinfo"));

                list.add(flightHistoryInfo);
            }

        } catch (JSONException e) {
        	IceLogger.e(TAG, "Parsing failed", e);
        }

        return list;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        public FlightHistoryInfo createFromParcel(Parcel p) {
            return new FlightHistoryInfo(p);
        }

        public FlightHistoryInfo[] newArray(int newSize) {
            return new FlightHistoryInfo[newSize];
        }
    };

    /**
     * parseJson needs this, because declaring the Parcel constructor removes the implicit
     * no-argument one.
     */
    public FlightHistoryInfo() {

    }

    /**
     * Reads must match writeToParcel exactly in order and type. A field added to one method but
     * not the other shifts every later read and corrupts the object.
     */
    public FlightHistoryInfo(Parcel p) {
        // The flag arrives as an int, 1 for true and 0 for false, because writeToParcel uses
        // writeInt.
        isDummy = p.readInt() == 1;
        departureAirportTimeZoneOffset = p.readString();
        arrivalAirportTimeZoneOffset = p.readString();
        arrivalDate = p.readString();
        arrivalTerminal= p.readString();
        creatorCode = p.readString();
        departureDate = p.readString();
        departureTerminal= p.readString();
        estimatedRunwayArrivalDate = p.readString();
        estimatedRunwayDepartureDate = p.readString();
        flightHistoryId = p.readString();
        flightNumber = p.readString();
        publishedArrivalDate = p.readString();
        publishedDepartureDate = p.readString();
        scheduledAirTime= p.readString();
        scheduledAircraftType = p.readString();
        scheduledBlockTime = p.readString();
        scheduledGateArrivalDate = p.readString();
        scheduledGateDepartureDate = p.readString();
        scheduledRunwayArrivalDate = p.readString();
        scheduledRunwayDepartureDate = p.readString();
        status = p.readString();
        statusCode = p.readString();
        // readValue restores the nested objects that writeToParcel stored with writeValue. A
        // nested object written as null reads back as null.
        airlineinfo = (FlightHistoryAirlineInfo)p.readValue(FlightHistoryAirlineInfo.class.getClassLoader());
        origininfo = (FlightHistoryOriginInfo)p.readValue(FlightHistoryOriginInfo.class.getClassLoader());
        destinationinfo = (FlightHistoryDestinationInfo)p.readValue(FlightHistoryDestinationInfo.class.getClassLoader());
        
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        // This order defines the parcel layout read by the Parcel constructor: the flag, the
        // twenty-two strings in declaration order, then the airline, origin and destination
        // objects.
        p.writeInt(isDummy ? 1 : 0);
        p.writeString(departureAirportTimeZoneOffset);
        p.writeString(arrivalAirportTimeZoneOffset);
        p.writeString(arrivalDate);
        p.writeString(arrivalTerminal);
        p.writeString(creatorCode);
        p.writeString(departureDate);
        p.writeString(departureTerminal);
        p.writeString(estimatedRunwayArrivalDate);
        p.writeString(estimatedRunwayDepartureDate);
        p.writeString(flightHistoryId);
        p.writeString(flightNumber);
        p.writeString(publishedArrivalDate);
        p.writeString(publishedDepartureDate);
        p.writeString(scheduledAirTime);
        p.writeString(scheduledAircraftType);
        p.writeString(scheduledBlockTime);
        p.writeString(scheduledGateArrivalDate);
        p.writeString(scheduledGateDepartureDate);
        p.writeString(scheduledRunwayArrivalDate);
        p.writeString(scheduledRunwayDepartureDate);
        p.writeString(status);
        p.writeString(statusCode);
        p.writeValue(airlineinfo);
        p.writeValue(origininfo);
        p.writeValue(destinationinfo);
    }

}

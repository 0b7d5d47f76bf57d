/*
 * Parses the in-room store's remote page settings into four page objects, one nested JSON object
 * per page under the "pages" key. Each page is handed to its own class's parseJson. A missing key
 * stops the rest, so pages read before it are kept and later ones stay at their constructor
 * values.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds data for remote pages.
 */
public class StoreRemotePages {
    public final static String TAG = "StoreRemotePages";
    public final static String LANGUAGE_ID = "LanguageId";
    public final static String ID = "Id";
    public final static String PAGES = "pages";
    public final static String DELIVERY_SELECTION = "delivery_selection";
    public final static String POOLSIDE_LOCATION_CAPTURE = "poolside_location_capture";
    public final static String POOLSIDE_LOCATION_CAPTURE_HELP = "poolside_location_capture_help";
    public final static String POOLSIDE_LOCATION_REMEMBERED = "poolside_location_remembered";

    public StoreRemoteDeliverySelection deliverySelection;
    public StoreRemoteLocationCapture locationCapture;
    public StoreRemoteLocationRemembered locationRemembered;
    public StoreRemoteLocationCaptureHelp locationCaptureHelp;

    public StoreRemotePages() {
        // Only the delivery selection gets a default, so it is non-null even when parsing fails
        // before reaching it; the three location pages stay null in that case.
        this.deliverySelection = new StoreRemoteDeliverySelection();
    }

    /**
     * Takes in a JSON string and parses the remote pages object for the in-room store.
     *
     * @param data The JSON string to parse.
     * @return The parsed remote pages object.
     */
    public static StoreRemotePages parseJson(String data) {
        StoreRemotePages pages = new StoreRemotePages();

        try {
            JSONObject object = new JSONObject(data);
            JSONObject pageList = object.getJSONObject(PAGES);

            // Order matters on failure: if delivery_selection is missing, none of the four pages
            // are assigned.
            pages.deliverySelection = StoreRemoteDeliverySelection
                    .parseJson(pageList.getJSONObject(DELIVERY_SELECTION));

            pages.locationCapture = StoreRemoteLocationCapture
                    .parseJson(pageList.getJSONObject(POOLSIDE_LOCATION_CAPTURE));

            pages.locationRemembered = StoreRemoteLocationRemembered
                    .parseJson(pageList.getJSONObject(POOLSIDE_LOCATION_REMEMBERED));

            pages.locationCaptureHelp = StoreRemoteLocationCaptureHelp
                    .parseJson(pageList.getJSONObject(POOLSIDE_LOCATION_CAPTURE_HELP));
        } catch (JSONException e) {
            // The partly filled object is still returned, never null.
            IceLogger.e(TAG, "Parsing failed", e);
        }

        return pages;
    }
}

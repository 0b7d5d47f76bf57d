/*
 * Turns a JSON array of home-screen images into a list sorted by display order, keeping one URL
 * per size variant for each image. The string overload parses the text and hands the array to the
 * array overload, which builds one object per element and then sorts them.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeImageInfo {
    public static final String TAG = "HomeImageInfo";

    // Attributes
    public String ImageName;
    public String FileName;
    public int ImageOrder;
    public String ImageFile;
    public String ImageOriginal;
    public String ImageXLarge;
    public String ImageLarge;
    public String ImageMedium;
    public String ImageSmall;

    /**
     * Returns an empty list on any failure, including a bad element partway through. The
     * assignment from the array overload never happens if it throws, so images parsed before the
     * failure are not kept.
     */
    public static List<HomeImageInfo> parseJson(String jsonString) {
        List<HomeImageInfo> imageInfoList = new ArrayList<>(0);
        try {
            JSONArray json = new JSONArray(jsonString);
            imageInfoList = parseJson(json);
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return imageInfoList;
    }

    /**
     * Every element must have ImageName, FileName, ImageOrder, ImageFile and an Images object
     * holding original, x_large, large, medium and small. If any of these is missing, a
     * JSONException is thrown to the caller.
     */
    public static List<HomeImageInfo> parseJson(JSONArray json) throws JSONException {
        List<HomeImageInfo> imageInfoList = new ArrayList<>(json.length());

        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            HomeImageInfo imageInfo = new HomeImageInfo();
            imageInfo.ImageName = jsonObj.getString("ImageName");
            imageInfo.FileName = jsonObj.getString("FileName");
            imageInfo.ImageOrder = jsonObj.getInt("ImageOrder");
            imageInfo.ImageFile = jsonObj.getString("ImageFile");
            imageInfo.ImageOriginal = jsonObj.getJSONObject("Images").getString("original");
            imageInfo.ImageXLarge = jsonObj.getJSONObject("Images").getString("x_large");
            imageInfo.ImageLarge = jsonObj.getJSONObject("Images").getString("large");
            imageInfo.ImageMedium = jsonObj.getJSONObject("Images").getString("medium");
            imageInfo.ImageSmall = jsonObj.getJSONObject("Images").getString("small");
            imageInfoList.add(imageInfo);
        }

        // Sorts ascending by ImageOrder, for example orders 3, 1, 2 become 1, 2, 3.
        // Collections.sort is stable, so entries with equal orders keep their array order.
        Collections.sort(imageInfoList, (image1, image2) -> Integer.compare(image1.ImageOrder, image2.ImageOrder));

        return imageInfoList;
    }
}

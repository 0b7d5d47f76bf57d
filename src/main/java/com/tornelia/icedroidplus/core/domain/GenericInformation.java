/*
 * Parses one information section from JSON text. A section has a required type, title and name, an
 * optional section image, optional background images in four sizes, and a list of subsections,
 * each parsed by GenericSubSection from its own text. The static constants are the JSON keys read.
 * Errors are logged, not thrown.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericInformation {
	
	public static final String TAG = "GenericInformation";

    public static final String TYPE = "__type";
    public static final String SECTION_TITLE = "SectionTitle";
    public static final String SECTION_NAME = "SectionName";
    public static final String BACKGROUND_IMAGE_COLLECTION = "BackgroundImages";
    public static final String BACKGROUND_IMAGE_XLARGE = "x_large";
    public static final String BACKGROUND_IMAGE_LARGE = "large";
    public static final String BACKGROUND_IMAGE_MEDIUM = "medium";
    public static final String BACKGROUND_IMAGE_SMALL = "small";
    public static final String SECTION_IMAGE = "SectionImage";
    public static final String SUBSECTION = "SubSections";

    /**
     * parseJson fills these public fields; any field not reached before a JSON error stays null.
     */
    public String Type;
    public String SectionTitle;
    public String SectionName;
    public String SectionImage;
    public String BackgroundImageXLarge;
    public String BackgroundImageLarge;
    public String BackgroundImageMedium;
    public String BackgroundImageSmall;
    public ArrayList<GenericSubSection>SubSections;

    /**
     * On a JSON error before the new object is made, null is returned. An error after leaves a
     * partly filled object.
     */
    public static GenericInformation parseJson(String json){
        GenericInformation info = null;

        try{
            JSONObject a = new JSONObject(json);

			info = new GenericInformation();
            info.Type = a.getString(TYPE);
            info.SectionTitle = a.getString(SECTION_TITLE);
            info.SectionName = a.getString(SECTION_NAME);
            
            //Background images, if present and not null
            info.SectionImage = a.optString(SECTION_IMAGE);
            // This block runs only when the key exists and is not JSON null. Once it runs, all
            // four sizes are required, and a missing one stops the parse, leaving the later sizes
            // and SubSections null.
            if (a.has(BACKGROUND_IMAGE_COLLECTION) && !a.isNull(BACKGROUND_IMAGE_COLLECTION)) {
            	JSONObject backgroundImagesArr = a.getJSONObject(BACKGROUND_IMAGE_COLLECTION);
                info.BackgroundImageXLarge = backgroundImagesArr.getString(BACKGROUND_IMAGE_XLARGE);
                info.BackgroundImageLarge = backgroundImagesArr.getString(BACKGROUND_IMAGE_LARGE);
                info.BackgroundImageMedium = backgroundImagesArr.getString(BACKGROUND_IMAGE_MEDIUM);
                info.BackgroundImageSmall = backgroundImagesArr.getString(BACKGROUND_IMAGE_SMALL);
            }
            
            
            // The SubSections key is required. Without it, the returned object keeps its header
            // fields but SubSections stays null.
            JSONArray SubSectionArr = a.getJSONArray(SUBSECTION);
            // The list is sized to the array length, so adding each subsection does not grow it.
            info.SubSections = new ArrayList<GenericSubSection>(SubSectionArr.length());
            
            // Each element is read as text and handed to GenericSubSection.parseJson. A read error
            // ends the loop, keeping the subsections already added.
            for(int i = 0;i< SubSectionArr.length();i++)
            	info.SubSections.add(GenericSubSection.parseJson(SubSectionArr.getString(i)));

        }catch(JSONException e){
        	IceLogger.e(TAG, "Parsing failure", e);
        }

        return info;
    }
}

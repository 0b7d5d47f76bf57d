/*
 * Parses a subsection description from a JSON string, including optional background image sizes
 * and a list of SectionItemDetail entries, and carries most of those values across Android
 * components as a Parcelable. Parsing stops at the first JSONException, which is logged, so the
 * result can be null or only partly filled. The Parcel constructor and writeToParcel share a fixed
 * field order.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericSubSection implements Parcelable {
	public static final String TYPE = "__type";

		public static final String TAG ="GenericSubSection" ;
		public static final String SECTION_TITLE = "SectionTitle";
		public static final String SECTION_NAME = "SectionName";
		public static final String SECTION_IMAGE = "SectionImage";
		public static final String SECTION_ID = "SectionId";
		public static final String SECTION_DESCRIPTION = "SectionDescription";
		public static final String LEAD_TIME = "LeadTime";
		public static final String BUTTON_CATEGORY = "ButtonCategory";
		public static final String BUTTON_TEXT  = "ButtonText";
		public static final String IF_ACTION = "IfAction";
		public static final String SECTION_ITEM_DETAILS = "SectionItemDetails";
		public static final String BACKGROUND_IMAGE_COLLECTION = "BackgroundImages";
		public static final String BACKGROUND_IMAGE = "BackgroundImage";
		public static final String BACKGROUND_IMAGE_ORIGINAL = "original";
		public static final String BACKGROUND_IMAGE_XLARGE = "x_large";
		public static final String BACKGROUND_IMAGE_LARGE = "large";
		public static final String BACKGROUND_IMAGE_MEDIUM = "medium";
		public static final String BACKGROUND_IMAGE_SMALL = "small";
	
		public String type ;
		public String sectionTitle ;
		public String sectionName ;
		public String sectionImage ;
		public String sectionId ;
		public String sectionDescription ;
	   public String leadTime ;
	public String buttonCatergory ;
	public String buttonText ;
	public  boolean ifAction;
	public String backgroundImageOriginal ;
	public String backgroundImageXLarge;
	public String backgroundImageLarge ;
	public String backgroundImageMedium ;
	public String backgroundImageSmall ;
	public ArrayList<SectionItemDetail> itemDetails;
		
		/**
		 * Returns null only when the string itself is not valid JSON, because the object is
		 * created after the JSONObject. After that, getString throws for any missing required key
		 * (__type, SectionTitle, SectionName, SectionId, SectionDescription, ButtonCategory,
		 * ButtonText, LeadTime). In that case the partly filled subsection is returned with the
		 * remaining fields unset.
		 */
		public static GenericSubSection parseJson(String jsonString)
		{
			GenericSubSection subSection = null;
			try {
				
			JSONObject json=new JSONObject(jsonString);
			subSection = new GenericSubSection();
			subSection.type = json.getString(TYPE);
			subSection.sectionTitle = json.getString(SECTION_TITLE);
			subSection.sectionName = json.getString(SECTION_NAME);
			subSection.sectionId = json.getString(SECTION_ID);
			subSection.sectionDescription = json.getString(SECTION_DESCRIPTION);
			// SectionImage is optional and becomes an empty string when absent.
			subSection.sectionImage = json.optString(SECTION_IMAGE);
			
			// A present, non-null BackgroundImages object must contain all five sizes; a missing
			// size throws and skips every later field.
			if(json.has(BACKGROUND_IMAGE_COLLECTION) && !json.isNull(BACKGROUND_IMAGE_COLLECTION))
			{
				JSONObject backgrounnImagesObject = json.getJSONObject(BACKGROUND_IMAGE_COLLECTION);
				subSection.backgroundImageXLarge = backgrounnImagesObject.getString(BACKGROUND_IMAGE_XLARGE);
				subSection.backgroundImageLarge = backgrounnImagesObject.getString(BACKGROUND_IMAGE_LARGE);
				subSection.backgroundImageMedium = backgrounnImagesObject.getString(BACKGROUND_IMAGE_MEDIUM);
				subSection.backgroundImageSmall = backgrounnImagesObject.getString(BACKGROUND_IMAGE_SMALL);
				subSection.backgroundImageOriginal = backgrounnImagesObject.getString(BACKGROUND_IMAGE_ORIGINAL);
			}
			subSection.buttonCatergory = json.getString(BUTTON_CATEGORY);
			subSection.buttonText = json.getString(BUTTON_TEXT);
			subSection.leadTime = json.getString(LEAD_TIME);
			// ifAction is true only when IfAction reads as the string "1". A numeric 1 also
			// converts to "1", while "true" or a missing key gives false.
			subSection.ifAction = "1".equals(json.optString(IF_ACTION));
			// isNull is true both for a missing key and for a JSON null, so in those cases
			// itemDetails stays null; a value that is not an array makes getJSONArray throw.
			if(!json.isNull(SECTION_ITEM_DETAILS))
			{
				JSONArray detailsArray = json.getJSONArray(SECTION_ITEM_DETAILS);
				// Each element must be a JSON object, or getJSONObject throws mid-loop and the
				// list keeps only the entries added so far.
				subSection.itemDetails = new ArrayList<SectionItemDetail>(detailsArray.length());
				for(int i = 0 ; i<detailsArray.length() ; i++)
				{
					subSection.itemDetails.add(SectionItemDetail.parseJson(detailsArray.getJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			IceLogger.w(TAG, "Parse failure", e);
		}
			return subSection;
		}

		public GenericSubSection() 
		{

		}
		/**
		 * Reads in the same order writeToParcel writes: thirteen strings, with buttonText before
		 * buttonCatergory, then ifAction as an int where 1 means true.
		 */
		public GenericSubSection(Parcel in) 
		{
			this.type = in.readString();
			this.sectionTitle = in.readString();
			this.sectionName = in.readString();
			this.sectionImage = in.readString();
			this.sectionId = in.readString();
			this.sectionDescription = in.readString();
			this.leadTime = in.readString();
			this.buttonText = in.readString();
			this.buttonCatergory = in.readString();
			this.backgroundImageXLarge = in.readString();
			this.backgroundImageLarge = in.readString();
			this.backgroundImageMedium = in.readString();
			this.backgroundImageSmall = in.readString();
			this.ifAction = (in.readInt() == 1);
		}

		@Override
		public int describeContents() 
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(this.type);
			dest.writeString(this.sectionTitle);
			dest.writeString(this.sectionName);
			dest.writeString(this.sectionImage);
			dest.writeString(this.sectionId);
			dest.writeString(this.sectionDescription);
			dest.writeString(this.leadTime);
			dest.writeString(this.buttonText);
			dest.writeString(this.buttonCatergory);
			dest.writeString(this.backgroundImageXLarge);
			dest.writeString(this.backgroundImageLarge);
			dest.writeString(this.backgroundImageMedium);
			dest.writeString(this.backgroundImageSmall);
			dest.writeInt(this.ifAction ? 1 : 0);
		}

		/**
		 * Used by Android to recreate instances from a Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
		{
			public GenericSubSection createFromParcel(Parcel in) 
			{
				return new GenericSubSection(in);
			}

			public GenericSubSection[] newArray(int size) 
			{
				return new GenericSubSection[size];
			}
		};
	}

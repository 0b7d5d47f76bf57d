/*
 * Models a menu entry read from JSON and passed between Android components as a Parcelable.
 * parseCommonAttributes copies the shared flags, PIN, section order and image URLs from a JSON
 * object into a given menu. It picks the carousel and checkerboard images by a fixed size
 * preference and falls back to the x_large image. The Parcel constructor and writeToParcel must
 * keep the same field order, and both equality and hashing rest on the id alone.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.json.JSONObject;

public class GenericMenu implements Parcelable {

	public static final String	TYPE							= "__type";

	private static final String	TAG								= "GenericMenu";

	public static final String	MENU_ID							= "MenuId";
	public static final String	MENU_NAME						= "MenuName";
	public static final String	MENU_TITLE						= "MenuTitle";
	public static final String	MENU_DESCRIPTION				= "MenuDescription";
	public static final String	MENU_LINK						= "Link";
	public static final String	MENU_VIDEO						= "Video";
	public static final String	MENU_VIDEO_ID					= "VideoId";
	public static final String	MENU_SYSTEMFUNCTION				= "SystemFunction";

	public static final String		MENU_IMAGES						= "Images";

	public static final String		MENU_IMAGE_ORIGINAL				= "original";
	public static final String		MENU_IMAGE_XLARGE				= "x_large";
	public static final String		MENU_IMAGE_LARGE				= "large";
	public static final String		MENU_IMAGE_MEDIUM				= "medium";
	public static final String		MENU_IMAGE_SMALL				= "small";

	// Image sizes in order of preference
	public static final String[]	MENU_IMAGE_CANDIDATES			= new String[] {
			MENU_IMAGE_XLARGE, MENU_IMAGE_LARGE, MENU_IMAGE_MEDIUM, MENU_IMAGE_SMALL, MENU_IMAGE_ORIGINAL };
	public static final String		MENU_PIN						= "PIN";
	public static final String		MENU_SECTION_ORDER				= "SectionOrder";

	public static final String		MENU_PREMIUM					= "IsPremiumContent";

	public static final String		MENU_OVERRIDE_ACCESS_CODE		= "OverrideAccessCode";

	public static final String		MENU_INCLUDE_CAROUSEL			= "IncludeInCarousel";
	public static final String		MENU_CAROUSEL_IMAGE				= "PortraitImages";

	public static final String		MENU_CHECKERBOARD_LAYOUT		= "IncludeInCheckerboard";
	public static final String		MENU_CHECKERBOARD_IMAGE			= "CheckerboardImages";
	public static final String		MENU_CHECKERBOARD_SUB_TITLE		= "CheckerboardSubTitle";

	// These are "fake" menu identifiers to use for accessing special configuration options from menus
	public static final String		INFO_MENU						= "Information Page";

	public String					type, id, name, title, description, background;
	public String					systemFunction, link, video;
	public String					imageOriginal, imageXLarge, imageLarge, imageMedium, imageSmall;
	public String					carouselImage, checkerboardSubTitle;
	public String					linksMenuId, pin, sectionOrder;
	public boolean					includeInCarousel, isCheckerboardLayout;
	public boolean					isPremium;
	public boolean					overrideAuthentication;
	public String					checkerboardImage, parentFunction;

	/**
	 * A missing PIN key becomes an empty string in parseCommonAttributes, so for such a menu this
	 * returns false.
	 */
	public boolean requiresPin()
	{
		return !Utility.isStringNullOrEmpty(pin);
	}

	/**
	 * Fills the shared attributes of an existing menu and returns that same object. Missing keys
	 * fall back to org.json defaults: empty strings for text and false for flags. Fields such as
	 * id, name, title, type and link are left untouched here. Any exception is logged, and the
	 * partly filled menu is still returned.
	 */
	protected static GenericMenu parseCommonAttributes(JSONObject o, GenericMenu menu) {
		try {
			menu.sectionOrder = o.optString(MENU_SECTION_ORDER);
			menu.isPremium = o.optBoolean(MENU_PREMIUM);
			menu.overrideAuthentication = o.optBoolean(MENU_OVERRIDE_ACCESS_CODE);
			menu.pin = o.optString(MENU_PIN);
			menu.includeInCarousel = o.optBoolean(MENU_INCLUDE_CAROUSEL);
			menu.isCheckerboardLayout = o.optBoolean(MENU_CHECKERBOARD_LAYOUT);
			menu.checkerboardSubTitle = o.optString(MENU_CHECKERBOARD_SUB_TITLE);
			JSONObject images = o.optJSONObject(MENU_IMAGES);
			// Without an Images object the five size fields keep their previous values, which are
			// null for a freshly constructed menu.
			if (images != null)
			{
				menu.imageOriginal = images.optString(MENU_IMAGE_ORIGINAL);
				menu.imageXLarge = images.optString(MENU_IMAGE_XLARGE);
				menu.imageLarge = images.optString(MENU_IMAGE_LARGE);
				menu.imageMedium = images.optString(MENU_IMAGE_MEDIUM);
				menu.imageSmall = images.optString(MENU_IMAGE_SMALL);
			}
			// The carousel image is the first non-empty size from PortraitImages, otherwise the
			// x_large image from Images. For example, PortraitImages {"large":"p.png"} gives
			// "p.png". If PortraitImages is absent the result is imageXLarge, which is null when
			// Images was missing and empty when Images had no x_large.
			menu.carouselImage = findSingleBestImage(o, MENU_CAROUSEL_IMAGE);
			if (TextUtils.isEmpty(menu.carouselImage))
			{
				menu.carouselImage = menu.imageXLarge;
			}
			// Same selection for the checkerboard image, drawn from CheckerboardImages with the
			// same fallback.
			menu.checkerboardImage = findSingleBestImage(o, MENU_CHECKERBOARD_IMAGE);
			if (TextUtils.isEmpty(menu.checkerboardImage))
			{
				menu.checkerboardImage = menu.imageXLarge;
			}
		} catch (Exception e) {
			IceLogger.e(TAG, "Failed to parse menu", e);
		}
		return menu;
	}

	/**
	 * Returns the first non-empty value in MENU_IMAGE_CANDIDATES order (x_large, large, medium,
	 * small, original) from the named sub-object. It returns null when that sub-object is absent
	 * or every size is empty. For {"small":"s.png","original":"o.png"} it returns "s.png", because
	 * small is checked before original.
	 */
	private static String findSingleBestImage(JSONObject json, String objectName)
	{
		JSONObject bestImagePool = json.optJSONObject(objectName);
		if (bestImagePool != null)
		{
			for (String imageType : MENU_IMAGE_CANDIDATES)
			{
				String image = bestImagePool.optString(imageType);
				if (!TextUtils.isEmpty(image))
				{
					return image;
				}
			}
		}
		return null;
	}

	public GenericMenu() {

	}

	/**
	 * Reads values in exactly the order writeToParcel writes them: sixteen strings, then booleans
	 * as ints (1 means true) mixed in with the carousel and checkerboard strings. A new field must
	 * go at the same position in both methods, or every later value is read into the wrong field.
	 */
	public GenericMenu(Parcel in) {
		this.type = in.readString();
		this.id = in.readString();
		this.name = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.background = in.readString();
		this.systemFunction = in.readString();
		this.link = in.readString();
		this.video = in.readString();
		this.imageOriginal = in.readString();
		this.imageXLarge = in.readString();
		this.imageLarge = in.readString();
		this.imageMedium = in.readString();
		this.imageSmall = in.readString();
		this.linksMenuId = in.readString();
		this.pin = in.readString();
		this.isPremium = (in.readInt() == 1);
		this.overrideAuthentication = (in.readInt() == 1);
		this.includeInCarousel = (in.readInt() == 1);
		this.carouselImage = in.readString();
		this.isCheckerboardLayout = (in.readInt() == 1);
		this.checkerboardImage = in.readString();
		this.checkerboardSubTitle = in.readString();
		this.sectionOrder = in.readString();
		this.parentFunction = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each boolean as 1 or 0, matching the == 1 test when reading back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.background);
		dest.writeString(this.systemFunction);
		dest.writeString(this.link);
		dest.writeString(this.video);
		dest.writeString(this.imageOriginal);
		dest.writeString(this.imageXLarge);
		dest.writeString(this.imageLarge);
		dest.writeString(this.imageMedium);
		dest.writeString(this.imageSmall);
		dest.writeString(this.linksMenuId);
		dest.writeString(this.pin);
		dest.writeInt(this.isPremium ? 1 : 0);
		dest.writeInt(this.overrideAuthentication ? 1 : 0);
		dest.writeInt(this.includeInCarousel ? 1 : 0);
		dest.writeString(this.carouselImage);
		dest.writeInt(this.isCheckerboardLayout ? 1 : 0);
		dest.writeString(this.checkerboardImage);
		dest.writeString(this.checkerboardSubTitle);
		dest.writeString(this.sectionOrder);
		dest.writeString(this.parentFunction);
	}

	/**
	 * Lets Android rebuild a GenericMenu from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<GenericMenu>	CREATOR	= new Parcelable.Creator<GenericMenu>() {
																		public GenericMenu createFromParcel(Parcel in) {
																			return new GenericMenu(in);
																		}

																		public GenericMenu[] newArray(int size) {
																			return new GenericMenu[size];
																		}
																	};

	@Override
	public boolean equals(Object o) {
		// This allows us to check if the given object references for symbolic equality. If so we can avoid an expensive
		// comparison and just return
		if (o instanceof GenericMenu == false) {
			return false;
		}
		if (o == this) {
			return true;
		}
		GenericMenu g = (GenericMenu) o;
		// A menu whose argument id is null never equals anything, itself included only when it is
		// the same reference. hashCode below is likewise derived from the id only.
		if (g.id == null) {
			return false;
		} else {
			// Compares ids with String.equals, so two menus with the same id are equal whatever
			// their other fields hold.
			return g.id.equals(this.id);
		}
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}

/*
 * Holds the attributes shared by the request pages, and two static helpers that fill them from a
 * page's JSON; the subclass parsers call both on the object they are building. Each helper returns
 * the object passed in, typed as the subclass, so its result can be returned directly.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONObject;

/**
 * What the service-request pages have in common: the background image sizes and whether the
 * request form shows a contact field, and requires it.
 */
public abstract class CommonRequestInfo {

    /**
     * Key names of the two contact flags in the page JSON.
     */
    public static final String CONTACT_FIELD_ACTIVE = "ContactFieldActive";
    public static final String CONTACT_FIELD_REQUIRED = "ContactFieldRequired";

    public String imageOriginal;
    public String imageXLarge;
    public String imageLarge;
    public String imageMedium;
    public String imageSmall;

    /**
     * Both stay false until parseCommonRequestAttributes runs.
     */
    public boolean contactFieldActive;
    public boolean contactFieldRequired;

    /**
     * Fills the common attributes from the page's JSON and returns the same object. A missing
     * flag counts as false.
     */
    public static <T extends CommonRequestInfo> T parseCommonRequestAttributes(JSONObject json, T info) {
        info.contactFieldActive = json.optBoolean(CONTACT_FIELD_ACTIVE, false);
        info.contactFieldRequired = json.optBoolean(CONTACT_FIELD_REQUIRED, false);
        return info;
    }

    /**
     * Fills the image sizes from the optional "BackgroundImages" object and returns the same
     * object.
     */
    public static <T extends CommonRequestInfo> T parseBackgroundImages(JSONObject json, T info) {
        JSONObject images = json.optJSONObject("BackgroundImages");
        // Without the object the image fields keep their values, null on a fresh object; a size
        // key missing inside it gives an empty string.
        if (images != null) {
            info.imageOriginal = images.optString("original");
            info.imageXLarge = images.optString("x_large");
            info.imageLarge = images.optString("large");
            info.imageMedium = images.optString("medium");
            info.imageSmall = images.optString("small");
        }
        return info;
    }
}

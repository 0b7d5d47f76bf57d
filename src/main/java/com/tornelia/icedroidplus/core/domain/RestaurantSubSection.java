/*
 * Parses a restaurant page with GenericSubSection's own parser. The result is typed as
 * GenericSubSection, and this class adds no fields.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * A restaurant's page among the dining information. It comes in the form of the other
 * information sub-sections.
 */
public class RestaurantSubSection extends GenericSubSection {

    public static GenericSubSection parseJson(String jsonString) {
        return GenericSubSection.parseJson(jsonString);
    }
}

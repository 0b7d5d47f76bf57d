/*
 * One station with its link and back references to the genre and country groups that hold it.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * An internet radio station of the radio catalogue.
 */
public class RadioStation {
    public String name;
    public String link;
    public RadioGenre genre;
    public RadioCountry country;
}

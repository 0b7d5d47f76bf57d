/*
 * Groups the stations that share one country name. Radio.parseJson creates and fills it.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of one country.
 */
public class RadioCountry {
    public String country;
    public List<RadioStation> stations = new ArrayList<>();
}

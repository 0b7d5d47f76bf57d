/*
 * Groups the stations that share one genre name. Radio.parseJson creates and fills it.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of one genre.
 */
public class RadioGenre {
    public String genre;
    public List<RadioStation> stations = new ArrayList<>();
}

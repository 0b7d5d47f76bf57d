/*
 * Parses the station list into a catalogue grouped two ways at once. Each station is filed in one
 * genre object and one country object, and it points back to both, so the two groupings share the
 * same station instances. TreeMaps keyed by name collect the groups during the parse. At the end
 * their values are copied into the lists in key order, even after a parse failure.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The radio catalogue: each station filed under its genre and its country, both in name order.
 */
public class Radio {
    public List<RadioGenre> genres = new ArrayList<>();
    public List<RadioCountry> countries = new ArrayList<>();

    public static Radio parseJson(String jsonString) {
        Radio radio = new Radio();
        // TreeMap orders keys by String compareTo, so "Jazz" comes before "Rock", and upper case
        // sorts before lower case: "Zouk" before "ambient".
        Map<String, RadioGenre> genres = new TreeMap<>();
        Map<String, RadioCountry> countries = new TreeMap<>();
        try {
            JSONArray stations = new JSONObject(jsonString).getJSONArray("Stations");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject json = stations.getJSONObject(i);
                RadioStation station = new RadioStation();
                // All four keys are read before the station is filed, so a station missing one is
                // never half filed. The exception ends the loop, and the stations already filed
                // are kept.
                station.name = json.getString("Name");
                station.link = json.getString("Link");
                String genreName = json.getString("Genre");
                String countryName = json.getString("Country");

                // Example: stations with genres Rock, Jazz, Rock give two genre objects, and the
                // Rock one holds the first and third station.
                station.genre = genres.get(genreName);
                if (station.genre == null) {
                    station.genre = new RadioGenre();
                    station.genre.genre = genreName;
                    genres.put(genreName, station.genre);
                }
                station.genre.stations.add(station);

                station.country = countries.get(countryName);
                if (station.country == null) {
                    station.country = new RadioCountry();
                    station.country.country = countryName;
                    countries.put(countryName, station.country);
                }
                station.country.stations.add(station);
            }
        } catch (JSONException e) {
            IceLogger.e("Radio", "Parsing failure", e);
        }
        radio.genres.addAll(genres.values());
        radio.countries.addAll(countries.values());
        return radio;
    }
}

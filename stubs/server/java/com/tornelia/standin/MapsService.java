/*
 * Stand-in of the maps directions web service, served by HotelServer, whose proxy takes the
 * service's host name to it. It knows the places of the "maps" section of hotel.json (each with
 * its position, address and street) and routes between two of them, named by position or by
 * address: along the start's street to the destination's latitude, then along the destination's
 * street, in the service's JSON format with encoded polylines.
 */
package com.tornelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class MapsService {
    /** Travel speeds in km/h by mode. */
    private static final Map<String, Double> SPEEDS = Map.of("driving", 30.0, "transit", 20.0, "bicycling", 15.0, "walking", 5.0);

    private final JsonArray places;

    MapsService(JsonObject data) {
        this.places = data.getAsJsonArray("places");
    }

    void handleDirections(HttpExchange exchange) throws IOException {
        Map<String, String> query = HotelServer.query(exchange);
        JsonObject from = place(query.get("origin"));
        JsonObject to = place(query.get("destination"));
        Double speed = SPEEDS.get(query.getOrDefault("mode", "driving"));
        JsonObject answer = new JsonObject();
        answer.add("routes", new JsonArray());
        if (from == null || to == null || speed == null) {
            answer.addProperty("status", from == null || to == null ? "NOT_FOUND" : "INVALID_REQUEST");
            HotelServer.send(exchange, 200, "application/json", answer.toString());
            return;
        }
        boolean metric = !"imperial".equals(query.get("units"));
        double[] start = position(from);
        double[] end = position(to);
        // The route is always two straight legs meeting at this corner, and its length is the sum
        // of their great-circle distances. The real directions service follows the road network,
        // so lengths, step counts and polylines here never match a real route between the same
        // places.
        double[] corner = {end[0], start[1]};
        JsonArray steps = new JsonArray();
        String heading = corner[0] >= start[0] ? "north" : "south";
        addStep(steps, "Head <b>" + heading + "</b> on <b>" + from.get("street").getAsString() + "</b>", start, corner, speed, metric);
        String turn = steps.size() == 0 ? "Head <b>" + (end[1] > corner[1] ? "east" : "west") + "</b> on"
                : "Turn <b>" + ((end[1] > corner[1]) == heading.equals("north") ? "right" : "left") + "</b> onto";
        addStep(steps, turn + " <b>" + to.get("street").getAsString() + "</b>", corner, end, speed, metric);
        double kilometres = HotelServer.kilometres(start, corner) + HotelServer.kilometres(corner, end);

        JsonObject leg = new JsonObject();
        leg.add("distance", text(distance(kilometres, metric)));
        leg.add("duration", text(duration(kilometres, speed)));
        leg.addProperty("start_address", from.get("address").getAsString());
        leg.addProperty("end_address", to.get("address").getAsString());
        leg.add("start_location", location(start));
        leg.add("end_location", location(end));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.addProperty("copyrights", "Stand-in map data");
        route.addProperty("summary", from.get("street").getAsString() + " and " + to.get("street").getAsString());
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(start, corner, end));
        route.add("overview_polyline", overview);
        answer.getAsJsonArray("routes").add(route);
        answer.addProperty("status", "OK");
        HotelServer.send(exchange, 200, "application/json", answer.toString());
    }

    /** The known place at the given "lat,lng" (within 100 m) or with the given address, or null. */
    private JsonObject place(String named) {
        String[] parts = named == null ? new String[0] : named.split(",");
        double[] point = parts.length == 2 && parts[0].trim().matches("[-+]?[0-9.]+") && parts[1].trim().matches("[-+]?[0-9.]+")
                ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (point != null ? HotelServer.kilometres(position(place), point) < 0.1
                    : named != null && simple(place.get("address").getAsString()).equals(simple(named))) {
                return place;
            }
        }
        return null;
    }

    private static String simple(String address) {
        return address.replace(",", "").replaceAll("\\s+", " ").trim().toLowerCase();
    }

    /**
     * Steps here carry only instructions, distance, duration, locations and polyline. The real
     * service's steps also carry fields such as the travel mode, which this stub never sends.
     */
    private static void addStep(JsonArray steps, String instructions, double[] from, double[] to, double speed, boolean metric) {
        double kilometres = HotelServer.kilometres(from, to);
        if (kilometres < 0.001) {
            return;
        }
        JsonObject step = new JsonObject();
        step.addProperty("html_instructions", instructions);
        step.add("distance", text(distance(kilometres, metric)));
        step.add("duration", text(duration(kilometres, speed)));
        step.add("start_location", location(from));
        step.add("end_location", location(to));
        JsonObject line = new JsonObject();
        line.addProperty("points", encode(from, to));
        step.add("polyline", line);
        steps.add(step);
    }

    private static String distance(double kilometres, boolean metric) {
        if (!metric) {
            return String.format(java.util.Locale.US, "%.1f mi", kilometres / 1.609344);
        }
        return kilometres < 1 ? Math.round(kilometres * 1000) + " m" : String.format(java.util.Locale.US, "%.1f km", kilometres);
    }

    private static String duration(double kilometres, double speed) {
        // Time is the distance over the fixed speed for the mode, rounded to whole minutes and
        // never below one. For example, 2.5 km driving at 30 km/h gives 5 mins. The real service
        // estimates time from its own road and schedule data.
        long minutes = Math.max(1, Math.round(kilometres / speed * 60));
        String mins = minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
        return minutes < 60 ? mins : minutes / 60 + (minutes < 120 ? " hour " : " hours ") + mins;
    }

    /**
     * Distances and durations get only a "text" field here. The real service's also carry a
     * numeric "value" in metres or seconds, so code reading that field gets nothing from this
     * stub.
     */
    private static JsonObject text(String value) {
        JsonObject text = new JsonObject();
        text.addProperty("text", value);
        return text;
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static double[] position(JsonObject place) {
        return new double[] {place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
    }

    /** The encoded polyline format: zigzag deltas of 1e-5 degrees in 5-bit groups. */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

}

/*
 * Stand-in of the cloud print service (its DirSearch and DocApi calls), served by HotelServer,
 * whose proxy takes the service's host name to it. Its printers and its client key are the
 * "printeron" section of hotel.json and the settings' printeron_api_key; it finds the printers
 * within the asked distance of the asked place and accepts a document for one of them.
 */
package com.tornelia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PrintService {
    private final JsonObject data;
    private final String clientKey;
    final List<String> jobs = new CopyOnWriteArrayList<>();

    PrintService(JsonObject data, JsonObject settings) {
        this.data = data;
        this.clientKey = settings.get("printeron_api_key").getAsString();
    }

    /** DirSearch: the printers within geoProximity (km) of geoLocation ("lat,lng"). */
    void handleSearch(HttpExchange exchange) throws IOException {
        Map<String, String> query = HotelServer.query(exchange);
        if (!clientKey.equals(query.get("clientSWKey"))) {
            HotelServer.send(exchange, 403, "application/xml", "<DirSearchResponse><returnCode>4</returnCode></DirSearchResponse>");
            return;
        }
        String[] place = query.get("geoLocation").split(",");
        double[] here = {Double.parseDouble(place[0]), Double.parseDouble(place[1])};
        double range = Double.parseDouble(query.get("geoProximity"));
        StringBuilder found = new StringBuilder("<DirSearchResponse><returnCode>0</returnCode><printers>");
        for (JsonElement element : data.getAsJsonArray("printers")) {
            JsonObject printer = element.getAsJsonObject();
            if (HotelServer.kilometres(here, new double[] {printer.get("lat").getAsDouble(), printer.get("lng").getAsDouble()}) <= range) {
                found.append("<printer printerID=\"").append(printer.get("printerID").getAsString()).append("\">");
                for (String field : new String[] {"orgName", "model", "addrLine1", "addrLine2"}) {
                    found.append('<').append(field).append('>').append(printer.get(field).getAsString())
                            .append("</").append(field).append('>');
                }
                found.append("</printer>");
            }
        }
        HotelServer.send(exchange, 200, "application/xml", found.append("</printers></DirSearchResponse>").toString());
    }

    /** DocApi DocProcess: queues the document for a known printer, sent with the client key. */
    void handleDocument(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String printer = part(body, "jobDestination");
        boolean known = false;
        for (JsonElement element : data.getAsJsonArray("printers")) {
            known |= element.getAsJsonObject().get("printerID").getAsString().equals(printer);
        }
        boolean accepted = known && clientKey.equals(part(body, "clientSWKey")) && body.contains("name=\"documentURI\"");
        if (accepted) {
            jobs.add(body);
        }
        HotelServer.send(exchange, 200, "application/xml", "<DocProcessResponse><returnCode>" + (accepted ? "0" : "2")
                + "</returnCode><jobID>" + (accepted ? jobs.size() : "") + "</jobID></DocProcessResponse>");
    }

    /** The value of a plain form part of a multipart body, or null. */
    private static String part(String body, String name) {
        Matcher value = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
        return value.find() ? value.group(1) : null;
    }

}

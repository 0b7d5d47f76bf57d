/*
 * Stand-in of the ID SDK's document service, served by HotelServer under /assureid (the SDK's
 * document endpoint points there). It keeps each document instance's pictures: a card-shaped
 * front is classified as a licence with a back side, any other shape as a passport; the fields are
 * read from the back's PDF417 barcode (its AAMVA elements: DCS surname, DAC first name), and the
 * front picture is the document's photo. It cannot read a passport's text.
 */
package com.tornelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

class DocumentService {
    private static final String[][] AAMVA_FIELDS = {{"DCS", "Surname"}, {"DAC", "First Name"}};

    private final String base;
    private final AtomicInteger numbers = new AtomicInteger();
    /** Each instance's front picture, by instance id. */
    private final Map<String, byte[]> fronts = new ConcurrentHashMap<>();
    /** Each instance's fields read from its barcode, by instance id. */
    private final Map<String, JsonArray> fields = new ConcurrentHashMap<>();

    DocumentService(String base) {
        this.base = base;
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/assureid/document/instances".length()).split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 1 && method.equals("POST")) {
            String id = "doc-" + numbers.incrementAndGet();
            fields.put(id, new JsonArray());
            HotelServer.send(exchange, 200, "application/json", "{\"id\": \"" + id + "\"}");
        } else if (path.length < 2 || !fields.containsKey(path[1])) {
            HotelServer.send(exchange, 404, "application/json", "{\"error\": \"No such document\"}");
        } else if (path.length == 3 && path[2].equals("images") && method.equals("POST")) {
            upload(exchange, path[1]);
        } else if (path.length == 3 && path[2].equals("photo")) {
            HotelServer.send(exchange, 200, "image/jpeg", fronts.get(path[1]));
        } else if (fields.get(path[1]).size() == 0) {
            HotelServer.send(exchange, 422, "application/json", "{\"error\": \"The document could not be read\"}");
        } else {
            JsonObject answer = new JsonObject();
            answer.add("fields", fields.get(path[1]));
            HotelServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private void upload(HttpExchange exchange, String id) throws IOException {
        byte[] picture = exchange.getRequestBody().readAllBytes();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            HotelServer.send(exchange, 400, "application/json", "{\"error\": \"Not a picture\"}");
            return;
        }
        Map<String, String> query = HotelServer.query(exchange);
        JsonObject answer = new JsonObject();
        if ("0".equals(query.get("side"))) {
            fronts.put(id, picture);
            boolean card = image.getWidth() / (double) image.getHeight() >= 1.45;
            JsonObject type = new JsonObject();
            type.addProperty("name", card ? "Driver License" : "Passport");
            JsonArray images = new JsonArray();
            for (int side = 0; side < (card ? 2 : 1); side++) {
                JsonObject supported = new JsonObject();
                supported.addProperty("Light", 0);
                supported.addProperty("Side", side);
                images.add(supported);
            }
            type.add("supportedImages", images);
            answer.add("type", type);
        } else if (query.get("barcode") != null) {
            JsonArray read = fields.get(id);
            for (String line : query.get("barcode").split("\n")) {
                for (String[] field : AAMVA_FIELDS) {
                    if (line.startsWith(field[0])) {
                        read.add(field(field[1], "string", line.substring(3).trim()));
                    }
                }
            }
            read.add(field("Photo", "uri", base + "/assureid/document/instances/" + id + "/photo"));
        }
        HotelServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static JsonObject field(String key, String type, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("type", type);
        field.addProperty("value", value);
        return field;
    }

    /**
     * Whether a selfie shows the face of the document's photo. Face recognition is not rebuilt
     * here: the two pictures, shrunk to 8 by 8 squares of their mean grey, must differ by little.
     */
    boolean sameFace(String id, byte[] selfie) throws IOException {
        BufferedImage photo = id == null || !fronts.containsKey(id) ? null : ImageIO.read(new ByteArrayInputStream(fronts.get(id)));
        BufferedImage face = ImageIO.read(new ByteArrayInputStream(selfie));
        if (photo == null || face == null) {
            return false;
        }
        long[] a = squares(photo);
        long[] b = squares(face);
        long difference = 0;
        for (int i = 0; i < 64; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        return difference / 64 < 24;
    }

    private static long[] squares(BufferedImage image) {
        long[] sums = new long[64];
        long[] counts = new long[64];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int square = y * 8 / image.getHeight() * 8 + x * 8 / image.getWidth();
                sums[square] += (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                counts[square]++;
            }
        }
        for (int i = 0; i < 64; i++) {
            sums[i] /= Math.max(1, counts[i]);
        }
        return sums;
    }

    /** The surname the document's barcode gives, or null. */
    String surname(String id) {
        for (var field : fields.getOrDefault(id, new JsonArray())) {
            if (field.getAsJsonObject().get("key").getAsString().equals("Surname")) {
                return field.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }
}

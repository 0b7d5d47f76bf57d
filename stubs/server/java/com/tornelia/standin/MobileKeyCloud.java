/*
 * Stand-in of the mobile-key cloud, served by HotelServer: its account server (/account/, an
 * OAuth 2 sign-in page and token endpoint, a sign-in service), its API (/kcs/v1/, JSON:API
 * documents in snake_case) and its ticket service for the hotel's staff (/kcs/ticket/). Accounts,
 * the hotel and the reservations come from the "kcs" section of hotel.json; a reservation with an
 * empty "user" is waiting to be imported, and its "folio" is served at its folio_url. Codes and
 * tokens are made per sign-in and checked on every call.
 */
package com.tornelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class MobileKeyCloud {
    private final JsonObject data;
    private final JsonObject settings;
    /** Sign-in codes, access tokens and refresh tokens, each to the account id it was given to. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> appInstalls = new ConcurrentHashMap<>();
    private final AtomicInteger installs = new AtomicInteger();
    /** Check-in and check-out tasks: the reservation and what to do, until the task has run. */
    private final Map<String, String[]> tasks = new ConcurrentHashMap<>();
    /** ID matches run: whether each matched, by task id; and the document each reservation's guest showed. */
    private final Map<String, Boolean> matches = new ConcurrentHashMap<>();
    private final Map<String, String> shownDocuments = new ConcurrentHashMap<>();
    private final DocumentService documents;
    private final AtomicInteger taskNumbers = new AtomicInteger();
    /** Keys issued: their resource, and the reservation they were issued to. */
    private final Map<String, JsonObject> keys = new ConcurrentHashMap<>();
    private final Map<String, String> keyReservations = new ConcurrentHashMap<>();
    private final String base;

    /** The cloud of the data file's "kcs" section, for the app client of its "settings". */
    MobileKeyCloud(JsonObject data, JsonObject settings, String base, DocumentService documents) {
        this.base = base;
        this.documents = documents;
        this.data = data;
        this.settings = settings;
    }

    /** The account server: the sign-in page, the sign-in itself and the token endpoint. */
    void handleAccount(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/account/".length());
        Map<String, String> form = form(exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        if (path.equals("oauth/token")) {
            answerToken(exchange, form);
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("oauth/authorize")) {
            JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(form.getOrDefault("email", ""));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                HotelServer.send(exchange, 200, "text/html", page(form, "The e-mail address or password is wrong."));
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, account.get("id").getAsString());
            exchange.getResponseHeaders().set("Location", form.get("redirect_uri") + "?code=" + code);
            HotelServer.send(exchange, 302, "text/plain", "");
        } else if (path.equals("oauth/authorize") || path.equals("oauth/register")) {
            HotelServer.send(exchange, 200, "text/html", page(form, ""));
        } else {
            HotelServer.send(exchange, 404, "text/plain", "");
        }
    }

    private static String page(Map<String, String> form, String error) {
        return "<html><body><p>" + error + "</p><form method=\"post\" action=\"/account/oauth/authorize\">"
                + "<input name=\"email\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + form.getOrDefault("client_id", "") + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + form.getOrDefault("redirect_uri", "") + "\">"
                + "<button>Sign in</button></form></body></html>";
    }

    private void answerToken(HttpExchange exchange, Map<String, String> form) throws IOException {
        String user = form.get("grant_type").equals("refresh_token")
                ? refreshTokens.remove(form.getOrDefault("refresh_token", "")) : codes.remove(form.getOrDefault("code", ""));
        // A wrong client_id or client_secret gets 400 with invalid_grant here, whereas an OAuth 2
        // server answers a failed client authentication with invalid_client. The redirect_uri of
        // the sign-in is never compared with the one sent now, and a code is not tied to the
        // client it was made for, though OAuth 2 checks both for a code grant.
        if (user == null || !settings.get("oauth_client_id").getAsString().equals(form.get("client_id"))
                || !settings.get("oauth_client_secret").getAsString().equals(form.get("client_secret"))) {
            HotelServer.send(exchange, 400, "application/json", "{\"error\": \"invalid_grant\"}");
            return;
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", UUID.randomUUID().toString());
        tokens.addProperty("refresh_token", UUID.randomUUID().toString());
        // The token claims a life of 3600 seconds, but this stub never removes an access token
        // from accessTokens, so it is accepted until the server stops. An OAuth 2 server refuses a
        // token once its expires_in has passed.
        tokens.addProperty("expires_in", 3600);
        accessTokens.put(tokens.get("access_token").getAsString(), user);
        refreshTokens.put(tokens.get("refresh_token").getAsString(), user);
        HotelServer.send(exchange, 200, "application/json", tokens.toString());
    }

    /**
     * The digital key service: the material of an issued key, an Onity auth code for the lock of
     * its room, fetched from the address given with the key.
     */
    void handleKeyMaterial(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/kcs/dks/keys/".length());
        if (!keys.containsKey(id)) {
            HotelServer.send(exchange, 404, "application/json", "");
            return;
        }
        JsonObject material = new JsonObject();
        material.addProperty("authCode", UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        JsonArray locations = new JsonArray();
        locations.add(room(reservation("id", keyReservations.get(id))));
        material.add("locations", locations);
        JsonObject answer = new JsonObject();
        answer.addProperty("key_material", material.toString());
        HotelServer.send(exchange, 200, "application/json", answer.toString());
    }

    /** The folio of a reservation, at the address its attributes give. */
    void handleFolio(HttpExchange exchange) throws IOException {
        JsonObject found = reservation("id", exchange.getRequestURI().getPath().substring("/kcs/folios/".length()));
        boolean known = found != null && found.has("folio");
        HotelServer.send(exchange, known ? 200 : 404, "application/json", known ? found.get("folio").toString() : "");
    }

    /** The room name of the reservation's location, or null while no room is assigned. */
    private String room(JsonObject reservation) {
        JsonArray assigned = reservation.getAsJsonObject("relationships").getAsJsonObject("locations").getAsJsonArray("data");
        for (JsonElement resource : data.getAsJsonArray("hotel")) {
            if (assigned.size() > 0 && resource.getAsJsonObject().get("id").equals(assigned.get(0).getAsJsonObject().get("id"))) {
                return resource.getAsJsonObject().getAsJsonObject("attributes").get("name").getAsString();
            }
        }
        return null;
    }

    /** The API: the signed-in user, the user's app installs and reservations, and imports. */
    void handleApi(HttpExchange exchange, String body, byte[] raw) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/kcs(/v1)?", "");
        String method = exchange.getRequestMethod();
        String user = user(exchange);
        if (user == null) {
            return;
        }
        JsonObject answer = null;
        if (path.equals("/me")) {
            answer = document(user(user));
        } else if (path.equals("/users/" + user + "/app_installs") && method.equals("POST")) {
            JsonObject install = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            install.addProperty("id", "ai-" + installs.incrementAndGet());
            appInstalls.put(install.get("id").getAsString(), install);
            answer = document(install);
        } else if (path.startsWith("/users/" + user + "/app_installs/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            JsonObject install = method.equals("DELETE") ? appInstalls.remove(id) : appInstalls.get(id);
            if (install != null && method.equals("PATCH")) {
                JsonObject changes = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
                changes.entrySet().forEach(change -> install.getAsJsonObject("attributes").add(change.getKey(), change.getValue()));
            }
            answer = install == null ? null : document(install);
        } else if (path.equals("/reservations/active")) {
            answer = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement reservation : data.getAsJsonArray("reservations")) {
                if (reservation.getAsJsonObject().get("user").getAsString().equals(user)) {
                    list.add(resource(reservation.getAsJsonObject()));
                }
            }
            answer.add("data", list);
            answer.add("included", data.getAsJsonArray("hotel"));
        } else if (path.equals("/reservations/import")) {
            JsonObject asked = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
            JsonObject found = reservation("confirmation_id", asked.get("import_code").getAsString());
            if (found == null) {
                HotelServer.send(exchange, 404, "application/json", "{\"errors\": [{\"title\": \"No such reservation\"}]}");
                return;
            }
            if (!found.getAsJsonObject("attributes").get("last_name").getAsString().equalsIgnoreCase(asked.get("last_name").getAsString().trim())) {
                HotelServer.send(exchange, 400, "application/json", "{\"errors\": [{\"title\": \"Last name does not match\"}]}");
                return;
            }
            found.addProperty("user", user);
            answer = document(resource(found));
        } else if (path.matches("/reservations/[^/]+/async_check_(in|in_with_cc|out)") && method.equals("PUT")) {
            String[] parts = path.split("/");
            JsonObject found = usersReservation(parts[2], user);
            if (found == null) {
                HotelServer.send(exchange, 404, "application/json", "{\"errors\": [{\"title\": \"Not found\"}]}");
                return;
            }
            if (parts[3].equals("async_check_in_with_cc")) {
                // the card's token goes on file with the reservation; without one the task fails
                JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("cc_token");
                JsonObject fields = new JsonObject();
                fields.addProperty("cc_on_file", token != null && !token.getAsString().isEmpty());
                found.getAsJsonObject("attributes").add("meta_fields", fields);
            }
            String id = "t-" + taskNumbers.incrementAndGet();
            tasks.put(id, new String[] {parts[2], parts[3].startsWith("async_check_in") ? "checked_in" : "checked_out"});
            answer = task(id, "PENDING");
        } else if (path.matches("/reservations/[^/]+/norrilin_(name|face)_match") && method.equals("PUT")) {
            // the name on the guest's document must be the reservation's; the selfie must show the document's face
            String[] parts = path.split("/");
            JsonObject found = usersReservation(parts[2], user);
            if (found == null) {
                HotelServer.send(exchange, 404, "application/json", "{\"errors\": [{\"title\": \"Not found\"}]}");
                return;
            }
            boolean matched;
            if (parts[3].equals("norrilin_name_match")) {
                String document = JsonParser.parseString(body).getAsJsonObject().get("document_instance_id").getAsString();
                shownDocuments.put(parts[2], document);
                matched = found.getAsJsonObject("attributes").get("last_name").getAsString().equalsIgnoreCase(String.valueOf(documents.surname(document)));
            } else {
                matched = documents.sameFace(shownDocuments.get(parts[2]), raw);
                found.getAsJsonObject("attributes").addProperty("is_id_verified", matched);
            }
            String id = "t-" + taskNumbers.incrementAndGet();
            matches.put(id, matched);
            answer = task(id, "PENDING");
        } else if (path.matches("/reservations/[^/]+/keys") && method.equals("POST")) {
            JsonObject found = usersReservation(path.split("/")[2], user);
            String room = found == null ? null : room(found);
            if (room == null || !found.getAsJsonObject("attributes").get("state").getAsString().equals("checked_in")) {
                HotelServer.send(exchange, 422, "application/json", "{\"errors\": [{\"title\": \"The reservation is not checked in\"}]}");
                return;
            }
            JsonObject key = JsonParser.parseString("{\"type\": \"key\", \"attributes\": {\"status\": \"pending\"}}").getAsJsonObject();
            key.addProperty("id", "k-" + (keys.size() + 1));
            key.getAsJsonObject("attributes").addProperty("key_retrieval_url", base + "/kcs/dks/keys/" + key.get("id").getAsString());
            keys.put(key.get("id").getAsString(), key);
            keyReservations.put(key.get("id").getAsString(), found.get("id").getAsString());
            answer = document(key);
        } else if (path.matches("/reservations/[^/]+/keys") && method.equals("GET")) {
            answer = new JsonObject();
            JsonArray list = new JsonArray();
            keys.forEach((id, key) -> {
                if (keyReservations.get(id).equals(path.split("/")[2])) {
                    list.add(key);
                }
            });
            answer.add("data", list);
        } else if (path.matches("/reservations/[^/]+/keys/[^/]+/activate") && keys.containsKey(path.split("/")[4])) {
            JsonObject key = keys.get(path.split("/")[4]);
            key.getAsJsonObject("attributes").addProperty("status", "active");
            answer = document(key);
        } else if (path.matches("/ticket/(expedited_check_in|email_folio)") && method.equals("POST")) {
            // a request to the hotel's staff about one of the user's stays, from one of the user's app installs;
            // the stay keeps what was asked: the early arrival's time and notes, or the address its folio goes to
            JsonObject asked = JsonParser.parseString(body).getAsJsonObject();
            JsonObject found = usersReservation(asked.get("reservation_id").getAsString(), user);
            boolean folio = path.endsWith("email_folio");
            if (found == null || !appInstalls.containsKey(asked.get("app_install_id").getAsString())
                    || !found.getAsJsonObject("relationships").getAsJsonObject("affiliate").getAsJsonObject("data").get("id").equals(asked.get("affiliate_id"))
                    || folio && !asked.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                HotelServer.send(exchange, 422, "application/json", "{\"errors\": [{\"title\": \"Not a request for this stay\"}]}");
                return;
            }
            JsonObject attributes = found.getAsJsonObject("attributes");
            if (folio) {
                attributes.add("folio_email", asked.get("email"));
            } else {
                attributes.addProperty("expedited_check_in_time", Instant.ofEpochMilli(asked.get("time_of_check_in").getAsLong()).toString());
                attributes.add("expedited_check_in_notes", asked.get("notes"));
            }
            answer = new JsonObject();
            answer.addProperty("id", "tk-" + taskNumbers.incrementAndGet());
            answer.addProperty("status", "open");
        } else if (path.startsWith("/tasks/")) {
            String id = path.substring("/tasks/".length());
            String[] task = tasks.get(id);
            answer = matches.containsKey(id) ? task(id, matches.get(id) ? "SUCCESS" : "FAILURE")
                    : task == null ? null : task(id, run(task) ? "SUCCESS" : "FAILURE");
        } else if (path.startsWith("/reservations/")) {
            JsonObject found = usersReservation(path.substring("/reservations/".length()), user);
            answer = found == null ? null : document(resource(found));
        }
        if (answer == null) {
            HotelServer.send(exchange, 404, "application/json", "{\"errors\": [{\"title\": \"Not found\"}]}");
        } else {
            HotelServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private static JsonObject task(String id, String state) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("state", state);
        return task;
    }

    /**
     * Runs a task on its first poll and answers the same after that: a check-in needs a room
     * assigned, the reservation open for check-in and, where the hotel asks for one ("cc_on_file"
     * in its config), a card on file; a check-out a checked-in reservation.
     */
    private synchronized boolean run(String[] task) {
        JsonObject reservation = reservation("id", task[0]);
        JsonObject attributes = reservation.getAsJsonObject("attributes");
        JsonObject meta = reservation.getAsJsonObject("meta");
        if (attributes.get("state").getAsString().equals(task[1])) {
            return true;
        }
        boolean checkIn = task[1].equals("checked_in");
        JsonObject config = data.getAsJsonArray("hotel").get(0).getAsJsonObject().getAsJsonObject("attributes").getAsJsonObject("config");
        boolean cardOnFile = !config.get("cc_on_file").getAsBoolean()
                || (attributes.has("meta_fields") && attributes.getAsJsonObject("meta_fields").get("cc_on_file").getAsBoolean());
        boolean possible = checkIn
                ? meta.get("can_check_in").getAsBoolean() && room(reservation) != null && cardOnFile
                : attributes.get("state").getAsString().equals("checked_in");
        if (possible) {
            attributes.addProperty("state", task[1]);
            meta.addProperty("can_check_in", false);
            meta.addProperty("can_check_out", checkIn);
        }
        return possible;
    }

    /** The account of the call's bearer token; without one, the call is refused. */
    private String user(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = accessTokens.get(authorization.replaceFirst("^Bearer:?", "").trim());
        if (user == null) {
            HotelServer.send(exchange, 401, "application/json", "{\"errors\": [{\"title\": \"Not authorized\"}]}");
        }
        return user;
    }

    /** The payment gateway's refresh token, which the card form of the signed-in guest needs. */
    void handlePayment(HttpExchange exchange) throws IOException {
        String user = user(exchange);
        if (user != null && exchange.getRequestURI().getPath().equals("/kcs/mycheck/api/refresh_token")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("refresh_token", UUID.nameUUIDFromBytes(("payment:" + user).getBytes(StandardCharsets.UTF_8)).toString());
            HotelServer.send(exchange, 200, "application/json", answer.toString());
        } else if (user != null) {
            HotelServer.send(exchange, 404, "application/json", "");
        }
    }

    private JsonObject document(JsonObject resource) {
        JsonObject document = new JsonObject();
        document.add("data", resource);
        document.add("included", data.getAsJsonArray("hotel"));
        return document;
    }

    private JsonObject user(String id) {
        for (Map.Entry<String, JsonElement> account : data.getAsJsonObject("accounts").entrySet()) {
            JsonObject fields = account.getValue().getAsJsonObject();
            if (fields.get("id").getAsString().equals(id)) {
                JsonObject user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("type", "user");
                JsonObject attributes = new JsonObject();
                attributes.addProperty("email", account.getKey());
                attributes.add("first_name", fields.get("first_name"));
                attributes.add("last_name", fields.get("last_name"));
                user.add("attributes", attributes);
                return user;
            }
        }
        throw new IllegalStateException("no account " + id);
    }

    /** The reservation with that id when it is the user's, else null. */
    private JsonObject usersReservation(String id, String user) {
        JsonObject found = reservation("id", id);
        return found != null && found.get("user").getAsString().equals(user) ? found : null;
    }

    private JsonObject reservation(String field, String value) {
        for (JsonElement reservation : data.getAsJsonArray("reservations")) {
            JsonObject fields = reservation.getAsJsonObject();
            JsonElement own = field.equals("id") ? fields.get("id") : fields.getAsJsonObject("attributes").get(field);
            if (own != null && own.getAsString().equals(value)) {
                return fields;
            }
        }
        return null;
    }

    /** The reservation as the API shows it, without whose it is and its folio. */
    private static JsonObject resource(JsonObject reservation) {
        JsonObject resource = reservation.deepCopy();
        resource.remove("user");
        resource.remove("folio");
        return resource;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}

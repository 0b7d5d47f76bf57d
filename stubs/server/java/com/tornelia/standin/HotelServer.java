/*
 * Stand-in of the hotel's servers (the remote settings file, the ICS web services and the feeds),
 * for the start command and the tests. It serves https on a free localhost port with the
 * self-signed certificate in stubs/server/localhost.p12, which the JVM is told to trust. Answers
 * come from stubs/server/hotel.json; what the app posts is stored, and the services that read
 * posted things back answer from that store. The outside services the app calls by their own host
 * names (the print service, the maps directions service) reach it through its proxy, which the
 * JVM's https proxy settings point at.
 */
package com.tornelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HotelServer {
    public static final String DIRECTORY = "stubs/server/";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final JsonObject data;
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private final Set<String> paidGuests = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    /** The spa's held treatments: their charge codes and start times. */
    private final List<Map.Entry<String, ZonedDateTime>> spaBookings = new CopyOnWriteArrayList<>();

    /** The hotel's days as its events give them. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
    /** An order's due date and time, as the app reads them. */
    private static final DateTimeFormatter DUE_DATE = DateTimeFormatter.ofPattern("MM.dd.yy", Locale.US);
    private static final DateTimeFormatter DUE_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    /** The times the app asks for, printed in UTC. */
    private static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("E MMM d H:mm:ss yyyy z", Locale.US);

    /**
     * Starts the server; "{base}" in the data file stands for its own address, "{today}" and
     * "{tomorrow}" for those days at the hotel ("{today-iso}" and "{tomorrow-iso}" in ISO form).
     * The mobile-key cloud (MobileKeyCloud) answers under /account/ and /kcs/.
     */
    public HotelServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIRECTORY + "localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String text = new String(Files.readAllBytes(Paths.get(DIRECTORY + "hotel.json")), StandardCharsets.UTF_8);
        JsonObject read = JsonParser.parseString(text.replace("{base}", getBaseUrl())).getAsJsonObject();
        LocalDate today = LocalDate.now(hotelZone(read));
        data = JsonParser.parseString(read.toString().replace("{today}", DAY.format(today))
                .replace("{tomorrow}", DAY.format(today.plusDays(1))).replace("{today-iso}", today.toString())
                .replace("{tomorrow-iso}", today.plusDays(1).toString())).getAsJsonObject();
        DocumentService documents = new DocumentService(getBaseUrl());
        MobileKeyCloud cloud = new MobileKeyCloud(section("kcs"), section("settings"), getBaseUrl(), documents);
        server.createContext("/", this::handle);
        server.createContext("/account/", cloud::handleAccount);
        server.createContext("/kcs/dks/keys/", cloud::handleKeyMaterial);
        server.createContext("/kcs/folios/", cloud::handleFolio);
        server.createContext("/kcs/mycheck/", cloud::handlePayment);
        server.createContext("/kcs/", exchange -> {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            posted.computeIfAbsent(exchange.getRequestURI().getPath(), key -> new CopyOnWriteArrayList<>()).add(body);
            cloud.handleApi(exchange, body, raw);
        });
        PrintService print = new PrintService(section("printeron"), section("settings"));
        server.createContext("/DirSearch", print::handleSearch);
        server.createContext("/DocApi", print::handleDocument);
        server.createContext("/maps/api/directions/json", new MapsService(section("maps"))::handleDirections);
        printJobs = print.jobs;
        // the ID SDK's licence server: it refuses every device; the SDK's endpoint points here
        server.createContext("/acas/authorize", exchange -> {
            posted.computeIfAbsent("/acas/authorize", key -> new CopyOnWriteArrayList<>())
                    .add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 401, "text/plain", "Not licensed");
        });
        System.setProperty("norrilin.endpoint.acas", getBaseUrl() + "/acas");
        server.createContext("/assureid/document/instances", documents::handle);
        System.setProperty("norrilin.endpoint.assureid", getBaseUrl() + "/assureid");
        roomControls = new RoomControlsServer(section("roomControls"));
        server.start();
        proxy = startProxy();
    }

    /** The room-controls server (RoomControlsServer), on its own port; the settings may point at it. */
    public final RoomControlsServer roomControls;

    /** The documents the print service has queued, as the app sent them. */
    public final List<String> printJobs;

    /**
     * Tunnels each CONNECT to this server, so that outside services' host names reach it; the
     * JVM's https proxy settings point at it (hosts such as localhost go direct).
     */
    private ServerSocket startProxy() throws IOException {
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    InputStream in = client.getInputStream();
                    // Bytes are shifted into the int until its last four are CR LF CR LF, the
                    // blank line that ends the CONNECT request; the host and port the request
                    // names are read and dropped. A standard HTTPS proxy would connect to the
                    // named host, but this one always tunnels to this server's own port.
                    for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) {
                        last = (last << 8) | c;
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                    pipe(in, upstream);
                    pipe(upstream.getInputStream(), client);
                } catch (IOException e) {
                    // closed by stop(), or a client that went away
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(listener.getLocalPort()));
        return listener;
    }

    private static void pipe(InputStream from, Socket to) {
        Thread copying = new Thread(() -> {
            try {
                from.transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                // the other side closed
            }
        });
        copying.setDaemon(true);
        copying.start();
    }

    public String getBaseUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public String getSettingsUrl() {
        return getBaseUrl() + "/settings/property.json";
    }

    /**
     * The part of the data file under the given name, such as "settings" or "ics"; tests change
     * it to steer the answers.
     */
    public JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    /**
     * The bodies the app has posted to an ICS service such as "WSGuestUser.asmx/getUser", or sent
     * to a path of the mobile-key cloud such as "/kcs/v1/reservations/import", oldest first.
     */
    public List<String> posted(String service) {
        return posted.getOrDefault(service, new ArrayList<>());
    }

    /**
     * Lets the guest's next premium purchase go through, as the hotel's billing would once the
     * guest has paid; until a test calls this, every purchase is refused.
     */
    public void setPaid(String guestId) {
        paidGuests.add(guestId);
    }

    public void stop() {
        server.stop(0);
        roomControls.stop();
        try {
            proxy.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/settings/property.json")) {
                send(exchange, 200, "application/json", new Gson().toJson(section("settings")));
            } else if (path.startsWith("/feeds/")) {
                JsonElement feed = section("feeds").get(path.substring("/feeds/".length()));
                send(exchange, feed == null ? 404 : 200, "application/json", feed == null ? "" : feed.toString());
            } else if (path.startsWith("/ics/")) {
                String service = path.substring("/ics/".length());
                posted.computeIfAbsent(service, key -> new CopyOnWriteArrayList<>()).add(body);
                if (service.contains("/Save") && isForAnotherRoom(body)) {
                    send(exchange, 401, "text/xml", "");
                    return;
                }
                keepOrder(service, body);
                answerIcs(exchange, service, body);
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answerIcs(HttpExchange exchange, String service, String body) throws IOException {
        if (service.equals("WSGuestUser.asmx/getUserAccess")) {
            answerUserAccess(exchange, body);
            return;
        }
        if (service.equals("WSGuestUser.asmx/GuestPurchasePremium")) {
            purchasePremium(body);
            service = "WSGuestUser.asmx/getUser";
        }
        if (service.equals("IceService.asmx/GetAllMenuCards")) {
            service = "WSSystemFunction.asmx/getUserMainMenus";
        }
        JsonElement answer = section("ics").get(service);
        if (service.equals("WSMyAccount.asmx/GetMyAccountOrderHistory")) {
            answer = new Gson().toJsonTree(orders);
        }
        if (service.equals("WSSystemFunction.asmx/GetSettingValueByKey")) {
            answer = answer.getAsJsonObject().get(JsonParser.parseString(body).getAsJsonObject().get("key").getAsString());
        }
        if (service.equals("WSGuestUser.asmx/getAccessLastName") || service.equals("WSGuestUser.asmx/getAccess")) {
            answer = new JsonObject();
            answer.getAsJsonObject().addProperty("Result", isGuest(JsonParser.parseString(body).getAsJsonObject()));
        }
        if (service.equals("WSSystemFunction.asmx/getAirlineInfo")) {
            answer = flightsOf(JsonParser.parseString(body).getAsJsonObject());
        }
        if (service.equals("WSSpaService.asmx/CheckActivityAvailabilityInfo")) {
            answer = holdSpaTime(JsonParser.parseString(body).getAsJsonObject());
        }
        if (service.equals("WSDailyEvent.asmx/getCompanyEventsByDate")) {
            answer = eventsOf(JsonParser.parseString(body).getAsJsonObject(), answer.getAsJsonArray());
        }
        if (body.trim().startsWith("<")) {
            boolean known = answer != null;
            send(exchange, known ? 200 : 404, "text/xml", known ? answer.getAsString() : "");
        } else if (answer == null) {
            send(exchange, 404, "application/json", "");
        } else {
            JsonObject envelope = new JsonObject();
            envelope.add("d", answer);
            send(exchange, 200, "application/json; charset=utf-8", envelope.toString());
        }
    }

    /**
     * Whether a saved order or request names a room other than the staying guest's; one for an
     * unknown room (a guest who gave a name and arrival day) or for pickup names none.
     */
    private boolean isForAnotherRoom(String body) {
        Matcher room = Pattern.compile("<Room(?:ID|Number)>(.*?)</Room(?:ID|Number)>").matcher(body);
        return room.find() && !room.group(1).equals("Unknown") && !room.group(1).equals("Pickup")
                && !room.group(1).equals(section("ics").getAsJsonObject("WSGuestUser.asmx/getUser").get("RoomNo").getAsString());
    }

    /**
     * Every order and request the app saves (a Save...Order or Save...Request call) goes into the
     * order history, as received at the time it came in; its comments, if any, describe it.
     */
    private void keepOrder(String service, String body) {
        String method = service.substring(service.indexOf('/') + 1);
        if (!method.startsWith("Save") || !(method.endsWith("Request") || method.contains("Order"))) {
            return;
        }
        Matcher comments = Pattern.compile("<Comments>(.*?)</Comments>").matcher(body);
        ZonedDateTime now = ZonedDateTime.now(hotelZone(data));
        JsonObject order = new JsonObject();
        order.addProperty("Type", method.substring("Save".length()).replaceAll("([a-z])([A-Z])", "$1 $2"));
        order.addProperty("Description", comments.find() ? comments.group(1) : "");
        order.addProperty("DueDate", now.format(DUE_DATE));
        order.addProperty("DueTime", now.format(DUE_TIME));
        order.addProperty("Status", "Received");
        orders.add(order);
    }

    private static ZoneId hotelZone(JsonObject data) {
        return ZoneId.of(data.getAsJsonObject("ics").getAsJsonObject("WSSystemFunction.asmx/getHotelInfo").get("TimeZone_IANA").getAsString());
    }

    /** An asked time as the time at the hotel. */
    private ZonedDateTime atHotel(JsonElement asked) {
        return ZonedDateTime.parse(asked.getAsString(), ASKED).withZoneSameInstant(hotelZone(data));
    }

    /**
     * Holds the asked time for the treatment of that charge code unless one of its treatments is
     * held within its length of that time; then offers the next four free times after it, a
     * quarter of an hour apart.
     */
    private synchronized JsonObject holdSpaTime(JsonObject asked) {
        String code = asked.get("ChargeCode").getAsString();
        long minutes = 0;
        for (JsonElement item : section("ics").getAsJsonArray("WSSpaService.asmx/getItemsByMenu")) {
            if (item.getAsJsonObject().get("ChargeCode").getAsString().equals(code)) {
                minutes = item.getAsJsonObject().get("ServiceLength").getAsLong();
            }
        }
        ZonedDateTime time = atHotel(asked.get("SelectDateTime"));
        JsonObject answer = new JsonObject();
        boolean free = isSpaTimeFree(code, time, minutes);
        answer.addProperty("Success", free);
        answer.addProperty("ReservationId", free ? "spa-" + (spaBookings.size() + 1) : "");
        answer.addProperty("Status", free ? "Held" : "Taken");
        answer.addProperty("Message", "");
        answer.addProperty("ReservationTime", "/Date(" + time.toInstant().toEpochMilli() + ")/");
        if (free) {
            spaBookings.add(Map.entry(code, time));
            answer.add("AvailableDateTimes", null);
        } else {
            JsonArray offered = new JsonArray();
            for (ZonedDateTime next = time.plusMinutes(15); offered.size() < 4; next = next.plusMinutes(15)) {
                if (isSpaTimeFree(code, next, minutes)) {
                    JsonObject offer = new JsonObject();
                    offer.addProperty("time", "/Date(" + next.toInstant().toEpochMilli() + ")/");
                    offered.add(offer);
                }
            }
            answer.add("AvailableDateTimes", offered);
        }
        return answer;
    }

    private boolean isSpaTimeFree(String code, ZonedDateTime time, long minutes) {
        for (Map.Entry<String, ZonedDateTime> booking : spaBookings) {
            if (booking.getKey().equals(code) && Math.abs(Duration.between(booking.getValue(), time).toMinutes()) < minutes) {
                return false;
            }
        }
        return true;
    }

    /** The events of the asked day at the hotel: of the asked company, or of all when it is empty. */
    private JsonArray eventsOf(JsonObject query, JsonArray events) {
        String day = atHotel(query.get("date")).format(DAY);
        String company = query.get("companyId").getAsString();
        JsonArray found = new JsonArray();
        for (JsonElement event : events) {
            JsonObject fields = event.getAsJsonObject();
            if (fields.get("EventDate").getAsString().equals(day)
                    && (company.isEmpty() || fields.get("CompanyId").getAsString().equals(company))) {
                found.add(fields);
            }
        }
        return found;
    }

    /**
     * The day's flights of the hotel's schedule (times at the hotel) that leave the asked airport
     * (type "1") or reach it, within the asked times, as the flight stats service describes them.
     */
    private JsonArray flightsOf(JsonObject query) {
        ZonedDateTime from = atHotel(query.get("DateTimeMin"));
        ZonedDateTime to = atHotel(query.get("DateTimeMax"));
        boolean departures = query.get("type").getAsString().equals("1");
        String airport = query.get("airportCode").getAsString();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US);
        JsonArray found = new JsonArray();
        for (JsonElement element : section("ics").getAsJsonArray("flights")) {
            JsonObject flight = element.getAsJsonObject();
            ZonedDateTime leaves = from.with(LocalTime.parse(flight.get("Departs").getAsString()));
            ZonedDateTime lands = leaves.plusMinutes(flight.get("Minutes").getAsLong());
            ZonedDateTime at = departures ? leaves : lands;
            if (!flight.get(departures ? "From" : "To").getAsString().equals(airport) || at.isBefore(from) || at.isAfter(to)) {
                continue;
            }
            JsonObject info = new JsonObject();
            for (String field : new String[] {"DepartureAirportTimeZoneOffset", "ArrivalAirportTimeZoneOffset"}) {
                info.addProperty(field, leaves.getOffset().getTotalSeconds() / 3600);
            }
            for (String field : new String[] {"PublishedDepartureDate", "ScheduledGateDepartureDate",
                    "ScheduledRunwayDepartureDate", "EstimatedRunwayDepartureDate", "DepartureDate"}) {
                info.addProperty(field, time.format(leaves));
            }
            for (String field : new String[] {"PublishedArrivalDate", "ScheduledGateArrivalDate",
                    "ScheduledRunwayArrivalDate", "EstimatedRunwayArrivalDate", "ArrivalDate"}) {
                info.addProperty(field, time.format(lands));
            }
            info.addProperty("FlightHistoryId", flight.get("Code").getAsString() + flight.get("Number").getAsString());
            info.addProperty("FlightNumber", flight.get("Number").getAsString());
            info.addProperty("CreatorCode", "O");
            info.addProperty("DepartureTerminal", "");
            info.addProperty("ArrivalTerminal", "");
            info.addProperty("ScheduledAirTime", flight.get("Minutes").getAsString());
            info.addProperty("ScheduledBlockTime", flight.get("Minutes").getAsString());
            info.addProperty("ScheduledAircraftType", "");
            info.addProperty("Status", "Scheduled");
            info.addProperty("StatusCode", "S");
            JsonObject airline = new JsonObject();
            airline.addProperty("AirlineCode", flight.get("Code").getAsString());
            airline.addProperty("IATACode", flight.get("Code").getAsString());
            airline.addProperty("ICAOCode", flight.get("Code").getAsString());
            airline.addProperty("Name", flight.get("Airline").getAsString());
            info.add("airlineinfo", airline);
            info.add("origininfo", airportInfo(flight.get("From").getAsString()));
            info.add("destinationinfo", airportInfo(flight.get("To").getAsString()));
            found.add(info);
        }
        return found;
    }

    private JsonObject airportInfo(String code) {
        for (JsonElement element : section("ics").getAsJsonObject("WSTransportationService.asmx/getAirportList").getAsJsonArray("list")) {
            JsonObject airport = element.getAsJsonObject();
            if (airport.get("AirportCode").getAsString().equals(code)) {
                JsonObject info = airport.deepCopy();
                info.addProperty("FAACode", code);
                info.addProperty("IATACode", code);
                info.addProperty("ICAOCode", code);
                return info;
            }
        }
        throw new IllegalArgumentException("no airport " + code);
    }

    /** Whether the last name and room, or the access code, are the staying guest's. */
    private boolean isGuest(JsonObject credentials) {
        JsonObject guest = section("ics").getAsJsonObject("WSGuestUser.asmx/getUser");
        if (credentials.has("AccessCode")) {
            return credentials.get("AccessCode").getAsString().equals(guest.get("AccessCode").getAsString());
        }
        String name = guest.get("GuestName").getAsString();
        return name.substring(name.lastIndexOf(' ') + 1).equalsIgnoreCase(credentials.get("lastName").getAsString().trim())
                && guest.get("RoomNo").getAsString().equals(credentials.get("roomNo").getAsString().trim());
    }

    /** A paid guest gets a day of premium content; the answer is the guest as it then stands. */
    private void purchasePremium(String body) {
        JsonObject guest = section("ics").getAsJsonObject("WSGuestUser.asmx/getUser");
        String guestId = JsonParser.parseString(body).getAsJsonObject().get("guestId").getAsString();
        if (paidGuests.contains(guestId) && guest.get("GuestUserId").getAsString().equals(guestId)) {
            guest.addProperty("PremiumExpireTime", "/Date(" + (System.currentTimeMillis() + 86_400_000L) + ")/");
        }
    }

    /**
     * Logs in the guest whose reservation number (GNR) the app posts, from the data file's
     * "reservations"; an unknown one gets Success false.
     */
    private void answerUserAccess(HttpExchange exchange, String body) throws IOException {
        Matcher gnr = Pattern.compile("<GNR>(.*?)</GNR>").matcher(body);
        JsonElement guest = gnr.find() ? section("reservations").get(gnr.group(1)) : null;
        StringBuilder xml = new StringBuilder("<Response><Success>").append(guest != null).append("</Success>");
        if (guest != null) {
            xml.append("<GuestUserInfo>");
            for (Map.Entry<String, JsonElement> field : guest.getAsJsonObject().entrySet()) {
                xml.append('<').append(field.getKey()).append('>').append(field.getValue().getAsString())
                        .append("</").append(field.getKey()).append('>');
            }
            xml.append("</GuestUserInfo>");
        }
        send(exchange, 200, "text/xml", xml.append("</Response>").toString());
    }

    /** The decoded parameters of the request's query string. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The distance in kilometres between two places given as latitude and longitude. */
    static double kilometres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

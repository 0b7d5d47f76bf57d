/*
 * Stand-in of the room-controls server, started by HotelServer: socket.io 0.9 over its
 * xhr-polling transport, the protocol the app's client library speaks, on plain http. It keeps
 * each room's controls (the "roomControls" section of hotel.json, by room) and their state; a
 * subscribe or a getConfig is answered with configUpdate, and a command switches its control or
 * sets its thermostat and sends the update to every client of the room. /clients/grid serves the
 * room's web grid. drop() ends every session, as a restart would.
 */
package com.tornelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RoomControlsServer {
    private static final String SEPARATOR = "\ufffd";

    private final HttpServer server;
    private final JsonObject rooms;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Each switch's state by control id; a switch starts off. */
    public final Map<String, Boolean> switchedOn = new ConcurrentHashMap<>();
    /** Each thermostat's status by control id: roomTemp, targetTemp, tempScale, fanSpeed, userMode. */
    public final Map<String, JsonObject> thermostats = new ConcurrentHashMap<>();
    /** How many times clients have connected. */
    public final AtomicInteger connections = new AtomicInteger();
    /** The commands received, as sent. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private static final class Session {
        final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        volatile String room;
    }

    RoomControlsServer(JsonObject rooms) throws IOException {
        this.rooms = rooms;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/socket.io/1/", this::handle);
        server.createContext("/clients/grid", this::grid);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Ends every session, as a restart would: each client is told at its next poll that it is
     * disconnected, and the session is gone after that.
     */
    public void drop() {
        for (Session session : sessions.values()) {
            session.room = null;
            session.outbox.add("0::");
        }
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3) {
            // handshake: session id, heartbeat (none), close timeout, transports
            String id = UUID.randomUUID().toString();
            connections.incrementAndGet();
            Session session = new Session();
            session.outbox.add("1::");
            sessions.put(id, session);
            // The heartbeat timeout in this handshake is left empty, and this server never sends
            // the "2::" heartbeat packet. A socket.io 0.9 server sends heartbeats at that interval
            // and expects the client to answer them.
            HotelServer.send(exchange, 200, "text/plain", id + "::60:xhr-polling");
            return;
        }
        Session session = path.length == 5 && path[3].equals("xhr-polling") ? sessions.get(path[4]) : null;
        if (session == null) {
            // an ended session's poll is held, as a restarted server would leave it unanswered
            if (exchange.getRequestMethod().equals("GET")) {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            HotelServer.send(exchange, 404, "text/plain", "");
        } else if (exchange.getRequestMethod().equals("POST")) {
            receive(path[4], session, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            HotelServer.send(exchange, 200, "text/plain", "1");
        } else {
            String first;
            try {
                // A poll is held for at most 2 seconds before it is answered with the noop below,
                // whereas socket.io 0.9 holds an xhr-polling request for its polling duration,
                // which is 20 seconds by default.
                first = session.outbox.poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                first = null;
            }
            List<String> messages = new ArrayList<>();
            messages.add(first == null ? "8::" : first);  // a poll with nothing to send ends with a noop
            session.outbox.drainTo(messages);
            if (messages.contains("0::")) {
                sessions.remove(path[4]);
            }
            StringBuilder framed = new StringBuilder();
            for (String message : messages) {
                framed.append(SEPARATOR).append(message.length()).append(SEPARATOR).append(message);
            }
            HotelServer.send(exchange, 200, "text/plain; charset=UTF-8", messages.size() == 1 ? messages.get(0) : framed.toString());
        }
    }

    /** The room's web grid: each control of each view with its state, in the colours asked. */
    private void grid(HttpExchange exchange) throws IOException {
        Map<String, String> query = HotelServer.query(exchange);
        JsonObject configuration = rooms.getAsJsonObject(String.valueOf(query.get("room")));
        if (configuration == null) {
            HotelServer.send(exchange, 404, "text/plain", "No such room");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body style=\"color:#" + query.get("colorInactiveFont") + "\">");
        for (JsonElement view : configuration.getAsJsonArray("views")) {
            page.append("<h2>").append(view.getAsJsonObject().get("name").getAsString()).append("</h2>");
            for (JsonElement each : view.getAsJsonObject().getAsJsonArray("controls")) {
                JsonObject control = each.getAsJsonObject();
                String id = control.get("id").getAsString();
                String state = control.get("type").getAsString().equals("thermostat")
                        ? status(view.getAsJsonObject(), id).get("targetTemp").getAsString()
                        : Boolean.TRUE.equals(switchedOn.get(id)) ? "on" : "off";
                page.append("<p style=\"background:#").append(query.get(state.equals("on") ? "colorActive" : "colorInactive"))
                        .append("\">").append(control.get("label").getAsString()).append(": ").append(state).append("</p>");
            }
        }
        HotelServer.send(exchange, 200, "text/html; charset=UTF-8", page.append("</body></html>").toString());
    }

    /** One message of the client: "type:id:endpoint:data"; events are type 5, a goodbye type 0. */
    private void receive(String id, Session session, String message) {
        String[] parts = message.split(":", 4);
        if (parts[0].equals("0")) {
            sessions.remove(id);
            return;
        }
        // The endpoint field of a packet is ignored, so every event lands in one namespace.
        // Packets other than events, such as a "1::/endpoint" connect, get no answer here, whereas
        // a socket.io 0.9 server confirms a namespace connect by sending the connect packet back.
        if (!parts[0].equals("5") || parts.length < 4) {
            return;
        }
        JsonObject event = JsonParser.parseString(parts[3]).getAsJsonObject();
        JsonArray args = event.has("args") ? event.getAsJsonArray("args") : new JsonArray();
        String name = event.get("name").getAsString();
        if (name.equals("subscribe")) {
            session.room = args.get(0).getAsString();
            sendConfiguration(session, session.room);
        } else if (name.equals("unsubscribe")) {
            session.room = null;
        } else if (name.equals("getConfig")) {
            sendConfiguration(session, args.get(0).getAsString());
        } else if (name.equals("command")) {
            commands.add(args.get(0).getAsString());
            command(JsonParser.parseString(args.get(0).getAsString()).getAsJsonObject());
        }
    }

    /** The room's configuration, then the state of each of its switches that has been set and each thermostat's status. */
    private void sendConfiguration(Session session, String room) {
        JsonObject configuration = rooms.getAsJsonObject(room);
        session.outbox.add(event("configUpdate", configuration));
        for (JsonElement view : configuration == null ? new JsonArray() : configuration.getAsJsonArray("views")) {
            for (JsonElement control : view.getAsJsonObject().getAsJsonArray("controls")) {
                String id = control.getAsJsonObject().get("id").getAsString();
                if (switchedOn.containsKey(id)) {
                    session.outbox.add(event("update", state(id, switchedOn.get(id))));
                } else if (control.getAsJsonObject().get("type").getAsString().equals("thermostat")) {
                    session.outbox.add(event("update", statusUpdate(view.getAsJsonObject(), id)));
                }
            }
        }
    }

    private static JsonObject state(String control, boolean on) {
        JsonObject update = new JsonObject();
        update.addProperty("commandType", "state");
        update.addProperty("controlID", control);
        update.addProperty("value", on);
        return update;
    }

    /**
     * A switch's command sets it ("1" on, "0" off); a thermostat's sets its set point, fan, mode or
     * scale. Every client of the room is told the control's new state or status.
     */
    private void command(JsonObject command) {
        String room = command.get("roomID").getAsString();
        String control = command.get("controlID").getAsString();
        String type = command.get("commandType").getAsString();
        String value = command.get("value").getAsString();
        JsonObject view = viewOf(room, control);
        if (view == null) {
            return;
        }
        if (type.equals("state")) {
            boolean on = value.equals("1");
            switchedOn.put(control, on);
            broadcast(room, event("update", state(control, on)));
            return;
        }
        JsonObject status = status(view, control);
        if (type.equals("thermTargetTemp")) {
            status.addProperty("targetTemp", Double.parseDouble(value.replace(',', '.')));
        } else if (type.equals("thermFanMode")) {
            status.addProperty("fanSpeed", value);
        } else if (type.equals("thermEnable")) {
            status.addProperty("userMode", value);
        } else if (type.equals("thermTempScale") && !value.equals(status.get("tempScale").getAsString())) {
            // the device reports in the scale asked: its readings are converted
            boolean celsius = value.equals("celsius");
            for (String reading : new String[] {"roomTemp", "targetTemp"}) {
                double degrees = status.get(reading).getAsDouble();
                status.addProperty(reading, Math.round((celsius ? (degrees - 32) * 5 / 9 : degrees * 9 / 5 + 32) * 2) / 2.0);
            }
            status.addProperty("tempScale", value);
        } else {
            return;
        }
        broadcast(room, event("update", statusUpdate(view, control)));
    }

    private void broadcast(String room, String message) {
        for (Session session : sessions.values()) {
            if (room.equals(session.room)) {
                session.outbox.add(message);
            }
        }
    }

    /** The view of the room's configuration that holds the control, or null. */
    private JsonObject viewOf(String room, String control) {
        JsonObject configuration = rooms.getAsJsonObject(room);
        for (JsonElement view : configuration == null ? new JsonArray() : configuration.getAsJsonArray("views")) {
            for (JsonElement each : view.getAsJsonObject().getAsJsonArray("controls")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(control)) {
                    return view.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A thermostat's status, which starts as its configuration's "status". */
    private JsonObject status(JsonObject view, String control) {
        return thermostats.computeIfAbsent(control, id -> {
            for (JsonElement each : view.getAsJsonArray("controls")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return each.getAsJsonObject().getAsJsonObject("status").deepCopy();
                }
            }
            return null;
        });
    }

    private JsonObject statusUpdate(JsonObject view, String control) {
        JsonObject update = new JsonObject();
        update.addProperty("commandType", "status");
        update.addProperty("viewID", view.get("id").getAsString());
        update.addProperty("controlID", control);
        update.add("value", status(view, control));
        return update;
    }

    private static String event(String name, JsonElement argument) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        JsonArray args = new JsonArray();
        args.add(argument == null ? new JsonObject() : argument);
        event.add("args", args);
        return "5:::" + event;
    }
}

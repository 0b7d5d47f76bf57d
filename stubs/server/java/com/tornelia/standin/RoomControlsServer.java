/*
 * Stand-in of the room-controls server, started by HotelServer: socket.io 0.9 over its
 * xhr-polling transport, the protocol the app's client library speaks, on plain http. It keeps
 * each room's controls (the "roomControls" section of hotel.json, by room) and their state; a
 * subscribe or a getConfig is answered with configUpdate, and a command switches its control and
 * sends the update to every client of the room. drop() ends every session, as a restart would.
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
                first = session.outbox.poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                first = null;
            }
            List<String> messages = new ArrayList<>();
            messages.add(first == null ? "2::" : first);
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

    /** One message of the client: "type:id:endpoint:data"; events are type 5, a goodbye type 0. */
    private void receive(String id, Session session, String message) {
        String[] parts = message.split(":", 4);
        if (parts[0].equals("0")) {
            sessions.remove(id);
            return;
        }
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

    /** The room's configuration, then the state of each of its switches that has been set. */
    private void sendConfiguration(Session session, String room) {
        JsonObject configuration = rooms.getAsJsonObject(room);
        session.outbox.add(event("configUpdate", configuration));
        for (JsonElement view : configuration == null ? new JsonArray() : configuration.getAsJsonArray("views")) {
            for (JsonElement control : view.getAsJsonObject().getAsJsonArray("controls")) {
                String id = control.getAsJsonObject().get("id").getAsString();
                if (switchedOn.containsKey(id)) {
                    session.outbox.add(event("update", state(id, switchedOn.get(id))));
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

    /** A switch's command sets it ("1" on, "0" off); every client of the room is told its state. */
    private void command(JsonObject command) {
        String room = command.get("roomID").getAsString();
        String control = command.get("controlID").getAsString();
        if (!"state".equals(command.get("commandType").getAsString()) || !rooms.has(room)) {
            return;
        }
        boolean on = command.get("value").getAsString().equals("1");
        switchedOn.put(control, on);
        for (Session session : sessions.values()) {
            if (room.equals(session.room)) {
                session.outbox.add(event("update", state(control, on)));
            }
        }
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

/*
 * Stand-in for the dispatch server (the "V3C" server that a dispatch company's drivers report
 * to and take their bookings from, which can't be had here). An HTTP server on 127.0.0.1 that
 * answers GET /<service>?type=..., the requests that the app sends to V3URL/V3URLSERVICE (the
 * address and service that the company's login reply gives, records V5 and V6). Every request
 * names the driver's session (tSessionId) and member (GeneralMemberId); a session that was logged
 * out, or none, is refused. Replies are JSON as the app reads them: "Action" "1" when done (or
 * when there are data), else "0", and the payload under "message".
 * - type=updateDriverStatus&iDriverId=..[&latitude=..&longitude=..][&Status=..][&isUpdateOnlineDate=true]:
 *   keeps the driver's status (Available, Not Available), the time he was last online and his
 *   positions.
 * - type=checkBookings&iDriverId=..&DataType=LATER: the bookings for later given to it
 *   (addBooking), in time order: number (vBookingNo), driver (iDriverId, "0" for none), state
 *   (eStatus: Pending without a driver, Assign with one, Cancel once cancelled) and time
 *   (dBooking_dateOrig, yyyy-MM-dd HH:mm:ss). Action "0" when there are none.
 * - type=callOnLogout&iMemberId=..: ends the session; the driver is Not Available.
 * Any other type is refused (Action "0"); any other path answers 404.
 */
package com.altavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DispatchServer implements Closeable {

    private final HttpServer server;
    private final String service;
    private final Map<String, Driver> drivers = new HashMap<>();
    /** The bookings by time (ms), then number. */
    private final TreeMap<String, Booking> bookings = new TreeMap<>();
    private final Set<String> sessionsEnded = new HashSet<>();

    private static final class Driver {
        String session = "";
        String status = "";
        long onlineDate;
        final List<String> positions = new ArrayList<>();
        final List<String> statusesSent = new ArrayList<>();
    }

    private static final class Booking {
        final String number;
        final String driverId;
        final long when;
        boolean cancelled;

        Booking(String number, String driverId, long when) {
            this.number = number;
            this.driverId = driverId;
            this.when = when;
        }
    }

    /** A server on port (0 = any free port) answering under the path /service. */
    public DispatchServer(int port, String service) throws IOException {
        this.service = service;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address without the service, as the login record V5 gives it (V3URL). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The service, as the login record V6 gives it (V3URLSERVICE). */
    public String service() {
        return service;
    }

    /** A booking for later at this time (ms), of this driver, or of none when driverId is null. */
    public synchronized void addBooking(String number, String driverId, long when) {
        bookings.put(String.format("%020d-%s", when, number), new Booking(number, driverId, when));
    }

    public synchronized void cancelBooking(String number) {
        for (Booking b : bookings.values()) {
            if (b.number.equals(number)) b.cancelled = true;
        }
    }

    /** The driver's status as he last sent it ("" before any). */
    public synchronized String status(String driverId) {
        return driver(driverId).status;
    }

    /** Each status that the driver sent, in order. */
    public synchronized List<String> statusesSent(String driverId) {
        return new ArrayList<>(driver(driverId).statusesSent);
    }

    /** The session that the driver's requests carry, "" before any or after his logout. */
    public synchronized String session(String driverId) {
        return driver(driverId).session;
    }

    /** When the driver was last online (ms), 0 before. */
    public synchronized long onlineDate(String driverId) {
        return driver(driverId).onlineDate;
    }

    /** The driver's positions, "latitude,longitude" each, in the order he sent them. */
    public synchronized List<String> positions(String driverId) {
        return new ArrayList<>(driver(driverId).positions);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Driver driver(String id) {
        return drivers.computeIfAbsent(id, k -> new Driver());
    }

    private void handle(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        if (!x.getRequestURI().getPath().equals("/" + service)) {
            reply(x, 404, "");
            return;
        }
        reply(x, 200, answer(CompanyServer.query(x.getRequestURI().getRawQuery())));
    }

    private synchronized String answer(Map<String, String> q) {
        String session = q.getOrDefault("tSessionId", ""), member = q.getOrDefault("GeneralMemberId", "");
        if (session.isEmpty() || member.isEmpty() || sessionsEnded.contains(session)) {
            return reply("0", json("SESSION_OUT"));
        }
        Driver d = driver(member);
        d.session = session;
        String type = q.getOrDefault("type", "");
        if (type.equals("updateDriverStatus") && member.equals(q.get("iDriverId"))) {
            if (q.containsKey("latitude") && q.containsKey("longitude")) {
                d.positions.add(Double.parseDouble(q.get("latitude")) + "," + Double.parseDouble(q.get("longitude")));
            }
            if (q.containsKey("Status")) {
                d.status = q.get("Status");
                d.statusesSent.add(d.status);
            }
            if ("true".equals(q.get("isUpdateOnlineDate"))) {
                d.onlineDate = System.currentTimeMillis();
            }
            return reply("1", json("LBL_INFO_UPDATED_TXT"));
        }
        if (type.equals("checkBookings") && member.equals(q.get("iDriverId")) && "LATER".equals(q.get("DataType"))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuilder list = new StringBuilder();
            for (Booking b : bookings.values()) {
                list.append(list.length() == 0 ? "" : ",").append("{\"vBookingNo\":").append(json(b.number))
                    .append(",\"iDriverId\":").append(json(b.driverId == null ? "0" : b.driverId))
                    .append(",\"eStatus\":").append(json(b.cancelled ? "Cancel" : b.driverId == null ? "Pending" : "Assign"))
                    .append(",\"dBooking_dateOrig\":").append(json(format.format(new Date(b.when)))).append("}");
            }
            return bookings.isEmpty() ? reply("0", json("LBL_NO_BOOKINGS")) : reply("1", "[" + list + "]");
        }
        if (type.equals("callOnLogout") && member.equals(q.get("iMemberId"))) {
            sessionsEnded.add(session);
            d.session = "";
            d.status = "Not Available";
            return reply("1", json("LBL_LOGOUT_SUCCESS"));
        }
        return reply("0", json("LBL_TRY_AGAIN_TXT"));
    }

    private static String reply(String action, String message) {
        return "{\"Action\":\"" + action + "\",\"message\":" + message + "}";
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange x, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}

/*
 * Stand-in for the directions service that the fare quotes ask for a route (Quotes, QuotesHere;
 * Google's directions web service, which can't be had here). An HTTP server on 127.0.0.1 that
 * answers GET /maps/api/directions/json?origin=<lat>,<lng>&destination=<lat>,<lng> (a key
 * parameter is taken and not checked) with JSON as the app parses it: "status" OK and one route
 * with its "overview_polyline" (the line in the encoded polyline format) and one leg with its
 * "distance" (metres) and "duration" (seconds) values. The route is computed from the two points
 * as the HERE routing stand-in computes it (GreatCircle). An origin or destination that is not a
 * position gives the status INVALID_REQUEST and no route; any other path answers 404.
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
import java.util.List;
import java.util.Map;

public class DirectionsServer implements Closeable {

    static final String PATH = "/maps/api/directions/json";

    private final HttpServer server;

    /** A server on port (0 = any free port). */
    public DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The service's address, as the app's setting DIRECTIONSURL takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        if (!x.getRequestURI().getPath().equals(PATH)) {
            reply(x, 404, "");
            return;
        }
        Map<String, String> q = CompanyServer.query(x.getRequestURI().getRawQuery());
        // Only a "lat,lng" pair counts as a position in this stub, unlike Google's directions
        // service, which also accepts an address or a place ID as origin or destination.
        double[] from = position(q.get("origin")), to = position(q.get("destination"));
        if (from == null || to == null) {
            reply(x, 200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        // The distance and line here follow no roads, unlike the real service, which measures and
        // draws the route along the road network.
        double metres = GreatCircle.metres(from[0], from[1], to[0], to[1]);
        String points = encode(GreatCircle.line(from[0], from[1], to[0], to[1]));
        reply(x, 200, "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\""
                + points.replace("\\", "\\\\") + "\"},\"legs\":[{\"distance\":{\"value\":" + Math.round(metres)
                + "},\"duration\":{\"value\":" + GreatCircle.seconds(metres) + "}}]}]}");
    }

    /** "lat,lng" in degrees, or null when it is no position. */
    private static double[] position(String s) {
        try {
            String[] p = s.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The points in the encoded polyline format: the differences of the positions in 1e-5 degrees. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}

/*
 * Stand-in for the event hub that the Washington build sends its positions to (the regulator's
 * event hub, SendPosition.sendLocationDFHV; it can't be had here). An HTTP server on 127.0.0.1
 * that takes POST /<hub>/messages, one event a request, as an event hub's REST interface takes
 * it: the header Authorization holds a shared access signature ("SharedAccessSignature sr=<the
 * hub's address, URL-encoded>&sig=<HMAC-SHA256 of sr, a line feed and se, in Base64, URL-encoded>
 * &se=<expiry, s since 1970>&skn=<key name>") made with the key that the hub was given. A valid
 * one stores the event (its body) and answers 201; a missing, wrong or expired signature 401; any
 * other path 404.
 */
package com.altavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EventHubServer implements Closeable {

    private final HttpServer server;
    private final String hub, keyName, key;
    private final List<String> events = new ArrayList<>();

    /** A server on port (0 = any free port) for the hub of this name, signed with this key. */
    public EventHubServer(int port, String hub, String keyName, String key) throws IOException {
        this.hub = hub;
        this.keyName = keyName;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the events are sent to. */
    public String url() {
        // A real event hub is reached over HTTPS only, but this server speaks plain HTTP on the
        // loopback address, so the sr of its signatures names an http address.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + hub + "/messages";
    }

    /** A shared access signature for the hub, valid until expiry (s since 1970). */
    public String signature(long expiry) {
        String resource = URLEncoder.encode(url(), StandardCharsets.UTF_8);
        return "SharedAccessSignature sr=" + resource + "&sig=" + URLEncoder.encode(sign(resource + "\n" + expiry), StandardCharsets.UTF_8)
            + "&se=" + expiry + "&skn=" + keyName;
    }

    /** The events taken, in order. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        if (x.getRequestMethod().equals("POST") && x.getRequestURI().getPath().equals("/" + hub + "/messages")) {
            status = 401;
            if (valid(x.getRequestHeaders().getFirst("Authorization"))) {
                synchronized (this) {
                    events.add(body);
                }
                status = 201;
            }
        }
        x.sendResponseHeaders(status, -1);
        x.close();
    }

    private boolean valid(String authorization) {
        String prefix = "SharedAccessSignature ";
        if (authorization == null || !authorization.startsWith(prefix)) return false;
        Map<String, String> p = new HashMap<>();
        for (String pair : authorization.substring(prefix.length()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try {
            String resource = p.get("sr"), expiry = p.get("se");
            // A real event hub also accepts a signature whose sr is a prefix of the hub's address,
            // such as the namespace's address; here sr has to decode to exactly url().
            return keyName.equals(p.get("skn")) && URLDecoder.decode(resource, StandardCharsets.UTF_8).equals(url())
                && Long.parseLong(expiry) > System.currentTimeMillis() / 1000
                && sign(resource + "\n" + expiry).equals(URLDecoder.decode(p.get("sig"), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

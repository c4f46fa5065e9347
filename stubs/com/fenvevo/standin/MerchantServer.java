/*
 * Stand-in for the merchant SDK's back end (its merchant API, which can't be had here): JSON-RPC
 * 2.0 over HTTP on 127.0.0.1, POST /api/merchant, for the one merchant account it keeps: the
 * business, the state of each feature (ON, OFF or UNAVAILABLE), the checkout preferences with
 * their readers and the one chosen. A call must carry an access token of the identity server
 * (Authorization: Bearer; IdentityServer.isActive), else it is refused as not logged in. Methods:
 * - get_details: the account as the SDK's UserDetails reads it;
 * - update_settings, params {"settings": {name: value}}: a feature switched ON or OFF (not an
 *   unavailable one, and not the last of cash, mobile and reader payment that is on), or
 *   checkout_preference_id set to one of the preferences; answers the account as it then is.
 * The SDK reads its address from the setting url_live_api (port 47480).
 */
package com.fenvevo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantServer implements Closeable {

    public static final int NOT_LOGGED_IN = -32001;
    public static final int INVALID_PARAMS = -32602;
    public static final int METHOD_NOT_FOUND = -32601;

    private static final List<String> PAYMENT_METHODS = Arrays.asList("cash_payment", "mobile_payment", "reader_payment");

    private final HttpServer server;
    private final IdentityServer identity;
    private final String merchantCode;
    private final String businessName;
    private final Map<String, String> features = new LinkedHashMap<>();
    private final List<Preference> preferences = new ArrayList<>();
    private Integer checkoutPreferenceId;

    private static final class Preference {
        final int id;
        final String title;
        final List<String> readers;

        Preference(int id, String title, List<String> readers) {
            this.id = id;
            this.title = title;
            this.readers = readers;
        }
    }

    /** A merchant with cash, mobile and reader payment unavailable and no checkout preferences. */
    public MerchantServer(int port, IdentityServer identity, String merchantCode, String businessName) throws IOException {
        this.identity = identity;
        this.merchantCode = merchantCode;
        this.businessName = businessName;
        for (String method : PAYMENT_METHODS) {
            features.put(method, "UNAVAILABLE");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/merchant", this::merchantApi);
        server.start();
    }

    public synchronized void setFeature(String name, String value) {
        features.put(name, value);
    }

    public synchronized String feature(String name) {
        return features.get(name);
    }

    public synchronized void addCheckoutPreference(int id, String title, String... readers) {
        preferences.add(new Preference(id, title, Arrays.asList(readers)));
    }

    public synchronized void chooseCheckoutPreference(int id) {
        checkoutPreferenceId = id;
    }

    public synchronized Integer checkoutPreferenceId() {
        return checkoutPreferenceId;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void merchantApi(HttpExchange x) throws IOException {
        if (!"POST".equals(x.getRequestMethod())) {
            reply(x, 405, new JSONObject());
            return;
        }
        Object id = null;
        try {
            JSONObject request = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            id = request.opt("id");
            String authorization = x.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !identity.isActive(authorization.substring("Bearer ".length()))) {
                reply(x, 200, error(id, NOT_LOGGED_IN, "Not logged in."));
                return;
            }
            String method = request.optString("method");
            if ("get_details".equals(method)) {
                reply(x, 200, result(id, details()));
            } else if ("update_settings".equals(method)) {
                String refusal = update(request.optJSONObject("params"));
                reply(x, 200, refusal == null ? result(id, details()) : error(id, INVALID_PARAMS, refusal));
            } else {
                reply(x, 200, error(id, METHOD_NOT_FOUND, "No method " + method + "."));
            }
        } catch (JSONException e) {
            reply(x, 200, error(id, -32700, "Not JSON."));
        }
    }

    /** Applies the changes, all or none; the reason of a refusal, else null. */
    private String update(JSONObject params) throws JSONException {
        JSONObject settings = params == null ? null : params.optJSONObject("settings");
        if (settings == null || settings.length() == 0) {
            return "No settings to change.";
        }
        Map<String, String> newFeatures = new LinkedHashMap<>(features);
        Integer newPreferenceId = checkoutPreferenceId;
        for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
            String name = names.next();
            if ("checkout_preference_id".equals(name)) {
                int preferenceId = settings.getInt(name);
                if (preference(preferenceId) == null) {
                    return "No checkout preference " + preferenceId + ".";
                }
                newPreferenceId = preferenceId;
                continue;
            }
            String value = settings.getString(name);
            String current = features.get(name);
            if (current == null || "UNAVAILABLE".equals(current)) {
                return "The feature " + name + " can't be changed.";
            }
            if (!"ON".equals(value) && !"OFF".equals(value)) {
                return "A feature is ON or OFF, not " + value + ".";
            }
            newFeatures.put(name, value);
        }
        boolean paymentMethodOn = false;
        for (String method : PAYMENT_METHODS) {
            paymentMethodOn |= "ON".equals(newFeatures.get(method));
        }
        if (!paymentMethodOn) {
            return "At least one payment method has to stay on.";
        }
        features.clear();
        features.putAll(newFeatures);
        checkoutPreferenceId = newPreferenceId;
        return null;
    }

    private Preference preference(int id) {
        for (Preference preference : preferences) {
            if (preference.id == id) {
                return preference;
            }
        }
        return null;
    }

    private JSONObject details() throws JSONException {
        JSONObject settings = new JSONObject();
        for (Map.Entry<String, String> feature : features.entrySet()) {
            settings.put(feature.getKey(), feature.getValue());
        }
        if (checkoutPreferenceId != null) {
            settings.put("checkout_preference_id", checkoutPreferenceId);
        }
        JSONArray checkoutPreferences = new JSONArray();
        for (Preference preference : preferences) {
            checkoutPreferences.put(new JSONObject()
                    .put("id", preference.id)
                    .put("title", preference.title)
                    .put("readers", new JSONArray(preference.readers)));
        }
        return new JSONObject()
                .put("business", new JSONObject().put("merchant_code", merchantCode).put("business_name", businessName))
                .put("settings", settings)
                .put("checkout_preferences", checkoutPreferences);
    }

    private static JSONObject result(Object id, Object result) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id).put("result", result);
    }

    private static JSONObject error(Object id, int code, String message) {
        try {
            return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id)
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange x, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }
}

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
 * The checkout, POST /api/checkout (the same token needed), for the payments it keeps:
 * - checkout_flow, params amount (the tip included), tip_amount, currency, title: the screens of a
 *   card payment (the read-card screen), when reader payment is ON and a checkout preference
 *   chosen and the amount is more than 0;
 * - checkout, the order's params again (its X-Transaction-Id header kept as the payment's client
 *   id): a new transaction, PENDING, with its id and code;
 * - get_transaction_status, params client_transaction_id: the payment as it stands;
 * - request_receipt, params transaction_code, customer_email_address, customer_mobile_phone: a
 *   successful payment's receipt sent to a valid e-mail address and/or phone number (kept);
 * - cancel_checkout, params transaction_id: a pending payment cancelled (FAILED).
 * The transaction gateway (its own port, POST /api/payment/...) runs the card's EMV dialogue with
 * the reader, whose frames ([length, 2 bytes][0x01][0x01, command, data], answered with a status
 * byte after the command) go Base64 in the messages:
 * - start_emv_flow, params transaction_id, reader_response (the reader's answer to wait for
 *   card): the reader is to read the card (command 0x08), answer messages [{message, timeout}];
 * - reader_responses, params transaction_id, responses (the reader's answers): the card's data
 *   (PAN=..;EXP=YYMM;NAME=..) decides: the payment is SUCCESSFUL, with its details and the receipt
 *   screen, or FAILED with the failure screen. Its decline rule: a payment above DECLINE_ABOVE;
 * - cancel_payment, params transaction_id, reason: the payment FAILED, with the failure screen.
 * The gateway also answers the card readers' firmware API (POST /api/reader/...): for
 * get_firmware_update_info, params serial_number, firmware_version ("a.b.c.d"), whether the
 * reader is up to date with the firmware released last (releaseFirmware), else that release with
 * its file; it serves the file (GET /firmware/<version>.bin: its first 4 bytes are the version)
 * and its signature (.sig: the file's SHA-256).
 * The SDK reads the API's address from the setting url_live_api (port 47480), the gateway's from
 * url_live_emv (port 47481).
 */
package com.fenvevo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.math.BigDecimal;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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

    /** Payments above this amount the card issuer declines. */
    public static final BigDecimal DECLINE_ABOVE = new BigDecimal("500.00");

    private static final byte CMD_READ_CARD = 0x08;

    private static final List<String> PAYMENT_METHODS = Arrays.asList("cash_payment", "mobile_payment", "reader_payment");

    private final HttpServer server;
    private String firmwareVersion;
    private byte[] firmware;
    private final HttpServer gateway;
    private final Map<String, Payment> payments = new LinkedHashMap<>();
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

    /** A payment the checkout made: its order, where it stands, and its card once read. */
    private static final class Payment {
        final String id;
        final String code;
        final String clientId;
        final BigDecimal amount;
        final BigDecimal tip;
        final String currency;
        final String foreignId;
        String status = "PENDING";
        String reason;
        String last4;
        String cardType;
        final List<String> receiptsSentTo = new ArrayList<>();

        Payment(String id, String code, String clientId, JSONObject order) {
            this.id = id;
            this.code = code;
            this.clientId = clientId;
            this.amount = new BigDecimal(order.optString("amount", "0"));
            this.tip = new BigDecimal(order.optString("tip_amount", "0"));
            this.currency = order.optString("currency", null);
            this.foreignId = order.optString("foreign_transaction_id", null);
        }
    }

    /** A merchant with cash, mobile and reader payment unavailable and no checkout preferences; no gateway. */
    public MerchantServer(int port, IdentityServer identity, String merchantCode, String businessName) throws IOException {
        this(port, -1, identity, merchantCode, businessName);
    }

    /** The same with the transaction gateway on gatewayPort. */
    public MerchantServer(int port, int gatewayPort, IdentityServer identity, String merchantCode, String businessName)
            throws IOException {
        this.identity = identity;
        this.merchantCode = merchantCode;
        this.businessName = businessName;
        for (String method : PAYMENT_METHODS) {
            features.put(method, "UNAVAILABLE");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/merchant", x -> handle(x, this::merchantApi));
        server.createContext("/api/checkout", x -> handle(x, this::checkoutApi));
        server.start();
        if (gatewayPort < 0) {
            gateway = null;
            return;
        }
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), gatewayPort), 0);
        gateway.createContext("/api/payment/", x -> handle(x, this::gatewayApi));
        gateway.createContext("/api/reader/", x -> handle(x, this::readerApi));
        gateway.createContext("/firmware/", this::firmwareFile);
        gateway.start();
    }

    /** The readers' firmware from now on: its version (a.b.c.d) and its file. */
    public synchronized void releaseFirmware(String version, byte[] file) {
        firmwareVersion = version;
        firmware = file;
    }

    /** What the receipt of the payment with this code was sent to. */
    public synchronized List<String> receiptsSentTo(String transactionCode) {
        for (Payment payment : payments.values()) {
            if (payment.code.equals(transactionCode)) {
                return new ArrayList<>(payment.receiptsSentTo);
            }
        }
        return null;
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
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    private interface Api {
        /** The answer to the method (a JSON-RPC result or error) of a logged-in merchant. */
        JSONObject call(Object id, String method, JSONObject params, HttpExchange x) throws JSONException;
    }

    /** A JSON-RPC request over POST with the identity server's access token, answered by the API. */
    private synchronized void handle(HttpExchange x, Api api) throws IOException {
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
            JSONObject params = request.optJSONObject("params");
            reply(x, 200, api.call(id, request.optString("method"), params == null ? new JSONObject() : params, x));
        } catch (JSONException | NumberFormatException e) {
            reply(x, 200, error(id, -32700, "Not JSON."));
        }
    }

    private JSONObject readerApi(Object id, String method, JSONObject params, HttpExchange x) throws JSONException {
        if (!"get_firmware_update_info".equals(method)) {
            return error(id, METHOD_NOT_FOUND, "No method " + method + ".");
        }
        String readerVersion = params.optString("firmware_version", null);
        if (readerVersion == null || !readerVersion.matches("\\d+(\\.\\d+){3}")) {
            return error(id, INVALID_PARAMS, "No firmware version.");
        }
        if (firmware == null || versionNumber(readerVersion) >= versionNumber(firmwareVersion)) {
            return result(id, new JSONObject().put("up_to_date", true));
        }
        String files = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/firmware/" + firmwareVersion;
        return result(id, new JSONObject().put("up_to_date", false).put("version", firmwareVersion).put("mandatory", false)
                .put("firmware_files", new JSONArray().put(new JSONObject()
                        .put("binary_url", files + ".bin").put("signature_url", files + ".sig"))));
    }

    private static long versionNumber(String version) {
        long number = 0;
        for (String part : version.split("\\.")) {
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }

    /** The released firmware's file or signature. */
    private synchronized void firmwareFile(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = null;
        if (firmware != null && path.equals("/firmware/" + firmwareVersion + ".bin")) {
            body = firmware;
        } else if (firmware != null && path.equals("/firmware/" + firmwareVersion + ".sig")) {
            try {
                body = MessageDigest.getInstance("SHA-256").digest(firmware);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private JSONObject merchantApi(Object id, String method, JSONObject params, HttpExchange x) throws JSONException {
        if ("get_details".equals(method)) {
            return result(id, details());
        } else if ("update_settings".equals(method)) {
            String refusal = update(params);
            return refusal == null ? result(id, details()) : error(id, INVALID_PARAMS, refusal);
        }
        return error(id, METHOD_NOT_FOUND, "No method " + method + ".");
    }

    private JSONObject checkoutApi(Object id, String method, JSONObject params, HttpExchange x) throws JSONException {
        switch (method) {
            case "checkout_flow": {
                if (!"ON".equals(features.get("reader_payment")) || preference(checkoutPreferenceId == null ? -1 : checkoutPreferenceId) == null) {
                    return error(id, INVALID_PARAMS, "Card payments are not set up for this account.");
                }
                if (new BigDecimal(params.optString("amount", "0")).signum() <= 0) {
                    return error(id, INVALID_PARAMS, "The amount must be more than 0.");
                }
                return result(id, new JSONObject().put("screens", new JSONArray().put(new JSONObject()
                        .put("ref", "read_card").put("type", "read_card").put("title", "Card payment")
                        .put("supp_info", new JSONObject().put("message_text", "Insert the card into the reader")))));
            }
            case "checkout": {
                String paymentId = String.valueOf(payments.size() + 1);
                Payment payment = new Payment(paymentId, "TX" + merchantCode + String.format("%06d", payments.size() + 1),
                        x.getRequestHeaders().getFirst("X-Transaction-Id"), params);
                payments.put(paymentId, payment);
                return result(id, state(payment));
            }
            case "get_transaction_status": {
                for (Payment payment : payments.values()) {
                    if (payment.clientId != null && payment.clientId.equals(params.optString("client_transaction_id"))) {
                        return result(id, state(payment));
                    }
                }
                return error(id, INVALID_PARAMS, "No such transaction.");
            }
            case "request_receipt": {
                Payment payment = null;
                for (Payment each : payments.values()) {
                    if (each.code.equals(params.optString("transaction_code"))) {
                        payment = each;
                    }
                }
                if (payment == null || !"SUCCESSFUL".equals(payment.status)) {
                    return error(id, INVALID_PARAMS, "No successful transaction " + params.optString("transaction_code") + ".");
                }
                String email = params.optString("customer_email_address", "");
                String phone = params.optString("customer_mobile_phone", "");
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error(id, INVALID_PARAMS, "Not an e-mail address: " + email);
                }
                if (!phone.isEmpty() && !phone.matches("\\+[0-9]{7,15}")) {
                    return error(id, INVALID_PARAMS, "Not an international phone number: " + phone);
                }
                if (email.isEmpty() && phone.isEmpty()) {
                    return error(id, INVALID_PARAMS, "No e-mail address nor phone number.");
                }
                JSONArray sentTo = new JSONArray();
                for (String to : new String[] {email, phone}) {
                    if (!to.isEmpty()) {
                        payment.receiptsSentTo.add(to);
                        sentTo.put(to);
                    }
                }
                return result(id, new JSONObject().put("sent_to", sentTo));
            }
            case "cancel_checkout": {
                Payment payment = payments.get(params.optString("transaction_id"));
                if (payment == null || !"PENDING".equals(payment.status)) {
                    return error(id, INVALID_PARAMS, "No pending transaction " + params.optString("transaction_id") + ".");
                }
                end(payment, "FAILED", "The payment was cancelled.");
                return result(id, state(payment));
            }
            default:
                return error(id, METHOD_NOT_FOUND, "No method " + method + ".");
        }
    }

    private JSONObject gatewayApi(Object id, String method, JSONObject params, HttpExchange x) throws JSONException {
        Payment payment = payments.get(params.optString("transaction_id"));
        if (payment == null || !"PENDING".equals(payment.status)) {
            return error(id, INVALID_PARAMS, "No pending transaction " + params.optString("transaction_id") + ".");
        }
        switch (method) {
            case "start_emv_flow": {
                byte[] answer = Base64.getDecoder().decode(params.getString("reader_response"));
                if (answer.length < 6 || answer[5] != 0) {
                    end(payment, "FAILED", "The card could not be read.");
                    return result(id, state(payment));
                }
                JSONObject readCard = new JSONObject().put("message", Base64.getEncoder().encodeToString(frame(CMD_READ_CARD)))
                        .put("timeout", 10000);
                return result(id, state(payment).put("messages", new JSONArray().put(readCard)));
            }
            case "reader_responses": {
                JSONArray responses = params.optJSONArray("responses");
                byte[] answer = responses == null || responses.length() == 0 ? new byte[0]
                        : Base64.getDecoder().decode(responses.getString(responses.length() - 1));
                if (answer.length < 6 || answer[4] != CMD_READ_CARD || answer[5] != 0) {
                    end(payment, "FAILED", "The card could not be read.");
                    return result(id, state(payment));
                }
                authorise(payment, new String(answer, 6, answer.length - 6, StandardCharsets.US_ASCII));
                return result(id, state(payment));
            }
            case "cancel_payment":
                end(payment, "FAILED", "The payment was cancelled (" + params.optString("reason") + ").");
                return result(id, state(payment));
            default:
                return error(id, METHOD_NOT_FOUND, "No method " + method + ".");
        }
    }

    /** The card's issuer decides: declined above DECLINE_ABOVE, else the amount is paid. */
    private void authorise(Payment payment, String card) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String field : card.split(";")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                data.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        String pan = data.getOrDefault("PAN", "");
        if (pan.length() < 12) {
            end(payment, "FAILED", "The card could not be read.");
            return;
        }
        payment.last4 = pan.substring(pan.length() - 4);
        payment.cardType = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : "OTHER";
        if (payment.amount.compareTo(DECLINE_ABOVE) > 0) {
            end(payment, "FAILED", "Declined by the card issuer: the amount is over the card's limit.");
        } else {
            end(payment, "SUCCESSFUL", null);
        }
    }

    private static void end(Payment payment, String status, String reason) {
        payment.status = status;
        payment.reason = reason;
    }

    /** A frame of the reader's line for a command without data. */
    private static byte[] frame(byte command) {
        return new byte[] {0, 2, 0x01, 0x01, command};
    }

    /**
     * The payment as the SDK reads it (rpcEventCheckout): its ids and status and, once it ended,
     * its details and the screen that comes next (the receipt's or the failure's).
     */
    private JSONObject state(Payment payment) throws JSONException {
        JSONObject state = new JSONObject().put("transaction_id", payment.id).put("tx_code", payment.code)
                .put("status", payment.status);
        if ("PENDING".equals(payment.status)) {
            return state;
        }
        JSONObject info = new JSONObject().put("transaction_code", payment.code).put("merchant_code", merchantCode)
                .put("amount", payment.amount.doubleValue()).put("tip_amount", payment.tip.doubleValue())
                .put("currency", payment.currency).put("status", payment.status).put("payment_type", "POS")
                .put("entry_mode", "CHIP").putOpt("foreign_transaction_id", payment.foreignId);
        if (payment.last4 != null) {
            info.put("card", new JSONObject().put("last_4_digits", payment.last4).put("type", payment.cardType));
        }
        state.put("transaction_info", info);
        JSONObject screen;
        if ("SUCCESSFUL".equals(payment.status)) {
            screen = new JSONObject().put("ref", "successful_receipt_screen").put("type", "receipt")
                    .put("title", "Payment successful").put("skippable", true)
                    .put("supp_info", new JSONObject().put("message_text_2", "Send the receipt to the customer"))
                    .put("sections", new JSONArray().put(new JSONObject().put("ref", "receipt_input_section")
                            .put("fields", new JSONArray()
                                    .put(new JSONObject().put("ref", "email").put("placeholder_text", "E-mail address"))
                                    .put(new JSONObject().put("ref", "phone").put("placeholder_text", "Mobile phone (+41..)")))))
                    .put("buttons", new JSONArray()
                            .put(new JSONObject().put("ref", "send_success_receipt_button").put("name", "Send receipt")
                                    .put("directive", new JSONObject().put("action", "api_call").put("api", "triangle")
                                            .put("method", "request_receipt")))
                            .put(new JSONObject().put("ref", "skip_receipt_button").put("name", "No receipt")));
        } else {
            screen = new JSONObject().put("ref", "failed_transaction_screen").put("type", "tx_failed")
                    .put("title", "Payment failed").put("supp_info", new JSONObject().put("message_text", payment.reason))
                    .put("buttons", new JSONArray().put(new JSONObject().put("ref", "close").put("name", "Close")));
        }
        return state.put("screens", new JSONArray().put(screen));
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

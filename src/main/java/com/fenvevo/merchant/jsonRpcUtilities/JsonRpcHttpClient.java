package com.fenvevo.merchant.jsonRpcUtilities;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON-RPC requests over HTTP and maps failures to JsonRpcException with error codes.
 */
public class JsonRpcHttpClient extends JsonRpcClient {

    /**
     * The timeout in milliseconds for the socket to receive data from the backend.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");

    /**
     * Identifies SDK builds separately from the app, plus the Android release.
     */
    private static final String USER_AGENT_NAME =
            (CoreState.isSDK() ? "sumupsdk" : "sumup") +
                    "/3.1.2" +
                    " android/" + Build.VERSION.RELEASE;

    // used for pretty-printing of debugging data
    private static final int JSON_INDENTATION_SPACES = 3;

    private final OkHttpClient mHttpClient;

    @Inject
    EventTracker mTracker;

    @Inject
    public JsonRpcHttpClient(OkHttpClient httpClient) {
        // Derives a builder from the injected client so the proxy setting does not change the
        // shared client.
        OkHttpClient.Builder newClient = httpClient.newBuilder();
        if (CoreState.isProxyMode()) {
            String proxyHost = "";
            // The port falls back to 8888 when the supplied string is empty.
            String proxyPortString = StringUtils.getAltString(proxyHost, "8888");
            int proxyPort = Utils.asInt(proxyPortString);

            newClient.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        mHttpClient = newClient.build();
    }

    /**
     * Attempts to connect to the given URL, posts a JSON request, and parses the response
     *
     * @param rpcObject The object to be sent
     * @param action    The path appended to the host
     * @param rpcMethod The RPC method to use
     * @param rpcHost   The URL to send the request to
     * @return The JSON object returned by the server
     * @throws JsonRpcException with an appropriate error code and error description set
     */
    @Override
    protected JSONObject doJSONRequest(JSONObject rpcObject, String action, String rpcMethod, String rpcHost)
            throws JsonRpcException {


        // Create new HttpClient to set a custom timeout
        OkHttpClient.Builder newClient = mHttpClient.newBuilder();

        String fullUrl = rpcHost + action;
        // Set the timeout that our subroutines were designed for.
        //
        // This timeout applies to consecutive reads (i.e. consecutive calls to read() when
        // parsing json). If it takes longer than x seconds in between, a timeout exception
        // is raised.
        Request.Builder httpPostRequest = new Request.Builder()
                .url(fullUrl)
                .addHeader("Content-Type", CONTENT_TYPE_JSON)

                .addHeader("Accept", "application/json")
                .addHeader("User-Agent", USER_AGENT_NAME)
                .addHeader("Accept-Language", Locale.getDefault().toString());

        // The transaction id header is only sent when an order has a client transaction id.
        String transactionId = OrderModel.Instance().getClientUniqueTransactionId();
        if (!TextUtils.isEmpty(transactionId)) {
            httpPostRequest = httpPostRequest.addHeader("X-Transaction-Id", transactionId);
        }

        // Long timeout for the transaction gateway
        if (rpcHost.contains(CoreState.getApiTransactionGatewayUrl())) {
            // Read timeouts: 300 s for the transaction gateway, 160 s for payment or checkout, 20
            // s for auth, 10 s otherwise.
            newClient.readTimeout(300, TimeUnit.SECONDS);
        } else { // Set a timeout that matches our subroutines
            if (action.equals("payment") ||
                    rpcMethod.equals("checkout")) {
                newClient.readTimeout(160, TimeUnit.SECONDS);
            } else {
                if (action.equals("auth")) {
                    newClient.readTimeout(20, TimeUnit.SECONDS);
                } else {
                    newClient.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
                }
            }
        }

        // Add call sequence compliance interceptor
        newClient.addInterceptor(new ScreenAndReaderCommandsInterceptor(CoreState.getApiTransactionGatewayUrl()));

        OkHttpClient client = newClient.build();

        // Set the json object to the request
        String jsonBody = rpcObject.toString();
        httpPostRequest = httpPostRequest.post(RequestBody.create(MEDIA_TYPE_JSON, jsonBody));
        httpPostRequest.build();

        try {
            Request request = httpPostRequest.build();
            URI requestURI = request.url().uri();

            // Build a pretty json representation of the request
            try {
                String prettyJson = rpcObject.toString(JSON_INDENTATION_SPACES);
                new StringBuilder().append(requestURI).append(" >>> ").append(prettyJson);
            } catch (JSONException e) {
                new StringBuilder().append(requestURI).append(" >>> ").append(jsonBody);
            }

            // elapsedRealtime is monotonic, so the measured duration is unaffected by wall clock
            // changes.
            long timeBefore = SystemClock.elapsedRealtime();
            String.format("Sending request of size %d bytes to URL: %s with method: %s", request.body().contentLength(), requestURI, rpcMethod);

            // send the request
            Response result = client.newCall(request).execute();

            long timeTaken = SystemClock.elapsedRealtime() - timeBefore;
            String.format("Received result of size %d bytes in %d ms", result.body().contentLength(), timeTaken);

            String remoteBackend = getBackendFromUri(requestURI);
            if (remoteBackend != null) {
                mTracker.networkTiming(timeTaken, "rpc", remoteBackend, rpcMethod);
            }

            // Status 515 is surfaced as error code 515 before the body is read or parsed.
            if (result.code() == 515) {
                JsonRpcException exception = new JsonRpcException("Server Maintenance");
                exception.setErrorCode(515);
                throw exception;
            }

            String response = result.body().string();
            new StringBuilder().append(requestURI).append(" <<< ").append(response);

            JSONObject jsonResult = new JSONObject(response);
            // A response whose result field is present but not an object, array, "ok" or boolean
            // is rejected as unexpected.
            if (jsonResult.has("result") && !resultIsValidJSON(jsonResult)) {
                new StringBuilder("Result is broken: ").append(jsonResult);
                throw new JsonRpcException(Utils.getString(R.string.error_unexpected_response));
            }

            return jsonResult;
        } catch (IOException ioe) {
            // a certificate failure is reported as an outdated app
            if (ioe.getCause() instanceof CertificateException) {
                Log.e("Certificate exception!", ioe);
                JsonRpcException outdatedException = new JsonRpcException(Utils.getString(R.string.app_outdated), ioe);
                outdatedException.setErrorCode(8);
                throw outdatedException;
            }
            // Other I/O errors are flagged so callers can tell network failures from server
            // errors.
            JsonRpcException exception = new JsonRpcException(Utils.getString(R.string.error_io), ioe);
            exception.setIOException(true);
            throw exception;
        } catch (Exception e) {
            // Rethrows JsonRpcException unchanged so the codes set above survive; everything else
            // becomes an unexpected-response error.
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException) e;
            }
            throw new JsonRpcException(Utils.getString(R.string.error_unexpected_response), e);
        }
    }

    /**
     * Accepts a result that parses as a JSON object or array, equals "ok" in any case, or reads as
     * a boolean.
     */
    protected static boolean resultIsValidJSON(JSONObject response) {
        String result = jsonUtil.getString(response, "result");

        try {
            new JSONObject(result);
        } catch (JSONException e) {
            try {
                // check if result is an array
                new JSONArray(result);
            } catch (JSONException e1) {
                // check the result if the result is a direct string
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                }
                try {
                    // check if the result is a boolean
                    return jsonUtil.getBool(response, "result", null) != null;
                } catch (ClassCastException e2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the first host label as the backend name, for example "api.example.com" gives "api"; a
     * single-label host or one starting with digits, such as an IPv4 address, gives null and skips
     * timing.
     */
    private static String getBackendFromUri(URI uri) {
        if (uri == null) {
            return null;
        }

        String[] hostnameParts = uri.getHost().split("\\.");
        if (hostnameParts.length < 2 || TextUtils.isDigitsOnly(hostnameParts[0])) {
            return null;
        }
        return hostnameParts[0].toLowerCase(Locale.ENGLISH);
    }
}

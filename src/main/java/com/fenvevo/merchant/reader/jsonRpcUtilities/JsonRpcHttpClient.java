/*
 * Sends JSON-RPC requests as HTTP POSTs through OkHttp and turns each reply into a JSONObject or a
 * JsonRpcException. The constructor derives a base client and adds an HTTP proxy in proxy mode.
 * Each doJSONRequest call derives its own client from that base, with a read timeout chosen from
 * the URL, subresource and action and with request interceptors added. It then sets headers, posts
 * the serialized JSON and checks the reply with resultIsValidJSON. Successes and failures are
 * reported to the injected JsonRpcCallResultLogger, so injection must be complete before the first
 * call.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import lombok.SneakyThrows;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a simple JSON RPC client.
 */
public class JsonRpcHttpClient extends JsonRpcClient {
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Computed once at class load from the SDK-mode flag, a fixed version string and the Android
     * release, so a later change of mode does not alter it.
     */
    private static final String USER_AGENT_NAME = (ReaderModuleCoreState.Instance().isSDK() ? "sumupsdk" : "sumup") + "/3.3.2" + " android/" + Build.VERSION.RELEASE;

    /**
     * Default read timeout in milliseconds (10 s), used when no endpoint-specific rule in
     * doJSONRequest matches.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;
    private static final String AUTHORIZATION_KEY = "Authorization";

    /**
     * Declares UTF-8, so OkHttp encodes the JSON string body as UTF-8.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");
    private static final int JSON_INDENTATION_SPACES = 3;
    /**
     * Base client with the proxy decision applied; it is not changed after construction, and each
     * request derives its own client from it.
     */
    private final OkHttpClient mHttpClient;

    @Inject
    Analytics mAnalyticsTracker;

    @Inject
    CrashTracker mCrashTracker;

    @Inject
    JsonRpcCallResultLogger mJsonRpcCallResultLogger;

    /**
     * Initialize a new JSON RPC client for the given API endpoint.
     */
    @Inject
    public JsonRpcHttpClient(OkHttpClient httpClient) {
        // Starting from newBuilder leaves the injected client's configuration untouched; only the
        // client built here gets the proxy.
        OkHttpClient.Builder builder = httpClient.newBuilder();

        // Proxy mode is read once here, so toggling it later has no effect on an existing
        // instance.
        if (ReaderModuleCoreState.isProxyMode()) {
            int port = Utils.asInt(StringUtils.getAltString("", "8888"));
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", port)));
        }

        mHttpClient = builder.build();
    }

    /**
     * Makes a JSON RPC call.
     *
     * @param request           JSON RPC data.
     * @param targetLocationURL API endpoint URL.
     * @param authorization     authorization header field value.
     * @return JSONObject result of the call.
     * @throws JsonRpcException is thrown by error.
     */
    @SneakyThrows
    @Override
    protected JSONObject doJSONRequest(JSONObject request, String subresource, String action, String targetLocationURL,
                                       String authorization) {

        // Prepare the HttpClient
        final OkHttpClient.Builder customHttpClientBuilder = mHttpClient.newBuilder();
        // Each request sends JSON as both body type and accepted type, plus the default locale
        // string (for example "en_US") as Accept-Language.
        Request.Builder httpRequestBuilder = new Request.Builder()
                .url(targetLocationURL + subresource)
                .addHeader("Content-Type", CONTENT_TYPE_JSON)
                .addHeader("Accept", CONTENT_TYPE_JSON)
                .addHeader("User-Agent", USER_AGENT_NAME)
                .addHeader("Accept-Language", Locale.getDefault().toString());

        // A null authorization means the call goes out without an Authorization header.
        if (authorization != null) {
            httpRequestBuilder.addHeader(AUTHORIZATION_KEY, authorization);
        }

        // The current order's client transaction id is read from the OrderModel singleton; the
        // header is added only when it is non-empty.
        String transactionId = OrderModel.Instance().getClientUniqueTransactionId();

        if (!TextUtils.isEmpty(transactionId)) {
            httpRequestBuilder = httpRequestBuilder
                    .addHeader("X-Transaction-Id", transactionId);
        }


        // Adjust timeout period for specific requests
        if (targetLocationURL.contains(ReaderModuleCoreState.getApiTransactionGatewayUrl())) {
            // The rules are checked in order, so a gateway URL gets 300 s even when the
            // subresource is "payment". A non-gateway call with subresource "auth" gets 20 s, and
            // anything else gets the 10000 ms default. subresource and action must be non-null,
            // since equals is called on them.
            customHttpClientBuilder.readTimeout(300, TimeUnit.SECONDS);
        } else if (subresource.equals("payment") || action.equals("checkout")) {
            customHttpClientBuilder.readTimeout(160, TimeUnit.SECONDS);
        } else if (subresource.equals("auth")) {
            customHttpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        } else {
            customHttpClientBuilder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
        }

        // Interceptors go on the per-request builder, so they apply only to this call's client and
        // never pile up on mHttpClient.
        customHttpClientBuilder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mCrashTracker, ReaderModuleCoreState.getApiTransactionGatewayUrl()));

        // LoginInterceptor is attached only when the action is "login".
        if (action.equals("login")) {
            customHttpClientBuilder.addInterceptor(new LoginInterceptor());
        }

        final OkHttpClient customHttpClient = customHttpClientBuilder.build();

        // Serialized once and used both as the POST body and as the fallback text when
        // pretty-printing fails.
        final String content = request.toString();
        httpRequestBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, content)).build();

        // Do the request
        try {
            final Request httpRequest = httpRequestBuilder.build();
            JSONObject jsonResult = new JSONObject();
            final URI uri = httpRequest.url().uri();

            {
                try {
                    new StringBuilder().append(uri).append(" >>> ").append(request.toString(JSON_INDENTATION_SPACES));
                } catch (JSONException e) {
                    new StringBuilder().append(uri).append(" >>> ").append(content);
                }
            }

            {
                final long requestStart = SystemClock.elapsedRealtime();
                String.format("Sending request of size %d bytes to URL: %s with method: %s",
                        httpRequest.body().contentLength(), uri, action);
                final Response response = customHttpClient.newCall(httpRequest).execute();
                final long requestEnd = SystemClock.elapsedRealtime();
                final long requestDuration = requestEnd - requestStart;
                String.format("Received result of size %d bytes in %d ms",
                        response.body().contentLength(), requestDuration);

                // A 515 status becomes a JsonRpcException with error code 515 before the body is
                // read, so these replies never reach JSON parsing.
                if (response.code() == 515) {
                    JsonRpcException exception = new JsonRpcException("Server Maintenance");
                    exception.setErrorCode(515);
                    mJsonRpcCallResultLogger.logCubeResult(targetLocationURL, response.code(), request, null, exception.getErrorCode());
                    throw exception;
                }

                // OkHttp response bodies can be consumed only once, so the text is kept in a local
                // for parsing and logging.
                final String resultAsString = response.body().string();
                new StringBuilder().append(uri).append(" <<< ").append(resultAsString);

                // Parse the response
                JSONObject resultAsJSON = null;

                Exception parseException = null;
                // A parse failure is stored rather than thrown, so the broken-result branch can
                // report the parser's exception class.
                try {
                    resultAsJSON = new JSONObject(resultAsString);
                } catch (Exception ex) {
                    parseException = ex;
                }

                // Accepted when the body parsed and either has no "result" key, as with an
                // error-only object, or its "result" passes resultIsValidJSON. For example, a
                // plain-text body fails parsing and falls to the else branch.
                if (resultAsJSON != null && (!resultAsJSON.has("result") || resultIsValidJSON(resultAsJSON))) {
                    jsonResult = resultAsJSON;
                } else {
                    new StringBuilder("Result is broken: ").append(resultAsJSON);

                    JsonRpcException jsonRpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
                    // When parsing succeeded but "result" was rejected, JSONException.class is
                    // reported; otherwise the parser's own exception class is reported.
                    Class<? extends Exception> exceptionClass = parseException == null ? JSONException.class : parseException.getClass();
                    mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(targetLocationURL, response.code(), request, exceptionClass, resultAsJSON);

                    throw jsonRpcException;
                }
                mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(targetLocationURL, response.code(), request, null, jsonResult);

                return jsonResult;
            }

        } catch (IOException e) {

            // TLS failures are recognised either as an SSLException itself or as an IOException
            // caused by a CertificateException. They get the outdated-app message and error code 8
            // instead of the generic I/O error.
            if (e.getCause() instanceof CertificateException || e instanceof SSLException) {

                Log.e("Certificate exception!", e.getClass().getSimpleName());
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, e.getClass().getSimpleName());
                final JsonRpcException ex = new JsonRpcException(Utils.getString(R.string.sumup_app_outdated), e);
                ex.setErrorCode(8);
                mJsonRpcCallResultLogger.logCubeResult(targetLocationURL, null, request, e.getClass(), ex.getErrorCode());

                throw ex;
            }

            final JsonRpcException jsonRpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_io), e);
            // Other I/O failures are marked with setIOException(true) and logged without an error
            // code.
            jsonRpcException.setIOException(true);
            mJsonRpcCallResultLogger.logCubeResult(targetLocationURL, null, request, IOException.class, null);

            throw jsonRpcException;
        } catch (Exception e) {
            // A JsonRpcException that reaches this catch is rethrown unchanged, keeping its error
            // code; the ones thrown above were logged before being thrown. Any other exception is
            // logged with its class and wrapped as an unexpected-response error.
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException) e;
            } else {

                mJsonRpcCallResultLogger.logCubeResult(targetLocationURL, null, request, e.getClass(), null);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), e);
            }
        }
    }

    /**
     * Tries the "result" value in order as a JSON object, a JSON array, the string "ok" in any
     * case, and finally a boolean via jsonUtil.getBool; the first match returns true. For example,
     * "OK" is accepted at the third step without the boolean check.
     */
    protected static boolean resultIsValidJSON(JSONObject jsonResult) {
        String result = jsonUtil.getString(jsonResult, "result");
        try {
            new JSONObject(result);
            return true;
        } catch (JSONException ex) {
        }
        try {
            new JSONArray(result);
            return true;
        } catch (JSONException ex) {
        }
        if (result.equalsIgnoreCase("ok")) {
            return true;
        }

        // For a result to be valid it might just be some other type (string, int, bool);
        try {
            // A ClassCastException from getBool means the value is not a boolean either, so
            // validation falls through to false.
            return jsonUtil.getBool(jsonResult, "result", null) != null;
        }
        catch (ClassCastException e) {
            // not of type bool either
        }

        return false;
    }
}

/*
 * OkHttp interceptor that reports to the backend when one response from the configured domain both
 * carries reader requests and asks to show a signature screen. The request is always sent
 * unchanged. The response passes through untouched unless its URL contains the domain and its
 * content type is JSON; then its body is read fully, inspected, and replaced with an identical
 * copy built from the same bytes.
 */
package com.fenvevo.merchant.Network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvevo.merchant.util.LogUtils;

import java.io.IOException;

public class ScreenAndReaderCommandsInterceptor implements Interceptor {

	private LogUtils mLogUtils;
	private String mDomain;

	public ScreenAndReaderCommandsInterceptor(String domain) {
		this(new LogUtils(), domain);
	}

	public ScreenAndReaderCommandsInterceptor(LogUtils logUtils, String domain) {
		mLogUtils = logUtils;
		mDomain = domain;
	}

	@Override public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);

		// A plain substring match on the full URL, so the domain also matches when it appears in a
		// path or query.
		if (!request.url().toString().contains(mDomain)) {
			return response;
		}

		ResponseBody body = response.body();
		if (body != null && isJsonResponse(body)) {
			// Reads the whole body into memory; after this the original body cannot be read again.
			byte[] bytes = body.bytes();

			String source = new String(bytes, "UTF-8");
			// Malformed JSON makes Gson throw here, and the exception leaves intercept.
			JsonElement jsonElement = new JsonParser().parse(source);
			if (jsonElement instanceof JsonObject) {
				JsonElement result = ((JsonObject) jsonElement).get("result");
				if (result instanceof JsonObject) {
					JsonObject resultObject = (JsonObject) result;
					// "reader" is only read when it is an object; "requests" below only when it
					// is an array.
					JsonObject reader = resultObject.get("reader") instanceof JsonObject ? (JsonObject) resultObject.get("reader") : null;
					if (reader != null) {
						JsonArray requests = reader.get("requests") instanceof JsonArray ? (JsonArray) reader.get("requests") : null;
						// Example: result {reader:{requests:[{...}]}, show_screen:"signature_pad"}
						// is reported; an empty requests array, or a show_screen without
						// "signature", is not.
						if (requests != null && requests.size() > 0) {
							JsonElement showScreen = resultObject.get("show_screen");
							// show_screen is only read when it is a primitive, not a JSON object
							// or array.
							if (showScreen != null && showScreen.isJsonPrimitive() && showScreen.getAsString().contains("signature")) {
								JsonObject errorObject = new JsonObject();
								errorObject.addProperty("url", request.url().toString());
								errorObject.add("requests", requests);
								errorObject.addProperty("show_screen", showScreen.getAsString());
								mLogUtils.logToBackend("Received both reader and signature screen in the same response: " + errorObject);
							}
						}
					}
				}
			}

			// the original body has been consumed, so pass on a fresh copy
			ResponseBody newBody = ResponseBody.create(body.contentType(), bytes);
			return response.newBuilder().body(newBody).build();
		} else {
			return response;
		}
	}

	private boolean isJsonResponse(ResponseBody body) {
		// A missing content type counts as non-JSON; a type such as application/json;
		// charset=utf-8 qualifies.
		return body != null
				&& body.contentType() != null
				&& body.contentType().toString().contains("json");
	}
}

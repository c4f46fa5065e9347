/*
 * Fetches a URL with OkHttp, either blocking through downloadFile or off the main thread through
 * DownloadTask, which hands the body back as a string. Each call builds a new client, routed
 * through an HTTP proxy when CoreState reports proxy mode.
 */
package com.fenvevo.merchant.Network;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class NetworkUtils {

	private NetworkUtils() {}

	/**
	 * Wraps the URL in a plain GET request; a malformed URL fails while the request is built,
	 * before any network call.
	 */
	public static okhttp3.Response downloadFile(String url) throws IOException {
		return downloadFile(new Request.Builder().get().url(url).build());
	}

	public static okhttp3.Response downloadFile(Request request) throws IOException {
		String.format("Downloading data from %s", request.url().host());

		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		if (CoreState.isProxyMode()) {
			int port = Utils.asInt(StringUtils.getAltString("", "8888"));
			builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", port)));
		}

		OkHttpClient client = builder.build();

		// execute blocks until the response arrives, so callers must not be on the main thread.
		okhttp3.Response response = client.newCall(request).execute();

		// Only codes 200 to 299 pass; a 404, for example, becomes an IOException here.
		if (!response.isSuccessful()) {
			throw new IOException("Unexpected code " + response);
		}
		return response;
	}

	public static class DownloadTask extends AsyncTask<String, Void, String> {

		Callback mCallback;

		public DownloadTask(Callback callback) {
			mCallback = callback;
		}

		@Override protected String doInBackground(String... urls) {

			okhttp3.Response response;
			try {
				// Only the first URL is fetched.
				response = downloadFile(urls[0]);
			} catch (IOException e) {
				Log.e("Error during download: ", e);
				return null;
			}

			if (response == null) {
				return null;
			}

			try {
				return response.body().string();
			} catch (IOException e) {
				Log.e("Error during download: ", e);
				return null;
			}
		}

		@Override protected void onCancelled() {
			mCallback.onCancelled();
		}

		/**
		 * A null result, from a failed request or an unreadable body, goes to onError, so an empty
		 * but successful body still counts as success.
		 */
		@Override protected void onPostExecute(String result) {
			if (result == null) {
				mCallback.onError();
			} else {
				mCallback.onSuccess(result);
			}
		}

		public interface Callback {
			void onCancelled();

			void onError();

			void onSuccess(String result);
		}
	}

}

/*
 * Helpers for the app's external API: they read request parameters from an incoming Intent,
 * normalise them into a Bundle keyed by each ApiParameter's canonical name and typed by its
 * declared type, check that a callback activity or URL resolves on the device, and record which
 * API version a request used.
 */
package com.fenvevo.merchant.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

public class ApiUtils {

	/**
	 * Converts value to the key's declared type; a null or NaN result leaves the key out, while a
	 * Boolean is always written. Types other than these five are dropped.
	 */
	static void putParameter(Bundle params, ApiParameter key, Object value) {
		Class type = key.getType();
		if (type == String.class) {
			String val = Utils.getString(value);
			if (val != null) {
				params.putString(key.canonicalName(), val);
			}
		} else if (type == Double.class) {
			double val = Utils.getDouble(value);
			if (!Double.isNaN(val)) {
				params.putDouble(key.canonicalName(), val);
			}
		} else if (type == BigDecimal.class) {
			BigDecimal val = BigDecimalUtils.getBigDecimal(value);
			if (val != null) {
				params.putSerializable(key.canonicalName(), val);
			}
		} else if (type == Serializable.class) {
			params.putSerializable(key.canonicalName(), (Serializable) value);
		} else if (type == Boolean.class) {
			params.putBoolean(key.canonicalName(), Utils.getBoolean(value));
		}
	}

	static Bundle getNormalisedParameters(Bundle passedParameters) {
		if (passedParameters == null) {
			throw new IllegalArgumentException("No parameters passed");
		}
		Bundle normalisedParameters = new Bundle();
		// For each parameter the first passed name that matches and has a non-null value wins;
		// passed names that match no parameter are dropped.
		for (ApiParameter key : ApiParameter.values()) {
			for (String name : passedParameters.keySet()) {
				Object value = passedParameters.get(name);
				if (value == null || !key.nameMatches(name)) {
					continue;
				}

				putParameter(normalisedParameters, key, value);
				break;
			}
		}
		return normalisedParameters;
	}

	static Bundle getParametersFromIntent(Intent intent, String callbackType) {
		switch (callbackType) {
			case "callback_activity":
			case "activity_for_result":
				// Both activity callback types take parameters straight from the Intent extras,
				// which may be null.
				return intent.getExtras();
			case "callback_url":
				Bundle bundle = new Bundle();
				// Values come from the query string as strings, so ?amount=1.00&currency=EUR gives
				// amount "1.00" and currency "EUR"; a repeated name keeps its first value.
				for (String parameter : Utils.getUriQueryParameterNames(intent.getData())) {
					bundle.putString(parameter, intent.getData().getQueryParameter(parameter));
				}
				return bundle;
			default:
				return null;
		}
	}

	static boolean isCallbackActivityValid(Context context, String callback) {
		if (callback == null) {
			return false;
		} else {
			Intent intent = new Intent(callback);
			// Valid only if some installed activity handles an Intent with this action.
			ComponentName name = intent.resolveActivity(context.getPackageManager());
			return name != null;
		}
	}

	static boolean isCallbackURLValid(Context context, String callbackURL) {
		if (TextUtils.isEmpty(callbackURL)) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackURL));
		ComponentName name = intent.resolveActivity(context.getPackageManager());
		return name != null;
	}

	static void reportApiVersion(EventTracker eventTracker, Uri uri, String apiType) {
		// The URI prefix picks the label: apiType "x" becomes x-1.0 for the versioned scheme and
		// x-old for the older scheme or https links; any other URI is only logged.
		if (uri.toString().startsWith("sumupmerchant://pay/1.0")) {
			sendApiVersionEvent(eventTracker, apiType + "-1.0");
		} else if (uri.toString().startsWith("sumup://")
				|| uri.toString().startsWith("https://")) {
			sendApiVersionEvent(eventTracker, apiType + "-old");
		} else {
			Log.e("Unknown API version in " + uri);
		}
	}

	private static void sendApiVersionEvent(EventTracker eventTracker, String version) {
		eventTracker.event("affiliate", "api_version", version);
	}

}

/*
 * A set of static helpers: tolerant conversions from loose values to int, double, boolean and
 * String, bitmap sampling, URI and email checks, and AppCompat alert dialogs. The dialog helpers
 * show at once, so they need a live activity on the UI thread.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * Small helpers of the SDK.
 */
public final class Utils {

    private Utils() {
    }

    /** A string resource of the SDK, for code without a context at hand. */
    public static String getString(int resId) {
        // Relies on CoreState already holding a context; the string comes from that context, not
        // from an activity.
        return CoreState.Instance().getContext().getString(resId);
    }

    /** The number in text, or 0 when it is none. */
    public static int asInt(String text) {
        try {
            // Surrounding whitespace is allowed, but decimals, overflowing values and null all
            // give 0, so 0 cannot tell zero from bad input: " 3 " gives 3, "3.5" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Reads the image's bounds from the stream and sets the options' sample size so that the
     * decoded image is no smaller than reqWidth x reqHeight (BitmapUtils.calculateInSampleSize);
     * the returned options decode the image itself.
     */
    public static BitmapFactory.Options calculateSamplingSize(BitmapFactory.Options options, InputStream stream,
                                                              int reqWidth, int reqHeight) {
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        // The stream is read here, so decoding the image afterwards needs a new or reset stream.
        BitmapFactory.decodeStream(stream, null, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        // Switched back so the same options decode real pixels at the computed sample size.
        options.inJustDecodeBounds = false;
        return options;
    }

    /** The value as text: a text as it is, a number or flag written out; null for none. */
    public static String getString(Object value) {
        // Any object's toString, so a Boolean gives "true" and a BigDecimal of 2.50 gives "2.50".
        return value == null ? null : value.toString();
    }

    /** The value as a number, NaN when it is none. */
    public static double getDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // null becomes the text "null" through String.valueOf and then NaN; " 1.5 " parses to
            // 1.5.
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A flag, or the text "true" in any case; anything else is false. */
    public static boolean getBoolean(Object value) {
        // parseBoolean ignores case, so "TRUE" is true, while "yes", 1 and null are false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static Set<String> getUriQueryParameterNames(Uri uri) {
        // A null URI gives an empty set rather than null, so callers can iterate over the result
        // directly.
        return uri == null ? Collections.<String>emptySet() : uri.getQueryParameterNames();
    }

    public static boolean isEmailValid(String email) {
        // The platform's email pattern must match the whole string; null is invalid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showMessage(Activity activity, String message) {
        // With a null title the alert shows only the message.
        showMessage(activity, message, null);
    }

    /** An alert with the message (and title) that the user dismisses. */
    public static void showMessage(Activity activity, String message, String title) {
        // The OK button has no listener; pressing it just closes the alert.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sumup_btn_ok, null)
                .show();
    }

    /**
     * Asks whether a phone number that doesn't look like one of the country's is right; the
     * listener hears the yes.
     */
    public static void showPhoneNumberConfimationDialog(Activity activity, String phone, String countryCode,
                                                         String countryName, DialogInterface.OnClickListener onConfirm) {
        // The message resource is formatted with phone, country name and calling code, in that
        // order; No has no callback, so only yes reaches onConfirm.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sumup_receipt_phone_confirm_title)
                .setMessage(activity.getString(R.string.sumup_receipt_phone_confirm_message, phone, countryName, countryCode))
                .setPositiveButton(R.string.sumup_btn_yes, onConfirm)
                .setNegativeButton(R.string.sumup_btn_no, null)
                .show();
    }

    /** A text watcher that only needs to hear when the text changed. */
    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {

        /**
         * Both methods are empty, so subclasses implement only afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** "phone" or "tablet", by the screen's smallest width, for texts about the device. */
    public static String getPhoneOrTablet(Context context) {
        // The smallest width does not change with rotation, so the answer stays the same whichever
        // way the device is held.
        return context.getString(context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? R.string.sumup_device_tablet : R.string.sumup_device_phone);
    }
}

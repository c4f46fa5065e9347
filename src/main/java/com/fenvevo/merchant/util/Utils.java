package com.fenvevo.merchant.util;

import android.graphics.BitmapFactory;

import com.fenvevo.merchant.CoreState;

import java.io.InputStream;

/**
 * Small helpers of the SDK.
 */
public final class Utils {

    private Utils() {
    }

    /** A string resource of the SDK, for code without a context at hand. */
    public static String getString(int resId) {
        return CoreState.Instance().getContext().getString(resId);
    }

    /** The number in text, or 0 when it is none. */
    public static int asInt(String text) {
        try {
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
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return options;
    }
}

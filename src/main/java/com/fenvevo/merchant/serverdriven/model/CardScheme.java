/*
 * Holds the settings of one card scheme on a read-card screen, filled from the back end's JSON and
 * read through getters.
 */
package com.fenvevo.merchant.serverdriven.model;

import android.content.Context;

import com.fenvevo.merchant.util.BitmapUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * A card scheme a read-card screen accepts: the API its payments go to when it differs from the
 * reader's, its kind of signature screen and its icon.
 */
public class CardScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    Directive.Api mApi;
    String mSignatureScreenType;
    Map<String, String> mIcons;

    public Directive.Api getApi() {
        return mApi;
    }

    public String getSignatureScreenType() {
        return mSignatureScreenType;
    }

    /** The icon for this screen's density, or null. */
    public String getIconUrl(Context context) {
        // A scheme without icons answers null without calling BitmapUtils, which otherwise picks
        // the entry of the map that fits the device's screen.
        return mIcons == null ? null : BitmapUtils.getImageUrlForScreenConfiguration(context, mIcons);
    }
}

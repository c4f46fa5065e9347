/*
 * Reads and writes feature flags in user preferences. The preference key is not the feature name
 * itself but the value of the string resource with that name. Both flag methods resolve the name
 * through getIdentifier first and do nothing further when no such resource exists.
 */
package com.fenvevo.merchant.util;

import android.content.Context;

import com.fenvevo.merchant.CoreState;

public class FeatureUtils {

    public static final String FEATURE_SUMUP_2_0 = "feature_sumup_2_0";
    public static final String FEATURE_REFERRAL = "redesigned_feature_referral";
    public static final String FEATURE_PRINTERS_REWORK = "thermal_printers_discovery";

    public static final int RESOURCE_NOT_FOUND = 0;

    public static boolean isFeatureEnabled(final String featureName) {
        Context mContext = CoreState.Instance().getContext();
        String packageNameStr = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier(featureName, "string", packageNameStr);
        // A feature with no matching string resource reads as disabled without touching
        // preferences.
        if(resId == RESOURCE_NOT_FOUND) {
            return false;
        }
        return CoreState.Instance().getUserPreferences().getFeatureFlag(mContext.getString(resId));
    }



    public static void setFeature(final String featureName, final boolean state) {
        Context mContext = CoreState.Instance().getContext();
        String packageNameStr = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier(featureName, "string", packageNameStr);
        // Setting a feature that has no string resource is silently ignored.
        if(resId == RESOURCE_NOT_FOUND) {
            return;
        }
        CoreState.Instance().getUserPreferences().setFeatureFlag(mContext.getString(resId), state);
    }

    public static int getLocalFeaturesResourceId() {
        Context mContext = CoreState.Instance().getContext();
        String packageNameStr = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier("local_features", "array",
                packageNameStr);
        // Yields 0 when the app has no local_features array resource.
        return resId == RESOURCE_NOT_FOUND ? 0 : resId;
    }

}

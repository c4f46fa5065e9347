/*
 * Starts activities and other apps through startActivity, using the one context given at
 * construction.
 */
package com.altavo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Starts screens and other apps from a context. */
public class StartActProcess {

    private final Context context;

    public StartActProcess(Context context) {
        this.context = context;
    }

    public void startAct(Class<?> cls) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, and that
        // flag is not set here.
        context.startActivity(new Intent(context, cls));
    }

    /** Opens a URL in the given app (package and activity); throws when that app is missing. */
    public void openURL(String url, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The explicit component bypasses the chooser, so only that app can open the URL.
        intent.setComponent(new ComponentName(packageName, className));
        context.startActivity(intent);
    }
}

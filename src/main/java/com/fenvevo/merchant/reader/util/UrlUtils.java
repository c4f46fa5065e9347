/*
 * Opens a URI through an ACTION_VIEW intent when OSUtils reports that the intent is supported.
 * Otherwise it logs a warning and shows a cancelable dialog instead of starting the activity; the
 * dialog's only OK button has a null listener and just closes it.
 */
package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.util.Utils;

public class UrlUtils {

    /**
     * Opens the provided uri in any available web browser
     */
    public static void openUrl(Activity activity, Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (OSUtils.isIntentTypeSupported(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Log.w("No web browser detected to open the url");
            new AlertDialog.Builder(activity)
                    .setMessage(Utils.getString(R.string.sumup_no_web_browser))
                    .setPositiveButton(R.string.sumup_btn_ok, null)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

}

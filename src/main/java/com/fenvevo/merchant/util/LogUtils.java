/*
 * Turns log texts into JSON entries and hands them as log actions to the shared rpcManager;
 * logToBackend wraps a plain message, while sendLogToBackend takes a ready entry.
 */
package com.fenvevo.merchant.util;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends what the SDK wants its makers to know about to the back end's log.
 */
public class LogUtils {

    /** A message of the given text. */
    public void logToBackend(String message) {
        try {
            // Entries carry the identifier "message" and the text; a JSON failure is logged
            // locally and the message is dropped.
            sendLogToBackend(new JSONObject().put("identifier", "message").put("message", message));
        } catch (JSONException e) {
            Log.e("Log entry not sent", e);
        }
    }

    /** An entry as it stands; nobody waits for the answer. */
    public static void sendLogToBackend(JSONObject entry) {
        // Goes through the rpcManager singleton, so it can be called from anywhere without a
        // context.
        rpcManager.Instance().postAction(new rpcActionLog(entry));
    }
}

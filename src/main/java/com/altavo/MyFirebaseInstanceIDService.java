/*
 * Stores each refreshed Firebase instance ID token under "vDeviceToken" through
 * AppGlobals.saveString, then passes it to sendTokenToServer, whose body is empty.
 */
package com.altavo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken =  FirebaseInstanceId.getInstance().getToken();
        AppGlobals.saveString("vDeviceToken", refreshedToken);
        sendTokenToServer(refreshedToken);
    }
    private void sendTokenToServer(String token) {
    }
}

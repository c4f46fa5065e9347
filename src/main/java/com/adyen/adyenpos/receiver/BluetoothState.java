/*
 * A broadcast receiver whose constructor and onReceive are both empty, so every delivered intent
 * is ignored.
 */
package com.adyen.adyenpos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothState extends BroadcastReceiver {
    public BluetoothState() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

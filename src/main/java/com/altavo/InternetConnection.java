/*
 * Answers whether the device has network access, keeping the given Context so it can reach
 * ConnectivityManager.
 */
package com.altavo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

    private Context context;

    public InternetConnection(Context context){
        this.context = context;
    }

    /**
     * True when either the Wi-Fi or the mobile network reports connected. A missing NetworkInfo
     * for a type counts as not connected, and other network types are not checked.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNInfo = (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        boolean wifiConnected = (wifiNInfo == null ? false : wifiNInfo.isConnected());
        NetworkInfo mobileNInfo = (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        boolean mobileConnected = (mobileNInfo == null ? false :  mobileNInfo.isConnected());
        return wifiConnected || mobileConnected;
    }

    /**
     * Looks only at the active network. It returns true just when one exists and is both connected
     * and available; a null active network returns false.
     */
    public boolean check_int() {
        ConnectivityManager connMgr2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr2.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return false;
        }

        if (networkInfo.isConnected()) {
            if (networkInfo.isAvailable()) {

            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

}

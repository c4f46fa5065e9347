package com.fenvevo.merchant.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * The SDK's LocationManager on the platform's location service: location services count as on
 * while a provider other than the passive one is enabled; scanning keeps the enabled providers
 * updating (a checkout then finds a recent fix) while the app may read the location.
 */
public class SystemLocationManager implements LocationManager, LocationListener {

    private static final long MIN_TIME_MS = 1000 * 60 * 2;

    private final Context mContext;
    private final android.location.LocationManager mLocationManager;

    public SystemLocationManager(Context context) {
        mContext = context;
        mLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        listener.onStatus(!getEnabledProviders().isEmpty(), true);
    }

    @Override
    public void startLocationScanning() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : getEnabledProviders()) {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public void endLocationScanning() {
        mLocationManager.removeUpdates(this);
    }

    private List<String> getEnabledProviders() {
        List<String> providers = mLocationManager.getProviders(true);
        providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

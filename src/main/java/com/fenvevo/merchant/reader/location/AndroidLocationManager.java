package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Location source built on the platform LocationManager. It keeps the best fix seen and stops
 * updating once every enabled provider has reported.
 */
public class AndroidLocationManager implements LocationManager, LocationListener {

    /**
     * Id to identify a resolution's request.
     */
    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 0xA;

    private static final int MSG_ID_STOP = 0;
    /**
     * Two minutes in milliseconds. It is both the update interval and the limit for
     * "significantly" newer or older.
     */
    static final long LOCATION_SCAN_INTERVAL = 1000 * 60 * 2;
    /**
     * Three seconds. endLocationScanning waits this long before stopping, and a new request within
     * that time cancels the stop.
     */
    private static final long END_SCANNING_GRACE_PERIOD = 1000 * 3;
    private android.location.LocationManager mLocationManager;
    private final AtomicBoolean mLocationScanningEnabled;

    @Inject
    RemoteConfig mRemoteConfiguration;

    private Location mLatestLocation;
    private final LocationManagerHandler mHandler;

    private int mLocationUpdateCount;


    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        // Runs before anything else so mRemoteConfiguration is set during construction.
        ReaderModuleCoreState.Instance().inject(this);
        this.mLocationManager = locationManager;
        mLocationScanningEnabled = new AtomicBoolean();
        // Seeds mLatestLocation from the last known fixes, so hasRecentLocation can be true before
        // any scan.
        fetchBestLastKnownLocation();
        String.format("Starting up with initial location: %s", mLatestLocation);

        mHandler = new LocationManagerHandler(this);
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        // The passive provider alone counts as none enabled. The second argument is always true
        // here.
        listener.onStatus(!getEnabledProviders().isEmpty(), true);
    }

    @Override
    public boolean hasRecentLocation() {
        return mLatestLocation != null
                && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    @Override
    public Location getLatestLocation() {
        // Checks the providers again on every call and keeps the best fix, so the result never
        // gets worse than mLatestLocation.
        return fetchBestLastKnownLocation();
    }

    // LocationListener interface

    @Override
    public void onLocationChanged(Location location) {
        String.format("Location changed! %s", location);
        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }
        ++mLocationUpdateCount;
        // Stops after one more update than there are enabled providers. For example, with 2
        // providers it stops on the 3rd update.
        if (mLocationUpdateCount > getEnabledProviders().size()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void startLocationScanning(boolean isMandatory) {
        new StringBuilder("startLocationScanning() called with: isMandatory = [").append(isMandatory).append("]");
        if (isMandatory) {
            requestLocationUpdates();
        } else {
            if (hasRecentLocation()) {
                return;
            }
            requestLocationUpdates();
        }
    }

    @Override
    public void requestLocationUpdates() {
        // Cancels any pending grace-period stop, so a scan restarted within 3 seconds keeps
        // running.
        mHandler.removeMessages(MSG_ID_STOP);

        // If scanning is already on, this returns. The flag is set before providers are
        // registered, so repeat calls never register twice.
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }
        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }

        // Resets the counter that onLocationChanged uses to decide when to stop.
        mLocationUpdateCount = 0;
        for (final String provider : getEnabledProviders()) {
            String.format("> provider: %s", provider);
            // A minimum distance of 0 means updates are limited by time only.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0, this);
        }
    }

    @Override
    public void endLocationScanning() {
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
        mLocationScanningEnabled.set(false);
    }

    /**
     * Compares each provider's last fix with the current one using isBetterLocation. Null fixes
     * are skipped.
     */
    private Location fetchBestLastKnownLocation() {
        for (final String provider : getAllProviders()) {
            final Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
            if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, mLatestLocation)) {
                mLatestLocation = lastKnownLocation;
            }
        }
        return mLatestLocation;
    }

    private static class LocationManagerHandler extends Handler {

        /**
         * A weak reference, so pending delayed messages do not keep the manager alive.
         */
        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        LocationManagerHandler(AndroidLocationManager locationManager) {
            this.mAndroidLocationManagerRef = new WeakReference<>(locationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            final AndroidLocationManager androidLocationManager = mAndroidLocationManagerRef.get();
            if (androidLocationManager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_STOP:
                    androidLocationManager.stopLocationUpdates();
                    break;
            }
        }
    }

    private List<String> getEnabledProviders() {
        return getProviders(true);
    }

    private List<String> getAllProviders() {
        return getProviders(false);
    }

    /**
     * Maps a null list to empty. A list holding only the passive provider also counts as empty.
     */
    private List<String> getProviders(boolean enabledOnly) {
        List<String> providers = mLocationManager.getProviders(enabledOnly);
        if (providers == null) {
            return Collections.emptyList();
        } else {
            if (providers.size() == 1 && providers.get(0).equals(android.location.LocationManager.PASSIVE_PROVIDER)) {
                return Collections.emptyList();
            }
            return providers;
        }
    }

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentLocation The current Location fix, to which you want to compare the new one
     * @return true if the new Location is better, based on recency and accuracy.
     */
    private static boolean isBetterLocation(final Location location, final Location currentLocation) {
        if (currentLocation == null) {
            // A new location is always better than no location.
            return true;
        }

        // Check whether the new location fix is newer or older.
        final long timeDelta = location.getTime() - currentLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > LOCATION_SCAN_INTERVAL;
        final boolean isSignificantlyOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than the updated interval since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate.
        final int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        // Accuracies within 200 meters are considered marginal.
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider.
        final boolean isFromSameProvider =
                currentLocation.getProvider().equals(location.getProvider());

        // Determine location quality using a combination of timeDelta, accuracyDelta and
        // isFromSameProvider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            // Example: a newer fix from the same provider that is 150 m less accurate is accepted,
            // but one that is 250 m less accurate is rejected.
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }
}

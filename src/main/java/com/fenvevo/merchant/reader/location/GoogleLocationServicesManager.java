/*
 * Provides device location through the Play Services fused provider and checks location settings
 * through SettingsClient. Scanning is one-shot: requestLocationUpdates registers one shared
 * callback at low-power priority, and the first result stores the fix and unregisters, while
 * mIsUpdating prevents a double registration. getLatestLocation returns the cached fix, or reads
 * the provider's last location only from tasks that have already completed, so it never waits.
 * areLocationServicesEnabled answers asynchronously through the listener and may open a resolution
 * dialog on the given activity.
 */
package com.fenvevo.merchant.reader.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import javax.inject.Inject;

public class GoogleLocationServicesManager implements LocationManager {

    private SettingsClient mSettingsClient;
    /**
     * Two minutes (120000 ms), used both as the requested update interval and as the age limit in
     * hasRecentLocation.
     */
    private static final long LOCATION_SCAN_INTERVAL = 1000 * 60 * 2;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Created once, so the same instance is passed to requestLocationUpdates and to
     * removeLocationUpdates, and removal applies to that instance.
     */
    private LocationCallback mLocationCallback;
    /**
     * True from registration until removal; it stops a second registration and skips removal when
     * nothing is registered.
     */
    private boolean mIsUpdating;

    @Inject
    RemoteConfig mRemoteConfiguration;

    private Location mLatestLocation;


    @Inject
    LocationServicesHealthTracker mLocationServicesHealthTracker;

    @Inject
    public GoogleLocationServicesManager(SettingsClient client, FusedLocationProviderClient fusedLocationProviderClient) {
        // Injection runs first, so RemoteConfig and the health tracker are set before any public
        // method can use them.
        ReaderModuleCoreState.Instance().inject(this);
        mSettingsClient = client;
        mFusedLocationProviderClient = fusedLocationProviderClient;
        // The callback must exist before any requestLocationUpdates call.
        setLocationCallback();
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener, final Activity activity) {
        // Health reporting depends on the remote flag; the settings check below runs either way.
        if (mRemoteConfiguration.boolForIdentifier("location_services_malfunction_reporting_enabled")) {
            mLocationServicesHealthTracker.reportCheckingLocationServices();
        }
        // Settings are checked against the same low-power, two-minute request that scanning uses.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(buildRequest())
                .build();

        Task<LocationSettingsResponse> locationSettingsResponseTask = mSettingsClient.checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // On success the listener gets the usability flag, with false as the second
                // argument.
                listener.onStatus(locationSettingsResponse.getLocationSettingsStates().isLocationUsable(), false);
            }

        });
        locationSettingsResponseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                new StringBuilder("onFailure() ").append(e.getMessage());
                // A resolution is tried only with a non-null activity and a resolvable failure.
                // The dialog's outcome comes back through that activity's result with request code
                // 10, while the listener meanwhile gets false, false.
                if (activity != null && e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(activity, AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException sebe) {
                        Log.e("Could not show dialog " + sebe.getMessage());
                        listener.onStatus(false, true);
                        return;
                    } catch (Throwable throwable) {
                        // Any other error still notifies the listener before it is rethrown.
                        listener.onStatus(false, false);
                        throw throwable;
                    }
                    listener.onStatus(false, false);
                }
                else {
                    listener.onStatus(false, true);
                }
            }
        });
    }

    @Override
    public boolean hasRecentLocation() {
        return mLatestLocation != null
                && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLatestLocation() {
        new StringBuilder("getLatestLocation() called with mLatestLocation = ").append(mLatestLocation);
        // A cached fix is returned whatever its age; freshness is judged only by
        // hasRecentLocation.
        if (mLatestLocation != null) {
            return mLatestLocation;
        } else {
            return updateLatestLocation();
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

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdates() {
        // Returns early while a registration is active, so the callback is never registered twice.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        LocationRequest request = buildRequest();
        mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void endLocationScanning() {
        // Stops immediately; it does nothing when no updates are registered.
        stopLocationUpdates();
    }

    private LocationRequest buildRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(LOCATION_SCAN_INTERVAL);

        return locationRequest;
    }

    private void stopLocationUpdates() {
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    @SuppressLint("MissingPermission")
    private Location updateLatestLocation() {
        Task<LocationAvailability> locationAvailability = mFusedLocationProviderClient.getLocationAvailability();
        // Reads results only when the tasks have already completed successfully. Otherwise the
        // cached value, which may be null, is returned.
        if (locationAvailability.isSuccessful() && locationAvailability.getResult().isLocationAvailable()) {
            Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
            if (lastLocationTask.isSuccessful()) {
                mLatestLocation = lastLocationTask.getResult();
            }
        }

        return mLatestLocation;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored and updates stay registered, so the next result is
                // still awaited.
                if (locationResult == null) {
                    return;
                }
                mLatestLocation = locationResult.getLastLocation();
                new StringBuilder("onLocationResult() = ").append(mLatestLocation);

                // Unregistering after the first result makes each scan deliver a single fix.
                // Clearing mIsUpdating there lets the next requestLocationUpdates register again.
                stopLocationUpdates();
            }
        };
    }

    /**
     * Returns the same callback instance that requestLocationUpdates registers and
     * stopLocationUpdates removes.
     */
    LocationCallback getLocationCallback() {
        return mLocationCallback;
    }


}

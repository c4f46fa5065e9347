package com.altavo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The merchant SDK's location check, as its checkout and card-reader setup get it from the SDK
 * that the program's start brings up: the reader module's location manager on the device's
 * location providers.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpLocationTest {

    @Test
    public void locationCheckFollowsTheDevicesProviders() throws Exception {
        Activity main = Start.launch();
        android.location.LocationManager device =
                (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        LocationManager sdk = CoreState.Instance().get(LocationManager.class);
        boolean[] answer = new boolean[2];
        LocationManager.LocationStatusListener listener = (status, showDialog) -> {
            answer[0] = status;
            answer[1] = showDialog;
        };

        for (String provider : device.getAllProviders()) {
            shadowOf(device).setProviderEnabled(provider, false);
        }
        sdk.areLocationServicesEnabled(listener, main);
        assertFalse("no provider on: no location", answer[0]);
        assertTrue("the caller tells the user", answer[1]);

        shadowOf(device).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        sdk.areLocationServicesEnabled(listener, main);
        assertTrue(answer[0]);
    }
}

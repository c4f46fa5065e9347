package com.altavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * The program started from its launcher with the meter service that the main screen starts, and a
 * GPS receiver: its fixes go through Android's location provider to the listener that the screen
 * registered.
 */
class Meter {

    AltaVoActivity main;
    ServiceController<FareEngine> engine;

    Meter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        main = (AltaVoActivity) Start.launch();
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!FareEngine.class.getName().equals(started.getComponent().getClassName()));
        engine = Robolectric.buildService(FareEngine.class, started).create().startCommand(0, 1);
    }

    /**
     * A fix at lat/lon, moving at speed (m/s), taken at the time stamp (ms of the clock that
     * FareEngine reads): the receiver gives it once that time has come. FareEngine takes the
     * smallest lag of the fixes behind its clock as the receiver's delay and keeps their times
     * apart by their stamps, so fixes that a slow machine delivers late keep their times.
     */
    void fix(double lat, double lon, float speed, long stamp) throws InterruptedException {
        long early = stamp - System.currentTimeMillis();
        if (early > 0) Thread.sleep(early);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(stamp);
        l.setElapsedRealtimeNanos(stamp * 1000000L);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the meter's threads have brought about what is asked for. */
    void await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > until)
                throw new AssertionError("timed out: fare " + shown(R.id.main_fare) + ", " + shown(R.id.main_distance)
                        + ", " + shown(R.id.main_desc) + ", positions taken " + FareEngine.num + " of " + (FareEngine.taximoved.size() - 1));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The meter stops (a trip still running ends with its threads) and its service goes. */
    void stop() throws InterruptedException {
        Constants.sharedPrefsEditor.putBoolean("STOPPED", true).commit();
        FareEngine.stopped = true;
        for (Thread t : new Thread[]{FareEngine.calcTarif, main.tripEnd}) {
            if (t != null) {
                t.interrupt();
                t.join(5000);
            }
        }
        engine.destroy();
    }
}

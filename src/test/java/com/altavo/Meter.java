package com.altavo;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The program started from its launcher with the meter service that the main screen starts, and a
 * GPS receiver: its fixes go through Android's location provider to the listener that the screen
 * registered.
 */
class Meter {

    final AltaVoActivity main;
    final ServiceController<FareEngine> engine;
    private final LocationManager gps;

    Meter() throws Exception {
        // launch runs first, because engine() reads the service intent that launching the screen
        // sent.
        this(launch(), engine());
    }

    /** The meter of a main screen started with the location allowed, and its meter service. */
    Meter(AltaVoActivity main, ServiceController<FareEngine> engine) {
        this.main = main;
        this.engine = engine;
        // The main screen's LocationManager, through which fixes are simulated.
        gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The meter service that the main screen asked Android to start, created and started. */
    static ServiceController<FareEngine> engine() {
        Intent started;
        // Skips services started ahead of FareEngine, for example by other parts of the launch.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!FareEngine.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildService(FareEngine.class, started).create().startCommand(0, 1);
    }

    private static AltaVoActivity launch() throws Exception {
        // Granted before launch, so the location listener gets registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return (AltaVoActivity) Start.launch();
    }

    /**
     * A fix at lat/lon, moving at speed (m/s), taken at the time stamp (ms of the clock that
     * FareEngine reads): the receiver gives it once that time has come. FareEngine takes the
     * smallest lag of the fixes behind its clock as the receiver's delay and keeps their times
     * apart by their stamps, so fixes that a slow machine delivers late keep their times.
     */
    void fix(double lat, double lon, float speed, long stamp) throws InterruptedException {
        // How many milliseconds the stamp still lies ahead: a fix stamped 300 ms ahead waits 300
        // ms, while a stamp already past is given at once.
        long early = stamp - System.currentTimeMillis();
        if (early > 0) Thread.sleep(early);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(stamp);
        // The elapsed-realtime time is set from the same stamp, in nanoseconds.
        l.setElapsedRealtimeNanos(stamp * 1000000L);
        shadowOf(gps).simulateLocation(l);
        // Runs the main looper so the listener receives the fix before fix() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the meter's threads have brought about what is asked for. */
    void await(Callable<Boolean> done) throws Exception {
        // The deadline is 30 s; the failure message shows what the screen and the engine had
        // reached by then.
        long until = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > until)
                throw new AssertionError("timed out: fare " + shown(R.id.main_fare) + ", " + shown(R.id.main_distance)
                        + ", " + shown(R.id.main_desc) + ", positions taken " + FareEngine.num + " of " + (FareEngine.taximoved.size() - 1));
            // The looper is idled on each round so that work the threads post to it runs, and the
            // 20 ms sleep gives the threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * A Bluetooth device of this name paired with the phone, and the socket of its serial port:
     * the host gives this one socket to whoever connects, so a device's stand-in takes its streams.
     */
    static BluetoothSocket pair(String name) throws Exception {
        // Bluetooth connect permission is granted before the device is created and bonded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:1D:A5:00:12:34");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
        // The socket is opened with the standard Serial Port Profile UUID.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** The meter stops (a trip still running ends with its threads) and its service goes. */
    void stop() throws InterruptedException {
        // The stop goes into the preferences and the static flag, as the app's own stop does.
        Constants.sharedPrefsEditor.putBoolean("STOPPED", true).commit();
        FareEngine.stopped = true;
        // Threads that never started are null and are skipped; each of the others is interrupted
        // and given up to 5 s to end.
        for (Thread t : new Thread[]{FareEngine.calcTarif, FareEngine.calcTarifOBD, FareEngine.calcTarifOBDCollection, main.tripEnd}) {
            if (t != null) {
                t.interrupt();
                t.join(5000);
            }
        }
        // The service is destroyed only after its threads were given time to end.
        engine.destroy();
    }
}

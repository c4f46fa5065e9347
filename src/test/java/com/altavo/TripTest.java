package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A metered trip from the main screen: the GPS fixes come through Android's location provider to
 * the listener the screen registered, FareEngine computes the fare, GO and END OF TRIP start and
 * end the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    static final double LAT = 46.52, LON = 6.63; // Lausanne: the city and the country tariff
    static final double DEG_PER_M = 1 / 111195.0; // metres northwards in degrees of latitude

    AltaVoActivity main;
    ServiceController<FareEngine> engine;
    LocationManager gps;
    long elapsedMs = 0;

    @Before
    public void setUp() throws Exception {
        resetMeter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        main = (AltaVoActivity) Start.launch();
        // the meter service, started by the screen as the program starts it
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        engine = Robolectric.buildService(FareEngine.class, started).create().startCommand(0, 1);
        gps = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        Constants.sharedPrefsEditor.putBoolean("STOPPED", true).commit();
        FareEngine.stopped = true;
        for (Thread t : new Thread[]{FareEngine.calcTarif, main.tripEnd}) {
            if (t != null) {
                t.interrupt();
                t.join(5000);
            }
        }
        engine.destroy();
        resetMeter();
    }

    /** The meter's static state (FareEngine, Constants) as a fresh program has it. */
    static void resetMeter() {
        FareEngine.stopped = true;
        FareEngine.calcTarif = null;
        FareEngine.calcull = null;
        FareEngine.num = 0;
        FareEngine.myLocation = null;
        FareEngine.initialLocation = null;
        FareEngine.crumbs = null;
        FareEngine.allcrumbs.clear();
        FareEngine.allcrumbsPolylineOptions.clear();
        FareEngine.taximoved.clear();
        FareEngine.taximovedOBD.clear();
        FareEngine.taximovedFREE.clear();
        FareEngine.updateruns = 0;
        FareEngine.locStop = false;
        FareEngine.time2add2gpssignal = Float.MAX_VALUE;
        FareEngine.time2waitGPSFromThePast = Float.MAX_VALUE;
        FareEngine.timelimit = 0;
        FareEngine.timelimitGPS = 0;
        FareEngine.timelimitDATE = null;
        FareEngine.tripended = null;
        FareEngine.tarifsfound = new ArrayList<tarifdata>();
        FareEngine.tarifsfoundCACHE = new ArrayList<tarifdata>();
        FareEngine.tarifsOWN = new ArrayList<tarifdata>();
        FareEngine.tarifsfoundSave.clear();
        FareEngine.tarifread = null;
        FareEngine.tarifreadlocal = null;
        FareEngine.tarifdetail = -1;
        FareEngine.userSwitched = false;
        FareEngine.extrasTotal = 0;
        FareEngine.parmsreadcalls = 0;
        FareEngine.whiteLabelling = null;
        FareEngine.loginDetails = null;
        FareEngine.loginDetailsEditor = null;
        AltaVoActivity.alreadyPromptedPatience = false;
        Constants.lastknownloc = Constants.lastknownlocGood = null;
        Constants.summeters = 0;
        Constants.triptime = 0;
        Constants.session0 = null;
    }

    /** One fix of the GPS, given to the location provider one second after the last. */
    void fix(double metresNorth, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + metresNorth * DEG_PER_M);
        l.setLongitude(LON);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        elapsedMs += 1000;
        l.setElapsedRealtimeNanos(elapsedMs * 1000000L);
        shadowOf(gps).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > until)
                throw new AssertionError("timed out: fare " + shown(R.id.main_fare) + ", " + shown(R.id.main_distance)
                        + ", positions taken " + FareEngine.num + " of " + (FareEngine.taximoved.size() - 1));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aTripOnTheGpsIsChargedByTheTariffAndRecorded() throws Exception {
        // a driver logged in at his company: the trip goes into the shift's totals
        main.getSharedPreferences("LOGINDETAILS", 0).edit().putBoolean("logindone", true).commit();
        Constants.session0 = new Session();
        Constants.session0.sessionnumber = "1";

        fix(0, 0); // the first position: the tariffs for it are read and shown
        await(() -> shown(R.id.main_desc).contains("Tariff 1 (day)"));

        main.findViewById(R.id.main_endoftrip).performClick(); // GO
        assertEquals(main.getString(R.string.end_of_trip), shown(R.id.main_endoftrip));
        // northwards at 72 km/h for 7 s, a fix a second: 140 m and a little (the positions
        // follow the clock, so that a late fix is not taken for a jump)
        long t0 = System.currentTimeMillis();
        double metres = 0;
        fix(metres, 20);
        for (int i = 1; i <= 7; i++) {
            Thread.sleep(Math.max(0, t0 + i * 1000 - System.currentTimeMillis()));
            metres = 20.0 * (System.currentTimeMillis() - t0) / 1000;
            fix(metres, 20);
        }
        assertTrue(metres < 200);
        await(() -> FareEngine.num == FareEngine.taximoved.size() - 1 && "6.80".equals(shown(R.id.main_fare))
                && shown(R.id.main_distance).matches(".*0\\.1[4-9] " + main.getString(R.string.km)));

        // the driver adds a piece of luggage on the Extras screen
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_extras));
        org.robolectric.android.controller.ActivityController<Extras> screen =
                Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
        Extras extras = screen.get();
        row(extras, "Luggage").getChildAt(0).performClick();
        screen.pause().stop().destroy(); // ends its polling thread

        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        main.tripEnd.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // start 6.20, two started 0.1 km at 0.30, luggage 2.00
        assertEquals("8.80", shown(R.id.main_fare));
        assertEquals(main.getString(R.string.go_), shown(R.id.main_endoftrip));
        assertTrue(FareEngine.stopped);
        assertEquals(8.80, Constants.session0.totalfare, 1e-6);
        assertEquals(1, Constants.session0.totaltrips, 0);
        assertEquals(metres / 1000, Constants.session0.totaldist, 0.002);
        // the trail on the map, from the start to the last position
        ArrayList<LatLng> trail = new ArrayList<LatLng>();
        for (Polyline p : FareEngine.allcrumbs) trail.addAll(p.getPoints());
        assertEquals(LAT, trail.get(0).latitude, 1e-7);
        assertEquals(LAT + metres * DEG_PER_M, trail.get(trail.size() - 1).latitude, 1e-7);
    }

    @Test
    public void theTariffsForThePositionAreShownAndTheDriverPicksOne() throws Exception {
        main.findViewById(R.id.main_endoftrip).performClick(); // GO before any position: no tariff yet
        assertTrue(FareEngine.stopped);
        assertNull(FareEngine.calcTarif);

        fix(0, 0);
        await(() -> shown(R.id.main_desc).contains("Tariff 1 (day)"));
        assertEquals(2, FareEngine.tarifsfound.size()); // Lausanne: the city's and the country's
        main.findViewById(R.id.main_desc).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(choice);
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, FareEngine.tarifreadlocal.area_ref);
        assertTrue(shown(R.id.main_desc).contains("Country tariff"));
    }

    /** The row of an extra on the Extras screen: plus, name, minus, amount, total. */
    static LinearLayout row(Extras extras, String name) {
        ViewGroup list = extras.findViewById(R.id.listofextrasdetail);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 5
                    && ((TextView) ((LinearLayout) v).getChildAt(1)).getText().toString().equals(name))
                return (LinearLayout) v;
        }
        throw new AssertionError("no extra " + name);
    }
}

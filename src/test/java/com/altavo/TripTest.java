/*
 * Runs single trips on the main screen with no company server and checks the meter itself. It
 * covers the tariffs read for a position and the driver's choice among them, the fare and distance
 * shown while fixes arrive, an extra added on the Extras screen, and the session totals written
 * when the trip ends. Each test gets a new Meter, and fix turns metres north of the start into a
 * latitude. Results are read from FareEngine's and Constants' static state, from the screen
 * through shown, and from FareEngine's map crumbs through trail.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * A metered trip from the main screen: the GPS fixes come through Android's location provider to
 * the listener the screen registered, FareEngine computes the fare, GO and END OF TRIP start and
 * end the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    static final double LAT = 46.52, LON = 6.63; // Lausanne: the city and the country tariff
    static final double DEG_PER_M = 1 / 111195.0; // metres northwards in degrees of latitude

    Meter meter;
    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        // A new Meter per test brings up the main screen, which the tests reach through main.
        meter = new Meter();
        main = meter.main;
    }

    @After
    public void tearDown() throws Exception {
        if (meter != null) meter.stop();
    }

    /** A fix of the GPS, metres north of the start, taken at the time stamp. */
    static void fix(Meter meter, double metresNorth, float speed, long stamp) throws InterruptedException {
        // For example, 20 m north gives 46.52 + 20 / 111195 ≈ 46.520180, with the longitude
        // unchanged.
        meter.fix(LAT + metresNorth * DEG_PER_M, LON, speed, stamp);
    }

    String shown(int id) {
        return meter.shown(id);
    }

    @Test
    public void aTripOnTheGpsIsChargedByTheTariffAndRecorded() throws Exception {
        // a driver logged in at his company: the trip goes into the shift's totals
        main.getSharedPreferences("LOGINDETAILS", 0).edit().putBoolean("logindone", true).commit();
        Constants.session0 = new Session();
        Constants.session0.sessionnumber = "1";

        fix(meter, 0, 0, System.currentTimeMillis()); // the first position: the tariffs for it are read and shown
        meter.await(() -> shown(R.id.main_desc).contains("Tariff 1 (day)"));

        main.findViewById(R.id.main_endoftrip).performLongClick(); // GO, the fare beginning with the first position
        // The button now reads END OF TRIP, which shows the meter is running.
        assertEquals(main.getString(R.string.end_of_trip), shown(R.id.main_endoftrip));
        // the driver adds a piece of luggage on the Extras screen
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_extras));
        org.robolectric.android.controller.ActivityController<Extras> screen =
                Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
        // Child 0 of the row is the plus, so one Luggage is added.
        row(screen.get(), "Luggage").getChildAt(0).performClick();
        screen.pause().stop().destroy(); // ends its polling thread
        // northwards at 72 km/h for 7 s, a fix a second: 140 m
        long t0 = System.currentTimeMillis();
        // Eight fixes, for i = 0 to 7; the first is at the start, so seven 20 m steps make the
        // distance.
        for (int i = 0; i <= 7; i++) fix(meter, 20 * i, 20, t0 + 1000L * i);
        // start 6.20, two started 0.1 km at 0.30, luggage 2.00
        meter.await(() -> "8.80".equals(shown(R.id.main_fare))
                && shown(R.id.main_distance).endsWith(":0.14 " + main.getString(R.string.km)));
        // the start, in the colour that FareEngine names by its fixed resource id
        TextView started = main.findViewById(R.id.main_started);
        assertTrue(started.getText().toString().startsWith(main.getString(R.string.started_)));
        assertEquals(main.getColor(R.color.startedmodecolor), started.getCurrentTextColor());

        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        // Waits at most 30 s for the thread that ends the trip, then runs what it posted on the
        // main looper.
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        // The fare stays as it was after the last fix, because ending the trip adds nothing.
        assertEquals("8.80", shown(R.id.main_fare));
        assertEquals(main.getString(R.string.go_), shown(R.id.main_endoftrip));
        assertTrue(FareEngine.stopped);
        // The session totals now hold this one trip: 8.80, one trip, and 0.140 km within 1 m.
        assertEquals(8.80, Constants.session0.totalfare, 1e-6);
        assertEquals(1, Constants.session0.totaltrips, 0);
        assertEquals(0.140, Constants.session0.totaldist, 0.001);
        trail(140);
    }

    /** The trail on the map runs from the start to the last position, metres north of it. */
    static void trail(int metres) {
        ArrayList<LatLng> trail = new ArrayList<LatLng>();
        // The trail may be split into several polylines, and their points are joined in order.
        for (Polyline p : FareEngine.allcrumbs) trail.addAll(p.getPoints());
        // 1e-7° of latitude is about 1.1 cm at 111195 m per degree.
        assertEquals(LAT, trail.get(0).latitude, 1e-7);
        assertEquals(LAT + metres * DEG_PER_M, trail.get(trail.size() - 1).latitude, 1e-7);
    }

    @Test
    public void theTariffsForThePositionAreShownAndTheDriverPicksOne() throws Exception {
        main.findViewById(R.id.main_endoftrip).performClick(); // GO before any position: no tariff yet
        assertTrue(FareEngine.stopped);
        assertNull(FareEngine.calcTarif);

        fix(meter, 0, 0, System.currentTimeMillis());
        meter.await(() -> shown(R.id.main_desc).contains("Tariff 1 (day)"));
        assertEquals(2, FareEngine.tarifsfound.size()); // Lausanne: the city's and the country's
        main.findViewById(R.id.main_desc).performClick();
        // Clicking the tariff description opens a list dialog with one entry per tariff found.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(choice);
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Item 1 is the second tariff; once the looper runs, FareEngine uses it and the
        // description names it.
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
            // A row is a LinearLayout with exactly five children whose second child's text equals
            // the name; anything else in the list is skipped.
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 5
                    && ((TextView) ((LinearLayout) v).getChildAt(1)).getText().toString().equals(name))
                return (LinearLayout) v;
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("no extra " + name);
    }
}

/*
 * Checks the fare arithmetic of the bundled tariffs without GPS timing: each test copies a tariff,
 * changes some of its fields, and replays a synthetic trip straight into FareEngine's static trip
 * lists. calctarif then runs on the test thread, and the fare is read back from the LOGINDETAILS
 * preferences. setUp launches the main screen and builds the meter service from the start intent
 * that launch sent, so the engine's static state exists before any replay. replay resets that
 * shared static state each time, so several replays in one test start from the same empty meter.
 * The last test then drives the Extras screen and recomputes the extras total by hand.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The tariff rules the fare rests on. Each trip is replayed into FareEngine's fare thread as the
 * meter records it (start marker, positions with their times, stop marker), the way the first
 * commit's iceland replays recorded moves; the fare is what FareEngine publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {

    /**
     * The trip starts an hour before now, so every replayed time stamp, at most a few minutes
     * after T0, already lies in the past.
     */
    static final long T0 = System.currentTimeMillis() - 3600000L;
    /**
     * All positions share this longitude and differ only in latitude, so the trip runs due north.
     */
    static final double LAT = 46.52, LON = 6.63;

    AltaVoActivity main;
    ServiceController<FareEngine> engine;
    /**
     * Degrees of latitude per metre near LAT, measured in setUp, which turns the metre offsets of
     * a route into latitudes.
     */
    double degPerMetre;

    @Before
    public void setUp() throws Exception {
        main = (AltaVoActivity) Start.launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Created and started the way Android would start it, with start id 1.
        engine = Robolectric.buildService(FareEngine.class, started).create().startCommand(0, 1);
        float[] d = new float[1];
        Location.distanceBetween(LAT, LON, LAT + 0.01, LON, d);
        // Measures 0.01° northwards with Android's own distance formula, so that metre offsets map
        // to latitudes that Location.distanceBetween gives back as those metres.
        degPerMetre = 0.01 / d[0];
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /** The bundled tariff n (0: Lausanne, 1: Switzerland), as a copy to change. */
    static tarifdata bundled(int n) throws Exception {
        tarifdata t = (tarifdata) FareEngine.getTarifFromCache().get(n).clone();
        // The extras get a list of their own, so extras added to the copy never reach the cached
        // tariff.
        t.extras = new ArrayList<String>(t.extras);
        return t;
    }

    /** Stationary for the given seconds, a position every step seconds. */
    static double[][] standing(int seconds, int step) {
        // One position at each step, both ends included: standing(60, 6) gives 11 positions at 0,
        // 6, …, 60 s, all at 0 m with speed 0.
        double[][] r = new double[seconds / step + 1][];
        for (int i = 0; i < r.length; i++) r[i] = new double[]{i * step, 0, 0};
        return r;
    }

    /** Northwards at 36 km/h, a position every 50 m, offset by 25 m from the 100 m steps; up to metres. */
    static double[][] driving(int metres) {
        ArrayList<double[]> r = new ArrayList<double[]>();
        r.add(new double[]{0, 0, 10});
        // Integer division gives whole seconds at 10 m/s: driving(225) yields 0 m at 0 s, then 25
        // m at 2 s, 75 at 7, 125 at 12, 175 at 17 and 225 at 22.
        for (int m = 25; m <= metres; m += 50) r.add(new double[]{m / 10, m, 10});
        return r.toArray(new double[0][]);
    }

    /**
     * Replays a trip with tariff t: positions {second, metres north, m/s}; returns the fare that
     * FareEngine published (with the extras).
     */
    String replay(tarifdata t, double[][] route) {
        // The tariff under test is the only tariff found, and it is both the read and the local
        // tariff, so the engine can't pick another one.
        FareEngine.tarifsfound = new ArrayList<tarifdata>(Arrays.asList(t));
        FareEngine.tarifread = FareEngine.tarifreadlocal = t;
        FareEngine.tarifdetail = 0;
        // A fresh calcul and emptied lists clear any fare state left by an earlier replay in the
        // same test.
        FareEngine.calcull = new calcul();
        FareEngine.taximoved.clear();
        FareEngine.taximovedFREE.clear();
        FareEngine.taximoved.add(new Date(T0));
        for (double[] p : route) {
            Location l = new Location("gps");
            l.setLatitude(LAT + p[1] * degPerMetre);
            l.setLongitude(LON);
            l.setSpeed((float) p[2]);
            // The route's seconds become milliseconds after T0, so the time gaps between positions
            // are exactly the route's.
            l.setTime(T0 + (long) (p[0] * 1000));
            FareEngine.taximoved.add(l);
        }
        // The stop marker comes one second after the last position and goes into both lists.
        Date stop = new Date(T0 + (long) (route[route.length - 1][0] * 1000) + 1000);
        FareEngine.taximovedFREE.add(stop);
        FareEngine.taximoved.add(stop);
        // The stop is set in the preferences and in the static flag before calctarif runs.
        Constants.sharedPrefsEditor.putBoolean("STOPPED", true).commit();
        FareEngine.stopped = true;
        FareEngine.calctarif(); // ends once it has taken the stop marker
        // Runs what calctarif posted to the main looper; the published fare is read only after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string comes back when nothing was published.
        return main.getSharedPreferences("LOGINDETAILS", 0).getString("PRICEACCRUEDWITHEXTRAS", "");
    }

    @Test
    public void waitingIsChargedByTheTariffsTimeUnitsOrAsSlowSurcharge() throws Exception {
        // Lausanne: 6.20, then 0.30 per started 0.1 km or 12 s: one minute standing = 5 units
        assertEquals("7.70", replay(bundled(0), standing(60, 6)));

        // waiting at the waiting price (rome): 0.60 per 12 s, charged when complete (4 in 60 s)
        tarifdata wait = bundled(0);
        // With rome set, the four complete 12 s units are charged at 0.60 each: 6.20 + 2.40 =
        // 8.60.
        wait.rome = 1;
        wait.area_wait_price = 0.60;
        assertEquals("8.60", replay(wait, standing(60, 6)));

        // no time units, but 0.50 per 30 s below 10 km/h after 60 s: 150 s standing = 3 surcharges
        // on the start and the started 0.1 km
        tarifdata slow = bundled(0);
        // 150 s less the 60 s delay leaves 90 s, three 30 s surcharges of 0.50: 6.20 + 0.30 + 1.50
        // = 8.00.
        slow.area_unit_time1 = 0;
        slow.area_slow_surch = 0.50;
        slow.area_slow_seconds = 30;
        slow.area_slow_speed = 10;
        slow.area_slow_delay = 60;
        assertEquals("8.00", replay(slow, standing(150, 10)));
    }

    @Test
    public void bandsEndAtTheirLimitAndTheFareStaysBetweenMinimumAndMaximum() throws Exception {
        // 5.00 with the first km, 0.50 per 0.1 km until the fare reaches 10.00, then 0.20 per 0.1 km
        tarifdata bands = bundled(0);
        // The first km is included in the 5.00. The second km at 0.50 per 0.1 km brings the fare
        // to exactly the 10.00 limit at 2.0 km, and band 2 takes over from there.
        bands.area_startingcharge = 5.00;
        bands.area_startingcharge_includes = 1.0;
        bands.area_unit_time1 = 0;
        bands.area_price1 = 0.50;
        bands.area_limit1 = 10.00;
        bands.area_unit_limit_type1 = "A";
        bands.area_unit_dist2 = 0.1;
        bands.area_price2 = 0.20;
        // 3.025 km: 5.00 + 10 x 0.50 + 10 x 0.20 + the started 0.1 km at 0.20
        assertEquals("12.20", replay(bands, driving(3025)));

        // Switzerland: 5.00, 0.40 per 0.1 km, at least 10.00: 225 m run 6.20, the trip costs 10.00
        assertEquals("6.20", replay(bundled(1), driving(225)));
        assertEquals("10.00", FareEngine.amountWithExtrasToShow());

        // at most 7.00
        tarifdata max = bundled(0);
        max.area_maxcharge = 7.00;
        // Uncapped, 1025 m would be 6.20 + 11 × 0.30 = 9.50, so the fare stops at the maximum.
        assertEquals("7.00", replay(max, driving(1025)));
    }

    @Test
    public void extrasSetOnTheExtrasScreenAreAddedToTheFare() throws Exception {
        tarifdata t = bundled(0);
        // Appends one extra as four strings; its row is the one the screen shows as "Flat rate".
        t.extras.addAll(Arrays.asList("F", "Flat rate", "25.00", "1"));
        // 925 m: 6.20 + 9 x 0.30 + the started 0.1 km
        assertEquals("9.20", replay(t, driving(925)));

        assertEquals(true, shadowOf(main).clickMenuItem(R.id.menu_extras));
        org.robolectric.android.controller.ActivityController<Extras> screen =
                Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
        Extras extras = screen.get();
        TripTest.row(extras, "Passenger").getChildAt(0).performClick();
        TripTest.row(extras, "Passenger").getChildAt(0).performClick();
        TripTest.row(extras, "Holiday surcharge (%)").getChildAt(0).performClick();
        // The total is recomputed here rather than left to the screen's polling thread.
        FareEngine.extrasTotal = FareEngine.extrastotal();
        // two passengers at 5.00, 10 % of the meter
        assertEquals(10.92, FareEngine.extrasTotal, 1e-6);
        assertEquals("20.12", FareEngine.amountWithExtrasToShow());

        // a flat rate takes the place of the meter
        TripTest.row(extras, "Flat rate").getChildAt(0).performClick();
        FareEngine.extrasTotal = FareEngine.extrastotal();
        // 25.00 more than the 10.92 of extras, with the 9.20 of the meter no longer counted.
        assertEquals("35.92", FareEngine.amountWithExtrasToShow());
        screen.pause().stop().destroy(); // ends its polling thread
    }
}

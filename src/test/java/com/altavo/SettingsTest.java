/*
 * Each test opens the settings screen from the main menu, changes one entry through its dialog,
 * and checks how the meter then behaves. setUp gives the meter a first fix at LAT, LON and waits
 * for the tariffs. trip runs GO, three northward fixes one second apart and END OF TRIP, and waits
 * for the end's work. fix feeds one GPS location of a chosen accuracy through the shadow location
 * manager, and moved tells whether the engine kept any of them.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The settings screen (menu -> settings) of the default build, nobody logged in: the entries
 * whose value changes what the meter does (the card terminals' are in SumUpSettingsTest and
 * PaymentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final double LAT = 46.52, LON = 6.63; // Lausanne

    Meter meter;

    @Before
    public void setUp() throws Exception {
        meter = new Meter();
        meter.fix(LAT, LON, 0, System.currentTimeMillis());
        // The tests start only once a tariff is found for the first fix, as the trips need one.
        meter.await(() -> FareEngine.tarifsfound.size() > 0);
    }

    @After
    public void tearDown() throws Exception {
        meter.stop();
    }

    @Test
    public void theGpsAccuracyChosenTurnsCoarserFixesAway() throws Exception {
        SumUpSettingsTest.click(settings(), "gpstolerance");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 10 m
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after the choice stores it before the trip starts.
        meter.main.findViewById(R.id.main_endoftrip).performClick(); // GO
        long t0 = System.currentTimeMillis();
        fix(25, t0); // within the default 50 m, not within 10 m (and the 10 m it allows over)
        // addpointReason gives the engine's reason for turning a fix away; a value starting with
        // "Accuracy->10" shows that the new limit was applied.
        meter.await(() -> FareEngine.addpointReason.startsWith("Accuracy->10"));
        assertFalse(moved());
        // A 5 m fix one second later is inside the limit and becomes the trip's first position.
        fix(5, t0 + 1000);
        meter.await(this::moved);
    }

    @Test
    public void theReceiptTakesTheWidthTyped() throws Exception {
        SumUpSettingsTest.click(settings(), "receiptWidth");
        AlertDialog width = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) width.findViewById(android.R.id.edit)).setText("384");
        width.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        trip();
        // The receipt image sits in the history folder and is named after
        // FareEngine.parmsreadcalls, so it is the one this trip just wrote.
        File receipt = new File(Constants.pathSetup() + "/" + Constants.mtchistory(), "receipt" + FareEngine.parmsreadcalls + ".png");
        // The decoded bitmap is 384 pixels wide, the width typed.
        assertEquals(384, BitmapFactory.decodeFile(receipt.getPath()).getWidth());
    }

    @Test
    public void cardPaymentsTurnedOffAskThePassengerForNoMethod() throws Exception {
        FareEngine.parmsreadcreditExpires = "20991231000000"; // this test's subscription
        // createParm rebuilds the engine's parameters with that expiry.
        meter.main.createParm();
        // paymentThroughApp being true shows the tariff defers to the app's setting, so the entry
        // clicked below decides.
        assertTrue(FareEngine.paymentThroughApp(FareEngine.tarifread)); // the bundled tariff leaves it to the setting
        // The click toggles the payment entry, here switching card payments off.
        SumUpSettingsTest.click(settings(), "payment");
        trip();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) // the total stands, no method asked for
            assertFalse(d instanceof AlertDialog && ((AlertDialog) d).getListView() != null);
        // No method was recorded for the trip.
        assertEquals("", FareEngine.passengerPaymentmethod);
    }

    private Preferences settings() {
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_settings));
        // Preferences is built from the intent that the main menu started.
        return Robolectric.buildActivity(Preferences.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
    }

    /** GO, a short drive northwards, END OF TRIP. */
    private void trip() throws Exception {
        meter.main.findViewById(R.id.main_endoftrip).performClick();
        long t0 = System.currentTimeMillis();
        for (int i = 0; i <= 2; i++) meter.fix(LAT + i * 20 / 111195.0, LON, 20, t0 + 1000L * i);
        meter.await(() -> FareEngine.num >= 2);
        meter.main.findViewById(R.id.main_endoftrip).performClick();
        // join(30000) waits up to 30 s for the end-of-trip work, and idling then runs what it
        // posted to the main thread.
        meter.main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix of this accuracy (m) where the taxi stands. */
    private void fix(float accuracy, long stamp) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LON);
        l.setAccuracy(accuracy);
        l.setTime(stamp);
        l.setElapsedRealtimeNanos(stamp * 1000000L);
        // A fix stamped later than now, such as the second one at t0 + 1000, is held back until
        // its time so that the stamps stay realistic; the elapsed-realtime value is the same stamp
        // in nanoseconds.
        long early = stamp - System.currentTimeMillis();
        if (early > 0) Thread.sleep(early);
        shadowOf((LocationManager) meter.main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling delivers the simulated location to the listeners before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the trip took a position. */
    private boolean moved() {
        // taximoved is shared with the engine, so it is read under its own lock; only Location
        // entries count as positions taken.
        synchronized (FareEngine.taximoved) {
            for (Object o : FareEngine.taximoved) if (o instanceof Location) return true;
        }
        return false;
    }
}

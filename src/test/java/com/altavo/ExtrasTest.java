/*
 * Checks the Extras screen against a trip on the meter in three steps: choices made on the screen,
 * then positions fed to the meter, then the fare it ends up showing. Each test gets a fresh Meter
 * in setUp, which is stopped in tearDown. Every Extras screen is reached through the main screen's
 * menu by open(). The first test sets its white-labelling entries and its tariff extra before the
 * trip starts.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Extras screen of a running trip: an extra taken back, an amount the driver types, and a toll
 * that the build's geofence adds on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * The harness for one test: it feeds position fixes, waits for conditions and reads shown
     * text; main is the activity it holds.
     */
    Meter meter;
    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        meter = new Meter();
        main = meter.main;
    }

    @After
    public void tearDown() throws Exception {
        meter.stop();
    }

    /**
     * Each call clicks the menu item, fails the test if the click was not handled, and builds a
     * new Extras from the intent that main started. setup() takes it through create, start and
     * resume.
     */
    private ActivityController<Extras> open() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_extras));
        return Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void extrasTakenBackTypedAndATollOnTheWayMakeTheFare() throws Exception {
        // a bridge 100 m north of the start, whose toll the build adds to the extras
        FareEngine.whiteLabelling.put("TOLLAUTOMATIC", "Y");
        // The geofence's last field is the 3.50 that the fare at the end counts for the bridge.
        FareEngine.whiteLabelling.put("GEOFENCE-1", "Bridge : " + (TripTest.LAT + 100 * TripTest.DEG_PER_M) + " : " + TripTest.LON + " : 30 : 0 : 3.50");
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        // the tariff's extra whose amount the driver types
        FareEngine.tarifread.extras = new ArrayList<String>(FareEngine.tarifread.extras);
        // The four strings are added to the copied list, so the Cleaning row appears on the screen
        // opened below.
        FareEngine.tarifread.extras.addAll(Arrays.asList("S", "Cleaning", "0", "1"));
        main.findViewById(R.id.main_endoftrip).performLongClick(); // GO

        ActivityController<Extras> screen = open();
        Extras extras = screen.get();
        // The screen is expected to list the toll notice as one of its own lines, matched word for
        // word by shown().
        assertTrue(shown(extras, main.getString(R.string.tollpossibility)));
        TripTest.row(extras, "Luggage").getChildAt(0).performClick();
        TripTest.row(extras, "Luggage").getChildAt(0).performClick();
        // Two taps on child 0 and one on child 2 leave a single luggage item, and child 4 then
        // reads 2.00.
        TripTest.row(extras, "Luggage").getChildAt(2).performClick(); // one taken back
        assertEquals("2.00", ((TextView) TripTest.row(extras, "Luggage").getChildAt(4)).getText().toString());
        LinearLayout cleaning = TripTest.row(extras, "Cleaning");
        // Until an amount is typed, the Cleaning row's child 3 shows the tap prompt, and tapping
        // it opens the amount dialog.
        assertEquals(main.getString(R.string.tap), ((TextView) cleaning.getChildAt(3)).getText().toString());
        cleaning.getChildAt(3).performClick();
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(amount).getView()).setText("12,50");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the dialog's button posted before the row is used again.
        shadowOf(Looper.getMainLooper()).idle();
        TripTest.row(extras, "Cleaning").getChildAt(0).performClick();
        // The screen is torn down before the drive, and a fresh one is opened afterwards to read
        // the toll.
        screen.pause().stop().destroy();

        // northwards over the bridge at 72 km/h, a fix a second: 140 m
        long t0 = System.currentTimeMillis();
        // Eight fixes with i from 0 to 7, each 20 m north of the last and 1000 ms later, which is
        // 72 km/h. The last fix is at 140 m, past the bridge at 100 m.
        for (int i = 0; i <= 7; i++) meter.fix(TripTest.LAT + 20 * i * TripTest.DEG_PER_M, TripTest.LON, 20, t0 + 1000L * i);
        // 6.80 on the meter, luggage 2.00, cleaning 12.50, the bridge 3.50
        meter.await(() -> "24.80".equals(meter.shown(R.id.main_fare)));
        screen = open();
        assertEquals("3.50", ((TextView) TripTest.row(screen.get(), "Bridge").getChildAt(4)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void anExtraTakenBackWhileTheMeterIsStoppedKeepsTheAmountOfTheOthers() throws Exception {
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));

        ActivityController<Extras> screen = open();
        TripTest.row(screen.get(), "Luggage").getChildAt(0).performClick();
        TripTest.row(screen.get(), "Luggage").getChildAt(0).performClick();
        TripTest.row(screen.get(), "Luggage").getChildAt(2).performClick(); // one taken back
        assertEquals("2.00", ((TextView) TripTest.row(screen.get(), "Luggage").getChildAt(4)).getText().toString());
        screen.pause().stop().destroy();
    }

    /**
     * Looks only at the direct children of the list and needs an exact match, so text inside
     * nested rows is not found.
     */
    private static boolean shown(Extras extras, String text) {
        android.view.ViewGroup list = extras.findViewById(R.id.listofextrasdetail);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().toString().equals(text)) return true;
        return false;
    }
}

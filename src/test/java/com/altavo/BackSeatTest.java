/*
 * Drives the app from its main screen while a paired Bluetooth socket feeds a display object that
 * reads what the app writes. setUp builds the company server with one company and driver, pairs
 * the device, and stores the server address and the device name in the settings. The test logs in,
 * starts a trip, adds one extra and sends five northward fixes, then checks the driver's name, the
 * extras line and the trail's first and last points. tearDown stops the meter, closes both socket
 * streams and then the server.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.altavo.standin.BackSeatDisplay;
import com.altavo.standin.CompanyServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The back-seat display (its stand-in behind the Bluetooth socket) named in the settings: the
 * driver's login connects it, and the trip's extras and positions go to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackSeatTest {

    CompanyServer company;
    BluetoothSocket socket;
    BackSeatDisplay display;
    Meter meter;
    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        // The second argument is the app's own version code, so the server's replies match this
        // build.
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany("42", "Taxi Example");
        company.addDriver("42", "anna", "secret", "Anna Muster", "anna@example.com", "L-4711", "+41 79 000 00 00");
        // The paired name must equal the "backseat" setting written below, or the app would not
        // pick this socket.
        socket = Meter.pair("Backseat 1");
        // The display parses what the app writes to the socket's output, which Robolectric's
        // shadow exposes as a readable stream.
        display = new BackSeatDisplay(shadowOf(socket).getOutputStreamSink());
        meter = new Meter();
        main = meter.main;
        // commit writes synchronously, so the settings are in place before the first click.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url())
                .putString("backseat", "Backseat 1").commit();
    }

    @After
    public void tearDown() throws Exception {
        // The meter stops first, so nothing more is written to the display while it is being
        // closed.
        meter.stop();
        display.close();
        shadowOf(socket).getInputStreamFeeder().close(); // the display goes: the app's reader ends
        company.close();
    }

    @Test
    public void theDisplayShowsTheDriverTheExtrasAndTheTrail() throws Exception {
        // the driver logs in from the main screen's menu: the display connects and shows him
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        // The login screen is built from the intent that the menu click started, since Robolectric
        // doesn't start activities by itself.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loginusername)).setText("anna");
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText("42");
        login.findViewById(R.id.loginbutton).performClick();
        // The display receives the driver message asynchronously after the login, so the test
        // waits for it before reading its fields.
        meter.await(() -> display.shown("driver") != null);
        assertEquals("anna", display.shown("driver").getString("name1"));

        // A fix at speed 0 at the start point, so the meter can find a tariff before the trip
        // starts.
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        main.findViewById(R.id.main_endoftrip).performClick(); // GO
        // a piece of luggage on the Extras screen
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_extras));
        org.robolectric.android.controller.ActivityController<Extras> extras =
                Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
        // Taps the first child of the luggage row; the extras screen is then taken down so the
        // amount is saved before the positions.
        TripTest.row(extras.get(), "Luggage").getChildAt(0).performClick();
        extras.pause().stop().destroy();
        // northwards, a fix a second
        long t0 = System.currentTimeMillis();
        // Five fixes with i from 0 to 4, each 20 m further north at 20 m/s and one second apart;
        // the last is 80 m from the start.
        for (int i = 0; i <= 4; i++) meter.fix(TripTest.LAT + 20 * i * TripTest.DEG_PER_M, TripTest.LON, 20, t0 + 1000L * i);

        // Waits for both the extras message and at least five trail points, since they arrive
        // independently.
        meter.await(() -> display.shown("extras") != null && display.trail().size() >= 5);
        // The extras line is the localised extras label, a space and the one piece of luggage's
        // amount.
        assertEquals(main.getString(R.string.extras) + " 2.00", display.shown("extras").getString("extras"));
        List<double[]> trail = display.trail();
        // The first trail point is at the start latitude, within 1e-7 degrees.
        assertEquals(TripTest.LAT, trail.get(0)[0], 1e-7);
        // The last point is the fix with i = 4, 4 × 20 = 80 m north, at an unchanged longitude.
        assertEquals(TripTest.LAT + 80 * TripTest.DEG_PER_M, trail.get(trail.size() - 1)[0], 1e-7);
        assertEquals(TripTest.LON, trail.get(trail.size() - 1)[1], 1e-7);
    }
}

package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.altavo.standin.CompanyServer;
import com.altavo.standin.Elm327Adapter;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Trips and idle distance with the car's OBD adapter (its ELM327 stand-in behind the Bluetooth
 * socket): the driver turns the OBD on in the settings and logs in at a company that follows
 * positions; the position service that the login starts connects the paired adapter and sets it
 * up; GO starts the OBD fare threads beside the GPS's.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {

    CompanyServer company;
    Meter meter;
    AltaVoActivity main;
    Elm327Adapter car;
    ServiceController<SendPosition> positions;

    @Before
    public void setUp() throws Exception {
        // The paired device is named "OBDII", and its socket is the one the app will connect to.
        BluetoothSocket socket = Meter.pair("OBDII");
        car = new Elm327Adapter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), "1G1JC5444R7252367", 12000);
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany("42", "Taxi Example");
        company.addDriver("42", "anna", "secret", "Anna Muster", "anna@example.com", "L-4711", "+41 79 000 00 00");
        // With positions followed, the login leads to the position service being started.
        company.followPositions("42");
        meter = new Meter();
        main = meter.main;
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) settings.findPreference("OBD")).setChecked(true);
        // the driver logs in: Android starts the position service that Login asks for
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loginusername)).setText("anna");
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText("42");
        login.findViewById(R.id.loginbutton).performClick();
        // Waits until Login finishes before looking for the service it caused to start.
        meter.await(login::isFinishing);
        Intent started;
        // Skips other started services until SendPosition's intent.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!SendPosition.class.getName().equals(started.getComponent().getClassName()));
        positions = Robolectric.buildService(SendPosition.class, started).create().startCommand(0, 1);
        // the adapter is set up: its last step reads the distance counter
        meter.await(() -> Constants.OBDdistanceSinceCCCommand != null && Constants.OBDdistanceSinceCCCommand.getResult() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing logindone ends SendPosition's loop, and the threads named "sndpos_" are then
        // joined for up to 30 s each.
        main.getSharedPreferences("LOGINDETAILS", 0).edit().putBoolean("logindone", false).commit(); // ends SendPosition's loop
        positions.destroy();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("sndpos_")) t.join(30000);
        // The meter stops before the car and the company close, while its threads can still reach
        // them.
        meter.stop();
        car.close();
        company.close();
    }

    /** GO, and the trip's first position: the fare threads start. */
    void go() throws Exception {
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        // GO, and then a second fix as the trip's first position.
        main.findViewById(R.id.main_endoftrip).performClick();
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> Constants.OBD_is_Master);
        assertTrue(FareEngine.obdWasAvailableAtStartOfTrip);
    }

    /** The distance on the meter (km). */
    double distance() {
        String s = meter.shown(R.id.main_distance);
        // Takes the number between the ':' and the last space, e.g. "…:0.15 km" gives 0.15; text
        // without ':' counts as 0.
        return s.contains(":") ? Double.parseDouble(s.substring(s.indexOf(':') + 1, s.lastIndexOf(' '))) : 0;
    }

    @Test
    public void anObdTripIsChargedByTheAdaptersSpeed() throws Exception {
        // A fresh session with number "1" collects this trip's totals.
        Constants.session0 = new Session();
        Constants.session0.sessionnumber = "1";
        go();
        // the GPS sees the taxi stand, the adapter sees it drive at 72 km/h
        car.drive(72, 2000);
        // start 6.20, two started 0.1 km at 0.30
        meter.await(() -> "6.80".equals(meter.shown(R.id.main_fare)) && meter.shown(R.id.main_speed).contains("72 ")
                && distance() > 0.1 && distance() <= 0.2);
        car.drive(0, 800); // the taxi stops at the destination
        // The speed shows "--" once the car stands.
        meter.await(() -> meter.shown(R.id.main_speed).endsWith("--"));

        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        // Waits up to 30 s for the trip's end before checking the button and the OBD thread.
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.go_), meter.shown(R.id.main_endoftrip));
        assertFalse(FareEngine.calcTarifOBD.isAlive());
        // the shift counts the adapter's distance (the GPS's is nil) and its fare
        assertEquals(distance(), Constants.session0.totaldist, 0.005);
        assertTrue(Constants.session0.totalfare >= 6.80);
    }

    @Test
    public void stopObdFallsBackToTheGps() throws Exception {
        go();
        car.drive(72, 2000);
        meter.await(() -> distance() > 0 && meter.shown(R.id.main_speed).contains("72 "));

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_stopobd));
        // Stopping the OBD ends its collection thread, which is joined for up to 30 s.
        FareEngine.calcTarifOBDCollection.join(30000);
        assertFalse(FareEngine.calcTarifOBDCollection.isAlive());
        assertFalse(Constants.OBD_is_Master);
        assertFalse(Constants.isOBDupAndRunning());
        // the meter goes on with the GPS: northwards 100 m
        long t0 = System.currentTimeMillis();
        // Five fixes 20 m apart, one second apart at 20 m/s: 100 m north of the start.
        for (int i = 1; i <= 5; i++) meter.fix(TripTest.LAT + 20 * i * TripTest.DEG_PER_M, TripTest.LON, 20, t0 + 1000L * i);
        meter.await(() -> meter.shown(R.id.main_distance).endsWith(":0.10 " + main.getString(R.string.km)));
    }

    @Test
    public void theIdleDistanceComesFromTheAdapterWhileTheMeterIsStopped() throws Exception {
        // No GO is pressed, so only the idle distance can grow.
        car.drive(36, 1500); // the GPS gives no position
        // The idle distance builds up in LOGINDETAILS under DISTFORIDLE.
        meter.await(() -> main.getSharedPreferences("LOGINDETAILS", 0).getFloat("DISTFORIDLE", 0) >= 20);
        // The idle speed taken is the adapter's 36 km/h.
        assertEquals(36, Constants.speedFromIdle);
        assertTrue(FareEngine.stopped);
    }
}

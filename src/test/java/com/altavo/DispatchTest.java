/*
 * Drives a dispatch company's driver through the main screen, Login and the background services,
 * talking to in-process company, dispatch and event-hub servers. setUp registers one car and the
 * dispatch address with the company server, then launches the meter. Each test first sets dispatch
 * settings or white-labelling keys, logs in through the menu, and starts the services the program
 * asked Android for. It then polls the servers or the stored values until the expected state
 * appears. Services started through start() go into a shared list, so tearDown can destroy them
 * and wait for SendPosition's threads before any server closes.
 */
package com.altavo;

import static com.altavo.CompanyTest.shown;
import static com.fenvevo.merchant.reader.api.SumUpAPITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavo.standin.CompanyServer;
import com.altavo.standin.DispatchServer;
import com.altavo.standin.EventHubServer;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A dispatch company's driver, from the main screen against the company server's and the
 * dispatch server's stand-ins: his login, the status and positions that SendPosition reports, the
 * bookings it polls, going offline after inactivity, the server's maintenance, the logout, and the
 * Washington build's positions to its event hub.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    /**
     * DB is typed into Login's database field, USER is the login name, and DRIVER is the key under
     * which the dispatch server files statuses, positions and bookings.
     */
    static final String DB = "4711", USER = "anna@example.com", DRIVER = "1000"; // the first driver's login id

    CompanyServer company;
    DispatchServer dispatch;
    AltaVoActivity main;
    Meter meter;
    /**
     * Every service started through start() is kept here, so tearDown can destroy them all
     * whichever test ran.
     */
    final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Before
    public void setUp() throws Exception {
        // The server's url() and service() are handed to the company server below, so the dispatch
        // address the app learns at login points here.
        dispatch = new DispatchServer(0, "webservice_tgps.php");
        company = CompanyTest.company();
        company.addCar(DB, "7", "Toyota", "Prius", "VD 1234", "", 0);
        company.setDispatch(DB, dispatch.url(), dispatch.service());
        company.followPositions(DB);
        meter = CompanyTest.launch(company);
        main = meter.main;
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> s : services) s.destroy();
        // SendPosition's loop ends (its last status goes out) before the servers close
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("sndpos_loop")) t.join(10000);
        // currentExeTask is a request thread still in flight. It is joined with a 10 s limit so
        // that a stuck request cannot hold tearDown forever.
        for (ServiceController<?> s : services)
            if (s.get() instanceof SendPosition && ((SendPosition) s.get()).currentExeTask != null)
                ((SendPosition) s.get()).currentExeTask.join(10000);
        // The servers close last, after everything that may still call them has stopped.
        meter.stop();
        company.close();
        dispatch.close();
    }

    @Test
    public void aDispatchDriversLoginStartsTheDriverLocationServiceWithTheServersSettings() throws Exception {
        // The server's setting of 5 must reach the service as 5000. ENABLE_PUBNUB set to Yes leads
        // to a PubNub configuration and viaServer false.
        company.setDispatchSetting(DB, "DRIVER_LOC_UPDATE_TIME_INTERVAL", "5");
        company.setDispatchSetting(DB, "ENABLE_PUBNUB", "Yes");
        login();

        assertTrue(Constants.isDispatchActive());
        assertEquals("true", Constants.retrieveValue(CommonUtilities.DRIVER_ONLINE_KEY));
        // start() picks up the service that the login asked Android to start, so this also shows
        // that the login started it.
        UpdateDriverLocationService location = start(UpdateDriverLocationService.class).get();
        assertEquals(5000, location.DRIVER_LOC_UPDATE_TIME_INTERVAL);
        assertFalse(location.viaServer);
        assertNotNull(location.configPubNub);
    }

    @Test
    public void sendPositionReportsTheDriverAvailableWithHisSessionThenHisPositions() throws Exception {
        // 0.02 minutes is 1.2 s between reports, short enough for the waits below.
        company.setDispatchSetting(DB, "DRIVER_LOC_UPDATE_TIME_INTERVAL", "0.02"); // minutes: a status a second
        login();
        start(SendPosition.class);

        // Throughout, waitFor treats null as "not yet", so "? true : null" turns a condition into
        // its stop signal. Its result is the first non-null value, which the event-hub test relies
        // on.
        waitFor(() -> dispatch.status(DRIVER).equals("Available") ? true : null);
        assertEquals(Constants.retrieveValue("APP_SESSION_ID"), dispatch.session(DRIVER));
        assertTrue(dispatch.onlineDate(DRIVER) > 0);
        meter.fix(46.52, 6.63, 10, System.currentTimeMillis());
        waitFor(() -> dispatch.positions(DRIVER).contains("46.52,6.63") ? true : null);
        // The position fix added positions but no second status; the list still holds a single
        // Available.
        assertEquals(Arrays.asList("Available"), dispatch.statusesSent(DRIVER));
    }

    @Test
    public void theBookingsPollShowsTheDriversAndTheUnassignedBookings() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the driver let the app show its widget over others
        login();
        long now = System.currentTimeMillis(), minute = 60000;
        dispatch.addBooking("B1", DRIVER, now + 5 * minute); // his, soon
        dispatch.addBooking("B2", DRIVER, now + 120 * minute);
        dispatch.addBooking("B3", DRIVER, now + 30 * minute);
        dispatch.cancelBooking("B3");
        dispatch.addBooking("B4", DRIVER, now - 60 * minute); // his, past
        dispatch.addBooking("B5", "1001", now + 30 * minute); // another driver's
        dispatch.addBooking("B6", null, now + 60 * minute); // nobody's
        dispatch.addBooking("B7", null, now - 20 * minute); // nobody's, missed
        dispatch.addBooking("B8", null, now + 15 * minute);
        dispatch.cancelBooking("B8");
        // SendPosition starts only after every booking exists, so its first poll sees the whole
        // set.
        start(SendPosition.class);

        // the meter's widget: his next booking and the unassigned one, each with their number
        waitFor(() -> FareEngine.widgetnexttrip != null && FareEngine.widgetnexttrip.getText().toString().endsWith(" (2)")
                && FareEngine.widgetunassignedtrip.getText().toString().endsWith(" (1)") ? true : null);
        // Of his bookings only B1 and B2 lie ahead uncancelled, hence (2), and the countdown to
        // B1's five minutes reads 4:5x. Among the unassigned, only B6 counts, because B7 is past
        // and B8 cancelled; that gives (1) with 59:5x to go.
        assertTrue(FareEngine.widgetnexttrip.getText().toString().matches("4:5\\d \\(2\\)"));
        assertTrue(FareEngine.widgetunassignedtrip.getText().toString().matches("59:5\\d \\(1\\)"));
        // With B1 five minutes ahead, the flag for his own bookings is Y; the nearest unassigned
        // booking, an hour ahead, leaves the general flag at N.
        assertEquals("Y", Constants.retrieveValue("NUMBEROFPREBOOKEDRIDESOWNURGENCY"));
        assertEquals("N", Constants.retrieveValue("NUMBEROFPREBOOKEDRIDESURGENCY"));
    }

    @Test
    public void theDriverGoesOfflineWhenTheQuestionAfterHisInactivityIsNotAnswered() throws Exception {
        // One minute without activity brings the question; the wait below allows 90 s for it to
        // show.
        FareEngine.whiteLabelling.put("NOACTIVITYMINUTES", "1");
        company.setDispatchSetting(DB, "DRIVER_LOC_UPDATE_TIME_INTERVAL", "0.02"); // minutes: a status a second
        ActivityController<Login> login = login();
        // Login is run through to destroy, so only the main screen and the services remain.
        login.pause().stop().destroy();
        start(SendPosition.class);
        // a trip: his last activity
        meter.fix(46.52, 6.63, 0, System.currentTimeMillis());
        // GO is pressed only once tariff data has been found.
        meter.await(() -> FareEngine.tarifreadlocal != null && !FareEngine.tarifsfound.isEmpty());
        main.findViewById(R.id.main_endoftrip).performClick(); // GO
        meter.fix(46.5202, 6.63, 10, System.currentTimeMillis());
        waitFor(() -> FareEngine.calcTarif != null && !Constants.retrieveValue("LASTACTIONTIME").isEmpty() ? true : null);
        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        // The trip's end runs on its own thread. Joining it ensures the end is recorded before
        // PROCESSINGSTOPPED is read; the default of true makes a missing key fail the check.
        main.tripEnd.join(30000);
        assertFalse(Constants.sharedPrefs.getBoolean("PROCESSINGSTOPPED", true));

        // a minute later he is asked whether he is still online, and does not answer
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(main.getString(R.string.noactivityconfirmonline)), 90);
        // While the question is showing he is still Available; only the unanswered timeout changes
        // that.
        assertEquals("Available", dispatch.status(DRIVER));
        // Robolectric's main looper clock moves 30 s ahead, so the question's timer runs out
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // he is offline, and his next status report says so
        waitFor(() -> Constants.retrieveValue(CommonUtilities.DRIVER_ONLINE_KEY).equals("false") ? true : null);
        waitFor(() -> dispatch.status(DRIVER).equals("Not Available") ? true : null);
    }

    @Test
    public void theServersMaintenanceIsShownInsteadOfTheLogin() throws Exception {
        company.setDispatchSetting(DB, "SERVER_MAINTENANCE_ENABLE", "Yes");
        Login login = typeLogin();
        pickCar(login);
        login.findViewById(R.id.loginbutton).performClick();

        waitFor(() -> login.isFinishing() ? true : null);
        // Robolectric records started activities in one shared queue, so the main screen's shadow
        // also sees what Login started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Constants.isUserLoggedIn());
    }

    @Test
    public void theLogoutEndsTheDriversSessionAtTheDispatchServer() throws Exception {
        login();
        // The session is read before logout to show that one existed, which the server then
        // clears.
        String session = Constants.retrieveValue("APP_SESSION_ID");
        Login logout = openLogin().get();
        // Pressing the login button while logged in brings up the close-shift question, and its
        // positive answer logs the driver out.
        logout.findViewById(R.id.loginbutton).performClick();
        AlertDialog closeShift = ShadowAlertDialog.getLatestAlertDialog();
        closeShift.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // This returns null while the driver is still logged in, so the wait ends at logout.
        waitFor(() -> Constants.isUserLoggedInV3C() ? null : true);
        assertEquals("Not Available", dispatch.status(DRIVER));
        assertEquals("", dispatch.session(DRIVER));
        assertFalse(session.isEmpty());
    }

    @Test
    public void theWashingtonBuildSendsItsPositionsToTheEventHub() throws Exception {
        FareEngine.whiteLabelling.put("WASHINGTON", "Y");
        EventHubServer hub = new EventHubServer(0, "locations", "operator", "c2VjcmV0LWtleQ==");
        try {
            company.setDispatchSetting(DB, "EventHubURL_4_Location", hub.url());
            // The expiry is in Unix seconds: now divided by 1000, plus 3600, which is one hour
            // ahead.
            company.setDispatchSetting(DB, "EventHubAUTHOR_4_Location", hub.signature(System.currentTimeMillis() / 1000 + 3600));
            login();
            start(SendPosition.class);
            meter.fix(38.90, -77.03, 10, System.currentTimeMillis());

            String event = waitFor(() -> hub.events().isEmpty() ? null : hub.events().get(0));
            JSONObject position = new JSONObject(event);
            // The coordinate is sent as a string with the trailing zero dropped, so the fix at
            // 38.90 arrives as 38.9.
            assertEquals("38.9", position.getString("lt"));
            assertEquals("-77.03", position.getString("ln"));
            // did carries the login name, and pvin the plate of the car picked at login.
            assertEquals(USER, position.getString("did"));
            assertEquals("VD 1234", position.getString("pvin"));
        } finally {
            hub.close();
        }
    }

    @Test
    public void afterStandingStillInAnIdleTripLoginAsksForThePauseTypeAndThePauseStartsAtTheLastMove() throws Exception {
        FareEngine.whiteLabelling.put("IDLETRIPMANAGEMENT", "Y");
        FareEngine.whiteLabelling.put("IDLEMINMETERS", "30");
        FareEngine.whiteLabelling.put("PAUSEMINTIME", "1");
        login().pause().stop().destroy();
        start(SendPosition.class);
        // the meter is off and the taxi drives 60 m: an idle trip
        long t0 = System.currentTimeMillis() + 1000;
        // Each step adds 10/111195 degrees of latitude, about 10 m. Seven fixes one second apart
        // cover 60 m, which is past the 30 m of IDLEMINMETERS.
        for (int i = 0; i <= 6; i++) meter.fix(46.52 + i * 10 / 111195.0, 6.63, 10, t0 + 1000L * i);
        waitFor(() -> Constants.loginDetails().getBoolean("OPENIDLE", false) ? true : null);

        // a minute later the main screen opens Login, which asks at once for the pause type
        Intent[] started = new Intent[1]; // (the screens asked for before it, such as the widget's permission, aside)
        // getNextStartedActivity removes each intent it returns. started[0] therefore keeps the
        // one that matched Login, and the intents before it are dropped.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].getComponent() != null
                && Login.class.getName().equals(started[0].getComponent().getClassName()), 90);
        Intent asking = started[0];
        // This is read before Login acts, so it can be compared with the pause that Login records.
        String lastMove = Constants.retrieveValue("LASTIDLETRIPDISTANCETIME");
        Login login = Robolectric.buildActivity(Login.class, asking).setup().get();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ((View) shown(types.getWindow().getDecorView(), "OTH: " + main.getString(R.string.pauses))).performClick();

        assertTrue(login.isFinishing());
        assertTrue(Constants.isUserinPause());
        // pauses is a ';'-separated list. Prefixing ';' makes endsWith match a whole last entry,
        // so that entry must equal the last move's time exactly.
        assertTrue(Constants.session0.pauses, (";" + Constants.session0.pauses).endsWith(";" + lastMove + ";"));
        // the pause closes the idle trip
        waitFor(() -> Constants.loginDetails().getBoolean("OPENIDLE", true) ? null : true);
    }

    @Test
    public void theShiftScreenShowsTheEmptyTripThatOpensWhileItIsShown() throws Exception {
        FareEngine.whiteLabelling.put("IDLETRIPMANAGEMENT", "Y");
        FareEngine.whiteLabelling.put("IDLEMINMETERS", "30");
        login().pause().stop().destroy();
        start(SendPosition.class);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_shift));
        Shift shift = Robolectric.buildActivity(Shift.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.view.ViewGroup history = shift.findViewById(R.id.historydetail);
        // The test waits up to 10 s for the history to list the open session, then opens its
        // trips.
        await(() -> TripRecordTest.find(history, "donttouch") != null, 10);
        TripRecordTest.find(history, "donttouch").performClick(); // the open session's trips

        // the meter is off and the taxi drives 60 m: the empty trip opens
        long t0 = System.currentTimeMillis() + 1000;
        // The same 60 m route as the idle-trip test, in 10 m steps, crosses IDLEMINMETERS while
        // the shift screen is open.
        for (int i = 0; i <= 6; i++) meter.fix(46.52 + i * 10 / 111195.0, 6.63, 10, t0 + 1000L * i);
        // This passes only if the open screen adds the silent idle-trip row itself, without being
        // reopened.
        await(() -> TripRecordTest.text(history, shift.getString(R.string.silentlyrecidle) + ": ") != null, 30);
    }

    /** The driver logs in from the main screen's menu with the company's car; Login has finished. */
    private ActivityController<Login> login() throws Exception {
        ActivityController<Login> controller = openLogin();
        Login login = controller.get();
        type(login);
        pickCar(login);
        login.findViewById(R.id.loginbutton).performClick();
        // Login finishes itself once it has accepted the login.
        waitFor(() -> login.isFinishing() ? true : null);
        return controller;
    }

    private Login typeLogin() {
        Login login = openLogin().get();
        type(login);
        return login;
    }

    private static void type(Login login) {
        ((EditText) login.findViewById(R.id.loginusername)).setText(USER);
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText(DB);
    }

    private ActivityController<Login> openLogin() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        // setup() takes Login through create, start and resume with the intent that the menu click
        // produced.
        return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Once the company's cars have come, the car field opens them; the driver taps the Toyota. */
    private static void pickCar(Login login) throws Exception {
        // The car list arrives from the company server asynchronously; setUp registered exactly
        // one car.
        waitFor(() -> login.cars4login.length() == 1 ? true : null);
        login.findViewById(R.id.loginCarplate).performClick();
        RecyclerView cars = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vehiclesRecyclerView);
        // The dialog's RecyclerView is measured and laid out by hand so that it creates its rows
        // and the first one can be clicked.
        cars.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        cars.layout(0, 0, 600, cars.getMeasuredHeight());
        cars.getChildAt(0).performClick();
        // The field shows make, model and plate as registered in setUp.
        assertEquals("Toyota Prius VD 1234", ((TextView) login.findViewById(R.id.loginCarplate)).getText().toString());
    }

    /** The service that the program asked Android to start, created and started. */
    private <T extends android.app.Service> ServiceController<T> start(Class<T> service) {
        return CompanyTest.start(service, services);
    }

    /** Runs the main looper until what is asked for has come about, for at most the seconds given. */
    private static void await(Callable<Boolean> done, int seconds) throws Exception {
        // Unlike waitFor, this idles the main looper between checks, which is needed where the
        // awaited step is main-thread work. The 100 ms sleep lets background threads move on.
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

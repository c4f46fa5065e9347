package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.standin.IdentityServer;
import com.google.android.material.textfield.TextInputLayout;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The driver's login and logout in Login (opened from the main screen's menu) against the
 * company server's stand-in; at shift end the logout also ends the SUMUP session, once the
 * company server has answered the logout. The Shift screen lists the sessions that the logins
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftEndTest {

    /**
     * Saved before the test so that tearDown can put back the process-wide default, which the
     * SUMUP login path may replace.
     */
    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
    private CompanyServer company;
    private Activity main;
    /**
     * Kept so that tearDown can destroy the service that setUp created.
     */
    private ServiceController<FareEngine> fareEngine;

    @Before
    public void setUp() throws Exception {
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany("42", "Taxi Example");
        // The driver that login() types in: user anna of company 42, password secret; any other
        // password is refused.
        company.addDriver("42", "anna", "secret", "Anna Muster", "anna@example.com", "L-4711", "+41 79 000 00 00");
        // the driver allowed the location (else the main screen asks for it first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        main = Start.launch();
        // Must be written before any login, because the login talks to whatever server this
        // preference names.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
        // Android starts the meter service that the main screen asked for
        Intent started;
        // Skips the other services that the launch started until it reaches FareEngine's intent,
        // so the service is built from the very intent the app sent.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!FareEngine.class.getName().equals(started.getComponent().getClassName()));
        // Calls onStartCommand with flags 0 and start id 1, as Android would for a first start.
        fareEngine = Robolectric.buildService(FareEngine.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        // The service goes first, while the servers it may talk to still exist. The SSL factory is
        // put back last but one, so the next test starts with the default.
        fareEngine.destroy();
        company.close();
        if (identity != null) identity.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        SumUpAPITest.closeIdentityScope();
    }

    @Test
    public void logoutAtShiftEndEndsTheSumUpSession() throws Exception {
        sumUpLogin();
        Login login = login("secret");
        // Login finishes its activity only after a successful login, so finishing is the sign that
        // the login went through.
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        assertTrue(Constants.isUserLoggedIn());
        assertEquals("Anna Muster", Constants.logedindriverName());
        // the company's reply gives no expiry of its own: the login opens no credit
        assertEquals("N", Constants.retrieveValue(CommonUtilities.HASCREDIT));

        Login logout = logout();

        SumUpAPITest.waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        // Once the company logout has cleared the driver, the SUMUP session is expected to have
        // ended too.
        assertFalse(SumUpAPI.isLoggedIn());
        assertEquals(logout.getString(R.string.logoutsuccessful), explained(logout));
        assertEquals("N", Constants.retrieveValue(CommonUtilities.HASCREDIT));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Login login = login("guess");

        // On a refusal the explanation line shows the not-found text and the screen stays open.
        SumUpAPITest.waitFor(() -> explained(login).equals(login.getString(R.string.idpwdnotfound)) ? true : null);
        assertFalse(login.isFinishing());
        assertFalse(Constants.isUserLoggedIn());
        assertEquals("N", Constants.retrieveValue(CommonUtilities.HASCREDIT));
    }

    @Test
    public void withoutTheCompanysReplyTheSumUpSessionStays() throws Exception {
        sumUpLogin();
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        company.close();

        Login logout = logout();

        SumUpAPITest.waitFor(() -> explained(logout).equals(logout.getString(R.string.badresponse)) ? true : null);
        assertTrue(SumUpAPI.isLoggedIn());
        assertTrue(Constants.isUserLoggedIn());
    }

    @Test
    public void theSettingsOpenForALoggedInDriverBeforeAnyPosition() throws Exception {
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        android.preference.PreferenceActivity settings = Robolectric.buildActivity(Preferences.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // the company's driver: what his login gives is no setting of his (his name)
        assertNotNull(settings.findViewById(android.R.id.list));
        // Besides the missing drivername entry, the test requires the preference list itself to
        // exist, so the screen opened.
        assertNull(settings.findPreference("drivername"));
    }

    @Test
    public void theShiftScreenListsTheSessionOfTheLogin() throws Exception {
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        // Read right after the login, because the login opens session0 and its number is what the
        // history must show.
        String session = Constants.session0.sessionnumber;

        Shift shift = openShift();

        SumUpAPITest.waitFor(() -> shows(shift, session) ? true : null);
    }

    @Test
    public void aSessionNotYetStoredIsAddedBeforeTheStoredOnes() throws Exception {
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        String open = Constants.session0.sessionnumber;
        Session next = new Session();
        // Appending a 1 gives a number that differs from the open one; if the open one were 7,
        // this one would be 71.
        next.sessionnumber = open + "1";

        // The new session goes to index 0 and the stored one moves to index 1, so the list grows
        // to 2.
        Constants.getBreadcrumb().updateSessionsFile(next);

        assertEquals(2, Constants.getBreadcrumb().getSessionList().size());
        assertEquals(next.sessionnumber, Constants.getBreadcrumb().getSessionList().get(0).sessionnumber);
        assertEquals(open, Constants.getBreadcrumb().getSessionList().get(1).sessionnumber);
    }

    @Test
    public void sessionsEndedBeforeTheDaysKeptLeaveTheHistory() throws Exception {
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        String ended = Constants.session0.sessionnumber;
        // Logging out and in again leaves two sessions: ended, which is closed, and open, which is
        // the current one.
        logout();
        SumUpAPITest.waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        Login again = login("secret");
        SumUpAPITest.waitFor(() -> again.isFinishing() ? true : null);
        String open = Constants.session0.sessionnumber;
        Shift shift = openShift();
        SumUpAPITest.waitFor(() -> shows(shift, ended) && shows(shift, open) ? true : null);

        // the driver keeps the sessions of 0 days: the ended one goes from the list and the file
        shift.findViewById(R.id.retaindays).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(days).getView()).setText("0");
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SumUpAPITest.waitFor(() -> !shows(shift, ended) && shows(shift, open)
                && Constants.getBreadcrumb().getSessionList().size() == 1 ? true : null);
        assertEquals(open, Constants.getBreadcrumb().getSessionList().get(0).sessionnumber);
    }

    @Test
    public void theLastSessionEndedBeforeTheDaysKeptLeavesNoCurrentSession() throws Exception {
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        String ended = Constants.session0.sessionnumber;
        logout();
        SumUpAPITest.waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        // nobody is logged in: the driver's password shows his shifts
        Shift shift = openShift();
        // With nobody logged in, this line asks for a password before the history shows the
        // driver's shifts.
        TripRecordTest.text(shift.findViewById(R.id.historydetail), shift.getString(R.string.shiftvieweverloggedin)).performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("secret");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SumUpAPITest.waitFor(() -> shows(shift, ended) ? true : null);

        // the driver keeps the sessions of 0 days: the only one, ended, goes
        shift.findViewById(R.id.retaindays).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(days).getView()).setText("0");
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SumUpAPITest.waitFor(() -> !shows(shift, ended) && Constants.getBreadcrumb().getSessionList().isEmpty() ? true : null);
        // Removing the last session also clears the current session.
        assertNull(Constants.session0);
    }

    @Test
    public void theDriverSwitchesOnTheEmptyTripsAndSetsTheirLeastDistance() throws Exception {
        company.followPositions("42");
        Login login = login("secret");
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        Shift shift = openShift();
        ViewGroup history = shift.findViewById(R.id.historydetail);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // those the login started

        TripRecordTest.text(history, shift.getString(R.string.idleactivate)).performLongClick();
        assertTrue(Constants.isIdleTripManagementActivated());
        assertEquals(SendPosition.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotNull(TripRecordTest.text(history, shift.getString(R.string.idledeactivate)));
        // The line shows the current least distance in brackets: 500 before the change, and 30
        // after the dialog.
        TripRecordTest.text(history, shift.getString(R.string.idledeactivatemeters) + " (500)").performClick();
        AlertDialog meters = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(meters).getView()).setText("30");
        meters.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The value is stored as an int preference under IDLEMINMETERS, and 0 is read only if
        // nothing was stored.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(main).getInt("IDLEMINMETERS", 0)); // as SendPosition reads it
        assertNotNull(TripRecordTest.text(history, shift.getString(R.string.idledeactivatemeters) + " (30)"));
    }

    @Test
    public void theKilometresTheOdometerAddsAtLogoutAreAnEmptyTripThatTheDriverEditsWithHisPassword() throws Exception {
        FareEngine.whiteLabelling.put("ODOMETER", "Y");
        FareEngine.whiteLabelling.put("PLAUSIBILITY", "0");
        FareEngine.whiteLabelling.put("IDLETRIPMANAGEMENT", "Y");
        Login login = login("secret");
        // Answers the login's odometer dialog with the value it offers, so the meter and odometer
        // agree at the start.
        odometer(0);
        SumUpAPITest.waitFor(() -> login.isFinishing() ? true : null);
        String session = Constants.session0.sessionnumber;
        logout();
        // The odometer at logout is 5 km above the value offered. The history then holds that gap
        // as an empty trip, shown as #1 MOV.
        odometer(5); // 5 km more than the meter counted
        SumUpAPITest.waitFor(() -> Constants.isUserLoggedIn() ? null : true);

        // nobody is logged in: the driver's password shows his shifts
        Shift shift = openShift();
        ViewGroup history = shift.findViewById(R.id.historydetail);
        TripRecordTest.text(history, shift.getString(R.string.shiftvieweverloggedin)).performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("secret");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SumUpAPITest.waitFor(() -> shows(shift, session) ? true : null);
        TripRecordTest.find(history, "donttouch").performClick();

        // its empty trip, held: its kind and distance are changed, and one more added
        TripRecordTest.text(history, "#1 MOV  -").performLongClick();
        ViewGroup editor = (ViewGroup) TripRecordTest.find(history, "Trip_");
        ((ViewGroup) editor.getChildAt(1)).getChildAt(1).performClick(); // MOV -> OTH
        ((ViewGroup) editor.getChildAt(1)).getChildAt(2).performClick();
        AlertDialog distance = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(distance).getView()).setText("4");
        distance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The label sets the 4.0 km entered against the 5.0 km the odometer added.
        assertEquals(shift.getString(R.string.idlemismatch) + " 4.0 / 5.0", ((TextView) editor.getChildAt(0)).getText().toString());
        ((ViewGroup) editor.getChildAt(editor.getChildCount() - 1)).getChildAt(0).performClick(); // +

        // Takes the first trip-record file in the history folder whose name ends in C.xml; the
        // test expects exactly that file to carry the edit.
        java.io.File record = new java.io.File(Constants.pathSetup() + "/" + Constants.mtchistory()).listFiles((d, n) -> n.endsWith("C.xml"))[0];
        // OTH-4.0 is the edited trip, and OTH-0 is the trip that + added with no distance yet.
        assertTrue(new String(java.nio.file.Files.readAllBytes(record.toPath())).contains(">OTH-4.0;OTH-0;<"));
    }

    /** The odometer asked for at login or logout, given this many km above the one it expects. */
    private static void odometer(int more) {
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();
        EditText km = odometer.findViewById(R.id.alerttextinput);
        // A 0 is put before the text so that an empty field parses as 0 rather than throwing. A
        // shown 12 becomes 012, which is 12, and then 12 plus more.
        km.setText("" + (Integer.parseInt("0" + km.getText()) + more));
        odometer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A SUMUP session, through the SDK's login against its identity stand-in. */
    private void sumUpLogin() throws Exception {
        identity = SumUpAPITest.startIdentityServer(main);
        SumUpAPITest.installBrowser(RuntimeEnvironment.getApplication());
        SumUpAPI.openLoginActivity(main, SumUpLogin.builder("").build(), 1);
        SumUpAPITest.authorize(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(SumUpAPI.isLoggedIn());
    }

    /** The main screen's menu opens Login; the driver anna of company 42 logs in with this password. */
    private Login login(String password) {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.loginusername)).setText("anna");
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText(password);
        ((EditText) login.findViewById(R.id.logindatabase)).setText("42");
        login.findViewById(R.id.loginbutton).performClick();
        return login;
    }

    /** The main screen's menu opens Login, whose button now logs out and closes the shift. */
    private Login logout() {
        Login logout = openLogin();
        TextView button = logout.findViewById(R.id.loginbutton);
        // The button reads logout only while a driver is logged in, so this also checks the
        // earlier login.
        assertEquals(logout.getString(R.string.logout), button.getText().toString());
        button.performClick();
        AlertDialog closeShift = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(logout.getString(R.string.closeshift), shadowOf(closeShift).getMessage().toString());
        // Confirming the close-shift dialog sends the logout; idling the main looper then runs the
        // work that the confirmation posted.
        closeShift.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return logout;
    }

    private Login openLogin() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The main screen's menu opens the Shift screen. */
    private Shift openShift() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_shift));
        return Robolectric.buildActivity(Shift.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The Shift screen's history shows this session (its heading: the number, then the times). */
    private static boolean shows(Shift shift, String session) {
        // The trailing space keeps session 7 from matching the heading of session 71.
        return shows(shift.findViewById(R.id.historydetail), shift.getString(R.string.sessionline1) + " " + session + " ");
    }

    /**
     * Searches the view tree depth-first and returns at the first TextView whose text starts with
     * the given prefix.
     */
    private static boolean shows(View v, String start) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), start)) return true;
        return false;
    }

    private static String explained(Login login) {
        return ((TextView) login.findViewById(R.id.loginexplain)).getText().toString();
    }
}

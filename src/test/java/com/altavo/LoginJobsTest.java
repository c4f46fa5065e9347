package com.altavo;

import static com.altavo.CompanyTest.shown;
import static com.fenvevo.merchant.reader.api.SumUpAPITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login's jobs for a driver logged in at the company (its stand-in): the pause with its type, its
 * change and its end; the odometer at logout checked against the shift; the login details; the
 * register link of the Swiss build.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * USER serves both as the login name and as the driver's e-mail.
     */
    static final String DB = "4711", USER = "anna@example.com";

    CompanyServer company;
    AltaVoActivity main;
    Meter meter;

    @Before
    public void setUp() throws Exception {
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany(DB, "Taxi Lausanne");
        company.addDriver(DB, USER, "secret", "Anna Muster", USER, "L-4711", "+41 79 000 00 00");
        meter = new Meter();
        main = meter.main;
        // Must be set before the first login, since Login reaches the company through this
        // preference.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
    }

    @After
    public void tearDown() throws Exception {
        meter.stop();
        company.close();
    }

    private Login openLogin() {
        // Each menu click starts a new Login, which is built from the intent it started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The driver logs in from the main screen's menu; Login has finished. */
    private void login() throws Exception {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.loginusername)).setText(USER);
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText(DB);
        login.findViewById(R.id.loginbutton).performClick();
        // The shift starts at 1000 km on builds that ask for the odometer.
        odometer("1000");
        // The lambda gives true once Login finishes and null before that, which is how waitFor is
        // told to go on waiting.
        waitFor(() -> login.isFinishing() ? true : null);
        assertTrue(Constants.isUserLoggedIn());
    }

    /** Types the odometer into the dialog that asks for it, when the build asks. */
    private static void odometer(String km) {
        // Builds that don't ask show no dialog, so nothing is typed.
        if (!Constants.shouldAsk4Odometer()) return;
        // The odometer dialog is taken to be the latest dialog shown.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.alerttextinput)).setText(km);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The button of the dialog shown last, which calls its listener through the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPauseOfTheChosenTypeCanBeChangedAndEnded() throws Exception {
        login();
        Login login = openLogin();
        TextView pause = login.findViewById(R.id.pausebutton);
        // Outside a pause the button offers the pause types in a dialog.
        pause.performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), "ACP: " + main.getString(R.string.standby));
        assertTrue(Constants.isUserinPause());
        assertEquals(main.getString(R.string.standby), pause.getText().toString());
        // The session records the chosen type's code followed by ';'.
        assertEquals("ACP;", Constants.session0.pausesTypes);

        // in the pause, the button offers to change its type
        pause.performClick();
        // In a pause, the neutral button leads to the type list again.
        press(AlertDialog.BUTTON_NEUTRAL);
        click(ShadowAlertDialog.getLatestAlertDialog(), "OTH: " + main.getString(R.string.pauses));
        assertEquals("OTH;", Constants.session0.pausesTypes);

        // and ends it: its start and end are the session's pause
        pause.performClick();
        // The positive button ends the pause.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Constants.isUserinPause());
        // Two ';'-separated entries, the pause's start and its end.
        assertEquals(2, Constants.session0.pauses.split(";").length);
    }

    @Test
    public void theOdometerAtLogoutIsCheckedAgainstTheShiftsDistance() throws Exception {
        // The white-labelling flags are put before login, so the shift is run under them.
        FareEngine.whiteLabelling.put("ODOMETER", "Y");
        FareEngine.whiteLabelling.put("IDLETRIPMANAGEMENT", "Y");
        FareEngine.whiteLabelling.put("OVERRIDEPERCENTAGE", "Y");
        login(); // at 1000 km
        // a trip of 520 m
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        main.findViewById(R.id.main_endoftrip).performLongClick(); // GO
        long t0 = System.currentTimeMillis();
        // Fourteen fixes 40 m apart, one second apart at 40 m/s, span 13 × 40 = 520 m.
        for (int i = 0; i <= 13; i++) meter.fix(TripTest.LAT + 40 * i * TripTest.DEG_PER_M, TripTest.LON, 40, t0 + 1000L * i);
        meter.await(() -> meter.shown(R.id.main_distance).endsWith(":0.52 " + main.getString(R.string.km)));
        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        // Waits up to 30 s for the trip's end work to finish before logging out.
        main.tripEnd.join(30000);

        Login login = openLogin();
        login.findViewById(R.id.loginbutton).performClick(); // logout, keeping the shift
        press(AlertDialog.BUTTON_NEUTRAL);
        // the odometer expected: the one at login and the trip's
        assertEquals("1001", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alerttextinput)).getText().toString());
        // 1003 − 1000.52 = 2.48 km, while 10 % of the 0.52 km driven is only 0.052 km, so the
        // value is refused.
        odometer("1003"); // 2.48 km more than expected, beyond 10 % of the shift's 0.52 km
        assertEquals(main.getString(R.string.odoinputimpossible) + " 10%. " + main.getString(R.string.odoinputimpossibleoverride),
                ((TextView) login.findViewById(R.id.loginexplain)).getText().toString());
        // The refused odometer leaves the driver logged in.
        assertTrue(Constants.isUserLoggedIn());

        // the build lets the driver insist with a long press: the 2.48 km are booked as an idle trip
        login.findViewById(R.id.loginbutton).performLongClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        Session shift = Constants.session0;
        // The same 1003 is typed again, this time after the long press.
        odometer("1003");
        waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        assertEquals("1003", shift.odoatend);
        // The unexplained 2.48 km land in the shift's idle distance.
        assertEquals(2.48, shift.totaldistidle, 0.01);
    }

    @Test
    public void withoutTripsTheOdometerAtLogoutWarnsOnce() throws Exception {
        FareEngine.whiteLabelling.put("ODOMETER", "Y");
        FareEngine.whiteLabelling.put("IDLETRIPMANAGEMENT", "Y");
        // The other flags are set as in the previous test, and PLAUSIBILITY is put as "0".
        FareEngine.whiteLabelling.put("PLAUSIBILITY", "0");
        login();
        Login login = openLogin();
        login.findViewById(R.id.loginbutton).performClick();
        // The positive button here logs out without keeping the shift.
        press(AlertDialog.BUTTON_POSITIVE);
        odometer("1005");
        // shown under the logout's progress
        AlertDialog warning = null;
        // The warning is not the latest dialog, so all shown dialogs are searched for its message.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
            if (d instanceof AlertDialog && main.getString(R.string.percentagewarningatendoftrip).equals(shadowOf((AlertDialog) d).getMessage()))
                warning = (AlertDialog) d;
        // If no dialog carries the message, warning stays null and this click throws, which fails
        // the test.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // don't show again
        shadowOf(Looper.getMainLooper()).idle();
        // Declining "show again" stores "Y" under this key.
        assertEquals("Y", Constants.retrieveValue("PERCENTAGEWARNINGATENDOFTRIP"));
        waitFor(() -> Constants.isUserLoggedIn() ? null : true);
    }

    @Test
    public void theLoginDetailsShowTheShiftsLoginAndTheSwissBuildLinksToTheRegistration() throws Exception {
        login();
        Login login = openLogin();
        // A click on the explanation text opens the login details dialog.
        login.findViewById(R.id.loginexplain).performClick();
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains(main.getString(R.string.lastloginShift)));
        assertFalse(details, details.startsWith("---"));

        // The flag is put before the menu is opened, so the Swiss build's menu is shown.
        FareEngine.whiteLabelling.put("SUISSE", "Y");
        login.findViewById(R.id.rightImgView).performClick();
        // The popup's list is searched for inside its content view.
        ListView items = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(1, items.getAdapter().getCount()); // register, not the password reset
        assertEquals(R.id.register_suisse, ((MenuItem) items.getAdapter().getItem(0)).getItemId());
        // The item's own view is passed, as a real tap on it would do.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://register.example/sign-up", browse.getDataString());
    }

    private static void click(AlertDialog dialog, String text) {
        // Searches the whole dialog window by text; a missing text fails with its name.
        View v = shown(dialog.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    private static ListView list(View v) {
        // A depth-first search that returns the first ListView met, or null when there is none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (list(((ViewGroup) v).getChildAt(i)) != null) return list(((ViewGroup) v).getChildAt(i));
        return null;
    }
}

package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.google.android.material.textfield.TextInputLayout;
import com.velneria.timapi.standin.StandInTerminal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Card payment at the end of a trip: a driver whose company pays for the app logs in, drives a
 * trip and ends it; the passenger's method is asked for and the total is paid on the terminal
 * chosen in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    static final String DB = "4711", USER = "anna@example.com";
    static final double LAT = 46.52, LON = 6.63; // Lausanne

    CompanyServer company;
    StandInTerminal terminal;
    /**
     * start sets this field, so tearDown stops the meter only if the test got that far.
     */
    Meter meter;
    /**
     * This is the screen from start's second launch, which happens after the terminal settings
     * were saved.
     */
    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        // The second argument is the same text the first two tests type into the payment settings
        // dialog.
        terminal = new StandInTerminal(0, "87654321");
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany(DB, "Taxi Lausanne");
        company.addDriver(DB, USER, "secret", "Anna Muster", USER, "L-4711", "+41 79 000 00 00");
        // The driver's paid period ends 86400000 ms (one day) from now, written as yyyyMMddHHmmss
        // with Locale.US so the digits do not depend on the device locale. start's check of
        // FareEngine.hasCredit after login rests on this.
        company.payUntil(DB, USER, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));
        // Fine location is granted before any launch so that the menu clicks in start reach their
        // screens instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        if (meter != null) meter.stop();
        // Constants.terminalSIX is static, so a terminal connection opened in one test would
        // otherwise outlive it; it is disconnected, then disposed.
        if (Constants.terminalSIX != null) {
            Constants.terminalSIX.disconnect();
            Constants.terminalSIX.dispose();
        }
        terminal.close();
        company.close();
    }

    @Test(timeout = 120000)
    public void aTripPaidOnTheWorldlineTerminalCountsInTheDayEndClosing() throws Exception {
        // The first argument must be an entry's visible text in the terminal ListPreference, and
        // the second is typed into the payment settings dialog.
        start("WORLDLINE (SIX)", "87654321");
        // total is the fare text as displayed, so every later comparison is between formatted
        // strings.
        String total = endTrip();
        pay(main.getString(R.string.credit_card));
        // The payment runs apart from the test; doPaymentProcessRunning turning false marks its
        // end, whether approved (this test) or declined (the next one).
        await(() -> !main.doPaymentProcessRunning);
        assertEquals("CC", FareEngine.passengerPaymentmethod);
        // With no tip added, the displayed fare after payment is still the same text as before it.
        assertEquals(total, meter.shown(R.id.main_fare)); // no tip was given on the terminal
        // The session's CC amount is stored as a numeric string, so it is parsed and formatted
        // with Constants.ccyFormatter to compare as the same text as the display.
        assertEquals(total, Constants.ccyFormatter.format(Double.parseDouble(Constants.session0.payments.get("CC"))));

        // Login opened while the driver is logged in offers the day-end closing, whose receipt
        // appears as the TextView view of an alert dialog.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.sixtagesabschluss).performClick();
        String receipt = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        // The closing lists the trip as one card payment: "1x CHF " followed by the trip's total.
        assertTrue(receipt, receipt.contains("1x CHF " + total));
    }

    @Test(timeout = 120000)
    public void aPaymentTheWorldlineTerminalDeclinesLeavesTheTripUnpaid() throws Exception {
        // the company's tariff starts at 1200.00, above the card's limit
        company.addAccessCode(DB, "LIMO-1", "Limousines");
        // The tariff text comes from limousine() and is filed under the access code added just
        // above.
        company.addTariff("LIMO-1", limousine());
        start("WORLDLINE (SIX)", "87654321");
        // The trip starts only once the engine has read the altered tariff, which is recognised by
        // the area description that limousine() rewrote.
        meter.await(() -> "Limousine".equals(FareEngine.tarifread.area_desc));
        endTrip();
        pay(main.getString(R.string.credit_card));
        await(() -> !main.doPaymentProcessRunning);
        // The method stays empty after the decline, where the first test got CC.
        assertEquals("", FareEngine.passengerPaymentmethod);
        assertTrue(Constants.session0.payments.isEmpty()); // the shift took no card payment
        // The terminal's decline text reaches the driver as the message of an alert dialog.
        assertEquals("Card limit exceeded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test(timeout = 120000)
    public void thePassengerPaysOnTheExternalTerminal() throws Exception {
        // With null, the terminal list is left as it is, and the text typed is what the external
        // method's dialog shows later.
        start(null, "Terminal behind the driver's seat");
        String total = endTrip();
        String method = main.getString(R.string.credit_card_external);
        pay(method);
        // No terminal is driven for the external method, so without any await the method is set
        // and no payment process runs once pay returns.
        assertEquals("CCEXT", FareEngine.passengerPaymentmethod);
        assertFalse(main.doPaymentProcessRunning);
        assertEquals("Terminal behind the driver's seat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the Shift screen's session: its header shows its totals, the method's among them
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_shift));
        // The Shift screen is started from the intent that the main menu sent.
        Shift shift = Robolectric.buildActivity(Shift.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.view.ViewGroup history = shift.findViewById(R.id.historydetail);
        // The history fills asynchronously; the view that TripRecordTest.find locates by
        // "protected" exists once the session's entry is built.
        await(() -> TripRecordTest.find(history, "protected") != null);
        TextView paid = TripRecordTest.text(history, method);
        // The header starts collapsed: the method's label exists but stays hidden until that view
        // is clicked.
        assertFalse(paid.isShown());
        TripRecordTest.find(history, "protected").performClick();
        assertTrue(paid.isShown());
        // The amount is the second child of the row that holds the method's label, shown as a
        // space followed by the total.
        assertEquals(" " + total, ((TextView) ((android.view.ViewGroup) paid.getParent()).getChildAt(1)).getText().toString());
    }

    /**
     * The program started, the card terminal chosen in the settings (null: none, the external
     * one) with the text its dialog asks for, if any, and started again; the first position; the driver logs in.
     */
    void start(String choice, String text) throws Exception {
        // This first launch only reaches the settings; the main screen that the tests use is
        // launched again once the settings are stored.
        Activity screen = launch();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_settings));
        Activity preferences = Robolectric.buildActivity(Preferences.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        if (choice != null) {
            SumUpSettingsTest.click(preferences, "paymentbycc_core");
            ListPreference terminals = (ListPreference) ((PreferenceActivity) preferences).findPreference("paymentbycc_core");
            // The dialog lists items in the order of the ListPreference entries, so the choice's
            // index in getEntries is the item clicked.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(terminals.getEntries()).indexOf(choice));
            // the choice restarts the settings screen
            preferences = Robolectric.buildActivity(Preferences.class, shadowOf(preferences).getNextStartedActivity()).setup().get();
        }
        // payment_settings opens a dialog whose view is a single EditText; with null text it is
        // confirmed unchanged.
        SumUpSettingsTest.click(preferences, "payment_settings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the confirm posted, so the setting is stored before the
        // relaunch reads it.
        shadowOf(Looper.getMainLooper()).idle();

        main = (AltaVoActivity) launch();
        meter = new Meter(main, Meter.engine());
        meter.fix(LAT, LON, 0, System.currentTimeMillis());
        // Login waits until the first fix at LAT, LON has let the engine find at least one tariff.
        meter.await(() -> FareEngine.tarifsfound.size() > 0);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loginusername)).setText(USER);
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText(DB);
        login.findViewById(R.id.loginbutton).performClick();
        await(login::isFinishing);
        assertTrue(FareEngine.hasCredit);
    }

    private Activity launch() throws Exception {
        Activity screen = Start.launch();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString(Constants.SERVERURL, company.url()).commit();
        return screen;
    }

    /** GO, a short drive northwards, END OF TRIP: the total shown. */
    String endTrip() throws Exception {
        // The same button starts the trip (GO) and, when pressed again, ends it.
        main.findViewById(R.id.main_endoftrip).performClick();
        long t0 = System.currentTimeMillis();
        // Three fixes one second apart for i = 0, 1, 2, each 20/111195 degrees of latitude north
        // of the one before, at the same longitude.
        for (int i = 0; i <= 2; i++) meter.fix(LAT + i * 20 / 111195.0, LON, 20, t0 + 1000L * i);
        // The end waits until FareEngine.num reaches 2, so that the END press does not overtake
        // the fixes.
        meter.await(() -> FareEngine.num >= 2);
        main.findViewById(R.id.main_endoftrip).performClick();
        // join(30000) waits up to 30 s for tripEnd, and idling then runs what it posted, such as
        // the methods dialog that pay reads.
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        return meter.shown(R.id.main_fare);
    }

    /** The passenger's method, picked from those the end of the trip offers. */
    static void pay(String method) {
        // The latest alert dialog is taken as the method list left open by the trip's end.
        AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = methods.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(method)) shadowOf(methods).clickOnItem(i);
        // Idling lets the click's work run before the caller checks
        // FareEngine.passengerPaymentmethod.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(Callable<Boolean> done) throws Exception {
        // This polls the same way the meter does, for conditions on main or on the static state.
        meter.await(done);
    }

    /** The bundled Lausanne tariff as a limousine company's, starting at 1200.00. */
    private String limousine() throws Exception {
        // The bundled tariff file is read whole as UTF-8 from the app's assets.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("TariffsBundle.xml");
        String bundle = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        // indexOf plus 8, the length of "<Cache0>", skips the opening tag, and the closing tag's
        // index excludes that tag. Each replace matches text that includes its tag, so only those
        // fields change: the area description, and a starting charge of 6.20 that becomes 1200.00.
        return bundle.substring(bundle.indexOf("<Cache0>") + 8, bundle.indexOf("</Cache0>"))
                .replace("<area_desc>Lausanne", "<area_desc>Limousine").replace("<area_startingcharge>6.20<", "<area_startingcharge>1200.00<");
    }
}

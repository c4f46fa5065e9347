package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.api.SumUpPayment;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectionSuccessFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusModeFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoAudioCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.standin.MerchantServer;
import com.fenvevo.standin.PinPlusReader;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SUMUP terminal in the settings, opened from the main screen's menu: its dialog, the SDK's
 * login against the identity stand-in with the result shown, then the SDK's payment settings from
 * the merchant API's stand-in, and the setup of a PIN+ reader (its stand-in) chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpSettingsTest {

    /**
     * Saved in setUp and handed to close, which sets it back as the process-wide default after the
     * test.
     */
    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
    private MerchantServer merchant;
    private PinPlusReader reader;
    /**
     * The payment settings screen, the setup request it started and the setup screen are kept in
     * fields so tearDown can destroy them even when a test fails midway.
     */
    private ActivityController<PaymentSettingsActivity> settings;
    private ShadowActivity.IntentForResult setupStarted;
    private ActivityController<PinPlusSetupActivity> setupScreen;
    /**
     * Replaced in aSessionStoredBeforeARestartCountsFromTheStart by a second launch; the helpers
     * always use the current one.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        main = launch();
    }

    @After
    public void tearDown() throws Exception {
        // the screens go (their subscriptions to the SDK's bus with them)
        if (setupScreen != null) setupScreen.pause().stop().destroy();
        if (settings != null) settings.pause().stop().destroy();
        close(reader, merchant, identity, defaultSocketFactory);
    }

    /** The main screen started, with a browser for the SDK's login and the location allowed. */
    static Activity launch() throws Exception {
        SumUpAPITest.installBrowser(RuntimeEnvironment.getApplication());
        // the driver allowed the location (else the main screen asks for it first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Start.launch resets the app's statics and opens the launcher activity; the browser and
        // the permission are set up first, so they are in place when the main screen starts.
        return Start.launch();
    }

    /** The stand-ins that were started close; the SDK's identity scope and the default socket factory are as before. */
    static void close(PinPlusReader reader, MerchantServer merchant, IdentityServer identity, SSLSocketFactory defaultSocketFactory)
            throws Exception {
        if (reader != null) reader.close();
        if (merchant != null) merchant.close();
        if (identity != null) identity.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        SumUpAPITest.closeIdentityScope();
    }

    @Test
    public void choosingSumUpShowsItsDialogWithLogin() throws Exception {
        Activity preferences = openSettings();
        // The terminal list preference opens its choice dialog; the item to click is found by its
        // index among the entries, so the test does not depend on the order of the list.
        click(preferences, "paymentbycc_core");
        ListPreference terminals = (ListPreference) ((android.preference.PreferenceActivity) preferences).findPreference("paymentbycc_core");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(terminals.getEntries()).indexOf("SUMUP"));
        // the choice restarts the settings screen
        assertTrue(preferences.isFinishing());
        // The restarted settings screen is built from the intent the finishing one started.
        preferences = Robolectric.buildActivity(Preferences.class, shadowOf(preferences).getNextStartedActivity()).setup().get();

        AlertDialog dialog = terminalDialog(preferences);

        // The dialog's message is the affiliation resource with "PLACEHOLDER" replaced by the
        // package name; not yet logged in, its neutral button offers the login.
        assertEquals(preferences.getString(R.string.sumupaffiliationnumber).replace("PLACEHOLDER", preferences.getPackageName()),
                shadowOf(dialog).getMessage().toString());
        assertEquals(preferences.getString(R.string.sumuplogin), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void loginShowsTheResultThenTheDialogOffersSettings() throws Exception {
        identity = SumUpAPITest.startIdentityServer(main);
        chooseSumUp();
        Activity preferences = openSettings();
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets the dialog's click start the SDK's login before the request is read from the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(preferences).getNextStartedActivityForResult();

        // The authorized login intent is delivered back as RESULT_OK, which makes the settings
        // show the login's result dialog.
        shadowOf(preferences).receiveResult(login.intent, Activity.RESULT_OK, SumUpAPITest.authorize(login));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The result dialog shows the SDK's result code and message, here code 1 and a successful
        // login.
        assertEquals("Result code: 1\nMessage: Login successful.", shadowOf(result).getMessage().toString());
        // Dismissing the result reopens the terminal dialog; now logged in, its neutral button
        // offers the settings, not the login.
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preferences.getString(R.string.sumupsettings), again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(preferences).getNextStartedActivityForResult().intent;
        assertEquals(PaymentSettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void aSessionStoredBeforeARestartCountsFromTheStart() throws Exception {
        identity = SumUpAPITest.startIdentityServer(main);
        chooseSumUp();
        // Login is opened from the main screen with an empty affiliate key and request code 1,
        // then authorized.
        SumUpAPI.openLoginActivity(main, SumUpLogin.builder("").build(), 1);
        SumUpAPITest.authorize(shadowOf(main).getNextStartedActivityForResult());

        // the app ends (its static state goes) and starts again
        SumUpAPITest.closeIdentityScope();
        assertFalse(SumUpAPI.isLoggedIn());
        // The application's onCreate and a new launch play the next start of the app; the terminal
        // dialog then offers the settings, so the login must have been restored from what was
        // stored, not from statics.
        RuntimeEnvironment.getApplication().onCreate();
        main = Start.launch();

        AlertDialog dialog = terminalDialog(openSettings());
        assertEquals(main.getString(R.string.sumupsettings), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void settingsShowTheMerchantsPaymentSettings() throws Exception {
        Activity preferences = logInThroughSettings("AFF-KEY-1");

        Activity screen = openPaymentSettings(preferences).get();

        // The toggles mirror the features set in logInThroughSettings: cash on, mobile off, reader
        // on.
        assertTrue(toggle(screen, com.fenvevo.merchant.R.id.cash_payment_toggle).isChecked());
        assertFalse(toggle(screen, com.fenvevo.merchant.R.id.mobile_payment_toggle).isChecked());
        assertTrue(toggle(screen, com.fenvevo.merchant.R.id.reader_payment_toggle).isChecked());
        ListView readers = screen.findViewById(com.fenvevo.merchant.R.id.list_payment_types);
        // Three checkout preferences were added (ids 1 to 3), and the checked row is the one
        // chosen, id 2, titled "Chip and signature".
        assertEquals(3, readers.getAdapter().getCount());
        assertEquals("Chip and signature", ((CheckoutPreference) readers.getAdapter().getItem(readers.getCheckedItemPosition())).getTitle());
        // the key the app logged in with goes with the SDK's payments
        assertEquals("AFF-KEY-1", SumUpPayment.builder().build().getAffiliateKey());
    }

    @Test
    public void aChangedSettingIsSentAndShownAgainAfterReopening() throws Exception {
        Activity preferences = logInThroughSettings("");
        ActivityController<PaymentSettingsActivity> screen = openPaymentSettings(preferences);

        toggle(screen.get(), com.fenvevo.merchant.R.id.mobile_payment_toggle).performClick();
        SumUpAPITest.waitFor(() -> "ON".equals(merchant.feature("mobile_payment")) && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
        screen.pause().stop().destroy();

        Activity again = openPaymentSettings(preferences).get();
        assertTrue(toggle(again, com.fenvevo.merchant.R.id.mobile_payment_toggle).isChecked());
    }

    @Test
    public void readerSetupFromTheSettingsPairsTheStandInReader() throws Exception {
        PinPlusSetupActivity setup = chooseTheAirAndTakeTheReaderFound(0x01020304);
        assertEquals(Integer.valueOf(3), merchant.checkoutPreferenceId());

        // connected: the reader told its firmware (up to date), and it stays set up for payments
        Fragment connected = shown(setup, PinPlusConnectionSuccessFragment.class);
        assertEquals(1, reader.deviceInfoRequests());
        assertTrue(statusText(connected).contains("1.2.3.4"));
        // The setup stores the reader's address and its advertised name in the SDK's user
        // preferences, which the checkout later uses.
        assertEquals("00:1A:7D:DA:71:13", CoreState.Instance().getUserPreferences().getPinPlusAirBtSmartAddress());
        assertEquals("PIN+ Air 4F2", CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(ReaderType.PINPLUS_AIR));

        // Done ends the setup, and with it the settings
        button(connected, setup.getString(com.fenvevo.merchant.R.string.sumup_btn_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The setup's RESULT_OK is handed to the settings screen, which finishes on it.
        shadowOf(settings.get()).receiveResult(setupStarted.intent, Activity.RESULT_OK, null);
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void aNewerFirmwareOfferedAtTheSetupIsInstalledOnTheReader() throws Exception {
        byte[] firmware = new byte[1300];
        java.nio.ByteBuffer.wrap(firmware).putInt(0x01020500);
        PinPlusSetupActivity setup = chooseTheAirAndTakeTheReaderFound(0x01020304);
        // Released after the reader is chosen and before the connection step shows, so the setup
        // finds the new firmware when it checks.
        merchant.releaseFirmware("1.2.5.0", firmware);

        // connected, the setup offers the firmware that the gateway has released; the merchant takes it
        androidx.appcompat.app.AlertDialog offer = SumUpAPITest.waitFor(() -> {
            // Each poll advances the paused main looper by 500 ms, so the setup's timed steps run;
            // the offer is the dialog whose message names the released version.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains("1.2.5.0")
                    ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null;
        });
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // downloaded, loaded onto the reader block by block, installed; the reader is connected again
        Fragment connected = shown(setup, PinPlusConnectionSuccessFragment.class);
        assertEquals(0x01020500, reader.firmware());
        assertTrue(statusText(connected).contains("1.2.5.0"));
    }

    @Test
    public void withoutBluetoothTheSetupsBluetoothSwitchesCallBackAtOnce() {
        // With the Bluetooth feature off, the receivers for ACTION_STATE_CHANGED are counted
        // before the calls.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        BluetoothHelper bluetooth = new BluetoothHelper(RuntimeEnvironment.getApplication());
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(stateChanged).size();
        int[] completed = {0};

        // The int array lets the lambdas count completions; both calls must call back at once, so
        // the count is 2 right after them.
        BluetoothStateChangeHelper.turnBluetoothOn(bluetooth, () -> completed[0]++);
        BluetoothStateChangeHelper.toggleBluetooth(bluetooth, () -> completed[0]++);

        assertEquals(2, completed[0]);
        // An unchanged receiver count shows that neither call left a state listener registered.
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(stateChanged).size());
    }

    @Test
    public void theCloseButtonOfTheNoCableStepLeavesTheSetup() throws Exception {
        // the merchant chooses the PIN+ reader by cable (a phone without Bluetooth Smart) and plugs in no cable
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        settings = openPaymentSettings(logInThroughSettings(""));
        ListView readers = settings.get().findViewById(com.fenvevo.merchant.R.id.list_payment_types);
        // Row 0 is the first preference added, id 1, the cable reader.
        readers.performItemClick(null, 0, readers.getAdapter().getItemId(0));
        setupStarted = SumUpAPITest.waitFor(() -> shadowOf(settings.get()).getNextStartedActivityForResult());
        setupScreen = Robolectric.buildActivity(PinPlusSetupActivity.class, setupStarted.intent).setup();
        PinPlusSetupActivity setup = setupScreen.get();
        button(shown(setup, PinPlusModeFragment.class), setup.getString(com.fenvevo.merchant.R.string.sumup_btn_continue)).performClick();

        // The step for a missing cable shows after Continue on the mode step; its close button
        // must finish the whole setup activity.
        shown(setup, PinPlusNoAudioCableFragment.class).getView().findViewById(com.fenvevo.merchant.R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
    }

    /**
     * The phone's Bluetooth is on, with Bluetooth Smart, and the PIN+ Air stand-in (this firmware)
     * on and advertising; the merchant logs in, chooses the PIN+ Air in the payment settings, and
     * takes the reader that its setup's scan (3 s) found. Answers the setup screen.
     */
    private PinPlusSetupActivity chooseTheAirAndTakeTheReaderFound(int firmware) throws Exception {
        // Connect and scan permissions, Bluetooth and Bluetooth LE features, and an enabled
        // adapter are all needed before the setup will scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice air = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(air).setName("PIN+ Air 4F2");
        BluetoothSocket line = air.createRfcommSocketToServiceRecord(BtSmartAirTransport.AIR_SERVICE_UUID);
        reader = new PinPlusReader(shadowOf(line).getOutputStreamSink(), shadowOf(line).getInputStreamFeeder(),
                "PIN+ Air 4F2", BtSmartAirTransport.AIR_SERVICE_UUID, "AIR0001234", firmware);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(air, ScanRecord.parseFromBytes(reader.scanRecord()), -50, System.nanoTime()));
        settings = openPaymentSettings(logInThroughSettings(""));

        ListView readers = settings.get().findViewById(com.fenvevo.merchant.R.id.list_payment_types);
        readers.performItemClick(null, 2, readers.getAdapter().getItemId(2));
        // Each poll takes one started intent off the queue; ones that are not for the setup
        // activity are dropped, so the loop ends on the setup request.
        setupStarted = SumUpAPITest.waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(settings.get()).getNextStartedActivityForResult();
            return started != null && started.intent.getComponent() != null
                    && PinPlusSetupActivity.class.getName().equals(started.intent.getComponent().getClassName()) ? started : null;
        });
        setupScreen = Robolectric.buildActivity(PinPlusSetupActivity.class, setupStarted.intent).setup();
        PinPlusSetupActivity setup = setupScreen.get();

        Fragment found = shown(setup, PinPlusSelectBtSmartDiscoveryFragment.class);
        // The discovery step's overlay shows the found reader's label, as the assertion pins it.
        assertEquals("##4F2", ((TextView) setup.findViewById(com.fenvevo.merchant.R.id.tv_overlay)).getText().toString());
        button(found, setup.getString(com.fenvevo.merchant.R.string.sumup_btn_select_reader)).performClick();
        return setup;
    }

    /** The setup's step of this kind, once it shows (the clock moving on). */
    private static <F extends Fragment> F shown(PinPlusSetupActivity setup, Class<F> step) throws InterruptedException {
        return SumUpAPITest.waitFor(() -> {
            // Each poll moves the main looper clock 500 ms, then checks the setup's current
            // fragment; until it is of the wanted class the lambda yields null.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            return step.isInstance(setup.getCurrentFragment()) ? step.cast(setup.getCurrentFragment()) : null;
        });
    }

    private static String statusText(Fragment step) {
        return ((TextView) step.getView().findViewById(com.fenvevo.merchant.R.id.setup_status_text)).getText().toString();
    }

    /** The setup step's button with this text. */
    private static View button(Fragment step, String text) {
        // Buttons are matched by their text among the children of setup_buttons; an AssertionError
        // names the text when none matches.
        ViewGroup buttons = step.getView().findViewById(com.fenvevo.merchant.R.id.setup_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static CompoundButton toggle(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void settingsThatCantBeShownSaySoAndClose() throws Exception {
        Activity preferences = logInThroughSettings("");
        AlertDialog dialog = terminalDialog(preferences);
        // the session ends (as the shift end does) while the dialog still offers the settings
        SumUpAPI.logout();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertSaysAndCloses(startedSettings(preferences), com.fenvevo.merchant.R.string.sumup_login_failed_message);

        // logged in again, but the merchant's back end can't be reached
        preferences = logIn("");
        merchant.close();
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ActivityController<PaymentSettingsActivity> screen = startedSettings(preferences);
        // The I/O error arrives asynchronously; the lambda waits until the latest dialog is the
        // AppCompat alert, not the platform one.
        SumUpAPITest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? true : null);
        assertSaysAndCloses(screen, com.fenvevo.merchant.R.string.error_io);
    }

    /** The SDK's alert on the screen shows the text and closes the screen with its button. */
    private static void assertSaysAndCloses(ActivityController<PaymentSettingsActivity> screen, int text) {
        // The latest dialog must be the SDK's AppCompat alert; its positive button closes the
        // alert, and idling lets the screen finish.
        androidx.appcompat.app.AlertDialog said = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.get().getString(text), ((TextView) said.findViewById(android.R.id.message)).getText().toString());
        said.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    /**
     * The stand-ins of the identity server and of the merchant API (a merchant taking cash and card
     * reader payments, with chip and signature chosen); SUMUP chosen; the SDK's login (logIn).
     * Answers the settings screen.
     */
    private Activity logInThroughSettings(String affiliationKey) throws Exception {
        // The merchant offers three checkout preferences with id 2 chosen; tests rely on this
        // order for their row positions (0 cable, 1 chip and signature, 2 wireless).
        identity = SumUpAPITest.startIdentityServer(main);
        merchant = SumUpAPITest.startMerchantServer(identity);
        merchant.setFeature("cash_payment", "ON");
        merchant.setFeature("mobile_payment", "OFF");
        merchant.setFeature("reader_payment", "ON");
        merchant.addCheckoutPreference(1, "PIN+ reader", "pinplus_gmx");
        merchant.addCheckoutPreference(2, "Chip and signature", "chipsig");
        merchant.addCheckoutPreference(3, "PIN+ Air", "pinplus_air");
        merchant.chooseCheckoutPreference(2);
        // The terminal choice must be stored before logIn opens the settings, or the dialog would
        // not be the terminal's.
        chooseSumUp();
        return logIn(affiliationKey);
    }

    /** The SDK's login from the terminal dialog, with the affiliation key saved there. */
    private Activity logIn(String affiliationKey) throws Exception {
        // The affiliation key is stored before the settings open, so the login and later payments
        // carry it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SUMUPAFFILIATIONREFERENCE", affiliationKey).commit();
        Activity preferences = openSettings();
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(preferences).getNextStartedActivityForResult();
        shadowOf(preferences).receiveResult(login.intent, Activity.RESULT_OK, SumUpAPITest.authorize(login));
        // Dismissing the login result dialog leaves the terminal dialog's flow where
        // openPaymentSettings expects it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    /** The terminal dialog's settings button, then the SDK's screen once it shows the merchant's settings. */
    private ActivityController<PaymentSettingsActivity> openPaymentSettings(Activity preferences) throws Exception {
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ActivityController<PaymentSettingsActivity> screen = startedSettings(preferences);
        // The lambda yields the payment types list once it exists, which means the merchant's
        // settings have loaded; by then no loading dialog may still show.
        SumUpAPITest.waitFor(() -> screen.get().findViewById(com.fenvevo.merchant.R.id.list_payment_types));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The SDK's settings screen that the terminal dialog started. */
    private static ActivityController<PaymentSettingsActivity> startedSettings(Activity preferences) {
        // Idling lets the dialog's click start the activity before it is read from the shadow
        // queue.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(PaymentSettingsActivity.class,
                shadowOf(preferences).getNextStartedActivityForResult().intent).setup();
    }

    /** SUMUP is the terminal chosen in the settings. */
    private void chooseSumUp() {
        // Written with commit, so the value is stored before the next step reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("paymentbycc_core", "SUMUP").commit();
    }

    /** The main screen's menu opens the settings. */
    private Activity openSettings() {
        // The menu click must be handled, and the settings activity is built from the intent it
        // started; idling lets its list fill.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        Activity preferences = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    /** The card-terminal entry of the settings opens the dialog of the chosen terminal. */
    private static AlertDialog terminalDialog(Activity preferences) {
        // The terminal dialog is the latest alert dialog after the payment_settings row is
        // clicked.
        click(preferences, "payment_settings");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A click on the settings' list row of the preference with this key. */
    static void click(Activity preferences, String key) {
        // The main looper is idled first so the preference list has its rows; only rows holding a
        // Preference with the key match.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = preferences.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No matching row fails the test with the missing key named.
        throw new AssertionError("no row " + key);
    }
}

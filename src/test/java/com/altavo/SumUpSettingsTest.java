package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FeatureSetting;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.api.SumUpPayment;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.standin.MerchantServer;

import java.util.Arrays;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The SUMUP terminal in the settings, opened from the main screen's menu: its dialog, the SDK's
 * login against the identity stand-in with the result shown, then the SDK's payment settings from
 * the merchant API's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpSettingsTest {

    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
    private MerchantServer merchant;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SumUpAPITest.installBrowser(RuntimeEnvironment.getApplication());
        // the driver allowed the location (else the main screen asks for it first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        main = Start.launch();
    }

    @After
    public void tearDown() throws Exception {
        if (merchant != null) merchant.close();
        if (identity != null) identity.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        SumUpAPITest.closeIdentityScope();
    }

    @Test
    public void choosingSumUpShowsItsDialogWithLogin() throws Exception {
        Activity preferences = openSettings();
        click(preferences, "paymentbycc_core");
        ListPreference terminals = (ListPreference) ((android.preference.PreferenceActivity) preferences).findPreference("paymentbycc_core");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(terminals.getEntries()).indexOf("SUMUP"));
        // the choice restarts the settings screen
        assertTrue(preferences.isFinishing());
        preferences = Robolectric.buildActivity(Preferences.class, shadowOf(preferences).getNextStartedActivity()).setup().get();

        AlertDialog dialog = terminalDialog(preferences);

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
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(preferences).getNextStartedActivityForResult();

        shadowOf(preferences).receiveResult(login.intent, Activity.RESULT_OK, SumUpAPITest.authorize(login));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Result code: 1\nMessage: Login successful.", shadowOf(result).getMessage().toString());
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
        SumUpAPI.openLoginActivity(main, SumUpLogin.builder("").build(), 1);
        SumUpAPITest.authorize(shadowOf(main).getNextStartedActivityForResult());

        // the app ends (its static state goes) and starts again
        SumUpAPITest.closeIdentityScope();
        assertFalse(SumUpAPI.isLoggedIn());
        RuntimeEnvironment.getApplication().onCreate();
        main = Start.launch();

        AlertDialog dialog = terminalDialog(openSettings());
        assertEquals(main.getString(R.string.sumupsettings), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void settingsLoadTheMerchantsPaymentSettings() throws Exception {
        Activity preferences = logInThroughSettings("AFF-KEY-1");

        openPaymentSettings(preferences);

        UserModel merchantAccount = CoreState.Instance().get(UserModel.class);
        assertEquals(FeatureSetting.ON, merchantAccount.getCashPaymentFeatureSetting());
        assertEquals(FeatureSetting.OFF, merchantAccount.getMobilePaymentFeatureSetting());
        assertEquals(FeatureSetting.ON, merchantAccount.getReaderPaymentFeatureSetting());
        assertEquals(2, merchantAccount.getCheckoutPreferences().size());
        assertEquals("Chip and signature", merchantAccount.getSelectedCheckoutPreference().getTitle());
        // the key the app logged in with goes with the SDK's payments
        assertEquals("AFF-KEY-1", SumUpPayment.builder().build().getAffiliateKey());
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
        SumUpAPITest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? true : null);
        assertSaysAndCloses(screen, com.fenvevo.merchant.R.string.error_io);
    }

    /** The SDK's alert on the screen shows the text and closes the screen with its button. */
    private static void assertSaysAndCloses(ActivityController<PaymentSettingsActivity> screen, int text) {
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
        identity = SumUpAPITest.startIdentityServer(main);
        merchant = new MerchantServer(Uri.parse(main.getString(com.fenvevo.merchant.R.string.url_live_api)).getPort(),
                identity, "MC123", "Taxi Rapid");
        merchant.setFeature("cash_payment", "ON");
        merchant.setFeature("mobile_payment", "OFF");
        merchant.setFeature("reader_payment", "ON");
        merchant.addCheckoutPreference(1, "PIN+ reader", "pinplus_gmx");
        merchant.addCheckoutPreference(2, "Chip and signature", "chipsig");
        merchant.chooseCheckoutPreference(2);
        chooseSumUp();
        return logIn(affiliationKey);
    }

    /** The SDK's login from the terminal dialog, with the affiliation key saved there. */
    private Activity logIn(String affiliationKey) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SUMUPAFFILIATIONREFERENCE", affiliationKey).commit();
        Activity preferences = openSettings();
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(preferences).getNextStartedActivityForResult();
        shadowOf(preferences).receiveResult(login.intent, Activity.RESULT_OK, SumUpAPITest.authorize(login));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    /** The terminal dialog's settings button, then the SDK's screen until it has the merchant's details. */
    private void openPaymentSettings(Activity preferences) throws Exception {
        terminalDialog(preferences).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ActivityController<PaymentSettingsActivity> screen = startedSettings(preferences);
        SumUpAPITest.waitFor(() -> CoreState.Instance().get(UserModel.class).getCheckoutPreferences().isEmpty() ? null : true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
    }

    /** The SDK's settings screen that the terminal dialog started. */
    private static ActivityController<PaymentSettingsActivity> startedSettings(Activity preferences) {
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(PaymentSettingsActivity.class,
                shadowOf(preferences).getNextStartedActivityForResult().intent).setup();
    }

    /** SUMUP is the terminal chosen in the settings. */
    private void chooseSumUp() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("paymentbycc_core", "SUMUP").commit();
    }

    /** The main screen's menu opens the settings. */
    private Activity openSettings() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        Activity preferences = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    /** The card-terminal entry of the settings opens the dialog of the chosen terminal. */
    private static AlertDialog terminalDialog(Activity preferences) {
        click(preferences, "payment_settings");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A click on the settings' list row of the preference with this key. */
    static void click(Activity preferences, String key) {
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
        throw new AssertionError("no row " + key);
    }
}

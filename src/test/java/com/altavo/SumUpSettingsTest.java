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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.standin.IdentityServer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SUMUP terminal in the settings, opened from the main screen's menu: its dialog, the SDK's
 * login against the identity stand-in with the result shown, then the SDK's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpSettingsTest {

    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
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

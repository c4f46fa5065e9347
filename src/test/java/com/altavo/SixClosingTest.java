/*
 * Drives a full day on the card terminal against a StandInTerminal: the test types the terminal
 * number into the settings screens, then launches again so the app builds Constants.terminalSIX
 * from the saved settings, and makes one purchase on it. It then opens Login, taps the day-end
 * closing, and checks the dialog text for the balance and that purchase. Finally it makes the
 * dialog's text draw and waits for Login.tmpbitmap before checking the PNG on disk. tearDown
 * releases the app's static terminal, when there is one, before closing the device.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velneria.timapi.Amount;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.standin.StandInTerminal;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The WORLDLINE (SIX) terminal: its number entered in the settings, the app finds the terminal (the
 * stand-in, through the library's discovery broadcast) when it starts, a purchase, then the day-end
 * closing at Login shows the closing's receipt and saves it as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class SixClosingTest {

    /**
     * A new one is made for each test and closed in tearDown.
     */
    private StandInTerminal device;

    @Before
    public void setUp() throws Exception {
        // The second argument is the same number the test types into the settings below.
        device = new StandInTerminal(0, "87654321");
        // the driver allowed the location (else the main screen asks for it first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // Null when no terminal was ever built, for instance when the test failed before the
        // second launch.
        if (Constants.terminalSIX != null) {
            Constants.terminalSIX.disconnect();
            Constants.terminalSIX.dispose();
        }
        // Closed last, after the app's side has disconnected and been disposed.
        device.close();
    }

    @Test(timeout = 60000)
    public void theDayEndClosingAtLoginShowsAndSavesTheReceiptOfTheDay() throws Exception {
        // This first launch only gives the main screen whose menu leads to the settings.
        Activity main = Start.launch();
        enterTerminalNumber(main, "87654321");
        // the app's next start sets the terminal up from the settings
        main = Start.launch();
        // Called straight on the static terminal, so the closing has exactly one purchase to
        // report, checked below as 1x CHF 23.40.
        Constants.terminalSIX.transaction(TransactionType.PURCHASE, new Amount(23.40, Currency.CHF));

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        // Login is built from the intent that the menu click started, as the system would start
        // it.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View closing = login.findViewById(R.id.sixtagesabschluss);
        // Checked before the click, so a hidden button fails here rather than as a click that does
        // nothing.
        assertEquals(View.VISIBLE, closing.getVisibility());
        closing.performClick();

        // The receipt is the dialog's own view, a TextView, not its message.
        TextView shown = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String receipt = shown.getText().toString();
        assertTrue(receipt, receipt.contains("BALANCE") && receipt.contains("1x CHF 23.40"));
        // the screen draws the dialog (the host here draws nothing by itself)
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle the view has been laid out; Bitmap.createBitmap throws when the width or
        // height is zero.
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        while (login.tmpbitmap == null) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The path the app writes to: a per-year folder under the history folder, named by the
        // current year, and a file name that carries today's date in the app's header format. A
        // run that crosses midnight would look for the wrong file.
        File saved = new File(Constants.pathSetup() + "/" + Constants.mtchistory() + "/SIX_" + Calendar.getInstance().get(Calendar.YEAR),
                "SIX_Tagesabschluss_" + Constants.displayDateInHeaderPDF(new Date()) + ".png");
        // File.length gives 0 for a missing file, so this catches a missing file and an empty one
        // alike; the path is the failure message.
        assertTrue(saved.getPath(), saved.length() > 0);
    }

    /** The main screen's menu opens the settings: WORLDLINE as the card terminal, then its number. */
    private static void enterTerminalNumber(Activity main, String number) {
        // clickMenuItem answers false when the menu has no such item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        Activity preferences = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening the list preference shows its choice dialog.
        SumUpSettingsTest.click(preferences, "paymentbycc_core");
        ListPreference terminals = (ListPreference) ((PreferenceActivity) preferences).findPreference("paymentbycc_core");
        // The item is found by its label rather than by position, so a change in the order of the
        // entries does not break the test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(terminals.getEntries()).indexOf("WORLDLINE (SIX)"));
        // the choice restarts the settings screen, whose card-terminal entry asks for the number
        preferences = Robolectric.buildActivity(Preferences.class, shadowOf(preferences).getNextStartedActivity()).setup().get();
        // On the new screen, this entry opens a dialog whose view is a single EditText.
        SumUpSettingsTest.click(preferences, "payment_settings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        // The positive button saves the number; the idle then runs whatever the click posted to
        // the main looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

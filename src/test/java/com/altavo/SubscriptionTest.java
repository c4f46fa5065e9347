/*
 * Tests the subscription screen, InApp, with an InAppBillingStandIn registered for the billing
 * bind intent and a CompanyServer that records what the app reports. setUp binds the store,
 * launches the app, points it at the company, sets a credit that ran out a day ago, and offers one
 * product. Each test opens InApp from the main menu and waits for its device-id line. buy takes
 * one purchase through the confirm dialog and the purchase screen, then returns the expiry the
 * company was told; the tests check that value against FareEngine and the PARMS preferences.
 */
package com.altavo;

import static com.fenvevo.merchant.reader.api.SumUpAPITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The subscription screen (menu -> subscription): its credit line, a purchase in the store and a restore from the company. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Made again for every test in setUp and closed in tearDown.
     */
    CompanyServer company;
    /**
     * One store for each test instance; it is handed to the app through the bind registration in
     * setUp.
     */
    InAppBillingStandIn store = new InAppBillingStandIn();
    /**
     * Kept so the tests can open the menu and read strings and preferences.
     */
    AltaVoActivity main;
    /** The last purchase screen that the subscription screen asked for. */
    ShadowActivity.IntentSenderRequest last;
    /**
     * One day back from now (86400000 ms), in the same yyyyMMddHHmmss form that the credit expiry
     * uses.
     */
    final String expired = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));

    @Before
    public void setUp() throws Exception {
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        // Once this is registered, a bindService call with this intent connects to store instead
        // of a real service.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // launch resets statics and writes its own server URL, so the bind is registered first and
        // the URL is overwritten next.
        main = (AltaVoActivity) Start.launch();
        // Replaces the URL that launch wrote with this test's server, so reports reach company.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
        FareEngine.parmsreadcreditExpires = expired; // a subscription that ran out yesterday
        // Runs after the expiry is set, so it works from the value that has already run out.
        main.createParm();
        // The label "One month" is the text that buy looks for on the screen.
        store.offer("local1month", "CHF 9.00", "One month");
    }

    @After
    public void tearDown() {
        company.close();
    }

    @Test
    public void aPurchaseExtendsTheSubscriptionAndABuyAgainConsumesTheFirst() throws Exception {
        // Prepares the store's payment for order GPA.1, which the first buy expects to find in the
        // report.
        store.pay(main, "local1month", "GPA.1");
        InApp inApp = open();
        // The credit line shows the old expiry reformatted as dd-MMM-yyyy.
        assertNotNull("the credit line", text(inApp, main.getString(R.string.your_subscription_expires_)
                + new SimpleDateFormat("dd-MMM-yyyy").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(expired))));

        // Read before the purchase; because the old credit has run out, the test expects the new
        // month to be counted from now.
        Calendar c = Calendar.getInstance();
        String first = buy(inApp, 1);
        c.add(Calendar.MONTH, 1);
        // Compared in whole minutes with a delta of 1, so that the gap between the two clock
        // readings cannot fail the test.
        assertEquals(c.getTimeInMillis() / 60000, new SimpleDateFormat("yyyyMMddHHmmss").parse(first).getTime() / 60000, 1);
        assertTrue(FareEngine.hasCredit);
        // The new expiry must also be stored in the PARMS preferences under CREDITEXPIRES.
        assertEquals("kept for the next start", first, main.getSharedPreferences("PARMS", 0).getString("CREDITEXPIRES", ""));

        // the month bought is still owned: buying it again consumes it first, and adds a month
        waitFor(() -> text(inApp, main.getString(R.string.your_previous_purchases_)));
        // A second payment, order GPA.2, for the same product that is still owned.
        store.pay(main, "local1month", "GPA.2");
        // This time the month is counted from the first expiry, because that expiry is still
        // ahead.
        c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(first));
        c.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime()), buy(inApp, 2));
        // Asks the store for its owned in-app purchases, API version 3, with no continuation
        // token.
        List<String> owned = store.getPurchases(3, main.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // Only one purchase is still owned, and it is GPA.2, so the first purchase was consumed.
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).contains("GPA.2"));
    }

    @Test
    public void aRestoreGivesTheSubscriptionThatTheCompanyKnows() throws Exception {
        InApp inApp = open();
        // waitFor keeps polling until the lambda gives a non-null value, and then returns that
        // value.
        TextView restore = waitFor(() -> text(inApp, main.getString(R.string.you_are_using_altavo_on_a_new_device_click_here_to_restore_your_subscription_)));
        restore.performClick();
        // The ternary gives null until the expected toast appears, so waitFor keeps waiting.
        waitFor(() -> main.getString(R.string.sorry_no_subscription_found_in_database).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(FareEngine.hasCredit);

        // An expiry 30 days ahead, in the stored format.
        String paid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        // Recorded under the same device id that open wrote, so the second restore finds it.
        company.addSubscription(Start.ANDROID_ID, "GPA.7", paid);
        restore.performClick();
        waitFor(() -> main.getString(R.string.subscription_successfully_restored_).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The restored expiry must match the company's value exactly, in FareEngine and in the
        // preferences alike.
        assertEquals(paid, FareEngine.parmsreadcreditExpires);
        assertTrue(FareEngine.hasCredit);
        assertEquals(paid, main.getSharedPreferences("PARMS", 0).getString("CREDITEXPIRES", ""));
    }

    @Test
    public void theContactLineWritesAnEmailToTheFeedbackAddress() throws Exception {
        InApp inApp = open();
        text(inApp, main.getString(R.string.having_problems_with_your_subscription_tap_here_to_contact_us)).performClick();
        // The contact line starts a chooser that wraps the mail intent.
        Intent chooser = shadowOf(inApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Only the first recipient is checked.
        assertEquals("feedback@altavo.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(main.getString(R.string.emailfeedback)));
    }

    /** The subscription screen, opened from the main screen's menu, once the store has answered. */
    private InApp open() throws Exception {
        // The screen is started from the menu, so it opens through the same intent as in the app.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_subscription));
        InApp inApp = Robolectric.buildActivity(InApp.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wait ends once the device-id line shows, followed by the fixed id.
        waitFor(() -> text(inApp, main.getString(R.string.your_deviceid_) + Start.ANDROID_ID));
        return inApp;
    }

    /** Buys the product on offer through the store's purchase screen; the expiry that the company was told. */
    private String buy(InApp inApp, int reports) throws Exception {
        // Cleared so that getLatestAlertDialog below gives the confirm dialog from this click, not
        // one left from an earlier buy.
        ShadowAlertDialog.reset();
        waitFor(() -> text(inApp, "One month")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Identity against last, so a second buy waits for a new request instead of taking the
        // first buy's request again.
        ShadowActivity.IntentSenderRequest request = waitFor(() ->
                shadowOf(inApp).getLastIntentSenderRequest() == last ? null : shadowOf(inApp).getLastIntentSenderRequest());
        // Remembered for the next call.
        last = request;
        // the store's purchase screen answers its result
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Hands the result back under the request's own code, as the system would when the
        // purchase screen closes.
        shadowOf(inApp).callOnActivityResult(request.requestCode, Activity.RESULT_OK, screen);
        // reports counts from 1, so the second buy waits for two reports and reads the one at
        // index 1.
        Map<String, String> report = waitFor(() -> company.reports().size() < reports ? null : company.reports().get(reports - 1));
        assertEquals("subscrip", report.get("type"));
        assertEquals("local1month", report.get("co"));
        // The order id matches the pay call made before this buy.
        assertEquals("GPA." + reports, report.get("orderid"));
        // The reported expiry must already be the one held in FareEngine.
        assertEquals(report.get("cred"), FareEngine.parmsreadcreditExpires);
        return report.get("cred");
    }

    /** The view of the subscription screen that shows this text, or null. */
    private static TextView text(InApp inApp, String text) {
        // Only direct children of inappdetail are searched, not deeper views.
        ViewGroup detail = inApp.findViewById(R.id.inappdetail);
        for (int i = 0; i < detail.getChildCount(); i++) {
            View v = detail.getChildAt(i);
            // The text must match exactly, including case and spacing.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        // Null lets waitFor keep polling until the line appears.
        return null;
    }
}

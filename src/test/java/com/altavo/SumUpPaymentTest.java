/*
 * Pays a trip's fare through the app's own flow: the trip helper starts and ends a trip, the
 * driver logs in through the settings, and choosing credit card starts the SDK's checkout. The
 * test drives the entry and checkout screens by hand and feeds the checkout's result back to the
 * main screen. It then checks that the payment state, the recorded method and the shown fare are
 * right. tearDown mirrors SumUpSettingsTest.close, with the trip helper torn down first.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.standin.MerchantServer;
import com.fenvevo.standin.PinPlusReader;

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

/**
 * SUMUP chosen in the settings, with the driver's affiliate key and SUMUP login there: the trip's
 * total is paid through the merchant SDK's checkout, against the merchant API's stand-in, on the
 * merchant's PIN+ reader (stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpPaymentTest {

    /**
     * The trip helper owns the main screen and the meter. Its setUp and tearDown run first in each
     * of this class's own.
     */
    private final PaymentTest trip = new PaymentTest();
    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
    private MerchantServer merchant;
    private PinPlusReader reader;

    @Before
    public void setUp() throws Exception {
        trip.setUp();
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A browser for the SDK's login is installed before the login runs through the settings.
        SumUpAPITest.installBrowser(RuntimeEnvironment.getApplication());
        // The servers take the application context because the main screen is created later, by
        // the trip helper.
        identity = SumUpAPITest.startIdentityServer(RuntimeEnvironment.getApplication());
        merchant = SumUpAPITest.startMerchantServer(identity);
        merchant.setFeature("reader_payment", "ON");
        merchant.addCheckoutPreference(1, "PIN+ Air", "pinplus_air");
        merchant.chooseCheckoutPreference(1);
    }

    @After
    public void tearDown() throws Exception {
        trip.tearDown();
        if (reader != null) reader.close();
        if (merchant != null) merchant.close();
        if (identity != null) identity.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        // Closes the SDK's identity scope so that its static login state does not carry over into
        // the next test.
        SumUpAPITest.closeIdentityScope();
    }

    /**
     * Bounds the whole run, since its waits poll servers and the reader.
     */
    @Test(timeout = 120000)
    public void aTripIsPaidThroughTheCheckout() throws Exception {
        // Starts the trip with the terminal choice and the affiliate key.
        trip.start("SUMUP", "AFF-KEY-1");
        logIn();
        pairReader().insertCard("4111111111111111", "2812", "ANNA MUSTER");
        // The total at the trip's end, checked again once the payment is done.
        String total = trip.endTrip();
        // Choosing credit card makes the main screen start the SDK's checkout for a result.
        PaymentTest.pay(trip.main.getString(R.string.credit_card));

        // the SDK's entry hands the request over to its checkout screen, which answers the app
        ShadowActivity.IntentForResult request = shadowOf(trip.main).getNextStartedActivityForResult();
        ActivityController<LoadSumUpPaymentsActivity> entry = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, request.intent).setup();
        SumUpAPITest.waitFor(() -> entry.get().isFinishing() ? true : null);
        ActivityController<CheckoutAPIDrivenPageActivity> checkout =
                Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, shadowOf(entry.get()).getNextStartedActivity()).setup();
        Fragment receipt = SumUpAPITest.waitFor(() -> {
            Fragment shown = checkout.get().getSupportFragmentManager().findFragmentByTag("checkout");
            return shown instanceof ReceiptFragment && shown.getView() != null ? shown : null;
        });
        // While the checkout is open, the main screen still counts its payment as running.
        assertTrue(trip.main.doPaymentProcessRunning);
        // Skipping the receipt ends the checkout.
        receipt.getView().findViewById(com.fenvevo.merchant.R.id.receipt_btn_skip).performClick();
        SumUpAPITest.waitFor(() -> checkout.get().isFinishing() ? true : null);
        // The checkout's own result code and intent are handed to the main screen under the
        // original request, in place of Android's forwarded result.
        shadowOf(trip.main).receiveResult(request.intent, shadowOf(checkout.get()).getResultCode(), shadowOf(checkout.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Once the result arrives, the payment counts as over, the method recorded is "CC", and
        // the shown fare equals the total.
        assertFalse(trip.main.doPaymentProcessRunning);
        assertEquals("CC", FareEngine.passengerPaymentmethod);
        assertEquals(total, trip.meter.shown(R.id.main_fare));
    }

    /** The driver logs in to SUMUP from its entry in the settings. */
    private void logIn() throws Exception {
        assertTrue(shadowOf(trip.main).clickMenuItem(R.id.menu_settings));
        Activity preferences = Robolectric.buildActivity(Preferences.class, shadowOf(trip.main).getNextStartedActivity()).setup().get();
        // The card-terminal row opens the terminal dialog. Its neutral button logs in while there
        // is no session.
        SumUpSettingsTest.click(preferences, "payment_settings");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // authorize answers the SDK's login screen and returns its result intent. Result code 1
        // means the login succeeded.
        Intent result = SumUpAPITest.authorize(shadowOf(preferences).getNextStartedActivityForResult());
        assertEquals(1, result.getIntExtra(LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE, 0));
    }

    /** The merchant's PIN+ Air as its setup leaves it (its address kept by the SDK), on and in reach. */
    private PinPlusReader pairReader() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The socket's shadow streams join the SDK to the PinPlusReader built below.
        BluetoothSocket line = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13").createRfcommSocketToServiceRecord(BtSmartAirTransport.AIR_SERVICE_UUID);
        reader = new PinPlusReader(shadowOf(line).getOutputStreamSink(), shadowOf(line).getInputStreamFeeder(),
                "PIN+ Air 4F2", BtSmartAirTransport.AIR_SERVICE_UUID, "AIR0001234", 0x01020304);
        // The reader's address is saved where its setup would leave it, so the checkout can reach
        // the reader.
        CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress("00:1A:7D:DA:71:13");
        return reader;
    }
}

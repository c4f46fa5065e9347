package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.api.SumUpPayment;
import com.fenvevo.merchant.print.ReceiptPrinterHelper;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.standin.MerchantServer;
import com.fenvevo.standin.PinPlusReader;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A SUMUP payment through the merchant SDK after the program's start: the app's caller (the main
 * screen) asks SumUpAPI.checkout for a SumUpPayment, the SDK's checkout screens run it against the
 * merchant API's and gateway's stand-in with the paired PIN+ reader, and the SDK's result comes
 * back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpCheckoutTest {

    /**
     * Request code the main screen passes to the SDK checkout; checkoutScreen asserts that the
     * captured request carries it, which ties the intent under test to the call made in pay.
     */
    private static final int REQUEST_PAYMENT = 2;
    private static final String READER_ADDRESS = "00:1A:7D:DA:71:13";

    /**
     * Saved in setUp and handed to SumUpSettingsTest.close in tearDown, which sets it back as the
     * process-wide default, so a change made during one test does not reach the next.
     */
    private SSLSocketFactory defaultSocketFactory;
    private IdentityServer identity;
    private MerchantServer merchant;
    /**
     * The launched main screen, which acts as the caller: it starts the SDK's login and checkout
     * for a result, and answer delivers the checkout's result back to it.
     */
    private Activity main;
    /**
     * Set only by pairReader; it stays null in tests that pair no reader, and close skips a null
     * reader.
     */
    private PinPlusReader reader;

    @Before
    public void setUp() throws Exception {
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        main = SumUpSettingsTest.launch();
        identity = SumUpAPITest.startIdentityServer(main);
        merchant = SumUpAPITest.startMerchantServer(identity);
        // Cash and reader payments are switched on, and one checkout preference (id 1) is added
        // and chosen, so the checkout runs with the wireless reader type.
        merchant.setFeature("cash_payment", "ON");
        merchant.setFeature("reader_payment", "ON");
        merchant.addCheckoutPreference(1, "PIN+ Air", "pinplus_air");
        merchant.chooseCheckoutPreference(1);
        // the driver chose SUMUP in the settings and logged in there
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("paymentbycc_core", "SUMUP")
                .putString("SUMUPAFFILIATIONREFERENCE", "AFF-KEY-1").commit();
        // Login is opened with request code 1 and its started intent is taken off the main
        // screen's queue right away, so that the next getNextStartedActivityForResult in pay
        // returns the checkout request and not the login.
        SumUpAPI.openLoginActivity(main, SumUpLogin.builder("AFF-KEY-1").build(), 1);
        SumUpAPITest.authorize(shadowOf(main).getNextStartedActivityForResult());
    }

    @After
    public void tearDown() throws Exception {
        SumUpSettingsTest.close(reader, merchant, identity, defaultSocketFactory);
    }

    @Test
    public void aPaymentWithTheReaderEndsWithItsReceiptSent() throws Exception {
        pairReader().insertCard("4111111111111111", "2812", "ANNA MUSTER");
        ShadowActivity.IntentForResult request = pay("42.50");
        ActivityController<CheckoutAPIDrivenPageActivity> checkout = checkoutScreen(request);
        // The total 42.50 in EUR is shown as "€42.50" in the checkout's right label before any
        // card is read.
        assertEquals("€42.50", ((TextView) checkout.get().findViewById(R.id.right_label)).getText().toString());

        // the card is read and paid: the receipt screen; the driver sends it to the passenger
        ReceiptFragment receipt = waitForScreen(checkout, ReceiptFragment.class);
        // Only after the receipt step shows does the title read as a success.
        assertEquals("Payment successful", checkout.get().getTitle().toString());
        ((EditText) receipt.getView().findViewById(R.id.receipt_email)).setText("passenger@example.com");
        // Sending the receipt is what finishes the checkout here; the lambda yields null while it
        // is not finishing and true once it is, so waitFor keeps polling until then.
        receipt.getView().findViewById(R.id.receipt_btn_send).performClick();
        SumUpAPITest.waitFor(() -> checkout.get().isFinishing() ? true : null);

        // A successful payment ends with RESULT_OK; the extras below come from the same result
        // Intent.
        Intent result = answer(checkout, request, Activity.RESULT_OK);
        // Result code 1 marks success; the failure tests expect 2 with RESULT_CANCELED.
        assertEquals(1, result.getIntExtra(LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE, 0));
        assertEquals("Transaction successful.", result.getStringExtra(LoadSumUpPaymentsActivity.EXTRA_MESSAGE));
        assertTrue(result.getBooleanExtra(LoadSumUpPaymentsActivity.EXTRA_RECEIPT_SENT, false));
        String code = result.getStringExtra(LoadSumUpPaymentsActivity.EXTRA_TX_CODE);
        TransactionInfo info = result.getParcelableExtra(LoadSumUpPaymentsActivity.EXTRA_TX_INFO);
        // The transaction code extra and the code inside the transaction info must match; that
        // code is also the key used to look up the receipts at the end.
        assertEquals(code, info.getTransactionCode());
        // The BigDecimal total "42.50" comes back as the Double 42.5.
        assertEquals(Double.valueOf(42.5), info.getAmount());
        // The foreign transaction id set in pay comes back unchanged in the transaction info.
        assertEquals("trip-17", info.getForeignTransactionId());
        assertEquals("1111", info.getCard().getLast4Digits());
        assertEquals(java.util.Collections.singletonList("passenger@example.com"), merchant.receiptsSentTo(code));
    }

    @Test
    public void aPaymentTheIssuerDeclinesEndsFailedWithItsReason() throws Exception {
        // Same card as the successful test but with a larger total; the expected outcome is the
        // issuer's decline shown below.
        pairReader().insertCard("4111111111111111", "2812", "ANNA MUSTER");
        ShadowActivity.IntentForResult request = pay("650.00");
        ActivityController<CheckoutAPIDrivenPageActivity> checkout = checkoutScreen(request);

        TxFailedFragment failed = waitForScreen(checkout, TxFailedFragment.class);
        // The same reason text must appear both on the failure step and in the result's message
        // extra.
        String reason = "Declined by the card issuer: the amount is over the card's limit.";
        assertEquals(reason, ((TextView) failed.getView().findViewById(R.id.tx_failed_message)).getText().toString());
        // Closing the failure step finishes the checkout with RESULT_CANCELED and result code 2.
        failed.getView().findViewById(R.id.tx_failed_close).performClick();

        Intent result = answer(checkout, request, Activity.RESULT_CANCELED);
        assertEquals(2, result.getIntExtra(LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE, 0));
        assertEquals(reason, result.getStringExtra(LoadSumUpPaymentsActivity.EXTRA_MESSAGE));
    }

    @Test
    public void withoutAPairedReaderThePaymentFailsAndSaysSo() throws Exception {
        ShadowActivity.IntentForResult request = pay("42.50");
        ActivityController<CheckoutAPIDrivenPageActivity> checkout = checkoutScreen(request);

        TxFailedFragment failed = waitForScreen(checkout, TxFailedFragment.class);
        // The expected text is the SDK's string resource, resolved through the main screen's
        // resources.
        String message = main.getString(R.string.sumup_read_card_no_reader);
        assertEquals(message, ((TextView) failed.getView().findViewById(R.id.tx_failed_message)).getText().toString());
        failed.getView().findViewById(R.id.tx_failed_close).performClick();

        Intent result = answer(checkout, request, Activity.RESULT_CANCELED);
        assertEquals(2, result.getIntExtra(LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE, 0));
        assertEquals(message, result.getStringExtra(LoadSumUpPaymentsActivity.EXTRA_MESSAGE));
    }

    @Test
    public void aReceiptSharedWithAnAppIsAContentTheAppMayRead() throws Exception {
        // A small PDF in the app's cache folder plays the receipt that is shared.
        File pdf = new File(main.getCacheDir(), "TX-CODE-1.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        // A mail activity that accepts ACTION_SEND of application/pdf is registered with the
        // shadow package manager, so the receipt helper's query finds it.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter takesPdf = new IntentFilter(Intent.ACTION_SEND);
        takesPdf.addCategory(Intent.CATEGORY_DEFAULT);
        takesPdf.addDataType("application/pdf");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, takesPdf);

        // the share sheet's page of the mail app, its button tapped
        FrameLayout pages = new FrameLayout(main);
        ((View) ReceiptPrinterHelper.createAdapter(null, ReceiptPrinterHelper.listSupportingActivities(main), pdf)
                .instantiateItem(pages, 0)).performClick();

        // The page's click starts the share intent directly on the main screen, where the shadow
        // records it.
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(mail, shared.getComponent());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI with the read grant flag set, so that the receiving app
        // can open it without file access.
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the URI resolves to the cached file: the
        // bytes read back equal those written above.
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    /**
     * The merchant's PIN+ Air, set up as the reader setup leaves it (its address kept by the SDK),
     * on and in reach: the stand-in at the other end of its Bluetooth line.
     */
    private PinPlusReader pairReader() throws Exception {
        // The connect permission, an enabled adapter and a shadow device at READER_ADDRESS are
        // needed before the socket can be created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice air = ShadowBluetoothDevice.newInstance(READER_ADDRESS);
        BluetoothSocket line = air.createRfcommSocketToServiceRecord(BtSmartAirTransport.AIR_SERVICE_UUID);
        reader = new PinPlusReader(shadowOf(line).getOutputStreamSink(), shadowOf(line).getInputStreamFeeder(),
                "PIN+ Air 4F2", BtSmartAirTransport.AIR_SERVICE_UUID, "AIR0001234", 0x01020304);
        // Stored as the setup screen would store it, so the checkout finds the reader without
        // running a scan.
        CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(READER_ADDRESS);
        return reader;
    }

    /** The caller asks for a payment of this total in EUR, as the trip's end does. */
    private ShadowActivity.IntentForResult pay(String total) {
        // The BigDecimal built from the string keeps two decimals; the title and foreign id travel
        // with the payment into the result.
        SumUpPayment payment = SumUpPayment.builder(new BigDecimal(total), SumUpPayment.Currency.EUR)
                .title("Taxi trip").foreignTransactionId("trip-17").build();
        // The checkout starts the SDK's entry activity for a result on the main screen; the
        // returned record carries the request code and intent.
        SumUpAPI.checkout(main, payment, REQUEST_PAYMENT);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * The SDK's entry takes the request, loads the merchant's details and the checkout's screens,
     * and hands over to the checkout screen (which answers the caller in its place).
     */
    private ActivityController<CheckoutAPIDrivenPageActivity> checkoutScreen(ShadowActivity.IntentForResult request)
            throws Exception {
        // A different request code would mean the captured intent is not this checkout.
        assertEquals(REQUEST_PAYMENT, request.requestCode);
        ActivityController<LoadSumUpPaymentsActivity> entry =
                Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, request.intent).setup();
        // The entry activity loads the merchant's details asynchronously; the lambda yields true
        // only once it finishes, and until then it yields null.
        SumUpAPITest.waitFor(() -> entry.get().isFinishing() ? true : null);
        Intent next = shadowOf(entry.get()).getNextStartedActivity();
        // FLAG_ACTIVITY_FORWARD_RESULT makes the checkout activity answer the main screen in the
        // entry activity's place; without it the result would go to the finished entry.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, next).setup();
    }

    /** The checkout's screen of this kind, once the back end and the reader got it there. */
    private static <T extends Fragment> T waitForScreen(ActivityController<CheckoutAPIDrivenPageActivity> checkout,
                                                        Class<T> screen) throws Exception {
        // Polls the fragment tagged "checkout" until it is of the wanted class and has a view, so
        // callers can look up its widgets at once.
        return SumUpAPITest.waitFor(() -> {
            Fragment shown = checkout.get().getSupportFragmentManager().findFragmentByTag("checkout");
            return screen.isInstance(shown) && shown.getView() != null ? screen.cast(shown) : null;
        });
    }

    /** The checkout ended: its result, which Android forwards to the caller, reaches the main screen. */
    private Intent answer(ActivityController<CheckoutAPIDrivenPageActivity> checkout, ShadowActivity.IntentForResult request,
                          int resultCode) {
        // Idling the main looper runs the pending finish before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checkout.get().isFinishing());
        assertEquals(resultCode, shadowOf(checkout.get()).getResultCode());
        Intent result = shadowOf(checkout.get()).getResultIntent();
        // The result is handed to the main screen with the original request intent, as Android
        // delivers a forwarded result; the same Intent is returned for the assertions.
        shadowOf(main).receiveResult(request.intent, resultCode, result);
        return result;
    }
}

/*
 * Checks that the SDK's entry screen, with every location provider of the device turned off,
 * offers a retry dialog. Declining that dialog finishes the entry with result code 3. Login
 * happens through the API first, so the location step is the only thing in the way.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.api.SumUpPayment;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpAPITest;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.standin.MerchantServer;

import java.math.BigDecimal;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The merchant SDK's checkout asks the device's location first (the reader module's location
 * manager on the device's providers): with every provider off it offers to try again, and
 * cancelling answers the app that no position could be had.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpLocationTest {

    /**
     * Captured when JUnit creates the instance for each test, before the servers start, so close
     * can restore it.
     */
    private final SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private IdentityServer identity;
    private MerchantServer merchant;

    @After
    public void tearDown() throws Exception {
        // This test pairs no reader, so close gets null for it.
        SumUpSettingsTest.close(null, merchant, identity, defaultSocketFactory);
    }

    @Test
    public void checkoutWithoutLocationAnswersNoPosition() throws Exception {
        Activity main = SumUpSettingsTest.launch();
        identity = SumUpAPITest.startIdentityServer(main);
        merchant = SumUpAPITest.startMerchantServer(identity);
        SumUpAPI.openLoginActivity(main, SumUpLogin.builder("AFF").build(), 1);
        SumUpAPITest.authorize(shadowOf(main).getNextStartedActivityForResult());
        LocationManager device = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Every provider is turned off, so no position can be obtained.
        for (String provider : device.getAllProviders()) {
            shadowOf(device).setProviderEnabled(provider, false);
        }

        // The payment carries only an amount and a currency, and uses request code 2.
        SumUpAPI.checkout(main, SumUpPayment.builder(new BigDecimal("12.50"), SumUpPayment.Currency.EUR).build(), 2);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Only the SDK's entry screen is built, because the location step runs there before any
        // checkout screen appears.
        ActivityController<LoadSumUpPaymentsActivity> checkout =
                Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, started).setup();
        // Polls until the latest dialog is an AppCompat AlertDialog that is showing, which is the
        // retry offer.
        AlertDialog noLocation = SumUpAPITest.waitFor(
                () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The negative button declines to try again.
        noLocation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(checkout.get().isFinishing());
        Intent answer = shadowOf(checkout.get()).getResultIntent();
        // Result code 3 is what the entry answers when no position could be obtained.
        assertEquals(3, answer.getIntExtra(LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE, 0));
    }
}

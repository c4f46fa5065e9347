/*
 * Checks how the subscription expiry in FareEngine.parmsreadcreditExpires becomes the credit flag,
 * and how that flag decides whether FareEngine.cutoff masks a fare. Each test writes an expiry
 * stamp relative to now and calls createParm or setCredit to evaluate it again. It then reads the
 * flag on the activity or on FareEngine, so the static state set in setUp is shared by every step.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The subscription (credit) check and the fare mask that rests on it. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        main = (AltaVoActivity) Start.launch();
        // A fresh tariff with 10 digits is installed before each test, because cutoff reads the
        // static tarifreadlocal.
        FareEngine.tarifreadlocal = new tarifdata();
        FareEngine.tarifreadlocal.digits = 10;
    }

    /**
     * The offset is formatted in the same yyyyMMddHHmmss layout as the expiry fields, so a
     * negative offset gives a stamp in the past; expiry(-86400000L) is one day ago.
     */
    private static String expiry(long fromNowMs) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + fromNowMs));
    }

    @Test
    public void anExpiredSubscriptionMasksTheFareAndARunningOneShowsIt() {
        FareEngine.parmsreadcreditExpires = expiry(-86400000L);
        main.createParm();
        assertFalse(main.hasCredit);
        assertEquals("N", Constants.retrieveValue(CommonUtilities.HASCREDIT));
        // Without credit, the leading digit of 23.40 is replaced by asterisks and only 3.40 stays
        // readable.
        assertEquals("***3.40", FareEngine.cutoff(23.40));

        // Calling createParm again with a date thirty days ahead must flip the flag back, so the
        // check is redone on every call.
        FareEngine.parmsreadcreditExpires = expiry(30 * 86400000L);
        main.createParm();
        assertTrue(main.hasCredit);
        assertEquals("23.40", FareEngine.cutoff(23.40));
    }

    @Test
    public void noSubscriptionGivesNoCreditUnlessTheDriversCompanyPaysAhead() {
        FareEngine.parmsreadcreditExpires = "";
        main.createParm();
        assertFalse(FareEngine.hasCredit);

        // The company login lives in the LOGINDETAILS preferences. The steps below show that
        // setCredit grants credit only when logindone is true and loginexpiry lies ahead, testing
        // one condition at a time.
        android.content.SharedPreferences login = main.getSharedPreferences("LOGINDETAILS", 0);
        login.edit().putBoolean("logindone", true).commit();
        main.setCredit(false);
        assertFalse("a login without the company's expiry", FareEngine.hasCredit);
        login.edit().putString("loginexpiry", expiry(-1000L)).commit();
        main.setCredit(false);
        assertFalse("the company's expiry has passed", FareEngine.hasCredit);
        login.edit().putString("loginexpiry", expiry(86400000L)).commit();
        main.setCredit(false);
        assertTrue(FareEngine.hasCredit);
        // Logging out removes the credit again, even while the company expiry is still valid.
        login.edit().putBoolean("logindone", false).commit();
        main.setCredit(false);
        assertFalse(FareEngine.hasCredit);
    }

    @Test
    public void theMeterServiceTakesTheCreditThatTheScreenStored() {
        FareEngine.parmsreadcreditExpires = expiry(-1000L);
        main.createParm();
        // The flag is forced to true so that the assertion shows the service's start replaced it
        // with what the screen stored.
        FareEngine.hasCredit = true;
        org.robolectric.android.controller.ServiceController<FareEngine> engine =
                Robolectric.buildService(FareEngine.class).create().startCommand(0, 1);
        assertFalse(FareEngine.hasCredit);
        engine.destroy();
    }

    @Test
    public void theExpiryIsKeptForTheNextStart() {
        String e = expiry(10 * 86400000L);
        FareEngine.parmsreadcreditExpires = e;
        main.createParm();
        // The field is cleared so that any value seen after the new activity starts can only come
        // from what createParm stored.
        FareEngine.parmsreadcreditExpires = null;
        AltaVoActivity again = (AltaVoActivity) Robolectric.buildActivity(AltaVoActivity.class).setup().get();
        assertEquals(e, FareEngine.parmsreadcreditExpires);
        assertTrue(again.hasCredit);
    }
}

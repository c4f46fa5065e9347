package com.fenvevo.merchant.reader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.util.EnvironmentUtil;
import com.fenvevo.standin.IdentityServer;
import com.fenvevo.standin.MerchantServer;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import toothpick.Toothpick;

/**
 * The SDK's SUMUP login and session as Preferences and Login call them, where they fail: no server,
 * no identity scope, an unreadable session store (the jobs themselves: SumUpSettingsTest,
 * ShiftEndTest); and what those tests use to log in through the SDK against its identity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpAPITest {

    /**
     * Package of the fake browser; authorize asserts that AppAuth's browser intent is addressed to
     * it.
     */
    private static final String BROWSER = "org.example.browser";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test gets the browser before a login screen can look for one.
        installBrowser(app);
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the scope the application opened would carry into the next test.
        closeIdentityScope();
    }

    /** Closes the identity scope that the application class opened, as the end of the app does. */
    public static void closeIdentityScope() throws Exception {
        // Toothpick.reset drops every scope. Clearing the static sInstance by reflection then
        // forces a new IdentityModuleInjectionManager to be built before the identity module is
        // used again.
        Toothpick.reset();
        Field instance = IdentityModuleInjectionManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loginWithoutTheServerFailsWithCodeAndMessage() throws Exception {
        // A bare activity plays the caller that starts the login screen for a result, with request
        // code 1.
        Activity preferences = Robolectric.buildActivity(Activity.class).setup().get();
        SumUpAPI.openLoginActivity(preferences, SumUpLogin.builder("key").build(), 1);
        // The login screen is built from exactly the intent the caller started.
        ActivityController<LoginActivity> login =
            Robolectric.buildActivity(LoginActivity.class, shadowOf(preferences).getNextStartedActivityForResult().intent).setup();

        // Nothing listens on the server's port, so the login screen can only finish by failing.
        waitFor(() -> login.get().isFinishing() ? true : null);

        Intent result = shadowOf(login.get()).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login.get()).getResultCode());
        // On failure the screen cancels and reports result code 2 with this message in its extras.
        assertEquals(2, result.getIntExtra("smp-result-code", 0));
        assertEquals("Login failed.", result.getStringExtra("smp-message"));
        assertFalse(SumUpAPI.isLoggedIn());
    }

    @Test
    public void noSessionBeforeTheScopeOpensNorFromAnUnreadableStore() throws Exception {
        // Closing the scope first means isLoggedIn and logout run with no identity module at all;
        // neither may throw.
        closeIdentityScope();

        assertFalse(SumUpAPI.isLoggedIn());
        SumUpAPI.logout();
        assertFalse(SumUpAPI.isLoggedIn());

        // An auth state that cannot be parsed is put in the store before the scope reopens. The
        // new manager reads that store, and the session must still count as logged out.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("authStateJson", "{not json").commit();
        new IdentityModuleInjectionManager(app);
        assertFalse(SumUpAPI.isLoggedIn());
    }

    /**
     * The stand-in on the port of the SDK's setting, trusted by this JVM's HTTPS client (the
     * caller puts the default SSL socket factory back).
     */
    public static IdentityServer startIdentityServer(Context app) throws Exception {
        IdentityServer server = new IdentityServer(Uri.parse(app.getString(R.string.sumup_url_live_auth)).getPort());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingContext().getSocketFactory());
        return server;
    }

    /**
     * The merchant API's stand-in with its gateway on free ports, for the merchant MC123 (Taxi
     * Rapid); the SDK's environment is a custom one with their addresses.
     */
    public static MerchantServer startMerchantServer(IdentityServer identity) throws IOException {
        // Port 0 for both the API and its gateway lets the system pick free ports.
        MerchantServer server = new MerchantServer(0, 0, identity, "MC123", "Taxi Rapid");
        EnvironmentUtil.addCustomEnvironment("standin", server.url(), server.gatewayUrl(), server.url());
        EnvironmentUtil.setSelectedEnvironment("standin");
        return server;
    }

    /**
     * What the user and Android do once the SDK's login screen was started for a result: the
     * login screen asks the browser for the authorization page, the server answers with the
     * redirect, Android hands it to AppAuth's receiver and the login screen gets AppAuth's result.
     * Returns the login screen's result for the caller's onActivityResult.
     */
    public static Intent authorize(ShadowActivity.IntentForResult started) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();

        // the login screen starts AppAuth's authorization once it has the server's configuration
        ShadowActivity.IntentForResult authorization = waitFor(() -> {
            // Peeking first leaves any other started activity queued. Only the authorization
            // intent is taken off with getNext.
            ShadowActivity.IntentForResult next = shadowOf(login.get()).peekNextStartedActivityForResult();
            boolean isAuthorization = next != null && next.intent.getComponent() != null
                && AuthorizationManagementActivity.class.getName().equals(next.intent.getComponent().getClassName());
            // Returning null keeps waitFor pumping the looper until the configuration has arrived.
            return isAuthorization ? shadowOf(login.get()).getNextStartedActivityForResult() : null;
        });
        // Setting up AppAuth's activity makes it start the browser with the authorization URL.
        ActivityController<AuthorizationManagementActivity> management =
            Robolectric.buildActivity(AuthorizationManagementActivity.class, authorization.intent).setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        assertEquals(BROWSER, browser.getPackage());

        // The test acts as the browser: it fetches the authorization URL itself and does not
        // follow the redirect, so the 302 and its Location can be read.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Location holds the redirect URI that a real browser would hand back to the app.
        Uri redirect = Uri.parse(page.getHeaderField("Location"));

        // Creating the receiver is enough, because on creation it starts the next activity
        // carrying the redirect.
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
            new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        // The management activity is paused and stopped as if the browser were in front. It then
        // gets the receiver's intent and resumes, and by then it must have finished.
        management.pause().stop();
        management.newIntent(shadowOf(receiver).getNextStartedActivity()).restart().start().resume();
        assertTrue(management.get().isFinishing());

        // The login screen gets AppAuth's result under the authorization intent, as
        // onActivityResult would deliver it.
        shadowOf(login.get()).receiveResult(authorization.intent,
            shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        // The login screen still completes the login in the background before it finishes with
        // RESULT_OK.
        waitFor(() -> login.get().isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        return shadowOf(login.get()).getResultIntent();
    }

    /** Runs the main looper until the background work of the login hands back what is asked for. */
    public static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // Up to 1000 rounds with 10 ms sleeps, about 10 s plus looper time, before the
        // AssertionError.
        for (int i = 0; i < 1000; i++) {
            // Idling runs every task posted to the main looper, including callbacks that
            // background threads handed back.
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A browser as AppAuth looks for one: a signed package whose activity views http and https. */
    public static void installBrowser(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER;
        info.signatures = new Signature[] {new Signature("0102")};
        pm.installPackage(info);
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        // The activity must exist in the package manager before an intent filter can be attached
        // to it.
        pm.addActivityIfNotPresent(activity);
        // An implicit VIEW intent resolves only to activities with the DEFAULT category. BROWSABLE
        // is what a lookup for browsers asks for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(activity, filter);
    }
}

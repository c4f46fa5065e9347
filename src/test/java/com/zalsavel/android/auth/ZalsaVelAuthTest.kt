/*
 * Robolectric tests of the ZalsaVelAuth SDK's OAuth login, token refresh and logout against a
 * local OAuthServer, which counts the grants it gives out by type. The server field starts a fresh
 * server for each test, and setUp writes its base URL into the SDK's settings before building
 * ZalsaVelAuth, so a test that replaces the server must call setUp again.
 * loginThroughOAuthActivity runs the flow by hand: it fetches the authorization page itself and
 * feeds the redirect back to OAuthActivity as a new intent. The tests then check the tokens, the
 * auth and user-config states, and the server's grant counters.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.server.OAuthServer
import com.zalsavel.android.auth.services.PREFS_SETTINGS
import com.zalsavel.android.auth.services.SETTING_BACKEND_URL
import com.zalsavel.payments.android.CardSdk.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ZalsaVelAuthTest {

    /**
     * A var, so one test can close this server and start another with a different account.
     */
    private var server = OAuthServer().start()
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var auth: ZalsaVelAuth

    @Before
    fun setUp() {
        // The SDK's backend setting points at the stand-in on this machine.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(SETTING_BACKEND_URL, server.baseUrl).commit()
        // The redirect URL given here is the one the server puts in the Location header that the
        // login flow brings back.
        auth = ZalsaVelAuth.builder()
            .setContext(context)
            .setClientId("altavo-test-client")
            .setRedirectUrl("altavo://zalsavel-oauth")
            .build()
    }

    @After
    fun tearDown() {
        server.close()
        // Clears the services that ServiceLocator holds, so none carry over into the next test.
        ServiceLocator.services.clear()
    }

    /**
     * The login as the SDK runs it: login() opens OAuthActivity, which opens the authorization
     * page; the stand-in's authorization step answers with the redirect, which comes back to
     * OAuthActivity as an intent.
     */
    private fun loginThroughOAuthActivity(): Result<AuthData> {
        // A plain activity that hosts the login and starts OAuthActivity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Result<AuthData>? = null
        // login returns before it finishes; the callback stores the result, which is awaited at
        // the end.
        auth.login(host, Color.BLACK, arrayOf(AuthScopes.READ_PAYMENT, AuthScopes.WRITE_PAYMENT)) { result = it }

        var container: Intent? = null
        // Polls until the host has started OAuthActivity, and keeps that intent to build it.
        await("OAuthActivity") { shadowOf(host).nextStartedActivity?.also { container = it } != null }
        val controller = Robolectric.buildActivity(OAuthActivity::class.java, container).setup()
        // OAuthActivity opens the authorization URL with a VIEW intent, in place of a browser.
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)

        val page = URL(browser.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header, which carries the
        // redirect, can be read.
        page.instanceFollowRedirects = false
        assertEquals(302, page.responseCode)
        val redirect = page.getHeaderField("Location")
        page.disconnect()

        // Delivers the redirect the way a browser returning to the app would, as a new VIEW
        // intent.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        // The spinner shows while the code is exchanged for tokens.
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.spinner).visibility)
        await("the login result") { result != null }
        return result!!
    }

    @Test
    fun loginWithOAuthActivityStoresTheTokensAndLoadsTheUserConfig() {
        val result = loginThroughOAuthActivity()

        assertTrue(result.toString(), result is Result.Success)
        val data = (result as Result.Success).data
        assertEquals(server.account.userUuid, data.userConfig.userInfo.userUUID)
        // The login used exactly one authorization_code grant.
        assertEquals(1, server.grants["authorization_code"]?.get())
        assertTrue(auth.isLoggedIn)
        assertEquals(data.tokens.refreshToken, auth.getRefreshTokenOrNull())
        assertEquals(data.tokens.accessToken, auth.getAccessTokenOrNull(AuthScopes.READ_PAYMENT))
        await("the user config state") { auth.userConfigState.value != null }
        assertEquals(server.account.publicName, auth.userConfigState.value?.userInfo?.publicName)
        assertEquals(AuthState.LOGGED_IN, auth.authState.value)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedBeforeUseAndAfterTheServerRefusesIt() {
        // Tokens that expire at once: the first use of the stored one refreshes it.
        server.accessTokenLifetimeSeconds = 0
        val login = (loginThroughOAuthActivity() as Result.Success).data.tokens
        // Kept as a baseline, because with tokens that expire at once the login may already have
        // refreshed.
        val refreshes = server.grants["refresh_token"]?.get() ?: 0

        val renewed = auth.getAccessTokenOrNull()
        assertNotNull(renewed)
        assertNotEquals(login.accessToken, renewed)
        // The stored token had expired, so getting it took one refresh and returned a new access
        // token, while the refresh token stayed the same.
        assertEquals(refreshes + 1, server.grants["refresh_token"]?.get())
        assertEquals(login.refreshToken, auth.getRefreshTokenOrNull())

        // Tokens the client still holds as valid but the server has expired: the API's 401 makes
        // the client refresh and send the call again.
        server.accessTokenLifetimeSeconds = 3600
        // The token from the last refresh was issued with lifetime 0, so this call refreshes again
        // (baseline + 2) and gets a token valid for 3600 s.
        auth.getAccessTokenOrNull()
        server.expireAccessTokens()
        var synced: Result<*>? = null
        auth.syncUserConfig(onResult = { synced = it }, force = true)
        await("the sync") { synced != null }
        assertTrue(synced.toString(), synced is Result.Success)
        // The server's expiry turns the sync's call into a 401, and the third refresh lets the
        // call succeed when sent again.
        assertEquals(refreshes + 3, server.grants["refresh_token"]?.get())
    }

    @Test
    fun aRefreshTokenTheServerNoLongerKnowsEndsTheSession() {
        server.accessTokenLifetimeSeconds = 0
        loginThroughOAuthActivity()
        // With the refresh token unknown to the server, the next token request cannot be renewed.
        server.revokeRefreshTokens()

        assertNull(auth.getAccessTokenOrNull())
        await("the logout") { auth.authState.value == AuthState.LOGGED_OUT }
        assertFalse(auth.isLoggedIn)
    }

    /** An account in a country this build does not name (a market opened since) logs in with no country. */
    @Test
    fun anAccountInACountryThisBuildDoesNotKnowLogsIn() {
        server.close()
        server = OAuthServer(OAuthServer.Account(countryId = "IS")).start()
        // Points the settings and a new ZalsaVelAuth at the replacement server.
        setUp()

        val result = loginThroughOAuthActivity()

        assertTrue(result.toString(), result is Result.Success)
        assertNull((result as Result.Success).data.userConfig.userInfo.countryId)
        assertEquals(server.account.publicName, result.data.userConfig.userInfo.publicName)
    }

    @Test
    fun logoutClearsTheTokensAndTheUserConfig() {
        loginThroughOAuthActivity()
        await("the user config state") { auth.userConfigState.value != null }

        auth.logout()

        assertFalse(auth.isLoggedIn)
        assertNull(auth.getRefreshTokenOrNull())
        assertNull(auth.getAccessTokenOrNull())
        assertNull(auth.userConfigState.value)
        assertEquals(AuthState.LOGGED_OUT, auth.authState.value)
        // After logout the user config can no longer be read, and getUserConfig reports a Failure.
        assertTrue(auth.getUserConfig() is Result.Failure)
    }
}

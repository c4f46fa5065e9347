/*
 * Defines the public auth client contract and the builder that creates it. Callers set a context,
 * client id and redirect URL, plus optional debug flag, locale and HTTP client, then call build(),
 * which checks the three required values and returns a ZalsaVelAuthImpl. The interface covers
 * browser-based login and verify flows, account switching, token and one-time-token retrieval,
 * user config and service URLs. Many operations come as a blocking form returning Result and an
 * Async form that passes the Result to a callback.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.net.HttpClient
import java.util.Locale

interface ZalsaVelAuth {

  /**
   * Each setter returns this same builder through apply, so calls can be chained; the public vars
   * can also be assigned directly.
   */
  class Builder constructor() {

    var context: Context? = null
    var clientId: String? = null
    var redirectUrl: String? = null
    var debug: Boolean = false
    /**
     * Reads the device default locale once, when the builder is created, not when build() runs.
     */
    var appLocale: Locale = Locale.getDefault()
    /**
     * Builds a fresh client with an empty configuration block for each builder unless
     * setHttpClient replaces it.
     */
    var httpClient: HttpClient = com.zalsavel.android.net.httpClient { }

    fun setContext(context: Context) = apply { this.context = context }

    fun setClientId(clientId: String) = apply { this.clientId = clientId }

    fun setRedirectUrl(redirectUrl: String) = apply { this.redirectUrl = redirectUrl }

    fun setDebug(debug: Boolean) = apply { this.debug = debug }

    fun setAppLocale(appLocale: Locale) = apply { this.appLocale = appLocale }

    fun setHttpClient(httpClient: HttpClient) = apply { this.httpClient = httpClient }

    /**
     * requireNotNull throws IllegalArgumentException with the given message, checking context,
     * then clientId, then redirectUrl, so only the first missing one is reported.
     */
    fun build(): ZalsaVelAuth {
      requireNotNull(context) { "context must not be null" }
      requireNotNull(clientId) { "clientId must not be null" }
      requireNotNull(redirectUrl) { "redirectUrl must not be null" }

      // The !! casts follow the checks above, and the arguments go in the constructor's order:
      // context, locale, clientId, redirectUrl, debug, httpClient.
      return ZalsaVelAuthImpl(
        context!!,
        appLocale,
        clientId!!,
        redirectUrl!!,
        debug,
        httpClient
      )
    }
  }

  companion object {
    /**
     * Intent extra keys under which auth data or a failure can be stored.
     */
    const val INTENT_KEY_AUTH_DATA = "com.zalsavel.android.auth.AuthData"
    const val INTENT_KEY_AUTH_FAILURE = "com.zalsavel.android.auth.Failure"

    fun builder() = Builder()
  }

  fun logout()

  /**
   * Callers that need no completion signal can omit onComplete, which defaults to a no-op.
   */
  fun logoutAsync(onComplete: () -> Unit = {})

  val isLoggedIn: Boolean

  @Deprecated(message = "The endpoint this API uses under the hood will be sunset in the near future")
  val isNativeLogin: Boolean

  fun verify(
    activity: Activity,
    toolbarColor: Int,
    scopes: Array<out String>,
    onResult: (Result<AuthData>) -> Unit
  )

  fun login(
    activity: Activity,
    toolbarColor: Int,
    scopes: Array<out String>,
    onResult: (Result<AuthData>) -> Unit
  )

  fun switchAccount(refreshToken: String): Result<AuthData>

  fun switchAccountAsync(
    refreshToken: String,
    onResult: (Result<AuthData>) -> Unit
  )

  fun getOneTimeTokenAsync(onResult: (Result<String>) -> Unit)

  fun getOneTimeToken(): Result<String>

  /**
   * With no arguments, the result is ignored and force is false.
   */
  fun syncUserConfig(
    onResult: (Result<UserConfig>) -> Unit = {},
    force: Boolean = false
  )

  fun getUserConfigAsync(onResult: (Result<UserConfig>) -> Unit)

  fun getUserConfig(): Result<UserConfig>

  val userConfigState: State<UserConfig?>

  val authState: State<AuthState>

  fun refreshAccessToken(): Result<OAuthTokens>

  fun refreshAccessTokenAsync(onComplete: (Result<OAuthTokens>) -> Unit)

  fun getRefreshTokenOrNull(): String?

  fun getRefreshTokenOrNullAsync(onComplete: (String?) -> Unit)

  /**
   * Scopes are a vararg here, while the Async form takes an array.
   */
  fun getAccessTokenOrNull(vararg scopes: String): String?

  fun getAccessTokenOrNullAsync(scopes: Array<out String>, onComplete: (String?) -> Unit)

  fun prepareVerify(activity: Activity, scopes: Array<out String>)

  fun prepareLogin(activity: Activity, scopes: Array<out String>)

  fun getServiceUrlsAsync(
    service: String,
    onComplete: (Result<ServiceUrls>) -> Unit
  )

  fun getServiceUrls(service: String): Result<ServiceUrls>

  @Deprecated(message = "The endpoint this API uses under the hood will be sunset in the near future")
  fun login(username: String, password: String, totp: String?, userUuid: String?, onResult: (Result<AuthData>) -> Unit)

  fun loginWithUsernamePreFilled(
    activity: Activity,
    username: String,
    toolbarColor: Int,
    scopes: Array<out String>,
    onResult: (Result<AuthData>) -> Unit
  )

  fun loginWithParams(
    activity: Activity,
    toolbarColor: Int,
    scopes: Array<out String>,
    queryParams: Map<String, String>,
    onResult:  (Result<AuthData>) -> Unit
  )

  fun loginWithUsernamePreFilledAndWithParams(
    activity: Activity,
    username: String,
    toolbarColor: Int,
    scopes: Array<out String>,
    queryParams: Map<String, String>,
    onResult: (Result<AuthData>) -> Unit
  )

  fun getClientInfo(): ClientInfo

  /**
   * Returns false unless an implementation overrides it.
   */
  fun isLoggedInAs(): Boolean = false
}

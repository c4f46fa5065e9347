/*
 * Builds OAuth authorization URIs for a login flow and a verify flow, and decodes the state value
 * carried back on the callback. Each getter first reuses a stored URI for that flow when its
 * client id and redirect URI still match the client data provider. Otherwise it builds a fresh one
 * from the current OAuth2 service URL, a random code verifier with its SHA-256 challenge, device
 * extras and a Base64 JSON state naming the flow, target activity and scopes, then saves it in the
 * URI repository. Errors come back as Failure rather than being thrown.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.os.Build
import com.zalsavel.android.auth.Result.Failure
import com.zalsavel.android.auth.Result.Success
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.repository.AuthUriRepository
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.json.JsonSerializer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.text.Charsets

internal class AuthUriManagerImpl(
    private val baseUriRepository: BaseUriRepository,
    private val authUriRepository: AuthUriRepository,
    private val clientDataProvider: ClientDataProvider,
    private val userConfigRepository: UserConfigRepository,
    private val jsonSerializer: JsonSerializer = JsonSerializer.defaultInstance.create()
) : AuthUriManager {

    /**
     * Reverses the state encoding used below: Base64 decode, then JSON into AuthUri.State;
     * malformed Base64 or JSON becomes a Failure holding the exception.
     */
    override fun decodeState(state: String): Result<AuthUri.State> {
        return try {
            val jsonDeserializer = JsonDeserializer.defaultInstance.create()
            Success(jsonDeserializer.fromJson(state.fromBase64(), AuthUri.State::class))
        } catch (e: Exception) {
            Failure(throwable = e)
        }
    }

    override fun getVerifyUri(location: KClass<out Activity>, scopes: Array<String>): Result<AuthUri> {
        // A stored Verify URI is returned unchanged when it still targets the current client id
        // and callback URL, so this call's location and scopes don't alter it; a mismatch falls
        // through and the new URI replaces it on save.
        authUriRepository.getAuthUri(AuthUri.Verify::class)?.let {
            if (it.clientId == clientDataProvider.clientId &&
                it.redirectUri == clientDataProvider.oAuthCallbackUrl
            ) {
                return it.asResult()
            }
        }

        // Both lookups run before either result is checked; when both fail, the user config
        // Failure is the one returned.
        val userConfigResult = userConfigRepository.getUserConfig()
        val baseUriResult = baseUriRepository.getOAuth2ServiceUrls()

        return try {
            if (userConfigResult is Success && baseUriResult is Success) {
                // The cast assumes the repository hands back UserConfigImpl; any other type throws
                // ClassCastException, which the catch turns into Failure.
                val userConfig = userConfigResult.data as UserConfigImpl
                val baseUri = baseUriResult.data

                // A missing email address becomes an empty username rather than null.
                val username = userConfig.userInfo.emailAddress.orEmpty()
                val codeVerifier = getRandomString()
                val uri = AuthUri.Verify(
                    baseUri = baseUri.current.url,
                    clientId = clientDataProvider.clientId,
                    state = jsonSerializer.toJson(AuthUri.State(AuthUri.Verify::class, location, scopes)).toBase64(),
                    redirectUri = clientDataProvider.oAuthCallbackUrl,
                    codeChallenge = getCodeChallenge(codeVerifier),
                    codeVerifier = codeVerifier,
                    scopes = scopes,
                    extras = getUriExtras(userConfig.userInfo.terminalLocale),
                    username = username
                )
                // Saving keeps the verifier with its challenge and lets the next call with
                // matching client values reuse this URI.
                authUriRepository.saveAuthUri(uri)
                Success(uri)
            } else if (userConfigResult is Failure) {
                userConfigResult
            } else if (baseUriResult is Failure) {
                baseUriResult
            } else {
                Failure()
            }
        } catch (e: Exception) {
            Failure(throwable = e)
        }
    }

    override fun getLoginUri(
        location: KClass<out Activity>,
        scopes: Array<String>,
        username: String?,
        queryParams: Map<String, String>
    ): Result<AuthUri> {
        authUriRepository.getAuthUri(AuthUri.Login::class)?.let {
            if (it.clientId == clientDataProvider.clientId &&
                it.redirectUri == clientDataProvider.oAuthCallbackUrl
            ) {
                // The stored login's state, verifier, challenge, base URI and extras are kept, but
                // query params, scopes and username come from this call; this rebuilt URI is not
                // saved.
                return AuthUri.Login(
                    baseUri = it.baseUri,
                    clientId = it.clientId,
                    state = it.state,
                    redirectUri = it.redirectUri,
                    codeVerifier = it.codeVerifier,
                    codeChallenge = it.codeChallenge,
                    extras = it.extras,
                    queryParams = queryParams,
                    scopes = scopes,
                    username = username
                ).asResult()
            }
        }
        val baseUriResult = baseUriRepository.getOAuth2ServiceUrls()
        return try {
            // Only the service URL is needed here; a Failure from it is returned as is.
            when (baseUriResult) {
                is Success -> {
                    val baseUrl = baseUriResult.data.current
                    val codeVerifier = getRandomString()
                    val uri = AuthUri.Login(
                        baseUri = baseUrl.url,
                        clientId = clientDataProvider.clientId,
                        queryParams = queryParams,
                        state = jsonSerializer.toJson(AuthUri.State(AuthUri.Login::class, location, scopes)).toBase64(),
                        redirectUri = clientDataProvider.oAuthCallbackUrl,
                        codeVerifier = codeVerifier,
                        codeChallenge = getCodeChallenge(codeVerifier),
                        extras = getUriExtras(Locale.getDefault()),
                        scopes = scopes,
                        username = username
                    )
                    authUriRepository.saveAuthUri(uri)
                    Success(uri)
                }
                is Failure -> baseUriResult
            }
        } catch (e: Exception) {
            Failure(throwable = e)
        }
    }

    override fun deleteLoginUri() {
        authUriRepository.deleteAuthUri(AuthUri.Login::class)
    }

    override fun deleteVerifyUri() {
        authUriRepository.deleteAuthUri(AuthUri.Verify::class)
    }

    override fun clear() {
        deleteLoginUri()
        deleteVerifyUri()
    }

    /**
     * For Locale("en", "US") the locale extra is "en-US"; a locale without a country gives "en-".
     */
    private fun getUriExtras(locale: Locale): Map<String, String> = mapOf(
        "locale" to "${locale.language}-${locale.country}",
        "app_version" to clientDataProvider.appVersion,
        "os" to "android",
        "os_version" to "${Build.VERSION.SDK_INT}",
        "udid" to clientDataProvider.getClientInfo().uniqueDeviceId
    )

    /**
     * 32 bytes from SecureRandom, Base64-encoded, form the code verifier.
     */
    private fun getRandomString(): String {
        val sr = SecureRandom()
        val code = ByteArray(32)
        sr.nextBytes(code)
        return code.toBase64()
    }

    /**
     * Returns the Base64 of the SHA-256 digest (32 bytes) of the verifier's ASCII bytes; a
     * NoSuchAlgorithmException reaches the callers' catch blocks as Failure.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun getCodeChallenge(verifier: String): String {
        val bytes = verifier.toByteArray(Charsets.US_ASCII)
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        val digest = messageDigest.digest()
        return digest.toBase64()
    }
}

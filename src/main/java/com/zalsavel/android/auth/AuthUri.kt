/*
 * Models an OAuth authorization-code request with PKCE and turns it into the browser URI for the
 * authorize endpoint. The sealed base class holds the shared request fields and appends the
 * standard query parameters plus extras. Login and Verify differ in the prompt they pass up and in
 * how they add a username. Each subclass round-trips through a Parcel by calling the base
 * writeToParcel first and then writing its own fields, and its Parcel constructor must read them
 * back in that same order. State is a plain holder pairing a request type with an Activity class
 * and scopes.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.net.HttpUrl

import kotlin.reflect.KClass

sealed class AuthUri(
    val baseUri: String,
    val clientId: String,
    val scopes: Array<String>,
    val state: String,
    val redirectUri: String,
    val codeVerifier: String,
    val codeChallenge: String,
    val extras: Map<String, String>,
    val prompt: String
) : Parcelable {
    /**
     * Scopes are space-separated; for example, [READ:PAYMENT, WRITE:PAYMENT] gives "READ:PAYMENT
     * WRITE:PAYMENT", and an empty array gives an empty string.
     */
    private val scopesString: String
        get() = scopes.joinToString(" ")

    /**
     * Subclasses override this to add username and call super first, so the shared parameters come
     * first in the query. The authorize path is added through HttpUrl, and the result is reparsed
     * as an Android Uri so that parameters are appended and percent-encoded in call order.
     * code_challenge_method is fixed to S256, so codeChallenge must be the S256 transform of
     * codeVerifier; codeVerifier itself never appears in the URI.
     */
    protected open fun browserUriBuilder(): Uri.Builder {
        val builder = Uri.parse(
            HttpUrl.parse(baseUri)
                .newBuilder()
                .pathSegments("authorize")
                .build()
                .url
        ).buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("state", state)
            .appendQueryParameter("scope", scopesString)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("prompt", prompt)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("response_type", "code")
        // A default app parameter is added only when extras has none, so the URI carries exactly
        // one app entry either way.
        if (!extras.containsKey("app")) {
            builder.appendQueryParameter("app", "izgo")
        }
        // appendQueryParameter adds rather than replaces, so an extra whose key matches a fixed
        // parameter such as state produces a second entry.
        for (extra in extras) {
            builder.appendQueryParameter(extra.key, extra.value)
        }

        return builder
    }

    /**
     * The field order here is the wire format: subclass Parcel constructors read baseUri,
     * clientId, scopes, state, redirectUri, codeVerifier, codeChallenge and then extras in exactly
     * this sequence. prompt is not written, because each subclass passes its fixed value again on
     * read.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(baseUri)
        dest?.writeString(clientId)
        dest?.writeStringArray(scopes)
        dest?.writeString(state)
        dest?.writeString(redirectUri)
        dest?.writeString(codeVerifier)
        dest?.writeString(codeChallenge)
        dest?.writeMap(extras)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Built fresh on each access from browserUriBuilder, so it includes the subclass overrides.
     */
    val browserUri: Uri
        get() = browserUriBuilder().build()

    /**
     * Login merges queryParams into extras with map plus, so on a shared key the queryParams value
     * wins; for example, extras {app=a} with queryParams {app=b} sends app=b. username is
     * optional.
     */
    class Login(
        @ParameterName("baseUrl") baseUri: String,
        @ParameterName("clientId") clientId: String,
        @ParameterName("scopes") scopes: Array<String>,
        @ParameterName("state") state: String,
        @ParameterName("redirectUri") redirectUri: String,
        @ParameterName("codeVerifier") codeVerifier: String,
        @ParameterName("codeChallenge") codeChallenge: String,
        @ParameterName("extras") extras: Map<String, String>,
        @ParameterName("queryParams") val queryParams: Map<String, String> = mapOf(),
        @ParameterName("username") val username: String?
    ) : AuthUri(
        baseUri = baseUri,
        clientId = clientId,
        scopes = scopes,
        state = state,
        redirectUri = redirectUri,
        codeVerifier = codeVerifier,
        codeChallenge = codeChallenge,
        extras = extras + queryParams,
        prompt = PROMPT_LOGIN
    ) {
        // Reads the fields in writeToParcel order, and requireNotNull throws
        // IllegalArgumentException for a missing required string. The extras read back already
        // contain the merged queryParams, so merging them again with the stored queryParams yields
        // the same map.
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            baseUri = requireNotNull(parcel.readString()),
            clientId = requireNotNull(parcel.readString()),
            scopes = requireNotNull(parcel.createStringArray()),
            state = requireNotNull(parcel.readString()),
            redirectUri = requireNotNull(parcel.readString()),
            codeVerifier = requireNotNull(parcel.readString()),
            codeChallenge = requireNotNull(parcel.readString()),
            extras = parcel.readHashMap(ClassLoader.getSystemClassLoader()) as? Map<String, String>
                ?: mapOf(),
            queryParams = parcel.readHashMap(ClassLoader.getSystemClassLoader()) as? Map<String, String>
                ?: mapOf(),
            username = parcel.readString()
        )

        // Adds username only when it is present, after all the shared parameters.
        override fun browserUriBuilder(): Uri.Builder {
            val builder = super.browserUriBuilder()
            username?.let {
                builder.appendQueryParameter("username", username)
            }
            return builder
        }

        // Appends queryParams and then username after the base fields, matching the read order of
        // the Parcel constructor.
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.writeMap(queryParams)
            dest?.writeString(username)
        }

        // Creator that the Android framework uses to rebuild Login instances from a Parcel.
        companion object CREATOR : Parcelable.Creator<Login> {
            override fun createFromParcel(parcel: Parcel): Login {
                return Login(parcel)
            }

            override fun newArray(size: Int): Array<Login?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Verify requires a username and always adds it to the URI; extras pass through unchanged, and
     * there are no queryParams.
     */
    class Verify(
        @ParameterName("baseUrl") baseUri: String,
        @ParameterName("clientId") clientId: String,
        @ParameterName("scopes") scopes: Array<String>,
        @ParameterName("state") state: String,
        @ParameterName("redirectUri") redirectUri: String,
        @ParameterName("codeVerifier") codeVerifier: String,
        @ParameterName("codeChallenge") codeChallenge: String,
        @ParameterName("extras") extras: Map<String, String>,
        @ParameterName("username") val username: String
    ) : AuthUri(
        baseUri = baseUri,
        clientId = clientId,
        scopes = scopes,
        state = state,
        redirectUri = redirectUri,
        codeVerifier = codeVerifier,
        codeChallenge = codeChallenge,
        extras = extras,
        prompt = PROMPT_VERIFY
    ) {
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            baseUri = requireNotNull(parcel.readString()),
            clientId = requireNotNull(parcel.readString()),
            scopes = requireNotNull(parcel.createStringArray()),
            state = requireNotNull(parcel.readString()),
            redirectUri = requireNotNull(parcel.readString()),
            codeVerifier = requireNotNull(parcel.readString()),
            codeChallenge = requireNotNull(parcel.readString()),
            extras = parcel.readHashMap(ClassLoader.getSystemClassLoader()) as? Map<String, String>
                ?: mapOf(),
            username = requireNotNull(parcel.readString())
        )

        override fun browserUriBuilder(): Uri.Builder {
            return super.browserUriBuilder().appendQueryParameter("username", username)
        }

        /**
         * Writes username last, which is where the Parcel constructor reads it.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.writeString(username)
        }

        /**
         * Creator that the Android framework uses to rebuild Verify instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Verify> {
            override fun createFromParcel(parcel: Parcel): Verify {
                return Verify(parcel)
            }

            override fun newArray(size: Int): Array<Verify?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Plain holder pairing an AuthUri subclass and the Activity class given as location with its
     * scopes; AuthUriManager.decodeState produces it from a state string.
     */
    class State(
        @ParameterName("type") val type: KClass<out AuthUri>,
        @ParameterName("location") val location: KClass<out Activity>,
        @ParameterName("scopes") val scopes: Array<String>
    )

    /**
     * Values sent in the prompt query parameter: Login uses login, and Verify uses verify.
     */
    companion object {
        private const val PROMPT_LOGIN = "login"
        private const val PROMPT_VERIFY = "verify"
    }
}

/*
 * Turns AppAuth's callback-based discovery fetch into a suspend function: fetchConfiguration
 * parses the URL, starts AuthorizationServiceConfiguration.fetchFromIssuer and suspends until its
 * callback resumes the coroutine.
 */
package com.fenvevo.identity.auth.data.network

import android.net.Uri
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import javax.inject.Inject

open class ConfigurationClient @Inject constructor() {
    internal open suspend fun fetchConfiguration(authServiceUrl: String): AuthorizationServiceConfiguration =
        suspendCoroutine { continuation ->
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(authServiceUrl),
            object : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
                override fun onFetchConfigurationCompleted(
                    configuration: AuthorizationServiceConfiguration?,
                    exception: AuthorizationException?
                ) {
                    // A non-null configuration wins; otherwise the coroutine fails with the
                    // AuthorizationException, or with a generic Throwable when both are null. The
                    // continuation must be resumed only once, since a second resume throws.
                    configuration?.let(continuation::resume)
                        ?: continuation.resumeWithException(exception
                            ?: Throwable("Could not get authorization configuration"))
                }

            })
    }

}

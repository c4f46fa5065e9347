/*
 * Helpers shared by the auth services. backendUrl reads the backend URL from the settings
 * preferences on every call and falls back to the API entry of the built-in table when none is
 * set; it throws if that table has no API entry. The file also turns the backend's URL lists into
 * ServiceUrls, builds JSON bodies, and provides call, which turns a request into a Result.
 */
@file:JvmName("ServicesKt")

package com.zalsavel.android.auth.services

import android.content.Context
import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.createUrlFallback
import com.zalsavel.android.auth.toException
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.json.JsonSerializer
import com.zalsavel.android.net.ContentType
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.HttpUrl
import com.zalsavel.android.net.Request
import com.zalsavel.android.net.RequestBody
import com.zalsavel.android.net.Response
import java.io.ByteArrayInputStream

/** The preferences that hold the SDK's settings. */
const val PREFS_SETTINGS = "com.zalsavel.android.auth.Settings"

/** Setting: the backend that tells the base and service URLs. */
const val SETTING_BACKEND_URL = "BACKEND_URL"

/**
 * The backend URL from the settings; without one, the API host of the built-in table.
 */
internal fun backendUrl(context: Context, debug: Boolean): HttpUrl =
    context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getString(SETTING_BACKEND_URL, null)
        ?.let { HttpUrl.parse(it) }
        ?: requireNotNull(createUrlFallback(debug)["API"]).current

/** A list of URLs per service name, as the backend sends it. */
internal class ServiceUrlsDto(@ParameterName(name = "services") val services: Map<String, List<String>>?) {
    /**
     * A null map gives no services, and services with empty lists are dropped before
     * ServiceUrls.create is called, so {A:[u1], B:[]} yields only A.
     */
    fun toServiceUrls(): Map<String, ServiceUrls> =
        services.orEmpty().filterValues { it.isNotEmpty() }.mapValues { (_, urls) -> ServiceUrls.create(urls.map(HttpUrl::parse)) }
}

/**
 * Kotlin's toByteArray() encodes as UTF-8 by default, which matches the declared content type.
 */
internal fun jsonBody(value: Any): RequestBody =
    RequestBody.from(ByteArrayInputStream(JsonSerializer.serialize(value).toByteArray()), ContentType.APPLICATION_JSON_UTF_8)

/**
 * Sends the request and reads a successful body as [T]; an exception, or an answer that is not
 * successful, is a failure.
 */
internal inline fun <reified T : Any> HttpClient.call(request: Request): Result<T> = try {
    // reified lets T::class reach the deserializer, so each caller only has to name the type.
    val response: Response<T> = execute(request) { JsonDeserializer.fromJson(it, T::class) }
    if (response.isSuccessful) response.body.asResult() else response.toException().asResult()
} catch (e: Exception) {
    // Catches Exception, so any exception thrown while sending the request or parsing the response
    // becomes a failed Result.
    e.asResult()
}

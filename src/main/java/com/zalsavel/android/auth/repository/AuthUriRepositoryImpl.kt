/*
 * Persists each AuthUri as a JSON string in a private SharedPreferences file, with one entry per
 * concrete class. Saving serializes the value under a key derived from its class, so a second save
 * of the same subtype overwrites the first. Reading looks up the same key and deserializes the
 * JSON back into the requested type. Deleting removes that key.
 */
package com.zalsavel.android.auth.repository

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.auth.AuthUri
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.json.JsonSerializer
import kotlin.reflect.KClass

class AuthUriRepositoryImpl(
    context: Context,
    private val jsonSerializer: JsonSerializer = JsonSerializer.default(),
    private val jsonDeserializer: JsonDeserializer = JsonDeserializer.default(),
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_AUTH_URI, Context.MODE_PRIVATE)
) : AuthUriRepository {

    companion object {
        private const val PREFS_AUTH_URI = "PREFS_AUTH_URI"
        private const val AUTH_URI = "AUTH_URI"
    }

    /**
     * For example, a class with canonical name a.b.Token maps to the key AUTH_URI_a.b.Token.
     */
    private fun getPrefKeyForType(type: KClass<out AuthUri>) =
        "${AUTH_URI}_${type.java.canonicalName}"

    override fun getAuthUri(type: KClass<out AuthUri>): AuthUri? {
        val key = getPrefKeyForType(type)
        return prefs.getString(key, null)
            ?.let { jsonDeserializer.deserialize(it, type) }
    }

    @Throws(IllegalAccessException::class)
    override fun saveAuthUri(authUri: AuthUri) {
        // The key comes from the runtime class, so getAuthUri finds this entry only when it is
        // given that exact class, not a supertype.
        val key = getPrefKeyForType(authUri::class)
        val value = jsonSerializer.serialize(authUri)
        // commit writes synchronously, so the entry is stored before this method returns.
        prefs.edit().putString(key, value).commit()
    }

    override fun deleteAuthUri(type: KClass<out AuthUri>) {
        val key = getPrefKeyForType(type)
        prefs.edit().remove(key).commit()
    }

}

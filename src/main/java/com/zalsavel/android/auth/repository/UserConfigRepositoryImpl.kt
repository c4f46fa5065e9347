/*
 * Keeps the user configuration in three layers and consults them in order: an in-memory field, a
 * JSON entry in private SharedPreferences, then the remote API. Building an instance first copies
 * any entry from the legacy preferences file into the current one. getUserConfig and
 * syncUserConfig keep each successful result in the field. Each service fetch that returns a
 * payload writes the DTO to preferences before mapping it to the model. Syncing compares revisit
 * hashes with the stored config to decide whether to fetch again, and deletion clears both the
 * field and the stored entry.
 */
package com.zalsavel.android.auth.repository

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.auth.ClientDataProvider
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.dto.RevisitDto
import com.zalsavel.android.auth.dto.UserConfigDto
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.model.mapper.UserConfigMapper
import com.zalsavel.android.auth.services.ApiService
import com.zalsavel.android.auth.toException
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.json.JsonSerializer

internal class UserConfigRepositoryImpl(
    context: Context,
    private val clientDataProvider: ClientDataProvider,
    private val apiService: ApiService,
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_USER_CONFIG, Context.MODE_PRIVATE),
    private val legacyPreferences: SharedPreferences = context.getSharedPreferences(LEGACY_PREFS_USER_CONFIG, Context.MODE_PRIVATE),
    private val userConfigMapper: UserConfigMapper = UserConfigMapper(),
    private val jsonDeserializer: JsonDeserializer = JsonDeserializer.Default
) : UserConfigRepository {

    /**
     * Holds the last config that was set or successfully loaded. It is null until then and after
     * deleteUserConfig. getCachedUserConfig reads it but never fills it.
     */
    private var cache: UserConfigImpl? = null

    /**
     * Runs on every construction and does nothing once the legacy entry is gone.
     */
    init {
        migrate()
    }

    @Throws(IllegalAccessException::class)
    private fun saveUserConfig(userConfig: UserConfigDto) {
        // Uses commit, so the write finishes before the method returns and before loadFromService
        // maps the config.
        preferences.edit().putString(PREF_KEY_USER_CONFIG, JsonSerializer.serialize(userConfig)).commit()
    }

    private fun migrate() {
        with(legacyPreferences) {
            // Moves the legacy JSON under the same key and overwrites any current entry. Both
            // edits use apply, so the new value is visible in memory at once, even before it is
            // persisted.
            getString(PREF_KEY_USER_CONFIG, null)?.apply {
                edit().remove(PREF_KEY_USER_CONFIG).apply()
                preferences.edit().putString(PREF_KEY_USER_CONFIG, this).apply()
            }
        }
    }

    private fun loadFromPrefs(): UserConfigImpl? {
        return preferences
            .getString(PREF_KEY_USER_CONFIG, null)
            ?.let {
                // Returns null when the key is absent, which callers treat as no stored config.
                userConfigMapper.map(jsonDeserializer.deserialize(it, UserConfigDto::class))
            }
    }

    /**
     * A response whose body has no payload becomes a failure built from that response; only a
     * present payload is saved and mapped.
     */
    private fun loadFromService(): Result<UserConfigImpl> =
        apiService.getConfigData(clientDataProvider.getClientInfo())
            .flatMap { response ->
                response.body?.payload
                    ?.let { config ->
                        saveUserConfig(config)
                        userConfigMapper.map(config).asResult()
                    } ?: response.toException().asResult()
            }

    private fun shouldRefresh(userConfig: UserConfigImpl, revisitResponsePayload: RevisitDto?): Boolean {
        // Refreshes only when the revisit reports both hashes and either differs from the stored
        // one. For example, a payload of user "a" and transaction "b" against a stored "a" and "c"
        // gives true. A null payload or a missing hash gives false.
        return (revisitResponsePayload?.transactionConfigHash)?.let {
            revisitResponsePayload.userInfoHash != null &&
                    (revisitResponsePayload.userInfoHash != userConfig.userInfoHash ||
                            revisitResponsePayload.transactionConfigHash != userConfig.transactionConfigHash)
        } ?: false
    }

    override fun getUserConfig(): Result<UserConfigImpl> {
        // Tries the cache, then preferences, then the network. The value that succeeds is cached,
        // so later calls skip the slower lookups.
        return (cache?.asResult()
            ?: loadFromPrefs()?.asResult()
            ?: loadFromService())
            .onSuccess { config -> cache = config }
    }

    @Throws(IllegalAccessException::class)
    override fun setUserConfig(userConfig: UserConfigImpl) {
        // Saves through the inverse mapping first, so the cache is updated only after the stored
        // entry is written.
        saveUserConfig(userConfigMapper.inverseMap(userConfig))
        cache = userConfig
    }

    override fun getCachedUserConfig(): UserConfigImpl? {
        return cache ?: loadFromPrefs()
    }

    override fun syncUserConfig(force: Boolean): Result<UserConfigImpl> {
        // Starts from the stored entry, not the cache. With no stored entry, the result is an
        // IllegalStateException failure and no request is made.
        return loadFromPrefs()
            ?.let { userConfig ->
                if (force) loadFromService()
                else
                    apiService.revisit(clientDataProvider.getClientInfo()).flatMap { response ->
                        if (shouldRefresh(userConfig, response.body?.payload)) loadFromService()
                        else userConfig.asResult()
                    }
            }?.onSuccess { config: UserConfigImpl ->
                cache = config
            } ?: IllegalStateException("User is not logged in").asResult()
    }

    override fun deleteUserConfig() {
        // Clears memory, then removes the stored entry synchronously; the legacy file is left
        // untouched.
        cache = null
        preferences.edit().remove(PREF_KEY_USER_CONFIG).commit()
    }

    companion object {
        /**
         * Both preference files use the same key, which the migration relies on.
         */
        private const val PREF_KEY_USER_CONFIG = "CONFIG_PAYLOAD"
        private const val LEGACY_PREFS_USER_CONFIG = "profileData.prefs"
        private const val PREFS_USER_CONFIG = "com.zalsavel.android.auth.UserConfig"
    }
}

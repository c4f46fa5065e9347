/*
 * Keeps the payment configuration for the current user in step with the user's profile and network
 * connectivity, loading it from a local cache file or from the backend. Profile and network
 * observers turn each change into an Action, which is posted to the events loop. There the reducer
 * for the current state's type computes the next state. Each transition is then handed to mutate,
 * which performs the side effects: starting a load, scheduling a retry and saving the cache.
 * ResponseCallback tags each backend result with the user it was requested for, so the reducers
 * can drop results that belong to an older user.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.android.commons.util.SystemTime
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.toPaymentMethodConfiguration
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Currency
import java.util.concurrent.TimeUnit

/**
 * Only the network observer is registered on loop; the profile is only observed and never stored.
 * The loop defaults to the shared background loop, and all state changes happen on it.
 */
internal class PaymentConfigurationManagerImpl(private val appInfo: AppInfo,
                                               private val platformInfo: PlatformInfo,
                                               private val time: SystemTime,
                                               private val cacheFile: File,
                                               private val network: Network,
                                               profile: com.zalsavel.android.commons.state.State<UserConfig?>,
                                               private val parser: PaymentConfigurationResponseParser,
                                               private val loop: EventsLoop = EventsLoop.background) : PaymentConfigurationManager {
    /**
     * The state starts as Offline. Every update passes the old and new state to mutate, so
     * reducers stay free of side effects and all I/O and scheduling is triggered from mutate.
     */
    override val state = MutableState.create<PaymentConfigurationManager.State>(PaymentConfigurationManager.State.Offline) { oldState, newState ->
        mutate(oldState, newState)
    }

    // The configuration last written to or read from the cache file, so that it is not saved again.
    private var cachedConfiguration: PaymentConfiguration? = null

    /**
     * A null profile means the user logged out; any other value is sent as an update. The reducers
     * decide whether the update really changed anything.
     */
    private val profileObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            if (state == null) {
                action(Action.UserLogout)
            }
            else {
                action(Action.UserUpdate(state))
            }
        }
    }

    /**
     * Network states other than Connected and Disconnected post no action, so they leave the state
     * machine untouched.
     */
    private val networkObserver = object : StateObserver<Network.State> {
        override fun onNext(state: Network.State) {
            if (state is Network.State.Disconnected) {
                action(Action.IsOffline)
            }
            else if (state is Network.State.Connected) {
                action(Action.IsOnline)
            }
        }
    }

    /**
     * The observers may deliver their current values right away. Each value only posts an action,
     * so it is reduced after construction on the loop. The profile is heard on the thread that
     * changes it, so a login's UserUpdate is queued at once, not behind the loop's other work while
     * the Authentication that the same login grants lets a transaction read the old NoConfiguration.
     */
    init {
        network.state.addObserver(networkObserver, loop)
        profile.addObserver(profileObserver)
    }

    /**
     * Every input goes through here, including results from the network callback and from the
     * retry timer. Reductions therefore run one at a time on loop and always see the latest state,
     * never a state captured when the action was created.
     */
    private fun action(action: Action) {
        loop.post {
            state.update {
                val newState = reduce(it, action)
                Log.paymentConfiguration.d("State: $it -> $newState. Action: $action")
                newState
            }
        }
    }

    /**
     * Dispatches on the concrete state type to the matching private overload. The when is
     * exhaustive, so adding a State subtype forces a new reducer.
     */
    internal fun reduce(current: PaymentConfigurationManager.State, action: Action): PaymentConfigurationManager.State {
        return when (current) {
            is PaymentConfigurationManager.State.Offline -> reduce(current, action)
            is PaymentConfigurationManager.State.WaitingForRetry -> reduce(current, action)
            is PaymentConfigurationManager.State.NoConfiguration -> reduce(current, action)
            is PaymentConfigurationManager.State.WaitingForNetwork -> reduce(current, action)
            is PaymentConfigurationManager.State.Loading -> reduce(current, action)
            is PaymentConfigurationManager.State.HasConfiguration -> reduce(current, action)
        }
    }

    /**
     * Entering Loading from another state always starts a request. Going from Loading to Loading
     * starts one only if the UUID or info hash changed. For example, a Loading(A) followed by a
     * Loading(B) for a different UUID issues a new request, while a repeated Loading(A) does not.
     */
    internal fun mutate(oldState: PaymentConfigurationManager.State, newState: PaymentConfigurationManager.State) {
        when (newState) {
            is PaymentConfigurationManager.State.Loading ->
                if (oldState is PaymentConfigurationManager.State.Loading) {
                    if (oldState.user.userInfo.userUUID != newState.user.userInfo.userUUID || oldState.user.userInfoHash != newState.user.userInfoHash) {
                        loadPaymentConfig(newState.user)
                    }
                }
                else {
                    loadPaymentConfig(newState.user)
                }
            else -> Unit
        }
        // The retry timer is scheduled only when WaitingForRetry is first entered, so repeated
        // WaitingForRetry states do not stack timers. When it fires, it posts a Retry that carries
        // the user from that state.
        when (newState) {
            is PaymentConfigurationManager.State.WaitingForRetry -> if (oldState !is PaymentConfigurationManager.State.WaitingForRetry) {
                loop.schedule(REQUEST_RETRY_TAG, REQUEST_RETRY_INTERVAL_SEC, TimeUnit.SECONDS) {
                    action(Action.Retry(newState.user))
                }
            }
            else -> Unit
        }

        // A HasConfiguration state rewrites the cache only when its configuration was neither saved
        // already nor just restored from the cache.
        when (newState) {
            is PaymentConfigurationManager.State.HasConfiguration -> if (newState.configuration !== cachedConfiguration) {
                cachedConfiguration = newState.configuration
                saveCache(newState.user, newState.configuration)
            }
            else -> Unit
        }
    }

    /**
     * While Offline, no user is known yet. Going online leads to NoConfiguration, and a user who
     * arrives is parked in WaitingForNetwork until connectivity returns.
     */
    private fun reduce(current: PaymentConfigurationManager.State.Offline, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> PaymentConfigurationManager.State.NoConfiguration
            is Action.IsOffline -> current
            is Action.Retry -> current
            is Action.UserLogout -> current
            is Action.UserUpdate -> PaymentConfigurationManager.State.WaitingForNetwork(action.user)
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    /**
     * Online with no user. A user update is the only action that starts a load, and going offline
     * falls back to Offline.
     */
    private fun reduce(current: PaymentConfigurationManager.State.NoConfiguration, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> current
            is Action.IsOffline -> PaymentConfigurationManager.State.Offline
            is Action.Retry -> current
            is Action.UserLogout -> current
            is Action.UserUpdate -> PaymentConfigurationManager.State.Loading(action.user)
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    /**
     * A Retry counts only if its UUID matches the waiting user; the info hash is not compared
     * here. Connectivity returning or a user update starts loading at once, without waiting for
     * the timer.
     */
    private fun reduce(current: PaymentConfigurationManager.State.WaitingForRetry, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> PaymentConfigurationManager.State.Loading(current.user)
            is Action.IsOffline -> PaymentConfigurationManager.State.WaitingForNetwork(current.user)
            is Action.Retry -> if (action.user.userInfo.userUUID == current.user.userInfo.userUUID) PaymentConfigurationManager.State.Loading(current.user) else current
            is Action.UserUpdate -> PaymentConfigurationManager.State.Loading(action.user)
            is Action.UserLogout -> PaymentConfigurationManager.State.NoConfiguration
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    /**
     * A logout here drops the user and returns to Offline, because the network is still down. A
     * repeated update with the same UUID and hash keeps the current state, so the user object in
     * it is not replaced.
     */
    private fun reduce(current: PaymentConfigurationManager.State.WaitingForNetwork, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> PaymentConfigurationManager.State.Loading(current.user)
            is Action.IsOffline -> current
            is Action.Retry -> current
            is Action.UserLogout -> PaymentConfigurationManager.State.Offline
            is Action.UserUpdate -> if (isUserDataChanged(current.user, action.user)) PaymentConfigurationManager.State.WaitingForNetwork(action.user) else current
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    /**
     * A failure is matched by identity. When an update carries the same data, the state stays
     * current and keeps the original user object, so a failure of that request still counts. When
     * the data changes, a new Loading is created with the new user, and a late failure from the
     * old request is ignored. Data is matched by UUID and hash; data for an outdated user is
     * dropped, and a match produces an online HasConfiguration.
     */
    private fun reduce(current: PaymentConfigurationManager.State.Loading, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> current
            is Action.IsOffline -> PaymentConfigurationManager.State.WaitingForNetwork(current.user)
            is Action.Retry -> current
            is Action.UserLogout -> PaymentConfigurationManager.State.NoConfiguration
            is Action.UserUpdate -> if (isUserDataChanged(current.user, action.user)) PaymentConfigurationManager.State.Loading(action.user) else current
            is Action.RequestFailed -> if (current.user === action.user) PaymentConfigurationManager.State.WaitingForRetry(current.user) else current
            is Action.ConfigData -> if (isUserDataChanged(current.user, action.user)) current else PaymentConfigurationManager.State.HasConfiguration(current.user, action.data, false)
        }
    }

    /**
     * isOffline lets HasConfiguration survive connectivity changes without dropping the
     * configuration. A logout or a changed user then chooses its next state from that flag: the
     * offline branch leads to Offline or WaitingForNetwork, the online branch to NoConfiguration
     * or Loading.
     */
    private fun reduce(current: PaymentConfigurationManager.State.HasConfiguration, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            is Action.IsOnline -> if (current.isOffline) PaymentConfigurationManager.State.HasConfiguration(current.user, current.configuration, false) else current
            is Action.IsOffline -> if (!current.isOffline) PaymentConfigurationManager.State.HasConfiguration(current.user, current.configuration, true) else current
            is Action.Retry -> current
            is Action.UserLogout -> if (current.isOffline) PaymentConfigurationManager.State.Offline else PaymentConfigurationManager.State.NoConfiguration
            is Action.UserUpdate -> if (!isUserDataChanged(current.user, action.user)) current else if (current.isOffline) PaymentConfigurationManager.State.WaitingForNetwork(action.user) else PaymentConfigurationManager.State.Loading(action.user)
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    /**
     * A valid cache entry short-circuits the network request. Both paths report back only by
     * posting an action, so the state changes later on loop, never inside mutate.
     */
    private fun loadPaymentConfig(user: UserConfig) {
        val config = restoreCache(user)
        if (config != null) {
            // Recording the restored instance makes mutate's identity check skip saveCache for it.
            // As a result, the file keeps its original save time, and the cache age keeps counting
            // from the first save.
            cachedConfiguration = config
            action(Action.ConfigData(user, config))

            return
        }

        val jsonRequest = PaymentConfigurationRequest
            .create(appInfo, platformInfo)
            .build()

        // The request is sent through network.planet(). The callback captures this user, so
        // whatever comes back is tied to the user the request was made for.
        Log.paymentConfiguration.d("App -> Backend $jsonRequest")
        network
            .planet()
            .request(CONFIG_URL, jsonRequest, ResponseCallback(user, parser, ::action))
    }

    /**
     * A user counts as changed when either the UUID or the info hash differs. The same check
     * decides whether updates, data and loads apply.
     */
    private fun isUserDataChanged(current: UserConfig, config: UserConfig) =
        current.userInfo.userUUID != config.userInfo.userUUID || current.userInfoHash != config.userInfoHash

    /**
     * Writes the header fields in the order that restoreCache reads them, followed by the
     * configuration. A null UUID is written as an empty string.
     */
    private fun saveCache(user: UserConfig, config: PaymentConfiguration) {
        try {
            if (!cacheFile.exists()) {
                // Ignoring result
                cacheFile.createNewFile()
            }

            // Opening FileOutputStream truncates any previous cache contents. The use block closes
            // the file even if serialize throws.
            FileOutputStream(cacheFile).use { fileOutputStream ->
                val outputStream = DataOutputStream(fileOutputStream)

                outputStream.writeInt(CACHE_VERSION)
                outputStream.writeLong(time.current)
                outputStream.writeUTF(user.userInfo.userUUID ?: "")
                outputStream.writeUTF(user.userInfoHash)
                // The configuration's own format follows the header, and it must stay readable by
                // PaymentConfiguration.deserialize.
                config.serialize(outputStream)
            }
        }
        catch (e: IOException) {
            // A failed save is only logged. cachedConfiguration was already set to this
            // configuration, so the same instance is not saved again.
            Log.paymentConfiguration.e("Error while saving cache", e)
        }
    }

    /**
     * Returns null when the file is missing or when any header field fails to match. Fields are
     * read in order, and the first mismatch stops reading. An IOException, including a truncated
     * file that ends early, is logged and also yields null.
     */
    private fun restoreCache(user: UserConfig): PaymentConfiguration? {
        try {
            if (!cacheFile.exists()) {
                return null
            }

            FileInputStream(cacheFile).use { fileInputStream ->
                val inputStream = DataInputStream(fileInputStream)
                // The cache layout is: format version, save time in ms, user UUID, user info hash,
                // then the serialized configuration. A file with a different version number is
                // ignored rather than parsed, so raise CACHE_VERSION whenever the layout changes.
                if (inputStream.readInt() != CACHE_VERSION) {
                    return null
                }

                // The age is the current time minus the stored save time. For example, a save at
                // 1000 read at 5000 has an age of 4000 and is rejected if CACHE_TTL is below that.
                // A save time later than now gives a negative age, which passes.
                if (time.current - inputStream.readLong() > CACHE_TTL) {
                    return null
                }

                if (inputStream.readUTF() != user.userInfo.userUUID) {
                    return null
                }

                if (inputStream.readUTF() != user.userInfoHash) {
                    return null
                }

                // Only IOException is caught, so other exceptions from deserialize propagate to
                // the caller.
                return PaymentConfiguration.deserialize(inputStream)
            }
        }
        catch (e: IOException) {
            Log.paymentConfiguration.e("Error while restoring cache", e)
        }

        return null
    }

    /**
     * The inputs to the reducers. The toString overrides feed the transition log in action(),
     * printing only the UUID and hash rather than the whole user.
     */
    sealed class Action {
        object IsOnline : Action() {
            override fun toString() = "IsOnline"
        }

        object IsOffline : Action() {
            override fun toString() = "IsOffline"
        }

        class Retry(val user: UserConfig) : Action() {
            override fun toString() = "Retry"
        }

        class UserUpdate(val user: UserConfig) : Action() {
            override fun toString() = "UserUpdate(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        object UserLogout : Action() {
            override fun toString() = "UserLogout"
        }

        class RequestFailed(val user: UserConfig) : Action() {
            override fun toString() = "RequestFailed(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        class ConfigData(val user: UserConfig, val data: PaymentConfiguration) : Action() {
            override fun toString() = "ConfigData(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }
    }

    /**
     * Each outcome below posts exactly one action, either RequestFailed or ConfigData, through the
     * function it was given. Only IOException is turned into RequestFailed.
     */
    class ResponseCallback(private val user: UserConfig, private val parser: PaymentConfigurationResponseParser, private val action: (PaymentConfigurationManagerImpl.Action) -> Unit) : NetworkClient.Callback {
        override fun onFailure(e: IOException) {
            Log.paymentConfiguration.e("Request failed", e)
            action(Action.RequestFailed(user))
        }

        override fun onResponse(response: NetworkClient.Response) {
            try {
                if (!response.isSuccessful) {
                    // An unsuccessful HTTP status is reported as a failure, which sends Loading
                    // into WaitingForRetry.
                    Log.paymentConfiguration.d("App <- Backend http code: " + response.code)
                    action(Action.RequestFailed(user))

                    return
                }

                // The body is read once and logged before the null check, so a null body also
                // appears in the log.
                val body = response.body()
                Log.paymentConfiguration.d("App <- Backend $body")
                if (body == null) {
                    action(Action.RequestFailed(user))

                    return
                }

                val responseModel = parser.parse(body)
                // The parsed code is a status inside the body and is checked apart from the HTTP
                // status. Anything other than 200 is treated as a failure.
                if (responseModel.code != 200) {
                    action(Action.RequestFailed(user))
                }
                else {
                    // The currency and payment methods come from the user's profile. The response
                    // supplies only the account type flag, installments and gratuity.
                    val paymentConfiguration = PaymentConfiguration(
                        Currency.getInstance(user.userInfo.currency.name),
                        user.transactionConfig.toPaymentMethodConfiguration(),
                        responseModel.accountTypeSelectionEnabled,
                        responseModel.installments.toConfig(),
                        responseModel.gratuity.toConfig(user.userInfo)
                    )

                    action(Action.ConfigData(user, paymentConfiguration))
                }
            }
            catch (e: IOException) {
                Log.paymentConfiguration.e("Response processing failed", e)
                action(Action.RequestFailed(user))
            }
        }

        /**
         * Converts the installments parsed from json to installments [PaymentConfiguration] model.
         * In case the installments config model is null, then this function returns null.
         *
         */
        private fun PaymentConfigurationResponse.InstallmentsConfiguration?.toConfig(): PaymentConfiguration.Installments? {
            if (this == null) {
                return null
            }
            // minAmount is converted to Long, and options are passed through unchanged.
            return PaymentConfiguration.Installments(minAmount.toLong(), options)
        }

        /**
         * Converts the gratuity parsed from json to gratuity [PaymentConfiguration] model.
         * In case the gratuity config model is null, then this function returns null.
         *
         */
        private fun PaymentConfigurationResponse.GratuityConfiguration?.toConfig(user: UserInfo): PaymentConfiguration.Gratuity? {
            if (this == null) {
                return null
            }
            // An unknown style returns null for the whole gratuity, not a default type.
            val gratuityType = when (style) {
                GRATUITY_STYLE_TOTAL -> GratuityRequestType.Total
                GRATUITY_STYLE_EXTRA -> GratuityRequestType.Extra
                else -> return null
            }

            // If the percentage is null, or its conversion throws NumberFormatException, the cap
            // falls back to 25.
            val maxPercent = try {
                user.gratuityAmountMaxPercentage?.toInt()
            } catch (e: NumberFormatException) {
                null
            } ?: 25

            return PaymentConfiguration.Gratuity(
                gratuityType,
                minimumVersion,
                maxPercent
            )
        }
    }
}

/*
 * Declares the manager that publishes the payment-configuration lifecycle as an observable State,
 * plus a factory for building it. The sealed State covers waiting for network, no configuration,
 * loading, waiting for a retry, having a configuration (optionally marked offline) and offline.
 * States tied to a user carry its UserConfig. The companion implements Function6, so callers build
 * a manager by calling the interface name with six dependencies. Each call wires in a new response
 * parser.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.android.commons.util.SystemTime
import com.zalsavel.payments.android.core.AppInfo
import java.io.File
import kotlin.jvm.functions.Function6

interface PaymentConfigurationManager {

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {

        class WaitingForNetwork(internal val user: UserConfig) : State() {
            /**
             * Only the user's UUID and info hash are printed, keeping the rest of the user data
             * out of logs.
             */
            override fun toString(): String {
                return "WaitingForNetwork(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        object NoConfiguration : State() {
            override fun toString(): String {
                return "NoConfiguration"
            }
        }

        class Loading(val user: UserConfig) : State() {
            override fun toString(): String {
                return "Loading(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        class WaitingForRetry(val user: UserConfig) : State() {
            override fun toString(): String {
                return "WaitingForRetry(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        // isOffline is internal, so code outside the module sees the configuration but not whether
        // it is flagged offline.
        class HasConfiguration(val user: UserConfig, val configuration: PaymentConfiguration, internal val isOffline: Boolean) : State() {
            override fun toString(): String {
                return "HasConfiguration(user = (${user.userInfo.userUUID}, ${user.userInfoHash}), offline = $isOffline)"
            }
        }

        object Offline : State() {
            override fun toString(): String {
                return "Offline"
            }
        }

    }

    /**
     * Implementing Function6 lets callers write PaymentConfigurationManager(appInfo, platformInfo,
     * time, cacheFile, network, profile).
     */
    companion object : Function6<AppInfo, PlatformInfo, SystemTime, File, Network, com.zalsavel.android.commons.state.State<UserConfig?>, PaymentConfigurationManager> {
        override fun invoke(appInfo: AppInfo, platformInfo: PlatformInfo, time: SystemTime, cacheFile: File,
                            network: Network, profile: com.zalsavel.android.commons.state.State<UserConfig?>): PaymentConfigurationManager {
            return PaymentConfigurationManagerImpl(appInfo, platformInfo, time, cacheFile, network, profile,
                PaymentConfigurationResponseParser.create())
        }
    }
}

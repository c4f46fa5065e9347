/*
 * Defines the transactions manager contract and the wiring that builds it. Callers push Action
 * values into action() and watch the state holder, which is either Empty or carries lists of
 * active and finished transactions. The companion's create builds the shared helpers: an analytics
 * reporter, a payment-method validator, a file-cached payment configuration manager and a
 * Transaction factory closure. It also builds an ordered list of reader state managers, all handed
 * the single lazily created "transactions" events loop, and passes everything to
 * TransactionsManagerImpl.
 */
package com.zalsavel.payments.android.payment

import android.content.Context
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionFinishedReporter
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.payment.vendors.miura.MiuraChipTransactionInitializer
import com.zalsavel.payments.android.payment.vendors.miura.MiuraCtlsTransactionInitializer
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManagerImpl
import com.zalsavel.payments.android.payment.vendors.miura.MiuraSwipeTransactionInitializer
import com.zalsavel.payments.android.payment.vendors.miura.MiuraTransactionFinishedReporter
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import java.io.File
import java.util.UUID
import lib.android.paypal.com.magnessdk.MagnesSDK

interface TransactionsManager {

    /**
     * The inputs accepted by action(); the class is sealed, so a when over these two cases is
     * exhaustive.
     */
    sealed class Action {

        /**
         * features is a bit mask built by OR-ing the FEATURE_* constants, for example
         * FEATURE_TIPPING or FEATURE_INSTALMENTS gives 0x101; the default 0 sets no feature bit.
         */
        class ScheduleTransaction(val amount: Long,
                                  val reference: TransactionReference,
                                  val features: Long = 0) : Action() {
            /**
             * Returns only the case name, so amount, reference and features never show up in
             * strings built from this object.
             */
            override fun toString(): String {
                return "ScheduleTransaction"
            }
        }

        /**
         * The transaction is identified only by its UUID, and toString again leaves that value
         * out.
         */
        class TransactionFinished(val id: UUID) : Action() {
            override fun toString(): String {
                return "TransactionFinished"
            }
        }
    }

    sealed class State {

        /**
         * Holds separate lists of active and finished transactions; toString reports only the case
         * name, not list sizes or contents.
         */
        class HasTransaction(val active: List<Transaction>,
                             val finished: List<Transaction>) : State() {
            override fun toString(): String {
                return "HasTransaction"
            }
        }

        /**
         * A singleton, so every empty state is the same instance and can be compared by identity.
         */
        object Empty : State() {
            override fun toString(): String {
                return "Empty"
            }
        }
    }

    /**
     * Written fully qualified because the nested State class above shadows the commons State type
     * inside this interface.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    val stateManagers: List<ReaderStateManager>

    fun action(action: Action)

    /**
     * Each feature flag occupies its own bit (0x1 is bit 0, 0x100 bit 8, 0x10000 bit 16,
     * 0x100000000 bit 32), so flags combine without clashing; bit 32 is beyond Int range, which is
     * why all of them are Long.
     */
    companion object {
        /**
         * Feature flag for tipping.
         */
        const val FEATURE_TIPPING = 0x1L

        /**
         * Feature flag for installments.
         */
        const val FEATURE_INSTALMENTS = 0x100L

        /**
         * Feature flag for repeat payments.
         */
        const val FEATURE_REPEAT_PAYMENTS = 0x100000000L

        const val FEATURE_LOGIN = 0x10000L

        // Delegates to the Lazy at the bottom of this file, so the loop is created on first read
        // and every later read returns that same instance.
        internal val eventsLoop: EventsLoop by transactionsEventsLoop

        // Builds a fresh manager and a fresh set of state managers on each call, but all of them
        // share the one companion eventsLoop.
        fun create(context: Context,
                   network: Network,
                   appInfo: AppInfo,
                   locationInfo: LocationInfo,
                   auth: ZalsaVelAuth,
                   analytics: Analytics,
                   translations: Translations,
                   readersProviderHolder: AvailableReadersProvider,
                   requirementsChecker: RequirementsChecker): TransactionsManager {

            val transactionsAnalytics = TransactionAnalyticsReporter(analytics)

            val cardPaymentValidator = PaymentMethodValidatorImpl(translations)

            // Caches configuration in a file named "payment.config" under the app's private files
            // directory and takes the user config state from auth as its profile.
            val paymentConfigurationManager: PaymentConfigurationManager = PaymentConfigurationManager(
                    appInfo = appInfo,
                    platformInfo = Platform.info,
                    time = Platform.time,
                    cacheFile = File(context.filesDir, "payment.config"),
                    network = network,
                    profile = auth.userConfigState)

            // Each call passes paymentConfigurationManager.state as it is when the transaction is
            // created, together with the same shared reader provider, analytics reporter, checker,
            // validator and translations.
            val transactionFactory: (UUID, TransactionReference) -> Transaction = { uuid: UUID, reference: TransactionReference ->
                Transaction.create(uuid, reference, paymentConfigurationManager.state, readersProviderHolder, transactionsAnalytics, requirementsChecker, cardPaymentValidator, translations)
            }

            // One CalendarFactory on the background events loop, shared by
            // DatecsTransactionsInitializer, MiuraDescriptorsFetcher and
            // MiuraChipTransactionInitializer.
            val signedJwtFactory = CalendarFactory(auth.userConfigState, EventsLoop.background)
            // Twenty-two managers in a fixed listOf order, covering authorization, validation,
            // signature, analytics, customer messages, tips, instalments, Datecs and Miura vendor
            // steps, and a monitor; each receives the same eventsLoop instance.
            val stateManagers = listOf(
                    ReaderTransactionAuthorizer(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            authState = auth.authState,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    ReaderTransactionValidator(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            userConfigState = auth.userConfigState,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    ReaderTransactionSignatureCollector(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            authState = auth.authState,
                            translations = translations,
                            eventsLoop = eventsLoop,
                            userConfigState = auth.userConfigState),
                    ReaderTransactionSCAAnalyticsReporter(
                            analytics = analytics,
                            eventsLoop = eventsLoop),
                    ReaderTransactionHerdAnalyticsReporter(
                            analytics = analytics,
                            eventsLoop = eventsLoop),
                    RemoveCardMessageManager(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    TransactionApprovedMessageManager(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    ThankYouMessageManager(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    PaymentCanceledMessageManager(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    GratuityManagerImpl(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    InstallmentManagerImpl(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    TransactionPaymentMessagesManager(eventsLoop),
                    DatecsDescriptorsFetcher(
                            translations = translations,
                            eventsLoop = eventsLoop),
                    DatecsTransactionsInitializer(
                            network = network,
                            calendarFactory = signedJwtFactory,
                            translations = translations,
                            eventsLoop = eventsLoop,
                            profile = auth.userConfigState),
                    DatecsTransactionFinishedReporter(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            authState = auth.authState,
                            eventsLoop = eventsLoop),
                    MiuraDescriptorsFetcher(
                            calendarFactory = signedJwtFactory,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    MiuraCtlsTransactionInitializer(
                            network = network,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    MiuraChipTransactionInitializer(
                            network = network,
                            calendarFactory = signedJwtFactory,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    MiuraSwipeTransactionInitializer(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            authState = auth.authState,
                            translations = translations,
                            eventsLoop = eventsLoop),
                    MiuraPinEntranceManagerImpl(eventsLoop = eventsLoop),
                    MiuraTransactionFinishedReporter(
                            network = network,
                            appInfo = appInfo,
                            platform = Platform,
                            locationInfo = locationInfo,
                            authState = auth.authState,
                            eventsLoop = eventsLoop),
                    ReaderTransactionMonitor(
                            eventsLoop = eventsLoop)
            )

            // magnesClientId is passed as a lambda, so MagnesSDK collectAndSubmit runs only when
            // the implementation invokes it, and again on every invocation; the lambda keeps a
            // reference to context.
            return TransactionsManagerImpl(stateManagers, eventsLoop, transactionFactory, magnesClientId = { MagnesSDK.getInstance().collectAndSubmit(context).paypalClientMetaDataId })
        }
    }
}

private const val MAX_FINISHED_TRANSACTIONS = 1

/**
 * A logger tagged "TransactionsManager", exposed as an extension on Log.Companion and created
 * once, on first use.
 */
internal val Log.Companion.transactionsManager by lazy { Log.get("TransactionsManager") }

/**
 * Kotlin's default lazy is synchronized, so concurrent first reads of eventsLoop still create only
 * one "transactions" loop.
 */
internal val transactionsEventsLoop = lazy { EventsLoop.create("transactions") }

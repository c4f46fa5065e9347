/*
 * Declares the readers-manager contract (an observable state, a pairing manager, a transactions
 * manager and one action entry point), its sealed Action and State types, and a factory that wires
 * the implementation. The factory builds a requirements checker, narrowed on Datecs Touch
 * hardware, plus storage scoped by device id and a list of reader state managers. It hands these,
 * with reader, observer and pairing-manager factories, to ReadersManagerImpl. The transactions
 * manager's own state managers are appended to that list before construction. The Touch manager
 * receives the finished implementation only afterwards, so it is created first and wired last.
 */
package com.zalsavel.payments.android.readers.manager

import android.content.Context
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurationAnalyticsReporter
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorStarter
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.toFiltered
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.Storage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsKnockerUpper
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2Authorizer
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSleepMonitor
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcherImpl
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjectorStarter

/**
 * Instances come from create below; callers read state and send Action values through action.
 */
interface ReadersManager {

    /**
     * Fully qualified because the nested State sealed class below would otherwise shadow the
     * commons State type.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    val pairingManager: PairingManager

    val transactionsManager: TransactionsManager

    /**
     * Single command entry point; every request is one of the sealed Action values.
     */
    fun action(action: Action)

    /**
     * Each Action's toString returns only a fixed name, so string forms omit payloads such as
     * tags, reader info and user config.
     */
    sealed class Action {

        object Start : Action() {

            override fun toString(): String {
                return "Start"
            }
        }

        object Stop : Action() {

            override fun toString(): String {
                return "Stop"
            }
        }

        
        // Carries a reader tag together with its CardReaderInfo and an already-built Reader
        // instance.
        class Save(val tag: String, val info: CardReaderInfo, val reader: Reader) :
            Action() {

            override fun toString(): String {
                return "Save"
            }
        }

        
        // Identifies the reader only by its tag.
        class Forget(val tag: String) : Action() {

            override fun toString(): String {
                return "Forget"
            }
        }

        
        // Wraps an updated CardReaderState for one reader.
        class ReaderStateChanged(val state: CardReaderState) : Action() {

            override fun toString(): String {
                return "ReaderStateChanged"
            }
        }

        
        // The user is nullable, so this action also represents the absence of a profile.
        class ProfileStateChanged(val user: UserConfig?) : Action() {

            override fun toString(): String {
                return "ProfileStateChanged"
            }
        }

        
        // Bundles stored (tag, CardReaderInfo) pairs with a non-null UserConfig.
        class RestoreReaders(
            val readers: List<Pair<String, CardReaderInfo>>,
            val user: UserConfig
        ) : Action() {

            override fun toString(): String {
                return "RestoreReaders"
            }
        }
    }

    /**
     * All states except Initial and NoUserProfile carry a UserConfig, and those constructors are
     * internal, so only this module can create them.
     */
    sealed class State {

        object Initial : State() {

            override fun toString(): String {
                return "Initial"
            }
        }

        object NoUserProfile : State() {

            override fun toString(): String {
                return "NoUserProfile"
            }
        }

        /**
         * Paused, Loading and Empty each hold only an internal user, so they are told apart by
         * type alone.
         */
        class Paused internal constructor(internal val user: UserConfig) : State() {

            override fun toString(): String {
                return "Paused"
            }
        }

        class Loading internal constructor(internal val user: UserConfig) : State() {

            override fun toString(): String {
                return "Loading"
            }
        }

        class Empty internal constructor(internal val user: UserConfig) : State() {

            override fun toString(): String {
                return "Empty"
            }
        }

        /**
         * The only state whose user is public; it also exposes the reader list, while the
         * String-keyed observer map stays internal.
         */
        class HasReaders internal constructor(
            val user: UserConfig,
            val readers: List<CardReaderState>,
            internal val observers: Map<String, CardReaderStateObserver>
        ) : State() {

            override fun toString(): String {
                return "HasReaders"
            }
        }
    }

    companion object {

        /**
         * Builds the whole object graph; order matters because later components depend on earlier
         * ones and on the mutable state-manager list.
         */
        fun create(
            context: Context,
            bluetooth: Bluetooth,
            network: Network,
            appInfo: AppInfo,
            auth: ZalsaVelAuth,
            analytics: Analytics,
            translations: Translations,
            barcodeScannerManager: BarcodeScannerManager,
            locationInfo: LocationInfo
        ): ReadersManager {
            // The same loop instance goes to every component below that takes one.
            val eventLoop = EventsLoop.readers

            val datecsReaderTouchManager = DatecsReaderTouchV1Manager
                .create(context, analytics, barcodeScannerManager, eventLoop)

            // Base checker; both narrowed variants below derive from it, and on non-Touch hardware
            // this one instance is used everywhere.
            val requirementsChecker = RequirementsChecker.create(auth, locationInfo, bluetooth, eventLoop)

            // Touch hardware only checks a subset of the requirements
            val initialRequirementsChecker = if (datecsReaderTouchManager.info.isDatecsReaderTouchHardware) {
                // The kept requirements are authentication, fine-location permission and
                // location-enabled; the result goes only to TransactionsManager.create.
                requirementsChecker.toFiltered(
                    listOf(
                        Requirement.Authentication,
                        Requirement.FineLocationPermission,
                        Requirement.LocationEnabled
                    ),
                    eventLoop
                )
            } else {
                requirementsChecker
            }

            // A narrower variant with Authentication alone, used only for the pairing manager;
            // non-Touch hardware reuses the unfiltered checker.
            val requirementsCheckerForConnectedState =
                if (datecsReaderTouchManager.info.isDatecsReaderTouchHardware) {
                    requirementsChecker.toFiltered(listOf(Requirement.Authentication), eventLoop)
                } else {
                    requirementsChecker
                }

            // Its encryptionKeys, configuration, update and readers parts are each handed to
            // different components below.
            val storage = Storage.create(context, appInfo.deviceId)

            // Mutable because transaction state managers are appended after the transactions
            // manager exists; the list is then passed to ReadersManagerImpl in this order.
            val onReaderManagerStarter = mutableListOf<ReaderStateManager>(
                DatecsReaderV2Authorizer(storage.encryptionKeys, eventLoop),
                ReaderConfiguratorImpl(
                    storage.configuration, network, appInfo, Platform,
                    locationInfo, auth.userConfigState, translations, eventLoop
                ),
                ReaderConfiguratorStarter(network, eventLoop),
                DatecsKnockerUpper(storage.encryptionKeys, eventLoop),
                DatecsUpdateDescriptorsFetcherImpl(network, translations, eventLoop),
                DatecsSoftwareUpdaterImpl(
                    storage.update, network, appInfo, Platform.info, locationInfo,
                    auth.authState, eventLoop
                ),
                MiuraKeyInjector(
                    network, appInfo, Platform, translations, locationInfo, auth.authState
                ),
                MiuraKeyInjectorStarter(network, eventLoop),
                DatecsSleepMonitor(eventLoop),
                ReaderConfigurationAnalyticsReporter(analytics, eventLoop, appInfo)
            )

            // The same state object also reaches ReaderConfiguratorImpl above through
            // auth.userConfigState.
            val userConfigState = auth.userConfigState

            // One holder shared by the transactions manager and the readers manager
            // implementation.
            val availableReadersHolder = AvailableReadersHolder.create()

            val transactionsManager =
                TransactionsManager
                    .create(
                        context, network, appInfo, locationInfo, auth, analytics, translations,
                        availableReadersHolder, initialRequirementsChecker
                    )

            // Must run after TransactionsManager.create and before ReadersManagerImpl is built, so
            // that the list it receives includes these managers.
            onReaderManagerStarter += transactionsManager.stateManagers

            // Deferred factory: a Reader is built per tag and info on demand, each wired to the
            // Touch manager and Bluetooth.
            val readerFactory = { tag: String, info: CardReaderInfo ->
                Reader.create(datecsReaderTouchManager, bluetooth, tag, info)
            }

            // Creates a fresh ReaderUpdateAnalyticsReporter per call, so each observer gets its
            // own reporter while sharing reader storage, translations and the loop.
            val cardReaderObserverFactory = { tag: String, info: CardReaderInfo, reader: Reader ->
                val reporter = ReaderUpdateAnalyticsReporter(analytics)
                CardReaderStateObserver.Factory.create(
                    tag, info, reader, storage.readers, translations, reporter, eventLoop
                )
            }

            // Takes the manager as a parameter, so a pairing manager can be built from a
            // ReadersManager that does not yet exist at this point.
            val pairingManagerProvider = { manager: ReadersManager ->
                PairingManager.create(
                    manager, analytics, requirementsCheckerForConnectedState, storage.encryptionKeys,
                    bluetooth, userConfigState, eventLoop
                )
            }

            // Injection happens in also, after construction, because the Touch manager needs the
            // finished implementation alongside the transactions manager.
            return ReadersManagerImpl(
                onReaderManagerStarter, transactionsManager, availableReadersHolder,
                storage.readers, readerFactory, cardReaderObserverFactory,
                pairingManagerProvider, userConfigState, eventLoop
            ).also { managerImpl ->
                datecsReaderTouchManager.inject(managerImpl, transactionsManager)
            }
        }
    }
}

/*
 * Runs one card payment as a state machine. Every input becomes a Transaction.Action, whether it
 * comes from the caller or from the observed reader, reader-list, requirements and
 * payment-configuration streams. action hands each one to reduce, which picks the next
 * Transaction.State from the current state and the action. The state holder passes each old/new
 * pair to mutate, which does all side effects: it sends commands to the reader, attaches and
 * detaches the observers that feed further actions, and reports the change. The usual path is
 * Start, then requirements, payment configuration, the reader list, reserving a reader,
 * reader-driven payment steps, and finally Completed or Failed.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import java.util.UUID

/**
 * Implements Transaction for a single payment identified by id. It is driven only through action,
 * and its public state is read-only. Each dependency is used by the reducers or by mutate.
 * paymentConfigState, readersProviderHolder and requirementsChecker are sources observed only in
 * the states that need them. The reader is a command target and a source of state. translations
 * supplies the texts of failure reasons, clock supplies reconnect deadlines, validator checks the
 * merged payment info, and eventsLoop is where every observer gets its callbacks.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
internal class TransactionImpl(
    override val id: UUID,
    override val reference: TransactionReference,
    private val paymentConfigState: com.zalsavel.android.commons.state.State<PaymentConfigurationManager.State>,
    private val reporter: TransactionAnalyticsReporter,
    private val readersProviderHolder: AvailableReadersProvider,
    private val translations: Translations,
    private val clock: PlatformClock,
    private val requirementsChecker: RequirementsChecker,
    private val validator: PaymentMethodValidator,
    private val eventsLoop: EventsLoop
) : Transaction {
    /**
     * The logger is keyed by the transaction id, so every transition line written by action can be
     * traced to this transaction among several.
     */
    private val logger: Log = Log.transaction.get(id.toString())

    /**
     * The single source of truth, starting at Initial. mutate is registered with the holder as the
     * callback that receives the previous and the next state. reduce builds new state values and
     * never touches readers or observers itself. Every command and subscription change therefore
     * happens in mutate, in response to a state change.
     */
    private val _state: MutableState<Transaction.State> =
        MutableState.create(Transaction.State.Initial, ::mutate)

    /**
     * A read-only view of _state. Outside code can observe transitions but can only change them by
     * calling action.
     */
    override val state: com.zalsavel.android.commons.state.State<Transaction.State>
        get() = _state

    /**
     * Forwards every state of the selected reader as an UpdateReaderState action.
     * mutateReaderStateSubscription attaches it when the transaction first holds a Reader and
     * detaches it when the transaction no longer holds one. Most of the later reducers are driven
     * by the states that arrive here.
     */
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(t: ReaderState) = action(Transaction.Action.UpdateReaderState(t))
    }

    /**
     * Turns reader-list updates into actions. A list becomes AvailableReaders and NotInitialized
     * is forwarded as is. Any other provider state is dropped, so the transaction keeps its
     * current state until one of these two arrives. The observer is attached only while
     * getObserveReadersProvider holds for the current state.
     */
    private val availableReadersObserver = object : StateObserver<AvailableReadersProvider.State> {
        override fun onNext(t: AvailableReadersProvider.State) {
            when (t) {
                is AvailableReadersProvider.State.AvailableReaders ->
                    action(Transaction.Action.AvailableReaders(t.readers))
                is AvailableReadersProvider.State.NotInitialized ->
                    action(Transaction.Action.NotInitialized)
                else -> Unit
            }
        }
    }

    /**
     * Maps the requirements checker's Granted and Denied states to actions, with Denied carrying
     * the list of missing requirements. The observer is attached only in the states listed in
     * getObserveRequirements, from CheckingRequirements up to WakingUpReader.
     */
    private val requirementsObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(t: RequirementsChecker.State) {
            when (t) {
                is RequirementsChecker.State.Granted -> action(Transaction.Action.RequirementsGranted)
                is RequirementsChecker.State.Denied ->
                    action(Transaction.Action.RequirementsDenied(t.requirements))
            }
        }
    }

    /**
     * Attached only while the state is LoadingPaymentInfo. WaitingForRetry, Loading and
     * WaitingForNetwork send nothing, so the transaction keeps waiting. HasConfiguration sends the
     * configuration. NoConfiguration and Offline both send NoPaymentConfig, which
     * LoadingPaymentInfo turns into a Failed state with AuthRequired.
     */
    private val userConfigObserver = object : StateObserver<PaymentConfigurationManager.State> {
        override fun onNext(t: PaymentConfigurationManager.State) {
            when (t) {
                is PaymentConfigurationManager.State.WaitingForRetry -> {
                }
                is PaymentConfigurationManager.State.Loading -> {
                }
                is PaymentConfigurationManager.State.WaitingForNetwork -> {
                }
                is PaymentConfigurationManager.State.HasConfiguration ->
                    action(Transaction.Action.PaymentConfigValue(t.configuration))
                is PaymentConfigurationManager.State.NoConfiguration ->
                    action(Transaction.Action.NoPaymentConfig)
                is PaymentConfigurationManager.State.Offline ->
                    action(Transaction.Action.NoPaymentConfig)
            }.exhaustive
        }
    }

    /**
     * The only entry point for changes. reduce runs inside the update lambda, so the next state is
     * computed from the value the holder has at that moment rather than from an earlier read. Both
     * states and the action are logged before the new value is returned. An
     * InvalidTransactionActionError or AssertionError thrown by reduce leaves the lambda without
     * producing a new state.
     */
    override fun action(action: Transaction.Action) {
        _state.update {
            val next = reduce(it, action)
            logger.d("State: $it -> $next. Action: $action")
            next
        }
    }

    /**
     * Dispatches on the concrete current state to the overload written for it. Each overload
     * returns the next state, returns the same instance to ignore the action, or throws
     * InvalidTransactionActionError for an action that state does not accept. Calling reduce
     * directly computes a state without storing it and without running mutate. A new State subtype
     * needs a branch here and another in readerOrNull.
     */
    internal fun reduce(current: Transaction.State, action: Transaction.Action): Transaction.State =
        when (current) {
            is Transaction.State.Initial -> reduce(current, action)
            is Transaction.State.CheckingRequirements -> reduce(current, action)
            is Transaction.State.RequirementsDenied -> reduce(current, action)
            is Transaction.State.LoadingPaymentInfo -> reduce(current, action)
            is Transaction.State.LoadingReaders -> reduce(current, action)
            is Transaction.State.NoReaderAvailable -> reduce(current, action)
            is Transaction.State.SelectReader -> reduce(current, action)
            is Transaction.State.ReservingReader -> reduce(current, action)
            is Transaction.State.WaitingReaderConnected -> reduce(current, action)
            is Transaction.State.WaitingReaderTurnedOn -> reduce(current, action)
            is Transaction.State.ReaderUpdating -> reduce(current, action)
            is Transaction.State.UpdateFailed -> reduce(current, action)
            is Transaction.State.ReaderRebooting -> reduce(current, action)
            is Transaction.State.WakingUpReader -> reduce(current, action)
            is Transaction.State.Preparing -> reduce(current, action)
            is Transaction.State.WaitingForGratuity -> reduce(current, action)
            is Transaction.State.WrongGratuityValue -> reduce(current, action)
            is Transaction.State.SelectInstallment -> reduce(current, action)
            is Transaction.State.SelectingInstallment -> reduce(current, action)
            is Transaction.State.Initializing -> reduce(current, action)
            is Transaction.State.PresentCard -> reduce(current, action)
            is Transaction.State.CardPresented -> reduce(current, action)
            is Transaction.State.PaymentAppList -> reduce(current, action)
            is Transaction.State.SelectingPaymentApp -> reduce(current, action)
            is Transaction.State.PinEntrance -> reduce(current, action)
            is Transaction.State.WrongPinEntered -> reduce(current, action)
            is Transaction.State.Authorizing -> reduce(current, action)
            is Transaction.State.RemoveCard -> reduce(current, action)
            is Transaction.State.Approved -> reduce(current, action)
            is Transaction.State.RequireSignature -> reduce(current, action)
            is Transaction.State.UploadingSignature -> reduce(current, action)
            is Transaction.State.Canceling -> reduce(current, action)
            is Transaction.State.Completed -> reduce(current, action)
            is Transaction.State.Failed -> reduce(current, action)
        }.exhaustive

    /**
     * Initial accepts only Start, and any other action throws. An amount of 0 or -5 goes straight
     * to Failed with InvalidArguments, so no observer is ever attached. An amount of 100 goes to
     * CheckingRequirements, which makes mutate subscribe requirementsObserver.
     */
    private fun reduce(current: Transaction.State.Initial, action: Transaction.Action) =
        if (action !is Transaction.Action.Start)
            throw InvalidTransactionActionError(current, action)
        else if (action.info.amount <= 0)
            Transaction.State.Failed(action.info, TransactionFailureReason.InvalidArguments(translations))
        else
            Transaction.State.CheckingRequirements(action.info)

    /**
     * Waits for the requirements checker. Granted moves on to loading the payment configuration.
     * Cancel fails the transaction directly, because no reader is involved yet. NoPaymentConfig is
     * accepted and ignored, and any other action throws.
     */
    private fun reduce(current: Transaction.State.CheckingRequirements, action: Transaction.Action): Transaction.State =
        when {
            action is Transaction.Action.RequirementsGranted ->
                Transaction.State.LoadingPaymentInfo(current.info)
            action is Transaction.Action.RequirementsDenied  ->
                if (!current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication)) {
                    Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
                } else {
                    Transaction.State.RequirementsDenied(current.info, action.requirements)
                }
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            action is Transaction.Action.NoPaymentConfig -> current
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Applies the same denial rules as CheckingRequirements to each new Denied update, so the list
     * of missing requirements stays current. Granted resumes at LoadingPaymentInfo. Reader-list,
     * reader-selection, reader-state and NoPaymentConfig actions are absorbed without change
     * instead of throwing. NotInitialized fails with AuthRequired.
     */
    private fun reduce(current: Transaction.State.RequirementsDenied, action: Transaction.Action): Transaction.State =
        when {
            action is Transaction.Action.RequirementsGranted ->
                Transaction.State.LoadingPaymentInfo(current.info)
            action is Transaction.Action.RequirementsDenied  ->
                if (!current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication)) {
                    Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
                } else {
                    Transaction.State.RequirementsDenied(current.info, action.requirements)
                }
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.SelectReader ->  current
            action is Transaction.Action.UpdateReaderState -> current
            action is Transaction.Action.NoPaymentConfig -> current
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the payment configuration, which userConfigObserver delivers only in this state.
     * RequirementsGranted is ignored. A later denial sends the transaction back to
     * RequirementsDenied. Because that state resumes here on Granted, the configuration is read
     * again after requirements recover.
     */
    private fun reduce(
        current: Transaction.State.LoadingPaymentInfo,
        action: Transaction.Action
    ): Transaction.State =
        when {
            action is Transaction.Action.PaymentConfigValue -> {
                // The Start info is merged with the configuration into a TransactionInfo, and that
                // merged value is what gets validated. It is carried on in both outcomes, so even
                // a Failed state holds the merged info rather than the original one. Ok starts the
                // reader search with no excluded readers.
                val newInfo = current.info.toTransactionInfo(action.config)
                when (val result = validator.validate(newInfo, action.config.configs)) {
                    is PaymentMethodValidator.Result.Ok -> Transaction.State.LoadingReaders(newInfo, emptySet())
                    is PaymentMethodValidator.Result.Failed -> Transaction.State.Failed(newInfo, result.reason)
                }.exhaustive
            }
            action is Transaction.Action.RequirementsGranted -> current
            // Reached from the NoConfiguration or Offline configuration states. Without a
            // configuration the payment cannot proceed, so the transaction fails with
            // AuthRequired.
            action is Transaction.Action.NoPaymentConfig ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the first reader list. Each list first drops from the excluded set every tag whose
     * reader is now online, and then hides the readers still excluded. For example, excluded
     * {"A","B"} with readers [A online, C offline] gives excluded {"B"} and shows [A, C]. If every
     * listed reader is still excluded, the result is NoReaderAvailable.
     */
    private fun reduce(current: Transaction.State.LoadingReaders, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                val newExcludedReaders = current.excludedReaders.removeOnlineReaders(action.readers)
                val filteredReaders = action.readers.filterNot { newExcludedReaders.contains(it.tag) }
                if (filteredReaders.isEmpty()) {
                    Transaction.State.NoReaderAvailable(current.info, newExcludedReaders)
                } else {
                    Transaction.State.SelectReader(current.info, filteredReaders, newExcludedReaders)
                }
            }
            // A SelectReader before any list has been shown has nothing to match against, so it is
            // ignored. RequirementsGranted and NoPaymentConfig are ignored here as well.
            action is Transaction.Action.SelectReader -> current
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Reacts to list refreshes while nothing can be offered. If some reader survives the filter,
     * the picker is shown. Otherwise the same instance is kept unless the excluded set shrank. For
     * example, excluded {"A"} with [A offline] leaves {"A"}, shows nothing, keeps the same size
     * and so returns current. With [A online], A leaves the set and SelectReader lists it.
     */
    private fun reduce(current: Transaction.State.NoReaderAvailable, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                val newExcludedReaders = current.excludedReaders.removeOnlineReaders(action.readers)
                val filteredReaders = action.readers.filterNot { newExcludedReaders.contains(it.tag) }
                if (filteredReaders.isNotEmpty()) {
                     Transaction.State.SelectReader(current.info, filteredReaders, newExcludedReaders)
                } else if (newExcludedReaders.size != current.excludedReaders.size) {
                    Transaction.State.NoReaderAvailable(current.info, newExcludedReaders)
                } else {
                    current
                }
            }
            action is Transaction.Action.SelectReader -> current
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shows the selectable readers and refreshes them on every list update with the same exclusion
     * logic as LoadingReaders. Requirement changes and NotInitialized can still pull the
     * transaction out of reader selection.
     */
    private fun reduce(current: Transaction.State.SelectReader, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                val newExcludedReaders = current.excludedReaders.removeOnlineReaders(action.readers)
                val filteredReaders = action.readers.filterNot { newExcludedReaders.contains(it.tag) }
                if (filteredReaders.isEmpty()) {
                    Transaction.State.NoReaderAvailable(current.info, newExcludedReaders)
                } else {
                    Transaction.State.SelectReader(current.info, filteredReaders, newExcludedReaders)
                }
            }
            action is Transaction.Action.SelectReader -> {
                // Selection is by tag against the list shown in this state. find takes the first
                // reader whose tag matches. The chosen entry supplies the Reader object and the
                // snapshot of its info and battery kept in SelectedReaderInfo.
                val readerInfo = current.readers.find { it.tag == action.tag }
                if (readerInfo != null) {
                    // ReservingReader is the first state that holds a Reader. When this state is
                    // applied, mutate starts observing that reader, and from then on the reader's
                    // own states drive the flow.
                    Transaction.State.ReservingReader(
                        current.info,
                        SelectedReaderInfo(action.tag, readerInfo.info, readerInfo.batteryState),
                        current.excludedReaders,
                        readerInfo.reader
                    )
                } else {
                    // An unknown tag, for example one from a list that has since been refreshed,
                    // rebuilds an equal SelectReader, so the picker stays on screen with the same
                    // readers and exclusions.
                    Transaction.State.SelectReader(current.info, current.readers, current.excludedReaders)
                }
            }
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the reserved reader to report a usable state. A list refresh keeps this state as
     * long as any entry has the reserved tag, whether or not it is online. If the tag has
     * vanished, the full new list is offered again with the exclusions cleared, or
     * NoReaderAvailable is shown when the list is empty.
     */
    private fun reduce(current: Transaction.State.ReservingReader, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                if (action.readers.any { it.tag == current.readerInfo.tag }) {
                    current
                } else {
                    if (action.readers.isNotEmpty()) {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    } else {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            // Connecting starts a 20 second deadline. For example, a clock reading of 50000 ms
            // stores timeoutAt 70000. InTransaction or Invalid return to the reader search but
            // keep the exclusions. Leaving for LoadingReaders drops the reader, so mutate detaches
            // readerStateObserver while the list observer stays attached.
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Connecting ->
                        Transaction.State.WaitingReaderConnected(
                            current.info,
                            current.readerInfo,
                            current.excludedReaders,
                            clock.getTimeMillis() + 20 * SEC,
                            current.reader
                        )
                    is ReaderState.InTransaction, is ReaderState.Invalid ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, action.state.info, action.state.stats),
                            current.reader
                        )
                    else -> current
                }
            }
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * The deadline is checked only when a Disconnected state arrives, because this reducer starts
     * no timer. Integrated readers ignore Disconnected entirely and stay here. List refreshes and
     * the other reader states are handled as in ReservingReader.
     */
    private fun reduce(current: Transaction.State.WaitingReaderConnected, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                if (action.readers.any { it.tag == current.readerInfo.tag }) {
                    current
                } else {
                    if (action.readers.isNotEmpty()) {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    } else {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected ->
                        if (!current.readerInfo.capabilities.isIntegratedReader) {
                            // For example, with timeoutAt 70000, a Disconnected at 65000 keeps the
                            // state. One at 71000 moves to WaitingReaderTurnedOn with a new
                            // deadline computed from the clock at that moment, here 91000.
                            if (clock.getTimeMillis() >= current.timeoutAt) {
                                Transaction.State.WaitingReaderTurnedOn(
                                    current.info,
                                    current.readerInfo,
                                    current.excludedReaders,
                                    clock.getTimeMillis() + 20 * SEC,
                                    current.reader
                                )
                            } else {
                                current
                            }
                        } else {
                            current
                        }
                    is ReaderState.InTransaction, is ReaderState.Invalid ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, action.state.info, action.state.stats),
                            current.reader
                        )
                    else -> current
                }
            }
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Gives the reader a second 20 second window after connecting timed out. The deadline is again
     * only checked when Disconnected arrives. List refreshes and the other reader states follow
     * the same rules as the two earlier waiting states.
     */
    private fun reduce(
        current: Transaction.State.WaitingReaderTurnedOn,
        action: Transaction.Action
    ) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> {
                if (action.readers.any { it.tag == current.readerInfo.tag }) {
                    current
                } else {
                    if (action.readers.isNotEmpty()) {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    } else {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected ->
                        if (clock.getTimeMillis() >= current.timeoutAt) {
                            // After the second deadline passes, the reader's tag is added to the
                            // exclusions before the reader search starts again. For example, {}
                            // becomes {"R1"}, and a following list [R1 offline, R2] offers only
                            // R2. R1 comes back once a list reports it online, through
                            // removeOnlineReaders.
                            Transaction.State.LoadingReaders(
                                current.info,
                                current.excludedReaders + current.readerInfo.tag
                            )
                        } else {
                            current
                        }
                    is ReaderState.InTransaction, is ReaderState.Invalid ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, action.state.info, action.state.stats),
                            current.reader
                        )
                    else -> current
                }
            }
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shown while a mandatory update runs on the reader, and fed through onUpdatingReader.
     * Disconnected goes back to ReservingReader with exclusions cleared, keeping the same reader
     * so that its reconnection is awaited. Requirement and configuration actions are not accepted
     * here and throw, and the requirements observer is detached in this state. An InTransaction
     * report throws.
     */
    private fun reduce(current: Transaction.State.ReaderUpdating, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is ReaderState.InTransaction -> throw InvalidTransactionActionError(current, action)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shown while the reader reboots after an update. Configuring means the reader is coming back,
     * so a fresh 20 second connection wait starts with exclusions cleared. RebootTimeout abandons
     * this reader and returns to the reader search. Disconnected, Sleeping and Updating are
     * handled as in ReaderUpdating.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.ReaderRebooting, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is ReaderState.InTransaction -> throw InvalidTransactionActionError(current, action)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    is ReaderState.Configuring ->
                        Transaction.State.WaitingReaderConnected(
                            current.info,
                            current.readerInfo,
                            emptySet(),
                            20 * SEC + clock.getTimeMillis(),
                            current.reader
                        )
                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, action.state.info, action.state.stats),
                            current.reader
                        )
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            action is Transaction.Action.RebootTimeout ->
                Transaction.State.LoadingReaders(current.info, emptySet())
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Keeps the update error on screen. Only a disconnect, sleep or further update state from the
     * reader moves it on. Cancel ends the payment as canceled by the user, and reader-list
     * refreshes are ignored.
     */
    private fun reduce(current: Transaction.State.UpdateFailed, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is ReaderState.InTransaction -> throw InvalidTransactionActionError(current, action)
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * When this state is applied, mutate sends WakeUp to the reader. Disconnected or Disconnecting
     * gives up on the reader and searches again with exclusions cleared. FallingInSleep goes back
     * to ReservingReader to wait for the reader's next state. ReadyForTransaction moves to
     * Preparing, and Updating goes through onUpdatingReader.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.WakingUpReader, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(current.info, TransactionFailureReason.AuthRequired(translations))
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.Disconnecting ->
                        Transaction.State.LoadingReaders(current.info, emptySet())
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Updating ->
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state)
                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, action.state.info, action.state.stats),
                            current.reader
                        )
                    else -> current
                }
            }
            action is Transaction.Action.RequirementsGranted -> current
            action is Transaction.Action.NoPaymentConfig -> current
            action is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            action is Transaction.Action.Cancel ->
                Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * From Preparing onward, Cancel leads to Canceling instead of Failed, because the reader is
     * already running the payment. mutate sends it the Cancel command and the final result comes
     * from the reader. NotInitialized and list refreshes are ignored. Any TransactionReaderStates
     * report is handed to onTransactionReaderStatesWhilePreparing.
     */
    private fun reduce(current: Transaction.State.Preparing, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        // Disconnected or FallingInSleep fall back to ReservingReader with the
                        // same reader, so the reader subscription stays attached. When the reader
                        // is ready again, Preparing is entered from ReservingReader and mutate
                        // sends Start again.
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates -> onTransactionReaderStatesWhilePreparing(current, action.state)
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shows the installment options the reader offered. A selection matches an offered option by
     * card type and number of installments, and the state's own option object is the one sent on.
     * If nothing matches, the return leaves reduce with the same state. Reader disconnects and
     * sleep are handled as in Preparing.
     */
    private fun reduce(current: Transaction.State.SelectInstallment, action: Transaction.Action): Transaction.State =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.SelectInstallment -> {
                val newOption = current.options.find {
                    it.cardType == action.option.cardType && it.installments == action.option.installments
                } ?: return current

                // Each time mutate receives a SelectingInstallment state it sends
                // InstallmentManager's SelectInstallment command with the info id and this option.
                // Unlike Preparing, that send does not check the previous state.
                Transaction.State.SelectingInstallment(
                    current.info,
                    current.readerInfo,
                    newOption,
                    current.reader
                )
            }
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the reader to confirm the installment choice. HasFinalAmount moves to Initializing
     * with the transaction info reported by the reader, which replaces the current info.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.SelectingInstallment, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.HasFinalAmount -> {
                        Transaction.State.Initializing(action.state.transaction, current.readerInfo, current.reader)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the gratuity requested through mode. An invalid value moves to WrongGratuityValue
     * with the reader's error. The reader may go on to offer installments, carrying its
     * transaction info, or report a final amount for Initializing. A decline fails with the
     * reader's reason.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.WaitingForGratuity, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.RequestingGratuity.GratuityValueInvalid -> {
                        Transaction.State.WrongGratuityValue(
                            current.info,
                            current.readerInfo,
                            current.mode,
                            action.state.error,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    is TransactionReaderStates.SelectingInstallment -> {
                        Transaction.State.SelectInstallment(
                            action.state.transaction,
                            current.readerInfo,
                            action.state.options,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.HasFinalAmount -> {
                        Transaction.State.Initializing(action.state.transaction, current.readerInfo, current.reader)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shows the gratuity error until the reader asks again. A new RequestingGratuity returns to
     * WaitingForGratuity with the request type from that report, which may differ from the one
     * stored here. A decline fails with the reader's reason.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.WrongGratuityValue, action: Transaction.Action) =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.RequestingGratuity -> {
                        Transaction.State.WaitingForGratuity(
                            current.info,
                            current.readerInfo,
                            action.state.requestType,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the reader to start card reading with the final amount. A Preparing report is
     * split by whether a card is already present. For example, if stats report CardInserted, the
     * state becomes CardPresented in Chip mode. Otherwise it becomes PresentCard.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.Initializing, action: Transaction.Action): Transaction.State =
        when {
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        if (action.state.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(
                                current.info,
                                current.readerInfo,
                                action.state.stats.toCardEntryMode(),
                                current.reader
                            )
                        } else {
                            Transaction.State.PresentCard(current.info, current.readerInfo, current.reader)
                        }
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for a card. The reader's transaction info is compared by identity, not by equality, so
     * only a new instance from the reader replaces the stored info, and a repeat report with the
     * same instance keeps this state. A PIN request here is recorded as Contactless with PIN
     * skipping disabled.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.PresentCard, action: Transaction.Action) =
        when {
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        if (action.state.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(
                                current.info,
                                current.readerInfo,
                                action.state.stats.toCardEntryMode(),
                                current.reader
                            )
                        } else if (action.state.transaction !== current.info) {
                            Transaction.State.PresentCard(action.state.transaction, current.readerInfo, current.reader)
                        } else {
                            current
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            CardEntryMode.Contactless,
                            canSkipPin = false,
                            digits = action.state.digits,
                            reader = current.reader
                        )
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * A card is on the reader. Unlike the earlier states, a disconnect here abandons the reader
     * and searches again with exclusions cleared. SelectExtApp shows the payment applications
     * reported by the reader. Both Authorizing and Validating reader states show Authorizing.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.CardPresented,
        action: Transaction.Action
    ) =
        when {
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.LoadingReaders(current.info, emptySet())
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.SelectExtApp -> {
                        Transaction.State.PaymentAppList(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            action.state.apps,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Preparing -> {
                        // A Preparing report is resolved in order. A card no longer present goes
                        // back to PresentCard. A changed entry mode, for example Chip to
                        // Contactless, makes a new CardPresented with that mode. New reader info
                        // under the same mode is adopted. Anything else keeps this instance.
                        if (!action.state.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.PresentCard(current.info, current.readerInfo, current.reader)
                        } else {
                            if (action.state.stats.toCardEntryMode() != current.cardEntryMode) {
                                Transaction.State.CardPresented(
                                    current.info,
                                    current.readerInfo,
                                    action.state.stats.toCardEntryMode(),
                                    current.reader
                                )
                            } else if (action.state.transaction !== current.info) {
                                Transaction.State.CardPresented(
                                    action.state.transaction,
                                    current.readerInfo,
                                    current.cardEntryMode,
                                    current.reader
                                )
                            } else {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        // PIN skipping is offered only for a chip card on a reader configuration
                        // that supports bypass. For example, Supported with Chip gives true, while
                        // Supported with Contactless, or any other support value, gives false.
                        val canSkipPin =
                            action.state.configuration.pinByPassSupport == PinByPassSupported.Supported &&
                                    current.cardEntryMode == CardEntryMode.Chip
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            canSkipPin,
                            action.state.digits,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Lists the card's payment applications. A repeated SelectExtApp report replaces the list.
     * SelectPaymentsApp takes apps at appIndex, so an index outside the list throws from the
     * indexing. A reader disconnect abandons the reader and searches again with exclusions
     * cleared.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.PaymentAppList, action: Transaction.Action) =
        when {
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.LoadingReaders(current.info, emptySet())
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.SelectExtApp -> {
                        Transaction.State.PaymentAppList(current.info, current.readerInfo, current.cardEntryMode, action.state.apps, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.SelectPaymentsApp -> {
                Transaction.State.SelectingPaymentApp(
                    current.info,
                    current.readerInfo,
                    current.cardEntryMode,
                    current.apps[action.appIndex],
                    current.reader
                )
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Each time mutate receives this state it sends TransactionsInitializer's SelectExtApp command
     * with the info id and the chosen app id, without checking the previous state. The reader's
     * Initialized report returns to CardPresented with the entry mode kept. Authorizing and
     * Validating move to Authorizing.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.SelectingPaymentApp, action: Transaction.Action) =
        when {
            action is Transaction.Action.AvailableReaders -> current
            action is Transaction.Action.NotInitialized -> current
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.LoadingReaders(current.info, emptySet())
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.Initialized -> {
                        Transaction.State.CardPresented(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Tracks PIN entry, where digits holds the count reported by the reader. Only reader states
     * and Cancel are accepted, and list or NotInitialized actions throw here. From this point on,
     * a disconnect or sleep fails the payment with ReaderDisconnected instead of reconnecting. A
     * Preparing report is taken as the PIN step being finished and shows Authorizing.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.PinEntrance,
        action: Transaction.Action
    ) =
        when {
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is TransactionReaderStates.Preparing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        // Each new digit report rebuilds the state but keeps canSkipPin, which was
                        // decided when PIN entry began.
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            current.canSkipPin,
                            action.state.digits,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.WrongPin -> {
                        // A wrong PIN keeps the lastAttempt flag reported by the reader and the
                        // skip option. The reader's next PinEntrance report brings the transaction
                        // back to PinEntrance.
                        Transaction.State.WrongPinEntered(current.info, current.readerInfo, current.cardEntryMode, action.state.lastAttempt, current.canSkipPin, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Shown after a wrong PIN until the reader asks for the PIN again, declines, or is lost.
     * Disconnect and sleep fail the payment. Any other reader state keeps this one.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.WrongPinEntered,
        action: Transaction.Action
    ) =
        when {
            action is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            current.canSkipPin,
                            action.state.digits,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            action is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Only reader states are accepted here, so Cancel, like every other action, throws while
     * authorizing. A Preparing report restarts card handling with the reader's transaction info. A
     * new PIN request never allows skipping. Approved, RemoveCard and Completing carry the
     * reader's payload onward.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.Authorizing,
        action: Transaction.Action
    ) =
        when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is TransactionReaderStates.Preparing -> {
                        if (action.state.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(
                                action.state.transaction,
                                current.readerInfo,
                                action.state.stats.toCardEntryMode(),
                                current.reader
                            )
                        } else {
                            Transaction.State.PresentCard(
                                action.state.transaction,
                                current.readerInfo,
                                current.reader
                            )
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            false,
                            action.state.digits,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    is TransactionReaderStates.SignatureRequired -> {
                        // A signature request stores the card holder's name, the last digits and
                        // the card type from the reader's payload, together with the merchant
                        // info, for the signature screen.
                        Transaction.State.RequireSignature(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            CardInfo(
                                action.state.payload.cardHolderName,
                                action.state.payload.cardLastDigits,
                                action.state.payload.cardType
                            ),
                            action.state.merchantInfo,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.RemoveCard -> {
                        // RemoveCard is shown only for an inserted card. For example, if stats
                        // report CtlsCardRead, the state stays Authorizing until ApprovedMessage
                        // or Completing arrives.
                        if (action.state.stats.cardPresenceState == CardPresenceState.CardInserted) {
                            Transaction.State.RemoveCard(
                                current.info,
                                current.readerInfo,
                                current.cardEntryMode,
                                action.state.payload,
                                current.reader
                            )
                        } else {
                            current
                        }
                    }
                    is TransactionReaderStates.ApprovedMessage -> {
                        Transaction.State.Approved(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            action.state.payload,
                            current.reader
                        )
                    }
                    is TransactionReaderStates.Completing -> {
                        // Completing ends the payment. Its payload is converted with toResult and
                        // also kept raw. Completed holds no reader, so mutate detaches the reader
                        // observer.
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            action.state.payload.toResult(),
                            action.state.payload
                        )
                    }
                    else -> current
                }
            }
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for the signature. UploadSignature moves to UploadingSignature, and when that state is
     * first applied mutate sends SignatureCollected with this transaction's id. Disconnect or
     * sleep fails the payment, and Cancel goes through Canceling so that the reader is told.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.RequireSignature,
        action: Transaction.Action
    ) =
        when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    else -> current
                }
            }
            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            is Transaction.Action.UploadSignature -> Transaction.State.UploadingSignature(current.info, current.readerInfo, current.cardEntryMode, action.signature, current.reader)
            else -> throw InvalidTransactionActionError(current, action)
        }


    /**
     * Waits for the reader's verdict after the signature was sent. Only reader states are
     * accepted, so Cancel throws here. Approval, card removal and completion follow the same rules
     * as in Authorizing.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.UploadingSignature,
        action: Transaction.Action
    ) =
        when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.ReaderDisconnected(translations))
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, action.state.reason)
                    }
                    is TransactionReaderStates.ApprovedMessage -> {
                        Transaction.State.Approved(current.info, current.readerInfo, current.cardEntryMode, action.state.payload, current.reader)
                    }
                    is TransactionReaderStates.RemoveCard -> {
                        if (action.state.stats.cardPresenceState == CardPresenceState.CardInserted) {
                            Transaction.State.RemoveCard(
                                current.info,
                                current.readerInfo,
                                current.cardEntryMode,
                                action.state.payload,
                                current.reader
                            )
                        } else {
                            current
                        }
                    }
                    is TransactionReaderStates.Completing -> {
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            action.state.payload.toResult(),
                            action.state.payload
                        )
                    }
                    else -> current
                }
            }
            else -> throw InvalidTransactionActionError(current, action)
        }

    /**
     * The payment is approved, so losing the reader by sleep or disconnect completes it with the
     * payload stored at approval. Completing also uses the stored payload, not the one in the
     * report. Cancel is ignored without error, and every other action apart from reader states
     * throws.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.Approved,
        action: Transaction.Action
    ) =
        if (action is Transaction.Action.UpdateReaderState) {
            when (action.state) {
                is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                    Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                }
                is TransactionReaderStates.Declined -> {
                    Transaction.State.Failed(current.info, action.state.reason)
                }
                is TransactionReaderStates.RemoveCard -> {
                    if (action.state.stats.cardPresenceState == CardPresenceState.CardInserted) {
                        Transaction.State.RemoveCard(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            action.state.payload,
                            current.reader
                        )
                    } else {
                        current
                    }
                }
                is TransactionReaderStates.Completing -> {
                    Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                }
                else -> current
            }
        } else if (action is Transaction.Action.Cancel) {
            current
        } else {
            throw InvalidTransactionActionError(current, action)
        }

    /**
     * Waits for an inserted card to be taken out. Sleep, disconnect or Completing all finish with
     * the payload already held. Cancel is ignored, and a late decline still turns the result into
     * Failed.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.RemoveCard,
        action: Transaction.Action
    ) =
        if (action is Transaction.Action.UpdateReaderState) {
            when (action.state) {
                is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                    Transaction.State.Completed(
                        current.info,
                        current.readerInfo,
                        current.cardEntryMode,
                        current.payload.toResult(),
                        current.payload
                    )
                }
                is TransactionReaderStates.Declined -> {
                    Transaction.State.Failed(current.info, action.state.reason)
                }
                is TransactionReaderStates.Completing -> {
                    Transaction.State.Completed(
                        current.info,
                        current.readerInfo,
                        current.cardEntryMode,
                        current.payload.toResult(),
                        current.payload
                    )
                }
                else -> current
            }
        } else if (action is Transaction.Action.Cancel) {
            current
        } else {
            throw InvalidTransactionActionError(current, action)
        }

    /**
     * mutate sends the Cancel command with CanceledByUser every time it receives a Canceling
     * state, with no check of the previous state. Losing the reader here ends as canceled by the
     * user, while a decline keeps the reader's own reason. A repeated Cancel returns the same
     * instance.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(
        current: Transaction.State.Canceling,
        action: Transaction.Action
    ) =
        if (action is Transaction.Action.UpdateReaderState) {
            when (action.state) {
                is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                    Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
                }
                is TransactionReaderStates.Declined -> {
                    Transaction.State.Failed(current.info, action.state.reason)
                }
                is TransactionReaderStates.Completing -> {
                    // The reader can still complete the payment despite the cancel request. In
                    // that case the result is Completed, without an entry mode when no card is present.
                    Transaction.State.Completed(current.info, current.readerInfo, action.state.stats.takeIf { it.cardPresenceState.isCardPresented }?.toCardEntryMode(), action.state.payload.toResult(), action.state.payload)
                }
                else -> current
            }
        } else if (action is Transaction.Action.Cancel) {
            current
        } else {
            throw InvalidTransactionActionError(current, action)
        }

    /**
     * Completed is final. Late reader updates are absorbed, and any other action, including
     * Cancel, throws.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.Completed, action: Transaction.Action) = when {
        action !is Transaction.Action.UpdateReaderState -> throw InvalidTransactionActionError(current, action)
        else -> current
    }

    /**
     * Failed is final as well. Late list refreshes, reader states and reader selections are
     * absorbed. Start, Cancel and any other action throw, so a failed transaction cannot be
     * restarted through this object.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun reduce(current: Transaction.State.Failed, action: Transaction.Action) = when {
        action is Transaction.Action.AvailableReaders -> current
        action is Transaction.Action.UpdateReaderState -> current
        action is Transaction.Action.SelectReader -> current
        else -> throw InvalidTransactionActionError(current, action)
    }

    /**
     * Shared handling of a ReaderState.Updating report. Only a mandatory update moves into the
     * update states: Started shows ReaderUpdating with progress from the stats, Failed shows
     * UpdateFailed with the error, and Rebooting shows ReaderRebooting, each with a fresh reader
     * snapshot. Other mandatory update states keep the current state.
     */
    private fun onUpdatingReader(
        current: Transaction.State,
        info: TransactionInfo,
        readerInfo: SelectedReaderInfo,
        reader: Reader,
        state: ReaderState.Updating
    ) = when {
        state.configuration.softwareUpdate == ReaderSoftwareUpdate.Necessary -> {
            when {
                state is UpdateReaderStates.Started ->
                    Transaction.State.ReaderUpdating(
                        info,
                        SelectedReaderInfo(readerInfo.tag, state.info, state.stats),
                        state.stats.toUpdateProgress(),
                        reader
                    )
                state is UpdateReaderStates.Failed ->
                    Transaction.State.UpdateFailed(info, SelectedReaderInfo(readerInfo.tag, state.info, state.stats), state.error, reader)
                state is UpdateReaderStates.Rebooting ->
                    Transaction.State.ReaderRebooting(info, SelectedReaderInfo(readerInfo.tag, state.info, state.stats), reader)
                current is Transaction.State.ReservingReader ->
                    current as Transaction.State
                current is Transaction.State.WaitingReaderConnected ->
                    current as Transaction.State
                current is Transaction.State.WakingUpReader ->
                    current as Transaction.State
                else -> current
            }
        }
        // For an update that is not mandatory, a report that is also ReadyForTransaction lets any
        // of the four connection-waiting states go on to Preparing. The tag is kept and the
        // reader's info and stats are taken from the report.
        state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.ReservingReader ->
            Transaction.State.Preparing(info, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
        state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WakingUpReader ->
            Transaction.State.Preparing(info, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
        state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WaitingReaderConnected ->
            Transaction.State.Preparing(info, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
        state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WaitingReaderTurnedOn ->
            Transaction.State.Preparing(info, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
        // The update screens expect only mandatory updates. An optional update reported while in
        // one of them throws AssertionError. Every other state stays as it is.
        current is Transaction.State.ReaderUpdating ->
            throw AssertionError("Updating state should be possible only for mandatory update")
        current is Transaction.State.UpdateFailed ->
            throw AssertionError("Updating state should be possible only for mandatory update")
        current is Transaction.State.ReaderRebooting ->
            throw AssertionError("Updating state should be possible only for mandatory update")
        else -> current
    }

    /**
     * The reader's report is first matched to this transaction by id. A report for a different
     * transaction drops the reader and searches again with exclusions cleared. The id check
     * differs from the identity check used in PresentCard, which only decides whether to adopt new
     * info.
     */
    private fun onTransactionReaderStatesWhilePreparing(
        current: Transaction.State.Preparing,
        state: TransactionReaderStates
    ): Transaction.State {
        if (state.transaction.id != current.info.id) {
            return Transaction.State.LoadingReaders(current.info, emptySet())
        }

        // Gratuity takes precedence through its own screen. Installment options and a final amount
        // adopt the transaction info from the reader. A decline fails with the reader's reason,
        // and unlisted reader states keep Preparing.
        return when (state) {
            is TransactionReaderStates.Declined ->
                Transaction.State.Failed(current.info, state.reason)
            is TransactionReaderStates.RequestingGratuity ->
                Transaction.State.WaitingForGratuity(
                    current.info,
                    current.readerInfo,
                    state.requestType,
                    current.reader
                )
            is TransactionReaderStates.SelectingInstallment ->
                Transaction.State.SelectInstallment(
                    state.transaction,
                    current.readerInfo,
                    state.options,
                    current.reader
                )
            is TransactionReaderStates.HasFinalAmount ->
                Transaction.State.Initializing(
                    state.transaction,
                    current.readerInfo,
                    current.reader
                )
            else -> current
        }
    }

    /**
     * Applies the side effects of moving from old to state. Start, WakeUp and SignatureCollected
     * are sent only on entry, so a rebuilt state of the same type does not resend them. Cancel,
     * SelectInstallment and SelectExtApp are sent on every call with such a state. Commands are
     * sent before the observer changes, and the reader subscription is updated last.
     */
    internal fun mutate(old: Transaction.State, state: Transaction.State) {
        when (state) {
            is Transaction.State.Preparing -> if (old !is Transaction.State.Preparing) {
                state.reader.command(TransactionReaderCommands.Start(state.info))
            }
            is Transaction.State.WakingUpReader -> if (old !is Transaction.State.WakingUpReader) {
                state.reader.command(ReaderCommand.WakeUp)
            }
            is Transaction.State.UploadingSignature -> if (old !is Transaction.State.UploadingSignature) {
                state.reader.command(TransactionReaderCommands.SignatureCollected(id, state.signature))
            }
            is Transaction.State.Canceling -> state.reader.command(TransactionReaderCommands.Cancel(id, TransactionFailureReason.CanceledByUser(translations)))
            is Transaction.State.SelectingInstallment ->
                state.reader.command(InstallmentManager.Command.SelectInstallment(state.info.id, state.option))
            is Transaction.State.SelectingPaymentApp ->
                state.reader.command(TransactionsInitializer.Command.SelectExtApp(state.info.id, state.app.id))
            else -> Unit
        }

        // The comparison is true only on entering or leaving LoadingPaymentInfo. For example,
        // CheckingRequirements to LoadingPaymentInfo gives false != true, which attaches the
        // observer. LoadingPaymentInfo to LoadingReaders detaches it. A move between two
        // LoadingPaymentInfo values changes nothing.
        val changeLoadingPaymentInfoState =
            (old is Transaction.State.LoadingPaymentInfo) != (state is Transaction.State.LoadingPaymentInfo)

        if (changeLoadingPaymentInfoState) {
            if (state is Transaction.State.LoadingPaymentInfo) {
                // Observers are added with eventsLoop, so their callbacks, and the actions they
                // send, are delivered on that loop.
                paymentConfigState.addObserver(userConfigObserver, eventsLoop)
            } else {
                paymentConfigState.removeObserver(userConfigObserver)
            }
        }

        // The list observer is attached once on entering the group LoadingReaders,
        // NoReaderAvailable, SelectReader or ReservingReader, and removed on leaving it. Moves
        // inside the group keep the single subscription.
        if (!getObserveReadersProvider(old) && getObserveReadersProvider(state)) {
            readersProviderHolder.state.addObserver(availableReadersObserver, eventsLoop)
        }

        if (getObserveReadersProvider(old) && !getObserveReadersProvider(state)) {
            readersProviderHolder.state.removeObserver(availableReadersObserver)
        }

        // The requirements observer follows the same enter and leave rule for the states named in
        // getObserveRequirements.
        if (!getObserveRequirements(old) && getObserveRequirements(state)) {
            requirementsChecker.state.addObserver(requirementsObserver, eventsLoop)
        }

        if (getObserveRequirements(old) && !getObserveRequirements(state)) {
            requirementsChecker.state.removeObserver(requirementsObserver)
        }

        // Every transition handed to mutate is passed to the analytics reporter, including ones
        // whose old and new states have the same type.
        reporter.report(old, state)

        // The reader subscription follows whether the old and new states hold a Reader, as
        // returned by readerOrNull.
        mutateReaderStateSubscription(old.readerOrNull(), state.readerOrNull())
    }

    /**
     * For example, SelectReader (no reader) to ReservingReader(R) attaches the observer to R.
     * ReservingReader(R) to Preparing(R) leaves it as it is. Preparing(R) to LoadingReaders
     * detaches it from R. Two different readers in a row throw AssertionError, so switching
     * readers has to pass through a state without a reader.
     */
    private fun mutateReaderStateSubscription(old: Reader?, reader: Reader?) = when {
        reader != null && old != null -> if (old != reader) throw AssertionError() else Unit
        reader != null && old == null -> reader.state.addObserver(readerStateObserver, eventsLoop)
        reader == null && old != null -> old.state.removeObserver(readerStateObserver)
        else -> Unit
    }

    /**
     * Used only for a Started mandatory update and reads the progress from an InProgress status.
     * Any other status throws AssertionError.
     */
    private fun CardReaderStats.toUpdateProgress(): Int = when (val status = updateStatus) {
        is ReaderUpdateStatus.InProgress -> status.progress
        else -> throw AssertionError("Unsupported reader update status $status")
    }

    /**
     * Maps how the card was presented to the entry mode: swiped is Magstripe, inserted is Chip,
     * and a contactless read is Contactless. The callers check isCardPresented first. Unknown or
     * NotPresented throw AssertionError.
     */
    private fun CardReaderStats.toCardEntryMode(): CardEntryMode = when (cardPresenceState) {
        CardPresenceState.CardSwiped -> CardEntryMode.Magstripe
        CardPresenceState.CardInserted -> CardEntryMode.Chip
        CardPresenceState.CtlsCardRead -> CardEntryMode.Contactless
        CardPresenceState.Unknown, CardPresenceState.NotPresented -> throw AssertionError()
    }

    // Takes the tags of readers that are online again out of the excluded set
    private fun Set<String>.removeOnlineReaders(readers: List<AvailableReader>) =
        minus(
            readers
                .asSequence()
                .filter { it.isOnline }
                .map { it.tag }
        )


    /**
     * The states that pick or keep a reader from the provider's list. From WaitingReaderConnected
     * onward, list refreshes are no longer received, even though those reducers still accept them.
     */
    private fun getObserveReadersProvider(state: Transaction.State) =
        state is Transaction.State.LoadingReaders || state is Transaction.State.NoReaderAvailable || state is Transaction.State.SelectReader || state is Transaction.State.ReservingReader

    /**
     * Requirements are watched from CheckingRequirements through the connection-waiting states.
     * They are not watched in LoadingPaymentInfo, in the update states, or from Preparing onward,
     * so a denial reported in those states produces no action.
     */
    private fun getObserveRequirements(state: Transaction.State) =
        state is Transaction.State.CheckingRequirements || state is Transaction.State.RequirementsDenied ||
                state is Transaction.State.LoadingReaders || state is Transaction.State.NoReaderAvailable ||
                state is Transaction.State.SelectReader || state is Transaction.State.ReservingReader ||
                state is Transaction.State.WaitingReaderConnected || state is Transaction.State.WaitingReaderTurnedOn ||
                state is Transaction.State.WakingUpReader

    /**
     * The Reader held by each state. States before a reader is chosen give null, and so do
     * Completed and Failed. Entering any of these from a reader state makes mutate detach the
     * reader observer. Every other state returns its reader.
     */
    private fun Transaction.State.readerOrNull(): Reader? = when (this) {
        is Transaction.State.Initial, is Transaction.State.LoadingPaymentInfo,
        is Transaction.State.LoadingReaders, is Transaction.State.SelectReader, is Transaction.State.NoReaderAvailable,
        is Transaction.State.CheckingRequirements, is Transaction.State.RequirementsDenied,
        is Transaction.State.Completed, is Transaction.State.Failed -> null
        is Transaction.State.ReservingReader -> reader
        is Transaction.State.WaitingReaderConnected -> reader
        is Transaction.State.WaitingReaderTurnedOn -> reader
        is Transaction.State.ReaderUpdating -> reader
        is Transaction.State.UpdateFailed -> reader
        is Transaction.State.ReaderRebooting -> reader
        is Transaction.State.WakingUpReader -> reader
        is Transaction.State.SelectInstallment -> reader
        is Transaction.State.SelectingInstallment -> reader
        is Transaction.State.Preparing -> reader
        is Transaction.State.WaitingForGratuity -> reader
        is Transaction.State.WrongGratuityValue -> reader
        is Transaction.State.Initializing -> reader
        is Transaction.State.PresentCard -> reader
        is Transaction.State.CardPresented -> reader
        is Transaction.State.PaymentAppList -> reader
        is Transaction.State.SelectingPaymentApp -> reader
        is Transaction.State.PinEntrance -> reader
        is Transaction.State.WrongPinEntered -> reader
        is Transaction.State.Authorizing -> reader
        is Transaction.State.RequireSignature -> reader
        is Transaction.State.UploadingSignature -> reader
        is Transaction.State.RemoveCard -> reader
        is Transaction.State.Canceling -> reader
        is Transaction.State.Approved -> reader
    }.exhaustive

    companion object {
        /**
         * The unit for the clock.getTimeMillis() arithmetic, so 20 * SEC is 20 seconds.
         */
        private const val SEC = 1000L
    }
}

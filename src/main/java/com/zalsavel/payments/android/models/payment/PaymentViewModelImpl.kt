/*
 * Runs one card payment on screen as a state machine. View intents, manager reports and
 * transaction reports are each wrapped as an Action, and overloaded reduce functions fold that
 * Action into a new State without side effects. Each old and new state pair then goes to mutate,
 * the only code here that observes or commands the manager and the transaction. After a Start, the
 * manager is observed until a transaction with the matching reference id is found or scheduled.
 * From then on, that transaction's state stream is observed and mirrored, and its Transaction
 * object is carried in every StateWithTransaction until Completed, Failed or Stop detaches it.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.payment.AvailableReader
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.CardInfo
import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

/**
 * Holds at most one payment flow. A Start intent is honoured only from Initial, so a new payment
 * needs a Stop first. The injected TransactionsManager is both observed and commanded, and every
 * Transaction used here comes from its HasTransaction reports.
 */
internal class PaymentViewModelImpl(private val transactionsManager: TransactionsManager) :
    PaymentViewModel {

    /**
     * Starts at the nested State.Initial object. mutate is passed along as the transition callback
     * and takes the old and the new state.
     */
    private val _state =
        MutableState.create<PaymentViewModel.State>(State.Initial, ::mutate)

    /**
     * Exposes the same holder under the read-only State type, so outside code changes it only
     * through intent.
     */
    override val state: com.zalsavel.android.commons.state.State<PaymentViewModel.State> = _state

    /**
     * Each view request is wrapped in Action.Intent and takes the same path as manager and
     * transaction events, so it is logged by action like every other input.
     */
    override fun intent(intent: ViewIntent) = action(Action.Intent(intent))

    /**
     * Sends each ViewIntent subtype to its own overload. The when is used as an expression without
     * else, so a new intent type will not compile until it is handled here.
     */
    private fun reduce(current: PaymentViewModel.State, intent: ViewIntent): PaymentViewModel.State = when (intent) {
        is ViewIntent.Start -> reduce(current, intent)
        is ViewIntent.SelectInstallment -> reduce(current, intent)
        is ViewIntent.SelectApp -> reduce(current, intent)
        is ViewIntent.Cancel -> reduce(current, intent)
        is ViewIntent.Stop -> reduce(current, intent)
        is ViewIntent.UploadSignature -> reduce(current, intent)
    }

    /**
     * Start takes effect only from Initial. In any other state it is ignored, so a second Start
     * during a running payment cannot replace its amount or reference.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        intent: ViewIntent.Start
    ): PaymentViewModel.State =
        if (current is State.Initial) {
            // Carries amount, reference and features forward. On this transition mutate begins
            // observing the manager, and these values are later used to schedule the transaction
            // or to match it by id.
            State.ConnectingToTransactionsManager(
                amount = intent.amount,
                reference = intent.reference,
                features = intent.features
            )
        } else {
            // Ignoring the intent returns the same instance, and action still logs it as a no-op.
            current
        }

    /**
     * Stop resets to Initial from any state, even Completed or Failed. mutate then detaches the
     * manager observer and, when leaving a StateWithTransaction, the transaction observer as well.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        intent: ViewIntent.Stop
    ): PaymentViewModel.State = State.Initial

    /**
     * Only RequireSignature accepts a signature. UploadSignature is a separate class, so a second
     * UploadSignature intent that arrives before the transaction reports again falls to the else
     * branch and is dropped.
     */
    private fun reduce(current: PaymentViewModel.State, intent: ViewIntent.UploadSignature): PaymentViewModel.State =
        if (current is State.RequireSignature) {
            // Copies every field of RequireSignature and adds the signature. mutate then sends
            // Transaction.Action.UploadSignature, and the transaction's next reported state
            // replaces this one.
            State.UploadSignature(
                signature = intent.signature,
                info = current.info,
                cardReaderInfo = current.cardReaderInfo,
                cardInfo = current.cardInfo,
                merchantInfo = current.merchantInfo,
                transaction = current.transaction
            )
        } else {
            current
        }

    /**
     * The choice is accepted only from SelectInstallment. The options list is dropped and only the
     * chosen option is kept, which mutate forwards as Transaction.Action.SelectInstallment.
     */
    private fun reduce(current: PaymentViewModel.State, intent: ViewIntent.SelectInstallment): PaymentViewModel.State =
        if (current is State.SelectInstallment) {
            State.SelectingInstallment(
                option = intent.option,
                info = current.info,
                transaction = current.transaction
            )
        } else {
            current
        }

    /**
     * The choice is accepted only from PaymentAppsList. The intent's app value is stored as
     * appIndex and forwarded unchanged by mutate, and the list of app names is not carried over.
     */
    private fun reduce(current: PaymentViewModel.State, intent: ViewIntent.SelectApp): PaymentViewModel.State =
        if (current is State.PaymentAppsList) {
            State.SelectingPaymentsApp(
                info = current.info,
                cardReaderInfo = current.cardReaderInfo,
                cardEntryMode = current.cardEntryMode,
                appIndex = intent.app,
                transaction = current.transaction
            )
        } else {
            current
        }

    /**
     * Cancel needs a transaction to act on and a state that PaymentViewModel marks as
     * CancelableState. Initial, the two loading states before a transaction, Completed and Failed
     * all come back unchanged.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        intent: ViewIntent.Cancel
    ): PaymentViewModel.State = when (current) {
        is StateWithTransaction -> {
            // The nested when narrows current to both interfaces, so its transaction can be handed
            // to Canceling. mutate sends Transaction.Action.Cancel only on entry into Canceling.
            when (current) {
                is PaymentViewModel.CancelableState ->
                    State.Canceling(transaction = current.transaction)
                else -> current
            }
        }
        else -> current
    }

    /**
     * The single entry point for every transition, called by intent and by both observers. The
     * reducer runs inside the update lambda with the stored state as current, and whatever it
     * returns is what update stores.
     */
    private fun action(action: Action) {
        _state.update { current ->
            val new = reduce(current, action)
            // Logs every call, including no-ops where new is current. The toString overrides keep
            // the line short, for example "State: Scheduling -> ConnectingToTransaction. Action:
            // HasTransactions".
            Log.paymentViewModel.d("State: $current -> $new. Action: $action")
            new
        }
    }

    /**
     * Pure dispatch on the action type. Being internal, it can be called within the module with
     * any state and changes nothing by itself. Intent is unwrapped and sent to the ViewIntent
     * reducer, and every other branch goes to the overload for its type.
     */
    internal fun reduce(current: PaymentViewModel.State, action: Action): PaymentViewModel.State =
        when (action) {
            is Action.Intent -> reduce(current, action.intent)
            is Action.NoTransactions -> reduce(current, action)
            is Action.HasTransactions -> reduce(current, action)
            is Action.RequirementsDenied -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.SelectReader -> reduce(current, action)
            is Action.ConnectReader -> reduce(current, action)
            is Action.WaitingForReader -> reduce(current, action)
            is Action.ConnectingToReader -> reduce(current, action)
            is Action.PowerOnReader -> reduce(current, action)
            is Action.WakingUpReader -> reduce(current, action)
            is Action.ReaderUpdating -> reduce(current, action)
            is Action.UpdateFailed -> reduce(current, action)
            is Action.ReaderRebooting -> reduce(current, action)
            is Action.WaitForGratuity -> reduce(current, action)
            is Action.SetWrongGratuityValue -> reduce(current, action)
            is Action.Initializing -> reduce(current, action)
            is Action.PresentCard -> reduce(current, action)
            is Action.CardPresented -> reduce(current, action)
            is Action.SelectPaymentApp -> reduce(current, action)
            is Action.PinEntrance -> reduce(current, action)
            is Action.WrongPinEntered -> reduce(current, action)
            is Action.Authorizing -> reduce(current, action)
            is Action.RequireSignature -> reduce(current, action)
            is Action.UploadingSignature -> reduce(current, action)
            is Action.RemoveCard -> reduce(current, action)
            is Action.Approved -> reduce(current, action)
            is Action.Complete -> reduce(current, action)
            is Action.Failed -> reduce(current, action)
        }

    /**
     * The manager reported Empty. Only a state still waiting for the manager moves on, to
     * Scheduling. A repeated Empty report while in Scheduling changes nothing, so at most one
     * scheduling request follows each Start.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.NoTransactions
    ): PaymentViewModel.State {
        // Entering Scheduling from ConnectingToTransactionsManager is the pair that makes mutate
        // send ScheduleTransaction.
        return if (current is State.ConnectingToTransactionsManager) {
            State.Scheduling(
                amount = current.amount,
                reference = current.reference,
                features = current.features
            )
        } else {
            current
        }
    }

    /**
     * Matches the manager's transactions, active and finished together, against the reference
     * given at Start.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.HasTransactions
    ): PaymentViewModel.State {
        // While Scheduling, a report without the matching id keeps waiting. For example, reports
        // holding ids a and b while scheduling id c leave the state as it is until some report
        // contains c.
        if (current is State.Scheduling) {
            // ids are compared by value here
            val transaction =
                action.transactions.find { it.reference?.id == current.reference.id } ?: return current
            return State.ConnectingToTransaction(transaction)
        }
        // On the first report after Start, a match means the transaction already exists, possibly
        // a finished one, and it is joined without scheduling.
        if (current is State.ConnectingToTransactionsManager) {
            val transaction =
                action.transactions.find { it.reference?.id == current.reference.id }
            if (transaction != null) {
                return State.ConnectingToTransaction(transaction)
            }
            // No match on the first report is treated like Empty: Scheduling is entered and mutate
            // schedules a new transaction with these values.
            return State.Scheduling(current.amount, current.reference, current.features)
        }
        // Every other state ignores manager reports. In states that hold a transaction, mutate has
        // already removed the manager observer.
        return current
    }

    /**
     * Requirements reported by the transaction. The info here is a PurchaseInfo, not the
     * TransactionInfo used by the other transaction actions.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.RequirementsDenied
    ): PaymentViewModel.State {
        // Requirements with no transaction attached, such as while still scheduling, are ignored.
        if (current !is StateWithTransaction) return current

        // When the new list holds exactly the requirements already shown, the current state is kept
        // as is, so observers are not sent an equal state again.
        if (current is State.RequirementsDenied) {
            // Calling containsAll in both directions compares the lists as sets, so order and
            // repeats do not count. [A, B] and [B, A, A] match, and in that case the newer info is
            // dropped along with the list.
            if (action.requirements.containsAll(current.requirements) &&
                current.requirements.containsAll(action.requirements)
            ) return current
        }
        // Any other case, including a changed list, builds a new instance. The State classes are
        // plain classes, so equals never treats two separate instances with the same fields as
        // equal.
        return State.RequirementsDenied(
            requirements = action.requirements,
            info = action.info,
            transaction = current.transaction
        )
    }

    /**
     * Shows the installment options from the transaction. The view answers with the
     * SelectInstallment intent, which is accepted only from the state built here.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.SelectInstallment
    ): PaymentViewModel.State {
        // Like every transaction-driven reducer below, it ignores the action unless a transaction
        // is already attached, and it takes the transaction from current, never from the action.
        if (current !is StateWithTransaction) return current

        return State.SelectInstallment(
            options = action.options,
            info = action.info,
            transaction = current.transaction
        )
    }

    /**
     * Chooses a reader without asking the view: the first online reader, otherwise the first
     * reader in the list.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.SelectReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        // For example, [offline X, online Y, online Z] gives Y, and [offline X, offline Y] gives
        // X. An empty list makes first() throw NoSuchElementException.
        val reader = action.readers.find { it.isOnline } ?: action.readers.first()

        // Only the tag is kept. mutate sends Transaction.Action.SelectReader on entry into
        // ReservingReader, so a repeated SelectReader report while already reserving builds a new
        // state but sends nothing more.
        return State.ReservingReader(
            tag = reader.tag,
            info = action.info,
            transaction = current.transaction
        )
    }

    /**
     * Reached when the transaction reports NoReaderAvailable. Only info is carried, as no reader
     * has been selected yet.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.ConnectReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.ConnectReader(
            info = action.info,
            transaction = current.transaction
        )
    }

    /**
     * Built from the transaction's ReservingReader report, not from the view state of the same
     * name. At this point the SelectedReaderInfo is known.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.WaitingForReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WaitingForReader(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Mirrors the transaction's WaitingReaderConnected report under a different name.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.ConnectingToReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.ConnectingToReader(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * The transaction's WaitingReaderTurnedOn report becomes ReaderIsSwitchedOff, through the
     * PowerOnReader action.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.PowerOnReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.ReaderIsSwitchedOff(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Replaces whichever reader state was shown before. The transaction's own order of reports
     * decides the sequence, not this reducer.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.WakingUpReader
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WakingUpReader(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Each progress report builds a new ReaderUpdating, and its toString puts the value in the
     * log, for example ReaderUpdating[40].
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.ReaderUpdating
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.ReaderUpdating(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            progress = action.progress,
            transaction = current.transaction
        )
    }

    /**
     * Keeps the UpdateReaderError for the view, and toString prints it too. The transaction stays
     * attached, so a later report such as ReaderRebooting still moves the state on.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.UpdateFailed
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.UpdateFailed(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            error = action.error,
            transaction = current.transaction
        )
    }

    /**
     * Mirrors the transaction's ReaderRebooting report. The reader info is refreshed from the
     * action each time.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.ReaderRebooting
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.ReaderRebooting(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Mode is the GratuityRequestType that the transaction reports, passed to the view unchanged.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.WaitForGratuity
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WaitingForGratuity(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction,
            mode = action.mode
        )
    }

    /**
     * Has the same fields as WaitingForGratuity plus the GratuityValueError. The transaction stays
     * attached, so a later WaitingForGratuity report replaces this state.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.SetWrongGratuityValue
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WrongGratuityValue(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction,
            mode = action.mode,
            error = action.error
        )
    }

    /**
     * The transaction's Initializing report is shown as StartingTransaction.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.Initializing
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.StartingTransaction(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Mirrors the transaction's PresentCard report.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.PresentCard
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.PresentCard(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Records the reported CardEntryMode. Later states do not inherit it, because PaymentAppsList
     * takes its own value from its own action.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.CardPresented
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.CardPresented(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            cardEntryMode = action.entryMode,
            transaction = current.transaction
        )
    }

    /**
     * Reached when the transaction reports PaymentAppList. The view answers with the SelectApp
     * intent, which is accepted only from the state built here.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.SelectPaymentApp
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        // Only the names of the CardPaymentApp entries reach the view, in the order they were
        // reported.
        return State.PaymentAppsList(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            cardEntryMode = action.entryMode,
            apps = action.apps.map { it.name }.toList(),
            transaction = current.transaction
        )
    }

    /**
     * digits and canSkipPin are passed through as reported, with the latter renamed to
     * canSkipPinEntrance.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.PinEntrance
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.PinEntrance(
            canSkipPinEntrance = action.canSkipPin,
            digits = action.digits,
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * lastAttempt is copied as reported, and this reducer makes no decision based on it.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.WrongPinEntered
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WrongPinEntered(
            canSkipPinEntrance = action.canSkipPin,
            lastAttempt = action.lastAttempt,
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Mirrors the transaction's Authorizing report.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.Authorizing
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.Authorizing(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Built when the transaction reports RequireSignature. This is the only state that accepts the
     * UploadSignature intent.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.RequireSignature
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        // merchantIno is the action's field name, and it fills merchantInfo here.
        return State.RequireSignature(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            cardInfo = action.cardInfo,
            merchantInfo = action.merchantIno,
            transaction = current.transaction
        )
    }

    /**
     * Once the transaction reports UploadingSignature, the view-side UploadSignature state is
     * replaced and its signature is no longer held.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.UploadingSignature
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.UploadingSignature(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * The transaction's RemoveCard report is shown as WaitingCardRemoval.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.RemoveCard
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.WaitingCardRemoval(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Approved still holds the transaction, so the observer stays attached and a later Completed
     * report is still received.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.Approved
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.Approved(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            transaction = current.transaction
        )
    }

    /**
     * Completed is not a StateWithTransaction, so mutate removes the observer from old.transaction
     * and the transaction's later reports no longer arrive.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.Complete
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        // result is the payload the transaction reported with its Completed state.
        return State.Completed(
            info = action.info,
            cardReaderInfo = action.cardReaderInfo,
            result = action.payload
        )
    }

    /**
     * Keeps only the reason. Info and reader data are dropped, and like Completed it ends
     * observation of the transaction.
     */
    private fun reduce(
        current: PaymentViewModel.State,
        action: Action.Failed
    ): PaymentViewModel.State {
        if (current !is StateWithTransaction) return current

        return State.Failed(
            reason = action.reason
        )
    }

    // Runs the side effects of a state transition
    internal fun mutate(old: PaymentViewModel.State, state: PaymentViewModel.State) {
        // Start has just been accepted, so observation of the manager begins. Its reports arrive
        // as NoTransactions or HasTransactions.
        if (old is State.Initial && state is State.ConnectingToTransactionsManager) {
            transactionsManager.state.addObserver(transactionsManagerStateObserver)
        }

        // Only Stop moves into Initial from another state. A Stop while already in Initial is
        // skipped by the old check, so no observer is removed twice that way.
        if (old !is State.Initial && state is State.Initial) {
            transactionsManager.state.removeObserver(transactionsManagerStateObserver)
        }

        // Forwards the chosen installment on entry into SelectingInstallment. A new state built
        // while already in SelectingInstallment sends nothing.
        if (old !is State.SelectingInstallment && state is State.SelectingInstallment) {
            state.transaction.action(Transaction.Action.SelectInstallment(state.option))
        }

        // Sends the reader tag once per entry into ReservingReader.
        if (old !is State.ReservingReader && state is State.ReservingReader) {
            state.transaction.action(Transaction.Action.SelectReader(state.tag))
        }

        // Schedules a new transaction with the Start values. This pair comes only from
        // NoTransactions, or from HasTransactions without a match, while waiting for the manager.
        // The manager observer stays attached, and the HasTransactions reducer then waits for a
        // report with the Start reference id.
        if (old is State.ConnectingToTransactionsManager && state is State.Scheduling) {
            transactionsManager.action(
                TransactionsManager.Action.ScheduleTransaction(
                    amount = state.amount,
                    reference = state.reference,
                    features = state.features
                )
            )
        }

        // Only the SelectApp intent from PaymentAppsList produces this pair, and the stored
        // appIndex goes to the transaction.
        if (old is State.PaymentAppsList && state is State.SelectingPaymentsApp) {
            state.transaction.action(Transaction.Action.SelectPaymentsApp(state.appIndex))
        }

        // On the first state that holds a transaction, observation switches from the manager to
        // the transaction, so manager reports stop arriving.
        if (old !is StateWithTransaction && state is StateWithTransaction) {
            transactionsManager.state.removeObserver(transactionsManagerStateObserver)
            // From here on, transaction states arrive through transactionStateObserver and are
            // turned into actions.
            state.transaction.state.addObserver(transactionStateObserver)
        }

        // Leaving all transaction states, through Completed, Failed or Stop, detaches the observer
        // from the old state's transaction, which is the only place it can still be reached.
        if (old is StateWithTransaction && state !is StateWithTransaction) {
            old.transaction.state.removeObserver(transactionStateObserver)
        }

        // Forwards the signature captured by the UploadSignature intent.
        if (old is State.RequireSignature && state is State.UploadSignature) {
            state.transaction.action(Transaction.Action.UploadSignature(state.signature))
        }

        // Sends Cancel once, on entry into Canceling. The transaction observer stays attached, so
        // whatever the transaction reports next still moves the state on.
        if (old !is State.Canceling && state is State.Canceling) {
            state.transaction.action(Transaction.Action.Cancel)
        }
    }

    /**
     * Turns manager states into actions. It is attached from an accepted Start until a transaction
     * is joined or Stop is received.
     */
    private val transactionsManagerStateObserver =
        object : StateObserver<TransactionsManager.State> {
            override fun onNext(state: TransactionsManager.State) {
                // Active and finished transactions are joined into one list, so a Start whose
                // reference id belongs to a finished transaction joins that transaction instead of
                // scheduling a new one.
                when (state) {
                    is TransactionsManager.State.Empty -> action(Action.NoTransactions)
                    is TransactionsManager.State.HasTransaction ->
                        action(
                            Action.HasTransactions(
                                transactions = state.active + state.finished
                            )
                        )
                }
            }
        }

    /**
     * Turns each reported Transaction.State into the Action of the same meaning, and the paired
     * reducer then copies its fields into a view State. Names can differ across the three layers:
     * WaitingReaderTurnedOn becomes PowerOnReader, which becomes ReaderIsSwitchedOff.
     */
    private val transactionStateObserver = object : StateObserver<Transaction.State> {
        override fun onNext(state: Transaction.State) {
            // A Transaction.State that is not listed falls to else, so the view state stays as it
            // is and not even a log line is written.
            when (state) {
                is Transaction.State.RequirementsDenied -> action(
                    Action.RequirementsDenied(info = state.info, requirements = state.requirements)
                )
                is Transaction.State.SelectReader -> action(
                    Action.SelectReader(info = state.info, readers = state.readers)
                )
                is Transaction.State.NoReaderAvailable -> action(Action.ConnectReader(state.info))
                is Transaction.State.SelectInstallment ->
                    action(Action.SelectInstallment(options = state.options, info = state.info))
                is Transaction.State.ReservingReader -> action(
                    Action.WaitingForReader(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.WaitingReaderConnected -> action(
                    Action.ConnectingToReader(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.WaitingReaderTurnedOn -> action(
                    Action.PowerOnReader(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.WakingUpReader -> action(
                    Action.WakingUpReader(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.ReaderUpdating -> action(
                    Action.ReaderUpdating(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        progress = state.progress
                    )
                )
                is Transaction.State.UpdateFailed -> action(
                    Action.UpdateFailed(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        error = state.error
                    )
                )
                is Transaction.State.ReaderRebooting -> action(
                    Action.ReaderRebooting(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.WaitingForGratuity ->
                    action(
                        Action.WaitForGratuity(
                            info = state.info,
                            cardReaderInfo = state.readerInfo,
                            mode = state.mode
                        )
                    )
                is Transaction.State.WrongGratuityValue -> action(
                    Action.SetWrongGratuityValue(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        mode = state.mode,
                        error = state.error
                    )
                )
                is Transaction.State.Initializing -> action(
                    Action.Initializing(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.PresentCard -> action(
                    Action.PresentCard(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.CardPresented -> action(
                    Action.CardPresented(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        entryMode = state.cardEntryMode
                    )
                )
                is Transaction.State.PaymentAppList -> action(
                    Action.SelectPaymentApp(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        entryMode = state.cardEntryMode,
                        apps = state.apps
                    )
                )
                is Transaction.State.PinEntrance -> action(
                    Action.PinEntrance(
                        canSkipPin = state.canSkipPin,
                        digits = state.digits,
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.WrongPinEntered -> action(
                    Action.WrongPinEntered(
                        canSkipPin = state.canSkipPin,
                        lastAttempt = state.lastAttempt,
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.Authorizing -> action(
                    Action.Authorizing(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.RequireSignature -> action(
                    Action.RequireSignature(
                        info = state.info,
                        cardReaderInfo = state.readerInfo,
                        cardInfo = state.cardInfo,
                        merchantIno = state.merchantInfo
                    )
                )
                is Transaction.State.UploadingSignature -> action(
                    Action.UploadingSignature(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.RemoveCard -> action(
                    Action.RemoveCard(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.Approved -> action(
                    Action.Approved(
                        info = state.info,
                        cardReaderInfo = state.readerInfo
                    )
                )
                is Transaction.State.Completed ->
                    action(
                        Action.Complete(
                            info = state.info,
                            cardReaderInfo = state.readerInfo,
                            payload = state.result
                        )
                    )
                is Transaction.State.Failed -> action(Action.Failed(reason = state.reason))
                else -> Unit
            }
        }
    }

    /**
     * Marks view states that still own a live Transaction. Reducers check it to decide whether
     * transaction events apply, and mutate uses entry into and exit from it to attach and detach
     * transactionStateObserver.
     */
    internal interface StateWithTransaction {
        val transaction: Transaction
    }

    /**
     * The concrete view states, each implementing the matching PaymentViewModel.State interface
     * for observers. They are plain classes with fixed toString output, so equality is by identity
     * and the log shows the name with at most a few fields.
     */
    internal sealed class State {
        /**
         * A single object, so every return to Initial yields the same instance.
         */
        object Initial : PaymentViewModel.State.Initial {
            override fun toString(): String {
                return "Initial"
            }
        }

        /**
         * A loading state that holds the Start values until the manager first answers.
         */
        class ConnectingToTransactionsManager(
            val amount: Long,
            val reference: TransactionReference,
            val features: Long
        ) : PaymentViewModel.State.Loading {
            override fun toString(): String {
                return "ConnectingToTransactionsManager"
            }
        }

        /**
         * Has the same fields as ConnectingToTransactionsManager. The reference is still needed
         * here to match the scheduled transaction by id.
         */
        class Scheduling(
            val amount: Long,
            val reference: TransactionReference,
            val features: Long
        ) : PaymentViewModel.State.Loading {
            override fun toString(): String {
                return "Scheduling"
            }
        }

        /**
         * The first state with a transaction. Observers still see it as Loading until the
         * transaction reports something.
         */
        class ConnectingToTransaction(
            override val transaction: Transaction
        ) : PaymentViewModel.State.Loading, StateWithTransaction {
            override fun toString(): String {
                return "ConnectingToTransaction"
            }
        }

        /**
         * Its requirements list is what the RequirementsDenied reducer compares against the next
         * report.
         */
        class RequirementsDenied(
            override val requirements: List<Requirement>,
            override val info: PurchaseInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.RequirementsDenied, StateWithTransaction {
            override fun toString(): String {
                return "RequirementsDenied"
            }
        }

        class SelectInstallment(
            override val options: List<InstallmentOption>,
            override val info: TransactionInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.SelectInstallment, StateWithTransaction {
            override fun toString(): String {
                return "SelectInstallment"
            }
        }

        class SelectingInstallment(
            override val option: InstallmentOption,
            override val info: TransactionInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.SelectingInstallment, StateWithTransaction {
            /**
             * Prints the chosen option's cardType and installments, for example
             * SelectingInstallment[X, 3] for three installments.
             */
            override fun toString(): String {
                return "SelectingInstallment[${option.cardType}, ${option.installments}]"
            }
        }

        class ConnectReader(
            override val info: TransactionInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ConnectReader, StateWithTransaction {
            override fun toString(): String {
                return "ConnectReader"
            }
        }

        /**
         * tag identifies the chosen reader and is the value mutate sends to the transaction.
         */
        class ReservingReader(
            override val tag: String,
            override val info: TransactionInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ReservingReader, StateWithTransaction {
            override fun toString(): String {
                return "ReservingReader[$tag]"
            }
        }

        class WaitingForReader(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.WaitingForReader, StateWithTransaction {
            override fun toString(): String {
                return "WaitingForReader"
            }
        }

        class ConnectingToReader(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ConnectingToReader, StateWithTransaction {
            override fun toString(): String {
                return "ConnectingToReader"
            }
        }

        class ReaderIsSwitchedOff(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderIsSwitchedOff, StateWithTransaction {
            override fun toString(): String {
                return "ReaderIsSwitchedOff"
            }
        }

        class WakingUpReader(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.WakingUpReader, StateWithTransaction {
            override fun toString(): String {
                return "WakingUpReader"
            }
        }

        class ReaderUpdating(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val progress: Int,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderUpdating, StateWithTransaction {
            override fun toString(): String {
                return "ReaderUpdating[$progress]"
            }
        }

        class UpdateFailed(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val error: UpdateReaderError,
            override val transaction: Transaction
        ) : PaymentViewModel.State.UpdateFailed, StateWithTransaction {
            override fun toString(): String {
                return "UpdateFailed[$error]"
            }
        }

        class ReaderRebooting(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderRebooting, StateWithTransaction {
            override fun toString(): String {
                return "ReaderRebooting"
            }
        }

        class WaitingForGratuity(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction,
            override val mode: GratuityRequestType
        ) : PaymentViewModel.State.WaitingForGratuity, StateWithTransaction {
            override fun toString(): String {
                return "WaitingForGratuity"
            }
        }

        class WrongGratuityValue(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction,
            override val mode: GratuityRequestType,
            override val error: GratuityValueError
        ) : PaymentViewModel.State.WrongGratuityValue, StateWithTransaction {
            override fun toString(): String {
                return "WrongGratuityValue"
            }
        }

        class StartingTransaction(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.StartingTransaction, StateWithTransaction {
            override fun toString(): String {
                return "StartingTransaction"
            }
        }

        class PresentCard(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.PresentCard, StateWithTransaction {
            override fun toString(): String {
                return "PresentCard"
            }
        }

        class CardPresented(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val cardEntryMode: CardEntryMode,
            override val transaction: Transaction
        ) : PaymentViewModel.State.CardPresented, StateWithTransaction {
            override fun toString(): String {
                return "CardPresented"
            }
        }

        class PaymentAppsList(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val cardEntryMode: CardEntryMode,
            override val apps: List<String>,
            override val transaction: Transaction
        ) : PaymentViewModel.State.PaymentAppsList, StateWithTransaction {
            override fun toString(): String {
                return "PaymentAppsList"
            }
        }

        class SelectingPaymentsApp(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val cardEntryMode: CardEntryMode,
            override val appIndex: Int,
            override val transaction: Transaction
        ) : PaymentViewModel.State.SelectingPaymentsApp, StateWithTransaction {
            override fun toString(): String {
                return "SelectingPaymentsApp"
            }
        }

        class PinEntrance(
            override val canSkipPinEntrance: Boolean,
            override val digits: Int,
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.PinEntrance, StateWithTransaction {
            override fun toString(): String {
                return "PinEntrance"
            }
        }

        class WrongPinEntered(
            override val canSkipPinEntrance: Boolean,
            override val lastAttempt: Boolean,
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.WrongPinEntered, StateWithTransaction {
            override fun toString(): String {
                return "WrongPinEntered"
            }
        }

        class Authorizing(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.Authorizing, StateWithTransaction {
            override fun toString(): String {
                return "Authorizing"
            }
        }

        class RequireSignature(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val cardInfo: CardInfo,
            override val merchantInfo: MerchantInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.RequireSignature, StateWithTransaction {
            override fun toString(): String {
                return "RequireSignature"
            }
        }

        /**
         * Implements PaymentViewModel.State.RequireSignature just as RequireSignature does, so
         * views typed on that interface see no change while the upload is requested. signature is
         * the only extra field and belongs to no interface.
         */
        class UploadSignature(
            val signature: Signature,
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val cardInfo: CardInfo,
            override val merchantInfo: MerchantInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.RequireSignature, StateWithTransaction {
            override fun toString(): String {
                return "UploadSignature"
            }
        }

        class UploadingSignature(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.UploadingSignature, StateWithTransaction {
            override fun toString(): String {
                return "UploadingSignature"
            }
        }

        class WaitingCardRemoval(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.WaitingCardRemoval, StateWithTransaction {
            override fun toString(): String {
                return "WaitingCardRemoval"
            }
        }

        class Approved(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val transaction: Transaction
        ) : PaymentViewModel.State.Approved, StateWithTransaction {
            override fun toString(): String {
                return "Approved"
            }
        }

        /**
         * Ends the transaction flow. With no transaction field, Cancel and all transaction events
         * are ignored here, and only Stop leaves this state.
         */
        class Completed(
            override val info: TransactionInfo,
            override val cardReaderInfo: SelectedReaderInfo,
            override val result: Transaction.ResultPayload
        ) : PaymentViewModel.State.Completed {
            override fun toString(): String {
                return "Completed"
            }
        }

        /**
         * Holds only the failure reason. As with Completed, only Stop leaves this state.
         */
        class Failed(override val reason: TransactionFailureReason) :
            PaymentViewModel.State.Failed {
            override fun toString(): String {
                return "Failed"
            }
        }

        /**
         * Holds just the transaction. As a StateWithTransaction it keeps receiving transaction
         * events, so the next reported state replaces it.
         */
        class Canceling(override val transaction: Transaction) :
            PaymentViewModel.State.Canceling, StateWithTransaction {
            override fun toString(): String {
                return "Canceling"
            }
        }
    }

    /**
     * Inputs to reduce: one wrapper for view intents, two manager reports, and one action per
     * handled transaction state. Only Intent and RequirementsDenied print their contents in
     * toString.
     */
    internal sealed class Action {
        class Intent(val intent: ViewIntent) : Action() {
            override fun toString(): String {
                return "Intent[$intent]"
            }
        }

        /**
         * A single object, since an empty manager report carries no data.
         */
        object NoTransactions : Action() {
            override fun toString(): String {
                return "NoTransactions"
            }
        }

        /**
         * transactions holds the manager's active and finished lists joined together, and it is
         * searched by reference id.
         */
        class HasTransactions(val transactions: List<Transaction>) : Action() {
            override fun toString(): String {
                return "HasTransactions"
            }
        }

        /**
         * info is a PurchaseInfo, unlike the TransactionInfo in the other transaction actions.
         */
        class RequirementsDenied(
            val info: PurchaseInfo,
            val requirements: List<Requirement>
        ) : Action() {
            override fun toString(): String {
                return "RequirementsDenied[$requirements]"
            }
        }

        class SelectInstallment(
            val info: TransactionInfo,
            val options: List<InstallmentOption>
        ) : Action() {
            override fun toString(): String {
                return "SelectInstallment"
            }
        }

        /**
         * The reducer falls back to readers.first(), so a list without an online reader needs at
         * least one entry.
         */
        class SelectReader(val info: TransactionInfo, val readers: List<AvailableReader>) :
            Action() {
            override fun toString(): String {
                return "SelectReader"
            }
        }

        class ConnectReader(val info: TransactionInfo) : Action() {
            override fun toString(): String {
                return "ConnectReader"
            }
        }

        class WaitingForReader(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "WaitingForReader"
            }
        }

        class ConnectingToReader(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "ConnectingToReader"
            }
        }

        class PowerOnReader(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "PowerOnReader"
            }
        }

        class WakingUpReader(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "WakingUpReader"
            }
        }

        class ReaderUpdating(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val progress: Int
        ) : Action() {
            override fun toString(): String {
                return "ReaderUpdating"
            }
        }

        class UpdateFailed(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val error: UpdateReaderError
        ) : Action() {
            override fun toString(): String {
                return "UpdateFailed"
            }
        }

        class ReaderRebooting(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "ReaderRebooting"
            }
        }

        class WaitForGratuity(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val mode: GratuityRequestType
        ) : Action() {
            override fun toString(): String {
                return "WaitForGratuity"
            }
        }

        class SetWrongGratuityValue(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val mode: GratuityRequestType,
            val error: GratuityValueError
        ) : Action() {
            override fun toString(): String {
                return "SetWrongGratuityValue"
            }
        }

        class Initializing(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "Initializing"
            }
        }

        class PresentCard(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "PresentCard"
            }
        }

        class CardPresented(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val entryMode: CardEntryMode
        ) : Action() {
            override fun toString(): String {
                return "CardPresented"
            }
        }

        /**
         * apps keeps the full CardPaymentApp objects, and the reducer reduces them to their names.
         */
        class SelectPaymentApp(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val entryMode: CardEntryMode,
            val apps: List<CardPaymentApp>
        ) : Action() {
            override fun toString(): String {
                return "SelectPaymentApp"
            }
        }

        class PinEntrance(
            val canSkipPin: Boolean,
            val digits: Int,
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "PinEntrance"
            }
        }

        class WrongPinEntered(
            val canSkipPin: Boolean,
            val lastAttempt: Boolean,
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "WrongPinEntered"
            }
        }

        class Authorizing(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "Authorizing"
            }
        }

        /**
         * merchantIno carries the MerchantInfo from the transaction's RequireSignature report.
         */
        class RequireSignature(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val cardInfo: CardInfo,
            val merchantIno: MerchantInfo
        ) : Action() {
            override fun toString(): String {
                return "RequireSignature"
            }
        }

        class UploadingSignature(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "UploadingSignature"
            }
        }

        class RemoveCard(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "RemoveCard"
            }
        }

        class Approved(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return "Approved"
            }
        }

        /**
         * payload is the transaction's result and becomes Completed.result.
         */
        class Complete(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val payload: Transaction.ResultPayload
        ) : Action() {
            override fun toString(): String {
                return "Complete"
            }
        }

        /**
         * Carries only the TransactionFailureReason from the transaction's Failed report.
         */
        class Failed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "Failed"
            }
        }
    }
}

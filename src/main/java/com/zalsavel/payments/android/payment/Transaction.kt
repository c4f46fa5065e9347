/*
 * Defines the contract for one card payment: callers push Action objects into action(), and the
 * transaction publishes its progress through the observable state property as a value of the
 * sealed State hierarchy. The State subclasses name stages such as requirement checks, payment
 * configuration loading, reader discovery and reservation, reader wake-up, update and reboot,
 * gratuity, installment and app selection, card and PIN entry, authorization, signature, and the
 * Completed and Failed outcomes. The earliest states hold only PurchaseInfo, while later ones hold
 * TransactionInfo and, once a reader is chosen, SelectedReaderInfo and the Reader. ResultPayload
 * is the parcelable summary of a finished payment, and the companion's create wires the
 * collaborators into TransactionImpl.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcelable
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import java.util.UUID

/**
 * Action and State are nested here, so outside code refers to them as Transaction.Action and
 * Transaction.State.
 */
interface Transaction {
    /**
     * Comes from create's id argument and is a separate value from reference.
     */
    val id: UUID
    /**
     * Written fully qualified because the unqualified name State inside this interface resolves to
     * the nested sealed class, which is also the type argument here.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    /**
     * The type allows null even though create requires a non-null TransactionReference.
     */
    val reference: TransactionReference?
    fun action(action: Action)

    /**
     * Inputs to action(). The toString overrides give short log labels, and most of them leave out
     * the payload, so purchase data, signatures or configuration do not appear in the printed
     * text.
     */
    sealed class Action {
        // Carries the PurchaseInfo that CheckingRequirements, RequirementsDenied,
        // LoadingPaymentInfo and Failed also hold.
        class Start(val info: PurchaseInfo) : Action() {
            override fun toString(): String = "Start"
        }

        class PaymentConfigValue(val config: PaymentConfiguration) : Action() {
            override fun toString(): String = "PaymentInfo"
        }

        object NoPaymentConfig : Action() {
            override fun toString(): String = "NoPaymentConfig"
        }

        // Prints only the list size, so three readers log as "AvailableReaders [3]".
        class AvailableReaders(val readers: List<AvailableReader>) : Action() {
            override fun toString(): String = "AvailableReaders [${readers.size}]"
        }

        object NotInitialized : Action() {
            override fun toString(): String = "NotAuthenticated"
        }

        // Prints the card type and installment count of the chosen option.
        class SelectInstallment(val option: InstallmentOption) : Action() {
            override fun toString(): String = "SelectInstallment [${option.cardType}, ${option.installments}]"
        }

        // The tag string is printed as is.
        class SelectReader(val tag: String) : Action() {
            override fun toString(): String = "SelectReader [$tag]"
        }

        class UploadSignature(val signature: Signature) : Action() {
            override fun toString(): String = "UploadSignature"
        }

        // Interpolates ReaderState through that type's own toString.
        class UpdateReaderState(val state: ReaderState) : Action() {
            override fun toString(): String = "UpdateReaderState [$state]"
        }

        object RebootTimeout : Action() {
            override fun toString(): String = "RebootTimeout"
        }

        // Uses List.toString, so the printed text has nested brackets, for example
        // "RequirementsDenied [[A, B]]" for two requirements.
        class RequirementsDenied(val requirements: List<Requirement>) : Action() {
            override fun toString(): String = "RequirementsDenied [$requirements]"
        }

        object RequirementsGranted : Action() {
            override fun toString(): String = "RequirementsGranted"
        }

        // The printed label leaves out appIndex.
        class SelectPaymentsApp(val appIndex: Int) : Action() {
            override fun toString(): String = "SelectPaymentsApp"
        }

        object Cancel : Action() {
            override fun toString(): String = "Cancel"
        }
    }

    /**
     * Each subclass is an immutable snapshot whose constructor holds the data for that stage.
     * Members marked internal (reader, excludedReaders, timeoutAt, option, signature, payload) are
     * visible only inside this module, so outside observers see info, readerInfo and the
     * stage-specific public values.
     */
    sealed class State {
        /**
         * Holds no data at all.
         */
        object Initial : State() {
            override fun toString(): String {
                return "Initial"
            }
        }

        class CheckingRequirements(
            val info: PurchaseInfo,
        ) : State() {
            override fun toString(): String {
                return "CheckingRequirements"
            }
        }

        /**
         * Keeps the denied requirements together with the original PurchaseInfo.
         */
        class RequirementsDenied(
            val info: PurchaseInfo,
            val requirements: List<Requirement>,
        ) : State() {
            override fun toString(): String {
                return "RequirementsDenied"
            }
        }

        class LoadingPaymentInfo(
            val info: PurchaseInfo,
        ) : State() {
            override fun toString(): String {
                return "LoadingPaymentInfo"
            }
        }

        /**
         * The first state in declaration order whose info is TransactionInfo instead of
         * PurchaseInfo. excludedReaders is a set of strings, so adding the same entry twice keeps
         * a single entry.
         */
        class LoadingReaders(
            val info: TransactionInfo,
            internal val excludedReaders: Set<String>,
        ) : State() {
            override fun toString(): String {
                return "LoadingReaders"
            }
        }

        /**
         * Keeps excludedReaders, so that set is still present after no reader was found.
         */
        class NoReaderAvailable(
            val info: TransactionInfo,
            internal val excludedReaders: Set<String>,
        ) : State() {
            override fun toString(): String {
                return "NoReaderAvailable"
            }
        }

        /**
         * Offers the readers list to the user while still carrying excludedReaders.
         */
        class SelectReader(
            val info: TransactionInfo,
            val readers: List<AvailableReader>,
            internal val excludedReaders: Set<String>,
        ) : State() {
            override fun toString(): String {
                return "SelectReader"
            }
        }

        /**
         * The first state to hold both SelectedReaderInfo and the internal Reader.
         */
        class ReservingReader(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val excludedReaders: Set<String>,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "ReservingReader"
            }
        }

        /**
         * Adds timeoutAt to the reservation data. WaitingReaderTurnedOn below carries exactly the
         * same fields.
         */
        class WaitingReaderConnected(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val excludedReaders: Set<String>,
            internal val timeoutAt: Long,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WaitingReaderConnected"
            }
        }

        class WaitingReaderTurnedOn(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val excludedReaders: Set<String>,
            internal val timeoutAt: Long,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WaitingReaderTurnedOn"
            }
        }

        /**
         * From this state on, none of the reader-stage states carry excludedReaders any more.
         */
        class WakingUpReader(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WakingUpReader"
            }
        }

        /**
         * progress appears in the label, so a value of 40 prints "ReaderUpdating [40]".
         */
        class ReaderUpdating(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val progress: Int,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "ReaderUpdating [$progress]"
            }
        }

        /**
         * The label includes the UpdateReaderError through its own toString.
         */
        class UpdateFailed(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val error: UpdateReaderError,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "UpdateFailed [$error]"
            }
        }

        class ReaderRebooting(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "ReaderRebooting"
            }
        }

        class Preparing(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "Preparing"
            }
        }

        /**
         * mode tells observers which GratuityRequestType is in effect.
         */
        class WaitingForGratuity(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val mode: GratuityRequestType,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WaitingForGratuity"
            }
        }

        /**
         * Has the same fields as WaitingForGratuity plus the GratuityValueError.
         */
        class WrongGratuityValue(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val mode: GratuityRequestType,
            val error: GratuityValueError,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WrongGratuityValue"
            }
        }

        /**
         * Exposes the selectable options publicly.
         */
        class SelectInstallment(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val options: List<InstallmentOption>,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "SelectInstallment"
            }
        }

        /**
         * Only the chosen option is kept, and it is internal.
         */
        class SelectingInstallment(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val option: InstallmentOption,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "SelectingInstallment"
            }
        }

        class Initializing(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "Initializing"
            }
        }

        class PresentCard(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "PresentCard"
            }
        }

        /**
         * cardEntryMode is first carried here and stays on the later card states up to RemoveCard.
         */
        class CardPresented(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "CardPresented"
            }
        }

        /**
         * apps lists the CardPaymentApp choices.
         */
        class PaymentAppList(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val apps: List<CardPaymentApp>,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "PaymentAppList"
            }
        }

        /**
         * Holds the single chosen app in place of the list.
         */
        class SelectingPaymentApp(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val app: CardPaymentApp,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "SelectingPaymentApp"
            }
        }

        /**
         * digits appears in the label, so 4 prints "PinEntrance [4]". canSkipPin is passed through
         * to observers.
         */
        class PinEntrance(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val canSkipPin: Boolean,
            val digits: Int,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "PinEntrance [$digits]"
            }
        }

        /**
         * Also carries canSkipPin, together with lastAttempt.
         */
        class WrongPinEntered(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val lastAttempt: Boolean,
            val canSkipPin: Boolean,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "WrongPin"
            }
        }

        class Authorizing(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "Authorizing"
            }
        }

        /**
         * Adds CardInfo and MerchantInfo to the card data.
         */
        class RequireSignature(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val cardInfo: CardInfo,
            val merchantInfo: MerchantInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "RequireSignature"
            }
        }

        /**
         * The Signature being uploaded is kept internal.
         */
        class UploadingSignature(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            internal val signature: Signature,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "UploadingSignature"
            }
        }

        /**
         * The TransactionApprovedPayload is internal. RemoveCard below carries the same fields.
         */
        class Approved(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            internal val payload: TransactionApprovedPayload,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "Approved"
            }
        }

        class RemoveCard(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            internal val payload: TransactionApprovedPayload,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "RemoveCard"
            }
        }

        /**
         * Unlike the card states, it has no cardEntryMode.
         */
        class Canceling(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader,
        ) : State() {
            override fun toString(): String {
                return "Canceling"
            }
        }

        /**
         * Holds no Reader, and cardEntryMode is nullable. result is the public ResultPayload,
         * while payload stays internal.
         */
        class Completed(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode?,
            val result: ResultPayload,
            internal val payload: TransactionApprovedPayload,
        ) : State() {
            override fun toString(): String {
                return "Completed"
            }
        }

        /**
         * Holds only PurchaseInfo and the reason, so it needs no TransactionInfo, reader or card
         * data.
         */
        class Failed(
            val info: PurchaseInfo,
            val reason: TransactionFailureReason,
        ) : State() {
            override fun toString(): String {
                return "Failed"
            }
        }
    }

    /**
     * Extends Parcelable, so implementations can be put into Android Bundles and Intents.
     */
    interface ResultPayload : Parcelable {
        val amount: Long
        val reference: TransactionReference
        val cardPaymentEntryMode: String
        val maskedPan: String
        val panHash: String
        val cardType: String
        val applicationName: String
        val applicationIdentifier: String
        val tvr: String
        val tsi: String
        val cardIssuingBank: String
        val installmentAmount: Long
        val nrOfInstallments: Int
        /**
         * The only nullable field here. Callers must handle null, whereas installmentAmount is a
         * plain Long.
         */
        val gratuityAmount: Long?
        val authorizationCode: String
        val mxFiid: String
        val mxCardType: String
        val cardholderVerificationMethod: String
    }

    companion object {
        /**
         * Arguments after the named clock argument are passed by position, which Kotlin allows
         * only while clock sits at that same position in TransactionImpl's parameters. reporter is
         * passed before readersProviderHolder, the reverse of this function's parameter order.
         * clock and eventsLoop come from Platform and TransactionsManager and cannot be set
         * through create.
         */
        internal fun create(
            id: UUID,
            reference: TransactionReference,
            paymentConfigState: com.zalsavel.android.commons.state.State<PaymentConfigurationManager.State>,
            readersProviderHolder: AvailableReadersProvider,
            reporter: TransactionAnalyticsReporter,
            requirementsChecker: RequirementsChecker,
            validator: PaymentMethodValidator,
            translations: Translations,
        ): Transaction = TransactionImpl(
            id,
            reference,
            paymentConfigState,
            reporter,
            readersProviderHolder,
            translations,
            clock = Platform.clock,
            requirementsChecker,
            validator,
            eventsLoop = TransactionsManager.eventsLoop,
        )
    }
}

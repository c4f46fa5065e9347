/*
 * Runs the card payment screen inside one activity. It reads the amount, the transaction reference
 * and the feature bits from the launching intent, and it sends Start and Stop to the view model on
 * every onStart and onStop. Two observers react to the view model. Transaction states swap
 * PaymentFragment screens in a single container, with a transition picked for each source and
 * destination pair. Prompt states show or hide a cancel dialog, or finish the activity. A Canceled
 * result is set first and is later replaced on completion or failure. IntentBuilder assembles the
 * launch intent that this activity reads.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.show

/**
 * The class is open, so a subclass can change the state-to-screen mapping and the enter and exit
 * transitions through the protected open factory methods, while navigation, result handling and
 * dialog handling stay here.
 */
open class CardPaymentActivity : AppCompatActivity() {

    companion object {

        /**
         * Request keys are read by the getters below and written by IntentBuilder.build.
         */
        internal const val REQUEST_EXTRA_AMOUNT = "CardPaymentActivity::Request::Amount"
        internal const val REQUEST_EXTRA_REFERENCE = "CardPaymentActivity::Request::Reference"
        internal const val REQUEST_EXTRA_FEATURES = "CardPaymentActivity::Request::Features"
        /**
         * Written by IntentBuilder.build from hasAlternatives; no getter in this activity reads
         * it.
         */
        internal const val REQUEST_HAS_ALTERNATE_PAYMENT_METHODS = "CardPaymentActivity::Request::HasAlternatePaymentMethods"

        /**
         * Holds the CardPaymentResult parcelable; the caller tells the outcome apart by this
         * payload, because the result code set in prepareResult is RESULT_OK in every case.
         */
        internal const val RESULT_EXTRA_PAYLOAD = "CardPaymentActivity::Result::Payload"
        /**
         * Carries the launching intent's extras back to the caller, so a result can be matched to
         * the request that produced it.
         */
        internal const val RESULT_EXTRA_REQUEST = "CardPaymentActivity::Result::Request"
    }

    /**
     * Obtained through the activity viewModels delegate, so the instance and its LiveData outlive
     * configuration changes of this activity.
     */
    private val viewModel: CardPaymentViewModel by viewModels()

    /**
     * Re-read from the intent on each access. -1 marks a missing extra and throws, so a caller
     * that passes -1 explicitly is rejected too; IntentBuilder already refuses negative amounts.
     */
    private val amount: Long
        get() = intent.getLongExtra(REQUEST_EXTRA_AMOUNT, -1).also {
            if (it == -1L) {
                throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_AMOUNT is not provided")
            }
        }

    /**
     * A missing extra yields 0, which means no feature bits are set.
     */
    private val features: Long
        get() = intent.getLongExtra(REQUEST_EXTRA_FEATURES, 0)

    /**
     * Re-read on each access and throws when absent. It depends on the extras class loader that
     * onCreate sets, and it is first read in onStart.
     */
    private val reference: TransactionReference
        get() = intent.getParcelableExtra<TransactionReference>(REQUEST_EXTRA_REFERENCE)
                ?: throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_REFERENCE is not provided")

    /**
     * Class of the fragment currently in the container, or null before the first navigation.
     * navigateTo uses it both to skip replacing a screen with the same one and as the from side
     * when picking transitions.
     */
    private var lastTag: Class<out PaymentFragment>? = null

    /**
     * Cached cancel prompt, created on the first PromptVisible and cleared whenever another
     * non-Finished prompt state arrives.
     */
    private var dialog: AlertDialog? = null

    /**
     * Failed and Completed go to their own handlers, which set the result. Every other state goes
     * to navigate, which leaves the screen unchanged when onCreateFragmentContainer returns null
     * for it.
     */
    private val transactionStateObserver = Observer<PaymentViewModel.State> {
        when (it) {
            is PaymentViewModel.State.Failed -> onFailed(it)
            is PaymentViewModel.State.Completed -> onCompleted(it)
            else -> navigate(it)
        }
    }

    /**
     * Finished closes the activity; PromptVisible shows the cancel dialog; any other state hides
     * it.
     */
    private val promptStateObserver = Observer<CardPaymentViewModel.State> {
        if (it is CardPaymentViewModel.State.Finished) {
            finish()
        } else if (it is CardPaymentViewModel.State.PromptVisible) {
            // The existing dialog is reused, so repeated PromptVisible emissions, such as a
            // re-delivered value after a lifecycle restart, do not build a second dialog.
            if (dialog == null) {
                // The positive and negative buttons are wired to onPositiveButton and
                // onNegativeButton, which turn the choice into view model intents.
                dialog = AlertDialog.Builder(this, R.style.ZalsaVel_Theme_Dialog).cancelPaymentPrompt(this::onPositiveButton, this::onNegativeButton).create()
            }
            dialog?.show(this)

        } else {
            // Nulling the field after dismissing means the next PromptVisible builds a fresh
            // dialog instead of reusing a dismissed one.
            dialog?.dismiss()
            dialog = null
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Set before any extra is read, so the parcelable TransactionReference in the extras can
        // be unmarshalled with this module's class loader.
        intent?.apply {
            setExtrasClassLoader(Transaction::class.java.classLoader)
        }

        // Set before anything else, so any finish() that happens without a Completed or Failed
        // state, for example after the cancel prompt yields Finished, reports Canceled to the
        // caller.
        prepareResult(CardPaymentResult.Canceled())

        // Called before super.onCreate so the floating theme is in place before the window and
        // content are created.
        setTheme(R.style.AppTheme_FloatingStyle_Light_NoAnimation)

        super.onCreate(bundle)

        // The lock is driven by a boolean resource, so it can differ per resource qualifier.
        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.payment_activity)

        // Both observers are bound to this activity's lifecycle and only receive values while it
        // is at least started.
        viewModel.transactionState.observe(this, transactionStateObserver)
        viewModel.state.observe(this, promptStateObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this owner's observers from transactionState; LiveData also drops
        // lifecycle-bound observers once the owner is destroyed.
        viewModel.transactionState.removeObservers(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a return from the background re-sends the same amount, reference
        // and features. The amount and reference getters throw here if the extras are missing.
        viewModel.intent(PaymentViewModel.ViewIntent.Start(amount, reference, features))
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the Start sent in onStart, so the view model sees a Stop each time the
        // activity leaves the foreground.
        viewModel.intent(PaymentViewModel.ViewIntent.Stop)
    }

    /**
     * super is not called, so back never finishes the activity directly. The view model decides
     * what Cancel does, and this activity only reacts to the resulting prompt or Finished state.
     */
    override fun onBackPressed() {
        viewModel.intent(CardPaymentViewModel.ViewIntent.Cancel)
    }

    /**
     * Positive answer on the cancel prompt: confirms cancelling the transaction.
     */
    internal fun onPositiveButton() {
        viewModel.intent(CardPaymentViewModel.ViewIntent.ConfirmTransactionCancel)
    }

    /**
     * Negative answer on the cancel prompt: keeps the transaction going.
     */
    internal fun onNegativeButton() {
        viewModel.intent(CardPaymentViewModel.ViewIntent.DismissTransactionCancel)
    }

    /**
     * Each call replaces the previously set result. The last call before finish() decides what the
     * caller receives: Canceled from onCreate, or the outcome from onCompleted or onFailed.
     */
    private fun prepareResult(result: CardPaymentResult) {
        Intent().apply {
            putExtra(RESULT_EXTRA_REQUEST, this@CardPaymentActivity.intent.extras)
            putExtra(RESULT_EXTRA_PAYLOAD, result)
        }.also {
            setResult(RESULT_OK, it)
        }
    }

    private fun navigate(state: PaymentViewModel.State) {
        // States with no mapped screen return null and leave the current fragment in place.
        val fragment = onCreateFragmentContainer(state) ?: return
        navigateTo(fragment.tag, fragment.factory)
    }

    private fun <F : PaymentFragment> navigateTo(tag: Class<out F>, factory: () -> F) {
        // Several states map to one fragment class, for example ConnectingToReader,
        // WaitingForReader and WakingUpReader. A later state with the same class keeps the shown
        // instance and runs no transition.
        if (lastTag == tag) {
            return
        }

        // The factory runs only after the duplicate check, so no fragment is created for a screen
        // that is already shown.
        val next = factory()

        // The safe cast yields null when the container is empty or holds a fragment that is not a
        // PaymentFragment; the steps below then skip everything that touches prev.
        val prev = supportFragmentManager.findFragmentById(R.id.container) as? PaymentFragment

        /*
            1. create exit transition for the current fragment if there is any
            2. create enter transition for the next fragment
            3. set transition values on the current and next fragments
            4. show the next one
         */

        val enterTransition = onCreateEnterTransition(lastTag, tag)

        // There is no exit transition on the first navigation, because there is no previous screen
        // class yet.
        val exitTransition = lastTag?.let { type ->
            onCreateExitTransition(type, tag)
        }

        // Let the current fragment finish its exit animation first
        if (null != exitTransition && null != prev) {
            // Delays the entering screen by the exit duration so the animations play one after the
            // other. If the integer resource were 300, the new screen would begin entering 300 ms
            // after the old one begins leaving.
            enterTransition.startDelay = resources.getInteger(R.integer.payment_exit_animation_duration).toLong()
        }

        next.enterTransition = enterTransition
        prev?.exitTransition = exitTransition

        // A fresh bundle is created even when there is no previous fragment, so the next fragment
        // always gets non-null arguments, possibly empty.
        val arguments = Bundle()

        // The outgoing fragment writes into the bundle that becomes the next fragment's arguments;
        // this is how values are passed from one step to the next.
        prev?.prepareArguments(arguments)

        next.arguments = arguments

        // Called before the replace transaction, while prev is still attached to the container.
        prev?.onDetaching()

        // Not added to the back stack, so back presses never pop screens; onBackPressed also
        // routes back to the view model. The commit runs synchronously, so findFragmentById and
        // lastTag already match on the next call. State loss is allowed so a state arriving after
        // instance state is saved does not throw.
        supportFragmentManager
                .beginTransaction()
                .disallowAddToBackStack()
                .setReorderingAllowed(true)
                .replace(R.id.container, next)
                .commitNowAllowingStateLoss()

        // Updated only after the commit succeeds, so a factory or transaction exception leaves the
        // previous tag in place.
        lastTag = tag
    }

    /**
     * Maps each transaction state to a screen class and a factory; several states share a screen.
     * Failed maps to PaymentFailedFragment, which onFailed reaches through navigate. Unlisted
     * states return null and keep the current screen.
     */
    protected open fun onCreateFragmentContainer(state: PaymentViewModel.State): FragmentContainer? = when (state) {
        is PaymentViewModel.State.ConnectingToReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is PaymentViewModel.State.WaitingForReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is PaymentViewModel.State.WakingUpReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is PaymentViewModel.State.ReaderIsSwitchedOff -> FragmentContainer(PowerOnReaderFragment::class.java, PowerOnReaderFragment.Factory)
        is PaymentViewModel.State.ConnectReader -> FragmentContainer(ConnectReaderFragment::class.java, ConnectReaderFragment.Factory)
        is PaymentViewModel.State.WaitingForGratuity -> FragmentContainer(TippingFragment::class.java, TippingFragment.Factory)
        is PaymentViewModel.State.WrongGratuityValue -> FragmentContainer(TippingFragment::class.java, TippingFragment.Factory)
        is PaymentViewModel.State.SelectInstallment -> FragmentContainer(InstallmentsFragment::class.java, InstallmentsFragment.Factory)
        is PaymentViewModel.State.ReaderUpdating -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is PaymentViewModel.State.UpdateFailed -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is PaymentViewModel.State.ReaderRebooting -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is PaymentViewModel.State.PresentCard -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is PaymentViewModel.State.CardPresented -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is PaymentViewModel.State.PaymentAppsList -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is PaymentViewModel.State.Authorizing -> FragmentContainer(ProcessingFragment::class.java, ProcessingFragment.Factory)
        is PaymentViewModel.State.PinEntrance -> FragmentContainer(PinFragment::class.java, PinFragment.Factory)
        is PaymentViewModel.State.RequireSignature -> FragmentContainer(SignatureFragment::class.java, SignatureFragment.Factory)
        is PaymentViewModel.State.WaitingCardRemoval -> FragmentContainer(RemoveCardFragment::class.java, RemoveCardFragment.Factory)
        is PaymentViewModel.State.RequirementsDenied -> FragmentContainer(RationaleFragment::class.java, RationaleFragment.Factory)
        is PaymentViewModel.State.Failed -> FragmentContainer(PaymentFailedFragment::class.java, PaymentFailedFragment.Factory)
        else -> null
    }

    /**
     * Picks the transition resource by destination first, then by source; any pair not listed
     * falls back to payment_default_enter. For example, from ProcessingFragment to
     * PresentCardFragment gives payment_present_card_enter_from_processing, while from PinFragment
     * to PresentCardFragment gives the default.
     */
    protected open fun onCreateEnterTransition(from: Class<out PaymentFragment>?, to: Class<out PaymentFragment>): Transition {
        // from is null only on the first navigation, when the container has not yet held a screen
        // shown by this activity.
        if (null == from) {
            return TransitionInflater.from(this).inflateTransition(R.transition.payment_enter_from_empty)
        }

        // RationaleFragment, UpdatingReaderFragment and PaymentFailedFragment use one fixed enter
        // transition whatever the source.
        val id = when (to) {
            RationaleFragment::class.java -> R.transition.payment_rationale_enter

            ConnectingToReaderFragment::class.java -> when (from) {
                RationaleFragment::class.java -> R.transition.payment_reconnect_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_enter
                UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_enter_full_screen
                ConnectReaderFragment::class.java -> R.transition.payment_reconnect_enter_from_connect_reader
                TippingFragment::class.java -> R.transition.payment_reconnect_enter_from_tipping
                PresentCardFragment::class.java -> R.transition.payment_reconnect_enter_from_present_card
                else -> R.transition.payment_default_enter
            }

            PowerOnReaderFragment::class.java -> when (from) {
                RationaleFragment::class.java -> R.transition.payment_power_on_enter
                ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_enter
                ConnectReaderFragment::class.java -> R.transition.payment_power_on_enter_from_connect_reader
                else -> R.transition.payment_default_enter
            }

            ConnectReaderFragment::class.java -> when (from) {
                RationaleFragment::class.java -> R.transition.payment_connect_card_reader_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_connect_card_reader_enter
                PresentCardFragment::class.java -> R.transition.payment_connect_card_reader_enter
                else -> R.transition.payment_default_enter
            }

            UpdatingReaderFragment::class.java -> R.transition.payment_updating_enter

            TippingFragment::class.java -> when (from) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_tipping_enter
                ConnectReaderFragment::class.java -> R.transition.payment_tipping_enter
                UpdatingReaderFragment::class.java -> R.transition.payment_tipping_enter_full_screen
                else -> R.transition.payment_default_enter
            }

            InstallmentsFragment::class.java -> when (from) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_installments_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_installments_enter
                ConnectReaderFragment::class.java -> R.transition.payment_installments_enter
                TippingFragment::class.java -> R.transition.payment_installments_enter
                else -> R.transition.payment_default_enter
            }

            PresentCardFragment::class.java -> when (from) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_present_card_enter
                ConnectReaderFragment::class.java -> R.transition.payment_present_card_enter_from_connect_reader
                TippingFragment::class.java -> R.transition.payment_present_card_enter_from_tipping
                InstallmentsFragment::class.java -> R.transition.payment_present_card_enter_full_screen
                ProcessingFragment::class.java -> R.transition.payment_present_card_enter_from_processing
                UpdatingReaderFragment::class.java -> R.transition.payment_present_card_enter_full_screen
                else -> R.transition.payment_default_enter
            }

            ProcessingFragment::class.java -> when (from) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_processing_enter
                PowerOnReaderFragment::class.java -> R.transition.payment_processing_enter
                ConnectReaderFragment::class.java -> R.transition.payment_processing_enter_full_screen
                TippingFragment::class.java -> R.transition.payment_processing_enter
                InstallmentsFragment::class.java -> R.transition.payment_processing_enter_full_screen
                PinFragment::class.java -> R.transition.payment_processing_enter_full_screen
                PresentCardFragment::class.java -> R.transition.payment_processing_enter
                else -> R.transition.payment_default_enter
            }

            PinFragment::class.java -> when (from) {
                ConnectReaderFragment::class.java -> R.transition.payment_pin_enter
                PresentCardFragment::class.java -> R.transition.payment_pin_enter
                ProcessingFragment::class.java -> R.transition.payment_pin_enter
                else -> R.transition.payment_default_enter
            }

            SignatureFragment::class.java -> when (from) {
                ConnectReaderFragment::class.java -> R.transition.payment_signature_enter
                ProcessingFragment::class.java -> R.transition.payment_signature_enter
                else -> R.transition.payment_default_enter
            }

            RemoveCardFragment::class.java -> when (from) {
                ConnectReaderFragment::class.java -> R.transition.payment_remove_card_enter
                ProcessingFragment::class.java -> R.transition.payment_remove_card_enter
                SignatureFragment::class.java -> R.transition.payment_remove_card_enter
                else -> R.transition.payment_default_enter
            }

            // Entering the failure screen uses the same transition from any source.
            PaymentFailedFragment::class.java -> R.transition.payment_transaction_failed_enter

            else -> R.transition.payment_default_enter
        }

        return TransitionInflater.from(this).inflateTransition(id)
    }

    /**
     * Picks the outgoing screen's transition by source, then by destination, with
     * payment_default_exit as the fallback. For example, PowerOnReaderFragment to
     * ConnectReaderFragment gives payment_power_on_exit_to_connect_reader.
     */
    protected open fun onCreateExitTransition(from: Class<out PaymentFragment>, to: Class<out PaymentFragment>): Transition {
        // Moving to the failure screen overrides every source-specific choice below.
        if (to == PaymentFailedFragment::class.java) {
            return TransitionInflater.from(this).inflateTransition(R.transition.payment_exit_to_error)
        }

        val id = when (from) {
            RationaleFragment::class.java -> R.transition.payment_rationale_exit

            ConnectingToReaderFragment::class.java -> when (to) {
                PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_exit
                TippingFragment::class.java -> R.transition.payment_reconnect_exit
                PresentCardFragment::class.java -> R.transition.payment_reconnect_exit
                InstallmentsFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                RationaleFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                else -> R.transition.payment_default_exit
            }

            PowerOnReaderFragment::class.java -> when (to) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_exit
                TippingFragment::class.java -> R.transition.payment_power_on_exit
                PresentCardFragment::class.java -> R.transition.payment_power_on_exit
                ConnectReaderFragment::class.java -> R.transition.payment_power_on_exit_to_connect_reader
                InstallmentsFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                RationaleFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                UpdatingReaderFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                else -> R.transition.payment_default_exit
            }

            // RationaleFragment, ConnectReaderFragment, UpdatingReaderFragment,
            // InstallmentsFragment and PinFragment sources each use one exit whatever the
            // destination.
            ConnectReaderFragment::class.java -> R.transition.payment_connect_card_reader_exit

            UpdatingReaderFragment::class.java -> R.transition.payment_updating_exit

            TippingFragment::class.java -> when (to) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_exit
                PresentCardFragment::class.java -> R.transition.payment_tipping_exit
                RationaleFragment::class.java -> R.transition.payment_tipping_exit_full_screen
                InstallmentsFragment::class.java -> R.transition.payment_tipping_exit_full_screen
                else -> R.transition.payment_default_exit
            }

            InstallmentsFragment::class.java -> R.transition.payment_installments_exit

            PresentCardFragment::class.java -> when (to) {
                ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_exit_to_reconnect
                ConnectReaderFragment::class.java -> R.transition.payment_present_card_exit
                ProcessingFragment::class.java -> R.transition.payment_present_card_exit
                PinFragment::class.java -> R.transition.payment_present_card_exit
                else -> R.transition.payment_default_exit
            }

            ProcessingFragment::class.java -> when (to) {
                PresentCardFragment::class.java -> R.transition.payment_processing_exit
                PinFragment::class.java -> R.transition.payment_processing_exit
                SignatureFragment::class.java -> R.transition.payment_processing_exit_to_signature
                RemoveCardFragment::class.java -> R.transition.payment_exit_to_remove_card
                else -> R.transition.payment_default_exit
            }

            PinFragment::class.java -> R.transition.payment_pin_exit

            // SignatureFragment reuses the remove-card exit resource for every destination other
            // than the failure screen.
            SignatureFragment::class.java -> R.transition.payment_exit_to_remove_card

            else -> R.transition.payment_default_exit
        }

        return TransitionInflater.from(this).inflateTransition(id)
    }

    /**
     * The result is set before finish(), so the caller receives Completed with the view model's
     * result instead of the Canceled set in onCreate.
     */
    private fun onCompleted(state: PaymentViewModel.State.Completed) {
        prepareResult(CardPaymentResult.Completed(state.result))
        finish()
    }

    private fun onFailed(state: PaymentViewModel.State.Failed) {
        // The failure result is set first in every branch, so it holds whether the activity
        // finishes now or later after the failure screen.
        prepareResult(state.reason.toPaymentResult())

        // User cancel, gratuity cancelled on the reader and gratuity timeout close the activity at
        // once. Other reasons show PaymentFailedFragment through the Failed mapping.
        when (state.reason) {
            is TransactionFailureReason.CanceledByUser -> finish()
            is TransactionFailureReason.GratuityCanceledByReader -> finish()
            is TransactionFailureReason.GratuityTimeout -> finish()
            else -> navigate(state)
        }
    }

    /**
     * Builder for the launch intent. Its setters return the builder for chaining, and every check
     * runs in build.
     */
    class IntentBuilder(private val context: Context) {

        /**
         * The -1 default fails the amount check in build unless amount() is called with a value of
         * at least 0.
         */
        private var amount: Long = -1
        private var reference: TransactionReference? = null
        /**
         * Defaults: installments on, tipping off. enableLogin has no default, so build throws
         * unless it is set.
         */
        private var enableInstallments: Boolean = true
        private var enableTipping: Boolean = false
        private var hasAlternatives: Boolean = false
        private var enableLogin: Boolean? = null

        fun amount(amount: Long) = apply { this.amount = amount }

        fun reference(reference: TransactionReference?) = apply { this.reference = reference }

        fun enableInstalments(enable: Boolean) = apply { this.enableInstallments = enable }

        fun enableTipping(enable: Boolean) = apply { this.enableTipping = enable }

        fun hasAlternatives(hasAlternatives: Boolean) = apply { this.hasAlternatives = hasAlternatives }

        fun enableLogin(enable: Boolean) = apply { this.enableLogin = enable }

        fun build(): Intent {
            // This check means a built intent never carries the -1 that the activity's amount
            // getter treats as missing.
            require(amount >= 0) { "Invalid amount $amount" }
            require(reference != null) { "Transaction reference must be specified" }

            // The null check forces callers to choose the login flag explicitly; the local val
            // shadows the nullable field as a non-null Boolean.
            val enableLogin = requireNotNull(this.enableLogin) { "Flag enableLogin must be set" }

            // Feature bit flags: installments, tipping, login
            var features = 0L
            // Each enabled feature ORs in its own bit.
            features = if (enableInstallments) features or TransactionsManager.FEATURE_INSTALMENTS else features
            features = if (enableTipping) features or TransactionsManager.FEATURE_TIPPING else features
            // For example, with installments and login enabled and tipping off, features equals
            // FEATURE_INSTALMENTS or FEATURE_LOGIN, and the activity passes that value unchanged
            // to the Start intent.
            features = if (enableLogin) features or TransactionsManager.FEATURE_LOGIN else features

            // The component is CardPaymentActivity itself, so an intent built here does not launch
            // a subclass.
            return Intent(context, CardPaymentActivity::class.java).apply {
                putExtra(REQUEST_EXTRA_AMOUNT, amount)
                putExtra(REQUEST_EXTRA_REFERENCE, reference)
                putExtra(REQUEST_EXTRA_FEATURES, features)
                putExtra(REQUEST_HAS_ALTERNATE_PAYMENT_METHODS, hasAlternatives)
            }
        }
    }

    /**
     * Pairs the class used for duplicate checks and transition choice with a factory that
     * navigateTo calls only when the screen actually changes.
     */
    class FragmentContainer(
            val tag: Class<out PaymentFragment>,
            val factory: () -> PaymentFragment)
}

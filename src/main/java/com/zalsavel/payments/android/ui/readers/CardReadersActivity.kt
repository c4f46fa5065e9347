/*
 * Runs the card reader pairing flow by watching the view model's state and showing one full-screen
 * fragment for each state. The observer maps each state to a fragment class, and replaceIfNeeded
 * swaps fragments only when that class changes. It passes onGetTransition to the shared element
 * transaction, which supplies the animation for each origin and destination pair from
 * transitionRules. Back presses either finish the activity or send Return to the view model, whose
 * next state drives the next fragment.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN
import androidx.fragment.app.FragmentTransaction.TRANSIT_NONE
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.ui.R
import kotlin.jvm.JvmStatic

/**
 * Activity for managing the pairing process of card readers.
 */
class CardReadersActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels, so it is scoped to this activity and kept across configuration
     * changes.
     */
    private val viewModel by viewModels<CardReadersViewModel>()

    /**
     * Read lazily from the launch intent and false when the extra is absent.
     */
    private val startFromPayment by lazy {
        intent.getBooleanExtra(ARG_STARTED_FROM_PAYMENT, false)
    }

    /**
     * Used in onCreate to ensure that the activity always shows the correct view based on the pairing state
     */
    private val observer: Observer<ReadersSettingsViewModel.State> = Observer {
        // Several states share one fragment, so moving between them keeps the current instance;
        // for example ShowPowerOnInstructions then ShowPairingModeInstructions both resolve to
        // PairSetupFragment. States not listed fall to else and leave the screen unchanged.
        when (it) {
            is ReadersSettingsViewModel.State.RequirementsDenied -> replaceIfNeeded(RationaleFragment::class.java, RationaleFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Readers -> replaceIfNeeded(PairedReadersFragment::class.java, PairedReadersFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ReaderSelected -> replaceIfNeeded(ReaderInfoFragment::class.java, ReaderInfoFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.SelectModel -> replaceIfNeeded(AvailableModelsFragment::class.java, AvailableModelsFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> replaceIfNeeded(PairSetupFragment::class.java, PairSetupFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> replaceIfNeeded(PairSetupFragment::class.java, PairSetupFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Scanning -> replaceIfNeeded(ScanningFragment::class.java, ScanningFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Bonding -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ConfirmCode -> replaceIfNeeded(BondingCodeFragment::class.java, BondingCodeFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ConfirmCodeOnReader -> replaceIfNeeded(BondingCodeFragment::class.java, BondingCodeFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.FinalizingBonding -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.BondSuccess -> replaceIfNeeded(BondStatusFragment::class.java, BondStatusFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.BondFailed -> replaceIfNeeded(BondStatusFragment::class.java, BondStatusFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Info -> replaceIfNeeded(InfoFragment::class.java, InfoFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Invalid -> onInvalid()
            else -> Unit
        }
        // Recomputed on every state, so it is true only while the latest state is BondSuccess and
        // the flow began from payment; any later state clears it.
        closeOnBackPress = startFromPayment && it is ReadersSettingsViewModel.State.BondSuccess
    }

    private var closeOnBackPress = false

    /**
     * Class name of the fragment last committed, used as its tag. It starts null, so the first
     * state after the activity is created always commits a replacement.
     */
    private var lastFragmentTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A resource flag decides whether pairing screens are locked to portrait.
        if (resources.getBoolean(R.bool.pairing_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // LiveData observation is bound to this activity's lifecycle, so states reach the observer
        // only while the activity is active.
        viewModel.state.toLiveData().observe(this, observer)
    }

    /**
     * An Invalid state ends the activity rather than showing a screen.
     */
    private fun onInvalid() {
        finish()
    }

    /**
     * The default back handling is not called, so fragments are never popped here; the view model
     * decides where Return leads and emits the matching state.
     */
    override fun onBackPressed() {
        if (closeOnBackPress) {
            finish()
        } else {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Return)
        }
    }

    /**
     * Looks up the transition for a pair of fragment classes. For example, PairedReadersFragment
     * to ReaderInfoFragment yields TRANSIT_FRAGMENT_OPEN, while BondingFragment to
     * BondStatusFragment has no rule and yields TRANSIT_NONE.
     */
    private fun onGetTransition(originFragment: Class<out Fragment>, destinationFragment: Class<out Fragment>): Int =
            transitionRules.firstOrNull {
                it.first == originFragment && it.second == destinationFragment
            }?.third ?: TRANSIT_NONE

    private fun <T : Fragment> replaceIfNeeded(clazz: Class<out T>, loader: () -> T) {
        val name = clazz.name

        // Returning early keeps the shown instance when consecutive states map to the same class,
        // such as Bonding then FinalizingBonding.
        if (lastFragmentTag == name) return

        // The loader runs only after the check, so skipped swaps build no fragment.
        val fragment = loader.invoke()
        // The outgoing fragment is found by the previous tag so the transition can depend on where
        // the flow came from.
        val oldFragment = supportFragmentManager.findFragmentByTag(lastFragmentTag)
        // commitNowAllowingStateLoss applies the replacement at once and does not throw after
        // state is saved, so lastFragmentTag matches what is on screen.
        supportFragmentManager.beginSharedElementTransaction(applicationContext, oldFragment, fragment, this::onGetTransition)
                .replace(android.R.id.content, fragment, name)
                .commitNowAllowingStateLoss()

        // Updated only after the commit, so the next call compares against the fragment now shown.
        lastFragmentTag = name
    }

    /**
     * Replacement rules - based on source and destination fragment, decides a transition.
     */
    private val transitionRules = listOf<Triple<Class<out Fragment>, Class<out Fragment>, Int>>(
            Triple(PairedReadersFragment::class.java, ReaderInfoFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(ReaderInfoFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

            Triple(ReaderInfoFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(PairedReadersFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(AvailableModelsFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

            Triple(AvailableModelsFragment::class.java, PairSetupFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(PairSetupFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(AvailableModelsFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(ScanningFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

            Triple(BondingFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(BondStatusFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(BondStatusFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(BondStatusFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

            Triple(PairedReadersFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(RationaleFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(ReaderInfoFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(RationaleFragment::class.java, ReaderInfoFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
            Triple(ScanningFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(RationaleFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

            Triple(ScanningFragment::class.java, InfoFragment::class.java, TRANSIT_FRAGMENT_OPEN),
            Triple(InfoFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE)
    )

    /**
     * Builds launch intents that carry the payment flag.
     */
    companion object {
        // Extra key shared by newIntent and startFromPayment.
        private const val ARG_STARTED_FROM_PAYMENT = "ARG_STARTED_FROM_PAYMENT"

        // Public entry point, callable statically from Java, that always starts without the
        // payment flag.
        @JvmStatic
        fun newIntent(context: Context) = newIntent(context, false)

        // Lets code in this module mark the flow as started from payment, which makes back after a
        // successful bond close the activity.
        internal fun newIntent(context: Context, startFromPayment: Boolean) =
                Intent(context, CardReadersActivity::class.java)
                        .putExtra(ARG_STARTED_FROM_PAYMENT, startFromPayment)
    }
}

/*
 * Shows the card reader bonding screen and animates between three content groups (connecting,
 * finalizing, stop-advertising) as the activity-scoped view model emits states. When the host sets
 * up an enter transition, the fragment marks itself postponed, and the state handlers then store
 * their group animation in postponedTransition. The shared-element listener runs that stored
 * animation once the enter transition ends or is cancelled. Each handler also gives the reader
 * image and background transition names built from the device address, loads the model's image and
 * title, and then starts the postponed enter transition. Every group change ends any running
 * transition on contentRoot, begins a new delayed one, and finishes with updatePreLayout on each
 * Group.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class BondingFragment : Fragment(), TransitionController {

    companion object {
        fun newInstance(): Fragment = BondingFragment()
    }

    /**
     * Scoped to the activity rather than this fragment, so the same instance is returned to any
     * fragment in that activity that asks for it this way.
     */
    private val viewModel by viewModels<CardReadersViewModel>(ownerProducer = { requireActivity() })

    private lateinit var contentRoot: ConstraintLayout
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView

    private lateinit var connectingGroup: Group
    private lateinit var finalizingGroup: Group
    private lateinit var stopAdvertiseGroup: Group
    private lateinit var doneButton: Button
    private lateinit var animatedBackground: View
    private lateinit var dimBackground: View
    private lateinit var toolbar: Toolbar

    /**
     * Loaded in onViewCreated and aimed at the overlay only in the stop-advertise state;
     * onDestroyView strips its listeners and cancels it.
     */
    private var blinkAnimation: Animator? = null

    /**
     * True from onSetupEnterTransition until the shared enter transition ends or is cancelled.
     * While it is true, handlers store their animation in postponedTransition instead of running
     * it, and each new state overwrites the last, so only the latest one runs.
     */
    private var isTransitionPostponed = false
    private var postponedTransition: (() -> Unit)? = null

    private lateinit var connectingTransition: Transition
    private lateinit var finalizingTransition: Transition
    private lateinit var finalizingReverseTransition: Transition
    private lateinit var stopAdvertiseTransition: Transition
    /**
     * Filled by prepareSharedElementTransition; since every state adds the same two names again,
     * the set keeps one copy of each.
     */
    override val sharedElementTags: MutableSet<String> = mutableSetOf()

    /**
     * Added to whichever shared-element enter transition onSetupEnterTransition inflates. Both end
     * and cancel run the deferred work, so the pending group change still happens if the enter
     * animation is interrupted.
     */
    private val postponedTransitionListener = object : TransitionListenerAdapter() {

        override fun onTransitionCancel(transition: Transition) {
            super.onTransitionCancel(transition)
            performPostponedTransition()
        }

        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            performPostponedTransition()
        }

        private fun performPostponedTransition() {
            // The backgrounds only take part in the shared-element animation, so they are hidden
            // before the inner content animates.
            dimBackground.visibility = View.INVISIBLE
            animatedBackground.visibility = View.INVISIBLE

            // perform actual UI transition
            postponedTransition?.let { it() }
            // Cleared after running so that any later callback finds nothing left to replay.
            postponedTransition = null

            isTransitionPostponed = false
        }
    }

    private val observer = Observer<ReadersSettingsViewModel.State> {
        // Other states are ignored here; this screen reacts only to the three bonding-related
        // ones.
        when (it) {
            is ReadersSettingsViewModel.State.Bonding -> onBonding(it)
            is ReadersSettingsViewModel.State.FinalizingBonding -> onFinalizingBonding(it)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> onAdvertisingStopNeeded(it)
            else -> Unit
        }
    }

    /**
     * Inner transitions are inflated once per fragment instance, before any view exists, and each
     * state handler reuses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transitionInflater = TransitionInflater.from(requireContext())
        connectingTransition = transitionInflater.inflateTransition(
            R.transition.pairing_bonding_inner_connecting_animation
        )
        finalizingTransition = transitionInflater.inflateTransition(
            R.transition.pairing_bonding_inner_finalizing_animation
        )
        finalizingReverseTransition = transitionInflater.inflateTransition(
            R.transition.pairing_bonding_inner_finalizing_reverse_animation
        )
        stopAdvertiseTransition = transitionInflater.inflateTransition(
            R.transition.pairing_bonding_inner_stop_advertise_animation
        )
        exitTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_exit_animation)
    }

    /**
     * The shared-element enter animation depends on the fragment we arrive from. If this is never
     * called, isTransitionPostponed stays false and every state animates at once.
     */
    override fun onSetupEnterTransition(origin: Class<out Fragment>) {
        super.onSetupEnterTransition(origin)
        val transitionInflater = TransitionInflater.from(requireContext())

        if (origin == ScanningFragment::class.java) {
            sharedElementEnterTransition = transitionInflater.inflateTransition(
                R.transition.pairing_bonding_enter_shared_animation
            ).addListener(postponedTransitionListener)
        } else {
            sharedElementEnterTransition = transitionInflater.inflateTransition(
                R.transition.pairing_bonding_code_enter_shared_animation
            ).addListener(postponedTransitionListener)
        }

        isTransitionPostponed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_bonding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until prepareSharedElementTransition has named the views and
        // set the image, or for one second at most.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        contentRoot = view.findViewById(R.id.pairing_bonding_content)
        readerImage = view.findViewById(R.id.pairing_bonding_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_bonding_reader_image_overlay)
        connectingGroup = view.findViewById(R.id.pairing_bonding_connecting_group)
        finalizingGroup = view.findViewById(R.id.pairing_bonding_finalizing_group)
        stopAdvertiseGroup = view.findViewById(R.id.pairing_bonding_stop_advertise_group)
        doneButton = view.findViewById(R.id.pairing_bonding_stop_advertise_button)
        animatedBackground = view.findViewById(R.id.pairing_bonding_animated_background)
        dimBackground = view.findViewById(R.id.pairing_bonding_dim_background)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        blinkAnimation = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            R.animator.pairing_pair_mode_check_button_blink
        )

        // All groups start hidden, and the first observed state decides which one appears.
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.setOnClickListener {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
        }

        // Bound to the view lifecycle, so no state reaches the handlers after the views are
        // destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the blink so it no longer animates the overlay of the destroyed view.
        blinkAnimation?.removeAllListeners()
        blinkAnimation?.cancel()
    }

    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        super.onSetupExitTransition(destination)
        // The backgrounds are hidden before leaving so that only the shared elements move in the
        // exit animation.
        dimBackground.visibility = View.INVISIBLE
        animatedBackground.visibility = View.INVISIBLE
    }

    /**
     * The shared-element transition pairs views by these names; for example, address "A1" gives
     * "readerImage-A1" and "readerItemContainer-A1".
     */
    private fun prepareSharedElementTransition(address: String, readerModel: ReaderModel, readerColor: ReaderColor) {
        val readerResources = readerModel.toReaderResources(readerColor)
        val readerImageTransitionName = "readerImage-$address"
        val readerItemContainerTransitionName = "readerItemContainer-$address"

        ViewCompat.setTransitionName(readerImage, readerImageTransitionName)
        ViewCompat.setTransitionName(animatedBackground, readerItemContainerTransitionName)
        sharedElementTags.add(readerImageTransitionName)
        sharedElementTags.add(readerItemContainerTransitionName)

        toolbar.setTitle(readerResources.textModelName)
        readerImage.setImageResource(readerResources.image)
        readerImage.contentDescription = getString(readerResources.textModelName)

        // Posting waits until the view has handled the new image and title, so the enter
        // transition starts from the updated content.
        readerImage.post {
            startPostponedEnterTransition()
        }
    }

    private fun onBonding(state: ReadersSettingsViewModel.State.Bonding) {
        // Runs now if the enter animation is over, otherwise leaves the work for
        // postponedTransitionListener. The shared-element setup below runs in either case.
        if (isTransitionPostponed)
            postponedTransition = { performBondingTransition() }
        else
            performBondingTransition()

        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun performBondingTransition() {
        // Ending any running inner transition first means beginDelayedTransition captures a
        // settled starting state instead of a half-finished one.
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, connectingTransition)

        connectingGroup.visibility = View.VISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        // The done button is enabled only in the stop-advertise state, where a click sends
        // Continue to the view model.
        doneButton.isEnabled = false
        // Alpha 0 hides the reader overlay image in this state.
        readerImageOverlay.alpha = 0F

        updateGroups()
    }

    private fun onAdvertisingStopNeeded(state: ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
        if (isTransitionPostponed)
            postponedTransition = { performAdvertisingStopNeededTransition() }
        else
            performAdvertisingStopNeededTransition()

        // Only the two Miura models have a highlighted overlay. Any other model throws, so this
        // state must only arrive for those two.
        val highlightedOverlayResId = when (state.model) {
            ReaderModel.Miura -> R.drawable.card_reader_miura_m6_highlighted_cross
            ReaderModel.MiuraContactless -> R.drawable.card_reader_miura_m10_highlighted_cross
            else -> throw AssertionError("Unsupported state for model ${state.model}")
        }

        readerImageOverlay.setImageResource(highlightedOverlayResId)
        // The target is reset on each state, but the animator is started only if it is not already
        // running, so repeated states do not restart the blink.
        blinkAnimation?.setTarget(readerImageOverlay)
        blinkAnimation?.let {
            if (!it.isStarted)
                it.start()
        }

        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun performAdvertisingStopNeededTransition() {
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, stopAdvertiseTransition)

        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.VISIBLE
        doneButton.isEnabled = true

        updateGroups()
    }

    private fun onFinalizingBonding(state: ReadersSettingsViewModel.State.FinalizingBonding) {
        if (isTransitionPostponed)
            // A deferred finalizing change uses the reverse transition resource, while an
            // immediate one uses the forward resource.
            postponedTransition = { performFinalizingBondingTransition(true) }
        else
            performFinalizingBondingTransition(false)

        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun performFinalizingBondingTransition(reverse: Boolean) {
        val transition = if (reverse)
            finalizingReverseTransition
        else
            finalizingTransition

        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, transition)

        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.VISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        readerImageOverlay.alpha = 0F

        updateGroups()
    }

    /**
     * updatePreLayout makes each Group apply its visibility to the views it references in
     * contentRoot, so the delayed transition sees the new end state.
     */
    private fun updateGroups() {
        connectingGroup.updatePreLayout(contentRoot)
        finalizingGroup.updatePreLayout(contentRoot)
        stopAdvertiseGroup.updatePreLayout(contentRoot)
    }
}

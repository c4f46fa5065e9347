/*
 * Shows a pairing screen with a bonding code by observing the activity-scoped view model and
 * reacting only to its two code-confirmation states, each of which fills in the title, code text,
 * reader image and overlay and starts two animators. The enter transition is postponed until the
 * first state fills the views or one second passes. While isTransitionPostponed is true, revealing
 * the description is stored in postponedTransition rather than done at once. The shared listener
 * then runs the stored step when the enter or shared element transition ends or is cancelled. Each
 * handled state also gives the reader image a transition name built from the device address and
 * records it in sharedElementTags.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class BondingCodeFragment : Fragment(), TransitionController {
    override val sharedElementTags = mutableSetOf<String>()
    /**
     * True while an enter transition is still running; both state handlers read it to choose
     * between revealing the description now and storing that step.
     */
    internal var isTransitionPostponed: Boolean = false
    /**
     * Holds only one deferred step, so a second state arriving before the transition ends replaces
     * the first.
     */
    private var postponedTransition: (() -> Unit)? = null
    private val postponedTransitionListener: Transition.TransitionListener = object : TransitionListenerAdapter() {
        // Runs the stored step at most once, then clears both it and the flag so that later states
        // act at once.
        private fun performPostponedTransition() {
            postponedTransition?.invoke()
            postponedTransition = null
            isTransitionPostponed = false
        }

        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            performPostponedTransition()
        }

        // A cancelled transition is treated like a finished one, so a deferred step is not lost
        // when the transition is interrupted.
        override fun onTransitionCancel(transition: Transition) {
            super.onTransitionCancel(transition)
            performPostponedTransition()
        }
    }

    override fun onSetupEnterTransition(origin: Class<out Fragment>) {
        super.onSetupEnterTransition(origin)
        setSharedElementEnterTransition(
                TransitionInflater.from(requireContext())
                        .inflateTransition(R.transition.pairing_bonding_code_enter_shared_animation)
                        .addListener(postponedTransitionListener))
        // Set after the listener is attached, so states that arrive before the shared element
        // transition ends are deferred.
        isTransitionPostponed = true
    }

    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        super.onSetupExitTransition(destination)
        // Hides the confirm image, overlay and code text so they are not drawn while the exit
        // transition runs.
        readerConfirmImage.visibility = View.INVISIBLE
        readerOverlayImage.visibility = View.INVISIBLE
        codeText.visibility = View.INVISIBLE
    }

    /**
     * Owned by the activity, so this fragment reads the same state as other fragments of that
     * activity that use this view model.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_code_enter_animation)
                .addListener(postponedTransitionListener)
        exitTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_code_exit_animation)
        // Starts as true on first creation, so a state arriving before the enter transition ends is
        // stored instead of shown at once.
        isTransitionPostponed = savedInstanceState == null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.pairing_fragment_bonding_code, container, false)

    private lateinit var contentRoot: ViewGroup
    private lateinit var readerImage: ImageView
    private lateinit var readerOverlayImage: ImageView
    private lateinit var readerConfirmImage: ImageView
    private lateinit var codeText: TextView
    private lateinit var descriptionText: TextView
    private var blinkAnimation: Animator? = null
    private var readerOverlayAnimation: Animator? = null
    private lateinit var toolbar: Toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the enter transition until startPostponedEnterTransition, which updateView posts,
        // or until one second passes, so the screen still appears if no matching state arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        contentRoot = view.findViewById(R.id.pairing_bonding_code_content)
        readerImage = view.findViewById(R.id.pairing_bonding_code_reader_image)
        // The overlay and confirm images start fully transparent until updateView gives them the
        // loaded animators as targets.
        readerOverlayImage = view.findViewById<ImageView>(R.id.pairing_bonding_code_reader_image_overlay)
                .apply {
                    alpha = 0.0f
                }
        codeText = view.findViewById(R.id.pairing_bonding_code_title)
        descriptionText = view.findViewById(R.id.pairing_bonding_code_description)
        readerConfirmImage = view.findViewById<ImageView>(R.id.pairing_bonding_code_reader_image_confirm)
                .apply {
                    alpha = 0.0f
                }

        // Both animators are loaded again for each new view and get their targets only in
        // updateView.
        blinkAnimation = AnimatorInflaterCompat.loadAnimator(requireContext(),
                R.animator.pairing_pair_mode_check_button_blink)
        readerOverlayAnimation = AnimatorInflaterCompat.loadAnimator(requireContext(),
                R.animator.pairing_pair_mode_reader_overlap_alpha)

        toolbar = view.findViewById(R.id.toolbar)
        // Goes through the activity's back handling; once the fragment is detached, activity is
        // null and the click does nothing.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Bound to the view lifecycle, so a recreated view replaces the earlier observation.
        viewModel.state
                .toLiveData()
                .observe(viewLifecycleOwner, observer)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before cancel, so no listener reacts to the cancellation of an
        // animation whose view is being destroyed.
        blinkAnimation?.removeAllListeners()
        blinkAnimation?.cancel()
        readerOverlayAnimation?.removeAllListeners()
        readerOverlayAnimation?.cancel()
    }

    /**
     * Only the two confirm-code states change this screen; any other state is ignored here.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.ConfirmCode ->
                onConfirmCode(state)
            is ReadersSettingsViewModel.State.ConfirmCodeOnReader ->
                onConfirmCodeOnReader(state)
            else -> Unit
        }
    }

    /**
     * For a code confirmed on the phone, this reveals or defers the description, sends the
     * ConfirmCode intent each time the state is delivered, then fills the views and sets up the
     * shared element.
     */
    private fun onConfirmCode(state: ReadersSettingsViewModel.State.ConfirmCode) {
        if (isTransitionPostponed) {
            postponedTransition = ::performConfirmCode
        } else {
            performConfirmCode()
        }
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.ConfirmCode)
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    /**
     * Used by both confirm states, so the blink and overlay animations restart on every delivery
     * of either state.
     */
    private fun updateView(model: ReaderModel, code: String, readerColor: ReaderColor) {
        readerConfirmImage.setImageResource(R.drawable.card_reader_datecs_v2_pulse_confirm)

        blinkAnimation?.setTarget(readerConfirmImage)
        blinkAnimation?.start()

        val resources = model.toReaderResources(readerColor)
        toolbar.setTitle(resources.textModelName)
        codeText.text = code

        // Posted to the content root so the enter transition starts after this call has set the
        // images and text, not in the middle of it.
        contentRoot.post {
            startPostponedEnterTransition()
        }

        readerImage.setImageResource(resources.image)
        readerImage.contentDescription = getString(resources.textModelName)

        // Ocean gives the ocean pairing image and Black the black one; every other color falls
        // back to the white image.
        val readerPairingImageResource = getReaderPairingImageResource(readerColor)
        readerOverlayImage.setImageResource(readerPairingImageResource)
        readerOverlayImage.contentDescription = getString(resources.textModelName)

        readerOverlayAnimation?.setTarget(readerOverlayImage)
        readerOverlayAnimation?.start()
    }

    private fun getReaderPairingImageResource(color: ReaderColor): Int =
            when (color) {
                ReaderColor.Black -> R.drawable.card_reader_pairing_datecs_v2_black
                ReaderColor.Ocean -> R.drawable.card_reader_pairing_datecs_v2_ocean
                else -> R.drawable.card_reader_pairing_datecs_v2_white
            }

    /**
     * The tag depends only on the address, so address "AA" gives "readerImage-AA", and because
     * sharedElementTags is a set, repeated states add no duplicate.
     */
    private fun prepareSharedElementTransition(address: String, model: ReaderModel, readerColor: ReaderColor) {
        val imageSharedTag = "readerImage-$address"
        ViewCompat.setTransitionName(readerImage, imageSharedTag)
        sharedElementTags.add(imageSharedTag)
    }

    private fun performConfirmCode() {
        descriptionText.visibility = View.VISIBLE
    }

    /**
     * Follows the same steps as onConfirmCode but sends no intent to the view model.
     */
    private fun onConfirmCodeOnReader(state: ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
        if (isTransitionPostponed) {
            postponedTransition = ::performConfirmCodeOnReader
        } else {
            performConfirmCodeOnReader()
        }
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun performConfirmCodeOnReader() {
        descriptionText.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Takes no arguments, because the screen reads all its data from the activity-scoped view
         * model state.
         */
        fun newInstance(): Fragment = BondingCodeFragment()
    }
}

/*
 * Shows the power-on and pairing-mode instructions for a card reader, switching between two
 * transition scenes in one container as state arrives from an activity-scoped view model. The
 * observer sends each state to one of two handlers. Each handler tags the reader image for the
 * shared-element transition, starts that model's animations, stops the other step's animations,
 * updates the toolbar and image, installs the scene's enter action, and then moves to the scene.
 * onViewCreated assigns every lateinit view, scene and animation before it starts observing, so
 * the handlers can rely on them, and onDestroyView stops all animations.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State.ShowPairingModeInstructions
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State.ShowPowerOnInstructions
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent.Continue
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class PairSetupFragment : Fragment(), TransitionController {

    /**
     * The owner is requireActivity(), so this fragment shares state with whatever else in the
     * activity uses the same view model; the Continue button presses go there.
     */
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })

    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var readerImageBluetoothIcon: ImageView
    private lateinit var toolbar: Toolbar

    /**
     * Both scenes share this container as their root, and Scene.getCurrentScene on it decides
     * which transition the handlers play.
     */
    private lateinit var sceneContainer: ViewGroup
    private lateinit var scenePowerOn: Scene
    private lateinit var scenePairMode: Scene
    private lateinit var powerOnTransition: Transition
    private lateinit var pairModeTransition: Transition

    /**
     * These are nullable because AnimatedVectorDrawableCompat.create returns a nullable drawable.
     * Every use goes through ?., so a null one just skips its animation.
     */
    private var blinkAnimation: Animator? = null
    private var glowAnimation: AnimatedVectorDrawableCompat? = null
    private var m06ArrowAnimation: AnimatedVectorDrawableCompat? = null
    private var m10ArrowAnimation: AnimatedVectorDrawableCompat? = null
    private var datecsV1ArrowAnimation: AnimatedVectorDrawableCompat? = null
    private lateinit var powerOnAnimTop: ImageView
    private lateinit var powerOnAnimSide: ImageView
    /**
     * A set, so showing the same model again adds no duplicate tag; each model shown adds one tag
     * of the form "readerImage-<model>".
     */
    override val sharedElementTags = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The two slide transitions are inflated once per fragment instance and reused on every
        // scene switch between power-on and pairing mode.
        val inflateTransition = TransitionInflater.from(requireContext())
        sharedElementEnterTransition = inflateTransition.inflateTransition(R.transition.pairing_pair_setup_enter_shared_animation)
        powerOnTransition = inflateTransition.inflateTransition(R.transition.pairing_pair_setup_power_on_slide_animation)
        pairModeTransition = inflateTransition.inflateTransition(R.transition.pairing_pair_setup_pair_mode_slide_animation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_pair_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The enter transition waits until a handler posts startPostponedEnterTransition after
        // setting the reader image; if no state arrives, the framework starts it after the
        // one-second timeout.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        readerImage = view.findViewById(R.id.pairing_pair_setup_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_pair_setup_reader_image_overlay)
        readerImageBluetoothIcon = view.findViewById(R.id.pairing_pair_setup_reader_image_bluetooth_icon)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        powerOnAnimTop = view.findViewById(R.id.pairing_power_on_animation_top)
        powerOnAnimSide = view.findViewById(R.id.pairing_power_on_animation_side)

        sceneContainer = view.findViewById(R.id.pairing_pair_setup_scene_container)
        layoutInflater.inflate(R.layout.pairing_fragment_pair_setup_power_on_scene, sceneContainer, false)
            .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button).setOnClickListener {
                viewModel.intent(Continue)
            }
        layoutInflater.inflate(R.layout.pairing_fragment_pair_setup_pair_mode_scene, sceneContainer, false)
            .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button).setOnClickListener {
                viewModel.intent(Continue)
            }

        // Scene.getSceneForLayout caches scenes per root and layout, and a scene's layout is only
        // inflated into the container when the scene is entered. That is why its views are looked
        // up inside the enter action.
        scenePowerOn = Scene.getSceneForLayout(
            sceneContainer,
            R.layout.pairing_fragment_pair_setup_power_on_scene,
            requireContext()
        )

        scenePairMode = Scene.getSceneForLayout(
            sceneContainer,
            R.layout.pairing_fragment_pair_setup_pair_mode_scene,
            requireContext()
        )

        // The blink animator has no target yet; the Miura pairing handlers point it at the overlay
        // before starting it.
        blinkAnimation = AnimatorInflaterCompat.loadAnimator(requireContext(), R.animator.pairing_pair_mode_check_button_blink)

        glowAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.anim_datecs_v1_pairing_mode_pulse)

        m06ArrowAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.anim_miura_m6_power_on_arrow)
        m10ArrowAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.anim_miura_m10_power_on_arrow)
        datecsV1ArrowAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.anim_datecs_v1_power_on_arrow)

        // All four layers start fully transparent, and the handlers fade in only those that the
        // current model and step need.
        powerOnAnimTop.alpha = 0.0f
        powerOnAnimSide.alpha = 0.0f

        readerImageOverlay.alpha = 0.0f
        readerImageBluetoothIcon.alpha = 0.0f

        // Registered last so that every lateinit field is set before the first state arrives.
        // Binding it to viewLifecycleOwner stops callbacks once the view is destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    /**
     * Stops running animations so they no longer drive views that belong to the destroyed view
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopPairModeAnimations()
        stopPowerOnAnimations()
    }

    /**
     * cancel() runs first so that the attached listeners still receive the cancel and end
     * callbacks, and only then are they removed.
     */
    private fun stopPairModeAnimations() {
        blinkAnimation?.cancel()
        blinkAnimation?.removeAllListeners()

        glowAnimation?.clearAnimationCallbacks()
        glowAnimation?.stop()
    }

    private fun stopPowerOnAnimations() {
        datecsV1ArrowAnimation?.clearAnimationCallbacks()
        datecsV1ArrowAnimation?.stop()

        m10ArrowAnimation?.clearAnimationCallbacks()
        m10ArrowAnimation?.stop()

        m06ArrowAnimation?.clearAnimationCallbacks()
        m06ArrowAnimation?.stop()
    }

    /**
     * For example, model Miura gives the name "readerImage-Miura". The same string goes into
     * sharedElementTags and onto readerImage, which lets the shared-element transition pair the
     * image by that name.
     */
    private fun onShowPowerOnInstructions(state: ShowPowerOnInstructions) {
        sharedElementTags.add("readerImage-${state.model}")
        ViewCompat.setTransitionName(readerImage, "readerImage-${state.model}")

        // This value is used both as the start delay and as the length of each fade, so a fade
        // ends at twice this value; a value of 300 gives a fade from 300 ms to 600 ms.
        val halfAnimationDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val model = state.model.toReaderResources(ReaderColor.Unknown)

        // Only DatecsV1, Miura and MiuraContactless are handled; any other model throws
        // AssertionError.
        when (state.model) {
            ReaderModel.DatecsV1 -> onDatecsV1PowerOn(halfAnimationDuration)
            ReaderModel.Miura -> onMiuraPowerOn(halfAnimationDuration)
            ReaderModel.MiuraContactless -> onMiuraContactlessPowerOn(halfAnimationDuration)
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        // When coming back from pairing mode, the blink or glow is stopped and the overlay and
        // Bluetooth icon are hidden again so they don't remain over the power-on arrows.
        stopPairModeAnimations()

        readerImageOverlay.alpha = 0.0f
        readerImageBluetoothIcon.alpha = 0.0f

        toolbar.setTitle(model.textModelName)
        readerImage.setImageResource(model.image)
        readerImage.contentDescription = getString(model.textModelName)
        // Posting runs the call on a later main-thread pass, after the new image has been set.
        readerImage.post { startPostponedEnterTransition() }

        // The enter action runs each time the scene is entered, after its layout is inflated into
        // the container. The description is shown only for the two Miura models; INVISIBLE keeps
        // its space in the layout for DatecsV1.
        scenePowerOn.setEnterAction {
            val description = scenePowerOn.sceneRoot.findViewById<TextView>(R.id.pairing_pair_setup_scene_description)

            if (state.model == ReaderModel.Miura ||
                state.model == ReaderModel.MiuraContactless
            ) {
                description.text = HtmlCompat.fromHtml(
                    getString(R.string.pairing_power_on_miura_description),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
                description.visibility = View.VISIBLE
            } else {
                description.visibility = View.INVISIBLE
            }

            scenePowerOn.sceneRoot.findViewById<Button>(R.id.pairing_pair_setup_scene_next_button).setOnClickListener {
                viewModel.intent(Continue)
            }
        }

        // Coming from pairing mode plays the slide transition. Re-entering power-on passes a null
        // transition, so the scene is rebuilt without animation. With no current scene,
        // TransitionManager.go uses its default transition.
        when (Scene.getCurrentScene(sceneContainer)) {
            scenePairMode -> TransitionManager.go(scenePowerOn, powerOnTransition)
            scenePowerOn -> TransitionManager.go(scenePowerOn, null)
            else -> TransitionManager.go(scenePowerOn)
        }
    }

    /**
     * This mirrors the power-on handler for the pairing-mode step: it uses the pair-mode
     * animations, a per-model description and the slide transition in the other direction.
     */
    private fun onShowPairModeInstructions(state: ShowPairingModeInstructions) {
        sharedElementTags.add("readerImage-${state.model}")
        ViewCompat.setTransitionName(readerImage, "readerImage-${state.model}")

        val halfAnimationDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val model = state.model.toReaderResources(ReaderColor.Unknown)

        when (state.model) {
            ReaderModel.DatecsV1 -> onDatecsV1PairMode(halfAnimationDuration)
            ReaderModel.Miura -> onMiuraPairMode(halfAnimationDuration)
            ReaderModel.MiuraContactless -> onMiuraContactlessPairMode(halfAnimationDuration)
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        // The power-on arrows are stopped and their views made transparent so they don't remain
        // visible during pairing mode.
        stopPowerOnAnimations()

        powerOnAnimTop.alpha = 0.0f
        powerOnAnimSide.alpha = 0.0f

        toolbar.setTitle(model.textModelName)
        readerImage.setImageResource(model.image)
        readerImage.contentDescription = getString(model.textModelName)
        readerImage.post { startPostponedEnterTransition() }

        scenePairMode.setEnterAction {
            // Both scenes have sceneContainer as their root, so this lookup finds the description
            // of the pairing-mode layout once it has been inflated.
            val description = scenePowerOn.sceneRoot.findViewById<TextView>(R.id.pairing_pair_setup_scene_description)

            // Miura and MiuraContactless share one description string, and DatecsV1 has its own;
            // any other model throws, as in the handler's own check.
            description.text = HtmlCompat.fromHtml(
                getString(
                    when (state.model) {
                        ReaderModel.DatecsV1 -> R.string.pairing_pair_mode_datecs_v1_description
                        ReaderModel.Miura -> R.string.pairing_pair_mode_miura_description
                        ReaderModel.MiuraContactless -> R.string.pairing_pair_mode_miura_description
                        else -> throw AssertionError("Not supported model ${state.model}")
                    }
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

            scenePairMode.sceneRoot.findViewById<Button>(R.id.pairing_pair_setup_scene_next_button).setOnClickListener {
                viewModel.intent(Continue)
            }
        }

        // The same three-way choice as in power-on: slide from power-on, no animation when
        // re-entering, and the default transition otherwise.
        when (Scene.getCurrentScene(sceneContainer)) {
            scenePowerOn -> TransitionManager.go(scenePairMode, pairModeTransition)
            scenePairMode -> TransitionManager.go(scenePairMode, null)
            else -> TransitionManager.go(scenePairMode)
        }
    }

    /**
     * The glow drawable is started only if it isn't already running, so a repeated pairing state
     * doesn't restart it. Both the overlay and the icon fade in after half the duration.
     */
    private fun onDatecsV1PairMode(halfAnimationDuration: Long) {
        readerImageOverlay.setImageDrawable(glowAnimation)
        readerImageBluetoothIcon.setImageResource(R.drawable.pairing_bluetooth_datecs_v1)

        if (glowAnimation?.isRunning == false) {
            glowAnimation?.start()
        }

        // Fade-in effect
        readerImageBluetoothIcon.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }

        readerImageOverlay.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * The blink animator is retargeted to the overlay and started only if it hasn't started yet.
     * Only the Bluetooth icon is faded in here; this method does not animate the overlay's alpha.
     */
    private fun onMiuraPairMode(halfAnimationDuration: Long) {
        readerImageOverlay.setImageResource(R.drawable.card_reader_miura_m6_highlighted_check)
        readerImageBluetoothIcon.setImageResource(R.drawable.pairing_bluetooth_m06)

        blinkAnimation?.setTarget(readerImageOverlay)

        if (blinkAnimation?.isStarted == false) {
            blinkAnimation?.start()
        }

        // Fade-in effect
        readerImageBluetoothIcon.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * This matches the Miura case, but with the M10 highlight and Bluetooth images; the blink
     * animator is shared, so it keeps running if it has already started.
     */
    private fun onMiuraContactlessPairMode(halfAnimationDuration: Long) {
        readerImageOverlay.setImageResource(R.drawable.card_reader_miura_m10_highlighted_check)
        readerImageBluetoothIcon.setImageResource(R.drawable.pairing_bluetooth_m10)

        blinkAnimation?.setTarget(readerImageOverlay)

        if (blinkAnimation?.isStarted == false) {
            blinkAnimation?.start()
        }

        // Fade-in effect
        readerImageBluetoothIcon.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * The DatecsV1 arrow goes on the top view, is started only if it isn't already running, and
     * the view fades in after half the duration.
     */
    private fun onDatecsV1PowerOn(halfAnimationDuration: Long) {
        powerOnAnimTop.setImageDrawable(datecsV1ArrowAnimation)
        if (datecsV1ArrowAnimation?.isRunning == false) {
            datecsV1ArrowAnimation?.start()
        }

        // Fade in the arrow after the start delay
        powerOnAnimTop.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * The Miura arrow uses the side view, while the other two models use the top view.
     */
    private fun onMiuraPowerOn(halfAnimationDuration: Long) {
        powerOnAnimSide.setImageDrawable(m06ArrowAnimation)
        if (m06ArrowAnimation?.isRunning == false) {
            m06ArrowAnimation?.start()
        }

        // Fade in the arrow after the start delay
        powerOnAnimSide.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * MiuraContactless puts its own arrow drawable on the same top view that DatecsV1 uses.
     */
    private fun onMiuraContactlessPowerOn(halfAnimationDuration: Long) {
        powerOnAnimTop.setImageDrawable(m10ArrowAnimation)
        if (m10ArrowAnimation?.isRunning == false) {
            m10ArrowAnimation?.start()
        }

        // Fade in the arrow after the start delay
        powerOnAnimTop.animate().alpha(1.0f).apply {
            startDelay = halfAnimationDuration
            duration = halfAnimationDuration
        }
    }

    /**
     * States other than the two instruction states are ignored, which leaves the current scene and
     * animations as they are.
     */
    private val observer = Observer { state: State ->
        when (state) {
            is ShowPowerOnInstructions -> onShowPowerOnInstructions(state)
            is ShowPairingModeInstructions -> onShowPairModeInstructions(state)
            else -> Unit
        }
    }

    companion object {
        /**
         * Takes no arguments; everything the fragment shows comes from the shared view model's
         * state.
         */
        fun newInstance(): Fragment {
            return PairSetupFragment()
        }
    }
}

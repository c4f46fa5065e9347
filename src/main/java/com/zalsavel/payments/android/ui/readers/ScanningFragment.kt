/*
 * Runs the reader-scanning screen of pairing. It wires up the views, observes the activity-scoped
 * view model and renders only `Scanning` states: it sets up the header for the reader model and
 * turns each found device into a list row. On first creation, a posted entry animation fades in
 * the header and slides the list up, and readers reach the adapter only after that slide ends.
 * After a restore, they are shown at once. The shared-element enter transition is postponed in
 * `onViewCreated` and started after each scanning state, while every transition name used is
 * collected in `sharedElementTags`.
 */
package com.zalsavel.payments.android.ui.readers

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.google.android.material.appbar.AppBarLayout
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.ScanningReadersAdapter.ReaderInfo
import com.zalsavel.payments.android.ui.util.RepeatableAnimatedVectorDrawable
import java.util.concurrent.TimeUnit

class ScanningFragment : Fragment(), TransitionController {

    companion object {
        fun newInstance(): Fragment {
            return ScanningFragment()
        }
    }

    /**
     * Gets the transition names of the header image for each model and of each device row. Being a
     * set, a repeated model or device address adds no duplicate entry.
     */
    override val sharedElementTags = mutableSetOf<String>()

    private lateinit var scanningHeaderBackground: ImageView
    private lateinit var scanningHeaderTitle: TextView
    private lateinit var scanningHeaderDescription: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerContainer: ConstraintLayout
    private lateinit var toolbar: Toolbar
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var readerInfoView: View
    private lateinit var scanningHeaderGuideLine: Guideline
    private lateinit var scanningHeaderOverlay: ImageView
    /**
     * These three `Animatable`s are created in `onViewCreated` and stopped in `onDestroyView`.
     * `prepareHeaderContainer` starts one of them for each scanning state.
     */
    private lateinit var datecsV2CodeAnimation: Animatable
    private lateinit var pulseBlueBackgroundAnimation: Animatable
    private lateinit var pulseGreenBackgroundAnimation: Animatable
    private lateinit var miuraHelpContainer: View
    private lateinit var adapter: ScanningReadersAdapter
    /**
     * False while the entry animation runs, so readers from scanning states are held as pending
     * rather than shown.
     */
    private var canShowReaders: Boolean = false
    /**
     * Scoped to the activity, so the state and intents are shared with other fragments of that
     * activity and outlive this fragment's view.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    /**
     * Set in `onCreate` and used later by `onSetupExitTransition`, so that method must not be
     * called before `onCreate`.
     */
    private lateinit var transitionInflater: TransitionInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transitionInflater = TransitionInflater.from(requireContext())
        sharedElementEnterTransition = transitionInflater.inflateTransition(R.transition.pairing_scanning_enter_shared_animation)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_scanning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the shared-element enter transition until `onScanning` releases it, or at most one
        // second if no scanning state arrives.
        postponeEnterTransition(1L, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_scanning_list)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        readerImage = view.findViewById(R.id.pairing_scanning_header_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_scanning_header_reader_image_overlay)
        scanningHeaderBackground = view.findViewById(R.id.pairing_scanning_header_container_background)
        scanningHeaderTitle = view.findViewById(R.id.pairing_scanning_header_title)
        scanningHeaderDescription = view.findViewById(R.id.pairing_scanning_readers_header_description)
        headerContainer = view.findViewById(R.id.pairing_scanning_reader_image_container)
        scanningHeaderOverlay = view.findViewById(R.id.pairing_scanning_header_reader_image_overlay)
        scanningHeaderGuideLine = view.findViewById(R.id.pairing_scanning_header_guide_line)
        miuraHelpContainer = view.findViewById(R.id.pairing_scanning_miura_help_container)
        readerInfoView = view.findViewById(R.id.pairing_scanning_reader_info)
        readerInfoView.setOnClickListener {
            viewModel.intent(ViewIntent.Info)
        }

        adapter = ScanningReadersAdapter(layoutInflater)
        val context = requireContext()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // No item animator, so rows appear or change without default change animations.
        recyclerView.itemAnimator = null

        val appBar = view.findViewById<AppBarLayout>(R.id.pairing_app_bar_layout)
        val appBarParams = appBar.layoutParams as CoordinatorLayout.LayoutParams
        // Swaps in a coordinator behavior built around the list. Reassigning `layoutParams` makes
        // the app bar pick up the change.
        appBarParams.behavior = ListScrollBehavior(recyclerView)
        appBar.layoutParams = appBarParams

        // A restored fragment skips the entry animation (see below), so nothing would ever set
        // this flag; it is therefore allowed from the start.
        canShowReaders = savedInstanceState != null

        // Both pulse animations draw on the same background view, and `prepareHeaderContainer`
        // starts the one matching the model.
        pulseBlueBackgroundAnimation = RepeatableAnimatedVectorDrawable(scanningHeaderBackground, R.drawable.anim_scanning_bg_pulse_blue)
        pulseGreenBackgroundAnimation = RepeatableAnimatedVectorDrawable(scanningHeaderBackground, R.drawable.anim_scanning_bg_pulse_green)
        datecsV2CodeAnimation = RepeatableAnimatedVectorDrawable(readerImageOverlay, R.drawable.anim_datecs_v2_scanning_code_arrow)

        // Observed with the view lifecycle owner, so a recreated view replaces the earlier
        // observation; the view references above are set before the first state arrives.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)

        if (savedInstanceState == null) {
            // Posted so the views are laid out first, which makes `recyclerView.height` a real
            // value for the slide offset.
            view.post { onEnterAnimation() }
        }
    }

    private fun onEnterAnimation() {
        // The posted runnable can run after the fragment is gone, so it does nothing then.
        if (isAdded) {
            val initialDelay = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()
            // The list slide uses the half duration, and the header fades use the full one. For
            // example, with half = 200 ms and full = 400 ms, the header fades from 200 to 600 ms,
            // while the list slides from 200 to 400 ms.
            val readersListDelay = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()
            val backgroundDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_full).toLong()

            scanningHeaderBackground.alpha = 0f
            scanningHeaderTitle.alpha = 0f
            scanningHeaderDescription.alpha = 0f
            // Starts the list one full list height below its place, so it slides up from out of
            // view.
            recyclerView.translationY = recyclerView.height.toFloat()

            scanningHeaderBackground.animate().alpha(1f)
                    .setDuration(backgroundDuration)
                    .setStartDelay(initialDelay)
                    .setInterpolator(LinearInterpolator())
            scanningHeaderTitle.animate()
                    .alpha(1f)
                    .setDuration(backgroundDuration)
                    .setStartDelay(initialDelay)
                    .setInterpolator(LinearInterpolator())
            scanningHeaderDescription.animate()
                    .alpha(1f)
                    .setDuration(backgroundDuration)
                    .setStartDelay(initialDelay)
                    .setInterpolator(LinearInterpolator())
            recyclerView.animate()
                    .translationY(0f)
                    .setDuration(readersListDelay)
                    .setStartDelay(initialDelay)
                    .setInterpolator(LinearOutSlowInInterpolator())
                    .withEndAction {
                        // `withEndAction` runs only if the slide ends normally. This is when held
                        // readers are first pushed to the adapter.
                        canShowReaders = true
                        adapter.updateReaders()
                    }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the list slide keeps its end action from touching the adapter after the view
        // is destroyed.
        recyclerView.animate().cancel()
        scanningHeaderTitle.animate().cancel()
        scanningHeaderDescription.animate().cancel()
        datecsV2CodeAnimation.stop()
        pulseBlueBackgroundAnimation.stop()
        pulseGreenBackgroundAnimation.stop()
    }

    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        // Only a move to `BondingFragment` sets an exit transition; any other destination leaves
        // the current `exitTransition` unchanged.
        if (destination == BondingFragment::class.java) {
            exitTransition = transitionInflater.inflateTransition(R.transition.pairing_scanning_exit_animation)
        }
    }

    private fun onReaderClick(readerId: String) {
        viewModel.intent(ViewIntent.BondDevice(readerId))
    }

    /**
     * Every state other than `Scanning` is ignored, so the screen keeps showing the last scanning
     * state.
     */
    private val observer = Observer<State> { state ->
        if (state is State.Scanning) onScanning(state)
    }

    private fun onScanning(state: State.Scanning) {
        // `INVISIBLE` keeps the view's space, so the layout does not shift when auto-selection
        // changes.
        readerInfoView.visibility = if (state.isModelAutoSelected) View.VISIBLE else View.INVISIBLE
        // One tag is added for each model seen, and it matches the transition name set on the
        // header image.
        sharedElementTags += "readerImage-${state.model}"
        ViewCompat.setTransitionName(readerImage, "readerImage-${state.model}")
        // Runs on every scanning state, so the model's header animation is started again each
        // time.
        prepareHeaderContainer(state.model)

        val readers = state.devices.map { device ->
            toReaderInfo(device = device, readerModel = state.model)
        }

        // The header has no single device, so it uses `ReaderColor.Unknown`. Rows use each
        // device's own color in `toReaderInfo`.
        val readerResources = state.model.toReaderResources(ReaderColor.Unknown)
        readerImage.setImageResource(readerResources.image)
        toolbar.setTitle(readerResources.textModelName)

        // Readers are always stored as pending. `updateReaders` is called on the value
        // `setPendingReaders` returns only once `canShowReaders` is true; otherwise the end action
        // of the entry animation shows them.
        adapter.setPendingReaders(readers).takeIf { canShowReaders }?.updateReaders()
        // Posted so the new image and rows are laid out before the postponed transition starts.
        // Later states call this again.
        recyclerView.post {
            startPostponedEnterTransition()
        }
    }

    private fun prepareHeaderContainer(readerModel: ReaderModel) {
        var height: Float
        // `DatecsV2` gets the tall header, with the visible title, the description parsed from
        // HTML and the animated code overlay.
        if (readerModel == ReaderModel.DatecsV2) {
            datecsV2CodeAnimation.start()
            scanningHeaderTitle.setText(R.string.pairing_scanning_start_and_select_header_title)
            scanningHeaderDescription.text = HtmlCompat.fromHtml(getString(R.string.pairing_scanning_start_and_select_header_description), FROM_HTML_MODE_COMPACT)
            scanningHeaderTitle.visibility = View.VISIBLE
            scanningHeaderDescription.visibility = View.VISIBLE
            scanningHeaderOverlay.visibility = View.VISIBLE

            val lightTypedValue = TypedValue()
            // Reads an integer-typed resource through a `TypedValue` (resolving references) and
            // uses its float as the guideline percent.
            resources.getValue(R.integer.pairing_scanning_header_height_guide_line, lightTypedValue, true)
            scanningHeaderGuideLine.setGuidelinePercent(lightTypedValue.float)
            val dimensionHeight = resources.getDimension(R.dimen.pairing_scanning_header_height)
            height = dimensionHeight
        } else {
            // All other models get the short header with text and overlay hidden. `DatecsV1`
            // pulses blue and every remaining model pulses green.
            if (readerModel == ReaderModel.DatecsV1) {
                pulseBlueBackgroundAnimation.start()
            } else {
                pulseGreenBackgroundAnimation.start()
            }
            scanningHeaderOverlay.visibility = View.INVISIBLE
            scanningHeaderTitle.visibility = View.INVISIBLE
            scanningHeaderDescription.visibility = View.INVISIBLE

            val lightTypedValue = TypedValue()
            resources.getValue(R.integer.pairing_scanning_header_height_small_guide_line, lightTypedValue, true)
            scanningHeaderGuideLine.setGuidelinePercent(lightTypedValue.float)
            val dimensionHeight = resources.getDimension(R.dimen.pairing_scanning_header_height_small)
            height = dimensionHeight
        }

        // Truncates the pixel dimension; for example, 180.6 becomes 180.
        val heightInt = height.toInt()

        // Only the two Miura models show the help container. `GONE` removes it from the layout for
        // the rest.
        if (readerModel == ReaderModel.MiuraContactless || readerModel == ReaderModel.Miura) {
            miuraHelpContainer.visibility = View.VISIBLE
        } else {
            miuraHelpContainer.visibility = View.GONE
        }

        val layoutParams = headerContainer.layoutParams
        // Layout changes only when the height differs, so repeated states for the same model cause
        // no new layout pass.
        if (layoutParams.height != heightInt) {
            layoutParams.height = heightInt
            headerContainer.layoutParams = layoutParams
            val backgroundLayoutParams = scanningHeaderBackground.layoutParams
            // The background is twice the header height; a 180 px header gives a 360 px
            // background.
            backgroundLayoutParams.height = heightInt * 2
            scanningHeaderBackground.layoutParams = backgroundLayoutParams
            headerContainer.requestLayout()
        }
    }
    private fun toReaderInfo(device: Device, readerModel: ReaderModel): ReaderInfo {
        val res = readerModel.toReaderResources(color = device.color)
        // Names are keyed by device address, so each row gets its own pair, and both are recorded
        // in `sharedElementTags`.
        val readerTransitionName = "readerImage-${device.address}"
        val containerTransitionName = "readerItemContainer-${device.address}"
        sharedElementTags += readerTransitionName
        sharedElementTags += containerTransitionName
        return ReaderInfo(
                onClick = ::onReaderClick,
                address = device.address,
                code = device.code,
                readerImageTransitionName = readerTransitionName,
                backgroundTransitionName = containerTransitionName,
                readerImage = res.image,
                readerModelName = res.textModelName
        )
    }
}

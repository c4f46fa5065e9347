/*
 * Drives the card-presentation step of a payment screen: it shows the reader image, amount,
 * installments and a prompt, then plays the contactless, chip-insert or card-reading animation
 * that matches the state. State arrives through the PaymentFragment overrides onPresentCard,
 * onCardPresented and onPaymentAppsList. The enter transition is postponed in onCreate, and while
 * isAnimationScheduled is true each handler stores its animation in scheduledCardAnimation and
 * starts the transition; the transition-end listener then runs that closure. Otherwise animations
 * start at once. stopAnimations tears down the looping drawables and the spinner when the view is
 * destroyed or the fragment detaches.
 */
package com.zalsavel.payments.android.ui.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.BatteryStatus
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit

@Suppress("TooManyFunctions")
class PresentCardFragment : PaymentFragment() {

    private lateinit var paymentRoot: ConstraintLayout
    private lateinit var readerImage: ImageView
    private lateinit var viewAmount: TextView
    private lateinit var backgroundAnimationView: ImageView
    internal lateinit var frontAnimationView: ImageView
    private lateinit var installmentsOptionView: TextView
    private lateinit var cardPresentType: TextView
    private lateinit var groupdConaclessProviders: View
    private lateinit var batteryIcon: ImageView
    /**
     * Circle drawable for the current step, set per state; readerPreviousBackground holds the
     * circle of the step before it.
     */
    internal lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView

    private lateinit var appListAdapter: AppListAdapter
    private lateinit var appListDialog: View
    private lateinit var appListOverlay: View

    // Kept so that running animations can be stopped in stopAnimations
    private var frontAnimation: AnimatedVectorDrawableCompat? = null
    private var backgroundAnimation: AnimatedVectorDrawableCompat? = null
    /**
     * Spinner created by showCardReadingProgress while a card is read; each state handler stops it
     * so it does not keep spinning on a later screen.
     */
    internal var progressDrawable: CircularProgressDrawable? = null
    /**
     * True from onCreate until the enter transition ends; while true, the state handlers defer
     * their animations instead of running them.
     */
    private var isAnimationScheduled: Boolean = false
    /**
     * Holds only the latest deferred animation, because each deferring handler overwrites it;
     * stopAnimations clears it so a late transition end runs nothing.
     */
    private var scheduledCardAnimation: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.payment_fragment_present_card, container, false)

    /**
     * Registers the transition-end hook before postponing, so the deferred closure runs once the
     * fragment has finished entering.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (enterTransition as? Transition)?.apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // The flag is cleared before the closure runs, so states that arrive after the
                    // transition take the immediate path.
                    isAnimationScheduled = false
                    scheduledCardAnimation?.invoke()
                }
            })
        }
        isAnimationScheduled = true
        // The postponed transition starts when a state handler calls
        // startPostponedEnterTransition, or by itself after one second if none does.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentRoot = view.findViewById(R.id.payment_present_card_root_view)
        readerImage = view.findViewById(R.id.payment_present_card_reader_image)
        viewAmount = view.findViewById(R.id.payment_amount)
        frontAnimationView = view.findViewById(R.id.payment_front_animation)
        backgroundAnimationView = view.findViewById(R.id.payment_background_animation)
        installmentsOptionView = view.findViewById(R.id.payment_installment_option)
        cardPresentType = view.findViewById(R.id.payment_card_present_type_status)
        groupdConaclessProviders = view.findViewById(R.id.payment_group_contacless_payment_providers)
        batteryIcon = view.findViewById(R.id.payment_reader_battery_status)
        readerBackground = view.findViewById(R.id.payment_present_card_background)
        readerPreviousBackground = view.findViewById(R.id.payment_reader_previous_background)

        // initialize previous background
        with(previousReaderBackground()) {
            // Maps the int from previousReaderBackground to a circle; 2, 3 and 5 have their own
            // drawable and any other value, 4 included, falls back to the reconnecting circle.
            val res = when (this) {
                2 -> R.drawable.payment_circle_power_on
                3 -> R.drawable.payment_circle_tipping
                5 -> R.drawable.payment_circle_processing
                else -> R.drawable.payment_circle_reconnecting
            }
            readerPreviousBackground.setImageDrawable(VectorDrawableCompat.create(resources, res, null))
        }

        // The back button only forwards a Cancel intent; the view model decides what happens next.
        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }

        appListDialog = view.findViewById(R.id.apps_list_dialog)
        appListOverlay = view.findViewById(R.id.apps_list_dialog_overlay)
        appListAdapter = AppListAdapter(layoutInflater)

        view.findViewById<RecyclerView>(R.id.card_types_list).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = appListAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopAnimations()
    }

    override fun onDetaching() {
        super.onDetaching()
        stopAnimations()
    }

    /**
     * Shows the waiting-for-card screen: it hides the app picker, fills in reader, amount,
     * installments and prompt, then picks between the tap and the insert animation.
     */
    override fun onPresentCard(state: PaymentViewModel.State.PresentCard) {
        appListOverlay.visibility = View.GONE
        appListDialog.visibility = View.GONE

        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)

        readerPreviousBackground.visibility = View.VISIBLE
        viewAmount.text = formatCurrency(state.info.currency, state.info.amount)
        setInstallments(state.info)

        setCardRequestMessage(state.cardReaderInfo, state.info)

        // Tap is offered only when the reader has contactless and the card is not being asked for
        // an SCA check or for chip insertion; for example, a contactless reader in PresentChip
        // gets the insert animation with the provider logos hidden.
        val contactless = state.cardReaderInfo.capabilities.hasContactless &&
            state.info.cardEntryStatus != CardEntryStatus.ScaChallenge &&
            state.info.cardEntryStatus != CardEntryStatus.PresentChip

        // INVISIBLE rather than GONE keeps the logos' space, so the layout does not shift between
        // states.
        groupdConaclessProviders.visibility = if (!contactless) View.INVISIBLE else View.VISIBLE

        readerBackground.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                if (state.info.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                    R.drawable.payment_circle_additional_check_card
                } else {
                    R.drawable.payment_circle_present_card
                },
                null
            )
        )
        // Stops a spinner left from an earlier CardPresented state.
        progressDrawable?.stop()

        // Both battery icon and card animation wait for the enter transition, so they do not start
        // on a view that is still sliding in.
        if (isAnimationScheduled) {
            // save current state to be evaluated when transition finished
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                if (contactless) {
                    showContactlessAimation(state.cardReaderInfo)
                } else {
                    showInsertCardAnimation(state.cardReaderInfo)
                }
            }
            startPostponedEnterTransition()
        } else {
            showBatteryIconIfNeeded(state.cardReaderInfo)
            if (contactless) {
                // Drops the running loops (the previous tap animation or the reading spinner), so
                // they do not keep restarting behind the new ones.
                stopAnimations()
                // Runs after stopAnimations has cleared both image views, so the new tap and pulse
                // loops start on empty views.
                showContactlessAimation(state.cardReaderInfo)
            } else {
                // No stopAnimations here; showInsertCardAnimation stops the front and background
                // loops itself.
                showInsertCardAnimation(state.cardReaderInfo)
            }
        }
    }

    /**
     * Shows that a card was read: logos hidden and the reader image moved inward while the spinner
     * plays.
     */
    override fun onCardPresented(state: PaymentViewModel.State.CardPresented) {
        appListOverlay.visibility = View.GONE
        appListDialog.visibility = View.GONE
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)

        readerPreviousBackground.visibility = View.VISIBLE

        viewAmount.text = formatCurrency(state.info.currency, state.info.amount)
        setInstallments(state.info)

        setCardRequestMessage(state.cardReaderInfo, state.info)

        groupdConaclessProviders.visibility = View.INVISIBLE

        if (isAnimationScheduled) {
            // Removes the current circle so no stale step circle shows while the deferred spinner
            // waits for the transition.
            readerBackground.setImageDrawable(null)
            // save current state to be evaluated when transition finished
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                showCardReadingProgress()
            }
            startPostponedEnterTransition()
        } else {
            // reset any previously scheduled animation
            scheduledCardAnimation = null

            val drawable = if (state.info.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                R.drawable.payment_circle_additional_check_card
            } else {
                R.drawable.payment_circle_present_card
            }

            // Uses the same SCA-or-present circle choice as onPresentCard, shown in the
            // previous-background view behind the spinner.
            readerPreviousBackground.setImageDrawable(VectorDrawableCompat.create(resources, drawable, null))
            showCardReadingProgress()
            showBatteryIconIfNeeded(state.cardReaderInfo)
        }
    }

    /**
     * Lets the cardholder choose among payment apps: the front animation and spinner are cleared
     * and the overlay and list are shown over the screen.
     */
    override fun onPaymentAppsList(state: PaymentViewModel.State.PaymentAppsList) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE

        frontAnimationView.setImageDrawable(null)
        progressDrawable?.stop()

        viewAmount.text = formatCurrency(state.info.currency, state.info.amount)
        setInstallments(state.info)
        setCardRequestMessage(state.cardReaderInfo, state.info)

        appListOverlay.visibility = View.VISIBLE
        appListDialog.visibility = View.VISIBLE
        appListAdapter.setApps(state.apps)
    }

    /**
     * Callbacks are removed before stop so the registered AnimatableRestarter cannot react to the
     * stop, then both views are emptied and any deferred closure dropped.
     */
    internal fun stopAnimations() {
        frontAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()
        backgroundAnimation?.stop()
        progressDrawable?.stop()
        backgroundAnimationView.setImageDrawable(null)
        frontAnimationView.setImageDrawable(null)
        scheduledCardAnimation = null
    }

    /**
     * formatInstallments returning null hides the line with GONE; any text shows it.
     */
    private fun setInstallments(info: TransactionInfo) {
        formatInstallments(info)?.let {
            installmentsOptionView.text = it
            installmentsOptionView.visibility = View.VISIBLE
        } ?: run {
            installmentsOptionView.visibility = View.GONE
        }
    }

    /**
     * The front card animation is chosen by reader colour, with Unknown sharing the white artwork,
     * and the pulse runs behind it; each loop is handed to an AnimatableRestarter with its own
     * view.
     */
    private fun showContactlessAimation(readerInfo: SelectedReaderInfo) {
        val frontAnimationRes = when (readerInfo.color) {
            ReaderColor.White, ReaderColor.Unknown -> R.drawable.payment_contactless_card_white_animation
            ReaderColor.Black -> R.drawable.payment_contactless_card_black_animation
            ReaderColor.Ocean -> R.drawable.payment_contactless_card_ocean_animation
        }
        frontAnimation = AnimatedVectorDrawableCompat.create(requireContext(), frontAnimationRes)
        frontAnimationView.setImageDrawable(frontAnimation)
        // create can return null, in which case nothing starts and frontAnimation stays null.
        frontAnimation?.also { drawable ->
            with(drawable) {
                start()
                registerAnimationCallback(AnimatableRestarter(frontAnimationView, this))
            }
        }
        backgroundAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.payment_contactless_pulse_animation
        )
        backgroundAnimationView.setImageDrawable(backgroundAnimation)
        backgroundAnimation?.also { drawable ->
            with(drawable) {
                registerAnimationCallback(AnimatableRestarter(backgroundAnimationView, this))
                start()
            }
        }
    }

    /**
     * Branch order matters: SCA and PresentChip override the reader's capabilities, then the mix
     * of contactless and magstripe picks the prompt; for example, contactless plus magstripe gives
     * tap, insert or swipe, while neither gives insert only.
     */
    private fun setCardRequestMessage(readerInfo: SelectedReaderInfo, transactionInfo: TransactionInfo) {
        val hasContactless = readerInfo.capabilities.hasContactless
        val hasMagstripe = readerInfo.capabilities.hasMagstripe
        val textResource = when {
            transactionInfo.cardEntryStatus == CardEntryStatus.ScaChallenge -> {
                R.string.payment_declined_sca_subtitle
            }
            transactionInfo.cardEntryStatus == CardEntryStatus.PresentChip -> {
                R.string.payment_reader_display_insert_card
            }
            hasContactless && hasMagstripe -> {
                R.string.payment_tap_or_insert_or_swipe_card
            }
            !hasContactless && hasMagstripe -> {
                R.string.payment_swipe_or_insert_card_text
            }
            hasContactless -> {
                R.string.payment_tap_or_insert_card
            }
            else -> {
                R.string.payment_reader_display_insert_card
            }
        }
        cardPresentType.setText(textResource)
        // SCA prompts use the error text style; every other prompt uses the regular bold style.
        TextViewCompat.setTextAppearance(
            cardPresentType,
            if (transactionInfo.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                R.style.TextAppearance_Otto_LargeBoldError
            } else {
                R.style.TextAppearance_Otto_LargeBold
            }
        )
    }

    /**
     * Fixed background code reported for this screen.
     */
    override fun currentReaderBackground(): Int = 4

    /**
     * Miura models always use their own chip artwork; other readers pick by colour, with Unknown
     * treated as white.
     */
    private fun showInsertCardAnimation(readerInfo: SelectedReaderInfo) {
        val insertCardBackAnimationRes = if (readerInfo.model == ReaderModel.Miura ||
            readerInfo.model == ReaderModel.MiuraContactless
        )
            R.drawable.payment_chip_card_miura_animation
        else
            when (readerInfo.color) {
                ReaderColor.White, ReaderColor.Unknown -> R.drawable.payment_chip_card_white_animation
                ReaderColor.Black -> R.drawable.payment_chip_card_black_animation
                ReaderColor.Ocean -> R.drawable.payment_chip_card_ocean_animation
            }

        // Pins the reader image between the outer-area guides; the change takes effect at the next
        // layout pass, which the delayed transition below animates.
        ConstraintSet().apply {
            clone(paymentRoot)
            connect(
                R.id.payment_present_card_reader_image, ConstraintSet.BOTTOM, R.id.payment_image_outer_area_center,
                ConstraintSet.TOP, 0
            )
            connect(
                R.id.payment_present_card_reader_image, ConstraintSet.TOP, R.id.payment_image_outer_area_above_top,
                ConstraintSet.BOTTOM, 0
            )
        }.also { cs -> cs.applyTo(paymentRoot) }

        // Stops the old loops now, so the previous tap or pulse does not keep playing during the
        // move.
        backgroundAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.stop()
        frontAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()

        TransitionSet().apply {
            addTransition(ChangeBounds())
            duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
            addTarget(readerImage)
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // If the fragment left RESUMED during the move, no new loop is started, for
                    // example when the screen was paused mid-transition.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        return
                    }

                    backgroundAnimation = AnimatedVectorDrawableCompat.create(requireContext(), insertCardBackAnimationRes)
                    backgroundAnimationView.setImageDrawable(backgroundAnimation)
                    // The background loop is built only after the reader image has finished
                    // moving.
                    backgroundAnimation?.also { score ->
                        score.registerAnimationCallback(AnimatableRestarter(backgroundAnimationView, score))
                        score.start()
                    }
                }
            })
        }
            .also { transitionSet ->
                TransitionManager.beginDelayedTransition(paymentRoot, transitionSet)
            }
    }

    /**
     * Switches to the reading look: the pulse stops, the reader image moves into the inner area,
     * and the spinner starts on the front view once the move ends.
     */
    private fun showCardReadingProgress() {
        progressDrawable = CircularProgressDrawable(requireContext()).apply {
            // Stroke width and colour come from resources so the spinner matches the theme.
            strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
            setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null))
        }

        backgroundAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.stop()

        // Clears the pulse frame so only the spinner appears behind the reader.
        backgroundAnimationView.setImageDrawable(null)

        ConstraintSet().apply {
            clone(paymentRoot)
            connect(
                R.id.payment_present_card_reader_image, ConstraintSet.BOTTOM, R.id.payment_image_inner_area_bottom,
                ConstraintSet.TOP, 0
            )
            connect(
                R.id.payment_present_card_reader_image, ConstraintSet.TOP, R.id.payment_image_inner_area_top,
                ConstraintSet.BOTTOM, 0
            )
        }.also { cs -> cs.applyTo(paymentRoot) }

        TransitionSet().apply {
            // ChangeBounds is limited to the reader image, so other views change without
            // animation.
            ChangeBounds().also {
                it.addTarget(readerImage)
                addTransition(it)
            }
            duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // Swapping in the spinner replaces whatever the front view showed, such as the
                    // contactless card frame.
                    frontAnimationView.setImageDrawable(progressDrawable)
                    progressDrawable?.start()
                }
            })
        }
            .also { transitionSet ->
                TransitionManager.beginDelayedTransition(paymentRoot, transitionSet)
            }
    }

    /**
     * Only LowLevel batteries show the icon, fading in over the enter-animation duration; any
     * other status hides it with GONE.
     */
    private fun showBatteryIconIfNeeded(info: SelectedReaderInfo) =
        if (info.batteryStatus == BatteryStatus.LowLevel) {
            // Alpha is zeroed before the icon becomes visible so it never flashes at full opacity.
            batteryIcon.alpha = 0f
            batteryIcon.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(batteryIcon, "alpha", 0F, 1F).apply {
                duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
                addListener(object : AnimatorListenerAdapter() {
                    // onAnimationEnd also fires on cancel, so the icon ends fully opaque either
                    // way.
                    override fun onAnimationEnd(animation: Animator?) {
                        batteryIcon.alpha = 1f
                    }
                })
            }.start()
        } else {
            batteryIcon.visibility = View.GONE
        }

    /**
     * Holds the app names from onPaymentAppsList; each row's position is the index sent back on
     * selection.
     */
    private inner class AppListAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<AppViewHolder>() {
        private var appList: List<String> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
            AppViewHolder(inflater.inflate(R.layout.payment_item_app, parent, false))

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) =
            holder.bind(appList[position])

        override fun getItemCount(): Int = appList.size

        /**
         * Replaces the whole list and redraws every row; there is no per-item diffing.
         */
        fun setApps(list: List<String>) {
            appList = list
            notifyDataSetChanged()
        }
    }

    /**
     * A row tap sends SelectApp with the row's adapter position, which indexes the list last
     * passed to setApps.
     */
    private inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val appName = itemView.findViewById<TextView>(R.id.app_name)

        init {
            itemView.setOnClickListener {
                viewIntent(PaymentViewModel.ViewIntent.SelectApp(adapterPosition))
            }
        }

        fun bind(name: String) {
            appName.text = name
        }
    }

    /**
     * Because the companion implements () -> PresentCardFragment, the class name can be passed
     * wherever such a factory function is expected.
     */
    companion object Factory : () -> PresentCardFragment {
        override fun invoke(): PresentCardFragment = PresentCardFragment()
    }
}

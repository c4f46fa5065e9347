/*
 * Shows the PIN entry screen: the amount, an optional installments line, a bypass hint and up to
 * six bullet dots showing how many digits were entered. onCreate postpones the enter transition
 * for at most one second. onViewCreated binds the views, which onPinEntrance needs, since they are
 * lateinit. The first PinEntrance render only draws the state and starts the postponed transition.
 * Later renders also animate the newest bullet and, past four digits, animate the bullet row as it
 * grows.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency

import java.util.concurrent.TimeUnit

internal class PinFragment : PaymentFragment() {

    private lateinit var viewAmount: TextView
    private lateinit var installmentsOptionView: TextView
    private lateinit var pinByPass: TextView
    private lateinit var pinBullets: ViewGroup
    private lateinit var pinDots: Array<ImageView>
    private var pinBulletFillAnimation: AnimatedVectorDrawableCompat? = null
    private var pinBulletAppearAnimation: AnimatedVectorDrawableCompat? = null

    /**
     * Set in onCreate and cleared by the first onPinEntrance, so only that first render starts the
     * postponed transition and skips the bullet animations.
     */
    private var isAnimationPostpned = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Postpone enter transition till the view is fully shown
        postponeEnterTransition(1, TimeUnit.SECONDS)
        isAnimationPostpned = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.payment_fragment_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewAmount = view.findViewById(R.id.payment_pin_amount)
        installmentsOptionView = view.findViewById(R.id.payment_pin_installment_option)

        pinByPass = view.findViewById(R.id.payment_pin_bypass_text)
        // The HTML string is parsed into spans and set with the SPANNABLE buffer type, so its
        // formatting is kept in the TextView.
        val pinByPassText = SpannableStringBuilder(Html.fromHtml(getString(R.string.pin_bypass_supported)))
        pinByPass.setText(pinByPassText, TextView.BufferType.SPANNABLE)

        pinBullets = view.findViewById(R.id.payment_pin_bullets)
        // Dots are in entry order: index i stands for digit i + 1.
        pinDots = arrayOf(
            view.findViewById(R.id.payment_pin_entry_dot_1),
            view.findViewById(R.id.payment_pin_entry_dot_2),
            view.findViewById(R.id.payment_pin_entry_dot_3),
            view.findViewById(R.id.payment_pin_entry_dot_4),
            view.findViewById(R.id.payment_pin_entry_dot_5),
            view.findViewById(R.id.payment_pin_entry_dot_6)
        )

        // Created once and reused for every digit. create may return null, hence the nullable
        // fields and the ?.start() below.
        pinBulletFillAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(), R.drawable.payment_pin_bullet_fill_in_animation
        )
        pinBulletAppearAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(), R.drawable.payment_pin_bullet_appear_and_fill_in_animation
        )

        view.findViewById<Button>(R.id.payment_pin_entry_cancel).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    override fun onPinEntrance(state: PaymentViewModel.State.PinEntrance) {
        viewAmount.text = formatCurrency(state.info.currency, state.info.amount)

        val installmentMessage = formatInstallments(state.info)
        // When formatInstallments gives null, the line is GONE and takes no space.
        if (installmentMessage != null) {
            installmentsOptionView.text = installmentMessage
            installmentsOptionView.visibility = View.VISIBLE
        } else {
            installmentsOptionView.visibility = View.GONE
        }
        // INVISIBLE, unlike the GONE used for installments, keeps the hint's space in the layout
        // whether or not it shows.
        pinByPass.visibility = if (state.canSkipPinEntrance) View.VISIBLE else View.INVISIBLE

        // Example: digits = 2 fills dots 0 and 1, shows empty dots 2 and 3, and hides 4 and 5.
        // Digits = 5 fills dots 0–4 and hides dot 5.
        val images = pinDots
            .mapIndexed { index, view ->
                // first four bullets are always visible, the rest appears when needed
                val visible = index < 4 || index < state.digits

                Triple(
                    view,
                    if (index < state.digits) {
                        R.drawable.payment_pin_bullet_filled
                    } else {
                        R.drawable.payment_pin_bullet_empty
                    },
                    visible
                )
            }
        // Every dot gets a fresh static drawable on each render. This replaces any animated
        // drawable a previous render left on it.
        for ((image, drawable, visible) in images) {
            image.setImageDrawable(VectorDrawableCompat.create(resources, drawable, null))
            image.visibility = if (visible) View.VISIBLE else View.GONE
        }

        if (isAnimationPostpned) {
            startPostponedEnterTransition()
            isAnimationPostpned = false
        } else {
            // Zero digits, or more digits than there are dots, skip the animation, so state.digits
            // - 1 always indexes a real dot.
            if (state.digits in 1..pinDots.size) {
                // Example: digits = 3 plays the fill animation on pinDots[2]. Digits = 5 plays the
                // appear-and-fill animation on pinDots[4].
                val animation =
                    if (state.digits < 5) {
                        pinBulletFillAnimation
                    } else {
                        pinBulletAppearAnimation
                    }
                // Overrides the static filled drawable that the loop above just set on this dot.
                pinDots[state.digits - 1].setImageDrawable(animation)
                animation?.start()
            }

            // With five or six digits, the bullet row changes size. Bounds and image changes
            // inside pinBullets are animated over the duration taken from the resource.
            if (state.digits > 4) {
                val transition = TransitionSet().apply {
                    addTransition(ChangeImageTransform())
                    addTransition(ChangeBounds())
                    duration = resources.getInteger(R.integer.payment_pin_bullets_animation_duration).toLong()
                    pinDots.forEach { addTarget(it) }
                }
                TransitionManager.beginDelayedTransition(pinBullets, transition)
            }
        }
    }

    /**
     * The companion is itself a () -> PinFragment, so it can be passed wherever such a factory is
     * expected.
     */
    companion object Factory : () -> PinFragment {
        override fun invoke() = PinFragment()
    }
}

/*
 * Shows the prompt to remove the card, with an animated icon. The icon view is found once the
 * layout is inflated. Each WaitingCardRemoval state then starts the animation on that view and
 * releases the enter transition, which otherwise waits up to one second after creation.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RepeatableAnimatedVectorDrawable

import java.util.concurrent.TimeUnit

class RemoveCardFragment : PaymentFragment() {

    companion object Factory : () -> RemoveCardFragment {
        override fun invoke() = RemoveCardFragment()
    }

    private lateinit var iconView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_remove_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconView = view.findViewById(R.id.payment_remove_card_icon)
    }

    override fun onWaitingCardRemoval(state: PaymentViewModel.State.WaitingCardRemoval) {
        // Built anew on every WaitingCardRemoval state, around iconView and the removal animation
        // resource.
        val animationDrawable = RepeatableAnimatedVectorDrawable(iconView, R.drawable.payment_remove_card_animation)
        animationDrawable.start()
        // Released only after start(), so the screen enters with the animation already running.
        startPostponedEnterTransition()
    }
}

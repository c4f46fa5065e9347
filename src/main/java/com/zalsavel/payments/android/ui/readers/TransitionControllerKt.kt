/*
 * Builds a fragment transaction between an origin and a destination fragment. Without an origin it
 * uses the close animation; otherwise an origin implementing TransitionController configures its
 * exit and contributes shared elements, a destination implementing it configures its enter once
 * committed, and the caller's mapping supplies the standard transition. The transaction is
 * returned uncommitted.
 */
@file:JvmName("TransitionControllerKt")

package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal fun FragmentManager.beginSharedElementTransaction(
    context: Context,
    origin: Fragment?,
    destination: Fragment,
    transitionFor: (Class<out Fragment>, Class<out Fragment>) -> Int
): FragmentTransaction {
    val transaction = beginTransaction()

    when {
        origin == null -> {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        else -> {
            if (origin is TransitionController) {
                // The exit hook runs before sharedElementTags is read, so it can prepare the
                // origin for this particular destination.
                origin.onSetupExitTransition(destination::class.java)

                origin.sharedElementTags.forEach { sharedElementTag ->
                    val sharedView = View(context)
                    ViewCompat.setTransitionName(sharedView, sharedElementTag)
                    transaction.addSharedElement(sharedView, sharedElementTag)
                }
            }

            if (destination is TransitionController) {
                // Deferred to commit, so the destination hook runs only if and when the
                // transaction is committed.
                transaction.runOnCommit {
                    destination.onSetupEnterTransition(origin::class.java)
                }
            }

            // The mapping is keyed by the concrete origin and destination classes.
            val transition = transitionFor(origin::class.java, destination::class.java)
            // TRANSIT_NONE from the mapping leaves the transaction's transition unset.
            if (transition != FragmentTransaction.TRANSIT_NONE) {
                transaction.setTransition(transition)
            }
        }
    }

    destination.allowEnterTransitionOverlap = false
    destination.allowReturnTransitionOverlap = false

    transaction.setReorderingAllowed(true)
    return transaction
}

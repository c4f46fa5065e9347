/*
 * Starts a fragment transaction that registers one shared element per tag when the fragment
 * currently in the container lists tags, and otherwise falls back to the standard open animation.
 * The destination's transitions are set not to overlap, and reordering is enabled before the
 * transaction is returned uncommitted.
 */
@file:JvmName("SharedElementTransitionKt")

package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal fun FragmentManager.beginSharedElementTransaction(
    context: Context,
    @IdRes containerId: Int,
    destination: Fragment
): FragmentTransaction {
    val transaction = beginTransaction()

    val fragment = findFragmentById(containerId)
    if (fragment is SharedElementTransition && fragment.sharedElementTags.isNotEmpty()) {
        fragment.sharedElementTags.forEach { sharedElementTag ->
            val sharedView = View(context)
            ViewCompat.setTransitionName(sharedView, sharedElementTag)
            transaction.addSharedElement(sharedView, sharedElementTag)
        }
    } else {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    }

    // The destination's enter and return transitions wait for the others to finish instead of
    // overlapping.
    destination.allowEnterTransitionOverlap = false
    destination.allowReturnTransitionOverlap = false

    // Reordering lets the FragmentManager optimize operations, which shared element transitions
    // rely on.
    transaction.setReorderingAllowed(true)
    return transaction
}

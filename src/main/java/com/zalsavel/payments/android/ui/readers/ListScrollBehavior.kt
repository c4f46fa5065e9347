/*
 * Lets the app bar collapse only when the watched list uses a linear layout manager and holds more
 * than two items; otherwise nested scrolls are refused and the bar stays put.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

internal class ListScrollBehavior(
    private val recyclerView: RecyclerView
) : AppBarLayout.Behavior() {

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // A null adapter counts as zero items, so the check fails and scrolling is declined.
        val layoutManager = recyclerView.layoutManager
        // Only scroll the app bar when the list holds more than header and placeholder
        val shouldScroll = layoutManager is LinearLayoutManager && recyclerView.adapter?.itemCount ?: 0 > 2
        // For example, a header, one reader and a placeholder give itemCount 3, which passes;
        // header and placeholder alone give 2, which does not.
        return if (shouldScroll) {
            super.onStartNestedScroll(
                parent,
                child,
                directTargetChild,
                target,
                nestedScrollAxes,
                type
            )
        } else {
            // Declining the nested scroll leaves the app bar unmoved for this gesture.
            false
        }
    }
}

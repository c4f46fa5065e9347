/*
 * Default no-op hooks and an empty tag set let fragments opt into transition setup selectively.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.fragment.app.Fragment

internal interface TransitionController {

    val sharedElementTags: Set<String> get() = emptySet()

    fun onSetupEnterTransition(from: Class<out Fragment>) {}

    fun onSetupExitTransition(to: Class<out Fragment>) {}
}

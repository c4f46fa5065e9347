package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store of the owner given by [ownerProducer].
 */
class PairSetupFragmentSpecialInlinedViewModelsClosure(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    /**
     * The owner is fetched on every call rather than cached, so its store is read at the moment it
     * is needed.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}

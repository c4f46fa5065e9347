package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store of the owner produced by [ownerProducer].
 */
class BondingFragmentSpecialInlinedViewModelsClosure(
        internal val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}

/*
 * A function object that calls the owner producer on every invocation and returns that owner's
 * ViewModelStore.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ScanningFragmentSpecialInlinedViewModelsClosure(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}

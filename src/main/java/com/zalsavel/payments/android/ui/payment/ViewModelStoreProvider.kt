/*
 * Exposes the activity's ViewModelStore as a zero-argument function and reads the property again
 * on every call instead of caching it.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides the ViewModelStore via ComponentActivity#getViewModelStore.
 */
class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore = activity.viewModelStore
}

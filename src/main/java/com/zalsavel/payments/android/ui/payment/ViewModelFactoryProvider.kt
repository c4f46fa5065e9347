/*
 * On each call, returns the application-wide AndroidViewModelFactory for the activity it wraps.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the AndroidViewModelFactory of the activity's application.
 */
class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.AndroidViewModelFactory {
  override fun invoke(): ViewModelProvider.AndroidViewModelFactory {
    // An activity that is not yet attached has no application, so calling this too early throws
    // IllegalArgumentException.
    val application = activity.application
        ?: throw IllegalArgumentException("ViewModel can be accessed only when Activity is attached")
    return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
  }
}

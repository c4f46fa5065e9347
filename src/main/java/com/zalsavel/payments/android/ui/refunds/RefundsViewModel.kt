/*
 * Wraps PaymentRefundsViewModel in an Android ViewModel so it outlives configuration changes,
 * exposing its state as LiveData and forwarding each view intent unchanged.
 */
package com.zalsavel.payments.android.ui.refunds

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel

internal class RefundsViewModel : ViewModel() {
    private val viewModel: PaymentRefundsViewModel = PaymentRefundsViewModel()
    val state: LiveData<PaymentRefundsViewModel.State> = viewModel.state.toLiveData()

    fun viewIntent(viewIntent: PaymentRefundsViewModel.ViewIntent) {
        viewModel.intent(viewIntent)
    }
}

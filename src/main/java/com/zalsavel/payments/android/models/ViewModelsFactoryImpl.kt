/*
 * Builds each supported view model and hands it the SDK service it needs: the transactions manager
 * for payments and the pairing manager for reader settings.
 */
package com.zalsavel.payments.android.models

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

class ViewModelsFactoryImpl(private val zalsaVelSdk: ZalsaVelSDK) : ViewModelsFactory {

    override fun <T : ViewModel<*, *>> create(modelClass: Class<T>): T {
        val model: ViewModel<*, *> =
                when (modelClass) {
                    PaymentViewModel::class.java -> PaymentViewModel.create(zalsaVelSdk.transactionsManager)
                    ReadersSettingsViewModel::class.java -> ReadersSettingsViewModel(zalsaVelSdk.pairingManager)
                    else -> throw IllegalArgumentException("Unknown view ViewModel class ${modelClass.simpleName}")
                }
        @Suppress("UNCHECKED_CAST")
        return model as T
    }
}

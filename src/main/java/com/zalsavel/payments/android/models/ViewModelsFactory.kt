/*
 * Declares view model creation and supplies a default factory backed by ZalsaVelSDK.
 */
package com.zalsavel.payments.android.models

import com.zalsavel.payments.android.sdk.ZalsaVelSDK

interface ViewModelsFactory {

    fun <T : ViewModel<*, *>> create(modelClass: Class<T>): T

    companion object {
        fun create(zalsaVelSdk: ZalsaVelSDK): ViewModelsFactory {
            return ViewModelsFactoryImpl(zalsaVelSdk)
        }
    }
}

/*
 * Adapts ReadersSettingsViewModel, built on the SDK pairing manager, to an Android ViewModel so
 * its lifetime follows the owner's. Construction sends Start, onCleared sends Stop, and intents
 * and state pass straight through to the wrapped model.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

class CardReadersViewModel : ViewModel(),
    com.zalsavel.payments.android.models.ViewModel<ReadersSettingsViewModel.State, ReadersSettingsViewModel.ViewIntent> {

    private val viewModel = ReadersSettingsViewModel(
        ZalsaVelSDK.pairingManager
    )

    override fun intent(intent: ReadersSettingsViewModel.ViewIntent) = viewModel.intent(intent)

    init {
        // Property initializers and init blocks run in declaration order, so viewModel is already
        // set here and state is read only after Start.
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.Start)
    }

    override val state: State<ReadersSettingsViewModel.State> = viewModel.state

    override fun onCleared() {
        super.onCleared()
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.Stop)
    }
}

package com.zalsavel.payments.android.ui.readers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.ui.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class PairingTest {

    init { org.robolectric.shadows.ShadowLog.stream = System.out; com.zalsavel.android.commons.util.Log.enabled = true }
    private val sdk = CardSdk()

    @After
    fun tearDown() = sdk.close()

    @Test
    fun aReaderInRangeIsPaired() {
        val activity = Robolectric.buildActivity(CardReadersActivity::class.java, CardReadersActivity.newIntent(sdk.context)).setup().get()
        fun screen() = activity.supportFragmentManager.fragments.lastOrNull()
        // A row of a list, scrolled to (the header above the rows fills the screen)
        fun item(list: Int, position: Int): View? = screen()?.view?.findViewById<RecyclerView>(list)?.let {
            if ((it.adapter?.itemCount ?: 0) > position + 1) it.scrollToPosition(position)
            it.findViewHolderForAdapterPosition(position)?.itemView
        }
        await("the models") {
            screen() is AvailableModelsFragment && item(R.id.pairing_available_models_list, 1) != null }
        item(R.id.pairing_available_models_list, 1)!!.performClick()
        await("the setup") { screen() !is AvailableModelsFragment }
        println("SCREEN " + screen())
        while (screen() is PairSetupFragment) {
            screen()!!.requireView().findViewById<View>(R.id.pairing_pair_setup_scene_next_button).performClick()
            await("the next step") { true }
        }
        await("the reader in the scan", 60) { screen() is ScanningFragment && item(R.id.pairing_scanning_list, 1) != null }
        item(R.id.pairing_scanning_list, 1)!!.performClick()
        await("the pairing code", 60) { screen() is BondingCodeFragment && sdk.reader.display.contains(' ') }
        val code = screen()!!.requireView().findViewById<TextView>(R.id.pairing_bonding_code_title).text
        println("CODE $code READER ${sdk.reader.display}")
        sdk.reader.pressOk()
        await("the bond", 60) { screen() is BondStatusFragment }
        println("TITLE " + screen()!!.requireView().findViewById<TextView>(R.id.pairing_bonding_status_title).text)
    }
}

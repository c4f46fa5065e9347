package com.zalsavel.payments.android.ui.readers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class PairingTest {

    private val sdk = CardSdk()

    @After
    fun tearDown() = sdk.close()

    /**
     * With no reader paired the screen offers the account's reader models; the merchant picks the
     * Datecs V2, picks the reader the scan finds, sees the phone and the reader show the same code
     * and confirms it on the reader (having refused it once, which ends that pairing as refused);
     * the reader is then connected and listed.
     */
    @Test
    fun theMerchantPairsTheReaderInRange() {
        val activity = Robolectric.buildActivity(CardReadersActivity::class.java, CardReadersActivity.newIntent(sdk.context)).setup().get()
        fun screen() = activity.supportFragmentManager.fragments.lastOrNull()
        fun text(id: Int) = screen()!!.requireView().findViewById<TextView>(id).text.toString()
        // The first row below the list's header, scrolled to, once it shows a reader's [name]
        fun row(list: Int, name: Int): View? = screen()?.view?.findViewById<RecyclerView>(list)?.let {
            if ((it.adapter?.itemCount ?: 0) > 1) it.scrollToPosition(1)
            it.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { row -> row.findViewById<View>(name) != null }
        }

        await("the reader models") { screen() is AvailableModelsFragment && row(R.id.pairing_available_models_list, R.id.pairing_available_models_item_reader_model_name) != null }
        row(R.id.pairing_available_models_list, R.id.pairing_available_models_item_reader_model_name)!!.performClick()
        fun pickTheReader() {
            await("the reader in the scan") { screen() is ScanningFragment && row(R.id.pairing_scanning_list, R.id.pairing_scanning_item_reader_name) != null }
            row(R.id.pairing_scanning_list, R.id.pairing_scanning_item_reader_name)!!.performClick()
            await("the pairing code") { screen() is BondingCodeFragment && sdk.reader.display.contains(' ') }
        }
        pickTheReader()
        sdk.reader.pressReject()
        val refused = activity.getString(R.string.pairing_bonding_failed_code_rejected)
        await("the refusal") { screen() is BondStatusFragment && text(R.id.pairing_bonding_status_title) == refused }
        activity.onBackPressed()
        pickTheReader()
        assertEquals(sdk.reader.display, text(R.id.pairing_bonding_code_title))
        sdk.reader.pressOk()
        await("the bond") { screen() is BondStatusFragment }
        assertEquals(activity.getString(R.string.pairing_bonding_success_title), text(R.id.pairing_bonding_status_title))

        activity.onBackPressed()
        await("the paired readers") { screen() is PairedReadersFragment && row(R.id.pairing_paired_reader_list, R.id.pairing_paired_item_reader_name) != null }
        assertEquals(sdk.reader.name, row(R.id.pairing_paired_reader_list, R.id.pairing_paired_item_reader_name)!!.findViewById<TextView>(R.id.pairing_paired_item_reader_name).text.toString())
    }
}

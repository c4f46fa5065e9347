/*
 * Registers the integrated touch reader with the readers manager as manager states arrive. Each
 * state is reduced to a yes/no decision. A yes builds a fixed reader description and sends a Save
 * action back to the manager, carrying the tag, that description and a newly made Reader. A later
 * HasReaders state that already lists the tag produces no second Save.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * info supplies the tag and display name. readerFactory is called once for each Save that is
 * actually sent.
 */
internal class DatecsReaderRegistrar(
        private val info: DatecsReaderTouchV1Info,
        private val readersManager: ReadersManager,
        private val readerFactory: () -> Reader
) : StateObserver<ReadersManager.State> {
    // Saves the touch reader unless a reader with its tag is already known
    override fun onNext(state: ReadersManager.State) {
        // Empty means nothing is stored yet, so saving is allowed. HasReaders allows it only when
        // no listed reader shares the tag. For example, with readers tagged "A" and info.tag, none
        // returns false and nothing is saved. Any other state blocks saving.
        when (state) {
            is ReadersManager.State.Empty -> true
            is ReadersManager.State.HasReaders -> state.readers.none { it.tag == info.tag }
            else -> false
        }.let {
            // The reader factory is called only inside the non-null let, so no Reader is created
            // when the save is skipped.
            when (it) {
                // Capabilities are fixed: the integrated chip and pin pad only. Serial and versions
                // are left empty or zero.
                true -> CardReaderInfo(
                        model = ReaderModel.DatecsTouchV1,
                        name = info.name,
                        color = ReaderColor.Unknown,
                        serial = "",
                        capabilities = ReaderCapabilities(
                                hasMagstripe = false,
                                hasContactless = false,
                                hasGratuitySupport = false,
                                isIntegratedReader = true,
                                hasBarcodeScanner = false
                        ),
                        software = ReaderSoftwareInfo(
                                softwareVersionCode = 0,
                                softwareVersionName = "",
                                firmwareVersion = ""
                        )
                )
                else -> null
            }?.let { reader ->
                ReadersManager.Action.Save(
                        tag = info.tag,
                        info = reader,
                        reader = readerFactory()
                ).let(readersManager::action)
            }
        }
    }
}

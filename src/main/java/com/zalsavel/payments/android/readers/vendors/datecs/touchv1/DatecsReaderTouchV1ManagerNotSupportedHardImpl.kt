/*
 * Stub used when the pinpad feature is absent. inject does nothing, so no reader is registered,
 * and createReader always throws an AssertionError.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

class DatecsReaderTouchV1ManagerNotSupportedHardImpl(
    override val info: DatecsReaderTouchV1Info
) : DatecsReaderTouchV1Manager {

    override fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager) {
    }

    override fun createReader(): Reader {
        throw AssertionError("Bluepad is not support in this hardware")
    }
}

/*
 * Describes a purchase to run: its id, amount, reference and gratuity, plus internal flags for
 * timeout restart, authorization in flow and instalments. Instances come from the internal create
 * factory.
 */
package com.zalsavel.payments.android.payment

import java.util.UUID

abstract class PurchaseInfo {

    internal abstract val restartOnTimeout: Boolean

    internal abstract val isAuthInFlowEnabled: Boolean

    internal abstract val isInstalmentsEnabled: Boolean

    abstract val id: UUID

    abstract val amount: Long

    abstract val reference: TransactionReference

    abstract val gratuity: GratuityInfo

    companion object {
        internal fun create(id: UUID,
                            amount: Long,
                            reference: TransactionReference,
                            gratuity: GratuityInfo,
                            restartOnTimeout: Boolean,
                            isInstalmentsEnabled: Boolean,
                            isAuthInFlowEnabled: Boolean): PurchaseInfo {

            // Arguments are passed by position, and the three Booleans share a type, so a swapped
            // order would still compile.
            return PurchaseInfoImpl(id, amount, reference, gratuity, restartOnTimeout, isInstalmentsEnabled, isAuthInFlowEnabled)
        }
    }
}

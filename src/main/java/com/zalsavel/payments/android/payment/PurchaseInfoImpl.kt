/*
 * Plain immutable carrier for the purchase values a transaction is started with; each field
 * overrides a PurchaseInfo property, with no logic of its own.
 */
package com.zalsavel.payments.android.payment

import java.util.UUID

internal class PurchaseInfoImpl(
    override val id: UUID,
    override val amount: Long,
    override val reference: TransactionReference,
    override val gratuity: GratuityInfo,
    override val restartOnTimeout: Boolean,
    override val isInstalmentsEnabled: Boolean,
    override val isAuthInFlowEnabled: Boolean
) : PurchaseInfo()

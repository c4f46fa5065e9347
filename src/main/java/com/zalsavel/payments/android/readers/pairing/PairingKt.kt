/*
 * Reader models offered for pairing; DatecsTouchV1 is left out, and the bonder factory throws for
 * it.
 */
@file:JvmName("PairingKt")

package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

val PAIRING_SUPPORTED_MODELS = arrayOf(ReaderModel.DatecsV2, ReaderModel.DatecsV1, ReaderModel.MiuraContactless, ReaderModel.Miura)

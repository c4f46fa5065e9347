/*
 * A ReaderStateManager subtype that adds no members, so it works only as a distinct type.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderStateManager

interface DescriptorsFetcher : ReaderStateManager

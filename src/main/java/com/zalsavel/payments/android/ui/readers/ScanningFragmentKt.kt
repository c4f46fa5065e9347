/*
 * Declares file-private codes 0, 1 and 2 for header, footer and reader rows.
 */
@file:JvmName("ScanningFragmentKt")

package com.zalsavel.payments.android.ui.readers

private const val VIEW_TYPE_HEADER = 0

private const val VIEW_TYPE_FOOTER = 1

private const val VIEW_TYPE_READER = 2

/*
 * Declares five file-private integer constants, 0 to 4, one for each row type named here.
 */
@file:JvmName("ReaderInfoFragmentKt")

package com.zalsavel.payments.android.ui.readers

private const val VIEW_TYPE_DETAIL_TEXT = 0

private const val VIEW_TYPE_DETAIL_IMAGE = 1

private const val VIEW_TYPE_UP_TO_DATE = 2

private const val VIEW_TYPE_UPDATING = 3

private const val VIEW_TYPE_FORGET_BUTTON = 4

/*
 * Private name and tag for the reader, both set to the same text.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

private const val NAME_TOUCH_READER_V1 = "Demo Reader"

private const val TAG_TOUCH_READER_V1 = "Demo Reader"

/*
 * Maps each card reader model, and for one model also its colour, to the drawable and string
 * resource ids that the screens use to show it. Only resource ids are returned, so callers resolve
 * them against their own context.
 */
package com.zalsavel.payments.android.readers.core.resources

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * How a card reader model shows on screen: its picture and its model name.
 */
class ReaderResources(@DrawableRes val image: Int, @StringRes val textModelName: Int)

/**
 * The picture and name of this model; only the Datecs V2 comes in several colours (an unknown
 * colour shows the white one).
 */
fun ReaderModel.toReaderResources(color: ReaderColor): ReaderResources = when (this) {
    /**
     * The when is the function's expression body, so it must cover every ReaderModel and a new
     * model won't compile until it gets a row here.
     */
    ReaderModel.DatecsV1 -> ReaderResources(R.drawable.card_reader_datecs_v1, R.string.card_reader_datecs_V1)
    ReaderModel.DatecsV2 -> ReaderResources(
        when (color) {
            ReaderColor.Black -> R.drawable.card_reader_datecs_v2_black
            ReaderColor.Ocean -> R.drawable.card_reader_datecs_v2_ocean
            ReaderColor.White, ReaderColor.Unknown -> R.drawable.card_reader_datecs_v2_white
        },
        R.string.card_reader_datecs_V2
    )
    ReaderModel.Miura -> ReaderResources(R.drawable.card_reader_miura_m6, R.string.card_reader_miura)
    ReaderModel.MiuraContactless -> ReaderResources(R.drawable.card_reader_miura_m10, R.string.card_reader_miura_contactless)
    ReaderModel.DatecsTouchV1 -> ReaderResources(R.drawable.card_reader_datecs_touch, R.string.card_reader_datecs_touch_V1)
}

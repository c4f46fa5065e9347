/*
 * Pairs each button style with its text colour and background drawable resources, and maps an
 * integer index to a style, so a numeric setting can choose the button look.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

enum class SumUpButtonType(
    @ColorRes val textColorRes: Int,
    @DrawableRes val backgroundDrawableRes: Int
) {
    PRIMARY(R.color.sumup_btn_primary_text, R.drawable.sumup_btn_primary_background),
    SECONDARY(R.color.sumup_btn_secondary_text, R.drawable.sumup_btn_secondary_background),
    TERTIARY(R.color.sumup_btn_tertiary_text, R.drawable.sumup_btn_tertiary_background)
}

/**
 * Any index outside 0 to 2, such as -1 or 3, falls back to PRIMARY.
 */
fun getButtonTypeFromIndex(index: Int): SumUpButtonType {
    return when (index) {
        0 -> SumUpButtonType.PRIMARY
        1 -> SumUpButtonType.SECONDARY
        2 -> SumUpButtonType.TERTIARY
        else -> SumUpButtonType.PRIMARY
    }
}

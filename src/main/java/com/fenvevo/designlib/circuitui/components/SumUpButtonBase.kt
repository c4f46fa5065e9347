/*
 * Shared base for the design library's buttons: it fixes one bold sentence-case line, width
 * bounds, padding and height, while subclasses supply colours and backgrounds. The size sets the
 * horizontal padding when assigned and the exact height on every measure. updateTextColor tints
 * the text, then either the caller's left icon or, with extra options on, a chevron placed on the
 * right and coloured from getTextColorRes. The icon placements made here pass through the
 * setCompoundDrawables checks, which log and drop disallowed layouts.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.utils.applyColorStateListOnDrawable
import com.fenvevo.designlib.circuitui.utils.getDrawable
import com.fenvevo.designlib.circuitui.utils.getDrawableWithColorStateList
import com.fenvevo.designlib.circuitui.utils.pxToSp

/**
 * This component is an abstraction of the app's buttons. It contains no
 * specific styling details but rather only provides the shared setup of the button.
 */
abstract class SumUpButtonBase : AppCompatButton {
    /**
     * The size of the button represents the height of the button.
     * Kilo buttons do not have an Icon or custom action.
     */
    enum class ButtonSize constructor(@field:DimenRes val margin: Int) {
        /**
         * Each size holds the dimension resource used for left and right padding; the matching
         * height resource is picked separately in onMeasure.
         */
        GIGA(R.dimen.button_margin_giga),
        KILO(R.dimen.button_margin_kilo)
    }

    /**
     * The GIGA default is stored without running the setter, so no padding is applied until size
     * is assigned.
     */
    protected open var size: ButtonSize = ButtonSize.GIGA
        set(value) {
            field = value

            val margin = context.getDimensionAsInt(value.margin)
            setPadding(margin)
        }

    /**
     * When true, a chevron icon is placed on the right side of the button
     */
    protected var isWithExtraOptions: Boolean = false
        set(value) {
            // The flag is stored before the chevron is placed because placing it reaches
            // setCompoundDrawables, which rejects a right icon while the flag is false; on a KILO
            // button the chevron is still rejected there.
            field = value
            if (value) {
                updateExtraOptionIcon()
            }
        }

    // Disable system text uppercasing
    constructor(context: Context) : super(context) {
        isAllCaps = false
        initButton()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isAllCaps = false
        initButton()
    }

    /**
     * Call this if extended with this custom view
     */
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        isAllCaps = false
        initButton()
    }

    private fun initButton() {
        // Max line is used to avoid wrap-content on height
        maxLines = MAX_LINES
        // Checks the text the superclass constructor already set; an over-long label is only
        // logged, never cut.
        if (getText().length > MAX_TEXT_LENGTH) {
            Log.e("Button text cannot exceed 20 characters")
        }

        // The resource resolves to pixels, so it is converted to sp, the unit the plain textSize
        // setter expects.
        textSize = pxToSp(resources, context.resources.getDimension(R.dimen.button_text_size))
        typeface = Typeface.DEFAULT_BOLD

        maxWidth = context.getDimensionAsInt(R.dimen.button_max_width)
        setButtonMinWidth(context.getDimensionAsInt(R.dimen.button_min_width))

        // Clears the default press animator only on API levels above Lollipop, that is 22 and
        // later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            stateListAnimator = null
        }
        gravity = Gravity.CENTER
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Ensure text are sentence case
        val str = text.toString()
        var sentenceString = str
        // Only fully upper-case text is lowercased before title-casing the first character: "PAY
        // NOW" becomes "Pay now", but "pay NOW" becomes "Pay NOW".
        if (str.uppercase() == str) {
            sentenceString = str.lowercase()
        }
        sentenceString = sentenceString.replaceFirstChar { it.titlecase() }
        super.setText(sentenceString, type)
    }

    @ColorRes
    abstract fun getTextColorRes(): Int

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is replaced by an EXACTLY spec of the size's height, so the parent
        // cannot change it; the width spec passes through, bounded by initButton's min and max
        // widths.
        val height = context.getDimensionAsInt(
            when (size) {
                ButtonSize.GIGA -> R.dimen.button_height_giga
                ButtonSize.KILO -> R.dimen.button_height_kilo
            },
        )
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
    }

    /**
     * Checks run in order and the first failure logs and drops the whole call, so a valid left
     * icon sent with a top or bottom one is not applied either.
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?,
    ) {
        // Kilo buttons cannot show icons
        if (size == ButtonSize.KILO) {
            Log.e("Cannot use icon for buttons with Kilo size")
            return
        }

        if (top != null) {
            Log.e("Cannot use an icon at the top of a button")
            return
        }

        if (bottom != null) {
            Log.e("Cannot use an icon at the bottom of a button")
            return
        }

        if (right != null && !isWithExtraOptions) {
            Log.e(
                "Cannot use an icon at the right of a button. " +
                    "If you want to show a chevron for more options use the " +
                    "`sumupButtonWithExtraOptions` attribute.",
            )
            return
        }

        super.setCompoundDrawables(left, top, right, bottom)
    }

    protected fun setPadding(@Px padding: Int) {
        // Top and bottom padding are zeroed; vertical size comes only from the exact height in
        // onMeasure.
        setPadding(padding, 0, padding, 0)
    }

    protected fun setButtonMinWidth(@Px minWidth: Int) {
        // Sets both TextView's minWidth and View's minimumWidth, since each bounds the measured
        // width.
        this.minWidth = minWidth
        this.minimumWidth = minWidth
    }

    protected fun updateTextColor(@ColorRes textColorRes: Int) {
        val textColor = ContextCompat.getColorStateList(context, textColorRes)
        setTextColor(textColor)
        // The icon padding and tint follow the text colour, applied here rather than on each
        // measure pass (placing the drawables requests a new layout).
        updateIconConfiguration(textColorRes)
    }

    protected fun updateIconConfiguration(@ColorRes textColorRes: Int) {
        val textMargin = context.getDimensionAsInt(R.dimen.button_icon_text_margin_giga)
        compoundDrawablePadding = textMargin

        updateIconColor(textColorRes)
    }

    protected fun updateIconColor(@ColorRes textColorRes: Int) {
        // With extra options the passed resource is ignored and the chevron is rebuilt from
        // getTextColorRes.
        if (isWithExtraOptions) {
            updateExtraOptionIcon()
            return
        }
        // Only the left drawable is re-tinted, and placing it alone clears any right drawable.
        val icon = compoundDrawables[0]
        if (icon != null) {
            super.setCompoundDrawablesWithIntrinsicBounds(
                applyColorStateListOnDrawable(this.context, icon, textColorRes),
                null,
                null,
                null,
            )
        }
    }

    protected fun updateBackground(backgroundRes: Int) {
        background = getDrawable(context, backgroundRes)
    }

    private fun updateExtraOptionIcon() {
        val extraOptionIcon = getDrawableWithColorStateList(
            context,
            R.drawable.sumup_vector_ic_chevron_down,
            getTextColorRes(),
        )
        // Always place the extras options right after the text
        super.setCompoundDrawablesWithIntrinsicBounds(null, null, extraOptionIcon, null)
    }

    companion object {
        private const val MAX_LINES = 1
        private const val MAX_TEXT_LENGTH = 20
    }
}

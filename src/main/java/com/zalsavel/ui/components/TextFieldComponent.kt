/*
 * A Material text input configured from XML attributes: init reads the TextFieldComponent
 * attributes, inflates a small or regular layout into this view, then sets up the inflated inner
 * TextInputLayout and its edit text. Nearly all styling goes to that inner layout, not to this
 * view itself. A private state (DEFAULT, ERROR, SUCCESS, DISABLED) is moved by the public
 * set...State methods, and each of those redraws the tinted icons through setStartIcon and
 * setEndIcon. Optional text watchers add a clear button, a password visibility toggle, or a
 * sandbox mode that picks the state from the typed text. The clear button and the toggle share one
 * stored end-icon click listener.
 */
package com.zalsavel.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalsavel.ui.R

class TextFieldComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.TextFieldComponent_Otto
) : TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * Told after the clear button has emptied the field; null means nobody is notified.
     */
    private var textFieldClearClickedListener: TextFieldClearClickedListener? = null

    /**
     * Drawable resource id from tfc_rightIcon; 0 means none, and setEndIcon ignores any id that is
     * not above 0.
     */
    private var rightIconResId: Int = 0

    private var leftIconResId: Int = 0

    private var startIconDrawable: Drawable? = null

    private var endIconDrawable: Drawable? = null

    /**
     * Reattached by setEndIcon whenever a custom end icon is set; it stays null unless the clear
     * button or the password toggle stores one, and disabling clears it.
     */
    private var endIconClickListener: View.OnClickListener? = null

    private var leftIconDescription: String? = null

    private var rightIconDescription: String? = null

    private var helperText: String? = null

    private var label: String? = null

    /**
     * Raw InputType flags from tfc_inputType, given to the edit text as they are; 0 when the
     * attribute is absent.
     */
    private var inputType: Int= 0

    private var useSmall: Boolean = false

    private var enableClearButton: Boolean = false

    /**
     * Public and read from tfc_disabled; setting it to true only takes effect once
     * applyDisabledState runs.
     */
    var disabled: Boolean = false

    private var requestFocus: Boolean = false

    private var sandbox: Boolean = false

    /**
     * Current visual state; the watchers and applyDisabledState read it to decide whether to
     * change anything.
     */
    private var state: State = State.DEFAULT

    private var contentDescription : String? = null

    /**
     * Only valid during init: it is recycled at the end of init, so readAttributes cannot be
     * called later.
     */
    private lateinit var attributes: TypedArray

    fun setTextFieldClearClickedListener(textFieldClearClickedListener: TextFieldClearClickedListener?) {
        this.textFieldClearClickedListener = textFieldClearClickedListener
    }

    fun getTextFieldClearClickedListener(): TextFieldClearClickedListener? {
        return textFieldClearClickedListener
    }

    /**
     * Returns the inflated inner layout, not this component.
     */
    fun getTextInputLayoutView(): TextInputLayout{
        return textInputLayout
    }

    fun getEditTextView(): TextInputEditText {
        return editText
    }

    /**
     * A fresh String copy of the current text on each call.
     */
    fun getText(): String {
        return getEditTextView().text.toString()
    }

    /**
     * Both are assigned in init by findViewById after the layout is inflated, so they cannot be
     * used before inflateLayout has run.
     */
    private val textInputLayout: TextInputLayout
    private val editText: TextInputEditText

    interface TextFieldClearClickedListener {
        fun onClear()
    }

    /**
     * The layout depends on useSmall, so readAttributes must run before this.
     */
    private fun inflateLayout(context: Context) {
        when {
            useSmall -> {
                View.inflate(context, R.layout.text_field_small, this)
            }
            !useSmall -> {
                View.inflate(context, R.layout.text_field, this)
            }
        }    
    }

    /**
     * Any absent attribute falls back to false, 0 or null.
     */
    private fun readAttributes() {
        sandbox = attributes.getBoolean(R.styleable.TextFieldComponent_tfc_sandbox, false)
        useSmall = attributes.getBoolean(R.styleable.TextFieldComponent_tfc_useSmall, false)
        enableClearButton = attributes.getBoolean(R.styleable.TextFieldComponent_tfc_enableClearButton, false)
        disabled = attributes.getBoolean(R.styleable.TextFieldComponent_tfc_disabled, false)
        requestFocus = attributes.getBoolean(R.styleable.TextFieldComponent_tfc_requestFocus, false)
        leftIconResId = attributes.getResourceId(R.styleable.TextFieldComponent_tfc_leftIcon, 0)
        rightIconResId = attributes.getResourceId(R.styleable.TextFieldComponent_tfc_rightIcon, 0)
        leftIconDescription = attributes.getString(R.styleable.TextFieldComponent_tfc_leftIcon_description)
        rightIconDescription = attributes.getString(R.styleable.TextFieldComponent_tfc_rightIcon_description)
        contentDescription = attributes.getString(R.styleable.TextFieldComponent_tfc_contentDescription)
        helperText = attributes.getString(R.styleable.TextFieldComponent_tfc_helperText)
        inputType = attributes.getInt(R.styleable.TextFieldComponent_tfc_inputType, 0)
        label = attributes.getString(R.styleable.TextFieldComponent_tfc_label)
    }
    
    /**
     * applyDisabledState runs last, so its disabled colours replace the default icon tints set
     * earlier in this method.
     */
    private fun initViews(context: Context) {
        if(!isInEditMode) {
            // Custom fonts are skipped in edit mode, which is the layout preview.
            textInputLayout.typeface = ResourcesCompat.getFont(context, R.font.zen_screen)
        }
        textInputLayout.hint = label
        textInputLayout.setHintTextAppearance(R.style.TextFieldComponent_Hint)
        editText.inputType = inputType

        // Ids of 0 leave the icons unset.
        setStartIcon(leftIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        setEndIcon(rightIconResId, ContextCompat.getColor(context, R.color.iconDefault))

        // Both the clear button and the password toggle store endIconClickListener. The toggle is
        // set up later, so when both are enabled, its listener is the one that is kept.
        if (enableClearButton) {
            setClearTextFieldButton(editText)
        }
        // A password input type gets the toggle below, which switches between it and a
        // visible-password text type.
        if (inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            setPasswordVisbilityToggle(editText)
        }
        // Sandbox mode lets the typed text drive the state; see setSandboxTextListener.
        if (sandbox) {
            setSandboxTextListener(editText)
        }
        if (requestFocus) {
            editText.requestFocus()
        }

        setHelperText(helperText)

        setTextFieldContentDescription(contentDescription)

        applyDisabledState()
    }

    fun setTextFieldContentDescription(contentDescription: String?) {
        textInputLayout.contentDescription = contentDescription
    }

    /**
     * Writes to the inner layout rather than to this view. Null or blank text does nothing, so any
     * helper text shown before stays. Helper text is enabled before the lookup, so that the
     * textinput_helper_text view exists to be padded down by grid_1x.
     */
    override fun setHelperText(helperText: CharSequence?) {
        if (helperText != null && !helperText.isBlank()) {
            textInputLayout.isHelperTextEnabled = true
            textInputLayout.helperText = helperText
            val textView = findViewById<AppCompatTextView>(R.id.textinput_helper_text)
            textView.setPadding(0, resources.getDimension(R.dimen.grid_1x).toInt(), 0, 0)
        }
    }

    /**
     * Works in one direction only: nothing here re-enables the field. The state check makes
     * repeated calls no-ops. For example, with disabled true and state DEFAULT the styles are
     * applied and state becomes DISABLED, so a second call changes nothing.
     */
    fun applyDisabledState() {
        if (disabled && state != State.DISABLED) {
            // Hides the floating label while disabled.
            textInputLayout.isHintEnabled = false

            editText.apply {
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                isEnabled = false
            }

            with(textInputLayout) {
                boxBackgroundColor = ContextCompat.getColor(this@TextFieldComponent.context, R.color.actionSecondaryBackgroundDisabled)
                boxStrokeColor = ContextCompat.getColor(this@TextFieldComponent.context, R.color.textfield_border_selector)
            }

            // Both icons are redrawn in the disabled colour; an id of 0 leaves that icon unset.
            // The end icon takes no taps once disabled, as the disabled edit text took none.
            endIconClickListener = null
            textInputLayout.setEndIconOnClickListener(null)
            setEndIcon(rightIconResId, ContextCompat.getColor(context, R.color.iconDisabled))
            setStartIcon(leftIconResId, ContextCompat.getColor(context, R.color.iconDisabled))
            state = State.DISABLED
        }
    }

    /**
     * Takes a string resource id. It recolours only the start icon, so any end icon keeps its
     * current tint.
     */
    fun setErrorState(errorTextResource: Int) {
        textInputLayout.error = context.getString(errorTextResource)
        textInputLayout.errorIconDrawable = VectorDrawableCompat.create(this.resources, R.drawable.dingbatz_circled_warning_red_24dp, context.theme)
        setStartIcon(leftIconResId, ContextCompat.getColor(context, R.color.iconErrorSmall))
        // setting error above is what creates the textinput_error view, so that it can be found
        // and padded here.
        val errorTextView = findViewById<AppCompatTextView>(R.id.textinput_error)
        errorTextView.setPadding(0, resources.getDimension(R.dimen.grid_1x).toInt(), 0, 0)
        state = State.ERROR
    }

    /**
     * The tick replaces the end icon, but rightIconResId is kept, so setDefaultState can put the
     * original icon back.
     */
    fun setSuccessState() {
        textInputLayout.boxStrokeColor = ContextCompat.getColor(context, R.color.dividerSuccess)
        textInputLayout.setHintTextAppearance(R.style.TextFieldComponent_Hint_Success)
        textInputLayout.setHelperTextTextAppearance(R.style.TextFieldComponent_Helper_Success)
        setEndIcon(R.drawable.dingbatz_circle_tick_black_24dp, ContextCompat.getColor(context, R.color.iconSuccessSmall))
        setStartIcon(leftIconResId, ContextCompat.getColor(context, R.color.iconSuccessSmall))
        state = State.SUCCESS
    }
    
    /**
     * Resets the colours and the text styles and turns the error off.
     */
    fun setDefaultState() {
        textInputLayout.boxStrokeColor = ContextCompat.getColor(context, R.color.actionPrimaryBorderSelected)
        textInputLayout.setHintTextAppearance(R.style.TextFieldComponent_Hint)
        textInputLayout.setHelperTextTextAppearance(R.style.TextFieldComponent_Helper)
        textInputLayout.setErrorEnabled(false)
        // For example, with no right icon and state SUCCESS, the tick is still showing, and
        // setEndIcon(0) below would do nothing, so the end icon mode is cleared to remove it.
        if (rightIconResId <= 0 && state == State.SUCCESS) {
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE)
        }
        setEndIcon(rightIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        setStartIcon(leftIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        state = State.DEFAULT
    }

    /**
     * Ids of 0 or below are ignored and the current end icon is left as it is. Otherwise the icon
     * becomes a custom end icon tinted with color, and the stored click listener and
     * rightIconDescription are applied to it.
     */
    fun setEndIcon(resId: Int, color: Int) {
        if (resId > 0) {
            // Fetch the VectorDrawableCompat from the resources
            val endIcon = VectorDrawableCompat.create(context.resources, resId, context.theme)!!

            // mutate() gives this icon its own drawable state, so tinting it does not recolour
            // other users of the same drawable.
            val wrappedEndIcon = DrawableCompat.wrap(endIcon).mutate()

            // Activated and non-activated map to the same colour, so the tint stays fixed whatever
            // the activation state.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )

            val colours = intArrayOf(color, color)
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM)
            endIconClickListener?.let { textInputLayout.setEndIconOnClickListener(it) }
            textInputLayout.endIconDrawable = wrappedEndIcon
            textInputLayout.setEndIconTintList(ColorStateList(states, colours))
            textInputLayout.setEndIconContentDescription(rightIconDescription)
            endIconDrawable = wrappedEndIcon

            // From API 21 the tint is set directly; earlier versions get an SRC_IN colour filter
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(wrappedEndIcon, color)
            } else {
                wrappedEndIcon.mutate()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Same steps as setEndIcon for the start icon, but with no icon mode and no click listener. An
     * id of 0 or below leaves the start icon unchanged.
     */
    fun setStartIcon(resId: Int, color: Int) {
        if (resId > 0) {
            // Fetch the VectorDrawableCompat from the resources
            val startIcon = VectorDrawableCompat.create(context.resources, resId, context.theme)!!

            val wrappedStartIcon = DrawableCompat.wrap(startIcon).mutate()

            val states = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )

            val colours = intArrayOf(color, color)
            textInputLayout.startIconDrawable = wrappedStartIcon
            textInputLayout.setStartIconTintList(ColorStateList(states, colours))
            textInputLayout.setStartIconContentDescription(leftIconDescription)
            startIconDrawable = wrappedStartIcon

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(wrappedStartIcon, color)
            } else {
                wrappedStartIcon.mutate()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }


    /**
     * Test hook: typing "success" or "error" switches the state.
     */
    private fun setSandboxTextListener(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Empty text leaves the state unchanged.
                if (editable?.isNotEmpty()!!) {
                    // "success" is checked first, so "success error" gives SUCCESS. Text with
                    // neither word returns ERROR or SUCCESS to DEFAULT and leaves DEFAULT or
                    // DISABLED as they are.
                    when {
                        editable.contains("success") -> setSuccessState()
                        editable.contains("error") -> setErrorState(R.string.text_field_error_text)
                        state == State.ERROR || state == State.SUCCESS -> setDefaultState()
                    }
                }
            }
        })
    }

    /**
     * Shows a cross as the end icon while there is text, and wires a tap on it to empty the field.
     */
    private fun setClearTextFieldButton(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //empty method
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //empty method
            }

            override fun afterTextChanged(s: Editable?) {
                // The cross only shows in DEFAULT, so in ERROR, SUCCESS or DISABLED the end icon
                // falls back to rightIconResId.
                if (s?.isNotEmpty()!! && state == State.DEFAULT) {
                    setEndIcon(R.drawable.dingbatz_circled_cross_black_24dp, ContextCompat.getColor(editText.context, R.color.iconDefault))
                } else {
                    setEndIcon(rightIconResId, ContextCompat.getColor(editText.context, R.color.iconDefault))
                }
            }
        })
        // A tap on the end icon clears the field.
        endIconClickListener = View.OnClickListener {
            editText.requestFocus()
            // Emptying the text fires afterTextChanged again, which swaps the cross back for
            // rightIconResId before the listener is told.
            editText.setText("")
            textFieldClearClickedListener?.onClear()
        }
        // Attached here as well as stored, because setEndIcon only reattaches it once a custom end
        // icon is set.
        textInputLayout.setEndIconOnClickListener(endIconClickListener)
    }

    private fun setPasswordVisbilityToggle(editText: TextInputEditText) {
        // Local flag captured by both the watcher and the click listener. It is their only shared
        // record of whether the password is shown.
        var passwordVisible = false
        if(!editText.isInEditMode) {
            editText.typeface = ResourcesCompat.getFont(editText.context, R.font.zen_screen)
        }
        editText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //empty method
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //empty method
            }

            override fun afterTextChanged(s: Editable?) {
                // While the password is shown, the hide icon set by the click listener stays in
                // place.
                if (s != null && s.isNotEmpty() && !passwordVisible) {
                    setEndIcon(R.drawable.dingbatz_showpassword_black_24dp, ContextCompat.getColor(editText.context, R.color.iconDefault))
                }
            }
        })
        // Tapping the end icon flips between a password and a visible-password text type, swaps
        // the icon and keeps focus in the field.
        endIconClickListener = View.OnClickListener {
            editText.requestFocus()
            if (passwordVisible) {
                // Hiding again restores the password variation, with the show icon.
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setEndIcon(R.drawable.dingbatz_showpassword_black_24dp, ContextCompat.getColor(editText.context, R.color.iconDefault))
                passwordVisible = false
            } else {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                setEndIcon(R.drawable.dingbatz_hidepassword_black_24dp, ContextCompat.getColor(editText.context, R.color.iconDefault))
                passwordVisible = true
            }
        }
        textInputLayout.setEndIconOnClickListener(endIconClickListener)
    }

    /**
     * The private states used by the set...State methods, the watchers and applyDisabledState.
     */
    private enum class State(private val label: String) {
        ERROR("error"),
        SUCCESS("success"),
        DEFAULT("default"),
        DISABLED("disabled")
    }

    /**
     * This block sits after every field initializer, so it runs after them. If it were moved above
     * them, those initializers would overwrite what it sets, for example resetting useSmall or
     * state. Attributes are read, then inflated, then the views are looked up, then configured:
     * each step needs the one before it.
     */
    init {
        attributes = context.obtainStyledAttributes(attrs, R.styleable.TextFieldComponent)
        readAttributes()
        inflateLayout(context)
        textInputLayout = findViewById(R.id.text_field_layout)
        editText = findViewById(R.id.text_field_edit_text)
        initViews(context)
        // Recycled last, once readAttributes has copied out every value it needs.
        attributes.recycle()
    }
}

/*
 * Shows the payment step where the user chooses between single-installment debit or credit and
 * multi-installment options, and sends the chosen option as a view intent. onSelectInstallment
 * checks whether the options differ in card type, in installment count or in both, and picks one
 * of three builders to make the list items. It then sets the total and installs a new Adapter,
 * whose GridLayoutManager puts headers and full-size buttons across two spans and half-size
 * buttons in one. onViewCreated adds an app-bar listener that hides the header and shrinks the
 * total as the bar collapses, and posts a ToolbarResizer that sizes the toolbar after layout. The
 * enter transition is postponed in onCreate and started once the list is filled.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * View type ids shared by Item, the span lookup and inflateViewHolder; they must stay distinct
 * because all three branch on them.
 */
private const val SECTION_HEADER_VIEW_TYPE = 2
private const val HALF_SIZE_BUTTON_VIEW_TYPE = 1
private const val FULL_SIZE_BUTTON_VIEW_TYPE = 0

internal class InstallmentsFragment: PaymentFragment() {

    /**
     * The companion is itself a () -> InstallmentsFragment, so the class name can be passed
     * wherever such a factory is expected.
     */
    companion object Factory: () -> InstallmentsFragment {
        override fun invoke() = InstallmentsFragment()
    }

    private lateinit var list: RecyclerView
    private lateinit var totalAmount: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter animation until onSelectInstallment calls startPostponedEnterTransition,
        // or until one second passes, so the screen does not slide in with an empty list.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_installments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById(R.id.listInstallmentsOptions)
        totalAmount = view.findViewById(R.id.totalAmount)

        val outerAreaBottomValue = TypedValue()
        // The value is read as a float even though it is an integer resource; resolveRefs true
        // follows resource references, and the value is later used as the fraction of the root
        // height given to the toolbar.
        requireContext().resources.getValue(R.integer.guide_line_outer_area_bottom, outerAreaBottomValue, true)
        val outerAreaBottom = outerAreaBottomValue.float
        val fontSizeMax = requireContext().resources.getDimension(R.dimen.installments_font_size_max)
        val fontSizeMin = requireContext().resources.getDimension(R.dimen.installments_font_size_min)

        val totalHeader = view.findViewById<TextView>(R.id.totalHeader)
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        val toolbar = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        val backButton = view.findViewById<View>(R.id.backButton)

        val interpolator = FastOutLinearInInterpolator()

        // Hides the header and shrinks the total amount once the collapsing space gets close to the back button
        appBarLayout.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset is 0 when the bar is fully expanded and falls to
                // -totalScrollRange when collapsed, so showButton is the collapsible space still
                // visible. For example, with a range of 300 and a 40px back button, the threshold
                // is 50 and the header hides once the offset passes -250.
                val scroll = abs(verticalOffset.toFloat())
                val showButton = appBarLayout.totalScrollRange - scroll
                val cancelButtonHeight = backButton.height * 1.25f

                if (showButton >= cancelButtonHeight) {
                    totalHeader.visibility = View.VISIBLE
                    setAutoSizeText(totalAmount, fontSizeMin, fontSizeMax, fontSizeMax)
                } else {
                    totalHeader.visibility = View.INVISIBLE

                    // With showButton 25 and a threshold of 50 the ratio is 0.5, eased by the
                    // interpolator, which starts slowly, then scaled by the maximum;
                    // setAutoSizeText clamps the result to just above min and at most max.
                    val fontSize = interpolator.getInterpolation(showButton / cancelButtonHeight) * fontSizeMax
                    setAutoSizeText(totalAmount, fontSizeMin, fontSizeMax, fontSize)
                }
            }
        })

        backButton.setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }

        // Posted so the resize runs after layout, when view.height is no longer zero.
        view.post(ToolbarResizer(toolbar, view, outerAreaBottom))
    }

    override fun onSelectInstallment(state: State.SelectInstallment) {
        val options = state.options

        // Only the number of distinct values matters. If every option shares one card type and one
        // installment count, including a single option, no builder applies and an AssertionError
        // is thrown.
        val hasMultipleCardTypes = options.map { it.cardType }.distinct().size > 1
        val hasMultipleInstallments = options.map { it.installments }.distinct().size > 1

        val items = when {
            hasMultipleCardTypes && hasMultipleInstallments -> onSelectAccountAndInstallments(options, state)
            hasMultipleCardTypes && !hasMultipleInstallments -> onSelectAccount(options)
            !hasMultipleCardTypes && hasMultipleInstallments -> onSelectInstallments(options, state)
            else -> throw AssertionError("Not supported state")
        }

        totalAmount.text = formatCurrency(state.info.currency, state.info.amount)

        // A new adapter and its own layout manager are set on each state, because the span lookup
        // reads view types from that specific adapter.
        val adapter = Adapter(requireContext(), items) { viewIntent(ViewIntent.SelectInstallment(it)) }
        list.layoutManager = adapter.layoutManager
        list.adapter = adapter
        startPostponedEnterTransition()
    }

    /**
     * Debit and credit single-installment buttons go under one header, and every option with more
     * than one installment goes under a second header. first throws NoSuchElementException if
     * either single-installment card option is missing.
     */
    private fun onSelectAccountAndInstallments(options: List<InstallmentOption>, state: State.SelectInstallment): ArrayList<Adapter.Item> {
        return arrayListOf<Adapter.Item>().also { items ->
            val debitOneInstallment = options.first { it.cardType == CardType.Debit && it.installments == 1 }
            val creditOneInstallment = options.first { it.cardType == CardType.Credit && it.installments == 1 }

            items.add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))
            items.add(Adapter.Item.FullSizeButton(debitOneInstallment, getString(R.string.account_type_selection_debit)))
            items.add(Adapter.Item.FullSizeButton(creditOneInstallment, getString(R.string.account_type_selection_credit)))
            items.add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))

            // Each option becomes a half-size button reading "N x amount", where the amount is the
            // total divided by N. The span colors from the end of the prefix to the end of the
            // text, so only the amount uses textSecondary.
            val halfOptions = options.filter { it.installments > 1 }.map { option ->
                val amount = formatCurrency(state.info.currency, state.info.amount / option.installments)
                val prefix = "${option.installments} x "
                val text = prefix + amount
                val spannable = SpannableStringBuilder(HtmlCompat.fromHtml(text, 0))

                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary)), prefix.length, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                Adapter.Item.HalfSizeButton(option, spannable, TextView.BufferType.SPANNABLE)
            }

            items.addAll(halfOptions)
        }
    }

    /**
     * Single card type: a full-width single-installment button, then a header and the grid of
     * multi-installment buttons. first throws if no option has exactly one installment.
     */
    private fun onSelectInstallments(options: List<InstallmentOption>, state: State.SelectInstallment): ArrayList<Adapter.Item> {
        val items = arrayListOf<Adapter.Item>()

        val oneInstallment = options.first { it.installments == 1 }

        items.add(Adapter.Item.FullSizeButton(oneInstallment, getString(R.string.one_installment)))
        items.add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))

        val twoOrMoreOptions = options.filter { it.installments > 1 }.map {
            val amount = formatCurrency(state.info.currency, state.info.amount / it.installments)
            val prefix = "${it.installments} x "
            val text = prefix + amount
            val spannable = SpannableStringBuilder(HtmlCompat.fromHtml(text, 0))

            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary)), prefix.length, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            Adapter.Item.HalfSizeButton(it, spannable, TextView.BufferType.SPANNABLE)
        }

        return items.apply { addAll(twoOrMoreOptions) }
    }

    /**
     * Only the card types differ: one full-width button per type, using the first option found for
     * each type.
     */
    private fun onSelectAccount(options: List<InstallmentOption>): ArrayList<Adapter.Item> {
        return arrayListOf<Adapter.Item>().also { items ->
            val debitOneInstallment = options.first { it.cardType == CardType.Debit }
            val creditOneInstallment = options.first { it.cardType == CardType.Credit }

            items.add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))
            items.add(Adapter.Item.FullSizeButton(debitOneInstallment, getString(R.string.account_type_selection_debit)))
            items.add(Adapter.Item.FullSizeButton(creditOneInstallment, getString(R.string.account_type_selection_credit)))
        }
    }

    /**
     * Sizes are truncated to ints and passed as pixels, matching the inputs from getDimension.
     */
    private fun setAutoSizeText(textView: TextView, minSize: Float, maxSize: Float, size: Float) {
        // The upper bound is kept above the lower one, as auto-sizing requires max > min
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                minSize.toInt(),
                size.toInt().coerceIn(minSize.toInt() + 1, maxSize.toInt()),
                1,
                TypedValue.COMPLEX_UNIT_PX
        )
    }

    /**
     * Turns the flat Item list into rows and reports the tapped option through onSelect; the list
     * is read by position and never changed.
     */
    private class Adapter(private val context: Context, private val items: List<Item>, val onSelect: (InstallmentOption) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val content: TextView = view.findViewById(R.id.content)
        }

        sealed class Item(val viewType: Int) {
            class HalfSizeButton(val option: InstallmentOption, val text: CharSequence, val textType: TextView.BufferType = TextView.BufferType.NORMAL): Item(HALF_SIZE_BUTTON_VIEW_TYPE)
            class FullSizeButton(val option: InstallmentOption, val text: CharSequence, val textType: TextView.BufferType = TextView.BufferType.NORMAL): Item(FULL_SIZE_BUTTON_VIEW_TYPE)
            class SectionHeader(val text: CharSequence, val textType: TextView.BufferType = TextView.BufferType.NORMAL): Item(SECTION_HEADER_VIEW_TYPE)
        }

        /**
         * Two columns: half-size buttons take one span, so two of them share a row, while
         * full-size buttons and headers take the whole row.
         */
        val layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (val viewType = this@Adapter.getItemViewType(position)) {
                        HALF_SIZE_BUTTON_VIEW_TYPE -> 1
                        FULL_SIZE_BUTTON_VIEW_TYPE -> 2
                        SECTION_HEADER_VIEW_TYPE -> 2
                        else -> throw AssertionError("Unknown viewType $viewType")
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflateViewHolder(parent, viewType)

        /**
         * Both button kinds use the same layout and differ only in span width. Inflating with a
         * null parent means the item root gets no layout params from the XML, so RecyclerView
         * supplies default ones.
         */
        fun inflateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(View.inflate(context, when (viewType) {
            HALF_SIZE_BUTTON_VIEW_TYPE -> R.layout.payment_item_installment_option
            FULL_SIZE_BUTTON_VIEW_TYPE -> R.layout.payment_item_installment_option
            SECTION_HEADER_VIEW_TYPE -> R.layout.payment_item_installment_header
            else -> throw AssertionError("Unknown viewType $viewType")
        }, null))

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = items[position].viewType

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because every holder is created by inflateViewHolder.
            bindItem(holder as ViewHolder, position)
        }

        fun bindItem(holder: ViewHolder, position: Int) {
            val item = items[position]

            when (item) {
                is Item.FullSizeButton -> bindButton(holder.content, item.text, item.textType, item.option)
                is Item.HalfSizeButton -> bindButton(holder.content, item.text, item.textType, item.option)
                is Item.SectionHeader -> bindHeader(holder.content, item.text, item.textType)
            }
        }

        private fun bindButton(view: TextView, text: CharSequence, textType: TextView.BufferType, option: InstallmentOption) {
            // The listener is set again on every bind so that a recycled view reports the option
            // for its current position, not a previous one.
            view.setOnClickListener { onSelect(option) }
            view.setText(text, textType)
        }

        private fun bindHeader(view: TextView, text: CharSequence, textType: TextView.BufferType) {
            // Headers get no click listener, and their views are reused only for other headers
            // because they have their own view type.
            view.setText(text, textType)
        }

    }
}

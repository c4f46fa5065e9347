/*
 * Shows a card reader's details as a RecyclerView list of mixed rows: detail text, detail image,
 * an up-to-date row, an update-progress row and a forget button. Callers pass a list of ItemType
 * values to setItems. Each item's viewType integer chooses the layout inflated in
 * onCreateViewHolder, and onBindViewHolder casts the item to the subtype matching the holder's
 * class. The numbers in ItemType and in the creation branches must stay in step, or creation
 * throws AssertionError or binding fails its cast. Tapping the forget button hands that item's
 * CardReaderState to the listener given at construction.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.ReaderInfoAdapter.ItemType

private class DetailTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(
        R.id.pairing_reader_info_detail_title
    )
    private val descriptionView = itemView.findViewById<TextView>(
        R.id.reader_info_detail_description
    )

    fun bind(detail: ItemType.DetailText) {
        titleView.setText(detail.title)
        descriptionView.text = detail.description
    }
}

private class DetailImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(
        R.id.pairing_reader_info_detail_title
    )
    private val imageView = itemView.findViewById<ImageView>(
        R.id.pairing_reader_info_detail_image
    )

    fun bind(detail: ItemType.DetailImage) {
        titleView.setText(detail.title)
        imageView.setImageResource(detail.image)
    }
}

private class UpToDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

private class UpdatingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val readerImageView = itemView.findViewById<ImageView>(
        R.id.pairing_reader_info_updating_reader_image
    )
    private val progressTitleView = itemView.findViewById<TextView>(
        R.id.pairing_reader_info_updating_progress_title
    )
    private val progressBar = itemView.findViewById<ProgressBar>(
        R.id.pairing_reader_info_updating_progress
    )
    private val descriptionView = itemView.findViewById<TextView>(
        R.id.pairing_reader_info_updating_description
    )

    fun bind(updating: ItemType.Updating) {
        readerImageView.setImageResource(updating.readerImage)
        progressTitleView.text = updating.progressTitle

        applyProgressTint(progressBar, updating.progressColor)

        // A progress of -1 puts the bar in indeterminate mode; any other value switches it to
        // determinate and shows that number, so 40 sets progress to 40. The isIndeterminate check
        // skips setting the mode when the bar is already indeterminate.
        if (updating.progress != -1) {
            progressBar.isIndeterminate = false
            progressBar.progress = updating.progress
        } else if (!progressBar.isIndeterminate) {
            progressBar.isIndeterminate = true
        }

        // Holders are recycled, so both branches set visibility explicitly; otherwise a row
        // without a description could stay visible with another row's text. GONE also removes the
        // view's space.
        if (updating.description != null) {
            descriptionView.setText(updating.description)
            descriptionView.visibility = View.VISIBLE
        } else {
            descriptionView.visibility = View.GONE
        }
    }

    /**
     * Keeps the applied color resource id as a view tag under R.id.progress_bar_tint_color. Both
     * the progress and the indeterminate drawables are tinted, so the color shows in either mode
     * when the progress switches between -1 and a number.
     */
    private fun applyProgressTint(progressBar: ProgressBar, @ColorRes colorId: Int) {
        // Skip re-tinting if the same color was already applied
        if (progressBar.getTag(R.id.progress_bar_tint_color) == colorId) return

        val color = ContextCompat.getColor(progressBar.context, colorId)
        val progressDrawable = DrawableCompat.wrap(progressBar.progressDrawable)
        val indeterminateDrawable = DrawableCompat.wrap(progressBar.indeterminateDrawable)
        DrawableCompat.setTint(progressDrawable, color)
        DrawableCompat.setTint(indeterminateDrawable, color)
        progressBar.setTag(R.id.progress_bar_tint_color, colorId)
    }
}

private class ForgetButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val forgetButton = itemView.findViewById<Button>(
        R.id.pairing_reader_info_forget_button
    )

    /**
     * The click listener is replaced on every bind, so a recycled button reports the reader of the
     * item it now shows rather than an earlier one.
     */
    fun bind(forgetButton: ItemType.ForgetButton, listener: (reader: CardReaderState) -> Unit) {
        this.forgetButton.setOnClickListener {
            listener.invoke(forgetButton.reader)
        }
    }
}

/**
 * Owns the current item list and the forget callback; the hosting screen supplies the inflater and
 * must call setItems for rows to appear.
 */
internal class ReaderInfoAdapter(
    private val inflater: LayoutInflater,
    private val forgetReaderListener: (reader: CardReaderState) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setItems is first called; the whole list is
     * replaced, never edited in place.
     */
    private var items = emptyList<ItemType>()

    /**
     * Branch numbers 0 to 4 mirror the ItemType constructor arguments. Views are inflated with
     * attachToRoot false because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> DetailTextViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_detail_text,
                    parent,
                    false
                )
            )
            1 -> DetailImageViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_detail_image,
                    parent,
                    false
                )
            )
            2 -> UpToDateViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_up_to_date,
                    parent,
                    false
                )
            )
            3 -> UpdatingViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_updating,
                    parent,
                    false
                )
            )
            4 -> ForgetButtonViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_forget_button,
                    parent,
                    false
                )
            )
            else -> throw AssertionError()
        }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * UpToDateViewHolder needs no branch because its layout has nothing to fill. Each cast holds
     * only while every subtype passes its own fixed viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder) {
            when (this) {
                is DetailTextViewHolder -> bind(items[position] as ItemType.DetailText)
                is DetailImageViewHolder -> bind(items[position] as ItemType.DetailImage)
                is UpdatingViewHolder -> bind(items[position] as ItemType.Updating)
                is ForgetButtonViewHolder -> bind(
                    items[position] as ItemType.ForgetButton,
                    forgetReaderListener
                )
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, with no per-item change animations, even
     * when only one item differs.
     */
    fun setItems(items: List<ItemType>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Each subtype fixes its viewType number, which getItemViewType returns and onCreateViewHolder
     * maps to a layout.
     */
    sealed class ItemType(val viewType: Int) {
        class DetailText(@param:StringRes val title: Int, val description: String) :
            ItemType(0)

        class DetailImage(@param:StringRes val title: Int, @param:DrawableRes val image: Int) :
            ItemType(1)

        object UpToDate : ItemType(2)

        /**
         * progress uses -1 for unknown; description is an optional string resource, and null hides
         * its text view.
         */
        class Updating(
            val progress: Int,
            val progressTitle: String,
            @param:ColorRes val progressColor: Int,
            @param:DrawableRes val readerImage: Int,
            @param:StringRes val description: Int?
        ) : ItemType(3)

        class ForgetButton(val reader: CardReaderState) : ItemType(4)
    }

}

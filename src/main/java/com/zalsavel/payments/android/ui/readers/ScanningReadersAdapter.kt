/*
 * Shows scanned readers in a list framed by a header row and an invisible trailing placeholder.
 * Callers stage a new list with setPendingReaders and then call updateReaders, which diffs it
 * against the shown list by address, marks newly seen readers to animate, and dispatches change
 * notifications. Each reader's first bind plays a reveal transition and then clears its animate
 * flag, so later rebinds show the row directly. Rows set transition names for shared elements and
 * report the reader's address through its onClick when tapped.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.zalsavel.payments.android.ui.R

internal class ScanningReadersAdapter(
    private val inflater: LayoutInflater
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Readers currently displayed; adapter positions 1 to readers.size map to indices 0 until
     * readers.size.
     */
    private var readers: List<ReaderInfo> = emptyList()
    /**
     * Staged list that takes effect only when updateReaders runs.
     */
    private var pendingReaders: List<ReaderInfo> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> HeaderViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item_header,
                parent,
                false
            )
        )
        TYPE_PLACEHOLDER -> PlaceholderViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item,
                parent,
                false
            )
        )
        TYPE_READER -> ReaderViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item,
                parent,
                false
            )
        )
        else -> throw AssertionError()
    }

    // Header first, readers in between and an invisible placeholder last
    override fun getItemCount(): Int = readers.size + 2

    /**
     * With 3 readers, position 0 is the header, 1 to 3 are readers and 4 is the placeholder.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_HEADER
        position == readers.size + 1 -> TYPE_PLACEHOLDER
        else -> TYPE_READER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReaderViewHolder) {
            // Shift by one to skip the header row.
            val index = position - 1
            val reader = readers[index]
            holder.bind(reader, reader.animate)

            // Replacing the entry with a non-animating copy keeps a later rebind of this position
            // from replaying the reveal.
            if (reader.animate) {
                val pendingReaders = readers.toMutableList()
                pendingReaders[index] = reader.copy(animate = false)
                readers = pendingReaders
            }
        }
    }

    /**
     * Returns the adapter so updateReaders can be chained; the staged list is not displayed until
     * then.
     */
    fun setPendingReaders(readers: List<ReaderInfo>) = apply {
        pendingReaders = readers
    }

    fun updateReaders() {
        // Both lists include the header at position 0
        val callback = object : DiffUtil.Callback() {
            // The trailing placeholder is left out of the diff; it shifts along after the last
            // reader as rows are inserted or removed.
            override fun getOldListSize() = readers.size + 1

            override fun getNewListSize() = pendingReaders.size + 1

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    else -> readers[oldItemPosition - 1].address == pendingReaders[newItemPosition - 1].address
                }
            }

            // Contents also compare only addresses, so a reader whose address is unchanged gets no
            // change notification from this diff.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    else -> readers[oldItemPosition - 1].address == pendingReaders[newItemPosition - 1].address
                }
            }
        }
        // Computed before readers is reassigned, because the callback reads the old list through
        // that field.
        val diffResult = DiffUtil.calculateDiff(callback)

        // Newly appeared readers are marked to animate in on their first bind
        readers = pendingReaders.map { pendingReader ->
            val alreadyPresent = readers.map(ReaderInfo::address).any { address ->
                address == pendingReader.address
            }
            if (!alreadyPresent) pendingReader.copy(animate = true) else pendingReader
        }

        // Dispatched after reassignment so binds triggered by the notifications read the new list
        // and its animate flags.
        diffResult.dispatchUpdatesTo(this)
    }

    private class HeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * Views and the reveal transition are looked up once per holder and reused across binds.
     */
    class ReaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.pairing_scanning_item_reader_image)
        private val modelName: TextView = itemView.findViewById(R.id.pairing_scanning_item_reader_model_name)
        private val name: TextView = itemView.findViewById(R.id.pairing_scanning_item_reader_name)
        private val animatedBackground: View = itemView.findViewById(R.id.pairing_scanning_item_animated_background)
        private val container: ViewGroup = itemView.findViewById(R.id.pairing_scanning_item_container)
        private val transition: Transition = TransitionInflater.from(itemView.context).inflateTransition(
            R.transition.pairing_scanning_list_item_animation
        )

        fun bind(reader: ReaderInfo, animate: Boolean) {
            // Ends any transition still running on a recycled container before it is rebound.
            TransitionManager.endTransitions(container)

            if (animate) {
                container.visibility = INVISIBLE
                // Waiting one animation frame lets the invisible state be laid out first, so the
                // delayed transition animates the change to visible.
                container.postOnAnimation {
                    TransitionManager.beginDelayedTransition(container, transition)
                    container.visibility = VISIBLE
                }
            } else {
                container.visibility = VISIBLE
            }

            // Transition names come from the reader so shared element transitions can match these
            // views.
            ViewCompat.setTransitionName(icon, reader.readerImageTransitionName)
            ViewCompat.setTransitionName(animatedBackground, reader.backgroundTransitionName)

            itemView.setOnClickListener(ReaderClickListener(reader))

            icon.apply {
                setImageResource(reader.readerImage)
                contentDescription = context.getString(reader.readerModelName)
            }
            modelName.setText(reader.readerModelName)
            name.text = reader.code
        }

        private class ReaderClickListener(private val info: ReaderInfo) : View.OnClickListener {
            override fun onClick(v: View) {
                // The click reports the address captured at bind time.
                info.onClick.invoke(info.address)
            }
        }
    }

    private class PlaceholderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            // The placeholder row takes up space but is never shown.
            itemView.visibility = INVISIBLE
        }
    }

    /**
     * Readers are identified by address throughout the diff and the animate marking.
     */
    data class ReaderInfo(
        val onClick: (String) -> Unit,
        val address: String,
        val code: String,
        val readerImageTransitionName: String,
        val backgroundTransitionName: String,
        @DrawableRes val readerImage: Int,
        @StringRes val readerModelName: Int,
        var animate: Boolean = false
    )

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_PLACEHOLDER = 1
        const val TYPE_READER = 2
    }
}

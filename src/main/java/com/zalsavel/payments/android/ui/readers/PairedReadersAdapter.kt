/*
 * Shows a list of paired card readers below one header row. The owner hands over a complete list
 * through setReaders, which replaces the stored list and redraws every row. Position 0 is always
 * the header, and position n shows readers[n - 1]. Each reader row is filled from a ReaderInfo
 * holding resource ids, a text color and an optional animated drawable. Tapping a reader row
 * passes that reader's tag to the callback given to the constructor.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.payments.android.ui.R

internal class PairedReadersAdapter(
    private val inflater: LayoutInflater,
    private val onReaderInfoClick: (tag: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so only the header row shows until setReaders is first called.
     */
    private var readers: List<ReaderInfo> = emptyList()

    // One extra row for the header at position 0
    override fun getItemCount(): Int {
        return readers.size + 1
    }

    /**
     * View type 0 marks the header and 1 a reader row, and onCreateViewHolder depends on these
     * same two values.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> 0
        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> HeaderViewHolder(inflater.inflate(R.layout.pairing_fragment_paired_readers_item_header, parent, false))
        1 -> ReaderViewHolder(inflater.inflate(R.layout.pairing_fragment_paired_readers_item, parent, false))
        else -> throw AssertionError()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows have nothing to bind and leave here. A reader row at position 3 reads
        // readers[2] because the header takes position 0.
        val readerViewHolder = holder as? ReaderViewHolder ?: return
        readerViewHolder.bind(readers[position - 1], onReaderInfoClick)
    }

    fun setReaders(readers: List<ReaderInfo>) {
        this.readers = readers
        // Refreshes every row, since no difference between the old and new lists is worked out.
        notifyDataSetChanged()
    }

    /**
     * Holds values that are ready to display. A null batteryLevelImage or updateStateImage hides
     * that icon in the row.
     */
    class ReaderInfo(
        val tag: String,
        val readerName: String,
        @DrawableRes
        val readerImage: Int,
        @StringRes
        val readerModelName: Int,
        @ColorInt
        val connectionStateTextColor: Int,
        @DrawableRes
        val connectionStateBackground: Int,
        @StringRes
        val connectionStateDescription: Int,
        @DrawableRes
        val batteryLevelImage: Int?,
        val updateStateImage: AnimatedVectorDrawableCompat?
    )

    private class HeaderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view)

    internal class ReaderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.pairing_paired_item_reader_image)
        private val name: TextView = view.findViewById(R.id.pairing_paired_item_reader_name)
        private val modelName: TextView = view.findViewById(R.id.pairing_paired_item_reader_model_name)
        private val connectionState: TextView = view.findViewById(R.id.pairing_paired_item_connection_state)
        private val batteryLevel: ImageView = view.findViewById(R.id.pairing_paired_item_battery_level)
        private val updateStateImage: ImageView = view.findViewById(R.id.pairing_paired_item_update_state_image)

        fun bind(
            readerInfo: ReaderInfo,
            onReaderInfoClick: (tag: String) -> Unit
        ) {
            // Sets a new listener on each bind, so a recycled view reports the tag of the reader
            // it shows now rather than one bound earlier.
            itemView.setOnClickListener(ReaderClickListener(onReaderInfoClick, readerInfo))

            image.setImageResource(readerInfo.readerImage)
            image.contentDescription = image.context.getString(readerInfo.readerModelName)

            modelName.setText(readerInfo.readerModelName)
            name.text = readerInfo.readerName

            connectionState.setBackgroundResource(readerInfo.connectionStateBackground)
            connectionState.setText(readerInfo.connectionStateDescription)
            connectionState.setTextColor(readerInfo.connectionStateTextColor)

            readerInfo.batteryLevelImage?.let {
                batteryLevel.setImageResource(it)
                batteryLevel.visibility = View.VISIBLE
            } ?: run {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                batteryLevel.visibility = View.INVISIBLE
            }

            val updateStateDrawable = readerInfo.updateStateImage
            if (updateStateDrawable != null) {
                updateStateImage.setImageDrawable(updateStateDrawable)
                updateStateImage.visibility = View.VISIBLE
                // Starts the animation only when it is not already running, so binding the same
                // drawable again does not restart it.
                updateStateDrawable.takeIf { !it.isRunning }?.start()
            } else {
                updateStateImage.visibility = View.INVISIBLE
            }
        }

        private class ReaderClickListener(
            private val action: (tag: String) -> Unit,
            private val readerInfo: ReaderInfo
        ) : View.OnClickListener {

            /**
             * Ignores the clicked view and reports the tag captured at bind time.
             */
            override fun onClick(view: View?) {
                action.invoke(readerInfo.tag)
            }
        }
    }
}

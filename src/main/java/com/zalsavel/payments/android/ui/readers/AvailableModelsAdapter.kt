/*
 * Shows a list of reader models between a header row and a buy-reader button row, and the fragment
 * replaces the list through setReaders. Each position maps to a view type: position 0 is the
 * header, the last position is the button, and every position in between shows readers[position -
 * 1]. A tap on a reader row goes through ReaderClickListener to that row's own ReaderInfo
 * callback. A tap on the button calls the single onBuyReaderClick given at construction. A row
 * with a detected-readers label shows that label, with an animated bullet, in place of the
 * connection type text.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.ui.R

internal class AvailableModelsAdapter(
    private val inflater: LayoutInflater,
    private val onBuyReaderClick: () -> Unit
) : RecyclerView.Adapter<ViewHolder>() {
    private var readers: List<ReaderInfo> = emptyList()

    /**
     * Only the three constants returned by getItemViewType reach this method, so any other value
     * throws AssertionError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        VIEW_TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item_header, parent, false))
        VIEW_TYPE_READER -> ReaderHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item, parent, false))
        VIEW_TYPE_BUTTON -> BuyButtonHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item_buy_button, parent, false))
        else -> throw AssertionError()
    }

    // One header row and one buy button row around the readers
    override fun getItemCount(): Int = readers.size + 2
    /**
     * With 3 readers there are 5 items: 0 is the header, 1 to 3 are readers and 4 is the button.
     * With no readers, position 1 equals readers.size + 1, so the button follows the header
     * directly.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> VIEW_TYPE_HEADER
        readers.size + 1 -> VIEW_TYPE_BUTTON
        else -> VIEW_TYPE_READER
    }

    /**
     * Header rows have nothing to bind, and reader positions are shifted down by one because of
     * the header row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ReaderHolder -> holder.bind(readers[position - 1])
            is BuyButtonHolder -> holder.bind(onBuyReaderClick)
        }
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing against the previous list.
     */
    fun setReaders(readers: List<ReaderInfo>) {
        this.readers = readers
        notifyDataSetChanged()
    }

    private class HeaderHolder(view: View) : ViewHolder(view)

    private class ReaderHolder(view: View) : ViewHolder(view) {
        private val image = view.findViewById<ImageView>(R.id.pairing_available_models_item_reader_image)
        private val modelName = view.findViewById<TextView>(R.id.pairing_available_models_item_reader_model_name)
        private val connectionType = view.findViewById<TextView>(R.id.pairing_available_models_item_connection_type_name)
        private val detected = view.findViewById<TextView>(R.id.pairing_available_models_item_reader_detected)

        fun bind(info: ReaderInfo) {
            // The listener is set on every bind because recycled holders may have carried another
            // reader before.
            itemView.setOnClickListener(ReaderClickListener(info))

            image.setImageResource(info.readerImage)
            image.contentDescription = image.context.getString(info.readerModelName)
            modelName.setText(info.readerModelName)
            connectionType.setText(info.connectionTypeName)

            val detectedReaders = info.detectedReaders
            // Both branches set both visibilities because a recycled holder can arrive in either
            // state. INVISIBLE keeps the hidden view's space, so the row layout does not shift.
            if (detectedReaders != null) {
                detected.text = detectedReaders
                detected.visibility = View.VISIBLE
                connectionType.visibility = View.INVISIBLE

                val drawable = info.detectedReadersDrawable
                detected.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                // The fragment hands the same drawable instance to every detected row, so it is
                // started only when not already running.
                if (drawable != null && !drawable.isRunning) {
                    drawable.start()
                }
            } else {
                detected.visibility = View.INVISIBLE
                connectionType.visibility = View.VISIBLE
            }
        }
    }

    private class BuyButtonHolder(view: View) : ViewHolder(view) {
        private val button: Button = view.findViewById(R.id.pairing_available_reader_buy_reader_button)
        fun bind(onClick: () -> Unit) {
            button.setOnClickListener(BuyButtonClickListener(onClick))
        }
    }

    /**
     * The Int fields are Android resource ids for the image and the two strings. A null
     * detectedReaders means no powered-on reader was found, and the row then shows the connection
     * type.
     */
    class ReaderInfo(
        val readerModel: ReaderModel,
        val onClick: (ReaderModel) -> Unit,
        val readerImage: Int,
        val readerModelName: Int,
        val connectionTypeName: Int,
        val detectedReaders: String?,
        val detectedReadersDrawable: AnimatedVectorDrawableCompat?
    )

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_BUTTON = 1
        private const val VIEW_TYPE_READER = 2
    }
}

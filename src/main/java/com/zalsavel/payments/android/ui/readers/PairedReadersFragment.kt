/*
 * Shows the paired card readers as a sorted list, with state taken from a view model shared with
 * the host activity. Once the view exists, the fragment observes that state and handles each
 * Readers state in turn. It sorts the readers, maps each one into a ReaderInfo row for
 * PairedReadersAdapter, then starts the postponed enter transition. Row taps go back to the view
 * model as SelectReader intents. One lazily created animated drawable is shared by all update rows
 * and stopped when the view is destroyed, and the first reader list is reported to analytics once.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.PairedReadersAdapter.ReaderInfo
import java.util.concurrent.TimeUnit

private const val VIEW_TYPE_HEADER = 0
private const val VIEW_TYPE_READER = 1

internal class PairedReadersFragment : Fragment() {

    companion object {
        fun newInstance(): Fragment {
            return PairedReadersFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment gets the same view model instance and state as
     * anything else in that activity.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })
    private lateinit var adapter: PairedReadersAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar

    /**
     * Created only when a row first needs an update image, and then that single instance is reused
     * for every such row.
     */
    private val updateInProgressDrawable =
        lazy {
            AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.pairing_update_in_progress_bullet
            )
        }

    /**
     * Every state other than Readers is ignored. The observer is kept as a field so the same
     * instance is registered each time a view is created.
     */
    private val observer =
        Observer<State> { state ->
            if (state is State.Readers) {
                onReaders(state)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_paired_readers, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Wait up to a second for the reader list before running the enter transition
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_paired_reader_list)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            @Suppress("DEPRECATION")
            activity?.onBackPressed()
        }

        // A new adapter is built for each new view. The click callback forwards its argument to
        // the view model as a SelectReader intent.
        adapter =
            PairedReadersAdapter(layoutInflater) {
                viewModel.intent(ViewIntent.SelectReader(it))
            }

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed; onReaders
        // relies on adapter and recyclerView, which are set above.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the drawable only if some row already created it; reading value otherwise would
        // create it just to stop it.
        if (updateInProgressDrawable.isInitialized()) {
            updateInProgressDrawable.value?.stop()
        }
    }

    private fun onReaders(state: State.Readers) {
        adapter.setReaders(
            state.readers
                .asSequence()
                .sortedBy {
                    // Ranks models so that DatecsV2 sorts before DatecsV1, then MiuraContactless,
                    // then Miura. A DatecsTouchV1 reader throws IllegalStateException here, which
                    // fails the whole update.
                    when (it.info.model) {
                        ReaderModel.DatecsV2 -> 0
                        ReaderModel.DatecsV1 -> 1
                        ReaderModel.DatecsTouchV1 -> error("Should not appear in paired list")
                        ReaderModel.MiuraContactless -> 2
                        ReaderModel.Miura -> 3
                    }
                }
                // then by name ascending
                .sortedBy { it.info.name }
                // map readers into UI data
                .map { toReaderInfo(it) }
                .toList()
        )

        // Posted to the list so the transition starts after the current message, once the
        // adapter's new rows have had a chance to lay out.
        recyclerView.post {
            startPostponedEnterTransition()
        }

        // After its first run the lambda sets itself to null, so only the first list seen by this
        // fragment instance is reported.
        reportViewedReaderList?.invoke(state.readers)
    }

    private fun toReaderInfo(state: CardReaderState): ReaderInfo {
        val model = state.info.model
        // Only Connected readers carry battery and update state. Disconnected and Sleeping give
        // null here, which the battery and update when-blocks below turn into no image.
        val batteryState = (state as? CardReaderState.Connected)?.batteryState
        val updateState = (state as? CardReaderState.Connected)?.updateState

        val resources = model.toReaderResources(state.info.color)

        return ReaderInfo(
            tag = state.tag,
            readerName = state.info.name,
            readerImage = resources.image,
            readerModelName = resources.textModelName,
            connectionStateTextColor = when (state) {
                is CardReaderState.Disconnected -> ContextCompat.getColor(requireContext(), R.color.textError)
                is CardReaderState.Sleeping -> ContextCompat.getColor(requireContext(), R.color.textDisabled)
                is CardReaderState.Connected -> ContextCompat.getColor(requireContext(), R.color.textInverted)
            },
            connectionStateBackground = when (state) {
                is CardReaderState.Disconnected -> R.drawable.pairing_bg_reader_disconnected
                is CardReaderState.Sleeping -> R.drawable.pairing_bg_reader_sleeping
                is CardReaderState.Connected -> R.drawable.pairing_bg_reader_connected
            },
            connectionStateDescription = when (state) {
                is CardReaderState.Disconnected -> R.string.pairing_reader_status_disconnected
                is CardReaderState.Sleeping -> R.string.pairing_reader_status_sleeping
                is CardReaderState.Connected -> R.string.pairing_reader_status_connected
            },
            batteryLevelImage = when (batteryState) {
                is ReaderBatteryState.Unknown -> null
                is ReaderBatteryState.Charging -> R.drawable.pairing_battery_charging
                is ReaderBatteryState.NotCharging -> when {
                    // Levels map by strict thresholds: 90 gives three bars, 50 gives two, 20 gives
                    // one, 10 or 5 gives critical, and 0 or below gives empty.
                    batteryState.level > 85 -> R.drawable.pairing_battery_three_bars
                    batteryState.level > 25 -> R.drawable.pairing_battery_two_bars
                    batteryState.level > 10 -> R.drawable.pairing_battery_one_bar
                    batteryState.level > 0 -> R.drawable.pairing_battery_critical
                    else -> R.drawable.pairing_battery_empty
                }
                null -> null
            },
            updateStateImage = when (updateState) {
                is ReaderSoftwareUpdateState.Unknown,
                is ReaderSoftwareUpdateState.UpToDate -> null
                is ReaderSoftwareUpdateState.InProgress,
                is ReaderSoftwareUpdateState.Failed,
                is ReaderSoftwareUpdateState.Rebooting -> updateInProgressDrawable.value
                null -> null
            }
        )
    }

    // Reports the reader list once, then clears itself
    private var reportViewedReaderList: ((List<CardReaderState>) -> Unit)? =
        {
            InternalDependencyHolder.instance.analyticsReporter
                .report(InternalAnalyticsReporter.Event.ViewedReaderList(it))
            this.reportViewedReaderList = null
        }
}

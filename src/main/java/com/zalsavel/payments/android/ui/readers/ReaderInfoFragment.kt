/*
 * Shows the reader selected in the view model shared with the host activity as a vertical list of
 * detail rows. onViewCreated wires the toolbar, list and adapter, then observes view model state.
 * onReaderSelected turns each ReaderSelected state into adapter items and a toolbar title, then
 * starts the postponed enter transition. A forget-button row calls onForgetReader, whose
 * confirmation dialog sends the ForgetReader intent on OK. Analytics go through replaceable
 * function fields, and onDestroyView stops the progress animation and dismisses any open dialog.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class ReaderInfoFragment : Fragment() {

    /**
     * The owner producer scopes this to the activity's ViewModelStore, so the instance is shared
     * with other same-type requests in that activity.
     */
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReaderInfoAdapter
    /**
     * Kept so onDestroyView can dismiss it; each onForgetReader call overwrites it with the newest
     * dialog.
     */
    private var forgetDialog: AlertDialog? = null
    /**
     * Built and started only when value is first read; holds null if the drawable cannot be
     * created, in which case start is skipped.
     */
    private val updateInProgressDrawable: Lazy<AnimatedVectorDrawableCompat?> = lazy {
        AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.pairing_update_in_progress_bullet)
            ?.apply { start() }
    }

    /**
     * Sets itself to null after its first run, and onReaderSelected calls it with a safe call, so
     * only the first ReaderSelected state per fragment instance is reported.
     */
    internal var reportViewedReaderDetails: ((CardReaderState) -> Unit)? = { viewedReaderDetails ->
        InternalAnalyticsReporter.Event.ViewedReaderDetails(viewedReaderDetails)
            .let { InternalDependencyHolder.instance.analyticsReporter.report(it) }

        // ensure we call this only once
        reportViewedReaderDetails = null
    }

    private var reportViewedForgetPopup: (CardReaderState) -> Unit = ViewedForgetPopupReporter
    /**
     * Both reporters default to singleton objects; this internal field can be swapped from
     * elsewhere in the module.
     */
    internal var reportClickedForgetPopup: (CardReaderState) -> Unit = ClickedForgetReaderReporter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_reader_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the enter transition for up to one second; onReaderSelected starts it once the
        // list is filled, otherwise the timeout does.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        recyclerView = view.findViewById(R.id.pairing_reader_info_list)
        adapter = ReaderInfoAdapter(layoutInflater, ::onForgetReader)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Observed with the view lifecycle owner, so a recreated view replaces the earlier
        // observation.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    /**
     * Checking isInitialized first avoids creating the drawable only to stop it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // only stop the animation if it was ever created
        updateInProgressDrawable.takeIf { it.isInitialized() }?.value?.stop()
        // Closes a dialog that is still showing so it does not outlive the view.
        forgetDialog?.dismiss()
    }

    /**
     * The literal %@ in the message is replaced with the reader name; the OK intent carries no
     * reader, so the view model's own state decides which reader is forgotten.
     */
    private fun onForgetReader(reader: CardReaderState) {
        forgetDialog =
            AlertDialog.Builder(requireActivity(), R.style.ZalsaVel_Theme_Dialog).setTitle(getString(R.string.pairing_reader_info_forget_reader_dialog_title))
                .setMessage(getString(R.string.pairing_reader_info_forget_reader_dialog_message).replace("%@", reader.info.name))
                .setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                    viewModel.intent(ReadersSettingsViewModel.ViewIntent.ForgetReader)
                    // Dismisses before reporting, and reports only after the intent is sent;
                    // Cancel just dismisses through DismissOnClickListener, with no report.
                    dialog.dismiss()
                    reportClickedForgetPopup(reader)
                }
                .setNegativeButton(getString(android.R.string.cancel), DismissOnClickListener)
                .create()
                .apply {
                    show()
                    reportViewedForgetPopup(reader)
                }
    }

    /**
     * Other states are ignored, so the list keeps what the last ReaderSelected state produced.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        if (state is ReadersSettingsViewModel.State.ReaderSelected) onReaderSelected(state)
    }

    /**
     * Rebuilds the full item list on each call in a fixed order: update status (Connected readers
     * only), model, serial, battery, software, firmware, optional Bluetooth version, optional
     * forget button.
     */
    private fun onReaderSelected(state: ReadersSettingsViewModel.State.ReaderSelected) {
        val items = mutableListOf<ReaderInfoAdapter.ItemType>()
        val reader = state.reader
        val readerRes = reader.info.model.toReaderResources(reader.info.color)

        val connectingColor = R.color.brandLilac
        val notRespondingColor = R.color.backgroundGroupedSecondary

        // software update information
        if (reader is CardReaderState.Connected) {
            val updateInfo = reader.updateState
            when (updateInfo) {
                is ReaderSoftwareUpdateState.Unknown -> {}
                is ReaderSoftwareUpdateState.UpToDate -> items += ReaderInfoAdapter.ItemType.UpToDate
                is ReaderSoftwareUpdateState.InProgress -> {
                    // The %@ placeholder becomes the progress with a percent sign, e.g. progress
                    // 42 puts 42% into the text.
                    val msg = getString(R.string.pairing_reader_info_update_update_in_progress)
                        .replace("%@", "${updateInfo.progress}%")
                    val desc = R.string.pairing_reader_info_update_update_in_progress_description
                    items += ReaderInfoAdapter.ItemType.Updating(
                        updateInfo.progress,
                        msg,
                        connectingColor,
                        readerRes.image,
                        desc
                    )
                }

                is ReaderSoftwareUpdateState.Rebooting -> {
                    val msg = getString(R.string.pairing_reader_info_update_update_restarting)
                    items += ReaderInfoAdapter.ItemType.Updating(-1, msg, connectingColor, readerRes.image, null)
                }

                is ReaderSoftwareUpdateState.Failed -> {
                    // Failure reuses the in-progress text fixed at 0% with progress 0, and differs
                    // from a running update by notRespondingColor.
                    val msg = getString(R.string.pairing_reader_info_update_update_in_progress)
                        .replace("%@", "0%")
                    val desc = R.string.pairing_reader_info_update_update_in_progress_description
                    items += ReaderInfoAdapter.ItemType.Updating(0, msg, notRespondingColor, readerRes.image, desc)
                }
            }
        }

        // reader model
        items += ReaderInfoAdapter.ItemType.DetailText(
            R.string.pairing_reader_info_model_name,
            getString(readerRes.textModelName)
        )

        // reader serial number
        items += ReaderInfoAdapter.ItemType.DetailText(
            R.string.pairing_reader_info_serial_number,
            reader.info.serial
        )

        // reader battery
        var batteryImage: Int? = null
        // Readers that are not Connected, and Connected ones with Unknown battery, leave
        // batteryImage null and get a dash instead of an icon.
        if (reader is CardReaderState.Connected) {
            when (val batteryState = reader.batteryState) {
                is ReaderBatteryState.Unknown -> {}

                is ReaderBatteryState.Charging -> {
                    batteryImage = R.drawable.pairing_battery_charging
                }

                is ReaderBatteryState.NotCharging -> {
                    // Thresholds are strict: 86 gives three bars, 85 and 26 two bars, 25 and 11
                    // one bar, 10 and 1 critical, 0 or below empty.
                    batteryImage = when {
                        batteryState.level > 85 -> R.drawable.pairing_battery_three_bars
                        batteryState.level > 25 -> R.drawable.pairing_battery_two_bars
                        batteryState.level > 10 -> R.drawable.pairing_battery_one_bar
                        batteryState.level > 0 -> R.drawable.pairing_battery_critical
                        else -> R.drawable.pairing_battery_empty
                    }
                }
            }
        }
        if (batteryImage != null)
            items += ReaderInfoAdapter.ItemType.DetailImage(R.string.pairing_reader_info_battery_status, batteryImage)
        else
            items += ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_battery_status, "-")

        // reader versions
        items += ReaderInfoAdapter.ItemType.DetailText(
            R.string.pairing_reader_info_software_version,
            reader.info.software.softwareVersionName
        )

        // reader firmware version
        items += ReaderInfoAdapter.ItemType.DetailText(
            R.string.pairing_reader_info_firmware_version,
            reader.info.software.firmwareVersion
        )

        // No Bluetooth row is added when the version is null.
        reader.info.software.bluetoothVersion?.let { version ->
            items += ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_bluetooth_version, version)
        }

        // forget button
        if (reader.info.capabilities.isIntegratedReader.not()) {
            // Integrated readers get no forget button, so onForgetReader cannot be reached for
            // them from this list.
            items += ReaderInfoAdapter.ItemType.ForgetButton(reader = reader)
        }

        adapter.setItems(items)
        toolbar.title = state.reader.info.name
        // Posting defers the transition start to a later main-thread message, after the new items
        // have been handed to the adapter.
        recyclerView.post {
            startPostponedEnterTransition()
        }

        reportViewedReaderDetails?.invoke(state.reader)
    }

    companion object {

        /**
         * Takes no arguments; the reader comes from the shared view model.
         */
        fun newInstance(): Fragment {
            return ReaderInfoFragment()
        }
    }
}

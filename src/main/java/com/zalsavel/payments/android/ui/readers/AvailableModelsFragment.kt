/*
 * Shows the reader models that can be paired and renders them whenever the shared view model emits
 * a SelectModel state. On view creation the screen postpones its enter transition for up to one
 * second and sets up the list and a single animated bullet drawable. It then observes state,
 * mapping each SelectModel's models to ReaderInfo rows, and starts the transition once the rows
 * are posted. Tapping a reader sends a SelectModel intent back to the view model. Tapping buy
 * opens a translated URL and then runs the report callback.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.AvailableModel
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import java.util.concurrent.TimeUnit

class AvailableModelsFragment : Fragment() {
    /**
     * Scoped to the activity, so this fragment shares state and intents with other fragments of
     * the same activity.
     */
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })
    private lateinit var adapter: AvailableModelsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    /**
     * One drawable shared by all detected rows. It is kept in a field so onDestroyView can clear
     * and stop it.
     */
    private var detectedReadersDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Defaults to the analytics reporter object and runs after the buy URL activity is started.
     */
    private var reportClickedBuyReader: () -> Unit = ReportBuyReaderClick

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.pairing_fragment_available_models, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no SelectModel state arrives within one second, the transition starts anyway instead
        // of waiting indefinitely.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_available_models_list)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The adapter must exist before state is observed, because onSelectModel calls setReaders
        // on this lateinit field.
        adapter = AvailableModelsAdapter(layoutInflater, ::onBuyReaderClick)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)


        // create can return null, and then detected rows get no bullet. The callback is built with
        // this view's RecyclerView.
        detectedReadersDrawable =
            AnimatedVectorDrawableCompat.create(view.context, R.drawable.pairing_reader_detected_bullet)
                ?.also { it.registerAnimationCallback(AnimatableRestarter(recyclerView, it)) }

        recyclerView.adapter = adapter

        // Only SelectModel states are acted on, and observing through viewLifecycleOwner stops
        // delivery once the view is destroyed.
        viewModel.state.toLiveData()
            .observe(viewLifecycleOwner, Observer<ReadersSettingsViewModel.State> { state ->
                if (state is ReadersSettingsViewModel.State.SelectModel) {
                    onSelectModel(state)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The drawable outlives the view in this field, so its callback, built with the old
        // RecyclerView, is removed and the animation is stopped.
        detectedReadersDrawable?.clearAnimationCallbacks()
        detectedReadersDrawable?.stop()
    }

    private fun onBuyReaderClick() {
        val url = InternalDependencyHolder.instance
            .translations.translate(Translations.LocaleSource.Account, R.string.url_buy_card_reader)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        reportClickedBuyReader()
    }

    private fun onReaderInfoClick(readerModel: ReaderModel) {
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.SelectModel(readerModel))
    }

    private fun onSelectModel(selectModel: ReadersSettingsViewModel.State.SelectModel) {
        val readers = selectModel.availableModels.map { toReaderInfo(it) }
        adapter.setReaders(readers)
        // Posting delays the transition until the RecyclerView has processed the queued update for
        // the new rows.
        recyclerView.post(::startPostponedEnterTransition)
    }

    /**
     * Only detected readers that are powered on count. For example, 3 detected with 2 powered on
     * gives "2 " followed by the plural string for quantity 2, plus the shared bullet. With none
     * powered on, both fields are null. Resources come from ReaderColor.Unknown, and the
     * connection type string is the same for every model.
     */
    private fun toReaderInfo(availableModel: AvailableModel): AvailableModelsAdapter.ReaderInfo {
        val resources = availableModel.readerModel.toReaderResources(ReaderColor.Unknown)
        val detected = availableModel.detected.filter { it.isPowerOn }
        return AvailableModelsAdapter.ReaderInfo(
            readerModel = availableModel.readerModel,
            onClick = ::onReaderInfoClick,
            readerImage = resources.image,
            readerModelName = resources.textModelName,
            connectionTypeName = R.string.card_reader_connection_type_bt,
            detectedReaders = if (detected.isNotEmpty()) "${detected.size} ${this.resources.getQuantityString(R.plurals.pairing_select_reader_detected, detected.size)}" else null,
            detectedReadersDrawable = if (detected.isNotEmpty()) detectedReadersDrawable else null
        )
    }

    companion object {
        fun newInstance(): Fragment = AvailableModelsFragment()
    }
}

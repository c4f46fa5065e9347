/*
 * Shows reader help: a toolbar with back navigation, a buy-reader button and a contact-support
 * link. Each link reports an analytics event, then opens a translated URL with an ACTION_VIEW
 * intent. The support link gets its listener only once the shared CardReadersViewModel, scoped to
 * the hosting activity, emits an Info state, and that state's reader model picks the v1 or v2
 * support page.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R

/**
 * Card reader help view with links to buy a reader and to contact support.
 */
class InfoFragment : Fragment() {
    /**
     * Scoped to the activity, so it shares one instance with other fragments that use the activity
     * as their owner.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })
    private lateinit var toolbar: Toolbar
    private lateinit var buyCardReader: Button
    private lateinit var contactSupport: TextView
    private lateinit var transitionInflater: TransitionInflater

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.let {
            it.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            it.setTitle(R.string.pairing_scanning_reader_help_title)
        }

        buyCardReader = view.findViewById(R.id.pairing_available_reader_buy_reader_button)
        buyCardReader.setOnClickListener {
            reportClickedBuyReader()
            onBuyReaderClick()
        }

        // Until an Info state arrives this view has no click listener, so taps on it do nothing.
        contactSupport = view.findViewById(R.id.pairing_info_text_contact_support)

        // Observed with the view lifecycle owner, so onInfo runs again whenever an Info state
        // arrives while the view is active.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    /**
     * Initialized at construction although declared below onViewCreated, so it exists before
     * observe is called; states other than Info are ignored.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when(state) {
            is ReadersSettingsViewModel.State.Info -> onInfo(state)
            else -> Unit
        }
    }

    /**
     * Resolves the URL through the account-locale translations, then asks the system for a
     * handler; with none installed, the exception is logged and the tap has no visible effect.
     */
    private fun onBuyReaderClick() {
        val url = InternalDependencyHolder.instance.translations.translate(
            Translations.LocaleSource.Account,
            R.string.url_buy_card_reader
        )
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: ActivityNotFoundException) {
            Log.infoFragment.e("Error, no activity found to handle $url", e)
        }
    }

    private fun onReaderSupportClick(isV2Reader: Boolean) {
        // The resource depends only on isV2Reader, which was fixed when the listener was set.
        val url = InternalDependencyHolder.instance.translations.translate(
            Translations.LocaleSource.Account,
            if (isV2Reader) R.string.url_reader_v2_support else R.string.url_reader_v1_support
        )
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: ActivityNotFoundException) {
            Log.infoFragment.e("Error, no activity found to handle $url", e)
        }
    }

    private fun onInfo(state: ReadersSettingsViewModel.State.Info) {
        // Any model other than DatecsV2 gets the v1 support page.
        val isV2Reader = state.model == ReaderModel.DatecsV2
        // Each new Info state replaces the previous listener, so the page follows the latest
        // reader model.
        contactSupport.setOnClickListener {
            reportClickedContactSupport()
            onReaderSupportClick(
                isV2Reader
            )
        }
    }

    private fun reportClickedBuyReader() {
        InternalDependencyHolder.instance.analyticsReporter.report(
            InternalAnalyticsReporter.Event.ClickedBuyReaderInHelpView
        )
    }

    private fun reportClickedContactSupport() {
        InternalDependencyHolder.instance.analyticsReporter.report(
            InternalAnalyticsReporter.Event.ClickedContactSupport
        )
    }

    /**
     * CardReadersActivityAClosure7 holds a function reference to this factory.
     */
    companion object {
        fun newInstance(): Fragment = InfoFragment()
    }
}

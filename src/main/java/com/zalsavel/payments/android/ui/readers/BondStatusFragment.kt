/*
 * Shows the result of a reader bonding attempt, then leaves the screen on its own. It observes the
 * activity-scoped view model's state. On success or failure it fills the toolbar title, status
 * image and title text, starts the postponed enter transition and schedules a delayed back message
 * on the handler. Any other state cancels that message, as does destroying the view. When the
 * message fires, onMessage presses back on the activity.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

/**
 * Message code for the delayed auto-back; onMessage acts only on this value.
 */
private const val TIMEOUT_MESSAGE_BACK = 101010

internal class BondStatusFragment : Fragment() {
  /**
   * The requireActivity() owner makes this the activity's instance, so its state is shared with
   * that activity rather than created for this fragment.
   */
  private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })

  private lateinit var titleText: TextView
  private lateinit var statusImage: ImageView
  private lateinit var toolbar: Toolbar
  /**
   * Built with a callback, so delayed messages reach onMessage on the looper of the thread that
   * constructs the fragment.
   */
  private val handler = Handler(::onMessage)
  /**
   * Null and every state other than BondSuccess and BondFailed go to onNotReady.
   */
  private val observer = object : Observer<ReadersSettingsViewModel.State> {
    override fun onChanged(t: ReadersSettingsViewModel.State) = onStateChanged(t)
    private fun onStateChanged(state: ReadersSettingsViewModel.State?) {
      when (state) {
        is ReadersSettingsViewModel.State.BondSuccess -> onBondSuccess(state)
        is ReadersSettingsViewModel.State.BondFailed -> onBondFailed(state)
        else -> onNotReady()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enterTransition = TransitionInflater.from(requireContext())
      .inflateTransition(R.transition.pairing_bonding_status_enter_animation)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.pairing_fragment_bonding_status, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Postpone the enter transition until the bonding status has been shown.
    postponeEnterTransition(1, TimeUnit.SECONDS)

    titleText = view.findViewById(R.id.pairing_bonding_status_title)
    statusImage = view.findViewById(R.id.pairing_bonding_status_image)
    toolbar = view.findViewById(R.id.toolbar)

    toolbar.setNavigationOnClickListener {
      activity?.onBackPressed()
    }

    // Observed with the view lifecycle owner, so the handlers above only touch the current view.
    viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
  }

  /**
   * Posting to titleText starts the transition only after the filled-in views have been laid out.
   */
  private fun onBondSuccess(state: ReadersSettingsViewModel.State.BondSuccess) {
    val resources = state.info.model.toReaderResources(state.info.color)
    toolbar.setTitle(resources.textModelName)
    statusImage.setImageResource(R.drawable.pairing_bonding_success_check)
    titleText.setText(R.string.pairing_bonding_success_title)
    titleText.post { startPostponedEnterTransition() }

    // Checking first means a repeated result state neither restarts nor doubles the timer; the
    // delay comes from an integer resource in milliseconds.
    if (!handler.hasMessages(TIMEOUT_MESSAGE_BACK)) {
      handler.sendMessageDelayed(
        handler.obtainMessage(TIMEOUT_MESSAGE_BACK),
        this.resources.getInteger(R.integer.pairing_bonding_status_timeout_duration).toLong()
      )
    }
  }

  private fun onBondFailed(state: ReadersSettingsViewModel.State.BondFailed) {
    // CodeRejected and ConfirmCodeTimeout get their own messages; any other error shows the
    // connection-problem text.
    val messageRes = when (state.error) {
      ReaderBonder.Error.CodeRejected -> R.string.pairing_bonding_failed_code_rejected
      ReaderBonder.Error.ConfirmCodeTimeout -> R.string.pairing_bonding_failed_session_timeout
      else -> R.string.pairing_bonding_failed_connection_problem
    }

    val resources = state.model.toReaderResources(state.device.color)
    toolbar.setTitle(resources.textModelName)
    statusImage.setImageResource(R.drawable.pairing_bonding_failed_cross)
    titleText.setText(messageRes)
    titleText.post { startPostponedEnterTransition() }

    if (!handler.hasMessages(TIMEOUT_MESSAGE_BACK)) {
      handler.sendMessageDelayed(
        handler.obtainMessage(TIMEOUT_MESSAGE_BACK),
        this.resources.getInteger(R.integer.pairing_bonding_status_timeout_duration).toLong()
      )
    }
  }

  /**
   * Leaving a result state before the timeout stops the auto-back; a later result schedules a new
   * one.
   */
  private fun onNotReady() {
    handler.removeMessages(TIMEOUT_MESSAGE_BACK)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The handler is a fragment field and outlives the view, so the pending back press must be
    // dropped here.
    handler.removeMessages(TIMEOUT_MESSAGE_BACK)
  }

  /**
   * Returns true for every message, marking it handled; with no attached activity nothing happens.
   */
  private fun onMessage(msg: Message): Boolean {
    if (msg.what == TIMEOUT_MESSAGE_BACK) {
      activity?.onBackPressed()
    }
    return true
  }

  companion object {
    fun newInstance(): Fragment {
      return BondStatusFragment()
    }
  }
}

/*
 * Explains one requirement that blocks the payment, such as location, Bluetooth or login, and
 * offers a button to meet it. Views are bound on creation. Each RequirementsDenied state then
 * picks the requirement to show and fills the title, description, image, button and backdrop. The
 * button hands the requirement to a RequirementRequestDispatcher, and permission results reaching
 * the fragment are forwarded to it. The enter transition waits up to one second for the first
 * requirement to be shown.
 */
package com.zalsavel.payments.android.ui.payment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher

import java.util.concurrent.TimeUnit

import kotlin.collections.first

class RationaleFragment : PaymentFragment() {

    companion object Factory : () -> RationaleFragment {
        override fun invoke() = RationaleFragment()
    }

    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher
    private lateinit var background: ImageView
    private lateinit var video: VideoView
    private lateinit var image: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var button: Button

    /**
     * The requirement now on screen, or null before any state has been bound.
     */
    private var requirement: Requirement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_rationale, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new view holds no content yet, so the shown requirement is cleared to bind it again.
        requirement = null

        requirementRequestDispatcher = RequirementRequestDispatcher(requireContext().applicationContext)
        title = view.findViewById(R.id.payment_rationale_title)
        description = view.findViewById(R.id.payment_rationale_sub_title)
        image = view.findViewById(R.id.payment_rationale_reader_image)
        button = view.findViewById(R.id.payment_rationale_button)
        video = view.findViewById(R.id.payment_rationale_reader_video)
        background = view.findViewById(R.id.payment_rationale_reader_background)

        // Points at a raw resource of this package through an android.resource URI. setZOrderOnTop
        // draws the video surface above the window's own content, and the shared starter loops the
        // video once it is prepared.
        video.setVideoURI(Uri.parse("android.resource://${requireContext().packageName}/${R.raw.zalsavel_login_quick_payment}"))
        video.setZOrderOnTop(true)
        video.setOnPreparedListener(LoopingVideoStarter.instance)

        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player together with the view; a new view sets its video up again in
        // onViewCreated.
        video.stopPlayback()
    }

    override fun onRequirementsDenied(state: PaymentViewModel.State.RequirementsDenied) {
        // Rebinds only when nothing is shown yet or the shown requirement is no longer denied. For
        // example, with FineLocationPermission shown, a state of [FineLocationPermission,
        // BluetoothEnabled] changes nothing, while [BluetoothEnabled] switches the screen to
        // Bluetooth.
        if (requirement == null || !state.requirements.contains(requirement!!)) {
            // The list must not be empty here, because first() throws on an empty list.
            val requirement = state.requirements.first()
            this.requirement = requirement
            // These when expressions have no else branch, so a new Requirement value must be added
            // to each of them before the code compiles.
            val buttonText = when (requirement) {
                Requirement.LocationEnabled,
                Requirement.FineLocationPermission,
                Requirement.BluetoothEnabled -> android.R.string.ok
                Requirement.Authentication -> R.string.login_button
            }

            val imageRes = when (requirement) {
                Requirement.LocationEnabled -> R.drawable.requirement_location_icon
                Requirement.FineLocationPermission -> R.drawable.requirement_location_icon
                Requirement.BluetoothEnabled -> R.drawable.requirement_bluetooth_icon
                Requirement.Authentication -> null
            }

            val titleRes = when (requirement) {
                Requirement.LocationEnabled -> R.string.permission_location_rationale_title
                Requirement.FineLocationPermission -> R.string.permission_location_rationale_title
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_title
                Requirement.Authentication -> R.string.login_title
            }

            val descriptionRes = when (requirement) {
                Requirement.LocationEnabled -> R.string.permission_location_rationale_description
                Requirement.FineLocationPermission -> R.string.permission_location_rationale_description
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_description
                Requirement.Authentication -> R.string.login_subtitle
            }

            // Only the login screen shows the video; the others show the static backdrop.
            // INVISIBLE keeps the layout space of whichever one is hidden.
            if (requirement == Requirement.Authentication) {
                video.visibility = View.VISIBLE
                background.visibility = View.INVISIBLE
            } else {
                video.visibility = View.INVISIBLE
                background.visibility = View.VISIBLE
            }

            // Authentication has no icon, so the image is hidden but keeps its space.
            imageRes?.let {
                image.visibility = View.VISIBLE
                image.setImageResource(it)
            } ?: let {
                image.visibility = View.INVISIBLE
            }

            title.setText(titleRes)
            description.setText(descriptionRes)
            button.setText(buttonText)
            // The listener captures the local non-null requirement, so it keeps requesting this
            // one until a later rebind replaces the listener.
            button.setOnClickListener {
                requirementRequestDispatcher.request(this, requirement)
            }

            startPostponedEnterTransition()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the dispatcher sees each runtime permission result delivered to this
        // fragment.
        requirementRequestDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

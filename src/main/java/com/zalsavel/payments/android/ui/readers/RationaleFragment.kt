/*
 * Shows a rationale screen for one denied requirement taken from the activity-shared view model's
 * state. onViewCreated finds the views, sets up the login video and starts observing state. When a
 * RequirementsDenied state arrives, onRequirementsDenied binds the title, description, icon and
 * button for that requirement. The button hands the requirement to RequirementRequestDispatcher,
 * and permission results come back through onRequestPermissionsResult. The enter transition waits
 * until content is bound, for at most one second.
 */
package com.zalsavel.payments.android.ui.readers

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher
import java.util.concurrent.TimeUnit

internal class RationaleFragment : Fragment() {

    /**
     * Only RequirementsDenied states change the screen; every other state leaves the current
     * content as it is.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> {
        when (it) {
            is ReadersSettingsViewModel.State.RequirementsDenied -> onRequirementsDenied(it.requirements)
            else -> Unit
        }
    }

    // Shared with the host activity
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })

    /**
     * Holds the requirement currently bound to the views; null means nothing is bound yet.
     */
    private var requirement: Requirement? = null
    private lateinit var video: VideoView
    private lateinit var image: ImageView
    private lateinit var background: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var button: Button
    /**
     * Created once per view in onViewCreated, so onRequestPermissionsResult relies on a view
     * having been created.
     */
    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds the enter transition until onRequirementsDenied binds content, or until one second
        // has passed.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_rationale, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observes with the view lifecycle owner, so the observer stops with a destroyed view.
        // A new view holds no content yet, so the shown requirement is cleared to bind it again.
        requirement = null
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)

        // LiveData only delivers to an owner that is at least started, so this dispatcher and the
        // views below are assigned before onRequirementsDenied can run.
        requirementRequestDispatcher = RequirementRequestDispatcher(requireContext().applicationContext)

        title = view.findViewById(R.id.pairing_rationale_title)
        description = view.findViewById(R.id.pairing_rationale_sub_title)
        image = view.findViewById(R.id.pairing_rationale_reader_image)
        button = view.findViewById(R.id.pairing_rationale_button)
        video = view.findViewById(R.id.pairing_rationale_reader_video)
        background = view.findViewById(R.id.pairing_rationale_reader_background)

        // Builds an android.resource URI from the package name and the raw resource id of the
        // bundled video.
        video.setVideoURI(Uri.parse("android.resource://" + requireContext().packageName + "/" + R.raw.zalsavel_login_quick_payment))
        // Puts the video surface above the window so it is not hidden behind the other views.
        video.setZOrderOnTop(true)
        // The shared listener turns on looping and starts playback once the video is prepared.
        video.setOnPreparedListener(LoopingPreparedListener)

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Return)
        }
    }

    private fun onRequirementsDenied(requirements: List<Requirement>) {
        // Rebinds only when nothing is shown or the shown requirement is no longer denied. For
        // example, if LocationEnabled is shown, the list [BluetoothEnabled, LocationEnabled] keeps
        // it, but [BluetoothEnabled] switches to BluetoothEnabled. An empty list reaches first()
        // and throws NoSuchElementException.
        if (this.requirement == null || !requirements.contains(this.requirement)) {
            val requirement = requirements.first()
            this.requirement = requirement

            // These when expressions have no else branch, so each one must cover every Requirement
            // case; a new case needs a branch in all four.
            val textButton = when (requirement) {
                Requirement.FineLocationPermission -> android.R.string.ok
                Requirement.LocationEnabled -> android.R.string.ok
                Requirement.BluetoothEnabled -> android.R.string.ok
                Requirement.Authentication -> R.string.login_button
            }

            val imageRes = when (requirement) {
                Requirement.FineLocationPermission -> R.drawable.requirement_location_icon
                Requirement.LocationEnabled -> R.drawable.requirement_location_icon
                Requirement.BluetoothEnabled -> R.drawable.requirement_bluetooth_icon
                // Authentication has no icon, which hides the image further down.
                Requirement.Authentication -> null
            }

            val titleRes = when (requirement) {
                Requirement.FineLocationPermission -> R.string.permission_location_rationale_title
                Requirement.LocationEnabled -> R.string.permission_location_rationale_title
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_title
                Requirement.Authentication -> R.string.login_title
            }

            val description = when (requirement) {
                Requirement.FineLocationPermission -> R.string.permission_location_rationale_description
                Requirement.LocationEnabled -> R.string.permission_location_rationale_description
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_description
                Requirement.Authentication -> R.string.login_subtitle
            }

            // Only Authentication shows the looping video; every other requirement shows the
            // static background instead.
            if (requirement == Requirement.Authentication) {
                video.visibility = View.VISIBLE
                background.visibility = View.INVISIBLE
            } else {
                video.visibility = View.INVISIBLE
                background.visibility = View.VISIBLE
            }

            if (imageRes != null) {
                image.visibility = View.VISIBLE
                image.setImageResource(imageRes)
            } else {
                // INVISIBLE keeps the image's layout space, so the other views do not shift.
                image.visibility = View.INVISIBLE
            }

            title.setText(titleRes)
            this.description.setText(description)
            button.setText(textButton)
            // The lambda captures the local requirement, so a click requests the one that was
            // shown when it was bound.
            button.setOnClickListener {
                requirementRequestDispatcher.request(this, requirement)
            }

            // Content is now bound, so the postponed enter transition is released.
            startPostponedEnterTransition()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so the dispatcher can finish the request it started from the button.
        requirementRequestDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {

        fun newInstance(): Fragment {
            return RationaleFragment()
        }
    }
}

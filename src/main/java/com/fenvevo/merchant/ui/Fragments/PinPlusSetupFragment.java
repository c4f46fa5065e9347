/*
 * Base class for the PIN+ setup steps, between the generic setup fragment and the concrete
 * screens. It can add a close button that acts as back, reads the connection mode and reader type
 * from the host PinPlusSetupActivity, and routes connection attempts through that activity. A
 * cable connection to a GMX reader needs the microphone permission: attemptConnection asks for it
 * first, and onRequestPermissionsResult then either retries in cable mode or explains why it is
 * needed.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.util.PermissionUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

public abstract class PinPlusSetupFragment extends SetupFragment {
    /**
     * Request code matched in onRequestPermissionsResult and reused when the dialog asks again.
     */
    private static final int REQUEST_MICROPHONE_PERMISSION = 0;
    /**
     * Read only in onCreateView, so subclasses must call setShowCloseButton before the view is
     * created, for example in onCreate.
     */
    private boolean mShowCloseButton = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mShowCloseButton) {
            getLayoutInflater(savedInstanceState).inflate(R.layout.button_close, (ViewGroup) view);
            View btnClose = view.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
        return view;
    }
    public void attemptConnection(ConnectionMode connectionMode) {
        // Only a GMX reader in cable mode needs the microphone; every other combination goes
        // straight to the activity.
        if (getReaderType() == ReaderType.PINPLUS_GMX &&
                connectionMode == ConnectionMode.CABLE &&
                !PermissionUtils.hasMicrophonePermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE_PERMISSION);
            // Returns without touching the activity. The cable attempt is retried from
            // onRequestPermissionsResult once the permission is granted.
            return;
        }

        ((PinPlusSetupActivity)getActivity()).setConnectionMode(connectionMode);
        ((PinPlusSetupActivity)getActivity()).handleConnectionRequest();
    }

    protected void resetFragmentCounter() {
        ((PinPlusSetupActivity)getActivity()).resetFragmentCounter();
    }

    /**
     * Delegates to the host activity, which must be a PinPlusSetupActivity for this accessor and
     * the others to work.
     */
    public ConnectionMode getConnectionMode() {
        return ((PinPlusSetupActivity)getActivity()).getConnectionMode();
    }

    public ReaderType getReaderType() {
        return ((PinPlusSetupActivity)getActivity()).getReaderType();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_MICROPHONE_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // leads to the explanation dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attemptConnection(ConnectionMode.CABLE);
            } else {
                showMicrophonePermissionExplanation();
            }
        }
    }

    private void showMicrophonePermissionExplanation() {
        // Read once, before the dialog is built. True means the system prompt can still be shown;
        // false leaves the app settings screen as the route offered.
        final boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO);

        // Not cancelable, so the user must either ask again or open settings, or else leave the
        // step through Cancel.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sumup_microphone_permission_request_text)
                .setPositiveButton(shouldExplain ? R.string.sumup_btn_ok : R.string.sumup_app_permission_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (shouldExplain) {
                                    PermissionUtils.requestMicrophonePermission(getActivity(), REQUEST_MICROPHONE_PERMISSION);
                                } else {
                                    PermissionUtils.startSettingsActivity(getActivity());
                                }
                            }
                        })
                .setNeutralButton(R.string.sumup_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling also leaves the setup step, since a cable connection
                                // cannot go ahead without the permission.
                                getActivity().onBackPressed();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    public void setShowCloseButton(boolean showCloseButton) {
        mShowCloseButton = showCloseButton;
    }
}

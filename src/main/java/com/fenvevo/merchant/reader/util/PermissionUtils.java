/*
 * Checks and requests Android runtime permissions for the camera, contacts, location and external
 * storage. Each request method picks an icon, title and message and passes them to one of two
 * private requestPermission overloads, which first show an explanation dialog. Only when the
 * dialog's continue button is pressed does the code either ask the system for the permission or
 * open the app's details screen in Settings. The choice between those two rests on the platform's
 * rationale flag or on a per-permission flag that setCanAskPermission stores in the preferences
 * manager. The injected fields must be set before any request method runs.
 */
package com.fenvevo.merchant.reader.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

import javax.inject.Inject;

public class PermissionUtils {

    /**
     * Passed as requestCodeForSettings, this value makes the Settings fallback use startActivity
     * rather than startActivityForResult, so the caller gets no result.
     */
    public static final int NO_REQUEST_CODE = -1;

    /**
     * Shows the explanation dialog that every request goes through; it is set by the member
     * injector, so on an instance built with plain new it stays null.
     */
    @Inject
    PermissionDialogHelper mPermissionDialogHelper;

    /**
     * Read by shouldBeCancelableDialog to decide whether a request with code 0 gets a dialog that
     * cannot be dismissed.
     */
    @Inject
    IdentityAuthLoginFeatureFlag mIdentityAuthLoginFeatureFlag;

    @Inject
    public PermissionUtils() {
    }

    /**
     * Reports only the current grant state; unlike the request methods it needs no injected field
     * and shows nothing.
     */
    public boolean hasCameraPermission(@NonNull final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * NO_REQUEST_CODE for Settings means that, when asking is no longer allowed, Settings opens
     * without any result coming back to the fragment.
     */
    public void requestCameraPermission(final Fragment fragment,
                                        final int requestCode,
                                        final int requestExplanationTextRes) {
        requestPermission(fragment,
                          requestCode,
                          Manifest.permission.CAMERA,
                          R.drawable.vector_permission_camera_explanation,
                          R.string.sumup_verification_camera_permission_request_title,
                          requestExplanationTextRes,
                          NO_REQUEST_CODE);
    }

    /**
     * Uses the default camera message and, like the fragment overload, falls back to Settings
     * without a result.
     */
    public void requestCameraPermission(final Activity activity,
                                        final int requestCode) {
        requestPermission(activity,
                          requestCode,
                          Manifest.permission.CAMERA,
                          R.drawable.vector_permission_camera_explanation,
                          R.string.sumup_verification_camera_permission_request_title,
                          R.string.sumup_camera_permission_request_text,
                          NO_REQUEST_CODE);
    }

    /**
     * Reuses requestCode as the Settings request code, so either path reports back to the activity
     * under the same code: as a permission result or, after Settings, as an activity result.
     */
    public void requestCameraPermission(final Activity activity,
                                        final int requestCode,
                                        final int requestExplanationTextRes) {
        requestPermission(activity,
                          requestCode,
                          Manifest.permission.CAMERA,
                          R.drawable.vector_permission_camera_explanation,
                          R.string.sumup_verification_camera_permission_request_title,
                          requestExplanationTextRes,
                          requestCode);
    }

    public boolean hasContactsPermission(@NonNull final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactsPermission(final Fragment fragment,
                                          final int requestCode,
                                          final int requestExplanationTextRes) {
        requestPermission(fragment,
                          requestCode,
                          Manifest.permission.READ_CONTACTS,
                          R.drawable.vector_permission_contacts_explanation,
                          R.string.sumup_contacts_permission_request_title,
                          requestExplanationTextRes,
                          NO_REQUEST_CODE);
    }

    /**
     * Both coarse and fine location must be granted. Coarse is checked first, and a denial there
     * returns false without checking fine.
     */
    public boolean hasLocationPermissions(@NonNull final Context context) {
        int coarsePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (coarsePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        int finePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return finePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for the location permission that is still missing, coarse before fine. Only the
     * coarse request uses coarseRequestCodeForSettings for its Settings fallback; the fine request
     * opens Settings without a result. Callers must check hasLocationPermissions first, because
     * this throws IllegalStateException when both are already granted.
     */
    public void requestLocationPermissions(final Activity activity,
                                           final int requestCode,
                                           final int coarseRequestCodeForSettings) {
        int coarsePermissionCheck = ContextCompat.checkSelfPermission(activity,
                                                                      Manifest.permission.ACCESS_COARSE_LOCATION);
        if (coarsePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission(activity,
                              requestCode,
                              Manifest.permission.ACCESS_COARSE_LOCATION,
                              R.drawable.vector_permission_location_explanation,
                              R.string.sumup_location_permission_request_title,
                              R.string.sumup_location_permission_request_text,
                              coarseRequestCodeForSettings);

        } else {
            int finePermissionCheck = ContextCompat.checkSelfPermission(activity,
                                                                        Manifest.permission.ACCESS_FINE_LOCATION);
            if (finePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermission(activity,
                                  requestCode,
                                  Manifest.permission.ACCESS_FINE_LOCATION,
                                  R.drawable.vector_permission_location_explanation,
                                  R.string.sumup_location_permission_request_title,
                                  R.string.sumup_location_permission_request_text,
                                  NO_REQUEST_CODE);
            } else {
                throw new IllegalStateException("Permission already granted, should not have been requested");
            }
        }
    }

    public boolean hasWriteExternalStoragePermission(@NonNull final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestWriteExternalStoragePermission(final Activity activity, final int requestCode) {
        requestPermission(activity,
                          requestCode,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE,
                          R.drawable.vector_permission_storage_explanation,
                          R.string.sumup_label_external_storage,
                          R.string.sumup_external_storage_permission_request_text,
                          NO_REQUEST_CODE);
    }

    /**
     * Shows the explanation dialog and leaves everything else to its continue callback, so nothing
     * is requested until that button is pressed. Example: for ACCESS_COARSE_LOCATION with
     * requestCodeForSettings 7, when both the rationale flag and the stored flag are false, the
     * callback opens Settings through startActivityForResult with code 7.
     */
    private void requestPermission(final Activity activity,
                                   final int requestCode,
                                   final String permissionType,
                                   final int dialogIconRes,
                                   final int dialogTitleRes,
                                   final int dialogMessageRes,
                                   final int requestCodeForSettings) {
        mPermissionDialogHelper.showPermissionExplanationDialog(activity,
                new PermissionExplanationDialogListener() {
                    @Override
                    public void onPermissionContinueButtonClicked() {
                        // The system dialog is used only when the platform would show a rationale
                        // or the stored flag says asking is still allowed. Otherwise the user is
                        // sent to Settings to grant the permission there.
                        if (canShowExplanation(activity, permissionType)
                                || getCanAskPermission(permissionType)) {
                            // Starts as the single requested permission; only the location branch
                            // below replaces it.
                            String permissions[] = new String[]{permissionType};
                            // From API 26 on, a location request names both fine and coarse,
                            // whichever one was missing, so one request covers the pair.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                                        || permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    permissions = new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION};
                                }
                            }
                            // The result arrives in the activity's onRequestPermissionsResult
                            // under requestCode, the same code that decided whether the dialog was
                            // cancelable.
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        } else if (requestCodeForSettings != NO_REQUEST_CODE) {
                            startSettingsActivity(activity, requestCodeForSettings);
                        } else {
                            startSettingsActivity(activity);
                        }
                    }
                }, dialogIconRes, dialogTitleRes, dialogMessageRes, shouldBeCancelableDialog(requestCode));
    }

    /**
     * Fragment version of the same flow, with two differences: the result is delivered to the
     * fragment through fragment.requestPermissions, and location requests are not widened to the
     * fine and coarse pair. fragment.getActivity() is read again when the button is pressed, so
     * the fragment must still be attached at that point.
     */
    private void requestPermission(final Fragment fragment,
                                   final int requestCode,
                                   final String permissionType,
                                   final int dialogIconRes,
                                   final int dialogTitleRes,
                                   final int dialogMessageRes,
                                   final int requestCodeForSettings) {
        mPermissionDialogHelper.showPermissionExplanationDialog(fragment.getActivity(),
                new PermissionExplanationDialogListener() {
                    @Override
                    public void onPermissionContinueButtonClicked() {
                        if (canShowExplanation(fragment.getActivity(), permissionType)
                                || getCanAskPermission(permissionType)) {
                            fragment.requestPermissions(new String[]{permissionType}, requestCode);
                        } else if (requestCodeForSettings != NO_REQUEST_CODE) {
                            startSettingsActivity(fragment.getActivity(), requestCodeForSettings);
                        } else {
                            startSettingsActivity(fragment.getActivity());
                        }
                    }
                }, dialogIconRes, dialogTitleRes, dialogMessageRes, shouldBeCancelableDialog(requestCode));
    }

    /**
     * If no activity handles the intent, the failure is only logged and the caller gets no signal.
     */
    public void startSettingsActivity(@NonNull final Activity activity) {
        Intent intent = getSettingsActivityIntent(activity);
        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException exc) {
            Log.e("Could not start Settings app.", exc);
        }
    }

    /**
     * Same as above, but uses startActivityForResult so the activity hears back under requestCode
     * when the user returns.
     */
    public void startSettingsActivity(@NonNull final Activity activity,
                                      final int requestCode) {
        Intent intent = getSettingsActivityIntent(activity);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException exc) {
            Log.e("Could not start Settings app.", exc);
        }
    }

    /**
     * Points at the system application-details screen; the package URI built from the activity's
     * own package name tells Settings which app to show.
     */
    @NonNull
    public Intent getSettingsActivityIntent(@NonNull final Activity activity) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * Stores, per permission, whether the platform currently wants a rationale shown.
     * getCanAskPermission reads it back in the request callbacks as a second reason to use the
     * system dialog when the live rationale flag is false.
     */
    public void setCanAskPermission(final Activity activity, final String permissionType) {
        boolean canShowExplanation = canShowExplanation(activity, permissionType);
        ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class)
                .setCanAskPermission(permissionType, canShowExplanation);
    }

    /**
     * Reads the flag stored by setCanAskPermission for this permission through the shared
     * ReaderModuleCoreState instance.
     */
    private Boolean getCanAskPermission(String permissionType) {
        return ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class)
                .canAskPermission(permissionType);
    }

    /**
     * Fine location is checked through the coarse permission's rationale flag, so both location
     * permissions share one answer; for every other permission the platform flag for the name as
     * given is returned.
     */
    private Boolean canShowExplanation(Activity activity, String permissionType) {
        if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionType = Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionType);
    }

    /**
     * The && binds tighter than ?:, so the test is (enabled && code == 0), and only that case
     * makes the dialog non-cancelable. Example: flag on with code 0 gives false, flag on with code
     * 3 gives true, and flag off gives true for any code.
     */
    private Boolean shouldBeCancelableDialog(final int requestCode) {
        return mIdentityAuthLoginFeatureFlag.isEnabled() && requestCode == 0 ? Boolean.FALSE : Boolean.TRUE;
    }
}

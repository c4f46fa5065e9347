/*
 * Shows the merchant's payment settings: toggles for cash, mobile and card-reader payment, plus a
 * list of checkout preferences. Visibility and initial state come from UserModel feature settings.
 * Each toggle change or list selection is sent through UserModel.sendUserSettingsUpdate, and
 * UpdateSettingsHandler then refreshes or resets the views from UserModel. A preference that
 * includes a Miura/Adyen or PAX/Stone reader first logs into that library through LoginDispatcher,
 * and the change is sent only after that login succeeds. mSelectedIdInt and mProgressDialog carry
 * the clicked id and the dialog from the click to these asynchronous callbacks.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.Models.FeatureSetting;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateSettings;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.StoneLibManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.ui.Activities.MiuraSetupActivity;
import com.fenvevo.merchant.ui.Activities.PaxSetupActivity;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.util.LoginUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaymentSettingsFragment extends Fragment {

    /**
     * Request codes for the setup activities; onActivityResult treats both alike and finishes the
     * host activity on RESULT_OK.
     */
    private static final int PIN_PLUS_SETUP = 1001;
    private static final int READER_SETUP = 1002;

    @Inject
    UserModel mUserModel;
    @Inject
    ReaderLibManager mReaderLibManager;
    @Inject
    AdyenLibManager mAdyenLibManager;
    @Inject
    StoneLibManager mStoneLibManager;

    private ListView mReadersList;
    private CompoundButton mCashToggle;
    private CompoundButton mMobileToggle;
    private CompoundButton mReaderToggle;
    /**
     * Dialog made on a list click that picks a new preference; the READER_CHANGE handler receives
     * it, and the login error callbacks dismiss it.
     */
    private Dialog mProgressDialog;
    private PaymentSettingAdapter mAdapter;
    /**
     * Preference id from the last list click, kept so LoginDispatcher.onSuccess can send the
     * change once the asynchronous login returns.
     */
    private int mSelectedIdInt;

    public PaymentSettingsFragment() {
        // Requests injection at construction, before any lifecycle callback reads the injected
        // fields.
        CoreState.Instance().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_payment_settings, container, false);

        FeatureSetting cashPaymentFeatureSetting = mUserModel.getCashPaymentFeatureSetting();
        FeatureSetting mobilePaymentFeatureSetting = mUserModel.getMobilePaymentFeatureSetting();
        FeatureSetting readerPaymentFeatureSetting = mUserModel.getReaderPaymentFeatureSetting();

        // Each payment container is shown only when its setting allows changes, whatever its
        // on/off value.
        inflateView.findViewById(R.id.cash_payment_container).setVisibility(getVisibilityFromFeatureSetting(cashPaymentFeatureSetting));
        inflateView.findViewById(R.id.mobile_payment_container).setVisibility(getVisibilityFromFeatureSetting(mobilePaymentFeatureSetting));
        inflateView.findViewById(R.id.reader_payment_container).setVisibility(getVisibilityFromFeatureSetting(readerPaymentFeatureSetting));

        mReadersList = (ListView) inflateView.findViewById(R.id.list_payment_types);
        // The preference list is visible only while reader payment is ON; a successful reader
        // toggle updates this later in UpdateSettingsHandler.
        mReadersList.setVisibility(
                readerPaymentFeatureSetting != FeatureSetting.ON ? View.GONE : View.VISIBLE);

        // With neither mobile nor cash changeable, the reader toggle container is hidden; the
        // reader setting's own isChangeAllowed is not consulted for this.
        if (!mobilePaymentFeatureSetting.isChangeAllowed() && !cashPaymentFeatureSetting.isChangeAllowed()) {
            inflateView.findViewById(R.id.reader_toggle_container).setVisibility(View.GONE);
        }
        mCashToggle = (CompoundButton) inflateView.findViewById(R.id.cash_payment_toggle);
        // The initial state is set before the listener is attached, so this setChecked sends no
        // settings update.
        mCashToggle.setChecked(isSettingOn(cashPaymentFeatureSetting));
        // The string is the setting name sent with the update; the HandlerType picks which view
        // the response handler refreshes or resets.
        mCashToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("cash_payment", HandlerType.CASH_TOGGLE));

        mMobileToggle = (CompoundButton) inflateView.findViewById(R.id.mobile_payment_toggle);
        mMobileToggle.setChecked(isSettingOn(mobilePaymentFeatureSetting));
        mMobileToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("mobile_payment", HandlerType.MOBILE_TOGGLE));

        mReaderToggle = (CompoundButton) inflateView.findViewById(R.id.reader_payment_toggle);
        mReaderToggle.setChecked(isSettingOn(readerPaymentFeatureSetting));
        mReaderToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("reader_payment", HandlerType.READER_TOGGLE));

        initAdapter();
        return inflateView;
    }

    private void initAdapter() {
        final List<CheckoutPreference> readerPaymentTypes = mUserModel.getCheckoutPreferences();
        int preferenceSelectedId = mUserModel.getSelectedCheckoutPreferenceId();
        // The adapter gets the selected preference id, and getSelectedIndex maps it back to a row
        // position for the ListView's check state.
        mAdapter = new PaymentSettingAdapter(getActivity(), readerPaymentTypes, preferenceSelectedId);
        mReadersList.setAdapter(mAdapter);
        mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);
        mReadersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item id is used as the checkout preference id, not the row position.
                mSelectedIdInt = (int) id;
                // A tap on a different preference starts a change; a tap on the already selected
                // one reopens setup for its reader.
                if (mSelectedIdInt != mUserModel.getSelectedCheckoutPreferenceId()) {
                    // This dialog goes to the READER_CHANGE handler through
                    // changeCheckoutPreference, or is dismissed by LoginDispatcher if the login
                    // fails.
                    mProgressDialog = ProgressDialogHelper.getProcessingDialog(getActivity());
                    // readerPaymentTypes is indexed by row position, so adapter rows must follow
                    // the list's order. Adyen and Stone preferences log in first, and
                    // LoginDispatcher.onSuccess then sends the change for mSelectedIdInt.
                    if (readerPaymentTypes.get(position).includesMiuraAdyenReader()) {
                        mAdyenLibManager.login(mUserModel.getAdyenCredentials(), new LoginDispatcher());
                    } else if (readerPaymentTypes.get(position).includesPaxStoneReader()) {
                        mStoneLibManager.login(mUserModel.getStoneCredentials(),false, new LoginDispatcher());
                    } else {
                        changeCheckoutPreference(mSelectedIdInt);
                    }
                } else {
                    // The checks run in order GMX, Air, Miura, Stone, so a preference that
                    // includes several reader kinds opens only the first match; a preference with
                    // none does nothing.
                    if (readerPaymentTypes.get(position).includesPinPlusGmx()) {
                        startPinPlusGmxSetup();
                    } else if (readerPaymentTypes.get(position).includesPinPlusAir()) {
                        startPinPlusAirSetup();
                    }  else if (readerPaymentTypes.get(position).includesMiuraAdyenReader()) {
                        // In SDK mode the Miura setup does not open; the login-failed dialog
                        // appears instead.
                        if(CoreState.isSDK()){
                            LoginUtils.showLoginFailedDialog(getActivity(), null);
                        } else {
                            startMiuraSetup();
                        }
                    } else if (readerPaymentTypes.get(position).includesPaxStoneReader()) {
                        startStoneSetup();
                    }
                }
            }
        });
    }

    private void changeCheckoutPreference(int preferenceId) {
        // Sends the preference change; the READER_CHANGE handler reuses the dialog created on the
        // click instead of making its own.
        mUserModel.sendUserSettingsUpdate(rpcActionUpdateSettings.changeCheckoutPreference(preferenceId),
                new UpdateSettingsHandler(mProgressDialog, HandlerType.READER_CHANGE));
    }

    private void startMiuraSetup() {
        Intent intent = MiuraSetupActivity.getIntent(getActivity(), false);
        startActivityForResult(intent, READER_SETUP);
    }

    private void startStoneSetup() {
        Intent intent = PaxSetupActivity.getIntent(getActivity(), false);
        startActivityForResult(intent, READER_SETUP);
    }

    private void startPinPlusAirSetup() {
        // The connection mode is read from the stored user preferences and passed to the setup
        // activity together with the reader type.
        ConnectionMode airConnectionMode = CoreState.Instance().getUserPreferences().getPinPlusAirConnectionMode();
        Intent intent = PinPlusSetupActivity.getIntent(getActivity(), ReaderType.PINPLUS_AIR, airConnectionMode);
        startActivityForResult(intent, PIN_PLUS_SETUP);
    }

    private void startPinPlusGmxSetup() {
        ConnectionMode gmxConnectionMode = CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode();
        Intent intent = PinPlusSetupActivity.getIntent(getActivity(), ReaderType.PINPLUS_GMX, gmxConnectionMode);
        startActivityForResult(intent, PIN_PLUS_SETUP);
    }

    /**
     * Visibility depends only on isChangeAllowed, so a setting that is ON but not changeable is
     * hidden.
     */
    private int getVisibilityFromFeatureSetting(FeatureSetting setting) {
        if (setting.isChangeAllowed()) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    private boolean isSettingOn(FeatureSetting setting) {
        // Every value other than ON counts as not on.
        return setting == FeatureSetting.ON;
    }

    /**
     * Implements both login callback interfaces so that either library's login has the same
     * outcome: the preference change on success, and on error a dismissed dialog plus the
     * login-failed dialog.
     */
    class LoginDispatcher implements AdyenLibManager.LoginCompleteListener, StoneLibManager.OnTaskCompleteListener {

        @Override
        public void onSuccess() {
            // runOnUiThread makes changeCheckoutPreference run on the UI thread, whatever thread
            // the login library calls back on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeCheckoutPreference(mSelectedIdInt);
                }
            });
        }

        @Override
        public void onError(List<Object> errors) {
            // Dismisses the dialog created on the list click; no settings update is sent on this
            // path.
            mProgressDialog.dismiss();
            LoginUtils.showLoginFailedDialog(getActivity(), null);
        }

        @Override
        public void onError() {
            mProgressDialog.dismiss();
            LoginUtils.showLoginFailedDialog(getActivity(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from any setup activity finishes the host activity; a cancelled
        // setup leaves the settings screen open.
        if ((requestCode == PIN_PLUS_SETUP || requestCode == READER_SETUP) && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * Sends a feature-setting update for one toggle, but refuses to turn a toggle off when no
     * other payment method is ON.
     */
    private class ToggleCheckCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private final String mSettingName;
        private final HandlerType mHandlerType;

        public ToggleCheckCheckedListener(String settingName, HandlerType handlerType) {
            mSettingName = settingName;
            mHandlerType = handlerType;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // setting.name() sends the enum constant's name, ON or OFF, as the new value.
            final FeatureSetting setting = checked ? FeatureSetting.ON : FeatureSetting.OFF;
            final List<FeatureSetting> otherSettings = getOtherSettings();
            // Example: unchecking cash while reader and mobile are both OFF fails this check, so
            // the error dialog is shown and no update is sent.
            if (isOnePaymentMethodSelected(checked, otherSettings)) {
                mUserModel.sendUserSettingsUpdate(rpcActionUpdateSettings.changeFeatureSetting(mSettingName, setting.name()),
                        new UpdateSettingsHandler(mHandlerType));
            } else {
                showPaymentMethodRequiredError(compoundButton);
            }
        }

        private List<FeatureSetting> getOtherSettings() {
            final List<FeatureSetting> otherSettings = new ArrayList<FeatureSetting>();
            // Collects the two settings other than this toggle's own, read from UserModel rather
            // than from the toggle views.
            if (mHandlerType != HandlerType.READER_TOGGLE) {
                otherSettings.add(mUserModel.getReaderPaymentFeatureSetting());
            }
            if (mHandlerType != HandlerType.MOBILE_TOGGLE) {
                otherSettings.add(mUserModel.getMobilePaymentFeatureSetting());
            }
            if (mHandlerType != HandlerType.CASH_TOGGLE) {
                otherSettings.add(mUserModel.getCashPaymentFeatureSetting());
            }
            return otherSettings;
        }

        private boolean isOnePaymentMethodSelected(boolean checked, List<FeatureSetting> otherSettings) {
            // Turning a method on is always allowed.
            if (checked) {
                return true;
            }

            for (FeatureSetting setting : otherSettings) {
                if (setting == FeatureSetting.ON) {
                    return true;
                }
            }
            return false;
        }

        private void showPaymentMethodRequiredError(final CompoundButton compoundButton) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.sumup_error_payment_method_required)
                    .setMessage(R.string.error_payment_method_required_desc)
                    .setPositiveButton(R.string.sumup_btn_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The listener is detached while the toggle is re-checked, so the
                            // revert sends no second update; then it is reattached.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(true);
                            compoundButton.setOnCheckedChangeListener(ToggleCheckCheckedListener.this);
                        }
                    }).show();
        }

    }

    /**
     * READER_CHANGE marks a checkout preference change; each other value names the toggle that
     * sent the update.
     */
    private enum HandlerType {
        READER_CHANGE, READER_TOGGLE, CASH_TOGGLE, MOBILE_TOGGLE
    }

    /**
     * Handles the result of a settings update; mHandlerType decides which view is refreshed or
     * reset from UserModel.
     */
    class UpdateSettingsHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> {

        private final HandlerType mHandlerType;

        UpdateSettingsHandler(Dialog progressDialog, HandlerType handlerType) {
            super(progressDialog);
            mHandlerType = handlerType;
        }

        /**
         * Unlike the constructor above, this one creates its own processing dialog; the toggles
         * use it because they have no dialog from a list click.
         */
        UpdateSettingsHandler(HandlerType handlerType) {
            super(ProgressDialogHelper.getProcessingDialog(getActivity()));
            mHandlerType = handlerType;
        }

        @Override
        public void onError(rpcEvent event) {
            // For READER_CHANGE, READER_TOGGLE and MOBILE_TOGGLE, the affected view is reset to
            // the values UserModel holds.
            switch (mHandlerType) {
                case READER_CHANGE:
                    mAdapter.update(mUserModel.getCheckoutPreferences(), mUserModel.getSelectedCheckoutPreferenceId());
                    mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);
                    break;
                case READER_TOGGLE:
                    mReaderToggle.setChecked(isSettingOn(mUserModel.getReaderPaymentFeatureSetting()));
                    break;
                case MOBILE_TOGGLE:
                    mMobileToggle.setChecked(isSettingOn(mUserModel.getMobilePaymentFeatureSetting()));
                    break;
            }
        }

        @Override
        public void onSuccess(rpcEventGetDetails eventGetDetails) {
            switch (mHandlerType) {
                case READER_CHANGE:
                    // Re-reads the preferences and the selected id from UserModel and re-checks
                    // the matching row.
                    mAdapter.update(mUserModel.getCheckoutPreferences(), mUserModel.getSelectedCheckoutPreferenceId());
                    mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);

                    // The hot-plug listener is cleared first, then reinstalled only for a GMX in
                    // cable mode or for a preference with none of the listed reader kinds.
                    mReaderLibManager.clearHotPlugListener();

                    // Uses the same GMX, Air, Miura, Stone precedence as the click path, so the
                    // matching setup activity opens right after the change.
                    CheckoutPreference selectedCheckoutPreference = mUserModel.getSelectedCheckoutPreference();
                    if (selectedCheckoutPreference.includesPinPlusGmx()) {
                        if (CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.CABLE) {
                            mReaderLibManager.installHotPlugListener();
                        }
                        startPinPlusGmxSetup();
                    } else if (selectedCheckoutPreference.includesPinPlusAir()) {
                        startPinPlusAirSetup();
                    } else if (selectedCheckoutPreference.includesMiuraAdyenReader()) {
                        startMiuraSetup();
                    } else if (selectedCheckoutPreference.includesPaxStoneReader()) {
                        startStoneSetup();
                    } else {
                        mReaderLibManager.installHotPlugListener();
                    }

                    // Runs after whichever branch was taken, including the branches that only
                    // started a setup activity.
                    mReaderLibManager.forgetDevice();

                    break;
                case READER_TOGGLE:
                    boolean isReaderOn = isSettingOn(mUserModel.getReaderPaymentFeatureSetting());
                    // After a successful reader toggle the list shows when reader payment is ON,
                    // and otherwise turns invisible while keeping its space in the layout.
                    mReadersList.setVisibility(isReaderOn ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }
    }
}

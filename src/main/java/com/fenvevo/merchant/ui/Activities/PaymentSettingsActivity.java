/*
 * Lets the payment settings screen open only for a logged-in merchant, after a fresh load of the
 * merchant's details. onCreate checks the shared UserModel first. On a first creation only, it
 * starts the details request behind a processing dialog. Success puts the fragment in place, and
 * an error message ends in a dialog whose OK closes the screen.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.ui.Fragments.PaymentSettingsFragment;
import com.fenvevo.merchant.util.LoginUtils;

/**
 * Host of the payment settings screen (PaymentSettingsFragment, in R.id.fragment_container). The
 * merchant has to be logged in; the screen shows the merchant's settings as the back end has them
 * now, so it loads the merchant's details first, then shows the fragment.
 */
public class PaymentSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_transparent);

        // Shared by the login dialog and the error dialog, so dismissing either one finishes the
        // screen instead of leaving it empty.
        final DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        UserModel userModel = CoreState.Instance().get(UserModel.class);
        // Checked before the saved state, so even a recreated screen closes when the merchant has
        // been logged out in the meantime.
        if (!userModel.isLoggedIn()) {
            LoginUtils.showLoginFailedDialog(this, close);
            return;
        }
        // a recreated screen gets its fragment back from the fragment manager
        if (savedInstanceState != null) {
            return;
        }
        userModel.loadUserDetails(new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails>(
                ProgressDialogHelper.getProcessingDialog(this)) {
            @Override
            public void onSuccess(rpcEventGetDetails event) {
                // Allows state loss because the response may arrive after the activity has saved
                // its state, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PaymentSettingsFragment()).commitAllowingStateLoss();
            }

            @Override
            public void showErrorMessage(rpcEvent event) {
                new AlertDialog.Builder(PaymentSettingsActivity.this)
                        .setMessage(event.getPrintableErrorMessage())
                        .setCancelable(false)
                        .setPositiveButton(R.string.sumup_btn_ok, close)
                        .show();
            }

            @Override
            public void onError(rpcEvent event) {
            }
        });
    }
}

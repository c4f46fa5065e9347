/*
 * Shows the payment options of a server-supplied screen as a list and turns a tapped option into a
 * screen-change event. The screen arrives as a fragment argument and is also saved and restored
 * with Icepick. onCreateView builds the list from the screen's buttons and supplementary info. A
 * tap records the row, then checks location services; only when they are on does it post the
 * button's directive on the bus, or first show a confirmation dialog whose buttons post the agree
 * or cancel directive.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Confirmation;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter;
import com.fenvevo.merchant.util.Utils;

import icepick.Icepick;
import icepick.State;

import java.util.Map;

@FragmentWithArgs
public class ChoosePaymentTypeFragment extends CheckoutFragment{
    /**
     * Key under which the screen's supplementary info may hold a text shown in the info label.
     */
    private static final String SUPP_INFO_KEY = "disabled_text";

    @Arg
    @State
    Screen mScreenData;
    /**
     * Row of the last tapped option; it indexes mScreenData.getButtons(), the same list handed to
     * the adapter, so row n maps to button n. It is not saved with the instance state.
     */
    private int mPaymentOptionIndex;

    public static ChoosePaymentTypeFragment newInstance(Screen screen) {
        return ChoosePaymentTypeFragmentBuilder.newChoosePaymentTypeFragment(screen);
    }

    public ChoosePaymentTypeFragment(){}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Runs after the Icepick restore, so mScreenData ends up holding the argument value
        // whenever arguments are present.
        ChoosePaymentTypeFragmentBuilder.injectArguments(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /* ==================== Fragment implementation ===================== */

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_payment_type, container, false);
        initAdapter(view);
        return view;
    }

    public void fillSuppInfo(TextView infoTxtView, String infoLabel)
    {
        // A null or empty label leaves the view's visibility as the layout set it.
        if(!TextUtils.isEmpty(infoLabel)) {
            infoTxtView.setText(infoLabel);
            infoTxtView.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter(View root) {
        final ListView layoutList = (ListView) root.findViewById(R.id.list_payment_types);

        TextView infoTxtView = (TextView)root.findViewById(R.id.info_label);
        String infoLabel = mScreenData.getSuppInfo(SUPP_INFO_KEY, String.class);

        fillSuppInfo(infoTxtView, infoLabel);

        // The "images" entry is passed to the adapter together with the buttons.
        Map<String, Object> imagesData = mScreenData.getSuppInfo("images", Map.class);
        PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(getActivity(), mScreenData.getButtons(), imagesData);
        layoutList.setAdapter(paymentTypeAdapter);

        layoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mPaymentOptionIndex = position;
                onPaymentOptionSelected();
            }
        });
    }

    /**
     * Returns true when the dialog has taken over navigation, with its buttons posting the
     * directives. False means the caller must post the directive itself.
     */
    private boolean confirmationRequired(final ButtonData data) {
        if (data.hasValidConfirmation()) {
            Runnable runOnAgree = new Runnable() {
                @Override public void run() {
                    postEventToChangeScreen(data.getDirective());
                }
            };
            // Stays null when there is no cancel directive; the negative button then only
            // dismisses the dialog, and no event is posted.
            Runnable runOnCancel = null;
            if(data.hasCancelDirective()) {
                runOnCancel = new Runnable() {
                    @Override public void run() {
                        postEventToChangeScreen(data.getCancelDirective());
                    }};
            }

            showConfirmationDialog(data.getConfirmation(), runOnAgree, runOnCancel);
            return true;
        }
        return false;
    }

    private void showConfirmationDialog(final Confirmation confirmation,
                                        final Runnable runOnAgree,
                                        final Runnable runOnCancel)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        OnClickListener cancelBtnClickListener = null;

        if(runOnCancel!= null)
        {
            cancelBtnClickListener =new OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    runOnCancel.run();
                }
            };
        }

        // Non-cancelable, so back or an outside tap cannot close it; the user must pick a button,
        // and only a listener attached to that button can post an event.
        alert.setCancelable(false).setMessage(confirmation.getNotification().getMessage())
                .setTitle(confirmation.getNotification().getTitle())
                .setPositiveButton(confirmation.getOkText(), new OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        runOnAgree.run();
                    }
                })
                .setNegativeButton(confirmation.getCancelText(), cancelBtnClickListener);

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    private void postEventToChangeScreen(Directive directive)
    {
        // The event carries the directive on the shared CoreState bus; this fragment does not
        // change screens itself.
        CoreState.getBus().post(new ShowCheckoutScreenEvent(directive));
    }

    @Override
    public String getTitle() {
        // Returns null while no screen is set.
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    public void showCustomDialogAlert()
    {
        final String title = getString(R.string.sumup_geolocation_unavailable_title);
        final String message = getString(R.string.Err_NoRecentGeoLocationReceived);
        Utils.showMessage(getActivity(), message, title);
    }

    public void onPaymentOptionSelected()
    {
        // The button is read before the asynchronous location check starts, so a later tap that
        // changes mPaymentOptionIndex does not change which button this callback acts on.
        final ButtonData data = mScreenData.getButtons().get(mPaymentOptionIndex);
        CoreState.Instance().get(LocationManager.class).areLocationServicesEnabled(
                new LocationManager.LocationStatusListener() {

                    @Override
                    public void onStatus(boolean status, boolean showErrorDialog) {
                        // When status is false, the alert appears only if showErrorDialog is set;
                        // otherwise the tap has no visible effect.
                        if(status) {
                            //Check if confirmation required.
                            if (!confirmationRequired(data)) {
                                postEventToChangeScreen(data.getDirective());
                            }
                        }
                        else if(showErrorDialog){
                            showCustomDialogAlert();
                        }
                    }
                }, getActivity()
        );
    }
}

/*
 * Turns a server-sent error proposal into UI. When its confirmation is marked to show, an alert
 * dialog asks the user first; otherwise the proposal's directive runs at once. Running a directive
 * resolves a static screen reference through FlowState and starts that screen's activity, passing
 * the directive parameters along. Declining the dialog inside LoadSumUpPaymentsActivity reports a
 * failed result back through that activity.
 */
package com.fenvevo.merchant.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Confirmation;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.ui.Activities.DashboardActivity;

public class ProposalErrorHelper {

    /**
     * The dialog is created and shown directly here, so this must be called where dialogs can be
     * shown. Its title, message and button labels all come from the confirmation.
     */
    public static void handleProposal(final Activity activity,
                                      final com.fenvevo.merchant.serverdriven.model.Error.Proposal proposal) {

        Confirmation confirmation = proposal.getConfirmation();
        if (confirmation.isShow()) {
            new AlertDialog.Builder(activity)
                    .setMessage(confirmation.getNotification().getMessage())
                    .setTitle(confirmation.getNotification().getTitle())
                    .setPositiveButton(confirmation.getOkText(), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The positive button runs the same directive path as the
                            // no-confirmation branch, so both routes open the same screen.
                            executeDirective(activity, proposal.getDirective());
                        }
                    })
                    .setNegativeButton(confirmation.getCancelText(), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Cancelling only reports back when the host is the payments entry
                            // activity; on any other activity the dialog simply closes with no
                            // further action.
                            if (activity instanceof LoadSumUpPaymentsActivity) {
                                LoadSumUpPaymentsActivity.sendAffiliateResponse(activity,
                                        LoadSumUpPaymentsActivity.RESULT_CODE_FAILED,
                                        "User aborted prompt", false);
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            executeDirective(activity, proposal.getDirective());
        }
    }

    /**
     * Accepts only OPEN_STATIC_SCREEN directives that resolve to an activity screen. Any other
     * action, or a fragment screen, throws IllegalArgumentException.
     */
    private static void executeDirective(Activity activity, Directive directive) {

        if (directive.getAction() != Directive.Action.OPEN_STATIC_SCREEN) {
            throw new IllegalArgumentException("Unsupported directive " + directive.getAction());
        }
        StaticScreenEntry screenEntry = FlowState.getStaticScreenForRef(directive.getScreenRef());
        if (screenEntry.isFragment()) {
            throw new IllegalArgumentException("Unsupported screen type " + screenEntry);
        }
        // The dashboard is opened through its own openForResult helper rather than a plain intent,
        // and the directive parameters are handed to that helper.
        if (screenEntry.getActivityClass() == DashboardActivity.class) {
            DashboardActivity.openForResult(activity, directive.getParamsAsBundle());
            return;
        }
        // Every other activity screen gets a plain intent carrying the directive parameters as
        // extras.
        Intent intent = new Intent(activity, screenEntry.getActivityClass());
        intent.putExtras(directive.getParamsAsBundle());
        activity.startActivity(intent);
    }

}

/*
 * Handles the open terminal state, dispatching requests that are queued or that arrive while open.
 * On entry it resolves a pending cancel as cancelled-by-ECR, stops the timeout, drops a pending
 * activate, and then sends at most one queued request, checked in a fixed priority order. Some
 * requests go straight to the terminal and move to their Wait state. Others are stored as pending
 * markers while the terminal is deactivated through DeactivatingInOpen. Reader, card, dialog and
 * value-added requests are first checked against the enabled guides, and fail with a
 * disabled-feature error if the needed guide is off.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

public class Open extends DefaultState {

  static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.Open";

  public Open(AbstractContext context) {
    super(context);
  }

  @Override
  public void enterState() throws Exception {
    // Base entry logic runs first; everything below reads and clears pending markers that are held
    // on the shared context.
    super.enterState();

    // A cancel requested earlier ends the queued work. The pending event is dropped and the caller
    // receives a cancelled-by-ECR error before any queued request could be sent.
    if (getContext().conditionHasPendingCancel()) {
      getContext().actionClearPendingCancel();
      getContext().actionClearPendingEvent();
      getContext().actionErrorCancelledByEcr();
    }

    // The timeout is stopped on every entry, whether or not a request is dispatched below.
    getContext().actionCancelTimeout();

    // The terminal is already open, so a pending activate needs no request. Clearing the event and
    // cancel markers completes it.
    if (getContext().conditionHasPendingActivate()) {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
    }

    if (getContext().conditionHasPendingCancel()) {
      getContext().actionClearPendingCancel();
      getContext().actionClearPendingEvent();
      getContext().actionErrorCancelledByEcr();
    }

    // From here the first matching pending request wins and the method returns. So at most one
    // request is sent per entry: commit first, then counter, init, receipt and transaction.
    // Deactivate, reader, card, loyalty and checkout requests follow, then dialog mode, dialog
    // content and finally the deactivation-based requests. If nothing matches, the state stays
    // Open with no further action.
    if (getContext().conditionHasPendingCommit()) {
      getContext().actionCommit();
      getContext().setState(new WaitCommit(getContext()));
      return;
    }

    if (getContext().conditionHasPendingCounterRequest()) {
      getContext().actionCounterRequest();
      getContext().setState(new WaitCounterRequest(getContext()));
      return;
    }

    if (getContext().conditionHasPendingInitTransaction()) {
      getContext().actionInitTransaction();
      getContext().setState(new WaitInitTransaction(getContext()));
      return;
    }

    if (getContext().conditionHasPendingReceiptRequest()) {
      getContext().actionReceiptRequest();
      getContext().setState(new WaitReceiptRequestOpen(getContext()));
      return;
    }

    if (getContext().conditionHasPendingTransaction()) {
      getContext().actionTransaction();
      getContext().setState(new WaitTransaction(getContext()));
      return;
    }

    // Unlike the direct sends above, a pending deactivate clears both pending markers before
    // deactivating.
    if (getContext().conditionHasPendingDeactivate()) {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionDeactivate();
      getContext().setState(new DeactivatingInOpen(getContext()));

      return;
    }

    if (getContext().conditionHasPendingCloseReader()) {
      getContext().actionCloseReader();
      getContext().setState(new WaitCloseReader(getContext()));
      return;
    }

    if (getContext().conditionHasPendingOpenReader()) {
      getContext().actionOpenReader();
      getContext().setState(new WaitOpenReader(getContext()));
      return;
    }

    if (getContext().conditionHasPendingEjectCard()) {
      getContext().actionEjectCard();
      getContext().setState(new WaitEjectCard(getContext()));
      return;
    }

    if (getContext().conditionHasPendingBalanceInquiry()) {
      getContext().actionBalanceInquiry();
      getContext().setState(new WaitBalanceInquiry(getContext()));
      return;
    }

    if (getContext().conditionHasPendingLoyaltyData()) {
      getContext().actionLoyaltyData();
      getContext().setState(new WaitLoyaltyData(getContext()));
      return;
    }

    if (getContext().conditionHasPendingStartCheckout()) {
      getContext().actionStartCheckout();
      getContext().setState(new WaitStartCheckout(getContext()));
      return;
    }

    if (getContext().conditionHasPendingFinishCheckout()) {
      getContext().actionFinishCheckout();
      getContext().setState(new WaitFinishCheckout(getContext()));
      return;
    }

    if (getContext().conditionHasPendingProvideLoyaltyBasket()) {
      getContext().actionProvideLoyaltyBasket();
      getContext().setState(new WaitProvideLoyaltyBasket(getContext()));
      return;
    }

    if (getContext().conditionHasPendingProvideVasResult()) {
      getContext().actionProvideVasResult();
      getContext().setState(new WaitProvideVasResult(getContext()));
      return;
    }

    // Opening dialog mode is itself the queued request, so its markers are cleared before it is
    // sent.
    if (getContext().conditionHasPendingOpenDialogMode()) {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionOpenDialogMode();
      getContext().setState(new WaitOpenDialogMode(getContext()));
      return;
    }

    // These dialog-content requests keep their pending marker while dialog mode is opened first,
    // so the marker is still set when WaitOpenDialogMode takes over.
    if (getContext().conditionHasPendingShowSignatureCapture() ||
        getContext().conditionHasPendingShowDialog() ||
        getContext().conditionHasPendingSendCardCommand() ||
        getContext().conditionHasPendingPrintOnTerminal()) {
      getContext().actionOpenDialogMode();
      getContext().setState(new WaitOpenDialogMode(getContext()));
      return;
    }

    // Each remaining request is one that is set as pending and then needs a deactivation first.
    // Its marker stays set while the terminal deactivates, so entering Open again with it set
    // repeats this branch.
    if (getContext().conditionHasPendingApplicationInformation() ||
        getContext().conditionHasPendingBalance() ||
        getContext().conditionHasPendingChangeSettings() ||
        getContext().conditionHasPendingDccRates() ||
        getContext().conditionHasPendingHardwareInformation() ||
        getContext().conditionHasPendingLogin() ||
        getContext().conditionHasPendingLogout() ||
        getContext().conditionHasPendingReboot() ||
        getContext().conditionHasPendingReconciliation() ||
        getContext().conditionHasPendingReconfig() ||
        getContext().conditionHasPendingSoftwareUpdate() ||
        getContext().conditionHasPendingSystemInformation() ||
        getContext().conditionHasPendingOpenMaintenanceWindow() ||
        getContext().conditionHasPendingCloseMaintenanceWindow() ||
        getContext().conditionHasPendingActivateServiceMenu() ||
        getContext().conditionHasPendingOpenDialogMode() ||
        getContext().conditionHasPendingCloseDialogMode() ||
        getContext().conditionHasPendingShowSignatureCapture() ||
        getContext().conditionHasPendingShowDialog() ||
        getContext().conditionHasPendingSendCardCommand() ||
        getContext().conditionHasPendingPrintOnTerminal()) {
      getContext().actionDeactivate();
      getContext().setState(new DeactivatingInOpen(getContext()));
      return;
    }
  }

  @Override
  public void activate() throws Exception {
    // Activate while open is forwarded and handled by ActivatingInOpen.
    getContext().actionActivate();
    getContext().setState(new ActivatingInOpen(getContext()));
  }

  @Override
  public void applicationInformation() throws Exception {
    // Like every handler that deactivates first, it stores the request as a pending marker before
    // deactivating. That way the request outlives the move to DeactivatingInOpen, and enterState's
    // final branch still finds it if Open is entered again.
    getContext().actionSetPendingApplicationInformation();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void balance() throws Exception {
    getContext().actionSetPendingBalance();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void cancel() throws Exception {
    // The cancel is forwarded without a state change. The marker it sets is reported as
    // cancelled-by-ECR the next time Open is entered.
    getContext().actionSetPendingCancel();
    getContext().actionCancel();
  }

  @Override
  public void changeSettings() throws Exception {
    getContext().actionSetPendingChangeSettings();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void counterRequest() throws Exception {
    // Counter requests go straight to the terminal without deactivation, as do init, receipt and
    // transaction requests below.
    getContext().actionCounterRequest();
    getContext().setState(new WaitCounterRequest(getContext()));
  }

  @Override
  public void deactivate() throws Exception {
    // An explicit deactivate sets no pending marker, so no request waits for it to finish.
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void dccRates() throws Exception {
    getContext().actionSetPendingDccRates();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void hardwareInformation() throws Exception {
    getContext().actionSetPendingHardwareInformation();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void initTransaction() throws Exception {
    getContext().actionInitTransaction();
    getContext().setState(new WaitInitTransaction(getContext()));
  }

  @Override
  public void login() throws Exception {
    getContext().actionSetPendingLogin();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void logout() throws Exception {
    getContext().actionSetPendingLogout();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void reboot() throws Exception {
    getContext().actionSetPendingReboot();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void reconciliation() throws Exception {
    getContext().actionSetPendingReconciliation();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void receiptRequest() throws Exception {
    getContext().actionReceiptRequest();
    getContext().setState(new WaitReceiptRequestOpen(getContext()));
  }

  @Override
  public void reconfig() throws Exception {
    getContext().actionSetPendingReconfig();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void softwareUpdate() throws Exception {
    getContext().actionSetPendingSoftwareUpdate();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void systemInformation() throws Exception {
    getContext().actionSetPendingSystemInformation();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void transaction() throws Exception {
    getContext().actionTransaction();
    getContext().setState(new WaitTransaction(getContext()));
  }

  @Override
  public void closeReader() throws Exception {
    // Reader control needs the unattended guide. Without it, the caller gets a disabled-feature
    // error and the state stays Open.
    if (!getContext().conditionHasGuideUnattended()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionCloseReader();
    getContext().setState(new WaitCloseReader(getContext()));
  }

  @Override
  public void openReader() throws Exception {
    if (!getContext().conditionHasGuideUnattended()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionOpenReader();
    getContext().setState(new WaitOpenReader(getContext()));
  }

  @Override
  public void ejectCard() throws Exception {
    // Ejecting a card is allowed when either the unattended or the advanced-retail guide is
    // enabled; only when both are off is it refused.
    if (!getContext().conditionHasGuideUnattended() && !getContext().conditionHasGuideAdvancedRetail()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionEjectCard();
    getContext().setState(new WaitEjectCard(getContext()));
  }

  @Override
  public void openMaintenanceWindow() throws Exception {
    getContext().actionSetPendingOpenMaintenanceWindow();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void closeMaintenanceWindow() throws Exception {
    getContext().actionSetPendingCloseMaintenanceWindow();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void activateServiceMenu() throws Exception {
    getContext().actionSetPendingActivateServiceMenu();
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInOpen(getContext()));
  }

  @Override
  public void balanceInquiry() throws Exception {
    // Balance inquiry needs the advanced-retail or the banking guide. For example, with only
    // banking enabled, the first operand is true and the second false, so the inquiry is sent.
    if (!getContext().conditionHasGuideAdvancedRetail() && !getContext().conditionHasGuideBanking()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionBalanceInquiry();
    getContext().setState(new WaitBalanceInquiry(getContext()));
  }

  @Override
  public void openDialogMode() throws Exception {
    // Opening dialog mode directly sets no pending marker, unlike the dialog-content requests
    // below, which queue themselves first.
    if (!getContext().conditionHasGuideDialog()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionOpenDialogMode();
    getContext().setState(new WaitOpenDialogMode(getContext()));
  }

  @Override
  public void showSignatureCapture() throws Exception {
    if (!getContext().conditionHasGuideDialog()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    // The marker is set before dialog mode is opened, so the signature capture stays queued until
    // dialog mode is open. showDialog, sendCardCommand and printOnTerminal follow the same order.
    getContext().actionSetPendingShowSignatureCapture();
    getContext().actionOpenDialogMode();
    getContext().setState(new WaitOpenDialogMode(getContext()));
  }

  @Override
  public void showDialog() throws Exception {
    if (!getContext().conditionHasGuideDialog()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionSetPendingShowDialog();
    getContext().actionOpenDialogMode();
    getContext().setState(new WaitOpenDialogMode(getContext()));
  }

  @Override
  public void sendCardCommand() throws Exception {
    if (!getContext().conditionHasGuideDialog()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionSetPendingSendCardCommand();
    getContext().actionOpenDialogMode();
    getContext().setState(new WaitOpenDialogMode(getContext()));
  }

  @Override
  public void printOnTerminal() throws Exception {
    if (!getContext().conditionHasGuideDialog()) {
      getContext().actionErrorDisabledFeature();
      return;
    }
    getContext().actionSetPendingPrintOnTerminal();
    getContext().actionOpenDialogMode();
    getContext().setState(new WaitOpenDialogMode(getContext()));
  }

  @Override
  public void loyaltyData() throws Exception {
    // Loyalty data, both checkout steps, the loyalty basket and the VAS result are gated on the
    // value-added-services guide. Each is sent directly when the guide is enabled.
    if (!getContext().conditionHasGuideValueAddedServices()) {
      getContext().actionErrorDisabledFeature();
      return;
    }

    getContext().actionLoyaltyData();
    getContext().setState(new WaitLoyaltyData(getContext()));
  }

  @Override
  public void startCheckout() throws Exception {
    if (!getContext().conditionHasGuideValueAddedServices()) {
      getContext().actionErrorDisabledFeature();
      return;
    }

    getContext().actionStartCheckout();
    getContext().setState(new WaitStartCheckout(getContext()));
  }

  @Override
  public void finishCheckout() throws Exception {
    // Finishing a checkout is checked against the guide on its own. It does not check that
    // startCheckout ran first.
    if (!getContext().conditionHasGuideValueAddedServices()) {
      getContext().actionErrorDisabledFeature();
      return;
    }

    getContext().actionFinishCheckout();
    getContext().setState(new WaitFinishCheckout(getContext()));
  }

  @Override
  public void provideLoyaltyBasket() throws Exception {
    if (!getContext().conditionHasGuideValueAddedServices()) {
      getContext().actionErrorDisabledFeature();
      return;
    }

    getContext().actionProvideLoyaltyBasket();
    getContext().setState(new WaitProvideLoyaltyBasket(getContext()));
  }

  @Override
  public void provideVasResult() throws Exception {
    // The last value-added request follows the same gate. A refusal leaves the state Open, with no
    // pending marker set.
    if (!getContext().conditionHasGuideValueAddedServices()) {
      getContext().actionErrorDisabledFeature();
      return;
    }

    getContext().actionProvideVasResult();
    getContext().setState(new WaitProvideVasResult(getContext()));
  }
}

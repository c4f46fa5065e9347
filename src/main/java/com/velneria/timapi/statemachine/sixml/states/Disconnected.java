package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * State with no connection to the terminal; every service request is queued as pending and a
 * connect is started, so the request is executed once the connection exists.
 */
public class Disconnected extends DefaultState {

	final static String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.Disconnected";

	public Disconnected(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		// Timer stop and clearing run after the base entry work, so requests queued before the
		// disconnect are dropped and are not replayed on the next connect.
		super.enterState();

		// Stop cancel timer and drop pending requests

		getContext().actionCancelTimeout();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * Each service below marks itself pending before connecting, so the pending flag is already
	 * set when Connecting is entered.
	 */
	@Override
	public void activate() throws Exception {
		// Activate is an asynchronous confirmed service
		getContext().actionSetPendingActivate();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void applicationInformation() throws Exception {
		// ApplicationInformation is an asynchronous confirmed service
		getContext().actionSetPendingApplicationInformation();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void balance() throws Exception {
		// Balance is an asynchronous confirmed service
		getContext().actionSetPendingBalance();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void changeSettings() throws Exception {
		// ChangeSettings is an asynchronous confirmed service
		getContext().actionSetPendingChangeSettings();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void commit() throws Exception {
		// Commit is an asynchronous confirmed service
		getContext().actionSetPendingCommit();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void connect() throws Exception {
		// A plain connect queues no request, so once connected nothing follows automatically.
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void counterRequest() throws Exception {
		// CounterRequest is an asynchronous confirmed service
		getContext().actionSetPendingCounterRequest();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void deactivate() throws Exception {
		// Deactivate is an asynchronous confirmed service
		getContext().actionSetPendingDeactivate();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	/**
	 * A second disconnect is reported as a wrong-state error, not ignored, unlike the connection
	 * events below.
	 */
	@Override
	public void disconnect() throws Exception {
		// Already disconnected
		getContext().actionErrorWrongState();
	}

	@Override
	public void dccRates() throws Exception {
		// DccRates is an asynchronous confirmed service
		getContext().actionSetPendingDccRates();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void hardwareInformation() throws Exception {
		// Asynchronous confirmed service
		getContext().actionSetPendingHardwareInformation();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void initTransaction() throws Exception {
		// InitTransaction is an asynchronous confirmed service
		getContext().actionSetPendingInitTransaction();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void login() throws Exception {
		// Login is an asynchronous confirmed service
		getContext().actionSetPendingLogin();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void logout() throws Exception {
		// Logout is an asynchronous confirmed service
		getContext().actionSetPendingLogout();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void reboot() throws Exception {
		// Reboot is an asynchronous confirmed service
		getContext().actionSetPendingReboot();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void reconciliation() throws Exception {
		// Reconciliation is an asynchronous confirmed service
		getContext().actionSetPendingReconciliation();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void receiptRequest() throws Exception {
		// ReceiptRequest is an asynchronous confirmed service
		getContext().actionSetPendingReceiptRequest();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void reconfig() throws Exception {
		// Reconfig is an asynchronous confirmed service
		getContext().actionSetPendingReconfig();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void softwareUpdate() throws Exception {
		// SoftwareUpdate is an asynchronous confirmed service
		getContext().actionSetPendingSoftwareUpdate();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void systemInformation() throws Exception {
		// SystemInformation is an asynchronous confirmed service
		getContext().actionSetPendingSystemInformation();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void transaction() throws Exception {
		// Transaction is an asynchronous confirmed service
		getContext().actionSetPendingTransaction();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void connected() throws Exception {
		// A connected event while in this state moves straight to LoggedOut, without passing
		// through Connecting.
		getContext().setState(new LoggedOut(getContext()));
	}

	@Override
	public void connectFailed() throws Exception {
		// If AutoConnect is enabled, we try a first iteration to reconnect
		// before giving up. If AutoConnect is not enabled, or after a
		// previous iteration, we silently give up upon a failed connect.
		if (getContext().conditionIsEnabledAutoConnect()
				&& !getContext().conditionRunAwayProtection()) {
			getContext().actionRunAwayProtection();
			getContext().actionConnect();
			getContext().setState(new Connecting(getContext()));
		}
	}

	/**
	 * Keep-alive events are ignored because there is no connection for them to refer to.
	 */
	@Override
	public void keepAliveTimeout() throws Exception {
		// Ignore
	}

	@Override
	public void keepAliveTimer() throws Exception {
		// Ignore
	}

	@Override
	public void disconnected() throws Exception {
		// Ignore
	}
	
	// Nothing to cancel while disconnected
	@Override
	public void cancel() throws Exception {
	}

	@Override
	public void notificationKeepAlive() throws Exception {
		// No-op
	}

	@Override
	public void closeReader() throws Exception {
		// Guide checks come before the pending flag and the connect, so a refused request neither
		// queues anything nor opens a connection.
		if (!getContext().conditionHasGuideUnattended()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingCloseReader();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void openReader() throws Exception {
		if (!getContext().conditionHasGuideUnattended()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingOpenReader();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void ejectCard() throws Exception {
		// Card ejection needs either the unattended or the advanced retail guide; only when both
		// are missing is it refused.
		if (!getContext().conditionHasGuideUnattended()
				&& !getContext().conditionHasGuideAdvancedRetail()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingEjectCard();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void openMaintenanceWindow() throws Exception {
		// Here the maintenance and service menu requests need the unattended guide, while
		// DialogMode accepts the same requests without this check.
		if (!getContext().conditionHasGuideUnattended()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingOpenMaintenanceWindow();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void closeMaintenanceWindow() throws Exception {
		if (!getContext().conditionHasGuideUnattended()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingCloseMaintenanceWindow();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void activateServiceMenu() throws Exception {
		if (!getContext().conditionHasGuideUnattended()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingActivateServiceMenu();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void balanceInquiry() throws Exception {
		// Balance inquiry needs either the advanced retail or the banking guide.
		if (!getContext().conditionHasGuideAdvancedRetail()
				&& !getContext().conditionHasGuideBanking()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingBalanceInquiry();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void openDialogMode() throws Exception {
		// Dialog requests need the dialog guide; when it is present the request is queued and sent
		// after connecting and opening dialog mode.
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingOpenDialogMode();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void closeDialogMode() throws Exception {
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingCloseDialogMode();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void showSignatureCapture() throws Exception {
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingShowSignatureCapture();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void showDialog() throws Exception {
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingShowDialog();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void sendCardCommand() throws Exception {
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingSendCardCommand();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void printOnTerminal() throws Exception {
		if (!getContext().conditionHasGuideDialog()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// This is an asynchronous confirmed service
		getContext().actionSetPendingPrintOnTerminal();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void loyaltyData() throws Exception {
		// Value-added service requests need that guide; the check runs before the request is
		// queued and the connect is started.
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// The feature is enabled
		getContext().actionSetPendingLoyaltyData();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void startCheckout() throws Exception {
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// The feature is enabled
		getContext().actionSetPendingStartCheckout();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void finishCheckout() throws Exception {
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// The feature is enabled
		getContext().actionSetPendingFinishCheckout();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void provideLoyaltyBasket() throws Exception {
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// The feature is enabled
		getContext().actionSetPendingProvideLoyaltyBasket();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}

	@Override
	public void provideVasResult() throws Exception {
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

		// The feature is enabled
		getContext().actionSetPendingProvideVasResult();
		getContext().actionConnect();
		getContext().setState(new Connecting(getContext()));
	}
}

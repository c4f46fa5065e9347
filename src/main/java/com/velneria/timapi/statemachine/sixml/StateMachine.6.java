package com.velneria.timapi.statemachine.sixml;
import com.velneria.timapi.TerminalStatus;
import com.velneria.timapi.TimException;
import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.CardReaderStatus;
import com.velneria.timapi.protocol.constants.sixml.ConnectionStatus;
import com.velneria.timapi.protocol.constants.sixml.ManagementStatus;
import com.velneria.timapi.protocol.constants.sixml.SleepModeStatus;
import com.velneria.timapi.protocol.constants.sixml.TransactionStatus;
import com.velneria.timapi.protocol.sixml.DisplayLine;
import com.velneria.timapi.protocol.sixml.Notification_LicenseChanged;
import com.velneria.timapi.protocol.sixml.Notification_TerminalStatus;
import com.velneria.timapi.statemachine.sixml.states.ErrorState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Context behind the SIXml state machine states. It holds one pending request slot, a separate
 * cancel flag, the last received message and at most one armed timeout task; states call its
 * actions and conditions.
 */
public class StateMachine extends AbstractContext {
	public final static String CLASS_NAME = StateMachine.class.getCanonicalName();

	/**
	 * Single slot, so each actionSetPending* call overwrites the previous request type;
	 * actionClearPendingEvent resets it to null.
	 */
	private RequestType pendingRequest = null;
	/**
	 * Kept apart from pendingRequest so that flagging a cancel does not discard the request being
	 * cancelled.
	 */
	private boolean hasPendingCancel = false;
	/**
	 * Input for the actionProcessNotification* methods, which parse it as the notification type
	 * their name gives.
	 */
	private XmlNode lastReceivedMessage = null;
	private Long runAwayTime = null;
	private TimerTask taskTimeout = null;
	/**
	 * True only while the latest status notification showed BUSY to IDLE during a pending request;
	 * every later notification recomputes it.
	 */
	private boolean trxStateChangedBusyToIdle = false;

	private final BackendSixml backend;

	private class TaskTimeout extends TimerTask {
		/**
		 * Runs on the shared timer thread, not on the caller's thread.
		 */
		@Override
		public void run() {
			// Cleared before dispatching, so an action run by eventTimeout can arm a new timeout
			// without cancelling this one.
			cancelTaskTimeout();
			try {
				// Locks the same monitor as other event dispatch, so a timeout cannot interleave
				// with a state transition in progress.
				synchronized (StateMachine.this) {
					eventTimeout();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskTimer", e);
				// The exception cannot reach a caller on the timer thread, so the machine is
				// forced into ErrorState instead of staying in a state whose timeout already
				// fired.
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	/**
	 * Builds a TerminalStatus from lastReceivedMessage, stores it in the backend and then notifies
	 * listeners. A missing receipt-information or software-update flag counts as false.
	 */
	@Override
	public void actionProcessNotificationStatusChanged() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessNotificationStatusChanged");

		Notification_TerminalStatus sixmlStatus = new Notification_TerminalStatus(lastReceivedMessage);

		// display content
		List<String> lines = new ArrayList<>();
		{
			// Line numbers are 1-based and may arrive out of order or with gaps. For example,
			// lines 1 and 3 give ["first", "", "third"]. A repeated number keeps the last value.
			for (DisplayLine line : sixmlStatus.getDisplayContent().getDisplayLine()) {
				int lineNum = line.getLineNum().intValue();
				// Pads with empty lines so that set() below has an index to replace.
				while (lines.size() < lineNum) {
					lines.add("");
				}
				lines.set(lineNum - 1, line.getValue());
			}
		}

		// Read before setTerminalStatus replaces it. On the first notification it is null, so the
		// BUSY to IDLE check below fails.
		TerminalStatus oldStatus = this.backend.getTerminalStatus();
		TerminalStatus newStatus = new TerminalStatus(lines, //
				ConnectionStatus.convert(sixmlStatus.getConnectionStatus()), //
				ManagementStatus.convert(sixmlStatus.getManagementStatus()), //
				CardReaderStatus.convert(sixmlStatus.getCardReaderStatus()), //
				TransactionStatus.convert(sixmlStatus.getTransactionStatus()), //
				SleepModeStatus.convertIfValid(sixmlStatus.getSleepModeStatus()), //
				sixmlStatus.getReceiptInformation() != null ? sixmlStatus.getReceiptInformation().booleanValue() : false, //
				ConvertSIXml2TimApi.convertCardDataOrNull(sixmlStatus.getCardData()), //
				sixmlStatus.getSwUpdateAvailable() != null ? sixmlStatus.getSwUpdateAvailable().booleanValue() : false, //
				ConvertSIXml2TimApi.convertAmountOrNull(sixmlStatus.getFinalAmount()));

		// Get the terminalId from the notification
		if (this.backend.getTerminalId() == null && sixmlStatus.getTerminalId() != null) {
			// Adopted only when no terminal id is known yet; later notifications never replace it.
			this.backend.setTerminalId(sixmlStatus.getTerminalId());
		}

		// remember whether the transaction status went from BUSY to IDLE while a request is pending
		if (this.pendingRequest != null && !this.backend.hasPendingMessage() //
				&& oldStatus != null && oldStatus.getTransactionStatus() == com.velneria.timapi.constants.TransactionStatus.BUSY //
				&& newStatus.getTransactionStatus() == com.velneria.timapi.constants.TransactionStatus.IDLE) {
			this.trxStateChangedBusyToIdle = true;
		} else {
			// Any other notification clears the flag, so a BUSY to IDLE change seen earlier is not
			// carried over.
			this.trxStateChangedBusyToIdle = false;
		}

		// Stored before notifying, so listeners that query the backend see the new status.
		backend.setTerminalStatus(newStatus);
		backend.notifyTerminalStatusChanged();

		logger.exiting(CLASS_NAME, "actionProcessNotificationStatusChanged");
	}

	@Override
	public void actionProcessNotificationLicenseChanged() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessNotificationLicenseChanged");

		Notification_LicenseChanged n = new Notification_LicenseChanged(lastReceivedMessage);
		int license = n.getLicense().intValue();
		backend.setLicense(license);

		logger.exiting(CLASS_NAME, "actionProcessNotificationLicenseChanged");
	}

	@Override
	public void actionNotifyLoginCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionNotifyLoginCompleted");

		// Reports completion with a null argument, here and in the two Simulate actions below.
		backend.notifyLoginCompleted(null);

		logger.exiting(CLASS_NAME, "actionNotifyLoginCompleted");
	}

	@Override
	public void actionSimulateLogoutCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionSimulateLogoutCompleted");

		backend.notifyLogoutCompleted(null);

		logger.exiting(CLASS_NAME, "actionSimulateLogoutCompleted");
	}

	@Override
	public void actionSimulateCommitCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionSimulateCommitCompleted");

		backend.notifyCommitCompleted(null, null);

		logger.exiting(CLASS_NAME, "actionSimulateCommitCompleted");
	}

	@Override
	public void actionClearPendingEvent() throws Exception {
		logger.entering(CLASS_NAME, "actionClearPendingEvent");

		pendingRequest = null;

		logger.exiting(CLASS_NAME, "actionClearPendingEvent");
	}

	@Override
	public void actionClearPendingCancel() throws Exception {
		logger.entering(CLASS_NAME, "actionClearPendingCancel");

		hasPendingCancel = false;

		logger.exiting(CLASS_NAME, "actionClearPendingCancel");
	}

	@Override
	public void actionSetPendingActivate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingActivate");

		pendingRequest = RequestType.ACTIVATE;

		logger.exiting(CLASS_NAME, "actionSetPendingActivate");
	}

	@Override
	public void actionSetPendingApplicationInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingApplicationInformation");

		pendingRequest = RequestType.APPLICATION_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingApplicationInformation");
	}

	@Override
	public void actionSetPendingBalance() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingBalance");

		pendingRequest = RequestType.BALANCE;

		logger.exiting(CLASS_NAME, "actionSetPendingBalance");
	}

	@Override
	public void actionSetPendingChangeSettings() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingChangeSettings");

		pendingRequest = RequestType.CHANGE_SETTINGS;

		logger.exiting(CLASS_NAME, "actionSetPendingChangeSettings");
	}

	@Override
	public void actionSetPendingCounterRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCounterRequest");

		pendingRequest = RequestType.COUNTER_REQUEST;

		logger.exiting(CLASS_NAME, "actionSetPendingCounterRequest");
	}

	@Override
	public void actionSetPendingCommit() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCommit");

		pendingRequest = RequestType.COMMIT;

		logger.exiting(CLASS_NAME, "actionSetPendingCommit");
	}

	@Override
	public void actionSetPendingDccRates() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingDccRates");

		pendingRequest = RequestType.DCC_RATES;

		logger.exiting(CLASS_NAME, "actionSetPendingDccRates");
	}

	@Override
	public void actionSetPendingDeactivate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingDeactivate");

		pendingRequest = RequestType.DEACTIVATE;

		logger.exiting(CLASS_NAME, "actionSetPendingDeactivate");
	}

	@Override
	public void actionSetPendingHardwareInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingHardwareInformation");

		pendingRequest = RequestType.HARDWARE_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingHardwareInformation");
	}

	@Override
	public void actionSetPendingInitTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingInitTransaction");

		pendingRequest = RequestType.INIT_TRANSACTION;

		logger.exiting(CLASS_NAME, "actionSetPendingInitTransaction");
	}

	@Override
	public void actionSetPendingLogin() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLogin");

		pendingRequest = RequestType.LOGIN;

		logger.exiting(CLASS_NAME, "actionSetPendingLogin");
	}

	@Override
	public void actionSetPendingLogout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLogout");

		pendingRequest = RequestType.LOGOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingLogout");
	}

	@Override
	public void actionSetPendingReboot() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReboot");

		pendingRequest = RequestType.REBOOT;

		logger.exiting(CLASS_NAME, "actionSetPendingReboot");
	}

	@Override
	public void actionSetPendingReconfig() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReconfig");

		pendingRequest = RequestType.RECONFIG;

		logger.exiting(CLASS_NAME, "actionSetPendingReconfig");
	}

	@Override
	public void actionSetPendingReceiptRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReceiptRequest");

		pendingRequest = RequestType.RECEIPT_REQUEST;

		logger.exiting(CLASS_NAME, "actionSetPendingReceiptRequest");
	}

	@Override
	public void actionSetPendingReconciliation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReconciliation");

		pendingRequest = RequestType.RECONCILIATION;

		logger.exiting(CLASS_NAME, "actionSetPendingReconciliation");
	}

	@Override
	public void actionSetPendingSoftwareUpdate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingSoftwareUpdate");

		pendingRequest = RequestType.SOFTWARE_UPDATE;

		logger.exiting(CLASS_NAME, "actionSetPendingSoftwareUpdate");
	}

	@Override
	public void actionSetPendingSystemInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingSystemInformation");

		pendingRequest = RequestType.SYSTEM_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingSystemInformation");
	}

	@Override
	public void actionSetPendingTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingTransaction");

		pendingRequest = RequestType.TRANSACTION;

		logger.exiting(CLASS_NAME, "actionSetPendingTransaction");
	}
	
	@Override
	public void actionSetPendingLoyaltyData() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLoyaltyData");

		pendingRequest = RequestType.LOYALTY_DATA;

		logger.exiting(CLASS_NAME, "actionSetPendingLoyaltyData");
	}
	
	@Override
	public void actionSetPendingStartCheckout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingStartCheckout");

		pendingRequest = RequestType.START_CHECKOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingStartCheckout");
	}

	@Override
	public void actionSetPendingFinishCheckout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingFinishCheckout");

		pendingRequest = RequestType.FINISH_CHECKOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingFinishCheckout");
	}

	@Override
	public void actionSetPendingProvideLoyaltyBasket() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingProvideLoyaltyBasket");

		pendingRequest = RequestType.PROVIDE_LOYALTY_BASKET;

		logger.exiting(CLASS_NAME, "actionSetPendingProvideLoyaltyBasket");
	}

	@Override
	public void actionSetPendingProvideVasResult() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingProvideVasResult");

		pendingRequest = RequestType.PROVIDE_VAS_RESULT;

		logger.exiting(CLASS_NAME, "actionSetPendingProvideVasResult");
	}

	@Override
	public void actionSetPendingCancel() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCancel");

		hasPendingCancel = true;

		logger.exiting(CLASS_NAME, "actionSetPendingCancel");
	}

	@Override
	public void actionErrorConnectionLost() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorConnectionLost");

		// The error actions that call failRunningRequest complete the running request with a
		// result code and return normally.
		backend.failRunningRequest(new TimException(ResultCode.API_CONNECTION_LOST_TERMINAL));

		logger.exiting(CLASS_NAME, "actionErrorConnectionLost");
	}

	@Override
	public void actionErrorInvalidResponse() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorInvalidResponse");

		backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));

		logger.exiting(CLASS_NAME, "actionErrorInvalidResponse");
	}

	@Override
	public void actionErrorRequestInProgress() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorRequestInProgress");

		// Throws to the caller that raised the event instead of failing the running request; the
		// exiting log is not reached. actionErrorWrongState and actionErrorDisabledFeature behave
		// the same way.
		throw new TimException(ResultCode.REQUEST_PENDING);
	}

	@Override
	public void actionErrorWrongState() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorWrongState");

		throw new TimException(ResultCode.SIXML_WRONG_STATE);
	}

	@Override
	public void actionErrorTimeout() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorTimeout");

		backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));

		logger.exiting(CLASS_NAME, "actionErrorTimeout");
	}

	@Override
	public void actionErrorDisabledFeature() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorDisabledFeature");

		throw new TimException(ResultCode.API_DISABLED_FEATURE);
	}

	@Override
	public void actionErrorCancelledByEcr() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorCancelledByEcr");

		backend.failRunningRequest(new TimException(ResultCode.API_CANCEL_ECR));

		logger.exiting(CLASS_NAME, "actionErrorCancelledByEcr");
	}

	@Override
	public void actionArmTimeoutTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutTransaction");

		// Cancels any armed task first, so at most one TaskTimeout is scheduled at a time. The
		// delay is in milliseconds.
		actionCancelTimeout();
		this.taskTimeout = new TaskTimeout();
		// we set timer to 120 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 120000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutTransaction");
	}

	@Override
	public void actionArmTimeoutRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutRequest");

		// Same replacement rule as the other arm actions, without the entering and exiting logs of
		// actionCancelTimeout.
		cancelTaskTimeout();
		this.taskTimeout = new TaskTimeout();
		// we set timer to 30 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 30000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutRequest");
	}

	@Override
	public void actionArmTimeoutLongRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutLongRequest");

		actionCancelTimeout();
		this.taskTimeout = new TaskTimeout();
		// we set timer to 180 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 180000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutLongRequest");
	}

	@Override
	public void actionCancelTimeout() throws Exception {
		logger.entering(CLASS_NAME, "actionCancelTimeout");

		cancelTaskTimeout();

		logger.exiting(CLASS_NAME, "actionCancelTimeout");
	}

	@Override
	public void actionRunAwayProtection() throws Exception {
		// Milliseconds since the epoch, taken when this action runs.
		this.runAwayTime = new Date().getTime();
	}

	@Override
	public boolean conditionHasGuideUnattended() {
		// Guide conditions read the terminal's current settings on every call, so a settings
		// change takes effect on the next transition.
		return backend.getTerminal().getSettings().getGuides().contains(Guides.UNATTENDED);
	}

	@Override
	public boolean conditionHasPendingCloseReader() {
		// The pending-request conditions compare by identity. RequestType is an enum, so == is
		// exact, and a null slot matches none of them.
		return pendingRequest == RequestType.CLOSE_READER;
	}

	@Override
	public boolean conditionHasPendingOpenReader() {
		return pendingRequest == RequestType.OPEN_READER;
	}

	@Override
	public boolean conditionHasPendingEjectCard() {
		return pendingRequest == RequestType.EJECT_CARD;
	}

	@Override
	public boolean conditionHasPendingOpenMaintenanceWindow() {
		return pendingRequest == RequestType.OPEN_MAINTENANCE_WINDOW;
	}

	@Override
	public boolean conditionHasPendingCloseMaintenanceWindow() {
		return pendingRequest == RequestType.CLOSE_MAINTENANCE_WINDOW;
	}

	@Override
	public boolean conditionHasPendingActivateServiceMenu() {
		return pendingRequest == RequestType.ACTIVATE_SERVICE_MENU;
	}

	@Override
	public boolean conditionHasGuideAdvancedRetail() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.ADVANCED_RETAIL);
	}

	@Override
	public boolean conditionHasGuideBanking() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.BANKING);
	}

	@Override
	public boolean conditionHasGuideValueAddedServices() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.VALUE_ADDED_SERVICES);
	}

}

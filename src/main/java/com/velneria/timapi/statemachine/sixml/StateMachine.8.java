package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.ShowSignatureCaptureResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.ImageFileFormat;
import com.velneria.timapi.protocol.constants.sixml.Reason;
import com.velneria.timapi.protocol.sixml.Request_CloseDialogMode;
import com.velneria.timapi.protocol.sixml.Request_Commit;
import com.velneria.timapi.protocol.sixml.Request_OpenDialogMode;
import com.velneria.timapi.protocol.sixml.Request_PrintOnTerminal;
import com.velneria.timapi.protocol.sixml.Request_Rollback;
import com.velneria.timapi.protocol.sixml.Request_SendCardCommand;
import com.velneria.timapi.protocol.sixml.Request_ShowDialog;
import com.velneria.timapi.protocol.sixml.Request_ShowSignatureCapture;
import com.velneria.timapi.protocol.sixml.ResourceInformation;
import com.velneria.timapi.protocol.sixml.Response_PrintOnTerminal;
import com.velneria.timapi.protocol.sixml.Response_SendCardCommand;
import com.velneria.timapi.protocol.sixml.Response_ShowDialog;
import com.velneria.timapi.protocol.sixml.Response_ShowSignatureCapture;
import com.velneria.timapi.protocol.sixml.SignatureInformation;
import com.velneria.timapi.statemachine.sixml.states.ErrorState;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;

public class StateMachine extends AbstractContext {

	public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

	/**
	 * This member is only set by the actionSetPending methods and is read by
	 * conditionHasPendingPrintOnTerminal.
	 */
	private RequestType pendingRequest = null; // This member is set to the request currently expected when an
	// operation is invoked

	/*
	 * The following members hold the request while it is processed and are reset to NULL when the request is sent to
	 * the terminal
	 */
	private Request_ShowSignatureCapture requestShowSignatureCapture = null;
	private Request_ShowDialog requestShowDialog = null;
	private Request_SendCardCommand requestSendCardCommand = null;

	private SixmlMessage repeatMessage = null; // holds the request to be repeated by actionRepeatRequest
	private XmlNode lastReceivedMessage = null; // holds the last message received from the terminal

	private TimerTask taskTimeout = null;
	private TimerTask taskKeepAliveDisconnect = null;
	private TimerTask taskKeepAliveCheck = null;

	private final BackendSixml backend;

	private class TaskTimeout extends TimerTask {
		@Override
		public void run() {
			// The task drops its own reference first, so the timeout handler can arm a fresh
			// timeout without this finished task being cancelled again.
			cancelTaskTimeout();
			try {
				// Timer events are raised while holding the state machine's monitor, so they are
				// serialized with other code that synchronizes on this instance.
				synchronized (StateMachine.this) {
					eventTimeout();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskTimer", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	private class TaskKeepAliveDisconnect extends TimerTask {
		@Override
		public void run() {
			// This task fires once. Clearing the reference first lets the handler arm a new
			// disconnect timer.
			cancelTaskKeepAliveDisconnect();
			try {
				synchronized (StateMachine.this) {
					eventKeepAliveTimeout();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskKeepAliveDisconnect", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	private class TaskKeepAliveCheck extends TimerTask {
		@Override
		public void run() {
			// The check re-arms itself before raising the event, so while keep-alive is enabled it
			// recurs every 10 seconds even if the event handler throws.
			armKeepAliveTimer();
			try {
				synchronized (StateMachine.this) {
					eventKeepAliveTimer();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskKeepAliveCheck", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	@Override
	public boolean conditionHasPendingPrintOnTerminal() {
		return pendingRequest == RequestType.PRINT_ON_TERMINAL;
	}

	// operations
	@Override
	public void actionOpenDialogMode() throws Exception {
		final String METHOD_NAME = "actionOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_OpenDialogMode request = new Request_OpenDialogMode();
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_CloseDialogMode request = new Request_CloseDialogMode();
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// The prepared request is taken and its field cleared before sending, so each stored
		// request is sent at most once. The field must have been set beforehand.
		Request_ShowSignatureCapture request = requestShowSignatureCapture;
		requestShowSignatureCapture = null;
		// The sequence number is consumed only at send time, so numbers follow the order in which
		// messages actually go out.
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionShowDialog() throws Exception {
		final String METHOD_NAME = "actionShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// The prepared request is taken and its field cleared before sending, so it is sent at
		// most once. The field must already be set.
		Request_ShowDialog request = requestShowDialog;
		requestShowDialog = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// The prepared request is taken and its field cleared before sending, so it is sent at
		// most once. The field must already be set.
		Request_SendCardCommand request = requestSendCardCommand;
		requestSendCardCommand = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	private Request_PrintOnTerminal requestPrintOnTerminal;
	@Override
	public void actionPrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionPrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// The prepared request is taken and its field cleared before sending, so it is sent at
		// most once. The field must already be set.
		Request_PrintOnTerminal request = requestPrintOnTerminal;
		requestPrintOnTerminal = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseOpenDialogMode() throws Exception {
		final String METHOD_NAME = "actionProcessResponseOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		backend.notifyOpenDialogModeCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionProcessResponseCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		backend.notifyCloseDialogModeCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionProcessResponseShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// This parses the last message received from the terminal. The image width and height must
		// be present, because they are unboxed.
		Response_ShowSignatureCapture response = new Response_ShowSignatureCapture(lastReceivedMessage);
		SignatureInformation si = response.getSignatureInformation();
		backend.notifyShowSignatureCaptureCompleted(null, new ShowSignatureCaptureResponse(Reason.convert(si.getReason()),
				ImageFileFormat.convert(si.getImageFileFormat()), si.getImageWidth().intValue(),
				si.getImageHeight().intValue(), si.getValue()));

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseShowDialog() throws Exception {
		final String METHOD_NAME = "actionProcessResponseShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Response_ShowDialog response = new Response_ShowDialog(lastReceivedMessage);
		ResourceInformation ri = response.getResourceInformation();
		backend.notifyShowDialogCompleted(null, new ShowDialogResponse(Reason.convert(ri.getReason()), ri.getInputValue(),
				ConvertSIXml2TimApi.convertCardDataOrNull(ri.getCardData())));

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionProcessResponseSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Response_SendCardCommand response = new Response_SendCardCommand(lastReceivedMessage);
		List<CommandResponse> crl = ConvertSIXml2TimApi.convertCommandResponseList(response.getCommandResponseList());
		backend.notifySendCardCommandCompleted(null, crl);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponsePrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionProcessResponsePrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		new Response_PrintOnTerminal(lastReceivedMessage);

		backend.notifyPrintOnTerminalCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingOpenDialogMode() throws Exception {
		final String METHOD_NAME = "actionSetPendingOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.OPEN_DIALOG_MODE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionSetPendingCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.CLOSE_DIALOG_MODE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionSetPendingShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SHOW_SIGNATURE_CAPTURE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingShowDialog() throws Exception {
		final String METHOD_NAME = "actionSetPendingShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SHOW_DIALOG;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionSetPendingSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SEND_CARD_COMMAND;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingPrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionSetPendingPrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.PRINT_ON_TERMINAL;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public Terminal getTerminal() {
		return backend.getTerminal();
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so the reference is cleared and a new task
	 * is created on the next arm. Calling this when nothing is armed does nothing.
	 */
	public void cancelTaskTimeout() {
		if (taskTimeout != null) {
			taskTimeout.cancel();
			taskTimeout = null;
		}
	}

	public void cancelTaskKeepAliveDisconnect() {
		if (taskKeepAliveDisconnect != null) {
			taskKeepAliveDisconnect.cancel();
			taskKeepAliveDisconnect = null;
		}
	}

	public void cancelTaskKeepAliveCheck() {
		if (taskKeepAliveCheck != null) {
			taskKeepAliveCheck.cancel();
			taskKeepAliveCheck = null;
		}
	}

	/**
	 * Arms a single pending disconnect timeout of 22 seconds, replacing any earlier one. If
	 * keep-alive is disabled, no timeout is left pending.
	 */
	public void armKeepAliveTimeout() {
		final String METHOD_NAME = "armKeepAliveTimeout";
		logger.entering(CLASS_NAME, METHOD_NAME);

		cancelTaskKeepAliveDisconnect();
		if (backend.getTerminal().getSettings().isEnabledKeepAlive()) {
			taskKeepAliveDisconnect = new TaskKeepAliveDisconnect();
			Backend.sharedTimer.schedule(taskKeepAliveDisconnect, 22000);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Arms a single pending keep-alive check 10 seconds from now, replacing any earlier one. Every
	 * send calls this, so the check is pushed back after each outgoing message.
	 */
	public void armKeepAliveTimer() {
		final String METHOD_NAME = "armKeepAliveTimer";
		logger.entering(CLASS_NAME, METHOD_NAME);

		cancelTaskKeepAliveCheck();
		if (backend.getTerminal().getSettings().isEnabledKeepAlive()) {
			taskKeepAliveCheck = new TaskKeepAliveCheck();
			Backend.sharedTimer.schedule(taskKeepAliveCheck, 10000);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionRepeatRequest() throws Exception {
		final String METHOD_NAME = "actionRepeatRequest";
		logger.entering(CLASS_NAME, METHOD_NAME);

		long repeat;

		if (repeatMessage == null) {
			throw new TimException(ResultCode.SIXML_GENERAL_ERROR);
		}

		// Only a stored Commit or Rollback can be repeated. Anything else, or no stored message,
		// fails with SIXML_GENERAL_ERROR.
		if (repeatMessage instanceof Request_Commit) {
			Request_Commit commit = (Request_Commit) repeatMessage;
			// A missing repeat counter counts as 0, so the first repetition goes out with repeat
			// 1.
			repeat = 0;
			if (commit.getRepeat() != null) {
				repeat = commit.getRepeat();
			}
			repeat++;
			commit.setRepeat(repeat);
		} else if (repeatMessage instanceof Request_Rollback) {
			Request_Rollback rollback = (Request_Rollback) repeatMessage;
			repeat = 0;
			if (rollback.getRepeat() != null) {
				repeat = rollback.getRepeat();
			}
			repeat++;
			rollback.setRepeat(repeat);
		} else {
			throw new TimException(ResultCode.SIXML_GENERAL_ERROR);
		}

		backend.sendMessage(repeatMessage);
		armKeepAliveTimer();
		// The stored message is dropped once the counter reaches the configured repetition count.
		// For example, with a repetition count of 2, the first call sends repeat 1, the second
		// sends repeat 2 and clears the message, and a third call throws.
		if (repeat == getBackend().getTerminal().getSettings().getRequestRepetition()) {
			repeatMessage = null;
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public RequestType getPendingRequest() {
		return pendingRequest;
	}
}

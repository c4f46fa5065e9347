/*
 * Handles events while a system-information request is outstanding. Each event is a method call on
 * this state, which works through the shared context's action methods and ends the wait by handing
 * a new state to setState. A reply, error, busy reply or timeout leads to CommandFinishedInClosed,
 * not to CommandFinishedInOpen as in the start-checkout wait. Disconnect and a lost keep-alive
 * lead to Disconnected, and a failed connect leads to ErrorState. Every other request is refused
 * as in progress, and the state stays put.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * Each instance holds only the context passed to its constructor and declares no instance fields
 * of its own.
 */
public class WaitSystemInformation extends DefaultState {

	/****************************************************************************
	 * STATIC FINAL FIELDS																													*
 	****************************************************************************/
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitSystemInformation";
	/****************************************************************************
	 * CONSTRUCTORS																																*
 	****************************************************************************/
	public WaitSystemInformation (final AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		// Base entry logic runs before the pending event and pending cancel are cleared, so the
		// request starts with both flags reset.
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}
	

	@Override
	public void activate() throws Exception {
		// While the system-information reply is awaited, new requests get the in-progress error
		// and the state is kept, so the reply can still be matched here.
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void applicationInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}


	@Override
	public void balance() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void cancel() throws Exception {
		// The cancel flag is set before the cancel is sent; no transition happens, so the result
		// shows up later as a response, error, busy or timeout event.
		getContext().actionSetPendingCancel();
		getContext().actionCancel();
	}
	
	@Override
	public void changeSettings() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void commit() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void connect() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void counterRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void deactivate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void disconnect() throws Exception {
		// Order matters: the error response is sent while the connection still exists, the flags
		// are cleared, the link is dropped, and only then is Disconnected installed.
		getContext().actionSendErrorResponseDisconnect();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionDisconnect();
		getContext().setState(new Disconnected(getContext()));
	}

	@Override
	public void dccRates() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	
	@Override
	public void hardwareInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void initTransaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	
	@Override
	public void login() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void logout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void reboot() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void reconciliation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void receiptRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void reconfig() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void rollback() throws Exception {
		getContext().actionErrorRequestInProgress();
		
	}

	@Override
	public void softwareUpdate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void systemInformation() throws Exception {
		// A repeated system-information request is refused the same way as any other request while
		// the first is pending.
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void transaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void connectFailed() throws Exception {
		// A failed connect resets both flags and moves to ErrorState without calling
		// actionDisconnect.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	@Override
	public void responseRequest() throws Exception {
		// The reply is processed as system information, and the state becomes
		// CommandFinishedInClosed; the pending flags are not cleared on this path.
		getContext().actionProcessResponseSystemInformation();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	
	@Override
	public void responseError() throws Exception {
		// Error and busy replies are handled alike: flags cleared first, then the reply is
		// processed as an error, then CommandFinishedInClosed.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));		
	}
	
	@Override
	public void responseBusy() throws Exception {
		// Same sequence as responseError, so a busy reply also ends the request as an error.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));	
	}

	@Override
	public void timeout() throws Exception {
		// A timeout reports the error and ends in CommandFinishedInClosed with the pending flags
		// untouched.
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	@Override
	public void keepAliveTimeout() throws Exception {
		// Catching Throwable means a failing action still leads to Disconnected; actions after the
		// one that threw are skipped.
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		} catch (Throwable e) {
			// Logged at SEVERE and swallowed, so keepAliveTimeout only propagates an exception if
			// the setState inside the catch throws.
			logger.log(Level.SEVERE, "Exception", e);
			getContext().setState(new Disconnected(getContext()));
		}
	}
	
	@Override
	public void closeReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void openReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void ejectCard() throws Exception {
		getContext().actionErrorRequestInProgress();		
	}
	
	@Override
	public void openMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void closeMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void activateServiceMenu() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void balanceInquiry() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void openDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void closeDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void showSignatureCapture() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void showDialog() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void sendCardCommand() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void printOnTerminal() throws Exception {
		getContext().actionErrorRequestInProgress();		
	}
	
	@Override
	public void loyaltyData() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void startCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void finishCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void provideLoyaltyBasket() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	/**
	 * A connected event is ignored; the empty body leaves state and flags unchanged.
	 */
	@Override
	public void connected() throws Exception {
	}

}

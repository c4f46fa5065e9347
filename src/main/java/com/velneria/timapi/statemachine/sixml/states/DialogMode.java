package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * State entered once dialog mode is open on the terminal; non-dialog requests are queued as
 * pending and dialog mode is closed first, while dialog and reader requests are sent directly.
 */
public class DialogMode extends DefaultState {
	final static String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.DialogMode";

	
	public DialogMode(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
        // The base class entry work runs before any pending request is examined, so the checks
        // below see the state as it stands after entry.
        super.enterState();
        
        // If there is a pending cancel request, report it as cancelled by the
        // ECR and drop the pending event.
        if (getContext().conditionHasPendingCancel()) {
        	// Both the cancel flag and the pending event are cleared before the error is reported,
        	// so the cancelled request cannot be replayed by a later state.
        	getContext().actionClearPendingCancel();
        	getContext().actionClearPendingEvent();
        	getContext().actionErrorCancelledByEcr();
        }
        
        // Stop the cancel timer
        getContext().actionCancelTimeout();

        // Dialog mode is already open, so a pending open dialog mode request
        // is dropped.
        if (getContext().conditionHasPendingOpenDialogMode()) {
        	// Clearing the event here means none of the following pending checks can match the
        	// open request, and the method falls through without a transition.
        	getContext().actionClearPendingEvent();
        	getContext().actionClearPendingCancel();
        }

        // A pending close dialog mode request takes priority over the other
        // pending requests.
        if (getContext().conditionHasPendingCloseDialogMode()) {
        	// Pending flags are cleared before the close is sent; the request that was queued
        	// behind the close is not carried into WaitCloseDialogMode.
        	getContext().actionClearPendingEvent();
        	getContext().actionClearPendingCancel();
			// Close dialog mode is checked before every other pending request, so a queued close
			// wins even if another dialog request is also pending.
			getContext().actionCloseDialogMode();
			getContext().setState(new WaitCloseDialogMode(getContext()));
			return;
        }

        // Other pending dialog mode requests

        if (getContext().conditionHasPendingShowSignatureCapture()) {
			// The order of these checks decides which of several pending requests runs first; only
			// one is started per entry, and each returns to stay in its wait state.
			getContext().actionShowSignatureCapture();
			getContext().setState(new WaitShowSignatureCapture(getContext()));
			return;
        }

        if (getContext().conditionHasPendingShowDialog()) {
			getContext().actionShowDialog();
			getContext().setState(new WaitShowDialog(getContext()));
			return;
        }

        if (getContext().conditionHasPendingSendCardCommand()) {
			getContext().actionSendCardCommand();
			getContext().setState(new WaitSendCardCommand(getContext()));
			return;
        }

        if (getContext().conditionHasPendingPrintOnTerminal()) {
			getContext().actionPrintOnTerminal();
			getContext().setState(new WaitPrintOnTerminal(getContext()));
			return;
        }

        // Unattended mode pending requests

        if (getContext().conditionHasPendingCloseReader()) {
        	// Reader requests are checked after the dialog requests, so a pending dialog request
        	// is served before a pending reader request.
        	getContext().actionCloseReader();
        	getContext().setState(new WaitCloseReader(getContext()));
        	return;
        }

        if (getContext().conditionHasPendingOpenReader()) {
        	getContext().actionOpenReader();
        	getContext().setState(new WaitOpenReader(getContext()));
        	return;
        }

        // As the last check it needs no return; with no pending request at all the state stays in
        // dialog mode and waits for new calls.
        if (getContext().conditionHasPendingEjectCard()) {
        	getContext().actionEjectCard();
        	getContext().setState(new WaitEjectCard(getContext()));
        }

	}
	
    /**
     * Each service below uses the same sequence: mark the service pending, close dialog mode, then
     * wait for the close; the pending flag must be set before the close so it can be picked up
     * after dialog mode ends.
     */
    @Override
    public void applicationInformation() throws Exception {
        // ApplicationInformation is an asynchronous confirmed service
    	getContext().actionSetPendingApplicationInformation();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
    }
    
    @Override
    public void balance() throws Exception {
        // Balance is an asynchronous confirmed service 
    	getContext().actionSetPendingBalance();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
    }
    
    /**
     * No state change here; the cancel flag is kept so the next state entered, including this one
     * on re-entry, can report the cancellation.
     */
    @Override
    public void cancel() throws Exception {
        // Cancel is an unconfirmed request
    	getContext().actionSetPendingCancel();
    	getContext().actionCancel();
    }
    
    @Override
    public void changeSettings() throws Exception {
        // ChangeSettings is an asynchronous confirmed service
    	getContext().actionSetPendingChangeSettings();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));    	
    }
    
    @Override
    public void counterRequest() throws Exception {
        // CounterRequest is an asynchronous confirmed service
    	getContext().actionSetPendingCounterRequest();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void deactivate() throws Exception {
        // Deactivate is an asynchronous confirmed service
    	getContext().actionSetPendingDeactivate();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void dccRates() throws Exception {
        // DccRates is an asynchronous confirmed service
    	getContext().actionSetPendingDccRates();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
    }
    
    @Override
    public void hardwareInformation() throws Exception {
        // HardwareInformation is an asynchronous confirmed service
    	getContext().actionSetPendingHardwareInformation();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void initTransaction() throws Exception {
        // InitTransaction is an asynchronous confirmed service
    	getContext().actionSetPendingInitTransaction();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));  
    }
    
    @Override
    public void login() throws Exception {
        // Login is an asynchronous confirmed service
    	getContext().actionSetPendingLogin();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void logout() throws Exception {
        // Logout is an asynchronous confirmed service
    	getContext().actionSetPendingLogout();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void reboot() throws Exception {
        // Reboot is an asynchronous confirmed service
    	getContext().actionSetPendingReboot();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void receiptRequest() throws Exception {
        // ReceiptRequest is an asynchronous confirmed service
       	getContext().actionSetPendingReceiptRequest();
       	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));     	
    }
    
    @Override
    public void reconfig() throws Exception {
        // Reconfig is an asynchronous confirmed service
    	getContext().actionSetPendingReconfig();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext())); 
    }
    
    @Override
    public void softwareUpdate() throws Exception {
        // SoftwareUpdate is an asynchronous confirmed service
    	getContext().actionSetPendingSoftwareUpdate();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext())); 
    }
    
    @Override
    public void systemInformation() throws Exception {
        // SystemInformation is an asynchronous confirmed service
    	getContext().actionSetPendingSystemInformation();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext())); 
    }
    
    @Override
    public void transaction() throws Exception {
        // Transaction is an asynchronous confirmed service
    	getContext().actionSetPendingTransaction();
    	getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));  	
    }

	@Override
	public void closeReader() throws Exception {
		// Reader commands require the unattended guide; without it the request is refused and the
		// state does not change.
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
		// Card ejection is allowed with either the unattended or the advanced retail guide; only
		// when both are missing is it refused.
		if (!getContext().conditionHasGuideUnattended()
				&& !getContext().conditionHasGuideAdvancedRetail()) {
			getContext().actionErrorDisabledFeature();
			return;
		}
		getContext().actionEjectCard();
		getContext().setState(new WaitEjectCard(getContext()));
	}

	@Override
	public void openMaintenanceWindow() throws Exception {
		// OpenMaintenanceWindow is an asynchronous confirmed service
		getContext().actionSetPendingOpenMaintenanceWindow();
		getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
	}

	@Override
	public void closeMaintenanceWindow() throws Exception {
		// CloseMaintenanceWindow is an asynchronous confirmed service
		getContext().actionSetPendingCloseMaintenanceWindow();
		getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
	}

	@Override
	public void activateServiceMenu() throws Exception {
		// ActivateServiceMenu is an asynchronous confirmed service
		getContext().actionSetPendingActivateServiceMenu();
		getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
	}

	@Override
	public void balanceInquiry() throws Exception {
        // The guide check runs before the pending flag is set, so a refused request leaves nothing
        // queued for after the close.
        if (!getContext().conditionHasGuideAdvancedRetail()
        		&& !getContext().conditionHasGuideBanking()) {
        	getContext().actionErrorDisabledFeature();
        	return;
        }

        // BalanceInquiry is an asynchronous confirmed service
		getContext().actionSetPendingBalanceInquiry();
		getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));
	}

	/**
	 * Unlike the other services no pending flag is set, so after the close no further request is
	 * started.
	 */
	@Override
	public void closeDialogMode() throws Exception {
        // Already in dialog mode, so close it directly
		getContext().actionCloseDialogMode();
    	getContext().setState(new WaitCloseDialogMode(getContext()));		
	}

	/**
	 * These dialog requests go straight to the terminal without a pending flag, since dialog mode
	 * is already open and no close or connect must come first.
	 */
	@Override
	public void showSignatureCapture() throws Exception {
		// Dialog requests are sent directly while in dialog mode
		getContext().actionShowSignatureCapture();
		getContext().setState(new WaitShowSignatureCapture(getContext()));
	}

	@Override
	public void showDialog() throws Exception {
		// Dialog requests are sent directly while in dialog mode
		getContext().actionShowDialog();
		getContext().setState(new WaitShowDialog(getContext()));
	}

	@Override
	public void sendCardCommand() throws Exception {
		// Dialog requests are sent directly while in dialog mode
		getContext().actionSendCardCommand();
		getContext().setState(new WaitSendCardCommand(getContext()));
	}

	@Override
	public void printOnTerminal() throws Exception {
		// Dialog requests are sent directly while in dialog mode
		getContext().actionPrintOnTerminal();
		getContext().setState(new WaitPrintOnTerminal(getContext()));
	}

	@Override
	public void loyaltyData() throws Exception {
		// LoyaltyData is an asynchronous confirmed service
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

        getContext().actionSetPendingLoyaltyData();
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitCloseDialogMode(getContext())); 		
	}

	@Override
	public void startCheckout() throws Exception {
		// StartCheckout is an asynchronous confirmed service
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

        getContext().actionSetPendingStartCheckout();
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitCloseDialogMode(getContext())); 				
	}

	@Override
	public void finishCheckout() throws Exception {
		// FinishCheckout is an asynchronous confirmed service
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

        getContext().actionSetPendingFinishCheckout();
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitCloseDialogMode(getContext())); 		
	}

	@Override
	public void provideLoyaltyBasket() throws Exception {
		// ProvideLoyaltyBasket is an asynchronous confirmed service
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

        getContext().actionSetPendingProvideLoyaltyBasket();
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitCloseDialogMode(getContext())); 						
	}

	@Override
	public void provideVasResult() throws Exception {
		// ProvideVASResult is an asynchronous confirmed service
		if (!getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionErrorDisabledFeature();
			return;
		}

        getContext().actionSetPendingProvideVasResult();
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitCloseDialogMode(getContext()));		
	}

}

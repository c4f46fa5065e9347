package com.velneria.timapi;

import com.velneria.timapi.constants.UpdateStatus;

import java.util.List;

/**
 * Defines the callbacks for Jade-specific requests.
 *
 * These events include responses to the Jade requests and also other information
 * of the Jade that is reported.
 */
public interface TerminalListener {
	/**
	 * Connect completed.
	 * @param event the TIM Event
	 */
	void connectCompleted( TimEvent event );

	/**
	 * Disconnect was requested.
	 * This callback is used to notify GUI applications that an disconnect request to the terminal
	 * has been issued triggered by interactions with the UI of the Jade. Once the
	 * disconnected method has been triggered the information of the identified terminal is outdated and a reconnect
	 * is necessary if further communication with that terminal is intended.
	 * The callback is used to allow GUIs of applications to inform it's user that no further operations on the terminal
	 * will succeed and give advice to restart the terminal and create a new connection.
	 * The use of this method is optional.
	 * @param terminal The TIM Session to a terminal on which the operation was issued before
	 * @param exception the reason of the disconnect
	 */
	void disconnected( Terminal terminal, TimException exception );

	/**
	 * Startcheckout completed.
	 * @param event the TIM Event
	 */
	void startCheckoutCompleted( TimEvent event );

	/**
	 * Finishcheckout completed.
	 * @param event the TIM Event
	 * @param checkoutInformation the checkout Information
	 */
	void finishCheckoutCompleted( TimEvent event, VasCheckoutInformation checkoutInformation );

	/**
	 * VasResult completed.
	 * @param event the TIM Event
	 * @param vasResult Result object of the VasEngine after processing VasCheckoutInformation
	  */
	void provideVasResultCompleted( TimEvent event, VasResult vasResult );

	/**
	 * Init transaction completed.
	 * @param event the TIM Event
	 * @param cardData the CardData
	 */
	void initTransactionCompleted( TimEvent event, CardData cardData );

	/**
	 * Transaction completed.
	 * @param event the TIM Event
	 * @param trxResponse the Transaction Response
	 */
	void transactionCompleted( TimEvent event, TransactionResponse trxResponse );

	/**
	 * Rollback completed.
	 * @param event the TIM Event
	 * @param reversalResponse the Print Data
	 */
	void rollbackCompleted( TimEvent event, PrintData reversalResponse );

	/**
	 * Commit completed.
	 * @param event the TIM Event
	 * @param printData the Print Data
	 */
	void commitCompleted( TimEvent event, PrintData printData  );

	/**
	 * Send card command completed.
	 * @param event the TIM Event
	 * @param commandResponses the Command Responses
	 */
	void sendCardCommandCompleted( TimEvent event, List<CommandResponse> commandResponses );

	/**
	 * Reconciliation completed.
	 * @param event the TIM Event
	 * @param reconciliationResponse the reconciliation Response
	 */
	void reconciliationCompleted( TimEvent event, ReconciliationResponse reconciliationResponse );

	/**
	 * Reconfig completed.
	 * @param event the TIM Event
	 * @param printData the Print Data
	 */
	void reconfigCompleted( TimEvent event, PrintData printData );

	/**
	 * Request alias completed.
	 * @param event the TIM Event
	 * @param alias the Alias
	 */
	void requestAliasCompleted( TimEvent event, String alias );

	/**
	 * System information completed.
	 * @param event the TIM Event
	 * @param systemInformationResponse the System Information Response
	 */
	void systemInformationCompleted( TimEvent event, SystemInformationResponse systemInformationResponse );

	/**
	 * Hardware information completed.
	 * @param event the TIM Event
	 * @param hardwareInfoResponse the Hardware Information Response
	 */
	void hardwareInformationCompleted( TimEvent event, HardwareInformationResponse hardwareInfoResponse );

	/**
	 * Show dialog completed.
	 * @param event the TIM Event
	 * @param showDialogResponse the ShowDialog Response
	 */
	void showDialogCompleted( TimEvent event, ShowDialogResponse showDialogResponse );

	/**
	 * Show signature capture completed.
	 * @param event the TIM Event
	 * @param signatureCaptureResponse the SignatureCapture Response
	 */
	void showSignatureCaptureCompleted( TimEvent event, ShowSignatureCaptureResponse signatureCaptureResponse );

	/**
	 * Close reader completed.
	 * @param event the TIM Event
	 */
	void closeReaderCompleted( TimEvent event );

	/**
	 * Open reader completed.
	 * @param event the TIM Event
	 */
	void openReaderCompleted( TimEvent event );

	/**
	 * Eject card completed.
	 * @param event the TIM Event
	 */
	void ejectCardCompleted( TimEvent event );

	/**
	 * Close dialog mode completed.
	 * @param event the TIM Event
	 */
	void closeDialogModeCompleted( TimEvent event );

	/**
	 * Open dialog mode completed.
	 * @param event the TIM Event
	 */
	void openDialogModeCompleted( TimEvent event );

	/**
	 * Print data on the Jade.
	 * @param event the TIM Event
	 */
	 void printOnTerminal( TimEvent event );

	/**
	 * Login completed.
	 * @param event the TIM Event
	 */
	void loginCompleted( TimEvent event );

	/**
	 * Logout completed.
	 * @param event the TIM Event
	 */
	void logoutCompleted( TimEvent event );

	/**
	 * Activate completed.
	 * @param event the TIM Event
	 * @param activateResponse the Activate Response
	 */
	void activateCompleted( TimEvent event, ActivateResponse activateResponse );

	/**
	 * Deactivate completed.
	 * @param event the TIM Event
	 * @param deactivateResponse the Deactivate Response
	 */
	void deactivateCompleted( TimEvent event, DeactivateResponse deactivateResponse );

	/**
	 * Software update completed.
	 * @param event the TIM Event
	 * @param updateStatus the Update Status
	 */
	void softwareUpdateCompleted( TimEvent event, UpdateStatus updateStatus );

	/**
	 * Application information completed.
	 * @param event the TIM Event
	 */
	void applicationInformationCompleted( TimEvent event );

	/**
	 * DccRates Completed.
	 * @param event the TIM Event
	 * @param printData the Print Data
	 */
	void dccRatesCompleted( TimEvent event, PrintData printData );

	/**
	 * ReceiptRequest Completed.
	 * @param event the TIM Event
	 * @param receiptResponse the ReceiptRequest Response
	 */
	void receiptRequestCompleted( TimEvent event, ReceiptRequestResponse receiptResponse );

	/**
	 * LoyaltyData Completed.
	 * @param event the TIM Event
	 * @param cardData the Card Data
	 */
	void loyaltyDataCompleted( TimEvent event, CardData cardData );

	/**
	 * ProvideLoyaltyBasket Completed.
	 * @param event the TIM Event
	 * @param basket the loyalty Basket
	 */
	void provideLoyaltyBasketCompleted( TimEvent event, List<LoyaltyItem> basket );

	/**
	 * Balance Inquiry Completed.
	 * @param event the TIM Event
	 * @param balanceInquiryResponse the BalanceInquiryResponse object
	 */
	void balanceInquiryCompleted( TimEvent event, BalanceInquiryResponse balanceInquiryResponse );

	/**
	 * Balance Advice Completed.
	 * @param event the TIM Event
	 * @param balanceResponse the BalanceResponse object
	 */
	void balanceCompleted( TimEvent event, BalanceResponse balanceResponse );

	/**
	 * Activate service menu completed.
	 * @param event the TIM Event
	 */
	void activateServiceMenuCompleted( TimEvent event );

	/**
	 * VAS Info.
	 * @param terminal the terminal that reported the information
	 * @param response the VAS checkout information object
	 */
	void vasInfo( Terminal terminal, VasCheckoutInformation response );

	/**
	 * Counter Request Completed.
	 * @param event the TIM Event
	 * @param counters object
	 */
	void counterRequestCompleted( TimEvent event, Counters counters );

	/**
	 * Open maintenance window completed.
	 * @param event the TIM Event
	 */
	void openMaintenanceWindowCompleted( TimEvent event );

	/**
	 * Close maintenance window completed.
	 * @param event the TIM Event
	 */
	void closeMaintenanceWindowCompleted( TimEvent event );

	/**
	 * Reboot completed.
	 * @param event the TIM Event
	 */
	void rebootCompleted( TimEvent event );

	/**
	 * Change settings completed.
	 * @param event the TIM Event
	 */
	void changeSettingsCompleted( TimEvent event );

	/**
	 * The connection status of the given session has changed.
	 *
	 * This callback is used to trigger GUI updates.
	 * @param terminal The TIM Session of which the status has changed
	 */
	void terminalStatusChanged( Terminal terminal );
}

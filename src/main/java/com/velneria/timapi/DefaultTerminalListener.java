package com.velneria.timapi;

import com.velneria.timapi.constants.UpdateStatus;

import java.util.List;

/**
 * <p>
 * The default implementation of a TerminalListener. Extend this class in your
 * integration in order to get a default implementation of a TerminalListener
 * that you can override individually for each event.
 * </p>
 */
public class DefaultTerminalListener implements TerminalListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connectCompleted(TimEvent event) {
		// Every completion method ends in requestCompleted, so overriding only that method
		// receives all results. Methods with no payload pass null as the response.
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateCompleted(TimEvent event, ActivateResponse response) {
		// Existing receipts are printed before requestCompleted runs. Receipt items are not
		// formatted here, unlike in transactionCompleted.
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applicationInformationCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void balanceCompleted(TimEvent event, BalanceResponse response) {
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeSettingsCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeReaderCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commitCompleted(TimEvent event, PrintData printData) {
		// Null or receipt-free data skips printing. requestCompleted still receives printData,
		// which may be null.
		if (printData == null || printData.getReceipts().isEmpty()) {
			// nothing
		} else {
			printReceipts(event.getTerminal(), printData);
		}
		requestCompleted(event, printData);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void counterRequestCompleted(TimEvent event, Counters counters) {
		requestCompleted(event, counters);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deactivateCompleted(TimEvent event, DeactivateResponse response) {
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dccRatesCompleted(TimEvent event, PrintData printData) {
		// Same rule as commitCompleted: printing is skipped on null or empty data, but the data is
		// passed on either way.
		if (printData == null || printData.getReceipts().isEmpty()) {
			// nothing
		} else {
			printReceipts(event.getTerminal(), printData);
		}
		requestCompleted(event, printData);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnected(Terminal terminal, TimException ex) {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void ejectCardCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hardwareInformationCompleted(TimEvent event, HardwareInformationResponse response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initTransactionCompleted(TimEvent event, CardData response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loginCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logoutCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openReaderCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebootCompleted(TimEvent event) {
		requestCompleted(event, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reconciliationCompleted(TimEvent event, ReconciliationResponse response) {
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void receiptRequestCompleted(TimEvent event, ReceiptRequestResponse response) {
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reconfigCompleted(TimEvent event, PrintData printData) {
		if (printData == null || printData.getReceipts().isEmpty()) {
			// nothing
		} else {
			printReceipts(event.getTerminal(), printData);
		}
		requestCompleted(event, printData);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rollbackCompleted(TimEvent event, PrintData printData) {
		if (printData == null || printData.getReceipts().isEmpty()) {
			// nothing
		} else {
			printReceipts(event.getTerminal(), printData);
		}
		requestCompleted(event, printData);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void softwareUpdateCompleted(TimEvent event, UpdateStatus status) {
		requestCompleted(event, status);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openDialogModeCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeDialogModeCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateServiceMenuCompleted(TimEvent event) {
		requestCompleted(event, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeMaintenanceWindowCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openMaintenanceWindowCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void systemInformationCompleted(TimEvent event, SystemInformationResponse response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void terminalStatusChanged(Terminal terminal) {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void transactionCompleted(TimEvent event, TransactionResponse response) {
		// Starts as the original response so it is passed on unchanged when there is no print
		// data.
		TransactionResponse formattedResponse = response;
		if (response != null && response.getPrintData() != null) {
			// This call also prints the formatted receipts, so printing happens before
			// requestCompleted. It dispatches to the possibly overridden processPrintReceipts.
			PrintData pData = processPrintReceipts(event.getTerminal(), response.getPrintData());

			if (pData != null) {
				// The rebuilt response keeps the original receipt items next to the formatted
				// receipts, because Convenience returns an empty item list. All other values are
				// carried over as they are.
				formattedResponse = new TransactionResponse(response.getTransactionType(),
															response.getAmount(),
															response.getAmountOther(),
															response.getAmountDue(),
															response.getAmountDcc(),
															response.getAmountSaldo(),
															response.getTransactionInformation(),
															response.getDccDisclaimer(),
															response.getCardData(),
															new PrintData(pData.getReceipts(), response.getPrintData().getReceiptItems()),
															response.getAmountTip(),
															response.getAdditionalInfo(),
															response.getBasket(),
															response.getLoyaltyCashbackAmount());
			}
		}

		// Receipts attached to a failure are formatted and printed too. They are then written back
		// into the exception, so requestCompleted sees the formatted version.
		if (event.getException() != null) {
			PrintData exPData = event.getException().getPrintData();

			if (exPData != null) {
				PrintData pData = processPrintReceipts(event.getTerminal(), exPData);

				if (pData != null) {
					event.getException().setPrintData(new PrintData(pData.getReceipts(), exPData.getReceiptItems()));
				}
			}
		}

		requestCompleted(event, formattedResponse);
	}

	/**
	 * Format receipts contained in a PrintData object with the ReceiptFormatter provided
	 * by the terminal and pass the formatted receipts, if any, to {@link #printReceipts}.
	 * @param terminal The Terminal holds the ReceiptFormatter.
	 * @param printData The origin PrintData.
	 * @return PrintData containing formatted receipts.
	 */
	protected PrintData processPrintReceipts(Terminal terminal, PrintData printData) {
		// Null input returns null and prints nothing.
		if (printData != null) {
			printData = Convenience.processPrintReceipts(terminal, printData);

			// Without a formatter, the input comes back as it is, so its existing receipts are
			// printed here.
			if (!printData.getReceipts().isEmpty()) {
				// since we now have formatted receipts we send them to the print task
				printReceipts(terminal, printData);
			}
		}
		// Returns the formatted data, or the input itself when Convenience left it unchanged.
		return printData;
	}

	/**
	 * printReceipts is called internally before requestCompleted is executed when receipts
	 * are available in the response. The default implementation does nothing.
	 * @param terminal The terminal to which this event belongs.
	 * @param printData The PrintData holding the receipts.
	 */
	public void printReceipts(Terminal terminal, PrintData printData)
	{
		// overwrite
	}

	/**
	 * requestCompleted is called by the default implementations of the dedicated
	 * completion methods in order to ease Terminal integration when the dedicated
	 * methods are not used. The default implementation does nothing.
	 * @param event The event.
	 * @param responseObj The response object.
	 */
	public void requestCompleted(TimEvent event, Object responseObj) {
		// overwrite
	}
	
	/**
	 * {@inheritDoc}
	*/
	@Override
	public void printOnTerminal(TimEvent event) {
		requestCompleted(event, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendCardCommandCompleted(TimEvent event, List<CommandResponse> response) {
		// The list is passed on as received, not copied.
		requestCompleted(event, response);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showDialogCompleted(TimEvent event, ShowDialogResponse response) {
		requestCompleted(event, response);	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void balanceInquiryCompleted(TimEvent event, BalanceInquiryResponse response) {
		if (response != null && response.getPrintData() != null && !response.getPrintData().getReceipts().isEmpty()) {
			printReceipts(event.getTerminal(), response.getPrintData());
		}

		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showSignatureCaptureCompleted(TimEvent event, ShowSignatureCaptureResponse response) {
		requestCompleted(event, response);	
	}
	
	@Override
	public String toString() {
		// getCanonicalName returns null for anonymous and local classes, which subclasses of this
		// listener often are. The binary name, e.g. "Outer$1", is used instead.
		final String canonicalName = getClass().getCanonicalName();
		return canonicalName == null ? getClass().getName() : canonicalName;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loyaltyDataCompleted(TimEvent event, CardData response) {
		requestCompleted(event, response);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startCheckoutCompleted(TimEvent event) {
		requestCompleted(event, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishCheckoutCompleted(TimEvent event, VasCheckoutInformation response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void provideLoyaltyBasketCompleted(TimEvent event, List<LoyaltyItem> response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void vasInfo(Terminal terminal, VasCheckoutInformation vasCheckoutInformation) {
		// overwrite
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void provideVasResultCompleted(TimEvent event, VasResult response) {
		requestCompleted(event, response);
	}

	/**
	 * {@inheritDoc}
	*/
	@Override
	public void requestAliasCompleted(TimEvent event, String alias) {
		// The alias string itself is the response object.
		requestCompleted(event, alias);
	}
}

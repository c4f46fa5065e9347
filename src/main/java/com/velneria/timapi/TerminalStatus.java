package com.velneria.timapi;

import com.velneria.timapi.constants.CardReaderStatus;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.ManagementStatus;
import com.velneria.timapi.constants.SleepModeStatus;
import com.velneria.timapi.constants.TransactionStatus;

import java.util.Collections;
import java.util.List;

/**
 * This represents a status snapshot of the Terminal.
 * TIM will notify the TIM application if the Terminal status changed (see updateTerminalStatus method).
 * This snapshot will be created cloned one and given to the TIM application, so they can read
 * any information without locking. If any state has changed a new object will be created and sent to all TIM applications.
 */
public class TerminalStatus {

  /**
   * All ten values are stored as given. displayContent must not be null, since
   * Collections.unmodifiableList throws on null.
   */
  public TerminalStatus( final List<String> displayContent, final ConnectionStatus connectionStatus,
                         final ManagementStatus managementStatus, final CardReaderStatus cardReaderStatus,
                         final TransactionStatus transactionStatus, final SleepModeStatus sleepModeStatus,
                         final boolean receiptInformation, final CardData cardData,
                         final boolean swUpdateAvailable, final Amount finalAmount ) {
    // The list is wrapped, not copied: callers cannot change it through this object, but changes
    // to the passed list still show through.
    this.displayContent = Collections.unmodifiableList( displayContent );
    this.connectionStatus = connectionStatus;
    this.managementStatus = managementStatus;
    this.cardReaderStatus = cardReaderStatus;
    this.transactionStatus = transactionStatus;
    this.sleepModeStatus = sleepModeStatus;
    this.receiptInformation = receiptInformation;
    this.cardData = cardData;
    this.swUpdateAvailable = swUpdateAvailable;
    this.finalAmount = finalAmount;
  }

  public List<String> getDisplayContent() {
    return displayContent;
  }


  public ConnectionStatus getConnectionStatus() {
    return connectionStatus;
  }

  public ManagementStatus getManagementStatus() {
    return managementStatus;
  }

  public CardReaderStatus getCardReaderStatus() {
    return cardReaderStatus;
  }

  public TransactionStatus getTransactionStatus() {
    return transactionStatus;
  }

  public SleepModeStatus getSleepModeStatus() {
    return sleepModeStatus;
  }

  public boolean isReceiptInformation() {
    return receiptInformation;
  }

  public CardData getCardData() {
    return cardData;
  }

  public boolean getSwUpdateAvailable() {
    return swUpdateAvailable;
  }

  public Amount getFinalAmount() {
    return finalAmount;
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    result.append( getClass().getCanonicalName() );
    result.append( "(" );
    result.append( "displayContent=" ).append( displayContent );
    // The label reads "connectionStatue"; anything that parses this text has to use that spelling.
    result.append( " connectionStatue=" ).append( connectionStatus );
    result.append( " managementStatus=" ).append( managementStatus );
    result.append( " cardReaderStatus=" ).append( cardReaderStatus );
    result.append( " transactionStatus=" ).append( transactionStatus );
    result.append( " sleepModeStatus=" ).append( sleepModeStatus );
    result.append( " receiptInformation=" ).append( receiptInformation );
    result.append( " cardData=" ).append( cardData );
    result.append( " swUpdateAvailable=" ).append( swUpdateAvailable );
    result.append( " finalAmount=" ).append( finalAmount );
    result.append( ")" );

    return result.toString();
  }

  /**
   * The display Content. e.g. "Kreditkarte einstecken" "Willkommen" "Geldkarte einstecken"  The value can be use to display messages in the own gui application if
   * no beep code is available.
   */
  private final List<String> displayContent;
  private final ConnectionStatus connectionStatus;
  private final ManagementStatus managementStatus;
  private final CardReaderStatus cardReaderStatus;
  private final TransactionStatus transactionStatus;
  private final SleepModeStatus sleepModeStatus;
  private final boolean receiptInformation;
  private final CardData cardData;
  private final boolean swUpdateAvailable;
  private final Amount finalAmount;
}

package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.Amount;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.Function;
import com.velneria.timapi.protocol.sixml.Response_AdjustReservation;
import com.velneria.timapi.protocol.sixml.Response_AuthorizeCredit;
import com.velneria.timapi.protocol.sixml.Response_AuthorizeDeposit;
import com.velneria.timapi.protocol.sixml.Response_CancelReservation;
import com.velneria.timapi.protocol.sixml.Response_CashAdvance;
import com.velneria.timapi.protocol.sixml.Response_CollectPoints;
import com.velneria.timapi.protocol.sixml.Response_Combined;
import com.velneria.timapi.protocol.sixml.Response_Credit;
import com.velneria.timapi.protocol.sixml.Response_FinalizePurchase;
import com.velneria.timapi.protocol.sixml.Response_Giro;
import com.velneria.timapi.protocol.sixml.Response_LoadVoucher;
import com.velneria.timapi.protocol.sixml.Response_PreAuthorization;
import com.velneria.timapi.protocol.sixml.Response_Purchase;
import com.velneria.timapi.protocol.sixml.Response_PurchaseForcedAcceptance;
import com.velneria.timapi.protocol.sixml.Response_PurchaseMailOrdered;
import com.velneria.timapi.protocol.sixml.Response_PurchasePhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Response_PurchasePhoneOrdered;
import com.velneria.timapi.protocol.sixml.Response_PurchaseReservation;
import com.velneria.timapi.protocol.sixml.Response_PurchaseReservationPhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Response_PurchaseWithCashback;
import com.velneria.timapi.protocol.sixml.Response_Reservation;
import com.velneria.timapi.protocol.sixml.Response_Reversal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * SIXml state machine context. This part turns the last received transaction response into a
 * TransactionResponse and hands it to the backend.
 */
public class StateMachine extends AbstractContext
{
  /**
   * Used as the source class name in the logger's entering and exiting records.
   */
  public final static String CLASS_NAME = StateMachine.class.getCanonicalName();

  private final BackendSixml   backend;

  /**
   * Read by actionProcessResponseTransaction. If it is still null there, the resulting
   * NullPointerException is caught and reported as API_INVALID_ANSWER like any other conversion
   * failure.
   */
  private XmlNode              lastReceivedMessage = null;

  /*
   * Converts the last received SIXml transaction response into a transaction
   * response and reports it to the backend. On failure the running request is
   * failed with an invalid answer result and the exception is rethrown.
   */
  @Override
  public void actionProcessResponseTransaction() throws Exception
  {
    logger.entering(CLASS_NAME, "actionProcessResponseTransaction");

    // Every case either assigns this or throws, so it is never null once the try block completes.
    TransactionResponse transactionResponse = null;
    try
    {

      // Read once and used only to decide whether a tip is reported for PURCHASE,
      // PURCHASE_RESERVATION and PURCHASE_RESERVATION_PHONE_AUTHORIZED.
      EnumSet<Guides> guides = getBackend().getTerminal().getSettings().getGuides();
      // The Function attribute decides which Response_ wrapper parses the node. A missing or
      // non-string attribute throws inside the try block and therefore also ends as
      // API_INVALID_ANSWER.
      final Function function = Function.withValue((String) lastReceivedMessage.getAttributes().get("Function"));
      switch (function)
      {
        case AUTHORIZE_CREDIT:
        {
          Response_AuthorizeCredit message = new Response_AuthorizeCredit(lastReceivedMessage);
          // Most cases share this layout: converters ending in OrNull for optional elements and an
          // empty, non-null additional-info map. The deviations are noted at their cases.
          transactionResponse = new TransactionResponse(TransactionType.AUTHORIZE_CREDIT,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case AUTHORIZE_DEPOSIT:
        {
          Response_AuthorizeDeposit message = new Response_AuthorizeDeposit(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.AUTHORIZE_DEPOSIT,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case CANCEL_RESERVATION:
        {
          // Card data and saldo are never read for this type, so both stay null in the response.
          Response_CancelReservation message = new Response_CancelReservation(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.CANCEL_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case CASH_ADVANCE:
        {
          Response_CashAdvance message = new Response_CashAdvance(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.CASH_ADVANCE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case COLLECT_POINTS:
        {
          Response_CollectPoints message = new Response_CollectPoints(lastReceivedMessage);
          // Unlike most cases, the saldo goes through convertAmount rather than
          // convertAmountOrNull. The additional-info map is null here, not empty, so readers of
          // that field must allow for null.
          transactionResponse = new TransactionResponse(TransactionType.COLLECT_POINTS,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmount(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              null,
              null,
              null);
        }
        break;

        case COMBINED:
        {
          Response_Combined message = new Response_Combined(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.COMBINED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case CREDIT:
        {
          Response_Credit message = new Response_Credit(lastReceivedMessage);
          // The amount is converted with the OrNull variant, as for REVERSAL, so a credit response
          // may report no amount. A basket is passed on here too.
          transactionResponse = new TransactionResponse(TransactionType.CREDIT,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        case ADJUST_RESERVATION:
        {
          Response_AdjustReservation message = new Response_AdjustReservation(lastReceivedMessage);
          // No saldo is reported for this type even though due and DCC amounts are.
          transactionResponse = new TransactionResponse(TransactionType.ADJUST_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case FINALIZE_PURCHASE:
        {
          Response_FinalizePurchase message = new Response_FinalizePurchase(lastReceivedMessage);
          // No card data and no saldo are reported, but the basket is passed on.
          transactionResponse = new TransactionResponse(TransactionType.FINALIZE_PURCHASE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        case GIRO:
        {
          Response_Giro message = new Response_Giro(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.GIRO,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case LOAD_VOUCHER:
        {
          Response_LoadVoucher message = new Response_LoadVoucher(lastReceivedMessage);
          // Same deviations as COLLECT_POINTS: the saldo goes through convertAmount, and the
          // additional-info map is null rather than empty.
          transactionResponse = new TransactionResponse(TransactionType.LOAD_VOUCHER,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmount(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              null,
              null,
              null);
        }
        break;

        case PRE_AUTHORIZATION:
        {
          Response_PreAuthorization message = new Response_PreAuthorization(lastReceivedMessage);
          // This is the only case that uses convertTransactionInformation instead of the OrNull
          // variant. It is also one of the two cases that pass the message's additional info list
          // rather than an empty map.
          transactionResponse = new TransactionResponse(TransactionType.PRE_AUTHORIZATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformation(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              ConvertSIXml2TimApi.convertAdditionalInfoOrEmpty(message.getAdditionalInfoList()),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        case PURCHASE:
        {
          Response_Purchase message = new Response_Purchase(lastReceivedMessage);
          // Without the GASTRO guide the tip is not converted at all. It is reported as null even
          // if the message carries one, so a malformed tip cannot fail the request in that setup.
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          // This is the only case that fills the last argument, from the loyalty cashback amount.
          // It is also one of the two cases that convert the message's additional info.
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              ConvertSIXml2TimApi.convertAdditionalInfoOrEmpty(message.getAdditionalInfoList()),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getLoyaltyCashbackAmount()));
        }
        break;

        case PURCHASE_FORCED_ACCEPTANCE:
        {
          Response_PurchaseForcedAcceptance message = new Response_PurchaseForcedAcceptance(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_FORCED_ACCEPTANCE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        case PURCHASE_MAIL_ORDERED:
        {
          Response_PurchaseMailOrdered message = new Response_PurchaseMailOrdered(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_MAIL_ORDERED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_PHONE_AUTHORIZED:
        {
          Response_PurchasePhoneAuthorized message = new Response_PurchasePhoneAuthorized(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_PHONE_AUTHORIZED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        case PURCHASE_PHONE_ORDERED:
        {
          Response_PurchasePhoneOrdered message = new Response_PurchasePhoneOrdered(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_PHONE_ORDERED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_RESERVATION:
        {
          Response_PurchaseReservation message = new Response_PurchaseReservation(lastReceivedMessage);
          // Same GASTRO rule as for PURCHASE: the tip is reported only when that guide is active.
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
        {
          Response_PurchaseReservationPhoneAuthorized message = new Response_PurchaseReservationPhoneAuthorized(lastReceivedMessage);
          // Same GASTRO rule as for PURCHASE. As for PURCHASE_RESERVATION, no saldo is reported.
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_RESERVATION_PHONE_AUTHORIZED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              new HashMap<Long, String>(),
              null,
              null);

        }
        break;

        case PURCHASE_WITH_CASHBACK:
        {
          Response_PurchaseWithCashback message = new Response_PurchaseWithCashback(lastReceivedMessage);
          // This is the only case that fills the second argument, converted with convertAmount
          // from the amount-other element.
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_WITH_CASHBACK,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              ConvertSIXml2TimApi.convertAmount(message.getAmountOther()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case REVERSAL:
        {
          Response_Reversal message = new Response_Reversal(lastReceivedMessage);
          // The amount is optional here (OrNull variant), and no card data is reported for a
          // reversal.
          transactionResponse = new TransactionResponse(TransactionType.REVERSAL,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case RESERVATION:
        {
          Response_Reservation message = new Response_Reservation(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        default:
          // Any function without a case lands here. The exception is caught below, so the request
          // is failed with API_INVALID_ANSWER rather than left running.
          throw new IllegalArgumentException();
      }
    }
    catch (Exception e)
    {
      // The request is failed before logging and rethrowing, so it receives API_INVALID_ANSWER
      // however the caller handles the rethrown exception. A conversion failure therefore never
      // reaches notifyTransactionCompleted.
      backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));

      logger.log(Level.SEVERE, "actionProcessResponseTransaction: exception", e);

      // The original exception is rethrown unchanged, so the caller sees the real cause rather
      // than the TimException.
      throw e;
    }

    // This runs only after a successful conversion and sits outside the try block. An exception
    // thrown here is not turned into API_INVALID_ANSWER by this method.
    backend.notifyTransactionCompleted(null, transactionResponse);

    // This is reached only on success; the exception path writes no exiting record.
    logger.exiting(CLASS_NAME, "actionProcessResponseTransaction");
  }
}

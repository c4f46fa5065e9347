package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.VasInfoType;
import com.velneria.timapi.protocol.sixml.Notification_AmtAdjustment;
import com.velneria.timapi.protocol.sixml.Notification_HoldCommit;
import com.velneria.timapi.protocol.sixml.Notification_VasInfo;
import com.velneria.timapi.protocol.sixml.Request_ActivateServiceMenu;
import com.velneria.timapi.protocol.sixml.Request_BalanceInquiry;
import com.velneria.timapi.protocol.sixml.Request_CloseMaintenanceWindow;
import com.velneria.timapi.protocol.sixml.Request_CloseReader;
import com.velneria.timapi.protocol.sixml.Request_EjectCard;
import com.velneria.timapi.protocol.sixml.Request_FinishCheckout;
import com.velneria.timapi.protocol.sixml.Request_LoyaltyData;
import com.velneria.timapi.protocol.sixml.Request_OpenMaintenanceWindow;
import com.velneria.timapi.protocol.sixml.Request_OpenReader;
import com.velneria.timapi.protocol.sixml.Request_ProvideLoyaltyBasket;
import com.velneria.timapi.protocol.sixml.Request_ProvideVasResult;
import com.velneria.timapi.protocol.sixml.Request_StartCheckout;
import com.velneria.timapi.protocol.sixml.Response_BalanceInquiry;
import com.velneria.timapi.protocol.sixml.Response_FinishCheckout;
import com.velneria.timapi.protocol.sixml.Response_LoyaltyData;
import com.velneria.timapi.protocol.sixml.Response_ProvideLoyaltyBasket;
import com.velneria.timapi.protocol.sixml.Response_ProvideVasResult;
import com.velneria.timapi.protocol.sixml.Response_StartCheckout;
import com.velneria.timapi.protocol.sixml.VasInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Context for the SIXml state machine. Send actions build a request, give it the next sequence
 * number, send it and re-arm the keep-alive timer. Process actions turn lastReceivedMessage into a
 * result for the backend. Set-pending actions record which request is in progress so the condition
 * methods can branch on it.
 */
public class StateMachine extends AbstractContext {

  /**
   * Passed to logger.entering and logger.exiting, so every trace entry carries this class's
   * canonical name.
   */
  public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

  private final BackendSixml backend;

  /**
   * Holds the request in progress. Each condition method compares it against one RequestType.
   * While it is null, every condition returns false.
   */
  private RequestType pendingRequest = null;
  private Notification_AmtAdjustment notificationAmtAdjustment = null;
  /**
   * The staged request fields below are one-shot. The matching send action takes the value, clears
   * the field, then sends it, so a request is never sent twice.
   */
  private Request_BalanceInquiry requestBalanceInquiry = null;
  private Request_LoyaltyData requestLoyaltyData = null;
  private Request_ProvideLoyaltyBasket requestProvideLoyaltyData = null;
  private Request_ProvideVasResult requestProvideVasResult = null;
  /**
   * The process actions parse this node. It must hold the message that triggered the current
   * transition when they run.
   */
  private XmlNode lastReceivedMessage = null;

  @Override
  public boolean conditionHasPendingBalanceInquiry() {
    // True only when a balance inquiry is pending.
    return (pendingRequest != null && pendingRequest == RequestType.BALANCE_INQUIRY) ? true : false;
  }

  @Override
  public void actionCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionCloseReader");
    Request_CloseReader request = new Request_CloseReader();
    // The sequence number is consumed before sending. If sendMessage throws, that number is still
    // used up and is not reused.
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    // The timer is re-armed only after a successful send. If sendMessage throws, this line is
    // skipped.
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionCloseReader");
  }

  @Override
  public void actionOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionOpenReader");
    Request_OpenReader request = new Request_OpenReader();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionOpenReader");
  }

  @Override
  public void actionEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionEjectCard");
    Request_EjectCard request = new Request_EjectCard();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionEjectCard");
  }

  @Override
  public void actionOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionOpenMaintenanceWindow");
    Request_OpenMaintenanceWindow request = new Request_OpenMaintenanceWindow();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionOpenMaintenanceWindow");
  }

  @Override
  public void actionCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionCloseMaintenanceWindow");
    Request_CloseMaintenanceWindow request = new Request_CloseMaintenanceWindow();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionCloseMaintenanceWindow");
  }

  @Override
  public void actionHoldCommit() throws Exception {
    logger.entering(CLASS_NAME, "actionHoldCommit");
    // Notifications go through sendNotification and, unlike requests, get no sequence number.
    backend.sendNotification(new Notification_HoldCommit());
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionHoldCommit");
  }

  @Override
  public void actionActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionActivateServiceMenu");
    Request_ActivateServiceMenu request = new Request_ActivateServiceMenu();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionActivateServiceMenu");
  }

  @Override
  public void actionAmtAdjustment() throws Exception {
    logger.entering(CLASS_NAME, "actionAmtAdjustment");
    // The staged notification is taken and the field cleared before sending. A second call without
    // a new value passes null to sendNotification.
    Notification_AmtAdjustment notification = notificationAmtAdjustment;
    notificationAmtAdjustment = null;
    backend.sendNotification(notification);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionAmtAdjustment");
  }

  @Override
  public void actionProcessResponseCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseCloseReader");
    backend.notifyCloseReaderCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseCloseReader");
  }

  @Override
  public void actionProcessResponseOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseOpenReader");
    backend.notifyOpenReaderCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseOpenReader");
  }

  @Override
  public void actionProcessResponseEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseEjectCard");
    backend.notifyEjectCardCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseEjectCard");
  }

  @Override
  public void actionProcessResponseOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseOpenMaintenanceWindow");
    backend.notifyOpenMaintenanceWindowCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseOpenMaintenanceWindow");
  }

  @Override
  public void actionProcessResponseCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseCloseMaintenanceWindow");
    backend.notifyCloseMaintenanceWindowCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseCloseMaintenanceWindow");
  }

  @Override
  public void actionProcessResponseActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseActivateServiceMenu");
    backend.notifyActivateServiceMenuCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseActivateServiceMenu");
  }

  @Override
  public void actionSetPendingCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingCloseReader");
    pendingRequest = RequestType.CLOSE_READER;
    logger.exiting(CLASS_NAME, "actionSetPendingCloseReader");
  }

  @Override
  public void actionSetPendingOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingOpenReader");
    pendingRequest = RequestType.OPEN_READER;
    logger.exiting(CLASS_NAME, "actionSetPendingOpenReader");
  }

  @Override
  public void actionSetPendingEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingEjectCard");
    pendingRequest = RequestType.EJECT_CARD;
    logger.exiting(CLASS_NAME, "actionSetPendingEjectCard");
  }

  @Override
  public void actionSetPendingOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingOpenMaintenanceWindow");
    pendingRequest = RequestType.OPEN_MAINTENANCE_WINDOW;
    logger.exiting(CLASS_NAME, "actionSetPendingOpenMaintenanceWindow");
  }

  @Override
  public void actionSetPendingCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingCloseMaintenanceWindow");
    pendingRequest = RequestType.CLOSE_MAINTENANCE_WINDOW;
    logger.exiting(CLASS_NAME, "actionSetPendingCloseMaintenanceWindow");
  }

  @Override
  public void actionSetPendingActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingActivateServiceMenu");
    pendingRequest = RequestType.ACTIVATE_SERVICE_MENU;
    logger.exiting(CLASS_NAME, "actionSetPendingActivateServiceMenu");
  }

  @Override
  public void actionBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionBalanceInquiry");
    // requestBalanceInquiry must be set before this action runs. Otherwise setSequenceNumber
    // throws NullPointerException. The field is cleared before sending, so if the send fails, the
    // request is dropped rather than kept for a retry.
    Request_BalanceInquiry request = requestBalanceInquiry;
    requestBalanceInquiry = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionBalanceInquiry");
  }

  @Override
  public void actionProcessResponseBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseBalanceInquiry");
    Response_BalanceInquiry response = new Response_BalanceInquiry(lastReceivedMessage);

    // Only the saldo amount goes through a converter without the OrNull suffix. The print data,
    // card data and transaction information use the OrNull variants. The transaction information
    // is converted with this backend's terminal id.
    BalanceInquiryResponse balanceInquiryResponse = new BalanceInquiryResponse(ConvertSIXml2TimApi.convertAmount(response.getAmountSaldo()),
        ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
        ConvertSIXml2TimApi.convertCardDataOrNull(response.getCardData()),
        response.getDisclaimer(),
        ConvertSIXml2TimApi.convertTransactionInformationOrNull(backend.getTerminalId(), response.getTransactionInformation(), false));
    backend.notifyBalanceInquiryCompleted(null, balanceInquiryResponse);

    logger.exiting(CLASS_NAME, "actionProcessResponseBalanceInquiry");
  }

  @Override
  public void actionSetPendingBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingBalanceInquiry");
    pendingRequest = RequestType.BALANCE_INQUIRY;
    logger.exiting(CLASS_NAME, "actionSetPendingBalanceInquiry");
  }

  @Override
  public void actionLoyaltyData() throws Exception {
    logger.entering(CLASS_NAME, "actionLoyaltyData");
    // Same one-shot rule as the balance inquiry: requestLoyaltyData must be set beforehand and is
    // cleared even if sending fails.
    Request_LoyaltyData request = requestLoyaltyData;
    requestLoyaltyData = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionLoyaltyData");
  }

  @Override
  public void actionProcessResponseLoyaltyData() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseLoyaltyData");

    Response_LoyaltyData response = new Response_LoyaltyData(lastReceivedMessage);
    backend.notifyLoyaltyDataCompleted(null, ConvertSIXml2TimApi.convertCardData(response.getCardData()));

    logger.exiting(CLASS_NAME, "actionProcessResponseLoyaltyData");
  }

  @Override
  public boolean conditionHasGuideDialog() {
    // True only when the terminal settings' guides include DIALOG.
    return backend.getTerminal().getSettings().getGuides().contains(Guides.DIALOG);
  }

  @Override
  public boolean conditionHasPendingOpenDialogMode() {
    return (pendingRequest != null && pendingRequest == RequestType.OPEN_DIALOG_MODE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingCloseDialogMode() {
    return (pendingRequest != null && pendingRequest == RequestType.CLOSE_DIALOG_MODE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingShowSignatureCapture() {
    return (pendingRequest != null && pendingRequest == RequestType.SHOW_SIGNATURE_CAPTURE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingShowDialog() {
    return (pendingRequest != null && pendingRequest == RequestType.SHOW_DIALOG) ? true : false;
  }

  @Override
  public boolean conditionHasPendingSendCardCommand() {
    return (pendingRequest != null && pendingRequest == RequestType.SEND_CARD_COMMAND) ? true : false;
  }

  @Override
  public void actionStartCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionStartCheckout");
    Request_StartCheckout request = new Request_StartCheckout();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionStartCheckout");
  }

  @Override
  public void actionProcessResponseStartCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseStartCheckout");
    // The response is parsed from lastReceivedMessage, but none of its content is passed on.
    // Completion carries no result data.
    new Response_StartCheckout(lastReceivedMessage);
    backend.notifyStartCheckoutCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseStartCheckout");
  }

  @Override
  public void actionFinishCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionFinishCheckout");
    Request_FinishCheckout request = new Request_FinishCheckout();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionFinishCheckout");
  }

  @Override
  public void actionProcessResponseFinishCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseFinishCheckout");
    Response_FinishCheckout response = new Response_FinishCheckout(lastReceivedMessage);
    backend.notifyFinishCheckoutCompleted(null, ConvertSIXml2TimApi.convertCheckoutInformation(response.getVasCheckoutInformation()));
    logger.exiting(CLASS_NAME, "actionProcessResponseFinishCheckout");
  }

  @Override
  public void actionProvideLoyaltyBasket() throws Exception {
    logger.entering(CLASS_NAME, "actionProvideLoyaltyBasket");
    // Takes requestProvideLoyaltyData, which holds a Request_ProvideLoyaltyBasket despite its
    // name. It must be non-null here and is cleared before sending.
    Request_ProvideLoyaltyBasket request = requestProvideLoyaltyData;
    requestProvideLoyaltyData = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionProvideLoyaltyBasket");
  }

  @Override
  public void actionProvideVasResult() throws Exception {
    logger.entering(CLASS_NAME, "actionProvideVasResult");
    // requestProvideVasResult must be set beforehand. It is cleared before sending, so a failed
    // send loses it.
    Request_ProvideVasResult request = requestProvideVasResult;
    requestProvideVasResult = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionProvideVasResult");
  }

  @Override
  public void actionProcessResponseProvideLoyaltyBasket() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseProvideLoyaltyBasket");

    Response_ProvideLoyaltyBasket response = new Response_ProvideLoyaltyBasket(lastReceivedMessage);

    // Items are converted one by one in basket order. An empty basket yields an empty list, which
    // is still reported as completed.
    List<LoyaltyItem> items = new ArrayList<LoyaltyItem>();

    for (com.velneria.timapi.protocol.sixml.LoyaltyItem item : response.getLoyaltyBasket().getLoyaltyItem()) {
      items.add(ConvertSIXml2TimApi.convertLoyaltyItem(item));
    }

    backend.notifyProvideLoyaltyBasketCompleted(null, items);

    logger.exiting(CLASS_NAME, "actionProcessResponseProvideLoyaltyBasket");
  }

  @Override
  public void actionProcessResponseProvideVasResult() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseProvideVasResult");

    Response_ProvideVasResult response = new Response_ProvideVasResult(lastReceivedMessage);

    VasInfoListType vasInfoListType = com.velneria.timapi.protocol.constants.sixml.VasInfoListType.convertIfValid(response.getVasInformationList().getVasInfoListType());
    // Keyed by info type, so the terminal's ordering of entries is not kept. If two entries share
    // a type, the later value overwrites the earlier one. For example, entries A=x then A=y leave
    // only A=y.
    Map<com.velneria.timapi.protocol.constants.sixml.VasInfoType, String> vasInfoMap = new HashMap<com.velneria.timapi.protocol.constants.sixml.VasInfoType, String>();

    for (VasInformation vasInfo : response.getVasInformationList().getVasInformation()) {
      // Each raw type is mapped through VasInfoType.convert before it is used as a key. Two raw
      // values that convert to the same type therefore collide as well.
      com.velneria.timapi.protocol.constants.sixml.VasInfoType vasInfoType = VasInfoType.convert(vasInfo.getVasInfoType());
      vasInfoMap.put(vasInfoType, vasInfo.getValue());
    }

    backend.notifyProvideVasResultCompleted(null, new VasResult(vasInfoListType, vasInfoMap));

    logger.exiting(CLASS_NAME, "actionProcessResponseProvideVasResult");
  }

  @Override
  public void actionProcessNotificationVasInfo() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessNotificationVasInfo");

    Notification_VasInfo notification = new Notification_VasInfo(lastReceivedMessage);
    // An unsolicited VAS info notification reuses the checkout-information converter from the
    // finish-checkout response. It is forwarded without changing pendingRequest.
    backend.notifyVasInfo(ConvertSIXml2TimApi.convertCheckoutInformation(notification.getVasCheckoutInformation()));

    logger.exiting(CLASS_NAME, "actionProcessNotificationVasInfo");
  }
}

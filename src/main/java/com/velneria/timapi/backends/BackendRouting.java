/*
 * Presents several payment backends to callers as one Backend, using a RoutingLogic to pick the
 * target of each call. Most calls simply go to the backend returned by routeDefault(). Transaction
 * calls choose a backend with routeTransaction and remember it in resolveTrxBackend, so a later
 * commit, rollback or plain cancel goes to that same backend. requestAlias picks its backend from
 * the reference string. Balance calls go to every backend from getAllSupportedRoutes, and the
 * results are merged through CollectBalanceResponses; the async form keeps the collector in a
 * field until notifyBalanceCompleted has counted one outcome per backend.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.Amount;
import com.velneria.timapi.AmountDiscount;
import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Brands;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CommandRequest;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.ConfigData;
import com.velneria.timapi.Counters;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.Features;
import com.velneria.timapi.HardwareInformationResponse;
import com.velneria.timapi.LoyaltyCoupon;
import com.velneria.timapi.LoyaltyInformation;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ReconciliationResponse;
import com.velneria.timapi.ShowDialogRequest;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.ShowSignatureCaptureRequest;
import com.velneria.timapi.ShowSignatureCaptureResponse;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalStatus;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.FunctionHint;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class handles multiple backends and decides which backend to use.
 *
 * It delegates the logic of choosing the proper backend to a class of type {@link RoutingLogic}.
 */
public class BackendRouting extends Backend
{

   /**
    * Source class name passed to the logger's entering and exiting calls.
    */
   public static final String CLASS_NAME = "com.velneria.timapi.backends.BackendRouting";

   /**
    * Chooses the concrete backend for every call below; created in the constructor and released in
    * dispose.
    */
   private RoutingLogic routingLogic;

   /**
    * Backend picked by the most recent transaction call, or null before the first one. While it is
    * null, commit and rollback throw API_FUNCTION_DISALLOWED and the no-argument cancel falls back
    * to the default backend. It stays set after a transaction ends until the next transaction call
    * replaces it.
    */
   private Backend resolveTrxBackend = null;

   /**
    * Non-null only while an async balance is being gathered. While set, both balance variants
    * refuse new requests with REQUEST_PENDING, and notifyBalanceCompleted collects results instead
    * of passing them straight on.
    */
   private CollectBalanceResponses collectBalanceResponse = null;

   public BackendRouting(final Terminal terminal)
   {
      super(terminal);
      logger.entering(CLASS_NAME, "<constructor>");

      // The routing logic is given this router instance; every forwarding method below gets its
      // target backend from it.
      routingLogic = new RoutingLogic(this);

      logger.exiting(CLASS_NAME, "<constructor>");
   }

   @Override
   public void dispose()
   {
      logger.entering(CLASS_NAME, "dispose");
      // Base state is disposed first, then the routed backends are released through routingLogic.
      super.dispose();
      routingLogic.dispose();
      logger.exiting(CLASS_NAME, "dispose");
   }

   @Override
   public TerminalStatus getTerminalStatus()
   {
      // Status, brands, features, counters, config and terminal id are all read from the default
      // backend only, so they never reflect the other routed backends.
      return routingLogic.routeDefault().getTerminalStatus();
   }

   @Override
   public void setTerminalStatus(final TerminalStatus terminalStatus)
   {
      // State lives in the routed backends, so it can't be pushed through the router; each setter
      // here throws instead of storing a value.
      throw new IllegalStateException("Internal Use Only");
   }

   @Override
   public List<Brands> getBrands()
   {
      return routingLogic.routeDefault().getBrands();
   }

   @Override
   public void setBrands(final List<Brands> brands)
   {
      throw new IllegalStateException("Internal Use Only");
   }

   @Override
   public Features getFeatures()
   {
      return routingLogic.routeDefault().getFeatures();
   }

   @Override
   public void setFeatures(final Features features)
   {
      throw new IllegalStateException("Internal Use Only");
   }

   @Override
   public int getActSeqCounter()
   {
      // The activation sequence counter comes from the default backend, even if a transaction was
      // routed elsewhere.
      return routingLogic.routeDefault().getActSeqCounter();
   }

   @Override
   public void setActSeqCounter(final int actSeqCounter)
   {
      throw new IllegalStateException("Internal Use Only");
   }

   @Override
   public ConfigData getConfigData()
   {
      return routingLogic.routeDefault().getConfigData();
   }

   @Override
   public void setConfigData(final ConfigData configData)
   {
      throw new IllegalStateException("Internal Use Only");
   }

   @Override
   public String getTerminalId()
   {
      return routingLogic.routeDefault().getTerminalId();
   }

   @Override
   public void setTerminalId(final String terminalId)
   {
      throw new IllegalStateException("Internal Use Only");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ActivateResponse activate() throws TimException
   {
      // Activation goes only to the default backend; other backends are not activated by this
      // call.
      return routingLogic.routeDefault().activate();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void activateAsync() throws TimException
   {
      routingLogic.routeDefault().activateAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void applicationInformation() throws TimException
   {
      routingLogic.routeDefault().applicationInformation();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void applicationInformationAsync() throws TimException
   {
      routingLogic.routeDefault().applicationInformationAsync();
   }

   /**
    * {@inheritDoc}
    * 
    * For all multi backend use cases communicate with all possible backends.
    */
   @Override
   public BalanceResponse balance() throws TimException
   {
      // Refused while an async balance collection is still open, so the two modes can't mix
      // results. The synchronous path uses its own local collector and never touches the field.
      if (this.collectBalanceResponse != null)
      {
         throw new TimException(ResultCode.REQUEST_PENDING);
      }
      final CollectBalanceResponses responses = new CollectBalanceResponses();

      // Each supported backend is asked in turn. A TimException from one backend is recorded as a
      // partial exception instead of ending the loop, so the other backends' results are kept.
      for (Backend backend : routingLogic.getAllSupportedRoutes())
      {
         try
         {
            responses.addResponse(backend.balance());
         }
         catch (TimException exception)
         {
            responses.addException(exception);
         }
      }

      // Example: with three backends where the second throws, the result holds the receipts and
      // counters of the first and third plus one partial exception. With no supported backends, it
      // is an empty response with no exceptions. The counter type is always BALANCE with
      // transmission 0.
      return responses.createResponse(CounterType.BALANCE, 0);
   }

   /**
    * {@inheritDoc}
    * 
    * For all multi backend use cases communicate with all possible backends.
    */
   @Override
   public void balanceAsync() throws TimException
   {
      if (this.collectBalanceResponse != null)
      {
         throw new TimException(ResultCode.REQUEST_PENDING);
      }
      // The collector is set before any backend is started, so any completion sent to
      // notifyBalanceCompleted finds it and is counted.
      this.collectBalanceResponse = new CollectBalanceResponses();

      for (Backend backend : routingLogic.getAllSupportedRoutes())
      {
         try
         {
            backend.balanceAsync();
         }
         catch (TimException exception)
         {
            // A backend that fails to start counts toward the total right away, so the collection
            // can still be completed.
            this.collectBalanceResponse.addException(exception);
         }
      }

      // After the loop the collection is finished here only if every outcome is already counted.
      // That happens when all backends threw, or when there are no supported routes (0 == 0). The
      // null check covers the case where notifyBalanceCompleted already finished and cleared the
      // collection during the loop. Example: two backends that both throw give a count of 2, and a
      // merged response with two partial exceptions is notified.
      if (this.collectBalanceResponse != null
          && this.collectBalanceResponse.getCollectedCount() == routingLogic.getAllSupportedRoutes().size())
      {
         // Only happens in case of exceptions in all backends
         final CollectBalanceResponses tempBalanceResponse = this.collectBalanceResponse;
         // Cleared before notifying so the collection is closed before the merged result is passed
         // on, and a following balance call isn't refused as pending.
         this.collectBalanceResponse = null;

         super.notifyBalanceCompleted(null, tempBalanceResponse.createResponse(CounterType.BALANCE, 0));
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void cancel() throws TimException
   {
      // Cancels on the backend of the last routed transaction if there is one, otherwise on the
      // default backend.
      if (resolveTrxBackend == null)
      {
         routingLogic.routeDefault().cancel();
      }
      else
      {
         resolveTrxBackend.cancel();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void cancel(final boolean temporary, final boolean fullCancel) throws TimException
   {
      // Unlike the no-argument cancel, this overload always goes to the default backend and
      // ignores resolveTrxBackend.
      routingLogic.routeDefault().cancel(temporary, fullCancel);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void changeSettings(final Map<SettingType, String> settings) throws TimException
   {
      // Settings change only on the default backend.
      routingLogic.routeDefault().changeSettings(settings);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void changeSettingsAsync(final Map<SettingType, String> settings) throws TimException
   {
      routingLogic.routeDefault().changeSettingsAsync(settings);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void commit() throws TimException
   {
      // Commit needs a backend chosen by an earlier transaction call. Without one there is nothing
      // to commit on, so the call is refused. The async and card-volume variants below follow the
      // same rule.
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }
      resolveTrxBackend.commit();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void commitAsync() throws TimException
   {
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }
      resolveTrxBackend.commitAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PrintData commit(final Amount cardVolume) throws TimException
   {
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }

      return resolveTrxBackend.commit(cardVolume);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void commitAsync(final Amount cardVolume) throws TimException
   {
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }
      resolveTrxBackend.commitAsync(cardVolume);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void connect() throws TimException
   {
      routingLogic.routeDefault().connect();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void connectAsync() throws TimException
   {
      routingLogic.routeDefault().connectAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Counters counterRequest(final CounterType counter) throws TimException
   {
      // Counters come from the default backend alone; unlike balance, there is no fan-out or
      // merge.
      return routingLogic.routeDefault().counterRequest(counter);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void counterRequestAsync(final CounterType counter) throws TimException
   {
      routingLogic.routeDefault().counterRequestAsync(counter);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DeactivateResponse deactivate() throws TimException
   {
      return routingLogic.routeDefault().deactivate();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deactivateAsync() throws TimException
   {
      routingLogic.routeDefault().deactivateAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void disconnect() throws TimException
   {
      routingLogic.routeDefault().disconnect();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void disconnectAsync() throws TimException
   {
      routingLogic.routeDefault().disconnectAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PrintData dccRates() throws TimException
   {
      return routingLogic.routeDefault().dccRates();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void dccRatesAsync() throws TimException
   {
      routingLogic.routeDefault().dccRatesAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public HardwareInformationResponse hardwareInformation() throws TimException
   {
      return routingLogic.routeDefault().hardwareInformation();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void hardwareInformationAsync() throws TimException
   {
      routingLogic.routeDefault().hardwareInformationAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public CardData initTransaction(final boolean dccEnabled,
                                   final Amount amount,
                                   final FunctionHint functionHint) throws TimException
   {
      // Card initialisation goes to the default backend and does not set resolveTrxBackend; only
      // the transaction methods do that.
      return routingLogic.routeDefault().initTransaction(dccEnabled, amount, functionHint);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void initTransactionAsync(final boolean dccEnabled,
                                    final Amount amount,
                                    final FunctionHint functionHint) throws TimException
   {
      routingLogic.routeDefault().initTransactionAsync(dccEnabled, amount, functionHint);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void login() throws TimException
   {
      routingLogic.routeDefault().login();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void loginAsync() throws TimException
   {
      routingLogic.routeDefault().loginAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void logout() throws TimException
   {
      routingLogic.routeDefault().logout();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void logoutAsync() throws TimException
   {
      routingLogic.routeDefault().logoutAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void reboot() throws TimException
   {
      routingLogic.routeDefault().reboot();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void rebootAsync() throws TimException
   {
      routingLogic.routeDefault().rebootAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ReconciliationResponse reconciliation() throws TimException
   {
      // Reconciliation runs on the default backend only, unlike balance, which queries every
      // supported backend.
      return routingLogic.routeDefault().reconciliation();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void reconciliationAsync() throws TimException
   {
      routingLogic.routeDefault().reconciliationAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ReceiptRequestResponse receiptRequest(final ReceiptRequestType requestType) throws TimException
   {
      return routingLogic.routeDefault().receiptRequest(requestType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void receiptRequestAsync(final ReceiptRequestType requestType) throws TimException
   {
      routingLogic.routeDefault().receiptRequestAsync(requestType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PrintData reconfig() throws TimException
   {
      return routingLogic.routeDefault().reconfig();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void reconfigAsync() throws TimException
   {
      routingLogic.routeDefault().reconfigAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PrintData rollback() throws TimException
   {
      // Rollback follows the same rule as commit: it needs a backend from an earlier transaction
      // call and goes only to that backend.
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }
      return resolveTrxBackend.rollback();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void rollbackAsync() throws TimException
   {
      if (resolveTrxBackend == null)
      {
         throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }
      resolveTrxBackend.rollbackAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public UpdateStatus softwareUpdate() throws TimException
   {
      return routingLogic.routeDefault().softwareUpdate();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void softwareUpdateAsync() throws TimException
   {
      routingLogic.routeDefault().softwareUpdateAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public SystemInformationResponse systemInformation() throws TimException
   {
      return routingLogic.routeDefault().systemInformation();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void systemInformationAsync() throws TimException
   {
      routingLogic.routeDefault().systemInformationAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TransactionResponse transaction(final TransactionType transactionType,
                                          final Amount totalAmount) throws TimException
   {
      // A request is built only so that routing has the terminal's transaction data and the amount
      // to decide on. The chosen backend still receives the original type and amount, not this
      // request.
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);

      // The backend is stored before the transaction runs, so if the transaction throws, commit,
      // rollback and cancel still reach the backend that handled it. If routing itself throws, the
      // previous value is kept.
      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      return resolveTrxBackend.transaction(transactionType, totalAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TransactionResponse transaction(final TransactionType transactionType,
                                          final TransactionRequest transactionRequest) throws TimException
   {
      // Here the caller's own request is used both for routing and for the transaction itself.
      resolveTrxBackend = routingLogic.routeTransaction(transactionType, transactionRequest);
      return resolveTrxBackend.transaction(transactionType, transactionRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void transactionAsync(final TransactionType transactionType,
                                final Amount totalAmount) throws TimException
   {
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);

      // Stored before the async start so that commit, rollback or cancel issued while the
      // transaction is running reach the same backend.
      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      resolveTrxBackend.transactionAsync(transactionType, totalAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void transactionAsync(final TransactionType transactionType,
                                final TransactionRequest transactionRequest) throws TimException
   {
      resolveTrxBackend = routingLogic.routeTransaction(transactionType, transactionRequest);
      resolveTrxBackend.transactionAsync(transactionType, transactionRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TransactionResponse transactionTip(final TransactionType transactionType,
                                             final Amount totalAmount,
                                             final Amount tipAmount) throws TimException
   {
      // The tip amount is added to the routing request, so routing can take the tip into account
      // as well as the total.
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);
      request.setAmountTip(tipAmount);

      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      return resolveTrxBackend.transactionTip(transactionType, totalAmount, tipAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void transactionTipAsync(final TransactionType transactionType,
                                   final Amount totalAmount,
                                   final Amount tipAmount) throws TimException
   {
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);
      request.setAmountTip(tipAmount);

      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      resolveTrxBackend.transactionTipAsync(transactionType, totalAmount, tipAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TransactionResponse transactionCashback(final TransactionType transactionType,
                                                  final Amount totalAmount,
                                                  final Amount cashbackAmount) throws TimException
   {
      // The cashback amount goes into the request's amountOther field for routing.
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);
      request.setAmountOther(cashbackAmount);

      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      return resolveTrxBackend.transactionCashback(transactionType, totalAmount, cashbackAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void transactionCashbackAsync(final TransactionType transactionType,
                                        final Amount totalAmount,
                                        final Amount cashbackAmount) throws TimException
   {
      final TransactionRequest request = new TransactionRequest();
      request.setTransactionData(getTerminal().getTransactionData());
      request.setAmount(totalAmount);
      request.setAmountOther(cashbackAmount);

      resolveTrxBackend = routingLogic.routeTransaction(transactionType, request);
      resolveTrxBackend.transactionCashbackAsync(transactionType, totalAmount, cashbackAmount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeReader() throws TimException
   {
      routingLogic.routeDefault().closeReader();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeReaderAsync() throws TimException
   {
      routingLogic.routeDefault().closeReaderAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openReader() throws TimException
   {
      routingLogic.routeDefault().openReader();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openReaderAsync() throws TimException
   {
      routingLogic.routeDefault().openReaderAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void ejectCard() throws TimException
   {
      routingLogic.routeDefault().ejectCard();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void ejectCardAsync() throws TimException
   {
      routingLogic.routeDefault().ejectCardAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openMaintenanceWindow() throws TimException
   {
      routingLogic.routeDefault().openMaintenanceWindow();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openMaintenanceWindowAsync() throws TimException
   {
      routingLogic.routeDefault().openMaintenanceWindowAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeMaintenanceWindow() throws TimException
   {
      routingLogic.routeDefault().closeMaintenanceWindow();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeMaintenanceWindowAsync() throws TimException
   {
      routingLogic.routeDefault().closeMaintenanceWindowAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void holdCommit() throws TimException
   {
      // Unlike commit, this goes to the default backend whatever resolveTrxBackend holds.
      routingLogic.routeDefault().holdCommit();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void activateServiceMenu() throws TimException
   {
      routingLogic.routeDefault().activateServiceMenu();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void activateServiceMenuAsync() throws TimException
   {
      routingLogic.routeDefault().activateServiceMenuAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void amtAdjustment(final Amount amount) throws TimException
   {
      // Amount adjustments go to the default backend, not to the backend of the last routed
      // transaction.
      routingLogic.routeDefault().amtAdjustment(amount);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void amtAdjustment(final Amount amount,
                             final AmountDiscount discount,
                             final List<LoyaltyCoupon> coupons,
                             final List<LoyaltyInformation> loyaltyInformation) throws TimException
   {
      routingLogic.routeDefault().amtAdjustment(amount, discount, coupons, loyaltyInformation);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openDialogMode() throws TimException
   {
      routingLogic.routeDefault().openDialogMode();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void openDialogModeAsync() throws TimException
   {
      routingLogic.routeDefault().openDialogModeAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeDialogMode() throws TimException
   {
      routingLogic.routeDefault().closeDialogMode();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeDialogModeAsync() throws TimException
   {
      routingLogic.routeDefault().closeDialogModeAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ShowSignatureCaptureResponse showSignatureCapture(final ShowSignatureCaptureRequest signatureRequest) throws TimException
   {
      return routingLogic.routeDefault().showSignatureCapture(signatureRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void showSignatureCaptureAsync(final ShowSignatureCaptureRequest signatureRequest) throws TimException
   {
      routingLogic.routeDefault().showSignatureCaptureAsync(signatureRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ShowDialogResponse showDialog(final ShowDialogRequest showDialogRequest) throws TimException
   {
      return routingLogic.routeDefault().showDialog(showDialogRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void showDialogAsync(final ShowDialogRequest showDialogRequest) throws TimException
   {
      routingLogic.routeDefault().showDialogAsync(showDialogRequest);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<CommandResponse> sendCardCommand(final List<CommandRequest> commandRequestList) throws TimException
   {
      return routingLogic.routeDefault().sendCardCommand(commandRequestList);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void sendCardCommandAsync(final List<CommandRequest> commandRequestList) throws TimException
   {
      routingLogic.routeDefault().sendCardCommandAsync(commandRequestList);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void printOnTerminal(final String receipt) throws TimException
   {
      routingLogic.routeDefault().printOnTerminal(receipt);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void printOnTerminalAsync(final String receipt) throws TimException
   {
      routingLogic.routeDefault().printOnTerminalAsync(receipt);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public BalanceInquiryResponse balanceInquiry() throws TimException
   {
      // Balance inquiry is a single default-backend call; it doesn't use the multi-backend
      // collection of balance.
      return routingLogic.routeDefault().balanceInquiry();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void balanceInquiryAsync() throws TimException
   {
      routingLogic.routeDefault().balanceInquiryAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public CardData loyaltyData(final LoyaltyFunctionType loyaltyFunctionType,
                               final String pin,
                               final byte[] barcodeData,
                               final boolean manual) throws TimException
   {
      // Loyalty data always comes from the default backend.
      return routingLogic.routeDefault().loyaltyData(loyaltyFunctionType, pin, barcodeData, manual);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void loyaltyDataAsync(final LoyaltyFunctionType loyaltyFunctionType,
                                final String pin,
                                final byte[] barcodeData,
                                final boolean manual) throws TimException
   {
      routingLogic.routeDefault().loyaltyDataAsync(loyaltyFunctionType, pin, barcodeData, manual);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startCheckout() throws TimException
   {
      // Checkout and the VAS calls that follow use the default backend throughout.
      routingLogic.routeDefault().startCheckout();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startCheckoutAsync() throws TimException
   {
      routingLogic.routeDefault().startCheckoutAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VasCheckoutInformation finishCheckout() throws TimException
   {
      return routingLogic.routeDefault().finishCheckout();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finishCheckoutAsync() throws TimException
   {
      routingLogic.routeDefault().finishCheckoutAsync();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<LoyaltyItem> provideLoyaltyBasket(final List<LoyaltyItem> basket) throws TimException
   {
      return routingLogic.routeDefault().provideLoyaltyBasket(basket);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void provideLoyaltyBasketAsync(final List<LoyaltyItem> basket) throws TimException
   {
      routingLogic.routeDefault().provideLoyaltyBasketAsync(basket);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VasResult provideVasResult(final VasResult vasResult) throws TimException
   {
      return routingLogic.routeDefault().provideVasResult(vasResult);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void provideVasResultAsync(final VasResult vasResult) throws TimException
   {
      routingLogic.routeDefault().provideVasResultAsync(vasResult);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String requestAlias(final String sixTRXReference) throws TimException
   {
      // A null reference is rejected before routing, so routeSixTransRef never receives null.
      if (sixTRXReference == null)
      {
         throw new IllegalArgumentException();
      }

      // The backend is chosen from the reference string, independent of resolveTrxBackend.
      return routingLogic.routeSixTransRef(sixTRXReference).requestAlias(sixTRXReference);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void requestAliasAsync(final String sixTRXReference) throws TimException
   {
      if (sixTRXReference == null)
      {
         throw new IllegalArgumentException();
      }

      routingLogic.routeSixTransRef(sixTRXReference).requestAliasAsync(sixTRXReference);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void notifyBalanceCompleted(final TimException timexception, final BalanceResponse responseData)
   {
      // With no async collection open, the completion is passed straight on unchanged.
      if (collectBalanceResponse == null)
      {
         super.notifyBalanceCompleted(timexception, responseData);
         return;
      }

      if (timexception == null)
      {
         // A success without data is recorded as an empty BalanceResponse. addResponse
         // dereferences its argument, and this keeps the outcome counted so the total can still be
         // reached.
         if (responseData == null)
         {
            collectBalanceResponse.addResponse(new BalanceResponse(null, null, new ArrayList<TimException>()));
         }
         else
         {
            collectBalanceResponse.addResponse(responseData);
         }
      }
      else
      {
         collectBalanceResponse.addException(timexception);
      }

      // The merged result is notified once one outcome per supported backend is counted. Failures
      // are carried inside it as partial exceptions, so the exception argument is null. Example:
      // with three routes reporting success, failure and success, the third call reaches 3 and
      // notifies two backends' data plus one partial exception.
      if (collectBalanceResponse.getCollectedCount() == routingLogic.getAllSupportedRoutes().size())
      {
         final CollectBalanceResponses tempBalanceResponse = collectBalanceResponse;
         // Cleared before notifying so later completions pass straight through and a new balance
         // call is allowed.
         collectBalanceResponse = null;

         super.notifyBalanceCompleted(null, tempBalanceResponse.createResponse(CounterType.BALANCE, 0));
      }
   }

}

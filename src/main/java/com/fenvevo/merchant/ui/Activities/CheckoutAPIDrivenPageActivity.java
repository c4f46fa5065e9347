/*
 * Runs a server-driven checkout: FlowState turns JSON into screens, shown one at a time as
 * fragments under a single tag. Static screens open as a fragment or as a separate activity.
 * Navigation is driven by event-bus events, which reach this activity only between onResume and
 * onPause, where it registers and unregisters. mFlowState survives recreation through Icepick, so
 * the intent's JSON is parsed only when no state was restored. A cash entry posts a checkout
 * request whose success handler posts a CompleteTransactionEvent back here, ending in a receipt, a
 * failure screen or more screens.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.OrderUpdatedEvent;
import com.fenvevo.merchant.events.ScreenErrorEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.events.ShowCheckoutStaticScreenEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.AdyenCheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.CheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.ChoosePaymentTypeFragment;
import com.fenvevo.merchant.ui.Fragments.ReadCardFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.TerminalFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;

import icepick.Icepick;
import icepick.State;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckoutAPIDrivenPageActivity
  extends SumUpBaseActivity
{
  /**
   * Intent extra holding the screens JSON; fillScreenWithData reads it only on a first start.
   */
  public static final String EXTRA_JSON_DATA = "json_data";
  /**
   * Set to true in every bundle handed to a static screen.
   */
  public static final String EXTRA_PART_OF_CHECKOUT = "part_of_checkout";
  /**
   * Every checkout screen is shown under this tag. The lifecycle, back and result handlers look up
   * the current screen by it.
   */
  static final String FRAGMENT_TAG = "checkout";
  /**
   * Both names are searched for in result JSON to infer an unknown status. They are also tracking
   * paths when a result comes without screens.
   */
  private static final String SCREEN_NAME_TX_FAILURE = "failed_transaction_screen";
  private static final String SCREEN_NAME_TX_SUCCESS = "successful_receipt_screen";
  /**
   * Parsed screen graph, saved and restored by Icepick. A null value after restore marks a first
   * start.
   */
  @State
  FlowState mFlowState;
  @Inject
  LocationManager mLocationManager;
  @Inject
  ReaderLibManager mReaderLibManager;
  private View mTipBarView;
  private TextView mTipLabelTv;
  private TextView mTotalAmountTv;
  private View mTotalBarView;
  @Inject
  EventTracker mTracker;
  @Inject
  UserModel mUserModel;
  /**
   * Set on pause while a card-reading or Adyen screen is shown. Consumed on resume to query the
   * transaction status again if that screen has become a failure screen.
   */
  private boolean mWentToBackgroundDuringPayment;
  
  /**
   * Must run after setContentView. tip_label is looked up inside the total bar, so the layout has
   * to nest it there.
   */
  private void findViews()
  {
    this.mTotalBarView = findViewById(R.id.order_total_bar);
    this.mTotalAmountTv = ((TextView)findViewById(R.id.right_label));
    this.mTipBarView = findViewById(R.id.tip_bar);
    this.mTipLabelTv = ((TextView)this.mTotalBarView.findViewById(R.id.tip_label));
  }
  
  /**
   * Returns the screen ref from createScreens. Returns null when the extras or the JSON key are
   * missing, or when parsing fails; in the failure case the error screen is already showing.
   */
  private String fillScreenWithData(Bundle bundle)
  {
    if ((bundle != null) && (bundle.containsKey(EXTRA_JSON_DATA)))
    {
      String jsonData = bundle.getString(EXTRA_JSON_DATA);
      try
      {
        return mFlowState.createScreens(jsonData);
      }
      catch (JsonParsingException e)
      {
        handleErrorCase("Error parsing json response", e);
      }
    }
    return null;
  }
  
  /**
   * Only UNKNOWN is refined. For example, UNKNOWN with JSON containing "successful_receipt_screen"
   * gives SUCCESSFUL. The success name is checked first, so JSON containing both names also gives
   * SUCCESSFUL. Any other status passes through unchanged.
   */
  private static TransactionStatus determineTransactionStatusForScreens(TransactionStatus transactionStatus, String resultJson)
  {
    if (transactionStatus == TransactionStatus.UNKNOWN) {
      if (resultJson.contains(SCREEN_NAME_TX_SUCCESS)) {
        return TransactionStatus.SUCCESSFUL;
      }
      if (resultJson.contains(SCREEN_NAME_TX_FAILURE)) {
        return TransactionStatus.FAILED;
      }
    }
    return transactionStatus;
  }
  
  private String getFormattedTipAmount()
  {
    String currency = OrderModel.Instance().getCurrency();
    return LocalMoneyFormatUtils.formatAmount(getTipAmount(), currency);
  }
  
  private BigDecimal getTipAmount()
  {
    return OrderModel.Instance().calculateAmounts().tipAmount();
  }
  
  /**
   * Logs, broadcasts a ScreenErrorEvent, then shows the connection-lost failure screen without
   * adding it to the back stack. The exception may be null.
   */
  private void handleErrorCase(String message, Exception exception)
  {
    Log.e(message, exception);
    CoreState.getBus().post(new ScreenErrorEvent());
    showFragment(TxFailedFragment.newInstanceForConnectionLost(), false);
  }
  
  private void openScreen(String screenRef)
  {
    openScreen(screenRef, true);
  }
  
  /**
   * Order of checks: skippable success, then screen lookup (a null screen goes to the error path),
   * tracking, then title. A read-card screen with a Payleven reader leads to login instead of
   * being shown.
   */
  private void openScreen(String screenRef, boolean addToBackStack)
  {
    if (canSkipSuccessScreen(screenRef)) {
      // The affiliate success response is sent only when the API caller's information is
      // populated.
      if (mUserModel.APIInformation().isApiInformationPopulated()) {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(this, LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL, "Transaction successful.", false);
      }
      finish();
    }
    Fragment screen = mFlowState.getScreen(screenRef);
    if (screen == null)
    {
      handleErrorCase("Could not create screen for: " + screenRef, null);
      return;
    }
    trackScreen(screenRef);
    // The title changes only when the screen data has a non-null title.
    setScreenTitle(mFlowState.getScreenData(screenRef).getTitle());
    if (((screen instanceof ReadCardFragment)) && (CoreState.isPaylevenReaderType()))
    {
      new StringBuilder("Relogin required. Not a SumUp reader. Reader type: ").append(CoreState.getReaderType());
      redirectToLoginActivity();
      return;
    }
    showFragment(screen, addToBackStack);
  }
  
  private void redirectToLoginActivity()
  {
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }
  
  /**
   * getTxResult is a Boolean, so it is null-checked before unboxing. All five conditions must
   * hold: a transaction exists, its result is true, the screen is skippable, and the order asks to
   * skip.
   */
  private boolean canSkipSuccessScreen(String screenRef)
  {
    return OrderModel.Instance().getTransaction() != null
        && OrderModel.Instance().getTransaction().getTxResult() != null
        && OrderModel.Instance().getTransaction().getTxResult()
        && mFlowState.getScreenData(screenRef).isSkippable()
        && OrderModel.Instance().skipSuccessScreen();
  }
  
  private void setScreenTitle(String title)
  {
    if (title != null) {
      setTitle(title);
    }
  }
  
  private void showReceiptFragment()
  {
    // Expects OrderModel to hold a transaction; a null transaction would throw here.
    showFragment(ReceiptFragment.newInstance(OrderModel.Instance().getTransaction().getTxCode()), false);
  }
  
  private void showTransactionFailedFragment(String errorMessage, TransactionStatus status, int errorCode)
  {
    showFragment(TxFailedFragment.newInstance(errorMessage, status, errorCode), false);
  }
  
  private void trackScreen(String screenRef)
  {
    // For example, a ref of "card_reader" is tracked as "/checkout/card_reader".
    mTracker.screen(String.format("/checkout/%s", screenRef));
  }
  
  private void updateTotalBar()
  {
    // Runs on create and on every OrderUpdatedEvent, so the bar follows OrderModel's calculated
    // total in the order's currency.
    String formattedTotal = LocalMoneyFormatUtils.formatAmount(OrderModel.Instance().calculateAmounts().totalAmount(), OrderModel.Instance().getCurrency());
    mTotalAmountTv.setText(formattedTotal);
  }
  
  /**
   * The fragment gets the back press first. If it does not consume it during an affiliate
   * transaction, the caller gets a failure response (RESULT_CODE_FAILED) before the activity goes
   * back.
   */
  public void onBackPressed()
  {
    Fragment fragment = getFragment(FRAGMENT_TAG);
    if ((fragment instanceof CheckoutFragment))
    {
      boolean onBackPressed = ((CheckoutFragment)fragment).handleOnBackPressed();
      if (onBackPressed) {
        return;
      }
      if (mUserModel.isAffiliateTransaction()) {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(this, LoadSumUpPaymentsActivity.RESULT_CODE_FAILED, "Transaction failed.", false);
      }
    }
    super.onBackPressed();
  }
  
  /**
   * Three outcomes. If the event has screens, they are shown and the status may be refined from
   * the JSON. Otherwise success shows the receipt and anything else shows the failure screen.
   * Timings are recorded only for a known status, so UNKNOWN JSON without either screen name
   * records none.
   */
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onCompleteTransactionReceived(CompleteTransactionEvent event)
  {
    TransactionStatus transactionStatus = event.getStatus();
    if (event.hasScreens())
    {
      String resultJson = event.getResultJson();
      // Calls the screens handler directly instead of posting, so the new screen opens before
      // timing is recorded.
      onScreensReceived(new CheckoutScreensReceivedEvent(resultJson));
      transactionStatus = determineTransactionStatusForScreens(transactionStatus, resultJson);
    }
    else if (event.isSuccessful())
    {
      showReceiptFragment();
      trackScreen(SCREEN_NAME_TX_SUCCESS);
    }
    else
    {
      // Uses the event's original status, not the refined local one, which only matters in the
      // screens branch.
      showTransactionFailedFragment(event.getErrorMessage(), event.getStatus(), event.getErrorCode());
      trackScreen(SCREEN_NAME_TX_FAILURE);
    }
    if (transactionStatus != TransactionStatus.UNKNOWN)
    {
      mTracker.endFullCheckoutTiming(transactionStatus);
      mTracker.recordCheckoutReaderTiming(transactionStatus);
    }
  }
  
  protected void onCreate(Bundle bundle)
  {
    // Set before super.onCreate so views inflated afterwards pick up the theme; onSafeCreate
    // applies it again.
    setTheme(R.style.SumUpTheme);
    super.onCreate(bundle);
  }
  
  protected void onHandleEnterForCashPayment()
  {
    Directive directive = Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.CHECKOUT);
    // Payment type 1 is set on the order before the request is posted. The response returns
    // through CashCheckoutResponseHandler as a CompleteTransactionEvent.
    OrderModel.Instance().setPaymentType(1);
    CoreState.getBus().post(new SendCheckoutRequestEvent(directive, new CashCheckoutResponseHandler(), null));
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onOrderUpdated(OrderUpdatedEvent event)
  {
    updateTotalBar();
  }
  
  public void onPause()
  {
    super.onPause();
    Fragment fragment = getFragment(FRAGMENT_TAG);
    if ((fragment instanceof CheckoutFragment)) {
      ((CheckoutFragment)fragment).handleActivityOnPause();
    }
    if ((fragment instanceof ReadCardFragment) || (fragment instanceof AdyenCheckoutFragment)) {
      mWentToBackgroundDuringPayment = true;
    }
    // Once unregistered, screen and transaction events posted while paused do not reach this
    // activity.
    CoreState.getBus().unregister(this);
    mLocationManager.endLocationScanning();
  }
  
  protected void onSafeCreate(Bundle bundle)
  {
    setTheme(R.style.SumUpTheme);
    // Injection has to come first, because the fields are used right below. A logged-out user
    // finishes the activity before any layout is set.
    CoreState.Instance().inject(this);
    if (!this.mUserModel.isLoggedIn())
    {
      finish();
      return;
    }
    // For an affiliate transaction on a PIN+ reader that is not ready to transmit, the device is
    // cleaned and woken.
    if ((this.mUserModel.isAffiliateTransaction()) && (CoreState.isPinPlusSelected()) && (!this.mReaderLibManager.isReadyToTransmit())) {
      this.mReaderLibManager.cleanAndWakePinPlusDevice();
    }
    // Server transaction details are cleared on each creation, including recreation after a
    // restore.
    OrderModel.Instance().resetServerTransactionDetails();
    // Must come before the mFlowState null check, or a restored flow would be rebuilt and its
    // first screen reopened.
    Icepick.restoreInstanceState(this, bundle);
    setContentView(R.layout.activity_checkout);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    CoreState.Instance().getCheckoutFlowController().setApi(Directive.Api.TRIANGLE);
    if (mFlowState == null)
    {
      mFlowState = new FlowState();
      String screenRef = fillScreenWithData(getIntent().getExtras());
      // The first screen is not added to the back stack. If fillScreenWithData returned null,
      // getScreen receives a null ref.
      openScreen(screenRef, false);
    }
    // Runs after setContentView and before updateTotalBar, which needs mTotalAmountTv.
    findViews();
    updateTotalBar();
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onScreensReceived(CheckoutScreensReceivedEvent event)
  {
    // Merges the received screens into the flow and opens the returned ref with back-stack entry.
    String screenRef = mFlowState.addScreens(event.getResult());
    openScreen(screenRef);
  }
  
  public void onResume()
  {
    super.onResume();
    Fragment fragment = getFragment(FRAGMENT_TAG);
    if ((fragment != null) && ((fragment instanceof CheckoutFragment))) {
      ((CheckoutFragment)fragment).handleActivityOnResume();
    }
    CoreState.getBus().register(this);
    mLocationManager.startLocationScanning();
    // Only when returning from a payment screen that has since turned into a TxFailedFragment. The
    // flag is cleared, so the status request is sent once.
    if ((mWentToBackgroundDuringPayment) && ((fragment instanceof TxFailedFragment)))
    {
      mWentToBackgroundDuringPayment = false;
      ((TxFailedFragment)fragment).sendGetTransactionStatusRequestEvent();
    }
  }
  
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    Icepick.saveInstanceState(this, bundle);
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onShowCheckoutScreen(ShowCheckoutScreenEvent event)
  {
    Directive directive = event.getDirective();
    // Pass-through params are stored on the order before dispatch, even when the action turns out
    // to be unknown.
    if (directive.getPassThroughParams() != null) {
      OrderModel.Instance().addPassThroughParams(directive.getPassThroughParams());
    }
    switch (directive.getAction())
    {
    case OPEN_STATIC_SCREEN: 
      openStaticScreen(directive.getScreenRef(), directive.getParamsAsBundle());
      return;
    case OPEN_SCREEN: 
      openScreen(directive.getScreenRef());
      return;
    default: 
      Log.e("Unknown directive action in showCheckoutScreen: " + directive.getAction());
      return;
    }
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onShowStaticScreen(ShowCheckoutStaticScreenEvent event)
  {
    openStaticScreen(event.getScreenName(), event.getExtras());
  }
  
  /**
   * A null bundle is replaced by an empty one, and every bundle gets the part-of-checkout flag. An
   * unknown ref shows the error screen. Payment settings are refused in SDK mode with a toast.
   * Fragment entries are pushed onto the back stack; activity entries are started with the bundle
   * and this activity finishes.
   */
  private void openStaticScreen(String screenRef, @Nullable Bundle bundle)
  {
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putBoolean(EXTRA_PART_OF_CHECKOUT, true);
    StaticScreenEntry staticScreenForRef = FlowState.getStaticScreenForRef(screenRef);
    if (staticScreenForRef == null)
    {
      handleErrorCase("Unknown static screen: " + screenRef, null);
      return;
    }
    if ((staticScreenForRef.getActivityClass().equals(PaymentSettingsActivity.class)) && (CoreState.isSDK()))
    {
      Toast.makeText(this, R.string.checkout_sdk_no_payment_settings, Toast.LENGTH_LONG).show();
      return;
    }
    trackScreen(screenRef);
    if (staticScreenForRef.isFragment())
    {
      Fragment fragment = Fragment.instantiate(this, staticScreenForRef.getActivityClass().getName(), bundle);
      // A terminal fragment's enter triggers the cash checkout. The entered amount, count and text
      // are not passed on, and cancel does nothing.
      if ((fragment instanceof TerminalFragment)) {
        ((TerminalFragment)fragment).setOnEnterListener(new TerminalFragment.OnEnterListener()
        {
          public void onCancel() {}
          
          public void onEnter(BigDecimal amount, int count, String text)
          {
            CheckoutAPIDrivenPageActivity.this.onHandleEnterForCashPayment();
          }
        });
      }
      showFragment(fragment, true);
      return;
    }
    Intent intent = new Intent(this, staticScreenForRef.getActivityClass());
    intent.putExtras(bundle);
    startActivity(intent);
    finish();
  }
  
  public void showFragment(Fragment fragment, boolean addToBackStack)
  {
    showFragment(fragment, FRAGMENT_TAG, addToBackStack);
  }
  
  public void updateTipBar(boolean show)
  {
    // Shown only when requested and the tip is above zero. A 0.00 tip hides the bar even when show
    // is true.
    if ((show) && (BigDecimalUtils.compareTo(getTipAmount(), BigDecimal.ZERO) > 0))
    {
      String tipAdded = getString(R.string.sumup_tipping_tip_added, getFormattedTipAmount());
      mTipBarView.setVisibility(View.VISIBLE);
      ((TextView)mTipBarView.findViewById(R.id.tip_label)).setText(tipAdded);
      return;
    }
    mTipBarView.setVisibility(View.GONE);
  }
  
  public void updateTipLabel(boolean show)
  {
    // Same rule as the tip bar, applied to the signature hint label held in the total bar.
    if ((show) && (BigDecimalUtils.compareTo(getTipAmount(), BigDecimal.ZERO) > 0))
    {
      mTipLabelTv.setVisibility(View.VISIBLE);
      String tipHint = getString(R.string.sumup_tipping_signature_including_tip_hint, getFormattedTipAmount());
      mTipLabelTv.setText(tipHint);
      return;
    }
    mTipLabelTv.setVisibility(View.GONE);
  }
  
  /**
   * Request 10 with the payment-type screen shown: RESULT_OK confirms the choice and RESULT_CANCELED
   * shows an alert. Any other result code throws.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    Fragment fragment = getFragment(FRAGMENT_TAG);
    if ((requestCode == 10) && ((fragment instanceof ChoosePaymentTypeFragment))) {
      switch (resultCode)
      {
      case RESULT_OK: 
        ((ChoosePaymentTypeFragment)fragment).onPaymentOptionSelected();
        return;
      case RESULT_CANCELED: 
        ((ChoosePaymentTypeFragment)fragment).showCustomDialogAlert();
        return;
      default: 
        throw new IllegalStateException("Invalid result code = " + resultCode);
      }
    }
  }
  
  /**
   * Shows the processing dialog while the cash checkout runs. On success it stores the transaction
   * IDs and info, then posts a CompleteTransactionEvent with the ID, status and result string.
   * Errors are ignored here.
   */
  private class CashCheckoutResponseHandler
    extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>
  {
    private CashCheckoutResponseHandler()
    {
      super(ProgressDialogHelper.getProcessingDialog(CheckoutAPIDrivenPageActivity.this));
    }
    
    public void onError(rpcEvent event) {}
    
    public void onSuccess(rpcEventCheckout checkout)
    {
      TransactionHelper.storeTransactionIdsForOrder(checkout);
      TransactionHelper.storeTransactionInfo(checkout);
      TransactionStatus status = checkout.getTransactionStatus();
      String result = checkout.getResultString();
      CoreState.getBus().post(new CompleteTransactionEvent(checkout.getCheckoutTransactionId(), status, result));
    }
  }
}

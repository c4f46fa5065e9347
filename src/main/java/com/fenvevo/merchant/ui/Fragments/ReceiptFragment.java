/*
 * Runs the post-payment receipt screen: the merchant enters a customer email and/or phone number,
 * the input is validated, and a receipt request is posted on the event bus, with optional receipt
 * printing and PDF sharing. Setup runs in lifecycle order: onCreate restores state and reads
 * receipt URLs from the server-driven screen data, onCreateView inflates a layout and finds the
 * views, onActivityCreated wires listeners and prefills the fields, and onCreateOptionsMenu sets
 * up the printer item. The two text watchers keep flags that setSendButtonState combines to enable
 * sending. Printing and PDF downloads share one progress dialog through setPrintingInProgress,
 * which relies on the menu item assigned in onCreateOptionsMenu.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendRequestReceiptEvent;
import com.fenvevo.merchant.helpers.KeyboardHelper;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.print.ReceiptDownloaderListener;
import com.fenvevo.merchant.print.ReceiptPrinterHelper;
import com.fenvevo.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingSucceededEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.Section;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.ResendReceiptActivity;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.PhoneNumberValidator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ReceiptFragment extends CheckoutFragment {

    /**
     * Factory without server-driven screen data, so onActivityCreated falls back to the default
     * title and layout texts.
     */
    public static ReceiptFragment newInstance(String transactionCode) {
        return newInstance(transactionCode, null);
    }

    /**
     * The generated builder stores both values as fragment arguments, and onCreate reads them back
     * through injectArguments. screenData may be null.
     */
    public static ReceiptFragment newInstance(String transactionCode, Screen screenData) {
        return new ReceiptFragmentBuilder(transactionCode)
                .screenData(screenData)
                .build();
    }

    /**
     * Injected fields are filled by the CoreState injection in the constructor, so they are ready
     * before any lifecycle callback runs.
     */
    @Inject ImageLoader mImageLoader;
    @Inject EventTracker mTracker;
    @Inject UserModel mUserModel;

    private TextView mSectionTitle;
    private ImageView mImageView;
    private EditText mEmail;
    private EditText mPhone;
    private View mEmailSection;
    private View mPhoneSection;
    private Button mSendButton;
    private Button mSkipButton;

    private View mRootView;
    private KeyboardHelper mKeyBoardHelper;
    /**
     * True only while the email text passes Utils.isEmailValid. It lets sending go ahead with an
     * empty phone number.
     */
    private boolean mCanSubmitEmail;
    /**
     * True whenever the phone field is non-empty, whether or not the number is valid. Validity
     * only drives the text colour and the confirmation dialog.
     */
    private boolean mCanSubmitPhoneNumber;
    /**
     * Set to true in onCreate so that an email field that is never touched counts as empty, which
     * setSendButtonState accepts alongside a phone number.
     */
    private boolean mIsEmptyEmail;
    /**
     * Normal text colour, captured before any error colouring so PhoneWatcher can restore it once
     * the number becomes valid again.
     */
    private int mDefaultEditTextColour;
    /**
     * Only assigned outside SDK mode, so every use must sit behind an isSDK check or a share flow
     * that only runs when the share layout is present.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * The two request codes tell the contact-picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_EMAIL = 1;
    private static final int REQUEST_CODE_PICK_PHONE_NUMBER = 2;

    private View mPickPhoneContactView;
    private View mPickEmailContactView;

    /**
     * True while the processing dialog is up for a print or a PDF download. onDestroy keeps the
     * receipt cache while it is set.
     */
    private boolean mIsPrinting;
    private Dialog mDialog;
    private MenuItem mPrinterItem;
    @State Screen mScreenData;
    @State String mTransactionCode;
    /**
     * Receipt URLs taken from the screen data's "receipt_urls" entry. They stay null without
     * screen data and feed printing and PDF download for new transactions.
     */
    private Map<String, String> mTransactionReceiptUrls;
    /**
     * Phone rules from the server field's validation. When null, the business country code is used
     * for validation and normalisation.
     */
    private PhoneSpec mPhoneSpec;
    private ViewPager mViewPager;
    /**
     * Downloaded receipt PDF. Once it is set, sharing again reopens the sheet without downloading
     * a second time.
     */
    private File mReceiptFile;
    private View mShareView;
    private View mReceiptInputSection;

    // region Lifecycle methods

    public ReceiptFragment() {
        // Injection runs in the constructor, before onCreate, so the injected models and loaders
        // can be used in every callback.
        CoreState.Instance().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State fields come back from the saved bundle first, then the builder copies the fragment
        // arguments into the fields.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ReceiptFragmentBuilder.injectArguments(this);
        setHasOptionsMenu(true);
        // Resize mode keeps the buttons above the on-screen keyboard, and the hidden state stops
        // the keyboard from opening when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (mScreenData != null) {
            // This is a raw, unchecked Map lookup. If the screen data has no such entry, the
            // printing and download calls receive null URLs.
            mTransactionReceiptUrls = mScreenData.getSuppInfo("receipt_urls", Map.class);
        }

        // Yes, it's a little bit hacky but the empty email address is perfectly valid
        mIsEmptyEmail = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SDK builds use the plain receipt layout. Other builds use the share layout, which
        // carries the bottom sheet and view pager.
        int layoutResId = CoreState.isSDK() ? R.layout.fragment_receipt : R.layout.fragment_receipt_share;
        View view = inflater.inflate(layoutResId, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews installs the default send listener first. populateUiFromScreenData may then
        // replace it with the server button's directive, so this order matters.
        initViews();
        if (mScreenData == null) {
            int title = isHistoricTransaction() ? R.string.sumup_resend_receipt_title : R.string.fragment_send_receipt;
            getActivity().setTitle(title);
        } else {
            populateUiFromScreenData();
        }

        // Prefill priority: data passed in by an external API caller overwrites both fields.
        // Otherwise the order's customer phone is used, but only on a fresh start so restored user
        // edits survive. Setting the text also fires the watchers, which updates the send button.
        UserModel.APIInformation apiInformation = mUserModel.APIInformation();
        if (apiInformation.isApiInformationPopulated()) {
            mPhone.setText(apiInformation.getReceiptPhoneNumber());
            mEmail.setText(apiInformation.getReceiptEmailAddress());
        } else if (savedInstanceState == null) {
            String customerPhone = OrderModel.Instance().getCustomerPhone();
            if (!TextUtils.isEmpty(customerPhone)) {
                mPhone.setText(customerPhone);
            }
        }
    }

    // endregion

    // region Setup UI

    private void findViews(@NonNull View view) {
        mReceiptInputSection = view.findViewById(R.id.receipt_input_layout);
        mSectionTitle = (TextView) view.findViewById(R.id.receipt_title);
        mImageView = (ImageView) view.findViewById(R.id.top_image);
        mEmailSection = view.findViewById(R.id.receipt_email_layout);
        mEmail = (EditText) view.findViewById(R.id.receipt_email);
        mPhoneSection = view.findViewById(R.id.receipt_phone_layout);
        mPhone = (EditText) view.findViewById(R.id.receipt_phone);
        mRootView = view.findViewById(R.id.root_view);
        mSendButton = (Button) view.findViewById(R.id.receipt_btn_send);
        mSkipButton = (Button) view.findViewById(R.id.receipt_btn_skip);
        mPickPhoneContactView = view.findViewById(R.id.pick_phone_contact);
        mPickEmailContactView = view.findViewById(R.id.pick_email_contact);
        mShareView = view.findViewById(R.id.share);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Outside the share layout no bottom sheet is wired up, so mBottomSheetBehavior stays
        // null. handleOnBackPressed checks isSDK before touching it.
        if (CoreState.isSDK()) {
            return;
        }

        mBottomSheetBehavior = BottomSheetBehavior.from(mShareView);
    }

    private void initViews() {
        mEmail.addTextChangedListener(new EmailWatcher());
        mPhone.addTextChangedListener(new PhoneWatcher());
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Default action is the TRIANGLE REQUEST_RECEIPT API directive. A server-supplied
                // send button replaces this listener.
                handleSendReceipt(Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.REQUEST_RECEIPT));
            }
        });

        // Stays disabled until a watcher reports usable input through setSendButtonState.
        mSendButton.setEnabled(false);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The external caller is told that no receipt was sent only when API information
                // is present. The order data is then cleared and the screen finishes either way.
                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    sendAffiliateResponseSuccessWithoutReceipt();
                }
                cleanOrderTransactionDataAndFinish();
                mTracker.receiptScreenEvent("skip_receipt");
            }
        });

        // Resending a receipt from history shows its own image and turns skip into a cancel
        // action.
        if (isHistoricTransaction()) {
            mImageView.setImageResource(R.drawable.receipt_resend);
            mSkipButton.setText(R.string.sumup_btn_cancel);
        }

        mDefaultEditTextColour = mPhone.getCurrentTextColor();

        // Both contact pickers are hidden when no activity can handle a contact pick intent.
        if (!OSUtils.isContactPickerAvailable(getActivity())) {
            mPickPhoneContactView.setVisibility(View.GONE);
            mPickEmailContactView.setVisibility(View.GONE);
        } else {
            // View.findViewById returns the view itself when its own id matches, so the listener
            // lands on the picker view.
            mPickPhoneContactView.findViewById(R.id.pick_phone_contact).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mTracker.receiptScreenEvent("pick_phone_contact");
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(pickContactIntent, REQUEST_CODE_PICK_PHONE_NUMBER);
                }
            });

            mPickEmailContactView.findViewById(R.id.pick_email_contact).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mTracker.receiptScreenEvent("pick_email_contact");
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                    startActivityForResult(pickContactIntent, REQUEST_CODE_PICK_EMAIL);
                }
            });
        }

        // Watches the root view for the keyboard. On devices flagged as not tall, the top image is
        // hidden while typing to free space for the fields and buttons.
        mKeyBoardHelper = new KeyboardHelper(mRootView, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                if (getResources().getBoolean(R.bool.isTallDevice)) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                mImageView.setVisibility(View.VISIBLE);
            }
        }, mEmail, mPhone);
    }

    private void setUpReceiptPrinting() {
        // The printer icon needs all three conditions. Printing must be allowed globally and for
        // this user. There must be something to print: a historic transaction code or receipt
        // URLs. The printer helper must be enabled with a printer selected.
        boolean showReceiptPrinterIcon = CoreState.isPrintingEnabled() && !mUserModel.isPrintingUnavailable();
        showReceiptPrinterIcon = showReceiptPrinterIcon && (isHistoricTransaction() || mTransactionReceiptUrls != null);
        showReceiptPrinterIcon = showReceiptPrinterIcon && (ReceiptPrinterHelper.isPrintingEnabled() && ReceiptPrinterHelper.isPrinterSelected());

        if (!showReceiptPrinterIcon) {
            mPrinterItem.setVisible(false);
            return;
        }

        mPrinterItem.setVisible(true);
        // Auto-printing applies only to new transactions. Historic receipts are printed only from
        // the menu tap.
        if (ReceiptPrinterHelper.isAutoPrintingEnabled() && !isHistoricTransaction()) {
            setPrintingInProgress(true);
            ReceiptPrinterHelper.printReceiptForUrls(getActivity(), mTransactionReceiptUrls);
            mTracker.receiptScreenEvent("print_receipt", "automatic");
        } else {
            if (isHistoricTransaction()) {
                // Without auto-printing, the receipt image is cached ahead of a manual print,
                // looked up by transaction code for history and by URL otherwise.
                ReceiptPrinterHelper.cacheReceiptImageForTransactionCode(getActivity(), mTransactionCode);
            } else {
                // Just start caching the receipt image
                ReceiptPrinterHelper.cacheReceiptImageForUrls(getActivity(), mTransactionReceiptUrls);
            }
        }
    }

    private void populateUiFromScreenData() {
        // Set title
        getActivity().setTitle(mScreenData.getTitle());

        // Loads the header image that the screen data provides under the "successful" key, using
        // the parent class helper.
        setUpImageView(mScreenData, mImageLoader, mImageView, "successful");

        Section section = mScreenData.getSection("receipt_input_section");

        // Without an input section only the skip button remains, so the user can leave the screen
        // but cannot send.
        if (section == null) {
            mReceiptInputSection.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
            return;
        }

        String sectionTitle = getSectionTitle(section);
        if (!TextUtils.isEmpty(sectionTitle)) {
            mSectionTitle.setText(sectionTitle);
        }

        // A field missing from the section hides its whole input row. The phone field's validation
        // rules are also stored in mPhoneSpec.
        setUpInputField(section.getField("email"), mEmailSection, mEmail);
        setUpInputField(section.getField("phone"), mPhoneSection, mPhone);
        getPhoneSpec(section.getField("phone"));

        // A server-defined send button replaces both the label and the directive used by
        // handleSendReceipt.
        final ButtonData sendButtonData = mScreenData.getButton("send_success_receipt_button");

        if (sendButtonData != null) {
            mSendButton.setText(sendButtonData.getName());
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSendReceipt(sendButtonData.getDirective());
                }
            });
        }

        ButtonData skipButtonData = mScreenData.getButton("skip_receipt_button");

        if (skipButtonData != null) {
            mSkipButton.setText(skipButtonData.getName());
        }
    }

    /**
     * Stores the spec in mPhoneSpec rather than returning it. A field without validation leaves
     * the previous value, null by default.
     */
    private void getPhoneSpec(@Nullable Field field) {
        if (field == null || field.getValidation() == null) {
            return;
        }
        mPhoneSpec = field.getValidation().getPhoneSpec();
    }

    /**
     * The section's own title wins. Otherwise the screen's "message_text_2" entry is used, which
     * may also be null.
     */
    @Nullable
    private String getSectionTitle(Section section) {
        if (!TextUtils.isEmpty(section.getTitle())) {
            return section.getTitle();
        } else {
            return mScreenData.getSuppInfo("message_text_2", String.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration is limited to the resumed period, so printing events are only handled
        // while the screen is in the foreground.
        CoreState.getBus().register(this);
        // Make sure the keyboard is hidden when the screen is shown
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreState.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard helper is released only when the hosting activity is not finishing.
        if (mKeyBoardHelper != null && !getActivity().isFinishing()) {
            mKeyBoardHelper.onDestroy();
        }

        // While a print or download is still running the receipt cache is kept. Otherwise it is
        // cleared along with the fragment.
        if (!mIsPrinting) {
            ReceiptPrinterHelper.clearCache();
        }
    }

    // endregion

    // region Send Receipt

    private void handleSendReceipt(final Directive directive) {
        String phone = mPhone.getText().toString();

        // No phone number entered but a valid email: send right away
        if (phone.isEmpty() && mCanSubmitEmail) {
            sendReceiptRequest(directive);
            return;
        }

        if (PhoneNumberValidator.isPhoneValidForCountry(phone, mPhoneSpec, getCountryCode())) {
            sendReceiptRequest(directive);
            return;
        }

        String countryCode = getCountryCode();
        Utils.showPhoneNumberConfimationDialog(getActivity(), phone, countryCode, mUserModel.getLocalisedBusinessCountryName(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReceiptRequest(directive);
                    }
                });
    }

    @NonNull
    private String getCountryCode() {
        // The spec's local country wins over the merchant's business country. The same code drives
        // validation, the confirmation dialog and normalisation.
        if (mPhoneSpec != null) {
            return mPhoneSpec.getLocalCountry().getCountryCode();
        }
        return mUserModel.getBusinessCountryCode();
    }

    private void sendReceiptRequest(Directive directive) {
        mTracker.receiptScreenEvent("send_receipt");
        Params params = new Params();
        params.put(Params.Key.TRANSACTION_CODE, mTransactionCode);
        params.put(Params.Key.CUSTOMER_EMAIL_ADDRESS, mEmail.getText().toString());
        // The email is always sent, even when empty. The phone is added only when its row is
        // shown, normalised with the same spec and country code used to validate it.
        if (mPhoneSection.getVisibility() == View.VISIBLE) {
            params.put(Params.Key.CUSTOMER_MOBILE_PHONE, PhoneNumberValidator.normalisePhoneNumber(mPhone.getText()
                    .toString(), mPhoneSpec, getCountryCode()));
        }
        // Each request gets a new response handler, whose base class is given a processing dialog
        // for the duration of the call.
        CoreState.getBus()
                .post(new SendRequestReceiptEvent(directive, new ReceiptRequestResponseHandler(), params));
    }

    /**
     * Locks the inputs while a request runs. The error path calls it with false to unlock them
     * again.
     */
    private void setRequestInProgress(boolean isInProgress) {
        mSendButton.setEnabled(!isInProgress);
        mPhone.setEnabled(!isInProgress);
        mEmail.setEnabled(!isInProgress);
    }

    // endregion

    // region Event subscription

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiptImageDownloadFailed(ReceiptImageDownloadFailedEvent event) {
        // Download and print failures show an alert crouton and close the shared progress dialog.
        // Success only closes it.
        Crouton.showText(getActivity(), R.string.L10N_Print_Failed_ImageUnavailable, Style.ALERT);
        setPrintingInProgress(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingFailed(ReceiptPrintingFailedEvent event) {
        int messageId = event.getReason().getMessageId();
        Crouton.showText(getActivity(), messageId, Style.ALERT);
        setPrintingInProgress(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingSucceeded(ReceiptPrintingSucceededEvent event) {
        setPrintingInProgress(false);
    }

    // endregion

    private boolean isHistoricTransaction() {
        // A transaction counts as historic purely because the hosting activity is the
        // resend-receipt activity.
        return getActivity() instanceof ResendReceiptActivity;
    }

    // region Receipt printing

    @Override
    public boolean handleOnBackPressed() {
        // Back first collapses an expanded share sheet. For historic receipts the activity handles
        // back itself. Otherwise the affiliate caller is told no receipt was sent, the order is
        // cleared, and the event is consumed.
        if (!CoreState.isSDK() && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }

        if (isHistoricTransaction()) {
            return false;
        }

        if(mUserModel.isAffiliateTransaction()) {
            sendAffiliateResponseSuccessWithoutReceipt();
        }
        cleanOrderTransactionDataAndFinish();
        return true;
    }

    /**
     * One dialog serves printing and PDF download. mPrinterItem must already exist, so this may
     * only run after onCreateOptionsMenu. Passing false requires a dialog that is currently
     * showing.
     */
    private void setPrintingInProgress(boolean isPrinting) {
        mIsPrinting = isPrinting;
        mPrinterItem.setEnabled(!isPrinting);
        if (mIsPrinting) {
            mDialog = ProgressDialogHelper.getProcessingDialog(getContext());
            mDialog.show();
        } else {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    // endregion

    private static void setUpInputField(@Nullable Field field, View section, @NonNull TextView view) {
        if (field == null) {
            section.setVisibility(View.GONE);
            return;
        }
        view.setHint(field.getPlaceholderText());
    }

    private void setSendButtonState() {
        boolean shouldEnable = mCanSubmitPhoneNumber && (mIsEmptyEmail || mCanSubmitEmail)
                || mCanSubmitEmail;
        mSendButton.setEnabled(shouldEnable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The printer item is captured before setUpReceiptPrinting, which sets its visibility and
        // may start auto-printing right away.
        inflater.inflate(R.menu.menu_printer, menu);
        mPrinterItem = menu.findItem(R.id.printer);

        if(CoreState.isSDK()) {
            menu.findItem(R.id.share).setVisible(false);
        }

        setUpReceiptPrinting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A manual print clears earlier croutons so a stale failure alert does not stay over the
        // new attempt. It prints by transaction code for history and by URLs otherwise.
        if (item.getItemId() == R.id.printer) {
            setPrintingInProgress(true);
            Crouton.clearCroutonsForActivity(getActivity());
            if (isHistoricTransaction()) {
                ReceiptPrinterHelper.printReceiptForTransactionCode(getActivity(), mTransactionCode);
                mTracker.receiptScreenEvent("print_receipt", "historic");
            } else {
                ReceiptPrinterHelper.printReceiptForUrls(getActivity(), mTransactionReceiptUrls);
                mTracker.receiptScreenEvent("print_receipt", "manual");
            }
            return true;
        }

        // After sharing starts, the item still falls through to the superclass handler.
        if (item.getItemId() == R.id.share) {
            shareReceipt();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A cached PDF is reused. Otherwise the PDF is downloaded behind the progress dialog: on
     * success the file is cached and the share sheet opens, and on failure the dialog closes and
     * the error is only logged.
     */
    private void shareReceipt() {
        if (mReceiptFile != null) {
            displayShareSheet();
            return;
        }

        setPrintingInProgress(true);

        ReceiptDownloaderListener receiptDownloaderListener = new ReceiptDownloaderListener() {
            @Override
            public void onComplete(File downloadedFile) {
                mReceiptFile = downloadedFile;
                setPrintingInProgress(false);
                displayShareSheet();
            }

            @Override
            public void onError(Exception e) {
                setPrintingInProgress(false);
                Log.e("Error while downloading the receipt: " + e);
            }
        };

        if (isHistoricTransaction()) {
            ReceiptPrinterHelper.downloadReceiptAsPdfForTxCode(mTransactionCode, receiptDownloaderListener);
        } else {
            ReceiptPrinterHelper.downloadReceiptAsPdfForUrls(mTransactionCode, mTransactionReceiptUrls, receiptDownloaderListener);
        }
        mTracker.receiptScreenEvent("print_receipt", "automatic");
    }

    /**
     * Expands the bottom sheet and fills its pager with the activities that can handle the
     * downloaded file, so mReceiptFile must be set first.
     */
    private void displayShareSheet() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        initShare();
    }

    private void initShare() {
        List<ActivityInfo> supportingActivities = ReceiptPrinterHelper.listSupportingActivities(getContext());
        mViewPager.setAdapter(ReceiptPrinterHelper.createAdapter(getChildFragmentManager(), supportingActivities, mReceiptFile));
    }

    @Override
    protected boolean shouldShowTotalBar() {
        return false;
    }

    /**
     * Returns null without screen data, and onActivityCreated then sets the default title itself.
     */
    @Override public String getTitle() {
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    /**
     * Success reports a sent receipt to an API caller when one is present, then clears the order
     * and finishes. Failure shows a message, unlocks the inputs and reports that no receipt was
     * sent, but keeps the screen open for another try.
     */
    private class ReceiptRequestResponseHandler
            extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> {

        public ReceiptRequestResponseHandler() {
            // Each handler builds its own processing dialog from the current activity at
            // construction time.
            super(ProgressDialogHelper.getProcessingDialog(getActivity()));
        }

        @Override
        public void onSuccess(rpcEventRequestReceipt response) {
            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                sendAffiliateResponseSuccessWithReceipt();
            }
            cleanOrderTransactionDataAndFinish();
        }

        @Override
        public void onError(rpcEvent errorEvent) {
            Utils.showMessage(getActivity(), getString(R.string.receipt_request_failed));
            setRequestInProgress(false);
            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                sendAffiliateResponseSuccessWithoutReceipt();
            }
        }
    }

    /**
     * Recomputes both email flags on every edit, so clearing the field makes it acceptable again
     * next to a phone number.
     */
    private class EmailWatcher extends Utils.AfterTextChangedOnlyTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            mIsEmptyEmail = s.toString().isEmpty();
            mCanSubmitEmail = Utils.isEmailValid(s.toString());
            setSendButtonState();
        }
    }

    private class PhoneWatcher extends Utils.AfterTextChangedOnlyTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Validity only colours the text, for example red for a too-short number. Submitting
            // depends only on the field being non-empty, and handleSendReceipt later asks for
            // confirmation of invalid numbers.
            boolean isValid = PhoneNumberValidator.isPhoneValid(s.toString(), mPhoneSpec, getCountryCode());
            int colour = isValid ? mDefaultEditTextColour : getResources().getColor(R.color.sumup_error);
            mPhone.setTextColor(colour);
            mCanSubmitPhoneNumber = s.length() > 0;
            setSendButtonState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each picker result is queried through the returned contact URI and only the first row is
        // read, the email DATA1 column or the phone NUMBER column. Setting the text fires the
        // matching watcher. Cancelled picks or missing data leave the field unchanged.
        switch (requestCode) {
        case REQUEST_CODE_PICK_EMAIL:
            if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                Uri uri = intent.getData();
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    mEmail.setText(email, TextView.BufferType.EDITABLE);
                }
            }
            break;
        case REQUEST_CODE_PICK_PHONE_NUMBER:
            if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                Uri uri = intent.getData();
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mPhone.setText(phoneNumber, TextView.BufferType.EDITABLE);
                }
            }
            break;
        }
    }
}

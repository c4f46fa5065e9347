/*
 * A single shared order pad that a checkout fills step by step. setOrder starts from a clean state
 * with the caller's amounts and details; the checkout then adds payment type, card, signature and
 * phone; the back end's answer adds the transaction id and result. The three clearing methods
 * nest: resetServerTransactionDetails drops the back end's part, clearCardAndCustomerData drops
 * what was collected, and clearOrderPad does both and empties the rest. Amounts are never null,
 * because null inputs become zero.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.readerlib.Devices.CardReaderDevice;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The order being checked out: what the caller asked to be paid (total, tip, currency, title,
 * its own transaction id, extra info, whether to skip the success screen), what the checkout
 * collected (payment type, card, signature, the customer's phone, parameters the back end passed
 * through), and the transaction the back end made of it. Its client transaction id goes with
 * every call to the back end (X-Transaction-Id) while a checkout runs; it is null while none does.
 */
public class OrderModel {

    /**
     * Every caller of Instance reads and writes this same order.
     */
    private static final OrderModel sInstance = new OrderModel();

    /**
     * Null until startTransaction runs, and null again after clearOrderPad or setOrder.
     */
    private String mClientUniqueTransactionId;
    /**
     * Starts at zero rather than null, so calculateAmounts can always add.
     */
    private BigDecimal mTotal = BigDecimal.ZERO;
    private BigDecimal mTip = BigDecimal.ZERO;
    private String mCurrency;
    private String mTitle;
    private String mForeignTransactionId;
    private Map<String, String> mAdditionalInfo;
    private boolean mSkipSuccessScreen;
    private int mPaymentType;
    private JSONObject mSignature;
    private String mCustomerPhone;
    private CardReaderDevice.CardInfo mCardInfo;
    /**
     * Final and cleared in place, never replaced, so a map taken from getPassThroughParams stays
     * the live map.
     */
    private final Map<String, Object> mPassThroughParams = new HashMap<>();
    private String mTransactionId;
    private Transaction mTransaction;

    public static OrderModel Instance() {
        return sInstance;
    }

    /** A new checkout of the order starts: a new client transaction id. */
    public void startTransaction() {
        // A new random UUID on each call, so restarting a checkout of the same order sends a
        // different id.
        mClientUniqueTransactionId = UUID.randomUUID().toString();
    }

    public String getClientUniqueTransactionId() {
        return mClientUniqueTransactionId;
    }

    /** The payment a caller asks for; anything the order held before goes. */
    public void setOrder(BigDecimal total, BigDecimal tip, String currency, String title, String foreignTransactionId,
                         Map<String, String> additionalInfo, boolean skipSuccessScreen) {
        // Clearing first keeps a previous order's transaction id, card or signature out of this
        // one. It also nulls the client transaction id, so startTransaction has to be called
        // again.
        clearOrderPad();
        mTotal = total == null ? BigDecimal.ZERO : total;
        mTip = tip == null ? BigDecimal.ZERO : tip;
        mCurrency = currency;
        mTitle = title;
        mForeignTransactionId = foreignTransactionId;
        // Stored as given, so later changes to the caller's map show here.
        mAdditionalInfo = additionalInfo;
        mSkipSuccessScreen = skipSuccessScreen;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public Map<String, String> getAdditionalInfo() {
        return mAdditionalInfo;
    }

    /** The amounts charged: the tip comes on top of the order's total. */
    public Amounts calculateAmounts() {
        // Total 10.00 with tip 1.50 gives totalAmount 11.50 and tipAmount 1.50. The stored total
        // stays 10.00, so calling again after setTip recomputes from the base.
        return new Amounts(mTotal.add(mTip), mTip);
    }

    /** A tip the customer gave at the checkout, on top of the total. */
    public void setTip(BigDecimal tip) {
        // Replaces any earlier tip rather than adding to it; null means no tip.
        mTip = tip == null ? BigDecimal.ZERO : tip;
    }

    public boolean skipSuccessScreen() {
        return mSkipSuccessScreen;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }

    public JSONObject getSignature() {
        return mSignature;
    }

    public void setSignature(JSONObject signature) {
        mSignature = signature;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        mCustomerPhone = customerPhone;
    }

    public CardReaderDevice.CardInfo getCardInfo() {
        return mCardInfo;
    }

    public void setCardInfo(CardReaderDevice.CardInfo cardInfo) {
        mCardInfo = cardInfo;
    }

    public Map<String, Object> getPassThroughParams() {
        return mPassThroughParams;
    }

    public void addPassThroughParams(Map<String, Object> params) {
        // Merges into the existing map, where a key already present takes the new value. A null
        // map throws a NullPointerException.
        mPassThroughParams.putAll(params);
    }

    /** The back end's id of the transaction; null before the checkout. */
    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /** The transaction's code and result; null before the back end made one. */
    public Transaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    /** What the back end made of an earlier checkout of the order goes. */
    public void resetServerTransactionDetails() {
        // Leaves the amounts and the caller's details in place, so the same order can be checked
        // out again.
        mTransactionId = null;
        mTransaction = null;
        mPassThroughParams.clear();
    }

    /** What an earlier checkout collected from the card and the customer goes. */
    public void clearCardAndCustomerData() {
        mCardInfo = null;
        mSignature = null;
        mCustomerPhone = null;
    }

    /** The order is done with: all of it goes. */
    public void clearOrderPad() {
        resetServerTransactionDetails();
        clearCardAndCustomerData();
        mClientUniqueTransactionId = null;
        mTotal = BigDecimal.ZERO;
        mTip = BigDecimal.ZERO;
        mCurrency = null;
        mTitle = null;
        mForeignTransactionId = null;
        mAdditionalInfo = null;
        mSkipSuccessScreen = false;
        // Back to 0, the value before any setPaymentType.
        mPaymentType = 0;
    }

    /**
     * The immutable result of calculateAmounts; totalAmount already includes the tip.
     */
    public static class Amounts {

        private final BigDecimal mTotalAmount;
        private final BigDecimal mTipAmount;

        Amounts(BigDecimal totalAmount, BigDecimal tipAmount) {
            mTotalAmount = totalAmount;
            mTipAmount = tipAmount;
        }

        public BigDecimal totalAmount() {
            return mTotalAmount;
        }

        public BigDecimal tipAmount() {
            return mTipAmount;
        }
    }

    /** The transaction the back end made: its code, whether it went through, and its details. */
    public static class Transaction {

        private final String mTxCode;
        private final Boolean mTxResult;
        private final TransactionInfo mTransactionInfo;

        /**
         * txResult is a Boolean so that null, meaning not yet known, stays apart from false.
         */
        public Transaction(String txCode, Boolean txResult, TransactionInfo transactionInfo) {
            mTxCode = txCode;
            mTxResult = txResult;
            mTransactionInfo = transactionInfo;
        }

        public String getTxCode() {
            return mTxCode;
        }

        /** Null while the result is not known. */
        public Boolean getTxResult() {
            return mTxResult;
        }

        public TransactionInfo getTransactionInfo() {
            return mTransactionInfo;
        }
    }
}

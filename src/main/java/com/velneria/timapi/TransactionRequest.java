package com.velneria.timapi;

import com.velneria.timapi.constants.CustomerDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transaction request is a generic data object to meet all transaction scenarios. Depending on
 * the requested transaction, different parameters are needed.
 * 
 */
public class TransactionRequest {

    /**
     * Fields left null mean "not given"; the collections start empty, never null, so the copy
     * constructor can copy them without checks unless a setter stored null.
     */
    private Long userId = null;

    private Amount amount = null;

    private TransactionData transactionData = null;

    private List<MerchantOption> merchantOptions = new ArrayList<MerchantOption>();

    private Map<CustomerDataType, String> customerData = new HashMap<CustomerDataType, String>();

    private Map<Long, String> additionalInfo = new HashMap<Long, String>();

    private Basket basket = null;

    private AmountDiscount amountDiscount = null;

    private Amount amountTip = null;

    private Amount amountOther = null;

    private Boolean retainCard = null;

    private List<LoyaltyCoupon> loyaltyCouponList = new ArrayList<LoyaltyCoupon>();

    /**
     * Initializes a default object.
     */
    public TransactionRequest() {
        // nothing to do
    }

    /**
     * Copy constructor.
     * 
     * @param request object to create a copy from
     */
    public TransactionRequest(TransactionRequest request) {
        userId = request.userId;
        amount = request.amount;
        // transactionData and basket are copied deeply so edits to the copy leave the source
        // untouched; amounts, amountDiscount and the elements inside the lists and maps are shared
        // references.
        if (request.transactionData != null) {
            transactionData = new TransactionData(request.transactionData);
        }
        // A new ArrayList or HashMap is built from each source collection, so adding or removing
        // entries on the copy does not affect the original; this throws NullPointerException if a
        // setter put null in the source.
        merchantOptions = new ArrayList<MerchantOption>(request.merchantOptions);
        customerData = new HashMap<CustomerDataType, String>(request.customerData);
        amountDiscount = request.amountDiscount;
        amountTip = request.amountTip;
        if (request.basket != null) {
            basket = new Basket(request.basket);
        }
        additionalInfo = new HashMap<Long, String>(request.additionalInfo);
        amountOther = request.amountOther;
        retainCard = request.retainCard;
        loyaltyCouponList = new ArrayList<LoyaltyCoupon>(request.loyaltyCouponList);
    }

    /**
     * Transaction id (provided by POS system).
     * 
     * @return Transaction id (provided by POS system)
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * Transaction id (provided by POS system).
     * 
     * @param userId Transaction id (provided by POS system)
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Transaction amount.
     * 
     * @return transaction amount
     */
    public Amount getAmount() {
        return amount;
    }

    /**
     * Setter for transaction amount.
     * 
     * @param amount amount of money in the current provided currency
     */
    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    /**
     * Getter for additional transaction data.
     * 
     * @return additional TimAPI transaction data for {@link TransactionRequest} object
     */
    public TransactionData getTransactionData() {
        return transactionData;
    }

    /**
     * Setter for additional transaction data.
     * 
     * @param transactionData set additional transaction data
     */
    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }

    /**
     * Getter for merchant options.
     * 
     * @return List of merchant options for the real transaction request.
     */
    public List<MerchantOption> getMerchantOptions() {
        // Returns the live list, not a copy, so callers can add options to the request through it.
        return merchantOptions;
    }

    /**
     * Setter for merchant options.
     * 
     * @param merchantOptions set merchant options for transaction request (List)
     */
    public void setMerchantOptions(List<MerchantOption> merchantOptions) {
        // Stores the caller's list itself; later changes to that list show up in this request.
        this.merchantOptions = merchantOptions;
    }

    /**
     * Getter for customer data.
     * 
     * @return Map which can hold customer data for different {@link CustomerDataType}s.
     */
    public Map<CustomerDataType, String> getCustomerData() {
        return customerData;
    }

    /**
     * Setter for customer data.
     * 
     * @param customerData Map which can hold customer data for different {@link CustomerDataType}s.
     */
    public void setCustomerData(Map<CustomerDataType, String> customerData) {
        this.customerData = customerData;
    }

    /**
     * Getter for additional information.
     * 
     * @return Map that can store arbitrary additional information
     */
    public Map<Long, String> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Setter for additional information.
     * 
     * @param additionalInfo Map that can store arbitrary additional information
     */
    public void setAdditionalInfo(Map<Long, String> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Getter for basket.
     * 
     * @return basket object
     */
    public Basket getBasket() {
        return basket;
    }

    /**
     * Set basket object.
     * 
     * @param basket basket object or null
     */
    public void setBasket(Basket basket) {
        this.basket = basket;
    }

    /**
     * Getter for discount of the total basket.
     * 
     * @return total basket discount
     */
    public AmountDiscount getAmountDiscount() {
        return amountDiscount;
    }

    /**
     * Set total basket discount amount.
     * 
     * @param amountDiscount amount of discount
     */
    public void setAmountDiscount(AmountDiscount amountDiscount) {
        this.amountDiscount = amountDiscount;
    }

    /**
     * Getter for amount of tips.
     * 
     * @return the tip amount
     */
    public Amount getAmountTip() {
        return amountTip;
    }

    /**
     * Setter for the tip amount.
     * 
     * @param amountTip the tip amount
     */
    public void setAmountTip(Amount amountTip) {
        this.amountTip = amountTip;
    }

    /**
     * Gets the amount of tips. Same as {@link #getAmountTip()}.
     * 
     * @return the tip amount
     */
    public Amount getTipAmount() {
        // Reads the same field as getAmountTip; both name pairs must keep pointing at amountTip.
        return amountTip;
    }

    /**
     * Sets the amount of tips. Same as {@link #setAmountTip(Amount)}.
     * 
     * @param amountTip the tip amount
     */
    public void setTipAmount(Amount amountTip) {
        // Writes the same field as setAmountTip, so whichever setter runs last wins.
        this.amountTip = amountTip;
    }

    /**
     * Getter for amountOther.
     * 
     * @return amount other
     */
    public Amount getAmountOther() {
        return amountOther;
    }

    /**
     * Setter for amountOther.
     * 
     * @param amountOther other amount
     */
    public void setAmountOther(Amount amountOther) {
        this.amountOther = amountOther;
    }

    /**
     * Getter for retain card function.
     * 
     * @return whether the card has to be retained after the transaction
     */
    public Boolean getRetainCard() {
        return retainCard;
    }

    /**
     * Setter for the retain card function.
     * 
     * @param retainCard should be the card retained after the transaction
     */
    public void setRetainCard(Boolean retainCard) {
        this.retainCard = retainCard;
    }

    /**
     * Getter for loyalty coupon list.
     * 
     * @return List of loyalty coupons
     */
    public List<LoyaltyCoupon> getLoyaltyCouponList() {
        return loyaltyCouponList;
    }

    /**
     * Setter for loyalty coupon list.
     * 
     * @param loyaltyCouponList loyalty coupon list
     */
    public void setLoyaltyCouponList(List<LoyaltyCoupon> loyaltyCouponList) {
        this.loyaltyCouponList = loyaltyCouponList;
    }

    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();

        str.append(this.getClass().getCanonicalName()).append("(");
        str.append("userId=").append(userId);
        str.append(" amount=").append(amount);
        str.append(" transactionData=").append(transactionData);
        str.append(" merchantOptions=").append(merchantOptions);
        str.append(" customerData=").append(customerData);
        str.append(" additionalInfo=").append(additionalInfo);
        str.append(" basket=").append(basket);
        str.append(" amountDiscount=").append(amountDiscount);
        str.append(" amountTip=").append(amountTip);
        str.append(" amountOther=").append(amountOther);
        str.append(" retainCard=").append(retainCard);
        str.append(" loyaltyCouponList=").append(loyaltyCouponList);
        str.append(")");

        return str.toString();
    }
}

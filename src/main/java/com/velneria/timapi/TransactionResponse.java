package com.velneria.timapi;

import com.velneria.timapi.constants.TransactionType;

import java.util.HashMap;
import java.util.Map;

/**
 * This contains the result of a transaction if successful.
 * 
 */
public class TransactionResponse {

    /**
     * Tells, which action shall be performed by the POS.
     * 
     */
    public enum Action {
        /**
         * The POS is not required to perform any action.
         */
        NONE,

        /**
         * The POS needs to request a signature from the cardholder.
         */
        CARDHOLDER_SIGNATURE,

        /**
         * The POS needs to request a signature from the merchant.
         */
        MERCHANT_SIGNATURE,
    }

    /**
     * Final fields set once in the constructor; only additionalInfo and basket are copied in, the
     * rest are kept as given.
     */
    private final TransactionType transactionType;
    private final Amount amount;
    private final Amount amountOther;
    private final Amount amountDue;
    private final AmountDcc amountDcc;
    private final Amount amountSaldo;
    private final TransactionInformation transactionInformation;
    private final String dccDisclaimer;
    private final CardData cardData;
    private final PrintData printData;
    private final Amount amountTip;
    private final Amount amountLoyaltyCashback;
    private final Map<Long, String> additionalInfo;
    private final Basket basket;

    /**
     * Constructor
     */
    public TransactionResponse(TransactionType transactionType, Amount amount,
            Amount amountOther, Amount amountDue, AmountDcc amountDcc,
            Amount amountSaldo, TransactionInformation transactionInformation, String dccDisclaimer,
            CardData cardData, PrintData printData, Amount amountTip,
            Map<Long, String> additionalInfo, Basket basket, Amount amountLoyaltyCashback) {

        this.transactionType = transactionType;
        this.amount = amount;
        this.amountOther = amountOther;
        this.amountDue = amountDue;
        this.amountDcc = amountDcc;
        this.amountSaldo = amountSaldo;
        this.transactionInformation = transactionInformation;
        this.dccDisclaimer = dccDisclaimer;
        this.cardData = cardData;
        this.printData = printData;
        this.amountTip = amountTip;
        this.amountLoyaltyCashback = amountLoyaltyCashback;
        // Copying the map, and using an empty one for null, means the field is never null and
        // outside changes to the argument cannot reach this response.
        if (additionalInfo != null) {
            this.additionalInfo = new HashMap<Long, String>(additionalInfo);
        } else {
            this.additionalInfo = new HashMap<Long, String>();
        }
        // The basket is copied when present, but getBasket then returns this internal copy
        // directly, so a caller can still change it.
        if (basket != null) {
            this.basket = new Basket(basket);
        } else {
            this.basket = null;
        }
    }

    /**
     * Getter for transaction type.
     * 
     * @return The executed (or requested) transaction.
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Getter for accepted amount.
     * 
     * @return The amount that has been accepted by the POS and card system.
     */
    public Amount getAmount() {
        return amount;
    }

    /**
     * Getter for other amount.
     * 
     * @return Other amount.
     */
    public Amount getAmountOther() {
        return amountOther;
    }

    /**
     * Getter for unpaid amount.
     * 
     * @return The amount that has not been accepted (for example not covered by the card's account
     *         balance).
     */
    public Amount getAmountDue() {
        return amountDue;
    }

    /**
     * Getter for DCC (Dynamic Currency Conversion) amount.
     * 
     * @return The amount in a possible foreign currency.
     */
    public AmountDcc getAmountDcc() {
        return amountDcc;
    }

    /**
     * Getter for the remaining amount of the voucher.
     * 
     * @return The remaining amount of the voucher.
     */
    public Amount getAmountSaldo() {
        return amountSaldo;
    }

    /**
     * Detail information about the transaction, see {@link TransactionInformation}
     * 
     * @return see {@link TransactionInformation}
     */
    public TransactionInformation getTransactionInformation() {
        return transactionInformation;
    }

    /**
     * This shall be displayed to the user. It is the message presented on the click-to-accept
     * disclaimer page for a DCC.
     * 
     * @return The disclaimer message (to be presented on the click-to-accept disclaimer page for a
     *         DCC)
     */
    public String getDccDisclaimer() {
        return dccDisclaimer;
    }

    /**
     * Information about the originator of the transaction (Payer).
     * 
     * @return The information about the originator of the transaction
     */
    public CardData getCardData() {
        return cardData;
    }

    /**
     * Returns the print data of the transaction.
     * 
     * @return PrintData
     */
    public PrintData getPrintData() {
        return printData;
    }

    /**
     * Getter for the amount that has been tipped.
     * 
     * @return tip amount
     */
    public Amount getAmountTip() {
        return amountTip;
    }

    /**
     * Gets the amount that has been tipped. Same as {@link #getAmountTip()}.
     * 
     * @return The amount with optional currency or null.
     */
    public Amount getTipAmount() {
        return amountTip;
    }

    /**
     * Allows to pass contextual information about an operation back to the merchant's site. This
     * information is optional.
     * 
     * @return A copy of the additional information
     */
    public Map<Long, String> getAdditionalInfo() {
        // A fresh copy on each call keeps the internal map unchanged by callers; each call
        // allocates a new map.
        return new HashMap<Long, String>(additionalInfo);
    }

    /**
     * Contains the basket information of the transaction.
     * 
     * @return The basket with all items.
     */
    public Basket getBasket() {
        return basket;
    }

    /**
     * Getter for the amount that was cashed back using the loyalty application
     * 
     * @return cashback amount
     */
    public Amount getLoyaltyCashbackAmount() {
        return amountLoyaltyCashback;
    }

    /**
     * Returns true iff this transaction has a positive AmountDcc.
     * 
     * @return has DCC so as Amount is in foreign currency.
     */
    public boolean wasDcc() {
        // Zero or a negative DCC amount counts as no DCC, same as a missing amountDcc.
        return (amountDcc != null) && (amountDcc.getAmount() > 0);
    }

    /**
     * Returns true iff this transaction has a positive tip amount.
     * 
     * @return has tip.
     */
    public boolean wasTip() {
        return (amountTip != null) && (amountTip.getAmount() > 0);
    }

    /**
     * Returns which signature, if any, the POS has to request, based on the CVM and the merchant
     * action of the transaction information.
     * 
     * @return the action to perform
     */
    public Action needsAction() {
        // Without transaction information neither CVM nor merchant action can ask for a signature,
        // so no action is needed.
        if (transactionInformation == null) {
            return Action.NONE;
        }

        // By CVM the kind of signature, that is required, is defined.
        if (transactionInformation.getCvm() != null) {
            // The CVM is checked first: when it asks for a cardholder signature, a merchant
            // signature request in the merchant action is not reported.
            switch (transactionInformation.getCvm()) {
                case SIGNATURE:
                case PIN_SIGNATURE:
                    // Cardholder signature is requested.
                    return Action.CARDHOLDER_SIGNATURE;
                default:
                    // continue below
                    break;
            }
        }

        // By MerchantAction the kind of signature, that is required, is defined.
        if (transactionInformation.getMerchantAction() != null) {
            switch (transactionInformation.getMerchantAction()) {
                case SIGNATURE:
                    // merchant's signature is requested.
                    return Action.MERCHANT_SIGNATURE;
                default:
                    break;
            }
        }

        // Neither CVM nor MerchantAction requires a signature.
        return Action.NONE;
    }

    /**
     * @return true if a positive due amount is available
     */
    public boolean wasPartialApproval() {
        // A partial approval shows up as a positive unpaid remainder; null or an amount of zero
        // means the full amount was accepted.
        return (amountDue != null) && (amountDue.getAmount() > 0);
    }

    /**
     * Returns the country code of the card's issuing country from the card data.
     *
     * @return the card's issuing country code, or <code>null</code> if there is no card data.
     */
    public Integer cardCountryCode() {
        return cardData != null ? cardData.getCardCountryCode() : null;
    }

    /**
     * Returns the country code of the terminal from the card data.
     *
     * @return the terminal's country code, or <code>null</code> if there is no card data.
     */
    public Integer terminalCountryCode() {
        return cardData != null ? cardData.getTerminalCountryCode() : null;
    }

    /**
     * @return true iff the card was issued in the same country as the reader's country, or false if
     * no or not all information is available.
     */
    public boolean isDomestic() {
        // Uses equals rather than == because the country codes are Integer objects, and == on
        // boxed values may compare references; a null on either side gives false.
        return (cardData != null &&
                cardData.getCardCountryCode() != null &&
                cardData.getTerminalCountryCode() != null &&
                cardData.getCardCountryCode().equals(cardData.getTerminalCountryCode()));
    }
    
    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();

        str.append(this.getClass().getCanonicalName()).append("(");
        str.append("transactionType=").append(transactionType);
        str.append(" amount=").append(amount);
        str.append(" amountOther=").append(amountOther);
        str.append(" amountDue=").append(amountDue);
        str.append(" amountDcc=").append(amountDcc);
        str.append(" amountSaldo=").append(amountSaldo);
        str.append(" transactionInformation=").append(transactionInformation);
        str.append(" dccDisclaimer=").append(dccDisclaimer);
        str.append(" cardData=").append(cardData);
        str.append(" printData=").append(printData);
        str.append(" amountTip=").append(amountTip);
        str.append(" additionalInfo=").append(additionalInfo);
        str.append(" basket=").append(basket);
        str.append(" amountLoyaltyCashback=").append(amountLoyaltyCashback);
        str.append(")");

        return str.toString();
    }
}

package com.velneria.timapi;

import com.velneria.timapi.constants.NgvMode;

/**
 * This class is used by {@link TransactionRequest} to specify additional transaction data.
 * 
 */
public class TransactionData {
    /**
     * Nullable wrapper types let null mean "not set", kept apart from an explicit false or zero;
     * only ngvClearingDelay and saferpayRecurring are primitives and so always carry a value.
     */
    private Boolean dccAllowed;
    private TimeDate trxOriginalDate;
    private Long ecrSeqCounter;
    private Boolean partialApprovalAllowed;
    private Long transRef;
    private Long transSeq;
    private String cardRef;
    private Long acqId;
    private String acqTransRef;
    private String trmTransRef;
    private Boolean tipAllowed;
    private String phoneAuthCode;
    private String language;
    private String sixTrxRefNum;
    private String saferpayAlias;
    private Boolean multiCurrencyFlag;
    private NgvMode ngvMode;
    /**
     * Primitive int, so it cannot be unset: a new object holds 0 and the copy constructor carries
     * the value across as is.
     */
    private int ngvClearingDelay;
    private Long cvc2;
    private TimeDate appExpirationDate;
    /**
     * Primitive boolean, so a new object starts as false; the default constructor leaves this
     * field to that Java default.
     */
    private boolean saferpayRecurring;

    /**
     * Initializes a default object.
     */
    public TransactionData() {
        // Every wrapper field starts as null so that no option is sent unless the caller sets it;
        // ngvClearingDelay is set to 0 and saferpayRecurring keeps false.
        dccAllowed = null;
        trxOriginalDate = null;
        ecrSeqCounter = null;
        partialApprovalAllowed = null;
        transRef = null;
        transSeq = null;
        cardRef = null;
        acqId = null;
        acqTransRef = null;
        trmTransRef = null;
        tipAllowed = null;
        phoneAuthCode = null;
        language = null;
        sixTrxRefNum = null;
        saferpayAlias = null;
        multiCurrencyFlag = null;
        ngvMode = null;
        ngvClearingDelay = 0;
        cvc2 = null;
        appExpirationDate = null;
    }

    /**
     * Copy constructor.
     * 
     * @param data object to create a copy from
     */
    public TransactionData(TransactionData data) {
        // Field-by-field copy: the new object gets its own field slots, but TimeDate and NgvMode
        // values are shared references, not copies. Passing null for data throws
        // NullPointerException here.
        dccAllowed = data.dccAllowed;
        trxOriginalDate = data.trxOriginalDate;
        ecrSeqCounter = data.ecrSeqCounter;
        partialApprovalAllowed = data.partialApprovalAllowed;
        transRef = data.transRef;
        transSeq = data.transSeq;
        cardRef = data.cardRef;
        acqId = data.acqId;
        acqTransRef = data.acqTransRef;
        trmTransRef = data.trmTransRef;
        tipAllowed = data.tipAllowed;
        phoneAuthCode = data.phoneAuthCode;
        language = data.language;
        sixTrxRefNum = data.sixTrxRefNum;
        saferpayAlias = data.saferpayAlias;
        saferpayRecurring = data.saferpayRecurring;
        multiCurrencyFlag = data.multiCurrencyFlag;
        ngvMode = data.ngvMode;
        ngvClearingDelay = data.ngvClearingDelay;
        cvc2 = data.cvc2;
        appExpirationDate = data.appExpirationDate;
    }

    /**
     * Is DCC (Dynamic Currency Conversion) available for this transaction?
     * 
     * @return DCC available
     */
    public Boolean getDccAllowed() {
        return dccAllowed;
    }

    /**
     * Setter for DCC available.
     * 
     * @param dccAllowed set DCC available for this transaction
     */
    public void setDccAllowed(Boolean dccAllowed) {
        this.dccAllowed = dccAllowed;
    }

    /**
     * Getter for original transaction time.
     * 
     * @return transaction time of the referenced transaction
     */
    public TimeDate getTrxOriginalDate() {
        return trxOriginalDate;
    }

    /**
     * Setter for original transaction time.
     * 
     * @param trxOriginalDate transaction time of the referenced transaction
     */
    public void setTrxOriginalDate(TimeDate trxOriginalDate) {
        this.trxOriginalDate = trxOriginalDate;
    }

    /**
     * Getter for ECR sequence counter.
     * 
     * @return ECR sequence counter
     */
    public Long getEcrSeqCounter() {
        return ecrSeqCounter;
    }

    /**
     * Setter for ECR sequence counter.
     * 
     * @param ecrSeqCounter set ECR sequence counter, for details see {@link #getEcrSeqCounter()}
     */
    public void setEcrSeqCounter(Long ecrSeqCounter) {
        this.ecrSeqCounter = ecrSeqCounter;
    }

    /**
     * Is a partial authorization allowed for this transaction?
     * 
     * @return partial authorization allowed
     */
    public Boolean getPartialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    /**
     * Setter for partial authorization.
     * 
     * @param partialApprovalAllowed set partial authorization for this transaction
     */
    public void setPartialApprovalAllowed(Boolean partialApprovalAllowed) {
        this.partialApprovalAllowed = partialApprovalAllowed;
    }

    /**
     * Getter for payment system transaction number.
     * 
     * @return transaction number
     */
    public Long getTransRef() {
        return transRef;
    }

    /**
     * Setter for payment system transaction number.
     * 
     * @param transRef set transaction number
     */
    public void setTransRef(Long transRef) {
        this.transRef = transRef;
    }

    /**
     * Getter for transaction sequence.
     * 
     * @return transaction sequence number
     */
    public Long getTransSeq() {
        return transSeq;
    }

    /**
     * Setter for transaction sequence.
     * 
     * @param transSeq set the transaction sequence to differentiate different transactions within
     *        the same transaction number
     */
    public void setTransSeq(Long transSeq) {
        this.transSeq = transSeq;
    }

    /**
     * Getter for masked card number.
     * 
     * @return Masked card number for reference purposes
     */
    public String getCardRef() {
        return cardRef;
    }

    /**
     * Setter for masked card number.
     * 
     * @param cardRef set masked card number
     */
    public void setCardRef(String cardRef) {
        this.cardRef = cardRef;
    }

    /**
     * Getter for Acquirer ID.
     * 
     * @return Acquirer ID
     */
    public Long getAcqId() {
        return acqId;
    }

    /**
     * Setter for Acquirer ID.
     * 
     * @param acqId Acquirer ID
     */
    public void setAcqId(Long acqId) {
        this.acqId = acqId;
    }

    /**
     * Getter for Acquirer transaction reference.
     * 
     * @return Acquirer transaction reference (ATR)
     */
    public String getAcqTransRef() {
        return acqTransRef;
    }

    /**
     * Setter for Acquirer transaction reference.
     * 
     * @param acqTransRef Acquirer transaction reference
     */
    public void setAcqTransRef(String acqTransRef) {
        this.acqTransRef = acqTransRef;
    }

    /**
     * Setter for Acquirer transaction reference, built as "01" followed by both numbers.
     * 
     * @param invoiceNumber invoice number, must not be negative
     * @param rrn retrieval reference number, must not be negative
     * @throws IllegalArgumentException if one of the numbers is negative
     */
    public void setAcqTransRef(int invoiceNumber, int rrn) {
        // Both numbers are checked before anything is built, so a rejected call leaves the current
        // acqTransRef unchanged; the exception has no message.
        if (invoiceNumber < 0 || rrn < 0) {
            throw new IllegalArgumentException();
        }
        // No zero padding or separator, e.g. invoiceNumber 12 and rrn 345 give "0112345", the same
        // as 123 and 45, so the parts cannot be split back apart.
        setAcqTransRef(String.format("01%d%d", invoiceNumber, rrn));
    }

    /**
     * Getter for Terminal transaction reference.
     * 
     * @return Terminal transaction reference
     */
    public String getTrmTransRef() {
        return trmTransRef;
    }

    /**
     * Setter for Terminal transaction reference.
     * 
     * @param trmTransRef Terminal transaction reference
     */
    public void setTrmTransRef(String trmTransRef) {
        this.trmTransRef = trmTransRef;
    }

    /**
     * Is Tip (tip service) available for this transaction?
     * 
     * @return Tip allowed
     */
    public Boolean getTipAllowed() {
        return tipAllowed;
    }

    /**
     * Setter for Tip (tip service) available.
     * 
     * @param tipAllowed Tip available for this transaction
     */
    public void setTipAllowed(Boolean tipAllowed) {
        this.tipAllowed = tipAllowed;
    }

    /**
     * Getter for phone authorization code.
     * 
     * @return phone authorization code
     */
    public String getPhoneAuthCode() {
        return phoneAuthCode;
    }

    /**
     * Setter for phone authorization code.
     * 
     * @param phoneAuthCode set phone authorization code
     */
    public void setPhoneAuthCode(String phoneAuthCode) {
        this.phoneAuthCode = phoneAuthCode;
    }

    /**
     * Getter for terminal language.
     * 
     * @return language code
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Setter for terminal language.
     * 
     * @param language set terminal language code
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Getter for multicurrency flag.
     * 
     * @return Specified that currency different from terminal currency code is used
     */
    public Boolean getMultiCurrencyFlag() {
        return multiCurrencyFlag;
    }

    /**
     * Setter for multicurrency flag.
     * 
     * @param multiCurrencyFlag Set multicurrency flag to reflect usage of different currency then
     *        terminal currency
     */
    public void setMultiCurrencyFlag(Boolean multiCurrencyFlag) {
        this.multiCurrencyFlag = multiCurrencyFlag;
    }

    /**
     * Getter for the NGV mode.
     * 
     * @return NGV mode
     */
    public NgvMode getNGVMode() {
        return ngvMode;
    }

    /**
     * Setter for the NGV mode.
     * 
     * @param ngvMode NGV mode
     */
    public void setNGVMode(NgvMode ngvMode) {
        this.ngvMode = ngvMode;
    }

    /**
     * Getter for NGV clearing delay.
     * 
     * @return delay in days
     */
    public int getNGVClearingDelay() {
        return ngvClearingDelay;
    }

    /**
     * Setter for NGV clearing delay.
     * 
     * @param delay set delay in days
     */
    public void setNGVClearingDelay(int delay) {
        // No range check: negative values are stored as given.
        ngvClearingDelay = delay;
    }

    /**
     * Getter for SIX transaction reference number.
     * 
     * @return see {@link TransactionInformation#getSixTrxRefNum()}
     */
    public String getSixTrxRefNum() {
        return sixTrxRefNum;
    }

    /**
     * Setter for SIX transaction reference number.
     * 
     * @param sixTrxRefNum transaction reference number
     */
    public void setSixTrxRefNum(String sixTrxRefNum) {
        this.sixTrxRefNum = sixTrxRefNum;
    }

    /**
     * Returns the SaferPay alias.
     * 
     * @return SaferPay alias that was used for the transaction.
     */
    public String getSaferpayAlias() {
        return saferpayAlias;
    }

    /**
     * Defines a specific SaferPay alias.
     * 
     * @param saferpayAlias the preferred alias.
     */
    public void setSaferpayAlias(String saferpayAlias) {
        this.saferpayAlias = saferpayAlias;
    }

    /**
     * Will return <code>true</code> if Saferpay is credential recurring.
     * 
     * @return Saferpay credential recurring
     */
    public boolean getSaferpayRecurring() {
        return saferpayRecurring;
    }

    /**
     * Setter for Saferpay credential recurring flag.
     * 
     * @param saferpayRecurring set to <code>true</code> for Saferpay credential recurring
     *        transaction
     */
    public void setSaferpayRecurring(boolean saferpayRecurring) {
        this.saferpayRecurring = saferpayRecurring;
    }

    /**
     * Gets the CVC2 value of this transaction.
     * 
     * @return the CVC2 value.
     */
    public Long getCvc2() {
        return cvc2;
    }

    /**
     * Sets the CVC2 value of this transaction.
     * 
     * @param cvc2 the CVC2 value.
     */
    public void setCvc2(Long cvc2) {
        this.cvc2 = cvc2;
    }

    /**
     * Gets the Expiration date of this transaction.
     * 
     * @return the Expiration date value.
     */
    public TimeDate getAppExpirationDate() {
        return appExpirationDate;
    }

    /**
     * Sets the Expiration date of this transaction.
     * 
     * @param appExpirationDate the Expiration date value.
     */
    public void setAppExpirationDate(TimeDate appExpirationDate) {
        this.appExpirationDate = appExpirationDate;
    }

    /**
     * Lists every field, including cvc2, phoneAuthCode and cardRef, as plain text, so any log of
     * this string holds those values; wrapper fields that were never set print as "null".
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append(getClass().getCanonicalName()).append("(");
        str.append("dccAllowed=").append(dccAllowed);
        str.append(" trxOriginalDate=").append(trxOriginalDate);
        str.append(" ecrSeqCounter=").append(ecrSeqCounter);
        str.append(" partialApprovalAllowed=").append(partialApprovalAllowed);
        str.append(" transRef=").append(transRef);
        str.append(" transSeq=").append(transSeq);
        str.append(" cardRef=").append(cardRef);
        str.append(" acqId=").append(acqId);
        str.append(" acqTransRef=").append(acqTransRef);
        str.append(" trmTransRef=").append(trmTransRef);
        str.append(" tipAllowed=").append(tipAllowed);
        str.append(" phoneAuthCode=").append(phoneAuthCode);
        str.append(" language=").append(language);
        str.append(" multiCurrencyFlag=").append(multiCurrencyFlag);
        str.append(" ngvMode=").append(ngvMode);
        str.append(" ngvClearingDelay=").append(ngvClearingDelay);
        str.append(" sixTrxRefNum=").append(sixTrxRefNum);
        str.append(" saferpayAlias=").append(saferpayAlias);
        str.append(" saferpayRecurring=").append(saferpayRecurring);
        str.append(" cvc2=").append(cvc2);
        str.append(" appExpirationDate=").append(appExpirationDate);
        str.append(")");
        return str.toString();
    }
}

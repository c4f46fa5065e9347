package com.velneria.timapi;

import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.MerchantAction;
import com.velneria.timapi.constants.PosEntryMode;

/**
 * Transaction information contained in the {@link TransactionResponse}.
 * 
 */
public class TransactionInformation {

    /**
     * All fields are final and only set in the constructor, so an instance does not change after
     * it is built; referenced objects such as TimeDate and SignatureInformation are stored as
     * given, not copied.
     */
    private final PosEntryMode posEntryMode;
    private final Cvm cvm;
    private final MerchantAction merchantAction;
    private final String authCode;
    private final TimeDate timeStamp;
    private final Long transRef;
    private final Long transSeq;
    /**
     * acqId is a primitive int here while TransactionData holds it as a nullable Long, so copying
     * a response value back into a request needs boxing and cannot express "absent".
     */
    private final int acqId;
    private final SignatureInformation signatureInformation;
    private final String trmTransRef;
    private final String acqTransRef;
    private final String sixTrxRefNum;
    private final String cardholderName;
    private final String clientIdentifier;
    private final String accountNumber;
    private final Long personOid;
    private final String cardId;
    private final Boolean ngvUsedFlag;

    /**
     * Constructor
     */
    public TransactionInformation(PosEntryMode posEntryMode, Cvm cvm,
                                  MerchantAction merchantAction, String authCode, TimeDate timeStamp,
                                  Long transRef, Long transSeq, int acqId, SignatureInformation signatureInformation,
                                  String trmTransRef, String acqTransRef, String sixTrxRefNum,
                                  String cardholderName, String clientIdentifier, String accountNumber, Long personOid,
                                  String cardId, Boolean ngvUsedFlag) {
        // Plain assignment of all 18 arguments with no null or range checks; any of the object
        // arguments may be null and the getters then return null.
        this.posEntryMode = posEntryMode;
        this.cvm = cvm;
        this.merchantAction = merchantAction;
        this.authCode = authCode;
        this.timeStamp = timeStamp;
        this.transRef = transRef;
        this.transSeq = transSeq;
        this.acqId = acqId;
        this.signatureInformation = signatureInformation;
        this.trmTransRef = trmTransRef;
        this.acqTransRef = acqTransRef;
        this.sixTrxRefNum = sixTrxRefNum;
        this.cardholderName = cardholderName;
        this.clientIdentifier = clientIdentifier;
        this.accountNumber = accountNumber;
        this.personOid = personOid;
        this.cardId = cardId;
        this.ngvUsedFlag = ngvUsedFlag;
    }

    /**
     * Method used by the terminal to indicate the method for card acceptance.
     * 
     * @return Method used by the terminal to indicate the method for card acceptance
     */
    public PosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    /**
     * Method used by the terminal to record the CVM verification result.
     * 
     * @return Method used by the terminal to record the CVM verification result
     */
    public Cvm getCvm() {
        return cvm;
    }

    /**
     * What the merchant should do - see {@link MerchantAction}.
     * 
     * @return Merchant action
     */
    public MerchantAction getMerchantAction() {
        return merchantAction;
    }

    /**
     * Authorization code returned by the acquiring host.
     * 
     * @return Authorization code
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Timestamp when the transaction finished.
     * 
     * @return Timestamp when the transaction finished
     */
    public TimeDate getTimeStamp() {
        return timeStamp;
    }

    /**
     * Recent payment system's transaction number that can be used as transRef for reversal
     * transactions.
     * 
     * @return Recent payment system's transaction number that can be used as transRef for reversal
     *         transactions
     */
    public Long getTransRef() {
        // Meant as the transRef for a later reversal, e.g. copied into TransactionData.setTransRef
        // together with getTransSeq.
        return transRef;
    }

    /**
     * Recent transaction's transSeq that can be used as transSeq for reversal transactions.
     * 
     * @return Recent transaction's transSeq that can be used as transSeq for reversal transactions
     */
    public Long getTransSeq() {
        return transSeq;
    }

    /**
     * Unique acquirer identifier.
     * 
     * @return Unique acquirer identifier
     */
    public int getAcqId() {
        return acqId;
    }

    /**
     * Signature information for printing.
     * 
     * @return Signature information for printing
     */
    public SignatureInformation getSignatureInformation() {
        return signatureInformation;
    }

    /**
     * Terminal transaction reference.
     * 
     * @return Terminal transaction reference
     */
    public String getTrmTransRef() {
        return trmTransRef;
    }

    /**
     * Acquirer transaction reference.
     * 
     * @return Acquirer transaction reference
     */
    public String getAcqTransRef() {
        return acqTransRef;
    }

    /**
     * The recent transaction's SIX reference number.
     * 
     * @return The recent transaction's reference number
     */
    public String getSixTrxRefNum() {
        return sixTrxRefNum;
    }

    /**
     * The cardholder's name.
     * 
     * @return The cardholder's name
     */
    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * Returns the Client Identifier.
     * 
     * @return The Client Identifier
     */
    public String getClientIdentifier() {
        return clientIdentifier;
    }

    /**
     * Returns the account number.
     * 
     * @return The account number
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Returns the person OID.
     * 
     * @return The person OID
     */
    public Long getPersonOid() {
        return personOid;
    }

    /**
     * Returns the card ID.
     * 
     * @return The card ID
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * Returns the NGV Used flag
     * 
     * @return The NGV Used flag
     */
    public Boolean getNGVUsedFlag() {
        return ngvUsedFlag;
    }

    /**
     * Prints cardholderName, accountNumber and authCode as plain text along with the other fields,
     * so logging this string records them.
     */
    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();

        str.append(this.getClass().getCanonicalName()).append("(");
        str.append("posEntryMode=").append(posEntryMode);
        str.append(" cvm=").append(cvm);
        str.append(" merchantAction=").append(merchantAction);
        str.append(" authCode=").append(authCode);
        str.append(" timeStamp=").append(timeStamp);
        str.append(" transRef=").append(transRef);
        str.append(" transSeq=").append(transSeq);
        str.append(" acqId=").append(acqId);
        str.append(" signatureInformation=").append(signatureInformation);
        str.append(" trmTransRef=").append(trmTransRef);
        str.append(" acqTransRef=").append(acqTransRef);
        str.append(" sixTrxRefNum=").append(sixTrxRefNum);
        str.append(" cardholderName=").append(cardholderName);
        str.append(" clientIdentifier=").append(clientIdentifier);
        str.append(" accountNumber=").append(accountNumber);
        str.append(" personOid=").append(personOid);
        str.append(" cardId=").append(cardId);
        str.append(" ngvUsedFlag=").append(ngvUsedFlag);
        str.append(")");

        return str.toString();
    }
}

/*
 * Bundles the result of a balance query: amount, print data, card data, a disclaimer text and
 * transaction information. The constructor stores each reference unchanged and without null
 * checks, the getters return them, and toString prints all five in constructor order. The held
 * objects are not copied, so whoever holds the Amount can still change it through its setters.
 */
package com.velneria.timapi;

public class BalanceInquiryResponse {

    private final Amount amount;
    private final PrintData printData;
    private final CardData cardData;
    private final String disclaimer;
    private final TransactionInformation transactionInformation;

    public BalanceInquiryResponse(Amount amount, PrintData printData, CardData cardData, String disclaimer, TransactionInformation transactionInformation) {
        this.amount = amount;
        this.printData = printData;
        this.cardData = cardData;
        this.disclaimer = disclaimer;
        this.transactionInformation = transactionInformation;
    }

    public Amount getAmount() {
        return amount;
    }
    public PrintData getPrintData() {
        return printData;
    }
    public CardData getCardData() {
        return cardData;
    }
    public String getDisclaimer() {
        return disclaimer;
    }
    public TransactionInformation getTransactionInformation() {
        return transactionInformation;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("amount=").append(amount);
        sb.append(" printData=").append(printData);
        sb.append(" cardData=").append(cardData);
        sb.append(" disclaimer=").append(disclaimer);
        sb.append(" transactionInformation=").append(transactionInformation);
        sb.append(")");
        return sb.toString();
    }

}

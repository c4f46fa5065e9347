package com.velneria.timapi;

import com.velneria.timapi.constants.TransactionType;

/**
 * The details of the transactions from a terminal report.
 * 
 */
public class TrxDetail {
    /**
     * Immutable summary row of a report; all values are stored as given with no checks.
     */
    private final boolean dccFlag;
    private final TransactionType transactionType;
    private final int count;
    private final Amount amountSum;
    private final Amount amountSumTip;
    private final Amount amountSumOther;
    private final String aid;
    /**
     * Nullable Long, so null marks a missing rate; per its getter it is meant to be read together
     * with markupExponent.
     */
    private final Long markup;
    private final Long markupExponent;

    /**
     * Constructor
     */
    public TrxDetail(boolean dccFlag, TransactionType transactionType, int count,
            Amount amountSum, Amount amountSumTip, Amount amountSumOther, String aid, Long markup,
            Long markupExponent) {
        this.dccFlag = dccFlag;
        this.transactionType = transactionType;
        this.count = count;
        this.amountSum = amountSum;
        this.amountSumTip = amountSumTip;
        this.amountSumOther = amountSumOther;
        this.aid = aid;
        this.markup = markup;
        this.markupExponent = markupExponent;
    }

    /**
     * Getter for DCC flag.
     * 
     * @return Marks the transaction details as being made within a DCC operation
     */
    public boolean isDccFlag() {
        return dccFlag;
    }

    /**
     * Transaction type.
     * 
     * @return Transaction type
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Number of concluded transactions.
     * 
     * @return Number of concluded transactions
     */
    public int getCount() {
        return count;
    }

    /**
     * Sum of all transaction amounts.
     * 
     * @return Sum of all transaction amounts
     */
    public Amount getAmountSum() {
        return amountSum;
    }

    /**
     * Sum of all tip amounts.
     * 
     * @return Sum of all tip amounts
     */
    public Amount getAmountSumTip() {
        return amountSumTip;
    }

    /**
     * Sum of all 'other' amounts.
     * 
     * @return Sum of all 'other' amounts
     */
    public Amount getAmountSumOther() {
        return amountSumOther;
    }

    /**
     * Application identifier.
     * 
     * @return Application identifier
     */
    public String getAid() {
        return aid;
    }

    /**
     * DCC exchange rate.
     * 
     * @return DCC exchange rate, to be used with {@link #getMarkupExponent()}
     */
    public Long getMarkup() {
        return markup;
    }

    /**
     * Factor to be used with rate.
     * 
     * @return Factor to be used with rate
     */
    public Long getMarkupExponent() {
        return markupExponent;
    }

    /**
     * Prints each field in declaration order; null amounts and markup values show as "null".
     */
    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();

        str.append(this.getClass().getCanonicalName()).append("(");
        str.append("dccFlag=").append(dccFlag);
        str.append(" transactionType=").append(transactionType);
        str.append(" count=").append(count);
        str.append(" amountSum=").append(amountSum);
        str.append(" amountSumTip=").append(amountSumTip);
        str.append(" amountSumOther=").append(amountSumOther);
        str.append(" aid=").append(aid);
        str.append(" markup=").append(markup);
        str.append(" markupExponent=").append(markupExponent);
        str.append(")");

        return str.toString();
    }
}

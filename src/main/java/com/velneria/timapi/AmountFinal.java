/*
 * An Amount that also carries an adjustment result. Each of the six constructors delegates amount,
 * currency and optional exponent to the matching Amount constructor. Int and long values are
 * stored as given, while double values are rounded half-even to minor units, so 2.5 with exponent
 * 0 becomes 2. The result stays mutable through its setter, and toString prints it after the
 * inherited amount, currency and exponent.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.AdjustmentResult;
import com.velneria.timapi.constants.Currency;

public class AmountFinal extends Amount {

    private AdjustmentResult adjustmentResult;

    public AmountFinal(int amount, Currency currency, AdjustmentResult adjustmentResult) {
        super(amount, currency);
        this.adjustmentResult = adjustmentResult;
    }
    public AmountFinal(int amount, Currency currency, int exponent, AdjustmentResult adjustmentResult) {
        super(amount, currency, exponent);
        this.adjustmentResult = adjustmentResult;
    }
    public AmountFinal(long amount, Currency currency, AdjustmentResult adjustmentResult) {
        super(amount, currency);
        this.adjustmentResult = adjustmentResult;
    }
    /**
     * An explicit exponent is kept even when it differs from the currency default. The long and
     * double variants with an exponent throw IllegalArgumentException when it is negative.
     */
    public AmountFinal(long amount, Currency currency, int exponent, AdjustmentResult adjustmentResult) {
        super(amount, currency, exponent);
        this.adjustmentResult = adjustmentResult;
    }
    public AmountFinal(double amount, Currency currency, AdjustmentResult adjustmentResult) {
        super(amount, currency);
        this.adjustmentResult = adjustmentResult;
    }
    public AmountFinal(double amount, Currency currency, int exponent, AdjustmentResult adjustmentResult) {
        super(amount, currency, exponent);
        this.adjustmentResult = adjustmentResult;
    }

    public AdjustmentResult getAdjustmentResult() { return adjustmentResult; }
    public void setAdjustmentResult(AdjustmentResult adjustmentResult) { this.adjustmentResult = adjustmentResult; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("amount=").append(getAmount());
        sb.append(" currency=").append(getCurrency());
        sb.append(" exponent=").append(getExponent());
        sb.append(" adjustmentResult=").append(this.adjustmentResult);
        sb.append(")");
        return sb.toString();
    }
}

package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

import java.math.BigDecimal;

/**
 * Monetary value stored as a long count of minor units plus a decimal exponent; the decimal value
 * is amount divided by ten to the exponent.
 */
public class Amount {

    private long amount;
    private Currency currency;
    private int exponent;

    /**
     * Amount in minor units, using the exponent of the currency
     * @param amount Amount in minor units
     * @param currency Currency
     */
    public Amount(int amount, Currency currency) {
        // Unlike the long overloads taking an exponent, the int overloads never reject a negative
        // exponent.
        this.amount = amount;
        this.currency = currency;
        // Exponent is copied from the currency once; later changes to the currency object are not
        // followed.
        this.exponent = currency.exponent;
    }
    /**
     * Amount in minor units, using the given exponent
     * @param amount Amount in minor units
     * @param currency Currency
     * @param exponent Exponent
     */
    public Amount(int amount, Currency currency, int exponent) {
        this.amount = amount;
        this.currency = currency;
        this.exponent = exponent;
    }

    /**
     * Amount in minor units, using the exponent of the currency
     * @param amount Amount in minor units
     * @param currency Currency
     */
    public Amount(long amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        this.exponent = currency.exponent;
    }
    /**
     * Amount in minor units, using the given exponent
     * @param amount Amount in minor units
     * @param currency Currency
     * @param exponent Exponent
     */
    public Amount(long amount, Currency currency, int exponent) {
        // A negative exponent is rejected here, but setExponent and the int overload accept one
        // unchecked.
        if(exponent<0) throw new IllegalArgumentException();
        this.amount = amount;
        this.currency = currency;
        this.exponent = exponent;
    }

    /**
     * Amount in decimal, converted to minor units using the exponent of the currency
     * @param amount Decimal amount
     * @param currency Currency
     */
    public Amount(double amount, Currency currency) {
        // BigDecimal of the double keeps its exact binary value, so 12.345 with exponent 2 may
        // land on 1234 or 1235; rounding is half-even, and longValue drops high bits on overflow.
        this.amount = new BigDecimal(amount).scaleByPowerOfTen(currency.exponent).setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
        this.currency = currency;
        this.exponent = currency.exponent;
    }
    /**
     * Amount in decimal, converted to minor units using the given exponent
     * @param amount Decimal amount
     * @param currency Currency
     * @param exponent Exponent
     */
    public Amount(double amount, Currency currency, int exponent) {
        if(exponent<0) throw new IllegalArgumentException();
        this.amount = new BigDecimal(amount).scaleByPowerOfTen(exponent).setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
        this.currency = currency;
        this.exponent = exponent;
    }

    /**
     * Casting keeps only the low 32 bits, so amounts beyond the int range come back changed.
     */
    public int getIntAmount() { return (int) amount; }
    public void setIntAmount(int amount) { this.amount = amount; }
    public long getAmount() { return this.amount; }
    public void setAmount(long amount) { this.amount = amount; }
    /**
     * Amount in decimal + currency and exponent to correct decimal representation
     * @return Decimal value of amount according to its exponent
     */
    public double getDecimalValue() {
        // Example: amount 1250 with exponent 2 gives 12.5.
        return new BigDecimal(amount).scaleByPowerOfTen(-exponent).doubleValue();
    }
    /**
     * Set decimal amount according to its exponent
     * @param amount Decimal amount to be converted and stored in minor units
     */
    public void setDecimalValue(double amount) {
        // Uses the current exponent, so call setExponent or setCurrency first if both change.
        this.amount = new BigDecimal(amount).scaleByPowerOfTen(exponent).setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
    }

    public Currency getCurrency() { return this.currency; }
    public void setCurrency(Currency currency) {
        this.currency = currency;
        // Changing the currency resets the exponent to the currency default, discarding any custom
        // exponent.
        this.exponent = currency.exponent;
    }

    public int getExponent() { return this.exponent; }
    /**
     * Changes only the scale, not the stored minor units, so the decimal value shifts: 1250
     * becomes 125.0 when the exponent goes from 2 to 1.
     */
    public void setExponent(int exponent) { this.exponent = exponent; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("amount=").append(this.amount);
        sb.append(" currency=").append(this.currency);
        sb.append(" exponent=").append(this.exponent);
        sb.append(")");
        return sb.toString();
    }
}

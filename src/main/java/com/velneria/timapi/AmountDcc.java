/*
 * Extends Amount with a conversion rate and an optional markup, each held as an unscaled integer
 * plus a decimal exponent. The rate and its exponent are always set, while markup and
 * markupExponent are boxed Longs that may be null. The decimal getters rescale with BigDecimal, so
 * a rate of 12345 with exponent 4 yields 1.2345.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

import java.math.BigDecimal;

public class AmountDcc extends Amount {

    private final Long rate;
    private final int rateExponent;
    private final Long markup;
    private final Long markupExponent;

    /**
     * The amount takes the currency's own exponent, and the primitive rate is boxed into the Long
     * field, so getRateAsLong never returns null for objects built here.
     */
    public AmountDcc(long amount, Currency currency, long rate, int rateExponent, Long markup, Long markupExponent) {
        super(amount, currency);
        this.rate = rate;
        this.rateExponent = rateExponent;
        this.markup = markup;
        this.markupExponent = markupExponent;
    }

    public AmountDcc(long amount, Currency currency, int exponent, long rate, int rateExponent, Long markup, Long markupExponent) {
        // The exponent argument is passed on; the amount uses it instead of the currency default
        // exponent.
        super(amount, currency, exponent);
        this.rate = rate;
        this.rateExponent = rateExponent;
        this.markup = markup;
        this.markupExponent = markupExponent;
    }

    public int getRate() {
        // Rejects rates outside the int range, such as 3000000000, instead of truncating them. The
        // cast first unboxes the Long, which both constructors always fill.
        if(rate<Integer.MIN_VALUE ||  rate > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Rate cannot be cast to int without changing its value. Use getRateAsLong(), getRate() is deprecated!");
        return (int) (long) rate;
    }

    public Long getRateAsLong() {
        return rate;
    }

    public int getRateExponent() {
        return rateExponent;
    }

    public double getRateDecimal() {
        return new BigDecimal(rate).scaleByPowerOfTen(-rateExponent).doubleValue();
    }

    public Long getMarkup() {
        return markup;
    }

    public Long getMarkupExponent() {
        return markupExponent;
    }

    public double getMarkupDecimal() {
        // Both markup parts must be present. A markup of 150 with exponent 2 returns 1.5, and the
        // Long exponent is narrowed with intValue before scaling.
        if( this.markup==null || this.markupExponent==null ) throw new NullPointerException();
        return new BigDecimal(markup).scaleByPowerOfTen(-markupExponent.intValue()).doubleValue();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("amount=").append(getAmount());
        sb.append(" currency=").append(getCurrency());
        sb.append(" exponent=").append(getExponent());
        sb.append(" rate=").append(this.rate);
        sb.append(" rateExponent=").append(this.rateExponent);
        sb.append(" markup=").append(this.markup);
        sb.append(" markupExponent=").append(this.markupExponent);
        sb.append(")");
        return sb.toString();
    }
}

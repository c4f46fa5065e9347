/*
 * An Amount tagged with a discount identifier. Each of the six constructors passes its amount,
 * currency and optional exponent straight to the matching Amount constructor, and only then stores
 * the identifier. So int and long amounts are taken as minor units, and double amounts are rounded
 * half-even into minor units. The identifier is mutable through its setter, is not checked and may
 * be null.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

public class AmountDiscount extends Amount {

    private String discountId;

    public AmountDiscount(int amount, Currency currency, String discountId) {
        super(amount, currency);
        this.discountId = discountId;
    }
    public AmountDiscount(int amount, Currency currency, int exponent, String discountId) {
        super(amount, currency, exponent);
        this.discountId = discountId;
    }
    public AmountDiscount(long amount, Currency currency, String discountId) {
        super(amount, currency);
        this.discountId = discountId;
    }
    public AmountDiscount(long amount, Currency currency, int exponent, String discountId) {
        super(amount, currency, exponent);
        this.discountId = discountId;
    }
    public AmountDiscount(double amount, Currency currency, String discountId) {
        super(amount, currency);
        this.discountId = discountId;
    }
    /**
     * The double amount is scaled by this exponent, not the currency's. For example, 0.125 with
     * exponent 2 becomes 12.5, which rounds half-even to 12 minor units.
     */
    public AmountDiscount(double amount, Currency currency, int exponent, String discountId) {
        super(amount, currency, exponent);
        this.discountId = discountId;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("amount=").append(getAmount());
        sb.append(" currency=").append(getCurrency());
        sb.append(" exponent=").append(getExponent());
        sb.append(" discountId=").append(this.discountId);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Holds the result of redeeming a loyalty coupon as five fixed values: amount with its exponent,
 * coupon id, currency and rejection reason. One constructor takes the values directly, and the
 * other copies them from an existing coupon.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.CouponRejectionReason;
import com.velneria.timapi.constants.Currency;

/**
 * Result of redeem loyalty coupon action
 */
public class LoyaltyCoupon {

	private final int amount;
	private final String couponId;
	private final Currency currency;
	private final int exponent;
	private final CouponRejectionReason couponRejectionReason;

	public LoyaltyCoupon(int amount, String couponId, Currency currency, int exponent,
			CouponRejectionReason couponRejectionReason) {
		this.amount = amount;
		this.couponId = couponId;
		this.currency = currency;
		this.exponent = exponent;
		this.couponRejectionReason = couponRejectionReason;
	}

	/**
	 * The fields of c are read directly, so c must not be null; the copy shares the couponId,
	 * currency and rejection reason references of c.
	 */
	public LoyaltyCoupon(LoyaltyCoupon c) {
		this.amount = c.amount;
		this.couponId = c.couponId;
		this.currency = c.currency;
		this.exponent = c.exponent;
		this.couponRejectionReason = c.couponRejectionReason;
	}

	public int getAmount() {
		return amount;
	}

	public String getCouponId() {
		return couponId;
	}

	public Currency getCurrency() {
		return currency;
	}

	public int getExponent() {
		return exponent;
	}

	public CouponRejectionReason getCouponRejectionReason() {
		return couponRejectionReason;
	}
}

/*
 * Holds value-added-service checkout data: loyalty coupons, loyalty information, a basket flag, a
 * list type and a map of byte arrays keyed by info type. The constructor fills each list with new
 * instances built from the caller's elements and wraps it read-only, wraps the map as a read-only
 * view, and keeps null for any null argument. The getters return these stored values as they are,
 * so callers must expect null.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.constants.VasInfoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VasCheckoutInformation
{
	private final List<LoyaltyCoupon> loyaltyCoupons;
	private final List<LoyaltyInformation> loyaltyInformation;
	private final Boolean provideBasket;
	private final VasInfoListType vasInfoListType;
	private final Map<VasInfoType,byte[]> vasInformation;

	public VasCheckoutInformation(List<LoyaltyCoupon> loyaltyCoupons, List<LoyaltyInformation> loyaltyInformation,
			Boolean provideBasket, VasInfoListType vasInfoListType, Map<VasInfoType,byte[]> vasInformation)
	{
		// A null argument stays null rather than becoming an empty list, so callers can tell an
		// absent list from an empty one.
		if (loyaltyCoupons != null)
		{
			List<LoyaltyCoupon> couponsCopy = new ArrayList<LoyaltyCoupon>();
			for (LoyaltyCoupon loyaltyCoupon : loyaltyCoupons)
				couponsCopy.add(new LoyaltyCoupon(loyaltyCoupon));
			this.loyaltyCoupons = Collections.unmodifiableList(couponsCopy);
		}
		else
			this.loyaltyCoupons = null;
		if (loyaltyInformation != null)
		{
			List<LoyaltyInformation> infoCopy = new ArrayList<LoyaltyInformation>();
			for (LoyaltyInformation info : loyaltyInformation)
				infoCopy.add(new LoyaltyInformation(info));
			this.loyaltyInformation = Collections.unmodifiableList(infoCopy);
		}
		else
			this.loyaltyInformation = null;
		this.provideBasket = provideBasket;
		this.vasInfoListType = vasInfoListType;
		// The map is wrapped, not copied, so later changes to the caller's map show through this
		// read-only view.
		if (vasInformation != null)
			this.vasInformation = Collections.unmodifiableMap(vasInformation);
		else
			this.vasInformation = null;
	}

	public List<LoyaltyCoupon> getLoyaltyCoupons()
	{
		return loyaltyCoupons;
	}

	public List<LoyaltyInformation> getLoyaltyInformation()
	{
		return loyaltyInformation;
	}

	public Boolean getProvideBasket()
	{
		return provideBasket;
	}

	public VasInfoListType getVasInfoListType()
	{
		return vasInfoListType;
	}

	public Map<VasInfoType,byte[]> getVasInformation()
	{
		return vasInformation;
	}
}

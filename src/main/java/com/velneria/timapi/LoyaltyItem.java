package com.velneria.timapi;

import java.util.ArrayList;
import java.util.List;

/**
 * The LoyaltyItem class contains information about a customer's loyalty item.
 */
public class LoyaltyItem
{
    /**
     * The two lists are never null in objects built by these constructors. The other fields stay
     * null until their setters are called.
     */
    private String itemId;
    private String prodDescription;
    private Amount amount;
    private ItemQuantity itemQuantity;
    private Amount amountTotal;
    private List<LoyaltyDiscount> loyaltyDiscounts;
    private List<LoyaltyCoupon> loyaltyCoupons;
    private DisplayProductInfo displayProductInfo;

    /**
     * Creates an empty LoyaltyItem object
     */
    public LoyaltyItem()
    {
        this.itemId = null;
        this.prodDescription = null;
        this.amount = null;
        this.itemQuantity = null;
        this.amountTotal = null;
        // The lists start empty rather than null. They have no setters, so callers add entries
        // through the getters.
        this.loyaltyDiscounts = new ArrayList<>();
        this.loyaltyCoupons = new ArrayList<>();
        this.displayProductInfo = null;
    }

    /**
     * Creates a LoyaltyItem object from the given LoyaltyItem object.
     *
     * @param loyaltyItem LoyaltyItem object
     */
    public LoyaltyItem(LoyaltyItem loyaltyItem)
    {
        // The source must not be null. Strings and the Amount and ItemQuantity references are
        // shared with the source, not cloned.
        this.itemId = loyaltyItem.itemId;
        this.prodDescription = loyaltyItem.prodDescription;
        this.amount = loyaltyItem.amount;
        this.itemQuantity = loyaltyItem.itemQuantity;
        this.amountTotal = loyaltyItem.amountTotal;
        // The copy gets its own lists, so adding or removing entries on it leaves the source
        // untouched. The LoyaltyDiscount and LoyaltyCoupon elements themselves stay shared.
        this.loyaltyDiscounts = new ArrayList<>(loyaltyItem.loyaltyDiscounts);
        this.loyaltyCoupons = new ArrayList<>(loyaltyItem.loyaltyCoupons);
        // DisplayProductInfo is copied through its own copy constructor, and null stays null.
        this.displayProductInfo = loyaltyItem.displayProductInfo != null ? new DisplayProductInfo(loyaltyItem.displayProductInfo) : null;
    }

    /**
     * Reads the Item ID for the loyalty item.
     * Note that this must be the same ID used to identify the same item in the print recipe information.
     *
     * @return String with Item ID
     */
    public String getItemId()
    {
        return itemId;
    }

    /**
     * Writes the Item ID for the loyalty item.
     * Note that this must be the same ID used to identify the same item in the print recipe information.
     *
     * @param itemId String with Item ID
     */
    public void setItemId(final String itemId)
    {
        this.itemId = itemId;
    }

    /**
     * Reads the product description for the loyalty item.
     *
     * @return String with product description
     */
    public String getProdDescription()
    {
        return prodDescription;
    }

    /**
     * Writes the product description for the loyalty item.
     *
     * @param prodDescription String with product description
     */
    public void setProdDescription(final String prodDescription)
    {
        this.prodDescription = prodDescription;
    }

    /**
     * Reads the unit amount of the loyalty item.
     *
     * @return Amount object with unit amount
     */
    public Amount getAmount()
    {
        return amount;
    }

    /**
     * Writes the unit amount of the loyalty item.
     *
     * @param amount Amount object with unit amount
     */
    public void setAmount(final Amount amount)
    {
        this.amount = amount;
    }

    /**
     * Reads the quantity of the loyalty item.
     *
     * @return ItemQuantity object with quantity
     */
    public ItemQuantity getItemQuantity()
    {
        return itemQuantity;
    }

    /**
     * Writes the quantity of the loyalty item.
     *
     * @param itemQuantity ItemQuantity object with quantity
     */
    public void setItemQuantity(final ItemQuantity itemQuantity)
    {
        this.itemQuantity = itemQuantity;
    }

    /**
     * Reads the amount of the loyalty item.
     *
     * @return Amount object with amount
     */
    public Amount getAmountTotal()
    {
        return amountTotal;
    }

    /**
     * Writes the amount of the loyalty item.
     *
     * @param amountTotal Amount object with amount
     */
    public void setAmountTotal(final Amount amountTotal)
    {
        this.amountTotal = amountTotal;
    }

    /**
     * Reads the LoyaltyDiscounts.
     *
     * @return List with the LoyaltyDiscounts
     */
    public List<LoyaltyDiscount> getLoyaltyDiscounts()
    {
        // This is the live list, not a copy, so changes made by the caller go straight into this
        // item.
        return loyaltyDiscounts;
    }

    /**
     * Reads the LoyaltyCoupons.
     *
     * @return List with the LoyaltyCoupons
     */
    public List<LoyaltyCoupon> getLoyaltyCoupons()
    {
        // This is the live list, not a copy, so changes made by the caller go straight into this
        // item.
        return loyaltyCoupons;
    }


    /**
     * Reads the displayProductInfo for the loyalty item.
     *
     * @return DisplayProductInfo object
     */
    public DisplayProductInfo getDisplayProductInfo()
    {
        return displayProductInfo;
    }

    /**
     * Writes the DisplayProductInfo for the loyalty item.
     *
     * @param displayProductInfo DisplayProductInfo object
     */
    public void setDisplayProductInfo(DisplayProductInfo displayProductInfo)
    {
        this.displayProductInfo = displayProductInfo;
    }

}

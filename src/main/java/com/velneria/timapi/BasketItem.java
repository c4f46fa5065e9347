/*
 * Describes one basket line: ids, several Amount values for base, total, discount, tax and gross
 * figures, a quantity and a product description. Every field starts as null and is set through
 * plain getters and setters without checks, so any combination may be missing. The copy
 * constructor gives the shallow copy that Basket's copy constructor relies on.
 */
package com.velneria.timapi;

public class BasketItem {

   private Long authResult = null;

   private String itemId = null;

   private String loyaltyId = null;

   private Amount amount = null;

   private Amount amountTotal = null;

   private AmountDiscount amountDiscount = null;

   private Amount amountTax = null;
   private Amount amountGross = null;
   private Amount unitAmountDiscount = null;
   private Amount unitAmountGross = null;

   private ItemQuantity itemQuantity = null;

   private String prodDescription = null;

   public BasketItem() {
   }

   /**
    * Copies all twelve fields by reference. Amount objects are mutable, so changing an amount
    * through its setters on the copy also changes it on the original.
    */
   public BasketItem(BasketItem other) {
      this.authResult = other.authResult;
      this.itemId = other.itemId;
      this.loyaltyId = other.loyaltyId;
      this.amount = other.amount;
      this.amountTotal = other.amountTotal;
      this.amountDiscount = other.amountDiscount;
      this.amountTax = other.amountTax;
      this.itemQuantity = other.itemQuantity;
      this.prodDescription = other.prodDescription;
      this.amountGross = other.amountGross;
      this.unitAmountDiscount = other.unitAmountDiscount;
      this.unitAmountGross = other.unitAmountGross;
   }

   public Long getAuthResult() {
      return this.authResult;
   }
   public void setAuthResult(final Long value) {
      this.authResult = value;
   }

   public String getItemId() {
      return this.itemId;
   }
   public void setItemId(final String value) {
      this.itemId = value;
   }

   public String getLoyaltyId() {
      return this.loyaltyId;
   }
   public void setLoyaltyId(final String value) {
      this.loyaltyId = value;
   }

   public Amount getAmount() {
      return this.amount;
   }
   public void setAmount(final Amount value) {
      this.amount = value;
   }

   public Amount getAmountTotal() {
      return this.amountTotal;
   }
   public void setAmountTotal(final Amount value) {
      this.amountTotal = value;
   }

   public AmountDiscount getAmountDiscount() {
      return this.amountDiscount;
   }
   /**
    * Takes an AmountDiscount rather than a plain Amount, so the stored discount is typed to carry
    * a discount identifier.
    */
   public void setAmountDiscount(AmountDiscount value) {
      this.amountDiscount = value;
   }

   public Amount getAmountTax() { return this.amountTax; }
   public void setAmountTax(Amount value) { this.amountTax = value; }

   public Amount getAmountGross() {
      return this.amountGross;
   }
   public void setAmountGross(Amount value) {
      this.amountGross = value;
   }

   public Amount getUnitAmountDiscount() {
      return this.unitAmountDiscount;
   }
   public void setUnitAmountDiscount(Amount value) {
      this.unitAmountDiscount = value;
   }

   public Amount getUnitAmountGross() {
      return this.unitAmountGross;
   }
   public void setUnitAmountGross(Amount value) {
      this.unitAmountGross = value;
   }

   public ItemQuantity getItemQuantity() {
      return this.itemQuantity;
   }
   public void setItemQuantity(final ItemQuantity value) {
      this.itemQuantity = value;
   }

   public String getProdDescription() {
      return this.prodDescription;
   }
   public void setProdDescription(final String value) {
      this.prodDescription = value;
   }

   /**
    * Overrides Object.toString even without the annotation. Each value is wrapped in single
    * quotes, so an unset field shows as 'null'.
    */
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.getClass().getCanonicalName()).append("(");
      sb.append("authResult=").append('\'').append(this.authResult).append('\'');
      sb.append(" itemId=").append('\'').append(this.itemId).append('\'');
      sb.append(" loyaltyId=").append('\'').append(this.loyaltyId).append('\'');
      sb.append(" amount=").append('\'').append(this.amount).append('\'');
      sb.append(" amountTotal=").append('\'').append(this.amountTotal).append('\'');
      sb.append(" amountDiscount=").append('\'').append(this.amountDiscount).append('\'');
      sb.append(" amountTax=").append('\'').append(this.amountTax).append('\'');
      sb.append(" itemQuantity=").append('\'').append(this.itemQuantity).append('\'');
      sb.append(" prodDescription=").append('\'').append(this.prodDescription).append('\'');
      sb.append(")");
      return sb.toString();
   }
}

/*
 * A mutable list of basket items plus an optional loyalty auth result that starts as null.
 * getItems returns the live list, so callers add items to it directly.
 */
package com.velneria.timapi;

import java.util.ArrayList;
import java.util.List;

public class Basket {

    private List<BasketItem> items = new ArrayList<>();
    private Long loyaltyAuthResult = null;

    public Basket() {
    }

    /**
     * Copies each item through BasketItem's copy constructor into a new list, so the two baskets
     * do not share item objects. Those copies do still share their Amount objects.
     */
    public Basket(Basket other) {
        for (BasketItem item : other.items) {
            this.items.add(new BasketItem(item));
        }
        this.loyaltyAuthResult = other.loyaltyAuthResult;
    }

    public List<BasketItem> getItems() {
        return items;
    }

    public Long getLoyaltyAuthResult() {
        return loyaltyAuthResult;
    }

    public void setLoyaltyAuthResult(Long loyaltyAuthResult) {
        this.loyaltyAuthResult = loyaltyAuthResult;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("itemsResult='").append(items).append('\'');
        sb.append(" loyaltyAuthResult='").append(loyaltyAuthResult).append('\'');
        sb.append(")");
        return sb.toString();
    }

}

/*
 * A plain holder that the checkout fills through setters and the signature screen reads through
 * getters; nothing is computed here. Because it is Serializable it can travel in a Bundle, so
 * every value placed in its maps must be serializable as well.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Map;

/**
 * What the signature screen shows: the card (number, holder, scheme logo), the amount signed for,
 * the kind of signature screen and its pictures.
 */
public class SignatureData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCardNumber;
    private String mCardholderName;
    private String mType;
    /**
     * The amount is kept as display text, not as a number.
     */
    private String mAmount;
    private String mCardSchemeLogo;
    private Map<String, String> mCardSchemeLogos;
    /**
     * The values are loosely typed; setImages takes a raw Map, so nothing checks the keys or the
     * types of the values stored.
     */
    private Map<String, Object> mImages;

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getCardSchemeLogo() {
        return mCardSchemeLogo;
    }

    public void setCardSchemeLogo(String cardSchemeLogo) {
        mCardSchemeLogo = cardSchemeLogo;
    }

    /** The scheme's logo by density folder, as the screen's supp_info names it (card_scheme_logos). */
    public Map<String, String> getCardSchemeLogos() {
        return mCardSchemeLogos;
    }

    public void setCardSchemeLogos(Map<String, String> cardSchemeLogos) {
        mCardSchemeLogos = cardSchemeLogos;
    }

    public Map<String, Object> getImages() {
        return mImages;
    }

    public void setImages(Map images) {
        mImages = images;
    }
}

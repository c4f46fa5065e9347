/*
 * Built from the back end's data with no setters. It answers which card readers a checkout method
 * includes by looking for fixed reader names in its list of readers.
 */
package com.fenvevo.merchant.Models;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One way of taking card payments that the merchant can choose (UserDetails' checkout
 * preferences): its id, its title, its pictures by screen density, and the card readers it uses.
 */
public class CheckoutPreference {

    /**
     * Compared exactly with the entries of mReaders, so spelling and case must match what the back
     * end sends.
     */
    static final String READER_PINPLUS_GMX = "pinplus_gmx";
    static final String READER_PINPLUS_AIR = "pinplus_air";
    static final String READER_MIURA_ADYEN = "miura_adyen";
    static final String READER_PAX_STONE = "pax_stone";

    /**
     * Package-private with no setters, so these are filled from outside the class.
     */
    int mId;
    String mTitle;
    Map<String, String> mImages;
    List<String> mReaders;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Image URLs by density folder ("xhdpi", ...); null when the back end sends none. */
    public Map<String, String> getImages() {
        return mImages;
    }

    public boolean includesPinPlusGmx() {
        return getReaders().contains(READER_PINPLUS_GMX);
    }

    public boolean includesPinPlusAir() {
        return getReaders().contains(READER_PINPLUS_AIR);
    }

    public boolean includesMiuraAdyenReader() {
        return getReaders().contains(READER_MIURA_ADYEN);
    }

    public boolean includesPaxStoneReader() {
        return getReaders().contains(READER_PAX_STONE);
    }

    private List<String> getReaders() {
        // A missing reader list reads as empty, so every includes method returns false instead of
        // throwing.
        return mReaders == null ? Collections.<String>emptyList() : mReaders;
    }
}

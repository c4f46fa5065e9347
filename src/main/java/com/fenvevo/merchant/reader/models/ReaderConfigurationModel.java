/*
 * Reads the reader module's settings from the UserModel held in the SDK's shared CoreState, each
 * time a getter is called, so it never keeps a copy of its own.
 */
package com.fenvevo.merchant.reader.models;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

/**
 * How the reader module is set up for the merchant: from the merchant's details that the SDK's
 * back end gave (UserModel).
 */
public class ReaderConfigurationModel {

    /** The support line of the merchant's country, or null before the details arrive. */
    public String getSupportPhoneNumber() {
        return CoreState.Instance().get(UserModel.class).getSupportPhoneNumber();
    }
}

/*
 * Holds a read-card screen's reader type and target API from the back end's JSON, read through
 * getters.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * The card reader a read-card screen works with, and the API its payments go to.
 */
public class Reader implements Serializable {

    private static final long serialVersionUID = 1L;

    String mType;
    Directive.Api mApi;

    public String getType() {
        return mType;
    }

    public Directive.Api getApi() {
        return mApi;
    }
}

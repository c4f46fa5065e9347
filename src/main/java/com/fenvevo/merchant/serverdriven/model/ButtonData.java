/*
 * Holds one button's description as the back end sent it, read through getters. The screen uses
 * hasValidConfirmation to decide whether to ask first, and hasCancelDirective to decide whether
 * cancelling that question runs a directive of its own.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A button of a checkout screen: its name, whether it can be pressed, the directive it runs, and
 * an optional confirmation asked first (with the directive of its cancel button).
 */
public class ButtonData implements Serializable {

    private static final long serialVersionUID = 1L;

    String mRef;
    String mName;
    boolean mDisabled;
    Directive mDirective;
    Directive mCancelDirective;
    Confirmation mConfirmation;

    public String getRef() {
        return mRef;
    }

    public String getName() {
        return mName;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Directive getCancelDirective() {
        return mCancelDirective;
    }

    public boolean hasCancelDirective() {
        return mCancelDirective != null;
    }

    public Confirmation getConfirmation() {
        return mConfirmation;
    }

    /** A confirmation to show, with the text it shows. */
    public boolean hasValidConfirmation() {
        // A confirmation whose show flag is false, or that has no notification, counts as none;
        // its button texts may still be null.
        return mConfirmation != null && mConfirmation.isShow() && mConfirmation.getNotification() != null;
    }
}

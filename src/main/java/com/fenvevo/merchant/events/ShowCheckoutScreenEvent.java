/*
 * Wraps a single Directive and nothing else; no handler is attached, so no result is reported back
 * to the sender.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * A screen's button ran its directive: the checkout opens the screen it names.
 */
public class ShowCheckoutScreenEvent {

    private final Directive mDirective;

    public ShowCheckoutScreenEvent(Directive directive) {
        mDirective = directive;
    }

    public Directive getDirective() {
        return mDirective;
    }
}

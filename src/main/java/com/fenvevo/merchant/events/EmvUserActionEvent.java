/*
 * The action is fixed at construction, while the directive is attached later through a chainable
 * setter, as in new EmvUserActionEvent(SELECTION).setDirective(d).
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * What the cardholder chose on the card's application selection: an application (with the
 * directive of its button) or to cancel.
 */
public class EmvUserActionEvent {

    public enum UserAction {
        SELECTION, CANCEL
    }

    private final UserAction mUserAction;
    /**
     * Stays null until setDirective is called.
     */
    private Directive mDirective;

    public EmvUserActionEvent(UserAction userAction) {
        mUserAction = userAction;
    }

    public UserAction getUserAction() {
        return mUserAction;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public EmvUserActionEvent setDirective(Directive directive) {
        mDirective = directive;
        return this;
    }
}

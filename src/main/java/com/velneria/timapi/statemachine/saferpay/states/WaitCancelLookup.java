/*
 * Waits for a transaction lookup that precedes a cancel. Client requests during the wait are
 * refused with a request-in-progress error. When the lookup response arrives, its result is
 * processed, the transaction is checked for being cancelable, the cancel is sent and the machine
 * moves to WaitCancel to await that response. Error, invalid and timeout events report and return
 * to Idle without sending a cancel.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitCancelLookup extends DefaultState
{
    /**
     * Constant with this class's fully qualified name, package-visible.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitCancelLookup";

    public WaitCancelLookup(AbstractContext context)
    {
        super(context);
    }

    /**
     * Refuses the request and keeps the state. The other request methods follow the same pattern.
     */
    @Override
    public void balance() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void requestAlias() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeDirectCommit() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeReferencedCommit() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeDirect() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeReferenced() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void captureTransaction() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void cancel() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void refundDirect() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void refundReferenced() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void responseRequest() throws Exception
    {

        // The lookup result is processed first, then the cancelable check runs, and only then is
        // the cancel sent. If the check throws, actionCancel and the state change are both skipped
        // and the machine stays here.
        getContext().actionProcessResponseTransactionLookup();
        getContext().actionCheckTransactionCancelable();
        getContext().actionCancel();
        getContext().setState(new WaitCancel(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {

        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void responseInvalid() throws Exception
    {

        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {

        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}

/*
 * Holds the machine while a referenced authorization that must later be committed awaits its
 * response. Client requests arriving now get a request-in-progress error and the state stays as it
 * is. A successful response is processed with the same referenced-authorization handler as the
 * plain referenced flow, but instead of finishing it moves to WaitForCommit. Error, invalid and
 * timeout events report and return to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitAuthorizeReferencedCommit extends DefaultState
{
    /**
     * Package-visible constant holding this class's fully qualified name.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitAuthorizeReferencedCommit";

    public WaitAuthorizeReferencedCommit(AbstractContext context)
    {
        super(context);
    }

    /**
     * Any new request is refused while the authorization is pending, and without a setState call
     * the machine stays put. The same holds for the other request methods.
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

        // Unlike WaitAuthorizeReferenced, completion is not notified here; the next state decides
        // how the transaction finishes.
        getContext().actionProcessResponseAuthorizeReferenced();
        getContext().setState(new WaitForCommit(getContext()));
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

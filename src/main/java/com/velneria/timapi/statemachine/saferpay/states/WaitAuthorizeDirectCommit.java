/*
 * Represents the state entered while a direct authorization whose result is to be committed awaits
 * its response. Every client request made now is refused with a request-in-progress error and
 * leaves the state unchanged. A successful response is processed as a direct authorization and
 * hands over to WaitForCommit. Error responses, invalid responses and timeouts each report their
 * error and return to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitAuthorizeDirectCommit extends DefaultState
{
    /**
     * Fully qualified name of this class, held as a constant with package visibility.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitAuthorizeDirectCommit";

    public WaitAuthorizeDirectCommit(AbstractContext context)
    {
        super(context);
    }

    /**
     * Rejects a new request while one is pending. No setState call follows, so the machine stays
     * in this state, and the other request methods below behave the same.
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

        // The response is processed before the state change. If processing throws, setState is
        // skipped and the machine remains here.
        getContext().actionProcessResponseAuthorizeDirect();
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

package com.velneria.timapi.statemachine.saferpay;

/**
 * Interface for all state machine states.
 * 
 */
public interface AbstractState {
    /**
     * This method handles the enter state event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void enterState() throws Exception;

    /**
     * This method handles the exit state event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void exitState() throws Exception;

    /**
     * This method handles the balance event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void balance() throws Exception;

    /**
     * This method handles the commit event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void commit() throws Exception;

    /**
     * This method handles the rollback event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void rollback() throws Exception;

    /**
     * This method handles the timeout event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void timeout() throws Exception;

    /**
     * This method handles the requestAlias event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void requestAlias() throws Exception;

    /**
     * This method handles the authorizeDirectCommit event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void authorizeDirectCommit() throws Exception;

    /**
     * This method handles the authorizeReferencedCommit event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void authorizeReferencedCommit() throws Exception;

    /**
     * This method handles the authorizeDirect event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void authorizeDirect() throws Exception;

    /**
     * This method handles the authorizeReferenced event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void authorizeReferenced() throws Exception;

    /**
     * This method handles the captureTransaction event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void captureTransaction() throws Exception;

    /**
     * This method handles the cancel event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void cancel() throws Exception;

    /**
     * This method handles the refundDirect event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void refundDirect() throws Exception;

    /**
     * This method handles the refundReferenced event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void refundReferenced() throws Exception;

    /**
     * This method handles the responseRequest event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void responseRequest() throws Exception;

    /**
     * This method handles the responseError event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void responseError() throws Exception;

    /**
     * This method handles the responseInvalid event of the state machine.
     * 
     * @throws Exception
     *             is thrown when the method failed.
     */
    void responseInvalid() throws Exception;
}

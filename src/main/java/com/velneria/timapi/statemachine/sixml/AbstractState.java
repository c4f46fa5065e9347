/*
 * Declares the events a sixml state must handle: lifecycle hooks, connection and timer events,
 * terminal notifications, request outcomes, and the requests a caller can issue. Each method
 * returns void and may throw Exception, so a state reports results through its context's actions
 * and moves on with setState, as ActivatingInClosed does. Any method added here needs a body in
 * each non-abstract implementing class.
 */
package com.velneria.timapi.statemachine.sixml;

public interface AbstractState
{
    /**
     * Lifecycle hooks around a state change; ActivatingInClosed calls super.enterState() before
     * doing its own check, so overrides build on the inherited hook.
     */
    void enterState() throws Exception;
    void exitState() throws Exception;

    /**
     * Connection events. In ActivatingInClosed a failed connect leads to ErrorState, while the
     * disconnect request further down leads to Disconnected.
     */
    void connected() throws Exception;
    void connectFailed() throws Exception;
    void disconnected() throws Exception;

    /**
     * Request timeout. It is separate from keepAliveTimeout, which ActivatingInClosed treats as a
     * lost connection rather than returning to LoggedIn.
     */
    void timeout() throws Exception;

    /**
     * Keep-alive and notification events; of these, ActivatingInClosed overrides only
     * keepAliveTimeout.
     */
    void keepAliveTimer() throws Exception;
    void keepAliveTimeout() throws Exception;
    void notificationKeepAlive() throws Exception;
    void notificationVasInfo() throws Exception;
    void notificationLicenseChanged() throws Exception;
    void notificationStatusChanged() throws Exception;

    /**
     * Outcomes of an outstanding request, plus trxStateBecameIdle, which ActivatingInClosed uses
     * to send an activation it has held back.
     */
    void responseBusy() throws Exception;
    void responseRequest() throws Exception;
    void responseError() throws Exception;
    void responseInvalid() throws Exception;
    void trxStateBecameIdle() throws Exception;

    /**
     * Requests a caller can issue; the waiting states shown refuse most of them with a
     * request-in-progress error.
     */
    void activate() throws Exception;
    void cancel() throws Exception;
    void closeMaintenanceWindow() throws Exception;
    void changeSettings() throws Exception;
    void closeDialogMode() throws Exception;
    void dccRates() throws Exception;
    void deactivate() throws Exception;
    void disconnect() throws Exception;
    void commit() throws Exception;
    void applicationInformation() throws Exception;
    void hardwareInformation() throws Exception;
    void systemInformation() throws Exception;
    void balance() throws Exception;
    void balanceInquiry() throws Exception;
    void connect() throws Exception;
    void openMaintenanceWindow() throws Exception;
    void openDialogMode() throws Exception;
    void activateServiceMenu() throws Exception;
    void reconciliation() throws Exception;
    void login() throws Exception;
    void logout() throws Exception;
    void receiptRequest() throws Exception;
    void reboot() throws Exception;
    void reconfig() throws Exception;
    void rollback() throws Exception;
    void softwareUpdate() throws Exception;
    void transaction() throws Exception;
    void amtAdjustment() throws Exception;
    void initTransaction() throws Exception;
    void closeReader() throws Exception;
    void openReader() throws Exception;
    void ejectCard() throws Exception;
    void sendCardCommand() throws Exception;
    void showDialog() throws Exception;
    void showSignatureCapture() throws Exception;
    void printOnTerminal() throws Exception;
    void counterRequest() throws Exception;

    /**
     * Checkout and loyalty requests. ActivatingInClosed refuses each of these except holdCommit,
     * which it does not override.
     */
    void startCheckout() throws Exception;
    void holdCommit() throws Exception;
    void finishCheckout() throws Exception;
    void loyaltyData() throws Exception;
    void provideLoyaltyBasket() throws Exception;
    void provideVasResult() throws Exception;
}

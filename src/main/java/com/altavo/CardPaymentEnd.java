/*
 * Ends a card payment on the UI thread: first the tip is handed to the activity, then the payment
 * is closed with code "4".
 */
package com.altavo;

/**
 * Runnable that ends a completed card payment on the UI thread, carrying its tip to the activity.
 */
class CardPaymentEnd implements Runnable
{
    final AltaVoActivity activity;
    final double apAm;
 
    CardPaymentEnd(final AltaVoActivity activity, final double apAm)
    {
        this.activity = activity;
        this.apAm = apAm;
    }
 
    @Override
    public void run()
    {
        // The tip goes in before paymentEnd runs, so the payment is closed with the tip already
        // set.
        activity.tipEndUpdate(apAm);
        // The flag is cleared before paymentEnd runs, so that method sees no payment still in
        // progress.
        activity.doPaymentProcessRunning = false;
        activity.paymentEnd("4");
    }
}

package com.altavo;

/**
 * Runnable that finishes a tip payment, carrying the tip amount to the activity.
 */
class AltaVoActivityClosure265x1 implements Runnable
{
    final AltaVoActivity activity;
    final double apAm;
 
    AltaVoActivityClosure265x1(final AltaVoActivity activity, final double s)
    {
        this.activity = activity;
        this.apAm = s;
    }
 
    @Override
    public void run()
    {
        activity.tipEndUpdate(apAm);
        // The flag is cleared before paymentEnd runs, so that method sees no payment still in
        // progress.
        activity.doPaymentProcessRunning = false;
        activity.paymentEnd("4");
    }
}

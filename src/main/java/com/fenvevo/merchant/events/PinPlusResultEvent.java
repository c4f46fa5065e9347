/*
 * Base result shared by the setup steps. Only SUCCESS counts as a success, so every other value,
 * cancellation included, is a non-success.
 */
package com.fenvevo.merchant.events;

/**
 * The outcome of a step of the PIN+ reader's setup (connection, firmware update).
 */
public class PinPlusResultEvent {

    public enum Result {
        SUCCESS, FAILURE, CANCELLED, FW_DOWNLOAD_FAILED, NO_AUDIO_DEVICE_CONNECTED, LOCATION_DISABLED;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private final Result mResult;

    public PinPlusResultEvent(Result result) {
        mResult = result;
    }

    public Result getResult() {
        return mResult;
    }

    public boolean isSuccess() {
        // Throws NullPointerException when the event was built with a null result.
        return mResult.isSuccess();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + mResult;
    }
}

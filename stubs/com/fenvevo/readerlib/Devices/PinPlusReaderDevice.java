package com.fenvevo.readerlib.Devices;

import android.util.Pair;

import java.util.List;

/**
 * A PIN+ reader: runs the back end's commands (each with its timeout in ms), waits for a card,
 * and enters and leaves its protected mode.
 */
public abstract class PinPlusReaderDevice extends CardReaderDevice {

    private boolean mHasTriedToLeaveProtectedMode;

    public abstract boolean enterProtectedMode();

    public abstract boolean processMessages(List<Pair<String, Integer>> messagesWithTimeouts);

    public abstract void waitForCard();

    public abstract void leaveProtectedMode(String command);

    public abstract void leaveProtectedModeUnencrypted();

    public boolean hasTriedToLeaveProtectedMode() {
        return mHasTriedToLeaveProtectedMode;
    }

    public void setHasTriedToLeaveProtected(boolean hasTried) {
        mHasTriedToLeaveProtectedMode = hasTried;
    }
}

/*
 * Stand-in for com.android.pinpad.PinpadSocket, the pinpad socket of the Datecs Touch terminal's
 * system image (no registry serves it). Only the streams PinpadManagerWrapperImpl reads.
 */
package com.android.pinpad;

import java.io.InputStream;
import java.io.OutputStream;

/** The pinpad's streams (none here: see {@link PinpadManager#openPinpad()}). */
public abstract class PinpadSocket {
    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();
}

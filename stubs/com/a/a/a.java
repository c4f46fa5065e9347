/*
 * Stand-in for the pinpad manager of the Datecs Touch terminal (a device library that no registry
 * serves; the card-payment SDK calls it under this obfuscated name, its real name is not known).
 * Only the members that PinpadManagerWrapperImpl and DatecsReaderTouchV1Manager call. The SDK
 * builds it only on hardware that reports the "vendor.datecs.pinpad" feature; here there is no
 * pinpad, so it never reports ready and opens no ports.
 */
package com.a.a;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class a {

    private a(Context context) {
    }

    /** The manager of this device's pinpad. */
    public static a a(Context context) {
        return new a(context);
    }

    /** Asks the pinpad to power up; {@link #b()} tells when it is ready. */
    public void a() {
    }

    /** Pinpad status: 1 once powered and ready; there is no pinpad here, so never. */
    public int b() {
        return 0;
    }

    /** The pinpad's streams, or null while it is not ready (always, here). */
    public Ports c() {
        return null;
    }

    /**
     * Sets the terminal's UI option (the SDK locks the system UI while it owns the pinpad); there
     * is no system UI to lock here.
     */
    public void a(int option) {
    }

    /** The pinpad's input and output streams (none here: see {@link #c()}). */
    public abstract static class Ports {
        public abstract InputStream a();

        public abstract OutputStream b();
    }
}

package com.zalsavel.payments.android.bluetooth;

public final class R {

    private R() {
    }

}

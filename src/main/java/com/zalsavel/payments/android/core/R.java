package com.zalsavel.payments.android.core;

public final class R {

    private R() {
    }

}

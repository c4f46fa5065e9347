package com.zalsavel.payments.android.bluetooth.ble

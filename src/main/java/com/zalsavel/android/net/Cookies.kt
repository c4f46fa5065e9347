package com.zalsavel.android.net

/*
 * Provides a static registration entry point whose body ignores its context and ID.
 */
package com.adyen.library.real;

import android.content.Context;

public class LibraryReal {
    public static void registerLib(Context context, String APP_ID) {
    }
}

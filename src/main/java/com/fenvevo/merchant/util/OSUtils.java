package com.fenvevo.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * What the device offers.
 */
public final class OSUtils {

    private OSUtils() {
    }

    /** An app that lets the user pick a contact. */
    public static boolean isContactPickerAvailable(Context context) {
        Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        return pick.resolveActivity(context.getPackageManager()) != null;
    }
}

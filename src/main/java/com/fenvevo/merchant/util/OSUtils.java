package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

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

    /** The phone's dialer with the merchant's support line. */
    public static void startIntentDialSupportAction(Activity activity) {
        String phone = CoreState.Instance().get(UserModel.class).getUserVisibleSupportPhoneNumber();
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }
}

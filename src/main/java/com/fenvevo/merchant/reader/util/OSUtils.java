/*
 * Stateless Android helpers that ask the platform, or the shared ReaderModuleCoreState, what the
 * device can do: pick a contact, see an attached USB device or resolve an intent. One also
 * launches the dialer with the configured support number. No method depends on another or keeps
 * state between calls.
 */
package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class OSUtils {
    /**
     * Returns false for the register app without querying the system. Otherwise it needs an
     * activity able to pick an email contact and a manufacturer string that is not exactly Sony or
     * HTC, compared case-sensitively.
     */
    public static boolean isContactPickerAvailable(Context context) {
        if (ReaderModuleCoreState.Instance().isRegisterApp()) {
            return false;
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            boolean pickerAvailable = context.getPackageManager().resolveActivity(intent, 0) != null;
            if (pickerAvailable && !Build.MANUFACTURER.equals("Sony") && !Build.MANUFACTURER.equals("HTC")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A null bundle yields an empty map. Values are copied by reference, so nested bundles or
     * lists stay shared with the source.
     */
    public static Map<String, Object> convertBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap();
        if (bundle == null) {
            return map;
        } else {
            Iterator keys = bundle.keySet().iterator();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                map.put(key, bundle.get(key));
            }

            return map;
        }
    }

    /**
     * With no device attached, next() throws NoSuchElementException and null is returned. With
     * several devices, whichever comes first in the device map's iteration order is chosen.
     */
    public static UsbDevice retrieveConnectedUsbDevice(Context context) {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            return manager.getDeviceList().values().iterator().next();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public static boolean isIntentTypeSupported(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Only activities that accept the default category are counted.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is needed. The number goes into the tel: URI as is.
     */
    public static void startIntentDialSupportAction(Activity activity) {
        ReaderConfigurationModel readerConfigurationModel = ReaderModuleCoreState.Instance().get(ReaderConfigurationModel.class);
        String supportPhoneNumber = readerConfigurationModel.getSupportPhoneNumber();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", supportPhoneNumber)));
        activity.startActivity(intent);
    }
}

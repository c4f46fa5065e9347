/*
 * Builds the user-facing firmware update text from a FirmwareInfo by formatting string resources
 * with its version and, when relevant, its deadline.
 */
package com.fenvevo.merchant.util;

import android.content.Context;

import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.R;

/**
 * Texts about firmware updates.
 */
public final class FirmwareUpdateUtil {

    private FirmwareUpdateUtil() {
    }

    /** That the update is available, and by when it must be installed if it must. */
    public static String getFirmwareUpdateMessage(FirmwareInfo info, Context context) {
        String message = context.getString(R.string.sumup_firmware_update_available, info.getVersion());
        // The deadline paragraph is added only when the update is mandatory and has a deadline; a
        // mandatory update without a deadline reads like an optional one.
        if (info.isMandatory() && info.getDeadline() != null) {
            message += "\n\n" + context.getString(R.string.sumup_firmware_update_mandatory, info.getDeadline());
        }
        return message;
    }
}

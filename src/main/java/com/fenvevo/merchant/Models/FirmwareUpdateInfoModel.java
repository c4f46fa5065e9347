/*
 * A single process-wide record of the last firmware check. It remembers which serial number and
 * firmware version were checked and what update, if any, was found, so the same reader is not
 * checked again until its firmware changes. Recording a check resets the notified flag when the
 * reader changed, or when an update appeared or disappeared. isMandatoryDeadlineSoon turns the
 * pending update's deadline into a yes or no. Every public method is synchronized on the one
 * instance.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What the SDK knows of firmware updates for the reader it last checked: which reader (serial
 * number) with which firmware was checked, the update the back end offered for it, if any, and
 * whether the user was told of it.
 */
public class FirmwareUpdateInfoModel {

    /** A mandatory update's deadline counts as soon this many days ahead. */
    private static final long DEADLINE_SOON_MS = 7L * 24 * 60 * 60 * 1000;

    private static final FirmwareUpdateInfoModel sInstance = new FirmwareUpdateInfoModel();

    private String mCheckedSerialNumber;
    private Integer mCheckedFirmwareVersion;
    private FirmwareInfo mPendingUpdate;
    /**
     * Cleared by checked whenever the situation changes, and set only through setUserWasNotified.
     */
    private boolean mUserWasNotified;

    public static FirmwareUpdateInfoModel Instance() {
        return sInstance;
    }

    /** Whether this reader, with this firmware, has not been checked yet. */
    public synchronized boolean shouldCheckForUpdates(CardReaderDeviceInfo deviceInfo) {
        return !isChecked(deviceInfo);
    }

    private boolean isChecked(CardReaderDeviceInfo deviceInfo) {
        // A reader without a serial number never counts as checked, so shouldCheckForUpdates stays
        // true for it. The firmware version is compared as an Integer with equals.
        return deviceInfo.getSerialNumber() != null && deviceInfo.getSerialNumber().equals(mCheckedSerialNumber)
                && deviceInfo.getFirmwareVersionInt().equals(mCheckedFirmwareVersion);
    }

    public synchronized void setNoUpdateAvailable(CardReaderDeviceInfo deviceInfo) {
        checked(deviceInfo, null);
    }

    public synchronized void updateFirmwareInfo(CardReaderDeviceInfo deviceInfo, FirmwareInfo firmwareInfo) {
        checked(deviceInfo, firmwareInfo);
    }

    private void checked(CardReaderDeviceInfo deviceInfo, FirmwareInfo pendingUpdate) {
        // Same reader and version, with an update before and none now: the null states differ, so
        // the flag clears and the user can be told again. Same reader with one update before and
        // another now: the flag is kept.
        if (!isChecked(deviceInfo) || (pendingUpdate == null) != (mPendingUpdate == null)) {
            mUserWasNotified = false;
        }
        mCheckedSerialNumber = deviceInfo.getSerialNumber();
        mCheckedFirmwareVersion = deviceInfo.getFirmwareVersionInt();
        mPendingUpdate = pendingUpdate;
    }

    /** A mandatory update is pending whose deadline is less than a week away (or past). */
    public synchronized boolean isMandatoryDeadlineSoon() {
        if (mPendingUpdate == null || !mPendingUpdate.isMandatory() || mPendingUpdate.getDeadline() == null) {
            return false;
        }
        try {
            // The date is parsed as midnight in the device's time zone. A deadline three days
            // ahead gives a difference under seven days, so the result is true; a past deadline
            // gives a negative difference, also true.
            long deadline = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(mPendingUpdate.getDeadline()).getTime();
            return deadline - System.currentTimeMillis() < DEADLINE_SOON_MS;
        } catch (ParseException e) {
            // A deadline that cannot be parsed counts as not soon.
            return false;
        }
    }

    public synchronized void setUserWasNotified(boolean userWasNotified) {
        mUserWasNotified = userWasNotified;
    }
}

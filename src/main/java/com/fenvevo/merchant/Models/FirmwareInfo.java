/*
 * A read-only view of the back end's firmware update answer, with a nested type for each file's
 * download locations. All fields are filled from outside the class, since there are no setters.
 */
package com.fenvevo.merchant.Models;

import java.util.Collections;
import java.util.List;

/**
 * What the back end knows of a newer firmware for a reader (its firmware update info): whether
 * the reader is up to date, else the version to install, whether it must be installed by a
 * deadline (yyyy-MM-dd), and its files.
 */
public class FirmwareInfo {

    /**
     * Package-private and set from outside. A missing boolean reads as false and a missing string
     * as null.
     */
    boolean mUpToDate;
    String mVersion;
    boolean mMandatory;
    String mDeadline;
    List<FirmwareFile> mFirmwareFiles;

    /** One file of a firmware: where its content and its signature are. */
    public static class FirmwareFile {

        String mBinaryUrl;
        String mSignatureUrl;

        public String getBinaryUrl() {
            return mBinaryUrl;
        }

        public String getSignatureUrl() {
            return mSignatureUrl;
        }
    }

    public boolean isUpToDate() {
        return mUpToDate;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    /** Null when the update has none. */
    public String getDeadline() {
        return mDeadline;
    }

    public List<FirmwareFile> getFirmwareFiles() {
        // A missing file list reads as empty, so callers can loop over it without a null check.
        return mFirmwareFiles == null ? Collections.<FirmwareFile>emptyList() : mFirmwareFiles;
    }
}

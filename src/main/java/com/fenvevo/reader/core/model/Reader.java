/*
 * Holds what is known about one card reader: its type, address, name, service UUID, main software
 * version and two PIN+ flags. The main constructor derives both flags from the service UUID
 * through CardReaderHelper, so they reflect the UUID at construction time, while the deprecated
 * constructor takes them as given. Every field is set only in a constructor and is read through
 * getters.
 */
package com.fenvevo.reader.core.model;

import com.fenvevo.reader.core.CardReaderHelper;

import java.util.UUID;

public class Reader {
    private Type mReaderType;
    private String mAddress;
    private String mName;
    private UUID mServiceUUID;
    private String mMainSoftwareVersion;
    private boolean mIsPinPlusWuble;
    private boolean mIsPinPlusCSR;

    public Reader(final Type readerType,
                  final String address,
                  final String name,
                  final UUID serviceUUID,
                  final String mainSoftwareVersion) {
        mReaderType = readerType;
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mMainSoftwareVersion = mainSoftwareVersion;
        // Must come after the mServiceUUID assignment, because both helpers read the UUID through
        // getServiceUUID; if moved earlier, they would be passed null.
        mIsPinPlusWuble = isPinPlusWuble();
        mIsPinPlusCSR = isPinPlusCSR();
    }

    // Takes the PIN+ flags as given instead of deriving them from the service UUID.
    @Deprecated
    public Reader(final Type readerType,
                  final String address,
                  final String name,
                  final UUID serviceUUID,
                  final String mainSoftwareVersion,
                  final boolean isPinPlusWuble,
                  final boolean isPinPlusCSR) {
        mReaderType = readerType;
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mMainSoftwareVersion = mainSoftwareVersion;
        mIsPinPlusWuble = isPinPlusWuble;
        mIsPinPlusCSR = isPinPlusCSR;
    }

    public Type getReaderType() {
        return mReaderType;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public String getMainSoftwareVersion() {
        return mMainSoftwareVersion;
    }

    public boolean getIsPinPlusWuble() {
        return mIsPinPlusWuble;
    }

    public boolean getIsPinPlusCSR() {
        return mIsPinPlusCSR;
    }

    private boolean isPinPlusWuble() {
        return CardReaderHelper.isPinPlusWuble(getServiceUUID());
    }

    private boolean isPinPlusCSR() {
        return CardReaderHelper.isPinPlusCSR(getServiceUUID());
    }

    /**
     * Each type carries a fixed lowercase name such as "pin+ lite", returned by the deprecated
     * getter below.
     */
    public enum Type {
        PIN_PLUS("pin+"),
        PIN_PLUS_LITE("pin+ lite"),
        AIR("air"),
        AIR_LITE("air lite"),
        THREE_G("3g"),
        SOLO("solo"),
        PIN_PLUS_CLESS("pin+ cless");


        private String mSumUpName;

        Type(final String sumUpName) {
            mSumUpName = sumUpName;
        }

        @Deprecated
        public final String getSumUpName() {
            return mSumUpName;
        }
    }
}

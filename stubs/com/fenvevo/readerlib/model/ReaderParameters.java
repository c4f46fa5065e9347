// Stand-in for the merchant SDK's card-reader library: how to reach a PIN+ reader.
package com.fenvevo.readerlib.model;

/**
 * How to reach a PIN+ reader (CardReaderManager.attachPinPlusDevice): its type and connection, its
 * Bluetooth name and address, which variant it is, and for the audio cable the Manchester coding
 * and its speed.
 */
public class ReaderParameters {

    private final ConnectionMode mConnectionMode;
    private final ReaderType mReaderType;
    private final String mBluetoothName;
    private final String mAddress;
    private final boolean mUseVoiceRecognitionMode;

    private ReaderParameters(Builder builder) {
        mConnectionMode = builder.mConnectionMode;
        mReaderType = builder.mReaderType;
        mBluetoothName = builder.mBluetoothName;
        mAddress = builder.mAddress;
        mUseVoiceRecognitionMode = builder.mUseVoiceRecognitionMode;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    /** Whether the audio line records from the voice recognition source. */
    public boolean isUseVoiceRecognitionMode() {
        return mUseVoiceRecognitionMode;
    }

    public String getAddress() {
        return mAddress;
    }

    public static class Builder {

        private ConnectionMode mConnectionMode;
        private ReaderType mReaderType;
        private String mBluetoothName;
        private String mAddress;
        private boolean mIsWubleReader;
        private boolean mIsPinCSR;
        private boolean mIsPinLite;
        private boolean mUseManchester;
        private int mTxSampleRateDivider;
        private boolean mUseVoiceRecognitionMode;
        private boolean mUseOpenSL;

        public Builder setConnectionMode(ConnectionMode connectionMode) {
            mConnectionMode = connectionMode;
            return this;
        }

        public Builder setReaderType(ReaderType readerType) {
            mReaderType = readerType;
            return this;
        }

        public Builder setBluetoothName(String bluetoothName) {
            mBluetoothName = bluetoothName;
            return this;
        }

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        public Builder setIsWubleReader(boolean isWubleReader) {
            mIsWubleReader = isWubleReader;
            return this;
        }

        public Builder setIsPinCSR(boolean isPinCSR) {
            mIsPinCSR = isPinCSR;
            return this;
        }

        public Builder setIsPinLite(boolean isPinLite) {
            mIsPinLite = isPinLite;
            return this;
        }

        public Builder setUseManchester(boolean useManchester) {
            mUseManchester = useManchester;
            return this;
        }

        public Builder setTxSampleRateDivider(int txSampleRateDivider) {
            mTxSampleRateDivider = txSampleRateDivider;
            return this;
        }

        public Builder setUseVoiceRecognitionMode(boolean useVoiceRecognitionMode) {
            mUseVoiceRecognitionMode = useVoiceRecognitionMode;
            return this;
        }

        /** Whether the audio line plays and records through OpenSL instead of the Java audio classes. */
        public Builder setUseOpenSL(boolean useOpenSL) {
            mUseOpenSL = useOpenSL;
            return this;
        }

        public ReaderParameters create() {
            return new ReaderParameters(this);
        }
    }
}

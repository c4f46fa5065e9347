// Stand-in for the merchant SDK's card-reader library: an attached reader.
package com.fenvevo.readerlib.Devices;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.model.UpdateDatecsFirmwareInfo;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;

import java.util.List;

/**
 * A reader the library attached (CardReaderManager): started with a listener that hears what the
 * reader does. The kinds of reader are its subclasses.
 */
public abstract class CardReaderDevice {

    public enum DeviceType {
        TYPE_UNKOWN, TYPE_PINPLUS, TYPE_ECOM
    }

    public static final class DeviceId {

        private final DeviceType mType;

        public DeviceId(DeviceType type) {
            mType = type;
        }

        public DeviceType getType() {
            return mType;
        }
    }

    /** The card a reader read: its number, its holder and its expiry (month 1-12, year). */
    public static class CardInfo {

        private final String mCard;
        private final String mHolder;
        private final int mMonth;
        private final int mYear;

        public CardInfo(String card, String holder, int month, int year) {
            mCard = card;
            mHolder = holder;
            mMonth = month;
            mYear = year;
        }

        public String getCard() {
            return mCard;
        }

        public String getHolder() {
            return mHolder;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getYear() {
            return mYear;
        }
    }

    public interface OnCardReaderListener {
        void onReady(CardReaderDevice device);

        void onStarted(CardReaderDevice device);

        void onStopped(CardReaderDevice device);

        void onReadComplete(CardReaderDevice device, CardInfo cardInfo);

        void onEnteredProtectedMode(CardReaderDevice device, ReaderResponse response);

        void onDeviceInfoReceived(CardReaderDevice device);

        void onDeviceInfoError(PinPlusParseErrorException e, ConnectionMode mode);

        void onProcessedMessage(CardReaderDevice device, List<ReaderResponse> responses);

        void onWaitingForCardResultDatecs(CardReaderDevice device, Integer processingResult);

        void onWaitingForCardResultPinPlus(CardReaderDevice device, ReaderResponse response);

        void onCardStatusResult(CardReaderDevice device, ReaderResponse response);

        void onError(CardReaderDevice device, List<ReaderResponse> responses, ReaderError errorResult);

        void onDisplayTextPleaseWait(CardReaderDevice device);

        void onEchoResult(CardReaderDevice device, ReaderResponse response);

        void onSetComParams(CardReaderDevice device);

        void onPrepareFileLoadResult(CardReaderDevice device);

        void onLoadFileResult(CardReaderDevice device);

        void onUpdateFirmwareInfo(CardReaderDevice device, UpdateDatecsFirmwareInfo firmwareInfo);
    }

    public abstract void start(OnCardReaderListener listener);

    public abstract void stop();

    public abstract void disconnect();

    public abstract boolean isReady();

    public abstract boolean isConnected();

    public abstract DeviceId getDeviceId();

    public abstract CardReaderDeviceInfo getDeviceInfo();
}

/*
 * Stand-in for the card-reader library that the merchant SDK drives its readers with (vendor code
 * that no registry serves): its entry, with the members ReaderLibManager calls. It follows the
 * phone's headset jack for the audio readers (a 4-pole TRRS plug is a reader) and keeps the
 * attached reader. A PIN+ reader over Bluetooth Smart is reached on its line (the transports of
 * pinplus.transport) at the address the parameters give; the line stays open for attaching the
 * reader again until the reader is disconnected or another one attached. The audio readers would
 * need the phone's audio line, which this machine lacks: attaching one reports that none was
 * found.
 */
package com.fenvevo.readerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.readerlib.pinplus.transport.BtSmartGmxTransport;
import com.fenvevo.readerlib.pinplus.transport.BtSmartTransport;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CardReaderManager {

    public interface OnDeviceAttachedListener {
        /** The reader found, or null when none was. */
        void onDeviceAttached(CardReaderDevice cardReaderDevice);
    }

    public interface OnTrrsStateChangeListener {
        void onTrrs_StateChanged(boolean isPlugged);
    }

    private static CardReaderManager sInstance;

    private final Context mContext;
    private final EventBus mBus;
    private OnDeviceAttachedListener mOnDeviceAttachedListener;
    private OnTrrsStateChangeListener mOnTrrsStateChangeListener;
    private CardReaderDevice mDevice;
    private BtSmartTransport mLine;

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean plugged = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
            OnTrrsStateChangeListener listener = mOnTrrsStateChangeListener;
            if (listener != null) {
                listener.onTrrs_StateChanged(plugged);
            }
        }
    };

    private CardReaderManager(Context context, EventBus bus) {
        mContext = context.getApplicationContext();
        mBus = bus;
    }

    /** Starts the library; the readers' events go to bus. A second Init replaces the first. */
    public static void Init(Context context, EventBus bus, boolean verboseLogging) {
        destroy();
        sInstance = new CardReaderManager(context, bus);
    }

    public static CardReaderManager getInstance() {
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.setOnTrrsStateChangeListener(null);
            sInstance.stopDevice();
            sInstance = null;
        }
    }

    public void setOnDeviceAttachedListener(OnDeviceAttachedListener listener) {
        mOnDeviceAttachedListener = listener;
    }

    public OnTrrsStateChangeListener getOnTrrsStateChangeListener() {
        return mOnTrrsStateChangeListener;
    }

    /** With a listener the jack is watched (the current state is reported at once); null stops it. */
    public void setOnTrrsStateChangeListener(OnTrrsStateChangeListener listener) {
        if (mOnTrrsStateChangeListener != null) {
            mContext.unregisterReceiver(mHeadsetReceiver);
        }
        mOnTrrsStateChangeListener = listener;
        if (listener != null) {
            mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        }
    }

    /** Looks for the chip-and-signature reader on the audio jack. */
    public void attachDatecsDevice() {
        attached(null);
    }

    /**
     * Looks for the PIN+ reader the parameters describe: over Bluetooth Smart the line to its
     * address is opened on a thread of its own, and the reader (or null) is reported from there.
     */
    public void attachPinPlusDevice(final ReaderParameters readerParameters) {
        if (readerParameters.getConnectionMode() != ConnectionMode.BLUETOOTH_SMART || readerParameters.getAddress() == null) {
            attached(null);
            return;
        }
        Thread connect = new Thread(new Runnable() {
            @Override
            public void run() {
                BtSmartTransport line = line(readerParameters);
                attached(line == null ? null : new PinPlusReaderDevice(line, ConnectionMode.BLUETOOTH_SMART, mBus));
            }
        }, "pinplus-connect");
        connect.setDaemon(true);
        connect.start();
    }

    /** The open line to the reader, or a new one; null when the reader can't be reached. */
    private synchronized BtSmartTransport line(ReaderParameters readerParameters) {
        if (mLine != null && mLine.isConnected() && mLine.getAddress().equals(readerParameters.getAddress())) {
            return mLine;
        }
        try {
            if (mLine != null) {
                mLine.close();
            }
            mLine = readerParameters.getReaderType() == ReaderType.PINPLUS_AIR
                    ? new BtSmartAirTransport(readerParameters.getAddress())
                    : new BtSmartGmxTransport(readerParameters.getAddress());
        } catch (IOException | IllegalArgumentException e) {
            mLine = null;
        }
        return mLine;
    }

    private void attached(CardReaderDevice device) {
        mDevice = device;
        if (mOnDeviceAttachedListener != null) {
            mOnDeviceAttachedListener.onDeviceAttached(device);
        }
    }

    public CardReaderDevice getDevice() {
        return mDevice;
    }

    public void stopDevice() {
        if (mDevice != null) {
            mDevice.stop();
            mDevice = null;
        }
    }

    public void disconnectDevice() {
        if (mDevice != null) {
            mDevice.disconnect();
        }
    }
}

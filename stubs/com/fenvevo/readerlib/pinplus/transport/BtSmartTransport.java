// Stand-in for the merchant SDK's card-reader library: a PIN+ reader's Bluetooth line.
package com.fenvevo.readerlib.pinplus.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The line to a PIN+ reader over Bluetooth: a socket to the reader's address and service that
 * carries the reader's frames, [length, 2 bytes][0x01][length bytes: class, command, data]. The
 * reader answers each frame with one of the same form (class, command, status, data). An answer
 * left over from an exchange that was broken off is dropped before the next one.
 */
public abstract class BtSmartTransport implements Closeable {

    private final String mAddress;
    private final BluetoothSocket mSocket;
    private final InputStream mIn;
    private final OutputStream mOut;

    protected BtSmartTransport(String address, UUID service) throws IOException {
        mAddress = address;
        mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(service);
        mSocket.connect();
        mIn = mSocket.getInputStream();
        mOut = mSocket.getOutputStream();
    }

    /** Sends a whole frame and reads the reader's answer, a whole frame too. */
    public synchronized byte[] exchange(byte[] frame) throws IOException {
        if (mIn.available() > 0) {
            mIn.skip(mIn.available());
        }
        mOut.write(frame);
        mOut.flush();
        byte[] head = read(3);
        int length = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
        byte[] body = read(length);
        byte[] answer = new byte[3 + length];
        System.arraycopy(head, 0, answer, 0, 3);
        System.arraycopy(body, 0, answer, 3, length);
        return answer;
    }

    private byte[] read(int count) throws IOException {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; ) {
            int n = mIn.read(bytes, i, count - i);
            if (n < 0) {
                throw new IOException("The reader closed the line");
            }
            i += n;
        }
        return bytes;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isConnected() {
        return mSocket.isConnected();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }

    /** A frame of the class 0x01 with this command and data. */
    public static byte[] frame(int command, byte[] data) {
        int length = 2 + data.length;
        byte[] frame = new byte[3 + length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        frame[2] = 0x01;
        frame[3] = 0x01;
        frame[4] = (byte) command;
        System.arraycopy(data, 0, frame, 5, data.length);
        return frame;
    }
}

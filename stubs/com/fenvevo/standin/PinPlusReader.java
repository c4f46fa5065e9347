/*
 * Stand-in for a PIN+ card reader (a device, which can't be had here): a plain PIN+ Air or PIN+
 * (GMX) at the other end of the line that the reader library opens to it over Bluetooth. It
 * advertises its name and its service (scanRecord) and answers each frame that comes,
 * [length, 2 bytes][0x01][class 0x01, command, data], with [length][0x01][0x01, command, status,
 * data], status 0x00 for done:
 * - 0x01 device info: firmware version (4 bytes), born flag, serial number (ASCII);
 * - 0x02 line speed (the audio dividers): done;
 * - 0x03 prepare file load (the file's signature, its SHA-256) and 0x04 load file (a flag for the
 *   last block, then the block): the blocks are kept; with the last one the reader checks the file
 *   against the signature (0x03 when it doesn't match) and installs it: the new firmware version
 *   is the file's first 4 bytes;
 * - 0x05 / 0x06 enter and leave the protected mode;
 * - 0x07 wait for a card: done when a card is in the reader (insertCard), else 0x03;
 * - 0x08 read the card (the payment's EMV step that the gateway asks for): done, with the card's
 *   data PAN=..;EXP=YYMM;NAME=.. (ASCII), else 0x03;
 * - 0x0B show a text (the text is at data offset 6, its length with the closing zero at 4): the
 *   display shows it, and the reader is born from then on;
 * - 0x0E power off: done, then the reader goes off and its line closes.
 * In the protected mode every command but leaving it is refused (0x01); an unknown command gets
 * 0x03. Its streams are those of the line's other end; under Robolectric they are pipes, which tie
 * each end to the thread that used it last: a read or write that fails while the app's end
 * changes threads is tried again until the reader is off.
 */
package com.fenvevo.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class PinPlusReader implements Closeable {

    private static final byte DONE = 0x00, REFUSED = 0x01, FAILED = 0x03;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final String name;
    private final UUID service;
    private final String serial;
    private final Thread thread;
    private volatile boolean off;

    private int firmware;
    private String card;
    private boolean born;
    private boolean protectedMode;
    private String display = "";
    private int deviceInfoRequests;
    private byte[] signature;
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();

    /**
     * A reader of this name advertising this service, with its serial number and firmware
     * (major.minor.patch.build in 4 bytes), answering on these streams.
     */
    public PinPlusReader(InputStream fromApp, OutputStream toApp, String name, UUID service, String serial, int firmware) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.name = name;
        this.service = service;
        this.serial = serial;
        this.firmware = firmware;
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "pinplus-reader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Its advertisement: flags, its complete name and its service (128-bit UUID). */
    public byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(3 + 2 + nameBytes.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        record.put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        record.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        return record.array();
    }

    public synchronized int deviceInfoRequests() {
        return deviceInfoRequests;
    }

    public synchronized int firmware() {
        return firmware;
    }

    /** A card in the reader, for the payments that follow: its number, expiry (YYMM) and holder. */
    public synchronized void insertCard(String pan, String expiry, String holder) {
        card = "PAN=" + pan + ";EXP=" + expiry + ";NAME=" + holder;
    }

    @Override
    public void close() {
        off = true;
        thread.interrupt();
    }

    private void serve() {
        while (!off) {
            int hi = read(), lo = read(), marker = read();
            if (hi < 0 || lo < 0 || marker < 0) {
                return;
            }
            byte[] apdu = new byte[(hi << 8) | lo];
            for (int i = 0; i < apdu.length; i++) {
                int b = read();
                if (b < 0) {
                    return;
                }
                apdu[i] = (byte) b;
            }
            boolean powerOff = apdu.length >= 2 && apdu[1] == 0x0E;
            write(answer(apdu));
            if (powerOff) {
                close();
            }
        }
    }

    /** The answer frame to one command (class, command, data). */
    synchronized byte[] answer(byte[] apdu) {
        if (apdu.length < 2) {
            return frame(0, FAILED, new byte[0]);
        }
        int command = apdu[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(apdu, 2, apdu.length);
        if (protectedMode && command != 0x06) {
            return frame(command, REFUSED, new byte[0]);
        }
        switch (command) {
            case 0x01:
                deviceInfoRequests++;
                byte[] serialBytes = serial.getBytes(StandardCharsets.US_ASCII);
                return frame(command, DONE, ByteBuffer.allocate(5 + serialBytes.length)
                        .putInt(firmware).put((byte) (born ? 1 : 0)).put(serialBytes).array());
            case 0x03:
                signature = data;
                file.reset();
                return frame(command, DONE, new byte[0]);
            case 0x04:
                return frame(command, load(data), new byte[0]);
            case 0x05:
                protectedMode = true;
                return frame(command, DONE, new byte[0]);
            case 0x06:
                protectedMode = false;
                return frame(command, DONE, new byte[0]);
            case 0x07:
                return frame(command, card == null ? FAILED : DONE, new byte[0]);
            case 0x08:
                return card == null ? frame(command, FAILED, new byte[0])
                        : frame(command, DONE, card.getBytes(StandardCharsets.US_ASCII));
            case 0x02:
            case 0x0E:
                return frame(command, DONE, new byte[0]);
            case 0x0B:
                if (data.length < 6) {
                    return frame(command, FAILED, new byte[0]);
                }
                int length = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
                int end = 6;
                while (end < Math.min(data.length, 6 + length) && data[end] != 0) {
                    end++;
                }
                display = new String(data, 6, end - 6, StandardCharsets.UTF_8);
                born = true;
                return frame(command, DONE, new byte[0]);
            default:
                return frame(command, FAILED, new byte[0]);
        }
    }

    /** Keeps a block; the last one is checked against the signature and installed. */
    private byte load(byte[] data) {
        if (signature == null || data.length < 1) {
            return REFUSED;
        }
        file.write(data, 1, data.length - 1);
        if (data[0] == 0) {
            return DONE;
        }
        byte[] content = file.toByteArray();
        boolean valid = content.length >= 4 && Arrays.equals(signature, sha256(content));
        signature = null;
        file.reset();
        if (!valid) {
            return FAILED;
        }
        firmware = ByteBuffer.wrap(content, 0, 4).getInt();
        return DONE;
    }

    private static byte[] sha256(byte[] content) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(int command, byte status, byte[] data) {
        int length = 3 + data.length;
        byte[] frame = new byte[3 + length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        frame[2] = 0x01;
        frame[3] = 0x01;
        frame[4] = (byte) command;
        frame[5] = status;
        System.arraycopy(data, 0, frame, 6, data.length);
        return frame;
    }

    private int read() {
        while (!off) {
            try {
                return fromApp.read();
            } catch (IOException e) {
                pause();
            }
        }
        return -1;
    }

    private void write(byte[] bytes) {
        while (!off) {
            try {
                toApp.write(bytes);
                toApp.flush();
                return;
            } catch (IOException e) {
                pause();
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

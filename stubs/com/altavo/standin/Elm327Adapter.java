/*
 * Stand-in for the car's OBD adapter, a plain ELM327 on Bluetooth's serial port (a device, which
 * can't be had here). It sits at the other end of the app's socket: it reads the commands that the
 * app writes, one per carriage return, and answers each as an ELM327 does, the answer ending with
 * the ">" prompt:
 * - AT commands: Z (reset: echo and linefeeds on, headers off; answers its version), E0/E1 echo,
 *   L0/L1 linefeeds, H0/H1 headers, ST timeout and SP protocol (OK); any other: "?".
 * - OBD-II requests, from the car that a run gives it (drive(speed, rpm)): mode 01 PID 0C engine
 *   rpm, 0D vehicle speed, 31 distance since the codes were cleared (its counter goes on with the
 *   speed driven); mode 09 PID 02 the VIN, in the CAN multi-frame form. A PID the car lacks, or any
 *   request while the car doesn't answer (noData(true): ignition off), gives NO DATA.
 * Its streams are those of the socket's other end. Under Robolectric they are pipes, which tie each
 * end to the thread that used it last: a read or write that fails while the app's end changes
 * threads is tried again until the adapter is closed.
 */
package com.altavo.standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Elm327Adapter implements Closeable {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final String vin;
    private final Thread thread;
    private volatile boolean closed;

    private boolean echo = true, linefeeds = true, headers = false, noData = false;
    private int speed, rpm;
    /** The distance since the codes were cleared (m), and when it was last brought forward. */
    private double metres;
    private long since = System.currentTimeMillis();

    /** The adapter of the car with this VIN and distance counter (km), answering on these streams. */
    public Elm327Adapter(InputStream fromApp, OutputStream toApp, String vin, int distanceKm) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.vin = vin;
        this.metres = distanceKm * 1000.0;
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "elm327");
        thread.setDaemon(true);
        thread.start();
    }

    /** From now on the car drives at this speed (km/h), its engine at this rpm. */
    public synchronized void drive(int speedKmh, int engineRpm) {
        forward();
        speed = speedKmh;
        rpm = engineRpm;
    }

    /** The car stops answering (ignition off), or answers again. */
    public synchronized void noData(boolean silent) {
        noData = silent;
    }

    /** The distance counter (m). */
    public synchronized double metres() {
        forward();
        return metres;
    }

    @Override
    public void close() {
        closed = true;
        thread.interrupt();
    }

    private void forward() {
        long now = System.currentTimeMillis();
        metres += speed / 3.6 * (now - since) / 1000.0;
        since = now;
    }

    private void serve() {
        StringBuilder command = new StringBuilder();
        for (int c = read(); c >= 0; c = read()) {
            if (c == '\r') {
                write(answer(command.toString()));
                command.setLength(0);
            } else if (c != '\n') {
                command.append((char) c);
            }
        }
    }

    /** The answer to one command line: its echo, the reply's lines, the prompt. */
    synchronized String answer(String command) {
        String eol = linefeeds ? "\r\n" : "\r";
        StringBuilder out = new StringBuilder();
        if (echo) out.append(command).append(eol);
        for (String line : reply(command.replace(" ", "").toUpperCase(Locale.US)))
            out.append(line).append(eol);
        return out.append(eol).append('>').toString();
    }

    private List<String> reply(String c) {
        List<String> lines = new ArrayList<String>();
        // A real ELM327 resets all its settings on Z, timeout and protocol among them, and pauses
        // before showing its version; here only echo, linefeeds and headers go back to their
        // defaults, and the answer comes at once.
        if (c.equals("ATZ")) {
            echo = true;
            linefeeds = true;
            headers = false;
            lines.add("");
            lines.add("ELM327 v1.5");
        } else if (c.startsWith("AT")) {
            String at = c.substring(2);
            if (at.matches("[ELH][01]")) {
                boolean on = at.charAt(1) == '1';
                if (at.charAt(0) == 'E') echo = on;
                else if (at.charAt(0) == 'L') linefeeds = on;
                else headers = on;
                lines.add("OK");
            } else {
                lines.add(at.matches("ST[0-9A-F]{1,2}|SPA?[0-9A-C]") ? "OK" : "?");
            }
        } else if (!c.matches("([0-9A-F]{2})+")) {
            lines.add("?");
        } else {
            // With protocol auto, a real ELM327 prints "SEARCHING..." before its first answer to a
            // request; these answers never include that line.
            forward();
            String data = null;
            if (noData) lines.add("NO DATA"); // the ECU is silent
            else if (c.equals("010C")) data = "41 0C " + hex(rpm * 4, 2);
            else if (c.equals("010D")) data = "41 0D " + hex(speed, 1);
            else if (c.equals("0131")) data = "41 31 " + hex((int) (metres / 1000), 2);
            else if (c.equals("0902")) {
                StringBuilder b = new StringBuilder("49 02 01");
                for (char ch : vin.toCharArray()) b.append(' ').append(hex(ch, 1));
                data = b.toString();
            }
            if (data != null) frames(data.split(" "), lines);
            else if (!noData) lines.add("NO DATA"); // a PID the car lacks
        }
        return lines;
    }

    /** The data bytes as the ECU (7E8) sends them on CAN: one frame, or a first and consecutive frames. */
    private void frames(String[] bytes, List<String> lines) {
        String header = headers ? "7E8 " : "";
        if (bytes.length <= 7) {
            lines.add(header + (headers ? hex(bytes.length, 1) + " " : "") + String.join(" ", bytes));
            return;
        }
        if (!headers) lines.add(String.format("%03X", bytes.length));
        for (int frame = 0, i = 0; i < bytes.length; frame++) {
            int n = Math.min(bytes.length - i, frame == 0 ? 6 : 7);
            String data = String.join(" ", java.util.Arrays.copyOfRange(bytes, i, i + n));
            if (headers)
                lines.add(header + (frame == 0 ? "1" + String.format("%01X %02X", bytes.length >> 8, bytes.length & 0xFF)
                        : String.format("2%01X", frame & 0xF)) + " " + data);
            else
                lines.add(String.format("%X: ", frame & 0xF) + data);
            i += n;
        }
    }

    private static String hex(int value, int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = bytes - 1; i >= 0; i--) {
            if (s.length() > 0) s.append(' ');
            s.append(String.format("%02X", (value >> (8 * i)) & 0xFF));
        }
        return s.toString();
    }

    private int read() {
        while (!closed) {
            try {
                return fromApp.read();
            } catch (IOException e) {
                pause();
            }
        }
        return -1;
    }

    private void write(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        while (!closed) {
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
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

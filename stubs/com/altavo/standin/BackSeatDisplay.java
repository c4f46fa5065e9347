/*
 * Stand-in for the back-seat display (a device, which can't be had here): the passenger's screen
 * that the app talks to over Bluetooth's serial port, one JSON object a line. It shows what the app
 * sends, by the message's "type": the latest driver, tariff information ("info"), payment methods,
 * extras and quote stay on its screen; the positions of the "loc" messages, each a JSON array of
 * "lat;lon", make the trip's trail. A line it can't read (not JSON, or positions that aren't such an
 * array) is left out.
 * Its stream is the socket's other end. Under Robolectric it is a pipe, which ties each end to the
 * thread that used it last: a read that fails while the app's end changes threads is tried again
 * until the display is closed.
 */
package com.altavo.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackSeatDisplay implements Closeable {

    private final InputStream fromApp;
    private final Thread thread;
    private volatile boolean closed;
    private final Map<String, JSONObject> shown = new HashMap<String, JSONObject>();
    private final List<double[]> trail = new ArrayList<double[]>();

    /** The display, reading what the app sends on this stream. */
    public BackSeatDisplay(InputStream fromApp) {
        this.fromApp = fromApp;
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "backseatdisplay");
        thread.setDaemon(true);
        thread.start();
    }

    /** The latest message of this type on the screen, or null. */
    public synchronized JSONObject shown(String type) {
        return shown.get(type);
    }

    /** The trip's trail: latitude and longitude of each position received. */
    public synchronized List<double[]> trail() {
        return new ArrayList<double[]>(trail);
    }

    @Override
    public void close() {
        closed = true;
        thread.interrupt();
    }

    private void serve() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = read(); c >= 0; c = read()) {
            if (c != '\n') {
                line.write(c);
                continue;
            }
            show(new String(line.toByteArray(), StandardCharsets.UTF_8));
            line.reset();
        }
    }

    private synchronized void show(String line) {
        try {
            JSONObject message = new JSONObject(line);
            String type = message.getString("type");
            if (type.equals("loc")) {
                JSONArray positions = message.getJSONArray("loc");
                for (int i = 0; i < positions.length(); i++) {
                    String[] latLon = positions.getString(i).split(";");
                    trail.add(new double[]{Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])});
                }
            }
            shown.put(type, message);
        } catch (JSONException | RuntimeException e) {
            // not a message this display can show
        }
    }

    private int read() {
        while (!closed) {
            try {
                return fromApp.read();
            } catch (IOException e) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException i) {
                    return -1;
                }
            }
        }
        return -1;
    }
}

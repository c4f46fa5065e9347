/*
 * Stand-in for a Bluetooth receipt printer (a device, not rebuilt here) at the far end of the
 * app's serial socket (Constants.mPrinterGenericSocket): it keeps every byte it receives, and
 * reads out of them the ESC/POS raster images (GS v 0) that the app sends, so that a run can read
 * what was printed.
 */
package com.altavo.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReceiptPrinter {

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Receives what the host writes to the socket; the stream is read on a thread of its own. */
    public ReceiptPrinter(final InputStream fromHost) {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[4096];
                while (true) {
                    try {
                        int n = fromHost.read(buf);
                        if (n < 0) return;
                        synchronized (received) {
                            received.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        // no writer at the moment (the host writes from short-lived threads)
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "receipt-printer");
        reader.setDaemon(true);
        reader.start();
    }

    /** Every byte received so far. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The raster images received so far, each as {width in dots, height in dots}. */
    public List<int[]> images() {
        byte[] b = received();
        List<int[]> images = new ArrayList<>();
        int i = 0;
        while (i + 8 <= b.length) {
            if (b[i] == 0x1D && b[i + 1] == 'v' && b[i + 2] == '0') {
                int bytesPerRow = (b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8;
                int rows = (b[i + 6] & 0xff) | (b[i + 7] & 0xff) << 8;
                if (i + 8 + bytesPerRow * rows > b.length) break; // still arriving
                // The mode byte after "v0" is ignored: a real printer prints modes 1 to 3 at
                // double width, double height or both, but the size recorded here is always the
                // raw size.
                images.add(new int[]{bytesPerRow * 8, rows});
                i += 8 + bytesPerRow * rows;
            } else {
                i++;
            }
        }
        return images;
    }
}

/*
 * Converts an Android Bitmap into the bytes of one ESC/POS raster command, packing one bit per dot
 * with the leftmost dot in the highest bit.
 */
package com.altavo;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Bitmaps for ESC/POS receipt printers. */
public class PrintPicture {

    /**
     * The bitmap scaled to width dots (height 0 keeps the proportions) as one ESC/POS raster
     * image (GS v 0): dark pixels print, the rest stays blank.
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int height) {
        // Rounds up to whole bytes, e.g. width 380 gives 384 dots, which is 48 bytes per row.
        int w = (width + 7) / 8 * 8;
        // Keeps the aspect ratio, e.g. a 200×100 bitmap at 384 dots gives h = 100 × 384 / 200 =
        // 192.
        int h = height > 0 ? height : Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
        Bitmap b = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int bytesPerRow = w / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        // Mode 0 is the normal, unscaled density.
        out.write(0);
        // The width in bytes and then the height in dots, each written low byte first.
        out.write(bytesPerRow & 0xff);
        out.write((bytesPerRow >> 8) & 0xff);
        out.write(h & 0xff);
        out.write((h >> 8) & 0xff);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int v = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int c = b.getPixel(xb * 8 + bit, y);
                    // Weighted luminance from 0 to 255; a dot prints only when the pixel is mostly
                    // opaque and darker than mid-grey.
                    int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                    if (Color.alpha(c) > 127 && lum < 128) v |= 0x80 >> bit;
                }
                out.write(v);
            }
        }
        return out.toByteArray();
    }
}

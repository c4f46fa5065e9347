/*
 * Turns a package's launcher icon into a Bitmap, since a notification's large icon must be a
 * bitmap while the icon may be any kind of drawable.
 */
package com.altavo;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Helpers of the background services. */
public class MyBackGroundService {

    /** The app icon as a bitmap, for the large icon of the services' notifications. */
    public static class AppIconHelper {
        public static Bitmap getAppIcon(PackageManager pm, String packageName) {
            try {
                Drawable d = pm.getApplicationIcon(packageName);
                // A BitmapDrawable hands back its own bitmap rather than a new one.
                if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
                // Some drawables report -1 or 0 as their size; a floor of 1 keeps createBitmap
                // from throwing.
                int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                d.setBounds(0, 0, w, h);
                d.draw(c);
                return b;
            } catch (PackageManager.NameNotFoundException e) {
                // Null when the package is not installed, so callers must handle a missing icon.
                return null;
            }
        }
    }
}

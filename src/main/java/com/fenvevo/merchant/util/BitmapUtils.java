package com.fenvevo.merchant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.fenvevo.merchant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public class BitmapUtils {

    public final static int DEFAULT_IMAGE_WIDTH = 1024;
    public final static int DEFAULT_IMAGE_HEIGHT = 768;


    /**
     * Reads the file twice: the first stream only feeds the sampling calculation, and the second
     * decodes with the resulting options. Any failure returns null. The second stream is never
     * closed here.
     */
    public static Bitmap getScaledBitmap(File mediaFile, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            InputStream o = new FileInputStream(mediaFile);
            options = Utils.calculateSamplingSize(options, o, reqWidth, reqHeight);
            o.close();

            InputStream i = new FileInputStream(mediaFile);
            return BitmapFactory.decodeStream(i, null, options);
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }

    /**
     * Transforms a base64 encoded image to a bitmap drawable.
     *
     * @param context  Application context to resources
     * @param imageB64 Image content base64 encoded.
     * @return the image as a drawable object
     */
    public static BitmapDrawable decodeBitmapImage(Context context, String imageB64) {
        // Invalid base64 makes decode throw; undecodable image bytes give a null bitmap wrapped in
        // the drawable.
        byte[] imageData = Base64.decode(imageB64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Method to get the image url for the current screens density.
     *
     * @param context    Application context to resources
     * @param imageUrls images url from the backend for the different densities
     * @return image url for screens density
     */
    public static String getImageUrlForScreenConfiguration(Context context, Map<String, String> imageUrls) {
        String screenFolder = context.getString(R.string.setting_image_folder);
        String imageUrl = imageUrls.get(screenFolder);
        // Only xxxhdpi falls back, to xxhdpi; other densities with no entry return null.
        if (imageUrl == null && screenFolder.equals("xxxhdpi")) {
            imageUrl = imageUrls.get("xxhdpi");
        }
        return imageUrl;
    }

    /**
     * Given the used BitmapFactory.Options and the requested image resolution, we calculate a sample size
     * for the image. The options are expected to have been populated by BitmapFactory. Resolution requested
     * needs to match or be smaller than the decoded bounds to take effect.
     *
     * @param options    BitmapFactory.Options from previous decodeFile.
     * @param reqWidth    Requested bitmap width
     * @param reqHeight    Requested bitmap height
     * @return    sample size to use for decoding the bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Guarantees that we have a sample size with at least a two-to-one
            // ratio of the requisition sizes.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Sample size stays a power of two. E.g. 4000x3000 requested at 1024x768: halves
                // are 2000x1500, the loop goes 1 to 2 and stops at 2, since 1000/2 < 1024.
                inSampleSize *= 2;

            }
        }

        return inSampleSize;
    }

    public static Bitmap rotateByDegrees(Bitmap bitmap, int degrees) {
        "Rotate bitmap by ".concat(String.valueOf(degrees)).concat(" degrees");

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Passing true enables filtering when the rotation resamples the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

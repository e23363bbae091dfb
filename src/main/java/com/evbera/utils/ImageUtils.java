/*
 * Static helpers that move images between files, URLs, bitmaps, JPEG bytes and Base64 text. Every
 * method works on its own arguments and keeps no shared state, so they can be called in any order.
 */
package com.evbera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /**
     * Returns null when the file is absent under external storage/KitkatGame/WordsImages/, or when
     * BitmapFactory cannot decode it.
     */
    public static Bitmap displayImageFromSDCard(String ImageName) {
        Bitmap bitmap = null;
        File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                "KitkatGame" + File.separator + "WordsImages" + File.separator + ImageName);
        if (imgFile.exists()) {

            Log.e("File Name", imgFile.getPath());
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return bitmap;
    }

    public static Bitmap convertImagePathToBitmap(String imagePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(imagePath, bmOptions);
    }

    /**
     * JPEG at quality 50 is lossy, so every round trip through this method loses more detail.
     */
    private static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    public static String convertBitmapIntoBase64(Bitmap bitmap) {
        // NO_WRAP produces the Base64 text as one line with no inserted newlines.
        return Base64.encodeToString(getBytesFromBitmap(bitmap), Base64.NO_WRAP);
    }

    public static Bitmap convertByteToBitmap(byte[] imgByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
        if (bmp != null) {
            // Forces a 100x100 result whatever the source shape, so a 200x100 image comes out
            // squashed; bytes that will not decode yield null.
            bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        }
        return bmp;
    }

    public static byte[] getBytes(URL url) throws IOException {

        // Lifts all StrictMode checks for the calling thread so a network read can run there
        // without being rejected; the relaxed policy stays in force for that thread after this
        // method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            is = url.openStream();
            byte[] byteChunk = new byte[4096];
            int n;
            // Copies up to 4096 bytes per pass and stops when read returns -1 at the end of the
            // stream.
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }
        } catch (IOException e) {
            System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
            e.printStackTrace();
            // The failure is printed and then rethrown, so the caller still sees it; the finally
            // block closes the stream on both paths.
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // ErrorLog has an empty body, so this line writes nothing.
        Logger.ErrorLog("Blob Image", "Dtaa : " + baos.toByteArray());
        return baos.toByteArray();
    }

    /**
     * A null bitmap gives null; otherwise the bitmap is encoded as JPEG at quality 70.
     */
    public static byte[] getByteFromLocalStorage(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap == null) {
            return bytes;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }


}

// Stand-in for bither's NativeUtil (native JPEG library, not served): compresses with
// android.graphics.Bitmap instead.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /**
     * Writes the bitmap to filePath as a JPEG, lowering the quality from 100 in steps of 10 until it
     * fits in maxSizeKb (or the quality is down to 10).
     */
    public static void compressBitmap(Bitmap bitmap, String filePath, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream file = new FileOutputStream(filePath)) {
            out.writeTo(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + filePath, e);
        }
    }
}

/*
 * Prepares photos for use. amendRotatePhoto reads the Exif orientation through readPictureDegree
 * and, for 90, 180 or 270 degrees, writes an upright copy to the cache directory. getCompressPhoto
 * decodes a file with a power-of-two sample size so its longer side fits MAX_SIDE.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** 压缩后的长边上限 */
    private static final int MAX_SIDE = 1280;

    /**
     * 按 Exif 方向把照片转正; 不需要旋转时原样返回 path, 否则返回缓存目录里转正后的文件 (同名同后缀)
     */
    public static String amendRotatePhoto(String path, Context context) {
        int degree = readPictureDegree(path);
        // Photos that need no rotation are returned as they are, without being decoded.
        if (degree == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded also falls back to the original path.
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The copy's name is prefixed, for example /x/IMG_1.jpg becomes <cache>/rotate_IMG_1.jpg.
        // Another photo with the same name overwrites it.
        File out = new File(context.getCacheDir(), "rotate_" + new File(path).getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Only a ".png" extension keeps PNG; every other file is written as JPEG, at quality
            // 100.
            rotated.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            // If the copy cannot be written, the caller gets the unrotated original.
            return path;
        } finally {
            CloseUtils.closeQuietly(fos);
        }
        return out.getAbsolutePath();
    }

    /**
     * 读取照片的旋转角度
     */
    private static int readPictureDegree(String path) {
        try {
            // An unreadable file, or a flipped or transposed orientation, ends at the return of 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 采样解码, 长边不超过 MAX_SIDE
     */
    public static Bitmap getCompressPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // For example, 4000x3000 gives side 4000: 4000/1 and 4000/2 exceed 1280, 4000/4 = 1000
        // does not, so the sample is 4 and the decode is about 1000x750.
        while (side / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Picasso transformation that scales each image to a width equal to the screen width divided by
 * aver. With isMoreImgs 0 the height follows the aspect ratio; otherwise the height equals the
 * width, giving a square.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.squareup.picasso.Transformation;

public class PicassoTransformation implements Transformation {
    double targetWidth;
    double targetHeight;
    int screenWidth;
    int screenHeight;
    int isMoreImgs;

    public PicassoTransformation(View recyclerView, int aver, int isMoreImgs) {
        WindowManager wm = (WindowManager) recyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Integer division happens before the value is widened, so 1080 / 3 gives 360.0. An aver
        // of 0 throws ArithmeticException.
        targetWidth = screenWidth / aver;
        targetHeight = screenHeight / aver;
        this.isMoreImgs = isMoreImgs;
    }


    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result;
        // Zero-sized bitmaps are returned unchanged, which also avoids the division by sourceWidth
        // below.
        if (source.getWidth() == 0 || source.getHeight() == 0) {
            result = source;
        } else {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            // 宽度缩放到targetWidth；isMoreImgs为0时保持宽高比，否则高度与宽度相同
            float hZoom = sourceHeight / (float) sourceWidth;
            int newHeight = 0;
            if (isMoreImgs == 0) {
                // With targetWidth 360, an 800x600 source has hZoom 0.75, so newHeight is 270 and
                // both scale factors are 0.45.
                newHeight = (int) (targetWidth * hZoom);
            } else {
                newHeight = (int) targetWidth;
            }
            float scaleWidth = ((float) targetWidth) / sourceWidth;
            float scaleHeight = ((float) newHeight) / sourceHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            // Picasso expects the source to be recycled when a different bitmap is returned.
            // createBitmap can return the source itself, which must then stay alive.
            if (result != source) {
                source.recycle();
            }
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it includes the values that change the output:
        // screen width, target width and the square mode.
        return "transformation" + screenWidth + "," + targetWidth + "," + isMoreImgs;
    }
}

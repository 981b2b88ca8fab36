/*
 * Lets the image selector show its pictures through Glide: each path loads into the given view
 * with Glide's default settings.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yancy.imageselector.ImageLoader;

/**
 * ImageSelector 的图片加载
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .into(imageView);
    }
}

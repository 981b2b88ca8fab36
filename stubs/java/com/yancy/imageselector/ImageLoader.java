// Stand-in for the yancy ImageSelector library's ImageLoader (library not served): how the caller loads
// a picture into a view.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}

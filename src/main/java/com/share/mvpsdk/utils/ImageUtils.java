/*
 * Builds a video thumbnail: the frame from ThumbnailUtils is scaled and center-cropped, and the
 * first bitmap is recycled. A video with no frame gives null.
 */
package com.share.mvpsdk.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageUtils {

    /**
     * 视频缩略图，缩放裁剪到width x height；kind为MediaStore.Images.Thumbnails.MINI_KIND等
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}

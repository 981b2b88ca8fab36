// Stand-in for the yancy ImageSelector library (not served): opens ImageSelectorActivity, which answers
// the caller's onActivityResult with request code 1002 and the paths in "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    private static final int IMAGE_REQUEST_CODE = 1002;

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_MULTI, config.mutiSelect);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX, config.maxSize);
        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }
}

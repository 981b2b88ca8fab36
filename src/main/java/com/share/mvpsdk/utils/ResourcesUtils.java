/*
 * Static shortcuts that resolve resource ids against the context returned by
 * AppUtils.getContext(), so callers need no Context of their own. Each method is a single lookup,
 * and the class keeps no state.
 */
package com.share.mvpsdk.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ResourcesUtils {

    public static String getString(int resouceId) {
        return AppUtils.getContext().getResources().getString(resouceId);
    }

    public static String[] getStringArray(int resouceId) {
        return AppUtils.getContext().getResources().getStringArray(resouceId);
    }

    public static Drawable getDrawable(int resouceId) {
        return AppUtils.getContext().getResources().getDrawable(resouceId);
    }

    public static int getColor(int resouceId) {
        return AppUtils.getContext().getResources().getColor(resouceId);
    }

    public static ColorStateList getColorStateList(int resouceId) {
        return AppUtils.getContext().getResources().getColorStateList(resouceId);
    }

    /**
     * Returns the dimension converted to whole pixels for the current display, rounding any
     * nonzero value to at least one pixel.
     */
    public static int getDimen(int resouceId) {
        return AppUtils.getContext().getResources().getDimensionPixelSize(resouceId);
    }

    /**
     * Inflates with no parent, so the root's XML layout parameters are not applied until the
     * caller attaches the view.
     */
    public static View inflate(int resouceId) {
        return View.inflate(AppUtils.getContext(), resouceId, null);
    }
}

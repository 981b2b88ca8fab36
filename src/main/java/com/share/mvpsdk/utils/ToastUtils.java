/*
 * Shows text messages through one shared Toast. The short overloads fill in the string from a
 * resource id, the short duration and the application context. The last overload then creates or
 * reuses the cached toast inside a Runnable passed to AppUtils.runOnUIThread.
 */
package com.share.mvpsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Created on the first show and reused afterwards, so a new message replaces the text of the
     * current toast.
     */
    private static Toast mToast = null;

    public static void showToast(int resouceId) {
        showToast(ResourcesUtils.getString(resouceId));
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        showToast(AppUtils.getContext(), text, duration);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The context from the first call stays with the cached toast, and contexts passed
                // later are ignored.
                if (mToast == null) {
                    mToast = Toast.makeText(context, text, duration);
                } else {
                    mToast.setText(text);
                    mToast.setDuration(duration);
                }
                mToast.show();
            }
        });
    }
}

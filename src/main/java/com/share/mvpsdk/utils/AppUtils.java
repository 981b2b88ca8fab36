/*
 * Application-wide helpers: init keeps a context for getContext, runOnUIThread moves work to the
 * main thread, and getAppVersionName reads versionName from the package manager. getContext
 * returns null until init has run.
 */
package com.share.mvpsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AppUtils {

    private static Context mContext;
    private static Handler mMainHandler;

    /**
     * 在Application的onCreate中调用，保存全局Context
     */
    public static void init(Context context) {
        // The application context is kept rather than the given one, so the static field does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Runs the task at once on the main thread, else posts it there.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // The handler is created lazily, on the first call made off the main thread.
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(runnable);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

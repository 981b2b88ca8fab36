/*
 * Window helpers: one sets the alpha of an activity's whole window, and one returns a dialog
 * builder for callers to finish.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

public class Utils {

    /**
     * 设置屏幕的背景透明度 0.0-1.0
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 1.0 is fully opaque and lower values fade the whole window; callers restore it by
        // passing 1.0.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 统一样式的对话框
     */
    public static AlertDialog.Builder styleDialogBuilder(Context context) {
        // Returns a plain support-library builder; callers set the title and buttons and show it.
        return new AlertDialog.Builder(context);
    }
}

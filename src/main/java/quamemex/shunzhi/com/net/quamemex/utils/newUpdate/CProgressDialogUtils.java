/*
 * Keeps one static progress dialog for update checks. show creates and shows a new one only when
 * none is showing. cancel dismisses it while its activity is alive and always drops the reference.
 */
package quamemex.shunzhi.com.net.quamemex.utils.newUpdate;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 检查更新时的加载框, 同一时刻只有一个
 */
public class CProgressDialogUtils {

    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Activity activity) {
        // A dialog cannot be shown on the window of a missing or finishing activity, so the call
        // is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sProgressDialog == null || !sProgressDialog.isShowing()) {
            sProgressDialog = new ProgressDialog(activity);
            sProgressDialog.setMessage("正在检查更新...");
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.show();
        }
    }

    /**
     * 没有显示中的加载框时什么也不做
     */
    public static void cancelProgressDialog(Activity activity) {
        if (sProgressDialog != null && sProgressDialog.isShowing() && activity != null && !activity.isFinishing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when not dismissed, so the next show always builds a fresh dialog.
        sProgressDialog = null;
    }
}

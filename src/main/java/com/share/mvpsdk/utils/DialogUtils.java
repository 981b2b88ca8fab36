/*
 * Builds and immediately shows the dialog with a fixed title and button labels; nothing is
 * returned, so the caller cannot dismiss it later.
 */
package com.share.mvpsdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * 确认对话框：只在点击确定时调用onConfirm，取消只关闭对话框
     */
    public static void showCommonDialog(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", null)
                .show();
    }
}

/*
 * Contract for a view layer: wait-dialog and toast display, keyboard hiding, back navigation, and
 * initPresenter, which must return a non-null BasePresenter.
 */
package com.share.mvpsdk.base;

import android.support.annotation.NonNull;

public interface IBaseView {

    /**
     * 显示等待框
     */
    void showWaitDialog(String title);

    /**
     * 隐藏等待框
     */
    void hideWaitDialog();

    /**
     * 显示Toast
     */
    void showToast(String msg);


    /**
     * mvp 初始化presenter
     * @return presenter
     */
    @NonNull
    BasePresenter initPresenter();

    /**
     * 隐藏键盘
     */
    void hideKeybord();

    /**
     * 返回
     */
    void back();
}

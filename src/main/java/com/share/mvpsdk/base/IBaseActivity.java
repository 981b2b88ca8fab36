package com.share.mvpsdk.base;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Base view contract plus navigation to other activities, optionally with a request code.
 */
public interface IBaseActivity extends IBaseView {

    /**
     * 启动新的Activity
     */
    void startNewActivity(@NonNull Class<?> cls);

    /**
     * 启动新的Activity
     */
    void startNewActivity(@NonNull Class<?> cls, Bundle bundle);

    /**
     * 有返回值的跳转
     * @param cls 跳转类
     * @param bundle 数据
     * @param requestCode 请求码
     */
    void startNewActivityForResult(@NonNull Class<?> cls, Bundle bundle, int requestCode);

}

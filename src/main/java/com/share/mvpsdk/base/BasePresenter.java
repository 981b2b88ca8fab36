/*
 * Generic presenter holding one model and one view: attachMV stores both and then calls onStart,
 * while detachMV first unsubscribes through the shared RxManager and then clears both references.
 */
package com.share.mvpsdk.base;

import android.support.annotation.NonNull;

import com.share.mvpsdk.RxManager;

public abstract class BasePresenter<M, V> {
    public M mIModel;
    public V mIView;
    protected RxManager mRxManager = new RxManager();

    public abstract void onStart();

    public abstract M getModel();

    /**
     * 绑定Model和View && 初始化操作
     */
    public void attachMV(@NonNull M m, @NonNull V v) {
        mIModel = m;
        mIView = v;
        onStart();
    }

    public void detachMV() {
        mRxManager.unSubscribe();
        mIView = null;
        mIModel = null;
    }
}

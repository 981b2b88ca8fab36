package com.share.mvpsdk;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 管理Presenter的订阅，detach时统一取消
 */
public class RxManager {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void register(Disposable d) {
        mCompositeDisposable.add(d);
    }

    /**
     * clear, not dispose: a presenter attached again can still register new subscriptions.
     */
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }
}

/*
 * MVP base fragment that is also the view (IBaseActivity) for its own presenter. The presenter
 * from initPresenter() is attached in onCreate with its own model and this fragment, and detached
 * in onDestroy. Most of the view operations it offers (wait dialog, keyboard, back, starting
 * activities) act on the host activity through getActivity(), so they expect the fragment to be
 * attached.
 */
package com.share.mvpsdk.base.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.share.mvpsdk.base.BasePresenter;
import com.share.mvpsdk.base.IBaseActivity;
import com.share.mvpsdk.base.IBaseModel;
import com.share.mvpsdk.utils.ToastUtils;

/**
 * MVP Fragment基类：onCreate由initPresenter()取得presenter并绑定Model和View，onDestroy解绑
 */
public abstract class BaseMVPCompatFragment<P extends BasePresenter, M extends IBaseModel> extends BaseCompatFragment
        implements IBaseActivity {

    protected P mPresenter;
    /**
     * Created on the first showWaitDialog and then reused, so repeated calls change the message of
     * one dialog instead of stacking new ones.
     */
    private ProgressDialog mWaitDialog;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the presenter already exists when initUI is
        // called.
        mPresenter = (P) initPresenter();
        // The model comes from the presenter itself; the pair stays attached until onDestroy calls
        // detachMV.
        mPresenter.attachMV(mPresenter.getModel(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachMV();
    }

    @Override
    public void showWaitDialog(String title) {
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(getActivity());
        }
        mWaitDialog.setMessage(title);
        mWaitDialog.show();
    }

    @Override
    public void hideWaitDialog() {
        // Does nothing if no dialog was ever shown.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void hideKeybord() {
        View focus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, and the keyboard is left as it
        // is.
        if (focus != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void back() {
        getActivity().onBackPressed();
    }

    @Override
    public void startNewActivity(@NonNull Class<?> cls) {
        startNewActivity(cls, null);
    }

    @Override
    public void startNewActivity(@NonNull Class<?> cls, Bundle bundle) {
        startActivity(newIntent(cls, bundle));
    }

    @Override
    public void startNewActivityForResult(@NonNull Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(newIntent(cls, bundle), requestCode);
    }

    /**
     * Shared by every start method: the Intent targets cls from the host activity, and extras are
     * copied only when a bundle is given, so a null bundle adds none.
     */
    private Intent newIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}

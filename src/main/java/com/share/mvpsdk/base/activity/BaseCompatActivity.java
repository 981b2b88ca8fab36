/*
 * Base activity: onCreate stores the activity in mContext, sets the layout from getLayoutId() and
 * then calls initView, so subclasses find their views there. Permission results are passed on to
 * PermissionUtils.
 */
package com.share.mvpsdk.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.share.mvpsdk.utils.PermissionUtils;

/**
 * Activity基类：onCreate设置getLayoutId()的布局，再调用initView
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }

    /**
     * A permission asked for through PermissionUtils reaches its PermissionGrant from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, a grant waiting in PermissionUtils would never be called or
        // removed from its pending table.
        PermissionUtils.requestPermissionsResult(requestCode, grantResults);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);
}

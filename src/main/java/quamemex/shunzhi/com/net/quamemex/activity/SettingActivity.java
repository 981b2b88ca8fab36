/*
 * Settings screen that shows the app version and the bound phone number, and routes taps on its
 * rows to password change, phone binding, cache clearing, an update check or closing.
 * Contants.getboundTeacher() drives the binding state: the value "0" means no phone is bound, and
 * any other value is shown as the number. click is one handler for several view ids, switching on
 * the id of the tapped view.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.AppUtils;
import com.share.mvpsdk.utils.FileUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.utils.NewUpdateUtils;

public class SettingActivity extends BaseCompatActivity {

    private TextView tv_version_name;
    private TextView tv_mobile;
    private FrameLayout frame_bangding;

    public static void getInstance(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_version_name = findViewById(R.id.tv_version_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        frame_bangding = findViewById(R.id.frame_bangding);
        // Any value other than "0" is treated as a bound phone, so it is displayed and the binding
        // row is made unfocusable and disabled.
        if (!Contants.getInstance().getboundTeacher().equals("0")) {
            tv_mobile.setText(Contants.getInstance().getboundTeacher());
            frame_bangding.setFocusable(false);
            frame_bangding.setFocusableInTouchMode(false);
            frame_bangding.setEnabled(false);
        }
        // The version label combines a fixed prefix with the name AppUtils reads for this app.
        tv_version_name.setText("版本号:" + AppUtils.getAppVersionName(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Ids not listed in the switch fall through with no effect.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_changer_pwd:
                Intent intent = new Intent(SettingActivity.this, ChangerActivity.class);
                startActivity(intent);
                break;
            case R.id.frame_bangding:
                // The same "0" test as initView chooses between opening the binding screen and a
                // toast saying the account already has a bound phone.
                if (Contants.getInstance().getboundTeacher().equals("0")) {
                    BangdingActivity.getInstance(this);
                } else {
                    ToastUtils.showToast("该账号已经绑定过手机号");
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_clearcache:
                // The positive slot carries the cancel label and only dismisses. The negative slot
                // carries the confirm label and runs FileUtils.cleanCache before dismissing.
                new AlertDialog.Builder(this).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FileUtils.cleanCache(SettingActivity.this);
                        dialogInterface.dismiss();
                    }
                }).setTitle("清理缓存").setMessage(FileUtils.getFileSizeWithfile(this)).create().show();
                break;
            case R.id.tv_update:
                // The update check goes to the NewUpdateUtils singleton, with this activity passed
                // for both parameters.
                NewUpdateUtils.getInstance().setContext(this, this);
                break;
        }
    }
}

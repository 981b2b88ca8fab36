/*
 * Changes the account password. Once both fields are non-empty, HttpManager.setCheckPass gets the
 * old and the new value. A true result saves the new password in Contants and closes the screen; a
 * false one toasts a failure and leaves the fields for another try.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

/**
 * 修改密码: the old and the new password go to SetCheckPass; on success the saved password follows.
 */
public class ChangerActivity extends BaseCompatActivity {

    private EditText et_old_pwd;
    private EditText et_new_pwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_commint:
                String oldPwd = et_old_pwd.getText().toString();
                final String newPwd = et_new_pwd.getText().toString();
                // Only emptiness is checked here; whether the old password is right is left to
                // setCheckPass.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showToast("请输入原密码和新密码");
                    return;
                }
                HttpManager.getHttpManager().setCheckPass(oldPwd, newPwd, new HttpManager.HttpResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean isOk) {
                        if (isOk) {
                            // LoginActivity logs in automatically with the saved name and
                            // password, so without this the next launch would retry the old
                            // password.
                            Contants.getInstance().setLoginPwd(newPwd);
                            ToastUtils.showToast("密码修改成功");
                            finish();
                        } else {
                            ToastUtils.showToast("密码修改失败");
                        }
                    }
                });
                break;
        }
    }
}

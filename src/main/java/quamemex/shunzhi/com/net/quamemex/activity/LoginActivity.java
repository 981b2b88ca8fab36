package quamemex.shunzhi.com.net.quamemex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.MainActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import org.json.JSONObject;

/**
 * Login: Cherklogin, then getMyDetails (checkAccount, name, bound phone, IM login), then getWeek
 * (school, manager, task ids and week) before the main screen opens.
 */
public class LoginActivity extends BaseCompatActivity {

    private EditText et_account;
    private EditText et_pwd;

    /**
     * Called with the application context too (NimManager), so it starts a new task and drops
     * the old stack.
     */
    public static void getInstance(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        et_account.setText(Contants.getInstance().getLoginName());
        // The saved password is cleared on kick-out and failed IM login, so a saved one logs in
        // at once.
        if (!TextUtils.isEmpty(Contants.getInstance().getLoginName()) && !TextUtils.isEmpty(Contants.getInstance().getLoginPwd())) {
            login(Contants.getInstance().getLoginName(), Contants.getInstance().getLoginPwd());
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                String loginName = et_account.getText().toString().trim();
                String loginPwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
                    ToastUtils.showToast("请输入账号和密码");
                    return;
                }
                login(loginName, loginPwd);
                break;
        }
    }

    /**
     * checkLogin toasts "密码错误" itself and calls back false, which keeps this screen.
     */
    private void login(final String loginName, String loginPwd) {
        HttpManager.getHttpManager().checkLogin(loginName, loginPwd, new HttpManager.HttpResultCallback<Boolean>() {
            @Override
            public void result(Boolean isOk) {
                if (isOk) {
                    // getMyDetails sends the stored checkAccount and stores the real one from its
                    // reply, so the login name seeds it.
                    Contants.getInstance().setcheckAccount(loginName);
                    getMyDetails();
                }
            }
        });
    }

    private void getMyDetails() {
        HttpManager.getHttpManager().getMyDetails(new HttpManager.HttpResultCallback<JSONObject>() {
            @Override
            public void result(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                Contants.getInstance().setCheckName(data.optString("name"));
                // "0" means no phone is bound (SettingActivity, JiFenAdapter).
                String boundTeacher = data.optString("boundPhone");
                Contants.getInstance().setboundTeacher(TextUtils.isEmpty(boundTeacher) ? "0" : boundTeacher);
                getWeek();
            }
        });
    }

    private void getWeek() {
        HttpManager.getHttpManager().getWeek(new HttpManager.HttpResultCallback<JSONObject>() {
            @Override
            public void result(JSONObject jsonObject) {
                MainActivity.getInstance(LoginActivity.this);
                finish();
            }
        });
    }
}

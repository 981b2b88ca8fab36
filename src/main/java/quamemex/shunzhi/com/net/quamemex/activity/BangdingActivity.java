/*
 * Binds a phone number to the logged-in account in two steps. The code button checks the number's
 * format, asks HttpManager for a captcha, disables itself and starts a 60-second countdown kept in
 * code_time and driven by the handler. The submit button sends the number and the entered code to
 * checkCaptchaIsRight. Only a true result stores the number as the bound phone in Contants and
 * closes the screen. onDestroy drops any pending countdown tick.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.StringUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

/**
 * 绑定手机号: the captcha flow of BangDingPopu as a screen.
 */
public class BangdingActivity extends BaseCompatActivity {

    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_code;

    /**
     * Seconds left on the code countdown; 0 means the code button is idle.
     */
    int code_time = 0;

    public static void getInstance(Context context) {
        Intent intent = new Intent(context, BangdingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bangding;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        tv_code = findViewById(R.id.tv_code);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_code:
                if (!StringUtils.isPhoneNumberValid(et_mobile.getText().toString())) {
                    ToastUtils.showToast("请输入正确格式的手机号");
                    return;
                }
                HttpManager.getHttpManager().captcha(et_mobile.getText().toString());
                // The countdown starts as soon as the request is made, without waiting for the
                // captcha reply.
                code_time = 60;
                // The button stays disabled until the countdown ends, so taps in between cannot
                // request another code.
                tv_code.setEnabled(false);
                handler.sendEmptyMessage(1);
                break;
            case R.id.btn_commint:
                // An invalid number or an empty code returns silently, with no toast.
                if (!StringUtils.isPhoneNumberValid(et_mobile.getText().toString())
                        || TextUtils.isEmpty(et_code.getText().toString()))
                    return;
                // Final so the callback can capture it, which also means the number saved is the
                // one entered at submit time.
                final String mobile = et_mobile.getText().toString();
                HttpManager.getHttpManager().checkCaptchaIsRight(mobile, et_code.getText().toString(), new HttpManager.HttpResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean isOk) {
                        if (isOk) {
                            ToastUtils.showToast("绑定成功\n可使用手机号码登录易值周APP");
                            // LoginActivity stores "0" when no phone is bound, so a real number
                            // here marks the account as bound.
                            Contants.getInstance().setboundTeacher(mobile);
                            finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Counts code_time from 60 down, one per second, then "获取验证码" returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick shows the value and then decrements it, so the label runs "60s" through
            // "1s". When the decrement reaches 0, the label goes back to its idle text.
            tv_code.setText(code_time + "s");
            code_time--;
            if (code_time == 0) {
                tv_code.setText("获取验证码");
                tv_code.setEnabled(true);
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps handleMessage from touching tv_code after the screen is
        // gone.
        handler.removeMessages(1);
        super.onDestroy();
    }
}

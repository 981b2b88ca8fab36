/*
 * Full-screen popup that binds a mobile number through an SMS code. Tapping the code label
 * validates the number, sends the captcha request and starts a 60-step countdown driven by the
 * handler, which keeps the label disabled until the count reaches zero. Submitting sends the
 * number and the entered code for checking; on a positive result the popup closes and the number
 * is stored through Contants.
 */
package quamemex.shunzhi.com.net.quamemex.popu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.utils.StringUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

/**
 * 绑定账号
 */
public class BangDingPopu extends PopupWindow implements View.OnClickListener {

    private ImageView iv_cancle;
    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_code;
    private Button btn_commint;

    /**
     * Seconds left in the countdown: 0 when idle, set to 60 by a code request and lowered by each
     * handler tick.
     */
    int code_time = 0;

    public BangDingPopu(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.bangding,null);
        iv_cancle = view.findViewById(R.id.iv_cancle);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_code = view.findViewById(R.id.et_code);
        tv_code = view.findViewById(R.id.tv_code);
        btn_commint = view.findViewById(R.id.btn_commint);
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_commint.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(null);
        setContentView(view);
        update();
    }

    public void show(View view){
        showAtLocation(view, Gravity.CENTER,0,0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_code:
                if(!StringUtils.isPhoneNumberValid(et_mobile.getText().toString())){
                    ToastUtils.showToast("请输入正确格式的手机号");
                    return;
                }
                // The countdown starts right after the request is issued, without waiting for any
                // reply.
                HttpManager.getHttpManager().captcha(et_mobile.getText().toString());
                code_time = 60;
                tv_code.setFocusable(false);
                tv_code.setFocusableInTouchMode(false);
                tv_code.setEnabled(false);
                // The first tick runs without delay, so the label shows 60s at once.
                handler.sendEmptyMessage(1);
                break;
            case R.id.btn_commint:
                // An invalid number or an empty code returns silently, with no toast.
                if(!StringUtils.isPhoneNumberValid(et_mobile.getText().toString())
                        ||TextUtils.isEmpty(et_code.getText().toString()))
                    return;
                final String mobile = et_mobile.getText().toString();
                HttpManager.getHttpManager().checkCaptchaIsRight(mobile,et_code.getText().toString(), new HttpManager.HttpResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean isOk) {
                        // A false result leaves the popup open and shows nothing here.
                        if(isOk){
                            ToastUtils.showToast("绑定成功\n可使用手机号码登录易值周APP");
                            dismiss();
                            // The number saved is the one verified, as read when submit was tapped.
                            Contants.getInstance().setboundTeacher(mobile);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Each tick shows the current count, then decrements it: labels run from 60s down to 1s a
     * second apart, and the tick that lowers 1 to 0 switches straight to the request text and
     * re-enables the label, about 59 seconds after the first tap.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_code.setText(code_time+"s");
            code_time--;
            if(code_time==0){
                tv_code.setText("获取验证码");
                tv_code.setFocusable(true);
                tv_code.setFocusableInTouchMode(true);
                tv_code.setEnabled(true);
                // Drops any tick still queued so the countdown stops at zero.
                handler.removeMessages(1);
            }else {
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }
    };
}

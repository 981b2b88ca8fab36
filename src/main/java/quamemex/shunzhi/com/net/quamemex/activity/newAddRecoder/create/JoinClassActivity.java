/*
 * Lets the user join a class by typing a code into a VerificationCodeInput and submitting it
 * through HttpManager.applyclass. When every box is filled, onComplete stores the code in the
 * activity's field and moves focus back to the last filled box. Tapping the submit text sends
 * whatever code is stored at that moment. getInstance opens the screen from any Context.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalimao.corelibrary.VerificationCodeInput;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

public class JoinClassActivity extends BaseCompatActivity {
    VerificationCodeInput verificationCodeInput;
    private TextView tv_commint;
    /**
     * Starts empty and changes only in onComplete, so a submit before all boxes are filled sends
     * an empty code.
     */
    private String code ="";
    /**
     * Opens this screen with a plain intent and returns nothing.
     */
    public static void getInstance(Context mContext) {
        Intent mIntent = new Intent(mContext, JoinClassActivity.class);
        mContext.startActivity(mIntent);
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        verificationCodeInput  = findViewById(R.id.verificationCodeInput);
        tv_commint = findViewById(R.id.tv_commint);

        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String code) {
                JoinClassActivity.this.code = code;
                // Puts the cursor back on the last entered character once input completes.
                backFocus();
            }
        });
        tv_commint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only after a successful join, so a wrong code can be corrected
                HttpManager.getHttpManager().applyclass(code, new HttpManager.HttpResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean jsonObject) {
                        if(jsonObject){
                            ToastUtils.showToast("加入班级成功");
                            finish();
                        }else{
                            ToastUtils.showToast("加入失败，请检验验证码是否正确");
                        }
                    }
                });
            }
        });
    }
    /**
     * Walks the child boxes from last to first and focuses the first one found holding exactly one
     * character, re-enabling it and putting the cursor after that character; with four filled
     * boxes it stops at index 3. Each child is cast to EditText.
     */
    private void backFocus() {
        int count = verificationCodeInput.getChildCount();
        EditText editText = null;
        for (int i = count -1; i >= 0; i--) {
            editText = (EditText) verificationCodeInput.getChildAt(i);
            if (editText.getText().length() == 1) {
                editText.requestFocus();
                editText.setEnabled(true);
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                // Position 1 is always in range here, because the box's text length was just
                // checked to be 1.
                editText.setSelection(1);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_class;
    }

    /**
     * Closes the screen for the back icon; clicks on any other view id do nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

/*
 * Connects the app to the NIM instant-messaging SDK. The constructor registers status and
 * notification observers, and login passes credentials to the SDK's AuthService. Both paths share
 * the "info" preferences: a successful login writes "account" and "token" there, while a kick-out
 * or a login exception blanks them. Kick-out handling happens only through the observer registered
 * in the constructor, so an instance has to exist for it to run.
 */
package quamemex.shunzhi.com.net.quamemex.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.MyApp;
import quamemex.shunzhi.com.net.quamemex.activity.LoginActivity;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

public class NimManager {
    /**
     * Set to true on a KICKOUT status and back to false on any status other than KICKOUT or
     * NET_BROKEN; NET_BROKEN leaves it unchanged.
     */
    public boolean isKickout = false;

    public NimManager() {
        // Registers (the true argument) a custom-notification observer whose handler ignores every
        // event.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
            }
        }, true);
        //监听在线状态处理
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                // On kick-out, wipes the saved account and token and the in-memory login password,
                // then sends the user to the login screen.
                if (status == StatusCode.KICKOUT) {
                    isKickout = true;
                    ToastUtils.showToast("账号已在其他设备上登录");
                    SharedPreferences sp = MyApp.getInstance().getSharedPreferences("info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("account", "");
                    ed.putString("token", "");
                    // commit writes synchronously, so the blanks are stored before LoginActivity
                    // starts.
                    ed.commit();
                    Contants.getInstance().setLoginPwd("");
                    Intent intent = new Intent(MyApp.getInstance(), LoginActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getInstance().startActivity(intent);

                } else if (status == StatusCode.NET_BROKEN) {
                    ToastUtils.showToast("网络已断开");
                } else {
                    isKickout = false;
                }

            }
        }, true);

    }

    /**
     * 云信SDK用户登录
     */
    public void login(final String account, final String password) {
        // The password is handed to the SDK as the LoginInfo token, and onSuccess saves it under
        // the "token" key.
        LoginInfo info = new LoginInfo(account, password);
        Log.d("999999", "password-----***");
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>(

        ) {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.d("999999", "param-----" + param);
                SharedPreferences sp = MyApp.getInstance().getSharedPreferences("info", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("account", account);
                ed.putString("token", password);
                ed.commit();
            }

            @Override
            public void onFailed(int code) {
                Log.d("999999", "通知服务登录失败-----" + code);
                Contants.getInstance().setLoginPwd("");
                // A rejected login clears only the in-memory password, while an exception also
                // blanks the saved account and token.
                LoginActivity.getInstance(MyApp.getContext());
                ToastUtils.showToast("通知服务登录失败");
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToast("通知服务登录失败");
                Log.d("999999", "onException-----" + exception);
                SharedPreferences sp = MyApp.getInstance().getSharedPreferences("info", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("account", "");
                ed.putString("token", "");
                ed.commit();
                Log.d("XSTMessageManager", "云信服务登录失败  " + account);

            }
        };
        // The login is asynchronous; exactly one of the callbacks above runs when the SDK reports
        // back.
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);

    }
}

package quamemex.shunzhi.com.net.quamemex;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.netease.nimlib.sdk.NIMClient;
import com.share.mvpsdk.utils.AppUtils;

import quamemex.shunzhi.com.net.quamemex.manager.NimManager;

/**
 * The application: keeps the running instance, gives AppUtils its context, opens the ActiveAndroid
 * database (ActivityModel, Category, Label, Scene) and owns the IM client's one NimManager.
 */
public class MyApp extends Application {

    private static MyApp myApp;

    private NimManager nimManager;

    public static MyApp getInstance() {
        return myApp;
    }

    /**
     * Despite the name, the running instance: Contants and FileUtis read its prefs and files dir.
     */
    public static MyApp newInstance() {
        return myApp;
    }

    public static Context getContext() {
        return myApp.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: Contants.getInstance() caches the prefs of this instance on its first call.
        myApp = this;
        AppUtils.init(this);
        ActiveAndroid.initialize(this);
        //云信SDK初始化，NimManager的构造方法注册在线状态监听，必须在init之后
        NIMClient.init(this, null, null);
        nimManager = new NimManager();
    }

    public NimManager getNimManager() {
        return nimManager;
    }
}

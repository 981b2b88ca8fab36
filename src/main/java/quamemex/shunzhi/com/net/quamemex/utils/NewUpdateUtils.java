/*
 * Asks the server whether a newer app version exists and shows the update library's dialog when
 * one does. setContext stores the context and activity on the singleton and starts the check at
 * once, so it must be called with a live activity. update sends a GET to api/Common/AppVersion
 * with appType 7, and parseJson turns data.verNo into the update bean. The callbacks show a
 * progress dialog and request permissions before the request, and cancel the dialog after it.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.ExceptionHandler;

import quamemex.shunzhi.com.net.quamemex.model.Version;
import quamemex.shunzhi.com.net.quamemex.utils.newUpdate.CProgressDialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 新update的对象
 */

public class NewUpdateUtils {

    private Context mContext;
    private Activity mActivity;

    public static NewUpdateUtils getInstance() {
        if (newUpdateUtils == null) {
            synchronized (NewUpdateUtils.class) {
                if (newUpdateUtils == null) {
                    newUpdateUtils = new NewUpdateUtils();
                }
            }
        }
        return newUpdateUtils;
    }

    private static NewUpdateUtils newUpdateUtils;

    public void setContext(Context mContext, Activity mActivity) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        update();
    }

    /**
     * Hold the server's verNo and the installed version code from the most recent check; each
     * parse overwrites them.
     */
    double serviceCode = 1;
    int versionCode = 1;

    public void update() {
        Map<String, String> params = new HashMap<>();
        params.put("appType", "7");
        // The update library runs the request, and the parseJson, hasNewApp and noNewApp callbacks
        // below drive the result.
        new UpdateAppManager.Builder()
                .setActivity(mActivity)
                .setHttpManager(new OkGoUpdateHttpUtil())
                .setUpdateUrl(Contants.BASE_URL_RELEASE + "api/Common/AppVersion")
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                    }
                }).setPost(false)
                .setParams(params)
                .build()
                .checkNewApp(new UpdateCallback() {

                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            JSONObject result = new JSONObject(json);
                            Gson gson = new Gson();
                            // The "data" object of the response is mapped to Version with Gson.
                            Version serverVersion = gson.fromJson(result.optJSONObject("data").toString(), new TypeToken<Version>() {
                            }.getType());
                            serviceCode = Double.parseDouble(serverVersion.verNo);
                            // The displayed version is verNo divided by 100; for example, verNo
                            // "203" is shown as 2.03.
                            double versionName = serviceCode / 100;
                            versionCode = SystemHelper.getAppVersionCode(mContext);
                            // The raw verNo is compared with the installed code. For example, 203
                            // against 202 marks the bean "Yes" with the changelog and download
                            // URL. An equal or lower number leaves the bean without the update
                            // flag.
                            if (serviceCode > versionCode) {
                                updateAppBean.setUpdate("Yes")
                                        .setNewVersion(versionName + "")
                                        .setUpdateLog(serverVersion.content)
                                        .setApkFileUrl(Contants.url_apk);
                            } else if (!(serviceCode > versionCode)) {
                                // No update is needed, so the stored context is dropped.
                                mContext = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Shows the library's update dialog with the parsed bean.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onBefore() {
                        CProgressDialogUtils.showProgressDialog(mActivity);
                        // Permission request code 9 is issued on every check, and the grant
                        // callback does nothing.
                        PermissionUtils.requestPermission(mActivity, 9, new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                            }
                        });
                    }

                    @Override
                    public void onAfter() {
                        CProgressDialogUtils.cancelProgressDialog(mActivity);
                    }

                    @Override
                    public void noNewApp(String error) {
                        // Shows the message the library passes when no new version is found.
                        ToastUtils.showToast(error);
                    }
                });
    }

}

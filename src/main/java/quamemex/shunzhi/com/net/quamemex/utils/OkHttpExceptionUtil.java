/*
 * Turns network errors into toasts. For a Retrofit HttpException, the JSON error body is read and
 * its "error" text is shown, or "message" if "error" is empty. Any other throwable is shown
 * through its toString.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.share.mvpsdk.utils.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * @description okhttp异常处理类
 */

public class OkHttpExceptionUtil {

    /*
     * 处理http异常
     * */
    public static void handOkHttpException(@NonNull HttpException throwable) {
        // A missing response or missing error body produces no toast at all.
        Response response = throwable.response();
        if (response != null) {
            ResponseBody responseBody = response.errorBody();
            if (responseBody != null) {
                try {
                    // The body is consumed by string(). Invalid JSON is caught and printed, so no
                    // toast appears.
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    Log.d("8888888","throwablejson="+jsonObject.toString());

                    // "error" is preferred, and "message" is used only when "error" is missing or
                    // empty. In both branches, text containing "address" is not shown.
                    if (TextUtils.isEmpty(jsonObject.optString("error"))) {
                        if (!jsonObject.optString("message").contains("address"))//包含address的信息不进行toast
                            ToastUtils.showToast(jsonObject.optString("message"));
                    } else {
                        if (!jsonObject.optString("error").contains("address")) {//包含address的信息不进行toast
                            ToastUtils.showToast(jsonObject.optString("error"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 显示异常
     * */
    public static void showError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            handOkHttpException((HttpException) throwable);
        } else {
            ToastUtils.showToast(throwable.toString());
        }
    }
}

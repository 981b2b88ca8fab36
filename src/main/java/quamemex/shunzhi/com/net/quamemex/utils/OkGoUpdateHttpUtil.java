/*
 * Carries the update library's HTTP calls over the app's shared OkHttpClient. GET params become
 * query parameters and POST params a form body, and both share enqueue, which reports the body or
 * an error string. download streams the response into path/fileName, reporting progress when the
 * length is known. Every callback runs on OkHttp's background thread, not the main thread.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新的网络请求, 走 app 共用的 OkHttpClient
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callBack);
    }

    private void enqueue(Request request, final Callback callBack) {
        RetrofitCreateHelper.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so error reports carry it, for
                // example "500 " followed by the server's text.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callBack.onResponse(body);
                } else {
                    callBack.onError(response.code() + " " + body);
                }
            }
        });
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // onBefore runs on the caller's thread before the request is queued.
        callback.onBefore();
        final File file = new File(path, fileName);
        RetrofitCreateHelper.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    callback.onError("下载失败: " + response.code());
                    // The unread body is closed here because this return skips the finally below.
                    response.close();
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server sends no length; then onProgress is
                    // never called, and onResponse still follows.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    // Creates missing parent directories so the file can be opened.
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long written = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        written += len;
                        if (total > 0) {
                            // Progress is a 0-1 fraction, for example 4096 written of 8192 gives
                            // 0.5.
                            callback.onProgress((float) written / total, total);
                        }
                    }
                    fos.flush();
                    callback.onResponse(file);
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                } finally {
                    // The file, the stream and the response are closed on success and on failure
                    // alike.
                    CloseUtils.closeQuietly(fos, is, response);
                }
            }
        });
    }
}

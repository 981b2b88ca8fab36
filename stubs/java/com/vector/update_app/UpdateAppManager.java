// Stand-in for the update_app library's UpdateAppManager (library not served): asks the app's
// HttpManager for the update URL, hands the reply to the UpdateCallback (parseJson, then hasNewApp or
// noNewApp), and on the user's yes downloads the APK through the HttpManager and opens the installer.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.vector.update_app.listener.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The UpdateCallback runs in this order: onBefore on the calling thread, then onAfter on the main
 * thread, then hasNewApp or noNewApp. checkNewApp stores the parsed bean in updateApp, which
 * showDialogFragment and download read later, so those two need a check that found an update
 * first. A reply that parseJson throws a RuntimeException on goes to the ExceptionHandler and is
 * reported through noNewApp as no new version.
 */
public class UpdateAppManager {
    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final ExceptionHandler exceptionHandler;
    private final boolean post;
    private final Map<String, String> params;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        exceptionHandler = builder.exceptionHandler;
        post = builder.post;
        params = builder.params;
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private Map<String, String> params = new HashMap<>();

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /** true: POST the params, false: GET with them */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback reply = new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        try {
                            updateApp = callback.parseJson(result);
                        } catch (RuntimeException e) {
                            updateApp = null;
                            handle(e);
                        }
                        if (updateApp != null && updateApp.isUpdate()) {
                            callback.hasNewApp(updateApp, UpdateAppManager.this);
                        } else {
                            callback.noNewApp("没有新版本");
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        callback.noNewApp(error);
                    }
                });
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, reply);
        } else {
            httpManager.asyncGet(updateUrl, params, reply);
        }
    }

    /** Offers the new version found by checkNewApp; yes downloads and installs it. */
    public void showDialogFragment() {
        // The library shows its own dialog fragment; this stub shows a plain AlertDialog holding
        // the version, the update log and two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + updateApp.getNewVersion() + "版本？")
                .setMessage(updateApp.getUpdateLog())
                .setNegativeButton("暂不升级", null)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .show();
    }

    /** into <external storage>/download, named after the URL's last part */
    private void download() {
        String url = updateApp.getApkFileUrl();
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载");
        progress.setCancelable(false);
        progress.setMax(100);
        httpManager.download(url, dir.getPath(), name != null ? name : "update.apk", new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.show();
                    }
                });
            }

            @Override
            public void onProgress(final float fraction, long totalSize) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress((int) (fraction * 100));
                    }
                });
            }

            @Override
            public void onResponse(final File file) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        install(file);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        handle(new IOException(error));
                    }
                });
            }
        });
    }

    /** Android 7+ hands the file over through the app's FileProvider (authority: package + ".fileProvider"). */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    private void handle(Exception e) {
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
    }
}

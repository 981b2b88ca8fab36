/*
 * Checks a server for a newer app version, asks the user to update, then downloads the APK to
 * external storage and hands it to the installer. isUpdate fetches the version data, compares the
 * server verNo with the local version code and calls showNoticeDialog. Confirming there, once the
 * permission request succeeds, calls showDownloadDialog, which starts downloadApkThread. That
 * thread writes the file under "download" and reports to mHandler, which moves the progress bar
 * and, on finish, dismisses the dialog and installs. mContext and mHashMap are static and shared
 * by every instance, including the singleton, and several cancel and finish paths set mContext to
 * null, so a context has to be supplied again before the next check.
 */
package quamemex.shunzhi.com.net.quamemex.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.share.mvpsdk.helper.RxHelper;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.api.EvalueApi;
import quamemex.shunzhi.com.net.quamemex.model.Version;
import quamemex.shunzhi.com.net.quamemex.utils.CloseUtils;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.utils.OkHttpExceptionUtil;
import quamemex.shunzhi.com.net.quamemex.utils.SystemHelper;
import quamemex.shunzhi.com.net.quamemex.utils.Utils;
import quamemex.shunzhi.com.net.quamemex.view.MyVersionDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.HttpException;

import timber.log.Timber;

public class UpdateManager {

    /**
     * Keeps checks from overlapping: set before the request and cleared in the success finally, in
     * the error consumer and in showNoticeDialog.
     */
    public boolean ischeckingForUpdate = false;
    /* 保存下载地址与文件名 */
    static HashMap<String, String> mHashMap;
    /**
     * Static, so the public constructor and setContext overwrite the context seen by every
     * instance, the singleton included.
     */
    private static Context mContext = null;
    /*是否中断了查找更新的进程*/
    private boolean isChechingInterrupted = false;
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private static boolean cancelUpdate = false;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private Dialog mDownloadDialog;
    /**
     * Server version as parsed from verNo; it is compared directly with the integer local version
     * code.
     */
    double serviceCode = 1.0;// 服务器版本
    int versionCode = 1;// 本地版本
    private Activity activity;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so it
     * must be constructed on the UI thread for the view updates below to be legal; the download
     * thread only posts message codes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    mProgress.setProgress(progress);
                    // progress is a field written by the download thread just before it posts
                    // DOWNLOAD.
                    mProgressText.setText(progress + "%");
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    mDownloadDialog.dismiss();
                    // Rebuilds the path from the same mSavePath and file name that the download
                    // thread wrote to.
                    File apkfile = new File(mSavePath,
                            mHashMap.get("name"));
                    //下载完成安装apk
                    SystemHelper.installAPK(mContext, apkfile.toString());
                    break;
            }
        }
    };

    /**
     * Used only by the singleton holder; it resets the static map but leaves mContext as it was.
     */
    private UpdateManager() {
        mHashMap = new HashMap<String, String>();
        mHashMap.put("url", Contants.url_apk);
        mHashMap.put("name", "XSTApp.apk");
    }

    public UpdateManager(Context context) {
        this.mContext = context;
        mHashMap = new HashMap<String, String>();
        mHashMap.put("url", Contants.url_apk);
        mHashMap.put("name", "XSTApp.apk");
    }

    /**
     * The holder class is initialised on the first getInstance call, so the singleton is created
     * lazily and only once.
     */
    private static class SingletonHolder {
        private static final UpdateManager sInstance = new UpdateManager();
    }

    String date = "";

    /**
     * 是否升级判断
     *
     * @param isAutoCheck 是否显示检查中对话框及检查结果提示
     */
    public void isUpdate(final boolean isAutoCheck) {
        date = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // If a check is already running, the call returns without doing anything.
        if (ischeckingForUpdate == false) {
            isChechingInterrupted = false;
            // With isAutoCheck true, the checking dialog is shown, and later the up-to-date and
            // failure toasts.
            if (isAutoCheck)
                showCheckingDialog(mContext);
            ischeckingForUpdate = true;
            versionCode = SystemHelper.getAppVersionCode(mContext);
            // The first consumer parses the response string, and any error in the stream goes to
            // the second consumer instead.
            RetrofitCreateHelper.createStringApi(EvalueApi.class, "http://update-server.example/").getAppVersion("7")
                    .compose(RxHelper.rxSchedulerHelper())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            try {
                                if (dialogShowCheckingDialog != null) {
                                    dialogShowCheckingDialog.dismiss();
                                }
                                // The response must be a JSON object whose "data" object maps to
                                // Version; a missing "data" throws inside the try and ends in the
                                // failure branch.
                                JSONObject result = new JSONObject(s);
                                Gson gson = new Gson();
                                Version version = gson.fromJson(
                                        result.optJSONObject("data").toString(),
                                        new TypeToken<Version>() {
                                        }.getType());
                                // A verNo that isn't numeric throws NumberFormatException, which
                                // is handled the same way as a parse failure.
                                serviceCode = Double.parseDouble(version.verNo);
                                // For example, verNo "105" against local code 104 passes the next
                                // test, and the dialog shows "V1.05".
                                double resultCode = serviceCode / 100;
                                // Pressing cancel in the checking dialog sets
                                // isChechingInterrupted; the request still completes, but this
                                // test and the toast test then suppress any UI.
                                if (serviceCode > versionCode
                                        && ischeckingForUpdate
                                        && isChechingInterrupted == false) {
                                    showNoticeDialog(resultCode, version.content, isChechingInterrupted);
                                } else if (serviceCode <= versionCode) {
                                    if (isAutoCheck
                                            && isChechingInterrupted == false) {
                                        Toast.makeText(mContext, "已经是最新版本啦!",
                                                Toast.LENGTH_SHORT).show();
                                        mContext = null;

                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                if (isAutoCheck) {
                                    Toast.makeText(mContext, "版本检测失败",
                                            Toast.LENGTH_LONG).show();
                                }
                                // 检测更新出现问题 ， 联网出错..等
                                mContext = null;
                                // The return still runs the finally block, so the busy flag is
                                // cleared on failure too.
                                return;
                            } finally {
                                ischeckingForUpdate = false;
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ischeckingForUpdate = false;
                            if (dialogShowCheckingDialog != null) {
                                dialogShowCheckingDialog.dismiss();
                            }
                            // HTTP status errors go to the shared handler, and any other error is
                            // shown as its toString text.
                            if (throwable instanceof HttpException) {
                                OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                            } else {
                                ToastUtils.showToast(throwable.toString());
                            }
                        }
                    });
        }
    }

    /**
     * 静态变量初始化值，并将上下文保存到全局变量
     *
     * @param ctx 静态变量初始化
     */
    public UpdateManager setContext(Context ctx, Activity activity) {
        // Returns this so calls can chain, e.g. getInstance().setContext(ctx, act).isUpdate(true);
        // the activity is needed later for the permission request.
        mContext = ctx;
        this.activity = activity;
        return this;
    }

    public static UpdateManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * 显示提示新版本Dialog
     */
    public void showNoticeDialog(double resultCode, String content, Boolean isInterrupted) {

        // The title is "V" plus the scaled version, and the size text is the fixed string "10.1M".
        MyVersionDialog dialog = new MyVersionDialog(
                mContext,
                "V" + resultCode,
                "10.1M",
                content,
                R.style.dialog,
                new MyVersionDialog.OnCustomDialogListener() {
                    @Override
                    public void clickSure() {
                        // The download starts only from the granted callback, and nothing else in
                        // this class runs if the permission is refused.
                        PermissionUtils.requestPermission(activity, 8, new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                showDownloadDialog();
                                Contants.getInstance().setTips("");
                            }
                        });
                    }

                    @Override
                    public void clickCancel() {
                        // Declining drops the static context, so setContext is needed before the
                        // next check.
                        mContext = null;
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Cleared once the dialog is up, so a new check may start while it is still on screen.
        ischeckingForUpdate = false;
    }

    AlertDialog dialogShowCheckingDialog;

    /**
     * "正在检查更新"的对话框
     */
    private void showCheckingDialog(Context ctx) {
        dialogShowCheckingDialog = Utils
                .styleDialogBuilder(ctx).setMessage("正在检查更新...").setTitle("提示")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the check as interrupted rather than cancelling the request, so
                        // the late response is received but ignored.
                        isChechingInterrupted = true;
                        mContext = null;
                        dialog.dismiss();
                    }
                }).create();
        dialogShowCheckingDialog.setCanceledOnTouchOutside(false);
        if (!dialogShowCheckingDialog.isShowing()) {
            dialogShowCheckingDialog.show();
        }
    }


    /**
     * 显示下载Dialog
     */
    private void showDownloadDialog() {

        // The progress views are kept in fields so that mHandler can update them from its
        // messages.
        AlertDialog.Builder builder = Utils.styleDialogBuilder(mContext);
        builder.setTitle("更新中");
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.progress_dialog, null);
        mProgress = v.findViewById(R.id.pbar);
        mProgressText = v.findViewById(R.id.txt_wait);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File file = new File(mSavePath);
                // The static flag is read at the top of each loop pass in the download thread, so
                // the download stops after the current read; the partly written file is left in
                // place.
                cancelUpdate = true;
            }
        });

        mDownloadDialog = builder.create();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();
        // The download starts only after the dialog and its views exist, so DOWNLOAD messages
        // always find mProgress set.
        downloadApk();
    }

    /**
     * 开启一个新线程来下载apk
     */
    private void downloadApk() {
        // Resets the static flag so that an earlier cancel doesn't stop this new download
        // immediately.
        cancelUpdate = false;
        downloadApkThread downloadThread = new downloadApkThread();
        downloadThread.start();
    }

    /**
     * 下载apk的线程，将apk下载到指定的路径里面
     */
    private class downloadApkThread extends Thread {
        /**
         * Held as fields so that the finally block can disconnect and close whatever was opened
         * before a failure.
         */
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        @Override
        public void run() {
            // If external storage isn't mounted, nothing is downloaded and no message is posted.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(RetrofitCreateHelper.toServer(mHashMap.get("url")));
                    // 创建连接
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last directory; mkdirs is the fallback that also
                        // creates missing parents.
                        if (!file.mkdir()) {
                            file.mkdirs();
                        }
                    }
                    File apkFile = new File(mSavePath, mHashMap.get("name"));
                    fos = new FileOutputStream(apkFile);
                    // Running total of bytes read, used for the percentage.
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    while (!cancelUpdate) {
                        // Reads up to 1024 bytes; at the end of the stream read returns -1 and the
                        // check below ends the loop.
                        int numread = is.read(buf);
                        // For example, with a content length of 2048, the first full read gives
                        // count 1024 and progress 50.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);

                        // The end-of-stream test comes after the progress message, so the final
                        // DOWNLOAD is posted before DOWNLOAD_FINISH, and the end marker is never
                        // written to the file.
                        if (numread <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    }
                }
            } catch (MalformedURLException e) {
                // Failures are only logged: no message is posted, so the download dialog is
                // neither updated nor dismissed.
                Timber.d("" + e);
                e.printStackTrace();
            } catch (IOException e) {
                Timber.d("" + e);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Closes the file and network streams together, whether the loop finished, was
                // cancelled or failed.
                CloseUtils.closeQuietly(fos, is);
            }
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Hosts a web page in a WebView and links it to native camera, video recording and gallery
 * picking. Each chosen file is uploaded through the presenter, and the returned URLs go back to
 * the page through its getImage JavaScript function. The page drives the flow through the
 * evalueweek JavaScript interface: takePhotoOrVideo opens a chooser dialog, the chosen activity's
 * result arrives in onActivityResult, which calls addImgOrVideo, and showAddImgOrVideoSuccess then
 * reports each finished upload. The fields status, photos, videoUrl and firstFrameUrl track what
 * has been attached so far, and they are cleared whenever a page load reaches 100 percent.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.share.mvpsdk.base.BasePresenter;
import com.share.mvpsdk.base.fragment.BaseMVPCompatFragment;
import com.share.mvpsdk.utils.MD5Utils;
import com.share.mvpsdk.utils.NetworkConnectionUtils;
import com.share.mvpsdk.utils.ToastUtils;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import quamemex.shunzhi.com.net.quamemex.CameraViewActivity;
import quamemex.shunzhi.com.net.quamemex.MyApp;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.VideoPlayActivity;
import quamemex.shunzhi.com.net.quamemex.contract.EvalueWeekContract;
import quamemex.shunzhi.com.net.quamemex.manager.NimManager;
import quamemex.shunzhi.com.net.quamemex.presenter.EvaluePresenter;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.io.File;
import java.util.List;

public class MainFragment extends BaseMVPCompatFragment<EvalueWeekContract.MGroupPersent, EvalueWeekContract.IEvalueMode> implements EvalueWeekContract.IEvalueView {

    private WebView mWebView;
    private ProgressBar progress;
    private static final int CAMREA_RESULT = 0x56;
    //-1 未选择 0 图片 1.视频 2.相册
    private List<String> path = null;
    /**
     * status is set to 0 by a camera photo, 1 by a recorded video and 2 by a gallery pick. The
     * chooser dialog checks it to decide what is allowed, and showAddImgOrVideoSuccess checks it
     * to decide how URLs are reported.
     */
    private int status = -1;
    /**
     * Counts the images taken or picked since the last page load, with a total limit of 9; with 4
     * counted, the gallery may add up to 5 more.
     */
    private int photos = 0;
    /**
     * During a video upload this first holds the local path of the first-frame image, then the
     * uploaded .png URL once that upload returns.
     */
    private String firstFrameUrl = "";
    private String videoUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        mWebView = view.findViewById(R.id.webView);
        progress = view.findViewById(R.id.progress);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Page script reaches the methods of MJavascriptInterface under the name evalueweek.
        mWebView.addJavascriptInterface(new MJavascriptInterface(), "evalueweek");
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webSettings.setAppCacheEnabled(true);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置适应Html<meta name=”viewport” … />的配置
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(true);
        // The first page load starts one second after setup.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("http://campus.example/Web/Skin/Six/yzz/login.html");
            }
        }, 1000);
    }

    /**
     * Called once per finished upload. In video mode two uploads report back, the .mp4 and the
     * first-frame .png, in either order, and each result is stored. getImage is called only when
     * both are known. For photos and gallery picks, each URL is passed on at once with an empty
     * second argument.
     */
    @Override
    public void showAddImgOrVideoSuccess(String uploadUrl) {
        String url;
        if (status == 1) {
            if (uploadUrl.contains(".mp4")) {
                videoUrl = uploadUrl;
            }
            if (uploadUrl.contains(".png")) {
                firstFrameUrl = uploadUrl;
            }
            // The http check stops the local frame path, stored by onActivityResult before its
            // upload returns, from being sent to the page.
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(firstFrameUrl) && firstFrameUrl.startsWith("http")) {
                // Keeps only the part before the first '?', so any query string on the frame URL
                // is dropped.
                String[] info = firstFrameUrl.split("\\?");
                firstFrameUrl = info[0];
                url = String.format("javascript:getImage(\"%s\",\"%s\")", videoUrl, firstFrameUrl);
                mWebView.loadUrl(url);
            }
        } else {
            url = String.format("javascript:getImage(\"%s\",\"%s\")", uploadUrl, "");
            mWebView.loadUrl(url);
        }
    }

    @Override
    @NonNull
    public BasePresenter initPresenter() {
        return new EvaluePresenter();
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    long curentTime = 0;

    /**
     * Steps back through the WebView history first. With no history left, a press within 3 seconds
     * of the hint closes the activity; a later press shows the hint again and restarts the timer.
     * Example: hint at 10000 ms, a press at 12000 finishes, a press at 14000 shows the hint again.
     */
    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (System.currentTimeMillis() - curentTime > 3000) {
                curentTime = System.currentTimeMillis();
                ToastUtils.showToast("请再按一次返回键退出应用");
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * The camera is refused while a video is attached (status 1) or after a gallery pick (status
     * 2). The gallery is refused only while a video is attached. Both are refused once photos
     * reaches 9.
     */
    private void showSelectPhotoOrVideos() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("请选择拍照或录视频")
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (status == 1) {
                            ToastUtils.showToast("只能传一个小视频");
                        } else if (status == 0 || status == -1) {
                            if (photos < 9) {
                                CameraViewActivity.getInstance(getActivity());
                            } else {
                                ToastUtils.showToast("最多选9张图");
                            }
                        } else {
                            ToastUtils.showToast("最多选9张图");
                        }

                    }
                }).setPositiveButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (status == -1 || status == 2 || status == 0) {
                            if (photos < 9) {
                                // The selector's limit is the room left, 9 - photos, so with 6
                                // counted at most 3 more can be chosen.
                                ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader()).steepToolBarColor(getResources().getColor(R.color.blue))
                                        .titleBgColor(getResources().getColor(R.color.blue))
                                        .titleSubmitTextColor(getResources().getColor(R.color.white))
                                        .titleTextColor(getResources().getColor(R.color.white))
                                        .mutiSelect()
                                        .mutiSelectMaxSize(9 - photos)
                                        .build();
                                ImageSelector.open(getActivity(), imageConfig);
                            } else {
                                ToastUtils.showToast("最多选9张图");
                            }

                        } else {
                            ToastUtils.showToast("最多选9张图");
                        }
                    }
                }).create();
        alertDialog.show();

    }


    /**
     * Gives the image selector its thumbnails by loading each path into the given ImageView
     * through Glide.
     */
    public class GlideLoader implements ImageLoader {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Checks resultCode first for the two camera outcomes, and only then checks requestCode 1002
     * for the gallery. A camera result is therefore handled whatever request code it came with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CameraViewActivity.CAUPER_RESULT) {
            // photos grows even when no data came back; only the upload and the status change need
            // the captured path.
            photos++;
            if (data != null) {
                status = 0;
                mPresenter.addImgOrVideo(new File(data.getStringExtra("capture")), "image");
            }

        } else if (resultCode == CameraViewActivity.RECORD_RESULT) {
            if (data != null) {
                // A video is refused once a camera photo is attached.
                if (status == 0) {
                    ToastUtils.showToast("不能上传小视频，因为已经有图片上传了");
                } else {
                    // The video and its first frame go up as two separate uploads. firstFrameUrl
                    // keeps the local frame path until showAddImgOrVideoSuccess replaces it with
                    // the uploaded .png URL.
                    status = 1;
                    mPresenter.addImgOrVideo(new File(data.getStringExtra("recordUrl")), "video");

                    //上传视频首帧图片
                    firstFrameUrl = data.getStringExtra("firstFrameUrl");
                    mPresenter.addImgOrVideo(new File(firstFrameUrl), "image");
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    status = 2;
                    path = data.getStringArrayListExtra("select_result");
                    // Every selected path is counted and uploaded one by one, and each upload is
                    // reported to the page separately.
                    photos += path.size();
                    for (int i = 0; i < path.size(); i++) {
                        mPresenter.addImgOrVideo(new File(path.get(i)), "image");
                    }
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.i("shouldOverride", "onPageStarted = " + url);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            }, 1000);
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("JCameraView", "onPageStarted = " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The activity title follows the title of the loaded page.
            getActivity().setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar shows load progress. At 100 the attachment state is cleared, so
            // each newly loaded page starts with no photos or video, and the bar is hidden.
            if (newProgress < 100) {
                progress.setProgress(newProgress);
            } else {
                status = -1;
                photos = 0;
                firstFrameUrl = "";
                videoUrl = "";
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Methods called by page script. These calls come in on a WebView background thread, so
     * takePhotoOrVideo posts the dialog to the UI thread through mWebView.post.
     */
    public class MJavascriptInterface {
        //选择拍照、录视频或相册
        @JavascriptInterface
        public void takePhotoOrVideo() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    showSelectPhotoOrVideos();
                }
            });
        }

        //横屏
        @JavascriptInterface
        public void setRequestedOrientationLANDSCAPE() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //竖屏
        @JavascriptInterface
        public void setRequestedOrientationPORTRAIT() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //保存登录名
        @JavascriptInterface
        public void setLoginName(final String phoneNum) {
            Contants.getInstance().setLoginName(phoneNum);
        }

        //设置登录密码
        @JavascriptInterface
        public void setLoginPassword(String pwd) {
            Contants.getInstance().setLoginPwd(pwd);
        }

        //获取登录名
        @JavascriptInterface
        public String getLoginName() {
            // When a name is stored, each call also saves it under "account" in the "info"
            // preferences with its MD5 as "token". It then logs in through NimManager with the
            // same pair before returning the name.
            if (!TextUtils.isEmpty(Contants.getInstance().getLoginName())) {
                SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("info",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString("account",
                        Contants.getInstance().getLoginName());
                ed.putString("token", MD5Utils.MD5(Contants.getInstance().getLoginName()));
                ed.commit();
                NimManager nimManager = MyApp.newInstance().getNimManager();
                nimManager.login(Contants.getInstance().getLoginName(), MD5Utils.MD5(Contants.getInstance().getLoginName()));
            }
            return Contants.getInstance().getLoginName();
        }

        //获取登录密码
        @JavascriptInterface
        public String getLoginPassword() {

            return Contants.getInstance().getLoginPwd();
        }

        //保存Key Value值
        @JavascriptInterface
        public void setKeyAndValues(String key, String value) {
            Contants.getInstance().putKeyAndValues(key, value);
        }

        //获取保存的Key Value值
        @JavascriptInterface
        public String getValues(String vaule) {
            return Contants.getInstance().getValues(vaule);
        }

        @JavascriptInterface
        public void setCommintValues(String orgValues) {
        }

        //判断网络是否正常
        @JavascriptInterface
        public boolean getNetWorkStatus() {
            return NetworkConnectionUtils.isConnected(getActivity());
        }

        //视频全屏播放
        @JavascriptInterface
        public void showVideoFullScreen(String videoUrl) {
            VideoPlayActivity.getInstance(getActivity(), videoUrl);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each time the fragment is destroyed, the whole app cache directory is deleted.
        clearWebViewCache();
    }


    public void clearWebViewCache() {
        File appCacheDir = MyApp.getInstance().getCacheDir().getAbsoluteFile();
        deleteFile(appCacheDir);
    }

    /**
     * Deletes depth first: a file is removed directly, while a directory first has each child
     * deleted recursively and is then removed itself. A path that does not exist is only logged.
     */
    public void deleteFile(File file) {
        Log.i("TAG", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }
    }

}

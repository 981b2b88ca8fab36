/*
 * Lets the user compose a post from text plus either several pictures or one video, which the
 * screen compresses, uploads and hands to ClassActivity as comma-joined server addresses. Media
 * come from the launching intent (url, firstFrameUrl, type) or from gallery and editor results.
 * They pass through MyAnsyTask, which compresses them into the Downloads folder, and then through
 * uploadImgs, whose replies fill imgUrls. imgLists holds the local paths shown in the banner and
 * imgUrls the uploaded addresses in order, while the uploads counter and isCanDelete block delete
 * and send until every upload has answered. A result from ClassActivity is passed back to the
 * caller with SEND_OK.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.helper.RetrofitCallback;
import com.share.mvpsdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.stx.xhb.xbanner.XBanner;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.BitmapUtils;
import quamemex.shunzhi.com.net.quamemex.utils.SoundPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 发布记录
 */
public class NewAddRecoderActivity extends BaseCompatActivity {
    private EditText et_content;
    private String url;
    /**
     * 0 means pictures and 1 means a video, where url is the video and firstFrameUrl its preview
     * image; an incoming 2 is turned into 0 with the add view shown.
     */
    private int type;
    private String className = "";
    private XBanner xbanner;
    private List<String> imgLists = new ArrayList<>();
    private List<String> imgUrls = new ArrayList<>();
    private String editContent = "";
    private Activity mContext;
    private boolean isCanDelete = false;
    private int uploads = 0;  // uploads not answered yet
    /**
     * Set when next is pressed while uploads are pending; the last successful reply then opens
     * ClassActivity and clears this flag.
     */
    private boolean isSend = false;
    private FrameLayout frame_add, frame_img, frame_firstframe;
    private ImageView iv_delete, iv_firstframe;
    /**
     * Banner page that delete and edit act on.
     */
    private int pageIndex;
    private String firstFrameUrl;
    /**
     * Progress dialog, created on the first early send and reused after that.
     */
    ProgressDialog builder;

    /**
     * Request code 2 is used, so after a completed send the caller receives resultCode
     * AddRecoderActivity.SEND_OK with score, ids and labelScores.
     */
    public static void getInstance(Activity context, String url, String firstFrameUrl, int type) {
        Intent intent = new Intent(context, NewAddRecoderActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("firstFrameUrl", firstFrameUrl);
        context.startActivityForResult(intent, 2);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        firstFrameUrl = getIntent().getStringExtra("firstFrameUrl");
        frame_add = findViewById(R.id.frame_add);
        iv_delete = findViewById(R.id.iv_delete);
        et_content = findViewById(R.id.et_content);
        frame_img = findViewById(R.id.frame_img);
        xbanner = findViewById(R.id.xbanner);
        frame_firstframe = findViewById(R.id.frame_firstframe);
        iv_firstframe = findViewById(R.id.iv_firstframe);
        newAddRecoderManager = new NewAddRecoderManager();
        mContext = this;

        // With type 0 the url becomes the single banner picture; with type 1 the video's first
        // frame is shown in the video preview instead.
        if (type == 0) {
            if (!TextUtils.isEmpty(url)) {
                imgLists.add(url);
                frame_add.setVisibility(View.GONE);
                frame_img.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.VISIBLE);
                frame_firstframe.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            if (!TextUtils.isEmpty(firstFrameUrl)) {
                imgLists.add(firstFrameUrl);
                frame_add.setVisibility(View.GONE);
                frame_img.setVisibility(View.VISIBLE);
                frame_firstframe.setVisibility(View.VISIBLE);
                Picasso.get().load(firstFrameUrl).into(iv_firstframe);
            }
        } else if (type == 2) {
            type = 0;
            frame_add.setVisibility(View.VISIBLE);
            frame_img.setVisibility(View.GONE);
            frame_firstframe.setVisibility(View.GONE);
        }

        // A non-empty url is compressed in the background and then uploaded, which fills imgUrls.
        // For a video its first frame is compressed; the upload adds the video itself.
        if (!TextUtils.isEmpty(url)) {
            // The task gets one String[] as its only varargs element, and doInBackground reads it
            // as strings[0].
            new MyAnsyTask().execute(new String[][]{new String[]{type == 1 ? firstFrameUrl : url}});
        }

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is kept in a field because it is read only when next is pressed or a
                // delayed send completes.
                editContent = s.toString();
            }
        });

        // The banner is given the imgLists instance itself, and every later change to the list is
        // followed by another setData call to refresh it.
        xbanner.setData(imgLists, null);
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Glide.with(NewAddRecoderActivity.this).load(model).into(imageView);
            }
        });

        xbanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Taken from onPageScrolled, where position is the page at the left edge during a
                // scroll.
                pageIndex = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        HttpManager.getHttpManager().getTaskDetail(new HttpManager.HttpResultCallback<List<Scene>>() {
            @Override
            public void result(List<Scene> jsonObject) {
                HttpManager.getHttpManager().getRoomTaskDetail(new HttpManager.HttpResultCallback<List<Scene>>() {
                    @Override
                    public void result(List<Scene> jsonObject) {

                    }
                });

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_add_recoder2;
    }

    /**
     * Shared onClick handler for the layout's views, dispatched by view id.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_edit:
                editImgs();
                break;
            case R.id.layout_photo:
                // Acts only while no video is held. type is then 0, so the gallery offers images
                // only, with up to 9 minus the shown count selectable.
                if (type != 1) {
                    newAddRecoderManager.showSelectPhotoOrVideos(mContext, imgLists.size(), type == 0 ? true : false);
                }
                break;
            case R.id.frame_firstframe:
                // Plays the held video through PictureSelector's external player.
                PictureSelector.create(mContext)
                        .externalPictureVideo(url);
                break;
            case R.id.layout_add:
                // The add view offers images and videos alike.
                newAddRecoderManager.showSelectPhotoOrVideos(mContext, imgLists.size(), false);
                break;
            case R.id.iv_delete:
                // isCanDelete is false while a compress/upload runs and is set true when every
                // upload has answered. Until then deletion is blocked, so imgLists and imgUrls
                // stay index-aligned.
                if (isCanDelete) {
                    // With more than one item, the current page's item is dropped. For a video all
                    // addresses are cleared (first frame and video), otherwise only the address at
                    // the same index.
                    if (imgLists != null && imgLists.size() > 1) {
                        imgLists.remove(pageIndex);
                        xbanner.setData(imgLists, null);
                        if (type == 1) {
                            imgUrls.clear();
                        } else {
                            imgUrls.remove(pageIndex);
                        }
                    } else {
                        // On the last item the lists are emptied, the type is back to pictures
                        // and the screen returns to the add view. For a video, url and the
                        // preview are reset too.
                        imgLists.clear();
                        imgUrls.clear();
                        type = 0;
                        if (!TextUtils.isEmpty(firstFrameUrl)) {
                            firstFrameUrl = "";
                            url = "";
                            iv_firstframe.setImageResource(R.drawable.add);
                        }
                        frame_firstframe.setVisibility(View.GONE);
                        frame_add.setVisibility(View.VISIBLE);
                        frame_img.setVisibility(View.GONE);
                    }

                    // The add view is visible again only after the last-item branch, so only then
                    // is the delete button hidden.
                    if (frame_add.getVisibility() == View.VISIBLE) {
                        iv_delete.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToast("图片正在加载中...");
                }
                break;
            case R.id.btn_next:
                SoundPoolUtils.getInstance(this).playSound();
                // With media held, the send waits for uploads: if all have answered, ClassActivity
                // opens now, otherwise a dialog shows and isSend lets the last reply continue.
                // With no media the text goes alone with an empty address string.
                if (imgLists.size() > 0) {
                    if (isCanDelete) {
                        ClassActivity.getInstance(mContext, editContent, getUrls(), type);
                    } else {
                        if (builder==null){
                            builder = new ProgressDialog(mContext);
                        }
                        builder.setMessage("加载中...");
                        builder.show();
                        isSend = true;
                    }
                } else {
                    ClassActivity.getInstance(mContext, editContent, getUrls(), type);
                }
                break;
        }
    }

    private NewAddRecoderManager newAddRecoderManager;
    private void editImgs() {
        // Only pictures can be edited; the current page picks the file, and the edited result
        // comes back through onActivityResult.
        if (type == 0 && imgLists.size() > 0) {
            newAddRecoderManager.editImgs(mContext, imgLists.get(pageIndex));
        } else if (type == 1) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: result of the PictureSelector gallery opened by NewAddRecoderManager
        if (resultCode == RESULT_OK && requestCode == 188) {
            iv_delete.setVisibility(View.VISIBLE);
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // One slot per selected item, each holding the path to compress: the picture itself,
            // or for a video its generated first frame.
            String[] stringPath = new String[selectList.size()];
            if (selectList != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    LocalMedia localMedia = selectList.get(i);
                    String url = localMedia.getPath();
                    imgLists.add(url);
                    // A path containing .mp4 or .rmvb switches to video mode: url becomes the
                    // video, type becomes 1, and the first frame is saved as a PNG and shown in
                    // the preview.
                    if (localMedia.getPath().contains(".mp4") || localMedia.getPath().contains(".rmvb")) {
                        frame_add.setVisibility(View.GONE);
                        frame_firstframe.setVisibility(View.VISIBLE);
                        frame_img.setVisibility(View.GONE);
                        this.url = url;
                        type = 1;
                        firstFrameUrl = newAddRecoderManager.getFirstFrameImg(url);
                        stringPath[i] = firstFrameUrl;
                        Picasso.get().load(new File(firstFrameUrl)).into(iv_firstframe);

                    } else {
                        frame_add.setVisibility(View.GONE);
                        frame_firstframe.setVisibility(View.GONE);
                        frame_img.setVisibility(View.VISIBLE);
                        type = 0;
                        xbanner.setData(imgLists, null);

                        stringPath[i] = url;
                    }
                }
            }
            // Delete and direct send stay blocked until the upload started below answers.
            isCanDelete = false;
            new MyAnsyTask().execute(new String[][]{stringPath});
        } else if (resultCode == RESULT_OK) {
            imgLists.add(pageIndex, newAddRecoderManager.getSavePath());
            imgLists.remove(pageIndex + 1);
            xbanner.setData(imgLists, null);
            imgUrls.clear();
            isCanDelete = false;
            uploadImgs(imgLists);
        } else if (requestCode == 2 && data != null) {
            Intent intent = new Intent();
            intent.putExtra("score", data.getStringExtra("score"));
            intent.putExtra("ids", data.getStringExtra("ids"));
            intent.putExtra("labelScores", data.getStringExtra("labelScores"));
            setResult(AddRecoderActivity.SEND_OK, intent);
            finish();
        }
    }

    /**
     * Sends the given local paths in one request and appends the returned addresses to imgUrls. In
     * video mode the video url is first added to the list passed in, so the request carries the
     * first frame followed by the video. Each call raises uploads and each answer lowers it.
     */
    private void uploadImgs(List<String> imgLists) {
        if (type==1){
            imgLists.add(url);
        }
        uploads++;
        HttpManager.getHttpManager().addImgs(imgLists, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                try {
                    // Set before parsing, so a reply that fails to parse still unblocks delete and
                    // send, once no other upload is running.
                    isCanDelete = --uploads == 0;
                    if (isCanDelete && builder != null && builder.isShowing()) {
                        builder.dismiss();
                    }
                    // The reply body is JSON whose data array holds addresses, appended in order
                    // after those already in imgUrls.
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgUrls.add(jsonArray.optString(i));
                    }

                    // A send waiting behind the dialog continues only once no upload is left
                    // running.
                    if (isSend && isCanDelete) {
                        isSend = false;
                        ClassActivity.getInstance(mContext, editContent, getUrls(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("9999999", "onFailure=" + t.toString());
                // The user is told, and what has no address is taken off the screen again, so
                // delete and next go on with what did upload; with nothing left it is as if the
                // last item was deleted.
                isCanDelete = --uploads == 0;
                isSend = false;
                if (builder != null && builder.isShowing()) {
                    builder.dismiss();
                }
                ToastUtils.showToast("上传失败");
                List<String> shown = NewAddRecoderActivity.this.imgLists;
                // Drops every shown item beyond the number of known addresses, so 3 shown with 1
                // address leaves only the first.
                shown.subList(Math.min(imgUrls.size(), shown.size()), shown.size()).clear();
                xbanner.setData(shown, null);
                if (shown.isEmpty()) {
                    // Reuses the delete handler to reset the screen, which takes effect only when
                    // isCanDelete is true.
                    click(iv_delete);
                }
            }

            @Override
            public void onLoading(File file, long contentLength, long bytesWritten) {
                super.onLoading(file, contentLength, bytesWritten);
                // Percent of bytes written, so 512 of 2048 gives 25; float division means a zero
                // contentLength does not throw.
                int progress = (int) ((bytesWritten * 1.0f / contentLength) * 100);
                Log.d("99999", "onLoading=" + progress);
            }
        });
    }

    /**
     * On a background thread, compresses each path of the single String[] argument into the
     * Downloads folder under the same file name, then uploads the results on the main thread.
     */
    private class MyAnsyTask extends AsyncTask<String[], Integer, List<String>> {
        @Override
        protected List<String> doInBackground(String[]... strings) {
            List<String> resultPaths = new ArrayList<>();
            for (int i = 0; i < strings[0].length; i++) {
                File path = new File(strings[0][i]);
                String saveDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
                // Creates the Downloads folder if needed so the target files can be created.
                if (!new File(saveDir).exists()) {
                    new File(saveDir).mkdir();
                }
                String savePath = saveDir + File.separator + path.getName();
                // An existing file of that name is reused and overwritten, so two inputs with the
                // same name from different folders end up as one file.
                if (!new File(savePath).exists()) {
                    try {
                        new File(savePath).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                NativeUtil.compressBitmap(BitmapUtils.getCompressPhoto(path.getAbsolutePath()), savePath.trim(), 200);
                resultPaths.add(savePath);
            }
            return resultPaths;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            uploadImgs(strings);
        }
    }

    /**
     * Joins imgUrls with commas and no trailing comma, so [a,b,c] gives "a,b,c", and an empty list
     * gives an empty string.
     */
    private String getUrls() {
        String resultUrls = "";
        for (int i = 0; i < imgUrls.size(); i++) {
            if (i == imgUrls.size() - 1) {
                resultUrls += imgUrls.get(i);
            } else {
                resultUrls += imgUrls.get(i) + ",";
            }
        }
        return resultUrls;
    }
}

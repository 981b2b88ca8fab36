/*
 * Screen for publishing a behaviour record: the user attaches photos or one video, picks classes,
 * chooses labels on per-scene tabs and submits. initView seeds the parallel lists imgLists (what
 * is uploaded and shown) and editImgLists (local paths used for preview and editing), then calls
 * notifyImgAdapter, which refreshes the grid and starts an upload of imgLists. Two scene requests
 * fill the tab pager, and their replies may arrive in either order. Selected labels live in the
 * static labelMap and chosen classes in the static objectIds, both read by the submit path. A
 * submit sets isUpload to false, and the record is posted either at once when the uploads are done
 * or from the upload success callback.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.helper.RetrofitCallback;
import com.share.mvpsdk.utils.DateUtils;
import com.share.mvpsdk.utils.ImageUtils;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import quamemex.shunzhi.com.net.quamemex.CameraViewActivity;
import quamemex.shunzhi.com.net.quamemex.MainActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.VideoPlayActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.bean.Label;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;
import quamemex.shunzhi.com.net.quamemex.fragment.AddRecoderFragment;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.presenter.AddRecoderPresenter;
import quamemex.shunzhi.com.net.quamemex.utils.BitmapUtils;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 说明：发布记录
 */
public class AddRecoderActivity extends BaseCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tv_labelCounts;
    private TextView tv_scores;
    private TabLayout tabLayout;
    private ViewPager viewpager;
    public static final String ACTION_REFRESH_SCORES = "refresh_scores";

    /**
     * Values for type: RESOURCE_IMG and RESOURCE_VIDEO are the two working modes, and
     * RESOURCE_NULL is only accepted from the caller and is turned into RESOURCE_IMG in initView.
     */
    public static int RESOURCE_IMG = 0;
    public static int RESOURCE_VIDEO = 1;
    public static int RESOURCE_NULL = 2;//默认图片

    //发布成功 相当于resulest
    public static int SEND_OK = 3;

    /**
     * Static so other screens can write to it; its keys are used as scene ids by
     * addEWBehavioralRecord and getSceneName, and each value is a list of label ids whose scores
     * getScores sums. Reset to a new map in initView and to null in onDestroy.
     */
    public static Map<String, List<String>> labelMap = null;  //保存选中的标签
    /**
     * Comma-separated class ids taken from the class picker result; set to null in onDestroy.
     */
    public static String objectIds = "";
    private FrameLayout frame_tips;
    private TextView tv_submint;
    private TextView tv_classCount;
    private EditText et_content;
    private LinearLayout layout_select_class;
    private TextView tv_class;
    private TextView tv_circle;
    private RecyclerView recycleViewImg;

    private String url;   //图片或者视频
    private int type;  //0表示图片 1表示视频 2表示系统的默认add
    private String firstFrameUrl;  //视频第一帧  如果有视频 才设置
    /**
     * Folder under external storage where video thumbnails are written, inside a "pic_" subfolder.
     */
    private String url_pic = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera";

    /**
     * Target path for the image editor; static and cleared after use or on cancel, so a later
     * RESULT_OK for another request cannot apply a stale edit.
     */
    public static String savePath;
    /**
     * Grid position of the image sent to the editor, used to replace that entry in both lists when
     * the edited copy comes back.
     */
    int indexsavepath = -1;
    /**
     * Last chosen class names, sent back to the class picker so it can show the current choice.
     */
    private String className = "";
    /**
     * Scenes from both scene requests, appended in the order their replies arrive; its order
     * matches the pager pages, so it serves page titles and sceneId lookups.
     */
    private List<Scene> sceneList = new ArrayList<>();

    private boolean isUpload = true;  //是否 正在上传图片  ture表示没在上传图片  false就等会去发布

    /**
     * True only when objectIds is non-empty and splitting it on commas leaves at least one part; a
     * string of only commas such as "," splits to zero parts and gives false.
     */
    public static boolean isSelectMoreObjectids() {
        if (!TextUtils.isEmpty(objectIds) && objectIds.split(",").length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts parts split on commas, so "3,7" gives 2; note that Java's split returns one empty
     * part for "", so an empty selection counts as 1.
     */
    public static int getSelectObjectCount() {
        return objectIds.split(",").length;
    }



    /**
     * Starts this screen for a result with request code 2; type should be one of the RESOURCE_
     * values, and firstFrameUrl is only meaningful for a video.
     */
    public static void getInstance(Activity context, String url, String firstFrameUrl, int type) {
        Intent intent = new Intent(context, AddRecoderActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("firstFrameUrl", firstFrameUrl);
        context.startActivityForResult(intent, 2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_recoder;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // type defaults to RESOURCE_IMG when the extra is absent.
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        firstFrameUrl = getIntent().getStringExtra("firstFrameUrl");
        viewpager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
        toolbar = findViewById(R.id.toolbar);
        tv_scores = findViewById(R.id.tv_scores);
        tv_labelCounts = findViewById(R.id.tv_labelCounts);
        frame_tips = findViewById(R.id.frame_tips);
        tv_submint = findViewById(R.id.tv_submint);
        tv_classCount = findViewById(R.id.tv_classCount);
        et_content = findViewById(R.id.et_content);

        layout_select_class = findViewById(R.id.layout_select_class);
        tv_class = findViewById(R.id.tv_class);
        tv_circle = findViewById(R.id.tv_circle);


        recycleViewImg = findViewById(R.id.recycleViewImg);

        addRecoderPresenter = new AddRecoderPresenter();

        //显示图片或视频
        if (type == RESOURCE_IMG) {
            if (!TextUtils.isEmpty(url)) {
                editImgLists.add(url);
                imgLists.add(url);
                imgLists.add("");
            }
        } else if (type == RESOURCE_VIDEO) {
            if (!TextUtils.isEmpty(firstFrameUrl)) {
                editImgLists.add(url);
                imgLists.add(firstFrameUrl);
            }
        } else if (type == RESOURCE_NULL) {    //0表示图片 1表示视频,2表示默认add按钮
            type = RESOURCE_IMG;
            imgLists.add("");
            editImgLists.add("");
        }

        // The adapter must exist before notifyImgAdapter, which pushes imgLists into it.
        myImgAdapter = new MyImgAdapter();

        recycleViewImg.setAdapter(myImgAdapter);

        // Also starts the first upload of whatever was passed in.
        notifyImgAdapter();

        tv_submint.setOnClickListener(this);
        layout_select_class.setOnClickListener(this);

        //显示提示
        if (TextUtils.isEmpty(Contants.getInstance().getTips())) {
            Contants.getInstance().setTips("1");
            frame_tips.setVisibility(View.VISIBLE);

        } else {
            frame_tips.setVisibility(View.GONE);

        }

        frame_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frame_tips.setVisibility(View.GONE);
            }
        });

        // Fresh map for this session; the label fragments and the score callbacks below read and
        // fill it.
        labelMap = new HashMap<>();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到主页面
                MainActivity.getInstance(AddRecoderActivity.this);
                finish();
            }
        });
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Remembers the current page so onActivityResult can refresh that fragment after
                // classes change.
                fragmentIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //场景区域
        HttpManager.getHttpManager().getTaskDetail(new HttpManager.HttpResultCallback<List<Scene>>() {
            @Override
            public void result(List<Scene> scenes) {
                // The pages of the other task's scenes, if its reply came first, stay: one page per
                // scene in sceneList's order.
                List<AddRecoderFragment> addRecoderFragments = myPagerAdapter == null ? new ArrayList<AddRecoderFragment>()
                        : new ArrayList<>(myPagerAdapter.mFragments);
                for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                    sceneList.add(scene);
                    tabLayout.addTab(tabLayout.newTab().setText(scene.sceneName));
                    AddRecoderFragment addRecoderFragment = AddRecoderFragment.newInstance(scene.sceneID, Contants.getInstance().getTaskId());
                    addRecoderFragment.setRefreshLabels(new AddRecoderFragment.RefreshLabels() {
                        @Override
                        public void resresh() {
                            // The span starts at index 3, the length of "分数:", so only the number
                            // is red; for a total of 5.5 the text is "分数:5.5" and characters 3 to
                            // 7 are coloured.
                            SpannableString spannableString = new SpannableString("分数:" + getScores());
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3838")), 3, ("分数:" + getScores()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_scores.setText(spannableString);
                            tv_labelCounts.setText("已选择:" + getSelectLabelCount() + "个");
                        }
                    });

                    addRecoderFragments.add(addRecoderFragment);
                }
                // With a limit equal to the page count every page stays alive, so label choices in
                // unseen tabs are not rebuilt.
                viewpager.setOffscreenPageLimit(sceneList.size());
                if (myPagerAdapter == null)
                    myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), addRecoderFragments);
                myPagerAdapter.setNewFragments(addRecoderFragments);    //修改Fragment的数量

                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        // The scroll callback also updates fragmentIndex, with the position of the
                        // leftmost visible page.
                        fragmentIndex = i;
                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Set once: the later reply only changes the pages (setNewFragments).
                if (viewpager.getAdapter() == null)
                    viewpager.setAdapter(myPagerAdapter);
            }
        });

        //自由区域

        HttpManager.getHttpManager().getRoomTaskDetail(new HttpManager.HttpResultCallback<List<Scene>>() {
            @Override
            public void result(List<Scene> scenes) {
                // The pages of the other task's scenes, if its reply came first, stay: one page per
                // scene in sceneList's order.
                List<AddRecoderFragment> addRecoderFragments = myPagerAdapter == null ? new ArrayList<AddRecoderFragment>()
                        : new ArrayList<>(myPagerAdapter.mFragments);
                for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                    sceneList.add(scene);
                    tabLayout.addTab(tabLayout.newTab().setText(scene.sceneName));
                    AddRecoderFragment addRecoderFragment = AddRecoderFragment.newInstance(scene.sceneID, Contants.getInstance().getRoomTaskId());
                    addRecoderFragment.setRefreshLabels(new AddRecoderFragment.RefreshLabels() {
                        @Override
                        public void resresh() {
                            SpannableString spannableString = new SpannableString("分数:" + getScores());
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3838")), 3, ("分数:" + getScores()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_scores.setText(spannableString);
                            tv_labelCounts.setText("已选择:" + getSelectLabelCount() + "个");
                        }
                    });

                    addRecoderFragments.add(addRecoderFragment);
                }
                viewpager.setOffscreenPageLimit(sceneList.size());
                if (myPagerAdapter == null)
                    myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), addRecoderFragments);
                myPagerAdapter.setNewFragments(addRecoderFragments);    //修改Fragment的数量

                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        fragmentIndex = i;
                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Set once: the later reply only changes the pages (setNewFragments).
                if (viewpager.getAdapter() == null)
                    viewpager.setAdapter(myPagerAdapter);
            }
        });

        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is enabled only once the user touches the field, and returning false lets
                // the EditText still handle the touch itself.
                et_content.setFocusable(true);
                et_content.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * Adds the score of every label id in every list of labelMap via Label.getLabelScores, parsed
     * as a double; labels scoring 2 and 3.5 give "5.5", and an empty map gives "0.0".
     */
    private String getScores() {
        double score = 0;
        for (String key : labelMap.keySet()) {
            List<String> scores = labelMap.get(key);
            for (int i = 0; i < scores.size(); i++) {
                score = score + Double.parseDouble(Label.getLabelScores(scores.get(i)));
            }
        }
        return "" + score;
    }

    /**
     * The count comes from the list of the last key the loop visits; with an empty map the empty
     * starting list gives "0".
     */
    private String getSelectLabelCount() {
        List<String> scores = new ArrayList<>();
        for (String key : labelMap.keySet()) {
            scores = labelMap.get(key);
        }

        return "" + scores.size();
    }

    /**
     * Stays -1 until a tab is selected or a page scrolls, and while it is -1 getIndexFragment
     * returns null.
     */
    private int fragmentIndex = -1;

    /**
     * Pager over the scene fragments that hides pages instead of destroying them and can swap its
     * whole fragment list when the second scene reply arrives.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<AddRecoderFragment> mFragments;
        private FragmentManager fragmentManager;
        private List<String> tags = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm, List<AddRecoderFragment> fragments) {
            super(fm);
            mFragments = fragments;
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return sceneList.get(position).sceneName;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Records the tag FragmentPagerAdapter uses for this page, so setNewFragments can
            // later find and remove the fragment.
            tags.add(makeFragmentName(container.getId(), getItemId(position)));
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Pages hidden by destroyItem are shown again when they come back.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Hides the fragment without calling super, so it stays in the FragmentManager with
            // its state rather than being detached.
            Fragment fragment = mFragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is treated as changed, so notifyDataSetChanged rebuilds all pages from
            // the new list.
            return POSITION_NONE;
        }

        /**
         * Builds the same name format FragmentPagerAdapter gives its fragments; getItemId defaults
         * to the position, so page 2 in container 5 is "android:switcher:5:2".
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        /**
         * Removes every fragment added so far and runs the removal at once with
         * executePendingTransactions; otherwise instantiateItem would find the old fragment under
         * the same tag and never ask getItem for the new one.
         */
        public void setNewFragments(List<AddRecoderFragment> fragments) {
            if (tags != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (int i = 0; i < tags.size(); i++) {
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag(tags.get(i)));
                }
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();

                tags.clear();
            }
            mFragments = fragments;
            notifyDataSetChanged();
        }

        /**
         * Uses the activity's fragmentIndex, which indexes into the current fragment list.
         */
        public AddRecoderFragment getIndexFragment() {
            return fragmentIndex != -1 ? mFragments.get(fragmentIndex) : null;
        }
    }

    private MyPagerAdapter myPagerAdapter = null;
    private List<String> imgLists = new ArrayList<>();
    private List<String> editImgLists = new ArrayList<>();
    private MyImgAdapter myImgAdapter = null;

    /**
     * Grid of attached media: an empty string becomes the add button, and any other entry shows a
     * thumbnail with a delete icon.
     */
    private class MyImgAdapter extends BaseRecyclerViewAdapter<String> {
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Three columns, set when the adapter attaches, so the layout needs no manager of its
            // own.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(AddRecoderActivity.this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddRecoderActivity.this).inflate(R.layout.item_img, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends BaseRecyclerViewHolder<String> {
            private ImageView iv_photo;
            private ImageView iv_cancle;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_photo = itemView.findViewById(R.id.iv_photo);
                iv_cancle = itemView.findViewById(R.id.iv_cancle);
            }

            @Override
            public void onBindViewHolder(String object, int position) {
                // The position rides on the view tag so the click handler can read it back.
                iv_photo.setTag(position);
                iv_cancle.setTag(object);
                if (TextUtils.isEmpty(object)) {
                    iv_cancle.setVisibility(View.GONE);
                    iv_photo.setImageResource(R.drawable.add);
                } else {  //显示第一帧图片
                    iv_cancle.setVisibility(View.VISIBLE);
                    String imgFile = "";
                    // While a video first frame is known every filled cell shows it; otherwise the
                    // cell shows the local path at the same index of editImgLists, which relies on
                    // the two lists staying aligned.
                    if (TextUtils.isEmpty(firstFrameUrl)) {
                        imgFile = editImgLists.get(position);
                    } else {
                        imgFile = firstFrameUrl;
                    }
                    if (!TextUtils.isEmpty(imgFile)) {
                        // Remote URLs load by address and anything else loads as a local file,
                        // both scaled to 200 by 200.
                        if (imgFile.startsWith("http")) {
                            Picasso.get().load(imgFile).resize(200, 200).placeholder(R.drawable.add).into
                                    (iv_photo);
                        } else {
                            Picasso.get().load(new File(imgFile)).resize(200, 200).placeholder(R.drawable.add).into
                                    (iv_photo);
                        }
                    }


                }

                //显示图片请求权限
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int posi = (int) v.getTag();
                        String url = "";
                        // The bounds check makes a position with no editImgLists entry act like
                        // the add button.
                        if(editImgLists.size()>posi){
                            url = editImgLists.get(posi);
                        }

                        if (TextUtils.isEmpty(url)) {
                            showSelectPhotoOrVideos();    //选择图片或视频
                        } else {
                            // A path with .mp4 plays, .jpg or .png opens the image editor, and any
                            // other path does nothing.
                            if (url.contains(".mp4")) {
                                VideoPlayActivity.getInstancePath(AddRecoderActivity.this, url);
                            } else if (url.contains(".jpg") || url.contains(".png")) {
                                final String finalUrl = url;
                                PermissionUtils.requestPermission(AddRecoderActivity.this, 8, new PermissionUtils.PermissionGrant() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        // The edited copy goes to the Downloads folder under the
                                        // same file name; onActivityResult swaps it into both
                                        // lists at indexsavepath.
                                        savePath = Environment.getExternalStorageDirectory() +
                                                File.separator +
                                                Environment.DIRECTORY_DOWNLOADS +
                                                File.separator + new File(finalUrl).getName();

                                        Intent intent = new Intent(AddRecoderActivity.this, IMGEditActivity.class);
                                        intent.putExtra("IMAGE_URI", Uri.fromFile(new File(finalUrl)));
                                        intent.putExtra("IMAGE_SAVE_PATH", savePath);
                                        indexsavepath = position;
                                        startActivityForResult(intent, 22);
                                    }
                                });
                            }

                        }
                    }
                });

                //删除
                iv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addRecoderPresenter.canDelete(imgLists)) {    //全部下载完成 才能执行下面的代码
                            // The same index is removed from both lists to keep them aligned.
                            imgLists.remove(position);
                            editImgLists.remove(position);
                            //如果类型是为视频 就清空视频

                            if (type == RESOURCE_VIDEO) {
                                url = "";
                                firstFrameUrl = "";
                                type = RESOURCE_IMG;
                            }
                            // Also restarts the upload with the remaining list.
                            notifyImgAdapter();

                        } else {
                            ToastUtils.showToast("图片在加载中,不能删除");
                        }
                    }
                });

            }
        }
    }

    private ProgressDialog progressDialog = null;

    //设置多选标签
    private String getLabelIds() {
        // Joins label ids with commas; a single key holding ["12","15","20"] gives "12,15,20", and
        // a null or empty map gives "", which blocks submit.
        String labelIds = "";
        //添加标签信息
        if (labelMap != null) {
            for (String ket : labelMap.keySet()) {
                List<String> labels = labelMap.get(ket);
                for (int i = 0; i < labels.size(); i++) {
                    if (i < labels.size() - 1) {
                        labelIds = labelIds + labels.get(i) + ",";
                    } else {
                        labelIds = labelIds + labels.get(i);
                    }
                }
            }
        }
        return labelIds;
    }

    private AddRecoderPresenter addRecoderPresenter = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submint:
                //进行提交信息
                if (TextUtils.isEmpty(objectIds)) {
                    ToastUtils.showToast("请先选择班级");
                } else {
                    String lableIds = getLabelIds();
                    if (TextUtils.isEmpty(lableIds)) {
                        ToastUtils.showToast("请选择标签细则");
                    } else {  //添加班级数据  再添加标签信息
                        // Marks a pending submit, so an upload that finishes after this point
                        // posts the record from its success callback.
                        isUpload = false;
                        // The dialog is built once and reused on later submits; the post result
                        // and the upload failure both dismiss it.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage("载入数据中...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }

                        progressDialog.show();
                        // If the presenter reports the uploads as unfinished nothing is posted
                        // here, and the upload success callback posts instead.
                        if(addRecoderPresenter.imgIsUpload(imgLists)){
                            addEWBehavioralRecord();  //添加行为记录表  图片已经上传完毕
                        }

                    }
                }

                break;
            case R.id.layout_select_class:
                // The chosen classes come back in onActivityResult with request code 1 and result
                // code 2.
                ClassActivity.getInstance(AddRecoderActivity.this, className);
                break;
        }
    }

    //上传图片或者视频
    private void uploadImgOrVideos() {

        // In video mode the video path is appended, so one request uploads both the first frame
        // and the video.
        if (type == RESOURCE_VIDEO) {   //添加视频时 把视频添加上传的列表
            imgLists.add(this.url);
        }
        //获取上传图片地址
        HttpManager.getHttpManager().addImgs(imgLists, new RetrofitCallback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A submit waiting for this upload is given up, and the user is told.
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Clearing the pending flag stops a later upload success from posting this
                // abandoned submit.
                isUpload = true;
                ToastUtils.showToast("上传失败");
            }

            @Override
            public void onSuccess(Call<String> call, Response<String> response) {

                try {
                    // The reply's "data" array holds the uploaded addresses; in video mode the one
                    // with .mp4 becomes url and any other becomes firstFrameUrl.
                    JSONArray data = new JSONObject(response.body()).optJSONArray("data");
                    if (type == RESOURCE_VIDEO) {    //把视频和第一帧提取出来
                        for (int i = 0; i < data.length(); i++) {
                            String ur = data.optString(i);
                            if (ur.contains(".mp4")) {
                                AddRecoderActivity.this.url = ur;
                            } else
                                firstFrameUrl = ur;
                        }
                    }

                    // Video mode keeps only the remote frame address for display, while image mode
                    // lets the presenter merge the returned addresses into imgLists.
                    if (type == RESOURCE_VIDEO) {
                        imgLists.clear();
                        imgLists.add(firstFrameUrl);
                    } else {
                        addRecoderPresenter.addUploadImgs(data, imgLists);
                    }
                    myImgAdapter.addAll(imgLists);
                    // isUpload is false only after the user pressed submit, so the record is
                    // posted as soon as the files are up.
                    if (!isUpload) {  //当用户点击提交时 才执行添加行为信息表的代码  上传图片和点击提交有时间差
                        addEWBehavioralRecord();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading(File file, long contentLength, long bytesWritten) {
                super.onLoading(file, contentLength, bytesWritten);
                // Percent of bytes written, e.g. 512 of 2048 bytes gives 25.
                int progress = (int) (bytesWritten * 1.0f / contentLength * 100);
                Log.d("99999", "onLoading=" + progress);
            }
        });


    }

    //添加行为记录表
    private void addEWBehavioralRecord() {
        // Builds the record and posts it; the reply closes the screen with SEND_OK.
        JSONObject jsonObject = new JSONObject();
        try {
            String sceneId = "";
            // The scene id is the last key the loop visits in labelMap.
            for (String scId : labelMap.keySet()) {
                sceneId = scId;
            }

            String linkUrl = "";
            // With a video frame known, linkUrl is the uploaded video address; otherwise it is
            // imgLists joined by commas, so ["a","b"] gives "a,b".
            if(!TextUtils.isEmpty(firstFrameUrl)){
                linkUrl = url;
            }else{
                for (int i = 0; i < imgLists.size(); i++) {
                    if (i < imgLists.size() - 1) {
                        linkUrl = linkUrl + imgLists.get(i) + ",";
                    } else {
                        linkUrl = linkUrl + imgLists.get(i);
                    }
                }
            }


            jsonObject.put("sceneID", sceneId);
            jsonObject.put("sceneName", getSceneName(sceneId));
            jsonObject.put("describe", et_content.getText().toString());
            jsonObject.put("remarkPeople", Contants.getInstance().getCheckName());
            jsonObject.put("checkId", Contants.getInstance().getcheckAccount());
            // intime and recordTime both take the current time in "yyyy-MM-dd HH:mm:ss".
            jsonObject.put("intime", DateUtils.date2str(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("ewWeek", Contants.getInstance().getWeek());
            jsonObject.put("linkUrl", linkUrl);
            jsonObject.put("recordTime", DateUtils.date2str(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("schoolId", Contants.getInstance().getSchoolId());
            jsonObject.put("firstPhoto", firstFrameUrl);
            jsonObject.put("type", type + "");
            jsonObject.put("objectIds", objectIds);
            jsonObject.put("lableIds", getLabelIds());

            HttpManager.getHttpManager().nAddEWBehavioralRecord(jsonObject.toString(), new HttpManager.HttpResultCallback<String>() {
                @Override
                public void result(String jsonObject) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    try {
                        JSONObject data = new JSONObject(jsonObject);
                        ToastUtils.showToast("发布成功");

                        Intent intent = new Intent();
                        String score = data.optString("score");
                        // The score is parsed only when isOk is "1", because && stops first, and
                        // it is passed back only when it is above zero.
                        if (data.optString("isOk").equals("1") && Double.parseDouble(score) >
                                0)
                            intent.putExtra("score", data.optString("score"));
                        setResult(SEND_OK, intent);  //设置 请求  通知前一个Activity更新数据
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取场景名字
    private String getSceneName(String sceneId) {
        // Returns the name of the first scene whose id matches, or "" when none match.
        String sceneName = "";
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            if (scene.sceneID.equals(sceneId)) {
                sceneName = scene.sceneName;
                break;
            }
        }
        return sceneName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Class picker result: classids is comma-separated, so "3,7,9" shows "3个班级" and ""
        // shows "0个班级".
        if (requestCode == 1 && resultCode == 2 && data != null) {
            tv_class.setVisibility(View.VISIBLE);
            className = data.getStringExtra("classnames");
            tv_class.setText(className);
            tv_classCount.setText(TextUtils.split(data.getStringExtra("classids"), ",").length + "个班级");
            objectIds = data.getStringExtra("classids");   //设置班级索引id

            // Only the page that was last selected or scrolled to is refreshed, and nothing is
            // refreshed while fragmentIndex is -1.
            if (myPagerAdapter.getIndexFragment() != null)
                myPagerAdapter.getIndexFragment().refresh();  //刷新数据
            // The blue circle marks that classes have been chosen.
            tv_circle.setBackgroundResource(R.drawable.circle_blue);

        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {    //从图片选择返回
            if (data != null) {
                // Each picked path goes into editImgLists through the presenter, the grid updates
                // at once, and a background task then compresses copies into Downloads.
                List<String> path = data.getStringArrayListExtra("select_result");
                String[] stirng = new String[path.size()];
                for (int i = 0; i < path.size(); i++) {
                    stirng[i] = path.get(i);
                    addRecoderPresenter.addEditImgList(editImgLists, path.get(i));
                }
                addRecoderPresenter.addImgs(path, imgLists);
                myImgAdapter.addAll(imgLists);  //更新图片显示
                new MyAsytask().execute(stirng);
            }
        } else if (resultCode == CameraViewActivity.CAUPER_RESULT) {      //从立即拍摄返回
            if (data != null) {
                //处理旋转  在添加进列表
                String path = BitmapUtils.amendRotatePhoto(data.getStringExtra("capture"), this);
                // The photo goes in before the current last entry, which keeps the add button
                // last: ["a",""] becomes ["a",photo,""].
                imgLists.add(imgLists.size() - 1, path);
                addRecoderPresenter.addEditImgList(editImgLists, path);
            }
            notifyImgAdapter();  //更新图片列表
        } else if (resultCode == RESULT_OK) {

            // Results from the gallery and camera picker started with request code 188 in
            // showSelectPhotoOrVideos.
            if (requestCode == 188) {   //摄像头或者图片 返回
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<String> stringLocals = new ArrayList<>();
                if (selectList != null) {
                    for (int i = 0; i < selectList.size(); i++) {    //选择图片或者视频
                        LocalMedia localMedia = selectList.get(i);
                        String url = localMedia.getPath();
                        stringLocals.add(url);
                        addRecoderPresenter.addEditImgList(editImgLists, url);

                        // A .mp4 or .rmvb path switches to video mode, and a PNG thumbnail named
                        // by the current time is written under url_pic and added to imgLists for
                        // display.
                        if (localMedia.getPath().contains(".mp4") || localMedia.getPath().contains(".rmvb")) {
                            //是否选择了视频
                            AddRecoderActivity.this.url = url;
                            type = RESOURCE_VIDEO;   //0表示图片 1表示视频
                            File fistUrl = new File(url_pic);
                            if (!fistUrl.exists())
                                fistUrl.mkdir();
                            String frame = url_pic + File.separator + "pic_";
                            if (!new File(frame).exists()) {
                                new File(frame).mkdir();
                            }
                            String firstFrameUrl = frame + File.separator + System.currentTimeMillis() + ".png";
                            if (!new File(firstFrameUrl).exists()) {
                                try {
                                    new File(firstFrameUrl).createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            //保存为图片
                            Bitmap firstBit = ImageUtils.getVideoThumbnail(localMedia.getPath(), 200, 100, MediaStore
                                    .Images.Thumbnails.MINI_KIND);
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(firstFrameUrl);
                                firstBit.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                fileOutputStream.close();
                                imgLists.add(firstFrameUrl);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else
                            type = RESOURCE_IMG;   //0表示图片 1表示视频

                    }
                    // All picked paths, including a video path, are handed to the presenter;
                    // notifyImgAdapter then hides .mp4 entries and starts the upload.
                    addRecoderPresenter.addImgs(stringLocals, imgLists);
                    notifyImgAdapter();

                }
            } else {   //图片编辑新建图片返回
                // Covers the editor result (request 22): adding at the index and then removing
                // index + 1 replaces the entry, so ["a","b",""] with index 1 becomes
                // ["a",edited,""] in both lists.
                if (!TextUtils.isEmpty(savePath) && indexsavepath != -1) {
                    imgLists.add(indexsavepath, savePath);
                    imgLists.remove(indexsavepath + 1);
                    editImgLists.add(indexsavepath, savePath);
                    editImgLists.remove(indexsavepath + 1);

                    notifyImgAdapter();
                    // Cleared so a later unrelated RESULT_OK does not apply the edit again.
                    savePath = "";
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {   //相当于点击取消按钮
            // A cancelled edit must not be applied by a later result.
            savePath = "";
        }

    }

    /**
     * Each call lets the presenter adjust imgLists for the current type, removes .mp4 entries so a
     * video shows only its frame, redraws the grid and starts a new upload of the current
     * imgLists.
     */
    private void notifyImgAdapter() {

        addRecoderPresenter.refreshImgs(imgLists, type);  //刷新显示图片
        //去掉重复的视频地址  只显示视频第一帧
        for (Iterator<String> iterator = imgLists.iterator(); iterator.hasNext(); ) {
            if (iterator.next().contains(".mp4")) {
                iterator.remove();
            }
        }
        myImgAdapter.addAll(imgLists);

        //上传图片或者视频
        uploadImgOrVideos();
    }

    private void showSelectPhotoOrVideos() {
        PermissionUtils.requestPermission(AddRecoderActivity.this, 7, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The limit counts every entry, add button included; with ["a.jpg",""] up to 8
                // more can be picked, and once any .jpg or .png is present only images are
                // offered, which keeps videos and photos apart.
                if (imgLists.size() < 10) {
                    boolean isPic = false;
                    for (int i = 0; i < imgLists.size(); i++) {
                        if (imgLists.get(i).contains(".jpg") || imgLists.get(i).contains(".png")) {
                            isPic = true;
                            break;
                        }
                    }
                    // Opens the gallery with camera, multi-select and preview, and videos of 1 to
                    // 10 seconds; the result returns with request code 188.
                    PictureSelector.create(AddRecoderActivity.this)
                            .openGallery(!isPic ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                            .maxSelectNum(10 - imgLists.size())
                            .imageSpanCount(3)
                            .selectionMode(2)
                            .previewImage(true)
                            .previewVideo(true)
                            .isCamera(true)
                            .imageFormat(".png")
                            .sizeMultiplier(0.3f)
                            .enableCrop(false)
                            .compress(false)

                            .glideOverride(300, 300)
                            .isGif(true)
                            .minimumCompressSize(300)
                            .videoMaxSecond(10)
                            .videoMinSecond(1)
                            .videoQuality(1)
                            .recordVideoSecond(10)
                            .forResult(188);
                } else {
                    ToastUtils.showToast("最多选9张图");
                }
            }
        });
    }

    /**
     * 压缩图片
     */
    private class MyAsytask extends AsyncTask<String[], Integer, List<String>> {

        /**
         * For each path, writes a compressed copy under the same file name in Downloads and
         * returns the copies' paths; a path is added whether or not compression threw.
         */
        @Override
        protected List<String> doInBackground(String[]... lists) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < lists[0].length; i++) {
                //创建目录
                String saveDir = Environment.getExternalStorageDirectory() + File.separator + Environment
                        .DIRECTORY_DOWNLOADS;
                if (!new File(saveDir).exists()) {
                    new File(saveDir).mkdir();
                }
                //保存图片的地址
                String savePath = saveDir + File.separator + new File(lists[0][i]).getName();
                if (!new File(savePath).exists()) {
                    try {
                        new File(savePath).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    //压缩图片
                    NativeUtil.compressBitmap(BitmapUtils.getCompressPhoto(lists[0][i]), savePath.trim(), 300);

                } catch (Exception e) {
                    ToastUtils.showToast("图片已损坏，请重新拍摄");
                    e.printStackTrace();
                }

                list.add(savePath);
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            //更新图片
            for (int i = 0; i < strings.size(); i++) {
                String name = new File(strings.get(i)).getName();
                for (int j = 0; j < imgLists.size(); j++) {
                    String imgName = new File(imgLists.get(j)).getName();
                    if (name.equals(imgName)) {
                        imgLists.remove(j);
                    }
                }
            }
            imgLists.addAll(strings);
            uploadImgOrVideos();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the statics so a later instance starts with no labels or classes;
        // isSelectMoreObjectids treats the null objectIds as empty and returns false.
        labelMap = null;
        objectIds = null;
    }

}

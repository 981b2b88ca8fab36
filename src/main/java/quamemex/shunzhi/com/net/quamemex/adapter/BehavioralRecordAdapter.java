/*
 * Binds behavior records to rows of a vertical RecyclerView. A row shows either one record or, on
 * the row whose record id matches the ActivityModel loaded in the constructor, an ad instead.
 * onBindViewHolder picks the branch: initGuanggao fills the ad views, and initWater fills score,
 * date, labels, description, media and the delete button. Media goes through loadImgs, either into
 * one large image when there is a single link, or into a nested three-column grid adapter when the
 * links are comma-separated. The ad's record id is stored on the shared ActivityModel and saved
 * when the third row first binds, so later binds match rows by id rather than by position.
 */
package quamemex.shunzhi.com.net.quamemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.DateUtils;
import com.share.mvpsdk.utils.MyLayoutAnimationHelper;
import com.share.mvpsdk.view.MyJZVideoPlayerStandard;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cn.jzvd.JZVideoPlayer;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.VideoPlayActivity;
import quamemex.shunzhi.com.net.quamemex.activity.WebActivity;
import quamemex.shunzhi.com.net.quamemex.activity.WebImgActivity;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.model.ActivityModel;
import quamemex.shunzhi.com.net.quamemex.popu.DeleteRecoderPopu;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.utils.PicassoTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BehavioralRecordAdapter extends BaseRecyclerViewAdapter<BehavioralRecord> {
    private Context mContext;
    PopupWindow menuItem;
    private Activity activity;
    /**
     * Set through setIsStudent; nothing in this class reads it.
     */
    boolean isStudent = false;
    /**
     * When true, the row at position 0 plays a scale-up animation on bind. A successful delete
     * turns it off so the top row is not animated again after items shift.
     */
    boolean isNeedAni = false;
    /**
     * Fetched once in the constructor and shared by every holder. Its BehavioralRecordId is 0
     * until a row claims the ad, then holds that record's id.
     */
    private ActivityModel activityModel;


    public BehavioralRecordAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        activityModel = ActivityModel.getGuanggao();
    }

    /**
     * Replaces any layout manager on the attached list with a vertical LinearLayoutManager, so
     * callers need not set one.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Every row inflates the same item_behavior layout; the ad and record views both live in it
     * and are toggled by visibility.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_behavior, parent, false);
        return new MyViewHolder(view);
    }

    public void setNeedAni(boolean b) {
        this.isNeedAni = b;
    }

    public void setIsStudent(boolean b) {
        this.isStudent = b;
    }

    /**
     * One holder per row. It owns a nested grid adapter plus imgList and videoImgs, which that
     * grid's click handlers read.
     */
    private class MyViewHolder extends BaseRecyclerViewHolder<BehavioralRecord> {
        TextView tv_className, tv_checkScore, tv_date, tv_describe, tv_checker, tv_label, tv_title, tv_covertitle, tv_lianjie;
        RecyclerView recycleView;
        ImageView iv_imageOne, iv_play, img_guanggao, iv_play_guanggao, iv_smile, iv_delete;
        private MyJZVideoPlayerStandard myJzvideoplayer;
        LinearLayout layout_describe, layout_water, layout_report, layout_root;
        /**
         * Created once per holder and reused across binds; initWater feeds it through addAll.
         */
        private MyImgAdapter myImgAdapter = null;
        /**
         * Replaced with a new list on every initWater call. Grid clicks read it when clicked, so
         * they see the URLs of the holder's latest bind.
         */
        private List<String> imgList = null;
        /**
         * Maps a video's cover image URL to the video URL. It is filled only in the single-video
         * case and never cleared, so entries pile up across the binds of a recycled holder.
         */
        private Map<String, String> videoImgs = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_className = itemView.findViewById(R.id.tv_className);
            tv_checkScore = itemView.findViewById(R.id.tv_checkScore);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_describe = itemView.findViewById(R.id.tv_describe);
            recycleView = itemView.findViewById(R.id.recycleView);
            myImgAdapter = new MyImgAdapter();
            tv_checker = itemView.findViewById(R.id.tv_checker);
            tv_label = itemView.findViewById(R.id.tv_label);
            iv_imageOne = itemView.findViewById(R.id.iv_imageOne);
            iv_play = itemView.findViewById(R.id.iv_play);
            layout_water = itemView.findViewById(R.id.layout_water);
            layout_report = itemView.findViewById(R.id.layout_report);
            img_guanggao = itemView.findViewById(R.id.img_guanggao);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_play_guanggao = itemView.findViewById(R.id.iv_play_guanggao);
            myJzvideoplayer = itemView.findViewById(R.id.myJzvideoplayer);
            tv_covertitle = itemView.findViewById(R.id.tv_covertitle);
            tv_lianjie = itemView.findViewById(R.id.tv_lianjie);
            iv_smile = itemView.findViewById(R.id.iv_smile);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            layout_describe = itemView.findViewById(R.id.layout_describe);
            layout_root = itemView.findViewById(R.id.layout_root);
            // The grid adapter is attached here, which calls MyImgAdapter.onAttachedToRecyclerView
            // and installs its three-column grid.
            recycleView.setAdapter(myImgAdapter);
            videoImgs = new HashMap<String, String>();
        }

        @Override
        public void onBindViewHolder(BehavioralRecord object, int position) {
            if (position == 0 && isNeedAni) {
                layout_root.setAnimation(MyLayoutAnimationHelper.getAnimationSetScaleBig());

            }

            // 广告显示在已绑定广告的记录上(尚未绑定时显示在第三条)，其余显示普通记录
            if (activityModel != null && (activityModel.BehavioralRecordId == Integer.parseInt(object.id) || (position == 2 && activityModel.BehavioralRecordId == 0))) {
                // Unbound case: the row at position 2 claims the ad. For ids [10, 11, 12], the row
                // with id 12 sets BehavioralRecordId to 12 and saves it, and from then on the
                // record with id 12 shows the ad wherever it sits.
                if (activityModel != null && activityModel.BehavioralRecordId == 0) {
                    if (position == 2) {
                        layout_water.setVisibility(View.GONE);
                        // Writing the id before save() keeps the claim on the shared model, so the
                        // id branch below handles every later bind of this record.
                        activityModel.BehavioralRecordId = Integer.parseInt(object.id);
                        activityModel.save();
                        layout_report.setVisibility(View.VISIBLE);
                        initGuanggao();
                    }
                } else {
                    if (activityModel != null && activityModel.BehavioralRecordId == Integer.parseInt(object.id)) {
                        layout_water.setVisibility(View.GONE);
                        layout_report.setVisibility(View.VISIBLE);
                        initGuanggao();
                    }
                }
            } else {
                // Both layouts are toggled on every bind because holders are recycled; without
                // this a reused ad row would keep the ad showing.
                layout_water.setVisibility(View.VISIBLE);
                layout_report.setVisibility(View.GONE);
                initWater(object, position);
            }

        }

        /**
         * Any exception, such as a null type or coverFile, is caught and printed, which leaves the
         * remaining ad views as they were.
         */
        private void initGuanggao() {
            try {
                if (activityModel != null) {

                    // Type "1" shows the play button over the cover. Type "0" hides both player
                    // and button, so only the cover is shown. Any other type skips both branches
                    // but still sets the cover, cover title and link.
                    if (activityModel.type.equals("1")) {
                        tv_title.setText(activityModel.title);
                        iv_play_guanggao.setVisibility(View.VISIBLE);
                    } else if (activityModel.type.equals("0")) {
                        myJzvideoplayer.setVisibility(View.GONE);
                        iv_play_guanggao.setVisibility(View.GONE);
                        tv_title.setText(activityModel.title);
                    }
                    // coverFile may hold several comma-separated URLs; only the first is shown as
                    // the cover.
                    Picasso.get().load(activityModel.coverFile.split(",")[0]).into(img_guanggao);

                    // The player stays hidden until this tap, then shows itself, loads videoFile
                    // in list-window mode and starts playing.
                    iv_play_guanggao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myJzvideoplayer.setVisibility(View.VISIBLE);
                            myJzvideoplayer.setUp(activityModel.videoFile, JZVideoPlayer.SCREEN_WINDOW_LIST);
                            myJzvideoplayer.startVideo();
                        }
                    });

                    tv_covertitle.setText(activityModel.coverTitle);

                    // Opens jumpLink in WebActivity, passing 1 as the third argument.
                    tv_lianjie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebActivity.getInstance(mContext, activityModel.jumpLink, 1);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Requires non-null checkId, checkScore, catalogName and type fields; describe and linkUrl
         * may be null.
         */
        private void initWater(BehavioralRecord object, int position) {
            tv_checker.setText(object.checker);
            tv_className.setText(object.objectName);

            // The delete button shows only when the record's checkId equals the current check
            // account or the manager id held by Contants.
            if (object.checkId.equals(Contants.getInstance().getcheckAccount()) || object.checkId.equals(Contants.getInstance().getManagerId())) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.GONE);
            }

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DeleteRecoderPopu(mContext, object.id, iv_delete, 1).setDeleteCallBack(new DeleteRecoderPopu.DeleteCallBack() {
                        @Override
                        public void delete() {
                            // Runs after the popup reports a successful delete of object.id.
                            isNeedAni = false;
                            // The row's place now; an earlier delete may have moved it up.
                            int at = getAdapterPosition();
                            // remove updates the adapter's data, and notifyItemRemoved then
                            // animates just that row instead of redrawing the whole list.
                            remove(at);
                            notifyItemRemoved(at);
                        }
                    });
                }
            });

            // Throws on a null or non-numeric score. The sign picks the style: "3" gives the
            // yellow text "表扬+3" with the smile icon, and "-2" gives the red text "待改进-2" with the
            // sad icon, its minus sign coming from the string itself.
            double checkScore = Double.parseDouble(object.checkScore);
            if (checkScore > 0) {
                tv_checkScore.setTextColor(mContext.getResources().getColor(R.color.image_color_yellow));
                tv_checkScore.setText("表扬+" + object.checkScore);
                iv_smile.setImageResource(R.drawable.smile);
            } else if (checkScore < 0) {
                iv_smile.setImageResource(R.drawable.sad);
                tv_checkScore.setTextColor(mContext.getResources().getColor(R.color.red));
                tv_checkScore.setText("待改进" + object.checkScore);
            } else if (checkScore == 0) {
                if (object.type.equals("1")) {
                    iv_smile.setImageResource(R.drawable.star_red);
                    tv_checkScore.setText("表扬");

                } else if (object.type.equals("2")) {
                    iv_smile.setImageResource(R.drawable.triangle);
                    tv_checkScore.setText("待改进");
                }
            }
            tv_date.setText(DateUtils.parserDate(object.recordTime, "MM-dd HH:mm:ss"));
            String catalogName = object.catalogName;
            // Keeps only the first line of a multi-line catalog name, so "A\r\nB" becomes "A".
            if (catalogName.contains("\r\n")) {
                catalogName = catalogName.substring(0, catalogName.indexOf("\r\n"));
            }
            // With scene "S", catalog "C" and label "L" this yields "S>C:L". Records with
            // recordType 2 drop the catalog and give "S>L".
            String describe = object.sceneName + ">" + catalogName + ":" + object.lableName;
            if (object.recordType == 2) {
                describe = object.sceneName + ">" + object.lableName;
            }
            tv_label.setText(describe);
            // A describe of only spaces counts as empty, so the text view is hidden.
            if (object.describe != null && !TextUtils.isEmpty(object.describe.trim())) {
                tv_describe.setVisibility(View.VISIBLE);
                tv_describe.setText(object.describe.trim());
            } else {
                tv_describe.setVisibility(View.GONE);
            }
            imgList = new ArrayList<>();

            // The description block also holds the media, so it stays visible while either text or
            // links are present.
            if ((object.describe == null || TextUtils.isEmpty(object.describe.trim())) && (object.linkUrl == null || TextUtils.isEmpty(object.linkUrl.trim()))) {
                layout_describe.setVisibility(View.GONE);
            } else {
                layout_describe.setVisibility(View.VISIBLE);
            }

            // linkUrl is a comma-separated list, such as "a.jpg" for one item or "a.jpg,b.jpg" for
            // several.
            if (!TextUtils.isEmpty(object.linkUrl)) {
                String[] imgUrls = object.linkUrl.split(",");
                // A single entry is shown in the large image view; a video is recognized by ".mov"
                // or ".mp4" in the URL.
                if (imgUrls.length == 1) {
                    //单个视频或图片
                    iv_imageOne.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                    final String url = object.linkUrl;
                    if (url.contains(".mov") | url.contains(".mp4")) {
                        // For a video the cover is firstPhoto, recorded with its video URL so a
                        // grid click on that cover can also open the player.
                        if (!videoImgs.containsKey(object.firstPhoto)) {
                            videoImgs.put(object.firstPhoto, url);
                        }
                        imgList.add(object.firstPhoto);
                        iv_play.setVisibility(View.VISIBLE);
                        iv_imageOne.setTag(object.firstPhoto);
                        loadImgs(iv_imageOne.getTag().toString(), iv_imageOne, 0);
                    } else {
                        //单张图片
                        iv_play.setVisibility(View.GONE);
                        iv_imageOne.setTag(url);
                        loadImgs(iv_imageOne.getTag().toString(), iv_imageOne, 0);
                    }
                    // A tap opens the player for a video URL, or WebImgActivity with the one URL
                    // as both the picked image and the whole list, at index 0.
                    iv_imageOne.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (url.contains(".mov") | url.contains(".mp4")) {
                                VideoPlayActivity.getInstance(mContext, url);
                            } else {
                                WebImgActivity.getInstance(url, url, mContext, 0);
                            }
                        }
                    });
                } else {
                    //多张图片
                    iv_imageOne.setVisibility(View.GONE);
                    // Several entries go to the nested grid instead of the large image.
                    recycleView.setVisibility(View.VISIBLE);
                    iv_play.setVisibility(View.GONE);
                    // Empty pieces are skipped, so "a.jpg,,b.jpg" gives two grid cells;
                    // String.split already drops trailing empty pieces.
                    for (int i = 0; i < imgUrls.length; i++) {
                        if (!TextUtils.isEmpty(imgUrls[i])) {
                            String url = imgUrls[i];
                            imgList.add(url);
                        }
                    }
                    // imgList is passed as the grid data; the same list is what grid clicks join
                    // into the viewer's URL list.
                    myImgAdapter.addAll(imgList);
                }
            } else {
                // No links: the large image is cleared and all media views are hidden, so a
                // recycled holder shows nothing left over.
                iv_imageOne.setImageBitmap(null);
                iv_imageOne.setVisibility(View.GONE);
                recycleView.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
            }
        }

        /**
         * Inner adapter for the image grid; its holders read imgList and videoImgs from the
         * enclosing row holder.
         */
        private class MyImgAdapter extends BaseRecyclerViewAdapter<String> {
            @Override
            public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // Three images per grid row.
                int spanCount = 3;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(BehavioralRecordAdapter.this.mContext, spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
            }

            @Override
            public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(BehavioralRecordAdapter.this.mContext).inflate(R.layout.item_img, parent, false);
                return new MyImgViewHolder(view);
            }

            @Override
            public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }

            private class MyImgViewHolder extends BaseRecyclerViewHolder<String> {
                ImageView iv_photo;

                public MyImgViewHolder(View itemView) {
                    super(itemView);
                    iv_photo = itemView.findViewById(R.id.iv_photo);
                }

                @Override
                public void onBindViewHolder(final String object, final int position) {
                    // Failures while binding a grid cell are caught and printed so one bad URL
                    // does not end the bind.
                    try {
                        iv_photo.setTag(object);
                        loadImgs(iv_photo.getTag().toString(), iv_photo, 1);
                        iv_photo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Joins every entry of imgList, each followed by a comma, into the
                                // list passed to the image viewer.
                                StringBuilder imgUrls = new StringBuilder();
                                for (int i = 0; i < imgList.size(); i++) {
                                    if (i < imgList.size()) {
                                        imgUrls.append(imgList.get(i) + ",");
                                    } else {
                                        imgUrls.append(imgList.get(i));
                                    }
                                }
                                // A cell whose URL is a recorded video cover opens the player with
                                // the mapped video URL; any other cell opens the viewer at this
                                // cell's position.
                                if (videoImgs.containsKey(object)) {
                                    VideoPlayActivity.getInstance(BehavioralRecordAdapter.this.mContext, videoImgs.get(object));
                                } else {
                                    WebImgActivity.getInstance(object, imgUrls.toString(), BehavioralRecordAdapter.this.mContext, position);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }


    /**
     * Loads one URL into an ImageView with Picasso. isMoreImgs is 0 for the large single image and
     * 1 for a grid cell.
     */
    private void loadImgs(String object, ImageView iv_photo, int isMoreImgs) {
        int aver = 0;
        // aver becomes 3 for a single image and 4 for a grid cell; any other isMoreImgs leaves it
        // at 0. It is passed to PicassoTransformation together with isMoreImgs.
        if (isMoreImgs == 0) {
            //如果是单张的图片
            aver = 3;
        } else {
            //如果是多张的图片
            if (isMoreImgs == 1) {
                aver = 4;// 多图
            }
        }
        // CENTER is set before loading so the placeholder and the transformed bitmap are drawn
        // unscaled in the middle of the view.
        iv_photo.setScaleType(ImageView.ScaleType.CENTER);
        // An empty URL sends no request, and the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(object)) {
            // NO_STORE keeps the decoded bitmap out of Picasso's memory cache. ARGB_8888 decodes
            // at full color, and the placeholder shows until the load finishes.
            Picasso.get().load(object)
                    .memoryPolicy(MemoryPolicy.NO_STORE)//内存中不保存
                    .config(Bitmap.Config.ARGB_8888)//设置图片编码格式
                    .priority(Picasso.Priority.NORMAL)//优先级
                    .placeholder(R.mipmap.imageselector_photo)//占位图
                    .transform(new PicassoTransformation(iv_photo, aver, isMoreImgs))
                    .into(iv_photo);
        }
    }

}

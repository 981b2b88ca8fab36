/*
 * Shows a list of image paths or URLs as a three-column grid, where an empty entry is an add tile
 * and a filled entry shows a thumbnail. When attached, the adapter puts its own GridLayoutManager
 * on the RecyclerView, replacing whatever manager the host set. Tapping the add tile asks for
 * permission and opens a multi-select image picker sized to the free slots. Tapping a filled tile
 * plays an .mp4 path, or for .jpg/.png opens the image editor with a save path in the Downloads
 * folder. Both screens start for result on the Activity passed in, so their answers arrive there
 * and not here.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.VideoPlayActivity;
import quamemex.shunzhi.com.net.quamemex.utils.GlideLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.IMGEditActivity;

public class MyIngAdapter extends BaseRecyclerViewAdapter<String> {
    private Context context;
    private Activity activity;
    private List<String> imgUrlList = null;
    /**
     * When non-empty, every filled tile shows this image instead of its own path, for example a
     * video's first frame.
     */
    private String firstFrameUrl="";

    public MyIngAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        imgUrlList = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so passing the same list twice leaves its entries twice.
     */
    public void setImgUrls(List<String> imglist) {
        if (imgUrlList != null) {
            imgUrlList.addAll(imglist);
        }
    }

    public void setfirstFrameUrl(String firstFrameUrl){
        this.firstFrameUrl=firstFrameUrl;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Three columns; this replaces any layout manager set on the RecyclerView before
        // attaching.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        return new MyViewHolder(view);
    }

    private class MyViewHolder extends BaseRecyclerViewHolder<String> {
        private ImageView iv_photo, iv_cancle;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_cancle = itemView.findViewById(R.id.iv_cancle);
        }

        @Override
        public void onBindViewHolder(final String object, int position) {
            // The tags carry the position and path of this binding on the views themselves.
            iv_photo.setTag(position);
            iv_cancle.setTag(object);

            // An empty or null item is the add slot, so it gets no cancel button and shows the add
            // drawable.
            if (TextUtils.isEmpty(object)) {
                iv_cancle.setVisibility(View.GONE);
                iv_photo.setImageResource(R.drawable.add);
            } else {
                iv_cancle.setVisibility(View.VISIBLE);

                // A set firstFrameUrl wins over the item's own path for every filled tile.
                String imgFile=TextUtils.isEmpty(firstFrameUrl)?object:firstFrameUrl;
                if(!TextUtils.isEmpty(imgFile)) {
                    // Strings starting with http are loaded as URLs and anything else as a local
                    // file; both are resized to 200x200 with the add drawable as placeholder.
                    if (imgFile.startsWith("http")) {
                        Picasso.get().load(imgFile).resize(200, 200).placeholder(R.drawable.add).into(iv_photo);
                    } else {
                        Picasso.get().load(new File(imgFile)).resize(200, 200).placeholder(R.drawable.add).into(iv_photo);
                    }
                }
            }

            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url=object;
                    if (TextUtils.isEmpty(url)) {
                        showSelectPhotoOrVideos();
                    } else {
                        // The checks use contains and not endsWith, and .mp4 is tested first, so a
                        // path like a.mp4.jpg is played as a video.
                        if (url.contains(".mp4")) {
                            VideoPlayActivity.getInstancePath(context, url);
                        } else if (url.contains(".jpg") || url.contains(".png")) {
                            // Permission request code 8. On grant, the editor saves under the same
                            // file name in Downloads, so /x/p.jpg goes to
                            // <external>/Download/p.jpg, and the result reaches the activity as
                            // request code 22.
                            PermissionUtils.requestPermission(activity, 8, new PermissionUtils.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + new File(object).getName();
                                    Intent intent = new Intent(context, IMGEditActivity.class);
                                    intent.putExtra("IMAGE_URI", Uri.fromFile(new File(object)));
                                    intent.putExtra("IMAGE_SAVE_PATH", savePath);
                                    activity.startActivityForResult(intent, 22);
                                }
                            });
                        }
                    }
                }
            });

            iv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Last editor target, written in the permission-grant callback of a tile click.
     */
    private String savePath;

    private void showSelectPhotoOrVideos() {
        PermissionUtils.requestPermission(activity, 7, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The picker's limit is 10 minus the current item count, so 4 items allow 6 more
                // picks.
                if (getItemCount() < 10) {
                    ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                            .steepToolBarColor(context.getResources().getColor(R.color.text_color_blue))
                            .titleBgColor(context.getResources().getColor(R.color.index_bg))
                            .titleSubmitTextColor(context.getResources().getColor(R.color.white))
                            .titleTextColor(context.getResources().getColor(R.color.text_color1))
                            .showCamera()
                            .mutiSelect()
                            .mutiSelectMaxSize(10 - getItemCount())
                            .build();
                    // Starts the picker for result on the activity, which receives the chosen
                    // paths.
                    ImageSelector.open(activity, imageConfig);
                } else {
                    // At the limit only a toast is shown and no picker opens.
                    ToastUtils.showToast("最多选9张图");
                }
            }
        });
    }
}

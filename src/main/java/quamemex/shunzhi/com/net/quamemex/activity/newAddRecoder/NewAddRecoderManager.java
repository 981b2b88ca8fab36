/*
 * Runs the gallery picker, the image editor and video first-frame extraction for a given Activity
 * on the posting screen. The gallery and the editor both start for result on that Activity, with
 * request codes 188 and 22, so the Activity handles their answers. editImgs records the editor's
 * save path, and getSavePath returns it, so the Activity reads it after the editor result arrives.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.share.mvpsdk.utils.ImageUtils;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.kareluo.imaging.IMGEditActivity;

public class NewAddRecoderManager {
    /**
     * Target of the last editImgs call; stays null until a permission grant in editImgs sets it.
     */
    private String savePath;
    /**
     * Folder named JCamera at the root of external storage, used for video first frames.
     */
    private String url_pic = Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera";

    /**
     * count is how many items are already held; the picker allows 9 minus that, so 3 held allows
     * 6. isPic limits the gallery to images, otherwise images and videos are offered.
     */
    public void showSelectPhotoOrVideos(Activity activity, int count, boolean isPic) {
        PermissionUtils.requestPermission(activity, 7, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // With 9 or more held, only a toast is shown.
                if (count < 9) {
                    // Multi-select (mode 2) with a camera entry and previews, no crop and no
                    // compression here, since the Activity compresses through its own task; videos
                    // run 1 to 10 seconds, and the result uses request code 188.
                    PictureSelector.create(activity)
                            .openGallery(isPic ? PictureMimeType.ofImage() : PictureMimeType.ofAll())
                            .maxSelectNum(9 - count)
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
                            .videoQuality(0)
                            .recordVideoSecond(10)
                            .forResult(188);
                } else {
                    ToastUtils.showToast("最多选9张图");
                }
            }
        });
    }

    /**
     * Returns the last path set by editImgs, or null if editImgs never got permission.
     */
    public String getSavePath(){
        return savePath;
    }

    public void editImgs(Activity activity,String imgUrl) {
        PermissionUtils.requestPermission(activity, 8, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The edited copy goes to Downloads under the original file name, so
                // .../DCIM/a.png becomes <external>/Download/a.png.
                savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + new File(imgUrl).getName();
                Intent intent = new Intent(activity, IMGEditActivity.class);
                intent.putExtra("IMAGE_URI", Uri.fromFile(new File(imgUrl)));
                intent.putExtra("IMAGE_SAVE_PATH", savePath);
                activity.startActivityForResult(intent, 22);
            }
        });
    }

    /**
     * Gets a thumbnail of the video from ImageUtils.getVideoThumbnail (800, 600, MINI_KIND),
     * writes it as a quality-100 PNG to JCamera/pic_/<millis>.png, and returns that path.
     */
    public String getFirstFrameImg(String imgUrl) {
        File fistUrl = new File(url_pic);
        if (!fistUrl.exists()) {
            fistUrl.mkdir();
        }
        String frame = url_pic + File.separator + "pic_";
        if (!new File(frame).exists()) {
            new File(frame).mkdir();
        }
        // The millisecond timestamp gives each call its own file, unless two calls fall in the
        // same millisecond.
        String firstFrameUrl = frame + File.separator + System.currentTimeMillis() + ".png";
        Bitmap firstBit = ImageUtils.getVideoThumbnail(imgUrl, 800, 600, MediaStore.Images.Thumbnails.MINI_KIND);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(firstFrameUrl);
            firstBit.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If nothing was written, an empty file is created so the returned path still names a
        // file.
        if (!new File(firstFrameUrl).exists()) {
            try {
                new File(firstFrameUrl).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return firstFrameUrl;
    }
}

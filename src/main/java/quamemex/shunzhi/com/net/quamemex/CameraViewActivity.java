package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photo or short video. The camera is the device's: capture goes to the system camera with an
 * output file under JCamera (handed over by the app's FileProvider, xml/file_paths). The result
 * is CAUPER_RESULT with "capture" (a .jpg), or RECORD_RESULT with "recordUrl" (an .mp4) and
 * "firstFrameUrl" (its first frame, a .png).
 */
public class CameraViewActivity extends BaseCompatActivity {

    public static final int CAUPER_RESULT = 0x101;
    public static final int RECORD_RESULT = 0x102;

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_RECORD = 2;

    private File outFile;

    /**
     * Receivers tell a photo from a video by the result code only.
     */
    public static void getInstance(Activity activity) {
        Intent intent = new Intent(activity, CameraViewActivity.class);
        activity.startActivityForResult(intent, 0x56);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outFile != null) {
            outState.putString("outFile", outFile.getAbsolutePath());
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_capture:
                startCamera(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_CAPTURE);
                break;
            case R.id.tv_record:
                startCamera(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_RECORD);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void startCamera(String action, String suffix, int requestCode) {
        Intent intent = new Intent(action);
        outFile = newFile(suffix);
        // A file:// Uri may not leave the app from API 24 on; the camera gets a content Uri.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", outFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("没有可用的相机");
        }
    }

    private File newFile(String suffix) {
        File dir = new File(getExternalFilesDir(null), "JCamera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or nothing written: stay here to try again.
        if (resultCode != RESULT_OK || outFile == null || !outFile.exists() || outFile.length() == 0) {
            return;
        }
        Intent intent = new Intent();
        if (requestCode == REQUEST_CAPTURE) {
            intent.putExtra("capture", outFile.getAbsolutePath());
            setResult(CAUPER_RESULT, intent);
        } else if (requestCode == REQUEST_RECORD) {
            intent.putExtra("recordUrl", outFile.getAbsolutePath());
            intent.putExtra("firstFrameUrl", saveFirstFrame(outFile));
            setResult(RECORD_RESULT, intent);
        } else {
            return;
        }
        finish();
    }

    /**
     * Saves the video's first frame as a PNG and returns its path.
     */
    private String saveFirstFrame(File video) {
        File frameFile = newFile(".png");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap bitmap = retriever.getFrameAtTime(0);
            retriever.release();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(frameFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameFile.getAbsolutePath();
    }
}

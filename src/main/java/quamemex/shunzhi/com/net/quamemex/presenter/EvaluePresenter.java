/*
 * Uploads a picture or video file through the model and passes the resulting URL to the view, and
 * shows a toast if the upload fails. The subscription is registered with mRxManager.
 */
package quamemex.shunzhi.com.net.quamemex.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.contract.EvalueWeekContract;
import quamemex.shunzhi.com.net.quamemex.model.EvalueModel;

import java.io.File;

import org.json.JSONObject;

public class EvaluePresenter extends EvalueWeekContract.MGroupPersent {

    @Override
    public EvalueWeekContract.IEvalueMode getModel() {
        return EvalueModel.newInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void addImgOrVideo(File file, String type) {
        // retry(1) resubscribes once after an error, so there are up to two attempts before the
        // failure toast.
        mRxManager.register(mIModel.addImgOrVideo(file, type).retry(1).subscribe(response -> {
            JSONObject jsonObject = new JSONObject(response);
            String picUrl;
            // For PNG files, the local bitmap is decoded to add its size to the first returned
            // URL. For example, a 640x480 image gives url?width=640&height=480. Other files use
            // the first URL unchanged.
            if (file.getAbsolutePath().endsWith("png")) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                String url = jsonObject.optJSONArray("data").getString(0);
                picUrl = String.format("%s?width=%s&height=%s", url, bitmap.getWidth(), bitmap.getHeight());
            } else {
                picUrl = jsonObject.optJSONArray("data").getString(0);
            }
            mIView.showAddImgOrVideoSuccess(picUrl);
        }, throwable -> {
            ToastUtils.showToast("媒体上传失败");

        }));
    }
}

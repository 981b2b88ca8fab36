/*
 * Uploads one image or video file. The file becomes a single multipart part posted through
 * EvalueApi.addImgOrVideos, and the returned Observable emits the server's string reply on the
 * threads RxHelper sets.
 */
package quamemex.shunzhi.com.net.quamemex.model;

import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.share.mvpsdk.helper.RxHelper;

import quamemex.shunzhi.com.net.quamemex.api.EvalueApi;
import quamemex.shunzhi.com.net.quamemex.contract.EvalueWeekContract;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 上传单个图片或视频 (api/Common/UploadFile), 回调在主线程
 */
public class EvalueModel implements EvalueWeekContract.IEvalueMode {

    public static EvalueModel newInstance() {
        return new EvalueModel();
    }

    /**
     * @param type "image" 或 "video", 用作 part 的名字
     */
    @Override
    public Observable<String> addImgOrVideo(File file, String type) {
        // The whole file is the part's body. The type string becomes the form field name and the
        // file's own name is sent as the filename; for example, "image" with a.jpg gives field
        // image and filename a.jpg.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(type, file.getName(), body);
        return RetrofitCreateHelper.createApiUpload(EvalueApi.class, "http://evalue.example/").addImgOrVideos(part)
                .compose(RxHelper.<String>rxSchedulerHelper());
    }
}

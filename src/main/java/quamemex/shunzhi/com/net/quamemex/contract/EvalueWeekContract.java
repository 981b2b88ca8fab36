/*
 * Declares the view, model and presenter contracts for adding an image or video file: the model
 * returns an Observable of String from a File and type, and the view's success callback takes a
 * String url.
 */
package quamemex.shunzhi.com.net.quamemex.contract;

import com.share.mvpsdk.base.BasePresenter;
import com.share.mvpsdk.base.IBaseActivity;
import com.share.mvpsdk.base.IBaseModel;

import io.reactivex.Observable;

import java.io.File;

public interface EvalueWeekContract {


    interface IEvalueView extends IBaseActivity {
        void showAddImgOrVideoSuccess(String url);

    }

    interface IEvalueMode extends IBaseModel {

        Observable<String> addImgOrVideo(File file,String type);
    }

    abstract class MGroupPersent extends BasePresenter<IEvalueMode, IEvalueView> {
        public abstract void addImgOrVideo(File file, String type);

    }
}

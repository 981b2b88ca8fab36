/*
 * A full-screen popup that lists grades for the user to pick. The constructor inflates the layout
 * and a MyClassAdapter in mode 2. It routes the adapter's grade-name callback to the listener set
 * through setOnGetGradeName and then dismisses the popup. Each show call reloads the grade list
 * through HttpManager, plays a scale-up animation on the root frame and centres the popup over the
 * trigger's window.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.share.mvpsdk.utils.MyLayoutAnimationHelper;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.List;

public class ClassPopu extends PopupWindow {
    private Context mContext ;
    private RecyclerView recycleView;
    private MyClassAdapter myClassAdapter;
    private FrameLayout frame_root;
    private OnGetGradeName onGetGradeName;

    public void setOnGetGradeName(OnGetGradeName onGetGradeName) {
        this.onGetGradeName = onGetGradeName;
    }

    public ClassPopu(Context context, Activity activity) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popu_class, null);
        recycleView = view.findViewById(R.id.recycleView);
        frame_root = view.findViewById(R.id.frame_root);
        // The third argument selects the adapter's mode. This popup passes 2, CreateActivity
        // passes 1 and EditClassActivity passes 3.
        myClassAdapter = new MyClassAdapter(context, activity, 2);
        recycleView.setAdapter(myClassAdapter);

        myClassAdapter.setGetGradeNameCallBack(new MyClassAdapter.GetGradeNameCallBack() {
            @Override
            public void callBack(String name) {
                // The listener is used here without a null check, so setOnGetGradeName must be
                // called before the user can pick a grade.
                onGetGradeName.callBackName(name);
                dismiss();
            }
        });

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(null);
        setContentView(view);
        update();
    }

    public void show(View trigger){
        // Runs on every show, so each opening fetches the grades again and passes the fresh list
        // to the adapter's addAll.
        initGrade();
        frame_root.setAnimation(MyLayoutAnimationHelper.getAnimationSetScaleBig());
        showAtLocation(trigger, Gravity.CENTER,0,0);
    }

    private void initGrade() {
        HttpManager.getHttpManager().getGradeList(new HttpManager.HttpResultListCallback<MyClassBean>() {
            @Override
            public void result(List<MyClassBean> jsonObject) {
                myClassAdapter.addAll(jsonObject);

            }
        });
    }

    public interface OnGetGradeName {
        public void callBackName(String gradeName);
    }
}

/*
 * Full-screen popup that shows a score award. setContent fills the score and message text and
 * picks a colour and image by type; show attaches a scale-up animation to the root layout before
 * displaying it centred on the given view. Content set before show therefore appears as the popup
 * opens.
 */
package quamemex.shunzhi.com.net.quamemex.popu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.utils.MyLayoutAnimationHelper;

import quamemex.shunzhi.com.net.quamemex.R;

/**
 * 分数弹窗
 */
public class ScorePopu extends PopupWindow {

    private LinearLayout layout_root;
    private TextView tv_score;
    private TextView tv_detail;
    private ImageView iv_score;
    private Context context;

    public ScorePopu(Context mContext){
        context = mContext;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_score,null);
        layout_root = contentView.findViewById(R.id.layout_root);
        tv_score = contentView.findViewById(R.id.tv_score);
        iv_score = contentView.findViewById(R.id.iv_score);
        tv_detail = contentView.findViewById(R.id.tv_detail);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(null);
        setContentView(contentView);
        update();
    }

    public void show(View view){
        layout_root.setAnimation(MyLayoutAnimationHelper.getAnimationSetScaleBig());
        showAtLocation(view, Gravity.CENTER,0,0);
    }

    /**
     * Type 1 gives white text with the popup image, type 2 dark text with popup1; any other type
     * changes neither and keeps what was last set, while both texts always update. For score "5"
     * the detail line reads 恭喜您获得5分.
     */
    public void setContent(int type,String score){
        if(type==1){
            tv_score.setTextColor(context.getResources().getColor(R.color.white));
            iv_score.setImageResource(R.drawable.popup);
        }else if(type==2){
            tv_score.setTextColor(context.getResources().getColor(R.color.text_color_dark));
            iv_score.setImageResource(R.drawable.popup1);
        }
        tv_detail.setText("恭喜您获得"+score+"分");
        tv_score.setText(score);
    }
}

/*
 * Full-screen confirmation popup that appears as soon as it is constructed and, on confirm,
 * deletes a record through HttpManager. The type argument picks the call: 1 updates the record by
 * objectId, 2 deletes with the account held by Contants, 3 deletes with the account given through
 * setCheckAccount. The optional DeleteCallBack runs only after a successful server result. Setters
 * called after construction still apply, because the click handler reads the fields when tapped.
 */
package quamemex.shunzhi.com.net.quamemex.popu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

public class DeleteRecoderPopu extends PopupWindow {

    private TextView tv_delete;
    private TextView tv_cancle;
    private Context mContext;
    /**
     * Account used only by type 3; it stays empty unless setCheckAccount is called before delete
     * is tapped.
     */
    private String checkAccount = "";
    private DeleteCallBack deleteCallBack;

    public DeleteRecoderPopu(Context mContext, final String objectId, View view, final int type) {
        this.mContext = mContext;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_delete, null);

        tv_delete = contentView.findViewById(R.id.tv_delete);
        tv_cancle = contentView.findViewById(R.id.tv_cancle);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside taps do not dismiss it, leaving that to the cancel and delete buttons.
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(null);
        setContentView(contentView);
        update();

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than 1, 2 or 3 makes this tap do nothing, and the popup stays
                // open.
                if(type==1){
                    HttpManager.getHttpManager().updateRecoders(objectId, new HttpManager.HttpResultCallback<Boolean>() {
                        @Override
                        public void result(Boolean isOk) {
                            // Closes either way and notifies only when the server deleted the
                            // record; only this type shows a toast.
                            dismiss();
                            ToastUtils.showToast(isOk ? "删除成功" : "删除失败");
                            if(isOk && deleteCallBack!=null)
                                deleteCallBack.delete();
                        }
                    });
                }else if(type==2){
                    // The account is read from Contants at tap time, not at construction.
                    HttpManager.getHttpManager().deleteCheckclass(objectId,Contants.getInstance().getcheckAccount(), new HttpManager.HttpResultCallback<Boolean>() {
                        @Override
                        public void result(Boolean isOk) {
                            dismiss();
                            if(isOk && deleteCallBack!=null)
                                deleteCallBack.delete();
                        }
                    });
                }else if(type==3){
                    HttpManager.getHttpManager().deleteCheckclass(objectId,checkAccount, new HttpManager.HttpResultCallback<Boolean>() {
                        @Override
                        public void result(Boolean isOk) {
                            dismiss();
                            if(isOk && deleteCallBack!=null)
                                deleteCallBack.delete();
                        }
                    });
                }
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Shown centred on the passed view at the end of construction, so callers need no separate
        // show call.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void setCheckAccount(String checkAccount) {
        this.checkAccount = checkAccount;
    }

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    /**
     * Called with no arguments after the server confirms a deletion.
     */
    public interface DeleteCallBack{
        void delete();
    }
}

/*
 * Supplies RecyclerView rows whose layout depends on the type given at construction: type 1 shows
 * class names, type 2 shows user names and reports a tapped name through GetGradeNameCallBack, and
 * type 3 lists users with a remove option. Deleting through DeleteRecoderPopu removes the bean
 * from dataList and passes that same list back through addAll. Renaming starts from the edit icon,
 * which records currBean and currItem and asks CreateActivity to show its finish control. The new
 * name is sent with updateCheckclass when the field loses focus or when completeEdit is called.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.popu.DeleteRecoderPopu;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.util.List;

public class MyClassAdapter extends BaseRecyclerViewAdapter<MyClassBean> {
    private Context mContext;
    /**
     * Cast to CreateActivity when an edit starts, so it must be that activity.
     */
    Activity mActivity;
    /**
     * Row mode, 1, 2 or 3; any other value gets only the shared delete and edit handlers.
     */
    private int type;
    /**
     * Stays null until addAll runs; the delete callbacks remove from this same reference.
     */
    private List<MyClassBean> dataList = null;
    private GetGradeNameCallBack getGradeNameCallBack;
    /**
     * Together with currItem, set only by the edit icon and read by completeEdit.
     */
    MyClassBean currBean;
    View currItem;
    public MyClassAdapter(Context mContext,Activity activity,int type){
        this.mContext = mContext;
        this.mActivity = activity;
        this.type = type;
    }

    /**
     * Closes the editor on the row last opened for editing. Empty text shows the failure toast
     * without a request. Otherwise the row's classId and new name are sent, and the label is
     * updated only when the server answers true. An edit must have started first, since currItem
     * is set nowhere else.
     */
    public void completeEdit(){
        currItem.findViewById(R.id.edit_classname).setVisibility(View.GONE);
        currItem.findViewById(R.id.tv_class_name).setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(((EditText)currItem.findViewById(R.id.edit_classname)).getText().toString())){
            ToastUtils.showToast("修改失败");
        }else{
            HttpManager.getHttpManager().updateCheckclass(String.valueOf(currBean.classId), ((EditText)currItem.findViewById(R.id.edit_classname)).getText().toString(), new HttpManager.HttpResultCallback<Boolean>() {
                @Override
                public void result(Boolean jsonObject) {
                    if(jsonObject){
                        ((TextView)currItem.findViewById(R.id.tv_class_name)).setText(((EditText)currItem.findViewById(R.id.edit_classname)).getText().toString());
                    }else{
                        ToastUtils.showToast("修改失败");
                    }
                }
            });
        }


    }
    /**
     * Keeps the passed list so later deletions can change it, then hands it to the base adapter.
     */
    @Override
    public void addAll(List<MyClassBean> datalist)  {

        dataList = datalist;
        super.addAll(datalist);
    }

    /**
     * Lets the host receive the user name of a tapped row in type 2.
     */
    public interface GetGradeNameCallBack{
        void callBack(String gradeName);
    };
    public void setGetGradeNameCallBack(GetGradeNameCallBack getGradeNameCallBack){
        this.getGradeNameCallBack = getGradeNameCallBack;
    }

    /**
     * Installs a vertical LinearLayoutManager on attach, so the host does not set one.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_myclass, parent, false);
        return new MyClassAdapter.MyViewHolder(view);
    }

    /**
     * Holds one row's views and wires its click, delete and edit handlers for the bound bean.
     */
    private class MyViewHolder extends BaseRecyclerViewHolder<MyClassBean>{
        ImageView iv_delete,iv_edit;
        TextView tv_class_name,tv_class_name2,remove_person;
        FrameLayout layout_root;
        LinearLayout layout_edit;
        EditText edit_classname;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_edit = itemView.findViewById(R.id.iv_edit);
            tv_class_name = itemView.findViewById(R.id.tv_class_name);
            tv_class_name2 = itemView.findViewById(R.id.tv_class_name2);
            layout_root = itemView.findViewById(R.id.layout_root);
            layout_edit = itemView.findViewById(R.id.layout_edit);
            remove_person = itemView.findViewById(R.id.remove_person);
            edit_classname = itemView.findViewById(R.id.edit_classname);
        }

        @Override
        public void onBindViewHolder(MyClassBean object, int position) {
            // Resets visibilities first because holders are reused and an earlier binding may have
            // changed them.
            tv_class_name.setVisibility(View.VISIBLE);
            tv_class_name2.setVisibility(View.GONE);
            remove_person.setVisibility(View.GONE);
            if(type == 2){
                tv_class_name.setVisibility(View.GONE);
                tv_class_name2.setVisibility(View.VISIBLE);
                tv_class_name2.setText(object.userName);
                layout_edit.setVisibility(View.GONE);
                layout_root.setOnClickListener(v -> {
                    // The callback has to be set before a type 2 row is tapped.
                    getGradeNameCallBack.callBack(object.userName);
                });
            } else if(type == 1){
                layout_edit.setVisibility(View.GONE);
                tv_class_name.setText(object.className);
            }else if(type == 3){
                tv_class_name.setText(object.userName);
                layout_edit.setVisibility(View.GONE);
                // The remove option is hidden on the row whose checkId matches the current check
                // account; checkId must not be null here.
                if(!object.checkId.equals(Contants.getInstance().getcheckAccount())){
                    remove_person.setVisibility(View.VISIBLE);
                }

                remove_person.setOnClickListener(view -> {
                    // Mode 3 with the member's check account removes a person; the class-level
                    // delete below uses mode 2.
                    DeleteRecoderPopu popu = new DeleteRecoderPopu(mContext,object.classId+"",view,3);
                    popu.setCheckAccount(object.checkId);
                    popu.setDeleteCallBack(new DeleteRecoderPopu.DeleteCallBack() {
                        @Override
                        public void delete() {
                            dataList.remove(object);
                            // Passing the shortened list back through addAll refreshes the rows
                            // after the removal.
                            MyClassAdapter.this.addAll(dataList);
                        }
                    });
                });
            }
            // Deletes the class in mode 2; on success the bean leaves dataList and the list is
            // passed back through addAll.
            iv_delete.setOnClickListener(view -> {
                DeleteRecoderPopu popu = new DeleteRecoderPopu(mContext,object.classId+"",view,2);
                popu.setDeleteCallBack(new DeleteRecoderPopu.DeleteCallBack() {
                    @Override
                    public void delete() {
                        dataList.remove(object);
                        MyClassAdapter.this.addAll(dataList);
                    }
                });
            });
            iv_edit.setOnClickListener(view -> {
                // The field always opens blank, so leaving it untouched counts as an empty name
                // and fails.
                edit_classname.setText("");
                edit_classname.setVisibility(View.VISIBLE);
                tv_class_name.setVisibility(View.GONE);
                edit_classname.requestFocusFromTouch();
                edit_classname.requestFocus();
                currBean = object;
                // Recorded so completeEdit can finish this same row later.
                currItem = this.itemView;
                ((CreateActivity)mActivity).setFinishVisible();
                // A new listener is set on each edit click; losing focus runs the same empty check
                // and save as completeEdit.
                edit_classname.setOnFocusChangeListener((view1, hasFocus) -> {
                    if(!hasFocus){
                        edit_classname.setVisibility(View.GONE);
                        tv_class_name.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(edit_classname.getText().toString())){
                            ToastUtils.showToast("修改失败");
                        }else{
                            HttpManager.getHttpManager().updateCheckclass(String.valueOf(object.classId), edit_classname.getText().toString(), new HttpManager.HttpResultCallback<Boolean>() {
                                @Override
                                public void result(Boolean jsonObject) {
                                    if(jsonObject){
                                        tv_class_name.setText(edit_classname.getText().toString());
                                    }else{
                                        ToastUtils.showToast("修改失败");
                                    }
                                }
                            });
                        }

                    }
                });
            });
        }
    }
}

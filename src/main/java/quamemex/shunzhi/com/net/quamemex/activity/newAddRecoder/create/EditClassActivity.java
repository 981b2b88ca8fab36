/*
 * Shows one class's details and lets the user rename the class, share its invitation or dissolve
 * it. initView reads the carried extras and loads the class by id. The first bean in the response
 * fills the name and code labels, and the remaining beans go to a MyClassAdapter in mode 3. The
 * tv_yaoqin button has two modes, chosen by its own text: after the edit icon is tapped it reads
 * 完成 and submits the new name; otherwise it shares an invitation link. Dissolving goes through
 * DeleteRecoderPopu, whose callback opens ClassActivity with the carried extras.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.popu.DeleteRecoderPopu;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.util.List;

import shunzhi.com.net.umeng_share.ShareUtils;

public class EditClassActivity extends BaseCompatActivity {
    private TextView tv_className ;
    private TextView tv_className1;
    private TextView tv_yaoqingcode;
    private RecyclerView recycleView;
    private EditText et_className;
    private TextView tv_yaoqin;
    private MyClassAdapter myClassAdapter;
    private MyClassBean myClassBean;
    String resultUrls;
    String editContent;
    int rType;

    public  static void getInstance(Context context, int classId ,String editContent, String resultUrls, int rType){
        Intent intent = new Intent(context,EditClassActivity.class);
        intent.putExtra("classId",classId);
        intent.putExtra("editContent",editContent);
        intent.putExtra("resultUrls",resultUrls);
        // The extra key is rType here, and initView reads it back under that name, while
        // CreateActivity uses the key type.
        intent.putExtra("rType",rType);
        context.startActivity(intent);
    }
    
    @Override
    protected void initView(Bundle savedInstanceState) {
        resultUrls = getIntent().getStringExtra("resultUrls");
        editContent = getIntent().getStringExtra("editContent");
        rType = getIntent().getIntExtra("rType",0);
        tv_className1 = findViewById(R.id.tv_className1);
        tv_className = findViewById(R.id.tv_className);
        tv_yaoqingcode = findViewById(R.id.tv_yaoqingcode);
        recycleView = findViewById(R.id.recycleView);
        et_className = findViewById(R.id.et_className);
        tv_yaoqin = findViewById(R.id.tv_yaoqin);
        myClassAdapter = new MyClassAdapter(this,this,3);
        recycleView.setAdapter(myClassAdapter);
        getClasssDetail();
    }

    private void getClasssDetail() {
        // The id is sent as a string, so a launch without the extra requests class 0.
        HttpManager.getHttpManager().getCheckClass(""+getIntent().getIntExtra("classId",0), new HttpManager.HttpResultListCallback<MyClassBean>() {
            @Override
            public void result(List<MyClassBean> classes) {

                if(classes !=null && classes.size() >0){

                    // The first entry is taken as this class. A list of three fills the labels
                    // from index 0 and gives the adapter indices 1 and 2; a list of one gives the
                    // adapter an empty sublist.
                    myClassBean = classes.get(0);
                    tv_className.setText(myClassBean.className);
                    tv_className1.setText(myClassBean.className);
                    tv_yaoqingcode.setText(myClassBean.invitationCode);
                    myClassAdapter.addAll(classes.subList(1,classes.size()));
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_class;
    }
    
    public void click(View view){
        switch (view.getId()){
            case R.id.iv_back:  //返回
               finish();
                break;

            case R.id.tv_yaoqin: // 邀请班级   完成
                // Both modes need the class detail; until it has arrived the tap does nothing.
                if(myClassBean == null) break;
                // The button text is the mode flag, so this string must match the text set at the
                // edit icon, and the text set on success must differ from it.
                if(tv_yaoqin.getText().toString().equals("完成")){
                    updateCheckclass();
                }else{
                    // Each %s sits inside single quotes, so the invitation code, the teacher name
                    // and the class name reach the page quoted.
                    String url = String.format("http://share.example/Web/Skin/Six/yzz/invite.html?code='%s'&teName='%s'&className='%s'",
                            myClassBean.invitationCode,Contants.getInstance().getCheckName(),myClassBean.className);

                    ShareUtils.newInstance(this).shareWithUrl("邀请您加入班级",
                            Contants.getInstance().getCheckName()+"老师邀请您加入班级（"+myClassBean.className+"),班级邀请码:"+myClassBean.invitationCode+"共同见证孩子的成长!",url);
                }

                break;

            case R.id.iv_edit_class_name:   // 编辑班级名字
                // Only enters edit mode, so a second tap while editing does nothing. Edit mode
                // ends only when updateCheckclass succeeds.
                if(et_className.getVisibility() == View.GONE){
                    et_className.setVisibility(View.VISIBLE);
                    tv_className.setVisibility(View.GONE);
                    tv_yaoqin.setText("完成");
                }
                break;

            case R.id.tv_jiesan:   // 解散班级
                if(myClassBean == null) break;
                // Passes the class id as a string, with mode 2. The screen moves on only when the
                // popup invokes the delete callback.
                new DeleteRecoderPopu(mContext,""+myClassBean.classId,view,2)
                        .setDeleteCallBack(new DeleteRecoderPopu.DeleteCallBack() {
                            @Override
                            public void delete() {
                                // Opens ClassActivity instead of finishing, passing the carried
                                // extras and 2, as CreateActivity's back button does.
                                ClassActivity.getInstance(EditClassActivity.this,editContent,resultUrls,2,rType);

                            }
                        });
                break;
        }
    }

    private void updateCheckclass() {
        // The grade name is sent unchanged from the loaded bean, and the new name is sent exactly
        // as typed, including empty text.
        HttpManager.getHttpManager().updateCheckclass(""+myClassBean.classId, myClassBean.gredaName, et_className.getText().toString()
                , new HttpManager.HttpResultCallback<Boolean>() {
            @Override
            public void result(Boolean success) {
                // On success the bean and both labels take the new name and the screen leaves edit
                // mode. On failure it stays in edit mode, so the user can submit again.
                if(success){
                    myClassBean.className = et_className.getText().toString();
                    tv_className.setText(et_className.getText().toString());
                    tv_className1.setText(et_className.getText().toString());
                    tv_yaoqin.setText("邀请");
                    et_className.setVisibility(View.GONE);
                    tv_className.setVisibility(View.VISIBLE);
                    ToastUtils.showToast("编辑完成");
                }else{
                    ToastUtils.showToast("编辑失败");
                }
            }
        });
    }
}

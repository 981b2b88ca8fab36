/*
 * Lets the user create a class. It lists the user's existing classes, takes a class name and a
 * grade picked in ClassPopu, and submits both through HttpManager. The editContent, resultUrls and
 * type extras are only carried along: they go to EditStudentInfoActivity after a successful
 * create, or to ClassActivity on back. onResume reloads the class list and clears the name field
 * each time the screen comes to the front. A returned class id of 0 counts as failure.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditStudentInfoActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateActivity extends BaseCompatActivity {
    private TextView tv_finish;
    private RecyclerView recycleView;
    ClassPopu classPopu;
    private TextView tv_grade;
    private EditText edit_classname;
    private List<MyClassBean> classList;
    private MyClassAdapter myClassAdapter;

    private String editContent;
    private String resultUrls;
    int rType ;


    public static  void getInstance(Context context){
        Intent intent  = new Intent(context  , CreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * initView reads these extras back under the same keys. The one-argument overload sets none of
     * them, so editContent and resultUrls become null and rType becomes 0.
     */
    public static void getInstance(Context context, String editContent, String resultUrls, int type) {
        Intent intent = new Intent(context, CreateActivity.class);
        intent.putExtra("editContent", editContent);
        intent.putExtra("resultUrls", resultUrls);
        intent.putExtra("type", type);
        context.startActivity(intent);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        editContent = getIntent().getStringExtra("editContent");
        resultUrls = getIntent().getStringExtra("resultUrls");
        rType=getIntent().getIntExtra("type",0);
        edit_classname = findViewById(R.id.edit_classname);
        tv_grade = findViewById(R.id.tv_grade);
        recycleView = findViewById(R.id.recycleView);
        tv_finish = findViewById(R.id.tv_finish);
        // Creates the shared adapter in mode 1; ClassPopu passes 2 and EditClassActivity passes 3.
        myClassAdapter = new MyClassAdapter(this,this,1);
        recycleView.setAdapter(myClassAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyClass();
    }

    /**
     * Public so that code outside this activity can reveal the finish button.
     */
    public void setFinishVisible(){
        tv_finish.setVisibility(View.VISIBLE);
    }

    private void getMyClass() {
        // Cleared on every resume, so a name typed before the user left the screen is gone on
        // return.
        edit_classname.setText("");
        HttpManager.getHttpManager().getCheckclassList(new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing or empty data array leaves the adapter untouched, so it keeps
                    // showing its earlier rows.
                    if(jsonObj!= null && jsonObj.optJSONArray("data")!=null && jsonObj.optJSONArray("data").length()>0){

                        // A fresh list is built for each response, so the field holds only the
                        // latest classes.
                        classList = new ArrayList<MyClassBean>();
                        JSONArray data = jsonObj.optJSONArray("data");

                        for(int i = 0 ; i< data.length(); i++){
                            JSONObject classObj = data.optJSONObject(i);
                            MyClassBean myClassBean = new MyClassBean();
                            // The opt getters do not throw on missing keys: optInt falls back to
                            // 0, so a partial entry still becomes a bean.
                            myClassBean.userName =classObj.optString("userName");
                            myClassBean.checkId = classObj.optString("checkId");
                            myClassBean.classId = classObj.optInt("classId");
                            myClassBean.studentCount = classObj.optInt("studentCount");
                            myClassBean.userType = classObj.optInt("userType");
                            myClassBean.className = classObj.optString("className");
                            classList.add(myClassBean);
                        }

                        myClassAdapter.addAll(classList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_create;
    }

    /**
     * Dispatches taps by view id. Views whose id matches no case are ignored.
     */
    public void click(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                // Back does not finish this screen. It opens ClassActivity with the carried extras
                // and the value 2.
                ClassActivity.getInstance(this,editContent,resultUrls,2,rType);
                break;
            case R.id.tv_finish:

                // Both checks return before createClass, so nothing is sent unless the name field
                // and the grade label hold text. The grade label is filled only by the popup
                // callback.
                if(TextUtils.isEmpty(edit_classname.getText().toString())){
                    ToastUtils.showToast("请输入班级昵称");
                    return;
                }

                if(TextUtils.isEmpty(tv_grade.getText().toString())){
                    ToastUtils.showToast("请选择年级");
                    return;
                }

                createClass();

                break;
            case R.id.frame_pull:
                // The popup is built once and reused, so its listener is set only once. Later taps
                // just show it again, which fetches the grades again.
                if(classPopu == null){
                    classPopu = new ClassPopu(this,CreateActivity.this);
                    classPopu.setOnGetGradeName(new ClassPopu.OnGetGradeName() {
                        @Override
                        public void callBackName(String gradeName) {
                            tv_grade.setText(gradeName);
                        }
                    });
                }

                classPopu.show(view);
                break;
        }
    }


    private void createClass() {
        HttpManager.getHttpManager().addCheckclass(tv_grade.getText().toString(), edit_classname.getText().toString(), new HttpManager.HttpResultCallback<Integer>() {
            @Override
            public void result(Integer newClassId) {

                // A non-zero id goes to EditStudentInfoActivity together with the carried extras.
                // An id of 0 only shows a toast and leaves the user here to try again.
                if (newClassId!= 0){

                    EditStudentInfoActivity.getInstance(CreateActivity.this, 0, newClassId
                            ,editContent,resultUrls,rType);
                }else{
                    ToastUtils.showToast("创建班级失败");
                }
            }
        });
    }
}

/*
 * Shows a class's students from the server and lets the user add, rename and delete them, then
 * move on to scene editing. initView reads the launch extras and builds the views, and
 * setStudentList fetches the roster into studentList, which backs StudentAdapter. createStudent
 * checks the name against the list before posting it. A row's edit icon records that row in
 * currItem and currInfo and sets the toolbar title to "完成". The rename is then sent when the field
 * loses focus or the toolbar item is tapped. The toolbar title also acts as state: "完成" commits an
 * edit, and "下一步" opens EditSceneActivity.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.DialogUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStudentInfoActivity extends BaseCompatActivity {
    Toolbar toolbar;
    private EditText student_name;
    private TextView create_student;
    private RadioButton boy_radio, girl_radio;
    RecyclerView student_recycler;
    StudentAdapter studentAdapter;
    List<StudentInfo> studentList = new ArrayList<>();
    /**
     * classId, from and rType come from the launch extras and are passed on to EditSceneActivity;
     * only from == 0 gives the toolbar a "下一步" step.
     */
    int classId,from,rType;
    String editContent,resultUrls;
    /**
     * The row and pupil last put into edit mode by a row's edit icon; the toolbar's "完成" branch
     * reads them to commit that edit.
     */
    View currItem = null;
    StudentInfo currInfo = null;

    /**
     * Static launcher: the extra keys written here must match the ones initView reads, or the
     * defaults below are used instead.
     */
    public static void getInstance(Context mContext, int from, int classId, String editContent, String resultUrls, int rType) {
        Intent intent = new Intent(mContext, EditStudentInfoActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("classId", classId);
        intent.putExtra("editContent", editContent);
        intent.putExtra("resultUrls", resultUrls);
        intent.putExtra("rType", rType);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra yields -1 for classId and from and 0 for rType; with from at -1 the
        // toolbar title is left blank.
        classId = getIntent().getIntExtra("classId",-1);
        from = getIntent().getIntExtra("from",-1);
        rType = getIntent().getIntExtra("rType",0);
        editContent = getIntent().getStringExtra("editContent");
        resultUrls = getIntent().getStringExtra("resultUrls");
        toolbar = findViewById(R.id.toolbar);
        student_name = findViewById(R.id.student_name);
        create_student = findViewById(R.id.create_student);
        boy_radio = findViewById(R.id.boy_radio);
        girl_radio = findViewById(R.id.girl_radio);
        student_recycler = findViewById(R.id.recyclerView);
        studentAdapter = new StudentAdapter();
        student_recycler.setLayoutManager(new LinearLayoutManager(this));
        student_recycler.setAdapter(studentAdapter);
        // The adapter is bound to the list before any data arrives; the fetch callback in
        // setStudentList fills it later.
        studentAdapter.addAll(studentList);
        setStudentList();
        create_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createStudent();
            }
        });

        toolbar.inflateMenu(R.menu.complete);
        // The title text is what the click handler branches on, so the strings set here, at 128 to
        // 130 and in the row edit handler must match the ones compared at 97 and 132.
        if(from == 0){
            toolbar.getMenu().getItem(0).setTitle("下一步");
        }else{
            toolbar.getMenu().getItem(0).setTitle("");
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.finish) {
                    // "完成" is only set by a row's edit icon, so this branch means an edit is open.
                    if (menuItem.getTitle().equals("完成")){
                        if(currItem != null){
                            // The reply is written to the row and pupil renamed here, even if
                            // another row's edit has started by then.
                            final View row = currItem;
                            final StudentInfo info = currInfo;
                            currItem.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                            currItem.findViewById(R.id.et_name).setVisibility(View.GONE);
                            // A blank name is not sent; the row still switches back to its label,
                            // which keeps the old name.
                            if(!TextUtils.isEmpty(((EditText)currItem.findViewById(R.id.et_name)).getText().toString())){
                                //updateStudent
                                HttpManager.getHttpManager().updateClassStudent(((EditText)currItem.findViewById(R.id.et_name)).getText().toString(),
                                        currInfo.sex, currInfo.id, new HttpManager.HttpResultCallback<String>() {
                                            @Override
                                            public void result(String jsonObject) {
                                                try {
                                                    JSONObject json = new JSONObject(jsonObject);
                                                    // The server signals success with a true "data"
                                                    // field; anything else shows a toast, and an
                                                    // unparsable reply is only logged.
                                                    if(json != null && json.optBoolean("data")){
                                                        info.setStudentName(((EditText)row.findViewById(R.id.et_name)).getText().toString());
                                                        ((TextView)row.findViewById(R.id.tv_name)).setText(((EditText)row.findViewById(R.id.et_name)).getText().toString());
                                                    }else{
                                                        ToastUtils.showToast("更改失败，请重试");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                            }
                        }
                        // Resetting the title ends edit mode; an empty title matches neither
                        // branch, so taps then do nothing.
                        if(from == 0) {
                            menuItem.setTitle("下一步");
                        }else{
                            menuItem.setTitle("");
                        }
                    }else if(menuItem.getTitle().equals("下一步")){
                        // Moving on needs at least one student, counting those loaded and those
                        // added here.
                        if(studentList == null || studentList.size() == 0){
                            ToastUtils.showToast("请至少创建一个学生");
                        }else {
                            EditSceneActivity.getInstance(EditStudentInfoActivity.this, classId, from, editContent, resultUrls, rType);
                        }
                    }
                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Asks the server for the class roster and appends the parsed pupils to studentList. Nothing
     * changes if the reply has no "data" array.
     */
    private void setStudentList() {
        HttpManager.getHttpManager().checkstudentModel(classId, new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonObject);
                    if (jsonObj != null && jsonObj.optJSONArray("data") !=null) {
                        // Gson fills StudentInfo by field name, so the reply's keys must be id,
                        // studentName and sex.
                        List<StudentInfo> classStudents = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), new TypeToken<ArrayList<StudentInfo>>(){}.getType());
                        studentList.addAll(classStudents);
                        studentAdapter.addAll(studentList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void createStudent() {
        // Validates the typed name and the chosen sex, rejects a duplicate, then posts the new
        // pupil and adds it to the list only after the server returns an id.
        if(!TextUtils.isEmpty(student_name.getText().toString())){
            // If neither radio button is checked, sex stays "" and the pupil is checked and sent
            // with an empty sex.
            String sex = "";
            if(boy_radio.isChecked()){
                sex = "男";
            }
            if(girl_radio.isChecked()){
                sex = "女";
            }
            for(int i=0;i<studentList.size();i++){
                // A duplicate needs both name and sex to match. For example, with "Li" already
                // stored as 男, a new "Li" as 女 is still allowed.
                if(student_name.getText().toString().equals(studentList.get(i).getStudentName()) && sex.equals(studentList.get(i).getSex())){
                    showError();
                    return;
                }
            }
            // random file number from 1 to 5
            float round = new BigDecimal(Math.random()*4).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            // Math.random()*4 lies in [0, 4), and rounding half up gives 0 to 4. For example, 2.6
            // rounds to 3, so fileNumber is 4.
            int fileNumber = (int)round+1;
            String studentFiles = String.valueOf(fileNumber);
            // A fixed copy is needed because sex is reassigned above, so the anonymous callback
            // cannot capture it directly.
            String finalSex = sex;
            HttpManager.getHttpManager().addClassStudent(student_name.getText().toString(), sex, classId, studentFiles, new HttpManager.HttpResultCallback<String>() {
                @Override
                public void result(String jsonObject) {
                    try {
                        JSONObject json = new JSONObject(jsonObject);
                        // A nonzero "data" is taken as the new pupil's server id, which later
                        // rename and delete calls use.
                        if(json != null && json.optInt("data")!=0){
                            StudentInfo student = new StudentInfo();
                            // The name is read from the input again when the reply arrives, and
                            // the input is only cleared after the pupil is stored.
                            student.setStudentName(student_name.getText().toString());
                            student.setSex(finalSex);
                            student.setId(json.optInt("data"));
                            studentList.add(student);
                            studentAdapter.addAll(studentList);
                            student_name.setText("");
                        }else{
                            ToastUtils.showToast("创建失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            ToastUtils.showToast("姓名不能为空");
        }

    }

    private void showError() {
        ToastUtils.showToast("已存在同名学生，无法创建");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_student_info;
    }

    /**
     * Each row shows one StudentInfo. Its edit and delete icons change both the server and the
     * shared studentList, and the edit icon also updates the toolbar title.
     */
    class StudentAdapter extends BaseRecyclerViewAdapter<StudentInfo> {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EditStudentInfoActivity.this).inflate(R.layout.item_student, parent, false);
            return new MyViewHolder(view);
        }


        class MyViewHolder extends BaseRecyclerViewHolder<StudentInfo> {
            TextView tv_name;
            EditText et_name;
            ImageView iv_sex;
            ImageView img_edit, img_del;

            public MyViewHolder(View itemView) {
                super(itemView);
                et_name = itemView.findViewById(R.id.et_name);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_sex = itemView.findViewById(R.id.iv_sex);
                img_edit = itemView.findViewById(R.id.img_edit);
                img_del = itemView.findViewById(R.id.img_del);
            }

            @Override
            public void onBindViewHolder(StudentInfo object, int position) {
                // Visibility and the editor's text are reset on every bind because a recycled
                // holder may still be in edit mode, or hold another row's text.
                tv_name.setText(object.getStudentName());
                et_name.setText(object.getStudentName());
                tv_name.setVisibility(View.VISIBLE);
                et_name.setVisibility(View.GONE);
                // Only "男" and "女" set an icon; any other value leaves iv_sex showing whatever it
                // held before.
                if (object.getSex().equals("男")) {
                    iv_sex.setImageResource(R.drawable.nan);
                } else if (object.getSex().equals("女")) {
                    iv_sex.setImageResource(R.drawable.nv);
                }
                // Edit mode swaps the label for the editor and forces focus into it, so the focus
                // listener below can later detect losing focus and commit.
                img_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv_name.setVisibility(View.GONE);
                        et_name.setVisibility(View.VISIBLE);

                        et_name.setFocusable(true);
                        et_name.setFocusableInTouchMode(true);
                        et_name.requestFocus();
                        et_name.requestFocusFromTouch();
                        // Also records this row for the toolbar, so "完成" can commit the same edit.
                        currItem = itemView;
                        currInfo = object;
                        toolbar.getMenu().getItem(0).setTitle("完成");

                        // The listener is set again on each edit tap. Losing focus, for example by
                        // tapping elsewhere, switches the row back to its label and sends the
                        // rename if the text is not blank.
                        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if(!hasFocus){
                                    tv_name.setVisibility(View.VISIBLE);
                                    et_name.setVisibility(View.GONE);
                                    if(!TextUtils.isEmpty(et_name.getText().toString())){
                                        //updateStudent
                                        HttpManager.getHttpManager().updateClassStudent(et_name.getText().toString(), object.sex, object.id, new HttpManager.HttpResultCallback<String>() {
                                            @Override
                                            public void result(String jsonObject) {
                                                try {
                                                    JSONObject json = new JSONObject(jsonObject);
                                                    // The local name and the label change only after the
                                                    // server returns a true "data"; otherwise the label
                                                    // keeps the old name.
                                                    if(json != null && json.optBoolean("data")){
                                                        object.setStudentName(et_name.getText().toString());
                                                        tv_name.setText(et_name.getText().toString());
                                                    }else{
                                                        ToastUtils.showToast("更改失败，请重试");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The server delete runs only after the user confirms in the dialog.
                        DialogUtils.showCommonDialog(EditStudentInfoActivity.this, "是否删除该学生？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpManager.getHttpManager().deleteClassStudent(object.getId(), new HttpManager.HttpResultCallback<String>() {
                                    @Override
                                    public void result(String jsonObject) {
                                        try {
                                            JSONObject json = new JSONObject(jsonObject);
                                            if (json != null && json.optBoolean("data")) {
                                                // StudentInfo does not override equals, so this
                                                // removes the exact instance bound to the row, which
                                                // is the one stored in studentList.
                                                studentList.remove(object);
                                                studentAdapter.addAll(studentList);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Row model for one pupil, filled by Gson from the roster reply or by createStudent from the
     * server's returned id.
     */
    class StudentInfo {
        int id;
        String studentName;
        String sex;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}

/*
 * Shows one class's students as a four-column grid of avatars with their two scores, lets the user
 * switch classes from a drop-down list, and offers class actions from a menu popup. initView reads
 * the launch extras, seeds the grid with a single edit-student entry and shows a progress dialog.
 * initClassPop then starts the class-list request, and every onResume reloads both the class list
 * and the students of the current classId. The fields classId, currClassBean and userType are
 * shared state: the class-list response or a pick in the class popup sets them, and the menu
 * actions, invite sharing and student editor read them. Tapping a boy or girl entry opens the
 * record popup for that student, and tapping the edit entry opens the student editor for the shown
 * class.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.CreateActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.EditClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.JoinClassActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shunzhi.com.net.umeng_share.ShareUtils;

public class ShowClassStudentActivity extends BaseCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * Backing list for the student grid: the loaded students first, then one entry whose sex is
     * the placeholder value, which renders as the edit-student tile.
     */
    List<ClassStudent> results;
    String className;
    TextView tv_class_name;
    /**
     * Class whose students are shown; it starts from the launch extra (0 when absent) and changes
     * when a class is picked in the popup.
     */
    int classId;
    ImageView iv_back, show_menu;
    ClassStudentAdapter classStudentAdapter;
    private NewAddRecoderPopu newAddRecoderPopu;
    /**
     * Passed unchanged to the record popup, both to its constructor and to setContent.
     */
    int type;
    String editContent, resultUrls;
    MyAdapter myAdapter;
    /**
     * Read from the "recordType" extra and passed on only to EditClassActivity.
     */
    int rType;
    TextView tv_edit_class, tv_join_class, create_class, add_help, tv_invite, edit_scene;
    /**
     * Both popups are built once in initView and reused; dismissing either one restores full
     * window alpha.
     */
    PopupWindow classPop, menuPop;
    RecyclerView classRecycler;
    ProgressDialog progressDialog;
    MyClassBean currClassBean = null;
    /**
     * 0 shows the menu button and any other value hides it, both at start and after a class is
     * picked.
     */
    int userType = 0;
    List<MyClassBean> classList = new ArrayList<>();

    /**
     * Starts this screen with request code 2, so the caller receives the result in
     * onActivityResult; rType travels under the key "recordType", while each other extra uses its
     * parameter's name.
     */
    public static void getInStance(Activity context, int type, String className, int classId, String editContent, String resultUrls,
                                   int rType, int userType) {


        Intent intent = new Intent(context, ShowClassStudentActivity.class);

        intent.putExtra("className", className);
        intent.putExtra("classId", classId);
        intent.putExtra("editContent", editContent);
        intent.putExtra("resultUrls", resultUrls);
        intent.putExtra("recordType", rType);
        intent.putExtra("userType", userType);
        intent.putExtra("type", type);


        context.startActivityForResult(intent,2);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        userType = getIntent().getIntExtra("userType", 0);
        className = getIntent().getStringExtra("className");
        classId = getIntent().getIntExtra("classId", 0);
        rType = getIntent().getIntExtra("recordType", 0);
        type = getIntent().getIntExtra("type", 0);
        editContent = getIntent().getStringExtra("editContent");
        resultUrls = getIntent().getStringExtra("resultUrls");
        recyclerView = findViewById(R.id.recyclerView);
        show_menu = findViewById(R.id.show_menu);
        if (userType == 0) {
            show_menu.setVisibility(View.VISIBLE);
        } else {
            show_menu.setVisibility(View.GONE);
        }
        iv_back = findViewById(R.id.iv_back);
        tv_class_name = findViewById(R.id.tv_class_name);
        tv_class_name.setText(className);
        iv_back.setOnClickListener(this);
        tv_class_name.setOnClickListener(this);
        show_menu.setOnClickListener(this);
        classStudentAdapter = new ClassStudentAdapter();
        // Four students per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(classStudentAdapter);

        results = new ArrayList<>();

        // Placeholder entry (neither boy nor girl) that opens the student editor
        ClassStudent classStudent = new ClassStudent();
        classStudent.setSex("添加");

        results.add(classStudent);
        classStudentAdapter.addAll(results);
        // Both the class-list and the student callbacks dismiss this dialog, so the first response
        // to arrive closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.show();

        // initClassPop ends by sending the class-list request, after myAdapter exists, so the
        // response always has an adapter to fill.
        initMenu();
        initClassPop();

    }

    /**
     * Creates the record popup on first use and keeps it, so the type given to its constructor and
     * its empty callback are fixed from then on. Each later tap swaps in the tapped student, shows
     * the popup over the decor view and passes the edit content, result URLs, type and the
     * student's id as a string.
     */
    private void initPopup(ClassStudent classStudent) {

        if (newAddRecoderPopu == null) {
            newAddRecoderPopu = new NewAddRecoderPopu(this, type);
            newAddRecoderPopu.setAddRecordCallBack(new NewAddRecoderPopu.AddRecordCallBack() {
                @Override
                public void result() {

                }
            });
        }
        newAddRecoderPopu.setClassStudent(classStudent);
        newAddRecoderPopu.showScene(getWindow().getDecorView(), 2);
        newAddRecoderPopu.setContent(editContent, resultUrls, type, String.valueOf(classStudent.id), ShowClassStudentActivity.this);
    }

    private void initClassPop() {
        classPop = new PopupWindow();

        classPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        classPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated with a null parent, so the root layout params of pop_class_list are not
        // applied; the WRAP_CONTENT sizes set on the popup decide its size.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_class_list, null);
        myAdapter = new MyAdapter();
        classRecycler = view.findViewById(R.id.class_recyclerView);
        classRecycler.setLayoutManager(new LinearLayoutManager(this));

        classRecycler.setAdapter(myAdapter);

        // Binds the classes known so far, which is an empty list on the first build; initClassList
        // fills in the rest.
        myAdapter.addAll(classList);
        classPop.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable, so that a touch outside
        // the popup dismisses it.
        classPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_white));
        classPop.setContentView(view);
        classPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        initClassList();
    }

    /**
     * Builds the class-action menu with six items: create, join, edit class, helper, invite and
     * edit scene; each one routes its tap to this activity's onClick.
     */
    private void initMenu() {
        menuPop = new PopupWindow();
        menuPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(R.layout.item_menu_list, null);
        create_class = view.findViewById(R.id.create_class);
        tv_join_class = view.findViewById(R.id.tv_join_class);
        tv_edit_class = view.findViewById(R.id.tv_edit_class);
        add_help = view.findViewById(R.id.add_help);
        tv_invite = view.findViewById(R.id.tv_invite);
        edit_scene = view.findViewById(R.id.edit_scene);

        tv_edit_class.setOnClickListener(this);
        tv_join_class.setOnClickListener(this);
        create_class.setOnClickListener(this);
        add_help.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        edit_scene.setOnClickListener(this);
        menuPop.setOutsideTouchable(true);
        menuPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_white));
        menuPop.setContentView(view);
        menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

    }

    /**
     * Fetches the user's classes. It runs once from initClassPop and again on every onResume.
     */
    private void initClassList() {
        HttpManager.getHttpManager().getCheckclassList(new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                // The body is parsed as JSON; on a parse failure the error is only logged, and
                // classList, currClassBean and the title stay as they were.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(jsonObject);
                    // Only a non-empty data array replaces classList; the shown class (else the
                    // first) then becomes currClassBean, which the invite action reads, and the
                    // shown class's name the title. An empty or missing array leaves both unchanged.
                    if (jsonObj != null && jsonObj.optJSONArray("data") != null && jsonObj.optJSONArray("data").length() > 0) {
                        classList = new Gson().fromJson(jsonObj.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<MyClassBean>>() {
                                }.getType());
                        currClassBean = classList.get(0);
                        // The loop keeps scanning after a match, so if several entries share
                        // classId the last one wins. Example: classId 7 with entries 3, 7, 9
                        // selects the entry for 7; classId 0 with no match keeps the first entry
                        // and leaves the title unchanged.
                        for (MyClassBean bean : classList) {
                            if (bean.getClassId() == classId) {
                                currClassBean = bean;
                                tv_class_name.setText(bean.getClassName());
                            }
                        }
                        myAdapter.addAll(classList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the students of the given class and rebuilds results with the edit entry last.
     * results is cleared before the body is parsed, so a response without a data array leaves it
     * empty.
     */
    private void setStudentDate(int currClassId) {
        HttpManager.getHttpManager().checkstudentModel(currClassId, new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                progressDialog.dismiss();
                try {
                    results.clear();
                    JSONObject jsonObj = new JSONObject(jsonObject);
                    if (jsonObj != null && jsonObj.optJSONArray("data") != null) {
                        List<ClassStudent> classStudents = new Gson().fromJson(jsonObj.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<ClassStudent>>() {
                                }.getType());
                        ClassStudent classStudent = new ClassStudent();
                        classStudent.setSex("添加");

                        // Adding at index 0 of the cleared list and then appending the placeholder
                        // gives the students in server order followed by the edit tile. Example: 3
                        // students give 4 grid cells, with the edit tile at position 3.
                        results.addAll(0, classStudents);
                        results.add(classStudent);


                        classStudentAdapter.addAll(results);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Popups still open when another screen came to the front are closed on return; the record
        // popup is instead refreshed and shown again.
        if (classPop != null && classPop.isShowing()) {
            classPop.dismiss();
        }
        if (menuPop != null && menuPop.isShowing()) {
            menuPop.dismiss();
        }
        if (newAddRecoderPopu != null && newAddRecoderPopu.isShowing()) {
            newAddRecoderPopu.refresh();
            newAddRecoderPopu.showScene(getWindow().getDecorView(), 2);
        }
        // The first student load happens here, not in initView, because onResume always follows
        // initView; classId is the launching intent's class or the one last picked from the popup.
        setStudentDate(classId);
        initClassList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_student;
    }


    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            finish();
        } else if (view == tv_class_name) {
            // Centres the class popup under the title, taking the popup to be 200dp wide: x offset
            // = -(popupWidth - titleWidth) / 2. Example: at density 2 the popup is 400px, so a
            // 240px title gives an offset of -80px.
            classPop.showAsDropDown(tv_class_name, -((dp2px(this, 200) - tv_class_name.getWidth()) / 2), 0);
            // Dims the window while the popup is open; the popup's dismiss listener sets alpha
            // back to 1.
            backgroundAlpha(0.5f);
        } else if (view == show_menu) {
            // Shifts the menu 180 raw pixels to the left of its anchor; the value is not scaled by
            // density.
            menuPop.showAsDropDown(show_menu, -180, 0);
            backgroundAlpha(0.5f);
        } else if (view == create_class) {
            CreateActivity.getInstance(this);
        } else if (view == tv_join_class) {
            JoinClassActivity.getInstance(this);
        } else if (view == tv_edit_class) {
            // Uses the classId field, which is the class currently shown, possibly one picked from
            // the popup.
            EditClassActivity.getInstance(this, classId, editContent, resultUrls, rType);

        } else if (view == tv_invite && currClassBean != null) {
            // Invites only once currClassBean is set, by the class list or a popup pick.
            String url = String.format("http://campus.example/Web/Skin/Six/yzz/invite.html?code=%s&teName=%s&className=%s",
                    currClassBean.getInvitationCode(), Contants.getInstance().getCheckName(), currClassBean.getClassName());


            // The share title and text combine Contants.getCheckName() with the current class's
            // name and invitation code, the same values put into the invite URL.
            ShareUtils.newInstance(this).shareWithUrl("邀请您加入班级", Contants.getInstance().getCheckName() + "老师邀请您加入班级（" + currClassBean.getClassName() + "),班级邀请码:" + currClassBean.getInvitationCode() + "共同见证孩子的成长!", url);

        } else if (view == add_help) {
            // The helper item only shows a toast.
            ToastUtils.showToast("添加助手");
        } else if (view == edit_scene) {
            EditSceneActivity.getInstance(this, classId);
        }
    }

    /**
     * Rows of the class drop-down popup, each showing a class name; tapping a row switches the
     * screen to that class.
     */
    class MyAdapter extends BaseRecyclerViewAdapter<MyClassBean> {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ShowClassStudentActivity.this).inflate(R.layout.item_tv_class, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<MyClassBean> {
            TextView tv_className;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_className = itemView.findViewById(R.id.tv_className);
            }

            @Override
            public void onBindViewHolder(final MyClassBean object, int position) {
                tv_className.setText(object.getClassName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a class makes it the shown class (invites, the menu's screens,
                        // the student editor) and reloads its students; userType from that class
                        // decides whether the menu shows.
                        currClassBean = object;
                        classId = object.getClassId();
                        classPop.dismiss();
                        setStudentDate(object.getClassId());
                        userType = object.getUserType();
                        if (userType == 0) {
                            show_menu.setVisibility(View.VISIBLE);
                        } else {
                            show_menu.setVisibility(View.GONE);
                        }
                        tv_class_name.setText(object.getClassName());

                    }
                });
            }
        }
    }

    /**
     * Class entry that Gson builds from the class-list data array; with no annotations Gson
     * matches fields by name, so these names must match the JSON keys.
     */
    class MyClassBean {
        String className;
        int classId;
        int id;
        String userName;
        int userType;
        String checkId, invitationCode;
        int studentCount;

        public String getInvitationCode() {
            return invitationCode;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getCheckId() {
            return checkId;
        }

        public void setCheckId(String checkId) {
            this.checkId = checkId;
        }

        public int getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(int studentCount) {
            this.studentCount = studentCount;
        }
    }


    /**
     * Student grid adapter; an entry's sex decides whether it is drawn as a student avatar or as
     * the edit tile.
     */
    class ClassStudentAdapter extends BaseRecyclerViewAdapter<ClassStudent> {


        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ShowClassStudentActivity.this).inflate(R.layout.item_student_info, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<ClassStudent> {
            ImageView photo_image;
            TextView tv_name, tv_right_num, tv_left_num;

            public MyViewHolder(View itemView) {
                super(itemView);
                photo_image = itemView.findViewById(R.id.photo_image);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_left_num = itemView.findViewById(R.id.tv_left_num);
                tv_right_num = itemView.findViewById(R.id.tv_right_num);
            }

            /**
             * Both score views are made visible again on every bind because holders are recycled,
             * and a holder that last showed the edit tile had them hidden.
             */
            @Override
            public void onBindViewHolder(final ClassStudent object, int position) {
                tv_left_num.setVisibility(View.VISIBLE);
                tv_right_num.setVisibility(View.VISIBLE);

                // The float scores are cast to int, which drops the fraction: 3.7 shows as 3 and
                // -2.5 as -2.
                tv_left_num.setText("" + (int) object.getJustScore());
                tv_right_num.setText("" + (int) object.getNegativeScore());
                tv_name.setText(object.getStudentName());
                // k picks the avatar drawable boy1 to boy5 or girl1 to girl5. An empty
                // studentFiles, or a number outside 1 to 5, falls back to 1: "4" gives boy4 and
                // "9" gives boy1.
                int k = 1;
                if (!TextUtils.isEmpty(object.getStudentFiles())) {
                    k = Integer.parseInt(object.getStudentFiles());
                    if (k > 5 || k < 1) {
                        k = 1;
                    }
                }
                // getSex() is dereferenced for every entry, so each entry needs a non-null sex;
                // the placeholder entries set one explicitly.
                if (object.getSex().equals("男")) {
                    photo_image.setImageResource(getResources().getIdentifier("boy" + k, "drawable", getPackageName()));
                } else if (object.getSex().equals("女")) {
                    photo_image.setImageResource(getResources().getIdentifier("girl" + k, "drawable", getPackageName()));
                } else {
                    // Any other sex value, the placeholder included, becomes the edit-student tile
                    // with both scores hidden.
                    tv_left_num.setVisibility(View.GONE);
                    tv_right_num.setVisibility(View.GONE);
                    tv_name.setText("编辑学生");
                    photo_image.setImageResource(R.drawable.bianji);

                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (object.getSex().equals("男") || object.getSex().equals("女")) {
                            initPopup(object);

                        } else {
                            // Opens the student editor for the class currently shown.
                            startActivity(new Intent().putExtra("classId", classId).setClass(ShowClassStudentActivity.this, EditStudentInfoActivity.class));
                        }
                    }
                });
            }
        }
    }


    /**
     * Student entry that Gson builds by field name from the student data array; a locally created
     * instance has only sex set, which marks it as the edit tile.
     */
    class ClassStudent {
        String studentName, sex, studentFiles;
        int classId, id;
        float justScore, negativeScore;
        String className;

        public String getStudentFiles() {
            return studentFiles;
        }

        public void setStudentFiles(String studentFiles) {
            this.studentFiles = studentFiles;
        }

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

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public float getJustScore() {
            return justScore;
        }

        public void setJustScore(float justScore) {
            this.justScore = justScore;
        }

        public float getNegativeScore() {
            return negativeScore;
        }

        public void setNegativeScore(float negativeScore) {
            this.negativeScore = negativeScore;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 1.75 is 17.5, plus 0.5
     * is 18.0, which truncates to 18.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window: 0.5 dims the screen while a popup is open, and 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}

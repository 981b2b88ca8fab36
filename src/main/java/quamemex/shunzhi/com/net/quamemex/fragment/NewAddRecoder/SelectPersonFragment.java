/*
 * Loads the user's classes from the server and lists each one with its member count. Tapping a
 * class opens the member picker for it, passing on the record text, file URLs and type values from
 * the fragment arguments. When the list is empty or cannot be parsed, an empty-state layout
 * appears instead; its create and join controls are handled in onClick. initUI calls setClass only
 * after the adapter and the progress dialog exist, because the response callback uses both.
 */
package quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.CreateActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.JoinClassActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.SoundPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 列出班级，点击班级进入成员选择
public class SelectPersonFragment extends BaseCompatFragment implements View.OnClickListener {
    TextView top;
    RecyclerView recyclerView;
    NestedScrollView nestedScrollView;
    MyAdapter myAdapter;
    /**
     * Replaced wholesale by the parsed response, and the adapter receives that same list through
     * addAll.
     */
    List<MyClassBean> classList = new ArrayList<>();
    LinearLayout empty_layout;
    TextView tv_create_class;
    TextView tv_join_class;
    private String editContent;
    private String resultUrls;
    /**
     * Record type forwarded to class creation and to the member picker; 0 when the argument is
     * missing.
     */
    int rType;
    /**
     * Forwarded only to ShowClassStudentActivity; 0 when the argument is missing.
     */
    int type;
    LinearLayout create_layout;
    LinearLayout join_layout;
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_person;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        editContent = getArguments().getString("editContent");
        resultUrls = getArguments().getString("resultUrls");
        rType = getArguments().getInt("rType", 0);
        type = getArguments().getInt("type", 0);
        empty_layout = view.findViewById(R.id.empty_layout);
        create_layout = view.findViewById(R.id.create_layout);
        join_layout = view.findViewById(R.id.join_layout);
        // Not focusable in touch mode, so the first tap fires the click listener instead of only
        // taking focus.
        create_layout.setFocusableInTouchMode(false);
        create_layout.setFocusable(true);
        create_layout.setOnClickListener(this);
        join_layout.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_join_class = view.findViewById(R.id.tv_join_class);
        tv_create_class = view.findViewById(R.id.tv_create_class);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tv_join_class.setOnClickListener(this);
        tv_create_class.setOnClickListener(this);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("加载中...");
        progressDialog.show();

        setClass();
    }

    private void setClass() {
        HttpManager.getHttpManager().getCheckclassList(new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                // Dismissed first, so the dialog closes on every outcome, including a parse
                // failure.
                progressDialog.dismiss();


                try {
                    JSONObject jsonObj = new JSONObject(jsonObject);
                    // Only a non-empty "data" array shows the list; a missing key, a non-array
                    // value or length 0 falls through to the empty state, since optJSONArray
                    // returns null for the first two.
                    if (jsonObj != null && jsonObj.optJSONArray("data") != null && jsonObj.optJSONArray("data").length() > 0) {
                        empty_layout.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.VISIBLE);
                        // Gson maps each array element onto MyClassBean by field name, and the
                        // TypeToken keeps the element type that a plain class literal would lose
                        // to erasure.
                        classList = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), new TypeToken<ArrayList<MyClassBean>>() {
                        }.getType());
                        myAdapter.addAll(classList);
                    } else {
                        empty_layout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // Malformed JSON is treated like an empty result.
                    empty_layout.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.GONE);
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each text view and its surrounding layout share one action, so either tap target works.
        if (view == tv_create_class || view == create_layout) {
            SoundPoolUtils.getInstance(getActivity()).playSound();
            //创建班级
            CreateActivity.getInstance(getContext(), editContent, resultUrls, rType);

        } else if (view == tv_join_class || view == join_layout) {
            SoundPoolUtils.getInstance(getActivity()).playSound();
            // 加入班级

            JoinClassActivity.getInstance(getContext());
        }
    }

    class MyAdapter extends BaseRecyclerViewAdapter<MyClassBean> {


        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_class_info, parent, false);

            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<MyClassBean> {
            TextView tv_className;
            TextView tv_number;
            LinearLayout class_layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_className = itemView.findViewById(R.id.tv_className);
                tv_number = itemView.findViewById(R.id.tv_number);
                class_layout = itemView.findViewById(R.id.class_layout);
            }

            @Override
            public void onBindViewHolder(final MyClassBean object, int position) {
                tv_className.setText(object.getClassName());

                // Example: studentCount 12 shows "12个成员".
                tv_number.setText(object.getStudentCount() + "个成员");
                class_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundPoolUtils.getInstance(getActivity()).playSound();
                        // Along with the class name, classId and userType from the response, the
                        // fragment's own arguments are passed on unchanged.
                        ShowClassStudentActivity.getInStance(getActivity(), type, object.getClassName(), object.getClassId(), editContent, resultUrls, rType, object.getUserType());
                    }
                });
            }
        }
    }

    /**
     * Plain holder that Gson fills from each "data" item; the field names must match the JSON
     * keys, or a field stays at its default of null or 0.
     */
    class MyClassBean {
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

        /**
         * Of these, this fragment reads only className, classId, studentCount and userType.
         */
        String className;
        int classId;
        int id;
        String userName;
        int userType;
        String checkId;
        int studentCount;
    }
}

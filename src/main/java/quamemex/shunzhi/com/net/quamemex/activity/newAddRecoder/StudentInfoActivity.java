/*
 * Shows one student's scoring archive. initView reads the class id, student id and name from the
 * launching Intent, wires the views and an empty check list into the RecyclerView, then calls
 * setInfo to request the archive from HttpManager. The response callback sets the good and bad
 * score labels and passes the improved and praise counts to the circular chart, or swaps the chart
 * for the no-score panel when both counts are zero. It then parses the check list with Gson into
 * StudentCheck rows for the adapter. The share button builds a page address from the student id
 * and hands it to ShareUtils, with the student's name in the title.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.view.CircularStatisticsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shunzhi.com.net.umeng_share.ShareUtils;

public class StudentInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    ImageView iv_back;
    TextView tv_share;
    LinearLayout no_pinfen;
    RecyclerView water_reycler;
    StudentCheckAdapter studentCheckAdapter;
    int classId;
    int studentId;
    TextView tv_good;
    TextView tv_bad;
    CircularStatisticsView cs_view;
    List<StudentCheck> studentCheckList = new ArrayList<>();
    TextView title;
    String studentName;

    /**
     * Starts the screen. The three extra keys must match the ones initView reads back; if one side
     * alone is renamed, classId and studentId fall back to 0 and studentName becomes null.
     */
    public static void getInstance(Context context , int classId ,int studentId ,String studentName ){
        Intent intent = new Intent(context, StudentInfoActivity.class);
        intent.putExtra("classId",classId);
        intent.putExtra("studentId",studentId);
        intent.putExtra("studentName",studentName);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The fallback is the field's own value, which is 0 on a fresh instance, so a launch
        // without the extra requests the archive of class 0 or student 0.
        classId = getIntent().getIntExtra("classId", classId);
        studentId = getIntent().getIntExtra("studentId", studentId);
        studentName = getIntent().getStringExtra("studentName");

        tv_share = findViewById(R.id.tv_share);
        iv_back = findViewById(R.id.iv_back);
        no_pinfen = findViewById(R.id.no_pinfen);
        water_reycler = findViewById(R.id.water_reycler);
        title = findViewById(R.id.title);
        tv_good = findViewById(R.id.tv_good);
        tv_bad = findViewById(R.id.tv_bad);
        cs_view = findViewById(R.id.cs_view);
        // A missing name extra leaves studentName null, and string concatenation then shows the
        // text null in front of the suffix.
        title.setText(studentName+"档案");
        iv_back.setOnClickListener(this);
        tv_share.setOnClickListener(this);

        studentCheckAdapter = new StudentCheckAdapter();
        water_reycler.setLayoutManager(new LinearLayoutManager(this));
        water_reycler.setAdapter(studentCheckAdapter);
        // The list is still the empty one the field started with, so the recycler shows no rows
        // until the archive response supplies them.
        studentCheckAdapter.addAll(studentCheckList);

        setInfo();

    }

    // 获取学生信息
    private void setInfo() {
        // The callback gets the raw response body as a String and parses it itself. A
        // JSONException from malformed text is only printed, and the adapter update at the end of
        // the try block is then skipped.
        HttpManager.getHttpManager().getStudentArchives(classId, studentId, new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json != null && json.optJSONObject("data")!= null){
                        JSONObject data = json.optJSONObject("data");
                        // optInt also yields 0 for a missing key. So improvedCount 0 with
                        // praisecount 0 shows the no-score panel, while improvedCount 3 with
                        // praisecount 0 still shows the chart.
                        if(data.optInt("improvedCount") == 0 && data.optInt("praisecount") == 0){
                            cs_view.setVisibility(View.GONE);
                            no_pinfen.setVisibility(View.VISIBLE);
                        }else{
                            cs_view.setVisibility(View.VISIBLE);
                            no_pinfen.setVisibility(View.GONE);
                        }
                        // optDouble returns NaN for a missing or non-numeric key, which would
                        // appear as the text NaN. A score of 5 is shown as 5.0 because it is
                        // formatted as a double.
                        tv_good.setText(""+ data.optDouble("justScore"));
                        tv_bad.setText(""+ data.optDouble("negativeScore"));
                        // The int counts pass through a string only to become floats, so counts 3
                        // and 7 arrive as 3.0f and 7.0f. How the chart divides them is up to
                        // CircularStatisticsView.
                        cs_view.setPercentage(Float.parseFloat(data.optInt("improvedCount")+""),Float.parseFloat(data.optInt("praisecount")+""));

                        // Gson fills StudentCheck by field name, so the JSON keys must match id,
                        // score, intiem, checkName and lableName. A data object without the
                        // list (a pupil with no checks yet) leaves the empty list.
                        if(data.optJSONArray("studentCheckList") != null){
                            // The TypeToken keeps the element type ArrayList<StudentCheck> at
                            // runtime, so Gson builds StudentCheck objects rather than generic
                            // maps.
                            studentCheckList = new Gson().fromJson(data.optJSONArray("studentCheckList").toString(), new TypeToken<ArrayList<StudentCheck>>(){}.getType());
                        }

                    }
                    // Runs whether or not the data object held a list. Without one, the field
                    // keeps the list it already had, which starts out empty.
                    studentCheckAdapter.addAll(studentCheckList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets the chart's ring width and a default split of 100 to 0. The response callback
        // applies the real counts with its own setPercentage call.
        cs_view.setCircleWidth(20);
        cs_view.setPercentage(100f,0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student_info;
    }

    @Override
    public void onClick(View view) {
        if(view == iv_back){
            finish();
        }else if(view == tv_share){
            // %s formats the int id through its string form, so student id 42 ends the address
            // with studentId=42.
            String url = String.format("http://share.example/Web/Skin/Six/yzz/shanxing.html?studentId=%s", studentId);
            Log.d("99999999","url="+url);

            ShareUtils.newInstance(this).shareWithUrl(studentName+"同学的在校表现","和我们共同见证孩子的点点滴滴",
                    url);
        }
    }


    /**
     * Inflates item_student_check for each row and binds each StudentCheck through MyViewHolder.
     */
    class StudentCheckAdapter extends BaseRecyclerViewAdapter<StudentCheck> {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(StudentInfoActivity.this).inflate(R.layout.item_student_check, parent, false);

            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<StudentCheck> {
            TextView tv_lable_score;
            TextView tv_name;
            TextView tv_intime;

            public MyViewHolder(View itemView) {
                super(itemView);

                tv_lable_score = itemView.findViewById(R.id.tv_lable_score);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_intime = itemView.findViewById(R.id.tv_intime);

            }

            @Override
            public void onBindViewHolder(StudentCheck object, int position) {

                // Label and score share one line: lableName Tidy with score 2 shows as Tidy, two
                // spaces, then 2分.
                tv_lable_score.setText(object.getLableName() + "  " + object.getScore() + "分");

                tv_intime.setText(object.getIntiem());

                tv_name.setText(object.getCheckName());
            }
        }
    }

    /**
     * Gson fills these fields from the JSON keys of the same names. A key missing from an entry
     * leaves an int field at 0 and a String field null.
     */
    class StudentCheck{
        int id;  //教师学生评分关系id
        int score;   //评分数
        String intiem;  //评分时间
        String checkName;  //教师名称
        String lableName;  //评分标签

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getIntiem() {
            return intiem;
        }

        public void setIntiem(String intiem) {
            this.intiem = intiem;
        }

        public String getCheckName() {
            return checkName;
        }

        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }

        public String getLableName() {
            return lableName;
        }

        public void setLableName(String lableName) {
            this.lableName = lableName;
        }
    }
}

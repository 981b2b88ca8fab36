/*
 * Shows the classes returned for the record type, grouped by grade, and lets the user pick one or
 * several of them as the target of a new record. initUI reads the fragment arguments and loads the
 * grade list into MyAdapter, where each grade row holds a nested two-column grid of its classes.
 * Every class cell writes into the one selection list owned by MyAdapter, so picks made under
 * different grades add up. returnResult then either hands the chosen ids and names back to the
 * calling activity or opens the add-record popup with the ids. In single-select mode a click calls
 * it at once; otherwise it runs only when returnResult is called on the fragment.
 */
package quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderPopu;
import quamemex.shunzhi.com.net.quamemex.bean.ClassBean;
import quamemex.shunzhi.com.net.quamemex.bean.GradeBean;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.SoundPoolUtils;

import java.util.ArrayList;
import java.util.List;

// 按年级列出班级，选择记录对象
public class SelectObjectFragment extends BaseCompatFragment {
    private RecyclerView recycleView;
    public MyAdapter myAdapter;
    private ProgressDialog progressDialog;
    /**
     * Record text and uploaded file URLs from the arguments; they are passed on unchanged to the
     * popup.
     */
    private String editContent;
    private String resultUrls;
    /**
     * Passed through to the popup; -1 when the argument is missing.
     */
    private int type;
    /**
     * Created on the first returnResult call that does not take the class-picker path, then
     * reused, so its callback is registered only once.
     */
    private NewAddRecoderPopu newAddRecoderPopu;
    /**
     * Chooses which objects the server returns and is also forwarded to the popup; -1 when the
     * argument is missing.
     */
    private int recordType;
    LinearLayout empty_layout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_object;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        recycleView = view.findViewById(R.id.recycleView);
        empty_layout = view.findViewById(R.id.empty_layout);
        recycleView.setVisibility(View.VISIBLE);
        empty_layout.setVisibility(View.GONE);
        // getArguments() must be non-null here, so the fragment has to be created with a bundle or
        // these reads throw.
        editContent = getArguments().getString("editContent");
        resultUrls = getArguments().getString("resultUrls");
        type = getArguments().getInt("type", -1);

        recordType = getArguments().getInt("recordType", -1);

        // The dialog is shown before the request and dismissed in the callback whether the list
        // comes back empty or not.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("加载中...");
        progressDialog.show();
        myAdapter = new MyAdapter();
        recycleView.setAdapter(myAdapter);
        HttpManager.getHttpManager().getObjectByTask(recordType, new HttpManager.HttpResultListCallback<GradeBean>() {
            @Override
            public void result(List<GradeBean> jsonObject) {
                progressDialog.dismiss();
                // An empty list swaps the list for the empty-state layout; with one or more grades
                // the list stays visible and is filled.
                if (jsonObject.size() > 0) {
                    recycleView.setVisibility(View.VISIBLE);
                    empty_layout.setVisibility(View.GONE);
                    myAdapter.addAll(jsonObject);
                } else {
                    recycleView.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.VISIBLE);
                }




            }
        });
    }

    // 弹出新增记录窗口，传入内容、文件和选中班级的id
    public void returnResult() {
        // 选择班级 (AddRecoderActivity, request 1): the chosen classes go back as result 2.
        if (getActivity().getIntent().hasExtra("className")) {
            // Example: with classes 3 and 8 picked, the extras are "3,8" and the two names joined
            // by "、".
            Intent intent = new Intent();
            intent.putExtra("classids", myAdapter.getClassIds());
            intent.putExtra("classnames", myAdapter.getClassNames());
            getActivity().setResult(2, intent);
            getActivity().finish();
            return;
        }
        // Built lazily, so repeated submissions reuse one popup and one callback.
        if (newAddRecoderPopu == null) {
            newAddRecoderPopu = new NewAddRecoderPopu(getActivity(), recordType);
            newAddRecoderPopu.setAddRecordCallBack(new NewAddRecoderPopu.AddRecordCallBack() {
                @Override
                public void result() {
                    // After a record is added the selection is emptied and every grade row is
                    // rebound, so no check marks remain.
                    myAdapter.classBeans.clear();
                    myAdapter.notifyDataSetChanged();
                }
            });
        }
        newAddRecoderPopu.showScene(getActivity().getWindow().getDecorView(), recordType);
        // The ids are read at call time, after the popup is shown; the cast requires the host
        // activity to be a ClassActivity whenever its intent lacks "className".
        newAddRecoderPopu.setContent(editContent, resultUrls, type, myAdapter.getClassIds(), (ClassActivity) getActivity(), recordType);
    }

    public void setSelectMore(boolean selectMore) {
        myAdapter.setSelectMore(selectMore);
    }

    /**
     * Outer list with one row per grade; it also owns the selection state that all nested class
     * grids share.
     */
    public class MyAdapter extends BaseRecyclerViewAdapter<GradeBean> {
        /**
         * When false, iv_select is hidden and a click replaces the selection and submits at once.
         */
        private boolean selectMore = false;
        /**
         * Selected classes in click order, which getClassIds and getClassNames keep; membership
         * uses contains and remove, so it follows ClassBean's equals.
         */
        private List<ClassBean> classBeans = new ArrayList<>();

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Set on attach, so the RecyclerView gets its layout manager as soon as setAdapter
            // runs in initUI.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grade, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends BaseRecyclerViewHolder<GradeBean> {
            TextView tv_grade;
            TextView tv_look_more;
            RecyclerView recycleViewClass;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_grade = itemView.findViewById(R.id.tv_grade);
                tv_look_more = itemView.findViewById(R.id.tv_look_more);
                recycleViewClass = itemView.findViewById(R.id.recycleViewClass);
            }

            @Override
            public void onBindViewHolder(final GradeBean object, int position) {
                tv_grade.setText(object.groupName);
                // A bound row starts collapsed, so the label matches the classes shown.
                tv_look_more.setText("点击查看更多");

                // A fresh inner adapter on each bind, so a recycled row never shows another
                // grade's classes.
                final MyClassAdapter myClassAdapter = new MyClassAdapter();
                recycleViewClass.setAdapter(myClassAdapter);
                // The collapsed row shows at most six classes: a grade with 9 classes shows the
                // first 6 through a subList view, while one with 4 shows all 4.
                List<ClassBean> classBeans = object.getObject.size() > 6 ? object.getObject.subList(0, 6) : object.getObject;
                myClassAdapter.addAll(classBeans);
                tv_look_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label text itself is the expand/collapse state, so these string
                        // literals must stay identical to the ones set on bind and in the else
                        // branch.
                        if (tv_look_more.getText().toString().equals("点击查看更多")) {
                            tv_look_more.setText("点击收起");
                            myClassAdapter.addAll(object.getObject);
                        } else {
                            tv_look_more.setText("点击查看更多");
                            List<ClassBean> classBeans = object.getObject.size() > 6 ? object.getObject.subList(0, 6) : object.getObject;
                            myClassAdapter.addAll(classBeans);
                        }

                    }
                });
            }
        }

        private class MyClassAdapter extends BaseRecyclerViewAdapter<ClassBean> {
            @Override
            public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // Two columns of class cells per grade.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
            }

            @Override
            public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_class, parent, false);
                return new MyClassViewHolder(view);
            }

            private class MyClassViewHolder extends BaseRecyclerViewHolder<ClassBean> {
                TextView tv_circle;
                TextView tv_className;
                FrameLayout frame_class;
                private ImageView iv_select;

                public MyClassViewHolder(View itemView) {
                    super(itemView);
                    tv_circle = itemView.findViewById(R.id.tv_circle);
                    tv_className = itemView.findViewById(R.id.tv_className);
                    frame_class = itemView.findViewById(R.id.frame_class);
                    iv_select = itemView.findViewById(R.id.iv_select);

                }


                @Override
                public void onBindViewHolder(final ClassBean object, int position) {
                    tv_className.setText(object.objectName);
                    // The bean is stored on the cell so the click handler reads the one last bound
                    // to this view.
                    frame_class.setTag(object);
                    // The check mark follows the shared selection, so a cell that is scrolled back
                    // or rebound after setSelectMore keeps its state.
                    if (classBeans.contains(object)) {
                        iv_select.setImageResource(R.drawable.gou);
                    } else {
                        iv_select.setImageResource(R.drawable.circle_gray);
                    }
                    if (selectMore) {
                        iv_select.setVisibility(View.VISIBLE);
                    } else {
                        iv_select.setVisibility(View.GONE);
                    }
                    frame_class.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SoundPoolUtils.getInstance(getActivity()).playSound();
                            ClassBean classBean = (ClassBean) view.getTag();
                            // A click toggles membership. In single-select mode the list is
                            // cleared first, so the popup opens with this class alone.
                            if (selectMore == false) {
                                classBeans.clear();
                            }
                            // In single-select mode the list was just cleared, so this branch
                            // always adds.
                            if (classBeans.contains(classBean)) {
                                classBeans.remove(classBean);
                                iv_select.setImageResource(R.drawable.circle_gray);
                            } else {
                                iv_select.setImageResource(R.drawable.gou);
                                classBeans.add(classBean);
                            }
                            // 单选时点击即提交
                            if (selectMore == false) {
                                returnResult();
                            }


                        }
                    });
                }

                private void getClassObjects(ClassBean classBean) {
                    if (MyAdapter.this.classBeans.contains(classBean)) {
                        MyAdapter.this.classBeans.remove(classBean);
                    } else {
                        MyAdapter.this.classBeans.add(classBean);
                    }
                }

            }
        }

        /**
         * Joins objectIds with commas and no trailing separator: ids 3, 5, 8 give "3,5,8", a
         * single id gives "3", and no selection gives "".
         */
        public String getClassIds() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < classBeans.size(); i++) {
                ClassBean classBean = classBeans.get(i);
                if (i < classBeans.size() - 1) {
                    stringBuilder.append(classBean.objectId + ",");
                } else {
                    stringBuilder.append(classBean.objectId);
                }
            }
            return stringBuilder.toString();
        }


        /**
         * Same joining as getClassIds but with "、" between objectNames, e.g. "A、B" for two picks
         * and "" for none.
         */
        public String getClassNames() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < classBeans.size(); i++) {
                ClassBean classBean = classBeans.get(i);
                if (i < classBeans.size() - 1) {
                    stringBuilder.append(classBean.objectName + "、");
                } else {
                    stringBuilder.append(classBean.objectName);
                }
            }
            return stringBuilder.toString();
        }

        public void setSelectMore(boolean selectMore) {
            this.selectMore = selectMore;

            // Rebinding every grade row shows or hides the selection circles, but it also rebuilds
            // each nested adapter, so expanded rows fall back to six classes.
            notifyDataSetChanged();
        }
    }
}

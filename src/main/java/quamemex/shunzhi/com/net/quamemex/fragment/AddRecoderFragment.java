/*
 * Shows a vertical list of categories for one scene and task, each of which expands on tap into a
 * nested list of labels. Tapping a label changes the label ids stored for its scene in the static
 * AddRecoderActivity.labelMap and then calls the host's RefreshLabels callback. Selection state
 * lives only in that shared map, so each label row works out its circle colour from the map every
 * time it is bound. refresh() and becoming visible re-notify the category adapter so rows redraw
 * from the current map. The host supplies the callback through setRefreshLabels; without it, taps
 * still change the map but nothing is told.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.bean.Category;
import quamemex.shunzhi.com.net.quamemex.bean.Label;

import java.util.ArrayList;
import java.util.List;

public class AddRecoderFragment extends BaseCompatFragment {

    private RecyclerView       recycleView;
    private MyAdapter          myAdapter     = null;
    private RefreshLabels      refreshLabels = null;
    private String             sceneID;
    private String             taskId;

    /**
     * Keeps sceneID and taskId in the arguments bundle so they survive the fragment being
     * recreated; initUI reads them back under the same keys.
     */
    public static AddRecoderFragment newInstance(String sceneID, String taskId) {
        Bundle bundle = new Bundle();
        bundle.putString("sceneID", sceneID);
        bundle.putString("taskId", taskId);
        AddRecoderFragment addRecoderFragment = new AddRecoderFragment();
        addRecoderFragment.setArguments(bundle);
        return addRecoderFragment;
    }

    /**
     * The callback runs from refresh() and after each label tap; null is allowed and only skips
     * that notification.
     */
    public void setRefreshLabels(RefreshLabels refreshLabels) {
        this.refreshLabels = refreshLabels;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_recoder;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {

        // Requires creation through newInstance, since the arguments bundle is read without a null
        // check.
        sceneID = getArguments().getString("sceneID");
        taskId = getArguments().getString("taskId");
        recycleView = view.findViewById(R.id.recycleView);
        myAdapter = new MyAdapter();
        recycleView.setAdapter(myAdapter);
        // Categories are loaded once here; refresh() and visibility changes only redraw the rows
        // and never reload this list.
        myAdapter.addAll(Category.getWithSceneId(sceneID, taskId));

    }

    /**
     * Before initUI runs, myAdapter is still null, so only the host callback fires.
     */
    public void refresh() {
        if (myAdapter != null)
            myAdapter.notifyDataSetChanged();
        if (refreshLabels != null) {
            refreshLabels.resresh();
        }
    }

    /**
     * A pager may call this before initUI has built the adapter, hence the null check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    //刷新界面
    public interface RefreshLabels {
        /**
         * Called after a label selection changes and from refresh(), so the host can recalculate
         * scores.
         */
        void resresh();
    }

    /**
     * Each row is one Category; the adapter sets a vertical LinearLayoutManager on whatever
     * RecyclerView it is attached to.
     */
    private class MyAdapter extends BaseRecyclerViewAdapter<Category> {
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_addrecoder, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Binds a category name and owns the nested label list that its name toggles open or
         * closed.
         */
        private class MyViewHolder extends BaseRecyclerViewHolder<Category> {

            private TextView     tv_name;
            private RecyclerView recycleView;  // 标签

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                recycleView = itemView.findViewById(R.id.recycleView);

            }

            @Override
            public void onBindViewHolder(final Category object, int position) {
                tv_name.setText(object.lableCategoryName);  //设置 名字
                // The tag carries this row's nested list to the click handler, which reads it back
                // from the tapped view.
                tv_name.setTag(recycleView); //设置子条目 标签
                // Redraws already-shown labels on rebind so their circles follow any change to
                // labelMap made elsewhere.
                if (recycleView.getAdapter() != null) {
                    recycleView.getAdapter().notifyDataSetChanged();
                }
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reassigns the holder field from the tag, which is the nested list set on
                        // this same row at bind time.
                        recycleView = (RecyclerView) v.getTag();
                        // Stores the bound Category on the nested list; it is read back a few
                        // lines below to build the label query.
                        recycleView.setTag(object);

                        //相应隐藏子条目
                        if (recycleView.getVisibility() == View.GONE)
                            recycleView.setVisibility(View.VISIBLE);
                        else
                            recycleView.setVisibility(View.GONE);

                        // 展示子条目
                        Category category = (Category) recycleView.getTag();
                        // The list's own adapter is refilled; a new one is made on the first tap.
                        MyLabelAdapter myLabelAdapter = recycleView.getAdapter() == null ? new MyLabelAdapter()
                                : (MyLabelAdapter) recycleView.getAdapter();
                        // The adapter is attached only on the first tap; later taps reuse the one
                        // already set.
                        if (recycleView.getAdapter() == null) {
                            recycleView.setAdapter(myLabelAdapter);
                        }
                        // Labels are fetched by scene, category id and task on every tap, whether
                        // the tap opened or closed the list.
                        myLabelAdapter.addAll(Label.getLabels(category.sceneID, category.lableCategoryId, category.taskId));
                    }
                });
            }

            /**
             * Lists the labels of one category; each row shows a name, a score and a circle that
             * turns blue when the label is selected.
             */
            private class MyLabelAdapter extends BaseRecyclerViewAdapter<Label> {
                @Override
                public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
                    super.onAttachedToRecyclerView(recyclerView);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }

                @Override
                public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_label, parent, false);
                    return new MyLabelViewHoder(view);
                }

                /**
                 * Forwards to the fragment's RefreshLabels callback if one is set.
                 */
                private void sendScores() {
                    if (refreshLabels != null) {
                        refreshLabels.resresh();
                    }
                }

                /**
                 * Holds the views for one label row and handles the tap that selects or deselects
                 * it.
                 */
                private class MyLabelViewHoder extends BaseRecyclerViewHolder<Label> {
                    TextView      label_name;
                    TextView      tv_circle;
                    TextView      label_score;
                    FrameLayout   frame_label;

                    public MyLabelViewHoder(View itemView) {
                        super(itemView);

                        label_name =  itemView.findViewById(R.id.label_name);
                        tv_circle = itemView.findViewById(R.id.tv_circle);
                        label_score = itemView.findViewById(R.id.label_score);
                        frame_label = itemView.findViewById(R.id.frame_label);

                    }

                    @Override
                    public void onBindViewHolder(final Label object, int position) {

                        // trim() drops surrounding whitespace from the name, and lableName must
                        // not be null.
                        label_name.setText(object.lableName.trim());  //设置 名字
                        label_score.setText(object.lableScore);  //设置 标签分值
                        // Starts from gray on every bind because holders are recycled; otherwise a
                        // blue circle from an earlier row could remain.
                        tv_circle.setBackgroundResource(R.drawable.circle_gray);

                        // A label is drawn as selected only when its id is in the list stored for
                        // its own scene id.
                        if (AddRecoderActivity.labelMap.containsKey(object.sceneId)) {
                            List<String> labelIds = AddRecoderActivity.labelMap.get(object.sceneId);
                            if (labelIds.contains(object.labelId)) {
                                tv_circle.setBackgroundResource(R.drawable.circle_blue);
                            }
                        }

                        // Returns true only for ACTION_MOVE, so move events are consumed here
                        // while down and up still reach the click listener below.
                        frame_label.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });


                        //记录点击事件
                        frame_label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Three paths: multi-object replace, toggle within an existing
                                // scene list, or start a new list when the scene has no entry.
                                if (AddRecoderActivity.labelMap.containsKey(object.sceneId)){ //不为空
                                   List<String> labelIds = AddRecoderActivity.labelMap.get(object.sceneId);
                                    // With multi-select on, more than one object, and a non-empty
                                    // list, the first stored id is replaced by the tapped one:
                                    // ["a"] tapped "b" becomes ["b"]. With ["a","c"] it becomes
                                    // ["c","b"].
                                    if (AddRecoderActivity.isSelectMoreObjectids() && AddRecoderActivity.getSelectObjectCount() >1 && labelIds.size()>=1) { //多选 同一场景多物体
                                        // Clearing drops the entries of every other scene, so
                                        // after this put only this scene remains in the map.
                                        AddRecoderActivity.labelMap.clear(); //清空所有的数据 保留最新的改变
                                        labelIds.remove(0);  //列表中仅有一个值，污染了数据 ，要移除
                                        labelIds.add(object.labelId);  //列表中仅有一个值
                                        AddRecoderActivity.labelMap.put(object.sceneId, labelIds);
                                        // The whole category list is redrawn, not just this
                                        // circle, because the id that was removed may belong to a
                                        // row that is on screen elsewhere.
                                        myAdapter.notifyDataSetChanged();
                                        sendScores();  //计算分值
                                        return;
                                    }

                                    // A plain toggle: the first tap adds the id and turns the
                                    // circle blue, and a second tap removes it and turns it gray.
                                    if (!labelIds.contains(object.labelId)) {
                                        labelIds.add(object.labelId);
                                        tv_circle.setBackgroundResource(R.drawable.circle_blue);
                                    } else {
                                        labelIds.remove(object.labelId);   //删除  重复点击数据
                                        tv_circle.setBackgroundResource(R.drawable.circle_gray);
                                    }
                                    // An empty list is not stored; the whole map is cleared
                                    // instead, so the next tap finds no key and takes the new-list
                                    // branch.
                                    if (labelIds.size()>0) {  // 有数据添加
                                        AddRecoderActivity.labelMap.put(object.sceneId, labelIds);  //改变最新的数据
                                    }else {
                                        AddRecoderActivity.labelMap.clear(); //无数据时，清空条目
                                    }
                                } else { //为空
                                    // First selection for this scene: the map is cleared before
                                    // the new one-id list is put, so entries for other scenes are
                                    // dropped.
                                    List<String> labelIds = new ArrayList<>();  //容错处理
                                    labelIds.add(object.labelId);
                                    AddRecoderActivity.labelMap.clear();
                                    tv_circle.setBackgroundResource(R.drawable.circle_blue);
                                    AddRecoderActivity.labelMap.put(object.sceneId, labelIds);
                                }
                                // Runs after the toggle and new-list paths; the multi-object path
                                // has already called it before returning.
                                sendScores();   //平分改变后的标签分值
                            }
                        });
                    }
                }
            }
        }
    }
}

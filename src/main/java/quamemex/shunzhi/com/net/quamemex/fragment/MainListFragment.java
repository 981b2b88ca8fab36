/*
 * Shows behavioral records in a RecyclerView, fetching pages of pageSize records from HttpManager
 * and merging each result into the adapter by the caller's state. The first load runs at setup
 * with state -1. To add or remove rows, a caller sets objectCounts and calls getEWBehavioralRecord
 * with 1 or 2, which then inserts or removes that many rows near the top. The fragment argument
 * type 2 puts the adapter in student mode.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.share.mvpsdk.base.fragment.BaseCompatFragment;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.adapter.BehavioralRecordAdapter;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class MainListFragment extends BaseCompatFragment {
    RecyclerView recyclerView;
    /**
     * Found by the same id as recyclerView; this field is the one the adapter and touch listener
     * are set on.
     */
    private RecyclerView recycleView;
    int type = 0;
    private ProgressDialog progressDialog = null;
    public List<BehavioralRecord> behavioralRecordList = null;
    private BehavioralRecordAdapter behavioralRecordAdapter = null;

    /**
     * Pages are numbered from 1. Page 1 goes through the adapter's addAll, and later pages are
     * appended row by row.
     */
    public int pageIndex = 1;
    public int pageSize = 10;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_list;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycleView);
        type = getArguments().getInt("type", 0);
        behavioralRecordAdapter = new BehavioralRecordAdapter(getContext(), getActivity());
        recycleView = view.findViewById(R.id.recycleView);
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setAdapter(behavioralRecordAdapter);
        behavioralRecordList = new ArrayList<>();
        // Consuming MOVE and CANCEL events means drags never reach the list's own touch handling,
        // so it does not scroll by itself. Other events pass through.
        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isDis = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        isDis = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isDis = true;
                        break;
                }
                return isDis;
            }

        });
        getEWBehavioralRecord(-1);
    }

    public void setNeScro(NestedScrollView nestedScrollView) {
        nestedScrollView.setNestedScrollingEnabled(true);

    }


    //获取学生行为记录，state: -1 加载 1 新增 2 删除
    public void getEWBehavioralRecord(final int state) {
        HttpManager.getHttpManager().getEWBehavioralRecord(1, pageIndex, pageSize, new HttpManager.HttpResultListCallback<BehavioralRecord>() {
            @Override
            public void result(List<BehavioralRecord> records) {
                Log.e("99999999", "state=" + state + " type = " + type + " getEWBehavior=" + records.size());
                if (type == 2) {
                    behavioralRecordAdapter.setIsStudent(true);
                }
                behavioralRecordAdapter.setNeedAni(true);
                // A full page means more may follow. A shorter page is treated as the last one and
                // shows the no-more-data toast.
                if (records.size() >= pageSize) {
                    if (state == -1) {
                        if (pageIndex == 1) {
                            behavioralRecordAdapter.addAll(records);
                        }else{
                            // Each record is added at the end and notified at the last adapter
                            // position.
                            for (BehavioralRecord be : records) {
                                behavioralRecordAdapter.getData().add(be);
                                behavioralRecordAdapter.notifyItemInserted(behavioralRecordAdapter.getItemCount() - 1);
                            }
                        }
                        behavioralRecordAdapter.setNeedAni(false);
                    } else if (state == 1) {
                        // Moves objectCounts records from the head of the fresh page to position
                        // 0, one at a time, counting objectCounts down to zero.
                        while (objectCounts > 0) {
                            behavioralRecordAdapter.getData().add(0, records.get(0));
                            behavioralRecordAdapter.notifyItemInserted(0);
                            records.remove(0);
                            objectCounts--;
                        }

                    } else if (state == 2) {
                        // The deleted records are the leading rows that the new first page no longer
                        // holds; each is removed where it is.
                        List<String> ids = new ArrayList<>();
                        for (BehavioralRecord be : records) {
                            ids.add(be.id);
                        }
                        int at = 0;
                        // A row whose id is still on the page is kept and skipped. Any other row
                        // is removed in place without advancing at, so the next row slides into
                        // the same slot. The loop ends when objectCounts reaches zero or either
                        // list runs out. Example: list X, A, B, page A, B, objectCounts 1 removes
                        // X at 0 and stops.
                        while (objectCounts > 0 && at < records.size() && at < behavioralRecordAdapter.getData().size()) {
                            if (ids.contains(behavioralRecordAdapter.getData().get(at).id)) {
                                at++;
                                continue;
                            }
                            behavioralRecordAdapter.getData().remove(at);
                            behavioralRecordAdapter.notifyItemRemoved(at);
                            objectCounts--;
                        }
                    }
                } else {
                    // A short first page goes through addAll. A short later page is appended only
                    // when loading with state -1.
                    if (pageIndex == 1) {
                        behavioralRecordAdapter.addAll(records);
                    } else if (state == -1) {
                        // the last, short page is shown too
                        behavioralRecordAdapter.getData().addAll(records);
                        behavioralRecordAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showToast("没有更多数据");
                }

            }
        });
    }

    /**
     * Set by the caller before a state 1 or 2 request; it is counted down as rows are inserted or
     * removed.
     */
    public int objectCounts;
}

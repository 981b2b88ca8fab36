/*
 * Shows the home screen's list of behaviour records, fetched a page at a time through HttpManager
 * with a filter chosen on two mirrored tab rows. initUI wires the views, tabs, pull-to-refresh,
 * scroll handling and a connectivity receiver. Tab changes, pull-to-refresh, load-more, the
 * network coming back and outside refresh calls all set type and pageIndex and then call
 * getEWBehavioralRecord, whose callback merges the reply into the adapter. Scrolling past the
 * header swaps the large tab row for a compact one and changes what the top-right button opens.
 * The callback reads type, pageIndex and objectCounts when the reply arrives, so they must be set
 * before each fetch is issued.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;
import com.share.mvpsdk.utils.DateUtils;
import com.share.mvpsdk.utils.PermissionUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.CameraViewActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.PortActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.QianDaoActivity;
import quamemex.shunzhi.com.net.quamemex.adapter.BehavioralRecordAdapter;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.view.FrameWithMusic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainNativeFragment extends BaseCompatFragment implements View.OnClickListener {
    /**
     * Index values for onClickResult; this class only sends INDEX_TYPE_MINE, when the mine icon is
     * tapped.
     */
    public static int INDEX_TYPE_MINE = 0;
    public static int INDEX_TYPE_PORT = 1;
    private NestedScrollView nestedScrollView;
    private FrameLayout frame_view;
    private FrameLayout frame_root;
    /**
     * True while the header is still in view; the scroll listener flips it, and onClick uses it to
     * decide whether iv_port opens PortActivity or the camera.
     */
    private boolean isPort = true;

    /**
     * Callback a host sets through setOnCLi to learn which top-bar entry was tapped.
     */
    public interface OnClickResult {
        void result(int index);
    }

    private OnClickResult onClickResult;

    private RecyclerView recycleView;
    private TabLayout tabLayout;
    /**
     * Compact copy of tabLayout, shown in its place once the header has scrolled away; the tab
     * listeners keep both rows on the same tab.
     */
    private TabLayout tabLayout1;
    private ImageView iv_mine;
    private ImageView iv_port;
    private TextView tv_title;
    private TextView tv_qiandao;
    /**
     * Guide overlay shown until it is tapped once; the tap stores a flag in Contants so it stays
     * hidden on later starts.
     */
    private FrameLayout frame_zhidao;
    // Reloads the records when the network becomes available again
    private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change reloads the first page of records with the current filter. When
            // the network is down, any running pull-to-refresh is stopped instead.
            switch (intent.getAction()) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        Toast.makeText(context, "当前网络可用", Toast.LENGTH_SHORT).show();
                        refresh(-1);
                        break;
                    }
                    Toast.makeText(context, "当前网络不可用,请等待", Toast.LENGTH_SHORT).show();
                    if (xRefreshLayout != null) {
                        xRefreshLayout.completeRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Same action the receiver switches on; initBrocast registers the receiver for it.
     */
    final String action_network = "android.net.conn.CONNECTIVITY_CHANGE";
    private BehavioralRecordAdapter behavioralRecordAdapter = null;
    private FrameWithMusic frame_camera;
    /**
     * Record filter sent with each fetch: -1 for the first tab, then 0, 1 and 2 for the next
     * three, set by either tab row.
     */
    public int type = -1;
    /**
     * Page number that starts at 1. Tab changes, pull-to-refresh and refresh reset it to 1, and
     * load-more increases it.
     */
    public int pageIndex = 1;
    public int pageSize = 10;
    private XRefreshLayout xRefreshLayout;

    /**
     * Without a listener set here, taps on the mine icon do nothing.
     */
    public void setOnCLi(OnClickResult onClickResult) {
        this.onClickResult = onClickResult;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_native;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        frame_camera = view.findViewById(R.id.frame_camera);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        xRefreshLayout = view.findViewById(R.id.xRefreshLayout);
        recycleView = view.findViewById(R.id.recycleView);
        no_labs = view.findViewById(R.id.no_labs);
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout1 = view.findViewById(R.id.tabLayout1);
        iv_mine = view.findViewById(R.id.iv_mine);
        iv_port = view.findViewById(R.id.iv_port);
        frame_root = view.findViewById(R.id.frame_root);
        // initViews runs after both tab rows are found and before their listeners are added, so
        // the first tab selected while adding tabs triggers no reload.
        initViews();
        frame_view = view.findViewById(R.id.frame_view);
        tv_title = view.findViewById(R.id.tv_title);
        tv_qiandao = view.findViewById(R.id.tv_qiandao);
        frame_zhidao = view.findViewById(R.id.frame_zhidao);
        behavioralRecordAdapter = new BehavioralRecordAdapter(getContext(), getActivity());
        recycleView.setAdapter(behavioralRecordAdapter);
        // Nested scrolling is off so the list moves with the outer NestedScrollView, whose scroll
        // position drives the header changes set up below.
        recycleView.setNestedScrollingEnabled(false);
        iv_mine.setOnClickListener(this);
        iv_port.setOnClickListener(this);
        frame_camera.setOnClickListener(this);
        frame_zhidao.setOnClickListener(this);
        tv_qiandao.setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 to 3 map to type -1, 0, 1 and 2; the same position on tabLayout1 is
                // selected too, so the compact row shows the same filter.
                switch (tab.getPosition() % 4) {
                    case 0:
                        tabLayout1.getTabAt(0).select();
                        type = -1;
                        break;
                    case 1:
                        tabLayout1.getTabAt(1).select();
                        type = 0;
                        break;
                    case 2:
                        tabLayout1.getTabAt(2).select();
                        type = 1;
                        break;
                    case 3:
                        tabLayout1.getTabAt(3).select();
                        type = 2;
                        break;
                }
                // A new filter always starts again from the first page, so the callback takes the
                // page-1 path.
                pageIndex = 1;
                getEWBehavioralRecord(-1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Mirror of the handler above: it sets the same type for the position and moves
                // tabLayout to the matching tab.
                switch (tab.getPosition() % 4) {
                    case 0:
                        type = -1;
                        tabLayout.getTabAt(0).select();
                        break;
                    case 1:
                        type = 0;
                        tabLayout.getTabAt(1).select();
                        break;
                    case 2:
                        type = 1;
                        tabLayout.getTabAt(2).select();
                        break;
                    case 3:
                        type = 2;
                        tabLayout.getTabAt(3).select();
                        break;
                }
                pageIndex = 1;
                getEWBehavioralRecord(-1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The overlay shows only while no guide flag has been stored in Contants.
        if (TextUtils.isEmpty(Contants.getInstance().getZhidaoMain())) {
            frame_zhidao.setVisibility(View.VISIBLE);
        } else {
            frame_zhidao.setVisibility(View.GONE);
        }

        xRefreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the activity list and the first page of records with the
                // current filter.
                pageIndex = 1;
                getYzzActivityList();
                getEWBehavioralRecord(-1);
                // completeRefresh runs as soon as the requests are sent, not when their replies
                // arrive.
                xRefreshLayout.completeRefresh();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page; the callback appends it because pageIndex is
                // no longer 1.
                pageIndex++;
                // Sends userLog("2") at most once per calendar day. The stored yyyyMMdd string is
                // compared with today's and replaced when it differs.
                if (Contants.getInstance().getLogTime().equals("") || !Contants.getInstance().getLogTime().equals(DateUtils.date2str(new Date(), "yyyyMMdd"))) {
                    Contants.getInstance().setLogTime(DateUtils.date2str(new Date(), "yyyyMMdd"));
                    HttpManager.getHttpManager().userLog("2");
                }
                getEWBehavioralRecord(-1);
                xRefreshLayout.completeRefresh();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Once the scroll reaches the full header height, the title and compact tab row
                // take over and iv_port shows the small camera icon.
                if (scrollY >= frame_view.getHeight()) {
                    isPort = false;
                    tv_title.setVisibility(View.VISIBLE);
                    iv_mine.setVisibility(View.GONE);
                    iv_port.setImageResource(R.drawable.camera_small);
                    tabLayout1.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                } else {
                    if (scrollY < frame_view.getHeight()) {
                        // Shrinks the camera frame as the header scrolls away. For example, a 400
                        // px header scrolled 100 px gives (400 - 100) / 400 = 0.75. Multiplying by
                        // 1.0f makes this a float division, which keeps it from rounding down to
                        // 0.
                        float scale = (frame_view.getHeight() - scrollY) / (frame_view.getHeight() * 1.0f);
                        frame_camera.setScaleX(scale);
                        frame_camera.setScaleY(scale);
                    }

                    isPort = true;
                    tv_title.setVisibility(View.GONE);
                    iv_mine.setVisibility(View.VISIBLE);
                    tabLayout1.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    iv_port.setImageResource(R.drawable.port);
                }
            }
        });

        initBrocast();
        getYzzActivityList();

        frame_camera.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click does not also run when the
                // finger lifts.
                NewAddRecoderActivity.getInstance(getActivity(), "","", AddRecoderActivity.RESOURCE_NULL);
                return true;
            }
        });
    }

    private void initViews() {
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("班级"));
        tabLayout.addTab(tabLayout.newTab().setText("宿舍"));
        tabLayout.addTab(tabLayout.newTab().setText("个人"));

        tabLayout1.addTab(tabLayout1.newTab().setText("全部"));
        tabLayout1.addTab(tabLayout1.newTab().setText("班级"));
        tabLayout1.addTab(tabLayout1.newTab().setText("宿舍"));
        tabLayout1.addTab(tabLayout1.newTab().setText("个人"));
    }

    /**
     * Reloads from page 1 with the given state, which decides how getEWBehavioralRecord merges the
     * reply; objectCounts keeps its last value.
     */
    public void refresh(int state) {
        pageIndex = 1;
        getEWBehavioralRecord(state);
    }

    public int objectCounts;

    /**
     * objectCounts is how many leading items of the reply are inserted (state 1), or how many
     * deleted records are removed from the rows that the reply no longer holds (state 2). The
     * merge counts it down to 0.
     */
    public void refresh(int state, int objectCounts) {
        pageIndex = 1;
        this.objectCounts = objectCounts;
        getEWBehavioralRecord(state);
    }

    /**
     * Shows the icon variant used for unread items when unRead is true.
     */
    public void setUnRead(boolean unRead) {
        if (unRead) {
            iv_mine.setImageResource(R.drawable.wode);
        } else {
            iv_mine.setImageResource(R.drawable.mine);
        }
    }

    /**
     * Sends the activity-list request without a callback, so nothing here handles its reply.
     */
    private void getYzzActivityList() {
        HttpManager.getHttpManager().getYzzActivityList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_qiandao:
                QianDaoActivity.getInstance(getContext());
                break;
            case R.id.iv_mine:
                if (onClickResult != null) {
                    onClickResult.result(INDEX_TYPE_MINE);
                }
                break;
            case R.id.iv_port:
                // While the header shows, the button logs usage and opens PortActivity; after the
                // header has scrolled away, it opens the camera.
                if (isPort) {
                    HttpManager.getHttpManager().userLog("2");
                    PortActivity.getInstance(getContext());
                } else {
                    CameraViewActivity.getInstance(getActivity());
                }

                break;
            case R.id.frame_camera:
                // The camera is opened inside the grant callback for request code 4, not right
                // after the request is made.
                PermissionUtils.requestPermission(getActivity(), 4, new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        CameraViewActivity.getInstance(getActivity());
                    }
                });

                break;
            case R.id.frame_zhidao:
                // Storing the flag keeps the overlay hidden on later starts, as checked in initUI.
                Contants.getInstance().setZhidaoMain("1");
                frame_zhidao.setVisibility(View.GONE);
                break;
        }
    }

    //在广播接收器中实现网络状态的判断
    private void initBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        //添加接收网络变化的action
        intentFilter.addAction(action_network);
        //注册广播接收者
        getActivity().registerReceiver(myBroadCastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with the view in initUI, so it goes with it.
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }


    /**
     * Empty-state view, shown in place of the list when the adapter holds no records.
     */
    LinearLayout no_labs;

    /**
     * A reply of at least pageSize items counts as a full page. With state -1, page 1 goes through
     * addAll and later pages are appended one by one. A short reply replaces the list on page 1
     * and is appended on later pages. Either way the "no more data" toast appears, and states 1
     * and 2 make no change.
     */
    public void getEWBehavioralRecord(int state) {
        HttpManager.getHttpManager().getEWBehavioralRecord(type, pageIndex, pageSize,
                new HttpManager.HttpResultListCallback<BehavioralRecord>() {
                    @Override
                    public void result(List<BehavioralRecord> records) {
                        // The fourth tab (type 2) sets the adapter's student flag; every other
                        // filter clears it.
                        if (type == 2) {
                            behavioralRecordAdapter.setIsStudent(true);
                        } else {
                            behavioralRecordAdapter.setIsStudent(false);
                        }

                        // Animation is turned on for each merge, and only a full page in state -1
                        // turns it off again afterwards.
                        behavioralRecordAdapter.setNeedAni(true);
                        if (records.size() >= pageSize) {
                            if (state == -1) {
                                if (pageIndex == 1) {
                                    behavioralRecordAdapter.addAll(records);
                                } else {
                                    // Later pages are added one row at a time with
                                    // notifyItemInserted at the new last index, so rows already
                                    // shown are not rebound.
                                    for (BehavioralRecord be : records) {
                                        behavioralRecordAdapter.getData().add(be);
                                        behavioralRecordAdapter.notifyItemInserted(behavioralRecordAdapter.getItemCount() - 1);
                                    }
                                }
                                behavioralRecordAdapter.setNeedAni(false);
                            } else if (state == 1) {
                                // Each pass takes the reply's current head, puts it at the top of
                                // the list and removes it from the reply, until objectCounts
                                // reaches 0.
                                while (objectCounts > 0) {
                                    behavioralRecordAdapter.getData().add(0, records.get(0));
                                    behavioralRecordAdapter.notifyItemInserted(0);
                                    records.remove(0);
                                    objectCounts--;
                                }
                            } else if (state == 2) {
                                // The deleted records are the leading rows that the new first
                                // page no longer holds; each is removed where it is.
                                List<String> ids = new ArrayList<>();
                                for (BehavioralRecord be : records) {
                                    ids.add(be.id);
                                }
                                // For example, with rows A, B, C, a reply of B, C, D and
                                // objectCounts 1: A is not in the reply, so it is removed at index
                                // 0, the count reaches 0 and the loop stops. at only moves past
                                // rows the reply still holds.
                                int at = 0;
                                // The loop also stops once at passes the end of either the reply
                                // or the adapter's list.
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
                            // A short reply is treated as the last page; on later pages the list
                            // is rebound in full with notifyDataSetChanged.
                            if (pageIndex == 1) {
                                behavioralRecordAdapter.addAll(records);
                            } else {
                                behavioralRecordAdapter.getData().addAll(records);
                                behavioralRecordAdapter.notifyDataSetChanged();
                            }
                            ToastUtils.showToast("没有更多数据");
                        }

                        // After every merge, the list is swapped for the no_labs view when no
                        // records remain.
                        if (behavioralRecordAdapter.getData().size() == 0) {
                            recycleView.setVisibility(View.GONE);
                            no_labs.setVisibility(View.VISIBLE);
                        } else {
                            recycleView.setVisibility(View.VISIBLE);
                            no_labs.setVisibility(View.GONE);
                        }
                    }
                });
    }
}

/*
 * Shows two EditLableFragment tabs of labels, type 1 under "表扬" and type 2 under "待改进", for one
 * class and scene. The launch mode comes from the "from" extra. With from 0, the title drops down
 * a popup of scene names that retargets both tabs, and the bottom button reads "去评价" and opens
 * ClassActivity. Otherwise the title is the single passed sceneName and the button stays hidden.
 * showComPlete switches the button to "完成" and remembers the current tab. The next tap commits
 * that tab through onEdit and restores the button for the launch mode.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder.EditLableFragment;
import quamemex.shunzhi.com.net.quamemex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditLableActivity extends BaseCompatActivity implements View.OnClickListener{

    PopupWindow popupWindow;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Index 0 is the type 1 tab and index 1 the type 2 tab. The scene click handler and
     * getPageTitle rely on this order.
     */
    List<EditLableFragment> fragments = new ArrayList<EditLableFragment>();
    MyFragmentAdapter fragmentAdapter;
    int currPosition = 0;
    /**
     * Tab whose edit is pending, captured by showComPlete. It can differ from currPosition if the
     * user swipes before tapping "完成".
     */
    int editPosition = 0;
    MyAdapter myAdapter;
    int sceneId;
    /**
     * Replaced in initView by the launch extras. Position i in sceneIds belongs to sceneNames
     * position i, which is also the popup row index.
     */
    List<Integer> sceneIds = new ArrayList<Integer>();
    List<String> sceneNames = new ArrayList<String>();
    int classId;
    ImageView iv_back;
    TextView title, tv_complete;
    String sceneName;
    int rType;

    int from;
    String editContent;
    String resultUrls;


    /**
     * Single-scene launch. No "from" extra is set, so from reads -1, the button is hidden and the
     * title shows sceneName.
     */
    public static void getInstance(Context context, int classId, int sceneId, String sceneName) {
        Intent intent = new Intent(context, EditLableActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("sceneId", sceneId);
        intent.putExtra("sceneName", sceneName);
        context.startActivity(intent);
    }

    public static void getInstance(Context context, String editContent, String resultUrls, int rType,int classId,List<Integer> sceneIds,List<String> sceneNames,int from) {
        Intent intent = new Intent(context, EditLableActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("editContent", editContent);
        intent.putExtra("resultUrls", resultUrls);
        intent.putExtra("rType", rType);
        // Both lists go in as Serializable extras and are read back in initView with
        // getIntegerArrayListExtra and getStringArrayListExtra.
        intent.putExtra("sceneIds",(Serializable)sceneIds);
        intent.putExtra("sceneNames",(Serializable)sceneNames);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Int extras that are missing default to 0, except "from", which defaults to -1.
        classId = getIntent().getIntExtra("classId", 0);
        sceneId = getIntent().getIntExtra("sceneId", 0);
        rType = getIntent().getIntExtra("rType", 0);
        sceneIds = getIntent().getIntegerArrayListExtra("sceneIds");
        sceneNames = getIntent().getStringArrayListExtra("sceneNames");

        sceneName = getIntent().getStringExtra("sceneName");
        editContent = getIntent().getStringExtra("editContent");
        resultUrls = getIntent().getStringExtra("resultUrls");
        from = getIntent().getIntExtra("from",-1);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        iv_back = findViewById(R.id.iv_back);
        title = findViewById(R.id.title);
        tv_complete = findViewById(R.id.tv_complete);
        if(from==0){
            tv_complete.setVisibility(View.VISIBLE);
            tv_complete.setText("去评价");
        }else{
            tv_complete.setVisibility(View.GONE);
        }
        initPopup();
        if(from==0){
            // The first scene is chosen before the fragments are built, so their sceneId arguments
            // start with it.
            if (sceneNames.size() > 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                title.setCompoundDrawablePadding(5);
                title.setText(sceneNames.get(0));
                sceneId=sceneIds.get(0);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The x offset centres a 200dp-wide popup under the title. For example, at
                        // density 2 and a 300px title: -(400 - 300) / 2 = -50px.
                        popupWindow.showAsDropDown(title, -(dp2px(EditLableActivity.this,200) - title.getWidth()) / 2, 0);
                        // Dims the window to 50% while the popup is open. The dismiss listener in
                        // initPopup restores it.
                        Utils.backgroundAlpha(EditLableActivity.this, 0.5f);
                    }
                });
            }
        }else{
            title.setText(sceneName);
        }


        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        EditLableFragment editLableYouxiu = new EditLableFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("classId", classId);
        bundle.putInt("type", 1);
        // Both tabs start with the same sceneId. Later scene changes reach them through
        // setSceneId, not through these arguments.
        bundle.putInt("sceneId",sceneId);
        editLableYouxiu.setArguments(bundle);
        EditLableFragment editLableJiayou = new EditLableFragment();
        Bundle bundleJiayou = new Bundle();
        bundleJiayou.putInt("classId", classId);
        bundleJiayou.putInt("type", 2);
        bundleJiayou.putInt("sceneId",sceneId);
        editLableJiayou.setArguments(bundleJiayou);
        fragments.add(editLableYouxiu);
        fragments.add(editLableJiayou);
        // After a recreate the pager shows the fragments the FragmentManager restored (tagged by
        // FragmentPagerAdapter), so those are the ones onEdit and setSceneId must reach.
        for(int i=0;i<fragments.size();i++){
            Fragment restored=getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewPager+":"+i);
            if(restored!=null) fragments.set(i,(EditLableFragment) restored);
        }
        fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the visible tab is tracked here. showComPlete copies it into editPosition
                // when an edit begins.
                currPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 200dp at density
        // 1.5 gives 300.5, which becomes 300.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initPopup() {
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(EditLableActivity.this).inflate(R.layout.pop_class_list, null);
        myAdapter = new MyAdapter();
        RecyclerView classRecycler = view.findViewById(R.id.class_recyclerView);
        classRecycler.setLayoutManager(new LinearLayoutManager(EditLableActivity.this));
        classRecycler.setAdapter(myAdapter);
        // Rows follow sceneNames order, so a row's adapter position is also its index into
        // sceneIds.
        myAdapter.addAll(sceneNames);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_white));
        popupWindow.setContentView(view);
        // Restores full window opacity however the popup closes: a row tap, an outside touch or a
        // programmatic dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.backgroundAlpha(EditLableActivity.this, 1f);
            }
        });
    }

    /**
     * Puts the button into "完成" mode. The next tap commits the edit started on this tab through
     * onEdit.
     */
    public void showComPlete() {
        // For example, an edit started on tab 1 sets editPosition to 1, and the later "完成" tap
        // commits tab 1 even if tab 0 is then showing.
        editPosition = currPosition;
        tv_complete.setVisibility(View.VISIBLE);
        tv_complete.setText("完成");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_lable;
    }

    class MyFragmentAdapter extends FragmentPagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "表扬" : "待改进";
        }
    }

    @Override
    public void onClick(View view) {
        if(view==iv_back){
            finish();
        }else if(view==tv_complete){
            // The button's text picks the action: "完成" commits a pending edit, and any other shown
            // text opens ClassActivity.
            if("完成".equals(tv_complete.getText().toString())){
                // The tab where the edit was started commits, even when the other tab is shown.
                fragments.get(editPosition).onEdit();
                // After the commit the button returns to the state initView chose for this launch
                // mode.
                if(from==0){
                    tv_complete.setVisibility(View.VISIBLE);
                    tv_complete.setText("去评价");
                }else{
                    tv_complete.setVisibility(View.GONE);
                }

            }else{
                // Passes 2 as ClassActivity's rType, so it opens on the person tab, and passes
                // this activity's rType as ClassActivity's type.
                ClassActivity.getInstance(EditLableActivity.this, editContent, resultUrls, 2, rType);
            }

        }
    }

    class MyAdapter extends BaseRecyclerViewAdapter<String> {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EditLableActivity.this).inflate(R.layout.item_tv_class, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<String> {
            TextView tv_className;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_className = itemView.findViewById(R.id.tv_className);
            }

            @Override
            public void onBindViewHolder(String name, int position) {
                tv_className.setText(name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first lets the dismiss listener restore the window opacity
                        // before the scene changes.
                        popupWindow.dismiss();
                        title.setText(name);
                        // The tapped row's index selects the matching id. Both tabs are
                        // retargeted, not only the visible one, so they stay on the same scene.
                        sceneId=sceneIds.get(position);
                        fragments.get(0).setSceneId(sceneId);
                        fragments.get(1).setSceneId(sceneId);
                    }
                });
            }
        }
    }
}

/*
 * Hosts three tabs (class, dormitory and person) for choosing the subject of a record. The launch
 * extras are copied into each fragment's arguments, with recordType 0, 1 or 2 for the tab
 * position. The toolbar's single menu item switches between turning on multi-select and returning
 * the selection, but only on the two SelectObjectFragment tabs. Tab position 2 holds a
 * SelectPersonFragment, so every cast is guarded by currPosition != 2. A result that comes back
 * under request code 2 with SEND_OK is passed on to this activity's caller, and the activity then
 * finishes.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.share.mvpsdk.base.activity.BaseCompatActivity;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder.SelectObjectFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder.SelectPersonFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassActivity extends BaseCompatActivity{

    private Toolbar toolbar;
    ViewPager viewPager;
    private TabLayout tabLayout;
    private String editContent;
    private String resultUrls;
    private int type;
    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Index of the tab on screen. It starts at 0 and is updated only by onPageSelected.
     */
    int currPosition;
    List<Fragment> frameList=new ArrayList<>();
    /**
     * The fragment behind currPosition. The menu handler casts it, so it must stay in step with
     * currPosition.
     */
    Fragment currFragment=null;
    int rType;

    /**
     * Launches with request code 1. Only the className extra is set, so initView reads null
     * strings and -1 for type and rType.
     */
    public static void getInstance(Activity context,String className){
        Intent intent=new Intent(context,ClassActivity.class);
        intent.putExtra("className",className);
        context.startActivityForResult(intent,1);
    }
    public static void getInstance(Activity context,String editContent,String resultUrls,int type){
        Intent intent=new Intent(context,ClassActivity.class);
        intent.putExtra("editContent",editContent);
        intent.putExtra("resultUrls",resultUrls);
        intent.putExtra("type",type);
        context.startActivityForResult(intent,2);
    }
    /**
     * The parameter order puts rType before type. rType 2 makes initView open on the person tab.
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ClassActivity in the task.
     */
    public static void getInstance(Activity context,String editContent,String resultUrls,int rType,int type){
        Intent intent=new Intent(context,ClassActivity.class);
        intent.putExtra("editContent",editContent);
        intent.putExtra("resultUrls",resultUrls);
        intent.putExtra("type",type);
        intent.putExtra("rType",rType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent,2);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar= findViewById(R.id.toolbar);
        viewPager= findViewById(R.id.viewPager);
        tabLayout= findViewById(R.id.tabLayout);
        editContent=getIntent().getStringExtra("editContent");
        resultUrls=getIntent().getStringExtra("resultUrls");
        // Both ints default to -1 when the extra is missing, for example after the className-only
        // launcher.
        type=getIntent().getIntExtra("type",-1);
        rType=getIntent().getIntExtra("rType",-1);
        toolbar.inflateMenu(R.menu.title);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId()==R.id.finish){
                    // The menu title is the mode flag. "多选" means turn on multi-select and relabel
                    // to "完成". Any other title, including the empty title on the person tab, means
                    // return the result.
                    if(menuItem.getTitle().equals("多选")){
                        menuItem.setTitle("完成");
                        if(currPosition!=2){
                            ((SelectObjectFragment)currFragment).setSelectMore(true);
                        }

                    }else{
                      if(currPosition!=2){
                          ((SelectObjectFragment)currFragment).returnResult();
                      }

                    }
                }
                // Returning false leaves the click unconsumed, so it can still reach other
                // handlers.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SelectObjectFragment selectObjectFragmentClass=new SelectObjectFragment();
        Bundle bundle=new Bundle();
        bundle.putString("editContent",editContent);
        bundle.putString("resultUrls",resultUrls);
        bundle.putInt("type",type);
        // recordType tells the two SelectObjectFragment instances apart: 0 is the class list and 1
        // is the dormitory list.
        bundle.putInt("recordType",0);
        selectObjectFragmentClass.setArguments(bundle);
        SelectObjectFragment selectObjectFragmentRoom=new SelectObjectFragment();
        Bundle bundleRoom=new Bundle();
        bundleRoom.putString("editContent",editContent);
        bundleRoom.putString("resultUrls",resultUrls);
        bundleRoom.putInt("type",type);
        bundleRoom.putInt("recordType",1);
        selectObjectFragmentRoom.setArguments(bundleRoom);
        SelectPersonFragment selectPersonFragment=new SelectPersonFragment();
        Bundle bundlePerson=new Bundle();
        bundlePerson.putString("editContent",editContent);
        bundlePerson.putString("resultUrls",resultUrls);
        bundlePerson.putInt("recordType",2);
        bundlePerson.putInt("type",type);
        selectPersonFragment.setArguments(bundlePerson);
        frameList.add(selectObjectFragmentClass);
        frameList.add(selectObjectFragmentRoom);
        // This order fixes the tab indexes that getPageTitle, the position-2 checks and the
        // restore tags all rely on.
        frameList.add(selectPersonFragment);
        // After a recreate the pager shows the fragments the FragmentManager restored (tagged by
        // FragmentPagerAdapter), so those are the ones the menu and onPageSelected must reach.
        for(int i=0;i<frameList.size();i++){
            Fragment restored=getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewPager+":"+i);
            if(restored!=null) frameList.set(i,restored);
        }
        // onPageSelected does not fire for the first page, so the first tab is set by hand.
        currFragment=frameList.get(0);
        myViewPagerAdapter=new ClassActivity.MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myViewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPosition=position;
                currFragment=frameList.get(position);
                // Leaving for the person tab blanks the menu title. Moving to either object tab
                // resets the title and turns off multi-select on the newly shown fragment. For
                // example, a switch from tab 0 to tab 1 leaves tab 1 in single-select under "多选".
                if(position==2){
                    toolbar.getMenu().getItem(0).setTitle("");
                }else{
                    toolbar.getMenu().getItem(0).setTitle("多选");
                    ((SelectObjectFragment)currFragment).setSelectMore(false);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This runs after the listener is attached, so the page change reaches onPageSelected and
        // updates currPosition and currFragment to the person tab.
        if(rType==2){
            viewPager.setCurrentItem(2);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 (the two editContent launchers) with SEND_OK and non-null data is
        // relayed. The score, ids and labelScores extras are copied unchanged into this activity's
        // own result.
        if(requestCode==2&&resultCode==AddRecoderActivity.SEND_OK&&data!=null){
            Intent intent=new Intent();
            intent.putExtra("score",data.getStringExtra("score"));
            intent.putExtra("ids",data.getStringExtra("ids"));
            intent.putExtra("labelScores",data.getStringExtra("labelScores"));
            setResult(AddRecoderActivity.SEND_OK,intent);
            finish();
        }
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frameList.get(position);
        }

        @Override
        public int getCount() {
            return frameList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 2 match frameList. "其他" would only appear if more fragments were
            // added.
            return position==0?"班级":position==1?"宿舍":position==2?"个人":"其他";
        }
    }
}

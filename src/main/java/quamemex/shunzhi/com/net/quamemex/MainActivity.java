/*
 * Main screen that coordinates the feed fragment, the drawer and one page shown over the feed
 * inside a scroll view. Drawer clicks replace pageFragment through showPage; back and a posted
 * record remove it through closePage. Results from the camera and the record editor arrive in
 * onActivityResult, which starts the editor or reloads the feed, but while the campus page is
 * shown every result goes to it instead. The unread badge is fetched from the server on each
 * resume and cleared once messages are opened.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;

import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.widgets.DrawerLayoutView;

import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.SettingActivity;
import quamemex.shunzhi.com.net.quamemex.fragment.MainFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.MainListFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.MainNativeFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.MessageFragment;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.manager.UpdateManager;
import quamemex.shunzhi.com.net.quamemex.popu.ScorePopu;

/**
 * Home: hosts the record feed (MainNativeFragment) and receives its results. The "mine" button
 * opens the drawer, whose entries show messages, my records or the campus page over the feed, or
 * open the settings.
 */
public class MainActivity extends BaseCompatActivity implements MainNativeFragment.OnClickResult {

    private DrawerLayoutView drawerLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Receives the unread state and reload calls; it is set in initView, and later callbacks rely
     * on it.
     */
    private MainNativeFragment mainNativeFragment;
    /**
     * The drawer page shown over the feed; null while the feed shows.
     */
    private Fragment pageFragment;

    /**
     * Goes back to the existing main screen, closing the screens above it.
     */
    public static void getInstance(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running main activity and delivers this intent to
        // onNewIntent instead of creating a new one; with no "type" extra, an open page stays.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * As getInstance(Context), after a record of the given type was posted: the feed reloads.
     */
    public static void getInstance(Activity activity, int type) {
        Intent intent = new Intent(activity, MainActivity.class);
        // The type value itself is never read here; onNewIntent only checks that the extra is
        // present.
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.drawerLayout);
        nestedScrollView = findViewById(R.id.scroll_page);
        // After recreation the fragment manager has already restored the feed, so it is found by
        // its tag instead of being added a second time.
        mainNativeFragment = (MainNativeFragment) getSupportFragmentManager().findFragmentByTag("main");
        if (mainNativeFragment == null) {
            mainNativeFragment = new MainNativeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_main, mainNativeFragment, "main").commit();
        }
        // Set on every creation, whether the fragment was just added or found by tag.
        mainNativeFragment.setOnCLi(this);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // My records load their next page at the bottom of the page.
                if (pageFragment instanceof MainListFragment && scrollY > oldScrollY && !v.canScrollVertically(1)) {
                    MainListFragment mainListFragment = (MainListFragment) pageFragment;
                    // The index is advanced before the call, so the request asks for the page
                    // after the one already loaded.
                    mainListFragment.pageIndex++;
                    mainListFragment.getEWBehavioralRecord(-1);
                }
            }
        });
        //静默检查更新
        UpdateManager.getInstance().setContext(this, this).isUpdate(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any screen refreshes the unread badge.
        HttpManager.getHttpManager().isNewMessage(new HttpManager.HttpResultCallback<Boolean>() {
            @Override
            public void result(Boolean unRead) {
                mainNativeFragment.setUnRead(unRead);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see this intent rather than the one that created
        // the activity.
        setIntent(intent);
        // Only getInstance(Activity, int) adds "type": the page is closed so the reloaded feed is
        // visible.
        if (intent.hasExtra("type")) {
            closePage();
            mainNativeFragment.refresh(-1);
        }
    }

    @Override
    public void result(int index) {
        // Only the "mine" index is handled; other indexes are ignored here.
        if (index == MainNativeFragment.INDEX_TYPE_MINE) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_message_check:
                showMessages(1);
                break;
            case R.id.tv_message_apply:
                showMessages(2);
                break;
            case R.id.tv_main_list:
                MainListFragment mainListFragment = new MainListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                mainListFragment.setArguments(bundle);
                showPage(mainListFragment);
                mainListFragment.setNeScro(nestedScrollView);
                break;
            case R.id.tv_campus:
                showPage(new MainFragment());
                break;
            case R.id.tv_setting:
                SettingActivity.getInstance(this);
                break;
        }
        // Every entry closes the drawer, settings included, so coming back shows the feed or the
        // page rather than the open drawer.
        drawerLayout.closeDrawers();
    }

    /**
     * type 1 lists the requests to approve, type 2 one's own applications. Opening them marks the
     * messages read.
     */
    private void showMessages(int type) {
        MessageFragment messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        messageFragment.setArguments(bundle);
        showPage(messageFragment);
        // The badge is cleared in the callback, after the read-state request returns, not when the
        // page opens.
        HttpManager.getHttpManager().updateReadState(new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String body) {
                mainNativeFragment.setUnRead(false);
            }
        });
    }

    private void showPage(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // At most one page is shown: the previous page is removed in the same transaction that
        // adds the new one.
        if (pageFragment != null) {
            transaction.remove(pageFragment);
        }
        transaction.add(R.id.frame_page, fragment).commit();
        // pageFragment is set at once even though commit runs later, so back and scroll handling
        // see the new page straight away.
        pageFragment = fragment;
        // Each page starts at the top of the shared scroll view.
        nestedScrollView.scrollTo(0, 0);
        nestedScrollView.setVisibility(View.VISIBLE);
    }

    private void closePage() {
        if (pageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(pageFragment).commit();
            pageFragment = null;
        }
        // Hidden even when no page was open, so the feed is never covered.
        nestedScrollView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then the campus page handles back itself,
        // then any other page closes, and only with no page does the activity handle back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (pageFragment instanceof MainFragment) {
            // The campus page goes back in its WebView, then asks before closing the app.
            ((MainFragment) pageFragment).goBack();
        } else if (pageFragment != null) {
            closePage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first, so camera and record results never start the editor here while the campus
        // page is shown.
        if (pageFragment instanceof MainFragment) {
            // The campus page starts the camera and the album through this activity.
            pageFragment.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == CameraViewActivity.CAUPER_RESULT && data != null) {
            // A photo has no first frame, so an empty string is passed in its place.
            AddRecoderActivity.getInstance(this, data.getStringExtra("capture"), "", AddRecoderActivity.RESOURCE_IMG);
        } else if (resultCode == CameraViewActivity.RECORD_RESULT && data != null) {
            AddRecoderActivity.getInstance(this, data.getStringExtra("recordUrl"), data.getStringExtra("firstFrameUrl"), AddRecoderActivity.RESOURCE_VIDEO);
        } else if (resultCode == AddRecoderActivity.SEND_OK && data != null) {
            // The feed reloads after any successful post, whether or not points were awarded.
            mainNativeFragment.refresh(-1);
            String score = data.getStringExtra("score");
            // A non-empty score must parse as a number, and only a positive one shows the popup:
            // "0" shows nothing, while "2.5" shows 2.5.
            if (!TextUtils.isEmpty(score) && Double.parseDouble(score) > 0) {
                ScorePopu scorePopu = new ScorePopu(this);
                scorePopu.setContent(1, score);
                scorePopu.show(getWindow().getDecorView());
            }
        }
    }
}

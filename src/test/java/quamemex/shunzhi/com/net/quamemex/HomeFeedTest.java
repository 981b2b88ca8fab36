/*
 * Robolectric tests of the signed-in home feed. Each test first seeds the shared test server
 * through its HTTP API, using the static helpers at the end of the class. It then starts the main
 * screen signed in and drives it with taps, synthetic drags, tab selection and connectivity
 * broadcasts, polling with waitFor until the list, dialogs or stored settings settle. State the
 * app persists, such as the saved password, the stored activity card and the log date, carries
 * over from one start to the next within a test. That is why restart only works after an earlier
 * sign-in. RecordCardTest reuses these helpers.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.mvpsdk.utils.DateUtils;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.adapter.BehavioralRecordAdapter;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.fragment.MainNativeFragment;
import quamemex.shunzhi.com.net.quamemex.manager.UpdateManager;
import quamemex.shunzhi.com.net.quamemex.model.ActivityModel;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.view.MyVersionDialog;
import stubserver.EvalueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTestSupport {

    @Test
    public void theFeedShowsRecordsTheActivityCardTheUnreadBadgeAndTheGuideOnce() throws Exception {
        // Each post yields one row per object and label pair. This 2x2 type-1 post gives 4 rows,
        // and the three 2x2 type-0 posts give 12, so 16 rows exist and the first page shows 10.
        addRecord(server, 1, "41", "21,22", "25,26", "", "");
        for (int i = 0; i < 3; i++) {
            addRecord(server, 0, "31", "12,13", "15,16", "", "");
        }
        addUnreadApplication(server, addClass(server));
        MainActivity main = startAndSignIn();
        final RecyclerView list = main.findViewById(R.id.recycleView);
        // The test also waits for the update check to end, so the no-dialog assertion below is not
        // racing it.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !UpdateManager.getInstance().ischeckingForUpdate);
        final ImageView mine = main.findViewById(R.id.iv_mine);
        // The icon is compared by the resource id its drawable was created from, read through the
        // shadow.
        waitFor(() -> shadowOf(mine.getDrawable()).getCreatedFromResId() == R.drawable.wode);
        // the version on the replacement is the app's: no dialog
        assertNull(ShadowDialog.getLatestDialog());
        // The activity card fetched at this first start is held in ActivityModel; the feed shows
        // it only from the next start.
        assertEquals("读书分享会", ActivityModel.getGuanggao().coverTitle);
        View guide = main.findViewById(R.id.frame_zhidao);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Tapping the guide overlay hides it, and the restart below proves this is remembered.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // the next start shows the stored card in the third row, no guide, and a newer version
        server.setVerNo("101");
        main = restart();
        RecyclerView again = main.findViewById(R.id.recycleView);
        waitFor(() -> again.getAdapter().getItemCount() == 10 && ShadowDialog.getLatestDialog() instanceof MyVersionDialog);
        // Idling finishes layout, so findViewByPosition can return the bound rows.
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.frame_zhidao).getVisibility());
        // In the all tab the row at position 2 shows the activity card (layout_report), not a
        // record body.
        View card = again.getLayoutManager().findViewByPosition(2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_report).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.layout_water).getVisibility());
        assertEquals("读书分享会", ((TextView) card.findViewById(R.id.tv_covertitle)).getText().toString());
        // the card stays with its record: the 宿舍 tab's third row is that tab's own record
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitFor(() -> again.getAdapter().getItemCount() == 4);
        idle();
        card = again.getLayoutManager().findViewByPosition(2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_water).getVisibility());
        // Here position 2 is an ordinary record row whose class name matches data index 2, so the
        // card did not stick to the recycled view.
        assertEquals(objectNames(again).get(2), ((TextView) card.findViewById(R.id.tv_className)).getText().toString());
    }

    @Test
    public void eachTabAsksForItsTypeAndKeepsBothBarsOnIt() throws Exception {
        // This type-0 post has 1 object and 2 labels, giving 2 rows. The type-1 post below adds 1
        // row and the person record adds 1, for 4 in all.
        addRecord(server, 0, "31", "12", "15,16", "", "");
        addRecord(server, 1, "41", "21", "25", "", "");
        addPersonRecord(server, addClass(server));
        MainActivity main = startAndSignIn();
        final MainNativeFragment feed = feed(main);
        final RecyclerView list = main.findViewById(R.id.recycleView);
        TabLayout header = main.findViewById(R.id.tabLayout), pinned = main.findViewById(R.id.tabLayout1);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Expected object names per tab, indexed by tab - 1. Tab 1 has two identical names because
        // its one post has two labels.
        String[][] shown = {{"一(1)班", "一(1)班"}, {"101室"}, {"小明"}};
        for (int tab = 1; tab <= 3; tab++) {
            final List<String> names = Arrays.asList(shown[tab - 1]);
            ((tab == 2) ? pinned : header).getTabAt(tab).select();
            assertEquals(tab, header.getSelectedTabPosition());
            assertEquals(tab, pinned.getSelectedTabPosition());
            // The feed type is the tab index minus one, matching the recordType posted: tab 1
            // gives 0, tab 3 gives 2.
            assertEquals(tab - 1, feed.type);
            waitFor(() -> names.equals(objectNames(list)));
        }
        header.getTabAt(0).select();
        // Tab 0 is the unfiltered feed, type -1.
        assertEquals(-1, feed.type);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void pagesAppendRefreshStartsAgainAndNewRecordsGoOnTop() throws Exception {
        final MainActivity main = startAndSignIn();
        final RecyclerView list = main.findViewById(R.id.recycleView);
        final View empty = main.findViewById(R.id.no_labs), refresh = main.findViewById(R.id.xRefreshLayout);
        NestedScrollView scroll = main.findViewById(R.id.nestedScrollView);
        // With no records on the server, the empty view shows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Five 2x2 posts give 20 rows. The type-1 post after them adds 1, for 21 in all: pages of
        // 10, 10 and 1.
        for (int i = 0; i < 5; i++) {
            addRecord(server, 0, "31", "12,13", "15,16", "", "");
        }
        addRecord(server, 1, "41", "21", "25", "", "");
        // pull to refresh: page 1 again
        pull(refresh, refresh.getHeight() / 2f);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && empty.getVisibility() == View.GONE);
        // Newest first: the last post, object 21, heads page 1.
        assertEquals("101室", objectNames(list).get(0));

        // more at the end: a full page 2 is appended, then the short page 3 with its notice; the
        // day's first load logs the visit, once a day
        Contants.getInstance().setLogTime("20000101");
        // Scrolling to the bottom first makes the upward drag a load-more rather than a refresh.
        scroll.scrollTo(0, 100000);
        pull(refresh, -refresh.getHeight() / 2f);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(DateUtils.date2str(new Date(), "yyyyMMdd"), Contants.getInstance().getLogTime());
        scroll.scrollTo(0, 100000);
        pull(refresh, -refresh.getHeight() / 2f);
        // Page 3 holds the single remaining row, and its shortness raises the notice toast.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Each of the 21 rows has a child view in the list.
        assertEquals(21, list.getChildCount());
        // the network comes back: page 1 again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        List<Map<String, String>> log = (List<Map<String, String>>) field(server, "userLog");
        // Three loads happened today, but only one visit was logged.
        assertEquals(1, log.size());
        assertEquals("2", log.get(0).get("operationType"));

        // a long press opens the composer alone; after its post the feed shows page 1 as the server has it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scroll.scrollTo(0, 0);
        hold(main.findViewById(R.id.frame_camera));
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(NewAddRecoderActivity.class.getName(), compose.getComponent().getClassName());
        // Only one activity was started by the long press.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The record is posted on the server before the result arrives, so the reload triggered by
        // SEND_OK sees it.
        addRecord(server, 1, "41", "22", "25,26", "", "");
        shadowOf(main).receiveResult(compose, AddRecoderActivity.SEND_OK, new Intent().putExtra("ids", "1,2"));
        waitFor(() -> list.getAdapter().getItemCount() == 10 && "102室".equals(objectNames(list).get(0)));
        // The new post has object 22 with two labels, so two 102室 rows sit above the earlier 101室.
        assertEquals(Arrays.asList("102室", "102室", "101室"), objectNames(list).subList(0, 3));
    }

    @Test
    public void aClosedFeedNoLongerHearsTheNetwork() throws Exception {
        // The first sign-in saves the password, so the launch below signs in without input.
        startAndSignIn();
        final Activity login = launch();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // the feed is left (back); a later network change must not reach it
        main.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is true at once. The test passes as long as the broadcast and the work
        // waitFor runs throw nothing.
        waitFor(() -> true);
    }

    static List<BehavioralRecord> records(RecyclerView list) {
        // This returns the adapter's own data list in display order.
        return ((BehavioralRecordAdapter) list.getAdapter()).getData();
    }

    static List<String> objectNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (BehavioralRecord record : records(list)) {
            names.add(record.objectName);
        }
        return names;
    }

    /** The next start: the launcher signs in with the saved password by itself. */
    static MainActivity restart() throws Exception {
        final Activity login = launch();
        // The test waits until the launcher has started the main screen, then builds it from that
        // very intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** A finger moved by dy over the view (down: refresh at the top, up: more at the end). */
    static void pull(View view, float dy) {
        // Idling first lets pending layout finish, so the view's width and height are real.
        idle();
        // All three events share one timestamp. A positive dy moves the finger down and a negative
        // dy moves it up, from the view's centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void hold(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger is held near the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the main looper past the long-press timeout, plus 200 ms, lets the view's
        // long-press callback fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up event carries the later time, so the press spans the timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** A request to the replacement: GET with the query, or POST of a JSON body. */
    static JSONObject call(EvalueServer server, String path, String json, String... query) throws Exception {
        // The query alternates names and values, so an odd count throws at query[i + 1]. A
        // trailing '?' or '&' is always left on the URL.
        StringBuilder url = new StringBuilder(server.url()).append(path).append('?');
        for (int i = 0; i < query.length; i += 2) {
            url.append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // A null json sends a GET; writing a body turns the request into a POST.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole stream as one token. An empty body would throw
            // NoSuchElementException.
            JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
            // Every call must answer status 1, and a failure message carries the whole reply.
            assertEquals(reply.toString(), 1, reply.getInt("status"));
            return reply;
        }
    }

    /** Records of the seed teacher as NewAddRecoderPopu posts them: one per object and label. */
    static void addRecord(EvalueServer server, int recordType, String sceneId, String objectIds, String labelIds,
                          String linkUrl, String firstPhoto) throws Exception {
        // The type is "1" when a first photo is given, and "0" otherwise. Teacher T1001, school 1
        // and week 3 are fixed for every record.
        JSONObject record = new JSONObject().put("sceneID", sceneId).put("describe", "").put("remarkPeople", "张老师")
                .put("checkId", "T1001").put("ewWeek", "3").put("linkUrl", linkUrl).put("schoolId", "1")
                .put("firstPhoto", firstPhoto).put("type", firstPhoto.isEmpty() ? "0" : "1").put("objectIds", objectIds)
                .put("lableIds", labelIds).put("recordType", recordType);
        call(server, "/api/EasyWork/NewAddBehavioralRecord", record.toString());
    }

    static String addClass(EvalueServer server) throws Exception {
        // The reply's data is returned as the class id.
        return call(server, "/api/EasyW/addCheckclass", null, "checkAccount", "T1001", "className", "一班", "gredaName", "一年级").getString("data");
    }

    /** Another teacher asks to join the class with its invitation code: a message for its creator. */
    static void addUnreadApplication(EvalueServer server, String classId) throws Exception {
        // The class's invitation code is read, then a second teacher, T2002, applies with it.
        String code = call(server, "/api/EasyW/getCheckClass", null, "classId", classId).getJSONObject("data").getString("invitationCode");
        call(server, "/api/EasyW/applyclass", null, "invitationCode", code, "checkId", "T2002", "userName", "李老师");
    }

    /** A pupil 小明 in the class, with a scene and a label of it, and a personal record. */
    static void addPersonRecord(EvalueServer server, String classId) throws Exception {
        String pupil = call(server, "/api/EasyW/addClassStudent", null, "classId", classId, "studentName", "小明").getString("data");
        call(server, "/api/EasyWork/AddCheckScene", null, "classId", classId, "sceneName", "课间", "checkAccount", "T1001");
        // The first scene is taken, since the class was just given exactly one.
        String scene = call(server, "/api/EasyWork/GetCheckSceneList", null, "classId", classId).getJSONArray("data").getJSONObject(0).getString("id");
        call(server, "/api/EasyWork/AddCheckLable", null, "sceneId", scene, "lableName", "礼貌", "type", "1", "score", "1", "checkAccount", "T1001");
        // The label is type 1 with score 1, the only label of that type in the scene.
        String label = call(server, "/api/EasyWork/GetCheckLableList", null, "SceneId", scene, "type", "1").getJSONArray("data").getJSONObject(0).getString("id");
        // recordType 2 makes this a personal record, with the pupil id as its object.
        addRecord(server, 2, scene, pupil, label, "", "");
    }
}

/*
 * Robolectric tests for the pages behind the "mine" drawer: class join messages, the campus web
 * page with its JavaScript bridge and media uploads, and the paged list of my records. Data is
 * seeded through the test server's HTTP API with AppTestSupport's post and get. A second teacher
 * is added by reflecting into the server's seed accounts. `show` opens the drawer, taps an entry
 * and closes it, stepping the looper until the slide settles, then returns the fragment placed in
 * frame_page. `choose` calls the bridge from a separate thread, as a WebView would, then taps a
 * button of the chooser dialog.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.widgets.DrawerLayoutView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import quamemex.shunzhi.com.net.quamemex.activity.messages.MessageBean;
import quamemex.shunzhi.com.net.quamemex.activity.messages.MessageListAdapter;
import quamemex.shunzhi.com.net.quamemex.fragment.MainFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.MainListFragment;
import quamemex.shunzhi.com.net.quamemex.fragment.MessageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11, 13 and 14: the "mine" drawer's messages, campus page and my records.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest extends AppTestSupport {

    @Test
    public void messagesApproveAJoinRequestAndShowOwnApplications() throws Exception {
        // a join request to the seed teacher's class, and the seed teacher's own request to another's
        String mine = post("/api/EasyW/addCheckclass", "checkAccount=T1001&className=一(3)班&gredaName=一年级");
        // The join request uses the invitation code of the seed teacher's class.
        post("/api/EasyW/applyclass", "invitationCode=" + code(mine) + "&checkId=T2002&userName=王老师");
        // A second teacher is needed so there is another class that the seed teacher can apply to.
        addTeacher("T1002", "李老师");
        String other = post("/api/EasyW/addCheckclass", "checkAccount=T1002&className=二(1)班&gredaName=二年级");
        post("/api/EasyW/applyclass", "invitationCode=" + code(other) + "&checkId=T1001&userName=张老师");

        MainActivity main = startAndSignIn();
        ImageView mineButton = main.findViewById(R.id.iv_mine);
        // The mine button first shows the new-message drawable. It switches after the messages
        // list loads, and the server then reports no new message.
        waitFor(() -> shadowOf(mineButton.getDrawable()).getCreatedFromResId() == R.drawable.wode);
        RecyclerView list = show(main, R.id.tv_message_check, MessageFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        waitFor(() -> shadowOf(mineButton.getDrawable()).getCreatedFromResId() == R.drawable.mine);
        assertTrue(get("/api/EasyWork/IsNewMessage?CheckAccount=T1001").contains("\"data\":false"));
        // `row` measures and lays out the list so that its child views exist.
        View row = row(list, 0);
        assertEquals("王老师", text(row, R.id.tv_name));
        assertEquals("申请加入一(3)班", text(row, R.id.tv_apply_class));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_commint).getVisibility());
        // Approving re-binds the row: its status becomes the approved text and the buttons hide.
        row.findViewById(R.id.btn_commint).performClick();
        waitFor(() -> "已同意".equals(text(row(list, 0), R.id.tv_statue)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_commint).getVisibility());
        // After approval, the class's check list contains the applicant.
        assertTrue(get("/api/EasyW/getCheckClass?classId=" + id(mine)).contains("\"checkId\":\"T2002\""));

        // the teacher's own application, still waiting
        RecyclerView own = show(main, R.id.tv_message_apply, MessageFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> own.getAdapter().getItemCount() == 1);
        assertEquals("申请加入二(1)班", text(row(own, 0), R.id.tv_apply_class));
        assertEquals("审核中", text(row(own, 0), R.id.tv_statue));
        assertEquals(View.GONE, row(own, 0).findViewById(R.id.tv_name).getVisibility());
    }

    @Test
    public void theRequestStatusTexts() {
        // Rows follow type (1 incoming, 2 own) by applyType 1 to 3. "同意拒绝" marks the case where
        // the buttons show instead of a status.
        String[][] expected = {{"同意拒绝", "已同意", "已拒绝"}, {"审核中", "申请成功", "申请失败"}};
        for (int type = 1; type <= 2; type++) {
            MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication());
            adapter.setType(type, new MessageFragment());
            List<MessageBean> beans = new ArrayList<>();
            for (int applyType = 1; applyType <= 3; applyType++) {
                beans.add(new Gson().fromJson("{\"id\":1,\"userName\":\"王老师\",\"className\":\"一(3)班\",\"applyType\":" + applyType + "}", MessageBean.class));
            }
            adapter.addAll(beans);
            for (int i = 0; i < 3; i++) {
                // Each holder is created with a bare FrameLayout parent and bound by hand, so no
                // RecyclerView layout is needed.
                BaseRecyclerViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
                adapter.onBindViewHolder(holder, i);
                View row = holder.itemView;
                boolean buttons = row.findViewById(R.id.layout_commint).getVisibility() == View.VISIBLE;
                assertEquals(expected[type - 1][i], buttons ? "同意拒绝" : text(row, R.id.tv_statue));
            }
        }
    }

    @Test
    public void theCampusPageBridgeAndItsUploads() throws Exception {
        MainActivity main = startAndSignIn();
        MainFragment campus = show(main, R.id.tv_campus, MainFragment.class);
        WebView webView = campus.getView().findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // One second of looper time lets the page's load run before the URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://campus.example/Web/Skin/Six/yzz/login.html", web.getLastLoadedUrl());

        // The bridge is the object registered under the name evalueweek. Its setters and getters
        // store and return the login values and key-value pairs.
        MainFragment.MJavascriptInterface bridge = (MainFragment.MJavascriptInterface) web.getJavascriptInterface("evalueweek");
        bridge.setLoginName(ACCOUNT);
        bridge.setLoginPassword(PASSWORD);
        bridge.setKeyAndValues("term", "5");
        assertEquals(ACCOUNT, bridge.getLoginName());
        assertEquals(PASSWORD, bridge.getLoginPassword());
        assertEquals("5", bridge.getValues("term"));
        assertTrue(bridge.getNetWorkStatus());

        // 拍照: the camera's picture is uploaded and handed to the page
        choose(bridge, DialogInterface.BUTTON_NEGATIVE, "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraViewActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(camera.intent, CameraViewActivity.CAUPER_RESULT,
                new Intent().putExtra("capture", picture("capture.jpg").getPath()));
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:getImage("));
        // The first quoted argument of the getImage call is the uploaded picture's URL. A
        // picture's second argument is empty.
        String jpg = web.getLastLoadedUrl().split("\"")[1];
        assertTrue(jpg.startsWith(server.url() + "/upload/") && jpg.endsWith(".jpg"));
        assertTrue(web.getLastLoadedUrl().endsWith(",\"\")"));
        // The uploaded file can be fetched back from the server and is non-empty.
        assertTrue(get(jpg.substring(server.url().length())).length() > 0);

        // a video after a picture is refused
        shadowOf(main).receiveResult(camera.intent, CameraViewActivity.RECORD_RESULT, new Intent()
                .putExtra("recordUrl", picture("video.mp4").getPath()).putExtra("firstFrameUrl", picture("frame.png").getPath()));
        assertEquals("不能上传小视频，因为已经有图片上传了", ShadowToast.getTextOfLatestToast());

        // 相册: each chosen picture is uploaded; a png comes back with its size
        choose(bridge, DialogInterface.BUTTON_POSITIVE, "相册");
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // The album is started with request code 1002 and answered through the select_result
        // string list.
        assertEquals(1002, album.requestCode);
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("album.png").getPath()))));
        // An uploaded png is handed to the page with a width query appended.
        waitFor(() -> web.getLastLoadedUrl().contains(".png?width="));
    }

    @Test
    public void theCampusPagesUploadStatesAndBack() throws Exception {
        MainActivity main = startAndSignIn();
        MainFragment campus = show(main, R.id.tv_campus, MainFragment.class);
        ShadowWebView web = shadowOf((WebView) campus.getView().findViewById(R.id.webView));
        // a video: the page gets the video and its first frame, without the frame's size
        campus.onActivityResult(0x56, CameraViewActivity.RECORD_RESULT, new Intent()
                .putExtra("recordUrl", picture("video.mp4").getPath()).putExtra("firstFrameUrl", picture("frame.png").getPath()));
        waitFor(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("javascript:getImage("));
        // The page gets the local mp4 path and the uploaded png URL, with no size query on the
        // frame.
        assertTrue(web.getLastLoadedUrl().matches("javascript:getImage\\(\"\\S+\\.mp4\",\"\\S+/upload/\\d+\\.png\"\\)"));
        // then neither a picture nor the album
        MainFragment.MJavascriptInterface bridge = (MainFragment.MJavascriptInterface) web.getJavascriptInterface("evalueweek");
        choose(bridge, DialogInterface.BUTTON_NEGATIVE, "拍照");
        // After a video, both the camera and the album are refused with their own toasts.
        assertEquals("只能传一个小视频", ShadowToast.getTextOfLatestToast());
        choose(bridge, DialogInterface.BUTTON_POSITIVE, "相册");
        assertEquals("最多选9张图", ShadowToast.getTextOfLatestToast());

        // back: first in the page's history, then it asks, then it closes the app
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        main.onBackPressed();
        assertEquals("请再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedUploadIsToldOnce() throws Exception {
        MainActivity main = startAndSignIn();
        MainFragment campus = show(main, R.id.tv_campus, MainFragment.class);
        // The Retrofit helper is pointed at an address the upload cannot reach, so the next upload
        // fails.
        System.setProperty(RetrofitCreateHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        campus.onActivityResult(0x56, CameraViewActivity.CAUPER_RESULT, new Intent().putExtra("capture", picture("capture.jpg").getPath()));
        waitFor(() -> "媒体上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, 300 ms plus an idle must add no further toast.
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(300);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void myRecordsShowTheDormRecordsPageByPage() throws Exception {
        // a class record (type 0), which my records leave out
        post("/api/EasyWork/NewAddBehavioralRecord", "{\"recordType\":0,\"objectIds\":\"12\",\"lableIds\":\"15\",\"sceneID\":\"31\",\"checkId\":\"T1001\",\"schoolId\":\"1\"}");
        for (int i = 0; i < 6; i++) {
            post("/api/EasyWork/NewAddBehavioralRecord", "{\"recordType\":1,\"objectIds\":\"21,22\",\"lableIds\":\"25,26\",\"sceneID\":\"41\",\"checkId\":\"T1001\",\"schoolId\":\"1\"}");
        }
        MainActivity main = startAndSignIn();
        MainListFragment records = show(main, R.id.tv_main_list, MainListFragment.class);
        RecyclerView list = records.getView().findViewById(R.id.recycleView);
        // The first page shows 10 items.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // the bottom of the page brings the next page, then the last four
        NestedScrollView page = main.findViewById(R.id.scroll_page);
        // Each scroll to the bottom loads one more page: 10 to 20, then 20 to 24. idle() first
        // lets the previous page's binding settle.
        for (int count : new int[]{20, 24}) {
            idle();
            page.scrollTo(0, page.getChildAt(0).getHeight());
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Three pages were loaded, and the empty fourth request ends with the no-more-data toast.
        assertEquals(3, records.pageIndex);
    }

    /** Opens the drawer from the feed's "mine" button and taps the entry; the page it shows. */
    private static <T extends Fragment> T show(MainActivity main, int entry, Class<T> type) throws Exception {
        DrawerLayoutView drawer = main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.iv_mine).performClick();
        slide(drawer, true);
        main.findViewById(entry).performClick();
        slide(drawer, false);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_page);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scroll_page).getVisibility());
        return type.cast(page);
    }

    private static void slide(DrawerLayoutView drawer, boolean open) {
        // Steps up to 100 times by 20 ms, calling computeScroll each time. Opening waits for
        // isDrawerOpen; closing waits until the drawer is no longer visible at all.
        for (int i = 0; i < 100 && (open ? drawer.isDrawerOpen(GravityCompat.START) : drawer.isDrawerVisible(GravityCompat.START)) != open; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        idle();
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
        // the content moves along whole, by the drawer's width
        assertEquals(open ? drawer.getChildAt(1).getWidth() : 0, drawer.getChildAt(0).getX(), 0);
        assertEquals(drawer.getWidth(), drawer.getChildAt(0).getWidth());
    }

    /** The page's script asks for the chooser (WebView calls the bridge on its own thread); a button is tapped. */
    private static void choose(MainFragment.MJavascriptInterface bridge, int button, String label) throws Exception {
        // takePhotoOrVideo runs on its own thread and get() waits for it. idle() then runs the
        // dialog it posted to the main looper.
        FutureTask<Void> script = new FutureTask<>(bridge::takePhotoOrVideo, null);
        new Thread(script).start();
        script.get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    private static File picture(String name) throws Exception {
        // Every file gets the same 4×3 PNG whatever its name, so names ending in jpg or mp4 still
        // hold PNG bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View row(RecyclerView list, int index) {
        // A fixed 1000×4000 measure and layout makes the list create its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void addTeacher(String account, String name) throws Exception {
        // `seed` and its `accounts` list are reached by reflection. The new account is parsed into
        // the class of the first entry, with school 1 and manager 10.
        Object seed = field(server, "seed");
        @SuppressWarnings("unchecked")
        List<Object> accounts = (List<Object>) field(seed, "accounts");
        accounts.add(new Gson().fromJson("{\"checkAccount\":\"" + account + "\",\"loginName\":\"" + account + "\",\"password\":\"1\",\"name\":\""
                + name + "\",\"schoolId\":1,\"managerId\":10}", accounts.get(0).getClass()));
    }

    private static String id(String reply) throws Exception {
        return new JSONObject(reply).getString("data");
    }

    private String code(String created) throws Exception {
        // The class is fetched by id, and the invitation code is read from its data object.
        return new JSONObject(get("/api/EasyW/getCheckClass?classId=" + id(created))).getJSONObject("data").getString("invitationCode");
    }
}

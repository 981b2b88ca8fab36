package quamemex.shunzhi.com.net.quamemex.compose;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Consumer;

import com.squareup.picasso.PicassoProvider;

import me.kareluo.imaging.IMGEditActivity;
import quamemex.shunzhi.com.net.quamemex.AppTestSupport;
import quamemex.shunzhi.com.net.quamemex.MainActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: composing a record (NewAddRecoderActivity → ClassActivity → NewAddRecoderPopu) from the
 * feed's long press, against the back-end replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeRecordTest extends AppTestSupport {

    private MainActivity main;

    @Before
    public void signInAndGrant() throws Exception {
        main = startAndSignIn();
        // a device creates the manifest's providers at the start; Robolectric only when asked
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aRecordComposedForAPupilShowsInTheFeedWithItsTextPictureAndScore() throws Exception {
        int classId = teacherClass();
        NewAddRecoderActivity compose = compose();
        ((EditText) compose.findViewById(R.id.et_content)).setText("今天表现很好");
        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("a.png", Color.RED), picture("b.png", Color.BLUE));
        // edit the first picture, wait for the upload that follows, delete it
        compose.findViewById(R.id.layout_edit).performClick();
        Intent editor = shadowOf(compose).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(IMGEditActivity.class, editor).setup().get().isFinishing());
        shadowOf(compose).receiveResult(editor, Activity.RESULT_OK, null);
        deleteOnceUploaded(compose);
        assertEquals(1, pages(compose));

        compose.findViewById(R.id.btn_next).performClick();
        Intent toClasses = shadowOf(compose).getNextStartedActivity();
        String url = toClasses.getStringExtra("resultUrls");
        assertTrue(url, url.startsWith(server.url() + "/upload/") && !url.contains(","));
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses).setup().get();
        ((ViewPager) classes.findViewById(R.id.viewPager)).setCurrentItem(2);
        click(waitForText(classes.getWindow().getDecorView(), "一(3)班"));
        Intent toPupils = shadowOf(classes).getNextStartedActivity();
        assertEquals(classId, toPupils.getIntExtra("classId", 0));
        ShowClassStudentActivity pupils = Robolectric.buildActivity(ShowClassStudentActivity.class, toPupils).setup().get();
        click(waitForText(pupils.getWindow().getDecorView(), "小明"));

        View popup = latestPopup().getContentView();
        click(waitForText(popup, "积极发言\n"));
        click(text(popup, "积极发言\n"));
        assertEquals("正在提交中...不能重复点击", ShadowToast.getTextOfLatestToast());
        waitFor(pupils::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // the result goes back the way the screens were opened, to the feed
        forward(pupils, classes);
        forward(classes, compose);
        forward(compose, main);

        waitFor(() -> text(main.getWindow().getDecorView(), "今天表现很好") != null);
        View card = text(main.getWindow().getDecorView(), "今天表现很好");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        assertNotNull(text(card, "小明"));
        assertNotNull(text(card, "课堂>积极发言"));
        assertNotNull(text(card, "表扬+2"));
        assertEquals(url, card.findViewById(R.id.iv_imageOne).getTag());
        // the daily task's points for the first record
        assertEquals("恭喜您获得5分", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void aVideoGoesWithItsFirstFrameToTheClassesChosenTogether() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(video).close();
        // what the device's decoder reads from the video
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        for (long time : new long[]{-1, 0, 500000}) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), time, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.layout_add).performClick();
        pick(compose, video);
        assertEquals(View.VISIBLE, compose.findViewById(R.id.frame_firstframe).getVisibility());
        // no more pictures next to a video
        compose.findViewById(R.id.layout_photo).performClick();
        assertNull(shadowOf(compose).getNextStartedActivity());

        compose.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        Intent toClasses = shadowOf(compose).getNextStartedActivity();
        String[] urls = toClasses.getStringExtra("resultUrls").split(",");
        assertTrue(urls[0].endsWith(".png") && urls[1].endsWith(".mp4"));
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses).setup().get();
        View screen = classes.getWindow().getDecorView();
        waitForText(screen, "101室");
        Toolbar toolbar = classes.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        assertEquals("完成", toolbar.getMenu().findItem(R.id.finish).getTitle().toString());
        click(waitForText(screen, "一(1)班"));
        click(text(screen, "一(2)班"));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);

        // the class tab offers the class task's scenes and labels, whatever the media
        View popup = latestPopup().getContentView();
        click(waitForText(popup, "认真听讲\n"));
        assertNull(text(popup, "上课讲话\n"));
        waitFor(classes::isFinishing);
        assertEquals(AddRecoderActivity.SEND_OK, shadowOf(classes).getResultCode());
        Intent result = shadowOf(classes).getResultIntent();
        List<BehavioralRecord> records = this.<List<BehavioralRecord>>call(cb -> HttpManager.getHttpManager()
                .getEWBehavioralRecord(0, 1, 10, cb::result));
        assertEquals(records.get(1).id + "," + records.get(0).id, result.getStringExtra("ids"));
        assertEquals("2.0", result.getStringExtra("labelScores"));
        for (BehavioralRecord record : records) {
            assertEquals("课堂", record.sceneName);
            assertEquals(urls[1], record.linkUrl);
            assertEquals(urls[0], record.firstPhoto);
        }
    }

    @Test
    public void nineAtMostAndNoDeleteWhileUploading() throws Exception {
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.layout_photo).performClick();
        File[] seven = new File[7];
        for (int i = 0; i < seven.length; i++) {
            seven[i] = picture("p" + i + ".png", Color.rgb(30 * i, 0, 0));
        }
        pick(compose, seven);
        // the upload has not answered yet
        compose.findViewById(R.id.iv_delete).performClick();
        assertEquals("图片正在加载中...", ShadowToast.getTextOfLatestToast());
        assertEquals(7, pages(compose));
        deleteOnceUploaded(compose);
        assertEquals(6, pages(compose));

        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("q0.png", Color.GREEN), picture("q1.png", Color.GREEN), picture("q2.png", Color.GREEN),
                picture("q3.png", Color.GREEN));
        assertEquals(9, pages(compose));
        compose.findViewById(R.id.layout_photo).performClick();
        assertEquals("最多选9张图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(compose).getNextStartedActivity());
        compose.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        assertEquals(9, shadowOf(compose).getNextStartedActivity().getStringExtra("resultUrls").split(",").length);

        // an edited picture is uploaded again: no delete until it is back
        compose.findViewById(R.id.layout_edit).performClick();
        Intent editor = shadowOf(compose).getNextStartedActivity();
        Robolectric.buildActivity(IMGEditActivity.class, editor).setup();
        shadowOf(compose).receiveResult(editor, Activity.RESULT_OK, null);
        ShadowToast.reset();
        compose.findViewById(R.id.iv_delete).performClick();
        assertEquals("图片正在加载中...", ShadowToast.getTextOfLatestToast());
        deleteOnceUploaded(compose);
        assertEquals(8, pages(compose));
    }

    // ------------------------------------------------------------------------------ helpers

    /** The long press on the feed's camera button. */
    private NewAddRecoderActivity compose() {
        feed(main).getView().findViewById(R.id.frame_camera).performLongClick();
        return Robolectric.buildActivity(NewAddRecoderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Answers the picker the screen opened with the given files. */
    private static void pick(Activity screen, File... files) {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    private static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int pages(NewAddRecoderActivity compose) {
        return ((ViewPager) ((ViewGroup) compose.findViewById(R.id.xbanner)).getChildAt(0)).getAdapter().getCount();
    }

    /** Taps delete until it no longer says the pictures are loading. */
    private static void deleteOnceUploaded(NewAddRecoderActivity compose) throws Exception {
        waitFor(() -> {
            int toasts = ShadowToast.shownToastCount();
            compose.findViewById(R.id.iv_delete).performClick();
            return ShadowToast.shownToastCount() == toasts;
        });
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void forward(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView waitForText(View view, String text) throws Exception {
        waitFor(() -> text(view, text) != null);
        return text(view, text);
    }

    /** Clicks the nearest view that listens for clicks, from the given one up. */
    static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** A teacher class with two pupils, a scene, a good and a bad label, made as the app makes them. */
    private int teacherClass() throws Exception {
        int classId = this.<Integer>call(cb -> HttpManager.getHttpManager().addCheckclass("一年级", "一(3)班", cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addClassStudent("小明", "男", classId, "1", cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addClassStudent("小红", "女", classId, "2", cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckScene("课堂", classId, cb));
        int sceneId = new JSONObject(this.<String>call(cb -> HttpManager.getHttpManager().getCheckSceneList(classId, cb)))
                .getJSONArray("data").getJSONObject(0).getInt("id");
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckLable("积极发言", sceneId, classId, 1, 2, cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckLable("上课讲话", sceneId, classId, 2, -1, cb));
        return classId;
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<HttpManager.HttpResultCallback<T>> request) throws Exception {
        final Object[] box = {null, false};
        request.accept(result -> {
            box[0] = result;
            box[1] = true;
        });
        waitFor(() -> (Boolean) box[1]);
        return (T) box[0];
    }
}

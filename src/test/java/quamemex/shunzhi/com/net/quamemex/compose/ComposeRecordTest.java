/*
 * Drives the record-composing flow end to end under Robolectric, against the test back end held in
 * server. Each test opens the compose screen from the feed and answers its picker with generated
 * files. It then follows the started intents, building each next screen (ClassActivity,
 * ShowClassStudentActivity) from the intent the previous one started. Uploads and posts answer
 * asynchronously, so any step that depends on them goes through waitFor, waitForText or
 * deleteOnceUploaded before it asserts. Results travel back through forward, in the reverse of the
 * order the screens were opened, ending at the signed-in feed in main.
 */
package quamemex.shunzhi.com.net.quamemex.compose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.kareluo.imaging.IMGEditActivity;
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
public class ComposeRecordTest extends ComposeTestSupport {

    /**
     * Covers the whole path: text and two pictures, an edit and a delete, a pupil and a label, a
     * guard against a double post, and the card that then appears in the feed.
     */
    @Test
    public void aRecordComposedForAPupilShowsInTheFeedWithItsTextPictureAndScore() throws Exception {
        // teacherClass must run before sceneWithLabels, which needs its class id, so the pupils
        // and the scene's two labels exist on the back end before the compose screen loads
        // anything.
        int classId = teacherClass();
        sceneWithLabels(classId);
        NewAddRecoderActivity compose = compose();
        ((EditText) compose.findViewById(R.id.et_content)).setText("今天表现很好");
        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("a.png", Color.RED), picture("b.png", Color.BLUE));
        // Picking starts the uploads. isCanDelete is read by reflection and is awaited until true,
        // so the edit and delete below act on pictures that have already been uploaded.
        waitFor(() -> (Boolean) field(compose, "isCanDelete"));
        // edit the first picture, wait for the upload that follows, delete it
        compose.findViewById(R.id.layout_edit).performClick();
        // The editor's intent is the next one unconsumed, because pick has already taken the
        // picker's intent.
        Intent editor = shadowOf(compose).getNextStartedActivity();
        // The editor is expected to finish as soon as it is set up. Only the RESULT_OK handed back
        // afterwards matters, and that makes the compose screen upload the edited picture again.
        assertTrue(Robolectric.buildActivity(IMGEditActivity.class, editor).setup().get().isFinishing());
        shadowOf(compose).receiveResult(editor, Activity.RESULT_OK, null);
        deleteOnceUploaded(compose);
        // Two pictures minus the deleted first one leave one page.
        assertEquals(1, pages(compose));

        compose.findViewById(R.id.btn_next).performClick();
        Intent toClasses = shadowOf(compose).getNextStartedActivity();
        String url = toClasses.getStringExtra("resultUrls");
        // One address with no comma shows that only b.png is handed on, and the prefix shows the
        // address comes from the test server's upload path.
        assertTrue(url, url.startsWith(server.url() + "/upload/") && !url.contains(","));
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses).setup().get();
        ((ViewPager) classes.findViewById(R.id.viewPager)).setCurrentItem(2);
        click(waitForText(classes.getWindow().getDecorView(), "一(3)班"));
        Intent toPupils = shadowOf(classes).getNextStartedActivity();
        // The pupils screen must be opened for the class that teacherClass made, so the class id
        // has to come through unchanged.
        assertEquals(classId, toPupils.getIntExtra("classId", 0));
        ShowClassStudentActivity pupils = Robolectric.buildActivity(ShowClassStudentActivity.class, toPupils).setup().get();
        click(waitForText(pupils.getWindow().getDecorView(), "小明"));

        View popup = latestPopup().getContentView();
        // two taps before the main looper can take the first post's reply
        View label = row(waitForText(popup, "积极发言\n"));
        label.performClick();
        label.performClick();
        // The second tap lands while the first post is still outstanding, so the screen refuses it
        // with this toast instead of posting twice.
        assertEquals("正在提交中...不能重复点击", ShadowToast.getTextOfLatestToast());
        waitFor(pupils::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // the result goes back the way the screens were opened, to the feed
        forward(pupils, classes);
        forward(classes, compose);
        forward(compose, main);

        // The feed reloads asynchronously after it receives the result, so the card is awaited
        // before it is looked up.
        waitFor(() -> text(main.getWindow().getDecorView(), "今天表现很好") != null);
        View card = row(text(main.getWindow().getDecorView(), "今天表现很好"));
        assertNotNull(text(card, "小明"));
        assertNotNull(text(card, "课堂>积极发言"));
        // 表扬+2 reflects the score of 2 that sceneWithLabels gave 积极发言.
        assertNotNull(text(card, "表扬+2"));
        // The tag on the image view holds the address that was passed in resultUrls, which ties
        // the card's picture to the uploaded file.
        assertEquals(url, card.findViewById(R.id.iv_imageOne).getTag());
        // the daily task's points for the first record
        assertEquals("恭喜您获得5分", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_detail)).getText().toString());
    }

    /**
     * A picked video brings its first frame along, and one post to two classes chosen together
     * makes one record per class, each carrying both addresses.
     */
    @Test
    public void aVideoGoesWithItsFirstFrameToTheClassesChosenTogether() throws Exception {
        // An empty file is enough, because ShadowMediaMetadataRetriever answers from the metadata
        // and frames registered below for this path.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(video).close();
        // what the device's decoder reads from the video
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // A 64×48 frame is registered at each of these times, so a bitmap is available for
        // whichever of them the screen asks for.
        for (long time : new long[]{-1, 0, 500000}) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), time, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.layout_add).performClick();
        pick(compose, video);
        // Once the video is picked, the first-frame view is shown.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.frame_firstframe).getVisibility());
        // no more pictures next to a video
        compose.findViewById(R.id.layout_photo).performClick();
        assertNull(shadowOf(compose).getNextStartedActivity());

        compose.findViewById(R.id.btn_next).performClick();
        // peek waits without consuming the intent; the next line takes it.
        waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        Intent toClasses = shadowOf(compose).getNextStartedActivity();
        String[] urls = toClasses.getStringExtra("resultUrls").split(",");
        // The first address is the first frame uploaded as a PNG, and the second is the video
        // itself. The loop at the end expects these as each record's firstPhoto and linkUrl.
        assertTrue(urls[0].endsWith(".png") && urls[1].endsWith(".mp4"));
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses).setup().get();
        View screen = classes.getWindow().getDecorView();
        // 101室 appearing shows that the chooser's list has loaded before any class is tapped.
        waitForText(screen, "101室");
        // a single tap chooses that class alone, however the popup was closed; the labels show at once
        click(waitForText(screen, "一(1)班"));
        assertTrue(latestPopup().isShowing());
        latestPopup().dismiss();
        click(text(screen, "一(2)班"));
        // objectIds is read by reflection from the popup. It holds only the class of this tap, not
        // the class from the dismissed popup.
        assertEquals("13", field(latestPopup(), "objectIds"));
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.frame_scene).getVisibility());
        latestPopup().getContentView().findViewById(R.id.iv_delete).performClick();
        Toolbar toolbar = classes.findViewById(R.id.toolbar);
        // The finish item switches the chooser to choosing several classes, and its title then
        // reads 完成.
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        assertEquals("完成", toolbar.getMenu().findItem(R.id.finish).getTitle().toString());
        // 完成 with no class: the post is refused, and a label can be tapped again
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        click(waitForText(latestPopup().getContentView(), "认真听讲\n"));
        waitFor(() -> "没有选择对象或标签".equals(ShadowToast.getTextOfLatestToast()));
        latestPopup().getContentView().findViewById(R.id.iv_delete).performClick();
        click(text(screen, "一(1)班"));
        click(text(screen, "一(2)班"));
        // In multiple choice a tap toggles the class without opening the popup. The 完成 below then
        // opens the popup for both classes.
        assertFalse(latestPopup().isShowing());
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);

        // the class tab offers the class task's scenes and labels, whatever the media
        View popup = latestPopup().getContentView();
        click(waitForText(popup, "认真听讲\n"));
        assertNull(text(popup, "上课讲话\n"));
        waitFor(classes::isFinishing);
        // The chooser finishes with SEND_OK, and its result intent names the records it created.
        assertEquals(AddRecoderActivity.SEND_OK, shadowOf(classes).getResultCode());
        Intent result = shadowOf(classes).getResultIntent();
        // Reads the first page of up to ten records back from the server, to compare them with the
        // result.
        List<BehavioralRecord> records = this.<List<BehavioralRecord>>call(cb -> HttpManager.getHttpManager()
                .getEWBehavioralRecord(0, 1, 10, cb::result));
        // One record is made per chosen class. The result lists their ids in the reverse of the
        // order this query returns them.
        assertEquals(records.get(1).id + "," + records.get(0).id, result.getStringExtra("ids"));
        assertEquals("2.0", result.getStringExtra("labelScores"));
        // Each record shares the scene and both media addresses, whichever class it was made for.
        for (BehavioralRecord record : records) {
            assertEquals("课堂", record.sceneName);
            assertEquals(urls[1], record.linkUrl);
            assertEquals(urls[0], record.firstPhoto);
        }
    }

    /**
     * A good post and then a bad post for the same pupil end up as separate totals on that pupil's
     * row.
     */
    @Test
    public void aPupilsGoodAndBadScoresAddUp() throws Exception {
        sceneWithLabels(teacherClass());
        ActivityController<ShowClassStudentActivity> pupils = pupils();
        // The intent is kept so the pupils screen can be rebuilt twice later, as if it had been
        // opened again from the chooser.
        Intent again = pupils.get().getIntent();
        click(text(pupils.get().getWindow().getDecorView(), "小明"));
        click(waitForText(latestPopup().getContentView(), "积极发言\n"));
        waitFor(pupils.get()::isFinishing);
        // the same pupil again, with a label of the 待改进 tab: only bad ones there
        ShowClassStudentActivity screen = Robolectric.buildActivity(ShowClassStudentActivity.class, again).setup().get();
        click(waitForText(screen.getWindow().getDecorView(), "小明"));
        View popup = latestPopup().getContentView();
        waitForText(popup, "积极发言\n");
        ((TabLayout) popup.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitForText(popup, "上课讲话\n");
        // closed and opened again, it still lists the 待改进 tab's labels
        latestPopup().dismiss();
        click(text(screen.getWindow().getDecorView(), "小明"));
        TextView bad = waitForText(popup, "上课讲话\n");
        assertNull(text(popup, "积极发言\n"));
        // The score of -1 that sceneWithLabels gave the bad label is shown as -1.0.
        assertEquals("-1.0", ((TextView) row(bad).findViewById(R.id.tv_score)).getText().toString());
        click(bad);
        waitFor(screen::isFinishing);

        screen = Robolectric.buildActivity(ShowClassStudentActivity.class, again).setup().get();
        View ming = row(waitForText(screen.getWindow().getDecorView(), "小明"));
        // After the two posts, 小明's row shows the good total 2 on the left and the bad total -1 on
        // the right. The row's numbers load asynchronously, so one of them is awaited.
        waitFor(() -> "-1".equals(((TextView) ming.findViewById(R.id.tv_right_num)).getText().toString()));
        assertEquals("2", ((TextView) ming.findViewById(R.id.tv_left_num)).getText().toString());
    }

    @Test
    public void aDeletedLastItemIsGoneAndNextOpensTheClassesOnce() throws Exception {
        NewAddRecoderActivity compose = compose();
        // nothing to edit yet
        compose.findViewById(R.id.layout_edit).performClick();
        compose.findViewById(R.id.layout_add).performClick();
        pick(compose, picture("a.png", Color.RED));
        // 下一步 before the upload answers: the classes open once it does
        compose.findViewById(R.id.btn_next).performClick();
        // The pending 下一步 opens the chooser once the upload answers. The wait consumes that
        // intent.
        waitFor(() -> shadowOf(compose).getNextStartedActivity() != null);
        deleteOnceUploaded(compose);
        compose.findViewById(R.id.layout_add).performClick();
        pick(compose, picture("b.png", Color.BLUE));
        waitFor(() -> (Boolean) field(compose, "isCanDelete"));
        // No second chooser has been started, so the earlier 下一步 is not replayed when the later
        // upload answers.
        assertNull(shadowOf(compose).getNextStartedActivity());
        assertEquals(1, pages(compose));
        deleteOnceUploaded(compose);
        compose.findViewById(R.id.btn_next).performClick();
        // With every picture deleted, 下一步 opens the chooser at once with an empty resultUrls.
        assertEquals("", shadowOf(compose).getNextStartedActivity().getStringExtra("resultUrls"));
    }

    @Test
    public void nineAtMostAndNoDeleteWhileUploading() throws Exception {
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.layout_photo).performClick();
        File[] seven = new File[7];
        for (int i = 0; i < seven.length; i++) {
            // Each picture gets a different red level, so the seven files differ.
            seven[i] = picture("p" + i + ".png", Color.rgb(30 * i, 0, 0));
        }
        pick(compose, seven);
        // the upload has not answered yet
        compose.findViewById(R.id.iv_delete).performClick();
        // Delete is refused while the seven uploads are still pending.
        assertEquals("图片正在加载中...", ShadowToast.getTextOfLatestToast());
        assertEquals(7, pages(compose));
        deleteOnceUploaded(compose);
        // Once the uploads are done, one delete takes the pages from 7 down to 6.
        assertEquals(6, pages(compose));

        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("q0.png", Color.GREEN), picture("q1.png", Color.GREEN), picture("q2.png", Color.GREEN),
                picture("q3.png", Color.GREEN));
        // Six pages plus four picked files would make ten. Only three are taken, which stops at
        // the limit of nine.
        assertEquals(9, pages(compose));
        compose.findViewById(R.id.layout_photo).performClick();
        // At nine pictures the photo button shows the limit toast and starts no picker.
        assertEquals("最多选9张图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(compose).getNextStartedActivity());
        compose.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        // All nine uploads are awaited before the chooser opens, and each contributes one
        // comma-separated address.
        assertEquals(9, shadowOf(compose).getNextStartedActivity().getStringExtra("resultUrls").split(",").length);

        // an edited picture is uploaded again: no delete until it is back
        compose.findViewById(R.id.layout_edit).performClick();
        Intent editor = shadowOf(compose).getNextStartedActivity();
        Robolectric.buildActivity(IMGEditActivity.class, editor).setup();
        shadowOf(compose).receiveResult(editor, Activity.RESULT_OK, null);
        // Toasts are cleared first, so the assertion after the tap can only see a toast caused by
        // that tap.
        ShadowToast.reset();
        compose.findViewById(R.id.iv_delete).performClick();
        assertEquals("图片正在加载中...", ShadowToast.getTextOfLatestToast());
        deleteOnceUploaded(compose);
        // Removing one of the nine pictures leaves 9 − 1 = 8 pages.
        assertEquals(8, pages(compose));
    }

    @Test
    public void nextWaitsForEveryUploadAndWhatFailsToUploadIsTakenOff() throws Exception {
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.layout_add).performClick();
        pick(compose, picture("a.png", Color.RED));
        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("b.png", Color.BLUE));
        // 下一步 while both uploads run: the classes open with both addresses
        compose.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        // Both addresses are present, even though 下一步 was tapped while both uploads were still
        // running.
        assertEquals(2, shadowOf(compose).getNextStartedActivity().getStringExtra("resultUrls").split(",").length);
        // the network gone: the user is told, the new picture goes off and 下一步 goes on without it
        // (the wait above returned with the screens' own requests answered, so only the upload meets the stop)
        server.stop();
        compose.findViewById(R.id.layout_photo).performClick();
        pick(compose, picture("c.png", Color.GREEN));
        compose.findViewById(R.id.btn_next).performClick();
        // The failure toast only appears after the upload request fails, so it is awaited rather
        // than asserted at once.
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed c.png is taken off, leaving the two pictures that did upload.
        assertEquals(2, pages(compose));
        compose.findViewById(R.id.btn_next).performClick();
        assertEquals(2, shadowOf(compose).getNextStartedActivity().getStringExtra("resultUrls").split(",").length);
    }

    @Test
    public void aGradeRowBoundAgainShowsTheLabelOfItsClasses() throws Exception {
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.btn_next).performClick();
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, shadowOf(compose).getNextStartedActivity()).setup().get();
        View screen = classes.getWindow().getDecorView();
        // 点击查看更多 expands a grade row to list all its classes. 点击收起 then collapses it again.
        click(waitForText(screen, "点击查看更多"));
        assertNotNull(text(screen, "点击收起"));
        // 多选 binds the rows again, each with its first classes
        ((Toolbar) classes.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.finish, 0);
        // idle lets the rebinding run before the row is checked.
        idle();
        assertNull(text(screen, "点击收起"));
    }
}

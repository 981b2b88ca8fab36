/*
 * Robolectric tests for the compose flow. The feed's camera button opens CameraViewActivity, which
 * hands off to the system camera; the test answers that camera's intent by writing a file.
 * AddRecoderActivity then uploads the media to the test server, loads scenes and labels, and
 * submits a record that the feed shows. The helpers share the static Contants ids and the `server`
 * from AppTestSupport, and openComposer sets those ids before the activity is built. Each click
 * that starts an activity is paired with a getNextStartedActivity call, which takes that intent
 * off Robolectric's queue, so a click and its fetch must stay together.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.activeandroid.query.Select;

import me.kareluo.imaging.IMGEditActivity;

import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.bean.Category;
import quamemex.shunzhi.com.net.quamemex.bean.Label;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the feed's camera button → CameraViewActivity → AddRecoderActivity → a record in the feed. */
@RunWith(RobolectricTestRunner.class)
public class ComposeFromCameraTest extends AppTestSupport {

    @Test
    public void aPhotoFromTheCameraBecomesARecordInTheFeed() throws Exception {
        final MainActivity main = startAndSignIn();
        // The shadow application reports permissions as denied until they are granted, so camera
        // and storage access are granted before any screen checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        feed(main).getView().findViewById(R.id.frame_camera).performClick();
        // The feed started the camera screen for a result. This same intent is handed back to
        // receiveResult later, so main sees a matching request.
        ShadowActivity.IntentForResult toCamera = shadowOf(main).getNextStartedActivityForResult();
        // setup() drives create, start and resume, so the capture button is live when
        // takeWithSystemCamera clicks it.
        Activity camera = Robolectric.buildActivity(CameraViewActivity.class, toCamera.intent).setup().get();
        Intent result = takeWithSystemCamera(camera, R.id.tv_capture, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(CameraViewActivity.CAUPER_RESULT, shadowOf(camera).getResultCode());

        // Returning CAUPER_RESULT with the camera's result intent makes main start the composer,
        // which is the next started activity fetched below.
        shadowOf(main).receiveResult(toCamera.intent, CameraViewActivity.CAUPER_RESULT, result);
        final ShadowActivity.IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        final AddRecoderActivity add = Robolectric.buildActivity(AddRecoderActivity.class, toAdd.intent).setup().get();
        // The tips frame shows on a first open. theLabelsAreCachedOncePerTaskAndGroup checks that
        // it is gone on a second one.
        assertEquals(View.VISIBLE, add.findViewById(R.id.frame_tips).getVisibility());
        // the capture, uploaded to the replacement, and the add tile
        final RecyclerView grid = add.findViewById(R.id.recycleViewImg);
        // Two items mean the photo tile plus the add tile. A first item starting with the server
        // URL means the local capture path was replaced by its uploaded address.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 2 && ((BaseRecyclerViewAdapter<String>) grid.getAdapter()).getData().get(0).startsWith(server.url());
            }
        });
        // a picture added with +, the photo edited, the picture deleted: the edited photo is what goes
        String photo = ((BaseRecyclerViewAdapter<String>) grid.getAdapter()).getData().get(0);
        // A 64×48 PNG in the app's files directory is what the picker below returns as the chosen
        // picture.
        File picture = new File(add.getFilesDir(), "b.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Child 1 is the add tile. Its click starts a picker, which is answered with RESULT_OK and
        // the file URI of the PNG.
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Three children: the uploaded capture, the added picture and the add tile.
        waitFor(() -> grid.getChildCount() == 3);
        // Tapping the first photo opens IMGEditActivity. That activity is built from the same
        // intent so it runs, and then an OK result with no data is handed back to the composer.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent editor = shadowOf(add).getNextStartedActivity();
        Robolectric.buildActivity(IMGEditActivity.class, editor).setup();
        shadowOf(add).receiveResult(editor, Activity.RESULT_OK, null);
        // The edited photo is uploaded again. The test waits until tile 0 holds a server URL once
        // more.
        waitFor(() -> ((BaseRecyclerViewAdapter<String>) grid.getAdapter()).getData().get(0).startsWith(server.url()));
        // Tile 1 is the added picture; its cancel icon removes it, leaving the edited photo and
        // the add tile.
        grid.getChildAt(1).findViewById(R.id.iv_cancle).performClick();
        final TabLayout tabs = add.findViewById(R.id.tabLayout);
        // Two tabs appear once both the class task's and the room task's scenes have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 2;
            }
        });
        // the class task's scene and the room task's, in the order their replies came
        String titles = tabs.getTabAt(0).getText() + "," + tabs.getTabAt(1).getText();
        // Either order is accepted because the two replies can arrive in either order.
        assertTrue(titles, titles.equals("课堂,宿舍") || titles.equals("宿舍,课堂"));

        add.findViewById(R.id.tv_submint).performClick();
        // Submitting with no class chosen stops at a toast asking for a class first.
        assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
        chooseClass(add, 0);
        // Choosing position 0 of the first grade sets both the class count text and the class name
        // text.
        assertEquals("1个班级", ((TextView) add.findViewById(R.id.tv_classCount)).getText().toString());
        assertEquals("一(1)班", ((TextView) add.findViewById(R.id.tv_class)).getText().toString());
        add.findViewById(R.id.tv_submint).performClick();
        // With a class but no label, a second toast asks for a label.
        assertEquals("请选择标签细则", ShadowToast.getTextOfLatestToast());

        clickLabel(add, "纪律", 0);
        // Label 0 of the 纪律 category alone gives 2.0. The same value appears in
        // objectCountsAndTheScoreSumFollowTheChosenClassesAndLabels.
        assertEquals("分数:2.0", ((TextView) add.findViewById(R.id.tv_scores)).getText().toString());
        assertEquals("已选择:1个", ((TextView) add.findViewById(R.id.tv_labelCounts)).getText().toString());
        add.findViewById(R.id.tv_submint).performClick();
        // Submission finishes the activity only after its network work replies, so the test waits
        // rather than asserting at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(AddRecoderActivity.SEND_OK, shadowOf(add).getResultCode());

        // Handing SEND_OK and the composer's result intent back to main makes the feed load the
        // new record.
        shadowOf(main).receiveResult(toAdd.intent, AddRecoderActivity.SEND_OK, shadowOf(add).getResultIntent());
        final RecyclerView records = main.findViewById(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter().getItemCount() == 1;
            }
        });
        BehavioralRecord record = ((BaseRecyclerViewAdapter<BehavioralRecord>) records.getAdapter()).getData().get(0);
        assertEquals("认真听讲", record.lableName);
        assertEquals("一(1)班", record.objectName);
        // The link must be a fresh .jpg upload that differs from the first uploaded capture, which
        // shows it is the edited photo that was sent.
        assertTrue(record.linkUrl, record.linkUrl.startsWith(server.url() + "/upload/") && record.linkUrl.endsWith(".jpg")
                && !record.linkUrl.equals(photo));
    }

    @Test
    public void aVideoComesBackAsRecordResultAndOpensTheComposerWithItsFirstFrame() throws Exception {
        // Main is built without signing in. CameraViewActivity.getInstance(main) starts the camera
        // screen from it directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraViewActivity.getInstance(main);
        ShadowActivity.IntentForResult toCamera = shadowOf(main).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(CameraViewActivity.class, toCamera.intent).setup().get();
        // the system camera cancelled: the screen stays for another try
        camera.findViewById(R.id.tv_record).performClick();
        // The system video capture answers with RESULT_CANCELED and no data. The camera screen
        // must not finish.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());

        // The second try is answered with a video file, and the screen then finishes with
        // RECORD_RESULT.
        Intent result = takeWithSystemCamera(camera, R.id.tv_record, MediaStore.ACTION_VIDEO_CAPTURE);
        assertEquals(CameraViewActivity.RECORD_RESULT, shadowOf(camera).getResultCode());
        // The result carries local paths for the video and its first frame. Both files must exist
        // and be non-empty.
        String video = result.getStringExtra("recordUrl"), frame = result.getStringExtra("firstFrameUrl");
        assertTrue(video.endsWith(".mp4") && new File(video).length() > 0);
        assertTrue(frame.endsWith(".png") && new File(frame).length() > 0);

        shadowOf(main).receiveResult(toCamera.intent, CameraViewActivity.RECORD_RESULT, result);
        ShadowActivity.IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        // The video case starts the composer with request code 2 and passes the type, the video
        // path and the frame path as extras.
        assertEquals(2, toAdd.requestCode);
        assertEquals(AddRecoderActivity.RESOURCE_VIDEO, toAdd.intent.getIntExtra("type", -1));
        assertEquals(video, toAdd.intent.getStringExtra("url"));
        assertEquals(frame, toAdd.intent.getStringExtra("firstFrameUrl"));
        // the composer uploads video and frame together and keeps one tile, the uploaded frame
        final AddRecoderActivity add = openComposer(toAdd.intent);
        final BaseRecyclerViewAdapter<String> grid = (BaseRecyclerViewAdapter<String>) ((RecyclerView) add.findViewById(R.id.recycleViewImg)).getAdapter();
        // The video and frame are uploaded together, but only one tile remains, holding the
        // uploaded frame's server URL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getItemCount() == 1 && grid.getData().get(0).startsWith(server.url());
            }
        });
        assertTrue(grid.getData().get(0).endsWith(".png"));
        // the video taken off, the record goes without it
        ((RecyclerView) add.findViewById(R.id.recycleViewImg)).getChildAt(0).findViewById(R.id.iv_cancle).performClick();
        chooseClass(add, 0);
        clickLabel(add, "纪律", 0);
        add.findViewById(R.id.tv_submint).performClick();
        waitFor(add::isFinishing);
    }

    @Test
    public void objectCountsAndTheScoreSumFollowTheChosenClassesAndLabels() throws Exception {
        // objectIds is a static field, so it is cleared here before the first check of
        // isSelectMoreObjectids.
        AddRecoderActivity.objectIds = null;
        assertFalse(AddRecoderActivity.isSelectMoreObjectids());
        AddRecoderActivity add = openComposer();
        // chooseClasses answers the class picker's intent directly with the id string, skipping
        // ClassActivity.
        chooseClasses(add, "12");
        assertTrue(AddRecoderActivity.isSelectMoreObjectids());
        assertEquals(1, AddRecoderActivity.getSelectObjectCount());
        // one class: the labels of a scene add up, a second tap takes one off
        clickLabel(add, "纪律", 0);
        // With one class, labels add up: label 0 gives +2 and label 1 gives -2, so the total is
        // 0.0 with two selected.
        clickLabel(add, "纪律", 1);
        assertScore(add, "分数:0.0", "已选择:2个");
        // Tapping label 1 again removes it, which leaves 2.0 with one selected.
        clickLabel(add, "纪律", 1);
        assertScore(add, "分数:2.0", "已选择:1个");
        // several classes: one label at a time, the newest replaces the other
        chooseClasses(add, "12,13");
        assertEquals(2, AddRecoderActivity.getSelectObjectCount());
        assertEquals("2个班级", ((TextView) add.findViewById(R.id.tv_classCount)).getText().toString());
        clickLabel(add, "纪律", 1);
        assertScore(add, "分数:-2.0", "已选择:1个");
        // An empty id string counts as zero classes.
        chooseClasses(add, "");
        assertEquals("0个班级", ((TextView) add.findViewById(R.id.tv_classCount)).getText().toString());
    }

    @Test
    public void theLabelsAreCachedOncePerTaskAndGroup() throws Exception {
        // The first composer is opened and finished. idle() runs what it left queued on the main
        // looper before the second open.
        openComposer().finish();
        idle();
        AddRecoderActivity second = openComposer();
        // the tips showed on the first open only
        assertEquals(View.GONE, second.findViewById(R.id.frame_tips).getVisibility());
        clickLabel(second, "纪律", 0);
        // the second open refreshed the rows in place: one row per label of the class task
        List<Label> labels = new Select().from(Label.class).where("taskId = ?", "100").execute();
        assertEquals(2, labels.size());
        // getLabelScores returns the cached score as a string.
        assertEquals("-2.0", Label.getLabelScores("16"));
        assertEquals(1, Category.getWithSceneId("31", "100").size());
        // another group reads none of them; an unknown label scores 0
        Contants.getInstance().setGroupIds("6");
        assertTrue(Label.getLabels("31").isEmpty());
        assertEquals("0", Label.getLabelScores("16"));
    }

    @Test
    public void theRoomScenesLabelsShowAndScoreAfterTheClassTaskIsReloaded() throws Exception {
        AddRecoderActivity add = openComposer();
        // the class task's reply, coming after the room task's, keeps the room task's rows
        HttpManager.getHttpManager().getTaskDetail(new HttpManager.HttpResultCallback<List<Scene>>() {
            public void result(List<Scene> scenes) {
            }
        });
        clickLabel(add, "卫生", 1);
        // Label 1 of the room scene's 卫生 category alone scores -1.0.
        assertScore(add, "分数:-1.0", "已选择:1个");
    }

    @Test
    public void anUploadFailingAfterSubmitClosesTheDialogAndSaysSo() throws Exception {
        AddRecoderActivity add = openComposer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseClasses(add, "12");
        clickLabel(add, "纪律", 0);
        // clickLabel's wait returned with the screens' own requests answered, so only the upload meets the stop
        server.stop();
        File picture = new File(add.getFilesDir(), "b.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((RecyclerView) add.findViewById(R.id.recycleViewImg)).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        add.findViewById(R.id.tv_submint).performClick();
        // The failing upload must produce the upload-failed toast.
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog is read by reflection through `field`. It must be dismissed once the upload
        // fails.
        assertFalse(((ProgressDialog) field(add, "progressDialog")).isShowing());
    }

    private AddRecoderActivity openComposer() throws Exception {
        // RESOURCE_NULL opens the composer with no media attached.
        return openComposer(new Intent(RuntimeEnvironment.getApplication(), AddRecoderActivity.class)
                .putExtra("type", AddRecoderActivity.RESOURCE_NULL));
    }

    /** The ids that signing in stores (getMyDetails, getWeek), then the composer; waits for its scenes. */
    private AddRecoderActivity openComposer(Intent intent) throws Exception {
        // These ids are set before the activity is built because setup() creates it right away.
        // Without them it would see whatever values a previous test left.
        Contants.getInstance().setManagerId("10");
        Contants.getInstance().setTaskId("100");
        Contants.getInstance().setRoomTaskId("101");
        Contants.getInstance().setGroupIds("5");
        Contants.getInstance().setWeek("3");
        final AddRecoderActivity add = Robolectric.buildActivity(AddRecoderActivity.class, intent).setup().get();
        // the page shows once this open's getTaskDetail has replied; its labels follow
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the 纪律 page is shown, and scene 31's two labels are
                // cached, so callers can click labels and read scores.
                return page((ViewGroup) add.findViewById(R.id.viewpager), "纪律") != null && Label.getLabels("31").size() == 2;
            }
        });
        return add;
    }

    private static void chooseClasses(AddRecoderActivity add, String ids) {
        add.findViewById(R.id.layout_select_class).performClick();
        Intent toClasses = shadowOf(add).getNextStartedActivity();
        // The picker's intent is answered with result code 2, and the names are set to the same
        // string as the ids.
        shadowOf(add).receiveResult(toClasses, 2, new Intent().putExtra("classids", ids).putExtra("classnames", ids));
    }

    private static void assertScore(AddRecoderActivity add, String score, String count) {
        assertEquals(score, ((TextView) add.findViewById(R.id.tv_scores)).getText().toString());
        assertEquals(count, ((TextView) add.findViewById(R.id.tv_labelCounts)).getText().toString());
    }

    /** Clicks the button, answers the system camera's intent by writing a file to its output, returns the result. */
    static Intent takeWithSystemCamera(Activity camera, int button, String action) throws Exception {
        camera.findViewById(button).performClick();
        ShadowActivity.IntentForResult system = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(action, system.intent.getAction());
        // EXTRA_OUTPUT is a FileProvider URI. Its first segment must be JCamera so that the file
        // written below lands where the camera screen expects it.
        Uri out = system.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider path JCamera/ (xml/file_paths) under the app's external files
        assertEquals("JCamera", out.getPathSegments().get(0));
        File file = new File(camera.getExternalFilesDir(null), "JCamera/" + out.getLastPathSegment());
        try (OutputStream stream = new FileOutputStream(file)) {
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                // A picture is answered with a 64×48 JPEG at quality 90.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } else {
                // A video gets a few header bytes so the file is non-empty. The shadow retriever
                // is then given a frame at time 0 for that path, so a first frame can be taken
                // from it.
                stream.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
                ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            }
        }
        // Data is null because the output already sits in the file at EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(system.intent, Activity.RESULT_OK, null);
        // The camera screen must finish itself after the capture. Its result intent is what the
        // caller passes on to main.
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getResultIntent();
    }

    /** 选择班级: ClassActivity (request 1), a tap on the class at the position in the first grade. */
    static void chooseClass(AddRecoderActivity add, int position) throws Exception {
        add.findViewById(R.id.layout_select_class).performClick();
        ShadowActivity.IntentForResult toClasses = shadowOf(add).getNextStartedActivityForResult();
        // Request code 1 distinguishes this real ClassActivity path from chooseClasses, which
        // answers its intent with code 2.
        assertEquals(1, toClasses.requestCode);
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses.intent).setup().get();
        final RecyclerView grades = classes.findViewById(R.id.recycleView);
        // The grades list fills only after ClassActivity's data arrives, so the test waits for a
        // child before reaching into it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grades.getChildCount() > 0;
            }
        });
        // Each grade row holds its own nested class grid. The position is taken within the first
        // grade.
        RecyclerView classGrid = grades.getChildAt(0).findViewById(R.id.recycleViewClass);
        classGrid.getChildAt(position).findViewById(R.id.frame_class).performClick();
        assertTrue(classes.isFinishing());
        // ClassActivity's own result code and intent are handed back, so the composer reads what a
        // real tap produced.
        shadowOf(add).receiveResult(toClasses.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
    }

    /** The category list of the scene whose first category is the one named, once shown. */
    private static RecyclerView page(ViewGroup pages, String category) {
        // Scans the view pager's pages and returns null until a page's first category row shows
        // the given name, which makes it usable as a wait condition.
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView categories = pages.getChildAt(i).findViewById(R.id.recycleView);
            if (categories != null && categories.getChildCount() > 0
                    && ((TextView) categories.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals(category)) {
                return categories;
            }
        }
        return null;
    }

    /** Opens the category (纪律 of 课堂, 卫生 of 宿舍) and taps its label at the position. */
    static void clickLabel(AddRecoderActivity add, final String category, int position) throws Exception {
        final ViewGroup pages = add.findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(pages, category) != null;
            }
        });
        RecyclerView categories = page(pages, category);
        // The label list nested inside the first category row.
        final RecyclerView labels = categories.getChildAt(0).findViewById(R.id.recycleView);
        // Tapping the name toggles the list, so it is tapped only when the list is hidden; a
        // second tap would collapse an open list.
        if (labels.getVisibility() != View.VISIBLE) {
            categories.getChildAt(0).findViewById(R.id.tv_name).performClick();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one child, so positions 0 and 1 both exist when the tap below runs.
                return labels.getChildCount() > 1;
            }
        });
        // The tap goes to the label's frame_label view, which is what toggles its selection.
        labels.getChildAt(position).findViewById(R.id.frame_label).performClick();
    }
}

package quamemex.shunzhi.com.net.quamemex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the feed's camera button → CameraViewActivity → AddRecoderActivity → a record in the feed. */
@RunWith(RobolectricTestRunner.class)
public class ComposeFromCameraTest extends AppTestSupport {

    /** A device creates the manifest's providers at start; Robolectric only on first use. Picasso.get() needs its own. */
    @Before
    public void createPicassoProvider() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(RuntimeEnvironment.getApplication().getPackageName() + ".com.squareup.picasso").release();
    }

    @Test
    public void aPhotoFromTheCameraBecomesARecordInTheFeed() throws Exception {
        final MainActivity main = startAndSignIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        feed(main).getView().findViewById(R.id.frame_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(main).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(CameraViewActivity.class, toCamera.intent).setup().get();
        Intent result = takeWithSystemCamera(camera, R.id.tv_capture, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(CameraViewActivity.CAUPER_RESULT, shadowOf(camera).getResultCode());

        shadowOf(main).receiveResult(toCamera.intent, CameraViewActivity.CAUPER_RESULT, result);
        final ShadowActivity.IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        final AddRecoderActivity add = Robolectric.buildActivity(AddRecoderActivity.class, toAdd.intent).setup().get();
        assertEquals(View.VISIBLE, add.findViewById(R.id.frame_tips).getVisibility());
        // the capture, uploaded to the replacement, and the add tile
        final RecyclerView grid = add.findViewById(R.id.recycleViewImg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 2 && ((BaseRecyclerViewAdapter<String>) grid.getAdapter()).getData().get(0).startsWith(server.url());
            }
        });
        final TabLayout tabs = add.findViewById(R.id.tabLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 2;
            }
        });
        assertEquals("课堂", tabs.getTabAt(0).getText().toString());
        assertEquals("宿舍", tabs.getTabAt(1).getText().toString());

        add.findViewById(R.id.tv_submint).performClick();
        assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
        chooseClass(add, 0);
        assertEquals("1个班级", ((TextView) add.findViewById(R.id.tv_classCount)).getText().toString());
        assertEquals("一(1)班", ((TextView) add.findViewById(R.id.tv_class)).getText().toString());
        add.findViewById(R.id.tv_submint).performClick();
        assertEquals("请选择标签细则", ShadowToast.getTextOfLatestToast());

        clickLabel(add, 0);
        assertEquals("分数:2.0", ((TextView) add.findViewById(R.id.tv_scores)).getText().toString());
        assertEquals("已选择:1个", ((TextView) add.findViewById(R.id.tv_labelCounts)).getText().toString());
        add.findViewById(R.id.tv_submint).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(AddRecoderActivity.SEND_OK, shadowOf(add).getResultCode());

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
        assertTrue(record.linkUrl.startsWith(server.url() + "/upload/"));
    }

    /** Clicks the button, answers the system camera's intent by writing a file to its output, returns the result. */
    static Intent takeWithSystemCamera(Activity camera, int button, String action) throws Exception {
        camera.findViewById(button).performClick();
        ShadowActivity.IntentForResult system = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(action, system.intent.getAction());
        Uri out = system.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider path JCamera/ (xml/file_paths) under the app's external files
        assertEquals("JCamera", out.getPathSegments().get(0));
        File file = new File(camera.getExternalFilesDir(null), "JCamera/" + out.getLastPathSegment());
        try (OutputStream stream = new FileOutputStream(file)) {
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } else {
                stream.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            }
        }
        shadowOf(camera).receiveResult(system.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getResultIntent();
    }

    /** 选择班级: ClassActivity (request 1), a tap on the class at the position in the first grade. */
    static void chooseClass(AddRecoderActivity add, int position) throws Exception {
        add.findViewById(R.id.layout_select_class).performClick();
        ShadowActivity.IntentForResult toClasses = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1, toClasses.requestCode);
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, toClasses.intent).setup().get();
        final RecyclerView grades = classes.findViewById(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grades.getChildCount() > 0;
            }
        });
        RecyclerView classGrid = grades.getChildAt(0).findViewById(R.id.recycleViewClass);
        classGrid.getChildAt(position).findViewById(R.id.frame_class).performClick();
        assertTrue(classes.isFinishing());
        shadowOf(add).receiveResult(toClasses.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
    }

    /** Opens the first category of the first scene and taps its label at the position. */
    static void clickLabel(AddRecoderActivity add, int position) throws Exception {
        final RecyclerView categories = add.findViewById(R.id.viewpager).findViewById(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getChildCount() > 0;
            }
        });
        final RecyclerView labels = categories.getChildAt(0).findViewById(R.id.recycleView);
        if (labels.getVisibility() != View.VISIBLE) {
            categories.getChildAt(0).findViewById(R.id.tv_name).performClick();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return labels.getChildCount() > 1;
            }
        });
        labels.getChildAt(position).findViewById(R.id.frame_label).performClick();
    }
}

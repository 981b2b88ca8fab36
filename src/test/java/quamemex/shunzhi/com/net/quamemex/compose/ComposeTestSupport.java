/*
 * Shared setup and helpers for the compose and scene/label tests, built on AppTestSupport's
 * sign-in, waitFor and idle. Before each test the feed is signed in and stored in main, and
 * storage permissions are granted. compose then opens the compose screen from that feed, and
 * pupils goes further, through the class chooser, to a class's pupil list. The remaining helpers
 * answer the picker, find views by their exact text, click the nearest listening ancestor, and
 * turn HttpManager callbacks into plain return values through call, which the data-making helpers
 * teacherClass and sceneWithLabels use.
 */
package quamemex.shunzhi.com.net.quamemex.compose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import quamemex.shunzhi.com.net.quamemex.AppTestSupport;
import quamemex.shunzhi.com.net.quamemex.MainActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the compose and scene/label tests share: the signed-in feed, the picker's answer, finding and clicking texts. */
public abstract class ComposeTestSupport extends AppTestSupport {

    /**
     * The feed screen that is signed in before each test. compose long-presses its camera button,
     * and forward hands results back to it last.
     */
    protected MainActivity main;

    @Before
    public void signInAndGrant() throws Exception {
        main = startAndSignIn();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The long press on the feed's camera button. */
    protected NewAddRecoderActivity compose() {
        feed(main).getView().findViewById(R.id.frame_camera).performLongClick();
        // The compose screen is built by the test from the intent the feed started.
        return Robolectric.buildActivity(NewAddRecoderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Answers the picker the screen opened with the given files. */
    protected static void pick(Activity screen, File... files) {
        // Takes the earliest started intent that has not been consumed and asserts it is a content
        // picker, so any screen started before the picker must already have been taken.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // files[0] is required; an empty call fails here. The first file sets up the ClipData and
        // the rest are added as items, so the screen receives a multiple selection.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    protected static File picture(String name, int color) throws Exception {
        // Writes a 64×48 PNG filled with one colour into the app's files directory. Reusing a name
        // overwrites the earlier file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static int pages(NewAddRecoderActivity compose) {
        // Counts the banner's pages through the adapter of the ViewPager that is the xbanner
        // view's first child.
        return ((ViewPager) ((ViewGroup) compose.findViewById(R.id.xbanner)).getChildAt(0)).getAdapter().getCount();
    }

    /** Taps delete until it no longer says the pictures are loading. */
    protected static void deleteOnceUploaded(NewAddRecoderActivity compose) throws Exception {
        waitFor(() -> {
            // A tap counts as accepted when it shows no toast. A refused tap raises the toast
            // count, so the wait taps again.
            int toasts = ShadowToast.shownToastCount();
            compose.findViewById(R.id.iv_delete).performClick();
            return ShadowToast.shownToastCount() == toasts;
        });
    }

    /** Hands the finished screen's result to the one that started it. */
    protected static void forward(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The source screen's own starting intent is passed as the request, so the receiving
        // screen matches the result to the start it made.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // idle runs the receiver's result handling before the caller checks anything.
        idle();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static TextView text(View view, String text) {
        // A depth-first search in child order that returns the first TextView whose whole text
        // equals the string. There is no partial match, so label texts must include their trailing
        // newline.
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

    protected static TextView waitForText(View view, String text) throws Exception {
        // Searches again after the wait and returns the view found at that point.
        waitFor(() -> text(view, text) != null);
        return text(view, text);
    }

    /** Clicks the nearest view that listens for clicks, from the given one up. */
    protected static void click(View view) {
        // A text usually sits inside a clickable row, so climbing the parents reaches the row's
        // listener. If no view above has a listener, the climb runs past the root and fails with
        // an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** A teacher class with two pupils, made as the app makes them. */
    protected int teacherClass() throws Exception {
        // Each call waits for the back end's answer before the next one starts, so the pupils are
        // added to the class id returned here.
        int classId = this.<Integer>call(cb -> HttpManager.getHttpManager().addCheckclass("一年级", "一(3)班", cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addClassStudent("小明", "男", classId, "1", cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addClassStudent("小红", "女", classId, "2", cb));
        return classId;
    }

    /** The class's scene 课堂 with a good label 积极发言 (2) and a bad one 上课讲话 (-1). */
    protected void sceneWithLabels(int classId) throws Exception {
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckScene("课堂", classId, cb));
        // Takes the first entry of the list's data array as the scene that was just added.
        int sceneId = new JSONObject(this.<String>call(cb -> HttpManager.getHttpManager().getCheckSceneList(classId, cb)))
                .getJSONArray("data").getJSONObject(0).getInt("id");
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckLable("积极发言", sceneId, classId, 1, 2, cb));
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckLable("上课讲话", sceneId, classId, 2, -1, cb));
    }

    /** ClassActivity's person tab, from the compose screen's 下一步 with nothing picked, to the class's pupils. */
    protected ActivityController<ShowClassStudentActivity> pupils() throws Exception {
        // With nothing picked, 下一步 opens the chooser straight away.
        NewAddRecoderActivity compose = compose();
        compose.findViewById(R.id.btn_next).performClick();
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, shadowOf(compose).getNextStartedActivity()).setup().get();
        ((ViewPager) classes.findViewById(R.id.viewPager)).setCurrentItem(2);
        click(waitForText(classes.getWindow().getDecorView(), "一(3)班"));
        ActivityController<ShowClassStudentActivity> pupils = Robolectric.buildActivity(ShowClassStudentActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup();
        // Returns only once the class's pupil list has loaded.
        waitForText(pupils.get().getWindow().getDecorView(), "小明");
        return pupils;
    }

    /** The list row that holds the view. */
    protected static View row(View view) {
        // Climbs until the parent is a RecyclerView, so the view returned is the whole list item
        // that holds the given view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    protected <T> T call(Consumer<HttpManager.HttpResultCallback<T>> request) throws Exception {
        // Lambdas cannot assign local variables, so the result and a done flag are kept in an
        // array. The flag lets a null result still end the wait.
        final Object[] box = {null, false};
        request.accept(result -> {
            box[0] = result;
            box[1] = true;
        });
        waitFor(() -> (Boolean) box[1]);
        // The cast is unchecked, so T must match what the request's callback actually delivers.
        return (T) box[0];
    }
}

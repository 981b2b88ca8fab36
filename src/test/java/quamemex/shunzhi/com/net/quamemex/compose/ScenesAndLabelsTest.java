/*
 * Tests the scene editor (EditSceneActivity) and the label editor (EditLableActivity, with one
 * fragment page per label type) through their widgets, against the test back end. Scenes are
 * added, renamed and deleted through the scene list. Labels are added with a score stepped in
 * halves away from 0, and then edited or deleted. The first test returns to a pupil's record popup
 * to check that it lists exactly what the editors left. While an editor runs, the pupils screen is
 * paused and stopped, and it is restarted afterwards. Label pages are found by their fragment's
 * type argument through page, so the lookup also works on a recreated screen.
 */
package quamemex.shunzhi.com.net.quamemex.compose;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditLableActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditSceneActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a teacher class's scenes (EditSceneActivity) and their good and bad labels
 * (EditLableActivity, EditLableFragment), as the compose popup then offers them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesAndLabelsTest extends ComposeTestSupport {

    @Test
    public void scenesAndLabelsMadeChangedAndDeletedAreWhatTheComposePopupOffers() throws Exception {
        teacherClass();
        // The class's pupils screen is the entry point. Its menu opens the scene editor, and a
        // pupil's popup opens the label editor.
        ActivityController<ShowClassStudentActivity> pupils = pupils();
        // the class's menu: 场景
        pupils.get().findViewById(R.id.show_menu).performClick();
        latestPopup().getContentView().findViewById(R.id.edit_scene).performClick();
        Intent toScenes = shadowOf(pupils.get()).getNextStartedActivity();
        // The pupils screen is stopped while the editor runs and restarted after it finishes, so
        // its popup shows what the editor changed.
        pupils.pause().stop();
        EditSceneActivity scenes = Robolectric.buildActivity(EditSceneActivity.class, toScenes).setup().get();
        View screen = scenes.getWindow().getDecorView();
        addScene(scenes, "晨读");
        addScene(scenes, "课间");
        // rename 课间, delete 晨读
        View row = row(text(scenes.findViewById(R.id.recyclerView), "课间"));
        // The pencil opens the row for renaming, and the toolbar's finish item commits the new
        // name.
        row.findViewById(R.id.img_edit).performClick();
        ((EditText) row.findViewById(R.id.et_name)).setText("午休");
        ((Toolbar) scenes.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.finish, 0);
        // The row is copied into an effectively final variable for the lambda, because row is
        // reassigned later.
        View renamed = row;
        waitFor(() -> "午休".equals(((TextView) renamed.findViewById(R.id.tv_name)).getText().toString()));
        row(text(scenes.findViewById(R.id.recyclerView), "晨读")).findViewById(R.id.img_del).performClick();
        // Deletion only goes ahead once the confirmation dialog's positive button is pressed.
        confirm();
        waitFor(() -> text(screen, "晨读") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        scenes.finish();
        pupils.restart().start().resume();

        // a pupil's record popup: 编辑 opens the labels of the scene it shows
        click(text(pupils.get().getWindow().getDecorView(), "小明"));
        View popup = latestPopup().getContentView();
        // The popup's label list loads asynchronously, so edit is tapped only once the list has an
        // adapter.
        waitFor(() -> ((RecyclerView) popup.findViewById(R.id.recycleView)).getAdapter() != null);
        popup.findViewById(R.id.layout_edit).performClick();
        Intent toLabels = shadowOf(pupils.get()).getNextStartedActivity();
        pupils.pause().stop();
        EditLableActivity labels = Robolectric.buildActivity(EditLableActivity.class, toLabels).setup().get();
        // After 晨读 is deleted, 午休 is the only scene left, so the label editor opens on it.
        assertEquals("午休", ((TextView) labels.findViewById(R.id.title)).getText().toString());
        View good = page(labels, 1), bad = page(labels, 2);
        good.findViewById(R.id.create_lable).performClick();
        // Adding a label with no name is refused.
        assertEquals("请填写细则名称", ShadowToast.getTextOfLatestToast());
        addLabel(good, "安静休息", 3);
        // Three steps of 0.5 from 0 give 1.5.
        assertEquals("1.5", ((TextView) row(text(good, "安静休息")).findViewById(R.id.label_score)).getText().toString());
        ((ViewPager) labels.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On the bad page each step goes down, so two steps give -1.0 and four give -2.0.
        addLabel(bad, "大声喧哗", 2);
        addLabel(bad, "乱扔纸屑", 4);
        // rename and rescore the good one, 完成 on the other tab
        ((ViewPager) labels.findViewById(R.id.viewPager)).setCurrentItem(0);
        row = row(text(good, "安静休息"));
        row.findViewById(R.id.img_edit).performClick();
        ((EditText) row.findViewById(R.id.et_lableName)).setText("安静午休");
        // One more step takes the label from 1.5 to 2.0.
        row.findViewById(R.id.add_one).performClick();
        ((ViewPager) labels.findViewById(R.id.viewPager)).setCurrentItem(1);
        // 完成 is tapped while the bad page is showing, yet it still commits the edit made on the
        // good page.
        labels.findViewById(R.id.tv_complete).performClick();
        View edited = row;
        waitFor(() -> "安静午休".equals(((TextView) edited.findViewById(R.id.label_name)).getText().toString()));
        // a row rescored, then left for another row's pencil, saves itself; delete a bad one
        row = row(text(bad, "大声喧哗"));
        row.findViewById(R.id.img_edit).performClick();
        // One step takes 大声喧哗 from -1.0 to -1.5.
        row.findViewById(R.id.add_one).performClick();
        // Opening another row's pencil saves the edit still pending on the first row.
        row(text(bad, "乱扔纸屑")).findViewById(R.id.img_edit).performClick();
        labels.findViewById(R.id.tv_complete).performClick();
        row(text(bad, "乱扔纸屑")).findViewById(R.id.img_del).performClick();
        confirm();
        waitFor(() -> text(bad, "乱扔纸屑") == null);
        labels.finish();
        pupils.restart().start().resume();

        TextView praise = waitForText(popup, "安静午休\n");
        // The popup shows scores with their sign, so 2.0 appears as +2.0.
        assertEquals("+2.0", ((TextView) row(praise).findViewById(R.id.tv_score)).getText().toString());
        ((TabLayout) popup.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TextView improve = waitForText(popup, "大声喧哗\n");
        // The bad tab shows the rescored -1.5. It does not show the deleted label, or the good
        // label from the other tab.
        assertEquals("-1.5", ((TextView) row(improve).findViewById(R.id.tv_score)).getText().toString());
        assertNull(text(popup, "乱扔纸屑\n"));
        assertNull(text(popup, "安静午休\n"));
    }

    /**
     * Covers the scene editor's refusals, followed by its hand-off to the label editor and from
     * there to the class chooser.
     */
    @Test
    public void sceneNamesAreCheckedAndTheNextStepNeedsOne() throws Exception {
        int classId = teacherClass();
        // as the new class's pupils screen (from 0) opens it
        EditSceneActivity scenes = Robolectric.buildActivity(EditSceneActivity.class, new Intent(main, EditSceneActivity.class)
                .putExtra("classId", classId).putExtra("from", 0).putExtra("rType", 2)).setup().get();
        Toolbar toolbar = scenes.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        // With no scene created, the finish item refuses to move on.
        assertEquals("请至少创建一个场景", ShadowToast.getTextOfLatestToast());
        scenes.findViewById(R.id.create_scene).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        addScene(scenes, "晨读");
        ((EditText) scenes.findViewById(R.id.scene_name)).setText("晨读");
        scenes.findViewById(R.id.create_scene).performClick();
        // A name already in the list is refused.
        assertEquals("已存在相同场景，无法创建", ShadowToast.getTextOfLatestToast());
        addScene(scenes, "课间");
        // a renamed scene frees its name, a deleted one is not handed on
        View row = row(text(scenes.findViewById(R.id.recyclerView), "课间"));
        row.findViewById(R.id.img_edit).performClick();
        ((EditText) row.findViewById(R.id.et_name)).setText("午休");
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        waitFor(() -> "午休".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()));
        // After the rename, the name 课间 is free again and can be reused.
        addScene(scenes, "课间");
        row(text(scenes.findViewById(R.id.recyclerView), "午休")).findViewById(R.id.img_del).performClick();
        confirm();
        // Three scenes minus the deleted 午休 leave two.
        waitFor(() -> ((RecyclerView) scenes.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);

        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        Intent toLabels = shadowOf(scenes).getNextStartedActivity();
        assertEquals(EditLableActivity.class.getName(), toLabels.getComponent().getClassName());
        ArrayList<String> names = toLabels.getStringArrayListExtra("sceneNames");
        // Only the remaining scenes are handed on, in list order.
        assertEquals("[晨读, 课间]", names.toString());
        EditLableActivity labels = Robolectric.buildActivity(EditLableActivity.class, toLabels).setup().get();
        // The label editor opens on the first scene handed on.
        assertEquals("晨读", ((TextView) labels.findViewById(R.id.title)).getText().toString());
        // the title switches both pages to another scene
        int second = toLabels.getIntegerArrayListExtra("sceneIds").get(1);
        this.<String>call(cb -> HttpManager.getHttpManager().addCheckLable("排队整齐", second, classId, 1, 1, cb));
        labels.findViewById(R.id.title).performClick();
        click(waitForText(latestPopup().getContentView(), "课间"));
        assertEquals("课间", ((TextView) labels.findViewById(R.id.title)).getText().toString());
        // The label added on the server for 课间 shows on the good page once the title switches
        // scenes.
        waitForText(page(labels, 1), "排队整齐");
        // 去评价 goes on to the person tab of the chooser
        labels.findViewById(R.id.tv_complete).performClick();
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, shadowOf(labels).getNextStartedActivity()).setup().get();
        // The chooser opens on page index 2, the tab that lists classes.
        assertEquals(2, ((ViewPager) classes.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void goodScoresStepFromZeroToTenAndBadOnesFromZeroToMinusTen() throws Exception {
        // Only the score steppers are used, so no class or scene is created first.
        EditLableActivity labels = Robolectric.buildActivity(EditLableActivity.class, new Intent(main, EditLableActivity.class)
                .putExtra("classId", 1).putExtra("sceneId", 1).putExtra("sceneName", "课堂")).setup().get();
        for (int type = 1; type <= 2; type++) {
            View page = page(labels, type);
            TextView score = page.findViewById(R.id.tv_score);
            page.findViewById(R.id.minus).performClick();
            // A step below 0 is refused, so the score stays at "0".
            assertEquals("0", score.getText().toString());
            // On 21 taps, 20 steps of 0.5 reach 10, or -10 on the bad page, and the 21st tap is
            // held at that limit.
            for (int i = 0; i < 21; i++) {
                page.findViewById(R.id.add).performClick();
            }
            assertEquals(type == 1 ? "10.0" : "-10.0", score.getText().toString());
            page.findViewById(R.id.minus).performClick();
            // One step back from the limit gives 9.5, or -9.5.
            assertEquals(type == 1 ? "9.5" : "-9.5", score.getText().toString());
        }
    }

    /** Recreated (turned), the label screen's 完成 commits the edit on the page shown. */
    @Test
    public void aRecreatedLabelScreenStillCommitsAnEdit() throws Exception {
        int classId = teacherClass();
        sceneWithLabels(classId);
        int sceneId = new JSONObject(this.<String>call(cb -> HttpManager.getHttpManager().getCheckSceneList(classId, cb)))
                .getJSONArray("data").getJSONObject(0).getInt("id");
        EditLableActivity labels = Robolectric.buildActivity(EditLableActivity.class, new Intent(main, EditLableActivity.class)
                .putExtra("classId", classId).putExtra("sceneId", sceneId).putExtra("sceneName", "课堂")).setup().recreate().get();
        View row = row(waitForText(page(labels, 1), "积极发言"));
        row.findViewById(R.id.img_edit).performClick();
        ((EditText) row.findViewById(R.id.et_lableName)).setText("认真听讲");
        labels.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> "认真听讲".equals(((TextView) row.findViewById(R.id.label_name)).getText().toString()));
    }

    private static void addScene(EditSceneActivity scenes, String name) throws Exception {
        ((EditText) scenes.findViewById(R.id.scene_name)).setText(name);
        scenes.findViewById(R.id.create_scene).performClick();
        // Waits until the new scene appears in the list.
        waitForText(scenes.findViewById(R.id.recyclerView), name);
    }

    /** Names a label, steps its score away from 0 and adds it. */
    private static void addLabel(View page, String name, int steps) throws Exception {
        ((EditText) page.findViewById(R.id.label_name)).setText(name);
        for (int i = 0; i < steps; i++) {
            // Each tap is one 0.5 step away from 0, upwards on the good page and downwards on the
            // bad page.
            page.findViewById(R.id.add).performClick();
        }
        page.findViewById(R.id.create_lable).performClick();
        waitForText(page.findViewById(R.id.recyclerView), name);
    }

    /** The view of the label page of the given type (1 good, 2 bad). */
    private static View page(EditLableActivity labels, int type) {
        // Fragments are matched by their type argument rather than by position. A fragment with no
        // arguments would fail here with a NullPointerException.
        for (Fragment fragment : labels.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("type") == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page of type " + type);
    }
}

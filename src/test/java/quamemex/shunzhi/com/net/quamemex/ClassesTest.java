/*
 * Drives a teacher's class screens through the UI against the back-end replacement that
 * AppTestSupport starts for each test. Helpers walk from the app's start to ClassActivity's person
 * tab. Every later screen is built from the intent the previous one recorded: started takes that
 * intent from the Robolectric shadow, checks its target and sets the screen up, because
 * Robolectric records started activities without running them. Server state is seeded and checked
 * directly with form POSTs (data, makeClass, addPupil, detail, className), not through the app.
 * Lists are read through row, which lays a RecyclerView out so its holders exist, and toasts are
 * read after idling the main looper.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditSceneActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditStudentInfoActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.CreateActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.EditClassActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.JoinClassActivity;
import quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder.SelectPersonFragment;
import stubserver.EvalueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a teacher's classes, from the compose flow's person tab. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest extends AppTestSupport {

    /**
     * Walks the create flow in order: two refused finishes, a grade picked from the popup, the
     * class stored on the server, the new class's pupils screen, and finally the lists that show
     * the class.
     */
    @Test
    public void createsAClassWithAGradeThenGoesOnToItsPupils() throws Exception {
        // emptyPersonTab has waited for the empty layout, so the seed teacher starts with no
        // classes and the new class is the only one.
        View person = emptyPersonTab();
        person.findViewById(R.id.create_layout).performClick();
        // started consumes the intent that the click recorded on the person tab's activity and
        // sets CreateActivity up from it.
        ActivityController<CreateActivity> controller = started(person, CreateActivity.class);
        final CreateActivity create = controller.get();
        View finish = create.findViewById(R.id.tv_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        // With both fields blank the name is checked first; the grade message only appears once a
        // name is set, so the two toasts come in this order.
        finish.performClick();
        assertEquals("请输入班级昵称", toast());
        ((EditText) create.findViewById(R.id.edit_classname)).setText("三年级一班");
        finish.performClick();
        assertEquals("请选择年级", toast());

        // the grade popup lists getGradeList; picking one fills the grade and closes it
        create.findViewById(R.id.frame_pull).performClick();
        // The grade popup is the latest PopupWindow the application shadow saw, the one the
        // frame_pull click just opened.
        PopupWindow grades = shadowOf(create.getApplication()).getLatestPopupWindow();
        final RecyclerView list = grades.getContentView().findViewById(R.id.recycleView);
        // The grade list fills only after its request is answered; six entries are expected, and
        // row 1 is the second.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("二年级", text(row(list, 1), R.id.tv_class_name2));
        row(list, 1).findViewById(R.id.layout_root).performClick();
        // Picking a grade dismisses the popup and writes the grade into tv_grade.
        assertFalse(grades.isShowing());
        assertEquals("二年级", text(create, R.id.tv_grade));

        finish.performClick();
        // The next screen is started only after the create request; waiting for its intent means
        // the class exists on the server.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        // Index 0 is the new class, since the teacher had none before.
        JsonObject made = data(server, "/api/EasyW/getCheckclassList", "CheckAccount", "T1001").getAsJsonArray().get(0).getAsJsonObject();
        int id = made.get("classId").getAsInt();
        assertEquals("三年级一班", made.get("className").getAsString());
        // The grade picked in the popup is stored with the class.
        assertEquals("二年级", detail(server, id).get("gredaName").getAsString());
        // the pupils screen of the new class leads on with 下一步, once a pupil exists
        EditStudentInfoActivity pupils = started(create, EditStudentInfoActivity.class).get();
        // The pupils screen receives the id the server gave the new class.
        assertEquals(id, pupils.getIntent().getIntExtra("classId", 0));
        // 下一步 with no pupils yet is refused with a toast.
        PupilsTest.menu(pupils, "下一步");
        assertEquals("请至少创建一个学生", toast());
        PupilsTest.add(pupils, "李雷", true);
        PupilsTest.menu(pupils, "下一步");
        // With one pupil added, 下一步 goes on to the scene editor.
        assertEquals(EditSceneActivity.class.getName(), shadowOf(pupils).getNextStartedActivity().getComponent().getClassName());

        // After a pause and resume, the creating screen's own list is expected to show the one new
        // class.
        controller.pause().resume();
        final RecyclerView mine = create.findViewById(R.id.recycleView);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals("三年级一班", text(row(mine, 0), R.id.tv_class_name));
        // its back arrow opens the person tab again, which lists the class
        create.findViewById(R.id.iv_back).performClick();
        // The back arrow starts ClassActivity; personFragment turns its pager to the person tab
        // before the list is read.
        final RecyclerView classes = personFragment(started(create, ClassActivity.class).get()).getView().findViewById(R.id.recyclerView);
        waitFor(() -> classes.getAdapter().getItemCount() == 1);
        assertEquals("三年级一班", text(row(classes, 0), R.id.tv_className));
    }

    @Test
    public void joinsAnotherTeachersClassByItsInvitationCode() throws Exception {
        // Another teacher, T2002, owns the class; its invitation code comes from the class detail
        // on the server.
        String code = detail(server, makeClass(server, "T2002", "四年级二班")).get("invitationCode").getAsString();
        View person = emptyPersonTab();
        person.findViewById(R.id.join_layout).performClick();
        final JoinClassActivity join = started(person, JoinClassActivity.class).get();
        ViewGroup boxes = join.findViewById(R.id.verificationCodeInput);
        // Each character of the code goes into its own box, in order: child i receives character
        // i.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        join.findViewById(R.id.tv_commint).performClick();
        // The join screen finishes once the join request has been answered with success.
        waitFor(join::isFinishing);
        assertEquals("加入班级成功", toast());
        // the owner's messages hold the request
        JsonObject request = data(server, "/api/EasyWork/GetGroupApply", "CheckAccount", "T2002", "Type", "1")
                .getAsJsonArray().get(0).getAsJsonObject();
        // The owner's apply list records who asked to join and which class they asked for.
        assertEquals("张老师 四年级二班", request.get("userName").getAsString() + " " + request.get("className").getAsString());
    }

    @Test
    public void theClassScreenShowsThePickedClassAndInvitesToIt() throws Exception {
        // Two classes for the seed teacher: a with one pupil, b with two.
        int a = makeClass(server, "T1001", "一年级一班"), b = makeClass(server, "T1001", "一年级二班");
        addPupil(server, a, "韩梅梅", "女");
        addPupil(server, b, "张三", "男");
        addPupil(server, b, "李四", "男");

        // the second class of the person tab: its pupils, the editor tile last
        ShowClassStudentActivity show = openClass(personTab(), 1).get();
        final RecyclerView grid = show.findViewById(R.id.recyclerView);
        // Two pupils plus the trailing editor tile give three items.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("张三", text(row(grid, 0), R.id.tv_name));
        assertEquals("编辑学生", text(row(grid, 2), R.id.tv_name));

        // 邀请 hands the shown class's code and link to the share stand-in
        String code = detail(server, b).get("invitationCode").getAsString();
        show.findViewById(R.id.show_menu).performClick();
        View menu = popup(show);
        menu.findViewById(R.id.tv_invite).performClick();
        // The share chooser wraps the share intent in EXTRA_INTENT; its text must carry b's code
        // and a link naming b.
        String sent = next(show).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent, sent.contains("班级邀请码:" + code) && sent.contains("code=" + code + "&teName=张老师&className=一年级二班"));

        // the switcher lists getCheckclassList; picking the first class shows its pupils
        show.findViewById(R.id.tv_class_name).performClick();
        // The class switcher popup lists both of the teacher's classes.
        RecyclerView classes = popup(show).findViewById(R.id.class_recyclerView);
        assertEquals(2, classes.getAdapter().getItemCount());
        row(classes, 0).performClick();
        // Picking class a leaves one pupil plus the editor tile, two items.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("一年级一班", text(show, R.id.tv_class_name));
        assertEquals("韩梅梅", text(row(grid, 0), R.id.tv_name));

        // the menu's entries and the editor tile open their screens, for the picked class
        menu.findViewById(R.id.create_class).performClick();
        // next consumes each recorded intent, so every click's intent is checked before the next
        // click.
        assertEquals(CreateActivity.class.getName(), next(show).getComponent().getClassName());
        menu.findViewById(R.id.tv_join_class).performClick();
        assertEquals(JoinClassActivity.class.getName(), next(show).getComponent().getClassName());
        menu.findViewById(R.id.tv_edit_class).performClick();
        assertEquals(a, started(show, EditClassActivity.class).get().getIntent().getIntExtra("classId", 0));
        menu.findViewById(R.id.edit_scene).performClick();
        assertEquals(a, started(show, EditSceneActivity.class).get().getIntent().getIntExtra("classId", 0));
        // With a's single pupil, row 1 is now the editor tile.
        row(grid, 1).performClick();
        assertEquals(a, started(show, EditStudentInfoActivity.class).get().getIntent().getIntExtra("classId", 0));
    }

    @Test
    public void editClassRenamesAndDissolvesTheClass() throws Exception {
        // One class for the seed teacher, which T2002 then applies to join.
        int id = makeClass(server, "T1001", "五年级一班");
        // another teacher joins it
        data(server, "/api/EasyW/applyclass", "invitationCode", detail(server, id).get("invitationCode").getAsString(),
                "checkId", "T2002", "userName", "王老师");
        // The owner answers T2002's application through ApplyGroupList; afterwards the class has
        // the two members the edit screen later counts.
        data(server, "/api/EasyWork/ApplyGroupList", "Id", data(server, "/api/EasyWork/GetGroupApply", "CheckAccount", "T1001",
                "Type", "1").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString(), "Type", "2");
        ActivityController<ShowClassStudentActivity> showing = openClass(personTab(), 0);
        ShowClassStudentActivity show = showing.get();
        show.findViewById(R.id.show_menu).performClick();
        popup(show).findViewById(R.id.tv_edit_class).performClick();
        final EditClassActivity edit = started(show, EditClassActivity.class).get();
        // The edit screen fills in the name once its detail request has been answered.
        waitFor(() -> "五年级一班".equals(text(edit, R.id.tv_className)));

        // While the name is being edited, tv_yaoqin saves it with an 编辑完成 toast; after that, the
        // same view shares the invitation.
        edit.findViewById(R.id.iv_edit_class_name).performClick();
        ((EditText) edit.findViewById(R.id.et_className)).setText("五年级三班");
        edit.findViewById(R.id.tv_yaoqin).performClick();
        waitFor(() -> "编辑完成".equals(toast()));
        assertEquals("五年级三班", text(edit, R.id.tv_className));
        // The new name reaches the server; the class is the teacher's only one, at index 0.
        assertEquals("五年级三班", className(server, 0));
        // 邀请 and the class screen take the new name
        edit.findViewById(R.id.tv_yaoqin).performClick();
        String sent = next(edit).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent, sent.contains("加入班级（五年级三班)"));
        // After a pause and resume, the class screen shows the new name.
        showing.pause().resume();
        waitFor(() -> "五年级三班".equals(text(show, R.id.tv_class_name)));

        // 移除 takes a member who joined out of the class
        final RecyclerView members = edit.findViewById(R.id.recycleView);
        // The member list holds the owner and the teacher who joined.
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        // a holder that showed 移除 hides it when reused for the teacher's own row
        RecyclerView.ViewHolder reused = members.getChildViewHolder(row(members, 1));
        // Binding the member's holder to position 0, the owner's row, must hide the remove button
        // it showed before.
        members.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.remove_person).getVisibility());
        // Binding it back to position 1 restores the member's row, so the remove click below acts
        // on the member.
        members.getAdapter().bindViewHolder(reused, 1);
        row(members, 1).findViewById(R.id.remove_person).performClick();
        // Removal is confirmed in the popup before the request goes out.
        popup(edit).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        // The server's member list for the class shrinks to one.
        assertEquals(1, detail(server, id).getAsJsonArray("getClassGroup").size());

        // 解散班级 confirms through DeleteRecoderPopu, then the person tab opens again, empty
        edit.findViewById(R.id.tv_jiesan).performClick();
        // The dissolve confirmation popup appears; once it is confirmed, the class is deleted and
        // ClassActivity is started.
        popup(edit).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(0, data(server, "/api/EasyW/getCheckclassList", "CheckAccount", "T1001").getAsJsonArray().size());
        final View person = personFragment(started(edit, ClassActivity.class).get()).getView();
        // The person tab's list comes back empty, so it shows its empty layout.
        waitFor(() -> person.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    /** MyClassAdapter's edit mode (the creation list): rename on leaving the editor, refuse a blank name, delete. */
    @Test
    public void theClassListRenamesOnLeavingTheEditorAndDeletes() throws Exception {
        // Signing in first stores the check account that CreateActivity's requests carry, because
        // the activity is built directly here.
        startAndSignIn();
        makeClass(server, "T1001", "六年级一班");
        makeClass(server, "T1001", "六年级二班");
        // Built without an intent, CreateActivity lists the teacher's two classes in its own list.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        final RecyclerView list = create.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        final View first = row(list, 0);
        final EditText editor = first.findViewById(R.id.edit_classname);
        // The edit icon swaps the name text for an empty, focused editor.
        first.findViewById(R.id.iv_edit).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_class_name).getVisibility());
        assertEquals("", editor.getText().toString());
        assertTrue(editor.hasFocus());
        editor.setText("六年级九班");
        // Losing focus closes the editor and sends the rename; the row takes the new name once the
        // reply arrives.
        editor.clearFocus();
        assertEquals(View.GONE, editor.getVisibility());
        waitFor(() -> "六年级九班".equals(text(first, R.id.tv_class_name)));
        assertEquals("六年级九班", className(server, 0));

        // Editing again and leaving the editor blank is refused with 修改失败, and the row keeps its
        // previous name.
        first.findViewById(R.id.iv_edit).performClick();
        editor.clearFocus();
        assertEquals("修改失败", toast());
        assertEquals("六年级九班", text(first, R.id.tv_class_name));

        // Deleting the first class goes through the confirmation popup; the remaining class then
        // sits at index 0, both in the list and on the server.
        first.findViewById(R.id.iv_delete).performClick();
        popup(create).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("六年级二班", text(row(list, 0), R.id.tv_class_name));
        assertEquals("六年级二班", className(server, 0));
    }

    /** Recreated (turned) on the 宿舍 tab, the chooser's 多选 reaches the tab on screen. */
    @Test
    public void theChooserMultiSelectsAfterARecreate() throws Exception {
        // ClassActivity is opened from the signed-in main screen, so its requests carry the seed
        // account.
        ActivityController<ClassActivity> controller = Robolectric.buildActivity(ClassActivity.class,
                new Intent(startAndSignIn(), ClassActivity.class)).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idle lets the pager settle on tab 1 before the activity is recreated.
        idle();
        // recreate destroys the activity and builds a new one; the fragment manager restores the
        // pager's fragments into it.
        ClassActivity classes = controller.recreate().get();
        PupilsTest.menu(classes, "多选");
        // A FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this
        // is the restored tab 1 that is on screen.
        Fragment shown = classes.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        // The tab's adapter must have selectMore set, meaning 多选 reached the restored fragment.
        assertEquals(true, field(field(shown, "myAdapter"), "selectMore"));
    }

    /** For a class the server no longer has, 邀请, 解散 and 完成 wait for the class. */
    @Test
    public void theClassScreensWaitForTheirClass() throws Exception {
        MainActivity main = startAndSignIn();
        // No class with id 99 exists on the server, so the screen's detail request finds nothing.
        ShowClassStudentActivity show = Robolectric.buildActivity(ShowClassStudentActivity.class,
                new Intent(main, ShowClassStudentActivity.class).putExtra("classId", 99)).setup().get();
        // Waiting here lets the detail request finish before the clicks.
        waitFor(() -> true);
        show.findViewById(R.id.show_menu).performClick();
        popup(show).findViewById(R.id.tv_invite).performClick();
        // With no class loaded, 邀请 starts no screen.
        assertNull(next(show));
        EditClassActivity edit = Robolectric.buildActivity(EditClassActivity.class,
                new Intent(main, EditClassActivity.class).putExtra("classId", 99)).setup().get();
        // The edit screen's detail request for the missing class is answered before the clicks.
        waitFor(() -> true);
        edit.findViewById(R.id.tv_yaoqin).performClick();
        edit.findViewById(R.id.tv_jiesan).performClick();
        edit.findViewById(R.id.iv_edit_class_name).performClick();
        edit.findViewById(R.id.tv_yaoqin).performClick();
        // None of 邀请, 解散 or the save after editing the name starts a screen.
        assertNull(next(edit));
    }

    // -------------------------------------------------------------------------------- helpers

    /** From the app's start: compose (long press on the camera) → 下一步 → ClassActivity's person tab. */
    static SelectPersonFragment personTab() throws Exception {
        // Each call starts the app afresh and signs in with the seed account.
        MainActivity main = startAndSignIn();
        // A long press on the feed's camera frame opens the compose screen.
        feed(main).getView().findViewById(R.id.frame_camera).performLongClick();
        NewAddRecoderActivity compose = started(main, NewAddRecoderActivity.class).get();
        compose.findViewById(R.id.btn_next).performClick();
        // 下一步 on the compose screen starts ClassActivity, whose person tab is then returned.
        return personFragment(started(compose, ClassActivity.class).get());
    }

    static View emptyPersonTab() throws Exception {
        final View person = personTab().getView();
        // Waits until the tab's class request returns no classes and the empty layout shows.
        waitFor(() -> person.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        return person;
    }

    static SelectPersonFragment personFragment(ClassActivity classes) {
        ((ViewPager) classes.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        for (Fragment fragment : classes.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectPersonFragment) {
                return (SelectPersonFragment) fragment;
            }
        }
        // Reached when no SelectPersonFragment is attached, for example if the pager has not
        // created page 2.
        throw new AssertionError("no person tab");
    }

    /** Picks the class at the position in the person tab's list. */
    static ActivityController<ShowClassStudentActivity> openClass(SelectPersonFragment person, final int position) throws Exception {
        final RecyclerView list = person.getView().findViewById(R.id.recyclerView);
        // Waits until the list holds the requested position: position 1 needs at least two
        // classes.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(R.id.class_layout).performClick();
        return started(person.getActivity(), ShowClassStudentActivity.class);
    }

    static <T extends Activity> ActivityController<T> started(View from, Class<T> type) {
        // The view's context is the activity that owns it.
        return started((Activity) from.getContext(), type);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each recorded
        // start is taken once.
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume on the new activity.
        return Robolectric.buildActivity(type, next).setup();
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static View popup(Activity on) {
        // The latest popup is tracked for the whole application, so it is the one opened most
        // recently by any screen.
        return shadowOf(on.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The item view at the position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind holders;
        // without a layout, findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only positions that fit in the laid-out area have a holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Idle first, so a toast posted to the main looper has been shown before it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The "data" of a form POST to the replacement (it reads query params the same way). */
    static JsonElement data(EvalueServer server, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name, value pairs; only values are URL-encoded, so ("classId", "7") becomes
        // "&classId=7".
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The reply's "data" member is returned as it is: an id, an object or an array, depending
        // on the path.
        return post(server, path, "application/x-www-form-urlencoded", body.toString()).get("data");
    }

    static JsonObject post(EvalueServer server, String path, String type, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        // The caller's content type is sent as given, so JSON or form bodies both pass through.
        http.setRequestProperty("Content-Type", type);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // The whole reply body is parsed as one JSON object.
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    static JsonObject detail(EvalueServer server, int classId) throws Exception {
        // The id is sent as a form string.
        return data(server, "/api/EasyW/getCheckClass", "classId", "" + classId).getAsJsonObject();
    }

    /** The name of the seed teacher's class at the index of getCheckclassList. */
    static String className(EvalueServer server, int index) throws Exception {
        // The seed teacher's check account is T1001; the index follows the server's list order.
        return data(server, "/api/EasyW/getCheckclassList", "CheckAccount", "T1001").getAsJsonArray()
                .get(index).getAsJsonObject().get("className").getAsString();
    }

    static int makeClass(EvalueServer server, String account, String name) throws Exception {
        // Each class is made with grade 一年级; the server answers with the new class id in data.
        return data(server, "/api/EasyW/addCheckclass", "checkAccount", account, "className", name, "gredaName", "一年级").getAsInt();
    }

    static int addPupil(EvalueServer server, int classId, String name, String sex) throws Exception {
        // Returns the new pupil's id from the reply's data.
        return data(server, "/api/EasyW/addClassStudent", "classId", "" + classId, "studentName", name, "sex", sex,
                "studentFiles", "1").getAsInt();
    }
}

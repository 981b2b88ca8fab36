package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a teacher's classes, from the compose flow's person tab. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest extends AppTestSupport {

    // ------------------------------------------------------------------ the job, from the start

    @Test
    public void createsAClassWithAGradeThenGoesOnToItsPupils() throws Exception {
        final View person = personTab().getView();
        waitFor(() -> person.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        person.findViewById(R.id.create_layout).performClick();
        ActivityController<CreateActivity> controller = started(person, CreateActivity.class);
        final CreateActivity create = controller.get();

        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_finish).getVisibility());
        create.findViewById(R.id.tv_finish).performClick();
        assertEquals("请输入班级昵称", toast());
        ((EditText) create.findViewById(R.id.edit_classname)).setText("三年级一班");
        create.findViewById(R.id.tv_finish).performClick();
        assertEquals("请选择年级", toast());

        // the grade popup lists getGradeList; picking one fills the grade and closes it
        create.findViewById(R.id.frame_pull).performClick();
        PopupWindow grades = shadowOf(create.getApplication()).getLatestPopupWindow();
        final RecyclerView list = grades.getContentView().findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        View second = row(list, 1);
        assertEquals("二年级", ((TextView) second.findViewById(R.id.tv_class_name2)).getText().toString());
        second.findViewById(R.id.layout_root).performClick();
        assertFalse(grades.isShowing());
        assertEquals("二年级", ((TextView) create.findViewById(R.id.tv_grade)).getText().toString());

        create.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(EditStudentInfoActivity.class.getName(), next.getComponent().getClassName());
        JsonObject made = classes(server, "T1001").get(0).getAsJsonObject();
        assertEquals("三年级一班", made.get("className").getAsString());
        assertEquals(made.get("classId").getAsInt(), next.getIntExtra("classId", 0));
        assertEquals("二年级", call(server, "/api/EasyW/getCheckClass", "classId", made.get("classId").getAsString())
                .getAsJsonObject("data").get("gredaName").getAsString());

        // from creation the pupils screen leads on with 下一步, but only once a pupil exists
        final EditStudentInfoActivity pupils = Robolectric.buildActivity(EditStudentInfoActivity.class, next).setup().get();
        PupilsTest.menu(pupils, "下一步");
        assertEquals("请至少创建一个学生", toast());
        PupilsTest.add(pupils, "李雷", true);
        PupilsTest.menu(pupils, "下一步");
        assertEquals(EditSceneActivity.class.getName(), shadowOf(pupils).getNextStartedActivity().getComponent().getClassName());

        // back on the creation screen the list holds the new class
        controller.pause().resume();
        final RecyclerView mine = create.findViewById(R.id.recycleView);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals("三年级一班", ((TextView) row(mine, 0).findViewById(R.id.tv_class_name)).getText().toString());
    }

    @Test
    public void joinsAnotherTeachersClassByItsInvitationCode() throws Exception {
        int classId = makeClass(server, "T2002", "四年级二班");
        String code = call(server, "/api/EasyW/getCheckClass", "classId", "" + classId)
                .getAsJsonObject("data").get("invitationCode").getAsString();

        final View person = personTab().getView();
        waitFor(() -> person.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        person.findViewById(R.id.join_layout).performClick();
        final JoinClassActivity join = started(person, JoinClassActivity.class).get();
        android.view.ViewGroup boxes = join.findViewById(R.id.verificationCodeInput);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        join.findViewById(R.id.tv_commint).performClick();
        waitFor(join::isFinishing);
        assertEquals("加入班级成功", toast());

        // the owner's messages hold the request
        JsonObject request = call(server, "/api/EasyWork/GetGroupApply", "CheckAccount", "T2002", "Type", "1")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("张老师", request.get("userName").getAsString());
        assertEquals("四年级二班", request.get("className").getAsString());
    }

    @Test
    public void theClassScreenShowsThePickedClassAndInvitesToIt() throws Exception {
        int a = makeClass(server, "T1001", "一年级一班"), b = makeClass(server, "T1001", "一年级二班");
        addPupil(server, a, "韩梅梅", "女");
        addPupil(server, b, "张三", "男");
        addPupil(server, b, "李四", "男");

        // the second class of the person tab: its pupils, the editor tile last
        ShowClassStudentActivity show = openClass(personTab(), 1).get();
        final RecyclerView grid = show.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("张三", name(grid, 0));
        assertEquals("编辑学生", name(grid, 2));

        // 邀请 hands the shown class's code and link to the share stand-in
        String code = call(server, "/api/EasyW/getCheckClass", "classId", "" + b).getAsJsonObject("data").get("invitationCode").getAsString();
        show.findViewById(R.id.show_menu).performClick();
        View menu = shadowOf(show.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_invite).performClick();
        Intent send = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("班级邀请码:" + code) && text.contains("code=" + code + "&teName=张老师&className=一年级二班"));

        // the switcher lists getCheckclassList; picking the first class shows its pupils
        show.findViewById(R.id.tv_class_name).performClick();
        PopupWindow switcher = shadowOf(show.getApplication()).getLatestPopupWindow();
        RecyclerView classes = switcher.getContentView().findViewById(R.id.class_recyclerView);
        assertEquals(2, classes.getAdapter().getItemCount());
        row(classes, 0).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("一年级一班", ((TextView) show.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("韩梅梅", name(grid, 0));

        // the menu's entries and the editor tile open their screens, for the picked class
        menu.findViewById(R.id.create_class).performClick();
        assertEquals(CreateActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tv_join_class).performClick();
        assertEquals(JoinClassActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tv_edit_class).performClick();
        assertEquals(a, shadowOf(show).getNextStartedActivity().getIntExtra("classId", 0));
        menu.findViewById(R.id.edit_scene).performClick();
        Intent scenes = shadowOf(show).getNextStartedActivity();
        assertEquals(EditSceneActivity.class.getName(), scenes.getComponent().getClassName());
        assertEquals(a, scenes.getIntExtra("classId", 0));
        row(grid, 1).performClick();
        assertEquals(a, started(show, EditStudentInfoActivity.class).get().getIntent().getIntExtra("classId", 0));
    }

    @Test
    public void editClassRenamesAndDissolvesTheClass() throws Exception {
        int id = makeClass(server, "T1001", "五年级一班");
        call(server, "/api/EasyW/applyclass", "invitationCode",
                call(server, "/api/EasyW/getCheckClass", "classId", "" + id).getAsJsonObject("data").get("invitationCode").getAsString(),
                "checkId", "T2002", "userName", "王老师");
        call(server, "/api/EasyWork/ApplyGroupList", "Id",
                call(server, "/api/EasyWork/GetGroupApply", "CheckAccount", "T1001", "Type", "1").getAsJsonArray("data")
                        .get(0).getAsJsonObject().get("id").getAsString(), "Type", "2");

        ShowClassStudentActivity show = openClass(personTab(), 0).get();
        show.findViewById(R.id.show_menu).performClick();
        shadowOf(show.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit_class).performClick();
        final EditClassActivity edit = started(show, EditClassActivity.class).get();
        final TextView title = edit.findViewById(R.id.tv_className);
        waitFor(() -> "五年级一班".equals(title.getText().toString()));
        // the members: the owner without 移除, the joined teacher with it
        RecyclerView members = edit.findViewById(R.id.recycleView);
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals(View.GONE, row(members, 0).findViewById(R.id.remove_person).getVisibility());
        assertEquals("王老师", ((TextView) row(members, 1).findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(View.VISIBLE, row(members, 1).findViewById(R.id.remove_person).getVisibility());

        edit.findViewById(R.id.iv_edit_class_name).performClick();
        ((EditText) edit.findViewById(R.id.et_className)).setText("五年级三班");
        edit.findViewById(R.id.tv_yaoqin).performClick();
        waitFor(() -> "编辑完成".equals(toast()));
        assertEquals("五年级三班", title.getText().toString());
        assertEquals("五年级三班", classes(server, "T1001").get(0).getAsJsonObject().get("className").getAsString());

        // 解散班级 confirms through DeleteRecoderPopu, then the person tab opens again
        edit.findViewById(R.id.tv_jiesan).performClick();
        shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, classes(server, "T1001").size());
        assertEquals(0, classes(server, "T2002").size());
        ClassActivity again = Robolectric.buildActivity(ClassActivity.class, back).setup().get();
        final View person = personFragment(again).getView();
        waitFor(() -> person.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------- rules

    /** MyClassAdapter's edit mode in the creation list: rename on losing focus, refuse a blank name, delete. */
    @Test
    public void theClassListRenamesOnLeavingTheEditorAndDeletes() throws Exception {
        startAndSignIn();
        int id = makeClass(server, "T1001", "六年级一班");
        makeClass(server, "T1001", "六年级二班");
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        final RecyclerView list = create.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View first = row(list, 0);
        final EditText editor = first.findViewById(R.id.edit_classname);
        final TextView label = first.findViewById(R.id.tv_class_name);
        first.findViewById(R.id.iv_edit).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("", editor.getText().toString());
        editor.setText("六年级九班");
        editor.getOnFocusChangeListener().onFocusChange(editor, false);
        assertEquals(View.GONE, editor.getVisibility());
        waitFor(() -> "六年级九班".equals(label.getText().toString()));
        assertEquals("六年级九班", call(server, "/api/EasyW/getCheckClass", "classId", "" + id).getAsJsonObject("data").get("className").getAsString());

        first.findViewById(R.id.iv_edit).performClick();
        editor.getOnFocusChangeListener().onFocusChange(editor, false);
        assertEquals("修改失败", toast());
        assertEquals("六年级九班", label.getText().toString());

        first.findViewById(R.id.iv_delete).performClick();
        shadowOf(create.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("六年级二班", ((TextView) row(list, 0).findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(1, classes(server, "T1001").size());
    }

    // -------------------------------------------------------------------------------- helpers

    /** From the app's start: compose (long press on the camera) → 下一步 → ClassActivity's person tab. */
    static SelectPersonFragment personTab() throws Exception {
        MainActivity main = startAndSignIn();
        feed(main).getView().findViewById(R.id.frame_camera).performLongClick();
        NewAddRecoderActivity compose = started(main, NewAddRecoderActivity.class).get();
        compose.findViewById(R.id.btn_next).performClick();
        return personFragment(started(compose, ClassActivity.class).get());
    }

    static SelectPersonFragment personFragment(ClassActivity classes) {
        ((ViewPager) classes.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        for (Fragment fragment : classes.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectPersonFragment) {
                return (SelectPersonFragment) fragment;
            }
        }
        throw new AssertionError("no person tab");
    }

    /** Picks the class at the position in the person tab's list. */
    static ActivityController<ShowClassStudentActivity> openClass(SelectPersonFragment person, int position) throws Exception {
        final RecyclerView list = person.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(R.id.class_layout).performClick();
        return started(person.getActivity(), ShowClassStudentActivity.class);
    }

    static <T extends Activity> ActivityController<T> started(View from, Class<T> type) {
        return started((Activity) from.getContext(), type);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The item view at the position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.tv_name)).getText().toString();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A request to the replacement as any client sends it: a form POST (the query params work too). */
    static JsonObject call(EvalueServer server, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    static JsonArray classes(EvalueServer server, String account) throws Exception {
        return call(server, "/api/EasyW/getCheckclassList", "CheckAccount", account).getAsJsonArray("data");
    }

    static int makeClass(EvalueServer server, String account, String name) throws Exception {
        return call(server, "/api/EasyW/addCheckclass", "checkAccount", account, "className", name, "gredaName", "一年级")
                .get("data").getAsInt();
    }

    static int addPupil(EvalueServer server, int classId, String name, String sex) throws Exception {
        JsonElement id = call(server, "/api/EasyW/addClassStudent", "classId", "" + classId, "studentName", name, "sex", sex,
                "studentFiles", "1").get("data");
        return id.getAsInt();
    }
}

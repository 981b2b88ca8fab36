package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditStudentInfoActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.StudentInfoActivity;
import quamemex.shunzhi.com.net.quamemex.view.CircularStatisticsView;
import stubserver.EvalueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.addPupil;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.call;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.makeClass;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.name;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.openClass;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.personTab;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.row;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.started;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.toast;

/** Job 7: a class's pupils, from the class screen's 编辑学生 tile, and a pupil's archive. */
@RunWith(RobolectricTestRunner.class)
public class PupilsTest extends AppTestSupport {

    @Test
    public void addsRenamesAndDeletesPupilsAndTheGridFollows() throws Exception {
        int classId = makeClass(server, "T1001", "一年级一班");
        ActivityController<ShowClassStudentActivity> showing = openClass(personTab(), 0);
        ShowClassStudentActivity show = showing.get();
        final RecyclerView grid = show.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        row(grid, 0).performClick();
        EditStudentInfoActivity edit = started(show, EditStudentInfoActivity.class).get();
        final RecyclerView list = edit.findViewById(R.id.recyclerView);

        add(edit, "王小明", true);
        add(edit, "李小红", false);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("[王小明/男, 李小红/女]", pupils(server, classId));

        // rename: the row's editor, then the toolbar's 完成
        View first = row(list, 0);
        first.findViewById(R.id.img_edit).performClick();
        ((EditText) first.findViewById(R.id.et_name)).setText("王大明");
        menu(edit, "完成");
        final TextView shown = first.findViewById(R.id.tv_name);
        waitFor(() -> "王大明".equals(shown.getText().toString()));
        assertEquals("[王大明/男, 李小红/女]", pupils(server, classId));

        // delete only after the dialog's confirmation
        row(list, 1).findViewById(R.id.img_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[王大明/男]", pupils(server, classId));

        // back on the class screen the grid shows the pupils with the editor tile last
        showing.pause().resume();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("王大明", name(grid, 0));
        assertEquals("编辑学生", name(grid, 1));
    }

    @Test
    public void thePupilsArchiveShowsItsCountsAndShares() throws Exception {
        int classId = makeClass(server, "T1001", "二年级一班");
        int pupil = addPupil(server, classId, "赵六", "男");
        call(server, "/api/EasyWork/AddCheckScene", "classId", "" + classId, "sceneName", "课堂", "checkAccount", "T1001");
        String scene = call(server, "/api/EasyWork/GetCheckSceneList", "classId", "" + classId)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String good = label(scene, classId, 1, "积极发言", "3"), bad = label(scene, classId, 2, "迟到", "-1");
        record(pupil, scene, good + "," + bad);
        record(pupil, scene, good);

        ShowClassStudentActivity show = openClass(personTab(), 0).get();
        final RecyclerView grid = show.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("6", ((TextView) row(grid, 0).findViewById(R.id.tv_left_num)).getText().toString());
        assertEquals("-1", ((TextView) row(grid, 0).findViewById(R.id.tv_right_num)).getText().toString());
        row(grid, 0).performClick();
        View popup = shadowOf(show.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.layout_dangan).performClick();
        StudentInfoActivity info = started(show, StudentInfoActivity.class).get();

        final RecyclerView checks = info.findViewById(R.id.water_reycler);
        waitFor(() -> checks.getAdapter().getItemCount() == 3);
        assertEquals("赵六档案", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("6.0", ((TextView) info.findViewById(R.id.tv_good)).getText().toString());
        assertEquals("-1.0", ((TextView) info.findViewById(R.id.tv_bad)).getText().toString());
        CircularStatisticsView ring = info.findViewById(R.id.cs_view);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.no_pinfen).getVisibility());
        assertEquals(1f, field(ring, "mImproved"), 0);
        assertEquals(2f, field(ring, "mPraised"), 0);
        assertEquals("迟到  -1分", ((TextView) row(checks, 1).findViewById(R.id.tv_lable_score)).getText().toString());

        info.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("赵六同学的在校表现", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shanxing.html?studentId=" + pupil));
    }

    /** A name is refused when empty, or when a pupil of that name and sex exists; the other sex is allowed. */
    @Test
    public void theDuplicateCheckComparesNameAndSex() throws Exception {
        startAndSignIn();
        int classId = makeClass(server, "T1001", "三年级一班");
        addPupil(server, classId, "王小明", "男");
        EditStudentInfoActivity edit = Robolectric.buildActivity(EditStudentInfoActivity.class,
                new Intent().putExtra("classId", classId)).setup().get();
        final RecyclerView list = edit.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        edit.findViewById(R.id.create_student).performClick();
        assertEquals("姓名不能为空", toast());
        ((EditText) edit.findViewById(R.id.student_name)).setText("王小明");
        ((RadioButton) edit.findViewById(R.id.boy_radio)).setChecked(true);
        edit.findViewById(R.id.create_student).performClick();
        assertEquals("已存在同名学生，无法创建", toast());
        assertEquals("王小明", ((EditText) edit.findViewById(R.id.student_name)).getText().toString());

        add(edit, "王小明", false);
        assertEquals("[王小明/男, 王小明/女]", pupils(server, classId));
    }

    // -------------------------------------------------------------------------------- helpers

    /** Types a pupil, picks the sex and taps 添加, waiting for the list to grow. */
    static void add(EditStudentInfoActivity edit, String name, boolean boy) throws Exception {
        final RecyclerView list = edit.findViewById(R.id.recyclerView);
        final int before = list.getAdapter().getItemCount();
        ((EditText) edit.findViewById(R.id.student_name)).setText(name);
        ((RadioButton) edit.findViewById(boy ? R.id.boy_radio : R.id.girl_radio)).setChecked(true);
        edit.findViewById(R.id.create_student).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
    }

    /** Taps the toolbar's item, which must carry the title. */
    static void menu(Activity activity, String title) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals(title, item.getTitle().toString());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.finish, 0);
    }

    static String pupils(EvalueServer server, int classId) throws Exception {
        JsonArray data = call(server, "/api/EasyW/checkstudentModel", "classid", "" + classId).getAsJsonArray("data");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            JsonObject p = data.get(i).getAsJsonObject();
            s.append(i == 0 ? "" : ", ").append(p.get("studentName").getAsString()).append('/').append(p.get("sex").getAsString());
        }
        return "[" + s + "]";
    }

    private String label(String scene, int classId, int type, String name, String score) throws Exception {
        call(server, "/api/EasyWork/AddCheckLable", "sceneId", scene, "classId", "" + classId, "type", "" + type,
                "lableName", name, "score", score, "checkAccount", "T1001");
        JsonArray labels = call(server, "/api/EasyWork/GetCheckLableList", "SceneId", scene, "type", "" + type).getAsJsonArray("data");
        return labels.get(labels.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** A pupil's record (recordType 2), as the record popup posts it. */
    private void record(int pupil, String scene, String labels) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/EasyWork/NewAddBehavioralRecord").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        String body = "{\"recordType\":2,\"objectIds\":\"" + pupil + "\",\"lableIds\":\"" + labels + "\",\"sceneID\":\"" + scene
                + "\",\"checkId\":\"T1001\",\"remarkPeople\":\"张老师\",\"schoolId\":\"1\",\"type\":\"0\"}";
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
    }

    private static float field(Object view, String name) throws Exception {
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(view);
    }
}

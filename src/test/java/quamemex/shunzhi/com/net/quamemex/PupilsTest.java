/*
 * Robolectric tests of a class's pupils, reached from the class screen's grid, and of one pupil's
 * archive. Classes, pupils, scenes, labels and records are seeded through the test server's HTTP
 * API with the helpers imported from ClassesTest. The screens are then driven by taps, menu
 * actions and dialog buttons, and waitFor polls until lists or the server agree. The pupil list on
 * the server is checked after each edit, so both the UI and the stored data are covered.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditStudentInfoActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.ShowClassStudentActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.StudentInfoActivity;
import stubserver.EvalueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quamemex.shunzhi.com.net.quamemex.ClassesTest.*;

/** Job 7: a class's pupils, from the class screen's 编辑学生 tile, and a pupil's archive. */
@RunWith(RobolectricTestRunner.class)
public class PupilsTest extends AppTestSupport {

    @Test
    public void addsRenamesAndDeletesPupilsAndTheGridFollows() throws Exception {
        int classId = makeClass(server, "T1001", "一年级一班");
        ActivityController<ShowClassStudentActivity> showing = openClass(personTab(), 0);
        final RecyclerView grid = showing.get().findViewById(R.id.recyclerView);
        // The new class has no pupils yet, so the grid's single item is the editor tile.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        row(grid, 0).performClick();
        EditStudentInfoActivity edit = started(showing.get(), EditStudentInfoActivity.class).get();
        final RecyclerView list = edit.findViewById(R.id.recyclerView);

        // a name is refused when empty, or when a pupil of that name and sex exists; 男 is checked at first
        ((EditText) edit.findViewById(R.id.student_name)).setText("王小明");
        edit.findViewById(R.id.create_student).performClick();
        // The first add uses the default sex, 男.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The name field is empty after a successful add, so the same click is now refused.
        edit.findViewById(R.id.create_student).performClick();
        assertEquals("姓名不能为空", toast());
        ((EditText) edit.findViewById(R.id.student_name)).setText("王小明");
        edit.findViewById(R.id.create_student).performClick();
        // The same name with the same sex, 男, is a duplicate.
        assertEquals("已存在同名学生，无法创建", toast());
        // The same name with 女 is accepted, because duplicates are judged by name and sex
        // together.
        add(edit, "王小明", false);
        assertEquals("[王小明/男, 王小明/女]", pupils(server, classId));

        // rename: the row's editor, then the toolbar's 完成
        final View first = row(list, 0);
        first.findViewById(R.id.img_edit).performClick();
        ((EditText) first.findViewById(R.id.et_name)).setText("王大明");
        menu(edit, "完成");
        waitFor(() -> "王大明".equals(text(first, R.id.tv_name)));
        assertEquals("[王大明/男, 王小明/女]", pupils(server, classId));

        // delete only after the dialog's confirmation
        row(list, 1).findViewById(R.id.img_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[王大明/男]", pupils(server, classId));
        assertEquals("王大明", text(row(list, 0), R.id.tv_name));

        // back on the class screen the grid shows the pupils, the editor tile last
        showing.pause().resume();
        // One pupil plus the editor tile gives 2.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("王大明", text(row(grid, 0), R.id.tv_name));
        assertEquals("编辑学生", text(row(grid, 1), R.id.tv_name));
    }

    @Test
    public void thePupilsArchiveShowsItsCountsAndShares() throws Exception {
        int classId = makeClass(server, "T1001", "二年级一班");
        int pupil = addPupil(server, classId, "赵六", "男");
        data(server, "/api/EasyWork/AddCheckScene", "classId", "" + classId, "sceneName", "课堂", "checkAccount", "T1001");
        String scene = data(server, "/api/EasyWork/GetCheckSceneList", "classId", "" + classId)
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // The good label is type 1 with score 3, and the bad label is type 2 with score -1.
        String good = label(scene, classId, 1, "积极发言", "3"), bad = label(scene, classId, 2, "迟到", "-1");
        // The first record uses both labels and the second only the good one, so the totals are 3
        // + 3 = 6 and -1.
        record(pupil, scene, good + "," + bad);
        record(pupil, scene, good);

        ShowClassStudentActivity show = openClass(personTab(), 0).get();
        final RecyclerView grid = show.findViewById(R.id.recyclerView);
        // The grid holds the pupil plus the editor tile.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("6 -1", text(row(grid, 0), R.id.tv_left_num) + " " + text(row(grid, 0), R.id.tv_right_num));
        row(grid, 0).performClick();
        popup(show).findViewById(R.id.layout_dangan).performClick();
        StudentInfoActivity info = started(show, StudentInfoActivity.class).get();

        final RecyclerView checks = info.findViewById(R.id.water_reycler);
        // There are three label rows: two from the first record and one from the second.
        waitFor(() -> checks.getAdapter().getItemCount() == 3);
        assertEquals("赵六档案", text(info, R.id.title));
        // The archive shows the same totals as the grid, formatted as floats.
        assertEquals("6.0 -1.0", text(info, R.id.tv_good) + " " + text(info, R.id.tv_bad));
        View ring = info.findViewById(R.id.cs_view);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.no_pinfen).getVisibility());
        // The ring counts label uses, not scores: one bad use and two good ones.
        assertEquals("1.0/2.0", field(ring, "mImproved") + "/" + field(ring, "mPraised"));
        assertEquals("迟到  -1分", text(row(checks, 1), R.id.tv_lable_score));

        info.findViewById(R.id.tv_share).performClick();
        // The share starts an intent that wraps the actual send intent in EXTRA_INTENT.
        Intent send = next(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("赵六同学的在校表现", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link ends with the pupil's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shanxing.html?studentId=" + pupil));
    }

    // -------------------------------------------------------------------------------- helpers

    /** Types a pupil, picks the sex and taps 添加, waiting for the list to grow. */
    static void add(EditStudentInfoActivity edit, String name, boolean boy) throws Exception {
        final RecyclerView list = edit.findViewById(R.id.recyclerView);
        // The count is captured first, so the wait requires exactly one new row.
        final int before = list.getAdapter().getItemCount();
        ((EditText) edit.findViewById(R.id.student_name)).setText(name);
        ((RadioButton) edit.findViewById(boy ? R.id.boy_radio : R.id.girl_radio)).setChecked(true);
        edit.findViewById(R.id.create_student).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
    }

    /** Taps the toolbar's item, which must carry the title. */
    static void menu(Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is checked on the first menu item, but the action is fired by the R.id.finish
        // id.
        assertEquals(title, toolbar.getMenu().getItem(0).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
    }

    static String pupils(EvalueServer server, int classId) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object o : data(server, "/api/EasyW/checkstudentModel", "classid", "" + classId).getAsJsonArray()) {
            JsonObject p = (JsonObject) o;
            // Entries are joined as name/sex with ", " in the server's order; an empty class gives
            // "[]".
            s.append(s.length() == 0 ? "" : ", ").append(p.get("studentName").getAsString()).append('/').append(p.get("sex").getAsString());
        }
        return "[" + s + "]";
    }

    private String label(String scene, int classId, int type, String name, String score) throws Exception {
        data(server, "/api/EasyWork/AddCheckLable", "sceneId", scene, "classId", "" + classId, "type", "" + type,
                "lableName", name, "score", score, "checkAccount", "T1001");
        JsonArray labels = data(server, "/api/EasyWork/GetCheckLableList", "SceneId", scene, "type", "" + type).getAsJsonArray();
        // The id of the last label in the list is taken, which is the one just created, so labels
        // must come back in creation order.
        return labels.get(labels.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** A pupil's record (recordType 2), as the record popup posts it. */
    private void record(int pupil, String scene, String labels) throws Exception {
        // The JSON body is built by hand and posted through ClassesTest.post, and the reply status
        // must be 1.
        assertEquals(1, ClassesTest.post(server, "/api/EasyWork/NewAddBehavioralRecord", "application/json", "{\"recordType\":2,\"objectIds\":\""
                + pupil + "\",\"lableIds\":\"" + labels + "\",\"sceneID\":\"" + scene
                + "\",\"checkId\":\"T1001\",\"remarkPeople\":\"张老师\",\"schoolId\":\"1\",\"type\":\"0\"}").get("status").getAsInt());
    }
}

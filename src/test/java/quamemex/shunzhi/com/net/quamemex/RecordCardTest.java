/*
 * Robolectric tests of what a feed row does when tapped. Records carrying images, a video and a
 * link are seeded through HomeFeedTest's helpers, and the app is restarted so the stored activity
 * card is shown. Each tap is checked by the activity it starts, which is then built from that very
 * intent to inspect its content. The tests also cover how the tab filter affects recycled rows,
 * and how deleting one's own records works, including one already removed on the server.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import quamemex.shunzhi.com.net.quamemex.activity.WebActivity;
import quamemex.shunzhi.com.net.quamemex.activity.WebImgActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quamemex.shunzhi.com.net.quamemex.HomeFeedTest.addRecord;
import static quamemex.shunzhi.com.net.quamemex.HomeFeedTest.call;
import static quamemex.shunzhi.com.net.quamemex.HomeFeedTest.objectNames;

@RunWith(RobolectricTestRunner.class)
public class RecordCardTest extends AppTestSupport {

    @Test
    public void cardsOpenTheirImagesVideoAndLinkAndOwnRecordsDelete() throws Exception {
        // Media links point at the test server's upload path.
        String files = server.url() + "/upload/";
        // One object-label pair per row gives 4 rows in all: 2 here and 1 from each post below.
        addRecord(server, 1, "41", "21,22", "25", "", "");
        // Giving a first photo makes the video record type "1", with the photo as its cover.
        addRecord(server, 0, "31", "13", "15", files + "v.mp4", files + "v.jpg");
        // The image record's link field carries three comma-separated image URLs.
        addRecord(server, 0, "31", "12", "15", files + "a.jpg," + files + "b.jpg," + files + "c.jpg", "");
        startAndSignIn();
        // the activity card stored at the first start shows from the next one on, in the third row
        final MainActivity main = HomeFeedTest.restart();
        final RecyclerView list = main.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        idle();

        // Row 0 is the newest record, the three-image one, and its inner grid holds the
        // thumbnails.
        RecyclerView grid = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.recycleView);
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_photo).performClick();
        Intent images = shadowOf(main).getNextStartedActivity();
        assertEquals(1, images.getIntExtra("position", -1));
        WebImgActivity viewer = Robolectric.buildActivity(WebImgActivity.class, images).setup().get();
        idle();
        TextView counter = viewer.findViewById(R.id.tvCurrIndex);
        // The counter is 1-based: position 1 of 3 shows "2/3".
        assertEquals("2/3", counter.getText().toString());
        // The counter has been measured wider than its padding, so its text has room.
        assertTrue(counter.getWidth() > counter.getPaddingLeft() + counter.getPaddingRight());
        viewer.findViewById(R.id.tvSave).performClick();
        idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save writes exactly one file into the shubao folder of external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "shubao").list().length);

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_imageOne).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        // The player is given the video record's link.
        assertEquals(files + "v.mp4", ((JZVideoPlayerStandard) player.findViewById(R.id.videoPlayer)).getCurrentUrl());

        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_lianjie).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // The card's link opens the server's activity page in the web view.
        assertEquals(server.url() + "/activity/1", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        final ImageView cover = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.img_guanggao);
        waitFor(() -> cover.getDrawable() != null);

        // the 宿舍 tab's rows have no pictures, whatever the rows they reuse showed
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab 2 holds only the type-1 post's two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        View row = list.getLayoutManager().findViewByPosition(1);
        // Each picture view is hidden, even on a row recycled from an image or video record.
        for (int id : new int[]{R.id.iv_imageOne, R.id.iv_play, R.id.recycleView}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        idle();

        // one's own records, one after the other: the second is the row that took the first's place
        for (final int left : new int[]{3, 2}) {
            String id = HomeFeedTest.records(list).get(0).id;
            list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
            PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            confirm.getContentView().findViewById(R.id.tv_delete).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == left);
            idle();
            assertFalse(confirm.isShowing());
            // The record's id no longer appears in page 1 of the server's unfiltered feed.
            assertFalse(call(server, "/api/EasyWork/NGetEWBehavioralRecord", null, "type", "-1", "pageIndex", "1",
                    "pageSize", "10", "schoolId", "1").toString().contains("\"id\":\"" + id + "\""));
        }
        // What remains is the type-1 post's two rows.
        assertEquals(Arrays.asList("102室", "101室"), objectNames(list));
    }

    @Test
    public void aRecordGoneFromTheServerIsNotShownAsDeleted() throws Exception {
        addRecord(server, 0, "31", "12", "15", "", "");
        MainActivity main = startAndSignIn();
        final RecyclerView list = main.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle();
        // deleted meanwhile elsewhere: the server deletes nothing more
        call(server, "/api/EasyWork/UpdateRecord", null, "Ids", HomeFeedTest.records(list).get(0).id, "CheckAccount", "T1001");
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> !confirm.isShowing());
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // After the failed delete the row stays in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

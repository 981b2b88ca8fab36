/*
 * Drives the report button on the signed-in main screen through to the reports screen and its
 * banner. It checks that the visit is logged on the server with operationType "2". It checks that
 * each built banner page shows one of the three report images and opens a web page whose URL
 * carries the account's ids. It checks that back closes the web page and then the reports screen.
 * Each screen is built from the intent the previous one started, so every click must come before
 * the matching getNextStartedActivity read.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quamemex.shunzhi.com.net.quamemex.activity.PortActivity;
import quamemex.shunzhi.com.net.quamemex.activity.WebActivity;
import quamemex.shunzhi.com.net.quamemex.view.grally.BannerViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the header's report button logs the visit and opens the reports; each of the three
 * banner images opens its report page with the signed-in account's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {

    @Test
    public void theReportButtonOpensEachReportPage() throws Exception {
        MainActivity main = startAndSignIn();
        main.findViewById(R.id.iv_port).performClick();
        // waitFor polls the condition instead of asserting once, so the visit entry can reach the
        // server's log after the click has returned.
        waitFor(() -> userLog().stream().anyMatch(log -> "2".equals(log.get("operationType"))));
        Intent next = shadowOf(main).getNextStartedActivity();
        PortActivity port = Robolectric.buildActivity(PortActivity.class, next).setup().get();

        // the banner loops over port1, port2, port3; the pages around the current one are built
        ViewPager pager = (ViewPager) ((BannerViewPager) port.findViewById(R.id.viewPager)).getChildAt(0);
        // The count is the looping adapter's size, not the number of reports. Only the pages near
        // the current position exist as children, so the loop below visits just those.
        assertEquals(3000, pager.getAdapter().getCount());
        Set<String> images = new HashSet<>();
        Set<String> urls = new HashSet<>();
        // Clicking each built child consumes its started intent before the next click, so every
        // intent checked belongs to the page just clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Reads the page's private mUri by reflection. The sets drop repeats, so two loop
            // positions showing the same report still yield exactly port1, port2 and port3.
            images.add(((Uri) field(pager.getChildAt(i), "mUri")).getLastPathSegment());
            pager.getChildAt(i).performClick();
            Intent web = shadowOf(port).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            urls.add(web.getStringExtra("url"));
        }
        assertEquals(new HashSet<>(Arrays.asList("port1", "port2", "port3")), images);
        assertEquals(new HashSet<>(Arrays.asList(
                "http://campus.example/Web/Skin/Six/yzz/2/winning.html?accout=T1001&shchoolid=1&taskid=100&mid=10",
                "http://campus.example//Web/Skin/Six//yzz/1/ReportM.html?schoolId=1&taskId=100&managerId=10&from=android&auth=true",
                "http://campus.example//Web/Skin/Six//yzz/1/ReportM.html?schoolId=1&taskId=101&managerId=10&from=android&auth=true")), urls);

        // the report page shows its URL; back closes it, and back closes the reports
        pager.getChildAt(0).performClick();
        Intent open = shadowOf(port).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // The WebView must have loaded exactly the url extra the reports screen passed, with no
        // rewriting on the way.
        assertEquals(open.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        port.findViewById(R.id.iv_back).performClick();
        assertTrue(port.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> userLog() throws Exception {
        // The server keeps its visit log in a private field, a list of string maps, which is read
        // here by reflection.
        return (List<Map<String, String>>) field(server, "userLog");
    }
}

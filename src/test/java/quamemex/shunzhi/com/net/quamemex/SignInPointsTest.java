/*
 * Walks the sign-in page opened from the feed: the calendar's marks, signing in today and its
 * reward popup, paging months, the phone-binding popup that exchanging an item asks for, and the
 * points an exchange takes. It also covers QiandaoManager's date helpers and the binding popup's
 * number check. The calendar's marks are read by reflection from the calendar view's schemes map,
 * and the server's seed shop price is rewritten by reflection before the page loads. Clicks are
 * followed by waitFor polls because the data arrive after the click. RecyclerViews are measured
 * and laid out by hand so their children exist before they are clicked.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.QianDaoActivity;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.QiandaoManager;
import quamemex.shunzhi.com.net.quamemex.popu.BangDingPopu;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the feed's 签到 → QianDaoActivity: the calendar's marks, signing today, today's task, the
 * shop and the phone binding it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPointsTest extends AppTestSupport {

    @Test
    public void signTodayBindThePhoneAndExchangeAnItem() throws Exception {
        // the cheapest item costs what one sign-in earns (test-only price)
        setPrice(0, "1");
        MainActivity main = startAndSignIn();
        main.findViewById(R.id.tv_qiandao).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        final QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class, next).setup().get();
        final TextView sign = page.findViewById(R.id.tv_qiandao);
        final RecyclerView shop = page.findViewById(R.id.recycleView_jifen);
        // Signing is possible and both shop items are listed only once the page's requests have
        // been answered.
        waitFor(() -> sign.isEnabled() && shop.getAdapter().getItemCount() == 2);
        RecyclerView days = page.findViewById(R.id.recycleView_gift);
        // A RecyclerView has no child views until it is measured and laid out, so a 1000 by 1000
        // layout is forced.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        assertEquals("我的积分:0.0", text(page, R.id.tv_myscore));
        // Before signing, the seed account has no signed day marked this month.
        assertTrue(schemes(page).isEmpty());
        assertEquals("发布一条记录", text(page, R.id.tv_rulesName));
        assertEquals("+5积分", text(page, R.id.tv_strvalue));

        sign.performClick();
        waitFor(() -> !sign.isEnabled());
        // The reward popup is the latest popup window the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("恭喜您获得1分", ((TextView) popup.getContentView().findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("已签到", sign.getText().toString());
        assertEquals("已连续签到\n1天", text(page, R.id.tv_days));
        assertEquals("您已连续签到1天，再签3天可获更多积分", text(page, R.id.tv_qiandao_counts));
        assertEquals("我的积分:1.0", text(page, R.id.tv_myscore));
        // the reload replaces the shop and the 7-day row, not lists them twice
        assertEquals(2, shop.getAdapter().getItemCount());
        assertEquals(7, days.getAdapter().getItemCount());
        // the reloaded 7-day row: a line joins each two days, none before the first or after the seventh
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        // Cell 0 hides its left line and cell 6 hides its right one, while every cell between
        // shows both.
        for (int i = 0; i < 7; i++) {
            View cell = days.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i > 0, cell.findViewById(R.id.view_left).getVisibility() == View.VISIBLE);
            assertEquals(i < 6, cell.findViewById(R.id.view_right).getVisibility() == View.VISIBLE);
        }
        // Marks are keyed in yyyyMMdd form, the same form as a mark's toString.
        String today = DateUtils.date2str(new Date(), "yyyyMMdd");
        waitFor(() -> schemes(page).containsKey(today));
        assertEquals("今天", scheme(schemes(page).get(today)));
        assertTrue(get("/api/EasyWork/GetSignDetail?Account=T1001").contains("\"isSign\":\"1\",\"integralDay\":\"1\""));
        // signing again is refused by the replacement
        assertTrue(get("/api/EasyWork/SignIn?Account=T1001").contains("今天已签到"));

        // a year back, past New Year, that year's month has no signed day; back in this month today's mark returns
        for (int i = 0; i < 12; i++) {
            scroll(page, R.id.btn_pre);
        }
        assertTrue(schemes(page).isEmpty());
        // Twelve presses forward return to the current month, whose reply again holds today's
        // mark.
        for (int i = 0; i < 12; i++) {
            scroll(page, R.id.btn_next);
        }
        assertTrue(schemes(page).containsKey(today));

        // no bound phone yet: the binding popup; a wrong number, then the seed teacher's phone
        shop.measure(0, 0);
        shop.layout(0, 0, 1000, 1000);
        shop.getChildAt(0).findViewById(R.id.tv_duihuan).performClick();
        PopupWindow bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bind instanceof BangDingPopu && bind.isShowing());
        View form = bind.getContentView();
        ((EditText) form.findViewById(R.id.et_mobile)).setText("1380000000");
        form.findViewById(R.id.tv_code).performClick();
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13800000002");
        // Standard output is captured until the server prints the captcha line. The finally block
        // restores it.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            form.findViewById(R.id.tv_code).performClick();
            waitFor(() -> printed.toString("UTF-8").contains("captcha for 13800000002"));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("captcha for 13800000002: (\\d+)").matcher(printed.toString("UTF-8"));
        assertTrue(code.find());
        // closed with its X and opened again by 兑换, the popup's countdown still runs out
        form.findViewById(R.id.iv_cancle).performClick();
        shop.getChildAt(0).findViewById(R.id.tv_duihuan).performClick();
        assertTrue(bind.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", ((TextView) form.findViewById(R.id.tv_code)).getText().toString());
        ((EditText) form.findViewById(R.id.et_code)).setText(code.group(1));
        // Submitting the printed digits binds the phone and closes the popup.
        form.findViewById(R.id.btn_commint).performClick();
        waitFor(() -> !bind.isShowing());
        assertEquals("13800000002", Contants.getInstance().getboundTeacher());
        assertTrue(get("/api/EasyW/getMyDetails?CheckAccount=T1001").contains("\"boundPhone\":\"13800000002\""));

        // 50 points are not covered; the item of 1 point is, and the points fall to 0
        shop.getChildAt(1).findViewById(R.id.tv_duihuan).performClick();
        assertEquals("您的积分不够兑换该商品", ShadowToast.getTextOfLatestToast());
        // The first item costs 1, so the points go from 1 to 1 - 1 = 0, as shown on the page and
        // by the server.
        shop.getChildAt(0).findViewById(R.id.tv_duihuan).performClick();
        waitFor(() -> text(page, R.id.tv_myscore).equals("我的积分:0.0"));
        assertEquals("0.0", text(page, R.id.tv_score));
        assertTrue(get("/api/EasyWork/GetSignDetail?Account=T1001").contains("\"integralCount\":\"0\""));

        // today's task: 去完成 opens compose
        page.findViewById(R.id.tv_gotofinish).performClick();
        assertEquals(NewAddRecoderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMonthsBoundsAndTheMarksOfSignedDays() throws Exception {
        // The manager takes a 0-based month, while YearMonth takes a 1-based one, hence month + 1.
        // For month 1 the last day is 28 or 29, depending on last year.
        QiandaoManager manager = new QiandaoManager();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int month = 0; month < 12; month++) {
            java.time.YearMonth shown = java.time.YearMonth.of(year - 1, month + 1);
            assertEquals(shown.atDay(1).toString(), manager.getDayOfMonthFirst(year - 1, month));
            assertEquals(shown.atEndOfMonth().toString(), manager.getDayOfMonthLast(year - 1, month));
        }
        // a signed day is keyed as the calendar keys its days; only today says 今天
        String today = DateUtils.date2str(new Date(), "yyyy-MM-dd");
        // Today's mark must key as yyyyMMdd and carry the text 今天.
        com.haibin.calendarview.Calendar mark = manager.getSchemeCalendar(today);
        assertEquals(today.replace("-", ""), mark.toString());
        assertEquals("今天", scheme(mark));
        // An unpadded "year-3-5" still keys as year0305 with month 3. A day that is not today gets
        // no scheme text, so it reads as null.
        com.haibin.calendarview.Calendar other = manager.getSchemeCalendar((year - 1) + "-3-5");
        assertEquals((year - 1) + "0305", other.toString());
        assertEquals(3, other.getMonth());
        assertNull(scheme(other));
    }

    @Test
    public void theCodeIsAskedOnlyForAWellFormedNumber() throws Exception {
        startAndSignIn();
        BangDingPopu popu = new BangDingPopu(RuntimeEnvironment.getApplication());
        View form = popu.getContentView();
        TextView code = form.findViewById(R.id.tv_code);
        // An empty number, a 12 prefix and twelve digits are each refused, and the button stays
        // enabled for a retry.
        for (String wrong : new String[]{"", "12800000002", "138000000021"}) {
            ((EditText) form.findViewById(R.id.et_mobile)).setText(wrong);
            code.performClick();
            assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
            assertTrue(code.isEnabled());
        }
        // a well-formed number: the button counts down from 60s
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13800000002");
        // A valid number disables the button, and after idle() it shows the first countdown value,
        // 60s.
        code.performClick();
        idle();
        assertFalse(code.isEnabled());
        assertEquals("60s", code.getText().toString());
        // submitting without a code sends nothing: no binding
        form.findViewById(R.id.btn_commint).performClick();
        idle();
        assertEquals("0", Contants.getInstance().getboundTeacher());
    }

    /**
     * Rewrites the private price of the given item in the server's seed shoplist by reflection.
     */
    private void setPrice(int index, String price) throws Exception {
        Object seed = field(server, "seed");
        Object item = ((List<?>) field(seed, "shoplist")).get(index);
        Field field = item.getClass().getDeclaredField("price");
        field.setAccessible(true);
        field.set(item, price);
    }

    /** ◀ or ▶, then the marks of the month it shows (each reply replaces the map). */
    private static void scroll(QianDaoActivity page, int button) throws Exception {
        Map<String, com.haibin.calendarview.Calendar> shown = schemes(page);
        page.findViewById(button).performClick();
        waitFor(() -> schemes(page) != shown);
    }

    private static String text(QianDaoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The marks the calendar draws, keyed by day. */
    @SuppressWarnings("unchecked")
    private static Map<String, com.haibin.calendarview.Calendar> schemes(QianDaoActivity page) throws Exception {
        // Reads the calendar view's private schemes field.
        return (Map<String, com.haibin.calendarview.Calendar>) field(page.findViewById(R.id.calendarView), "schemes");
    }

    private static String scheme(com.haibin.calendarview.Calendar mark) throws Exception {
        // Reads the mark's private scheme text, which is null for a day without one.
        return (String) field(mark, "scheme");
    }
}

package quamemex.shunzhi.com.net.quamemex.activity.qiandao;

import com.haibin.calendarview.Calendar;
import com.share.mvpsdk.utils.DateUtils;

/**
 * Builds calendar marks from "yyyy-MM-dd" strings and month bounds in the same format.
 */
public class QiandaoManager {
    String text;
    int day,month,year,color;
    /**
     * Input must split into three numeric parts on "-", or parsing throws. The month stays
     * one-based for the mark, while the today check compares it against java.util's zero-based
     * MONTH. Only today's mark says "今天".
     */
    public Calendar getSchemeCalendar(String s) {
        text = null;
        year = Integer.parseInt(s.split("-")[0]);
        month = Integer.parseInt(s.split("-")[1]);
        day = Integer.parseInt(s.split("-")[2]);
        if (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) == year && java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) == month -1 && java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) == day) {
            text = "今天";
        }
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    //获取当月第一天
    public String getDayOfMonthFirst(int year, int month) {
        java.util.Calendar cale = null;
        cale = java.util.Calendar.getInstance();
        cale.add(java.util.Calendar.MONTH, 0);
        // month is zero-based, as from java.util.Calendar.MONTH, and of the given year.
        cale.set(java.util.Calendar.YEAR, year);
        cale.set(java.util.Calendar.MONTH, month);
        cale.set(java.util.Calendar.DAY_OF_MONTH,1);
        return DateUtils.date2str(cale.getTime(),"yyyy-MM-dd");
    }
    //获取当月最后一天
    public String getDayOfMonthLast(int year, int month) {
        java.util.Calendar cale = null;
        cale = java.util.Calendar.getInstance();
        // From the 1st, so that today's day (e.g. the 31st) does not carry into the next month.
        cale.set(java.util.Calendar.DAY_OF_MONTH, 1);
        cale.set(java.util.Calendar.YEAR, year);
        cale.set(java.util.Calendar.MONTH, month);
        cale.set(java.util.Calendar.DAY_OF_MONTH, cale.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return DateUtils.date2str(cale.getTime(),"yyyy-MM-dd");
    }
}

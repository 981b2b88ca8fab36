/*
 * Shows the sign-in page: a calendar that marks signed dates, the current score and streak, the
 * week's sign-in rewards, a task row and an exchange list. initView wires both adapters and the
 * calendar listeners, then loads the current month's signed dates and the sign-in detail.
 * getSignDetail fills all the text, sets myScores and hands the lists to QianDaoAdapter and
 * JiFenAdapter. myScores lives here and is pushed to JiFenAdapter by calcujifen, which the
 * exchange callback also calls after subtracting a successful price. Signing in shows ScorePopu,
 * reloads the detail and the current month's dates, and posts message 1 so that the handler
 * dismisses the popup two seconds later.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.share.mvpsdk.base.activity.BaseCompatActivity;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.NewAddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.QianDaoInfo;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.QianDaoList;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.ShopList;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.TaskList;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.popu.BangDingPopu;
import quamemex.shunzhi.com.net.quamemex.popu.ScorePopu;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QianDaoActivity extends BaseCompatActivity implements CalendarView.OnYearChangeListener, CalendarView.OnCalendarSelectListener {
    /**
     * Starts this activity from the given context; despite its name, it returns nothing.
     */
    public static void getInstance(Context mContext) {
        Intent intent = new Intent(mContext, QianDaoActivity.class);
        mContext.startActivity(intent);
    }

    private TextView tv_score, tv_month, tv_myscore, tv_days, tv_qiandao, tv_strvalue, tv_rulesName, tv_gotofinish, tv_qiandao_counts;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private RecyclerView recycleView_gift, recycleView_jifen;
    private QianDaoAdapter qianDaoAdapter = null;
    private JiFenAdapter jiFenAdapter = null;

    private ScorePopu scorePopu;
    private BangDingPopu bangDingPopu;

    private QiandaoManager qiandaoManager;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_qian_dai;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_score = findViewById(R.id.tv_score);
        calendarLayout = findViewById(R.id.calendarLayout);
        calendarView = findViewById(R.id.calendarView);
        tv_month = findViewById(R.id.tv_month);
        tv_myscore = findViewById(R.id.tv_myscore);
        tv_days = findViewById(R.id.tv_days);
        tv_qiandao = findViewById(R.id.tv_qiandao);
        recycleView_gift = findViewById(R.id.recycleView_gift);
        tv_strvalue = findViewById(R.id.tv_strvalue);
        tv_rulesName = findViewById(R.id.tv_rulesName);
        tv_gotofinish = findViewById(R.id.tv_gotofinish);
        recycleView_jifen = findViewById(R.id.recycleView_jifen);
        tv_qiandao_counts = findViewById(R.id.tv_qiandao_counts);

        scorePopu = new ScorePopu(this);

        qiandaoManager = new QiandaoManager();
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnYearChangeListener(this);
        qianDaoAdapter = new QianDaoAdapter(this);
        recycleView_gift.setAdapter(qianDaoAdapter);
        jiFenAdapter = new JiFenAdapter(this);
        recycleView_jifen.setAdapter(jiFenAdapter);
        jiFenAdapter.setJiFenResult(new JiFenAdapter.JiFenResult() {
            @Override
            public void jifen(boolean isCan,double price) {
                if (isCan) {
                    //可以兑换
                    if (myScores >= price) {
                        myScores -= price;
                    }
                    calcujifen();
                }else {
                    //不可以绑定兑换礼品
                    if (bangDingPopu == null) {
                        bangDingPopu = new BangDingPopu(QianDaoActivity.this);
                    }
                    if (!bangDingPopu.isShowing()) {
                        bangDingPopu.show(QianDaoActivity.this.getWindow().getDecorView());
                    }
                }
            }
        });

        //初始化签到情况
        initQianDaoGift(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        //获取签到情况
        getSignDetail();

    }

    /**
     * Writes myScores to both score labels and copies it into JiFenAdapter, which keeps its own
     * value for its price checks.
     */
    private void calcujifen() {
        tv_score.setText(myScores+"");
        tv_myscore.setText("我的积分:"+myScores);
        jiFenAdapter.setMyScores(myScores);
    }

    private double myScores;

    private void getSignDetail() {
        HttpManager.getHttpManager().getSignDetail(new HttpManager.HttpResultCallbackQiandao() {
            @Override
            public void result(QianDaoInfo qianDaoInfo, List<QianDaoList> qianDaoLists, List<ShopList> shopLists, List<TaskList> taskLists) {
                // "1" disables the sign button and "0" enables it; any other value leaves the
                // button as it was.
                if (qianDaoInfo.isSign.equals("1")) {
                    tv_qiandao.setText("已签到");
                    tv_qiandao.setFocusable(false);
                    tv_qiandao.setEnabled(false);
                }else if (qianDaoInfo.isSign.equals("0")) {
                    tv_qiandao.setText("签到");
                    tv_qiandao.setFocusable(true);
                    tv_qiandao.setEnabled(true);
                }

                // integralCount must parse as a number, or the callback throws before anything
                // below is shown.
                myScores = Double.parseDouble(qianDaoInfo.integralCount);
                calcujifen();
                // Counts the days left to the next milestone: up to day 4 it counts toward 4,
                // after that toward 7. For example, integralDay "2" gives 2, and "5" also gives 2.
                tv_qiandao_counts.setText("您已连续签到"+qianDaoInfo.integralDay+"天，再签"+(Integer.parseInt(qianDaoInfo.integralDay)<=4?4-Integer.parseInt(qianDaoInfo.integralDay):7-Integer.parseInt(qianDaoInfo.integralDay))+"天可获更多积分");
                String s ="已连续签到\n"+qianDaoInfo.integralDay+"天";
                SpannableString style =new SpannableString(s);
                // The prefix is six characters including the newline, so the span enlarges only
                // the day count. For "3", s is "已连续签到\n3天" with length 8, and indices 6 to 7 cover
                // "3" but not the final "天".
                style.setSpan(new RelativeSizeSpan(2f),6,s.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_days.setText(style);
                // Only the first task is shown. With an empty list, the task labels keep their
                // previous text.
                if (taskLists.size() > 0) {
                    TaskList taskList = taskLists.get(0);
                    tv_strvalue.setText("+" + taskList.strvalue + "积分");
                    tv_rulesName.setText(taskList.rulesName);
                }
                // isOk equal to "1" greys out and disables the task button; any other value makes
                // it active.
                if (qianDaoInfo.isOk.equals("1")) {
                    tv_gotofinish.setText("已完成");
                    tv_gotofinish.setBackgroundResource(R.drawable.shape_40_gray);
                    tv_gotofinish.setFocusable(false);
                    tv_gotofinish.setEnabled(false);
                }else {
                    tv_gotofinish.setText("去完成");
                    tv_gotofinish.setBackgroundResource(R.drawable.circle_blue);
                    tv_gotofinish.setFocusable(true);
                    tv_gotofinish.setEnabled(true);
                }
                jiFenAdapter.addAll(shopLists);  //积分兑换礼品
                // The score is pushed again alongside the new list, so the rows bind against the
                // fresh value.
                jiFenAdapter.setMyScores(myScores);
                qianDaoAdapter.addAll(qianDaoLists);//签到情况
            }
        });
    }

    //请求服务器数据,获取某月所有的签到日期
    private void initQianDaoGift(int year, int month) {
        // Fetches the signed dates between the first and last day of the given zero-based month of the year.
        // Each date is keyed by its scheme calendar's toString, so repeated dates collapse to one
        // mark.
        HttpManager.getHttpManager().getDateList(qiandaoManager.getDayOfMonthFirst(year, month), qiandaoManager.getDayOfMonthLast(year, month), new HttpManager.HttpResultListCallback<String>() {
            @Override
            public void result(List<String> datas) {
                Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
                for (int i = 0; i < datas.size(); i++) {
                    map.put(qiandaoManager.getSchemeCalendar(datas.get(i)).toString(), qiandaoManager.getSchemeCalendar(datas.get(i)));
                }
                if (calendarView != null) {
                    calendarView.setSchemeDate(map);
                }
            }
        });
    }

    /**
     * Dispatches taps by view id; ids that are not listed are ignored.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                calendarView.scrollToNext();
                break;
            case R.id.tv_qiandao:
                //签到
                HttpManager.getHttpManager().sign(new HttpManager.HttpResultCallback<String>() {
                    @Override
                    public void result(String score) {
                        // The popup shows the awarded score returned by the sign call. The refresh
                        // calls and the delayed dismiss all run only when scorePopu exists, and
                        // initView creates it.
                        if (scorePopu != null) {
                            scorePopu.setContent(2,score);
                            scorePopu.show(QianDaoActivity.this.getWindow().getDecorView());
                            getSignDetail();
                            initQianDaoGift(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
                            // Message 1 dismisses the popup after 2000 ms. onDestroy removes this
                            // message so it cannot fire after the page is gone.
                            handler.sendEmptyMessageDelayed(1,2000);
                        }
                    }
                });
                break;
            case R.id.btn_pre:
                calendarView.scrollToPre();
                break;
            case R.id.tv_gotofinish:
                //去完成
                NewAddRecoderActivity.getInstance(this, "", "", AddRecoderActivity.RESOURCE_NULL);
                finish();
                break;
        }
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * The library calendar's month is one-based, so it is shown as is but reduced by one for
     * initQianDaoGift. For example, selecting March shows "3月" and queries month 2.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        tv_month.setText(calendar.getMonth()+"月");
        initQianDaoGift(calendar.getYear(), calendar.getMonth()-1);
    }

    /**
     * Handles only message 1, which hides the score popup if it is still showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (scorePopu != null) {
                        if (scorePopu.isShowing()) {
                            scorePopu.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeMessages(1);
        super.onDestroy();
    }
}

/*
 * Lists exchangeable shop items in a vertical list and handles the exchange button on each row. A
 * click first checks the teacher-binding flag. It then compares the score last given through
 * setMyScores with the row's price, and only then asks HttpManager to make the exchange. Outcomes
 * go back through the JiFenResult callback: false with 0 when no teacher is bound, and true with
 * the price after a successful exchange. The owner must call setJiFenResult before any click and
 * keep setMyScores current, since the adapter never refreshes the score by itself.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.ShopList;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

public class JiFenAdapter extends BaseRecyclerViewAdapter<ShopList> {

    private Context mContext;
    public JiFenAdapter(Context context) {
        this.mContext = context;
    }

    private JiFenResult jiFenResult;
    public void setJiFenResult(JiFenResult jiFenResult) {
        this.jiFenResult = jiFenResult;
    }
    /**
     * Receives the outcome of an exchange click. isCan false means the teacher-binding check
     * failed, and price is then 0. isCan true means the server accepted the exchange of an item
     * costing price.
     */
    public interface JiFenResult{
        void jifen(boolean isCan,double price);
    }

    /**
     * Installs a vertical LinearLayoutManager on whatever RecyclerView the adapter is attached to,
     * so the host need not set one.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_jifen, parent, false);
        return new MyViewHolder(inflate);
    }

    /**
     * Score that row clicks compare prices against. It starts at 0, so every exchange is refused
     * as too costly until setMyScores is called.
     */
    private double myScores;
    public void setMyScores(double myScores) {
        this.myScores = myScores;
    }

    private class MyViewHolder extends BaseRecyclerViewHolder<ShopList> {

        private TextView tv_itemName;
        private TextView tv_duihuan;
        private TextView tv_scores;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_itemName = itemView.findViewById(R.id.tv_itemName);
            tv_scores = itemView.findViewById(R.id.tv_scores);
            tv_duihuan = itemView.findViewById(R.id.tv_duihuan);
        }

        @Override
        public void onBindViewHolder(ShopList object, int position) {
            tv_itemName.setText(object.goodsName);
            tv_scores.setText(object.price+"积分");
            // price must be a numeric string, or parseDouble throws during binding. The parsed
            // value is captured as final for the click listener below.
            final double price = Double.parseDouble(object.price);
            tv_duihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A bound-teacher flag equal to "0" takes the unbound branch; any other value,
                    // including an empty string, counts as bound.
                    boolean notBanDing = Contants.getInstance().getboundTeacher().equals("0");
                    if (notBanDing) {
                        //没有绑定老师
                        jiFenResult.jifen(false,0);
                    }else {
                        //已绑定老师
                        if (myScores >= price) {
                            //积分足够,积分兑换
                            HttpManager.getHttpManager().updateintegral(String.valueOf(price), object.id, new HttpManager.HttpResultCallback<Boolean>() {
                                @Override
                                public void result(Boolean aBoolean) {
                                    if (aBoolean) {
                                        ToastUtils.showToast("兑换成功!待客服人员核实后\n将该项奖励下发");
                                        jiFenResult.jifen(true,price);
                                    }else {
                                        ToastUtils.showToast("兑换失败");
                                    }
                                }
                            });
                        }else {
                            //积分不足
                            ToastUtils.showToast("您的积分不够兑换该商品");
                        }
                    }
                }
            });
        }
    }
}

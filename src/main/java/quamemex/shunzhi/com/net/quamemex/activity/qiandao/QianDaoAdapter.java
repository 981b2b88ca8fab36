/*
 * Lays out the sign-in rewards in a seven-column grid, with one cell per QianDaoList entry. Each
 * cell shows the entry's time and score. Connector views on either side are hidden at the row's
 * ends, and a gift icon replaces the score at positions 3 and 6.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.QianDaoList;

public class QianDaoAdapter extends BaseRecyclerViewAdapter<QianDaoList> {

    private Context context;
    public QianDaoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Seven columns put positions 0 to 6 on a single row, which the connector and gift rules
        // below rely on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_qiandao, parent, false);
        return new MyViewHolder(inflate);
    }

    private class MyViewHolder extends BaseRecyclerViewHolder<QianDaoList> {
        private TextView tv_date;
        private TextView tv_score;
        private ImageView iv_gift;
        private View view_left,view_right;
        public MyViewHolder(View itemView) {
            super(itemView);
            view_left = itemView.findViewById(R.id.view_left);
            view_right = itemView.findViewById(R.id.view_right);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_score = itemView.findViewById(R.id.tv_score);
            iv_gift = itemView.findViewById(R.id.iv_gift);
        }

        @Override
        public void onBindViewHolder(QianDaoList object, int position) {
            tv_date.setText(object.time);
            tv_score.setText(object.integralCount);
            // An empty or null score gets the blue shape background; any score text gets the oval.
            if(TextUtils.isEmpty(object.integralCount)) {
                tv_score.setBackgroundResource(R.drawable.shape_qiandao_blue);
            }else {
                tv_score.setBackgroundResource(R.drawable.oval);
            }
            // Position 0 hides the left connector and position 6 hides the right one, so the line
            // joining the cells stops at the first and last day. Every other cell shows both
            // connectors.
            if (position == 0) {
                view_left.setVisibility(View.INVISIBLE);
            }else {
                view_left.setVisibility(View.VISIBLE);
            }
            if (position == 6) {
                view_right.setVisibility(View.INVISIBLE);
            }else {
                view_right.setVisibility(View.VISIBLE);
            }

            // Cells 3 and 6, the fourth and seventh, show the gift icon and remove the score view
            // with GONE. The score text set above is therefore not seen in those cells.
            if (position == 3 || position == 6) {
                iv_gift.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.GONE);
            }else {
                iv_gift.setVisibility(View.GONE);
                tv_score.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Renders labels as a three-column grid of tiles, each showing an icon, a name and a score, and
 * reports taps through AddRecoderCallBack. The isGood flag is read at bind time. For a zero-score
 * tile it picks a star or a triangle in place of the score. A tap plays the record sound before
 * calling back, and does nothing further if no callback is set.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.squareup.picasso.Picasso;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.bean.Label;
import quamemex.shunzhi.com.net.quamemex.utils.SoundPoolUtils;

public class LabelAdapter extends BaseRecyclerViewAdapter<Label> {
    /**
     * Read each time a row is bound, so changing it only affects rows bound afterward.
     */
    private boolean isGood = true;
    private Context mContext;
    public LabelAdapter(Context context) {
        this.mContext = context;
    }

    private AddRecoderCallBack addRecoderCallBack;
    public void setAddRecoderCallBack(AddRecoderCallBack addRecoderCallBack) {
        this.addRecoderCallBack = addRecoderCallBack;
    }
    /**
     * Receives the tapped Label. The adapter holds a single callback, and setting a new one
     * replaces the old.
     */
    public interface AddRecoderCallBack {
        void addRecord(Label label);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attaching always installs a 3-column grid, replacing any layout manager the RecyclerView
        // already had.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_label_new, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * @param isGood true: 好标签， false: 差标签
     */
    public void setIsGood(boolean isGood) {
        this.isGood = isGood;
    }

    private class MyViewHolder extends BaseRecyclerViewHolder<Label> {
        private ImageView iv_icon;
        private TextView label_name;
        private LinearLayout layout_label;
        private TextView tv_score;
        private ImageView iv_logo;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            label_name = itemView.findViewById(R.id.label_name);
            layout_label = itemView.findViewById(R.id.layout_label);
            tv_score = itemView.findViewById(R.id.tv_score);
            iv_logo = itemView.findViewById(R.id.iv_logo);
        }

        @Override
        public void onBindViewHolder(Label object, int position) {
            // lableScore is a string parsed as a double. A positive value gets a "+" sign, so "2"
            // shows "+2.0" and "-1" shows "-1.0".
            double score = Double.parseDouble(object.lableScore);
            tv_score.setText(score > 0 ? "+" + score : "" + score);
            // A blank logo URL falls back to the add drawable; otherwise Picasso loads the logo,
            // scaled to fit within 100×100.
            if (!TextUtils.isEmpty(object.logo)) {
                Picasso.get().load(object.logo).resize(100, 100).centerInside().into(iv_icon);
            } else {
                iv_icon.setImageResource(R.drawable.add);
            }
            // A score of exactly zero hides the number and shows a marker instead: a star when
            // isGood is true, a triangle when it is false. Nonzero scores show the number and hide
            // the marker.
            if (isGood && Double.parseDouble(object.lableScore) == 0) {
                iv_logo.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.GONE);
                iv_logo.setImageResource(R.drawable.star);
            } else if ( !isGood && Double.parseDouble(object.lableScore) == 0) {
                iv_logo.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.GONE);
                iv_logo.setImageResource(R.drawable.triangle);
            } else {
                iv_logo.setVisibility(View.GONE);
                tv_score.setVisibility(View.VISIBLE);
            }

            label_name.setText(object.lableName + "\n");

            // The listener is replaced on each bind, so a recycled tile reports the label it
            // currently shows.
            layout_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPoolUtils.getInstance(mContext).playRecordSound();
                    if (addRecoderCallBack != null) {
                        addRecoderCallBack.addRecord(object);
                    }
                }
            });
        }
    }
}

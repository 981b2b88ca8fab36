/*
 * Binds MessageBean rows for join requests into a vertical list and lets the reviewer accept or
 * refuse each one. The caller must use setType to pass a view mode and the fragment that shows the
 * list. With type 1, a pending request (applyType 1) shows the accept and refuse buttons; every
 * other case shows a status text from getStatue. Each button sends applyGroupList with the row id
 * and the new state (2 or 3). When the response's "data" flag is true, the adapter calls
 * messageFragment.setData() so the fragment reloads.
 */
package quamemex.shunzhi.com.net.quamemex.activity.messages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.fragment.MessageFragment;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseRecyclerViewAdapter<MessageBean> {
    private Context context;
    /**
     * View mode. It stays 0 until setType is called, and any value other than 1 gets the
     * status-only layout and wording.
     */
    int type;
    /**
     * A fresh instance made here, not the fragment that shows the list. setType must replace it
     * before a button response arrives, or setData() reaches this unused instance.
     */
    MessageFragment messageFragment = new MessageFragment();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Sets a vertical LinearLayoutManager each time the adapter is attached, replacing any
        // layout manager the RecyclerView already had.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setType(int type, MessageFragment messageFragment) {
        this.type = type;
        this.messageFragment = messageFragment;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_messagelist, parent, false);
        return new MyVIewholder(view);
    }

    private class MyVIewholder extends BaseRecyclerViewHolder<MessageBean> {
        TextView tv_name, tv_apply_class, tv_statue;
        Button btn_refuse, btn_commint;
        LinearLayout layout_commint;

        public MyVIewholder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_apply_class = itemView.findViewById(R.id.tv_apply_class);
            tv_statue = itemView.findViewById(R.id.tv_statue);
            btn_refuse = itemView.findViewById(R.id.btn_refuse);
            btn_commint = itemView.findViewById(R.id.btn_commint);
            layout_commint = itemView.findViewById(R.id.layout_commint);
        }

        @Override
        public void onBindViewHolder(MessageBean object, int position) {
            tv_name.setText(object.getUserName());
            tv_apply_class.setText("申请加入" + object.getClassName());
            // Only type 1 with applyType 1 shows the button row; every other combination hides it
            // and shows the status label instead.
            if (type == 1) {
                if (object.getApplyType() == 1) {
                    layout_commint.setVisibility(View.VISIBLE);
                    tv_statue.setVisibility(View.GONE);
                } else {
                    layout_commint.setVisibility(View.GONE);
                    tv_statue.setVisibility(View.VISIBLE);
                    tv_statue.setText(getStatue(object.getApplyType()));
                }
            } else {
                layout_commint.setVisibility(View.GONE);
                tv_statue.setVisibility(View.VISIBLE);
                // The status-only mode also hides the applicant's name.
                tv_name.setVisibility(View.GONE);
                tv_statue.setText(getStatue(object.getApplyType()));
            }
            // Listeners are set again on every bind, so a recycled holder's buttons act on the row
            // now bound to it.
            btn_commint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state codes match getStatue: 2 is the agreed or succeeded state and 3 is
                    // the refused or failed state.
                    HttpManager.getHttpManager().applyGroupList(object.getId(), 2, new HttpManager.HttpResultCallback<String>() {
                        @Override
                        public void result(String jsonObject) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = new JSONObject(jsonObject);
                                // optBoolean gives false when "data" is missing or not a boolean,
                                // so the list is not reloaded. A body that is not valid JSON lands
                                // in the catch and is only printed.
                                if (jsonObject1.optBoolean("data")) {
                                    messageFragment.setData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            btn_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpManager.getHttpManager().applyGroupList(object.getId(), 3, new HttpManager.HttpResultCallback<String>() {
                        @Override
                        public void result(String jsonObject) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = new JSONObject(jsonObject);
                                // Same handling as accept: reload only when the server reports
                                // true.
                                if (jsonObject1.optBoolean("data")) {
                                    messageFragment.setData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Maps applyType to status text, with different wording for reviewer mode (type 1) and
         * applicant mode. Values other than 1, 2 and 3 give an empty string.
         */
        private String getStatue(int applyType) {
            String statue = "";
            switch (applyType) {
                case 1:
                    statue = "审核中";
                    break;
                case 2:
                    statue = type == 1 ? "已同意" : "申请成功";
                    break;
                case 3:
                    statue = type == 1 ? "已拒绝" : "申请失败";
                    break;
            }
            return statue;
        }
    }
}

/*
 * Lists the entries that HttpManager.getGroupApply returns for one type. initUI reads the "type"
 * argument and passes it, along with this fragment, to MessageListAdapter. setData then requests
 * the entries. The reply is parsed as JSON, and its "data" array is turned into MessageBean
 * objects with Gson and added to the adapter.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.messages.MessageBean;
import quamemex.shunzhi.com.net.quamemex.activity.messages.MessageListAdapter;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseCompatFragment{
    private RecyclerView recycleView;
    private MessageListAdapter messageListAdapter;
    private List<MessageBean> messageList = new ArrayList<>();
    int type = 0;

    @Override
    public int getLayoutId() {
        return R.layout.message_fragment;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the fragment is shown; if the "type" key is missing, getInt
        // returns 0.
        type = getArguments().getInt("type");
        recycleView = view.findViewById(R.id.recycleView);
        messageListAdapter = new MessageListAdapter(getActivity());
        recycleView.setAdapter(messageListAdapter);
        messageListAdapter.setType(type,this);
        setData();
    }

    /**
     * Each reply's items are passed to the adapter's addAll. A reply without a "data" array leaves
     * the adapter as it was, and text that is not JSON only prints the parse error.
     */
    public void setData(){
        HttpManager.getHttpManager().getGroupApply(type,new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                try {
                    JSONObject json = new JSONObject(jsonObject);
                    if(json != null && json.optJSONArray("data") != null){
                        messageList = new Gson().fromJson(json.optJSONArray("data").toString(), new TypeToken<ArrayList<MessageBean>>(){}.getType());
                        if (messageList != null){
                            messageListAdapter.addAll(messageList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}

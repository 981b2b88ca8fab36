/*
 * Shows a list of labels fetched from the server for one class, type and scene, and lets the user
 * add, rename, rescore and delete them. setDate loads the list into lableList and the adapter.
 * Creating a label, editing a row and deleting a row each call HttpManager; on reply the code
 * either reloads through setDate, rewrites the row's text, or drops the item from lableList.
 * Scores move in steps of 0.5 through the +/- controls: when type is 1 they stay between 0 and 10,
 * otherwise between -10 and 0. A row edit starts from the row's edit icon, which records the row
 * in currItem and currLable; onEdit, or the row's name editor losing focus, then sends the update.
 */
package quamemex.shunzhi.com.net.quamemex.fragment.NewAddRecoder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.base.fragment.BaseCompatFragment;
import com.share.mvpsdk.utils.DialogUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.EditLableActivity;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the label list, the form for a new label and the state of the row being
 * edited; it also handles clicks on the form's score text and create button.
 */
public class EditLableFragment extends BaseCompatFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView minus;
    TextView add;
    EditText lable_name;
    TextView tv_score;
    TextView create_lable;
    List<Lable> lableList = new ArrayList<>();
    MyAdapter myApapter;
    /**
     * Chooses the score range for the whole screen: 1 means 0 to 10, any other value means -10 to
     * 0. It is read once from the arguments.
     */
    int type;
    int classId;
    int sceneId;
    /**
     * Root view of the row whose edit icon was last tapped; onEdit looks up that row's controls by
     * id inside it.
     */
    View currItem;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_lable;
    }

    @Override
    public void initUI(View view, @Nullable Bundle savedInstanceState) {
            // Each key falls back to 0 when absent; getArguments() must not be null, so the
            // fragment has to be created with a Bundle.
            classId = getArguments().getInt("classId", 0);
            type = getArguments().getInt("type", 0);
            sceneId = getArguments().getInt("sceneId", 0);
            recyclerView = view.findViewById(R.id.recyclerView);
            myApapter = new MyAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(myApapter);
            // The list is still empty here; setDate at the end of this method fills it once the
            // server replies.
            myApapter.addAll(lableList);
            minus = view.findViewById(R.id.minus);
            add = view.findViewById(R.id.add);
            // The listeners read tv_score only when clicked, so it works that tv_score is looked
            // up further down.
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==1) {
                        // With type 1, minus lowers the score and stops at 0. For example "0.5"
                        // becomes "0.0", but from "0.0" the new value -0.5 fails the > -0.5 test
                        // and nothing changes.
                        if (Double.parseDouble(tv_score.getText().toString()) - 0.5 > -0.5 && Double.parseDouble(tv_score.getText().toString()) - 0.5 < 10.5) {
                            tv_score.setText("" + (Double.parseDouble(tv_score.getText().toString()) - 0.5));
                        }
                    }else {
                        // For other types scores are negative, and minus moves toward zero. For
                        // example "-1.0" becomes "-0.5" and then "0.0"; from "0.0" the new value
                        // 0.5 fails the < 0.5 test.
                        if (Double.parseDouble(tv_score.getText().toString())+0.5<0.5 && Double.parseDouble(tv_score.getText().toString()) + 0.5 > -10.5) {
                            tv_score.setText("" + (Double.parseDouble(tv_score.getText().toString()) + 0.5));
                        }
                    }
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==1) {
                        // With type 1, add stops at 10: from "10.0" the new value 10.5 fails the <
                        // 10.5 test.
                        if (Double.parseDouble(tv_score.getText().toString()) + 0.5 > -0.5  && Double.parseDouble(tv_score.getText().toString()) + 0.5 < 10.5) {
                            tv_score.setText("" + (Double.parseDouble(tv_score.getText().toString()) + 0.5));
                        }
                    }else {
                        // For other types, add makes the score more negative and stops at -10.
                        // From "-10.0" the new value -10.5 fails the > -10.5 test.
                        if (Double.parseDouble(tv_score.getText().toString())-0.5<0.5  && Double.parseDouble(tv_score.getText().toString()) - 0.5 > -10.5) {
                            tv_score.setText("" + (Double.parseDouble(tv_score.getText().toString()) - 0.5));
                        }
                    }
                }
            });
            lable_name = view.findViewById(R.id.label_name);
            tv_score = view.findViewById(R.id.tv_score);
            // The score starts at "0", which is valid for both ranges. Only the buttons change it
            // afterwards, so it always parses as a number.
            tv_score.setText("0");
            create_lable = view.findViewById(R.id.create_lable);
            tv_score.setOnClickListener(this);
            // Both clicks go to onClick, but only create_lable has an action there.
            create_lable.setOnClickListener(this);
        setDate();
    }
    Lable currLable = null;
    /**
     * Ends the row edit started by the edit icon and sends the new name and score. It needs
     * currItem and currLable to be set, and only the edit icon click sets them. An empty name
     * field keeps the stored name.
     */
    public void onEdit(){
        currItem.findViewById(R.id.add_one).setVisibility(View.GONE);
        currItem.findViewById(R.id.del_one).setVisibility(View.GONE);
        currItem.findViewById(R.id.et_lableName).setVisibility(View.GONE);
        currItem.findViewById(R.id.label_name).setVisibility(View.VISIBLE);
        String lableName = currLable.getLableName();
        if(!TextUtils.isEmpty(((EditText) currItem.findViewById(R.id.et_lableName)).getText().toString())){
            lableName = ((EditText) currItem.findViewById(R.id.et_lableName)).getText().toString();
        }
        final String finalLableName = lableName;
        // The reply is written to this row and label, even if another row's edit has started.
        final View item = currItem;
        final Lable lable = currLable;
        // The score is read from the row's text, for example "3.5". The third argument is 1 here
        // and 2 in the delete path.
        HttpManager.getHttpManager().updateCheckLable(lableName, currLable.getId(), 1, Float.parseFloat(((TextView) currItem.findViewById(R.id.label_score)).getText().toString()), new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonObject);

                ((TextView) item.findViewById(R.id.label_name)).setText(finalLableName);
                // The Lable object is not changed here: on success only the row's text shows the
                // new name and score, and a later bind or reload shows what the object or server
                // holds.
                if(json==null||!json.optBoolean("data")) {
                    ((TextView) item.findViewById(R.id.label_score)).setText(lable.getScore() + "");
                }} catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Adapter over Lable items. Each row shows logo, name and score, and has controls to edit or
     * delete its item.
     */
    class MyAdapter extends BaseRecyclerViewAdapter<Lable> {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_label_edit, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<Lable> {
            ImageView img_circle;
            EditText et_lableName;
            TextView label_name;
            TextView label_score;
            TextView tv_empty;
            ImageView add_one;
            ImageView del_one;
            ImageView img_edit;
            ImageView img_del;

            public MyViewHolder(View itemView) {
                super(itemView);
                img_circle = itemView.findViewById(R.id.img_circle);
                et_lableName = itemView.findViewById(R.id.et_lableName);
                label_name = itemView.findViewById(R.id.label_name);
                label_score = itemView.findViewById(R.id.label_score);
                tv_empty = itemView.findViewById(R.id.tv_empty);
                add_one = itemView.findViewById(R.id.add_one);
                del_one = itemView.findViewById(R.id.del_one);
                img_edit = itemView.findViewById(R.id.img_edit);
                img_del = itemView.findViewById(R.id.img_del);
            }

            @Override
            public void onBindViewHolder(final Lable object, int position) {
                if (!TextUtils.isEmpty(object.getLogo())) {
                    Glide.with(getActivity()).load(object.getLogo()).into(img_circle);
                } else {
                    Glide.with(getActivity()).load(R.drawable.circle_gray).into(img_circle);
                }
                // Rows are recycled, so each bind resets the row to read-only with this item's
                // name in the editor. Otherwise a row could keep edit controls or text from an
                // earlier item.
                et_lableName.setVisibility(View.GONE);
                et_lableName.setText(object.getLableName());
                label_name.setVisibility(View.VISIBLE);
                label_name.setText(object.getLableName());
                // The stored float is shown as it is. For example, 2.5 shows as "2.5", and the +/-
                // buttons then step from 2.5.
                label_score.setText(object.getScore() + "");
                add_one.setVisibility(View.GONE);
                del_one.setVisibility(View.GONE);
                // The row's +/- controls use the same steps and limits as the form's add and minus
                // buttons, but apply them to label_score.
                add_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(type==1) {
                            if (Double.parseDouble(label_score.getText().toString()) + 0.5 > -0.5  && Double.parseDouble(label_score.getText().toString()) + 0.5 < 10.5) {
                                label_score.setText("" + (Double.parseDouble(label_score.getText().toString()) + 0.5));
                            }
                        }else {
                            if (Double.parseDouble(label_score.getText().toString())-0.5<0.5  && Double.parseDouble(label_score.getText().toString()) - 0.5 > -10.5) {
                                label_score.setText("" + (Double.parseDouble(label_score.getText().toString()) - 0.5));
                            }
                        }
                    }
                });
                del_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(type==1) {
                            if (Double.parseDouble(label_score.getText().toString()) - 0.5 > -0.5 && Double.parseDouble(label_score.getText().toString()) - 0.5 < 10.5) {
                                label_score.setText("" + (Double.parseDouble(label_score.getText().toString()) - 0.5));
                            }
                        }else {
                            if (Double.parseDouble(label_score.getText().toString())+0.5<0.5  && Double.parseDouble(label_score.getText().toString()) + 0.5 > -10.5) {
                                label_score.setText("" + (Double.parseDouble(label_score.getText().toString()) + 0.5));
                            }
                        }
                    }
                });

                // Starts an inline edit: it asks the activity to show its completion control,
                // records this row as the current one, and swaps the name text for a focused
                // editor with the +/- controls.
                img_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((EditLableActivity) getActivity()).showComPlete();
                        currItem = itemView;
                        currLable = object;
                        et_lableName.setVisibility(View.VISIBLE);
                        label_name.setVisibility(View.GONE);
                        et_lableName.setFocusableInTouchMode(true);
                        et_lableName.setFocusable(true);
                        et_lableName.requestFocus();
                        et_lableName.requestFocusFromTouch();
                        add_one.setVisibility(View.VISIBLE);
                        del_one.setVisibility(View.VISIBLE);
                        // A new focus listener replaces the old one on each edit. Losing focus
                        // finishes the edit the same way onEdit does, but it works on this
                        // holder's views and item.
                        et_lableName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(!hasFocus){
                                    add_one.setVisibility(View.GONE);
                                    del_one.setVisibility(View.GONE);
                                    et_lableName.setVisibility(View.GONE);
                                    label_name.setVisibility(View.VISIBLE);
                                    String lableName = object.getLableName();
                                    if(!TextUtils.isEmpty(et_lableName.getText().toString())){
                                        lableName = et_lableName.getText().toString();
                                    }
                                    final String finalLableName = lableName;
                                    // The name falls back to the stored one when the editor is
                                    // empty. The score is parsed from the row text, so it must
                                    // still be a number such as "-2.5".
                                    HttpManager.getHttpManager().updateCheckLable(lableName, object.getId(), 1, Float.parseFloat(label_score.getText().toString()), new HttpManager.HttpResultCallback<String>() {
                                        @Override
                                        public void result(String jsonObject) {
                                            try {
                                                JSONObject json = new JSONObject(jsonObject);

                                                label_name.setText(finalLableName);
                                                // On any reply other than a true "data", only the
                                                // score is reverted to the stored value.
                                                if (json == null || !json.optBoolean("data")) {
                                                    label_score.setText(object.getScore() + "");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // Deletion asks for confirmation first. The request sends the item's stored name
                // and score with operation value 2.
                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showCommonDialog(getActivity(), "是否删除该场景？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpManager.getHttpManager().updateCheckLable(object.getLableName(), object.getId(), 2, object.getScore(), new HttpManager.HttpResultCallback<String>() {
                                    @Override
                                    public void result(String jsonObject) {
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(jsonObject);
                                            if (json != null && json.optBoolean("data")) {
                                                ToastUtils.showToast("删除成功");
                                            }
                                            // The item is removed from the list whenever the reply
                                            // parses as JSON, even if "data" is not true. remove
                                            // matches by reference because Lable does not override
                                            // equals.
                                            lableList.remove(object);
                                            myApapter.addAll(lableList);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Changes the scene and reloads the list for it; classId and type stay as they were read in
     * initUI.
     */
    public void setSceneId(int currSceneId){
        sceneId = currSceneId;
        setDate();
    }

    /**
     * Fetches the labels for the current classId, type and sceneId. When the reply has a "data"
     * array, Gson builds a new list from it and that list replaces lableList. Otherwise the old
     * list is handed to the adapter again. If the reply is not valid JSON, nothing changes.
     */
    private void setDate() {
        HttpManager.getHttpManager().getCheckLableList(classId, type, sceneId, new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonObject);
                    if (json != null&&json.optJSONArray("data")!=null) {
                        lableList = new Gson().fromJson(json.optJSONArray("data").toString(), new TypeToken<ArrayList<Lable>>() {
                        }.getType());
                    }
                    myApapter.addAll(lableList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Creating a label needs a non-empty name. The score check cannot fail in this code,
        // because tv_score starts at "0" and only the buttons change it.
        if(v==create_lable){
            if(TextUtils.isEmpty(lable_name.getText().toString())){
                ToastUtils.showToast("请填写细则名称");
            }else if(TextUtils.isEmpty(tv_score.getText().toString())){
                ToastUtils.showToast("请选择细则分数");
            }else {
                HttpManager.getHttpManager().addCheckLable(lable_name.getText().toString(),sceneId, classId, type, Float.parseFloat(tv_score.getText().toString()), new HttpManager.HttpResultCallback<String>() {
                    @Override
                    public void result(String jsonObject) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(jsonObject);
                        // On success the name field is cleared and the list is reloaded from the
                        // server so the new label appears. The score stays, so several labels can
                        // be added with the same score.
                        if (json!=null&&json.optBoolean("data")) {
                            lable_name.setText("");
                            setDate();
                        }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
    PopupWindow scorePop;
    /**
     * Sets the activity window's alpha, from 0.0 for fully transparent to 1.0 for opaque, and
     * writes the params back so the change takes effect.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    double score = 0;
    /**
     * One label as Gson reads it from an entry of the "data" array. With no annotations, each
     * field is filled from the JSON key of the same name, and keys that are absent leave 0 or
     * null.
     */
    class Lable{
        int id;
        int sceneId;
        int classId;
        String lableName;
        String checkAccount;
        int type;
        float score;
        String intime;
        String logo;

        /**
         * Used at bind time: an empty or null logo shows the gray circle drawable instead.
         */
        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLableName() {
            return lableName;
        }

        public void setLableName(String lableName) {
            this.lableName = lableName;
        }

        public int getSceneId() {
            return sceneId;
        }

        public void setSceneId(int sceneId) {
            this.sceneId = sceneId;
        }

        public String getCheckAccount() {
            return checkAccount;
        }

        public void setCheckAccount(String checkAccount) {
            this.checkAccount = checkAccount;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public String getIntime() {
            return intime;
        }

        public void setIntime(String intime) {
            this.intime = intime;
        }
    }
}

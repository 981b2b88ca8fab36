/*
 * Shows the scenes that belong to one class id, as fetched from the server, and lets the user add,
 * rename and delete them. Each change goes through HttpManager and counts as done only when the
 * JSON reply has a true "data" field. Server results land in sceneList, which feeds SceneAdapter,
 * and in the parallel lists sceneIds and sceneNames, which are kept index-matched. A rename starts
 * from a row's edit icon, which records the row in currItem and currInfo and retitles the toolbar
 * item to 完成; the new name is saved when the editor loses focus or when that item is tapped. When
 * the screen is opened with from equal to 0, the item otherwise reads 下一步 and passes the scene
 * lists on to EditLableActivity.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.DialogUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSceneActivity extends BaseCompatActivity {


    Toolbar toolbar;
    private EditText scene_name;
    private TextView create_scene;
    RecyclerView scene_recycler;

    /**
     * Starts empty, so the addAll in initView binds no rows. setDate replaces this reference with
     * a freshly parsed list on each successful load, so any older reference stops matching what
     * the adapter shows.
     */
    List<SceneInfo> sceneList = new ArrayList<>();
    SceneAdapter sceneAdapter;

    int classId;

    /**
     * The row and scene whose name editor was opened last. The edit icon sets them and the
     * toolbar's 完成 branch reads them; both stay null until a first edit starts.
     */
    View currItem = null;

    SceneInfo currInfo = null;

    /**
     * Opens the screen with only a class id. initView then reads from as -1, so the toolbar item
     * is left untitled and the 下一步 step to EditLableActivity is not offered.
     */
    public static void getInstance(Context context, int classId) {
        Intent intent = new Intent(context, EditSceneActivity.class);
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    /**
     * Carries the text, URLs and rType through this screen unchanged so they can be handed to
     * EditLableActivity; passing from as 0 enables that next step.
     */
    public static void getInstance(Context context, int classId, int from, String editContent, String resultUrls, int rType) {
        Intent intent = new Intent(context, EditSceneActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("editContent", editContent);
        intent.putExtra("resultUrls", resultUrls);
        intent.putExtra("rType", rType);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    int from;

    int rType;

    String editContent;
    String resultUrls;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Missing extras fall back to -1 for classId and from and to 0 for rType. The string
        // extras stay null when absent.
        classId = getIntent().getIntExtra("classId", -1);


        from = getIntent().getIntExtra("from", -1);
        rType = getIntent().getIntExtra("rType", 0);
        editContent = getIntent().getStringExtra("editContent");
        resultUrls = getIntent().getStringExtra("resultUrls");

        toolbar = findViewById(R.id.toolbar);
        scene_name = findViewById(R.id.scene_name);
        create_scene = findViewById(R.id.create_scene);
        scene_recycler = findViewById(R.id.recyclerView);

        sceneAdapter = new SceneAdapter();
        scene_recycler.setLayoutManager(new LinearLayoutManager(this));
        scene_recycler.setAdapter(sceneAdapter);
        sceneAdapter.addAll(sceneList);

        // Item 0 of this menu is the one whose title drives the click handler below: 完成, 下一步 or
        // empty.
        toolbar.inflateMenu(R.menu.complete);
        create_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createScence();
            }
        });

        // The title doubles as the screen's mode. It is 下一步 only when from is 0; otherwise it is
        // an empty title that matches neither branch of the click handler, so taps do nothing
        // until an edit sets 完成.
        if (from == 0) {
            toolbar.getMenu().getItem(0).setTitle("下一步");
        } else {
            toolbar.getMenu().getItem(0).setTitle("");
        }


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.finish) {
                    // Branches on the title text rather than on a separate flag, so the titles set
                    // here, in initView and in the edit icon's listener must match these literals
                    // exactly.
                    if (item.getTitle().equals("完成")) {
                        if (currItem != null) {
                            // The reply is written to the row and scene renamed here, even if
                            // another row's edit has started by then.
                            final View row = currItem;
                            final SceneInfo info = currInfo;
                            // The editor is hidden before the request is sent, so the row shows
                            // the old name until a successful reply updates tv_name.
                            currItem.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                            currItem.findViewById(R.id.iv_sex).setVisibility(View.VISIBLE);
                            currItem.findViewById(R.id.et_name).setVisibility(View.GONE);
                            // An empty editor skips the request and keeps the old name.
                            if (!TextUtils.isEmpty(((EditText) currItem.findViewById(R.id.et_name)).getText().toString())) {

                                HttpManager.getHttpManager().updateCheckScene(currInfo.getId(), 1, ((EditText) currItem.findViewById(R.id.et_name)).getText().toString(), new HttpManager.HttpResultCallback<String>() {
                                    @Override
                                    public void result(String jsonObject) {
                                        try {
                                            JSONObject json = new JSONObject(jsonObject);
                                            if (json != null && json.optBoolean("data")) {
                                                info.setSceneName(((EditText) row.findViewById(R.id.et_name)).getText().toString());
                                                // indexOf boxes the id and compares by value, giving
                                                // the position that sceneIds and sceneNames share.
                                                sceneNames.set(sceneIds.indexOf(info.getId()), info.getSceneName());
                                                ((TextView) row.findViewById(R.id.tv_name)).setText(((EditText) row.findViewById(R.id.et_name)).getText().toString());

                                            } else {
                                                ToastUtils.showToast("更改失败，请重试");
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            }


                        }

                        // Restores the title for this screen's mode whether or not a save was
                        // sent.
                        if (from == 0) {
                            item.setTitle("下一步");
                        } else {
                            item.setTitle("");
                        }
                    } else if (item.getTitle().equals("下一步")) {

                        // sceneIds and sceneNames are what get passed on; they mirror sceneList
                        // through renames and deletes.
                        if (sceneList == null || sceneList.size() == 0) {
                            ToastUtils.showToast("请至少创建一个场景");
                        } else {
                            // Forwards the extras received at launch unchanged, together with the
                            // current id and name lists.
                            EditLableActivity.getInstance(EditSceneActivity.this, editContent, resultUrls, rType, classId, sceneIds, sceneNames, from);
                        }
                    }
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads the scene list only after the adapter and listeners exist, so the reply has
        // somewhere to go.
        setDate();
    }

    /**
     * Parallel lists: index i of each describes the same scene. setDate rebuilds them together,
     * and rename and delete keep them aligned.
     */
    List<String>  sceneNames = new ArrayList<>();
    List<Integer> sceneIds   = new ArrayList<>();

    /**
     * Fetches the class's scenes; a reply whose data is not a JSON array leaves the current lists
     * and rows as they are. On success, Gson fills SceneInfo by its field names id and sceneName.
     * Both parallel lists are cleared before refilling, so repeated loads do not duplicate
     * entries.
     */
    private void setDate() {
        HttpManager.getHttpManager().getCheckSceneList(classId, new HttpManager.HttpResultCallback<String>() {
            @Override
            public void result(String jsonObject) {
                try {
                    JSONObject json = new JSONObject(jsonObject);
                    if (json != null && json.optJSONArray("data") != null) {
                        // Replaces the list reference rather than its contents.
                        sceneList = new Gson().fromJson(json.optJSONArray("data").toString(), new TypeToken<ArrayList<SceneInfo>>() {
                        }.getType());
                        sceneAdapter.addAll(sceneList);
                        sceneIds.clear();
                        sceneNames.clear();
                        for (int i = 0; i < sceneList.size(); i++) {
                            sceneNames.add(sceneList.get(i).sceneName);
                            sceneIds.add(sceneList.get(i).id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createScence() {
        // Before any request, an empty name is rejected with a toast, and a name equal character
        // for character to an existing one goes to showError. For example, with scenes A and B,
        // typing B stops on the loop's second pass.
        if (!TextUtils.isEmpty(scene_name.getText().toString())) {
            for (int i = 0; i < sceneList.size(); i++) {
                if (scene_name.getText().toString().equals(sceneList.get(i).getSceneName())) {
                    showError();
                    return;
                }
            }
            // The new scene is not added locally. On success the input is cleared and setDate
            // reloads the whole list, which is where the new scene's id comes from.
            HttpManager.getHttpManager().addCheckScene(scene_name.getText().toString(), classId, new HttpManager.HttpResultCallback<String>() {
                @Override
                public void result(String jsonObject) {
                    try {
                        JSONObject json = new JSONObject(jsonObject);
                        // A false or missing data flag is ignored silently, leaving the typed name
                        // in the input.
                        if (json != null && json.optBoolean("data")) {
                            scene_name.setText("");
                            setDate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showToast("名称不能为空");
        }

    }

    private void showError() {
        ToastUtils.showToast("已存在相同场景，无法创建");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_scene;
    }

    /**
     * Target of the Gson parse in setDate. Its fields are package-private, so setDate reads them
     * directly while the adapter uses the getters.
     */
    class SceneInfo {
        int    id;
        String sceneName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }
    }

    /**
     * Inflates the item_student row layout for each scene. Binding clears iv_sex to no image, and
     * it is hidden while a row is being edited.
     */
    class SceneAdapter extends BaseRecyclerViewAdapter<SceneInfo> {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.item_student, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends BaseRecyclerViewHolder<SceneInfo> {

            EditText  et_name;
            TextView  tv_name;
            ImageView iv_sex;
            ImageView img_edit;
            ImageView img_del;

            public MyViewHolder(View itemView) {
                super(itemView);

                et_name = itemView.findViewById(R.id.et_name);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_sex = itemView.findViewById(R.id.iv_sex);
                img_edit = itemView.findViewById(R.id.img_edit);
                img_del = itemView.findViewById(R.id.img_del);

            }


            /**
             * Rows are recycled, so every visibility and the editor's text are reset here.
             * Otherwise a row left in edit mode would reappear showing its editor, or another
             * row's text.
             */
            @Override
            public void onBindViewHolder(final SceneInfo object, int position) {

                // Both views get the current name, so the editor opens pre-filled.
                tv_name.setText(object.getSceneName());
                et_name.setText(object.getSceneName());
                tv_name.setVisibility(View.VISIBLE);
                iv_sex.setVisibility(View.VISIBLE);
                // Resource 0 clears the image.
                iv_sex.setImageResource(0);
                et_name.setVisibility(View.GONE);
                // Listeners are reassigned on every bind so that they capture this position's
                // SceneInfo.
                img_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_name.setVisibility(View.GONE);
                        et_name.setVisibility(View.VISIBLE);
                        iv_sex.setVisibility(View.GONE);
                        // The editor takes focus so it can later lose it, which is what triggers
                        // the save below.
                        et_name.setFocusable(true);
                        et_name.setFocusableInTouchMode(true);
                        et_name.requestFocus();
                        et_name.requestFocusFromTouch();
                        // Recording the row lets the toolbar's 完成 branch close and save this same
                        // editor.
                        currItem = itemView;
                        currInfo = object;
                        toolbar.getMenu().getItem(0).setTitle("完成");


                        // Leaving the edit field saves the new name
                        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Only loss of focus acts. An empty editor just closes without a
                                // request and keeps the old name.
                                if (!hasFocus) {
                                    tv_name.setVisibility(View.VISIBLE);
                                    et_name.setVisibility(View.GONE);

                                    if (!TextUtils.isEmpty(et_name.getText().toString())) {
                                        // updateCheckScene is called with 1 here for a rename and
                                        // with 2 in the delete handler below.
                                        HttpManager.getHttpManager().updateCheckScene(object.getId(), 1, et_name.getText().toString(), new HttpManager.HttpResultCallback<String>() {
                                            @Override
                                            public void result(String jsonObject) {
                                                try {
                                                    JSONObject json = new JSONObject(jsonObject);
                                                    if (json != null && json.optBoolean("data")) {
                                                        // The name is read from the editor again when the
                                                        // reply arrives, so the text present at that moment
                                                        // is what gets stored locally.
                                                        object.setSceneName(et_name.getText().toString());
                                                        sceneNames.set(sceneIds.indexOf(object.getId()), object.getSceneName());
                                                        tv_name.setText(et_name.getText().toString());

                                                    } else {
                                                        ToastUtils.showToast("更改失败，请重试");
                                                    }


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                    }
                                }
                            }
                        });


                    }
                });


                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent only from the listener passed to this confirmation
                        // dialog.
                        DialogUtils.showCommonDialog(EditSceneActivity.this, "是否删除该场景？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Type 2 deletes; the current name is sent unchanged with it.
                                HttpManager.getHttpManager().updateCheckScene(object.getId(), 2, object.getSceneName(), new HttpManager.HttpResultCallback<String>() {
                                    @Override
                                    public void result(String jsonObject) {
                                        try {
                                            JSONObject json = new JSONObject(jsonObject);
                                            if (json != null && json.optBoolean("data")) {
                                                ToastUtils.showToast("删除成功");
                                                // Removes by object reference, since SceneInfo does
                                                // not override equals. The exact instance bound to
                                                // this row is the one removed, with its id and name.
                                                sceneNames.remove(sceneIds.indexOf(object.getId()));
                                                // The cast selects remove(Object), which removes the
                                                // value equal to the id; without it, remove(int)
                                                // would treat the id as an index. sceneNames is
                                                // trimmed first because its index is looked up in
                                                // sceneIds, which must still hold the id at that
                                                // point.
                                                sceneIds.remove((Integer) object.getId());
                                                sceneList.remove(object);
                                                // The adapter is handed the shrunk list again after
                                                // the local removals.
                                                sceneAdapter.addAll(sceneList);
                                            }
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
}

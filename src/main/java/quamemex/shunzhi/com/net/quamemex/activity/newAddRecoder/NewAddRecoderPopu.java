/*
 * A full-screen popup for posting a behavioral record: the user picks a scene, picks the first or
 * second tab, and taps a label to submit. The caller sets the student and content, then calls
 * showScene. With type 2, showScene fills the scroll picker with scenes fetched for the class
 * student; otherwise it uses the local Scene lists. Picker, tab and side-list selections all call
 * showGood or showBad, which load labels from the server or from Label.getLabelsByTask, filter
 * them and hand them to labelAdapter. A label tap runs addEWBehavioralRecord, which posts the
 * record and then either finishes the host activity with results or opens MainActivity. The shared
 * state is isGood, sceneId, sceneName and isAdding.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;
import com.share.mvpsdk.utils.DateUtils;
import com.share.mvpsdk.utils.DialogUtils;
import com.share.mvpsdk.utils.MyLayoutAnimationHelper;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.MainActivity;
import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.bean.Label;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;
import quamemex.shunzhi.com.net.quamemex.manager.HttpManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.view.StringScrollPicker;
import quamemex.shunzhi.com.net.quamemex.view.scroll.ScrollPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup is its own click listener for the close icon and the scene-list toggle. Every other
 * listener is an anonymous class that reads and writes the same scene and tab fields.
 */
public class NewAddRecoderPopu extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_delete;
    private TabLayout tabLayout;
    private RecyclerView recycleView;
    private LinearLayout layout_labels;
    private StringScrollPicker string_picker;
    private RecyclerView recycleView_scene;
    private FrameLayout frame_scene;
    private ImageView iv_xiangmu;
    /**
     * True while the first tab is selected. It decides whether showGood or showBad loads labels,
     * and it is passed to labelAdapter so rows match the tab.
     */
    boolean isGood = true;
    /**
     * The current scene, empty until showScene seeds it from the picker. showGood and showBad do
     * nothing while it is empty. It is sent in the post and parsed as an int for server requests.
     */
    String sceneId = "";
    String sceneName = "";
    /**
     * Built in the same order as the scene list, so a picker position can index that list
     * directly.
     */
    private String[] sceneNames;
    private LabelAdapter labelAdapter;
    private SceneAdapter sceneAdapter;
    private LinearLayout layout_edit;

    /**
     * When set, scenes (type 2) and labels come from the server, keyed by classId. When null,
     * labels come from Label.getLabelsByTask.
     */
    ShowClassStudentActivity.ClassStudent classStudent;
    /**
     * These four values are set by setContent and copied into the post body. type also picks the
     * JSON key for label logos and how resultUrls is split.
     */
    private String editContent;
    private String resultUrls;
    private int type;
    private String objectIds;

    /**
     * Starts empty. The result intent reads the same-named parameter of addEWBehavioralRecord,
     * which shadows this field.
     */
    String labelScores = "";
    /**
     * Set by setContent. The ShowClassStudentActivity overload fixes it at 2.
     */
    private int recordType;
    /**
     * Host whose result is set and which is finished after a post returns. It is also the owner of
     * the "create scene" dialog, so setContent must run before either is needed.
     */
    private Activity activity;
    private TextView tv_edit;
    private LinearLayout layout_dangan;

    /**
     * The callback runs when the close icon is tapped, after the popup is dismissed.
     */
    public void setAddRecordCallBack(AddRecordCallBack addRecordCallBack) {
        this.addRecordCallBack = addRecordCallBack;
    }

    /**
     * Notified from onClick when the user closes the popup with the delete icon.
     */
    public interface AddRecordCallBack {
        void result();
    }
    private AddRecordCallBack addRecordCallBack;

    /**
     * mType stays 0 with this constructor. Local label lookups therefore use getTaskId, and the
     * side list shows Scene.getScencsClass.
     */
    public NewAddRecoderPopu(Context context) {
        this.mContext = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.popu_newaddrecoder, null);
        iv_delete = view.findViewById(R.id.iv_delete);
        tabLayout = view.findViewById(R.id.tabLayout);
        recycleView = view.findViewById(R.id.recycleView);
        layout_labels = view.findViewById(R.id.layout_labels);
        string_picker = view.findViewById(R.id.string_picker);
        recycleView_scene = view.findViewById(R.id.recycleView_scene);
        frame_scene = view.findViewById(R.id.frame_scene);
        iv_xiangmu = view.findViewById(R.id.iv_xiangmu);
        layout_edit = view.findViewById(R.id.layout_edit);
        tv_edit = view.findViewById(R.id.tv_edit);
        layout_dangan = view.findViewById(R.id.layout_dangan);

        // Full screen, focusable and outside-touchable. A background drawable is needed for
        // PopupWindow to dismiss on outside touches on older platform versions.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        update();
        iv_delete.setOnClickListener(this);
        iv_xiangmu.setOnClickListener(this);

        // Labels are not loaded here because sceneId is still empty.
        initTabLayout();
    }

    /**
     * Chooses the local data set: 0 uses Scene.getScencsClass and getTaskId, 1 uses
     * Scene.getScencsRoom and getRoomTaskId. 2 makes a successful post open MainActivity instead
     * of finishing the host.
     */
    int mType;

    /**
     * Same setup as the single-argument constructor, but it records rType in mType.
     */
    public NewAddRecoderPopu(Context context, int rType) {
        this.mContext = context;
        this.mType = rType;
        final View view = LayoutInflater.from(context).inflate(R.layout.popu_newaddrecoder, null);
        iv_delete = view.findViewById(R.id.iv_delete);
        tabLayout = view.findViewById(R.id.tabLayout);
        recycleView = view.findViewById(R.id.recycleView);
        layout_labels = view.findViewById(R.id.layout_labels);
        string_picker = view.findViewById(R.id.string_picker);
        recycleView_scene = view.findViewById(R.id.recycleView_scene);
        frame_scene = view.findViewById(R.id.frame_scene);
        iv_xiangmu = view.findViewById(R.id.iv_xiangmu);
        layout_edit = view.findViewById(R.id.layout_edit);
        tv_edit = view.findViewById(R.id.tv_edit);
        layout_dangan = view.findViewById(R.id.layout_dangan);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        update();
        iv_delete.setOnClickListener(this);
        iv_xiangmu.setOnClickListener(this);

        initTabLayout();
    }

    /**
     * Reloads labels for the current sceneId under the current tab. With an empty sceneId it does
     * nothing.
     */
    public void refresh() {
        if (isGood) {
            showGood(sceneId);
        } else {
            showBad(sceneId);
        }
    }

    /**
     * Adds two tabs. Position 0 means isGood is true and position 1 means false.
     */
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("表扬"));
        tabLayout.addTab(tabLayout.newTab().setText("待改进"));


        // The listener is attached after the tabs are added, so the first tab's initial selection
        // fires no callback. isGood starts true to match that tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // isGood is updated before the load, so later refreshes and picker changes use the
                // same tab.
                if (tab.getPosition() == 0) {
                    isGood = true;
                    showGood(sceneId);
                } else if (tab.getPosition() == 1) {
                    isGood = false;
                    showBad(sceneId);
                }
                // labelAdapter is null until showScene creates it.
                if (labelAdapter != null) {
                    labelAdapter.setIsGood(isGood);
                }
            }

            // Unselecting needs no work, because the newly selected tab drives the reload.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the same tab does not reload labels.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Plays the scale-up animation on the label area, then centers the popup over the parent's
     * window.
     */
    public void show(View parent, int type) {
        layout_labels.setAnimation(MyLayoutAnimationHelper.getAnimationSetScaleBig());
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Prepares and shows the popup. Type 2 loads scenes from the server for classStudent and shows
     * edit and profile entries. Other types use a local scene list, where 0 is class scenes and 1
     * is room scenes.
     */
    public void showScene(View parent, final int type) {
        // Each opening allows a post again, also after a refused one.
        isAdding = false;
        // Server-scene mode hides the scene-list toggle and side list, and shows the label-edit
        // and profile entries instead.
        if (type == 2) {
            iv_xiangmu.setVisibility(View.GONE);
            frame_scene.setVisibility(View.GONE);
            layout_edit.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
            layout_dangan.setVisibility(View.VISIBLE);
            // With no student or no scene name yet, a dialog offers to create a scene. Otherwise
            // the label editor opens for the current scene, whose id must parse as an int.
            layout_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classStudent == null || TextUtils.isEmpty(sceneName)) {
                        DialogUtils.showCommonDialog(activity, "暂无可用场景，是否去创建？",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EditSceneActivity.getInstance(mContext, classStudent.classId);
                                    }
                                });
                    } else {
                        EditLableActivity.getInstance(mContext, classStudent.classId,
                                Integer.parseInt(sceneId), sceneName);
                    }
                }
            });
            // Opens the student's profile. The tap is ignored when no student is set.
            layout_dangan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classStudent != null) {
                        StudentInfoActivity.getInstance(mContext, classStudent.classId, classStudent.id, classStudent.studentName);
                    }
                }
            });
            // Shown before the request is made, so the popup is visible while scenes load.
            show(parent, 0);
            if (classStudent != null) {
                // Without a class student no request is made, and the picker and labels stay as
                // they were.
                HttpManager.getHttpManager().getCheckSceneList(classStudent.classId, new HttpManager.HttpResultCallback<String>() {
                    @Override
                    public void result(String jsonObject) {
                        try {
                            // Each entry of the "data" array becomes a Scene with its id and
                            // sceneName.
                            JSONObject json = new JSONObject(jsonObject);
                            JSONArray scenes = json.optJSONArray("data");
                            final List<Scene> sceneList = new ArrayList<>();
                            for (int i = 0; i < scenes.length(); i++) {
                                JSONObject scen = scenes.optJSONObject(i);
                                Scene scene = new Scene();
                                scene.sceneID = scen.optString("id");
                                scene.sceneName = scen.optString("sceneName");
                                sceneList.add(scene);
                            }
                            // With an empty array the picker, adapter and labels are left
                            // untouched.
                            if (sceneList != null && sceneList.size() > 0) {
                                final List<String> sceneNameList = new ArrayList<>();
                                for (int i = 0; i < sceneList.size(); i++) {
                                    sceneNameList.add(sceneList.get(i).sceneName);
                                }
                                sceneNames = sceneNameList.toArray(new String[sceneNameList.size()]);
                                //设置数据
                                string_picker.setData(Arrays.asList(sceneNames));
                                // A picker scroll loads labels for the newly chosen scene and then
                                // stores it as the current scene.
                                string_picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
                                    @Override
                                    public void onSelected(ScrollPickerView scrollPickerView, int position) {
                                        if (isGood) {
                                            showGood(sceneList.get(position).sceneID);
                                        } else {
                                            showBad(sceneList.get(position).sceneID);
                                        }
                                        sceneId = sceneList.get(position).sceneID;
                                        sceneName = sceneList.get(position).sceneName;
                                    }
                                });
                                layout_labels.setVisibility(View.VISIBLE);
                                // The adapter and its label callback are created once and reused
                                // across later openings.
                                if (labelAdapter == null) {
                                    labelAdapter = new LabelAdapter(mContext);
                                    labelAdapter.setAddRecoderCallBack(new LabelAdapter.AddRecoderCallBack() {
                                        @Override
                                        public void addRecord(Label label) {
                                            // isAdding blocks a second submit while one is in
                                            // flight. It is cleared when the post's response
                                            // callback runs, or when the popup opens again.
                                            if (!isAdding) {
                                                isAdding = true;

                                                addEWBehavioralRecord(label.labelId, label.lableScore);
                                            } else {
                                                ToastUtils.showToast("正在提交中...不能重复点击");
                                            }
                                        }
                                    });
                                }
                                // Attached only once, so reopening does not replace the adapter.
                                if (recycleView.getAdapter() == null) {
                                    recycleView.setAdapter(labelAdapter);
                                }
                                // The fields are seeded from the picker's current position so that
                                // refresh and posting work before the user scrolls. Labels follow
                                // the selected tab.
                                sceneId = sceneList.get(string_picker.getSelectedPosition()).sceneID;
                                sceneName = sceneList.get(string_picker.getSelectedPosition()).sceneName;
                                // Loads the seeded scene's labels under the current tab.
                                refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Local mode shows the scene-list toggle with the side list closed, and hides the edit
            // and profile entries.
            iv_xiangmu.setVisibility(View.VISIBLE);
            frame_scene.setVisibility(View.GONE);
            layout_edit.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            layout_dangan.setVisibility(View.GONE);

            // A type other than 0 or 1 leaves this list empty. In that case the popup is not shown
            // at all.
            List<Scene> sceneList = new ArrayList<>();
            if (type == 0) {
                sceneList = Scene.getScencsClass();
            } else if (type == 1) {
                sceneList = Scene.getScencsRoom();
            }

            if (sceneList != null && sceneList.size() > 0) {
                final List<String> sceneNameList = new ArrayList<>();
                for (int i = 0; i < sceneList.size(); i++) {
                    sceneNameList.add(sceneList.get(i).sceneName);
                }
                sceneNames = sceneNameList.toArray(new String[sceneNameList.size()]);
                //设置数据
                string_picker.setData(Arrays.asList(sceneNames));
                // Copied into a final local so the picker listener can capture it.
                final List<Scene> finalSceneList = sceneList;
                string_picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
                    @Override
                    public void onSelected(ScrollPickerView scrollPickerView, int position) {
                        if (isGood) {
                            showGood(finalSceneList.get(position).sceneID);
                        } else {
                            showBad(finalSceneList.get(position).sceneID);
                        }
                        sceneId = finalSceneList.get(position).sceneID;
                        sceneName = finalSceneList.get(position).sceneName;
                    }
                });
                layout_labels.setVisibility(View.VISIBLE);
                if (labelAdapter == null) {
                    labelAdapter = new LabelAdapter(mContext);
                    // Same single-submit guard as in server-scene mode.
                    labelAdapter.setAddRecoderCallBack(new LabelAdapter.AddRecoderCallBack() {
                        @Override
                        public void addRecord(Label label) {
                            if (!isAdding) {
                                isAdding = true;

                                addEWBehavioralRecord(label.labelId, label.lableScore);
                            } else {
                                ToastUtils.showToast("正在提交中...不能重复点击");
                            }
                        }
                    });
                }
                if (recycleView.getAdapter() == null) {
                    recycleView.setAdapter(labelAdapter);
                }
                // Seeds the current scene from the picker's position before the first load.
                sceneId = sceneList.get(string_picker.getSelectedPosition()).sceneID;
                sceneName = sceneList.get(string_picker.getSelectedPosition()).sceneName;
                refresh();

                // In local mode the popup appears only after picker and labels are set up.
                show(parent, 0);
            }
        }

    }

    /**
     * True from the moment a post starts until its response callback runs or showScene is called
     * again.
     */
    private boolean isAdding = false;

    /**
     * Builds the post body from the setContent fields, the current scene and the values held by
     * Contants, then sends it. The labelScores parameter shadows the field, so the result intent
     * carries the tapped label's score.
     */
    private void addEWBehavioralRecord(String labelId, String labelScores) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both stay empty unless type is 0 or 1.
            String linkUrl = "";
            String firstFrameUrl = "";
            // Type 0 sends resultUrls whole as the link.
            if (type == 0) {
                linkUrl = resultUrls;
            }
            // Type 1 splits on commas. The last ".mp4" entry becomes linkUrl, and the last ".jpg"
            // or ".png" entry becomes firstPhoto. For example, "a.mp4,b.jpg" gives linkUrl "a.mp4"
            // and firstPhoto "b.jpg".
            if (type == 1) {
                String[] urls = resultUrls.split(",");
                for (int i = 0; i < urls.length; i++) {
                    if (urls[i].contains(".mp4")) {
                        linkUrl = urls[i];
                    } else if (urls[i].contains(".jpg") || urls[i].contains(".png")) {
                        firstFrameUrl = urls[i];
                    }
                }
            }
            jsonObject.put("sceneID", sceneId);
            jsonObject.put("sceneName", sceneName);
            jsonObject.put("describe", editContent);
            jsonObject.put("remarkPeople", Contants.getInstance().getCheckName());
            jsonObject.put("checkId", Contants.getInstance().getcheckAccount());
            // intime and recordTime are both the current time in the same pattern.
            jsonObject.put("intime", DateUtils.date2str(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("ewWeek", Contants.getInstance().getWeek());
            jsonObject.put("linkUrl", linkUrl);
            jsonObject.put("recordTime", DateUtils.date2str(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("schoolId", Contants.getInstance().getSchoolId());
            jsonObject.put("firstPhoto", firstFrameUrl);
            // type is sent as a string, while recordType goes in as an int.
            jsonObject.put("type", type + "");
            jsonObject.put("objectIds", objectIds);
            // Only the single tapped label's id is sent.
            jsonObject.put("lableIds", labelId);
            jsonObject.put("recordType", recordType);
            // Logs the whole request body before sending.
            Log.d("999999999", "nAddEWBehavioralRecord=" + jsonObject.toString());
            // Runs on the request's response and reports the result to the host activity.
            HttpManager.getHttpManager().nAddEWBehavioralRecord(jsonObject.toString(), new HttpManager.HttpResultCallback<String>() {
                @Override
                public void result(String jsonObject) {
                    try {
                        // Cleared before parsing, so later taps can post even if the response is
                        // not valid JSON.
                        isAdding = false;
                        JSONObject data = new JSONObject(jsonObject);
                        // The success toast is shown as soon as a response arrives, before any
                        // field is read.
                        ToastUtils.showToast("发布成功");
                        Intent intent = new Intent();
                        String score = data.optString("score");
                        String ids = data.optString("ids");
                        // The server's ids value ends with a separator, which is cut off. For
                        // example, "12,13," becomes "12,13"; a missing or empty value stays "".
                        if (ids.endsWith(",")) {
                            ids = ids.substring(0, ids.length() - 1);
                        }
                        // mType 2 opens MainActivity. Otherwise the host receives SEND_OK with
                        // score, ids and labelScores, and is finished.
                        if (mType == 2) {
                            MainActivity.getInstance(activity, mType);
                        } else {
                            intent.putExtra("score", score);
                            intent.putExtra("ids", ids);
                            intent.putExtra("labelScores", labelScores);
                            activity.setResult(AddRecoderActivity.SEND_OK, intent);
                            activity.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads labels for the first tab. The server path asks for category 1 where showBad asks for
     * 2; the local path looks up labels by the mType-chosen task id.
     */
    private void showGood(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            if (classStudent != null) {
                // sceneId must parse as an int here.
                HttpManager.getHttpManager().getCheckLableList(classStudent.classId, 1, Integer.parseInt(sceneId),
                        new HttpManager.HttpResultCallback<String>() {
                            @Override
                            public void result(String jsonObject) {
                                try {
                                    JSONObject json = new JSONObject(jsonObject);
                                    JSONArray data = json.optJSONArray("data");
                                    final List<Label> labels = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonLabel = data.optJSONObject(i);
                                        Label label = new Label();
                                        label.labelId = jsonLabel.optString("id");
                                        label.lableName = jsonLabel.optString("lableName");
                                        label.lableScore = jsonLabel.optString("score");
                                        label.scoreType = jsonLabel.optInt("type");
                                        // Type 2 reads the logo from "logo"; every other type
                                        // reads it from "lableLogo".
                                        if (type == 2) {
                                            label.logo = jsonLabel.optString("logo");
                                        } else {
                                            label.logo = jsonLabel.optString("lableLogo");
                                        }
                                        labels.add(label);
                                    }
                                    getLabeld(labels);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                // The local path picks the task id by mType. Any other mType passes an empty list
                // on.
                List<Label> labels = new ArrayList<>();
                if (mType == 0) {
                    labels = Label.getLabelsByTask(sceneId, Contants.getInstance().getTaskId());
                } else if (mType == 1) {
                    labels = Label.getLabelsByTask(sceneId, Contants.getInstance().getRoomTaskId());
                }
                getLabeld(labels);
            }
        }
    }

    /**
     * Keeps only scoreType 1 labels with a score of zero or more. Zero-score labels come first,
     * then positive ones, each group in input order. For example, type-1 scores "2", "0", "1"
     * become "0", "2", "1"; negative scores and other types are dropped.
     */
    private void getLabeld(final List<Label> labels) {
        List<Label> labelList = new ArrayList<>();
        List<Label> labelsZero = new ArrayList<>();
        List<Label> labelsAll = new ArrayList<>();
        for (Label label : labels) {
            if (label.scoreType == 1 && Double.parseDouble(label.lableScore) == 0) {
                labelsZero.add(label);
            } else if (label.scoreType == 1 && Double.parseDouble(label.lableScore) > 0) {
                labelList.add(label);
            }
        }
        labelsAll.addAll(labelsZero);
        labelsAll.addAll(labelList);
        // Relies on showScene having created labelAdapter. That holds because sceneId is empty
        // before showScene seeds it, and the early return in showGood and showBad stops earlier
        // calls.
        labelAdapter.addAll(labelsAll);
    }

    /**
     * Mirror of showGood for the second tab, requesting category 2 and filtering through
     * getLabelsBad.
     */
    private void showBad(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            if (classStudent != null) {
                HttpManager.getHttpManager().getCheckLableList(classStudent.classId, 2, Integer.parseInt(sceneId),
                        new HttpManager.HttpResultCallback<String>() {
                            @Override
                            public void result(String jsonObject) {
                                try {
                                    JSONObject json = new JSONObject(jsonObject);
                                    JSONArray data = json.optJSONArray("data");
                                    final List<Label> labels = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonLabel = data.optJSONObject(i);
                                        Label label = new Label();
                                        label.labelId = jsonLabel.optString("id");
                                        label.lableName = jsonLabel.optString("lableName");
                                        label.lableScore = jsonLabel.optString("score");
                                        label.scoreType = jsonLabel.optInt("type");
                                        // Same logo-key rule as showGood.
                                        if (type == 2) {
                                            label.logo = jsonLabel.optString("logo");
                                        } else {
                                            label.logo = jsonLabel.optString("lableLogo");
                                        }
                                        labels.add(label);
                                    }
                                    getLabelsBad(labels);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                // Same mType-based local lookup as showGood.
                List<Label> labels = new ArrayList<>();
                if (mType == 0) {
                    labels = Label.getLabelsByTask(sceneId, Contants.getInstance().getTaskId());
                } else if (mType == 1) {
                    labels = Label.getLabelsByTask(sceneId, Contants.getInstance().getRoomTaskId());
                }
                getLabelsBad(labels);
            }
        }
    }

    /**
     * Keeps only scoreType 2 labels with a score of zero or less, zeros first and then negatives,
     * each group in input order. For example, "-1", "0", "-3" become "0", "-1", "-3".
     */
    private void getLabelsBad(final List<Label> labels) {
        List<Label> labelList = new ArrayList<>();

        List<Label> labelsZero = new ArrayList<>();
        List<Label> labelsAll = new ArrayList<>();
        for (Label label : labels) {
            if (label.scoreType == 2 && Double.parseDouble(label.lableScore) == 0) {
                labelsZero.add(label);
            } else if (label.scoreType == 2 && Double.parseDouble(label.lableScore) < 0) {
                labelList.add(label);
            }
        }

        labelsAll.addAll(labelsZero);
        labelsAll.addAll(labelList);

        labelAdapter.addAll(labelsAll);
    }

    /**
     * Handles the close icon and the scene-list toggle, both wired in the constructors.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses the popup if it is showing, then notifies the callback either way.
            case R.id.iv_delete:
                if (this.isShowing()) {
                    this.dismiss();
                }
                addRecordCallBack.result();
                break;
            // Toggles the side scene list. Opening it plays a slide-in animation and refills the
            // list from the local scenes chosen by mType; for mType 2 nothing is added.
            case R.id.iv_xiangmu:
                if (frame_scene.getVisibility() == View.VISIBLE) {
                    frame_scene.setVisibility(View.GONE);
                } else {
                    frame_scene.setVisibility(View.VISIBLE);
                    frame_scene.setAnimation(MyLayoutAnimationHelper.getAnimationSetFromRight());
                    // Created once and attached once. Only the data is refreshed on each opening.
                    if (sceneAdapter == null) {
                        sceneAdapter = new SceneAdapter();
                    }
                    if (recycleView_scene.getAdapter() == null) {
                        recycleView_scene.setAdapter(sceneAdapter);
                    }
                    if (mType == 0) {
                        sceneAdapter.addAll(Scene.getScencsClass());
                    } else if (mType == 1) {
                        sceneAdapter.addAll(Scene.getScencsRoom());
                    }
                }
                break;
        }
    }

    /**
     * Vertical list of scene names. Tapping a row moves the picker, closes the list, stores the
     * scene and loads its labels.
     */
    private class SceneAdapter extends BaseRecyclerViewAdapter<Scene> {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_scene1, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * The layout manager is set when the adapter attaches, so the RecyclerView needs none set
         * elsewhere.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        private class MyViewHolder extends BaseRecyclerViewHolder<Scene> {

            private TextView tv_sceneName;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_sceneName = itemView.findViewById(R.id.tv_sceneName);
            }

            @Override
            public void onBindViewHolder(final Scene object, final int position) {
                tv_sceneName.setText(object.sceneName);
                tv_sceneName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row position is reused as the picker position. This relies on the
                        // side list and the picker holding the same scenes in the same order.
                        string_picker.setSelectedPosition(position);
                        frame_scene.setVisibility(View.GONE);
                        sceneId = object.sceneID;
                        sceneName = object.sceneName;

                        if (isGood) {
                            showGood(object.sceneID);
                        } else {
                            showBad(object.sceneID);
                        }
                    }
                });
            }
        }
    }

    /**
     * Switches label and scene loading to the server. It must be called before showScene for type
     * 2 to fetch anything.
     */
    public void setClassStudent(ShowClassStudentActivity.ClassStudent classStudent) {
        this.classStudent = classStudent;
    }

    /**
     * Stores the post content for a class-level record. Call it before a label can be tapped,
     * because the post and its response read these fields.
     */
    public void setContent(String editContent, String resultUrls, int type, String objectIds, ClassActivity classActivity, int recordType) {
        this.editContent = editContent;
        this.resultUrls = resultUrls;
        this.type = type;
        this.objectIds = objectIds;
        this.recordType = recordType;
        this.activity = classActivity;
    }

    /**
     * Student-level variant: recordType is fixed at 2 and the host is the student activity.
     */
    public void setContent(String editContent, String resultUrls, int type, String objectIds, ShowClassStudentActivity showClassStudentActivity) {
        this.editContent = editContent;
        this.resultUrls = resultUrls;
        this.type = type;
        this.objectIds = objectIds;
        this.recordType = 2;
        this.activity = showClassStudentActivity;
    }
}

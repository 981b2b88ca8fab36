/*
 * Caches scoring labels in the ActiveAndroid table labelnew. Each row is keyed by label id
 * together with a task id and a group id, and is grouped by scene and category. Rows come from
 * onCreateOrUpdate, which finds the matching row or builds an unsaved one for the caller to fill
 * and save(). The query helpers filter on the current group from Contants.getInstance() and on
 * either a passed task id or the current one, and getLabelScores also accepts the room task. Every
 * list query returns an empty list instead of null.
 */
package quamemex.shunzhi.com.net.quamemex.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "labelnew")
public class Label extends Model implements Serializable{

    /**
     * Filled from the JSON key id but stored in the column labelId, which every lookup here
     * matches against.
     */
    @Column(name = "labelId")
    @SerializedName("id")
    public String labelId;

    @Column(name = "lableName")
    @SerializedName("lableName")
    public String lableName;

    @Column(name = "sceneId")
    @SerializedName("sceneId")
    public String sceneId;

    @Column(name = "taskId")
    public String taskId;

    @Column(name = "objectiId")
    public String objectiId;

    @Column(name = "lableCategoryId")
    @SerializedName("lableCategoryId")
    public String lableCategoryId;

    @Column(name = "lableScore")
    public String lableScore;

    @Column(name = "scoreType")
    public int scoreType;

    @Column(name = "lableLogo")
    public String lableLogo;

    @Column(name = "logo")
    @SerializedName("logo")
    public String logo;

    /**
     * Leaves out logo, so two labels that differ only there print the same.
     */
    @Override
    public String toString() {
        return "Label{" +
                "labelId='" + labelId + '\'' +
                ", lableName='" + lableName + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", objectiId='" + objectiId + '\'' +
                ", lableCategoryId='" + lableCategoryId + '\'' +
                ", lableScore='" + lableScore + '\'' +
                ", scoreType=" + scoreType +
                ", lableLogo='" + lableLogo + '\'' +
                '}';
    }

    /**
     * Finds this label's row in the current task and group, or returns a new unsaved one with its
     * keys and scene set. For an existing row, the sceneID argument is not applied.
     */
    public static Label onCreateOrUpdate(String labelId, String sceneID) {
        Label label = new Select().from(Label.class)
                .where("labelId = ? and taskId = ? and objectiId = ? "
                        , labelId, Contants.getInstance().getTaskId(), Contants.getInstance().getGroupIds()).executeSingle();
        if (label == null) {
            label = new Label();
            label.labelId = labelId;
            label.taskId = Contants.getInstance().getTaskId();
            label.objectiId = Contants.getInstance().getGroupIds();
            label.sceneId = sceneID;
        }
        return label;
    }
    /**
     * As above, but for the given task id instead of the current one.
     */
    public static Label onCreateOrUpdate(String labelId, String taskId ,String sceneID) {
        Label label = new Select().from(Label.class)
                .where("labelId = ? and taskId = ?  and objectiId = ? "
                        , labelId, taskId, Contants.getInstance().getGroupIds()).executeSingle();
        if (label == null) {
            label = new Label();
            label.labelId = labelId;
            label.taskId = taskId;
            label.objectiId = Contants.getInstance().getGroupIds();
            label.sceneId = sceneID;
        }
        return label;
    }

    /**
     * Filters by scene and category within the given task and the current group. Returns an empty
     * list instead of null.
     */
    public static List<Label> getLabels(String sceneID, String lableCategoryId, String taskId) {
        List<Label> labels = new Select().from(Label.class)
                .where("sceneId = ? and taskId = ? and objectiId = ? and lableCategoryId = ? "
                        , sceneID, taskId,Contants.getInstance().getGroupIds(),lableCategoryId).execute();
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    /**
     * Uses the current task from Contants and does not filter by category, so it returns every
     * label of the scene.
     */
    public static List<Label> getLabels(String sceneID) {
        List<Label> labels = new Select().from(Label.class)
                .where("sceneId = ? and taskId = ? and objectiId = ?"
                        , sceneID, Contants.getInstance().getTaskId(),Contants.getInstance().getGroupIds()).execute();
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    /**
     * Like getLabels(sceneID) but for an explicit task; unlike the three-argument getLabels, it
     * does not filter by category.
     */
    public static List<Label> getLabelsByTask(String sceneID,String taskId) {
        List<Label> labels = new Select().from(Label.class)
                .where("sceneId = ? and taskId = ? and objectiId = ?"
                        , sceneID, taskId,Contants.getInstance().getGroupIds()).execute();
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    /**
     * Returns "0" when no label matches in the current normal or room task and group, so callers
     * can parse the result as a number.
     */
    public static String getLabelScores(String labelId) {
        // The OR lets one call cover both the normal task and the room task. If the label exists
        // in both, executeSingle returns whichever row the query yields first. A found row returns
        // its stored lableScore even when that value is null.
        Label label = new Select().from(Label.class)
                .where("labelId = ? and (taskId = ? or taskId = ?) and objectiId = ? "
                        , labelId, Contants.getInstance().getTaskId(), Contants.getInstance().getRoomTaskId(), Contants.getInstance().getGroupIds()).executeSingle();
        return label!=null?label.lableScore:"0";
    }

    /**
     * Removes every row of the given task (normal or room), across all groups.
     */
    public static void deleteAll(String taskId) {
        new Delete().from(Label.class).where("taskId = ?", taskId).execute();
    }
}

/*
 * Caches scenes in the ActiveAndroid table scene, each row keyed by scene id, task id and group
 * id, with sceneName as its only payload. The two create helpers differ only in which task they
 * bind to: the current task or the room task, read along with the group ids from
 * Contants.getInstance(). Each returns an existing row or an unsaved new one, leaving save() to
 * the caller. The name lookup and the list queries read those stored rows back.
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
import java.util.List;

@Table(name = "scene")
public class Scene extends Model implements Serializable{
    @Column(name = "sceneID")
    @SerializedName("sceneID")
    public String sceneID;
    @Column(name = "sceneName")
    @SerializedName("sceneName")
    public String sceneName;//场景名称
    @Column(name = "taskId")
    public String taskId;
    @Column(name = "objectiId")
    public String objectiId;

    public static Scene onCreateOrUpdate(String sceneID) {
        Scene scene = new Select().from(Scene.class)
                .where("sceneID = ? and taskId = ? and objectiId = ? "
                        , sceneID, Contants.getInstance().getTaskId(),Contants.getInstance().getGroupIds()).executeSingle();
        if (scene == null) {
            scene = new Scene();
            scene.taskId = Contants.getInstance().getTaskId();
            scene.objectiId = Contants.getInstance().getGroupIds();
            scene.sceneID = sceneID;
        }
        return scene;
    }

    /**
     * Room counterpart of onCreateOrUpdate: both the lookup and any new row use the room task id.
     */
    public static Scene onRoomCreateOrUpdate(String sceneID) {
        Scene scene = new Select().from(Scene.class)
                .where("sceneID = ? and taskId = ? and objectiId = ? "
                        , sceneID, Contants.getInstance().getRoomTaskId(),Contants.getInstance().getGroupIds()).executeSingle();
        if (scene == null) {
            scene = new Scene();
            scene.taskId = Contants.getInstance().getRoomTaskId();
            scene.objectiId = Contants.getInstance().getGroupIds();
            scene.sceneID = sceneID;
        }
        return scene;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "sceneID='" + sceneID + '\'' +
                ", sceneName='" + sceneName + '\'' +
                ", taskId='" + taskId + '\'' +
                ", objectiId='" + objectiId + '\'' +
                '}';
    }

    /**
     * Searches only the normal task, not the room task, and returns an empty string when no row
     * matches.
     */
    public static String getSceneName(String sceneId) {
        Scene scene = new Select().from(Scene.class)
                .where("sceneID = ? and taskId = ? and objectiId = ? "
                        , sceneId, Contants.getInstance().getTaskId(),Contants.getInstance().getGroupIds()).executeSingle();
        return scene!=null?scene.sceneName:"";
    }

    /**
     * Returns the rows of every task and group, with no filter.
     */
    public static List<Scene> getScencs() {
        return new Select().from(Scene.class)
                .execute();
    }

    /**
     * Filters by the current task only, so scenes of all groups in that task are included.
     */
    public static List<Scene> getScencsClass() {
        return new Select().from(Scene.class)
                .where(" taskId = ? "
                        , Contants.getInstance().getTaskId()).execute();
    }

    /**
     * Same as getScencsClass, but for the room task.
     */
    public static List<Scene> getScencsRoom() {
        return new Select().from(Scene.class)
                .where(" taskId = ? "
                        , Contants.getInstance().getRoomTaskId()).execute();
    }

    /**
     * Removes every scene of the given task (normal or room), across all groups.
     */
    public static void deleteAll(String taskId) {
        new Delete().from(Scene.class).where("taskId = ?", taskId).execute();
    }
}

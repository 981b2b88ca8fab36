/*
 * Caches label categories in the local ActiveAndroid table category1. Each row is tied to a task
 * id and a group id, so the same category can exist once per task and group. The lookup and delete
 * helpers read the current task and group through Contants.getInstance() at call time, so their
 * results follow whatever those values are then. The onCreateOrUpdate helpers only find or build
 * an object, and calling save() on it is left to the caller.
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

@Table(name = "category1")
public class Category extends Model implements Serializable {
    @Column(name = "lableCategoryId")
    @SerializedName("lableCategoryId")
    public String lableCategoryId;

    @Column(name = "lableCategoryName")
    @SerializedName("lableCategoryName")
    public String lableCategoryName;

    @Column(name = "lableScore")
    @SerializedName("lableScore")
    public String lableScore;
    /**
     * Not annotated for Gson, yet it is part of the getWithSceneId filter. The onCreateOrUpdate
     * helpers set it only on newly built rows.
     */
    @Column(name = "sceneID")
    public String sceneID;

    @Column(name = "taskId")
    public String taskId;

    @Column(name = "objectiId")
    public String objectiId;

    /**
     * Looks up this category's row in the current task and group. When none exists, it returns a
     * new, unsaved object with its keys and scene set. When one exists, the sceneID argument is
     * not applied to it.
     */
    public static Category onCreateOrUpdate(String lableCategoryId, String sceneID) {
        Category category = new Select().from(Category.class)
                .where("lableCategoryId = ? and taskId = ? and objectiId = ? "
                        , lableCategoryId, Contants.getInstance().getTaskId(), Contants.getInstance().getGroupIds()).executeSingle();
        if (category == null) {
            category = new Category();
            category.lableCategoryId = lableCategoryId;
            category.taskId = Contants.getInstance().getTaskId();
            category.objectiId = Contants.getInstance().getGroupIds();
            category.sceneID = sceneID;
        }
        return category;
    }

    /**
     * Same as the two-argument form, except that the task id is passed in instead of read from
     * Contants; the group still comes from Contants.
     */
    public static Category onCreateOrUpdate(String lableCategoryId, String taskId, String sceneID) {
        Category category = new Select().from(Category.class)
                .where("lableCategoryId = ? and taskId = ? and objectiId = ? "
                        , lableCategoryId, taskId, Contants.getInstance().getGroupIds()).executeSingle();
        if (category == null) {
            category = new Category();
            category.lableCategoryId = lableCategoryId;
            category.taskId = taskId;
            category.objectiId = Contants.getInstance().getGroupIds();
            category.sceneID = sceneID;
        }
        return category;
    }

    /**
     * Only rows for the given task and the current group are returned. An empty list is returned
     * instead of null.
     */
    public static List<Category> getWithSceneId(String sceneID, String taskId) {
        List<Category> categoryList = new Select().from(Category.class)
                .where("sceneID = ? and taskId = ? and objectiId = ? "
                        , sceneID, taskId, Contants.getInstance().getGroupIds()).execute();
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        return categoryList;
    }

    /**
     * Removes every row of the given task (normal or room), across all groups.
     */
    public static void deleteAll(String taskId) {
        new Delete().from(Category.class).where("taskId = ?", taskId).execute();
    }
}

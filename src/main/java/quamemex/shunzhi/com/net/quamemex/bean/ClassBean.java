/*
 * Holds one class entry, an objectId and objectName filled by Gson through @SerializedName. It is
 * Serializable, which GradeBean's list of classes needs for its own serialization.
 */
package quamemex.shunzhi.com.net.quamemex.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassBean implements Serializable {
    @SerializedName("objectId")
    public String objectId;
    @SerializedName("objectName")
    public String objectName;

    @Override
    public String toString() {
        return "ClassBean{" +
                "objectId='" + objectId + '\'' +
                ", objectName='" + objectName + '\'' +
                '}';
    }
}

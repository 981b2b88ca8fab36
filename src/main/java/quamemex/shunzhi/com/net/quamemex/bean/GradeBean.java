/*
 * Holds one grade parsed by Gson: its id and groupName, plus the ClassBean list read from the JSON
 * array under the key getObject. A missing key leaves that list null rather than empty, and
 * toString prints each class through ClassBean.toString.
 */
package quamemex.shunzhi.com.net.quamemex.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GradeBean implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("getObject")
    public List<ClassBean> getObject;

    @Override
    public String toString() {
        return "GradeBean{" +
                "id='" + id + '\'' +
                ", groupName='" + groupName + '\'' +
                ", getObject=" + getObject +
                '}';
    }
}

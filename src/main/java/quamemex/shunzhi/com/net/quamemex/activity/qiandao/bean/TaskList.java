/*
 * Gson-mapped, Serializable bean for one task rule with ten fields, each bound by SerializedName
 * to the same JSON key. actiontype, scoreType, strvalue, endvalue and state are ints, so a reply
 * that omits one of them leaves it at 0. The other five fields are kept as raw strings. toString
 * prints intime without the quotes the other string fields get.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskList implements Serializable {

    @SerializedName("actiontype")
    public int actiontype;
    @SerializedName("rulesName")
    public String rulesName;
    @SerializedName("triggertype")
    public String triggertype;
    @SerializedName("rules")
    public String rules;
    @SerializedName("rulesvalue")
    public String rulesvalue;
    @SerializedName("scoreType")
    public int scoreType;
    @SerializedName("strvalue")
    public int strvalue;
    @SerializedName("endvalue")
    public int endvalue;
    @SerializedName("state")
    public int state;
    @SerializedName("intime")
    public String intime;

    @Override
    public String toString() {
        return "TaskList{" +
                "actiontype=" + actiontype +
                ", rulesName='" + rulesName + '\'' +
                ", triggertype='" + triggertype + '\'' +
                ", rules='" + rules + '\'' +
                ", rulesvalue='" + rulesvalue + '\'' +
                ", scoreType=" + scoreType +
                ", strvalue=" + strvalue +
                ", endvalue=" + endvalue +
                ", state=" + state +
                ", intime=" + intime +
                '}';
    }
}

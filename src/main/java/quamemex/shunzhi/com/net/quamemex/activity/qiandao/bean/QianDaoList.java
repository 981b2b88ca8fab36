/*
 * Gson-mapped, Serializable bean for one row of a sign-in history: a time string and an
 * integralCount string, both kept unparsed from the JSON.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QianDaoList implements Serializable{

    @SerializedName("time")
    public String time;
    @SerializedName("integralCount")
    public String integralCount;

    @Override
    public String toString() {
        return "QianDaoList{" +
                "time='" + time + '\'' +
                ", integralCount='" + integralCount + '\'' +
                '}';
    }
}

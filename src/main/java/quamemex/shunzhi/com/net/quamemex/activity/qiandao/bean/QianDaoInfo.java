/*
 * Gson-mapped bean for one sign-in status reply: each of the four fields is a String bound by
 * SerializedName to the same JSON key, so values arrive unparsed. It is Serializable so it can be
 * passed between components, and toString prints every field quoted.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QianDaoInfo implements Serializable {

    @SerializedName("integralCount")
    public String integralCount;
    @SerializedName("isSign")
    public String isSign;
    @SerializedName("integralDay")
    public String integralDay;
    @SerializedName("isOk")
    public String isOk;

    @Override
    public String toString() {
        return "QianDaoInfo{" +
                "integralCount='" + integralCount + '\'' +
                ", isSign='" + isSign + '\'' +
                ", integralDay='" + integralDay + '\'' +
                ", isOk='" + isOk + '\'' +
                '}';
    }
}

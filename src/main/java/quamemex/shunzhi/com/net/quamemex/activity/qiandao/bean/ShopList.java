/*
 * Gson-mapped, Serializable bean for one shop entry. Each field is bound by SerializedName to the
 * same JSON key. Only state is read as an int; id, goodsName, price and intime stay raw strings,
 * so no number or date parsing happens here.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopList implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("goodsName")
    public String goodsName;
    @SerializedName("price")
    public String price;
    @SerializedName("state")
    public int state;
    @SerializedName("intime")
    public String intime;

    @Override
    public String toString() {
        return "ShopList{" +
                "id='" + id + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", price='" + price + '\'' +
                ", state=" + state +
                ", intime='" + intime + '\'' +
                '}';
    }
}

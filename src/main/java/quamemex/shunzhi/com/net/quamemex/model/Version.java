/*
 * Gson-mapped version details: verNo, inTime and content are read from JSON keys of the same
 * names.
 */
package quamemex.shunzhi.com.net.quamemex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Version implements Serializable{
    @SerializedName("verNo")
    public String verNo;
    @SerializedName("inTime")
    public String inTime;
    @SerializedName("content")
    public String content;
}

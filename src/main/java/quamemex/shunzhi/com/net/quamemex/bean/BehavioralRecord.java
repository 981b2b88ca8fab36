/*
 * Holds one behaviour record parsed by Gson, where each @SerializedName gives the JSON key a field
 * is read from and written to. Most fields are Strings, so ids, scores and times are held as text
 * even when the JSON carries numbers, because Gson converts numbers into String fields. It
 * implements Serializable, so a whole record can pass through Java serialization.
 */
package quamemex.shunzhi.com.net.quamemex.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BehavioralRecord implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("sceneID")
    public String sceneID;
    @SerializedName("sceneName")
    public String sceneName;
    @SerializedName("lableId")
    public String lableId;

    public int typeReport;

    @SerializedName("lableName")
    public String lableName;
    @SerializedName("catalogId")
    public String catalogId;
    @SerializedName("catalogName")
    public String catalogName;
    @SerializedName("objectId")
    public String objectId;
    @SerializedName("objectName")
    public String objectName;

    @SerializedName("describe")
    public String describe;
    @SerializedName("remarkPeople")
    public String remarkPeople;


    @SerializedName("_row")
    public String _row;
   @SerializedName("recordTime")
    public String recordTime;



    @SerializedName("checkScore")
    public String checkScore;
    @SerializedName("linkUrl")
    public String linkUrl;
    @SerializedName("checker")
    public String checker;
  @SerializedName("checkId")
    public String checkId;
    @SerializedName("schoolId")
    public String schoolId;

    @SerializedName("firstPhoto")
    public String firstPhoto;
    @SerializedName("type")
    public String type;
    /**
     * Unlike type, which is text, recordType is an int: a missing key leaves 0, and a non-numeric
     * value makes the Gson parse fail.
     */
    @SerializedName("recordType")
    public int recordType;

    /**
     * Prints every field except typeReport, with _row first.
     */
    @Override
    public String toString() {
        return "BehavioralRecord{" +
                "_row='" + _row + '\'' +
                ", id='" + id + '\'' +
                ", sceneID='" + sceneID + '\'' +
                ", sceneName='" + sceneName + '\'' +
                ", lableId='" + lableId + '\'' +
                ", lableName='" + lableName + '\'' +
                ", catalogId='" + catalogId + '\'' +
                ", catalogName='" + catalogName + '\'' +
                ", objectId='" + objectId + '\'' +
                ", objectName='" + objectName + '\'' +
                ", describe='" + describe + '\'' +
                ", remarkPeople='" + remarkPeople + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", checkScore='" + checkScore + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", checker='" + checker + '\'' +
                ", checkId='" + checkId + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", firstPhoto='" + firstPhoto + '\'' +
                ", type=" + type +
                ", recordType=" + recordType +
                '}';
    }
}

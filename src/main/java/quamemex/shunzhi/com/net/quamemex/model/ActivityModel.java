/*
 * Stores operational ad entries in the ActiveAndroid table "activity" and answers static lookups
 * over it. The time-checked lookups treat a row as live only when state is 1 and its endTime,
 * parsed as yyyy/MM/dd HH:mm:ss, is not earlier than now; when nothing qualifies they return false
 * or a new empty instance rather than null. createBeh links the first stored row to a behavioral
 * record id, which hasInsert and getGuanggao(int) then match on.
 */
package quamemex.shunzhi.com.net.quamemex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.share.mvpsdk.utils.DateUtils;

import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;

import java.util.Date;
import java.util.List;

/**
 * 运营广告
 */

@Table(name="activity")
public class ActivityModel extends Model {
    @Column(name = "activityid")
    public int activityid;
    @Column(name = "title")
    public String title;
    @Column(name = "coverTitle")
    public String coverTitle;
    @Column(name = "videoFile")
    public String videoFile;
    @Column(name = "coverFile")
    public String coverFile;
    @Column(name = "jumpLink")
    public String jumpLink;
    @Column(name = "strTime")
    public String strTime;
    @Column(name = "endTime")
    public String endTime;
    @Column(name = "type")
    public String type;
    @Column(name = "state")
    public String state;
    @Column(name = "position")
    public int position;
    /**
     * isInsert counts a row as linked only when this is above 0.
     */
    @Column(name = "BehavioralRecordId")
    public int  BehavioralRecordId;

    @Override
    public String toString() {
        return "ActivityModel{" +
                "activityid=" + activityid +
                ", title='" + title + '\'' +
                ", coverTitle='" + coverTitle + '\'' +
                ", videoFile='" + videoFile + '\'' +
                ", coverFile='" + coverFile + '\'' +
                ", jumpLink='" + jumpLink + '\'' +
                ", strTime='" + strTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", type='" + type + '\'' +
                ", state='" + state + '\'' +
                ", position=" + position +
                ", BehavioralRecordId=" + BehavioralRecordId +
                '}';
    }

    /**
     * True only for a row with this activity id and position, state 1 and an end time at or after
     * now; an end time equal to now passes because only strictly earlier times fail.
     */
    public static boolean activityModelIsExit(int activityid,int position){
        ActivityModel activityModel = new Select().from(ActivityModel.class).where("activityid = ? and position = ? and state = 1",activityid,position).executeSingle();
        if(activityModel!=null){
            Date data = DateUtils.str2date(activityModel.endTime,"yyyy/MM/dd HH:mm:ss");
            if(!data.before(new Date()))
                return true;
        }
        return false;
    }

    /**
     * With no live match it returns an unsaved instance whose activityid is 0 and whose strings
     * are null.
     */
    public static ActivityModel hasInsert(int position,int BehavioralRecordId){
        ActivityModel activityModel = new Select().from(ActivityModel.class).where("position = ? and state = 1 and BehavioralRecordId = ?",position,BehavioralRecordId).executeSingle();
        if(activityModel!=null){
            Date data = DateUtils.str2date(activityModel.endTime,"yyyy/MM/dd HH:mm:ss");
            if(!data.before(new Date()))
                return activityModel;
        }
        return new ActivityModel();
    }

    /**
     * Links whichever row executeSingle returns first, saves it and sets typeReport to 1 on the
     * record object only; an empty table returns false and leaves the record untouched. A
     * non-numeric id makes parseInt throw before anything is saved.
     */
    public static boolean createBeh(BehavioralRecord behavioralRecord){
        ActivityModel activityModel = new Select().from(ActivityModel.class).executeSingle();
        if(activityModel!=null){
            activityModel.BehavioralRecordId = Integer.parseInt(behavioralRecord.id);
            activityModel.save();
            behavioralRecord.typeReport = 1;
            return true;
        }
        return false;
    }

    public static ActivityModel getGuanggao(int behavioralRecordId){
        ActivityModel activityModel = new Select().from(ActivityModel.class).where("state = 1 and BehavioralRecordId = ?",behavioralRecordId).executeSingle();
        if(activityModel!=null){
            // Parsed with str2date1 here, unlike the other lookups, which use str2date.
            Date data = DateUtils.str2date1(activityModel.endTime,"yyyy/MM/dd HH:mm:ss");
            if(!data.before(new Date())){
                return activityModel;
            }
        }
        return new ActivityModel();
    }
    public static ActivityModel getAll(){
        return new Select().from(ActivityModel.class).executeSingle();
    }

    public static void deleteAll(){
        // Each row is removed through its own delete call.
        List<ActivityModel> activityModels = new Select().from(ActivityModel.class).execute();
        if(activityModels!=null){
            for (int i=0;i<activityModels.size();i++){
                activityModels.get(i).delete();
            }
        }
    }

    /**
     * Scans the whole table, not this instance: true once any row has a BehavioralRecordId above
     * 0.
     */
    public  boolean isInsert(){
        List<ActivityModel> activityModels = new Select().from(ActivityModel.class).execute();
        if(activityModels!=null){
            for (int i=0;i<activityModels.size();i++){
                if(activityModels.get(i).BehavioralRecordId>0){
                    return true;
                }
            }
        }
        return false;
    }

    public static ActivityModel getGuanggao(){
        return new Select().from(ActivityModel.class).executeSingle();
    }
    /**
     * Filters on state only, with no end-time check; null comes back when nothing matches.
     */
    public static ActivityModel getGuanggaoWidthid(int activityid){
        return new Select().from(ActivityModel.class).where("state = 1 and activityid = ?",activityid).executeSingle();
    }
}

/*
 * Holds the server base URL, the update download URL and a lazily created singleton that stores
 * session strings in the private "week" SharedPreferences. These strings include login name and
 * password, school, task, group and manager ids, the week and the check account. Setters go
 * through save, which commits each value; getters go through getValues, which returns "" for a
 * missing key. getInstance also opens the preferences, so it must run before any setter or getter
 * has an effect.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import quamemex.shunzhi.com.net.quamemex.MyApp;

public class Contants {

    /**
     * Base URL with a trailing slash; API paths such as api/Common/AppVersion are appended
     * directly to it.
     */
    public static final String BASE_URL_RELEASE = "http://campus.example/";


    private static Contants contants = null;

    /**
     * NewUpdateUtils passes this URL to the update dialog as the package download address.
     */
    public  static String url_apk = "http://update.example/easyweek.apk";

    public static Contants getInstance() {
        // The preferences are opened outside the lock, on each call where they are still null.
        if (sharedPreferences == null) {
            sharedPreferences = MyApp.newInstance().getSharedPreferences("week", Context.MODE_PRIVATE);
        }
        // Double-checked creation, so the lock is taken only while no instance exists.
        if (contants == null) {
            synchronized (Contants.class) {
                if (contants == null) {
                    contants = new Contants();
                }
            }
        }
        return contants;

    }

    /**
     * Static, so every instance and every caller shares one preferences handle.
     */
    private static SharedPreferences sharedPreferences = null;

    public void setLoginName(String name) {
        save("loginname", name);
    }

    public void setManagerId(String managerId) {
        save("managerId", managerId);
    }

    public String getManagerId() {
        return getValues("managerId");
    }

    public void setTaskId(String id) {
        save("taskId", id);
    }

    public void setRoomTaskId(String id) {
        save("roomTaskId", id);
    }

    public String getRoomTaskId() {
        return getValues("roomTaskId");
    }

    public String getTaskId() {
        return getValues("taskId");
    }

    public void setWeek(String week) {
        save("week", week);
    }

    public String getWeek() {
        return getValues("week");
    }

    public void setGroupIds(String id) {
        save("groupIds", id);
    }

    public String getGroupIds() {
        return getValues("groupIds");
    }

    public void setSchoolId(String id) {
        save("schoolid", id);

    }

    public String getSchoolId() {
        return getValues("schoolid");
    }

    public void setLoginPwd(String pwd) {
        save("loginPwd", pwd);
    }

    public String getLoginName() {
        return getValues("loginname");
    }

    public void setTips(String tips) {
        save("tips", tips);
    }

    public String getTips() {
        return getValues("tips");
    }
    public void setCheckName(String name){
        save("CheckName",name);
    }

    public String getCheckName(){
        return getValues("CheckName");
    }
    public String getLoginPwd() {
        return getValues("loginPwd");
    }

    public void setLogTime(String time) {
        save("logtime", time);
    }

    public String getLogTime() {
        return getValues("logtime");
    }

    public void setZhidaoMain(String url) {
        save("zhidaomain", url);
    }

    public String getZhidaoMain() {
        return getValues("zhidaomain");
    }
    //获取查寝帐号
    public String getcheckAccount(){
        return getValues("checkAccount");
    }
    public void setcheckAccount(String checkAccount){
        save("checkAccount",checkAccount);
    }

    public String getCheckAccountOrLoginName() {
        // getAccountType always returns "2", so this returns the check account. The bound teacher
        // would be chosen only for type "1" with a non-empty teacher.
        if (TextUtils.isEmpty(getboundTeacher()) || !getAccountType().equals("1")) {
            return getcheckAccount();
        } else {
            return getboundTeacher();
        }
    }
    //设置登录账号的类型
    public void setAccountType(String accountType){
        save("accountType",accountType);
    }
    public String getAccountType(){
        return "2";//固定返回2
    }
    //设置绑定老师
    public void setboundTeacher(String teacher){
        save("boundTeacher",teacher);
    }
    public String getboundTeacher(){
        return getValues("boundTeacher");
    }


    private void save(String key, String values) {
        // commit writes synchronously. The call does nothing while the preferences have not been
        // opened by getInstance.
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, values).commit();
        }
    }

    public String getValues(String key) {
        // Missing keys, and calls made before the preferences are opened, both yield "" rather
        // than null.
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : "";
    }

    /**
     * Works the same way as save, but is public so callers can store under any key.
     */
    public void putKeyAndValues(String key, String values) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, values).commit();
        }
    }

}

/*
 * Sends the app's server requests through one lazily created instance and turns the replies into
 * callback values, local records or files. Most public methods follow the same path: build a
 * string-returning Retrofit API for the shared host, apply the RxHelper transform, parse the JSON
 * reply with org.json or Gson, then pass the outcome to one of the callback interfaces declared
 * here. Session identifiers are kept in the Contants singleton, not here. checkLogin, getMyDetails
 * and getWeek write them, and many later calls read them as request parameters, so getWeek must
 * succeed before getTaskDetail, getRoomTaskDetail or getEWBehavioralRecord send real ids.
 * Task-detail replies are mirrored into Scene, Category and Label rows, the activity list into
 * ActivityModel rows, and downloads into a file. Rx-based calls share one failure handler, while
 * parse errors are caught inside each success handler and usually leave the callback uncalled.
 */
package quamemex.shunzhi.com.net.quamemex.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.share.mvpsdk.helper.RetrofitCallback;
import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.share.mvpsdk.helper.RxHelper;
import com.share.mvpsdk.helper.multipart.MultipartBuiler;
import com.share.mvpsdk.utils.AppUtils;
import com.share.mvpsdk.utils.MD5Utils;
import com.share.mvpsdk.utils.StringUtils;
import com.share.mvpsdk.utils.ToastUtils;

import quamemex.shunzhi.com.net.quamemex.MyApp;
import quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create.MyClassBean;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.QianDaoInfo;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.QianDaoList;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.ShopList;
import quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean.TaskList;
import quamemex.shunzhi.com.net.quamemex.api.EvalueApi;
import quamemex.shunzhi.com.net.quamemex.bean.BehavioralRecord;
import quamemex.shunzhi.com.net.quamemex.bean.Category;
import quamemex.shunzhi.com.net.quamemex.bean.GradeBean;
import quamemex.shunzhi.com.net.quamemex.bean.Label;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;
import quamemex.shunzhi.com.net.quamemex.model.ActivityModel;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.utils.FileUtis;
import quamemex.shunzhi.com.net.quamemex.utils.OkHttpExceptionUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The class holds no request state of its own. Its methods read Contants at the moment they are
 * called, so each request carries whatever ids were stored last.
 */
public class HttpManager {

    /**
     * The single shared instance, created on the first getHttpManager call and reused afterwards.
     * The writeResponseBodyToDisk lock is this object, so that lock is effectively process-wide.
     */
    private static HttpManager httpManager;

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists.
     * The inner test, under the class lock, stops two threads that both saw null from each
     * building their own instance.
     */
    public static HttpManager getHttpManager() {
        if (httpManager==null) {
            synchronized (HttpManager.class) {
                if (httpManager==null) {
                    httpManager=new HttpManager();
                }
            }
        }
        return httpManager;
    }


    /**
     * Callback for calls that deliver a single value, such as a Boolean, JSONObject, String,
     * Integer or list. It is invoked from the Rx success consumer, and only on the branch the
     * method treats as accepted.
     */
    public interface HttpResultCallback<T>{

        void result(T t);
    }

    /**
     * Callback for calls that deliver a parsed list. Some methods pass an empty list instead of
     * skipping the call: getEWBehavioralRecord when the list array is absent, and getObjectByTask
     * on any parse failure.
     */
    public interface HttpResultListCallback<T>{

        void result(List<T> infoList);
    }
    /**
     * Fetches a string and hands it over unparsed after logging it. Unlike the other Rx calls, it
     * targets its own base address and subscribes without the RxHelper scheduler transform, so no
     * thread switching from that helper is applied.
     */
    public void getImg(final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://172.16.2.145:1111/").getImg()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        Log.d("8888888","throwablejson="+body.toString());
                        httpResultCallback.result(body);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This is the failure policy repeated in every Rx-based method here. An
                        // HTTP status error is passed to OkHttpExceptionUtil, and any other
                        // throwable is shown as a toast of its toString. The caller's callback is
                        // not told about either.
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }
    /**
     * Verifies a login name and password pair. Only when the reply's data field is boolean true
     * are both values stored in Contants, where userLog and getWeek later read the login name. A
     * false or missing field shows a fixed toast and reports false. The callback is raw-typed, so
     * it receives a boxed Boolean.
     */
    public void checkLogin(final String loginName, final String loginPwd, final HttpResultCallback httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").getCherklogin(loginName,loginPwd)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            // optBoolean yields false when data is absent. A parseable reply
                            // without that field therefore counts as a rejected login instead of
                            // throwing.
                            if (jsonObject.optBoolean("data")) {
                                Contants.getInstance().setLoginName(loginName);
                                Contants.getInstance().setLoginPwd(loginPwd);
                                httpResultCallback.result(true);

                            }else{
                                ToastUtils.showToast("密码错误");
                                  httpResultCallback.result(false);

                            }

                        }catch (Exception e){
                            // Only a body that is not valid JSON, or an exception thrown by the
                            // caller's own callback, reaches here. The trace is printed and the
                            // caller receives neither true nor false.
                            e.printStackTrace();
                        }




                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }

    /**
     * Changes the password of the account stored in Contants as checkAccount, so that id must
     * already be set. The callback reports true only when data is boolean true. Unlike checkLogin,
     * this method does not update the stored loginPwd.
     */
    public void setCheckPass(String oldPass,String newPass, final HttpResultCallback<Boolean> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .setCheckPass(Contants.getInstance().getcheckAccount(),oldPass,newPass)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            if(jsonObject.optBoolean("data")){
                                httpResultCallback.result(true);
                            }else{
                                httpResultCallback.result(false);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }

    /**
     * Sends a usage log entry for the given operation type and ignores the reply body.
     * nAddEWBehavioralRecord calls it with "3" after a record is saved. Transport failures still
     * reach the shared toast handler.
     */
    public void userLog(final String OperationType){

        HashMap<String,Object> params=new HashMap<>();
        // The account type comes from the stored login name. A name that StringUtils accepts as a
        // phone number is sent as "3", and any other name as "2". For example, logging in with a
        // mobile number logs as type 3, and logging in with a plain username logs as type 2.
        if(StringUtils.isPhoneNumberValid(Contants.getInstance().getLoginName())){
            params.put("accountType","3");
        }else{
            params.put("accountType","2");
        }
        params.put("account",Contants.getInstance().getLoginName());
        params.put("operationType",OperationType);
        params.put("sourceType","2");
        // The remark joins a fixed platform prefix with the installed version name, read through
        // the application context that MyApp exposes.
        params.put("remark","android:" + AppUtils.getAppVersionName(MyApp.getContext()));

        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").userLog(params)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }

    /**
     * Loads the profile for the account currently held in Contants. On status 1, the callback
     * receives the whole reply object first. Then checkAccount is replaced by data.checkAccount,
     * and the NimManager from MyApp logs in with that account. Any other status toasts the server
     * message.
     */
    public void getMyDetails(final HttpResultCallback<JSONObject> httpResultCallback){

        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").getMyDetails(Contants.getInstance().getcheckAccount())
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                          int status= jsonObject.optInt("status");
                          // optInt turns a missing status into 0, so such a reply takes the
                          // failure branch and shows the message.
                          if(status==1){
                              httpResultCallback.result(jsonObject);
                              // This runs after the callback, so a callback that reads Contants
                              // still sees the previous checkAccount. If data is missing, this
                              // line throws after the callback has already fired, and the
                              // exception is only printed.
                              Contants.getInstance().setcheckAccount(jsonObject.optJSONObject("data").optString("checkAccount"));
                              NimManager nimManager=MyApp.newInstance().getNimManager();
                              // The second login argument is the MD5 digest of the account string
                              // itself, so it depends only on the account just stored.
                              nimManager.login(Contants.getInstance().getcheckAccount(),MD5Utils.MD5(Contants.getInstance().getcheckAccount()));

                          }else{
                              ToastUtils.showToast(jsonObject.optString("message"));
                          }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }


    /**
     * Loads the current task set for the stored login name and copies its ids into Contants.
     * getTaskDetail, getRoomTaskDetail, getEWBehavioralRecord, getObjectByTask and
     * checkerBoundTeacher read those ids later. On status 1, the callback receives only the data
     * object, even when the task array is empty.
     */
    public void getWeek(final HttpResultCallback<JSONObject> httpResultCallback){

        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").getWeek(Contants.getInstance().getLoginName())
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            int status= jsonObject.optInt("status");
                            if(status==1){
                                JSONObject dataObject=jsonObject.optJSONObject("data");
                                Log.d("8888888","getWeek="+dataObject.toString());
                                // accountType is stored before the tasks are examined.
                                // getDateList, sign, getSignDetail and updateintegral all send it.
                                Contants.getInstance().setAccountType(dataObject.optString("accountType"));
                                JSONArray taskArry=dataObject.optJSONArray("task");
                                JSONObject weekJsonObj=dataObject.optJSONObject("weekday");
                                // When the task array is missing or empty, no ids and no week are
                                // written, so Contants keeps whatever an earlier call left there.
                                if(taskArry!=null&&taskArry.length()>0){
                                    for (int i=0;i<taskArry.length();i++){
                                        // Type "0" fills the taskId slot and type "1" fills the
                                        // roomTaskId slot. Both types also overwrite schoolId,
                                        // managerId and groupIds, so the last matching element
                                        // wins those three. Example: [{type 0, id 5, termId 7},
                                        // {type 1, id 9, termId 8}] leaves taskId 5, roomTaskId 9
                                        // and groupIds 8. Elements of any other type are skipped.
                                        if(taskArry.optJSONObject(i).optString("type").equals("0")){
                                        Contants.getInstance().setSchoolId(taskArry.optJSONObject(i).optString("schoolid"));
                                        Contants.getInstance().setManagerId(taskArry.optJSONObject(i).optString("managerId"));
                                        Contants.getInstance().setTaskId(taskArry.optJSONObject(i).optString("id"));
                                            Contants.getInstance().setGroupIds(taskArry.optJSONObject(i).optString("termId"));
                                    }else if(taskArry.optJSONObject(i).optString("type").equals("1")){
                                            Contants.getInstance().setSchoolId(taskArry.optJSONObject(i).optString("schoolid"));
                                            Contants.getInstance().setManagerId(taskArry.optJSONObject(i).optString("managerId"));
                                            Contants.getInstance().setRoomTaskId(taskArry.optJSONObject(i).optString("id"));
                                            Contants.getInstance().setGroupIds(taskArry.optJSONObject(i).optString("termId"));
                                        }
                                    }
                                    // The week is read only inside the non-empty branch. If the
                                    // reply has tasks but no weekday object, this line throws, the
                                    // exception is caught below, and the callback is skipped.
                                    Contants.getInstance().setWeek(weekJsonObj.optString("week"));

                                }

                                httpResultCallback.result(dataObject);

                            }else{
                                ToastUtils.showToast(jsonObject.optString("message"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }

   /**
    * Requests one page of behaviour records for the stored school and account. The three int
    * arguments are sent as decimal strings, so page 2 of size 20 becomes "2" and "20". Only status
    * 1 replies are parsed; any other status toasts the message.
    */
   public void getEWBehavioralRecord(final int type,final int pageIndex, final int poageSize, final HttpResultListCallback<BehavioralRecord> httpResultCallback){
        HashMap<String,String> param=new HashMap<>();
       param.put("schoolId",Contants.getInstance().getSchoolId());
       param.put("checkAccount",Contants.getInstance().getcheckAccount());
       param.put("pageIndex",""+pageIndex);
       param.put("pageSize",""+poageSize);
       param.put("type",""+type);
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
               .getEWBehavioralRecord(param)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            int status= jsonObject.optInt("status");
                            if(status==1){
                                // If the data object itself is missing, the next line throws. The
                                // exception is logged and printed, and no list is delivered.
                                JSONObject dataJSonObj=jsonObject.optJSONObject("data");
                                JSONArray listArry=dataJSonObj.optJSONArray("list");
                                List<BehavioralRecord> behavioralRecordList=new ArrayList<>();
                                // A data object without a list array counts as an empty page: the
                                // callback receives an empty list rather than being skipped.
                                if(listArry==null){
                                    httpResultCallback.result(behavioralRecordList);

                                }else{

                                    for (int i=0;i<listArry.length();i++){
                                        JSONObject jsonObjectChild=listArry.optJSONObject(i);
                                        // Each element is re-serialised to a string and parsed
                                        // into BehavioralRecord by a new Gson instance. One
                                        // element that fails to parse aborts the whole page, and
                                        // the callback is not called.
                                        BehavioralRecord behavioraalRecord=new Gson().fromJson(jsonObjectChild.toString(),BehavioralRecord.class);
                                        behavioralRecordList.add(behavioraalRecord);
                                    }
                                    httpResultCallback.result(behavioralRecordList);

                                }

                            }else{
                                ToastUtils.showToast(jsonObject.optString("message"));
                            }
                        }catch (Exception e){

                            Log.d("8888888","getEWBehavioralRecord="+e);
                            e.printStackTrace();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        Log.d("8888888","throwable="+throwable);
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });

    }

   /**
    * Fetches the scene and category tree for the stored taskId and rebuilds the local cache for
    * that task. Old Category, Scene and Label rows for the task are deleted, then each scene and
    * category is saved, and one getLablebyCatalog request is fired per category. objectid falls
    * back to "0" when no group ids are stored.
    */
   public void getTaskDetail(final HttpResultCallback<List<Scene>> httpResultCallback) {
       HashMap<String, String> param = new HashMap<>();
       param.put("taskid", Contants.getInstance().getTaskId());
       param.put("ManagerId", Contants.getInstance().getManagerId());
       param.put("objectid", TextUtils.isEmpty(Contants.getInstance().getGroupIds())?"0":Contants.getInstance().getGroupIds());
       param.put("week", Contants.getInstance().getWeek());
       RetrofitCreateHelper.createStringApi(EvalueApi.class, "http://evalue.example/")
               .getTaskDetail(param)
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {
                       try {
                           JSONObject jsonObject = new JSONObject(body);
                           JSONArray dataJSonObj = jsonObject.optJSONArray("data");
                           // A reply without a data array is treated as an error and its message
                           // is toasted. The cache is left untouched because the deletes come
                           // after this check.
                           if (dataJSonObj == null) {
                               ToastUtils.showToast(jsonObject.optString("message"));
                               return;
                           }
                           List<Scene> sceneList = new ArrayList<>();
                           // Deleting all three tables for this task before re-inserting removes
                           // scenes and categories the server no longer sends. The deletes are
                           // keyed by taskId, so rows stored under the room task id survive.
                           Category.deleteAll(Contants.getInstance().getTaskId());
                           Scene.deleteAll(Contants.getInstance().getTaskId());
                           Label.deleteAll(Contants.getInstance().getTaskId());
                           for (int i=0;i<dataJSonObj.length();i++){
                               JSONObject object=dataJSonObj.optJSONObject(i);
                               Scene scene = new Scene();
                               scene.sceneName = object.optString("sceneName");
                               scene.sceneID = object.optString("sceneID");
                               List<Category> categorys = new ArrayList<>();
                               // The getCategory array is looked up again on every pass. When it
                               // is absent, the loop body never runs and the scene is saved with
                               // no categories.
                               for (int j = 0; object.optJSONArray("getCategory") != null && j < object.optJSONArray("getCategory").length(); j++) {
                                   JSONObject catego = object.optJSONArray("getCategory").optJSONObject(j);
                                   Category category = new Category();
                                   category.lableScore = catego.optString("lableScore");
                                   category.lableCategoryName = catego.optString("lableCategoryName");
                                   category.lableCategoryId = catego.optString("lableCategoryId");
                                   categorys.add(category);
                               }
                               // The stored row comes from Scene.onCreateOrUpdate keyed by
                               // sceneID, and is filled and saved. The list handed back holds the
                               // separate local Scene object, which carries only name and id, not
                               // the categories.
                               Scene sceneModel = Scene.onCreateOrUpdate(scene.sceneID);
                               sceneModel.sceneID = scene.sceneID;
                               sceneModel.sceneName = scene.sceneName;
                               sceneModel.save();
                               sceneList.add(scene);
                               for (int j = 0; j < categorys.size(); j++) {
                                   Category category = categorys.get(j);
                                   Category categoryModel = Category.onCreateOrUpdate(category.lableCategoryId, Contants.getInstance().getTaskId(), scene.sceneID);
                                   categoryModel.lableCategoryId = category.lableCategoryId;
                                   categoryModel.lableCategoryName = category.lableCategoryName;
                                   categoryModel.lableScore = category.lableScore;
                                   // This only starts a request. The labels are saved whenever
                                   // that reply arrives, so the callback below can run before any
                                   // Label row for this category exists.
                                   getLablebyCatalog(sceneModel.sceneID, category.lableCategoryId, Contants.getInstance().getTaskId());
                                   categoryModel.save();

                               }
                           }
                           // The callback is invoked once, with scenes in server order. An
                           // exception anywhere in the loop, such as a null element, skips the
                           // callback after the deletes have already run.
                           httpResultCallback.result(sceneList);

                       } catch (Exception e) {
                           e.printStackTrace();

                       }


                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }

                   }
               });
   }

    /**
     * Same flow as getTaskDetail, but for roomTaskId. The request goes to the same getTaskDetail
     * endpoint with the room task id, and cache rows are cleared and keyed by roomTaskId. Scenes
     * are stored through Scene.onRoomCreateOrUpdate instead of onCreateOrUpdate. Keeping the two
     * task ids apart lets both caches exist side by side.
     */
    public void getRoomTaskDetail(final HttpResultCallback<List<Scene>> httpResultCallback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("taskid", Contants.getInstance().getRoomTaskId());
        param.put("ManagerId", Contants.getInstance().getManagerId());
        param.put("objectid", TextUtils.isEmpty(Contants.getInstance().getGroupIds())?"0":Contants.getInstance().getGroupIds());
        param.put("week", Contants.getInstance().getWeek());
        RetrofitCreateHelper.createStringApi(EvalueApi.class, "http://evalue.example/")
                .getTaskDetail(param)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONArray dataJSonObj = jsonObject.optJSONArray("data");
                            if (dataJSonObj == null) {
                                ToastUtils.showToast(jsonObject.optString("message"));
                                return;
                            }
                            List<Scene> sceneList = new ArrayList<>();
                            // These deletes use the room task id, so the rows getTaskDetail wrote
                            // under taskId are left in place.
                            Category.deleteAll(Contants.getInstance().getRoomTaskId());
                            Scene.deleteAll(Contants.getInstance().getRoomTaskId());
                            Label.deleteAll(Contants.getInstance().getRoomTaskId());
                            for (int i=0;i<dataJSonObj.length();i++){
                                JSONObject object=dataJSonObj.optJSONObject(i);
                                Scene scene = new Scene();
                                scene.sceneName = object.optString("sceneName");
                                scene.sceneID = object.optString("sceneID");
                                List<Category> categorys = new ArrayList<>();
                                for (int j = 0; object.optJSONArray("getCategory") != null && j < object.optJSONArray("getCategory").length(); j++) {
                                    JSONObject catego = object.optJSONArray("getCategory").optJSONObject(j);
                                    Category category = new Category();
                                    category.lableScore = catego.optString("lableScore");
                                    category.lableCategoryName = catego.optString("lableCategoryName");
                                    category.lableCategoryId = catego.optString("lableCategoryId");
                                    categorys.add(category);
                                }
                                // This is the only step in the loop that differs from
                                // getTaskDetail: the scene row comes from the room variant of the
                                // lookup.
                                Scene sceneModel = Scene.onRoomCreateOrUpdate(scene.sceneID);
                                sceneModel.sceneID = scene.sceneID;
                                sceneModel.sceneName = scene.sceneName;
                                sceneModel.save();
                                sceneList.add(scene);
                                for (int j = 0; j < categorys.size(); j++) {
                                    Category category = categorys.get(j);
                                    Category categoryModel = Category.onCreateOrUpdate(category.lableCategoryId, Contants.getInstance().getRoomTaskId(), scene.sceneID);
                                    categoryModel.lableCategoryId = category.lableCategoryId;
                                    categoryModel.lableCategoryName = category.lableCategoryName;
                                    categoryModel.lableScore = category.lableScore;
                                    getLablebyCatalog(sceneModel.sceneID, category.lableCategoryId, Contants.getInstance().getRoomTaskId());
                                    categoryModel.save();

                                }
                            }
                            httpResultCallback.result(sceneList);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });
    }

   /**
    * Fetches the labels of one category within one scene and upserts them as Label rows, keyed on
    * the label id together with taskId and SceneId. It reports nothing back. Both task-detail
    * methods call it once per category. The endpoint receives the category id first and the scene
    * id second, the reverse of this method's order.
    */
   public void getLablebyCatalog(final String SceneId, String catalogId, final String taskId){
     RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .getLablebyCatalog(catalogId,SceneId)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            JSONArray dataJsonArry=jsonObject.optJSONArray("data");
                            // A reply without a data array throws on length() and is only printed,
                            // so no labels are stored for that category.
                            for  (int i=0;i<dataJsonArry.length();i++){
                                JSONObject object=dataJsonArry.optJSONObject(i);
                                Label labelmodel=  Label.onCreateOrUpdate(object.optString("id"),taskId,SceneId);
                                labelmodel.lableCategoryId=object.optString("lableCategoryId");
                                labelmodel.lableName=object.optString("lableName");
                                // The score passes through optDouble and string concatenation. An
                                // integer score 3 is stored as "3.0", 2.5 as "2.5", and a missing
                                // score as "NaN".
                                labelmodel.lableScore=""+object.optDouble("lableScore");
                                labelmodel.scoreType=object.optInt("scoreType");
                                labelmodel.logo=object.optString("lableLogo");
                                labelmodel.save();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });

    }
  /**
   * Lists the targets for the stored managerId and the given classType, parsing each element into
   * a GradeBean with Gson. The reply's status field is not checked.
   */
  public void getObjectByTask(int classType,final HttpResultListCallback<GradeBean> httpResultCallback){
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
              .getObjectbytask(Contants.getInstance().getManagerId(),classType)
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                      try {
                          JSONObject jsonObject=new JSONObject(body);
                          JSONArray dataJsonArry=jsonObject.optJSONArray("data");
                          List<GradeBean> gradeBeans=new ArrayList<>();
                          for (int i=0;i<dataJsonArry.length();i++){
                              JSONObject object=dataJsonArry.optJSONObject(i);
                              GradeBean gradeBean=new Gson().fromJson(object.toString(), GradeBean.class);
                              gradeBeans.add(gradeBean);
                          }
                          httpResultCallback.result(gradeBeans);


                      }catch (Exception e){
                          // Any parse failure, including a missing data array, still calls the
                          // callback, with an empty list. The caller is not left waiting.
                          httpResultCallback.result(new ArrayList<GradeBean>());
                          e.printStackTrace();
                      }

                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }

                  }
              });
  }
    /**
     * Sends a group application for the stored account and returns the raw reply body, leaving
     * interpretation to the caller. The try catches only exceptions thrown by the caller's
     * callback.
     */
    public void getGroupApply(int groupId,final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .getGroupApply(Contants.getInstance().getcheckAccount(),groupId)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                       try {
                           httpResultCallback.result(body);
                       }catch (Exception e){
                           e.printStackTrace();
                       }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });
    }

    /**
     * Uploads local image files as multipart parts. The same retrofitCallback is handed to
     * MultipartBuiler and to the request. Entries that are blank after trimming, or that start
     * with "http", are dropped. For example, [" /sdcard/a.jpg ", "", an entry beginning with
     * https] uploads one file.
     */
    public void addImgs( List<String> imgList,RetrofitCallback<String> retrofitCallback) {
        List<File> fileList=new ArrayList<>();
        for (String file:imgList) {
           if(!TextUtils.isEmpty(file.trim())&&!file.trim().startsWith("http")){
               fileList.add(new File(file.trim()));
           }

        }
        // When no local path remains, no request is made and retrofitCallback is never called.
        if(fileList.size()>0){
            List<MultipartBody.Part> partList = MultipartBuiler.filesToParts(fileList, retrofitCallback);


            // The upload uses enqueue, not Rx. Success and failure therefore arrive through
            // retrofitCallback's Retrofit Callback methods, and the shared toast handler is not
            // involved.
            RetrofitCreateHelper.createApiUpload(EvalueApi.class, "http://evalue.example/").uploadFilesWithParts(partList)
                    .enqueue(retrofitCallback);
        }

    }

  /**
   * First of two chained steps. The captcha is checked, and only when data is boolean true does
   * checkerBoundTeacher run with the same mobile and callback. A false result only toasts the
   * server message, so the callback fires solely from the second step.
   */
  public void checkCaptchaIsRight(final String mobile,String capcha,final HttpResultCallback<Boolean> httpResultCallback){
    RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").
          checkCaptchaIsRight(mobile,capcha)
          .compose(RxHelper.<String>rxSchedulerHelper())
          .subscribe(new Consumer<String>() {
              @Override
              public void accept(String body) throws Exception {
                  try {
                      JSONObject jsonObject=new JSONObject(body);
                      if(jsonObject.optBoolean("data")){
                          checkerBoundTeacher(mobile,httpResultCallback);

                      }else{
                          ToastUtils.showToast(jsonObject.optString("message"));
                      }

                  }catch (Exception e){
                      e.printStackTrace();
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  if (throwable instanceof HttpException){
                      OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                  }else{
                      ToastUtils.showToast(throwable.toString());
                  }

              }
          });
  }


   /**
    * Submits the mobile together with the stored checkAccount and schoolId. data 1 reports true.
    * Values 2, 3 and 4 each show a different fixed toast for 5000 ms and report nothing. Any other
    * value, including a missing field read as 0, is ignored. The callback therefore never receives
    * false.
    */
   public void checkerBoundTeacher(String mobile,final HttpResultCallback<Boolean> httpResultCallback){

                RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                        .checkerBoundTeacher(mobile,Contants.getInstance().getcheckAccount(),Contants.getInstance().getSchoolId())
                        .compose(RxHelper.<String>rxSchedulerHelper())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String body) throws Exception {
                                try {
                                    JSONObject jsonObject=new JSONObject(body);
                                    if(jsonObject.optInt("data")==1){
                                        httpResultCallback.result(true);
                                    }else if(jsonObject.optInt("data")==2){
                                        ToastUtils.showToast("失败",5000);
                                    }else if(jsonObject.optInt("data")==3) {
                                        ToastUtils.showToast("请联系学校管理员添加或关注易值周公众号进行申请。",5000);
                                    }else if(jsonObject.optInt("data")==4) {
                                        ToastUtils.showToast("该手机号已被其他账号绑定",5000);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof HttpException){
                                    OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                                }else{
                                    ToastUtils.showToast(throwable.toString());
                                }
                            }
                        });



    }

  /**
   * Requests a code for the mobile and only toasts the outcome: one fixed message when data is
   * true, another otherwise. Nothing is returned to the caller; the entered code is checked later
   * through checkCaptchaIsRight.
   */
  public void captcha(String mobile){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .captcha(mobile)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            if(jsonObject.optBoolean("data")){
                                ToastUtils.showToast("验证码发送成功");

                            }else{
                                ToastUtils.showToast("验证码发送失败");
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }

    /**
     * Posts a record the caller has already serialised to JSON, as a UTF-8 JSON body. On status 1,
     * the callback gets the data field as a string, and a type "3" userLog follows. Any other
     * status toasts the message.
     */
    public void nAddEWBehavioralRecord(String param,final HttpResultCallback<String> httpResultCallback){

        //封装请求
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),param);
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .nAddEWBehavioralRecord(requestBody)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            Log.d("88888888","nAddEWBehavioralRecord="+body);
                            JSONObject jsonObject=new JSONObject(body);
                            int status=jsonObject.optInt("status");
                            if(status==1){

                                httpResultCallback.result(jsonObject.optString("data"));
                                // This runs after the callback, so a log request goes out only for
                                // an accepted record, and a logging failure cannot change what the
                                // caller was told.
                                userLog("3");

                            }else{
                                ToastUtils.showToast(jsonObject.optString("message"));
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }

    /**
     * Syncs the cached ActivityModel rows with the server's activity list and reports nothing to
     * the caller. Only the last array element is used, so with three entries only index 2 is
     * stored. An empty or missing array clears the cache.
     */
    public void getYzzActivityList(){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .getYzzActivityList()
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {

                        try {

                            Log.d("8888888","getYzzActivityList="+body);
                            JSONObject jsonObject=new JSONObject(body);
                            JSONArray dataArry= jsonObject.optJSONArray("data");
                            if(dataArry!=null&&dataArry.length()>=1){
                                JSONObject data = dataArry.optJSONObject(dataArry.length()-1);
                                // When no row matches this id and position, all existing rows are
                                // deleted before the new one is inserted, so this path leaves
                                // exactly one row. When a row matches, the row fetched by id is
                                // overwritten field by field and saved.
                                if(!ActivityModel.activityModelIsExit(data.optInt("id"),data.optInt("position"))){
                                    if(ActivityModel.getAll()!=null){
                                        ActivityModel.deleteAll();
                                    }
                                    ActivityModel activityModel=new ActivityModel();
                                    activityModel.activityid=data.optInt("id");
                                    activityModel.title=data.optString("title");
                                    activityModel.coverTitle=data.optString("coverTitle");
                                    activityModel.position=data.optInt("position");
                                    activityModel.videoFile=data.optString("videoFile");
                                    activityModel.coverFile=data.optString("coverFile");
                                    activityModel.jumpLink=data.optString("jumpLink");
                                    activityModel.strTime=data.optString("strTime");
                                    activityModel.endTime=data.optString("endTime");
                                    activityModel.type=data.optString("type");
                                    activityModel.state=data.optString("state");
                                    activityModel.save();

                                }else{
                                    ActivityModel activityModel=ActivityModel.getGuanggaoWidthid(data.optInt("id"));
                                    activityModel.activityid=data.optInt("id");
                                    activityModel.title=data.optString("title");
                                    activityModel.coverTitle=data.optString("coverTitle");
                                    activityModel.position=data.optInt("position");
                                    activityModel.videoFile=data.optString("videoFile");
                                    activityModel.coverFile=data.optString("coverFile");
                                    activityModel.jumpLink=data.optString("jumpLink");
                                    activityModel.strTime=data.optString("strTime");
                                    activityModel.endTime=data.optString("endTime");
                                    activityModel.type=data.optString("type");
                                    activityModel.state=data.optString("state");
                                    activityModel.save();
                                }

                            }else{
                                // Clearing on an empty list removes a previously cached activity
                                // once the server stops returning one.
                                if(ActivityModel.getAll()!=null){
                                    ActivityModel.deleteAll();
                                }
                            }



                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });
    }
   /**
    * Sends the strtime and endtime range with the stored account and account type. It hands back
    * each element's date field in server order. Any exception, including a missing data array, is
    * swallowed without logging, and the callback is not called.
    */
   public void getDateList(String strtime,String endtime,final HttpResultListCallback<String> httpResultListCallback){
       HashMap<String, Object> params=new HashMap<>();
       params.put("strtime",strtime);
       params.put("endtime",endtime);
       params.put("ckeckid",Contants.getInstance().getcheckAccount());
       params.put("type",Contants.getInstance().getAccountType());
         RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
         .getdateList(params)
         .compose(RxHelper.<String>rxSchedulerHelper())
                 .subscribe(new Consumer<String>() {
                     @Override
                     public void accept(String body) throws Exception {

                          try {
                              JSONObject jsonObject=new JSONObject(body);
                              JSONArray dataArry=jsonObject.optJSONArray("data");
                              List<String> stringList=new ArrayList<>();
                              for (int i=0;i<dataArry.length();i++){
                                  stringList.add(dataArry.optJSONObject(i).optString("date"));
                              }
                              httpResultListCallback.result(stringList);

                          }catch (Exception e){

                          }
                     }
                 }, new Consumer<Throwable>() {
                     @Override
                     public void accept(Throwable throwable) throws Exception {
                         if (throwable instanceof HttpException){
                             OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                         }else{
                             ToastUtils.showToast(throwable.toString());
                         }

                     }
                 });
  }

 /**
  * Calls the sign-in endpoint for the stored account and account type. On status 1, the data field
  * is passed back as a string; otherwise the message is toasted. Parse errors are dropped without
  * any output.
  */
 public void sign(final HttpResultCallback<String> httpResultCallback){
     RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
             .signIn(Contants.getInstance().getcheckAccount(),Contants.getInstance().getAccountType())
             .compose(RxHelper.<String>rxSchedulerHelper())
             .subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String body) throws Exception {
                     try {
                         JSONObject jsonObject=new JSONObject(body);
                         int status=jsonObject.optInt("status");
                         if(status==1){
                             httpResultCallback.result(jsonObject.optString("data"));
                         }else{
                             ToastUtils.showToast(jsonObject.optString("message"));
                         }


                     }catch (Exception e){

                     }
                 }
             }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                     if (throwable instanceof HttpException){
                         OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                     }else{
                         ToastUtils.showToast(throwable.toString());
                     }
                 }
             });
    }
  /**
   * Reads the sign-in overview from one reply. The info object becomes a QianDaoInfo, and the
   * list, shoplist and tasklist arrays become QianDaoList, ShopList and TaskList lists, all
   * through Gson. The four results go out together in one HttpResultCallbackQiandao call. If data,
   * info or any of the three arrays is missing, parsing throws, the error is only logged, and
   * nothing is delivered.
   */
  public void getSignDetail(final HttpResultCallbackQiandao httpResultListCallback){
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
      .getSignDetail(Contants.getInstance().getcheckAccount(),Contants.getInstance().getAccountType())
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                     try {
                         JSONObject jsonObject=new JSONObject(body);
                         JSONObject dataJsonObject=jsonObject.optJSONObject("data");
                         JSONObject xialingquJsonObjec=dataJsonObject.optJSONObject("info");
                         JSONArray listArry=dataJsonObject.optJSONArray("list");
                         JSONArray shopListArry=dataJsonObject.optJSONArray("shoplist");
                         JSONArray tasklistArry=dataJsonObject.optJSONArray("tasklist");
                         Log.d("999999","getSignDetail="+body);
                         QianDaoInfo qianDaoInfo=new Gson().fromJson(xialingquJsonObjec.toString(),QianDaoInfo.class);
                         List<QianDaoList> qianDaoLists=new ArrayList<>();
                         for (int i=0;i<listArry.length();i++){
                             JSONObject listChild=listArry.optJSONObject(i);
                             QianDaoList qianDaoList=new Gson().fromJson(listChild.toString(),QianDaoList.class);
                             qianDaoLists.add(qianDaoList);
                         }
                         List<ShopList> shopLists=new ArrayList<>();
                         for (int i=0;i<shopListArry.length();i++){
                             JSONObject shop=shopListArry.optJSONObject(i);
                             ShopList shopList=new Gson().fromJson(shop.toString(),ShopList.class);
                             shopLists.add(shopList);
                         }
                         List<TaskList> taskLists=new ArrayList<>();
                         for (int i=0;i<tasklistArry.length();i++){
                             JSONObject task=tasklistArry.optJSONObject(i);
                             TaskList taskList=new Gson().fromJson(task.toString(),TaskList.class);
                             taskLists.add(taskList);
                         }
                         httpResultListCallback.result(qianDaoInfo,qianDaoLists,shopLists,taskLists);


                     }catch (Exception e){
                         Log.d("999999","getSignDetail="+e);
                     }
                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }

                  }
              });

    }
   /**
    * Submits integral and goodsId for the stored account and type. When data is boolean true, a
    * fixed toast is shown and true is reported. Any other reply reports false without a toast.
    * Parse errors are swallowed silently.
    */
   public void updateintegral(String integral,String goodsId,final HttpResultCallback<Boolean> httpResultListCallback){
      HashMap<String, Object> prams=new HashMap<>();
       prams.put("ckeckid",Contants.getInstance().getcheckAccount());
       prams.put("type",Contants.getInstance().getAccountType());
       prams.put("integralScore",integral);
       prams.put("goodsId",goodsId);
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
          .updateintegral(prams)
           .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            if(jsonObject.optBoolean("data")){
                                ToastUtils.showToast("兑换成功");
                                httpResultListCallback.result(true);

                            }else{
                                httpResultListCallback.result(false);

                            }

                        }catch (Exception e){

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });
    }
    public void updateRecoders(String ckeckids,final HttpResultCallback<Boolean> httpResultCallback){
        // An empty id string returns at once, so no request is sent and the callback never runs.
        if(TextUtils.isEmpty(ckeckids)){return;}
       // Submits ckeckids with the stored account. The callback receives data read as a boolean,
       // which is false when the field is absent.
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
       .updateRecoders(ckeckids,Contants.getInstance().getcheckAccount())
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {
                      try {
                          Log.d("8888888",body);
                          httpResultCallback.result(new JSONObject(body).optBoolean("data"));
                      }catch (Exception e){
                          e.printStackTrace();
                      }

                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }
                   }
               });

    }

    /**
     * Downloads url through Retrofit's enqueue and writes the body to the file
     * FileUtis.getVideosFile returns for filname. An empty url returns early. The method takes no
     * callback, so the caller learns nothing of success or failure.
     */
    public void downLoadFiles(String url,final String filname){
        if(TextUtils.isEmpty(url)){return;}
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/").downloadFiles(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit gives a null body for a non-2xx reply. writeResponseBodyToDisk
                        // then throws inside its own try and only prints the trace.
                        writeResponseBodyToDisk(response.body(),filname);

                    }

                    // Network failures are ignored entirely: no toast, no retry and no partial
                    // file.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });


    }

   /**
    * Returns the raw reply for the stored account without parsing it. The try only guards against
    * exceptions thrown by the caller's callback, as in the other pass-through methods below.
    */
   public void getCheckclassList(final HttpResultCallback<String> httpResultCallback){
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
       .getCheckclassList(Contants.getInstance().getcheckAccount())
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {

                       try {

                           httpResultCallback.result(body);

                       }catch (Exception e){
                           e.printStackTrace();
                       }

                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }
                   }
               });
    }
    /**
     * Pass-through: sends classid and hands back the raw body. No status check is made, so the
     * caller must read success from the body.
     */
    public void checkstudentModel(int classid,final HttpResultCallback<String> httpResultCallback){
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
       .checkstudentModel(classid)
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {
                       try {

                           httpResultCallback.result(body);

                       }catch (Exception e){
                           e.printStackTrace();
                       }

                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }
                   }
               });

    }


   /**
    * Pass-through for adding a student. name, gender, classid and studentFiles are sent in that
    * order, and the raw reply is returned.
    */
   public void addClassStudent(String name,String gender,int classid,String studentFiles,final HttpResultCallback<String> httpResultCallback){
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
       .addClassStudent(name,gender,classid,studentFiles)
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {
                       try {

                           httpResultCallback.result(body);

                       }catch (Exception e){
                           e.printStackTrace();
                       }

                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }
                   }
               });

    }

  /**
   * Pass-through that sends name, gender and the record id, and returns the raw reply body.
   */
  public void updateClassStudent(String name,String gender,int id,final HttpResultCallback<String> httpResultCallback){
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
      .updateClassStudent(name,gender,id)
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                      try {

                          httpResultCallback.result(body);

                      }catch (Exception e){
                          e.printStackTrace();
                      }

                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }
                  }
              });

   }
    /**
     * Pass-through delete by id. The raw body is returned whether or not the server accepted the
     * delete.
     */
    public void deleteClassStudent(int id,final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .deleteClassStudent(id)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }

  /**
   * Pass-through that sends classid and studentId in that order and returns the raw body.
   */
  public void getStudentArchives(int classid,int studentId,final HttpResultCallback<String> httpResultCallback){
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
      .getStudentArchives(classid,studentId)
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                      try {

                          httpResultCallback.result(body);

                      }catch (Exception e){
                          e.printStackTrace();
                      }

                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }
                  }
              });
    }
    /**
     * Logs the arguments, then creates a label. The endpoint receives the stored checkAccount
     * inserted between sceneId and classId, so its argument order differs from this method's. The
     * score travels as a float.
     */
    public void addCheckLable(String lableName, int sceneId, int classId,int type,float score ,final HttpResultCallback<String> httpResultCallback){
        Log.d("9999999","sceneId="+sceneId+" classId="+classId
        +" type="+type+" score="+score+" lableName="+lableName);
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .addCheckLable(lableName,sceneId,Contants.getInstance().getcheckAccount(),classId,type,score)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }
    /**
     * The endpoint takes sceneName before type, the reverse of this method's parameter order. The
     * raw reply is returned.
     */
    public void updateCheckScene(int id, int type,String sceneName, final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .updateCheckScene(id,sceneName,type)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });
    }
    /**
     * Creates a scene under classId for the stored account. The endpoint order is account, class
     * id, then name, and the raw reply is returned.
     */
    public void addCheckScene( String sceneName, int classId,final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
               .addCheckScene(Contants.getInstance().getcheckAccount(),classId,sceneName)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }


    /**
     * Pass-through that sends groupId and status and returns the raw body.
     */
    public void applyGroupList(int groupId,int status, final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .applyGroupList(groupId,status)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }
 /**
  * Pass-through for the stored account only. It takes no arguments besides the callback.
  */
 public void updateReadState( final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .updateReadState(Contants.getInstance().getcheckAccount())
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }
    /**
     * Pass-through that sends the stored account followed by classid, type and sceneId, and
     * returns the raw body.
     */
    public void getCheckLableList(int classid, int type, int sceneId, final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .getCheckLableList(Contants.getInstance().getcheckAccount(),classid,type,sceneId)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }
    /**
     * Pass-through for editing a label. The name, id, type and float score are sent in this
     * method's order, and the raw body is returned.
     */
    public void updateCheckLable(String lableName, int LableId, int Type, float score,final HttpResultCallback<String> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .updateCheckLable(lableName,LableId,Type,score)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            httpResultCallback.result(body);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }

    /**
     * Pass-through that sends the stored account and classId and returns the raw scene list body.
     */
    public void getCheckSceneList(int classId, final HttpResultCallback<String> httpResultCallback){
       RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
       .getCheckSceneList(Contants.getInstance().getcheckAccount(),classId)
               .compose(RxHelper.<String>rxSchedulerHelper())
               .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String body) throws Exception {
                    try {
                        httpResultCallback.result(body);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof HttpException){
                           OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                       }else{
                           ToastUtils.showToast(throwable.toString());
                       }
                   }
               });

    }

    /**
     * Lists grade names. Each gradeName is placed in MyClassBean.userName, the only field set, so
     * callers read grade names from userName. A missing data array throws, is printed, and skips
     * the callback.
     */
    public void getGradeList(final HttpResultListCallback<MyClassBean> httpResultListCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .getGradeList()
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {
                            JSONObject jsonObject=new JSONObject(body);
                            JSONArray dataJsonObjectArry=jsonObject.optJSONArray("data");
                            List<MyClassBean> gradeLsit=new ArrayList<>();
                            for (int i=0;i<dataJsonObjectArry.length();i++){
                                JSONObject dataJSobCgild=dataJsonObjectArry.optJSONObject(i);
                                MyClassBean myClassBean=new MyClassBean();
                                myClassBean.userName=dataJSobCgild.optString("gradeName");
                                gradeLsit.add(myClassBean);
                            }
                            httpResultListCallback.result(gradeLsit);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                                OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });


    }
 /**
  * Creates a class for the stored account and reports the data field read as an int. A missing or
  * non-numeric field yields 0, so {"data":15} reports 15 and {"data":false} reports 0. Both
  * branches deliver that same optInt value.
  */
 public void addCheckclass(String gradename,String classname,final HttpResultCallback<Integer> httpResultCallback){
     HashMap<String, Object> params=new HashMap<>();
       params.put("gredaName",gradename);
       params.put("className",classname);
       params.put("checkAccount",Contants.getInstance().getcheckAccount());

     RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
             .addCheckclass(params)
             .compose(RxHelper.<String>rxSchedulerHelper())
             .subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String body) throws Exception {
                     try {
                        JSONObject jsonObject=new JSONObject(body);
                        if(jsonObject.optInt("data")!=0){
                            httpResultCallback.result(jsonObject.optInt("data"));
                        }else{
                            httpResultCallback.result(0);
                        }
                     }catch (Exception e){
                         e.printStackTrace();
                     }

                 }
             }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                     if (throwable instanceof HttpException){
                         OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                     }else{
                         ToastUtils.showToast(throwable.toString());
                     }
                 }
             });
    }
    /**
     * Builds a flat list. Element 0 describes the class itself (id, name, invitationCode,
     * gredaName). Each following element is one member from getClassGroup, with checkId, userName
     * and the class id copied from element 0. Example: class 4 with two members gives 3 elements,
     * all with classId 4.
     */
    public void getCheckClass(String classId,final HttpResultListCallback<MyClassBean> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .getCheckClass(classId)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                      try {
                          JSONObject jsonObject=new JSONObject(body);
                          JSONObject data=jsonObject.optJSONObject("data");
                          MyClassBean myClassBean=new MyClassBean();
                          myClassBean.classId=data.optInt("id");
                          myClassBean.className=data.optString("className");
                          myClassBean.invitationCode=data.optString("invitationCode");
                          myClassBean.gredaName=data.optString("gredaName");
                          List<MyClassBean> myClassBeans=new ArrayList<>();
                          myClassBeans.add(myClassBean);
                          JSONArray getClassGroup=data.optJSONArray("getClassGroup");
                          // A missing getClassGroup array throws here, so even the class element
                          // is not delivered.
                          for (int i=0;i<getClassGroup.length();i++){
                              JSONObject classGroup=getClassGroup.optJSONObject(i);
                              MyClassBean myClassBean1=new MyClassBean();

                              myClassBean1.classId=myClassBean.classId;
                              myClassBean1.checkId=classGroup.optString("checkId");
                              myClassBean1.userName=classGroup.optString("userName");
                              myClassBeans.add(myClassBean1);

                          }
                          httpResultCallback.result(myClassBeans);

                      }catch (Exception e){
                          e.printStackTrace();
                      }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });


    }
    /**
     * Renames a class, sending only className and id. The three-argument overload below calls the
     * same endpoint and also sends the grade name.
     */
    public void updateCheckclass(String id,String classname, final HttpResultCallback<Boolean> httpResultCallback){
      HashMap<String, Object> params=new HashMap<>();
      params.put("className",classname);
      params.put("id",id);
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
      .updateCheckclass(params)
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                   try {
                       JSONObject jsonObject=new JSONObject(body);
                       if(jsonObject.optBoolean("data")){
                           httpResultCallback.result(true);
                       }else{
                           httpResultCallback.result(false);
                       }

                   }catch (Exception e){
                       e.printStackTrace();
                   }
                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {

                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }
                  }
              });

    }

    /**
     * Reports the data field as a boolean for the stored account. A missing field reports false,
     * and only a non-JSON body leaves the callback uncalled.
     */
    public void isNewMessage(final HttpResultCallback<Boolean> httpResultCallback){
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
                .isNewMessage(Contants.getInstance().getcheckAccount())
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        try {

                            JSONObject jsonObject=new JSONObject(body);
                            if(jsonObject.optBoolean("data")){
                                httpResultCallback.result(true);
                            }else{
                                httpResultCallback.result(false);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }

                    }
                });

    }



  /**
   * Overload of the two-argument updateCheckclass. It adds gredaName to the same parameter map, so
   * grade and class name change in one request.
   */
  public void updateCheckclass(String id,String gradename,String classsName, final HttpResultCallback<Boolean> httpResultCallback){
      HashMap<String, Object> params=new HashMap<>();
      params.put("gredaName",gradename);
      params.put("className",classsName);
      params.put("id",id);
      RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
      .updateCheckclass(params)
              .compose(RxHelper.<String>rxSchedulerHelper())
              .subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String body) throws Exception {
                      try {
                          JSONObject jsonObject=new JSONObject(body);
                          if(jsonObject.optBoolean("data")){
                              httpResultCallback.result(true);
                          }else{
                              httpResultCallback.result(false);
                          }

                      }catch (Exception e){
                          e.printStackTrace();
                      }
                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {

                      if (throwable instanceof HttpException){
                          OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                      }else{
                          ToastUtils.showToast(throwable.toString());
                      }
                  }
              });

    }


    /**
     * Unlike most methods here, the account is taken from the caller rather than from Contants.
     * Any account passed in is sent with the class id.
     */
    public void deleteCheckclass(String classid,String checkAccount, final HttpResultCallback<Boolean> httpResultCallback){
        HashMap<String, Object> params=new HashMap<>();
         params.put("checkAccount",checkAccount);
         params.put("classId",classid);
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .deleteCheckclass(params)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                      try {

                          JSONObject jsonObject=new JSONObject(body);
                          if(jsonObject.optBoolean("data")){
                              httpResultCallback.result(true);
                          }else{
                              httpResultCallback.result(false);
                          }

                      }catch (Exception e){
                          e.printStackTrace();
                      }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });


    }


    /**
     * Joins a class by invitation code, sending the name and account stored in Contants. The
     * callback reports data as a boolean.
     */
    public void applyclass(String code, final HttpResultCallback<Boolean> httpResultCallback){
        HashMap<String, Object> params=new HashMap<>();
         params.put("invitationCode",code);
         params.put("userName", Contants.getInstance().getCheckName());
        params.put("checkId",Contants.getInstance().getcheckAccount());
        RetrofitCreateHelper.createStringApi(EvalueApi.class,"http://evalue.example/")
        .applyclass(params)
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                     try {
                         JSONObject jsonObject=new JSONObject(body);
                         if(jsonObject.optBoolean("data")){
                             httpResultCallback.result(true);
                         }else{
                             httpResultCallback.result(false);
                         }

                     }catch (Exception e){
                         e.printStackTrace();
                     }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException){
                            OkHttpExceptionUtil.handOkHttpException((HttpException) throwable);
                        }else{
                            ToastUtils.showToast(throwable.toString());
                        }
                    }
                });

    }


    /**
     * Streams the body into the target file in 1024-byte chunks. The method is synchronized on the
     * singleton, so concurrent downloads write one after another instead of interleaving. Any
     * exception is printed. The finally block closes each stream only if it was opened, so a
     * failure before opening does not cause a second exception.
     */
    private synchronized void writeResponseBodyToDisk(ResponseBody body,String fileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            byte[] fileReader = new byte[1024];
            body.contentLength();
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(FileUtis.getVideosFile(fileName));
            int read;
            // read returns -1 at end of stream. Writing only read bytes matters because the last
            // chunk is usually shorter than the buffer: a 2500-byte body is written as 1024, 1024
            // and 452 bytes.
            while ((read = inputStream.read(fileReader)) != -1) {
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing is attempted even after a failed copy. An IOException from either close is
            // printed, and if the input close throws, the output close is skipped.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Callback used only by getSignDetail. It delivers the four parsed parts of one reply at once.
     * The three lists are freshly built, so they are never null but may be empty.
     */
    public interface HttpResultCallbackQiandao{
        void result(QianDaoInfo qianDaoInfo, List<QianDaoList> qianDaoLists,List<ShopList> shopLists, List<TaskList> taskLists);
    }
}

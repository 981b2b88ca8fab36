/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation that turns each
 * method's annotations into a request relative to the base URL the Retrofit instance is built
 * with. Parameters travel three ways. @Query and @QueryMap go into the URL. @Field and @FieldMap
 * form a url-encoded body, only on @FormUrlEncoded methods. @Part and @PartMap form a multipart
 * body, only on @Multipart methods. Most methods return an RxJava Observable<String>, which sends
 * nothing until subscribed and gives the subscriber the whole reply as one string. The
 * Call-returning methods send only when execute() or enqueue() is invoked.
 */
package quamemex.shunzhi.com.net.quamemex.api;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface EvalueApi {
    @GET("user/getImg")
    Observable<String>getImg();

    @GET("api/Account/ChangePhoneCaptcha")
    Observable<String>captcha(@Query("mobile")String mobile);

    /**
     * Both values are sent as query parameters, so getCherklogin("a", "b") requests
     * api/EasyW/Cherklogin?CheckAccount=a&CheckPass=b.
     */
    @GET("api/EasyW/Cherklogin")
    Observable<String> getCherklogin(@Query("CheckAccount")String CheckAccount,@Query("CheckPass")String CheckPass);

    @GET("api/EasyWork/GetGradeList")
    Observable<String> getGradeList();

    /**
     * Each map entry becomes one form field, and its value is turned into text with toString().
     * Retrofit rejects a map holding a null key or value, so empty entries have to be left out
     * before the call.
     */
    @FormUrlEncoded
    @POST("api/EasyW/applyclass")
    Observable<String> applyclass(@FieldMap HashMap<String,Object>param);

    @GET("api/EasyW/GetYzzActivityList")
    Observable<String> getYzzActivityList();

    @GET("api/EasyW/getCheckClass")
    Observable<String> getCheckClass(@Query("classId") String classId);

    @GET("api/EasyW/getCheckclassList")
    Observable<String> getCheckclassList(@Query("CheckAccount") String CheckAccount);

    @GET("api/EasyW/GetLablebyCatalog")
    Observable<String> getLablebyCatalog(@Query("Catalogid") String Catalogid,@Query("SceneID") String SceneID);

    /**
     * Sends one prepared part; how that part was built decides its form name, file name and media
     * type.
     */
    @Multipart
    @POST("api/Common/UploadFile")
    Observable<String>addImgOrVideos(@Part MultipartBody.Part file);

    /**
     * Uses the same upload endpoint as addImgOrVideos, but each map key becomes a part name and
     * each RequestBody supplies that part's content and media type, so several parts go in one
     * request.
     */
    @Multipart
    @POST("api/Common/UploadFile")
    Observable<String>addMoreImgOrVideos(@PartMap HashMap<String, RequestBody> params);


    @FormUrlEncoded
    @POST("api/EasyW/addCheckclass")
    Observable<String>addCheckclass(@FieldMap HashMap<String, Object> map);

    @GET("api/EasyW/getMyDetails")
    Observable<String>getMyDetails(@Query("CheckAccount")String CheckAccount);

    @GET("api/EasyWork/GetSignDetail")
    Observable<String>getSignDetail(@Query("Account")String Account,@Query("type")String type);

    @GET("api/EasyWork/SignIn")
    Observable<String>signIn(@Query("Account")String Account,@Query("type")String type);

    @FormUrlEncoded
    @POST("api/EasyW/updateCheckclass")
    Observable<String>updateCheckclass(@FieldMap HashMap<String, Object> map);

    @FormUrlEncoded
    @POST("api/EasyW/deleteCheckclass")
    Observable<String>deleteCheckclass(@FieldMap HashMap<String, Object> map);

    @GET("api/EasyW/GetWeek")
    Observable<String>getWeek(@Query("CheckAccount")String CheckAccount);

    /**
     * Every map entry is appended as a query parameter in the map's iteration order, which a
     * HashMap does not fix.
     */
    @GET("api/EasyW/getdateList")
    Observable<String>getdateList(@QueryMap HashMap<String, Object> map);

    /**
     * The int type is sent as its decimal text, so 2 becomes type=2 in the form body.
     */
    @FormUrlEncoded
    @POST("api/EasyW/GetObjectbytask")
    Observable<String>getObjectbytask(@Field("managerId")String managerId,@Field("type")int type);

    @FormUrlEncoded
    @POST("api/EasyW/addClassStudent")
    Observable<String>addClassStudent(@Field("studentName")String studentName,@Field("sex")String sex,@Field("classId")int classId,@Field("studentFiles")String studentFiles);

    @FormUrlEncoded
    @POST("api/EasyW/updateClassStudent")
    Observable<String>updateClassStudent(@Field("studentName")String studentName,@Field("sex")String sex,@Field("id")int id);

    /**
     * Deletion goes out as a GET with the student id in the URL, so no form body is needed.
     */
    @GET("api/EasyW/deleteClassStudent")
    Observable<String>deleteClassStudent(@Query("studentid")int studentid);

    @FormUrlEncoded
    @POST("api/EasyW/updateintegral")
    Observable<String>updateintegral(@FieldMap HashMap<String, Object> map);

    @FormUrlEncoded
    @POST("api/EasyW/checkstudentModel")
    Observable<String>checkstudentModel(@Field("classid")int classid);

    @FormUrlEncoded
    @POST("api/EasyW/GetStudentArchives")
    Observable<String>getStudentArchives(@Field("classid")int classid,@Field("studentId")int studentId);

    @FormUrlEncoded
    @POST("api/EasyWork/UserLog")
    Observable<String> userLog(@FieldMap HashMap<String,Object>param);

    /**
     * 获取版本更新
     */
    @GET("api/Common/AppVersion")
    Observable<String>getAppVersion(@Query("appType") String appType);

    @GET
    Observable<ResponseBody> downLoadFiles(@Url String url);



    @GET
    @Streaming
    Call<ResponseBody> downloadFiles(@Url String url);


    /**
     * All listed parts travel in a single multipart request, in list order, to the upload endpoint
     * that addImgOrVideos also uses.
     */
    @Multipart
    @POST("api/Common/UploadFile")
    Call<String> uploadFilesWithParts(@Part List<MultipartBody.Part> files);


    //大数据档案
    @POST("api/EasyWork/NewAddBehavioralRecord")
    Observable<String> nAddEWBehavioralRecord(@Body RequestBody param);

    //大数据档案反显
    @FormUrlEncoded
    @POST("api/EasyWork/NGetEWBehavioralRecord")
    Observable<String> getEWBehavioralRecord(@FieldMap  HashMap<String ,String> params);

    @GET("api/EasyWork/GetSchoolName")
    Observable<String> getSchoolName(@Query("OpenId")String OpenId,@Query("ManagerId")String ManagerId);

    @GET("api/EasyWork/GetGroupApply")
    Observable<String> getGroupApply(@Query("CheckAccount")String CheckAccount,@Query("Type")int Type);

    /**
     * Retrofit tells the overloads apart by Java type. An int can never be null, so Id and Type
     * are always sent.
     */
    @GET("api/EasyWork/ApplyGroupList")
    Observable<String> applyGroupList(@Query("Id")int id,@Query("Type")int Type);

    /**
     * String overload of the same endpoint. Retrofit leaves out a query parameter whose value is
     * null, so passing null for Id or Type omits it from the URL.
     */
    @GET("api/EasyWork/ApplyGroupList")
    Observable<String> applyGroupList(@Query("Id")String id,@Query("Type")String Type);

    //获取任务详情
    @GET("api/EasyW/GetTaskDetail")
    Observable<String> getTaskDetail(@QueryMap   HashMap<String ,String> params);


    //获取启动页推荐信息
    @GET("api/EasyWork/Guanggao")
    Observable<String> getStartImgs(@Query("type")int type);



    /**
     * 场景name获取接口
     */
    @GET("api/EasyWork/GetCheckSceneList")
    Observable<String> getCheckSceneList(@Query("CheckAccount") String CheckAccount, @Query("classId") int classId);
    /**
     * 标签name获取接口
     */
    @GET("api/EasyWork/GetCheckLableList")
    Observable<String> getCheckLableList(@Query("CheckAccount") String CheckAccount, @Query("classId") int classId, @Query("type")int type, @Query("SceneId")int SceneId );
    /**
     * 修改密码
     */
    @GET("api/EasyWork/SetCheckPass")
    Observable<String> setCheckPass(@Query("CheckAccount") String CheckAccount, @Query("OldPass") String OldPass,@Query("NewPass")String NewPass);
    /**
     * 新增场景
     */
    @FormUrlEncoded
    @POST("api/EasyWork/AddCheckScene ")
    Observable<String> addCheckScene(@Field("checkAccount") String CheckAccount, @Field("classId") int classId, @Field("sceneName")String sceneName);

    /**
     * 新增标签
     */
    @FormUrlEncoded
    @POST("api/EasyWork/AddCheckLable")
    Observable<String> addCheckLable(@Field("lableName") String lableName, @Field("sceneId") int sceneId, @Field("checkAccount")String checkAccount,@Field("classId")int classId,@Field("type")int type,@Field("score")float score);

    /**
     * 修改场景
     */
    @GET("api/EasyWork/UpdateCheckScene")
    Observable<String> updateCheckScene(@Query("Id") int id, @Query("SceneName") String sceneName, @Query("Type")int type);

    /**
     * 修改标签
     */
    @GET("api/EasyWork/UpdateCheckLable")
    Observable<String> updateCheckLable(@Query("LableName") String lableName, @Query("Id") int id, @Query("Type")int type,@Query( "score")float score);

    /**
     * 判断是否有新消息
     */
    @GET("api/EasyWork/IsNewMessage")
    Observable<String> isNewMessage(@Query("CheckAccount") String Account);

    /**
     * 更新记录
     */
    @GET("api/EasyWork/UpdateRecord")
    Observable<String>updateRecoders(@Query("Ids") String Account,@Query("CheckAccount")String CheckAccount);

    /**
     *修改已读状态
     */
    @GET("api/EasyWork/UpdateReadState")
    Observable<String>updateReadState(@Query("CheckAccount")String CheckAccount);

    /**
     * 验证码验证
     */
    @GET("api/EasyN/CheckCaptchaIsRight")
    Observable<String> checkCaptchaIsRight(@Query("mobile")String mobile, @Query("captcha")String captcha);


    /**
     * 判断是否绑定老师
     */
    @GET("api/EasyWork/CheckerBoundTeacher")
    Observable<String> checkerBoundTeacher(@Query("Teacherphone")String Teacherphone, @Query("Checkacount")String Checkacount, @Query("Schoolid")String Schoolid);

}

/*
 * Declares the service's HTTP endpoints as a Retrofit interface. Each method returns an RxJava
 * Observable that sends one request when subscribed, once Retrofit has built an implementation.
 * The URL suffixes are constants so the annotations can refer to them, and each placeholder in
 * braces is filled by the @Path argument of the same name. Most calls wrap their payload in
 * Response<T>, which ResponseTransformer.handleResult unwraps. The image and download calls hand
 * back the raw ResponseBody instead. Authenticated calls take the token as an explicit
 * Authorization header argument, so the caller must pass it on every call.
 */
package com.cydalio.cucc.httprequestlib.network.request;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetRelInfoResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetUnreadCountDataContextChild;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.UpdateMessage;
import com.cydalio.cucc.httprequestlib.entity.UploadCarCoordinate;
import com.cydalio.cucc.httprequestlib.network.response.Response;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Request {

    //region 接口地址
    String DEV_HOST = "http://dev.api.example/interfaceApi/";
    /**
     * The hosts differ only in scheme and host name, and each ends in interfaceApi/ with a
     * trailing slash. Retrofit needs that slash so the relative suffixes below, none of which
     * starts with a slash, are appended after that segment instead of replacing it.
     */
    String TEST_HOST = "https://demo.api.example/interfaceApi/";
    String PRODUCT_HOST = "https://api.example/interfaceApi/";
    /**
     * Interface fields are implicitly static final, so HOST is fixed at compile time; switching
     * environment means changing this one assignment and recompiling.
     */
    String HOST = PRODUCT_HOST;

    String URL_AGREEMENT_INFO = "auth/agreement/info?project_code=hdsh";//获取隐私说明地址
    String URL_SUFFIX_SEND_SMS_CODE = "SendSmsCode";//获取登录验证码地址后缀
    String URL_SUFFIX_VALIDATE_CODE = "auth/ValidateCode";//获取登录界面图片验证码地址后缀
    String URL_SUFFIX_LOGIN = "auth/Login";//登录地址后缀
    /**
     * refreshToken sends a GET with only the Authorization header and expects the same
     * LoginResultDataContext shape that login returns.
     */
    String URL_SUFFIX_REFRESH_TOKEN = "auth/RefreshToken";//刷新token地址后缀
    String URL_SUFFIX_GET_UNREAD_COUNT = "message/MessageInfo/get_noread_count";//获取未读消息地址后缀
    String URL_SUFFIX_GET_PAGE = "message/MessageInfo/get_page";//获取公告列表地址后缀
    /**
     * {id} is replaced by the id argument of messageRead, which is sent as a PUT with no body.
     */
    String URL_SUFFIX_MESSAGE_READ = "message/MessageInfo/message_read/{id}";//公告列表已读后缀
    /**
     * {version} sits in the path and the query part is fixed text. This variant and the by-user
     * one differ only in that getUpdateByToken also sends an Authorization header.
     */
    String URL_SUFFIX_UPDATE_MESSAGE = "tenant/mobile/get_android/{version}?project_code=hdsh";//获取软件版本信息后缀
    String URL_SUFFIX_GET_REL_INFO = "message/MessageNetease/GetRelInfo";//按userName获取云信基本信息后缀
    String URL_SUFFIX_UPDATE_MESSAGE_BYUSER = "tenant/mobile/get_android_by_user/{version}?project_code=hdsh";//后台获取软件版本,带token
    /**
     * uploadCarCoordinate sends longitude and latitude as query parameters of a PUT, not in a
     * body. Retrofit writes each double with its toString, so 120.5 is sent as 120.5.
     */
    String URL_SUFFIX_UPLOAD_CAR_COORDINATE = "Logistics/car_manager/car_coordinate_v2";//司机端上报位置到GPS后台接口后缀
    /**
     * switchTenant answers with a LoginResultDataContext, the same type that login and
     * refreshToken return.
     */
    String URL_SUFFIX_SWITCH_TENANT = "auth/SwitchTenant/{tenantId}";//切换租户（group）接口后缀
    /**
     * checkPassword, modifyPassword and resetPassword carry the account and password values as
     * path segments of a GET and expect Response<Boolean>. Retrofit percent-encodes path values by
     * default, so a / inside a password stays within its own segment.
     */
    String URL_SUFFIX_CHECK_PASSWORD = "tenant/user/checkpassword/{loginname}/{password}";//效验密码是否正确接口后缀
    /**
     * Placeholders are filled by name, not by argument order; here the userName, newpassword,
     * oldpassword arguments happen to follow the path order anyway.
     */
    String URL_SUFFIX_MODIFY_PASSWORD = "tenant/user/modifyPassword/{loginname}/{newpassword}/{oldpassword}";//修改密码接口后缀
    String URL_SUFFIX_RESET_PASSWORD = "tenant/user/resetpassword/{loginname}/{newpassword}";//重置密码接口后缀
    //endregion

    //region 接口
    //获取隐私说明地址
    @GET(URL_AGREEMENT_INFO)
    Observable<Response<String>> getPrivacyNote();

    //获取登录界面图片验证码,流形式
    @Streaming
    @GET(URL_SUFFIX_VALIDATE_CODE)
    Observable<ResponseBody> requestImgValidateCode(@Query("guid") final String guid,
                                                    @Query("width") final int width,
                                                    @Query("height") final int height,
                                                    @Query("fontSize") final float fontSize);

    //登录
    @POST(URL_SUFFIX_LOGIN)
    Observable<Response<LoginResultDataContext>> login(@Body RequestBody body);

    //刷新token
    @GET(URL_SUFFIX_REFRESH_TOKEN)
    Observable<Response<LoginResultDataContext>> refreshToken(@Header("Authorization") String accessToken);

    //获取未读消息
    @GET(URL_SUFFIX_GET_UNREAD_COUNT)
    Observable<Response<List<GetUnreadCountDataContextChild>>> getUnreadCount(@Header("Authorization") String accessToken);

    //获取公告列表，带token
    @GET(URL_SUFFIX_GET_PAGE)
    Observable<Response<CustomNotificationResultDataContext>> getPage(@Header("Authorization") String accessToken,
                                                                      @Query("Type") final int type,
                                                                      @Query("Keyword") final String keyword,
                                                                      @Query("DateRange") final int dateRange,
                                                                      @Query("IsSign") final int isSign,
                                                                      @Query("pageindex") final int pageindex,
                                                                      @Query("pagesize") final int pagesize,
                                                                      @Query("autoread") final boolean autoread);

    //公告列表已读
    @PUT(URL_SUFFIX_MESSAGE_READ)
    Observable<Response<String>> messageRead(@Header("Authorization") String accessToken,
                                             @Path("id") final String id);

    //获取软件版本信息
    @GET(URL_SUFFIX_UPDATE_MESSAGE)
    Observable<Response<UpdateMessage>> getUpCode(@Path("version") final String version);

    //后台获取软件版本
    @GET(URL_SUFFIX_UPDATE_MESSAGE_BYUSER)
    Observable<Response<UpdateMessage>> getUpdateByToken(@Header("Authorization") String accessToken,
                                                         @Path("version") final String version);

    //按Range下载文件
    @Streaming
    @GET
    Observable<ResponseBody> requestDownLoad(@Header("Range") String range, @Url String url);

    //按userName获取云信基本信息
    @GET(URL_SUFFIX_GET_REL_INFO)
    Observable<Response<GetRelInfoResultDataContext>> getRelInfo(@Header("Authorization") String accessToken,
                                                                 @Query("userName") final String userName);

    //司机端上报位置到GPS后台
    @PUT(URL_SUFFIX_UPLOAD_CAR_COORDINATE)
    Observable<Response<UploadCarCoordinate>> uploadCarCoordinate(@Header("Authorization") String accessToken,
                                                                  @Query("longitude") final double longitude,
                                                                  @Query("latitude") final double latitude);
    //切换租户（group）
    @GET(URL_SUFFIX_SWITCH_TENANT)
    Observable<Response<LoginResultDataContext>> switchTenant(@Header("Authorization") String accessToken,
                                                              @Path("tenantId") final String tenantId);

    /**
     * 效验密码是否正确
     *
     * @param userName 账号
     * @param password 密码
     */
    @GET(URL_SUFFIX_CHECK_PASSWORD)
    Observable<Response<Boolean>> checkPassword(@Header("Authorization") String accessToken,
                                                @Path("loginname") final String userName,
                                                @Path("password") final String password);

    /**
     * 修改密码
     *
     * @param userName    账号
     * @param newpassword 新密码
     * @param oldpassword 旧密码
     */
    @GET(URL_SUFFIX_MODIFY_PASSWORD)
    Observable<Response<Boolean>> modifyPassword(@Header("Authorization") String accessToken,
                                                 @Path("loginname") final String userName,
                                                 @Path("newpassword") final String newpassword,
                                                 @Path("oldpassword") final String oldpassword);

    /**
     * 重置密码
     *
     * @param userName    账号
     * @param newpassword 新密码
     */
    @GET(URL_SUFFIX_RESET_PASSWORD)
    Observable<Response<Boolean>> resetPassword(@Header("Authorization") String accessToken,
                                                @Path("loginname") final String userName,
                                                @Path("newpassword") final String newpassword);

    //endregion
}

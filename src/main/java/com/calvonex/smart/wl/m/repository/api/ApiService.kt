/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation; every method
 * returns an RxJava Observable of ApiResponse wrapping the payload type. Relative paths such as
 * "home" resolve against the base URL of the Retrofit instance that creates this interface. @Query
 * values go into the URL, while @FormUrlEncoded methods send @Field values as a form body. The
 * api_token is sent as a query value on some endpoints and as a form field on others, so each call
 * must match its own declaration. Many calls also pass a numeric language value.
 */
package com.calvonex.smart.wl.m.repository.api

import com.calvonex.smart.wl.m.bean.Collect
import com.calvonex.smart.wl.m.bean.Exhibit
import com.calvonex.smart.wl.m.bean.ExhibitBean
import com.calvonex.smart.wl.m.bean.ExhibitPOI
import com.calvonex.smart.wl.m.bean.Exhibition
import com.calvonex.smart.wl.m.bean.HomeBean
import com.calvonex.smart.wl.m.bean.MapInfo
import com.calvonex.smart.wl.m.bean.MapRoad
import com.calvonex.smart.wl.m.bean.MapService
import com.calvonex.smart.wl.m.bean.Message
import com.calvonex.smart.wl.m.bean.MyFootPrint
import com.calvonex.smart.wl.m.bean.Question
import com.calvonex.smart.wl.m.bean.UserBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /**
     * Description: 首页信息
     */
    @GET("home")
    fun home(): Observable<ApiResponse<HomeBean?>>


    /**
     * Description: 帮助与问题
     */
    @GET("question/question_list")
    fun questionQuestionList(@Query("language") language: Int): Observable<ApiResponse<MutableList<Question>>>


    /**
     * Description: 用户注册
     */
    @FormUrlEncoded
    @POST("users/register")
    fun register(@Field("email") email: String,
                 @Field("password") password: String,
                 @Field("password_confirmation") password_confirmation: String)
            : Observable<ApiResponse<UserBean?>>

    /**
     * Description: 用户登录
     */
    @FormUrlEncoded
    @POST("users/login")
    fun usersLogin(@Field("email") email: String,
                   @Field("password") password: String)
            : Observable<ApiResponse<UserBean?>>

    /**
     * Description:第三方登录
     */
    @FormUrlEncoded
    @POST("users/login_bind")
    fun usersLoginBind(@Field("openid") openid: String,
                       @Field("b_from") b_from: String)
            : Observable<ApiResponse<UserBean?>>

    /**
     * Description:第三方登录绑定
     */
    @FormUrlEncoded
    @POST("users/register_bind")
    fun login(@Field("openid") openid: String,
              @Field("b_from") b_from: String?,
              @Field("b_nickname") b_nickname: String,
              @Field("b_avatar") b_avatar: String)
            : Observable<ApiResponse<UserBean>>

    /**
     * Description:获取个人信息
     */
    @GET("users/info")
    fun reqUserInfo(@Query("api_token") api_token: String): Observable<ApiResponse<UserBean?>>


    /**
     * Description: 生成验证码
     */
    @FormUrlEncoded
    @POST("send_sms")
    fun sendSms(@Field("phoneOremail") phoneOremail: String,
                @Field("type") type: Int)
            : Observable<ApiResponse<UserBean?>>

    /**
     * Description: 发送邮件
     */
    @GET("send_email")
    fun sendEmail(@Query("email") email: String): Observable<ApiResponse<Any?>>

    /********************* 个人中心 ******************************************************************************/
    /**
     * Description: 修改昵称
     */
    @FormUrlEncoded
    @POST("users/nickname")
    fun modifyNickname(@Field("api_token") api_token: String,
                       @Field("nickname") nickname: String): Observable<ApiResponse<String?>>

    /**
     * Description: 绑定手机/修改手机号
     */
    @FormUrlEncoded
    @POST("users/phone")
    fun usersPhone(@Field("api_token") api_token: String,
                   @Field("phone") phone: String): Observable<ApiResponse<String?>>

    /**
     * Description: 修改头像
     */
    @Multipart
    @POST("users/avatar")
    fun modifyAvatar(@Query("api_token") api_token: String,
                     @Part("avatar\"; filename=\"avatar.png") avatar: RequestBody)
            : Observable<ApiResponse<String?>>

    /**
     * Description: 系统通知列表
     */
    @GET("sys_notice_list")
    fun sysNoticeList(@Query("api_token") api_token: String): Observable<ApiResponse<MutableList<Message>?>>

    /**
     * Description: 是否有新的通知
     */
    @GET("is_newnotice")
    fun isNewNotice(@Query("api_token") api_token: String): Observable<ApiResponse<Int?>>


    /**
     * Description: 我的收藏
     */
    @GET("my_collection")
    fun myCollection(@Query("api_token") api_token: String,
                     @Query("language") language: Int,
                     @Query("skip") skip: Int,
                     @Query("take") take: Int): Observable<ApiResponse<MutableList<Collect>?>>


    /**
     * Description: 我的足迹
     */
    @GET("my_looked")
    fun myLooked(@Query("api_token") api_token: String,
                 @Query("language") language: Int,
                 @Query("skip") skip: Int,
                 @Query("take") take: Int): Observable<ApiResponse<MutableList<MyFootPrint>?>>

    /**
     * Description: 意见反馈
     */
    @FormUrlEncoded
    @POST("feedback/feedback_save")
    fun feedbackSave(@Field("language") language: Int,
                     @Field("api_token") api_token: String,
                     @Field("img") img: String,
                     @Field("content") content: String,
                     @Field("phone") phone: String): Observable<ApiResponse<Any?>>

    /**
     * Description: 意见上传图片
     */
    @Multipart
    @POST("feedback/feedback_img")
    fun feedbackImg(@Query("language") language: Int,
                    @Query("api_token") api_token: String,
                    @Part("feedback\"; filename=\"feedback.png") feedback: RequestBody)
            : Observable<ApiResponse<String?>>


    /********************* 展览主体 展品主体 ***********************************************************************/

    /**
     * Description: 获取所有展览
     */
    @GET("exhibition_list")
    fun exhibitionList(@Query("language") language: Int): Observable<ApiResponse<Exhibition?>>

    /**
     * Description: 获取展品列表
     */
    @GET("exhibit_list")
    fun exhibitList(@Query("language") language: Int,
                    @Query("exhibition_id") exhibition_id: Int,
                    @Query("skip") skip: Int,
                    @Query("take") take: Int)
            : Observable<ApiResponse<MutableList<ExhibitBean>>>

    /**
     * Description: 关键词搜索展品
     */
    @GET("exhibit_search")
    fun exhibitSearch(@Query("language") language: Int,
                      @Query("keyword") keyword: String)
            : Observable<ApiResponse<MutableList<ExhibitBean>>>

    /**
     * Description: 获取展品详情
     */
    @GET("exhibit_info")
    fun exhibitInfo(@Query("language") language: Int,
                    @Query("exhibit_id") exhibit_id: Int,
                    @Query("api_token") api_token: String)
            : Observable<ApiResponse<Exhibit?>>

    /**
     * Description: 添加足迹
     */
    @GET("visit_exhibit")
    fun visitExhibit(@Query("exhibit_id") exhibit_id: Int,
                     @Query("api_token") api_token: String)
            : Observable<ApiResponse<Int?>>

    /**
     * Description: 喜欢 收藏
     */
    @GET("do_like")
    fun doLike(@Query("exhibit_id") exhibit_id: Int,
               @Query("type") type: Int,
               @Query("api_token") api_token: String)
            : Observable<ApiResponse<Int?>>


    /********************* POl导航 *****************************************************************************/
    /**
     * Description: 地图列表
     */
    @GET("map_list")
    fun mapList(@Query("language") language: Int, @Query("floor_id") floor_id: Int)
            : Observable<ApiResponse<MutableList<MapInfo>?>>


    /**
     * Description: 地图道路列表
     */
    @GET("road_list")
    fun mapRoadList(@Query("language") language: Int, @Query("map_id") map_id: Int)
            : Observable<ApiResponse<MutableList<MapRoad>?>>

    /**
     * Description: 地图服务接口
     */
    @GET("map_service_point")
    fun mapServicePoint(@Query("map_id") map_id: Int)
            : Observable<ApiResponse<MutableList<MapService>?>>

    /**
     * Description: 获取地图所有展品
     */
    @GET("map_exhibit")
    fun reqExhibitsMapId(@Query("language") language: Int, @Query("map_id") map_id: Int)
            : Observable<ApiResponse<MutableList<ExhibitPOI>?>>
}

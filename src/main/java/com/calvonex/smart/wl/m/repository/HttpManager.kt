/*
 * Builds one shared Retrofit client over OkHttp and offers one method per backend endpoint, each
 * taking an RxJava Observer that gets the unwrapped payload on the Android main thread. Each
 * public method asks ApiService for a cold Observable of ApiResponse, adding the current
 * SP.language and UserConfig.api_token where the endpoint takes them, and passes it to
 * toSubscribe. toSubscribe runs the request on the io scheduler, takes the payload from getDatas()
 * and delivers it to the main thread. Language and token are read when a method is called, so they
 * must be set first to take effect. toSubscribeWithCache offers a second path that sends the
 * payload through RxCache under a key.
 */
package com.calvonex.smart.wl.m.repository

import android.annotation.SuppressLint
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.calvonex.smart.wl.m.BuildConfig
import com.calvonex.smart.wl.m.base.BASE_URL_API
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
import com.calvonex.smart.wl.m.repository.api.ApiResponse
import com.calvonex.smart.wl.m.repository.api.ApiService
import com.calvonex.smart.wl.m.repository.cache.RxCache
import com.calvonex.smart.wl.m.repository.cache.stategy.CacheStrategy
import com.calvonex.smart.wl.m.repository.cache.stategy.IObservableStrategy
import com.calvonex.smart.wl.m.repository.convert.GsonConverterFactory
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

/**
 * As a Kotlin object this is a single instance, and its init block runs once, the first time any
 * member is accessed.
 */
@SuppressLint("StaticFieldLeak")
object HttpManager {
    /**
     * The client and Retrofit instance are built once in init, and mApiService is the only field
     * the request methods use.
     */
    private val okHttpClient: OkHttpClient
    private val mRetrofit:Retrofit
    private val mApiService: ApiService
    /**
     * 设置超时连接
     */
    private const val DEFAULT_TIMEOUT: Long = 10

    init {
        // Request bodies carry passwords and tokens, so they are only logged in debug builds
        val level = if (BuildConfig.DEBUG)HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Log lines go to Logcat under the tag HttpManager, and with level NONE the interceptor
        // writes nothing.
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("HttpManager", message) })
        logging.level = level
        val okHttpBuilder = OkHttpClient.Builder()
        // Only the connect timeout is set here (10 seconds), so read and write timeouts keep
        // OkHttp's own defaults, and connection failures are retried by OkHttp before any error
        // reaches an observer.
        okHttpBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(logging)
        okHttpClient = okHttpBuilder.build()
        // The Gson converter is the one from this app's convert package, not Retrofit's own, and
        // the RxJava2 call adapter is what lets ApiService methods return Observables. Retrofit
        // rejects a base URL whose path does not end in a slash.
        mRetrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_URL_API)
            .client(okHttpClient)
            .build()
        // The generated ApiService only builds Observables, and no request is sent until
        // toSubscribe subscribes.
        mApiService = mRetrofit.create(ApiService::class.java)
    }

    /**
     * The variance on both parameters lets an endpoint typed to a subtype feed a wider observer,
     * for example any payload into an Observer<Any>.
     */
    @SuppressLint("CheckResult")
    private fun <T : Any> toSubscribe(o:Observable<out ApiResponse<out T?>>, s: Observer<in T>) {
        // subscribeOn puts the network call on an io thread, unsubscribeOn keeps disposal (which
        // cancels the HTTP call) off the main thread, and observeOn moves every Observer callback
        // to the main thread so it can touch views. If getDatas() returns null, the !! throws, and
        // the observer gets onError with a NullPointerException instead of onNext.
        o.subscribeOn(Schedulers.io())
            .map { it.getDatas()!! }
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }

    /**
     * T is reified so that the anonymous TypeToken<T> records the full generic type, which RxCache
     * needs to rebuild cached data. The default strategy is CacheStrategy.firstRemote().
     */
    @SuppressLint("CheckResult")
    private inline fun <reified T> toSubscribeWithCache(o:Observable<ApiResponse<T>>,s: Observer<T>, key:String,
                                         strategy: IObservableStrategy = CacheStrategy.firstRemote()) {
        // The cache transformer wraps each value, and the second map takes its data field back
        // out, so the observer sees the same type as with toSubscribe.
        o.subscribeOn(Schedulers.io())
            .map { it.getDatas() }.compose(RxCache.getDefault().transformObservable<T>(key, object : TypeToken<T>() {}.type,strategy ))
            .map { it.data }
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }

    /**
     * 注册
     */
    @SuppressLint("CheckResult")
    fun register(subscriber: Observer<UserBean>, email: String, password: String, password_confirmation:String){
        // No token is sent here, and the UserBean it returns comes through the same path as the
        // one from usersLogin.
        val observable = mApiService.register(email, password, password_confirmation)
        toSubscribe(observable,subscriber)
    }

    /**
     * 登录
     */
    @SuppressLint("CheckResult")
    fun usersLogin(subscriber: Observer<UserBean>, email: String, password: String){
        val observable = mApiService.usersLogin(email, password)
        toSubscribe(observable,subscriber)
    }

    /**
     * 获取用户信息
     */
    @SuppressLint("CheckResult")
    fun reqUserInfo(subscriber: Observer<UserBean>){
        // The token is read from UserConfig at this moment, so a request made before login or
        // after logout goes out with whatever value is stored then.
        val observable = mApiService.reqUserInfo(UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }

    /**
     * 三方登录
     */
    @SuppressLint("CheckResult")
    fun login(subscriber: Observer<UserBean>, openId: String, from:String, nickname:String, avatar: String){
        // The third-party identity fields go to the server as given, and no token or language is
        // attached.
        val observable = mApiService.login(openId, from, nickname, avatar)
        toSubscribe(observable,subscriber)
    }

    /**
     * 修改头像
     */
    @SuppressLint("CheckResult")
    fun modifyAvatar(subscriber: Observer<String>, avatar: RequestBody){
        // The multipart or raw body is built by the caller, and this method only adds the token.
        val observable = mApiService.modifyAvatar(UserConfig.api_token, avatar)
        toSubscribe(observable,subscriber)
    }

    /**
     * 修改用户名称
     */
    @SuppressLint("CheckResult")
    fun modifyNickname(subscriber: Observer<String>, nickname: String){
        val observable = mApiService.modifyNickname(UserConfig.api_token, nickname)
        toSubscribe(observable,subscriber)
    }

    /**
     * 绑定手机号
     */
    @SuppressLint("CheckResult")
    fun usersPhone(subscriber: Observer<String>, phone: String){
        val observable = mApiService.usersPhone(UserConfig.api_token, phone)
        toSubscribe(observable,subscriber)
    }

    /**
     * 首页
     */
    @SuppressLint("CheckResult")
    fun home(subscriber: Observer<HomeBean>){
        val observable = mApiService.home()
        toSubscribe(observable,subscriber)
    }

    /**
     * exhibits_map_id转换
     */
    @SuppressLint("CheckResult")
    fun reqExhibitsMapId(subscriber: Observer<List<ExhibitPOI>>){
        // The language comes from SP at call time, with a fixed 0 as the second argument, as in
        // mapList.
        val observable = mApiService.reqExhibitsMapId(SP.language, 0)
        toSubscribe(observable,subscriber)
    }

    /**
     * 地图列表
     */
    @SuppressLint("CheckResult")
    fun mapList(subscriber: Observer<List<MapInfo>>){
        val observable = mApiService.mapList(SP.language, 0)
        toSubscribe(observable,subscriber)
    }

    /**
     * 展览列表
     */
    @SuppressLint("CheckResult")
    fun exhibitionList(subscriber: Observer<Exhibition>){
        val observable = mApiService.exhibitionList(SP.language)
        toSubscribe(observable,subscriber)
    }

    /**
     * 根据展览id获得展品列表
     */
    @SuppressLint("CheckResult")
    fun exhibitList(subscriber: Observer<List<ExhibitBean>>, exhibition_id: Int){
        // Every call sends the fixed pair 0 and 200 after the exhibition id, the same pair
        // myCollection and myLooked send.
        val observable = mApiService.exhibitList(SP.language,
            exhibition_id, 0, 200)
        toSubscribe(observable,subscriber)
    }

    /**
     * 常见问题列表
     */
    @SuppressLint("CheckResult")
    fun questionQuestionList(subscriber: Observer<List<Question>>){
        val observable = mApiService.questionQuestionList(SP.language)
        toSubscribe(observable,subscriber)
    }

    /**
     * 意见反馈图片上传
     */
    @SuppressLint("CheckResult")
    fun feedbackImg(subscriber: Observer<String>, feedback:RequestBody){
        // This upload sends both language and token, unlike modifyAvatar, which sends only the
        // token.
        val observable = mApiService.feedbackImg(SP.language,UserConfig.api_token, feedback)
        toSubscribe(observable,subscriber)
    }

    /**
     * 意见反馈提交
     */
    @SuppressLint("CheckResult")
    fun feedbackSave(subscriber: Observer<Any>, img:String, content:String, phone:String){
        // The observer is typed Any, but a null payload still reaches it as onError through the !!
        // in toSubscribe.
        val observable = mApiService.feedbackSave(SP.language,UserConfig.api_token,
            img, content, phone)
        toSubscribe(observable,subscriber)
    }

    /**
     * 展品搜索
     */
    @SuppressLint("CheckResult")
    fun exhibitSearch(subscriber: Observer<List<ExhibitBean>>, keyword:String){
        val observable = mApiService.exhibitSearch(SP.language,
            keyword)
        toSubscribe(observable,subscriber)
    }

    /**
     * 发送验证码
     */
    @SuppressLint("CheckResult")
    fun sendEmail(subscriber: Observer<Any>, email: String){
        // The only input is the email, and the payload type is left open as Any.
        val observable = mApiService.sendEmail(email)
        toSubscribe(observable,subscriber)
    }

    /**
     * 展品详情
     */
    @SuppressLint("CheckResult")
    fun exhibitInfo(subscriber: Observer<Exhibit>, exhibitId: Int){
        // The token goes last here, after language and exhibit id, so the order differs from the
        // profile endpoints.
        val observable = mApiService.exhibitInfo(SP.language,
            exhibitId, UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }

    /**
     * 地图服务端点和路况信息
     */
    @SuppressLint("CheckResult")
    fun mapServicePoint(subscriber: Observer<List<MapService>>, map_id: Int){
        // Only the map id is sent, without language, unlike mapRoadList for the same map.
        val observable = mApiService.mapServicePoint(map_id)
        toSubscribe(observable,subscriber)
    }

    /**
     * 地图的导航点和线路信息
     */
    @SuppressLint("CheckResult")
    fun mapRoadList(subscriber: Observer<List<MapRoad>>, map_id: Int){
        val observable = mApiService.mapRoadList(SP.language, map_id)
        toSubscribe(observable,subscriber)
    }

    /**
     * 喜欢/点赞
     */
    @SuppressLint("CheckResult")
    fun doLike(subscriber: Observer<Int>, exhibit_id: Int, type: Int){
        // The type value goes to the server unchanged, and the Int result comes back through the
        // same unwrap as the other calls.
        val observable = mApiService.doLike(exhibit_id,
            type, UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }

    /**
     * 我的收藏
     */
    @SuppressLint("CheckResult")
    fun myCollection(subscriber: Observer<List<Collect>>){
        val observable = mApiService.myCollection(UserConfig.api_token, SP.language, 0, 200)
        toSubscribe(observable,subscriber)
    }

    /**
     * 我的足迹
     */
    @SuppressLint("CheckResult")
    fun myLooked(subscriber: Observer<List<MyFootPrint>>){
        // Uses the same token, language and fixed 0, 200 arguments as myCollection, only against a
        // different endpoint.
        val observable = mApiService.myLooked(UserConfig.api_token, SP.language, 0, 200)
        toSubscribe(observable,subscriber)
    }

    /**
     * 系统消息列表
     */
    @SuppressLint("CheckResult")
    fun sysNoticeList(subscriber: Observer<List<Message>>){
        val observable = mApiService.sysNoticeList(UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }

    /**
     * 注记点访问量
     */
    @SuppressLint("CheckResult")
    fun visitExhibit(subscriber: Observer<Int>, exhibit_id: Int){
        // Each call posts one visit for the exhibit id with the current token, and repeated calls
        // send repeated requests.
        val observable = mApiService.visitExhibit(exhibit_id,
            UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }

    /**
     * 是否有新的通知
     */
    @SuppressLint("CheckResult")
    fun isNewNotice(subscriber: Observer<Int>){
        // The Int payload is passed through as the server returns it.
        val observable = mApiService.isNewNotice(UserConfig.api_token)
        toSubscribe(observable,subscriber)
    }
}

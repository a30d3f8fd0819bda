/*
 * Keeps one Retrofit client per jq_url. getInstance reads the setting, makes sure it ends in "/",
 * and builds a new client when asked to or when the URL has changed. Each public method turns its
 * body into a Retrofit Observable and passes it to subscribe, which starts the HTTP call at once.
 * Results reach callers only through their Observer; nothing is returned.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.app.JqApplication;
import com.belvenor.jqgamesdk.bean.result.ResultCheckRealNameAuthBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.bean.result.ResultSendGameTime;
import com.belvenor.jqgamesdk.fusion.body.ReqAddOrderBody;
import com.belvenor.jqgamesdk.fusion.body.ResultAddOrderBody;
import com.belvenor.jqgamesdk.fusion.body.ResultFusionLoginBody;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The jq server over Retrofit: JSON bodies, ResultContent answers. Requests run on the io
 * scheduler; the Observer is called on the main thread. Transport failures and unreadable answers
 * reach onError.
 */
public class RetrofitUtils {

    /**
     * The jq server's paths, relative to jq_url.
     */
    interface JqApi {
        /**
         * These paths have no leading slash, so Retrofit resolves them against the base URL's
         * path; ".../api/" plus "init" posts to ".../api/init".
         */
        @POST("init")
        Observable<ResultContent<ResultInitBody>> init(@Body Map<String, String> body);

        @POST("order/add")
        Observable<ResultContent<ResultAddOrderBody>> addOrder(@Body ReqAddOrderBody body);

        @POST("login/fusion")
        Observable<ResultContent<ResultFusionLoginBody>> fusionLogin(@Body Map<String, String> body);

        @POST("realname/check")
        Observable<ResultContent<ResultCheckRealNameAuthBody>> checkRealNameAuth(@Body Map<String, String> body);

        @POST("gametime/send")
        Observable<ResultContent<ResultSendGameTime>> sendGameTime(@Body Map<String, String> body);
    }

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static RetrofitUtils sInstance;

    /**
     * Kept so getInstance can compare it with the current setting.
     */
    private final String baseUrl;
    private final JqApi api;

    private RetrofitUtils(String baseUrl) {
        this.baseUrl = baseUrl;
        // A call that stalls for 15 seconds on connect, read or write fails through the Observer's
        // onError.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // The Gson converter decodes each answer into ResultContent, and the RxJava2 adapter is
        // what lets JqApi methods return Observable.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(JqApi.class);
    }

    /**
     * The client for the settings' jq_url as it is now.
     *
     * @param fresh true builds a new client (init does, as a session starts); false reuses the
     *              last one unless jq_url changed since
     */
    public static synchronized RetrofitUtils getInstance(boolean fresh) {
        // Read on every call, so a changed jq_url takes effect with the next getInstance.
        String url = HlConfigUtils.getInstance(JqApplication.getContext()).readProperties("jq_url");
        // A missing setting is read as "", which the next step turns into "/".
        if (url == null) {
            url = "";
        }
        // Retrofit rejects a base URL whose path does not end in "/", so one is added; ".../api"
        // becomes ".../api/".
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // With fresh false and an unchanged URL the old client is reused. A caller still holding
        // an older instance keeps that instance's old URL.
        if (fresh || sInstance == null || !sInstance.baseUrl.equals(url)) {
            Logger.d("jq server: " + url);
            sInstance = new RetrofitUtils(url);
        }
        return sInstance;
    }

    private static <T> void subscribe(Observable<T> observable, Observer<T> observer) {
        // Retrofit's Observable is cold: every subscribe sends one new HTTP request. The network
        // work runs on io, and every Observer callback runs on the main thread, where UI work is
        // allowed. A caller can cancel only through the Disposable passed to its onSubscribe.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Every request method works the same way: it builds the Observable and subscribes at once.
     */
    public void init(Map<String, String> params, Observer<ResultContent<ResultInitBody>> observer) {
        subscribe(api.init(params), observer);
    }

    public void addOrder(ReqAddOrderBody body, Observer<ResultContent<ResultAddOrderBody>> observer) {
        subscribe(api.addOrder(body), observer);
    }

    public void fusionLogin(Map<String, String> params, Observer<ResultContent<ResultFusionLoginBody>> observer) {
        subscribe(api.fusionLogin(params), observer);
    }

    public void checkRealNameAuth(Map<String, String> params, Observer<ResultContent<ResultCheckRealNameAuthBody>> observer) {
        subscribe(api.checkRealNameAuth(params), observer);
    }

    public void sendGameTime(Map<String, String> params, Observer<ResultContent<ResultSendGameTime>> observer) {
        subscribe(api.sendGameTime(params), observer);
    }
}

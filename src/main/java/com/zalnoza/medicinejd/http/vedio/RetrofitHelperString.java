/*
 * Builds one Retrofit instance for the video endpoint, matching the live helper except for its
 * base address. It returns raw string bodies and RxJava 2 observables on an OkHttp client with
 * 120-second connect and read timeouts. getInstance creates the helper lazily under a lock, and
 * the video-side NormalRequest takes its Retrofit from here.
 */
package com.zalnoza.medicinejd.http.vedio;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelperString {

    /**
     * Public and assignable; getInstance builds a new helper only while this is null.
     */
    public static RetrofitHelperString helper;
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3*40*1000, TimeUnit.MILLISECONDS)
            .readTimeout(3*40*1000,TimeUnit.MILLISECONDS)
            .build();

    /**
     * Read only when the helper is built, so a later change does not reach the built instance.
     */
    public static String BASEURL = "http://video-api.example";

    public static String childurl = "/AppResolveDatas.ashx";
    private Retrofit retrofit;

    public RetrofitHelperString() {
        initRetrofit();
    }

    private void initRetrofit(){
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BASEURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitHelperString getInstance() {
        if (helper == null) {
            helper = new RetrofitHelperString();
        }
        return helper;
    }

    public Retrofit getRetrofit(){
        return retrofit;
    }

}

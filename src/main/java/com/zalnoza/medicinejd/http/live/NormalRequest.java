/*
 * Sends form posts through the live-side Retrofit instance as one shared object. The call runs on
 * an I/O thread and its results reach the listener on the Android main thread. Each subscription
 * is recorded with the top-level class that wrote its listener and is removed on completion or
 * error, so deleteRequest can cancel one screen's calls. The owner lookup and the cancelling loop
 * come from the video-side NormalRequest, which this class otherwise mirrors.
 */
package com.zalnoza.medicinejd.http.live;

import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.NormalApi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

/**
 * 负责Postparams参数
 */

public class NormalRequest {

    private static NormalRequest mRequest;
    /** Each request in flight, with the top-level class (screen or fragment) whose listener made it. */
    private static HashMap<Disposable, Class<?>> mDisposables;
    /**
     * Built along with the instance from the live helper, so calls use the live base address and
     * its 120-second timeouts.
     */
    Retrofit mRetrofit = RetrofitHelperString.getInstance().getRetrofit();
    private NormalApi api = mRetrofit.create(NormalApi.class);

    private NormalRequest() {
        // The map is static but created here, so it stays null until instanceOf first runs.
        mDisposables = new HashMap<>();
    }

    public static synchronized NormalRequest instanceOf() {
        if (mRequest == null) {
            mRequest = new NormalRequest();
        }
        return mRequest;
    }

    public void request(HashMap<String, String> params, OnRequestListener listener) {
        api.requestFromWeb(RetrofitHelperString.childurl,params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // Kept so that onError and onComplete can remove this call's own entry.
                    Disposable mDisposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (mDisposables != null){
                            mDisposable = d;
                            mDisposables.put(d, com.zalnoza.medicinejd.http.vedio.NormalRequest.ownerOf(listener));
                        }
                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        if (listener != null){
                            listener.onSuc(s);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed call leaves the map before its listener hears of it, and the
                        // listener gets only the exception message.
                        mDisposables.remove(mDisposable);
                        if (listener != null){
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        mDisposables.remove(mDisposable);
                    }
                });
    }


    /**
     * Cancels only the requests made by these screens (an activity and its fragments), so those of
     * other living screens still reach their listeners.
     */
    public static void deleteRequest(List<?> screens) {
        // Before any live request the map is still null, and the delegate then does nothing.
        com.zalnoza.medicinejd.http.vedio.NormalRequest.deleteRequest(mDisposables, screens);
    }



}

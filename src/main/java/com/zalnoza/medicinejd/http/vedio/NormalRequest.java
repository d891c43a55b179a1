package com.zalnoza.medicinejd.http.vedio;

import com.zalnoza.medicinejd.http.listener.OnRequestListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class NormalRequest {

    private static NormalRequest mRequest;
    private static CompositeDisposable mDisposables;
    private NormalApi api = RetrofitHelperString.getInstance().getRetrofit().create(NormalApi.class);

    private NormalRequest() {
        mDisposables = new CompositeDisposable();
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
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (mDisposables != null){
                            mDisposables.add(d);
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
                        if (listener != null){
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    public static void deleteRequest() {
        if (mDisposables != null) {
            mDisposables.clear();
        }
    }



}

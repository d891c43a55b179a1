/*
 * Sends form posts through the video-side Retrofit instance as a shared singleton, subscribing on
 * an I/O thread and observing on the Android main thread. onSubscribe records each call's
 * Disposable with the top-level class that wrote its listener, and onError and onComplete remove
 * it again. deleteRequest walks such a map and disposes each call owned by one of the given
 * screens. The live-side helper reuses that loop and ownerOf on its own map.
 */
package com.zalnoza.medicinejd.http.vedio;

import com.zalnoza.medicinejd.http.listener.OnRequestListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NormalRequest {

    private static NormalRequest mRequest;
    /** Each request in flight, with the top-level class (screen or fragment) whose listener made it. */
    private static HashMap<Disposable, Class<?>> mDisposables;
    /**
     * Created along with the instance from the video helper.
     */
    private NormalApi api = RetrofitHelperString.getInstance().getRetrofit().create(NormalApi.class);

    private NormalRequest() {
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
                    Disposable mDisposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (mDisposables != null){
                            mDisposable = d;
                            // Keyed by the Disposable, so the same call is found again on
                            // completion, error or cancellation.
                            mDisposables.put(d, ownerOf(listener));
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
        deleteRequest(mDisposables, screens);
    }

    /** Cancels and drops the requests in this map (of either request helper) that these screens made. */
    public static void deleteRequest(Map<Disposable, Class<?>> requests, List<?> screens) {
        if (requests != null) {
            Iterator<Map.Entry<Disposable, Class<?>>> it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Disposable, Class<?>> request = it.next();
                // isInstance also matches subclasses; e.g. a listener written as an anonymous
                // class inside a fragment has that fragment as owner, so passing the activity and
                // that fragment cancels it.
                for (Object screen : screens) {
                    if (request.getValue().isInstance(screen)) {
                        request.getKey().dispose();
                        // Removing through the iterator keeps the walk valid, whereas removing
                        // from the map directly would throw ConcurrentModificationException on the
                        // next step.
                        it.remove();
                        // Leaves the screen loop so the same entry is not removed twice.
                        break;
                    }
                }
            }
        }
    }

    /** The top-level class (screen or fragment) that a listener is written in. */
    public static Class<?> ownerOf(OnRequestListener listener) {
        // Climbs out of nested, inner and anonymous classes: an anonymous listener inside an inner
        // class of an activity resolves to that activity.
        Class<?> owner = listener.getClass();
        while (owner.getEnclosingClass() != null) {
            owner = owner.getEnclosingClass();
        }
        return owner;
    }



}

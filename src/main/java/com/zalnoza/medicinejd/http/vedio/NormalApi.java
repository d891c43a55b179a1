/*
 * Retrofit endpoint: a form-encoded POST to a per-call URL, map entries as form fields, raw
 * response text as an Observable.
 */
package com.zalnoza.medicinejd.http.vedio;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NormalApi {


    @FormUrlEncoded
    @POST
    Observable<String> requestFromWeb(@Url String url, @FieldMap HashMap<String, String> params);

}

/*
 * Serializes an entity with the shared Gson wrapper and posts it as the single "rest" form field
 * through the live-side NormalRequest, so it reaches the live base address.
 */
package com.zalnoza.medicinejd.http.live;

import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;

import java.util.HashMap;

/**
 * httpRequest
 * 但传递两个参数的时候使用
 */
public class HttpRequest {

    public static void request(HttpEntity entity, OnRequestListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("rest",GsonWrapper.instanceOf().toJson(entity));
        NormalRequest.instanceOf().request(params,listener);
    }

}

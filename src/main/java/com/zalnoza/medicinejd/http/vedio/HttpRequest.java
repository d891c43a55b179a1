/*
 * Works like the live HttpRequest but also logs the JSON and routes through the video-side
 * NormalRequest, so requests reach the video base address.
 */
package com.zalnoza.medicinejd.http.vedio;

import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.utils.L;

import java.util.HashMap;

/**
 * Sends the entity as JSON in the "rest" form field.
 */
public class HttpRequest {


    public static void request(HttpEntity entity, OnRequestListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("rest",GsonWrapper.instanceOf().toJson(entity));
        L.Li(GsonWrapper.instanceOf().toJson(entity));
        NormalRequest.instanceOf().request(params,listener);
    }

}

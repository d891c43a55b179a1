/*
 * Shares one Gson instance behind a lazily created, lock-guarded singleton. It turns request
 * entities into JSON and response text back into objects.
 */
package com.zalnoza.medicinejd.http.vedio;

import com.google.gson.Gson;

public class GsonWrapper {
    private Gson gson ;
    private static GsonWrapper gsonWrapper;
    private Class t;
    private GsonWrapper() {
        gson = new Gson();
    }

    public static synchronized GsonWrapper instanceOf() {
        if (gsonWrapper == null) {
            gsonWrapper = new GsonWrapper();
        }
        return gsonWrapper;
    }

    /**
     * Maps JSON onto the given class; on malformed input Gson's own exceptions pass through.
     */
    public <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json,clazz);
    }

    public String toJson(Object object){
        return gson.toJson(object);
    }

}

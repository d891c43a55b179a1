/*
 * Request envelope whose public fields Gson serializes by name into the JSON sent in the "rest"
 * field; payload carries typed items and paramz untyped ones.
 */
package com.zalnoza.medicinejd.http.vedio;

import java.util.List;

public class HttpEntity<T> {

    public String app;
    public String id;
    public String path;
    public String res;
    /**
     * Primitive fields are always written, as 0 when unset, while a default Gson leaves unset
     * strings and lists out.
     */
    public int status;
    public int type;
    public String token;

    public List<T> payload;
    public List<Object> paramz;

    @Override
    public String toString() {
        return "HttpEntity{" +
                "app='" + app + '\'' +
                ", id='" + id + '\'' +
                ", path='" + path + '\'' +
                ", res='" + res + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", token='" + token + '\'' +
                ", paramz=" + paramz +
                ", payload=" + payload +
                '}';
    }

    /**
     * Leaves token null, so it is not sent.
     */
    public HttpEntity(String path, String res, List<T> payload) {
        this.path = path;
        this.res = res;
        this.payload = payload;
    }

    public HttpEntity(String path, String res, List<T>payload, String token) {
        this.path = path;
        this.res = res;
        this.token = token;
        this.payload = payload;
    }

    /**
     * Lets callers fill the fields one by one.
     */
    public HttpEntity() {
    }

}

/*
 * Callback pair a request reports to: response text or error message.
 */
package com.zalnoza.medicinejd.http.listener;

/**
 * 请求返回
 */

public interface OnRequestListener {
    void onSuc(String result);
    void onError(String msg);
}

/*
 * Static logging entry points that callers invoke without an instance; both methods take their
 * text and return without writing anything.
 */
package com.zalnoza.medicinejd.utils;

public class L {
    /** 是否是调试状态 */
    private static final boolean isDebug = false;

    /** 带标签输出日志（当前为空实现） */
    public static void LI(String tag, String msg) {
    }

    /** 输出日志消息（当前为空实现） */
    public static void Li(String msg) {
    }
}

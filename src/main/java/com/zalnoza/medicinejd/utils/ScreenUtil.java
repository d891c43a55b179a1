/*
 * Reads the display height in pixels from the context's resource display metrics.
 */
package com.zalnoza.medicinejd.utils;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class ScreenUtil {
    public static int getScreenHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

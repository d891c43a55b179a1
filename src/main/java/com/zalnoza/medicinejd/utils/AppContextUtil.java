package com.zalnoza.medicinejd.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppContextUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getInstance() {
        return sContext;
    }
}

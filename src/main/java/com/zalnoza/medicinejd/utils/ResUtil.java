/*
 * Reads a string resource through the given context, which must not be null.
 */
package com.zalnoza.medicinejd.utils;

import android.content.Context;
import android.support.annotation.StringRes;

public class ResUtil {

    public static final String getResString(Context context,@StringRes int resId){
        return context.getResources().getString(resId);
    }
}

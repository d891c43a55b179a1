/*
 * Converts dp to pixels using the screen density, adding 0.5 before truncating; for example, 10dp
 * at density 1.5 gives 15.
 */
package com.zalnoza.medicinejd.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

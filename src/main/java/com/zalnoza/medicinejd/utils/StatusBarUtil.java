package com.zalnoza.medicinejd.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Paints the status bar area with a drawable: the bar is made translucent and a view of the
 * status bar's height, with that drawable as background, is put on top of the decor view.
 */
public class StatusBarUtil {

    private static final String TAG_STATUS_BAR = "status_bar_bg";

    public static void setStatusBarBgDrawable(Activity activity, @DrawableRes int drawableRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View statusBar = decorView.findViewWithTag(TAG_STATUS_BAR);
        if (statusBar == null) {
            int height = getStatusBarHeight(activity);
            statusBar = new View(activity);
            statusBar.setTag(TAG_STATUS_BAR);
            decorView.addView(statusBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.setPadding(0, height, 0, 0);
        }
        statusBar.setBackground(ContextCompat.getDrawable(activity, drawableRes));
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}

/*
 * Shows a toast built from the layout_toast view, placed near the top of the screen.
 */
package com.zalnoza.medicinejd.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnoza.medicinejd.R;

public class ToastUtil {
    public static void ToastShort(Context context, String content) {
        // A null context or null or empty text shows nothing and returns quietly.
        if (context != null && !TextUtils.isEmpty(content)) {
            Toast toast = new Toast(context);
            View layout = View.inflate(context, R.layout.layout_toast, null);
            TextView tv = layout.findViewById(R.id.tv_content);
            tv.setText(content);
            toast.setView(layout);
            // The offsets are pixels: 70 down from the top edge, with no horizontal shift.
            toast.setGravity(Gravity.TOP, 0, 70);
            toast.show();
        }

    }
}

/*
 * Builds a dialog in the LoadingDialog style that holds only a ProgressBar. The private
 * constructor means instances come from createLoadingDialog, whose dialog the back key can cancel
 * but an outside touch cannot.
 */
package com.zalnoza.medicinejd.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.zalnoza.medicinejd.R;

/**
 * A small spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    public static LoadingDialog createLoadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

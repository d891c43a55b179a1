/*
 * Base for screens: onCreate sets the layout from getContentResId, caches context and application,
 * and wires the optional rl_net_error panel. It then calls initView, initData and initListener in
 * that order. A lazily built loading dialog is shared through startMyDialog and stopMyDialog, and
 * its listeners fire the dialogShow and dialogDismis hooks. Three helpers switch the error panel
 * between empty, network-error and hidden.
 */
package com.zalnoza.medicinejd.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnoza.medicinejd.MedicineApplication;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.http.vedio.NormalRequest;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected MedicineApplication app;
    protected Context mContext;
    /**
     * Built on the first startMyDialog and set back to null by stopMyDialog, so each start after a
     * stop builds a new dialog.
     */
    private LoadingDialog myloading;
    /**
     * Null when the layout has no rl_net_error view; every helper that touches it checks for that
     * first.
     */
    protected RelativeLayout rl_net_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including the one for
        // rl_net_error.
        setContentView(getContentResId());
        mContext = this;
        app = (MedicineApplication) getApplication();
        rl_net_error = findViewById(R.id.rl_net_error);
        if (rl_net_error != null) {
            rl_net_error.setOnClickListener(this);
        }
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar);
        // mContext and app are already set here, so subclass init code may use them.
        initView();
        initData();
        initListener();
    }

    protected void initListener() {
    }

    protected void initData() {

    }

    protected abstract void initView();

    protected abstract int getContentResId();

    @Override
    public void onClick(View v) {

    }

    public void startMyDialog() {
        if (myloading == null) {
            myloading = LoadingDialog.createLoadingDialog(mContext);
            myloading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogDismis();
                }
            });
            myloading.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogShow();
                }
            });
        }
        // Showing is skipped while the activity is finishing, but the dialog is still created and
        // kept.
        if (!isFinishing()) {
            myloading.show();
        }
    }

    public void dialogShow() {

    }

    public void stopMyDialog() {
        if (myloading != null) {
            if (!isFinishing()) {
                myloading.dismiss();
            }
            // Cleared even when dismiss was skipped, so the next start builds a fresh dialog.
            myloading = null;
        }
    }

    public void dialogDismis() {

    }

    @Override
    public void onBackPressed() {
        // With the loading dialog showing, the activity is finished in addition to the default
        // back handling below.
        if (myloading != null && myloading.isShowing()) {
            finish();
        }
        super.onBackPressed();
    }


    /**
     * Assumes a layout with rl_net_error also holds tv_warning and iv_empty, which get the
     * empty-data text and icon.
     */
    protected void showNotData() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_warning)).setText(R.string.net_empty);
            ((ImageView)findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_normal_empty);
        }
    }

    protected void showNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_warning)).setText(R.string.net_error);
            ((ImageView)findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void hideNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // This screen's own requests and its fragments' are cancelled, on both request helpers;
        // those of other living screens go on.
        List<Object> screens = new ArrayList<Object>(getSupportFragmentManager().getFragments());
        screens.add(this);
        super.onDestroy();
        NormalRequest.deleteRequest(screens);
        com.zalnoza.medicinejd.http.live.NormalRequest.deleteRequest(screens);
    }
}

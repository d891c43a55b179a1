/*
 * Base for fragments that inflate their layout once and keep it in viewContent, so
 * initContentView, initListener and initData run only on the first onCreateView, in that order.
 * Later calls return the same view after removing it from any previous parent. A loading dialog is
 * built lazily and shown or dismissed only while the host activity is not finishing, and three
 * helpers switch the optional rl_net_error panel.
 */
package com.zalnoza.medicinejd.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.view.LoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected View viewContent;
    protected RelativeLayout rl_net_error;
    private LoadingDialog myloading;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reassigned on every onCreateView, so it points at the current host activity.
        mContext = getActivity();

        // A non-null viewContent means the view and its listeners already exist, so setup is
        // skipped.
        if (viewContent == null) {
            viewContent = inflater.inflate(getContentView(), container, false);
            rl_net_error = viewContent.findViewById(R.id.rl_net_error);
            if (rl_net_error != null) {
                rl_net_error.setOnClickListener(this);
            }
            initContentView(viewContent);
            initListener();
            initData();
        }
        // The cached view is reused, so detach it from its previous parent first
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            // Returning a view that still has a parent would make the framework throw when it adds
            // the view again.
            parent.removeView(viewContent);
        }

        return viewContent;
    }


    protected void initListener() {
    }

    public void initData() {

    }


    public abstract int getContentView();

    public abstract void initContentView(View view);


    @Override
    public void onClick(View v) {

    }

    public void startMyDialog() {
        if (myloading == null) {
            myloading = LoadingDialog.createLoadingDialog(mContext);
        }
        // getActivity is null when detached, so in that case the dialog is created but not shown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            myloading.show();
        }
    }

    public void stopMyDialog() {
        if (myloading != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                myloading.dismiss();
            }
            // Dropped even when dismiss was skipped, so the next start creates a new dialog.
            myloading = null;
        }
    }

    /**
     * Acts only after onCreateView has found rl_net_error; tv_warning and iv_empty are then looked
     * up in viewContent.
     */
    protected void showNotData() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(R.string.net_empty);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_normal_empty);
        }
    }

    protected void showNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(R.string.net_error);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void hideNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.GONE);
        }
    }
}

/*
 * Lists exam papers for the course id stored in preferences: random-test papers when the intent
 * type is -1, or otherwise mock papers of the type whose index the intent gives. initData sets
 * isOverBuy from stored course type ids, reads the type and calls requestData. requestData picks
 * GetRtTestPageCatalog or GetMockTestPageCatalog, shows a loading dialog and arms a 20-second
 * timeout message 1001 that switches to the network-error view. Tapping a row opens
 * ExamPaperUnitAcitity with the paper's mockBaseId and mockName and the random flag. goSetting
 * shows a dialog whose positive button opens this app's system details page.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.adapter.ExamPaperAdapter;
import com.zalnoza.medicinejd.project.questionbank.entity.request.EasyErrorListEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:试卷列表界面
 */
public class ExamPaperListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rv_content;
    ImageView iv_before;
    TextView tv_title;
    ExamPaperAdapter mAdapter;
    /**
     * Backing list shared with the adapter; parseData refills it in place.
     */
    ArrayList<ExamPaperEntity.PayloadBean> mDatas = new ArrayList<>();

    /**
     * Either -1 for random tests or an index into Static.StaticString.EXAMTYPEID.
     */
    int type;
    String courseId, token;

    /**
     * requestData sends 1001 with a 20-second delay; both request callbacks and onDestroy remove
     * it before it can fire late.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    showNetError();
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in initData when the type is -1; it selects the request used and is passed on when a row
     * is opened.
     */
    boolean isRandomExam = false;
    /**
     * Set when the stored course type id string contains courseId.
     */
    boolean isOverBuy = false;

    @Override
    protected int getContentResId() {
        return R.layout.act_question_bank;
    }

    @Override
    protected void initView() {

        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        ((TextView) findViewById(R.id.tv_title)).setText("试卷列表");
        iv_before = findViewById(R.id.iv_left);
        rv_content = findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        rv_content.setAdapter(mAdapter = new ExamPaperAdapter(mDatas, mContext));
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }


    @Override
    protected void initData() {
        courseId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");

        // Account type 2 reads its course type ids from the user preferences file; every other
        // account type reads the over-bought course types from the "timingedu" file.
        if (SPUtils.getInstance("timingedu_user").getInt("SP_ACCOUNTTYPE") == 2) { //子账号
            String courseTypeIDStr = SPUtils.getInstance("timingedu_user").getString("SP_ACCOUN_COURSETYPEIDS");
            // The test is a substring match on the stored string, so with courseId "12" a stored
            // "5,123" also sets the flag.
            if (courseTypeIDStr.contains(courseId)) isOverBuy = true;
        } else {
            String courseTypeIDStr = SPUtils.getInstance("timingedu").getString("SP_USER_OVERBUY_COURSETYPES");
            if (courseTypeIDStr.contains(courseId)) isOverBuy = true;
        }

        mAdapter.setOverBuy(true);
        type = getIntent().getIntExtra("INTENT_EXTRA_EXAM_TYPE", 0);
        // A missing extra gives 0, which loads the mock papers of the first type.
        if (-1 == type) isRandomExam = true;

        if (TextUtils.isEmpty(token)) {
        }
        requestData();
    }

    private void requestData() {
        HttpEntity httpEntity;
        ArrayList<EasyErrorListEntity> params = new ArrayList<>();
        if (isRandomExam) {//是否为随机考试
            params.add(new EasyErrorListEntity(courseId, null, 0));
            httpEntity = new HttpEntity<>("EqExamMgr", "GetRtTestPageCatalog", params, token);
        } else {
            // Here type is used as an array index, so for mock papers it must lie within
            // EXAMTYPEID; for example type 0 sends EXAMTYPEID[0].
            params.add(new EasyErrorListEntity(courseId, Static.StaticString.EXAMTYPEID[type], 0));
            httpEntity = new HttpEntity<>("EqExamMgr", "GetMockTestPageCatalog", params, token);
        }
        startMyDialog();
        // The timeout is armed after the dialog opens so that message 1001 has a dialog to close.
        mHandler.sendEmptyMessageDelayed(1001, 20000);
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                mHandler.removeMessages(1001);
                stopMyDialog();
                hideNetError();
                ExamPaperEntity entity = GsonWrapper.instanceOf().parseJson(result, ExamPaperEntity.class);
                if (entity == null) {
                    showNotData();
                    return;
                }
                // Status 0 with an empty payload logs the raw answer and shows the empty-data
                // view; a non-zero status shows the same view without logging.
                if (entity.status == 0) {
                    if (entity.payload.size() == 0) {
                        L.Li(result);
                        showNotData();
                    } else {
                        parseData(entity.payload);
                    }
                } else {
                    showNotData();
                }
            }

            @Override
            public void onError(String e) {
                mHandler.removeMessages(1001);
                stopMyDialog();
                showNetError();
            }
        });
    }


    private void parseData(List<ExamPaperEntity.PayloadBean> payload) {
        mDatas.clear();
        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initListener() {
        iv_before.setOnClickListener(this);
        mAdapter.setOnRvItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The random flag is forwarded so the next screen knows which kind of paper it is
                // showing.
                ExamPaperUnitAcitity.toThis(mContext, mDatas.get(position).mockBaseId, mDatas.get(position).mockName, isRandomExam);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The network-error view reruns the same request, using the isRandomExam and type
            // already set.
            case R.id.rl_net_error:
                requestData();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Pass -1 for random tests or an index into EXAMTYPEID for mock papers.
     */
    public static void toThis(Context context, int type) {
        Intent intent = new Intent(context, ExamPaperListActivity.class);
        intent.putExtra("INTENT_EXTRA_EXAM_TYPE", type);
        context.startActivity(intent);
    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    private void showNotifyDialog(String chapter) {
    }

    private void shareApp(String chapter) {
    }

    private void dynamicRequestPermission(String rationale, int requestCode, String writePermission) {
    }

    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;

    /**
     * Cancel only dismisses the dialog; the positive button opens the system settings page for
     * this app.
     */
    private void goSetting() {
        new MaterialDialog.Builder(mContext).title("温馨提示")
                .content("分享需您同意读取内存卡权限")
                .positiveText("去设置")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            startAppSettings();
                        }
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app; here that is
        // this app's own package name.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot touch the views after the activity is destroyed.
        mHandler.removeMessages(1001);
    }
}

/*
 * Shows an order summary for the video ids passed in the intent and pays it through Alipay.
 * initData reads the stored user id and, if one is present, requestData asks the server to create
 * the order. The first payload item becomes payBean, which fills the labels and unlocks the pay
 * button. toPay runs the Alipay SDK on a worker thread and hands the PayResult to mHandler on the
 * main thread. There parsePayResult either broadcasts the purchase and closes the screen, or shows
 * a failure toast; mHandler also carries the 30-second order timeout.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.live.HttpRequest;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusBuySucEntity;
import com.zalnoza.medicinejd.project.video.entity.request.VedioPayEntity;
import com.zalnoza.medicinejd.project.video.entity.result.PayEntity;
import com.zalnoza.medicinejd.project.video.entity.result.PayResult;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayDetailAcitity extends BaseActivity{

    TextView tv_order_number;
    TextView tv_name;
    TextView tv_desc;
    TextView tv_price;
    ImageView iv_left;
    TextView tv_title;

    /**
     * Null until the order request succeeds; while it stays null, onClick ignores the pay button
     * and the timeout reports a network error.
     */
    PayEntity.PayloadBean payBean;

    ArrayList<String> mVedioIds;
    /**
     * Nothing is ever added to this list here, so the pay request carries no live ids.
     */
    ArrayList<String> mLiveIds;

    String userId;

    /**
     * Message code for a finished payment, kept distinct from 1001, the order-timeout code;
     * mHandler handles both.
     */
    final int payResultCode = 1003;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this,R.drawable.shape_bg_statusbar_main_color);
        tv_order_number = findViewById(R.id.tv_order_number);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_price = findViewById(R.id.tv_price);
        iv_left = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("订单详情");
    }

    @Override
    protected void initData() {
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // Without a stored user id there is no one to bill, so the screen closes before any
        // request is sent.
        if(TextUtils.isEmpty(userId)){
            finish();
        }else{
            mVedioIds = getIntent().getStringArrayListExtra("INTENT_EXTRA_VEDIO_IDS");
            mLiveIds = new ArrayList<>();
            requestData();
        }
    }

    private void requestData() {
        ArrayList<VedioPayEntity> pams = new ArrayList<>();
        pams.add(new VedioPayEntity(userId,mLiveIds,mVedioIds));
        HttpEntity entity = new HttpEntity("OnlinePayMgr","AliAppPay",pams);
        startMyDialog();
        // 30秒后仍未拿到订单则提示网络错误
        mHandler.sendEmptyMessageDelayed(1001,30000L);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                stopMyDialog();
                hideNetError();
                PayEntity entity = (PayEntity) GsonWrapper.instanceOf().parseJson(result,PayEntity.class);
                if(entity == null){
                    ToastUtil.ToastShort(mContext,"数据加载错误");
                }else{
                    if(entity.status == 0){
                        // Only the first payload item is used; an empty payload or a non-zero
                        // status is treated like a network error.
                        if(entity.payload.size() != 0){
                            payBean = entity.payload.get(0);
                            parseData();
                        }else{
                            showNetError();
                        }
                    }else{
                        showNetError();
                    }
                }

            }

            @Override
            public void onError(String e) {
                showNetError();
                stopMyDialog();
                ToastUtil.ToastShort(mContext,"获取数据失败");
            }
        });
    }

    private void parseData() {

        tv_order_number.setText(payBean.orderId);
        tv_name.setText(payBean.subject);
        tv_desc.setText(payBean.body);
        // For example, an amount of 19.9 is shown as ¥19.9.
        tv_price.setText(String.valueOf(
                "¥" + payBean.amount
        ));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_pay).setOnClickListener(this);
        iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_pay:
                if(payBean != null){
                    toPay();
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void toPay(){
        // payV2 blocks until the Alipay flow returns, so it runs off the main thread, and the
        // result is posted through mHandler rather than touching views here.
        new Thread(){
            @Override
            public void run() {
                L.Li(payBean.orderStr);
                PayTask alipay = new PayTask(PayDetailAcitity.this);
                Map<String, String> result = alipay.payV2(payBean.orderStr,true);

                PayResult payResult = new PayResult(result);
                Message msg = new Message();
                msg.what = payResultCode;
                msg.obj = payResult;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * looper and both message codes are handled on the UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case payResultCode:
                    PayResult payResult = (PayResult) msg.obj;
                    parsePayResult(payResult);
                    break;
                case 1001:
                    stopMyDialog();
                    // The timeout is not cancelled when the order arrives, so if it fires later it
                    // only closes the dialog.
                    if(payBean == null){
                        showNetError();
                    }
                    break;
            }
        }
    };

    private void parsePayResult(PayResult payResult) {
        L.Li(payResult.getResultStatus() + "===============" + payResult.toString());
        // Only status "9000" counts as paid; the event carries the bought video ids so subscribers
        // such as SelectCourseClassActivity can flag those items.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            EventBus.getDefault().post(new EventBusBuySucEntity(mVedioIds));
            finish();
        } else {
            ToastUtil.ToastShort(mContext,"支付失败，请您稍后再试。");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The 30 s order timeout must not outlive the screen.
        mHandler.removeMessages(1001);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_paydetail;
    }

}

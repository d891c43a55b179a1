/*
 * Collects the real name, gender and province/city for the final registration step, then submits
 * them with the phone, user code, password and verification code passed in through the Intent by
 * toThis. initData reads those extras and starts loading the region list. The response fills
 * mBaseDatas, options1Items and options2Items in parallel and hands the two name lists to the
 * picker built in initView. Picking a region stores its ids and a display address, and the finish
 * button needs both ids before it sends the StudentRegister request. A reply with status 0 writes
 * the login state and user details to preferences, then closes the login screen and this one.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.live.HttpRequest;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.RegistSubmitEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.ProvinceCityEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.RegistEntity;
import com.zalnoza.medicinejd.utils.KeyboardUtil;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 注册第三步
 */
public class RigisterFinishActivity extends BaseActivity {

    EditText mETRealName;
    TextView mTVChooseGender;
    TextView mTVChooseAddress;
    TextView mTVFinish;

    String mPhone;
    String mUserCode;
    String mPWD;
    String mVerCode;
    /**
     * Gender code sent to the server: 0 when the man option is picked, 1 for woman. As an int
     * field it starts at 0, so a user who never opens the gender dialog is submitted and stored as
     * 男.
     */
    int mGender;
    private OptionsPickerView picker;

    /**
     * First-level picker names, one per province, kept index-aligned with mBaseDatas so a picker
     * position can be mapped back to its ids.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * Second-level city names: entry i lists the cities under options1Items entry i, in the same
     * order as that province's cityInfo.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Ids of the picked province and city; both must be non-empty before checkDataIsRight2Rigister
     * will submit.
     */
    private String mProvinceId;
    private String mCityId;
    private ArrayList<ProvinceCityEntity.PayloadBean> mBaseDatas = new ArrayList<>();
    /**
     * Display text of the picked region, shown on the address field and saved to preferences after
     * a successful registration.
     */
    String address;

    @Override
    protected void initView() {
        mETRealName = findViewById(R.id.et_realname);
        mTVChooseGender = findViewById(R.id.tv_choosegender);
        mTVChooseAddress = findViewById(R.id.tv_chooseaddress);
        mTVFinish = findViewById(R.id.tv_finish);

        // Picker callback: options1 is the province index and option2 the city index. The same
        // indexes work in mBaseDatas and in both name lists because requestProvinceCityData
        // appends to all of them in one loop.
        picker = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                //地区
                mProvinceId = mBaseDatas.get(options1).proviceId;
                mCityId = mBaseDatas.get(options1).cityInfo.get(option2).cityId;
                L.Li(mProvinceId + "=======选择城市=======" + mCityId);
                String province = options1Items.get(options1);
                // For these six first-level entries the address is the first-level name alone. Any
                // other province gets its name, a space and the city name; for example, province
                // index 2 with city index 0 gives options1Items[2] + " " + options2Items[2][0].
                if ("北京市".equals(province) || "上海市".equals(province) ||"天津市".equals(province) ||"重庆市".equals(province)
                        || "澳门".equals(province) || "香港".equals(province)) {
                    address = province;
                } else {
                    address = options1Items.get(options1) + " " + options2Items.get(options1).get(option2);
                }
                mTVChooseAddress.setText(address);

            }
        })
                .setTitleText("选择城市")
                .setTitleColor(getResources().getColor(R.color.ThreeC))//标题颜色
                .setTitleSize(18)//标题字体大小
                .setCancelText("取消")//取消按钮文字
                .setCancelColor(getResources().getColor(R.color.main_color))//取消按钮文字颜色
                .setOutSideCancelable(true)//点击外部dismiss
                .setSubCalSize(18)//确定和取消文字大小
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(getResources().getColor(R.color.main_color))//确定按钮文字颜色
                .setContentTextSize(18)//滚轮文字大小
                .setCyclic(false, false, false)
                .build();
    }

    @Override
    protected void initData() {
        // toThis writes these extras. Phone, user code and password are required; the verification
        // code may be absent and is passed on as read.
        mPhone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        mUserCode = getIntent().getStringExtra("INTENT_EXTRA_USERCODE");
        mPWD = getIntent().getStringExtra("INTENT_EXTRA_PWD");
        mVerCode = getIntent().getStringExtra("INTENT_EXTRA_VERCODE");

        if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mUserCode) || TextUtils.isEmpty(mPWD)) {
            ToastUtil.ToastShort(mContext, "未知错误");
            finish();
        }
        // Regions are fetched up front so the picker is usually ready on the first tap of the
        // address field.
        requestProvinceCityData();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVChooseGender.setOnClickListener(this);
        mTVChooseAddress.setOnClickListener(this);
        mTVFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish://点击完成

                checkDataIsRight2Rigister();
                break;
            case R.id.tv_choosegender://点击选择性别
                showGenderDialog();
                break;
            case R.id.tv_chooseaddress://点击选择地址
                //隐藏键盘
                KeyboardUtil.hideSoftInput(this);
                // Empty lists mean the earlier load failed or returned nothing, so the request is
                // retried here. The retry does not open the picker itself; a later tap shows it
                // once the lists are filled.
                if (options1Items.size() == 0 && options2Items.size() == 0) {
                    //没有地区数据加载地区数据
                    requestProvinceCityData();
                } else {
                    //数据加载完成直接显示
                    picker.show();
                }

                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }


    private void checkDataIsRight2Rigister() {
        String realName = mETRealName.getText().toString().trim();

        // Only the region is checked. An empty real name is still submitted, and gender falls back
        // to 0.
        if (TextUtils.isEmpty(mProvinceId) || TextUtils.isEmpty(mCityId)) {
            ToastUtil.ToastShort(mContext, "请选择地区");
            return;
        }

        // The button stays disabled while the request is in flight, so repeated taps cannot send
        // duplicate registrations; both callbacks enable it again.
        mTVFinish.setEnabled(false);
        ArrayList<RegistSubmitEntity> params = new ArrayList<>();
        params.add(new RegistSubmitEntity(mUserCode, mPWD, mPhone, mProvinceId, mCityId, realName, mGender, mVerCode));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "StudentRegister", params);
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {

            @Override
            public void onSuc(String json) {
                mTVFinish.setEnabled(true);
                stopMyDialog();
                RegistEntity entity = GsonWrapper.instanceOf().parseJson(json, RegistEntity.class);
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "未知错误");
                } else if (entity.status == 0) {
                    SPUtils.getInstance("timingedu").put("SP_ISLOGIN", true);
                    SPUtils.getInstance("timingedu_user").put("SP_USERNAME", mUserCode);
                    SPUtils.getInstance("timingedu_user").put("SP_PHONE", mPhone);
                    SPUtils.getInstance("timingedu_user").put("SP_USERID", entity.payload.get(0).userId);
                    SPUtils.getInstance("timingedu_user").put("SP_DEVICETOKEN",entity.payload.get(0).requestToken);

                    SPUtils.getInstance("timingedu_user").put("SP_USERADDRESS", address);
                    // The stored gender is the display label for the chosen code, matching the
                    // text set by the gender dialog.
                    if (mGender == 0) {
                        SPUtils.getInstance("timingedu_user").put("SP_USERGENDER", "男");
                    } else if (mGender == 1) {
                        SPUtils.getInstance("timingedu_user").put("SP_USERGENDER", "女");
                    }
                    app.finishActivity(LoginActivity.class);
                    finish();
                } else {
                    ToastUtil.ToastShort(mContext, entity.payload.get(0).msg);
                }
            }

            @Override
            public void onError(String json) {
                mTVFinish.setEnabled(true);
                stopMyDialog();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_rigister_finish;
    }

    private void showGenderDialog() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_gender, null);
        // A bottom-anchored dialog from the dialog_choose_gender layout. Each option sets mGender
        // and the label, then dismisses; cancel leaves the previous choice untouched.
        final Dialog genderDialog = new Dialog(mContext, R.style.MaterialDialogSheet);

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGender = 0;
                mTVChooseGender.setText("男");
                genderDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGender = 1;
                mTVChooseGender.setText("女");
                genderDialog.dismiss();
            }
        });


        genderDialog.setContentView(view);
        genderDialog.setCancelable(true);
        genderDialog.setCanceledOnTouchOutside(true);
        genderDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        genderDialog.getWindow().setGravity(Gravity.BOTTOM);
        genderDialog.show();
    }


    /**
     * 获取地区
     */
    private void requestProvinceCityData() {

        // GetProviceCity takes no arguments, so an empty parameter list is sent.
        ArrayList params = new ArrayList();
        HttpEntity entity = new HttpEntity<>("BaAppSettingMgr", "GetProviceCity", params);
        HttpRequest.request(entity, new OnRequestListener() {

            @Override
            public void onSuc(String json) {

                ProvinceCityEntity entity;
                entity = GsonWrapper.instanceOf().parseJson(json, ProvinceCityEntity.class);
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "获取地址信息失败");
                } else {
                    if (entity.status == 0) {
                        // An empty payload leaves the lists empty, so the next tap on the address
                        // field tries the request again.
                        if (entity.payload.size() == 0) {
                            L.Li("============注册获取地址数据为空========");

                        } else {
                            // Provinces are appended to mBaseDatas and to both name lists in one
                            // pass, so index i of all three points at the same province.
                            mBaseDatas.addAll(entity.payload);
                            for (ProvinceCityEntity.PayloadBean provinceBean : entity.payload) {
                                //一级
                                options1Items.add(provinceBean.proviceName);
                                //二级
                                ArrayList<String> options2 = new ArrayList<>();
                                for (ProvinceCityEntity.PayloadBean.CityInfoBean cityBean : provinceBean.cityInfo) {
                                    options2.add(cityBean.cityName);
                                }
                                options2Items.add(options2);
                            }
                            initPickViewData();
                        }

                    } else {
                        L.Li(entity.status + "============注册获取地址========");
                    }
                }
            }

            @Override
            public void onError(String json) {
                //网络异常
                ToastUtil.ToastShort(mContext, "连接网络失败,请打开网络");
            }
        });
    }

    private void initPickViewData() {

        // Feeds the two linked levels to the picker and preselects the first province and its
        // first city.
        picker.setPicker(options1Items, options2Items);
        picker.setSelectOptions(0, 0);
    }


    /**
     * Starts this screen with the four values collected by the earlier steps; initData reads them
     * back under the same keys.
     */
    public static void toThis(Context context, String phone, String rigisterUserCode, String password, String verCode) {

        Intent intent = new Intent(context, RigisterFinishActivity.class);
        intent.putExtra("INTENT_EXTRA_PHONE", phone);
        intent.putExtra("INTENT_EXTRA_USERCODE", rigisterUserCode);
        intent.putExtra("INTENT_EXTRA_PWD", password);
        intent.putExtra("INTENT_EXTRA_VERCODE", verCode);
        context.startActivity(intent);
    }

}

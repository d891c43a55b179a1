/*
 * Shows the course types as tappable chips in three flex groups and records the one the user
 * picks. The caller's INTENT_EXTRA_FROMWHERE mode, read in initView, decides two things: which
 * course id starts highlighted, and, in setSpAndClose, where the pick is stored and how the screen
 * closes. initData first renders the type list cached under SP_ALLTYPE. It then requests the list
 * again and re-renders only when the server's JSON differs from the cache. parseResult rebuilds
 * the three lists and their chips each time. Because tv_current_click is shared by all three
 * groups, a click restyles the previously selected chip whichever group it is in.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.live.HttpRequest;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.project.common.entity.TypeEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.LoginEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择证书
 */


public class SelectPostActivity extends BaseActivity {
    TextView mTVTitle;
    FlexboxLayout flex_pharmacist;
    FlexboxLayout flex_doctor;
    FlexboxLayout flex_nurse;
    ArrayList<TypeEntity.PayloadBean> mDoctorDatas;//第一个分类的数据
    ArrayList<TypeEntity.PayloadBean> mNurseDatas;//第二个分类的数据
    ArrayList<TypeEntity.PayloadBean> mPharmacistDatas;//第三个分类的数据
    /**
     * The chip currently drawn as selected, in any of the three groups, or null when none is.
     * parseResult resets it so a click never restyles a chip that has already been removed from
     * its layout.
     */
    TextView tv_current_click;
    /**
     * Caller mode taken from INTENT_EXTRA_FROMWHERE. Modes 0 to 4 are handled. When the extra is
     * absent the value is -1, and then no chip starts selected and a pick stores nothing and
     * leaves the screen open.
     */
    int fromWhere;
    /**
     * Id of the chip to highlight at first. It stays null in modes 0 and -1, which the
     * TextUtils.isEmpty checks in parseResult treat like an empty id.
     */
    String courseId; //是否是需要选中的
    /**
     * Read only in mode 4, where setSpAndClose copies its fields into the timingedu_user
     * preferences.
     */
    LoginEntity.PayloadBean userBean;//需要保存的用户数据

    @Override
    protected void initView() {
        mTVTitle=findViewById(R.id.tv_title);
        flex_pharmacist=findViewById(R.id.flex_pharmacist);
        flex_doctor=findViewById(R.id.flex_doctor);
        flex_nurse=findViewById(R.id.flex_nurse);
        // Each mode takes the preselected id from a different source: mode 1 from the saved
        // course, mode 2 from the question bank's saved course, mode 3 from the launching intent,
        // and mode 4 from none.
        fromWhere=getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE",-1);
        if(fromWhere==1){
            courseId=SPUtils.getInstance("timingedu").getString("SP_COURSE_ID");
        }else if(2==fromWhere){
            courseId=SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        }else if(3==fromWhere){
            // Neither static helper at the end of this class puts this extra, so mode 3 needs a
            // caller that builds its own Intent. The same holds for the user entity read in mode
            // 4.
            courseId=getIntent().getStringExtra("INTENT_EXTRA_COURSE_ID");
        }else if(4==fromWhere){
            courseId="";
            userBean=(LoginEntity.PayloadBean)getIntent().getSerializableExtra("INTENT_EXTRA_USER_ENTITY");
            mTVTitle.setText("请选择您试听的专业");
            if (userBean==null){
                // Without the user there is nothing to log in, so the screen closes.
                ToastUtil.ToastShort(mContext,"登录错误");
                finish();
            }
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The lists are created here rather than at the field declarations, so parseResult, which
        // clears them, must not run before initData.
        mDoctorDatas = new ArrayList<>();
        mNurseDatas = new ArrayList<>();
        mPharmacistDatas = new ArrayList<>();
        // Rendering the cached JSON first lets the chips appear before the network answers. The
        // same string is passed on so requestData can skip re-parsing a reply that has not
        // changed.
        final String allTypeJson = SPUtils.getInstance("timingedu").getString("SP_ALLTYPE");
        if(!TextUtils.isEmpty(allTypeJson)){
            TypeEntity entity= GsonWrapper.instanceOf().parseJson(allTypeJson,TypeEntity.class);
            parseResult(entity);
        }
        requestData(allTypeJson);
    }

    /**
     * 加载数据
     */
    private void requestData(final String allTypeJson) {
        // Calls the GetCourseType method of CmCourseMgr with an empty parameter list. The reply is
        // the raw JSON that gets cached under SP_ALLTYPE.
        HttpEntity entity = new HttpEntity<>("CmCourseMgr", "GetCourseType", new ArrayList());
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                stopMyDialog();
                hideNetError();
                // An identical reply means the cached list is already on screen, so nothing is
                // parsed or redrawn. A retry from rl_net_error passes an empty cache string, so
                // any reply is then handled.
                if(!result.equals(allTypeJson)){
                    TypeEntity entity= GsonWrapper.instanceOf().parseJson(result,TypeEntity.class);
                    if(entity==null){
                        showNotData();
                    }else if(entity.status==0){
                        SPUtils.getInstance("timingedu").put("SP_ALLTYPE",result);
                        parseResult(entity);
                    }else {
                        showNotData();
                        L.Li(entity.status+"===============请求失败的状态值");
                    }
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                // With a cache, the chips drawn by initData stay usable, so the error page is
                // shown only when nothing was cached. The toast appears either way.
                if(TextUtils.isEmpty(allTypeJson)){
                    showNetError();
                }
                ToastUtil.ToastShort(mContext,getString(R.string.net_error));
            }
        });
    }

    /**
     * 解析数据
     * @param result
     */
    private void parseResult(TypeEntity result) {
        //重新解析时清除之前的数据和控件
        mDoctorDatas.clear();
        mNurseDatas.clear();
        mPharmacistDatas.clear();
        flex_pharmacist.removeAllViews();
        flex_doctor.removeAllViews();
        flex_nurse.removeAllViews();
        tv_current_click=null;
        // payload must be non-null, and so must each bean's parent, because equals is called on it
        // below.
        List<TypeEntity.PayloadBean> types=result.payload;
        // Beans whose parent matches the first id go to mDoctorDatas (shown in flex_doctor), and
        // those matching the second go to mNurseDatas (flex_nurse). Every other parent falls into
        // mPharmacistDatas (flex_pharmacist).
        for(int i=0;i<types.size();i++){
            TypeEntity.PayloadBean bean=types.get(i);
            if(bean.parent.equals("12E6D8F3-F5FE-4B92-8D1B-522918E4F502")){
                mDoctorDatas.add(bean);
            }else if(bean.parent.equals("5B99E561-FB16-48E2-B2BC-8FA8DE9E28A1")){
                mNurseDatas.add(bean);
            }else {
                mPharmacistDatas.add(bean);
            }
        }
        // One LayoutParams instance is shared by every chip in all three groups, so a change here
        // alters them all. The margins and the padding below are in pixels.
        FlexboxLayout.LayoutParams lp;
        lp=new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,FlexboxLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin=16;
        lp.bottomMargin=16;
        // Each group has its own selected background: _1 here, _2 for mDoctorDatas and _3 for
        // mNurseDatas. The unselected look is shared.
        for(int i=0;i<mPharmacistDatas.size();i++){
            // Example: if the saved course id equals the third pharmacist bean's id, that chip
            // gets white text on shape_select_post_1 and becomes tv_current_click. Every other
            // chip gets #8891a7 text on the shared normal shape.
            final TextView tv=new TextView(mContext);
            tv.setText(mPharmacistDatas.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(17,11,17,11);//设置填充,左，上，右，下，四个方向的间距
            tv.setTextSize(12);
            tv.setClickable(true);
            if(!TextUtils.isEmpty(courseId)&&courseId.equals(mPharmacistDatas.get(i).id)){
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.shape_select_post_1);
                tv_current_click=tv;
            }else {
                tv.setTextColor(Color.parseColor("#8891a7"));
                tv.setBackgroundResource(R.drawable.shape_select_post_normal);
            }
            tv.setLayoutParams(lp);
            // The tag is the index into mPharmacistDatas and is read back in onClick to pick the
            // bean, so the list must not change while these chips are shown.
            tv.setTag(i);
            flex_pharmacist.addView(tv);//TextView添加到FlexboxLayout中
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Styling runs before setSpAndClose so the new selection shows at once. The
                    // old chip is reset to the normal look even when it belongs to another group.
                    TextView tv_clicked= (TextView) v;
                    tv_clicked.setTextColor(Color.parseColor("#ffffff"));
                    tv_clicked.setBackgroundResource(R.drawable.shape_select_post_1);
                    if(tv_current_click!=null){
                        tv_current_click.setTextColor(Color.parseColor("#8891a7"));
                        tv_current_click.setBackgroundResource(R.drawable.shape_select_post_normal);
                    }
                    tv_current_click=tv_clicked;
                    setSpAndClose(mPharmacistDatas.get((Integer) v.getTag()));
                }
            });
        }

        for(int i=0;i<mDoctorDatas.size();i++){
            final TextView tv=new TextView(mContext);
            tv.setText(mDoctorDatas.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(17,11,17,11);//设置填充,左，上，右，下，四个方向的间距
            tv.setTextSize(12);
            tv.setClickable(true);
            if(!TextUtils.isEmpty(courseId)&&courseId.equals(mDoctorDatas.get(i).id)){
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.shape_select_post_2);
                tv_current_click=tv;
            }else {
                tv.setTextColor(Color.parseColor("#8891a7"));
                tv.setBackgroundResource(R.drawable.shape_select_post_normal);
            }
            tv.setTag(i);
            flex_doctor.addView(tv);//TextView添加到FlexboxLayout中
            // Here the shared layout params are applied after addView rather than before, and the
            // chip still ends up with the same lp.
            tv.setLayoutParams(lp);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv_clicked= (TextView) v;
                    tv_clicked.setTextColor(Color.parseColor("#ffffff"));
                    tv_clicked.setBackgroundResource(R.drawable.shape_select_post_2);
                    if(tv_current_click!=null){
                        tv_current_click.setTextColor(Color.parseColor("#8891a7"));
                        tv_current_click.setBackgroundResource(R.drawable.shape_select_post_normal);
                    }
                    tv_current_click=tv_clicked;
                    setSpAndClose(mDoctorDatas.get((Integer) v.getTag()));
                }
            });
        }
        for(int i=0;i<mNurseDatas.size();i++){
            final TextView tv=new TextView(mContext);
            tv.setText(mNurseDatas.get(i).name);
            tv.setGravity(Gravity.CENTER);
            // These chips use 10px vertical padding instead of the 11px used in the other two
            // groups.
            tv.setPadding(17,10,17,10);//设置填充,左，上，右，下，四个方向的间距
            tv.setTextSize(12);
            tv.setClickable(true);
            if(!TextUtils.isEmpty(courseId)&&courseId.equals(mNurseDatas.get(i).id)){
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.shape_select_post_3);
                tv_current_click=tv;
            }else {
                tv.setTextColor(Color.parseColor("#8891a7"));
                tv.setBackgroundResource(R.drawable.shape_select_post_normal);
            }
            tv.setLayoutParams(lp);
            tv.setTag(i);
            flex_nurse.addView(tv);//TextView添加到FlexboxLayout中
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv_clicked= (TextView) v;
                    tv_clicked.setTextColor(Color.parseColor("#ffffff"));
                    tv_clicked.setBackgroundResource(R.drawable.shape_select_post_3);
                    if(tv_current_click!=null){
                        tv_current_click.setTextColor(Color.parseColor("#8891a7"));
                        tv_current_click.setBackgroundResource(R.drawable.shape_select_post_normal);
                    }
                    tv_current_click=tv_clicked;
                    setSpAndClose(mNurseDatas.get((Integer) v.getTag()));
                }
            });
        }
    }

    /**
     * Handles the picked bean according to the mode and closes the screen. Example: in mode 1 the
     * bean's id and name, its type as SP_COURSE_PARENT_NAME and its parent as SP_COURSE_PARENT_ID
     * are written, and result 1314 is set. Mode 3 writes nothing to preferences and instead hands
     * the id and name back with result 1213.
     */
    private void setSpAndClose(TypeEntity.PayloadBean payloadBean) {
        if(2==fromWhere){//题库界面选择的专业
            SPUtils.getInstance("timingedu").put("SP_QUESTIONBANK_COURSEID",payloadBean.id);
            SPUtils.getInstance("timingedu").put("SP_QUESTIONBANK_COURSENAME",payloadBean.name);
            finish();
        }else if(3==fromWhere){//公用，跳转，返回值
            Intent intent=new Intent();
            intent.putExtra("INTENT_EXTRA_COURSE_ID",payloadBean.id);
            intent.putExtra("INTENT_EXTRA_COURSE_NAME",payloadBean.name);
            setResult(1213,intent);
            finish();
        }else if(1==fromWhere){
            SPUtils.getInstance("timingedu").put("SP_COURSE_ID",payloadBean.id);
            SPUtils.getInstance("timingedu").put("SP_COURSE_NAME",payloadBean.name);
            SPUtils.getInstance("timingedu").put("SP_COURSE_PARENT_NAME",payloadBean.type);
            SPUtils.getInstance("timingedu").put("SP_COURSE_PARENT_ID",payloadBean.parent);
            setResult(1314);
            finish();
        } else if(fromWhere==0) {
            SPUtils.getInstance("timingedu").put("SP_COURSE_ID",payloadBean.id);
            SPUtils.getInstance("timingedu").put("SP_COURSE_NAME",payloadBean.name);
            SPUtils.getInstance("timingedu").put("SP_COURSE_PARENT_NAME",payloadBean.type);
            SPUtils.getInstance("timingedu").put("SP_COURSE_PARENT_ID",payloadBean.parent);
            finish();
            startActivity(new Intent(mContext, MainActivity.class));
        }else if(4==fromWhere) {//选择专业返回值
            // Mode 4 completes the login. SP_ISLOGIN and the user's fields are written only once a
            // course is picked, so leaving through the dialog's negative button stores none of
            // them.
            SPUtils.getInstance("timingedu").put("SP_ISLOGIN",true);
            SPUtils.getInstance("timingedu_user").put("SP_USERNAME", userBean.userName);
            SPUtils.getInstance("timingedu_user").put("SP_PHONE", userBean.phoneNum);
            SPUtils.getInstance("timingedu_user").put("SP_USERID", userBean.id);
            SPUtils.getInstance("timingedu_user").put("SP_DEVICETOKEN", userBean.requestToken);
            SPUtils.getInstance("timingedu_user").put("SP_ACCOUNTTYPE",userBean.accountType);
            SPUtils.getInstance("timingedu_user").put("SP_USERADDRESS", userBean.address);
            SPUtils.getInstance("timingedu_user").put("SP_USERGENDER", userBean.stuSex);
            // The chosen id is stored together with the user's data in timingedu_user, not under
            // SP_COURSE_ID.
            SPUtils.getInstance("timingedu_user").put("SP_ACCOUN_COURSETYPEIDS", payloadBean.id);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_net_error:
                // Retry from the network-error view. Passing an empty string means another failure
                // shows the error page again.
                requestData("");
                break;
            case R.id.iv_left:
                // In mode 4, leaving goes through the confirm dialog, because closing here drops
                // the login that setSpAndClose would have stored.
                if(4==fromWhere){
                    showNotifyDialog();
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only in mode 4; in every other mode it closes the screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK&&4==fromWhere) {
            showNotifyDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showNotifyDialog() {
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("试听账户必须选择一个专业进行试听！")
                .positiveText(R.string.positive)
                .negativeText(R.string.nagative)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Negative leaves without a course, and therefore without storing the
                        // login. Positive only closes the dialog, so the user can still pick a
                        // chip.
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                            finish();
                        } else if (which == DialogAction.POSITIVE) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }
    @Override
    protected int getContentResId() {
        return R.layout.act_select_post;
    }

    /**
     * @param context 跳转至本页面
     */
    public static void toThis(Context context,int fromWhere) {
        // Any result set by setSpAndClose is lost on this path. The codes 1314 for mode 1 and 1213
        // for mode 3 reach only a toThis4Result caller.
        Intent intent = new Intent(context, SelectPostActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE",fromWhere);
        context.startActivity(intent);
    }
    /**
     *
     * @param activity  跳转至本页面,有返回值
     * @param requestCode
     */
    public static final void toThis4Result(Activity activity,int fromWhere,int requestCode) {
        // The caller's onActivityResult gets requestCode back with result 1314 in mode 1, or 1213
        // plus the course id and name extras in mode 3.
        Intent intent=new Intent(activity,SelectPostActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE",fromWhere);
        activity.startActivityForResult(intent,requestCode);
    }
}

/*
 * Sends app start on to the welcome pages, the course picker or the main screen. On a first run on
 * Android 6.0 or later it asks for storage permissions and moves on as soon as that request
 * returns; otherwise message 1000 is posted with a one-second delay. The SP_ISFIRST flag, true
 * until EntryFragment clears it, decides both the permission request and whether the welcome pages
 * are shown.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.utils.SPUtils;

public class SplashActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION =1024;
    Context mContext;
    /**
     * Read once in onCreate; a missing key counts as a first run.
     */
    boolean isFirst;
    Handler mHandler=new Handler(){
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000:
                    gotoOther();
                    break;
            }
        }
    };

    private void gotoOther() {
        // A saved SP_COURSE_ID sends the user straight to MainActivity. Without one, the picker
        // opens in mode 0, which stores the choice and then opens MainActivity itself.
        if(isFirst){//第一次打开链接欢迎界面
            startActivity(new Intent(mContext,WelComeActivity.class));
        }else {
            String type= SPUtils.getInstance("timingedu").getString("SP_COURSE_ID");
            if(TextUtils.isEmpty(type)){//未选择过专业
                Intent intent=new Intent(mContext,SelectPostActivity.class);
                intent.putExtra("INTENT_EXTRA_FROMWHERE", 0);
                startActivity(intent);
            }else {
                Intent intent=new Intent(mContext,MainActivity.class);
                startActivity(intent);
            }
        }
        // The splash finishes on every path, so back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=SplashActivity.this;
        isFirst=SPUtils.getInstance("timingedu").getBoolean("SP_ISFIRST",true);
        requestPermission();//仅为了第一次进入申请权限
    }


    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&isFirst) {//是第一次安装
            String[] mPermissionList=new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(this,mPermissionList,REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        }else {
            mHandler.sendEmptyMessageDelayed(1000,1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash posts its own message, so this one's pending routing is dropped.
        mHandler.removeMessages(1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed so the user cannot leave before the routing message fires.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode== REQUEST_STORAGE_READ_ACCESS_PERMISSION){
            // Routing goes ahead whether the permissions were granted or denied, since
            // grantResults is not read.
            mHandler.sendEmptyMessage(1000);
        }else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

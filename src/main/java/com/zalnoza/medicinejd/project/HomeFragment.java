/*
 * Drives the home screen: a RecyclerView stacks one header row (image banner, four shortcut
 * buttons and a news ticker showing two headlines per page) above a two-column grid of recommended
 * classes. Network results arrive through HttpRequest callbacks and are pushed into views that the
 * header's view holder stores in fragment fields, so those callbacks check the fields for null.
 * The course stored in shared preferences selects the recommended classes, and a new pick reported
 * through onActivityResult reloads them. A Handler loop advances the ticker every four seconds,
 * and purchase events from EventBus mark classes as bought. The share shortcut first secures
 * storage read permission, then opens a share panel.
 */
package com.zalnoza.medicinejd.project;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.common.activity.MoreNewsActivity;
import com.zalnoza.medicinejd.project.common.activity.NewsActivity;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.common.entity.request.HomeTxtBannerEntity;
import com.zalnoza.medicinejd.project.common.entity.result.TxtBannerEntity;
import com.zalnoza.medicinejd.project.video.activity.CourseClassDetailActivity;
import com.zalnoza.medicinejd.project.video.activity.HomeCourseAuditionActivity;
import com.zalnoza.medicinejd.project.video.activity.SelectCourseClassActivity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusBuySucEntity;
import com.zalnoza.medicinejd.project.video.entity.request.ImageBannerEntity;
import com.zalnoza.medicinejd.project.video.entity.result.CenterBanner;
import com.zalnoza.medicinejd.project.video.entity.result.RecommendClassEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment{
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Request code passed to requestPermissions for the storage read permission that sharing
     * needs.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;
    /**
     * Request code for picking a course type; onActivityResult reloads the recommendations only
     * when this code comes back together with INTENT_SELECT_COURSETYPE_RESULTCODE.
     */
    public static final int INTENT_SELECT_COURSETYPE_REQUESTCODE=1313;
    public static final int INTENT_SELECT_COURSETYPE_RESULTCODE=1314;
    /**
     * Set only in HomeTopViewHolder's constructor, so it stays null until the header row has been
     * created; the banner callback skips filling it while null.
     */
    Banner mBanner;
    TextView mTVSelectCourseType;
    RecyclerView mRVContent;

    LinearLayout mLLClassAudition;
    LinearLayout mLLSelectClass;
    LinearLayout mLLNews;
    LinearLayout mLLSHare;
    /**
     * One child view per page of two headlines, rebuilt by requestTxtBannerData and advanced by
     * showNext; like mBanner it is null until the header row exists.
     */
    ViewAnimator mTXTAnimator;
    /**
     * Backing list for HomeRecommendAdapter, changed in place by parseRecommendData and
     * onMessageEvent; the adapter reads it directly for its count and for binding.
     */
    ArrayList<RecommendClassEntity.PayloadBean> mRecommendClassDatas=new ArrayList<>();
    HomeRecommendAdapter mRecommendAdapter;
    /**
     * Ticker loop: message 1111 advances the animator and posts itself again 4000 ms later, so
     * once started it keeps running until the pending messages are removed.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1111:
                    showNext();
                    mHandler.sendEmptyMessageDelayed(1111,4000);
                    break;
            }
        }
    };
    @Override
    public int getContentView() {
        return R.layout.frag_home;
    }
    @Override
    public void initContentView(View viewContent) {
        // Lets onMessageEvent receive purchase events; onDestroy undoes this registration.
        EventBus.getDefault().register(this);

        mTVSelectCourseType=viewContent.findViewById(R.id.tv_select_coursetype);
        mRVContent=viewContent.findViewById(R.id.rv_content);
        // The VirtualLayoutManager lets each sub-adapter of the DelegateAdapter bring its own
        // layout helper: a single full-width row for the header, a two-column grid for the
        // recommendations.
        VirtualLayoutManager layoutManager=new VirtualLayoutManager(mContext);
        mRVContent.setLayoutManager(layoutManager);
        DelegateAdapter adapter=new DelegateAdapter(layoutManager);
        // The order of addAdapter calls is the order on screen: the header row first, then the
        // recommended classes.
        adapter.addAdapter(new HomeTopAdapter());
        mRecommendAdapter = new HomeRecommendAdapter();
        adapter.addAdapter(mRecommendAdapter);
        mRVContent.setAdapter(adapter);
    }

    @Override
    public void initData() {
        requestRecommendData();
        // Both requests are asynchronous; the banner callback checks mBanner for null because the
        // response can arrive before the RecyclerView has created the header row.
        requestBannerData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in initData, so the ticker is fetched again and
        // the title re-read from preferences each time the fragment comes back to the front.
        requestTxtBannerData();
         setCourseType();
    }

    private void setCourseType() {
        TextView tv_title = viewContent.findViewById(R.id.tv_title);
        // An empty or missing stored name leaves the title the layout already shows.
        String courseTypeName = SPUtils.getInstance("timingedu").getString("SP_COURSE_NAME");
        if(!TextUtils.isEmpty(courseTypeName)){
            tv_title.setText(courseTypeName);
        }

    }

    @Override
    protected void initListener() {
        // Only the course-type selector is wired here; the four header shortcuts get this fragment
        // as their listener in HomeTopViewHolder.
        mTVSelectCourseType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_class_audition:
                Intent intent=new Intent(mContext, HomeCourseAuditionActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_select_coursetype:
                Intent intent1=new Intent(mContext, SelectPostActivity.class);
                intent1.putExtra("INTENT_EXTRA_FROMWHERE",1);
                // Started for a result so onActivityResult can reload the recommendations after a
                // new course type is chosen.
                startActivityForResult(intent1,INTENT_SELECT_COURSETYPE_REQUESTCODE);
                break;
            case R.id.ll_select_class:
               startActivity(new Intent(mContext, SelectCourseClassActivity.class));
                break;
            case R.id.ll_news:
                startActivity(new Intent(mContext,MoreNewsActivity.class));
                break;
            case R.id.ll_share:
                gotoShare();
                break;
        }
    }

    private void requestRecommendData() {
        // User id and course id come from two different preference stores, and both go into the
        // request.
        String userId=SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        String courseType=SPUtils.getInstance("timingedu").getString("SP_COURSE_ID");
        List<Object> params =new ArrayList<>();
        params.add(new com.zalnoza.medicinejd.project.video.entity.request.RecommendClassEntity(courseType,userId));
        // The service is addressed by manager and method name, with the parameters passed as a
        // positional list.
        HttpEntity entity=new HttpEntity<>("CmClassMgr","GetRecommendClassesInfo",params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                RecommendClassEntity entity= GsonWrapper.instanceOf().parseJson(result,RecommendClassEntity.class);
                // Only status 0 with at least one class replaces the list; otherwise the previous
                // recommendations stay on screen and a toast reports an empty list.
                if(entity!=null&&entity.status==0&&entity.payload.size()>0){
                    parseRecommendData(entity.payload);
                }else {
                    ToastUtil.ToastShort(mContext,"本专业推荐课程为空");
                    L.Li("本专业推荐课程为空");
                }

            }

            @Override
            public void onError(String e) {
                ToastUtil.ToastShort(mContext,"请求推荐课程失败");
                L.Li(e);
            }
        });
    }

    private void parseRecommendData(List<RecommendClassEntity.PayloadBean> payload) {
        // Replaces the contents in place and redraws the whole grid, since the new payload can be
        // longer or shorter than the old one.
        mRecommendClassDatas.clear();
        mRecommendClassDatas.addAll(payload);
        mRecommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED from a back press, leaves the current
        // recommendations untouched.
        if(requestCode==INTENT_SELECT_COURSETYPE_REQUESTCODE&&resultCode==INTENT_SELECT_COURSETYPE_RESULTCODE){
            requestRecommendData();
        }
    }

    private void requestBannerData() {
        List<Object> params = new ArrayList<>();
        params.add(new ImageBannerEntity("11315B6C-86A4-457D-B199-9A0B53CBE963"));
        HttpEntity entity = new HttpEntity<>("AdvertMgr", "GetAdvert", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li("===============图片轮播==============="+result);
                CenterBanner bannerBean = GsonWrapper.instanceOf().parseJson(result, CenterBanner.class);
                if (bannerBean != null) {
                    if (bannerBean.status == 0) {
                        // Needs a non-empty payload and an existing header row; otherwise the
                        // banner keeps whatever it showed before.
                        if (bannerBean.payload != null&&bannerBean.payload.size()!=0&&mBanner!=null) {
                                // The payload beans themselves are handed over as images, so the
                                // loader below receives each bean as path and casts it to read
                                // picAddress.
                                mBanner.setImages(bannerBean.payload)
                                        .isAutoPlay(true)
                                        .setImageLoader(new ImageLoader() {
                                            @Override
                                            public void displayImage(Context context, Object path, ImageView imageView) {
                                                // FIT_XY stretches the picture to fill the slot,
                                                // ignoring its aspect ratio.
                                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                String url=(((CenterBanner.PayloadBean)path).picAddress);
                                                // The placeholder also stands in when loading fails.
                                                Glide.with(mContext)
                                                        .load(url)
                                                        .placeholder(R.drawable.icon_placeholder_img)
                                                        .error(R.drawable.icon_placeholder_img)
                                                        .into(imageView);

                                            }
                                        })
                                    .start();
                            }
                    } else {
                        // A non-zero status is only logged; unlike the network error path, no
                        // toast is shown.
                        L.Li(bannerBean.status + "=============center banner===");
                    }
                }
            }

            @Override
            public void onError(String e) {
                ToastUtil.ToastShort(mContext,"网络链接失败");
                L.Li("=============center banner===");
            }
        });
    }
    private void requestTxtBannerData(){
       String type= SPUtils.getInstance("timingedu").getString("SP_COURSE_PARENT_NAME");
       String newsType="新闻焦点";
        type="";
        L.Li(type);
        List<Object> params = new ArrayList<>();
        params.add(new HomeTxtBannerEntity(1,10,type,newsType));
        HttpEntity entity = new HttpEntity<>("NmNewsMgr", "GetNewsSimpleInfo", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result+"===========文字轮播============"+mTXTAnimator);
                TxtBannerEntity entity = GsonWrapper.instanceOf().parseJson(result, TxtBannerEntity.class);
                // When mTXTAnimator is still null the response is dropped, and the next resume
                // requests it again.
                if(entity!=null&&entity.status==0&&entity.payload.size()>0&&mTXTAnimator!=null){
                    // Old pages are cleared and any pending tick cancelled before rebuilding, so
                    // each resume leaves one loop running instead of stacking a new 4-second loop
                    // on top of the old one.
                    mTXTAnimator.removeAllViews();
                    mHandler.removeMessages(1111);
                    // each page shows two consecutive news items; an odd last item has a page of its own
                    for(int i=0;i<(entity.payload.size()+1)/2;i++){
                        View v=LayoutInflater.from(mContext).inflate(R.layout.layout_txt_banner,null);
                        TextView textView1=v.findViewById(R.id.text1);
                        // Each TextView carries its news bean as tag, which the click listeners
                        // read back to open the article.
                        textView1.setTag(entity.payload.get(i*2));
                        TextView textView2=v.findViewById(R.id.text2);
                        textView1.setText(entity.payload.get(i*2).name);
                        // For a lone last item text2 gets neither text nor tag, which is why its
                        // listener checks the bean for null.
                        if(i*2+1<entity.payload.size()){
                            textView2.setTag(entity.payload.get(i*2+1));
                            textView2.setText(entity.payload.get(i*2+1).name);
                        }
                        textView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TxtBannerEntity.PayloadBean bean=(TxtBannerEntity.PayloadBean)v.getTag();
                                NewsActivity.toThis(mContext,bean.url,1);
                            }
                        });
                        textView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TxtBannerEntity.PayloadBean bean=(TxtBannerEntity.PayloadBean)v.getTag();
                                if(bean!=null){
                                    NewsActivity.toThis(mContext,bean.url,1);
                                }
                            }
                        });
                        mTXTAnimator.addView(v);
                    }
                    // Starts the ticker; the first page change comes 4 seconds after the pages are
                    // built.
                    mHandler.sendEmptyMessageDelayed(1111,4000);
                }else {
                    L.Li("请求文字轮播为空");
                }
            }
            @Override
            public void onError(String e) {
                L.Li(e);
            }
        });
    }


    /**
     * Header section: exactly one row, laid out full width by SingleLayoutHelper.
     */
    class HomeTopAdapter extends DelegateAdapter.Adapter<HomeTopAdapter.HomeTopViewHolder>{

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public HomeTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new HomeTopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_home_top,parent,false));
        }

        /**
         * Nothing to bind per position; the header is wired once in its view holder and filled
         * later by the network callbacks.
         */
        @Override
        public void onBindViewHolder(HomeTopViewHolder holder, int position) {


        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class HomeTopViewHolder extends RecyclerView.ViewHolder{

            /**
             * Publishes the header's views into fragment fields and sets the fragment as their
             * click listener; if the row is ever created again, the fields switch to the new
             * views.
             */
            public HomeTopViewHolder(View itemView) {
                super(itemView);
                L.Li("=====================viewHolder====================");
                mBanner=itemView.findViewById(R.id.banner);
                mLLClassAudition=itemView.findViewById(R.id.ll_class_audition);
                mLLClassAudition.setOnClickListener(HomeFragment.this);
                mLLSelectClass=itemView.findViewById(R.id.ll_select_class);
                mLLSelectClass.setOnClickListener(HomeFragment.this);
                mLLNews=itemView.findViewById(R.id.ll_news);
                mLLNews.setOnClickListener(HomeFragment.this);
                mLLSHare=itemView.findViewById(R.id.ll_share);
                mLLSHare.setOnClickListener(HomeFragment.this);
                mTXTAnimator=itemView.findViewById(R.id.animator);


            }
        }
    }

    class HomeRecommendAdapter extends DelegateAdapter.Adapter<HomeRecommendAdapter.HomeRecommendViewHolder>{

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Two columns; with auto-expand off, a lone item in the last row keeps one column's
            // width instead of stretching across.
            GridLayoutHelper helper=new GridLayoutHelper(2);
            helper.setAutoExpand(false);
            return helper;
        }

        @Override
        public HomeRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeRecommendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_recommend,parent,false));
        }

        @Override
        public void onBindViewHolder(HomeRecommendViewHolder holder, int position) {
            L.Li("=====================推荐课====================");
            // DelegateAdapter hands each sub-adapter positions counted from the start of its own
            // section, so position indexes mRecommendClassDatas directly even with the header
            // above.
            RecommendClassEntity.PayloadBean bean=mRecommendClassDatas.get(position);
            Glide.with(mContext)
                    .load(bean.pic)
                    .placeholder(R.drawable.icon_placeholder_img)
                    .error(R.drawable.icon_placeholder_img)
                    .into(holder.iv_cover);
            holder.tv_name.setText(bean.name);
            // Counts are turned into strings first, because setText given an int reads it as a
            // resource id.
            holder.tv_buy_num.setText(String.valueOf(bean.buyTimes));
            holder.tv_collect_num.setText(String.valueOf(bean.collTimes));

            // A new listener is set on every bind, replacing the one left from the row's earlier
            // use when views are recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,CourseClassDetailActivity.class);
                    // Reads the bean at click time from the shared list and passes it whole, along
                    // with the stored course name, to the detail screen.
                    intent.putExtra("INTENT_EXTRA_RECOMMED_CLASS_INFO",mRecommendClassDatas.get(position));
                    String courseTypeName = SPUtils.getInstance("timingedu").getString("SP_COURSE_NAME");
                    intent.putExtra("INTENT_EXTRA_COURSE_NAME",courseTypeName);
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            return mRecommendClassDatas.size();
        }

        class HomeRecommendViewHolder extends RecyclerView.ViewHolder{
            ImageView iv_cover;
            TextView tv_name;
            TextView tv_buy_num;
            TextView tv_collect_num;

            public HomeRecommendViewHolder(View itemView) {
                super(itemView);
                iv_cover=itemView.findViewById(R.id.iv_cover);
                tv_name=itemView.findViewById(R.id.tv_name);
                tv_buy_num=itemView.findViewById(R.id.tv_buy_num);
                tv_collect_num=itemView.findViewById(R.id.tv_collect_num);
            }
        }
    }

    /**
     * Delivered on the main thread, where the adapter also reads the list; marks each recommended
     * class whose id is among the purchased ids, without redrawing the grid, and onBindViewHolder
     * does not read the flag, but the updated bean is what a click passes to the detail screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBuySucEntity entity) {
        for (RecommendClassEntity.PayloadBean bean : mRecommendClassDatas) {
            if (entity.ids.contains(bean.id)) {
                bean.isAlreadyBuy = true;
            }
        }

    }
    private void gotoShare() {
        // Before API level M permissions are granted at install time, so the runtime check applies
        // only from M upward.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                !=PackageManager.PERMISSION_GRANTED){
            // On this path no share panel opens from this call.
            dynamicRequestPermission("QQ分享需要得到您的内存卡存储权限",REQUEST_STORAGE_READ_ACCESS_PERMISSION,Manifest.permission.READ_EXTERNAL_STORAGE);
        }else {
            // The app icon serves as the share thumbnail.
            UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
            UMWeb web = new UMWeb("http://www.edu-share.example/zt/share.html");
            web.setTitle("学优课堂");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("学优网校学习平台，致力于大数据学习平台，提供最前沿师资和学习题库");
            // Opens a panel limited to the four listed platforms; only the outcome callbacks show
            // a toast, and onStart does nothing.
            new ShareAction(getActivity()).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            L.Li("====================分享===onStart===========================");
                            ToastUtil.ToastShort(mContext,"分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            L.Li("====================分享===onError===========================");
                            ToastUtil.ToastShort(mContext,"分享失败");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            L.Li("====================分享===onCancel===========================");
                            ToastUtil.ToastShort(mContext,"分享取消");
                        }
                    }).open();

        }
    }
    private void dynamicRequestPermission(String rationale, final int requestCode, final String permission) {
        // When the system says no rationale is needed, a first ask gets the system prompt; after
        // that the user has declined for good and is sent to the app's settings page.
        boolean asked = SPUtils.getInstance("timingedu").getBoolean("SP_SHARE_PERMISSION_ASKED", false);
        // The flag is written before the branch, so it already holds on the next call; trace: on
        // the first tap asked is false and no rationale is due, so the system prompt shows; after
        // a plain denial a rationale is due and the dialog appears; after a denial with
        // don't-ask-again no rationale is due but asked is true, so goSetting runs.
        SPUtils.getInstance("timingedu").put("SP_SHARE_PERMISSION_ASKED", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permission)) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.mis_permission_dialog_title)
                    .content(rationale)
                    .positiveText(R.string.mis_permission_dialog_ok)
                    .negativeText(R.string.mis_permission_dialog_cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Choosing negative ends the flow with nothing requested.
                            if (which== DialogAction.NEGATIVE) {
                                dialog.dismiss();
                            } else if (which== DialogAction.POSITIVE) {
                                // The fragment's own requestPermissions, so the outcome is
                                // delivered to this fragment rather than only to its activity.
                                requestPermissions(new String[]{ permission }, requestCode);
                            }
                        }
                    })
                    .show();
        } else if (asked) {
            goSetting();
        } else {
            requestPermissions(new String[]{ permission }, requestCode);
        }
    }

    /**
     * Used once the system no longer prompts: explains the need and offers the app's settings
     * screen.
     */
    private void goSetting() {
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("分享需您同意读取内存卡权限")
                .positiveText("去设置")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which== DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which== DialogAction.POSITIVE) {
                            startAppSettings();
                        }
                    }
                })
                .show();
    }
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getActivity().getPackageName()));
        startActivity(intent);
    }
    /**
     * Does nothing while the header row is absent; otherwise the animations are set before each
     * advance, and ViewAnimator.showNext wraps from the last page back to the first, so the ticker
     * cycles.
     */
    public void showNext() {
        if(mTXTAnimator!=null){
            mTXTAnimator.setOutAnimation(mContext, R.anim.slide_out_up);
            mTXTAnimator.setInAnimation(mContext, R.anim.slide_in_down);
            mTXTAnimator.showNext();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initContentView so the bus no longer delivers events to
        // this fragment.
        EventBus.getDefault().unregister(this);
        // Ends the news ticker loop, which would otherwise repost itself for ever.
        mHandler.removeMessages(1111);
    }
}

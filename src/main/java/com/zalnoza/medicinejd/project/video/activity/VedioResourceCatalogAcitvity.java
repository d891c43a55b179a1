/*
 * Lists the resources of one class and, when a resource is tapped, gathers what the online player
 * needs before opening it. The class id arrives inside a VedioDown extra, and requestData fetches
 * the catalogue with the "CmCourseMgr"/"GetClassCourses" call. A tap copies the resource's year,
 * name and id into the shared mVedioDown, then runs two chained calls: requestChapterData fetches
 * the chapters, and requestUnitFirstData fetches the sections of the first chapter. Both results
 * are packed into a CourseResChapterEntity and passed with mVedioDown to OnLinePlayVedioActivity.
 * The loading dialog opens at the start of each chain and is closed on its failure and success
 * paths, and tapping the network-error view runs requestData again.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalnoza.entity.VedioDown;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.entity.request.CourseChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.request.MyClassResCatalogEntity;
import com.zalnoza.medicinejd.project.video.entity.result.VedioResCatalogEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 资源列表
 */

public class VedioResourceCatalogAcitvity extends BaseActivity {

    ImageView iv_before;

    TextView tv_title;

    RelativeLayout rl_net_error;

    /**
     * The catalogue entries shown by the adapter; parseResult replaces the whole content on each
     * successful load.
     */
    ArrayList<VedioResCatalogEntity.PayloadBean> mDatas;

    RecyclerView rv_content;

    VedioResCatalogAdapter mAdapter;

    /**
     * The course entity shared by every step: initData sets it, each resource tap overwrites its
     * year, name and id, and the player receives it.
     */
    VedioDown mVedioDown;

    /**
     * Four marker images that rows cycle through by position.
     */
    int[] mPointImgRess={
            R.drawable.icon_point_1,
            R.drawable.icon_point_2,
            R.drawable.icon_point_3,
            R.drawable.icon_point_4
    };

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(VedioResourceCatalogAcitvity.this,R.drawable.shape_bg_statusbar_main_color);
        iv_before=findViewById(R.id.iv_left);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("资源列表");
        rl_net_error=findViewById(R.id.rl_net_error);
        mDatas=new ArrayList<>();
        rv_content=findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        rv_content.setAdapter(mAdapter=new VedioResCatalogAdapter());
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        // toThis puts an entity here that carries only the class id.
        mVedioDown=(VedioDown) getIntent().getSerializableExtra("INTENT_EXTRA_COURSE_ENTITY");
        requestData();
    }

    private void requestData() {
        // The dialog opened here is closed in both callbacks.
        startMyDialog();
        ArrayList<MyClassResCatalogEntity> params=new ArrayList<>();
        params.add(new MyClassResCatalogEntity(mVedioDown.getClassId()));

        HttpEntity requestHttpEntity =new HttpEntity<>("CmCourseMgr","GetClassCourses",params);
        HttpRequest.request(requestHttpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                stopMyDialog();
                // On success the network-error view is hidden, so a retry after a failure restores
                // the list.
                if(rl_net_error!=null) {
                    rl_net_error.setVisibility(View.GONE);
                }
                VedioResCatalogEntity vedioResCatalogEntity=
                        GsonWrapper.instanceOf().parseJson(result,VedioResCatalogEntity.class);
                // An unparseable reply shows the empty state, status 0 fills the list, and any
                // other status is only logged, leaving the current list unchanged.
                if (vedioResCatalogEntity == null) {
                    showNotData();
                }else if(vedioResCatalogEntity.status==0){
                    parseResult(vedioResCatalogEntity);
                }else{
                    L.Li(vedioResCatalogEntity.status+"==================VedioResourceCatalogAcitvity========");
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                if(rl_net_error!=null) {
                    rl_net_error.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * mDatas is cleared before new entries are added, so repeated loads and retries never
     * duplicate rows.
     */
    private void parseResult(VedioResCatalogEntity vedioResCatalogEntity) {
        if(mDatas==null){
            mDatas=new ArrayList<>();
        }else{
            mDatas.clear();
        }
        mDatas.addAll(vedioResCatalogEntity.payload);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        iv_before.setOnClickListener(this);
        // Tapping the error view triggers another catalogue request.
        rl_net_error.setOnClickListener(this);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_vedio_res_catalog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_net_error:
                requestData();
                break;
        }
    }

    /**
     * Static entry point that other screens use to open this catalogue for a class id.
     */
    public static void toThis(Context context, String vediorescatlogid){
        Intent intent=new Intent(context,VedioResourceCatalogAcitvity.class);
        // initData reads the class as a course entity; the catalogue's id is its class id.
        VedioDown vedioDown=new VedioDown();
        vedioDown.setClassId(vediorescatlogid);
        intent.putExtra("INTENT_EXTRA_COURSE_ENTITY",vedioDown);
        context.startActivity(intent);
    }

    class VedioResCatalogAdapter extends RecyclerView.Adapter<VedioResCatalogAdapter.VedioResCatalogViewHolder>{

        @Override
        public VedioResCatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VedioResCatalogViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vedio_res_catalog,parent,false));
        }

        @Override
        public void onBindViewHolder(VedioResCatalogViewHolder holder, final int position) {
            // The image index is (position+1)%4, so position 0 uses the second image and position
            // 3 wraps to the first.
            holder.iv_random.setImageResource(mPointImgRess[(position+1)%4]);
            holder.tv_res_name.setText(mDatas.get(position).name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read again at click time from mDatas by the captured position;
                    // the year is stored as its string form.
                    mVedioDown.setYear(String.valueOf(mDatas.get(position).year));
                    mVedioDown.setResName(mDatas.get(position).name);
                    mVedioDown.setResID(mDatas.get(position).id);
                    requestChapterData();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class VedioResCatalogViewHolder extends RecyclerView.ViewHolder{

            ImageView iv_random;

            TextView tv_res_name;

            public VedioResCatalogViewHolder(View itemView) {
                super(itemView);
                iv_random=itemView.findViewById(R.id.iv_random);
                tv_res_name=itemView.findViewById(R.id.tv_res_name);
            }
        }
    }

    private void requestChapterData() {
        ArrayList<CourseChapterEntity> params=new ArrayList<>();
        // The chosen resource id, set by the row tap just before this call, is sent with fixed
        // arguments 1 and 1000.
        params.add(new CourseChapterEntity(mVedioDown.getResID(),1,1000));
        HttpEntity requestHttpEntity=
                new HttpEntity<>("CmChapterSectionMgr","GetChapterOfCourse",params);
        // On success the dialog stays open until requestUnitFirstData's callback closes it.
        startMyDialog();
        HttpRequest.request(requestHttpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                VedioChapterEntity vedioChapterEntity=
                        GsonWrapper.instanceOf().parseJson(result,VedioChapterEntity.class);
                // A null parse, a non-zero status and an empty chapter list all count as failure,
                // which closes the dialog and shows a toast.
                if(vedioChapterEntity==null||vedioChapterEntity.status!=0||vedioChapterEntity.payload.size()<=0){
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext,"请求数据失败");
                }else{
                    CourseResChapterEntity tranferEntity=new CourseResChapterEntity();
                    // Only the first chapter is marked expanded, and only its sections are fetched
                    // next.
                    vedioChapterEntity.payload.get(0).isExpand=true;
                    tranferEntity.mOutterDatas.addAll(vedioChapterEntity.payload);
                    requestUnitFirstData(tranferEntity);
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext,"请求数据失败");
            }
        });
    }

    private void requestUnitFirstData(final CourseResChapterEntity tranferEntity) {
        ArrayList<CourseChapterEntity> params=new ArrayList<>();
        // The sections requested are those of the first chapter.
        params.add(new CourseChapterEntity(tranferEntity.mOutterDatas.get(0).id,1,1000));
        HttpEntity requestHttpEntty=
                new HttpEntity<>("CmChapterSectionMgr","GetSectionOfChapter",params);
        HttpRequest.request(requestHttpEntty, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                // The dialog is closed as soon as any reply arrives, before the result is checked.
                stopMyDialog();
                VedioUnitEntity vedioUnitEntty=
                        GsonWrapper.instanceOf().parseJson(result,VedioUnitEntity.class);
                if(vedioUnitEntty==null||vedioUnitEntty.status!=0||vedioUnitEntty.payload.size()<=0){
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext,"请求数据失败");
                }else{
                    // The first section is marked to play, and the sections are stored under the
                    // first chapter's id, the only chapter the store holds when the player opens.
                    vedioUnitEntty.payload.get(0).isPlay=true;
                    tranferEntity.mDatasStore.put(tranferEntity.mOutterDatas.get(0).id,vedioUnitEntty.payload);
                    // The player receives both the updated course entity and the chapter/section
                    // bundle.
                    Intent intent = new Intent(mContext,OnLinePlayVedioActivity.class);
                    intent.putExtra("INTENT_EXTRA_COURSE_ENTITY",mVedioDown);
                    intent.putExtra("INTENT_EXTRA_CHAPTER_SECTION",tranferEntity);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext,"请求数据失败");
            }
        });
    }

}

/*
 * Shows a course's chapters and their units as one flat, expandable list. initData lays out the
 * chapter list handed in through arguments, with the first chapter's units already listed under
 * it. Tapping a chapter inserts or removes its units; they are loaded from the server once and
 * cached by chapter id in mChapterSectionData.mDatasStore. Tapping a unit with a video posts the
 * video and its handout id on EventBus and moves the playing highlight, which currenPlayBean
 * tracks across rows.
 */
package com.zalnoza.medicinejd.project.video.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusHandOutIdEntity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusVedioUrlEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.entity.request.CourseChapterEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VedioPlayCatalogFragment extends BaseFragment {

    RecyclerView rv_content;
    /**
     * Read from the arguments. In audition mode, chapters are loaded with the audition section
     * request and unit rows show audition markers.
     */
    boolean mIsAudition = false;
    VedioCatalogAdapter mAdapter;
    /**
     * Source of both the chapter list and the unit cache. mDatasStore maps a chapter id to its
     * unit list, and a missing entry means that chapter's units were never loaded.
     */
    CourseResChapterEntity mChapterSectionData;
    /**
     * Flat rows in display order: each chapter bean, followed by its unit beans while it is
     * expanded. The adapter holds this same list object, so an edit through either name changes
     * both.
     */
    ArrayList<Object> mDatas = new ArrayList<>();
    /**
     * The unit whose video was last posted; its isPlay flag is the one cleared when another unit
     * is chosen.
     */
    VedioUnitEntity.PayloadBean currenPlayBean;


    @Override
    public void initContentView(View viewContent) {
        rv_content = viewContent.findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        L.Li("=====================initContentView========================");

        // The adapter is built over the still-empty mDatas, which initData fills afterwards.
        // initData calls mAdapter, so this method must have run first.
        rv_content.setAdapter(mAdapter = new VedioCatalogAdapter(mContext, mDatas));
    }

    @Override
    public void initData() {
        // Arguments are required here, because getArguments() is dereferenced without a check.
        mIsAudition = getArguments().getBoolean("BUNDLE_EXTRA_IS_AUDITION", false);
        mChapterSectionData = (CourseResChapterEntity) getArguments().getSerializable("BUNDLE_EXTRA_CHAPTER_SECTION");
        if (mChapterSectionData != null){
            // Needs at least one chapter and a cached, non-empty unit list for the first one.
            // Otherwise the map lookup gives null or get(0) fails, and either throws.
            currenPlayBean = mChapterSectionData.mDatasStore.get(mChapterSectionData.mOutterDatas.get(0).id).get(0);
            // Example: chapters A, B and C, with A cached as units a1 and a2, give the rows A, a1,
            // a2, B, C.
            for (int i = 0; i < mChapterSectionData.mOutterDatas.size(); i++) {
                if (i == 0){
                    mDatas.add(mChapterSectionData.mOutterDatas.get(i));
                    mDatas.addAll(mChapterSectionData.mDatasStore.get(mChapterSectionData.mOutterDatas.get(0).id));
                }else {
                    mDatas.add(mChapterSectionData.mOutterDatas.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.frag_vedio_catalog;
    }

    /**
     * Binds the two row kinds in the shared list. On taps it edits that list in place and reports
     * the exact inserted or removed range, so only those rows change instead of the whole list
     * reloading.
     */
    class VedioCatalogAdapter extends RecyclerView.Adapter {

        private Context mContext;

        private ArrayList<Object> mDatas;

        /**
         * getItemViewType only ever returns this value or LEVEL_UNIT.
         */
        private static final int LEVEL_CHAPTER = 1;

        private static final int LEVEL_UNIT = 2;

        public VedioCatalogAdapter(Context context, ArrayList<Object> datas) {
            mContext = context;
            mDatas = datas;
        }

        @Override
        public int getItemViewType(int position) {
            // Defaults to LEVEL_UNIT, so any object that is not a chapter binds as a unit row. These
            // values must match the checks in onCreateViewHolder.
            int viewType = LEVEL_UNIT;
            Object ob = mDatas.get(position);
            if (ob instanceof VedioChapterEntity.PayloadBean){
                viewType = LEVEL_CHAPTER;
            }else if (ob instanceof VedioUnitEntity.PayloadBean){
                viewType = LEVEL_UNIT;
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The null branch is never reached, since getItemViewType yields only the two levels.
            return LEVEL_CHAPTER == viewType
                    ? new ChapterViewHolder(LayoutInflater.from(mContext).inflate
                    (R.layout.item_vedio_chapter, parent, false))
                    : LEVEL_UNIT == viewType ?
                    new UnitViewHolder(LayoutInflater.from(mContext).inflate
                            (R.layout.item_vedio_section, parent, false))
                    : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ChapterViewHolder){
                final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
                final VedioChapterEntity.PayloadBean bean = (VedioChapterEntity.PayloadBean) mDatas.get(position);
                holder.tv_chapter_name.setText(bean.name);
                if (bean.isExpand){
                    holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowup);
                }else {
                    holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cache lookup decides the path: a non-null list means units can be
                        // shown or hidden without a request.
                        ArrayList<VedioUnitEntity.PayloadBean> unitDatas = mChapterSectionData.mDatasStore.get(bean.id);
                        if (bean.isExpand){
                            // Marked expanded but nothing cached, so there are no rows to remove.
                            // Only the flag and the arrow are reset.
                            if (unitDatas == null){
                                holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                                bean.isExpand = false;
                            } else {
                                if (unitDatas != null){
                                    for (int i=0;i < unitDatas.size(); i++){
                                        // remove(Object) drops the first match of each cached
                                        // bean. The rows being hidden are the same bean objects
                                        // that were inserted from this list.
                                        mDatas.remove(unitDatas.get(i));
                                    }
                                }
                                // Units sit right after their chapter, so the removed range starts
                                // one past it. For example, a chapter at position 3 with 2 units
                                // reports positions 4 and 5.
                                notifyItemRangeRemoved(holder.getAdapterPosition() + 1, unitDatas.size());
                                holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                                bean.isExpand = false;
                            }
                        }else {
                            if (unitDatas == null){
                                // Units arrive asynchronously. The flag and arrow below are set at
                                // once, and requestUnitData resets them if loading fails.
                                requestUnitData(bean,holder);
                            }else {
                                // Inserted right after the chapter's current position, the reverse
                                // of the removal above.
                                mDatas.addAll(holder.getAdapterPosition() + 1,unitDatas);
                                notifyItemRangeInserted(holder.getAdapterPosition() + 1, unitDatas.size());
                            }
                            holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowup);
                            bean.isExpand = true;
                        }
                    }
                });
            }else if (viewHolder instanceof UnitViewHolder){
                UnitViewHolder holder = (UnitViewHolder) viewHolder;
                final VedioUnitEntity.PayloadBean bean = (VedioUnitEntity.PayloadBean) mDatas.get(position);
                holder.tv_section_name.setText(bean.name);
                // In audition mode, a unit with no video gets the flag icon and a unit with a
                // video gets the text label. Outside audition mode both stay hidden.
                if (mIsAudition){
                    if (TextUtils.isEmpty(bean.video)){
                        holder.iv_audition_flag.setVisibility(View.VISIBLE);
                        holder.tv_audition.setVisibility(View.GONE);
                    }else {
                        holder.iv_audition_flag.setVisibility(View.GONE);
                        holder.tv_audition.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.iv_audition_flag.setVisibility(View.GONE);
                    holder.tv_audition.setVisibility(View.GONE);
                }
                // isPlay is re-read on every bind, which is how the notifyDataSetChanged after a
                // unit tap moves the highlight.
                if (bean.isPlay){
                    holder.tv_section_name.setTextColor(getResources().getColor(R.color.main_color));
                }else {
                    holder.tv_section_name.setTextColor(getResources().getColor(R.color.Three6));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Units with an empty video do nothing when tapped.
                            if (!TextUtils.isEmpty(bean.video)){
                                // Compared by video string, not by bean, so a unit sharing the
                                // playing video counts as already playing and only gets a toast.
                                if (!bean.video.equals(currenPlayBean.video)){
                                    L.Li(bean.chapterName + "==========fragment点击");
                                    // Subscribers get the new video first, then the unit's handout
                                    // id. VedioPlayHandoutsFragment reloads its page on the second
                                    // event.
                                    EventBus.getDefault().post(new EventBusVedioUrlEntity(bean.video));
                                    EventBus.getDefault().post(new EventBusHandOutIdEntity(bean.handout));
                                    if (currenPlayBean != null){
                                        currenPlayBean.isPlay = false;
                                    }
                                    bean.isPlay = true;
                                    currenPlayBean = bean;
                                    // A full refresh, so both the old and the new row recolor.
                                    notifyDataSetChanged();
                                }else {
                                    ToastUtil.ToastShort(mContext, "您选择的视频正在播放正在播放。");
                                }
                            }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class UnitViewHolder extends RecyclerView.ViewHolder {
            TextView tv_section_name, tv_audition;
            ImageView iv_audition_flag;

            public UnitViewHolder(View itemView) {
                super(itemView);
                tv_section_name = itemView.findViewById(R.id.tv_section_name);
                tv_audition = itemView.findViewById(R.id.tv_audition);
                iv_audition_flag = itemView.findViewById(R.id.iv_audition_flag);
            }
        }

        class ChapterViewHolder extends RecyclerView.ViewHolder {
            TextView tv_chapter_name;
            ImageView iv_flag;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                tv_chapter_name = itemView.findViewById(R.id.tv_chapter_name);
                iv_flag = itemView.findViewById(R.id.iv_flag);
            }
        }
    }

    /**
     * Loads one chapter's units, caches them and inserts them below the chapter. The chapter row
     * is disabled until either callback runs, so it cannot start a second request meanwhile.
     */
    private void requestUnitData(final VedioChapterEntity.PayloadBean bean, final VedioCatalogAdapter.ChapterViewHolder holder) {
        holder.itemView.setEnabled(false);
        final ArrayList<VedioUnitEntity.PayloadBean> unitDatas = new ArrayList<>();
        ArrayList<CourseChapterEntity> params = new ArrayList<>();
        HttpEntity entity;
        params.add(new CourseChapterEntity(bean.id, 1, 1000));
        // Audition mode asks a different service method for the chapter's sections; the parameters
        // are the same.
        if (mIsAudition){
            entity = new HttpEntity<>("CmChapterSectionMgr", "GetAuditionSectionByChapterId", params);
        }else {
            entity = new HttpEntity<>("CmChapterSectionMgr", "GetSectionOfChapter", params);
        }
        HttpRequest.request(entity, new OnRequestListener() {

            @Override
            public void onSuc(String result) {
                holder.itemView.setEnabled(true);
                VedioUnitEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioUnitEntity.class);
                // A reply that does not parse clears the expanded flag set at click time.
                // notifyItemChanged then rebinds the chapter so its arrow points down again.
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "获取章节失败");
                    bean.isExpand = false;
                    mAdapter.notifyItemChanged(mDatas.indexOf(bean));
                } else if (entity.status == 0) {
                    // Each unit is tagged with its chapter's name, which the unit click logs.
                    for (VedioUnitEntity.PayloadBean payloadBean : entity.payload) {
                        payloadBean.chapterName = bean.name;
                    }
                    unitDatas.addAll(entity.payload);
                    // Cached before insertion, so later taps on this chapter toggle these same
                    // bean objects without another request.
                    mChapterSectionData.mDatasStore.put(bean.id, unitDatas);
                    // The chapter's position is looked up in the list when the response arrives, not
                    // taken from the holder, which may show another row by then.
                    mDatas.addAll(mDatas.indexOf(bean) + 1, unitDatas);
                    mAdapter.notifyItemRangeInserted(mDatas.indexOf(bean) + 1, unitDatas.size());
                } else {
                    // Nothing is cached here, and the chapter shows collapsed again, so the next
                    // click requests again.
                    L.Li(entity.status + "============================");
                    bean.isExpand = false;
                    mAdapter.notifyItemChanged(mDatas.indexOf(bean));
                }
            }

            @Override
            public void onError(String e) {
                // The same reset as a failed parse: the row is re-enabled, the flag cleared, and
                // the chapter rebound with its down arrow.
                holder.itemView.setEnabled(true);
                ToastUtil.ToastShort(mContext, "小节请求失败");
                bean.isExpand = false;
                mAdapter.notifyItemChanged(mDatas.indexOf(bean));
            }
        });
    }

}

/*
 * Shows the chapters of the course whose id is saved in preferences as an expandable list, and
 * opens the exam page for a tapped section. Chapters load once through requestChapterData.
 * requestSectionData fetches a chapter's sections on its first expand and caches them in
 * mapDataStores by chapter id. Both levels live in the one flat list mDatas, with each chapter's
 * sections placed right after it, and the adapter picks the row layout from each object's class.
 * Expanding inserts sections into mDatas and collapsing removes the cached section objects. Each
 * chapter bean's isExpand flag keeps its state across rebinds.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.entity.request.GetChaperOrSectionEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestChapterEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestSectionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseUnitRVActivity extends BaseActivity {

    /**
     * Raw list that mixes chapter and section beans in display order; getItemViewType tells them
     * apart by class, so only those two bean types may be added.
     */
    ArrayList mDatas = new ArrayList();
    UintAdapter mAdapter;
    /**
     * Section lists keyed by chapter id, filled only by a successful non-empty section reply;
     * nothing here clears it, so sections fetched earlier are reused even after the chapters
     * reload.
     */
    HashMap<String, List<TestSectionEntity.PayloadBean>> mapDataStores = new HashMap<>();
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;
    private String courseId;
    /**
     * Scheme prefix that startAppSettings joins with this app's package name.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    RecyclerView mRvContent;

    @Override
    protected int getContentResId() {
        return R.layout.act_choose_unit_rv;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("章节练习");

        mRvContent = findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter is kept in mAdapter because the network callbacks notify it directly.
        mRvContent.setAdapter(mAdapter = new UintAdapter());
    }

    @Override
    protected void initListener() {
        // Only the back arrow is registered here; its click closes the screen in onClick.
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // Tapping the network-error view retries the chapter request.
            case R.id.rl_net_error:
                requestChapterData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // The course id comes only from preferences, since toThis passes no extras; if none is
        // saved, the screen closes at once without making a request.
        courseId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        if (TextUtils.isEmpty(courseId)) {
            ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.course_no_select_warnning));
            finish();
        } else {
            requestChapterData();
        }
    }

    private void requestChapterData() {
        ArrayList<GetChaperOrSectionEntity> params = new ArrayList<>();
        params.add(new GetChaperOrSectionEntity(courseId, 1, 100));

        HttpEntity<GetChaperOrSectionEntity> data = new HttpEntity<>("CmChapterSectionMgr", "GetChapterOfBaseCourse", params);
        // The progress dialog opened here is closed in both callbacks, and a successful reply also
        // hides any earlier network-error view.
        startMyDialog();
        HttpRequest.request(data, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                stopMyDialog();

                hideNetError();
                //服务器返回结果缺失
                if (TextUtils.isEmpty(result)) {
                    showNotData();
                } else {
                    TestChapterEntity resultEntiry = GsonWrapper.instanceOf().parseJson(result, TestChapterEntity.class);
                    if (resultEntiry == null) {
                        showNotData();
                    } else {
                        // Only status 0 counts as success; any other status, or an empty payload,
                        // shows the empty view.
                        //请求成功
                        if (resultEntiry.status == 0) {
                            if (resultEntiry.payload.size() > 0) {
                                parseData(resultEntiry.payload);
                            } else {
                                showNotData();
                            }
                        }
                        else {
                            showNotData();
                        }
                    }
                }

            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                showNetError();
            }
        });
    }

    /**
     * Replaces the whole list with the fresh chapters, dropping any section rows that were shown,
     * then redraws everything.
     */
    private void parseData(List<TestChapterEntity.PayloadBean> payload) {
        mDatas.clear();
        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches one chapter's sections and, on success, caches them and inserts them right below the
     * chapter. Each failure clears isExpand and redraws only the chapter row, found by indexOf, so
     * its arrow points down again.
     */
    private void requestSectionData(String chapterId, TestChapterEntity.PayloadBean chapter, RecyclerView.ViewHolder holder) {
        // An empty id stops here with a toast; no request is made and the row stays enabled.
        if (TextUtils.isEmpty(chapterId)) {
            ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.chapter_section_request_section_error));
            return;
        }
        // The tapped row is disabled while the request runs, so further taps on it are ignored
        // until one of the callbacks enables it again.
        holder.itemView.setEnabled(false);
        ArrayList<GetChaperOrSectionEntity> params = new ArrayList<>();
        params.add(new GetChaperOrSectionEntity(chapterId, 1, 100));

        HttpEntity<GetChaperOrSectionEntity> data = new HttpEntity<>("CmChapterSectionMgr", "GetSectionOfChapterForExam", params);

        HttpRequest.request(data, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                holder.itemView.setEnabled(true);
                //服务器返回结果缺失
                if (TextUtils.isEmpty(result)) {
                    // Empty reply: a toast, then the chapter is shown collapsed again so a later
                    // tap retries.
                    ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.chapter_section_request_section_error));
                    chapter.isExpand = false;
                    mAdapter.notifyItemChanged(mDatas.indexOf(chapter));
                } else {
                    // Only status 0 with a non-empty payload counts as success; every other branch
                    // ends like the empty reply above.
                    TestSectionEntity resultEntiry = GsonWrapper.instanceOf().parseJson(result, TestSectionEntity.class);
                    if (resultEntiry == null) {
                        ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.chapter_section_request_section_error));
                        chapter.isExpand = false;
                        mAdapter.notifyItemChanged(mDatas.indexOf(chapter));
                    } else {
                        //请求成功
                        if (resultEntiry.status == 0) {
                            if (resultEntiry.payload.size() > 0) {
                                // Cached first so the next expand skips the network. The insert
                                // point is the chapter's place in the list at callback time, right
                                // after the chapter row (its holder may have been recycled by now).
                                mapDataStores.put(chapterId, resultEntiry.payload);
                                int position = mDatas.indexOf(chapter) + 1;
                                mDatas.addAll(position, resultEntiry.payload);
                                // Example: a chapter at index 2 with three sections puts them at
                                // 3, 4 and 5, and that range of three is notified.
                                mAdapter.notifyItemRangeInserted(position, resultEntiry.payload.size());
                            } else {
                                ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.chapter_section_request_section_error));
                                chapter.isExpand = false;
                                mAdapter.notifyItemChanged(mDatas.indexOf(chapter));
                            }
                        }
                        else {
                            ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.chapter_section_request_section_error));
                            chapter.isExpand = false;
                            mAdapter.notifyItemChanged(mDatas.indexOf(chapter));
                        }
                    }
                }
            }

            @Override
            public void onError(String e) {
                holder.itemView.setEnabled(true);
                // Failure is only logged and nothing is cached; the chapter shows collapsed again,
                // so the next tap on it requests the sections again.
                L.Li(e);
                chapter.isExpand = false;
                mAdapter.notifyItemChanged(mDatas.indexOf(chapter));
            }
        });
    }

    /**
     * Adapter over mDatas: chapter beans bind as expandable outer rows, and section beans as inner
     * rows that open the exam page.
     */
    class UintAdapter extends RecyclerView.Adapter {
        /**
         * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        public static final int LEVEL_OUTTER = 1;
        public static final int LEVEL_INNER = 2;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than LEVEL_OUTTER gets the inner layout.
            if (LEVEL_OUTTER == viewType) {
                return new OutterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_outlinepaper, parent, false));
            } else {
                return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_outlinepaper_inner, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == LEVEL_OUTTER) {
                OutterViewHolder outter = (OutterViewHolder) holder;
                TestChapterEntity.PayloadBean bean = (TestChapterEntity.PayloadBean) mDatas.get(position);

                outter.tv_item_title.setText(bean.name);

                outter.tv_share_notify.setVisibility(View.GONE);

                // The arrow and top line follow bean.isExpand, so a recycled holder shows the
                // state of the chapter now bound to it, not of its earlier one.
                if (bean.isExpand) {
                    outter.view_up.setVisibility(View.VISIBLE);
                    outter.iv_flag.setImageResource(R.drawable.icon_expand_up);
                } else {
                    outter.view_up.setVisibility(View.INVISIBLE);
                    outter.iv_flag.setImageResource(R.drawable.icon_expand_down);
                }
                // A new listener is set on each bind, capturing this bean and this holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looked up before branching; a non-null entry means the sections were
                        // fetched before.
                        List<TestSectionEntity.PayloadBean> innerDatas = mapDataStores.get(bean.id);
                        if (bean.isExpand) {
                            // Expanded with no cached sections, because the request is still
                            // pending: only the flag is cleared, so the next tap requests again.
                            if (innerDatas == null) {
                                bean.isExpand = false;
                            } else {
                                if (innerDatas != null) {
                                    // Removal is by object: the cached list holds the same section
                                    // objects that were inserted into mDatas, so each one is found
                                    // and taken out.
                                    for (TestSectionEntity.PayloadBean payloadBean : innerDatas) {
                                        mDatas.remove(payloadBean);
                                    }
                                }
                                // The list is refreshed in full because the removed rows are not
                                // tracked by position.
                                notifyDataSetChanged();

                                outter.view_up.setVisibility(View.GONE);
                                outter.iv_flag.setImageResource(R.drawable.icon_expand_down);
                                bean.isExpand = false;
                            }
                        } else {
                            //已经请求过
                            if (innerDatas != null && innerDatas.size() > 0) {
                                // Cached sections go straight after the chapter's current position
                                // with no request; for example, a chapter at position 0 with two
                                // sections puts them at 1 and 2.
                                mDatas.addAll(holder.getAdapterPosition() + 1, innerDatas);
                                notifyDataSetChanged();
                            } else {
                                // Not cached yet, so the sections are fetched; the callback
                                // inserts the rows later.
                                requestSectionData(bean.id, bean, holder);
                            }
                            // The expanded look and the flag are set at once, before any reply;
                            // the failure paths in requestSectionData undo the flag and redraw the
                            // row.
                            outter.view_up.setVisibility(View.VISIBLE);
                            outter.iv_flag.setImageResource(R.drawable.icon_expand_up);
                            bean.isExpand = true;
                        }
                    }
                });
            } else {
                InnerViewHolder inner = (InnerViewHolder) holder;
                TestSectionEntity.PayloadBean bean = (TestSectionEntity.PayloadBean) mDatas.get(position);
                inner.tv_item_title.setText(bean.name);

                // The connector below a section shows only when the next row is another section.
                // With [chapter A, section 1, section 2, chapter B], section 1 shows it, section 2
                // hides it, and a section that ends the list also hides it.
                if (position + 1 < mDatas.size()) {
                    if (!mDatas.get(position).getClass().getCanonicalName().equals(mDatas.get(position + 1).getClass().getCanonicalName())) {
                        inner.view_down.setVisibility(View.INVISIBLE);
                    } else {
                        inner.view_down.setVisibility(View.VISIBLE);
                    }
                } else {
                    inner.view_down.setVisibility(View.INVISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.getInstance("timingedu").getString(bean.chapter);
                        // Opens the exam page with the section's chapter, id and name.
                        ExamDetailActivity.toThis(mContext, bean.chapter, bean.id, bean.name);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes only from the object's class, so list order alone decides which
            // chapter a section appears under.
            return mDatas.get(position) instanceof TestChapterEntity.PayloadBean ? LEVEL_OUTTER : LEVEL_INNER;
        }


        /**
         * Holder for chapter rows: the title, the top line and arrow that show the expanded state,
         * and a notice view that is hidden on every bind.
         */
        class OutterViewHolder extends RecyclerView.ViewHolder {
            TextView tv_item_title;
            View view_up;
            ImageView iv_flag;
            TextView tv_share_notify;

            public OutterViewHolder(View itemView) {
                super(itemView);
                tv_item_title = itemView.findViewById(R.id.tv_item_title);
                view_up = itemView.findViewById(R.id.view_up);
                iv_flag = itemView.findViewById(R.id.iv_flag);
                tv_share_notify = itemView.findViewById(R.id.tv_share_notify);
            }
        }

        /**
         * Holder for section rows; view_down is the connector that onBindViewHolder toggles.
         */
        class InnerViewHolder extends RecyclerView.ViewHolder {
            TextView tv_item_title;

            View view_down;
            View view_up;

            public InnerViewHolder(View itemView) {
                super(itemView);
                tv_item_title = itemView.findViewById(R.id.tv_item_title);
                view_down = itemView.findViewById(R.id.view_down);
                view_up = itemView.findViewById(R.id.view_up);
            }
        }
    }

    private void showNotifyDialog(String chapter) {
    }

    private void shareApp(String chapter) {
    }

    private void dynamicRequestPermission(String rationale, int requestCode, String permission) {

    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens the system details page for this app, which the package data URI selects by
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the screen with no extras; the course id must already be saved in preferences, or
     * initData closes the screen.
     */
    public static void toThis(Context context) {
        Intent intent = new Intent(context, ChooseUnitRVActivity.class);
        context.startActivity(intent);
    }
}

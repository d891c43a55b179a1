/*
 * Shows a course's chapters and their units as one flat list, lets the user tick up to 10 units
 * that have a video, and on confirmation saves a VedioDown record for each and starts a
 * FileDownloader task. mDatas is shared with the adapter and holds each chapter bean followed,
 * when expanded, by its unit beans. Units come from the mDatasStore cache passed in, or from the
 * server on a chapter's first expand. mVedioIds marks units already recorded so their rows are
 * masked. initView must run before initData, which notifies the mAdapter that initView creates.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnoza.dao.VedioDownDao;
import cn.zalnoza.entity.VedioDown;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.config.DownloaderGlobalMonitor;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.entity.request.CourseChapterEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VedioGoDownActivity extends BaseActivity {

    /**
     * Flat rows for the adapter: each element is either a VedioChapterEntity.PayloadBean (chapter
     * row) or a VedioUnitEntity.PayloadBean (unit row). The adapter holds this same list instance,
     * so every change here needs a matching notify call.
     */
    ArrayList<Object> mDatas = new ArrayList<>();
    VedioCatalogAdapter mAdapter;
    CourseResChapterEntity mChapterSectionData;
    /**
     * Ids of videos already stored in the database or queued from this screen; unit rows whose id
     * is here are disabled and drawn checked under a mask.
     */
    ArrayList<String> mVedioIds = new ArrayList<>();
    /**
     * Units picked for the next batch, capped at 10 by the unit row click handler and emptied at
     * the end of gotoDown.
     */
    ArrayList<VedioUnitEntity.PayloadBean> mSelectVedios = new ArrayList<>();
    /**
     * Course-level values (class, resource, year) copied into every new download record.
     */
    VedioDown mVedioDown;
    RecyclerView mRVContent;
    TextView mTVRight;
    TextView mTVSelectNum;
    TextView mTVGotoDown;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        mTVSelectNum = findViewById(R.id.tv_select_num);
        mTVGotoDown = findViewById(R.id.tv_goto_down);
        mRVContent = findViewById(R.id.rv_content);
        mRVContent.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives mDatas itself, not a copy, so later edits to the field show up in
        // the list.
        mRVContent.setAdapter(mAdapter = new VedioCatalogAdapter(mContext, mDatas));
        mTVRight = findViewById(R.id.tv_right);
        mTVRight.setVisibility(View.VISIBLE);
        mTVRight.setText("下载管理");
    }

    @Override
    protected void initData() {
        // Both extras are cast from Serializable; mChapterSectionData is dereferenced in the loop
        // below, so it must be present.
        mVedioDown = (VedioDown) getIntent().getSerializableExtra("INTENT_EXTRA_COURSE_ENTITY");
        mChapterSectionData = (CourseResChapterEntity) getIntent().getSerializableExtra("INTENT_EXTRA_CHAPTER_SECTION");
        // Every stored download record is loaded only to collect its video id for the masking in
        // onBindViewHolder.
        List<VedioDown> vedioDowns = app.getDaoSession().getVedioDownDao().loadAll();
        for (VedioDown vedioDown : vedioDowns) {
            mVedioIds.add(vedioDown.getVedioId());
        }
        // Rebuilds the flat list in chapter order. For example, chapter A expanded with units a1,
        // a2 and chapter B collapsed give [A, a1, a2, B].
        for (int i = 0; i < mChapterSectionData.mOutterDatas.size(); i++) {
            VedioChapterEntity.PayloadBean bean = mChapterSectionData.mOutterDatas.get(i);
            if (bean.isExpand) {
                mDatas.add(bean);
                mDatas.addAll(mChapterSectionData.mDatasStore.get(bean.id));
            } else {
                mDatas.add(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // The activity is passed as the listener, so these three clicks all arrive in onClick
        // below and are told apart by view id.
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVGotoDown.setOnClickListener(this);
        mTVRight.setOnClickListener(this);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_vedio_godown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_down:
                // An empty selection stops here with a toast, before any permission request is
                // made.
                if (mSelectVedios.size() == 0) {
                    ToastUtil.ToastShort(mContext, "请选择要下载的章节");
                    return;
                }
                checkMyPermission();
                break;
            case R.id.tv_right:
                startActivity(new Intent(mContext, VedioDownActivity.class));
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Below API 23 there are no runtime permissions, so the download starts at once; otherwise it
     * waits for the grant.
     */
    private void checkMyPermission() {
//多个权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is REQUEST_STORAGE_READ_ACCESS_PERMISSION, so the result
            // comes back through onRequestPermissionsResult. Both READ_EXTERNAL_STORAGE and CAMERA
            // must be granted before gotoDown runs.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission("下载视频需要您同意读取内存卡的权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            } else {
                gotoDown();
            }
        } else {
            gotoDown();
        }
    }

    /**
     * For each selected unit, builds a record from course fields in mVedioDown and unit fields in
     * the bean, saves it unfinished with size 0, then starts a download and registers its task id
     * under the unit id.
     */
    private void gotoDown() {
        for (int i = 0; i < mSelectVedios.size(); i++) {
            VedioUnitEntity.PayloadBean bean = mSelectVedios.get(i);
            VedioDown vedioDown = new VedioDown();
            vedioDown.setClassId(mVedioDown.getClassId());
            vedioDown.setClassName(mVedioDown.getClassName());
            vedioDown.setResName(mVedioDown.getResName());
            vedioDown.setResID(mVedioDown.getResID());
            vedioDown.setYear(mVedioDown.getYear());
            vedioDown.setVedioId(bean.id);
            vedioDown.setName(bean.name);
            vedioDown.setVedioUrl(bean.video);
            vedioDown.setChapterName(bean.chapterName);
            vedioDown.setChapterId(bean.chapter);
            // The local file is BASEPATH plus the unit id plus ".rmyx"; a unit with id "42" is
            // written to BASEPATH + "42.rmyx".
            vedioDown.setLocationurl(Static.StaticString.BASEPATH + bean.id + ".rmyx");
            vedioDown.setTeacher(bean.teacher);
            vedioDown.setHantout(bean.handout);
            vedioDown.setIsDone(false);
            vedioDown.setTotalSize(0);
            VedioDownDao vedioDownDao = app.getDaoSession().getVedioDownDao();
            vedioDownDao.save(vedioDown);
            // The unit id is also set as the task tag, the same key used with
            // DownloaderGlobalMonitor below.
            int taskID = FileDownloader.getImpl()
                    .create(vedioDown.getVedioUrl())
                    .setPath(vedioDown.getLocationurl())
                    .setTag(bean.id)
                    .start();
            DownloaderGlobalMonitor.getImpl().addTaskId(bean.id, taskID);
            // Adding the id here is what makes the row re-bind as masked and disabled after the
            // notify below.
            mVedioIds.add(bean.id);
        }

        mAdapter.notifyDataSetChanged();
        mSelectVedios.clear();
        // The counter is reset to match the emptied selection list.
        mTVSelectNum.setText("0");
    }

    /**
     * Two row types, picked by the class of the element at each position: chapter headers that
     * expand or collapse, and selectable unit rows.
     */
    class VedioCatalogAdapter extends RecyclerView.Adapter {
        private static final int LEVEL_CHAPTER = 1;
        private static final int LEVEL_UNIT = 2;
        private Context mContext;
        private ArrayList<Object> mDatas;

        public VedioCatalogAdapter(Context context, ArrayList<Object> datas) {
            this.mContext = context;
            this.mDatas = datas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the two levels yields null; getItemViewType only ever
            // returns those two.
            return LEVEL_CHAPTER == viewType ? new ChapterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vedio_chapter, parent, false)) :
                    LEVEL_UNIT == viewType ? new UnitViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vedio_section_down, parent, false)) : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ChapterViewHolder) {
                final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
                final VedioChapterEntity.PayloadBean bean = (VedioChapterEntity.PayloadBean) mDatas.get(position);
                holder.tv_chapter_name.setText(bean.name);
                if (bean.isExpand) {
                    holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowup);
                } else {
                    holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                }
                // Tapping a chapter toggles it. Collapsing removes its cached units; expanding
                // inserts them right after the chapter row, or fetches them when none are cached.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ArrayList<VedioUnitEntity.PayloadBean> unitDatas = mChapterSectionData.mDatasStore.get(bean.id);
                        if (bean.isExpand) {
                            // With no cached units there are no rows to remove, so only the flag
                            // and the arrow are reset.
                            if (unitDatas == null) {
                                holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                                bean.isExpand = false;
                                return;
                            }
                            if (unitDatas != null) {
                                for (int i = 0; i < unitDatas.size(); i++) {
                                    // remove(Object) drops the first equal element, so this relies
                                    // on the cached bean instances being the ones in mDatas.
                                    mDatas.remove(unitDatas.get(i));
                                }
                            }
                            // The removed range starts just after the chapter row and spans the
                            // unit count, mirroring where the units were inserted.
                            notifyItemRangeRemoved(holder.getAdapterPosition() + 1, unitDatas.size());
                            holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowdown);
                            bean.isExpand = false;
                        } else {
                            if (unitDatas == null) {
                                // The flag and arrow below are set at once, while the request is
                                // pending; requestUnitData resets them if it fails.
                                requestUnitData(bean, holder);
                            } else {
                                // Units go in directly after the chapter's current adapter
                                // position, so other chapters' rows shift down by
                                // unitDatas.size().
                                mDatas.addAll(holder.getAdapterPosition() + 1, unitDatas);
                                notifyItemRangeInserted(holder.getAdapterPosition() + 1, unitDatas.size());
                            }
                            holder.iv_flag.setImageResource(R.drawable.icon_vedio_arrowup);
                            bean.isExpand = true;
                        }
                    }
                });
            } else if (viewHolder instanceof UnitViewHolder) {
                final UnitViewHolder holder = (UnitViewHolder) viewHolder;
                final VedioUnitEntity.PayloadBean bean = (VedioUnitEntity.PayloadBean) mDatas.get(position);
                holder.tv_section_name.setText(bean.name);
                // Holders are recycled, so the checkbox is set from the bean's own flag on every
                // bind.
                if (bean.isSelect) {
                    holder.cb_select.setChecked(true);
                } else {
                    holder.cb_select.setChecked(false);
                }
                // A disabled item view does not fire its click listener, so already recorded units
                // cannot be toggled; the mask covers them.
                if (mVedioIds.contains(bean.id)) {
                    holder.itemView.setEnabled(false);
                    holder.cb_select.setChecked(true);
                    holder.view_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.view_mask.setVisibility(View.GONE);
                    holder.itemView.setEnabled(true);
                    // Only enabled rows get the white background reset; masked rows keep their
                    // layout background.
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Caps one batch at 10 selected units.
                        if (mSelectVedios.size() >= 10 && !holder.cb_select.isChecked()) {
                            ToastUtil.ToastShort(mContext, "对不起，一次性只能下载10节");
                            return;
                        }
                        // A unit with no video address can't be selected, since gotoDown would
                        // have nothing to download.
                        if (TextUtils.isEmpty(bean.video))
                            return;
                        // The checkbox, the selection list and the bean flag change together so
                        // they stay in step across re-binds.
                        if (holder.cb_select.isChecked()) {
                            holder.cb_select.setChecked(false);
                            mSelectVedios.remove(bean);
                            bean.isSelect = false;
                        } else {
                            holder.cb_select.setChecked(true);
                            mSelectVedios.add(bean);
                            bean.isSelect = true;
                        }

                        mTVSelectNum.setText(String.valueOf(mSelectVedios.size()));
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
            Object item = mDatas.get(position);
            return item instanceof VedioChapterEntity.PayloadBean ? LEVEL_CHAPTER : LEVEL_UNIT;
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

        class UnitViewHolder extends RecyclerView.ViewHolder {
            TextView tv_section_name;
            CheckBox cb_select;
            View view_mask;

            public UnitViewHolder(View itemView) {
                super(itemView);
                tv_section_name = itemView.findViewById(R.id.tv_section_name);
                cb_select = itemView.findViewById(R.id.cb_select);
                view_mask = itemView.findViewById(R.id.view_mask);
            }
        }
    }


    /**
     * 请求小节列表数据
     *
     * @param bean
     * @param holder
     */
    private void requestUnitData(final VedioChapterEntity.PayloadBean bean, final VedioCatalogAdapter.ChapterViewHolder holder) {
        // The chapter row is disabled until the reply arrives, blocking repeated taps and
        // duplicate requests.
        holder.itemView.setEnabled(false);
        final ArrayList<VedioUnitEntity.PayloadBean> unitDatas = new ArrayList<>();
        ArrayList<CourseChapterEntity> params = new ArrayList<>();
        params.add(new CourseChapterEntity(bean.id, 1, 1000));
        // The service name, method name and parameter list are wrapped into one HttpEntity for
        // HttpRequest.
        HttpEntity entity = new HttpEntity<>("CmChapterSectionMgr", "GetSectionOfChapter", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                holder.itemView.setEnabled(true);
                // A reply that cannot be parsed gives null; the chapter is then marked collapsed
                // and its row is re-bound so the arrow points down again.
                VedioUnitEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioUnitEntity.class);
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "获取章节失败");
                    bean.isExpand = false;
                    mAdapter.notifyItemChanged(mDatas.indexOf(bean));
                } else if (entity.status == 0) {
                    for (VedioUnitEntity.PayloadBean payloadBean : entity.payload) {
                        payloadBean.chapterName = bean.name;
                    }
                    unitDatas.addAll(entity.payload);
                    // Caching the list under the chapter id lets later expands skip the network.
                    mChapterSectionData.mDatasStore.put(bean.id, unitDatas);
                    // The chapter's place is looked up when the response arrives, so it reflects any
                    // rows that moved above it since the tap, and not the row its holder shows now.
                    mDatas.addAll(mDatas.indexOf(bean) + 1, unitDatas);
                    // indexOf is read again after the insert; the chapter bean sits before the new
                    // units, so it returns the same index as the line above.
                    mAdapter.notifyItemRangeInserted(mDatas.indexOf(bean) + 1, unitDatas.size());
                } else {
                    // Any other status is only logged; the chapter is reset to collapsed as in the
                    // parse failure case.
                    L.Li(entity.status + "============================");
                    bean.isExpand = false;
                    mAdapter.notifyItemChanged(mDatas.indexOf(bean));
                }
            }

            @Override
            public void onError(String e) {
                // On a network error the row is re-enabled and the expand is undone the same way
                // as on a bad reply.
                holder.itemView.setEnabled(true);
                ToastUtil.ToastShort(mContext, "小节请求失败");
                bean.isExpand = false;
                mAdapter.notifyItemChanged(mDatas.indexOf(bean));
            }
        });
    }

    /**
     * Request code used to match this screen's permission results in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;

    /**
     * Collects the permissions for which the system asks for a rationale. If there are any, a
     * dialog explains the need first and only those permissions are requested on confirm;
     * otherwise the full array is requested at once.
     */
    private void requestPermission(String rationale, final int requestCode, final String[] permissions) {

        final ArrayList<String> tempPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

                tempPermissions.add(permissions[i]);
            }

        }

        // When no permission needs a rationale (never asked yet, or denied for good), the system
        // prompt is shown; a denial there leads to the settings dialog in onRequestPermissionsResult.
        if (tempPermissions.size() == 0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {

            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage(rationale)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the permissions that needed a rationale are requested here, not
                            // the full array passed in; pressing cancel requests nothing.
                            ActivityCompat.requestPermissions(VedioGoDownActivity.this,
                                    list2Array(tempPermissions),
                                    requestCode);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's code is handled; other codes pass to the base class.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {

            boolean allGranted = true;

            // Every result must be granted. An empty grantResults array leaves allGranted true, so
            // gotoDown runs.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    allGranted = false;

                }
            }

            if (allGranted) {
                gotoDown();
            } else {
                // Any denied permission leads to the dialog that offers the app settings page.
                goSetting();
            }


        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void goSetting() {

        // Positive opens this app's system settings page; negative just closes the dialog.
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("需要使用读取存储卡权限")
                .positiveText("去设置")
                .negativeText("取消")
                .positiveColorRes(R.color.main_color)
                .negativeColorRes(R.color.main_color)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            startAppSettings();
                        }
                    }
                }).show();

    }

    //设置
    private static final String PACKAGE_URL_SCHEME = "package:";

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus this app's package name points the settings screen at this
        // app's details.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    /**
     * Copies the list into a new array in the same order; null or empty input yields null. Its
     * only caller runs inside the dialog, which is shown only when the list is non-empty.
     */
    private String[] list2Array(ArrayList<String> datas) {

        String[] array = null;

        if (datas != null && datas.size() != 0) {
            array = new String[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                array[i] = datas.get(i);
            }
        }


        return array;
    }
}

/*
 * Lists unfinished video downloads passed in from the cached-video screen and drives them through
 * FileDownloader, with DownloaderGlobalMonitor as the shared map from video ID to task ID. Each
 * row bind either reattaches the recorded task to a listener tied to the new row or starts a new
 * task and records its ID. The row pause button and the start-all and pause-all buttons work
 * through the same map. FileDownloadListenerImp writes byte counts back onto mDatas entries so
 * rebinding shows current sizes. A completion reported by the monitor and a row deletion both drop
 * the video from mDatas and post a VedioCompeteEntity so the cached-video screen reloads;
 * initListener needs the views found in initView.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalnoza.dao.VedioDownDao;
import cn.zalnoza.entity.VedioDown;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.config.DownloaderGlobalMonitor;
import com.zalnoza.medicinejd.project.video.entity.eventbus.VedioCompeteEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.IntentDownEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VedioDowningActivity extends BaseActivity {

    /**
     * Unfinished records shown as rows; the adapter, the listeners and the completion callback all
     * read and change this one list, and its entries carry the latest downloaded and total bytes.
     */
    ArrayList<VedioDown> mDatas = new ArrayList<>();
    RecyclerView mRVContent;
    DowningAdapter mAdapter;

    /**
     * While true, rows bind in the paused look and neither create nor reattach tasks; pause-all
     * sets it and start-all clears it.
     */
    boolean isPauseAll = false;//判断是全部暂停还是全部开始
    TextView mTVPauseAll;
    TextView mTVStartAll;

    @Override
    protected int getContentResId() {
        return R.layout.act_vediodowning;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this,R.drawable.shape_bg_statusbar_main_color);
        mTVPauseAll = findViewById(R.id.tv_pauseall);
        mTVStartAll = findViewById(R.id.tv_startall);
        mRVContent = findViewById(R.id.rv_content);

        mRVContent.setLayoutManager(new LinearLayoutManager(mContext));
        mRVContent.setAdapter(mAdapter = new DowningAdapter());
        mRVContent.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        // The list arrives as a serializable extra under the key the cached-video screen uses.
        IntentDownEntity intentDownEntity = (IntentDownEntity)getIntent().getSerializableExtra("INTENT_EXTRA_DOWNING_DATAS");
        ArrayList<VedioDown> downingDatas = intentDownEntity.mDatas;
        // Null or empty input only shows a toast; mDatas stays empty and the list has no rows.
        if (downingDatas == null){
            ToastUtil.ToastShort(mContext,"未知错误");
        }else {
            if (downingDatas.size() == 0){
                ToastUtil.ToastShort(mContext,"未知错误");
            }else {
                mDatas.addAll(downingDatas);
            }
        }
    }

    @Override
    protected void initListener() {
        //添加完成回调，move视频记录
        DownloaderGlobalMonitor.getImpl().setCompleteListener(new DownloaderGlobalMonitor.OnDownLoadCompleteListener() {
            @Override
            public void onComplete(String vedioId) {
                L.Li("==================下载完成监听=====================");
                // The list change and the adapter refresh are posted to the UI thread, so they work
                // whichever thread the monitor calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //从正在下载的队列删除
                        ArrayList<VedioDown> tempDatas = new ArrayList<>();
                        tempDatas.addAll(mDatas);
                        for (VedioDown bean:tempDatas){
                            // Iterating a copy lets matching entries leave mDatas inside the loop
                            // without a ConcurrentModificationException; every entry with that
                            // video ID is removed.
                            if (bean.getVedioId().equals(vedioId)){
                                mDatas.remove(bean);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // Posted from the monitor callback's thread; the cached-video screen's subscriber
                // runs on the main thread either way.
                EventBus.getDefault().post(new VedioCompeteEntity());
            }
        });

        mTVStartAll.setOnClickListener(this);
        mTVPauseAll.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_pauseall:
                // When not already paused, every FileDownloader task is paused and the rows rebind
                // in the paused look because the flag is now true; a second tap only shows a
                // toast.
                if (!isPauseAll){
                    isPauseAll = true;
                    FileDownloader.getImpl().pauseAll();
                    mAdapter.notifyDataSetChanged();
                }else {
                    ToastUtil.ToastShort(mContext,"已经全部暂停");
                }
                break;
            case R.id.tv_startall:
                isPauseAll = false;

                // Start-all creates a fresh task per record with no listener and records its ID in
                // the monitor; the rebind that follows finds a nonzero ID and attaches a row
                // listener through replaceListener.
                for (VedioDown vedioDown:mDatas){
                    int taskId = FileDownloader.getImpl().create(vedioDown.getVedioUrl())
                            .setPath(vedioDown.getLocationurl())
                            .setTag(vedioDown.getVedioId())
                            .start();

                    //全局监听回调添加
                    L.Li(taskId + "=========================全部开始taskId");
                    DownloaderGlobalMonitor.getImpl().addTaskId(vedioDown.getVedioId(),taskId);
                }
                mAdapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The monitor outlives this screen, so its completion listener goes with the screen.
        DownloaderGlobalMonitor.getImpl().setCompleteListener(null);
    }

    /**
     * Binding has side effects: unless paused, each bind makes sure a download task exists for the
     * row's video and routes its callbacks to this holder.
     */
    class DowningAdapter extends RecyclerView.Adapter<DowningAdapter.DowningViewHolder> {

        @Override
        public DowningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DowningViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downing, parent, false));
        }

        @Override
        public void onBindViewHolder(final DowningViewHolder holder, final int position) {
            final VedioDown vedioDown = mDatas.get(position);
            // The row's video, so a listener of the video it showed before leaves it alone.
            holder.itemView.setTag(vedioDown.getVedioId());
            holder.tv_name.setText(vedioDown.getName());
            holder.tv_state.setText("等待中");
            // Bytes saved by earlier callbacks are shown as whole megabytes, e.g. 7,340,032 bytes
            // → 7M; null means no callback has run yet for this record.
            if (vedioDown.overDownSize != null){
                holder.tv_over_down.setText(vedioDown.overDownSize / 1024 / 1024 + "M");
            }else {
                holder.tv_over_down.setText("0M");
            }

            if (vedioDown.getTotalSize() != null){
                holder.tv_total.setText(vedioDown.getTotalSize() / 1024 / 1024 + "M");
            }else {
                holder.tv_total.setText("0M");
            }

            // Guarded against null and zero totals; e.g. 5,242,880 of 20,971,520 bytes gives 25.0,
            // so progress is 25.
            if (vedioDown.overDownSize != null && vedioDown.getTotalSize() != null && vedioDown.getTotalSize() != 0){
                float currentProgressByte = vedioDown.overDownSize;
                double percent=(currentProgressByte/ vedioDown.getTotalSize())*100;
                holder.pb.setProgress((int)percent);
            }else {
                holder.pb.setProgress(0);
            }

            L.Li(isPauseAll + "===============================是否是全部暂停");
            if (!isPauseAll){
                //如果是全部暂停不走这里
                holder.iv_pause.setImageResource(R.drawable.icon_download_start);
                // An ID of 0 from the monitor is taken to mean no task is recorded for this video.
                int taskId = DownloaderGlobalMonitor.getImpl().getTaskId(vedioDown.getVedioId());
                L.Li(taskId + "=========================全局监听获取taskId");
                if (taskId == 0){
                    //没有记录的taskId，重新建立下载
                    taskId =  FileDownloader.getImpl().create(vedioDown.getVedioUrl())
                            .setPath(vedioDown.getLocationurl())
                            .setTag(vedioDown.getVedioId())
                            .setListener(new FileDownloadListenerImp(holder,vedioDown.getVedioId()))
                            .start();
                    L.Li(taskId + "=========================重新建立下载任务的taskId");
                    //需要添加任务id到全局监听,如果是断点续传就不需要重新添加，修改进度监听就可以
                    //全局监听回调添加
                    DownloaderGlobalMonitor.getImpl().addTaskId(vedioDown.getVedioId(),taskId);
                }else if (taskId != 0){
                    // The status is only logged here; any recorded task gets the new listener
                    // whatever its state.
                    byte status = FileDownloader.getImpl().getStatus(taskId,vedioDown.getVedioUrl());
                    L.Li("状态值=================" + status);
                    // Swapping the listener moves progress updates to this holder, so a recycled
                    // row keeps updating for the video it now shows.
                    FileDownloader.getImpl().replaceListener(taskId,new FileDownloadListenerImp(holder,vedioDown.getVedioId()));

                }
            }else {
                holder.iv_pause.setImageResource(R.drawable.icon_dowload_pause);
                holder.tv_state.setText("暂停");
            }

            holder.iv_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recorded task's status decides between pausing and restarting.
                    byte status = FileDownloader.getImpl().getStatus(DownloaderGlobalMonitor.getImpl().getTaskId(vedioDown.getVedioId()),vedioDown.getVedioUrl());
                    L.Li(status  + "===============点击条目===状态值==========");

                    switch (status){
                        // A running or starting task is paused and the icon switched; its ID stays
                        // in the monitor.
                        case FileDownloadStatus.progress:
                        case FileDownloadStatus.started:
                            //暂停当前任务
                            holder.iv_pause.setImageResource(R.drawable.icon_dowload_pause);
                            FileDownloader.getImpl().pause(DownloaderGlobalMonitor.getImpl().getTaskId(vedioDown.getVedioId()));
                            break;
                        // A stopped, failed or unknown state starts a new task with the same URL,
                        // path and tag, and records the new ID; other statuses such as pending or
                        // completed leave the tap with no effect.
                        case FileDownloadStatus.INVALID_STATUS:
                        case FileDownloadStatus.warn:
                        case FileDownloadStatus.paused:
                        case FileDownloadStatus.error://失败的位置
                            //重新建立下载任务
                            holder.iv_pause.setImageResource(R.drawable.icon_download_start);

                            int taskId = FileDownloader.getImpl().create(vedioDown.getVedioUrl())
                                    .setPath(vedioDown.getLocationurl())
                                    .setTag(vedioDown.getVedioId())
                                    .setListener(new FileDownloadListenerImp(holder,vedioDown.getVedioId()))
                                    .start();
                            L.Li(taskId + "==========================点击后taskID");
                            //需要重新回调全局监听事件，添加新的taskId
                            DownloaderGlobalMonitor.getImpl().addTaskId(vedioDown.getVedioId(),taskId);
                            break;
                    }
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查询删除
                    FileDownloader.getImpl().pause(DownloaderGlobalMonitor.getImpl().getTaskId(vedioDown.getVedioId()));

                    // An unfinished download is looked for at the path plus ".temp"; only if that
                    // is absent is a file at the path itself removed.
                    File file = new File(vedioDown.getLocationurl() + ".temp");
                    if (file.exists()){
                        file.delete();
                    }else {
                        //可能已经下载完成
                        File file_over = new File(vedioDown.getLocationurl());
                        if (file_over.exists()){
                            file_over.delete();
                        }
                    }
                    // The database record is found by video ID, and only the first match is
                    // deleted.
                    List<VedioDown> list = app.getDaoSession().getVedioDownDao().queryBuilder().
                            where(VedioDownDao.Properties.VedioId.eq(vedioDown.getVedioId())).
                            list();
                    if (list.size() > 0){
                       app.getDaoSession().getVedioDownDao().delete(list.get(0));
                    }


                    // After the record leaves the list, the whole adapter is refreshed and the
                    // event lets the cached-video screen update its count; showNotData is called
                    // once the list is empty.
                    mDatas.remove(vedioDown);

                    notifyDataSetChanged();
                    EventBus.getDefault().post(new VedioCompeteEntity());
                    if (mDatas.size() == 0){
                        showNotData();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class DowningViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ProgressBar pb;
            TextView tv_state;
            TextView tv_over_down;
            TextView tv_total;
            ImageView iv_pause;
            TextView tv_delete;

            public DowningViewHolder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.tv_name);
                pb = view.findViewById(R.id.progressBar);
                tv_state = view.findViewById(R.id.tv_state);
                tv_over_down = view.findViewById(R.id.tv_over_down);
                tv_total = view.findViewById(R.id.tv_total);
                iv_pause = view.findViewById(R.id.iv_pause);
                tv_delete = view.findViewById(R.id.tv_delete);
            }
        }
    }


    /**
     * ===================下载监听==========================
     */
    class FileDownloadListenerImp extends FileDownloadListener{

        /**
         * Tied to one row holder; the sizes are stored on the mDatas entry of its video. The row is
         * drawn only while it still shows that video (its tag), since scrolling reuses rows.
         */
        DowningAdapter.DowningViewHolder sectionViewHolder;
        /**
         * Video this listener reports for; compared with the holder's tag before any drawing.
         */
        String vedioId;

        public FileDownloadListenerImp(DowningAdapter.DowningViewHolder sectionViewHolder,String vedioId) {
            this.sectionViewHolder = sectionViewHolder;
            this.vedioId = vedioId;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            L.Li("=================pending================"+soFarBytes+ "====" +totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The tag check skips drawing once the holder has been rebound to another video; the
            // byte counts below are still saved for this listener's video.
            if (vedioId.equals(sectionViewHolder.itemView.getTag())) {
                float currentProgressByte = soFarBytes;
                // Percent from bytes, e.g. 10,485,760 of 41,943,040 → 25; sizes show as whole
                // megabytes, e.g. 10MB of 40MB.
                double percent=(currentProgressByte/totalBytes)*100;
                sectionViewHolder.pb.setProgress((int)percent);

                sectionViewHolder.tv_state.setText(task.getSpeed()+"KB/s");
                sectionViewHolder.tv_over_down.setText(soFarBytes / 1024 / 1024 + "MB");
                sectionViewHolder.tv_total.setText(totalBytes / 1024 / 1024 + "MB");
            }

            //存进去，防止滑动复用问题
            for (VedioDown bean : mDatas) {
                // Saving onto the mDatas entry lets a later bind redraw these sizes and progress
                // without waiting for the next callback.
                if (bean.getVedioId().equals(vedioId)) {
                    bean.overDownSize = soFarBytes;
                    bean.setTotalSize(totalBytes);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Only redraws the row; removing the record from mDatas is left to the monitor's
            // completion listener.
            if (!vedioId.equals(sectionViewHolder.itemView.getTag())) return;
            sectionViewHolder.pb.setProgress(100);
            sectionViewHolder.tv_state.setText("完成");

            // The done and total fields both show the final file size in whole megabytes.
            sectionViewHolder.tv_over_down.setText(String.valueOf(task.getSmallFileTotalBytes() / 1024 / 1024) + "MB");
            sectionViewHolder.tv_total.setText(String.valueOf(task.getSmallFileTotalBytes() / 1024 / 1024)+ "MB");


        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            L.Li("=================paused================"+soFarBytes+ "====" +totalBytes);
            // The row text changes only while it still shows this video; the saved byte counts let
            // a rebind show how far the download got.
            if (vedioId.equals(sectionViewHolder.itemView.getTag())) sectionViewHolder.tv_state.setText("暂停");

            //存进去，防止滑动复用问题
            for (VedioDown bean : mDatas) {
                if (bean.getVedioId().equals(vedioId)) {
                    bean.overDownSize = soFarBytes;
                    bean.setTotalSize(totalBytes);
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            L.Li(task.getId() + "=================error================"+ e);
            // The row shows the error state and pause icon only if it still shows this video, but
            // the toast appears every time.
            if (vedioId.equals(sectionViewHolder.itemView.getTag())) {
                sectionViewHolder.tv_state.setText("出错");
                sectionViewHolder.iv_pause.setImageResource(R.drawable.icon_dowload_pause);
            }

            ToastUtil.ToastShort(mContext,"视频下载出错，可能视频地址过期，请删除重新下载。");
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            L.Li("=================warn================" + task.getId());
            // A warning only changes the row text; the pause button treats the warn status as
            // restartable.
            if (vedioId.equals(sectionViewHolder.itemView.getTag())) sectionViewHolder.tv_state.setText("未知错误");
        }
    }

}

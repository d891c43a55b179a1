/*
 * Listens to every FileDownloader task as one shared instance. It counts how many tasks begin and
 * how many finish in each request batch. When a task completes, it marks the matching stored video
 * record as done, then reports it three ways: a save through the DAO, an EventBus post and an
 * optional listener callback. A side map from video id to download task id is filled by addTaskId,
 * read by getTaskId and pruned when that video completes.
 */
package com.zalnoza.medicinejd.config;

import cn.zalnoza.dao.VedioDownDao;
import cn.zalnoza.entity.VedioDown;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.zalnoza.medicinejd.MedicineApplication;
import com.zalnoza.medicinejd.project.video.entity.eventbus.VedioCompeteEntity;
import com.zalnoza.medicinejd.utils.AppContextUtil;
import com.zalnoza.medicinejd.utils.L;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloaderGlobalMonitor implements FileDownloadMonitor.IMonitor {

    /**
     * Counts tasks begun since the last batch start; onRequestStart resets it together with
     * markOver.
     */
    private volatile int markStart;
    private volatile int markOver;

    private HashMap<String, Integer> mTaskIds;
    private OnDownLoadCompleteListener mListener;


    public static DownloaderGlobalMonitor getImpl() {
        return HolderClass.INSTANCE;
    }

    public interface OnDownLoadCompleteListener{
        void onComplete(String vedioId);
    }


    /**
     * Holds the instance so that class initialization creates it once, on the first getImpl call.
     */
    private static final class HolderClass {
        private static final DownloaderGlobalMonitor INSTANCE = new DownloaderGlobalMonitor();
    }

    @Override
    public void onRequestStart(int count, boolean serial, FileDownloadListener lis) {
        // A new batch starts both counters from zero, so getMarkStart and getMarkOver describe
        // only the latest batch.
        markStart = 0;
        markOver = 0;
    }

    @Override
    public void onRequestStart(BaseDownloadTask task) {

    }

    @Override
    public void onTaskBegin(BaseDownloadTask task) {
        this.markStart++;
    }

    @Override
    public void onTaskStarted(BaseDownloadTask task) {

    }

    @Override
    public void onTaskOver(BaseDownloadTask task) {
        this.markOver++;
        // A completed download marks its video record as done
        if (task.getStatus() == FileDownloadStatus.completed) {
            // The tag must be the String video id set by whoever started the task; any other tag
            // type fails this cast.
            String vedioId = (String) task.getTag();

            VedioDownDao downDao = ((MedicineApplication) AppContextUtil.getInstance()).getDaoSession().getVedioDownDao();
            List<VedioDown> vediodowns = downDao.queryBuilder()
                    .where(VedioDownDao.Properties.VedioId.eq(vedioId))
                    .list();
            // Only the first matching record is updated; with no match nothing is saved, posted or
            // removed, though markOver has already risen.
            if (vediodowns.size() > 0) {
                vediodowns.get(0).setIsDone(true);
                vediodowns.get(0).setTotalSize(task.getSmallFileTotalBytes());
                downDao.save(vediodowns.get(0));
                EventBus.getDefault().post(new VedioCompeteEntity());
                if (mListener != null){
                    mListener.onComplete(vedioId);
                }
                L.Li("全局监听到完成=====================");

                // The map exists only once a task id was added in this process.
                if (mTaskIds != null) {
                    mTaskIds.remove(vedioId);
                }
            }

        }
    }

    public int getMarkStart() {
        return markStart;
    }

    public int getMarkOver() {
        return markOver;
    }

    public void setCompleteListener(OnDownLoadCompleteListener listener){
        this.mListener = listener;
    }

    public void addTaskId(String vedioId, int taskId){
        if (this.mTaskIds == null){
            mTaskIds = new HashMap<>();
        }

        mTaskIds.put(vedioId,taskId);
    }

    /**
     * Gives 0 when there is no map, no entry for the video or a stored id of -1; e.g. after
     * addTaskId("v1", 7) it returns 7, and for an unknown id 0.
     */
    public int getTaskId(String vedioId){
        Integer taskId = 0;
        if (mTaskIds != null){
             taskId = mTaskIds.get(vedioId);
             if (taskId == null || taskId == -1){
                 taskId = 0;
             }
        }
        return taskId;
    }
}

/*
 * Sets up the process and holds shared state. onCreate stores the application context for
 * AppContextUtil and sets up FileDownloader with a global monitor. The class keeps a list of
 * registered activities that can be finished one at a time or by class, and opens the greenDAO
 * session on medicine.db on the first request.
 */
package com.zalnoza.medicinejd;

import android.app.Activity;
import android.app.Application;

import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalnoza.medicinejd.config.DownloaderGlobalMonitor;
import com.zalnoza.medicinejd.utils.AppContextUtil;

import java.util.ArrayList;
import java.util.List;

import cn.zalnoza.dao.DaoMaster;
import cn.zalnoza.dao.DaoSession;

public class MedicineApplication extends Application {

    private List<Activity> mActivities = new ArrayList<>();
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextUtil.init(this);
        FileDownloader.setup(this);
        FileDownloadMonitor.setGlobalMonitor(DownloaderGlobalMonitor.getImpl());
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Finishes only an activity that was registered and is not already finishing.
        if (mActivities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from mActivities while the
        // loop runs.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "medicine.db").getWritableDb()).newSession();
        }
        return mDaoSession;
    }
}

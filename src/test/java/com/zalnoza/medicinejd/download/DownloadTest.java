/*
 * Robolectric tests of video downloading and local playback. Each test walks MainActivity's
 * screens to the download picker, picks units and grants permissions, and lets FileDownloader
 * fetch the files on its own threads. The tests then check the VedioDown rows in the app's
 * database, the files under BASEPATH, and the texts of the manager, downloading and finished
 * screens. hostDownloadService and endProcess wrap each test in a fresh library service. SlowLink
 * is a local HTTP server that releases each file's halves on command, so tests can hold downloads
 * mid-way and check progress, pause, resume and deletion. waitFor and idle keep advancing the main
 * looper while the worker threads run.
 */
package com.zalnoza.medicinejd.download;

import static com.zalnoza.medicinejd.TestSupport.text;
import static com.zalnoza.medicinejd.TestSupport.toast;
import static com.zalnoza.medicinejd.TestSupport.find;
import static com.zalnoza.medicinejd.TestSupport.item;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static com.zalnoza.medicinejd.TestSupport.visibleTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.MedicineApplication;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.config.DownloaderGlobalMonitor;
import com.zalnoza.medicinejd.project.video.activity.MyClassActivity;
import com.zalnoza.medicinejd.project.video.activity.OnLinePlayVedioActivity;
import com.zalnoza.medicinejd.project.video.activity.PlayLocalActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioDownActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioDowningActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioGoDownActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioOverDownActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioResourceCatalogAcitvity;
import com.zalnoza.medicinejd.project.video.entity.normal.IntentDownEntity;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.stubserver.PersonModule;
import com.zalnoza.stubserver.VideoModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import cn.zalnoza.entity.VedioDown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 9: video downloads through FileDownloader and local playback, from MainActivity against the stub backend (a tall screen lays out every unit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class DownloadTest {
    /**
     * The two permissions the download button requests, in the order the app asks for them under
     * request code 1024. Tests grant or deny them as a pair.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The test application, which also owns the DAO session that rows reads.
     */
    Application mApp;
    /**
     * Controller for the download service created in setup; endProcess destroys it.
     */
    ServiceController<FileDownloadService.SeparateProcessService> mService;
    /**
     * Stays null unless a test needs held downloads; endProcess opens and stops the link only when
     * it is set.
     */
    SlowLink mLink;

    /**
     * The host's part. Robolectric runs no library service, so the test creates FileDownloader's service (the one the
     * manifest puts in ":filedownloader") and makes bindService connect to it; the device has free space. One JVM holds
     * what are two processes on a device, and a new process per test: the library's per-process state starts afresh
     * (its database, the download directory of an earlier test), and what the service's handler takes for its own
     * process, the snapshot flow and the helper's context, stays the app's (snapshots reach FileDownloader's gate
     * without the binder hop).
     */
    @Before
    public void hostDownloadService() {
        server();
        mApp = RuntimeEnvironment.getApplication();
        // Registers stats for the root path with 1<<20 blocks, of which 1<<19 are free and 1<<19
        // available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // Empties BASEPATH so each test starts without earlier downloads. listFiles returns null
        // for a missing directory, which is handled as an empty list.
        File[] old = new File(Static.StaticString.BASEPATH).listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        // Drops the custom-component maker left by an earlier test, as part of starting the
        // library's per-process state afresh.
        CustomComponentHolder.getImpl().setInitCustomMaker(null);
        // The service is created before setup and binding, because the binder handed to
        // bindService comes from this service's onBind.
        mService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        FileDownloader.setup(mApp);
        // Installs a fresh gate as the snapshot receiver for this test.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Any bindService for this component now connects in-process to the service's binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, FileDownloadService.SeparateProcessService.class),
                mService.get().onBind(new Intent()));
        // Not a first start, and a course is chosen, so MainActivity opens directly on that
        // course.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", "A1C0D001-0000-4000-8000-000000000001")
                .putString("SP_COURSE_NAME", "临床执业医师").commit();
        // The backend token "T" matches the SP_DEVICETOKEN written next.
        server().module(PersonModule.class).mUsers.get("U1001").addProperty("requestToken", "T"); // signed in on this device
        sp("timingedu_user").edit().putString("SP_USERID", "U1001").putString("SP_USERNAME", "student01")
                .putString("SP_PHONE", "13800138000").putInt("SP_ACCOUNTTYPE", 1).putString("SP_DEVICETOKEN", "T").commit();
    }

    /** The process ends: downloads paused, the service unbound and destroyed, the monitor's screen listener gone with it. */
    @After
    public void endProcess() {
        // Pausing comes first so the service stops its tasks while it is still bound.
        FileDownloader.getImpl().pauseAll();
        // Opens every file fully, so server threads held on closed keys can finish instead of
        // trickling for up to a minute.
        if (mLink != null) mLink.open("*");
        // Ten short idles give the pause callbacks posted to the main looper time to run.
        for (int i = 0; i < 10; i++) idle();
        FileDownloader.getImpl().unBindService();
        mService.destroy();
        DownloaderGlobalMonitor.getImpl().setCompleteListener(null);
        // Stops the HTTP server with a zero-second delay.
        if (mLink != null) mLink.mHttp.stop(0);
    }

    @Test
    public void picksVideosAndDownloadsThemToBasepath() throws Exception {
        VedioGoDownActivity go = goDown("基础精讲");
        // The picker opens with chapter 1 expanded to its three units and chapter 2 collapsed.
        assertTrue(visibleTexts(go).startsWith("下载视频 | 下载管理 | 第一章 呼吸系统 | 第一节 慢性阻塞性肺疾病 | 第二节 支气管哮喘 | 第三节 肺炎 | 第二章 循环系统 | 已选择"));
        // Tapping a chapter fetches its units from the backend, so the test waits for them before
        // picking.
        item(find(go, "第二章 循环系统")).performClick();
        waitFor("chapter 2", () -> find(go, "第二节 高血压") != null);
        item(find(go, "第一节 慢性阻塞性肺疾病")).performClick();
        item(find(go, "第二节 高血压")).performClick();
        assertEquals("2", text(go, R.id.tv_select_num));

        // Without permissions the first tap only requests them. Denying both brings up the
        // settings prompt, whose positive button opens the app's system details page, and no rows
        // are written.
        go.findViewById(R.id.tv_goto_down).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(go).getLastRequestedPermission();
        assertEquals("1024 " + List.of(PERMS), first.requestCode + " " + List.of(first.requestedPermissions));
        go.onRequestPermissionsResult(1024, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要使用读取存储卡权限", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(go).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.zalnoza.medicinejd", settings.getAction() + " " + settings.getDataString());
        assertTrue(rows().isEmpty());
        // With both permissions granted, the second tap starts the downloads directly and writes
        // one row per picked unit.
        shadowOf(mApp).grantPermissions(PERMS);
        go.findViewById(R.id.tv_goto_down).performClick();
        idle();

        List<VedioDown> rows = rows();
        assertEquals(2, rows.size());
        String base = server().baseUrl() + "/files/";
        // Row 0 is the chapter-1 unit and row 1 is the chapter-2 unit.
        VedioDown r = rows.get(1);
        // A new row starts undone with a total size of 0, and the row holds the class, resource,
        // chapter, unit and URL fields of its pick.
        assertEquals("CLS-A1-01 临床执业医师全程班 RES-A1-01 基础精讲 2018 SEC-A1-010202 第二节 高血压 " + base + "video3.mp4 第二章 循环系统 CH-A1-0102 王建国 HO-05 false 0",
                String.join(" ", r.getClassId(), r.getClassName(), r.getResID(), r.getResName(), r.getYear(), r.getVedioId(), r.getName(), r.getVedioUrl(),
                        r.getChapterName(), r.getChapterId(), r.getTeacher(), r.getHantout(), "" + r.getIsDone(), "" + r.getTotalSize()));
        // The local path is BASEPATH followed by the unit id and the .rmyx suffix.
        assertEquals(Static.StaticString.BASEPATH + "SEC-A1-010101.rmyx", rows.get(0).getLocationurl());
        // Starting clears the selection and draws both picked units as taken, while unpicked units
        // stay free.
        assertEquals("0", text(go, R.id.tv_select_num));
        assertTrue(taken(go, "第二节 高血压") && taken(go, "第一节 慢性阻塞性肺疾病") && !taken(go, "第二节 支气管哮喘"));

        // Each finished file must match in size and byte for byte the file the StubServer serves
        // from stubs/server/files, found by the URL part after /files/.
        waitFor("downloads done", () -> rows().stream().allMatch(VedioDown::getIsDone));
        for (VedioDown d : rows()) {
            byte[] served = Files.readAllBytes(Paths.get("stubs/server/files", d.getVedioUrl().substring(base.length())));
            assertEquals(served.length, d.getTotalSize().intValue());
            assertArrayEquals(served, Files.readAllBytes(Paths.get(d.getLocationurl())));
        }
        // A freshly built picker with the same intent still draws the downloaded unit as taken, so
        // that state comes from the stored rows.
        VedioGoDownActivity again = Robolectric.buildActivity(VedioGoDownActivity.class, go.getIntent()).setup().get();
        assertTrue(taken(again, "第一节 慢性阻塞性肺疾病") && !taken(again, "第三节 肺炎"));
    }

    @Test
    public void managerCountsDownloadsAndGroupsFinishedOnesByResource() {
        mLink = new SlowLink();
        // Only files a, b and f are released in full and the other slow files are held, so one of
        // the four picks stays downloading.
        mLink.open("a<", "a>", "b<", "b>", "f<", "f>");
        pick(goDown("基础精讲", "a", "b", "c", "d", "e", "f"), "第一节 慢性阻塞性肺疾病", "第二节 支气管哮喘", "第三节 肺炎");
        pick(goDown("真题串讲"), "第一节 2017年真题");
        // Three finished and one still downloading give the counts that the manager is expected to
        // show.
        waitFor("three done", () -> rows().stream().filter(VedioDown::getIsDone).count() == 3);
        // Finished downloads are grouped per class and resource with a unit count and a size in
        // MB. Each SlowLink file is 2 MB, so two units give 4M.
        assertEquals("缓存视频 | 正在下载 | 1 | 临床执业医师全程班--基础精讲 | 2课件 | 4M | 临床执业医师全程班--真题串讲 | 1课件 | 2M", visibleTexts(manager()));
    }

    @Test
    public void downloadingScreenShowsProgressPausesResumesAndDeletes() {
        mLink = new SlowLink();
        // Nothing is opened yet, so all three downloads connect but receive no bytes.
        VedioGoDownActivity go = pick(goDown("基础精讲", "a", "b", "c"), "第一节 慢性阻塞性肺疾病", "第二节 支气管哮喘", "第三节 肺炎");
        // Waits until six requests asking for more than one byte have reached the link before the
        // manager is opened.
        waitFor("requests", () -> mLink.mGets.get() >= 6);
        go.findViewById(R.id.tv_right).performClick();
        VedioDownActivity down = startedActivity(go, VedioDownActivity.class);
        assertEquals("缓存视频 | 正在下载 | 3", visibleTexts(down));
        down.findViewById(R.id.ll_goto_downing).performClick();
        VedioDowningActivity downing = startedActivity(down, VedioDowningActivity.class);
        String waiting = " | 等待中 | 0M | / | 0M | 删除";
        // With no bytes flowing, every row reads as waiting with 0M of 0M.
        assertEquals("正在下载 | 全部暂停 | 全部开始 | 第一节 慢性阻塞性肺疾病" + waiting + " | 第二节 支气管哮喘" + waiting + " | 第三节 肺炎" + waiting, visibleTexts(downing));

        // Releases the lower half of each file, after which each row shows a speed ending in KB/s.
        mLink.open("a<", "b<", "c<");
        RecyclerView list = downing.findViewById(R.id.rv_content);
        waitFor("progress", () -> state(list, 0).endsWith("KB/s") && state(list, 1).endsWith("KB/s") && state(list, 2).endsWith("KB/s"));
        View a = list.getChildAt(0);
        int pb = ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress();
        // Only the lower half can arrive, so progress is above 0 and at most 50.
        assertTrue("progress " + pb, pb > 0 && pb <= 50);
        // The total comes from Content-Range: 2 << 20 bytes is shown as 2MB.
        assertEquals("2MB", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
        List<VedioDown> shown = ((IntentDownEntity) downing.getIntent().getSerializableExtra("INTENT_EXTRA_DOWNING_DATAS")).mDatas;
        // The screen's own VedioDown objects are read from its intent extra. The test waits until
        // each task has half the file, so the paused sizes checked later are known.
        waitFor("first halves", () -> shown.stream().allMatch(d -> FileDownloader.getImpl().getSoFar(taskId(d)) >= SlowLink.SIZE / 2));

        // Pausing a ends its connection, which SlowLink reports as idle, and tapping again resumes
        // it with a new counted request.
        a.findViewById(R.id.iv_pause).performClick();
        waitFor("paused", () -> state(list, 0).equals("暂停") && mLink.idle("a"));
        a.findViewById(R.id.iv_pause).performClick();
        waitFor("resumed", () -> mLink.mGets.get() >= 7);

        // Pause all stops every download. A second tap when everything is already paused gives the
        // 已经全部暂停 toast.
        downing.findViewById(R.id.tv_pauseall).performClick();
        for (int i = 0; i < 5; i++) idle();
        // Once paused, each shown item's overDownSize holds at least half a file.
        waitFor("all paused", () -> shown.stream().allMatch(d -> d.overDownSize != null && d.overDownSize >= SlowLink.SIZE / 2));
        downing.findViewById(R.id.tv_pauseall).performClick();
        assertEquals("已经全部暂停", toast());

        VedioDown c = rows().get(2);
        // An unfinished download keeps its bytes in a .temp file beside the target path. Deleting
        // the row removes that file and never leaves a final file.
        assertTrue(new File(c.getLocationurl() + ".temp").exists());
        list.getChildAt(2).findViewById(R.id.tv_delete).performClick();
        idle();
        // Only the third row is gone, and the other two keep their order.
        assertEquals(List.of("SEC-A1-010101", "SEC-A1-010102"), rows().stream().map(VedioDown::getVedioId).collect(Collectors.toList()));
        assertFalse(new File(c.getLocationurl() + ".temp").exists() || new File(c.getLocationurl()).exists());
        // The paused rows read 1M of 2M with a bar at 50, which is half of SlowLink.SIZE.
        String paused = " | 暂停 | 1M | / | 2M | 删除";
        assertEquals("正在下载 | 全部暂停 | 全部开始 | 第一节 慢性阻塞性肺疾病" + paused + " | 第二节 支气管哮喘" + paused, visibleTexts(downing));
        assertEquals(50, ((ProgressBar) list.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        // The manager screen is still alive and now counts two downloading.
        assertEquals("缓存视频 | 正在下载 | 2", visibleTexts(down));

        // Releasing the upper halves lets any connection still open end, and the test waits for
        // both to end before start all.
        mLink.open("a>", "b>");
        waitFor("connections closed", () -> mLink.idle("a") && mLink.idle("b"));
        downing.findViewById(R.id.tv_startall).performClick();
        // Finished rows leave the downloading list, so an empty list with every row done marks
        // completion.
        waitFor("all done", () -> list.getAdapter().getItemCount() == 0 && rows().stream().allMatch(VedioDown::getIsDone));
        assertTrue(rows().stream().allMatch(d -> d.getTotalSize() == SlowLink.SIZE && new File(d.getLocationurl()).length() == SlowLink.SIZE));
        // The manager refreshes to zero downloading and a single resource holding both units, 4M.
        waitFor("manager", () -> visibleTexts(down).equals("缓存视频 | 正在下载 | 0 | 临床执业医师全程班--基础精讲 | 2课件 | 4M"));
    }

    @Test
    public void monitorMarksACompletedDownloadDoneAndTheManagerRefreshes() {
        mLink = new SlowLink();
        // The file is held until opened, so the manager first counts this download as downloading.
        VedioGoDownActivity go = pick(goDown("基础精讲", "a"), "第一节 慢性阻塞性肺疾病");
        go.findViewById(R.id.tv_right).performClick();
        VedioDownActivity down = startedActivity(go, VedioDownActivity.class);
        assertEquals("缓存视频 | 正在下载 | 1", visibleTexts(down));
        // Both halves are released while the manager is showing. The row must turn done with the
        // full size, and the manager must update without being reopened.
        mLink.open("a<", "a>");
        waitFor("refresh", () -> visibleTexts(down).equals("缓存视频 | 正在下载 | 0 | 临床执业医师全程班--基础精讲 | 1课件 | 2M"));
        VedioDown a = rows().get(0);
        assertTrue(a.getIsDone());
        assertEquals(SlowLink.SIZE, a.getTotalSize().intValue());
        assertEquals(SlowLink.SIZE, new File(a.getLocationurl()).length());
    }

    @Test
    public void finishedDownloadsAreListedAndDeletedOneOrAll() {
        // No names are passed to goDown, so the videos come from the StubServer's files.
        pick(goDown("基础精讲"), "第一节 慢性阻塞性肺疾病", "第二节 支气管哮喘", "第三节 肺炎");
        waitFor("downloads done", () -> rows().stream().allMatch(VedioDown::getIsDone));
        List<VedioDown> done = rows();
        VedioDownActivity down = manager();
        item(find(down, "临床执业医师全程班--基础精讲")).performClick();
        VedioOverDownActivity over = startedActivity(down, VedioOverDownActivity.class);
        // Each finished unit shows its lecturer line and a size label.
        String unit = " | 讲师：王建国 | 0M";
        assertEquals("已完成的下载 | 管理 | 临床执业医师全程班--基础精讲 | 第一节 慢性阻塞性肺疾病" + unit + " | 第二节 支气管哮喘" + unit + " | 第三节 肺炎" + unit,
                visibleTexts(over));

        // The right-hand button switches to edit mode with 全选 and 删除, and delete with nothing
        // checked only shows a toast.
        over.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(visibleTexts(over).startsWith("已完成的下载 | 完成 | "));
        assertTrue(visibleTexts(over).endsWith(" | 全选 | 删除"));
        over.findViewById(R.id.tv_delete).performClick();
        assertEquals("您还未选择，要删除的文件", toast());
        // Checking one unit and deleting removes its row and file and keeps the others. The
        // manager's count drops to two.
        item(find(over, "第二节 支气管哮喘")).findViewById(R.id.cb_select).performClick();
        over.findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals(List.of("SEC-A1-010101", "SEC-A1-010103"), rows().stream().map(VedioDown::getVedioId).collect(Collectors.toList()));
        assertFalse(new File(done.get(1).getLocationurl()).exists());
        assertTrue(new File(done.get(0).getLocationurl()).exists());
        assertTrue(find(over, "第二节 支气管哮喘") == null && find(over, "第三节 肺炎") != null);
        assertEquals("缓存视频 | 正在下载 | 0 | 临床执业医师全程班--基础精讲 | 2课件 | 0M", visibleTexts(down));
        // Toasts are cleared so the next assertion sees a new toast and not the earlier one with
        // identical text.
        ShadowToast.reset();
        over.findViewById(R.id.tv_delete).performClick();
        assertEquals("您还未选择，要删除的文件", toast());
        // Leaving and re-entering edit mode keeps the box that was checked.
        item(find(over, "第一节 慢性阻塞性肺疾病")).findViewById(R.id.cb_select).performClick();
        over.findViewById(R.id.tv_right).performClick();
        over.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(((CheckBox) item(find(over, "第一节 慢性阻塞性肺疾病")).findViewById(R.id.cb_select)).isChecked());

        // Select all and delete remove every remaining row and file, which leaves the manager with
        // no resource group.
        over.findViewById(R.id.tv_select_all).performClick();
        over.findViewById(R.id.tv_delete).performClick();
        idle();
        assertTrue(rows().isEmpty());
        assertTrue(done.stream().noneMatch(d -> new File(d.getLocationurl()).exists()));
        assertEquals("缓存视频 | 正在下载 | 0", visibleTexts(down));
    }

    @Test
    public void tappingAFinishedVideoPlaysItsLocalFile() throws Exception {
        pick(goDown("基础精讲"), "第二节 支气管哮喘");
        waitFor("download done", () -> rows().get(0).getIsDone());
        VedioDownActivity down = manager();
        item(find(down, "临床执业医师全程班--基础精讲")).performClick();
        VedioOverDownActivity over = startedActivity(down, VedioOverDownActivity.class);
        item(find(over, "第二节 支气管哮喘")).performClick();
        // The local player gets the downloaded file's path and starts it, and that file must equal
        // the served video2.mp4.
        PlayLocalActivity play = startedActivity(over, PlayLocalActivity.class);
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vv_play));
        String path = Static.StaticString.BASEPATH + "SEC-A1-010102.rmyx";
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/video2.mp4")), Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void atMostTenUnitsWithAVideoArePicked() {
        // Adds ten copies of chapter 2's first unit, named 第3节 to 第12节, and the last copy has no
        // video.
        JsonArray ch2 = server().module(VideoModule.class).mChapters.get("CH-A1-0102").getAsJsonArray("sections");
        for (int i = 3; i <= 12; i++) {
            JsonObject x = ch2.get(0).getAsJsonObject().deepCopy();
            x.addProperty("id", "SEC-X-" + i);
            x.addProperty("name", "第" + i + "节");
            if (i == 12) x.remove("video");
            ch2.add(x);
        }
        VedioGoDownActivity go = goDown("基础精讲");
        item(find(go, "第二章 循环系统")).performClick();
        waitFor("chapter 2", () -> find(go, "第12节") != null);
        // A unit without a video cannot be picked, so the count stays 0.
        item(find(go, "第12节")).performClick();
        assertEquals("0", text(go, R.id.tv_select_num));
        for (int i = 3; i <= 11; i++) item(find(go, "第" + i + "节")).performClick();
        item(find(go, "第一节 心力衰竭")).performClick();
        // Nine copies plus 第一节 心力衰竭 make ten, and an eleventh pick is refused with a toast while
        // the count stays at 10.
        assertEquals("10", text(go, R.id.tv_select_num));
        item(find(go, "第二节 高血压")).performClick();
        assertEquals("对不起，一次性只能下载10节", toast());
        assertEquals("10", text(go, R.id.tv_select_num));
        // Unpicking one unit frees a slot for another.
        item(find(go, "第3节")).performClick();
        assertEquals("9", text(go, R.id.tv_select_num));
        item(find(go, "第二节 高血压")).performClick();
        assertEquals("10", text(go, R.id.tv_select_num));

        shadowOf(mApp).grantPermissions(PERMS);
        go.findViewById(R.id.tv_goto_down).performClick();
        List<String> ids = rows().stream().map(VedioDown::getVedioId).collect(Collectors.toList());
        assertEquals(10, ids.size());
        // Exactly ten rows are written: the swapped-in unit is present, and the unpicked and
        // video-less units are not.
        assertTrue(ids.contains("SEC-A1-010202") && !ids.contains("SEC-X-3") && !ids.contains("SEC-X-12"));
        waitFor("downloads done", () -> rows().stream().allMatch(VedioDown::getIsDone));
    }

    /** Chapter 2 is tapped, then the list scrolls back up before its units arrive, so its row is reused for chapter 1. */
    @Test
    public void aChapterOpenedBeforeScrollingGetsItsUnitsUnderIt() {
        // Chapter 1 gets 60 units, so chapter 2's row sits far below the first screen.
        sections("CH-A1-0101", 60);
        VedioGoDownActivity go = goDown("基础精讲");
        RecyclerView list = go.findViewById(R.id.rv_content);
        // Scrolling is capped at 100 steps, so a row that never appears ends the loop instead of
        // scrolling forever.
        for (int i = 0; i < 100 && find(go, "第二章 循环系统") == null; i++) list.scrollBy(0, 300);
        item(find(go, "第二章 循环系统")).performClick();
        for (int i = 0; i < 100 && find(go, "第一章 呼吸系统") == null; i++) list.scrollBy(0, -300);
        // 64 items are 2 chapter rows plus 60 chapter-1 units plus chapter 2's two units, which
        // shows the late reply was inserted.
        waitFor("chapter 2", () -> list.getAdapter().getItemCount() == 64);
        assertTrue(visibleTexts(go).startsWith("下载视频 | 下载管理 | 第一章 呼吸系统 | 第一节 慢性阻塞性肺疾病 | "));
        for (int i = 0; i < 100 && find(go, "第二节 高血压") == null; i++) list.scrollBy(0, 300);
        // Chapter 2's units must sit right under chapter 2 and not under chapter 1, whose row took
        // over the tapped view.
        assertTrue(visibleTexts(go).contains("第二章 循环系统 | 第一节 心力衰竭 | 第二节 高血压"));
    }

    /** A short screen: the row of the one flowing download (a) is scrolled away and reused for a waiting one. */
    @Test
    @Config(qualifiers = "h300dp")
    public void aReusedRowShowsOnlyItsOwnDownload() {
        mLink = new SlowLink();
        // Chapter 1 gets ten units, and ten slow names go to goDown, one per section it reaches
        // first.
        sections("CH-A1-0101", 10);
        VedioGoDownActivity go = pick(goDown("基础精讲", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j"), "第一节 慢性阻塞性肺疾病");
        // Waits until a's request is being served before the other units are picked.
        waitFor("a's request", () -> !mLink.idle("a"));
        RecyclerView units = go.findViewById(R.id.rv_content);
        for (String n : new String[]{"第二节 支气管哮喘", "第三节 肺炎", "第4节", "第5节", "第6节", "第7节", "第8节", "第9节", "第10节"}) {
            for (int i = 0; i < 50 && find(go, n) == null; i++) units.scrollBy(0, 100);
            item(find(go, n)).performClick();
        }
        // Calling pick with no units only grants permissions and taps start download for the nine
        // units picked while scrolling.
        pick(go);
        go.findViewById(R.id.tv_right).performClick();
        VedioDownActivity down = startedActivity(go, VedioDownActivity.class);
        down.findViewById(R.id.ll_goto_downing).performClick();
        VedioDowningActivity downing = startedActivity(down, VedioDowningActivity.class);
        RecyclerView list = downing.findViewById(R.id.rv_content);
        View first = list.getChildAt(0);
        // Scrolls until the first row view is attached again and bound to a unit other than 第一节,
        // which means it was reused.
        for (int i = 0; i < 50 && (first.getParent() == null || text(first, R.id.tv_name).startsWith("第一节")); i++) list.scrollBy(0, 100);
        assertEquals(list, first.getParent());
        // Only a's lower half flows, so progress events exist only for a.
        mLink.open("a<");
        VedioDown a = ((IntentDownEntity) downing.getIntent().getSerializableExtra("INTENT_EXTRA_DOWNING_DATAS")).mDatas.get(0);
        // A quarter of the file shows that a's progress was delivered while its old row showed
        // another download, which must still read as waiting.
        waitFor("a's progress", () -> a.overDownSize != null && a.overDownSize >= SlowLink.SIZE / 4);
        assertEquals("等待中", text(first, R.id.tv_state));
    }

    @Test
    public void downloadNeedsAPickAndBothPermissions() {
        VedioGoDownActivity go = goDown("基础精讲");
        // With no pick, the tap only shows a toast.
        go.findViewById(R.id.tv_goto_down).performClick();
        assertEquals("请选择要下载的章节", toast());
        item(find(go, "第三节 肺炎")).performClick();
        // With the rationale flag set and only storage granted, the tap first shows an explanation
        // dialog whose positive button requests both permissions.
        for (String p : PERMS) shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        shadowOf(mApp).grantPermissions(PERMS[0]);
        go.findViewById(R.id.tv_goto_down).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载视频需要您同意读取内存卡的权限", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest req = shadowOf(go).getLastRequestedPermission();
        assertEquals("1024 " + List.of(PERMS), req.requestCode + " " + List.of(req.requestedPermissions));
        // With camera denied, the settings dialog appears, and its negative button closes it
        // without any download.
        go.onRequestPermissionsResult(1024, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        MaterialDialog setting = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要使用读取存储卡权限", setting.getContentView().getText().toString());
        setting.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(rows().isEmpty());

        // In the second round the request is answered with both permissions granted, and the
        // download starts from that result.
        go.findViewById(R.id.tv_goto_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(mApp).grantPermissions(PERMS);
        go.onRequestPermissionsResult(1024, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("SEC-A1-010103", rows().get(0).getVedioId());
        waitFor("download done", () -> rows().get(0).getIsDone());
    }

    /** The picks on the screen, then 开始下载 with the storage and camera permissions granted. */
    private VedioGoDownActivity pick(VedioGoDownActivity go, String... units) {
        for (String n : units) item(find(go, n)).performClick();
        // Granting the permissions beforehand skips the request dialogs, so the tap starts
        // downloading at once.
        shadowOf(mApp).grantPermissions(PERMS);
        go.findViewById(R.id.tv_goto_down).performClick();
        return go;
    }

    /** Copies of the chapter's first section, named 第4节 on, till it has this many. */
    private static void sections(String chapter, int count) {
        JsonArray all = server().module(VideoModule.class).mChapters.get(chapter).getAsJsonArray("sections");
        // Numbering starts at the current size plus one, so a count at or below the size adds
        // nothing. For example, 3 units with count 10 add 第4节 to 第10节.
        for (int i = all.size() + 1; i <= count; i++) {
            JsonObject x = all.get(0).getAsJsonObject().deepCopy();
            x.addProperty("id", "SEC-Y-" + i);
            x.addProperty("name", "第" + i + "节");
            all.add(x);
        }
    }

    /** Mine → 缓存视频. */
    private VedioDownActivity manager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        main.findViewById(R.id.tv_download_vedio).performClick();
        return startedActivity(main, VedioDownActivity.class);
    }

    /**
     * The monitor maps a unit id to FileDownloader's task id, which is used to read the bytes
     * received so far.
     */
    private static int taskId(VedioDown d) {
        return DownloaderGlobalMonitor.getImpl().getTaskId(d.getVedioId());
    }

    /** Mine → 我的课程 → 临床执业医师全程班 → the resource (player) → 下载; names given: its units' videos come from the slow link. */
    private VedioGoDownActivity goDown(String resource, String... slow) {
        // Slow URLs go to sections in the order the chapter map yields them, one name per section
        // until the names run out, and the rest keep their StubServer URLs. Passing names requires
        // mLink to be set first.
        int i = 0;
        for (JsonObject ch : server().module(VideoModule.class).mChapters.values()) {
            for (JsonElement x : ch.getAsJsonArray("sections")) {
                if (i < slow.length) x.getAsJsonObject().addProperty("video", mLink.url(slow[i++]));
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        main.findViewById(R.id.tv_myclass).performClick();
        MyClassActivity mine = startedActivity(main, MyClassActivity.class);
        // The class, resource and player lists all come from backend replies, so each one is
        // waited for.
        waitFor("my classes", () -> find(mine, "临床执业医师全程班") != null);
        item(find(mine, "临床执业医师全程班")).performClick();
        VedioResourceCatalogAcitvity res = startedActivity(mine, VedioResourceCatalogAcitvity.class);
        waitFor("courses", () -> find(res, resource) != null);
        item(find(res, resource)).performClick();
        // The intent is peeked rather than taken, so startedActivity can still take it.
        waitFor("player", () -> shadowOf(res).peekNextStartedActivity() != null);
        OnLinePlayVedioActivity player = startedActivity(res, OnLinePlayVedioActivity.class);
        // The player's right-hand button opens the download picker.
        player.findViewById(R.id.tv_right).performClick();
        return startedActivity(player, VedioGoDownActivity.class);
    }

    /**
     * A slow link: 2 MB per file by range, the bytes below the middle of file n flowing once "n<" is open, the rest once
     * "n>" is (till then a byte now and then, so a paused download's connection ends as it would on a real link).
     */
    private static class SlowLink {
        /**
         * 2 << 20 is 2,097,152 bytes, shown as 2M or 2MB, and the two halves split at 1,048,576.
         */
        static final int SIZE = 2 << 20;
        final HttpServer mHttp;
        /**
         * The released keys: a file name followed by < or >, or * to release everything.
         */
        final Set<String> mOpen = ConcurrentHashMap.newKeySet();
        /**
         * Counts only requests whose range spans more than one byte.
         */
        final AtomicInteger mGets = new AtomicInteger();
        /**
         * Open connections per file name; idle is true when the count is 0.
         */
        final Map<String, Integer> mBusy = new ConcurrentHashMap<>();

        SlowLink() {
            try {
                // Port 0 lets the system choose a free loopback port, which url reads back.
                mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // A cached pool gives each held connection its own thread, so one held file does not
            // block the requests for others.
            mHttp.setExecutor(Executors.newCachedThreadPool());
            mHttp.createContext("/", this::send);
            mHttp.start();
        }

        String url(String name) {
            return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/" + name;
        }

        /** No request for file n is being served (a paused download's connection has ended). */
        boolean idle(String n) {
            return mBusy.getOrDefault(n, 0) == 0;
        }

        void open(String... keys) {
            mOpen.addAll(List.of(keys));
        }

        void send(HttpExchange ex) throws IOException {
            // The file name is the path without its leading slash, and a missing Range header
            // means the whole file.
            String name = ex.getRequestURI().getPath().substring(1), range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "bytes=0-" : range);
            m.find();
            // An open-ended range runs to SIZE - 1. For example, bytes=1048576- gives s=1048576
            // and e=2097151, a length of 1048576.
            long s = Long.parseLong(m.group(1)), e = m.group(2).isEmpty() ? SIZE - 1 : Long.parseLong(m.group(2));
            ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + SIZE);
            // Always answers 206 with Content-Range and the exact body length of the range.
            ex.sendResponseHeaders(206, e - s + 1);
            // A single-byte range, where e equals s, is not counted.
            if (e > s) mGets.incrementAndGet();
            mBusy.merge(name, 1, Integer::sum);
            try (OutputStream os = ex.getResponseBody()) {
                // Writes until the range is sent or 60 seconds have passed.
                for (long p = s, t = System.currentTimeMillis(); p <= e && System.currentTimeMillis() - t < 60_000; ) {
                    // A chunk may flow when the range is a single byte, when * is open, or when
                    // the half that p lies in is open for this file.
                    boolean low = p < SIZE / 2, open = e == s || mOpen.contains("*") || mOpen.contains(name + (low ? "<" : ">"));
                    // When open, up to 65536 bytes are written, never past the range end or the
                    // current half's end, so the lower half stops at the middle even if only < is
                    // open. When held, the lower half writes nothing and the upper half writes one
                    // byte. For example, p=0 with a< open writes bytes 0 to 65535.
                    long end = open ? Math.min(e + 1, Math.min(p + 65536, low ? SIZE / 2 : SIZE)) : low ? p : p + 1;
                    os.write(new byte[(int) (end - p)]);
                    os.flush();
                    p = end;
                    // Held rounds sleep 50 ms, so a held upper half trickles about 20 bytes a
                    // second.
                    if (!open) Thread.sleep(50);
                }
            } catch (IOException | InterruptedException ignored) {
                // the app paused or deleted the download
            } finally {
                // Always decremented, so idle turns true once the connection ends, however it
                // ended.
                mBusy.merge(name, -1, Integer::sum);
            }
        }
    }

    /**
     * Reads the state label of the attached child at this position, such as 等待中, 暂停 or a speed.
     */
    private static String state(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_state)).getText().toString();
    }

    /**
     * All VedioDown rows the app has stored, read straight from its database.
     */
    private List<VedioDown> rows() {
        return ((MedicineApplication) mApp).getDaoSession().getVedioDownDao().loadAll();
    }

    /** A unit drawn as already taken: checked, masked and disabled. */
    private static boolean taken(Activity a, String name) {
        View row = item(find(a, name));
        return !row.isEnabled() && row.findViewById(R.id.view_mask).isShown() && ((CheckBox) row.findViewById(R.id.cb_select)).isChecked();
    }

    /** Idles the main looper, letting its clock run (FileDownloader hands its callbacks over with a short delay). */
    private static void idle() {
        // Each call advances the looper clock by 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Unlike TestSupport.idleUntil, this checks the condition before idling. Each round advances
     * the looper clock 20 ms and sleeps 5 ms of real time so the download threads can progress,
     * and it fails after 30 seconds of wall time.
     */
    private static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

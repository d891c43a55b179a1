/*
 * Drives MainActivity's Home tab under Robolectric against the stub backend, covering the advert
 * banner, the recommended-class grid, the headline ticker, course switching, the news centre and
 * the share permission flow. Each test starts with home(), which seeds both shared-preference
 * files, builds MainActivity while holding the server object's monitor and taps the Home tab. The
 * controller is kept in mMain so tests can drive the activity's lifecycle later. Expected values
 * are either literal seeded data or come from focus() and field(), which read HomeModule's news
 * list directly rather than through the endpoint under test. rows() binds rows through the list's
 * own adapter, so positions that are off screen can be read too.
 */
package com.zalnoza.medicinejd.home;

import static com.zalnoza.medicinejd.TestSupport.toast;
import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.grantRequestedPermissions;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.project.common.activity.HtmlActivity;
import com.zalnoza.medicinejd.project.common.activity.MoreNewsActivity;
import com.zalnoza.medicinejd.project.common.activity.NewsActivity;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.video.activity.CourseClassDetailActivity;
import com.zalnoza.medicinejd.project.video.entity.result.RecommendClassEntity;
import com.zalnoza.stubserver.HomeModule;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue "Home tab and news": the Home tab's jobs from MainActivity against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Course id that most tests seed as SP_COURSE_ID; the banner, grid and ticker expectations
     * below belong to this course.
     */
    static final String DOCTOR = "A1C0D001-0000-4000-8000-000000000001";
    /**
     * Controller of the activity built by the latest home() call, kept so tests can pause, stop,
     * restart or destroy MainActivity.
     */
    ActivityController<MainActivity> mMain;

    @Test
    public void bannerShowsTheHomeAdvertImagesThroughGlideAndAutoPlays() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        // The ViewPager is taken to be the Banner's first child; the cast fails if the Banner's
        // child order differs.
        ViewPager vp = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        idleUntil("banner images", () -> vp.getAdapter() != null);
        assertEquals(3, vp.getAdapter().getCount());
        ImageView first = (ImageView) vp.getChildAt(0);
        idleUntil("image loaded", () -> first.getDrawable() instanceof GlideBitmapDrawable);
        // Page 0 is checked only after the first image has loaded, so the three seconds of
        // main-looper time that follow measure autoplay from a loaded banner and must advance it
        // by exactly one page.
        assertEquals(0, vp.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, vp.getCurrentItem());
        // call() returns the first logged request containing "/GetAdvert ", so this pins both the
        // endpoint and the JSON body the banner sent.
        assertEquals("AdvertMgr/GetAdvert [{\"advertId\":\"11315B6C-86A4-457D-B199-9A0B53CBE963\"}]", call("GetAdvert"));
    }

    @Test
    public void recommendedClassesFillTheGridAndOpenTheTappedClass() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        RecyclerView rv = main.findViewById(R.id.rv_content);
        // Position 0 is not a class row, so more than one item means the recommendations reply has
        // landed, and rows() below starts at position 1.
        idleUntil("recommendations", () -> rv.getAdapter().getItemCount() > 1);
        // Each expected string is name|buy count|collect count, in grid order.
        assertEquals(List.of("临床执业医师全程班|290|49", "临床执业医师精品班|280|48", "临床执业医师冲刺班|270|47", "临床执业医师基础班|260|46"),
                rows(rv, 1, R.id.tv_name, R.id.tv_buy_num, R.id.tv_collect_num));
        List<Boolean> bought = new ArrayList<>();
        // Taps adapter positions 1 and 2 and checks each started intent: the course name comes
        // from preferences and the serialized entity is the tapped class.
        for (int i = 1; i <= 2; i++) {
            onScreen(rv, i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseClassDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("临床执业医师", intent.getStringExtra("INTENT_EXTRA_COURSE_NAME"));
            RecommendClassEntity.PayloadBean bean = (RecommendClassEntity.PayloadBean) intent.getSerializableExtra("INTENT_EXTRA_RECOMMED_CLASS_INFO");
            assertEquals(i == 1 ? "CLS-A1-01" : "CLS-A1-02", bean.id);
            bought.add(bean.isAlreadyBuy);
        }
        // The first seeded class is marked as already bought and the second is not, so the flag
        // travels in the extra unchanged.
        assertEquals(List.of(true, false), bought);
    }

    @Test
    public void courseTypeWithoutRecommendationsShowsTheToast() {
        // Course id with no seeded recommendations: the toast appears and the grid keeps only its
        // position-0 item, hence a count of 1.
        MainActivity main = home("C3C0F001-0000-4000-8000-000000000001", "执业药师");
        idleUntil("toast", () -> "本专业推荐课程为空".equals(toast()));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }

    @Test
    public void tickerShowsTwoHeadlinesPerPageFlipsAndOpensTheNews() throws Exception {
        MainActivity main = home(DOCTOR, "临床执业医师");
        ViewAnimator ticker = main.findViewById(R.id.animator);
        idleUntil("headlines", () -> ticker.getChildCount() > 0);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            View page = ticker.getChildAt(i);
            pages.add(((TextView) page.findViewById(R.id.text1)).getText() + "|" + ((TextView) page.findViewById(R.id.text2)).getText());
        }
        List<String> names = field(focus(""), "name");
        List<String> expected = new ArrayList<>();
        // Pairs headlines 0–1, 2–3 … 8–9 into five pages, so the ticker must be built from the
        // first ten seeded focus headlines, two per page, in data order.
        for (int i = 0; i < 10; i += 2) expected.add(names.get(i) + "|" + names.get(i + 1));
        assertEquals(expected, pages);
        assertEquals(0, ticker.getDisplayedChild());
        // 4000 ms of main-looper time must flip the ticker exactly once, from child 0 to child 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, ticker.getDisplayedChild());

        // The second line of page 1 is headline index 3 (page 1 holds indexes 2 and 3), which is
        // why the URL is compared with get(3).
        ticker.getChildAt(1).findViewById(R.id.text2).performClick();
        NewsActivity news = startedActivity(main, NewsActivity.class);
        String url = shadowOf((android.webkit.WebView) news.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(field(focus(""), "url").get(3), url);
        assertEquals("医学头条", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
        // Fetches the loaded URL over a real connection to the stub server and checks that the
        // body contains the detail page's title text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("新闻详情"));
        }
        int shown = ticker.getDisplayedChild();
        // After MainActivity is destroyed, 8000 ms of looper time must not change the displayed
        // child, so the flipping stops with the activity.
        mMain.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(shown, ticker.getDisplayedChild());
    }

    @Test
    public void switchingCourseRetitlesAndReloadsTheRecommendations() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        RecyclerView rv = main.findViewById(R.id.rv_content);
        // Five items: position 0 plus the four classes of the first course.
        idleUntil("recommendations", () -> rv.getAdapter().getItemCount() == 5);
        main.findViewById(R.id.tv_select_coursetype).performClick();
        // MainActivity is paused and stopped by hand, as it would be while the chooser covers it.
        mMain.pause().stop();
        ActivityController<SelectPostActivity> selectCtl = Robolectric.buildActivity(SelectPostActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SelectPostActivity select = selectCtl.get();
        // The home tab is expected to start the chooser with INTENT_EXTRA_FROMWHERE set to 1.
        assertEquals(1, select.getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1));
        View root = select.findViewById(android.R.id.content);
        idleUntil("course chips", () -> !chips(root).isEmpty());
        // Clicks every chip whose text matches; the chooser must finish immediately afterwards.
        for (TextView chip : chips(root)) if (chip.getText().toString().equals("护士执业资格")) chip.performClick();
        assertTrue(select.isFinishing());
        // The chooser is destroyed while the home tab's reload is in flight; the reload still lands.
        synchronized (server()) {
            // The order follows a real return: the chooser pauses, MainActivity gets the result
            // and comes back to the front, and only then is the chooser stopped and destroyed.
            selectCtl.pause();
            shadowOf(main).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            mMain.restart().start().resume();
            selectCtl.stop().destroy();
        }
        assertEquals("护士执业资格", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // Two items: position 0 plus the single class seeded for the new course.
        idleUntil("new recommendations", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals(List.of("护士执业资格全程班"), rows(rv, 1, R.id.tv_name));
    }

    @Test
    public void newsCentreFiltersByTabPagesAndOpensTheTappedItem() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        // The news shortcut is waited for because clicking it before it exists would throw.
        idleUntil("shortcuts", () -> main.findViewById(R.id.ll_news) != null);
        main.findViewById(R.id.ll_news).performClick();
        MoreNewsActivity more = startedActivity(main, MoreNewsActivity.class);
        android.support.design.widget.TabLayout tabs = more.findViewById(R.id.tb_indicator);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("最新", "医师", "护士", "药师"), labels);

        View latest = page(more, 0);
        RecyclerView rv = latest.findViewById(R.id.swipe_target);
        // 24 seeded focus items are served in pages of 10, so the list grows 10 → 20 → 24 across
        // the two loadMore calls.
        idleUntil("first page", () -> rv.getAdapter().getItemCount() == 10);
        List<String> all = field(focus(""), "name");
        assertEquals(24, all.size());
        loadMore(rv, 20);
        loadMore(rv, 24);
        // The whole list must equal the seeded order, so pages are appended with no gaps or
        // repeats.
        assertEquals(all, column(rows(rv, 0, R.id.name, R.id.tv_type), 0));
        View empty = latest.findViewById(R.id.rl_net_error);
        // Scrolling past the 24th item finds nothing more, which must show the empty panel with
        // the net_empty text.
        rv.scrollBy(0, 100000);
        idleUntil("empty panel", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(more.getString(R.string.net_empty), ((TextView) latest.findViewById(R.id.tv_warning)).getText().toString());
        ((SwipeToLoadLayout) latest.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // Pull-to-refresh must reload only the first page (10 items) and hide the empty panel
        // again.
        idleUntil("refreshed", () -> rv.getAdapter().getItemCount() == 10 && empty.getVisibility() == View.GONE);

        tabs.getTabAt(1).select();
        RecyclerView doctors = page(more, 1).findViewById(R.id.swipe_target);
        // The doctor tab holds 12 seeded items: a first page of 10, then 12 after one loadMore.
        idleUntil("doctor news", () -> doctors.getAdapter().getItemCount() == 10);
        loadMore(doctors, 12);
        List<String> shown = rows(doctors, 0, R.id.name, R.id.tv_type, R.id.time);
        assertEquals(field(focus("医师资格"), "name"), column(shown, 0));
        assertEquals(List.of("医师资格"), distinct(column(shown, 1)));
        // Rows keep the data's order, so the first row's time text equals the date of the first
        // seeded doctor item.
        assertEquals("2024-03-28", column(shown, 2).get(0));

        onScreen(doctors, 0).performClick();
        HtmlActivity html = startedActivity(more, HtmlActivity.class);
        assertEquals(field(focus("医师资格"), "url").get(0),
                shadowOf((android.webkit.WebView) html.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertEquals("新闻详情", ((TextView) html.findViewById(R.id.tv_title)).getText().toString());

        // Started without a URL extra, HtmlActivity must already be finishing after create().
        ActivityController<HtmlActivity> noUrl = Robolectric.buildActivity(HtmlActivity.class, new Intent(more, HtmlActivity.class)).create();
        assertTrue(noUrl.get().isFinishing());
        noUrl.destroy();
    }

    @Test
    public void shareAsksAFirstTimeUserSendsADecliningOneToSettingsThenReportsTheShareResult() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        // With the permission not granted and no rationale flag, the first click requests
        // READ_EXTERNAL_STORAGE.
        main.findViewById(R.id.ll_share).performClick();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // A second click while the permission is still not granted shows the dialog whose positive
        // button opens this app's details page in Settings.
        main.findViewById(R.id.ll_share).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享需您同意读取内存卡权限", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // Once the permission is granted, the share goes through and its result is reported by
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_share).performClick();
        idleUntil("share result", () -> "分享取消".equals(toast()));
    }

    @Test
    public void shareExplainsThePermissionWhenAskedAgainAndRequestsIt() {
        MainActivity main = home(DOCTOR, "临床执业医师");
        // With the rationale flag set, the first click shows the explanation dialog instead of
        // requesting at once; its positive button then makes the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.ll_share).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("QQ分享需要得到您的内存卡存储权限", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        grantRequestedPermissions(main);
        main.findViewById(R.id.ll_share).performClick();
        idleUntil("share result", () -> "分享取消".equals(toast()));
    }

    /** MainActivity on its Home tab with a chosen course and the seeded user logged in. */
    MainActivity home(String courseId, String courseName) {
        // server() is called before the preferences are written and before the activity exists.
        server();
        // commit() writes synchronously, so MainActivity reads the seeded course and user on
        // creation; SP_ISFIRST false is stored along with the chosen course.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", courseId).putString("SP_COURSE_NAME", courseName).commit();
        sp("timingedu_user").edit().putString("SP_USERID", "U1001").putString("SP_USERNAME", "student01")
                .putString("SP_PHONE", "13800138000").putInt("SP_ACCOUNTTYPE", 1).putString("SP_DEVICETOKEN", "T1").commit();
        // Replies wait until the screen is laid out, as a real network's do: the tab drops replies that come sooner.
        synchronized (server()) {
            mMain = Robolectric.buildActivity(MainActivity.class).setup();
        }
        // The Home tab is tapped after setup, so each test starts on Home.
        mMain.get().findViewById(R.id.tv_tab_home).performClick();
        return mMain.get();
    }

    static View page(MoreNewsActivity more, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments. Looking up a page that has not been created returns null and throws here,
        // which is why the doctor tab is selected first.
        return more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + position).getView();
    }

    /** Scrolls the list to its end, which loads the next page, and waits for the list to hold count items. */
    static void loadMore(RecyclerView rv, int count) {
        // Lets pending main-looper work run for 50 ms before the large scroll, which reaches the
        // end of the list whatever its length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rv.scrollBy(0, 100000);
        idleUntil(count + " news", () -> rv.getAdapter().getItemCount() == count);
    }

    /** The laid-out row of this adapter position. */
    static View onScreen(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Scrolls the position into view and then idles, because findViewHolderForAdapterPosition
        // returns null for a row that has not been laid out.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What each row from position `from` shows in these views, as "a|b|c", bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView rv, int from, int... ids) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = from; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of using on-screen
            // views, so rows that are not laid out are still read through the adapter's own
            // binding.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            List<String> cells = new ArrayList<>();
            for (int id : ids) cells.add(((TextView) h.itemView.findViewById(id)).getText().toString());
            out.add(String.join("|", cells));
        }
        return out;
    }

    static List<String> column(List<String> rows, int i) {
        List<String> out = new ArrayList<>();
        // split takes a regex, so the pipe is escaped; a cell that itself contains "|" would shift
        // the columns after it.
        for (String r : rows) out.add(r.split("\\|")[i]);
        return out;
    }

    static List<String> distinct(List<String> l) {
        // LinkedHashSet drops repeats and keeps first-seen order, so ["a","b","a"] becomes
        // ["a","b"].
        return new ArrayList<>(new java.util.LinkedHashSet<>(l));
    }

    /** The seeded 新闻焦点 news of this course type ("" = all), newest first, read from the data, not through the endpoint. */
    static List<JsonObject> focus(String courseType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : server().module(HomeModule.class).mNews) {
            // Keeps 新闻焦点 items only; an empty courseType skips the course filter, and the server's
            // list order is kept.
            if (n.get("newsType").getAsString().equals("新闻焦点") && (courseType.isEmpty() || n.get("courseType").getAsString().equals(courseType))) {
                out.add(n);
            }
        }
        return out;
    }

    static List<String> field(List<JsonObject> items, String name) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : items) out.add(o.get(name).getAsString());
        return out;
    }

    static String call(String res) {
        // The slash and trailing space match the whole resource name, so "/GetAdvertList " would
        // not match "GetAdvert"; null is returned when no logged call matches.
        for (Object c : server().calls()) if (c.toString().contains("/" + res + " ")) return c.toString();
        return null;
    }
}

/*
 * Robolectric tests that drive the video-course screens from MainActivity against the stub server.
 * They check paging, detail and order screens, payment answers, the audition page, the classes
 * list, the catalogue and the player. Each scenario starts with main(), which writes the
 * course-type and user preferences before the activity is built. The helpers click views and then
 * take the activity that the click started. Some tests change shared stub state (chapter data,
 * purchases, an EqExamMgr handler, PayTaskAnswer) that later calls see, so the pay answer is reset
 * in a finally block.
 */
package com.zalnoza.medicinejd.video;

import static com.zalnoza.medicinejd.TestSupport.text;
import static com.zalnoza.medicinejd.TestSupport.toast;
import static com.zalnoza.medicinejd.TestSupport.find;
import static com.zalnoza.medicinejd.TestSupport.item;
import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static com.zalnoza.medicinejd.TestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.youth.banner.Banner;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_TestModelActivity;
import com.zalnoza.medicinejd.project.video.activity.CourseClassDetailActivity;
import com.zalnoza.medicinejd.project.video.activity.HomeCourseAuditionActivity;
import com.zalnoza.medicinejd.project.video.activity.MyClassActivity;
import com.zalnoza.medicinejd.project.video.activity.OnLinePlayAuditionVedioActivity;
import com.zalnoza.medicinejd.project.video.activity.OnLinePlayVedioActivity;
import com.zalnoza.medicinejd.project.video.activity.PayDetailAcitity;
import com.zalnoza.medicinejd.project.video.activity.SelectCourseClassActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioGoDownActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioResourceCatalogAcitvity;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.stubserver.StubServer;

import java.time.Duration;

import cn.zalnoza.entity.VedioDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Issue 8: the video-course jobs from MainActivity against the stub backend, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoJobsTest {
    /**
     * Opaque course-type ids: A1 is stored as the selected course in main(), and A2 leads the
     * account's course-type list in myClasses().
     */
    static final String A1 = "A1C0D001-0000-4000-8000-000000000001", A2 = "A1C0D002-0000-4000-8000-000000000002";

    /**
     * The first page holds 15 rows and page 2 adds only 2, so a third scroll asks for page 3 and
     * the load-more flag clears while the count stays at 17.
     */
    @Test
    public void choosesAClassPagingByFifteenAndReloadsForAnotherType() {
        SelectCourseClassActivity list = classList();
        assertEquals(15, count(list));
        assertShows(list, "选课中心 | 分类 | 临床执业医师全程班 | 临床执业医师 | 讲师：李春梅 | 已购买 | 290人购买 | 临床执业医师精品班");
        assertShows(list, "临床执业医师精品班 | 临床执业医师 | 讲师：张海涛 | ¥682.0 | 280人购买");

        PullLoadMoreRecyclerView pull = list.findViewById(R.id.rv_content);
        scrollToEnd(pull);
        // 15 + 2 = 17 rows means page 2 came back shorter than the page size of 15.
        idleUntil("page 2", () -> count(list) == 17);
        scrollToEnd(pull);
        idleUntil("page 3", () -> !pull.isLoadMore());
        assertEquals(17, count(list));
        assertShows(list, "临床执业医师历年真题班 | 临床执业医师 | 讲师：王建国 | ¥1996.0 | 140人购买 | 临床执业医师协议班 | 临床执业医师 | 讲师：李春梅 | ¥997.0 | 130人购买");
        // The newest request's text must carry page 3 with pagecount 15, so the list still asked
        // for another page after a short page 2.
        assertTrue(lastCall().contains("\"page\":3,\"pagecount\":15"));

        // Picking another type resets the list: the 17 rows give way to the 2 rows of that type.
        pickType(list, "临床执业助理医师");
        idleUntil("other type", () -> count(list) == 2);
        assertShows(list, "临床助理医师全程班 | 临床执业助理医师 | 讲师：李春梅 | ¥980.0");
        pickType(list, "执业中药师");
        // An empty type shows the error panel instead of rows, and the recycler then lays out zero
        // child views.
        idleUntil("empty type", () -> list.findViewById(R.id.rl_net_error).isShown());
        assertEquals(0, recycler(list.findViewById(R.id.rv_content)).getChildCount());
    }

    @Test
    public void recommendedTileOpensClassDetailAndItsAudition() {
        MainActivity main = main();
        idleUntil("recommended tiles", () -> find(main, "临床执业医师精品班") != null);
        item(find(main, "临床执业医师精品班")).performClick();
        CourseClassDetailActivity detail = startedActivity(main, CourseClassDetailActivity.class);
        idleUntil("detail", () -> text(detail, R.id.tv_teacher).equals("张海涛"));
        // The fields are joined by single spaces, so the double space after the class name comes
        // from tv_name itself, which holds the name followed by the type in parentheses.
        assertEquals("临床执业医师精品班  (临床执业医师) 682.0 280人购买 精选高频考点，配套讲义。 小班答疑。 有一定基础的考生。 自购买起半年。",
                String.join(" ", text(detail, R.id.tv_name), text(detail, R.id.tv_price), text(detail, R.id.tv_buy_num), text(detail, R.id.tv_class_content),
                        text(detail, R.id.tv_class_feature), text(detail, R.id.tv_fit_peopel), text(detail, R.id.tv_time_limit)));

        detail.findViewById(R.id.ll_class_audition).performClick();
        // started() is used here instead of startedActivity() because the player opens only after
        // a reply arrives, not during the click.
        OnLinePlayAuditionVedioActivity player = started(detail, OnLinePlayAuditionVedioActivity.class);
        // The VideoView's URI is the stub server's base URL plus /files/video3.mp4.
        assertEquals(server().baseUrl() + "/files/video3.mp4", playing(player));
        // The handout is HTML passed to the WebView through loadDataWithBaseURL, so the test
        // matches a heading inside that data.
        idleUntil("handout", () -> handout(player).contains("<h3>胃炎</h3>"));
        assertShows(player, "第一章 消化系统 | 第一节 胃炎 | 试听 | 第二节 消化性溃疡");
    }

    @Test
    public void buyShowsTheOrderAndAnUnpaidAnswerFails() {
        CourseClassDetailActivity detail = detail(classList(), "临床执业医师冲刺班");
        detail.findViewById(R.id.tv_buy).performClick();
        PayDetailAcitity pay = startedActivity(detail, PayDetailAcitity.class);
        idleUntil("order", () -> text(pay, R.id.tv_order_number).length() > 0);
        // The order number, name, description and price all come from the order reply for the 冲刺班
        // class priced at 402.0.
        assertEquals("VO00000001", text(pay, R.id.tv_order_number));
        assertEquals("临床执业医师冲刺班", text(pay, R.id.tv_name));
        assertEquals("视频课程：临床执业医师冲刺班，共1个班次", text(pay, R.id.tv_desc));
        assertEquals("¥402.0", text(pay, R.id.tv_price));

        pay.findViewById(R.id.btn_pay).performClick();
        // With PayTaskAnswer left at its default, the pay answer fails and the screen stays open
        // behind the toast.
        idleUntil("pay answer", () -> toast().equals("支付失败，请您稍后再试。"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidAnswerMarksTheClassBoughtOnTheOpenScreens() {
        SelectCourseClassActivity list = classList();
        assertShows(list, "临床执业医师冲刺班 | 临床执业医师 | 讲师：刘晓燕 | ¥402.0");
        CourseClassDetailActivity detail = detail(list, "临床执业医师冲刺班");
        detail.findViewById(R.id.tv_buy).performClick();
        PayDetailAcitity pay = startedActivity(detail, PayDetailAcitity.class);
        idleUntil("order", () -> text(pay, R.id.tv_order_number).length() > 0);
        // The paid answer is switched on only around this click and is reset in finally, even when
        // the wait throws, so later tests get the failing default again.
        PayTaskAnswer.paid();
        try {
            pay.findViewById(R.id.btn_pay).performClick();
            idleUntil("paid", pay::isFinishing);
        } finally {
            PayTaskAnswer.reset();
        }
        // The list screen opened earlier, still in memory, replaces the price on its row with 已购买
        // without being reopened.
        idleUntil("bought row", () -> visibleTexts(list).contains("临床执业医师冲刺班 | 临床执业医师 | 讲师：刘晓燕 | 已购买"));
        // Once the class is bought, buying again only toasts and starts nothing.
        detail.findViewById(R.id.tv_buy).performClick();
        assertEquals("您已经购买，请在我的课程中观看", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void detailGuardsBuyingAndAudition() {
        // 全程班 is already bought for U1001, as the first test's 已购买 row shows, so its audition is
        // refused with a toast.
        CourseClassDetailActivity bought = detail(classList(), "临床执业医师全程班");
        bought.findViewById(R.id.ll_class_audition).performClick();
        assertEquals("您已经购买，请在我的课程中观看", toast());
        // Clearing the user preferences logs the user out, so buying is refused before any screen
        // opens.
        sp("timingedu_user").edit().clear().commit();
        bought.findViewById(R.id.tv_buy).performClick();
        assertEquals("您还未登录，请先登录", toast());
        assertNull(shadowOf(bought).getNextStartedActivity());
    }

    @Test
    public void auditionPagePlaysPracticesAndSwitchesType() {
        MainActivity main = main();
        main.findViewById(R.id.ll_class_audition).performClick();
        // The audition page is built from the intent that the click queued, using a controller so
        // the test can pause and restart it later.
        ActivityController<HomeCourseAuditionActivity> c = Robolectric.buildActivity(HomeCourseAuditionActivity.class, next(main)).setup();
        HomeCourseAuditionActivity page = c.get();
        // The header, the exercise label and the two-page banner all fill in from replies for the
        // current course type.
        idleUntil("header", () -> text(page, R.id.tv_teacher).equals("讲师：王明"));
        assertEquals("第一章 心血管系统-第一节 原发性高血压(临床执业医师)", text(page, R.id.tv_audition_name));
        assertEquals(text(page, R.id.tv_audition_name), text(page, R.id.tv_audition_doexam));
        ViewPager banner = (ViewPager) ((Banner) page.findViewById(R.id.banner)).getChildAt(0);
        // Banner keeps its ViewPager as child 0, and two pages are expected once the adapter is
        // set.
        idleUntil("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);

        page.findViewById(R.id.ll_class_audition).performClick();
        OnLinePlayAuditionVedioActivity player = started(page, OnLinePlayAuditionVedioActivity.class);
        assertEquals(server().baseUrl() + "/files/video1.mp4", playing(player));

        page.findViewById(R.id.ll_doexam).performClick();
        DoExercise_TestModelActivity exam = started(page, DoExercise_TestModelActivity.class);
        // The audition page goes to the background while the exercise screen loads its questions,
        // then comes back before the type switch.
        c.pause().stop();
        idleUntil("questions", () -> text(exam, R.id.tv_current).startsWith("1/"));
        // The exercise screen is started with section QS010101 from the audition data.
        assertEquals("QS010101", exam.getIntent().getStringExtra("INTENT_SECTION_ID"));
        c.start().resume();

        pickType(page, "临床执业助理医师");
        idleUntil("other type", () -> text(page, R.id.tv_teacher).equals("讲师：赵强"));
        assertEquals("第一章 消化系统-第一节 消化性溃疡(临床执业助理医师)", text(page, R.id.tv_audition_name));

        // From here on, GetSectionExam replies parse to nothing, so the next exercise tap toasts
        // 加载失败 instead of opening a screen.
        server().on("EqExamMgr", "GetSectionExam", call -> null); // a reply that parses to nothing
        page.findViewById(R.id.ll_doexam).performClick();
        idleUntil("no questions", () -> toast().equals("加载失败"));
    }

    @Test
    public void myClassesOpenTheCatalogueAndThePlayerSwitchesUnits() {
        MyClassActivity mine = myClasses(1);
        idleUntil("my classes", () -> count(mine) == 1);
        assertShows(mine, "临床执业医师全程班 | 临床执业医师 | 讲师：李春梅");
        item(find(mine, "临床执业医师全程班")).performClick();
        VedioResourceCatalogAcitvity res = startedActivity(mine, VedioResourceCatalogAcitvity.class);
        idleUntil("courses", () -> find(res, "真题串讲") != null);
        assertShows(res, "资源列表 | 基础精讲 | 真题串讲");
        // toThis opens the catalogue from a class id alone, and that copy must load the same
        // course list.
        VedioResourceCatalogAcitvity.toThis(mine, "CLS-A1-01");
        VedioResourceCatalogAcitvity byId = startedActivity(mine, VedioResourceCatalogAcitvity.class);
        idleUntil("courses by class id", () -> find(byId, "真题串讲") != null);

        // The unit list belongs to the first catalogue, res, not byId.
        item(find(res, "基础精讲")).performClick();
        OnLinePlayVedioActivity player = started(res, OnLinePlayVedioActivity.class);
        String base = server().baseUrl() + "/files/";
        assertEquals(base + "video1.mp4", playing(player));
        idleUntil("handout", () -> handout(player).contains("<h3>慢性阻塞性肺疾病</h3>"));
        assertShows(player, "第一章 呼吸系统 | 第一节 慢性阻塞性肺疾病 | 第二节 支气管哮喘 | 第三节 肺炎 | 第二章 循环系统");

        // Tapping a unit in chapter 1 swaps the video file and then the handout.
        item(find(player, "第二节 支气管哮喘")).performClick();
        assertEquals(base + "video2.mp4", playing(player));
        idleUntil("next handout", () -> handout(player).contains("<h3>支气管哮喘</h3>"));
        // Chapter 2's units appear only after its row is tapped and its reply arrives.
        item(find(player, "第二章 循环系统")).performClick();
        idleUntil("chapter 2", () -> find(player, "第二节 高血压") != null);
        item(find(player, "第二节 高血压")).performClick();
        assertEquals(base + "video3.mp4", playing(player));

        // tv_right on the player starts VedioGoDownActivity with the class and resource in one
        // extra and the chapter data in another.
        player.findViewById(R.id.tv_right).performClick();
        Intent down = shadowOf(player).getNextStartedActivity();
        assertEquals(VedioGoDownActivity.class.getName(), down.getComponent().getClassName());
        VedioDown course = (VedioDown) down.getSerializableExtra("INTENT_EXTRA_COURSE_ENTITY");
        assertEquals("CLS-A1-01 临床执业医师全程班 RES-A1-01 基础精讲 2018",
                String.join(" ", course.getClassId(), course.getClassName(), course.getResID(), course.getResName(), course.getYear()));
        CourseResChapterEntity units = (CourseResChapterEntity) down.getSerializableExtra("INTENT_EXTRA_CHAPTER_SECTION");
        // mDatasStore is keyed by chapter id, and chapter CH-A1-0101 holds the three units shown
        // earlier.
        assertEquals(3, units.mDatasStore.get("CH-A1-0101").size());
    }

    /** Chapter 2 is tapped, then the catalogue scrolls back up before its units arrive, so its row is reused for chapter 1. */
    @Test
    public void aChapterOpenedInThePlayerBeforeScrollingGetsItsUnitsUnderIt() {
        // Chapter 1 starts with three units, and the loop from 4 to 60 adds 57 copies, giving 60
        // units, so the list is long enough to scroll and reuse rows.
        JsonArray ch1 = server().module(com.zalnoza.stubserver.VideoModule.class).mChapters.get("CH-A1-0101").getAsJsonArray("sections");
        for (int i = 4; i <= 60; i++) {
            // deepCopy keeps each added unit separate, so the id and name set on one copy leave
            // the template and the other copies unchanged.
            JsonObject x = ch1.get(1).getAsJsonObject().deepCopy();
            x.addProperty("id", "SEC-Y-" + i);
            x.addProperty("name", "第" + i + "节");
            ch1.add(x);
        }
        MyClassActivity mine = myClasses(1);
        idleUntil("my classes", () -> count(mine) == 1);
        item(find(mine, "临床执业医师全程班")).performClick();
        VedioResourceCatalogAcitvity res = startedActivity(mine, VedioResourceCatalogAcitvity.class);
        idleUntil("courses", () -> find(res, "基础精讲") != null);
        item(find(res, "基础精讲")).performClick();
        OnLinePlayVedioActivity player = started(res, OnLinePlayVedioActivity.class);
        RecyclerView list = recycler(player.findViewById(R.id.rv_content));
        // Each scroll loop is capped at 100 steps of 300 px, so a row that never appears ends the
        // loop instead of spinning forever.
        for (int i = 0; i < 100 && find(player, "第二章 循环系统") == null; i++) list.scrollBy(0, 300);
        item(find(player, "第二章 循环系统")).performClick();
        // The list scrolls back up before chapter 2's reply is handled, so chapter 2's row view
        // gets reused for chapter 1.
        for (int i = 0; i < 100 && find(player, "第一章 呼吸系统") == null; i++) list.scrollBy(0, -300);
        // The wait on 64 adapter rows is how the test knows chapter 2's units are in.
        idleUntil("chapter 2", () -> list.getAdapter().getItemCount() == 64);
        // Chapter 1 must still show its own units under it after the reuse, and chapter 2's units
        // must sit under chapter 2.
        assertShows(player, "第一章 呼吸系统 | 第一节 慢性阻塞性肺疾病 | 第二节 支气管哮喘");
        for (int i = 0; i < 100 && find(player, "第二节 高血压") == null; i++) list.scrollBy(0, 300);
        assertShows(player, "第二章 循环系统 | 第一节 心力衰竭 | 第二节 高血压");
    }

    @Test
    public void myClassesFollowTheAccountType() {
        // An account of type 2 lists classes for both stored course types, 3 in all.
        MyClassActivity sub = myClasses(2);
        idleUntil("sub-account classes", () -> count(sub) == 3);
        assertShows(sub, "临床助理医师全程班 | 临床执业助理医师 | 讲师：李春梅 | 临床助理医师冲刺班");
        assertShows(sub, "护士执业资格全程班 | 护士执业资格");

        // Emptying the stub's purchases makes the next classes request come back empty.
        server().module(com.zalnoza.stubserver.VideoModule.class).mPurchases.clear();
        MyClassActivity none = myClasses(1);
        idleUntil("empty", () -> none.findViewById(R.id.rl_net_error).isShown());
        // The main looper clock moves on 31 seconds so delayed main-thread work runs before the
        // warning text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("您没有购买课程，请您先购买课程", text(none, R.id.tv_warning));
    }

    /** MainActivity on Home, course type 临床执业医师, logged in as U1001. */
    private static MainActivity main() {
        // Called only for its side effect, before any preference or screen is set up.
        server();
        // Both preference files are written before buildActivity, so setup reads this course type
        // and this user.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", A1).putString("SP_COURSE_NAME", "临床执业医师").commit();
        sp("timingedu_user").edit().putString("SP_USERID", "U1001").putString("SP_USERNAME", "student01")
                .putString("SP_PHONE", "13800138000").putInt("SP_ACCOUNTTYPE", 1).putString("SP_DEVICETOKEN", "T").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_home).performClick();
        return main;
    }

    private static SelectCourseClassActivity classList() {
        MainActivity main = main();
        main.findViewById(R.id.ll_select_class).performClick();
        SelectCourseClassActivity list = startedActivity(main, SelectCourseClassActivity.class);
        idleUntil("classes", () -> count(list) > 0);
        return list;
    }

    private static CourseClassDetailActivity detail(SelectCourseClassActivity list, String name) {
        item(find(list, name)).performClick();
        CourseClassDetailActivity detail = startedActivity(list, CourseClassDetailActivity.class);
        // startsWith is used because tv_name holds the name followed by the type in parentheses.
        idleUntil("detail", () -> text(detail, R.id.tv_name).startsWith(name));
        return detail;
    }

    /** Mine → 我的课程 for U1001 as an account of this type (type 2: its stored course types are 临床执业助理医师 and 护士执业资格). */
    private static MyClassActivity myClasses(int accountType) {
        MainActivity main = main();
        // These values are written after MainActivity exists but before the mine tab and 我的课程 are
        // tapped, so MyClassActivity reads the new account type. The id list is comma-separated
        // with A2 first.
        sp("timingedu_user").edit().putInt("SP_ACCOUNTTYPE", accountType)
                .putString("SP_ACCOUN_COURSETYPEIDS", A2 + ",B2C0E001-0000-4000-8000-000000000001").commit();
        main.findViewById(R.id.tv_tab_mine).performClick();
        main.findViewById(R.id.tv_myclass).performClick();
        return startedActivity(main, MyClassActivity.class);
    }

    /** 分类 → SelectPostActivity in mode 3 → tap the type's chip → its result back to the screen. */
    private static void pickType(Activity from, String name) {
        from.findViewById(R.id.tv_right).performClick();
        SelectPostActivity post = startedActivity(from, SelectPostActivity.class);
        // 0 is the fallback when the extra is missing, so a screen opened without it fails here.
        assertEquals(3, post.getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0));
        idleUntil("types", () -> chips(post.getWindow().getDecorView()).size() > 0);
        // The loop clicks every chip whose text matches and does not stop at the first one.
        for (TextView chip : chips(post.getWindow().getDecorView())) if (chip.getText().toString().equals(name)) chip.performClick();
        // Robolectric does not hand results back on its own, so the picker's result code and data
        // are passed to the calling screen along with the request intent.
        shadowOf(from).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
    }

    /** Waits for the activity the screen starts after a reply, and brings it up. */
    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent queued, so startedActivity can still take it
        // afterward.
        idleUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return startedActivity(from, cls);
    }

    /**
     * The activity's queue is checked first, then the application's, for screens started through
     * the application context.
     */
    private static Intent next(Activity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        // null comes back only when both queues are empty.
        return i != null ? i : shadowOf(main.getApplication()).getNextStartedActivity();
    }

    private static String playing(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.vv_play)).getVideoURIString();
    }

    private static String handout(Activity player) {
        WebView wv = player.findViewById(R.id.wv_content);
        // Before any handout has loaded there is no last call, and an empty string is returned so
        // contains() checks simply stay false.
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** Scrolls the list down as a user does until it asks for more. */
    private static void scrollToEnd(PullLoadMoreRecyclerView pull) {
        // At most 50 steps of 300 px are scrolled, about 15000 px, after which the assertion fails
        // with no-load-more.
        for (int i = 0; i < 50 && !pull.isLoadMore(); i++) recycler(pull).scrollBy(0, 300);
        assertTrue("no load-more", pull.isLoadMore());
    }

    private static void assertShows(Activity a, String part) {
        String shown = visibleTexts(a);
        assertTrue(shown, shown.contains(part));
    }

    private static String lastCall() {
        java.util.List<StubServer.Call> calls = server().calls();
        // Returns the text of the most recent stub call, and throws if no call has been recorded.
        return calls.get(calls.size() - 1).toString();
    }

    private static int count(Activity a) {
        // Counts adapter items, not laid-out views, so rows scrolled off screen still count.
        return recycler(a.findViewById(R.id.rv_content)).getAdapter().getItemCount();
    }

    /**
     * Walks the view tree depth-first and returns the first RecyclerView found, or null, since
     * PullLoadMoreRecyclerView and the screens' rv_content wrap one.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}

/*
 * Robolectric tests for the question-bank screens, run against a stub server: paper centre, exam
 * mode with its timer and scoring, offline papers and ranking. setUp stores a logged-in user and a
 * course in shared preferences, builds MainActivity and switches to its question-bank tab. Each
 * test walks screen to screen with the helpers centre → paper → take/follow. Every step pulls the
 * intent the previous activity started, builds the next activity from it, and idles the main
 * looper until its list fills. Answers are read back from the result dialog, the answer-sheet
 * dialog, the DAO, preferences and the stub server's call log.
 */
package com.zalnoza.medicinejd.exam;

import static com.zalnoza.medicinejd.TestSupport.text;
import static com.zalnoza.medicinejd.TestSupport.toast;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.MedicineApplication;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.activity.ChooseUnitRVActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_ExamModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ExamDetailActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ExamPaperListActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ExamPaperUnitAcitity;
import com.zalnoza.medicinejd.project.questionbank.activity.OutLinePaperActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.QuestionBankActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.RankingListActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.OverDoEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.GetVerficationCodeEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.RegistSubmitEntity;
import com.zalnoza.stubserver.ExamModule;
import com.zalnoza.stubserver.PersonModule;
import com.zalnoza.stubserver.QuestionModule;
import com.zalnoza.stubserver.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.zalnoza.entity.DownExam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: paper centre, exam mode and its scoring, offline papers, ranking. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * COURSE is written as SP_COURSE_ID and sent with every progress request. USER is the
     * logged-in id that rankingRetryAsksForTheFirstPage removes from the stub users.
     */
    static final String COURSE = "A1C0D001-0000-4000-8000-000000000001", USER = "U1001";
    /**
     * Twelve exam ids. The ranking test records progress once for each of them and then expects
     * the do-count to read "12".
     */
    static final List<String> EXAMS = List.of("E010101", "E010102", "E010103", "E010104", "E010105", "E010201", "E010202",
            "E010203", "E010204", "E020101", "E020102", "E020103");
    /**
     * Expected text colours of answer-sheet cells, compared with getCurrentTextColor. Before
     * submitting, answered cells are GREEN and the rest GREY. After submitting, the tests expect
     * GREEN for right, RED for wrong and GREY for the untouched last item.
     */
    static final int GREEN = Color.parseColor("#71d7ca"), RED = Color.parseColor("#fe484a"), GREY = Color.parseColor("#999999");
    /**
     * The stub server's exam module. compose and the download test change its papers before any
     * screen loads them.
     */
    ExamModule mExam;
    ActivityController<MainActivity> mMain;
    /**
     * Titles of the paper list last opened by paper(), kept so tests can assert which papers a
     * type lists.
     */
    List<String> mListed;

    @Before
    public void setUp() {
        // Fetched before MainActivity exists, so tests can change papers and units before the
        // first request.
        mExam = server().module(ExamModule.class);
        sp("timingedu_user").edit().putString("SP_USERID", USER).putString("SP_USERNAME", "student01")
                .putString("SP_PHONE", "13800138000").putInt("SP_ACCOUNTTYPE", 1).putString("SP_DEVICETOKEN", "t").commit();
        // SP_ISFIRST false and a fixed course id give MainActivity a known course before setup()
        // runs its lifecycle.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", COURSE).putString("SP_COURSE_NAME", "临床执业医师").commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the question-bank tab, whose entries (exam_center, random_exam,
        // chapter_section_test, ranking) the tests click next.
        click(mMain.get(), R.id.tv_tab_questionbank);
    }

    @Test
    public void paperCentreListsThePapersOfATypeAndOpensAUnitInExamMode() {
        // Row 1 of the centre is 模拟考场, per the type list asserted in centre().
        ActivityController<ExamPaperUnitAcitity> units = centre(1, "临床执业医师模拟试卷（一）");
        assertEquals(List.of("临床执业医师模拟试卷（一）"), mListed);
        assertEquals(List.of("第一单元", "第二单元"), texts(units.get().findViewById(R.id.rv_content), R.id.tv_title));
        DoExercise_ExamModelActivity ex = take(units, "第一单元");
        assertEquals("1/3", text(ex, R.id.tv_current));
        assertEquals("59:59", text(ex, R.id.tv_title));
        assertEquals("单选题", text(page(ex), R.id.tv_type));
        // sent() keeps only EqExamMgr calls in order, so this also proves that no other exam
        // request went out.
        assertEquals(List.of("GetMockTestPageCatalog", "GetMockTestPageList", "GetMockExamInfoOfUnit"), sent());
    }

    @Test
    public void randomExamTakesTheRandomPapers() {
        // Random exam starts the paper list straight from MainActivity, so paper() is given mMain
        // instead of the centre.
        click(mMain.get(), R.id.random_exam);
        DoExercise_ExamModelActivity ex = take(paper(mMain.get(), "随机组卷（一）"), "随机单元二");
        assertEquals(List.of("随机组卷（一）"), mListed);
        assertEquals("1/2", text(ex, R.id.tv_current));
        assertEquals("公用题干", text(page(ex), R.id.tv_type));
        assertEquals(List.of("GetRtTestPageCatalog", "GetRtTestPageList", "GetRtTestExamInfoOfUnit"), sent());
    }

    @Test
    public void examModeHidesAnswersUntilSubmittedThenScores() {
        DoExercise_ExamModelActivity ex = take(centre(0, "2019年临床执业医师真题"), "第一单元");
        // 149:59 is 8999 seconds. Idling 61 seconds gives 8938 seconds, shown as 148:58, so the
        // timer drops one second per second of looper time.
        assertEquals("149:59", text(ex, R.id.tv_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("148:58", text(ex, R.id.tv_title));
        View p1 = page(ex);
        // In exam mode, answering a single choice moves straight to the next question and keeps
        // the answer area (ll_config) hidden.
        option(p1, 0).performClick();
        assertEquals("2/5", text(ex, R.id.tv_current));
        assertEquals(View.GONE, p1.findViewById(R.id.ll_config).getVisibility());
        // Goes back and re-answers. The earlier choice returns to Three3 and the new one takes
        // txt_do_right.
        click(ex, R.id.iv_before);
        option(p1, 1).performClick();
        assertEquals(color(R.color.Three3), color(option(p1, 0)));
        assertEquals(color(R.color.txt_do_right), color(option(p1, 1)));
        option(page(ex), 0).performClick();
        // Answers the multiple-choice third question with options 0 and 2.
        pick(ex, 0, 2);
        View p4 = page(ex);
        // Answers only the first sub-question of the shared-stem fourth item, which is why its
        // cell is still GREY below.
        sub(p4, 0, 0).performClick();
        assertEquals(View.GONE, p4.findViewById(R.id.ll_config).getVisibility());
        assertEquals(List.of(GREEN, GREEN, GREEN, GREY, GREY), sheet(ex));

        // Right count, wrong count and time. 01:01 matches the 61 seconds idled above. Wrong
        // counts exceed the five pages because sub-questions are scored one by one.
        assertEquals(List.of("3", "4", "01:01"), submit(ex));
        assertEquals("已交卷", text(ex, R.id.tv_hand_exam));
        // After submitting, explanations show and sub-options are locked, with the right option
        // coloured txt_do_right.
        assertEquals(View.VISIBLE, p4.findViewById(R.id.ll_config).getVisibility());
        assertFalse(sub(p4, 1, 0).isEnabled());
        assertEquals(color(R.color.txt_do_right), color(sub(p4, 1, 2)));
        // The partly answered shared stem and the wrong multiple choice turn RED.
        assertEquals(List.of(GREEN, GREEN, RED, RED, GREY), sheet(ex));
    }

    @Test
    public void timeRunningOutRevealsTheAnswers() {
        click(mMain.get(), R.id.random_exam);
        DoExercise_ExamModelActivity ex = take(paper(mMain.get(), "随机组卷（一）"), "随机单元一");
        View p1 = page(ex);
        option(p1, 0).performClick();
        click(ex, R.id.iv_before);
        // Thirty minutes of looper time run the random unit's clock to 00:00, which submits by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("00:00", text(ex, R.id.tv_title));
        assertEquals("已交卷", text(ex, R.id.tv_hand_exam));
        // The auto-submit disables the submit button and reveals the answers. The chosen wrong
        // option turns do_option_error and the unchosen options are disabled.
        assertFalse(ex.findViewById(R.id.ll_submit_paper).isEnabled());
        assertEquals(View.VISIBLE, p1.findViewById(R.id.ll_config).getVisibility());
        assertEquals(color(R.color.do_option_error), color(option(p1, 0)));
        assertEquals(color(R.color.txt_do_right), color(option(p1, 1)));
        assertFalse(option(p1, 2).isEnabled());
    }

    @Test
    public void sectionExamFromExamDetailWorksTheSameWay() {
        click(mMain.get(), R.id.chapter_section_test);
        ChooseUnitRVActivity units = open(mMain.get(), ChooseUnitRVActivity.class).get();
        RecyclerView rv = units.findViewById(R.id.rv_content);
        // The chapter list loads over the network, so the test waits for rows. Clicking a chapter
        // then adds its sections to the same list.
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        row(rv, R.id.tv_item_title, "第一章 心血管系统").performClick();
        idleUntil("sections", () -> texts(rv, R.id.tv_item_title).contains("第一节 原发性高血压"));
        row(rv, R.id.tv_item_title, "第一节 原发性高血压").performClick();
        ActivityController<ExamDetailActivity> detail = open(units, ExamDetailActivity.class);
        DoExercise_ExamModelActivity ex = follow(detail, detail.get().findViewById(R.id.btn_exam));
        // A section exam runs on a five-minute clock (04:59 after the first tick).
        assertEquals("04:59", text(ex, R.id.tv_title));
        assertEquals("1/5", text(ex, R.id.tv_current));
        option(page(ex), 0).performClick();
        // One answer given on five pages yields 1 right and 6 wrong, so at least one page holds
        // several scored sub-questions.
        assertEquals(List.of("1", "6"), submit(ex).subList(0, 2));
    }

    @Test
    public void singleChoiceScoresOnlyTheRightOption() {
        // Two single-choice questions. Exactly one of the two chosen options is right, so the
        // result is 1 right and 1 wrong.
        DoExercise_ExamModelActivity ex = compose("EQ101", "EQ106");
        option(page(ex), 1).performClick();
        option(page(ex), 0).performClick();
        assertEquals(List.of("1", "1"), submit(ex).subList(0, 2));
    }

    @Test
    public void multipleChoiceScoresOnlyTheExactSet() {
        // The same question three times, answered {0,2,3}, {0,2} and {0,1,2,3}. Only one set is
        // scored right, so a subset or a superset of the answer counts as wrong.
        DoExercise_ExamModelActivity ex = compose("EQ103", "EQ103", "EQ103");
        pick(ex, 0, 2, 3);
        pick(ex, 0, 2);
        pick(ex, 0, 1, 2, 3);
        assertEquals(List.of("1", "2"), submit(ex).subList(0, 2));
    }

    @Test
    public void sharedStemScoresEachSubQuestionByItsLastPick() {
        DoExercise_ExamModelActivity ex = compose("EQ104", "EQ105");
        // a3 keeps the first page so its explanation can be checked after submitting.
        View p = page(ex), a3 = p;
        sub(p, 0, 0).performClick();
        sub(p, 1, 0).performClick();
        // Once both sub-questions are answered, the shown page is the second item.
        p = page(ex);
        sub(p, 0, 0).performClick();
        // Picks option 0 and then option 1 on the same sub-question. Only the later pick is
        // scored.
        sub(p, 0, 1).performClick();
        sub(p, 1, 4).performClick();
        assertEquals(List.of("3", "1"), submit(ex).subList(0, 2));
        // One wrong sub-question makes the first item's cell RED, even though the item also has
        // right answers.
        assertEquals(List.of(RED, GREEN), sheet(ex));
        // The second sub-question of the first item shows its explanation in a WebView that was
        // loaded with an HTML table.
        WebView table = option(a3, 1).findViewById(R.id.wv_table_explan);
        assertTrue(table.isShown());
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("<table>"));
    }

    @Test
    public void unansweredItemsCountAsWrong() {
        DoExercise_ExamModelActivity ex = compose("EQ104", "EQ101", "EQ105");
        // Nothing answered: 0 right and 5 wrong across three items, so every unanswered
        // sub-question counts as wrong.
        assertEquals(List.of("0", "5"), submit(ex).subList(0, 2));
    }

    @Test
    public void downloadsUnitsThenListsTakesAndDeletesThemOffline() {
        ExamPaperUnitAcitity units = centre(0, "2019年临床执业医师真题").get();
        // iv_right switches the unit list into selection mode and shows the bottom bar holding the
        // tick count and the download button.
        click(units, R.id.iv_right);
        assertEquals(View.VISIBLE, units.findViewById(R.id.rl_bottom).getVisibility());
        click(units, R.id.tv_download);
        assertEquals("您还未选择下载的单元，请选择.", toast());
        RecyclerView rv = units.findViewById(R.id.rv_content);
        rv.getChildAt(0).findViewById(R.id.cb_isdown).performClick();
        rv.getChildAt(1).findViewById(R.id.cb_isdown).performClick();
        assertEquals("2", text(units, R.id.tv_select));
        click(units, R.id.tv_download);
        idleUntil("download", () -> "下载完成".equals(toast()));
        assertEquals(List.of("第一单元", "第二单元"), unitNames(downExams()));
        // Each downloaded unit also leaves a preference key of the form unitId$year.
        assertTrue(sp("timingedu_outline").getAll().keySet().containsAll(List.of("EU1011$2019", "EU1012$2019")));
        click(units, R.id.iv_right);
        // Ticks the already downloaded first unit again. The download is refused with a custom
        // toast and no second row is stored.
        rv.getChildAt(0).findViewById(R.id.cb_isdown).performClick();
        click(units, R.id.tv_download);
        idleUntil("refusal", () -> ShadowToast.showedCustomToast("第一单元已经下载，请勿重复下载。", R.id.tv_content));
        assertEquals(2, downExams().size());

        click(mMain.get(), R.id.tv_tab_mine);
        click(mMain.get(), R.id.tv_outlin_exam);
        ActivityController<OutLinePaperActivity> outline = open(mMain.get(), OutLinePaperActivity.class);
        SwipeMenuRecyclerView list = outline.get().findViewById(R.id.rv_content);
        idle();
        assertEquals(List.of("2019年临床执业医师真题"), texts(list, R.id.tv_item_title));
        // Offline papers are grouped by paper with a unit count. Clicking the paper row expands
        // its units below it.
        assertEquals("2单元", text(list.getChildAt(0), R.id.tv_all));
        list.getChildAt(0).performClick();
        idle();
        assertEquals(List.of("2019年临床执业医师真题", "第一单元", "第二单元"), texts(list, R.id.tv_item_title));
        // Opens the swipe menu of row 2 (the second unit) and advances time. computeScroll settles
        // the scroll so the menu can be clicked.
        list.smoothOpenRightMenu(2, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.getChildAt(2).computeScroll();
        ViewGroup menu = list.getChildAt(2).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        assertEquals("删除", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        // Deleting removes both the DAO row and that unit's preference key.
        idleUntil("deleted", () -> downExams().size() == 1 && !sp("timingedu_outline").contains("EU1012$2019"));
        idle();
        assertEquals(List.of("2019年临床执业医师真题", "第一单元"), texts(list, R.id.tv_item_title));

        // The call count is taken before taking the remaining unit. Comparing it afterwards proves
        // the offline exam is loaded without any server request.
        int calls = server().calls().size();
        DoExercise_ExamModelActivity ex = follow(outline, list.getChildAt(1));
        assertEquals("1/5", text(ex, R.id.tv_current));
        assertEquals("急性心肌梗死最早出现、最突出的症状是", text(page(ex), R.id.tv_title).trim());
        assertEquals(calls, server().calls().size());
    }

    @Test
    public void rankingShowsTodaysWeeksAndOverallRanksFromRecordedProgress() {
        // The requests below are checked through the stub server's state, so their responses are
        // ignored.
        OnRequestListener ignore = new OnRequestListener() {
            @Override public void onSuc(String result) { }
            @Override public void onError(String e) { }
        };
        PersonModule person = server().module(PersonModule.class);
        HttpRequest.request(new HttpEntity<>("BaAppSettingMgr", "UcsSendSms", List.of(new GetVerficationCodeEntity("13700137000"))), ignore);
        // Registration needs the SMS code the stub generated, so the test waits for PersonModule
        // to record it.
        idleUntil("sms code", () -> person.lastCode("13700137000") != null);
        List<RegistSubmitEntity> sign = List.of(new RegistSubmitEntity("newbie01", "pass123", "13700137000", "110000", "110101", "王五", 1,
                String.valueOf(person.lastCode("13700137000"))));
        HttpRequest.request(new HttpEntity<>("SmStudentMgr", "StudentRegister", sign), ignore);
        idleUntil("registered", () -> person.byField("userName", "newbie01") != null);
        String me = person.byField("userName", "newbie01").get("id").getAsString();
        // Switches the logged-in user to the new student so the ranking shows that student's own
        // row.
        sp("timingedu_user").edit().putString("SP_USERID", me).putString("SP_USERNAME", "newbie01").commit();
        for (String exam : EXAMS) {
            HttpRequest.request(new HttpEntity<>("EqExamMgr", "ChapterSectionExamStuProgress", List.of(new OverDoEntity(me, COURSE, null, null, exam))), ignore);
        }
        QuestionModule q = server().module(QuestionModule.class);
        // Requests run asynchronously, so the test waits until all twelve progress records reach
        // the stub.
        idleUntil("progress", () -> q.mProgress.getOrDefault(me, Map.of()).size() == 12);
        RankingListActivity r = ranking();
        RecyclerView today = find(rankingPage(r, 1));
        // The first page holds 15 rows. The header shows the user's name, count 12 and rank 1 for
        // today.
        idleUntil("today", () -> today.getAdapter().getItemCount() == 15);
        assertEquals(List.of("王五", "12", "1"), List.of(text(r, R.id.tv_name), text(r, R.id.tv_docount), text(r, R.id.tv_ranking)));
        assertEquals(List.of("王五", "12"), List.of(text(today.getChildAt(0), R.id.tv_name), text(today.getChildAt(0), R.id.tv_docount)));
        today.scrollBy(0, 10000);
        // Every student is listed: the 18 seeded ones, the two seeded users and the new one.
        idleUntil("next page", () -> today.getAdapter().getItemCount() == 21);

        TabLayout tabs = r.findViewById(R.id.tl_ranking_item);
        // Tab 1 shows the week ranking: same count, rank 6. Tab 2 shows overall: rank 12, after
        // the type-3 page has loaded its own first page.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(List.of("12", "6"), List.of(text(r, R.id.tv_docount), text(r, R.id.tv_ranking)));
        RecyclerView all = find(rankingPage(r, 3));
        idleUntil("overall", () -> all.getAdapter().getItemCount() == 15);
        tabs.getTabAt(2).select();
        idle();
        assertEquals(List.of("12", "12"), List.of(text(r, R.id.tv_docount), text(r, R.id.tv_ranking)));
    }

    @Test
    public void rankingRetryAsksForTheFirstPage() {
        Map<String, JsonObject> users = server().module(PersonModule.class).mUsers;
        // Without this user the stub cannot answer the ranking request, so the page shows its
        // network-error panel. The user is put back before retrying.
        JsonObject me = users.remove(USER);
        RankingListActivity r = ranking();
        View page = rankingPage(r, 1);
        RecyclerView today = find(page);
        View panel = page.findViewById(R.id.rl_net_error);
        idleUntil("failure", () -> panel.getVisibility() == View.VISIBLE);
        users.put(USER, me);
        panel.performClick();
        // Clicking the panel reloads from the first page (15 rows) and hides the panel again.
        idleUntil("first page", () -> today.getAdapter().getItemCount() == 15);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void ticksSurviveScrollingAndACutOffDownloadStartsAgainFromTheFirstUnit() throws Exception {
        // Pads paper EP101 to 30 units by deep-copying its first unit, so the list scrolls and its
        // rows get reused.
        for (JsonObject p : mExam.mPapers) {
            if (!p.get("id").getAsString().equals("EP101")) continue;
            for (int i = 3; i <= 30; i++) {
                JsonObject u = p.getAsJsonArray("units").get(0).getAsJsonObject().deepCopy();
                u.addProperty("id", "EU10X" + i);
                u.addProperty("name", "第" + i + "单元");
                p.getAsJsonArray("units").add(u);
            }
        }
        ExamPaperUnitAcitity units = centre(0, "2019年临床执业医师真题").get();
        click(units, R.id.iv_right);
        RecyclerView rv = units.findViewById(R.id.rv_content);
        rv.getChildAt(0).findViewById(R.id.cb_isdown).performClick();
        rv.getChildAt(1).findViewById(R.id.cb_isdown).performClick();
        // Scrolling far down and back reuses row views. Ticks must follow the units, not the
        // views.
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -100000);
        assertEquals(List.of(true, true, false), List.of(ticked(rv, 0), ticked(rv, 1), ticked(rv, 2)));
        // The first unit comes in, then the connection drops on the second.
        units.findViewById(R.id.tv_download).performClick();
        // The download runs off the main thread, so this waits in real time (up to 3000 × 10 ms)
        // until the first unit request arrives.
        for (int i = 0; unitsAsked().isEmpty() && i < 3000; i++) Thread.sleep(10);
        // From now on, every unit request fails as a dropped connection.
        server().on("EqExamMgr", "GetMockExamInfoOfUnit", c -> dropConnection());
        idleUntil("cut off", () -> "试卷下载失败，请检查网络".equals(toast()));
        // Unticks the second unit, leaving one tick, to show a retry starts from the first
        // remaining unit.
        rv.getChildAt(1).findViewById(R.id.cb_isdown).performClick();
        assertEquals("1", text(units, R.id.tv_select));
        int asked = unitsAsked().size();
        click(units, R.id.tv_download);
        idleUntil("second try", () -> unitsAsked().size() > asked);
        // The first request of the retry is for EU1011, the first unit again.
        assertEquals("EU1011", unitsAsked().get(asked));
    }

    @Test
    public void examScreenWaitsForItsQuestionsAndItsTimerEndsWithIt() {
        ActivityController<ExamPaperUnitAcitity> units = centre(1, "临床执业医师模拟试卷（一）");
        row(units.get().findViewById(R.id.rv_content), R.id.tv_title, "第一单元").performClick();
        // The exam screen is built while the unit screen is still resumed. Next and submit do
        // nothing then, and no confirm dialog opens.
        idleUntil("questions", () -> shadowOf(units.get()).peekNextStartedActivity() != null);
        ActivityController<DoExercise_ExamModelActivity> ex = open(units.get(), DoExercise_ExamModelActivity.class);
        click(ex.get(), R.id.iv_next);
        click(ex.get(), R.id.ll_submit_paper);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Stopping the opener hands the questions over. The screen still reads 1/3, so the earlier
        // next click was lost.
        units.pause().stop();
        idle();
        assertEquals("1/3", text(ex.get(), R.id.tv_current));
        String left = text(ex.get(), R.id.tv_title);
        // After destroy the title no longer changes, so the timer ended with the screen.
        ex.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals(left, text(ex.get(), R.id.tv_title));
    }

    /** Tab → 试卷中心 → the row of a paper type → the paper: its unit screen. */
    private ActivityController<ExamPaperUnitAcitity> centre(int type, String paper) {
        // Always starts from MainActivity's exam_center entry. type indexes the three rows
        // asserted next.
        click(mMain.get(), R.id.exam_center);
        QuestionBankActivity centre = open(mMain.get(), QuestionBankActivity.class).get();
        RecyclerView rv = centre.findViewById(R.id.rv_content);
        assertEquals(List.of("历年真题", "模拟考场", "考前押题"), texts(rv, R.id.title));
        rv.getChildAt(type).performClick();
        return paper(centre, paper);
    }

    /** The paper list just started from `from`: its only course's papers of that kind, then the paper's units. */
    private ActivityController<ExamPaperUnitAcitity> paper(Activity from, String paper) {
        // Waits for the first rows because the list is filled by a request. mListed keeps only the
        // rows attached at that moment.
        ExamPaperListActivity list = open(from, ExamPaperListActivity.class).get();
        RecyclerView rv = list.findViewById(R.id.rv_content);
        idleUntil("papers", () -> rv.getChildCount() > 0);
        mListed = texts(rv, R.id.tv_title);
        row(rv, R.id.tv_title, paper).performClick();
        ActivityController<ExamPaperUnitAcitity> units = open(list, ExamPaperUnitAcitity.class);
        RecyclerView u = units.get().findViewById(R.id.rv_content);
        idleUntil("units", () -> u.getChildCount() > 0);
        return units;
    }

    /** Opens a unit of the unit screen in exam mode. */
    private DoExercise_ExamModelActivity take(ActivityController<ExamPaperUnitAcitity> units, String unit) {
        return follow(units, row(units.get().findViewById(R.id.rv_content), R.id.tv_title, unit));
    }

    /** 2019 paper's first unit made of these questions, taken from its unit screen. */
    private DoExercise_ExamModelActivity compose(String... ids) {
        // Replaces the q array of unit EU1011 with these ids, repeats allowed.
        JsonArray q = new JsonArray();
        for (String id : ids) q.add(id);
        mExam.unit("EU1011", false).add("q", q);
        // Builds the unit screen directly from extras for paper EP101 instead of walking through
        // the centre.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExamPaperUnitAcitity.class)
                .putExtra("INTENT_EXTRA_EXAM_ID", "EP101").putExtra("INTENT_EXTRA_EXAM_MOCKNAME", "2019年临床执业医师真题");
        ActivityController<ExamPaperUnitAcitity> units = Robolectric.buildActivity(ExamPaperUnitAcitity.class, i).setup();
        RecyclerView rv = units.get().findViewById(R.id.rv_content);
        idleUntil("units", () -> rv.getChildCount() > 0);
        return take(units, "第一单元");
    }

    /** Clicks what loads the questions, opens the exam screen and lets the opener hand the list over as it stops. */
    private DoExercise_ExamModelActivity follow(ActivityController<?> opener, View v) {
        v.performClick();
        // The click first fetches the questions, and the exam screen is started only after that,
        // so the test waits for the started intent.
        idleUntil("questions", () -> shadowOf(opener.get()).peekNextStartedActivity() != null);
        DoExercise_ExamModelActivity ex = open(opener.get(), DoExercise_ExamModelActivity.class).get();
        opener.pause().stop();
        idle();
        return ex;
    }

    /**
     * getNextStartedActivity removes the intent, so each started activity can be opened only once.
     * Building from that intent passes its extras on.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private RankingListActivity ranking() {
        click(mMain.get(), R.id.ranking);
        return open(mMain.get(), RankingListActivity.class).get();
    }

    /** The page of the ranking fragment of that type (1 today, 2 week, 3 overall). */
    private static View rankingPage(RankingListActivity r, int type) {
        for (Fragment f : r.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("BUNDLE_RANKING_TODAY_TYPE") == type) return f.getView();
        }
        throw new AssertionError("no ranking fragment " + type);
    }

    /**
     * Depth-first, children in order. Returns the first RecyclerView found, or null when the tree
     * has none.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView rv = find(((ViewGroup) v).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }

    /** Picks these options of the multiple-choice question shown, then 下一题. */
    private static void pick(DoExercise_ExamModelActivity ex, int... options) {
        View p = page(ex);
        // Clicks each given option in turn, then presses btn_show_right_answer.
        for (int o : options) option(p, o).performClick();
        p.findViewById(R.id.btn_show_right_answer).performClick();
        idle();
    }

    /** 交卷, confirmed: the result dialog's score, wrong count and time. */
    private static List<String> submit(DoExercise_ExamModelActivity ex) {
        // Asserts the confirm dialog's text and accepts it. The result dialog is then the latest
        // dialog, and its score must equal the right count.
        click(ex, R.id.ll_submit_paper);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(ex.getString(R.string.sumit_exam_content), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(text(d.findViewById(R.id.tv_right), 0), text(d.findViewById(R.id.tv_result_score), 0));
        return List.of(text(d.findViewById(R.id.tv_right), 0), text(d.findViewById(R.id.tv_error), 0), text(d.findViewById(R.id.tv_time), 0));
    }

    /** The answer sheet's cell colours. */
    private static List<Integer> sheet(DoExercise_ExamModelActivity ex) {
        // The dialog is dismissed afterwards so a later getLatestDialog lookup finds the next
        // dialog.
        click(ex, R.id.ll_question_key);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView keys = d.findViewById(R.id.rv_content);
        idleUntil("answer sheet", () -> keys.getChildCount() > 0);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < keys.getChildCount(); i++) out.add(((TextView) keys.getChildAt(i).findViewById(R.id.tv_key_index)).getCurrentTextColor());
        d.dismiss();
        return out;
    }

    /** The page of the question shown. */
    private static View page(DoExercise_ExamModelActivity ex) {
        ViewPager vp = ex.findViewById(R.id.vp_content);
        // Asks the adapter for the item at the current position and returns that fragment's view.
        return ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
    }

    private static View option(View page, int i) {
        // For a shared stem, each child of ll_option is a sub-question block holding its own
        // ll_small_option options.
        return ((ViewGroup) page.findViewById(R.id.ll_option)).getChildAt(i);
    }

    private static View sub(View page, int i, int j) {
        return ((ViewGroup) option(page, i).findViewById(R.id.ll_small_option)).getChildAt(j);
    }

    /**
     * Colour of an option's text. The int overload resolves a colour resource, so the two can be
     * compared.
     */
    private static int color(View option) {
        return ((TextView) option.findViewById(R.id.tv_content)).getCurrentTextColor();
    }

    private static int color(int res) {
        return RuntimeEnvironment.getApplication().getColor(res);
    }

    private static boolean ticked(RecyclerView rv, int row) {
        // Reads the attached child at that index, which matches the adapter position only while
        // the list is scrolled to the top.
        return ((CheckBox) rv.getChildAt(row).findViewById(R.id.cb_isdown)).isChecked();
    }

    /** The units whose questions were asked for so far. */
    private static List<String> unitsAsked() {
        List<String> out = new ArrayList<>();
        // unitId of each GetMockExamInfoOfUnit call, in the order the calls were recorded.
        for (StubServer.Call c : server().calls()) if (c.res.equals("GetMockExamInfoOfUnit")) out.add(c.str("unitId"));
        return out;
    }

    /** Throws an IOException out of a stub handler: the server drops the connection, as a failing network does. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> Object dropConnection() throws E {
        // The unchecked cast to E lets a checked IOException leave a lambda that declares none.
        // The Object return type lets the method serve as a handler result.
        throw (E) new IOException("connection dropped");
    }

    private static List<DownExam> downExams() {
        // All stored DownExam rows, read from the application's DAO session.
        return ((MedicineApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDownExamDao().loadAll();
    }

    private static List<String> unitNames(List<DownExam> rows) {
        List<String> out = new ArrayList<>();
        for (DownExam d : rows) out.add(d.getUnitName());
        return out;
    }

    /** The exam server calls sent so far. */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        // Only calls whose path is EqExamMgr are kept, so SMS, registration and other module calls
        // are left out.
        for (StubServer.Call c : server().calls()) if (c.path.equals("EqExamMgr")) out.add(c.res);
        return out;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, that is the rows laid out now, not the whole adapter.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), id));
        return out;
    }

    private static View row(RecyclerView rv, int id, String title) {
        int i = texts(rv, id).indexOf(title);
        // On failure the message lists the titles that were visible.
        assertTrue(title + " not listed in " + texts(rv, id), i >= 0);
        return rv.getChildAt(i);
    }

    private static void click(Activity a, int id) {
        // Idles after the click so work the click posted to the main looper has run before the
        // next assertion.
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks due on the paused main looper without moving its clock. Timers advance
        // only through idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

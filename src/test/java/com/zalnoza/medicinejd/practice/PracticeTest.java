/*
 * Exercises the question bank tab through MainActivity against the stub's QuestionModule. It
 * covers choosing the bank course, practising a section, pictures in options, collecting, notes,
 * error reports, the collect, note and wrong-answer centres, the easy-error set, and the answer
 * rules for single choice, multiple choice and shared stems. Each test builds MainActivity with
 * main() and follows started intents with open(), which pushes every controller onto mOpen so
 * leave() can close them latest first. Question pages are found by exam id through the exercise
 * screen's fragments. Outcomes are checked three ways: option text colours, answer-sheet colours,
 * and what the stub recorded in mErrors, mProgress, mCollects, mNotes, mEasy and mReports.
 */
package com.zalnoza.medicinejd.practice;

import static com.zalnoza.medicinejd.TestSupport.text;
import static com.zalnoza.medicinejd.TestSupport.toast;
import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.LoginActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ChooseUnitRVActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_TestModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.EasyErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ExamDetailActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.Save_Note_ErrorChapterActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.SubmitErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.TextViewContainImgWrapper;
import com.zalnoza.stubserver.QuestionModule;
import com.zalnoza.stubserver.StubServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the question bank tab's practice jobs, and the answer-checking rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * The seeded course and user that the stub's records are keyed by.
     */
    static final String COURSE = "A1C0D001-0000-4000-8000-000000000001", USER = "U1001";
    /**
     * Titles of the seeded chapters and of CH1's first section, as the lists show them.
     */
    static final String CH1 = "第一章 心血管系统", CH2 = "第二章 呼吸系统", SEC1 = "第一节 原发性高血压";
    /**
     * Answer-sheet key colours: GREEN for a right answer, RED for a wrong one, GREY for an
     * unanswered question.
     */
    static final int RED = Color.parseColor("#fe484a"), GREEN = Color.parseColor("#71d7ca"), GREY = Color.parseColor("#999999");
    /**
     * Fetched in setUp. Tests seed its maps before opening screens and read what it recorded
     * afterwards.
     */
    QuestionModule mQ;
    ActivityController<MainActivity> mMain;
    /**
     * The centre list screen last opened by centre(), kept so a test can check it after its
     * exercise screen has finished.
     */
    Save_Note_ErrorChapterActivity mCentre;
    /**
     * Controllers built by open(), latest on top, so leave() closes them in reverse order of
     * opening.
     */
    final Deque<ActivityController<?>> mOpen = new ArrayDeque<>();

    @Before
    public void setUp() {
        // Taken before each test so seeding code can change the module before main() builds any
        // screen.
        mQ = server().module(QuestionModule.class);
    }

    @Test
    public void choosesTheBankCourseAndTheChapterListUsesIt() {
        MainActivity main = main(true);
        TextView label = main.findViewById(R.id.select_coursetype);
        assertEquals("当前专业临床执业医师，切换专业   >", label.getText().toString());
        label.performClick();
        SelectPostActivity select = open(main, SelectPostActivity.class).get();
        // FROMWHERE 2 marks the bank-course choice.
        assertEquals(2, select.getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1));
        View root = select.findViewById(android.R.id.content);
        idleUntil("course chips", () -> !chips(root).isEmpty());
        for (TextView chip : chips(root)) if (chip.getText().toString().equals("临床执业助理医师")) chip.performClick();
        assertTrue(select.isFinishing());
        // Choosing here sets only the bank course id; the app-wide course id stays COURSE.
        assertEquals("A1C0D002-0000-4000-8000-000000000002", sp("timingedu").getString("SP_QUESTIONBANK_COURSEID", ""));
        assertEquals(COURSE, sp("timingedu").getString("SP_COURSE_ID", ""));
        mMain.pause().resume();
        // The label updates only after MainActivity is paused and resumed.
        assertEquals("当前专业临床执业助理医师，切换专业   >", label.getText().toString());

        main.findViewById(R.id.chapter_section_test).performClick();
        RecyclerView rv = open(main, ChooseUnitRVActivity.class).get().findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        // The chapter list now comes from the second course, which has one chapter.
        assertEquals(List.of("第一章 消化系统"), texts(rv, R.id.tv_item_title));
    }

    @Test
    public void practisesASectionWithSingleChoiceCheckedAtOnce() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        TextView current = ex.findViewById(R.id.tv_current);
        // Counter format is one-based position over total.
        assertEquals("1/5", current.getText().toString());
        View p1 = page(ex, "E010101");
        assertEquals("单选题", text(p1, R.id.tv_type));
        option(p1, 0).performClick();
        // A right single choice is coloured at once, the explanation area shows, and the other
        // options lock.
        assertEquals(color(R.color.txt_do_right), color(option(p1, 0)));
        assertEquals(View.VISIBLE, p1.findViewById(R.id.ll_config).getVisibility());
        assertEquals("A", text(p1, R.id.tv_right_answer));
        assertFalse(option(p1, 1).isEnabled());

        click(ex, R.id.iv_next);
        assertEquals("2/5", current.getText().toString());
        View p2 = page(ex, "E010102");
        option(p2, 0).performClick();
        // For a wrong pick, the picked option turns red, the right one (index 2) turns green, and
        // the rest keep the plain colour.
        assertEquals(color(R.color.do_option_error), color(option(p2, 0)));
        assertEquals(color(R.color.txt_do_right), color(option(p2, 2)));
        assertEquals(color(R.color.Three3), color(option(p2, 1)));
        // Progress holds both answered questions, but mErrors holds only the wrong one.
        idleUntil("progress and wrong answer", () -> progress().size() == 2 && mQ.mErrors.containsKey(USER));
        assertEquals(Set.of("E010102"), mQ.mErrors.get(USER));
        JsonObject done = progress().get("E010101");
        // Each progress record carries the course, chapter and section ids of its question.
        assertEquals(List.of(COURSE, "QC0101", "QS010101"), List.of(done.get("courseTypeId").getAsString(),
                done.get("chapterId").getAsString(), done.get("sectionId").getAsString()));

        click(ex, R.id.ll_question_key);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView keys = sheet.findViewById(R.id.rv_content);
        idleUntil("answer sheet", () -> keys.getChildCount() == 5);
        // Sheet order follows the questions: right, wrong, then three untouched.
        assertEquals(List.of(GREEN, RED, GREY, GREY, GREY), sheetColors(keys));
        keys.getChildAt(4).findViewById(R.id.tv_key_index).performClick();
        // The jump and the sheet's dismissal are posted, so the looper is idled before checking
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals("5/5", current.getText().toString());
        click(ex, R.id.iv_next);
        // Next on the last question only toasts; it does not wrap around.
        assertEquals(ex.getString(R.string.do_exercise_last), toast());
    }

    @Test
    public void anOptionOfTwoPicturesListsBothAndOpensThemOnItsOwnScreen() {
        String img = "<img src='" + server().baseUrl() + "/files/placeholder.png'/>";
        // Before the screen loads, the first question's option A is replaced with two images of
        // the stub's placeholder file.
        mQ.mChapters.get(COURSE).get(0).getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("exams").get(0)
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("options").set(0, new JsonPrimitive("A、" + img + img));
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        TextView pictures = option(page(ex, "E010101"), 0).findViewById(R.id.tv_content);
        // The option's text view keeps the image list as its tag, one entry per picture.
        assertEquals(2, ((List<?>) pictures.getTag()).size());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        TextViewContainImgWrapper.instanceOf().from(other.get());
        other.destroy();
        pictures.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(ex, ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals(2, ((ViewPager) d.findViewById(R.id.vp_img)).getAdapter().getCount());
    }

    @Test
    public void collectsAndUncollectsAQuestion() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        TextView label = ex.findViewById(R.id.tv_collect);
        click(ex, R.id.ll_collect);
        idleUntil("collected", () -> label.getText().toString().equals("已收藏"));
        assertEquals(ex.getString(R.string.collect_suc), toast());
        // Collecting records the question under USER in the stub.
        assertEquals(Set.of("E010101"), mQ.mCollects.get(USER));
        click(ex, R.id.iv_next);
        // The label follows the page: the next question is not collected, and going back shows the
        // first as collected again.
        assertEquals("收藏", label.getText().toString());
        click(ex, R.id.iv_before);
        assertEquals("已收藏", label.getText().toString());
        click(ex, R.id.ll_collect);
        idleUntil("uncollected", () -> label.getText().toString().equals("收藏"));
        assertEquals(ex.getString(R.string.cancle_collect_suc), toast());
        assertTrue(mQ.mCollects.get(USER).isEmpty());
    }

    @Test
    public void writesANoteThatComesBackFromTheServer() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        View p1 = page(ex, "E010101");
        assertEquals("暂无笔记", text(p1, R.id.tv_note));
        // The padded text is trimmed, both on the page and in the stored note.
        note(p1, "  首位死因：脑卒中  ");
        assertEquals("首位死因：脑卒中", text(p1, R.id.tv_note));
        idleUntil("note stored", () -> mQ.mNotes.getOrDefault(USER, Map.of()).containsKey("E010101"));
        JsonObject n = mQ.mNotes.get(USER).get("E010101");
        assertEquals("首位死因：脑卒中", n.get("note").getAsString());
        // The stored note has type 1.
        assertEquals(1, n.get("type").getAsInt());
        // Two pages forward and back again recreates the first page's view. The new view must get
        // the note by loading it, which the wait below covers.
        for (int id : new int[]{R.id.iv_next, R.id.iv_next, R.id.iv_before, R.id.iv_before}) click(ex, id);
        View again = page(ex, "E010101");
        assertNotSame(p1, again);
        idleUntil("note loaded", () -> text(again, R.id.tv_note).equals("首位死因：脑卒中"));
        // The note dialog, opened again, holds the note just saved (single, multiple choice, shared stem).
        for (String id : List.of("E010101", "E010102", "E010103", "E010104")) {
            View p = page(ex, id);
            note(p, "再记" + id);
            p.findViewById(R.id.ll_add_note).performClick();
            assertEquals("再记" + id, text(ShadowDialog.getLatestDialog().findViewById(R.id.et_content), 0));
            ShadowDialog.getLatestDialog().dismiss();
            click(ex, R.id.iv_next);
        }
    }

    @Test
    public void reportsAnErrorInAQuestion() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        page(ex, "E010101").findViewById(R.id.ll_submit_error).performClick();
        SubmitErrorActivity report = open(ex, SubmitErrorActivity.class).get();
        ((CheckBox) report.findViewById(R.id.cb_1)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.cb_3)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_detail)).setText("解析应说明次要死因");
        click(report, R.id.btn_submit);
        idleUntil("report sent", report::isFinishing);
        assertEquals("反馈成功，我们会尽快进行更正，谢谢您的反馈", toast());
        JsonObject r = mQ.mReports.get(0);
        // correctType joins the ticked box numbers with $, so cb_1 and cb_3 give 1$3.
        assertEquals(List.of("E010101", USER, "1$3", "解析应说明次要死因"), List.of(r.get("id").getAsString(),
                r.get("userId").getAsString(), r.get("correctType").getAsString(), r.get("content").getAsString()));
    }

    @Test
    public void reviewCentresShowWhatWasRecordedAndRemoveAWrongAnswer() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        View p1 = page(ex, "E010101");
        // Index 1 is wrong for E010101, whose right answer is A, so it is recorded as an error.
        option(p1, 1).performClick();
        click(ex, R.id.ll_collect);
        note(p1, "脑卒中");
        idleUntil("recorded", () -> mQ.mErrors.getOrDefault(USER, Set.of()).contains("E010101")
                && mQ.mCollects.getOrDefault(USER, Set.of()).contains("E010101")
                && mQ.mNotes.getOrDefault(USER, Map.of()).containsKey("E010101"));
        // All screens are closed before entering each centre, so each centre starts from
        // MainActivity.
        leave();

        ex = centre(R.id.save, "收藏中心").get();
        assertEquals("1/1", text(ex, R.id.tv_current));
        assertEquals("已收藏", text(ex, R.id.tv_collect));
        page(ex, "E010101");
        leave();
        View noted = page(centre(R.id.note, "笔记中心").get(), "E010101");
        idleUntil("note", () -> text(noted, R.id.tv_note).equals("脑卒中"));
        leave();

        ex = centre(R.id.error, "错题中心").get();
        Save_Note_ErrorChapterActivity errors = mCentre;
        // The wrong-answer centre shows the remove action, which the other centres are not checked
        // for.
        assertEquals(View.VISIBLE, ex.findViewById(R.id.tv_right).getVisibility());
        remove(ex);
        // Removing the only recorded question finishes the screen with the errors-empty toast.
        idleUntil("removed", ex::isFinishing);
        assertEquals(ex.getString(R.string.errors_empty), toast());
        assertTrue(mQ.mErrors.get(USER).isEmpty());
        // The centre list left behind switches to its empty panel once its last question is gone.
        idleUntil("chapter list emptied", () -> errors.findViewById(R.id.rl_net_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void easyErrorQuestionsReportRightAndWrongAndCountWhatWasRight() {
        MainActivity main = main(true);
        main.findViewById(R.id.easy_error).performClick();
        ActivityController<EasyErrorActivity> easy = open(main, EasyErrorActivity.class);
        RecyclerView rv = easy.get().findViewById(R.id.rv_content);
        // Both the two catalog rows and the total of 5 must be loaded before counting.
        idleUntil("catalogs and counts", () -> rv.getChildCount() == 2 && text(easy.get(), R.id.tv_total).equals("5"));
        assertEquals(List.of(CH1, CH2), texts(rv, R.id.tv_title));
        assertEquals("0", text(easy.get(), R.id.tv_right_do));
        DoExercise_TestModelActivity ex = follow(easy, rv.getChildAt(0)).get();
        // Collecting is hidden in easy-error mode.
        assertEquals(View.GONE, ex.findViewById(R.id.ll_collect).getVisibility());
        assertEquals("1/3", text(ex, R.id.tv_current));
        option(page(ex, "E010101"), 0).performClick();
        click(ex, R.id.iv_next);
        View x = page(ex, "E010103");
        // Options 0, 1, 2 and 4 are picked on this multiple-choice question and confirmed; the
        // stub records it as wrong.
        for (int i : new int[]{0, 1, 2, 4}) option(x, i).performClick();
        x.findViewById(R.id.btn_show_right_answer).performClick();
        click(ex, R.id.iv_next);
        View b = page(ex, "E010105");
        // On the shared-stem E010105, sub-answers (0,2) and (1,0) are both right, so the stub
        // records it as right.
        sub(b, 0, 2).performClick();
        sub(b, 1, 0).performClick();
        idleUntil("easy answers", () -> mQ.mEasy.containsKey(USER) && mQ.mEasy.get(USER).size() == 3);
        assertEquals(Map.of("E010101", true, "E010103", false, "E010105", true), mQ.mEasy.get(USER));
        // Easy-error answers go only to mEasy. Neither the wrong-answer post nor progress is sent.
        assertEquals(0, sent("SaveStudErrorExam") + sent("ChapterSectionExamStuProgress"));
        mOpen.pop().close();
        // Closing the exercise screen and restarting the list refreshes the right count to 2 of
        // the 3 answered.
        easy.restart().resume();
        idleUntil("counts", () -> text(easy.get(), R.id.tv_right_do).equals("2"));
    }

    @Test
    public void multipleChoiceIsRightOnlyForExactlyTheCorrectSet() {
        // The second section's third and fourth questions are multiple choice.
        DoExercise_TestModelActivity ex = practise(CH1, "第二节 冠状动脉粥样硬化性心脏病").get();
        click(ex, R.id.iv_next);
        click(ex, R.id.iv_next);
        View exact = page(ex, "E010203");
        assertEquals("多选题", text(exact, R.id.tv_type));
        // Picking exactly the four right options and confirming colours all four right, leaves
        // option 4 plain, and locks the options.
        for (int i = 0; i < 4; i++) option(exact, i).performClick();
        exact.findViewById(R.id.btn_show_right_answer).performClick();
        for (int i = 0; i < 4; i++) assertEquals(color(R.color.txt_do_right), color(option(exact, i)));
        assertEquals(color(R.color.Three3), color(option(exact, 4)));
        assertFalse(option(exact, 0).isEnabled());

        click(ex, R.id.iv_next);
        View more = page(ex, "E010204");
        // Option 3 is tapped twice and ends unpicked, so the picked set is 0, 1, 2 and 4.
        for (int i : new int[]{0, 1, 2, 3, 3, 4}) option(more, i).performClick();
        more.findViewById(R.id.btn_show_right_answer).performClick();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_config).getVisibility());
        // The extra option 4 shows red and the whole answer counts as wrong.
        assertEquals(color(R.color.txt_do_right), color(option(more, 2)));
        assertEquals(color(R.color.Three3), color(option(more, 3)));
        assertEquals(color(R.color.do_option_error), color(option(more, 4)));
        idleUntil("recorded", () -> progress().size() == 2 && mQ.mErrors.containsKey(USER));
        assertEquals(Set.of("E010204"), mQ.mErrors.get(USER));
        // Exactly one wrong-answer post, for E010204; the right multiple choice posted none.
        assertEquals(1, sent("SaveStudErrorExam"));
        // The two skipped questions stay grey; the exact set is green and the other red.
        assertEquals(List.of(GREY, GREY, GREEN, RED), sheetColors(ex));
    }

    @Test
    public void sharedStemIsRightOnlyWhenEverySubQuestionIs() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        // Three steps forward reach the fourth question, the shared stem.
        for (int i = 0; i < 3; i++) click(ex, R.id.iv_next);
        View a3 = page(ex, "E010104");
        assertEquals("公用题干", text(a3, R.id.tv_type));
        sub(a3, 0, 0).performClick();
        // After one sub-question the whole question is not yet judged. The shared explanation
        // stays hidden, while that sub-question shows its answer and locks.
        assertEquals(View.GONE, a3.findViewById(R.id.ll_config).getVisibility());
        assertEquals(View.VISIBLE, part(a3, 0).findViewById(R.id.ll_answer).getVisibility());
        assertFalse(sub(a3, 0, 1).isEnabled());
        sub(a3, 1, 1).performClick();
        WebView table = part(a3, 1).findViewById(R.id.wv_table_explan);
        assertTrue(table.isShown());
        // The explanation table is loaded into the WebView as HTML data.
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("<table>"));
        // With every sub-question answered the explanation area appears. The wrong second
        // sub-question makes the whole question wrong.
        assertEquals(View.VISIBLE, a3.findViewById(R.id.ll_config).getVisibility());
        assertEquals(color(R.color.do_option_error), color(sub(a3, 1, 1)));
        assertEquals(color(R.color.txt_do_right), color(sub(a3, 1, 0)));

        click(ex, R.id.iv_next);
        View b = page(ex, "E010105");
        sub(b, 0, 2).performClick();
        sub(b, 1, 0).performClick();
        idleUntil("recorded", () -> progress().size() == 2 && mQ.mErrors.containsKey(USER));
        assertEquals(Set.of("E010104"), mQ.mErrors.get(USER));
        assertEquals(1, sent("SaveStudErrorExam"));
        // Only the shared stem (4th) is red and E010105 (5th) green; the first three were skipped.
        assertEquals(List.of(GREY, GREY, GREY, RED, GREEN), sheetColors(ex));
    }

    @Test
    public void anEmptyReplyToTheWrongAnswerPostIsNoCrash() {
        // Every SaveStudErrorExam call gets a null reply.
        server().on("EqExamMgr", "SaveStudErrorExam", c -> null);
        List<Throwable> crashes = new ArrayList<>();
        // RxJava errors that no subscriber handles land in this list. reset() in finally restores
        // the default for later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
            click(ex, R.id.iv_next);
            // The wrong single choice and the wrong multiple choice below make two wrong-answer
            // posts.
            option(page(ex, "E010102"), 0).performClick();
            click(ex, R.id.iv_next);
            View x = page(ex, "E010103");
            option(x, 0).performClick();
            x.findViewById(R.id.btn_show_right_answer).performClick();
            idleUntil("wrong answers posted", () -> sent("SaveStudErrorExam") == 2);
            // After both posts are sent, the test waits up to two seconds of wall time for a crash
            // to surface. An empty list at the end passes.
            long end = System.currentTimeMillis() + 2000;
            idleUntil("their replies", () -> !crashes.isEmpty() || System.currentTimeMillis() > end);
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void removingAWrongAnswerShowsTheOneThatFollowedIt() {
        // Seeds four wrong answers; LinkedHashSet keeps the order compared below.
        mQ.mErrors.put(USER, new LinkedHashSet<>(List.of("E010101", "E010102", "E010103", "E010104")));
        main(true);
        DoExercise_TestModelActivity ex = centre(R.id.error, "错题中心").get();
        click(ex, R.id.iv_next);
        // At position 2, removing E010102 shows its follower E010103 in the same slot (2/3).
        // Removing again takes E010103 and leaves E010104 at 2/2.
        remove(ex);
        idleUntil("removed", () -> text(ex, R.id.tv_current).equals("2/3"));
        assertEquals(List.of("E010101", "E010103", "E010104"), new ArrayList<>(mQ.mErrors.get(USER)));
        remove(ex);
        idleUntil("removed again", () -> text(ex, R.id.tv_current).equals("2/2"));
        assertEquals(List.of("E010101", "E010104"), new ArrayList<>(mQ.mErrors.get(USER)));
    }

    @Test
    public void chapterListPanelRetriesWhenTapped() {
        // With the course's chapters removed, the list loads empty and shows its panel. Putting
        // them back before the tap lets the retry fill the list.
        List<JsonObject> chapters = mQ.mChapters.remove(COURSE);
        main(true).findViewById(R.id.chapter_section_test).performClick();
        ChooseUnitRVActivity units = open(mMain.get(), ChooseUnitRVActivity.class).get();
        View panel = units.findViewById(R.id.rl_net_error);
        idleUntil("empty panel", () -> panel.getVisibility() == View.VISIBLE);
        mQ.mChapters.put(COURSE, chapters);
        panel.performClick();
        RecyclerView rv = units.findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() == 2);
        assertEquals(List.of(CH1, CH2), texts(rv, R.id.tv_item_title));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void sectionsGoUnderTheirChapterThoughItsRowScrolledAway() {
        // Chapters 3 to 40, all without sections, make the list long enough for CH1's row to
        // scroll off screen.
        for (int i = 3; i <= 40; i++) {
            JsonObject ch = new JsonObject();
            ch.addProperty("id", "QC9" + i);
            ch.addProperty("name", "第" + i + "章");
            ch.add("sections", new JsonArray());
            mQ.mChapters.get(COURSE).add(ch);
        }
        main(true).findViewById(R.id.chapter_section_test).performClick();
        RecyclerView rv = open(mMain.get(), ChooseUnitRVActivity.class).get().findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        row(rv, CH1).performClick();
        // CH1 is expanded and then scrolled away at once, so its sections arrive while the row is
        // off screen. The item count passes 40 only once they are inserted.
        rv.scrollBy(0, 100000);
        idleUntil("sections", () -> rv.getAdapter().getItemCount() > 40);
        rv.scrollBy(0, -100000);
        // Back at the top, the first section sits right under CH1.
        assertEquals(List.of(CH1, SEC1), texts(rv, R.id.tv_item_title).subList(0, 2));
    }

    @Test
    public void exerciseScreenTakesNoStepBeforeItsQuestions() {
        mQ.mErrors.put(USER, new LinkedHashSet<>(List.of("E010101", "E010102")));
        click(main(true), R.id.error);
        ActivityController<Save_Note_ErrorChapterActivity> c = open(mMain.get(), Save_Note_ErrorChapterActivity.class);
        RecyclerView rv = c.get().findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        idleUntil("questions", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        DoExercise_TestModelActivity ex = open(c.get(), DoExercise_TestModelActivity.class).get();
        // These clicks come before the opener has stopped and handed the questions over. None of
        // them may move, collect or open the remove dialog.
        for (int id : new int[]{R.id.iv_next, R.id.ll_collect, R.id.tv_right}) click(ex, id);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the list arrives, the screen starts on the first question and no collect was sent.
        assertEquals("1/2", text(ex, R.id.tv_current));
        assertEquals(0, sent("SaveStuCollectExam"));
    }

    @Test
    public void aRefusedErrorReportIsNotShownAsSent() {
        server().on("EqExamMgr", "SaveStuCorrectExam", c -> StubServer.fail(1, List.of()));
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        page(ex, "E010101").findViewById(R.id.ll_submit_error).performClick();
        SubmitErrorActivity report = open(ex, SubmitErrorActivity.class).get();
        ((CheckBox) report.findViewById(R.id.cb_1)).setChecked(true);
        click(report, R.id.btn_submit);
        idleUntil("answer", () -> report.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(report.getString(R.string.unknow_error), toast());
        assertFalse(report.isFinishing());
    }

    @Test
    public void emptyNoteAndUntickedErrorReportAreRefused() {
        DoExercise_TestModelActivity ex = practise(CH1, SEC1).get();
        View p1 = page(ex, "E010101");
        note(p1, "   ");
        assertEquals("您的笔记为空，请填写您的笔记。", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("暂无笔记", text(p1, R.id.tv_note));
        p1.findViewById(R.id.ll_submit_error).performClick();
        SubmitErrorActivity report = open(ex, SubmitErrorActivity.class).get();
        ((EditText) report.findViewById(R.id.et_detail)).setText("答案有误");
        click(report, R.id.btn_submit);
        assertEquals("请选择题目出错类型", toast());
        assertFalse(report.isFinishing());
        assertEquals(0, sent("SaveStuNoteExam") + sent("SaveStuCorrectExam"));
    }

    @Test
    public void loggedOutEveryEntryOpensLogin() {
        MainActivity main = main(false);
        for (int id : new int[]{R.id.ranking, R.id.select_coursetype, R.id.chapter_section_test, R.id.easy_error, R.id.save, R.id.note, R.id.error}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("您还未登录，请先登录", toast());
        }
    }

    /** MainActivity on the question bank tab, the app's course chosen, logged in as the seeded user or not. */
    private MainActivity main(boolean login) {
        if (login) {
            // The seeded user is written straight into the store with a token, so no login flow
            // runs.
            sp("timingedu_user").edit().putString("SP_USERID", USER).putString("SP_USERNAME", "student01")
                    .putString("SP_PHONE", "13800138000").putInt("SP_ACCOUNTTYPE", 1).putString("SP_DEVICETOKEN", "t").commit();
        }
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", COURSE).putString("SP_COURSE_NAME", "临床执业医师").commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Every test starts on the question bank tab.
        click(mMain.get(), R.id.tv_tab_questionbank);
        return mMain.get();
    }

    /** Tab → 章节练习 → chapter → section → 练习: the exercise screen with the section's questions. */
    private ActivityController<DoExercise_TestModelActivity> practise(String chapter, String section) {
        main(true).findViewById(R.id.chapter_section_test).performClick();
        ChooseUnitRVActivity units = open(mMain.get(), ChooseUnitRVActivity.class).get();
        assertEquals("章节练习", text(units, R.id.tv_title));
        RecyclerView rv = units.findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        row(rv, chapter).performClick();
        // Sections load after the chapter row is tapped, so the wait is for the section title
        // itself.
        idleUntil("sections", () -> texts(rv, R.id.tv_item_title).contains(section));
        row(rv, section).performClick();
        ActivityController<ExamDetailActivity> detail = open(units, ExamDetailActivity.class);
        assertEquals(section, text(detail.get(), R.id.tv_name));
        // The test button on the section detail screen loads the questions.
        return follow(detail, detail.get().findViewById(R.id.btn_test));
    }

    /** 收藏/笔记/错题 entry → its only chapter → the exercise screen with that chapter's recorded questions. */
    private ActivityController<DoExercise_TestModelActivity> centre(int entry, String title) {
        click(mMain.get(), entry);
        ActivityController<Save_Note_ErrorChapterActivity> c = open(mMain.get(), Save_Note_ErrorChapterActivity.class);
        mCentre = c.get();
        assertEquals(title, text(mCentre, R.id.tv_title));
        RecyclerView rv = c.get().findViewById(R.id.rv_content);
        idleUntil("chapters", () -> rv.getChildCount() > 0);
        // In every centre test, recorded questions lie in CH1 only, so the first row is that
        // chapter.
        assertEquals(List.of(CH1), texts(rv, R.id.tv_title));
        return follow(c, rv.getChildAt(0));
    }

    /** Clicks what loads the questions, opens the exercise screen and lets the opener hand the list over as it stops. */
    private ActivityController<DoExercise_TestModelActivity> follow(ActivityController<?> opener, View v) {
        v.performClick();
        idleUntil("questions", () -> shadowOf(opener.get()).peekNextStartedActivity() != null);
        ActivityController<DoExercise_TestModelActivity> ex = open(opener.get(), DoExercise_TestModelActivity.class);
        // The exercise screen is built before the opener stops, and the looper is idled afterwards
        // so the hand-over made while stopping reaches it.
        opener.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        return ex;
    }

    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // once and the next call sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Pushed so leave() or a test's pop() can close it later.
        mOpen.push(c);
        return c;
    }

    /** Back to the main screen: the opened screens close, the latest first. */
    private void leave() {
        while (!mOpen.isEmpty()) mOpen.pop().close();
        // Idles the looper so the callbacks posted by the closed screens run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void remove(DoExercise_TestModelActivity ex) {
        click(ex, R.id.tv_right);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void note(View page, String note) {
        page.findViewById(R.id.ll_add_note).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(note);
        // Submitting an empty note leaves the dialog open, as the refusal test checks.
        d.findViewById(R.id.btn_submit).performClick();
    }

    /** The rendered page of a question. */
    private static View page(DoExercise_TestModelActivity ex, String examId) {
        for (Fragment f : ex.getSupportFragmentManager().getFragments()) {
            TestQuestionEntity.PayloadBean q = (TestQuestionEntity.PayloadBean) f.getArguments().getSerializable("BUNDLE_EXAM_ENTITY");
            // Fragments with no view yet are skipped. If no page for that exam id has a view, the
            // lookup fails.
            if (f.getView() != null && q.examId.equals(examId)) return f.getView();
        }
        throw new AssertionError("no page for " + examId);
    }

    private static View option(View page, int i) {
        return ((ViewGroup) page.findViewById(R.id.ll_option)).getChildAt(i);
    }

    private static View part(View page, int i) {
        // On a shared stem each child of ll_option is a sub-question block, so it is read the same
        // way as an option.
        return option(page, i);
    }

    private static View sub(View page, int i, int j) {
        return ((ViewGroup) part(page, i).findViewById(R.id.ll_small_option)).getChildAt(j);
    }

    private static int color(View option) {
        // The option's current text colour, compared against a resource colour or a sheet colour.
        return ((TextView) option.findViewById(R.id.tv_content)).getCurrentTextColor();
    }

    private static int color(int res) {
        return RuntimeEnvironment.getApplication().getColor(res);
    }

    private static List<Integer> sheetColors(DoExercise_TestModelActivity ex) {
        // Opens the answer sheet and waits for its keys before reading their colours.
        click(ex, R.id.ll_question_key);
        RecyclerView keys = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        idleUntil("answer sheet", () -> keys.getChildCount() > 0);
        return sheetColors(keys);
    }

    private static List<Integer> sheetColors(RecyclerView keys) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < keys.getChildCount(); i++) out.add(((TextView) keys.getChildAt(i).findViewById(R.id.tv_key_index)).getCurrentTextColor());
        return out;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), id));
        return out;
    }

    private static View row(RecyclerView rv, String title) {
        // Only rows currently laid out are searched, so a scrolled-off title is not found.
        return rv.getChildAt(texts(rv, R.id.tv_item_title).indexOf(title));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Unlike PersonTest's click, this idles the main looper, so work posted by the click runs
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, JsonObject> progress() {
        // An empty map when USER has no progress yet, so the size checks stay valid before the
        // first record.
        return mQ.mProgress.getOrDefault(USER, Map.of());
    }

    private static long sent(String res) {
        // Counts recorded calls with this res, whatever their path.
        return server().calls().stream().filter(c -> res.equals(c.res)).count();
    }
}

// Stand-in backend for the tests and the start command: question bank chapters, sections and questions, and what each
// user records on them (progress, wrong answers, collections, notes, error reports, easy-error answers).
package com.zalnoza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class QuestionModule implements StubServer.Module {
    static final String CS = "CmChapterSectionMgr", EQ = "EqExamMgr";
    /** Chapters {id, name, sections:[{id, name, teacher, exams}]} by course type id; tests may change it. */
    public final Map<String, List<JsonObject>> mChapters = new LinkedHashMap<>();
    /** Easy-error catalogs {catalogId, courseTypeId, chapterId, exams:[examId]}. */
    public final List<JsonObject> mCatalogs = new ArrayList<>();
    /** Per user id: examId → the ChapterSectionExamStuProgress request. */
    public final Map<String, Map<String, JsonObject>> mProgress = new HashMap<>();
    /** Per user id: wrong answers and collected questions (examIds). */
    public final Map<String, Set<String>> mErrors = new HashMap<>(), mCollects = new HashMap<>();
    /** Per user id: examId → the SaveStuNoteExam request {id, userId, note, type}. */
    public final Map<String, Map<String, JsonObject>> mNotes = new HashMap<>();
    /** Per user id: examId → isCorrect of the last ErrorProneStuProgress. */
    public final Map<String, Map<String, Boolean>> mEasy = new HashMap<>();
    /** SaveStuCorrectExam requests {id, userId, content, correctType}. */
    public final List<JsonObject> mReports = new ArrayList<>();
    /** Every question by examId (seed order), each with its course, chapter, chapterName and section added. */
    final Map<String, JsonObject> mExams = new LinkedHashMap<>();

    @Override
    public void register(StubServer s) {
        JsonObject seed = s.seed("questionbank");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("courses").entrySet()) {
            List<JsonObject> chapters = new ArrayList<>();
            for (JsonElement ch : e.getValue().getAsJsonArray()) {
                JsonObject c = ch.getAsJsonObject();
                chapters.add(c);
                for (JsonElement se : c.getAsJsonArray("sections")) {
                    for (JsonElement q : se.getAsJsonObject().getAsJsonArray("exams")) {
                        JsonObject x = q.getAsJsonObject();
                        x.addProperty("course", e.getKey());
                        x.addProperty("chapter", str(c, "id"));
                        x.addProperty("chapterName", str(c, "name"));
                        x.addProperty("section", str(se.getAsJsonObject(), "id"));
                        mExams.put(str(x, "id"), x);
                    }
                }
            }
            mChapters.put(e.getKey(), chapters);
        }
        for (JsonElement c : seed.getAsJsonArray("errorProne")) mCatalogs.add(c.getAsJsonObject());

        s.on(CS, "GetChapterOfBaseCourse", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject ch : mChapters.getOrDefault(c.str("id"), List.of())) {
                out.add(Map.of("id", str(ch, "id"), "name", str(ch, "name"), "sectionCount", ch.getAsJsonArray("sections").size()));
            }
            return StubServer.ok(page(out, c));
        });
        s.on(CS, "GetSectionOfChapterForExam", c -> {
            List<Object> out = new ArrayList<>();
            for (List<JsonObject> chapters : mChapters.values()) {
                for (JsonObject ch : chapters) {
                    if (!str(ch, "id").equals(c.str("id"))) continue;
                    for (JsonElement se : ch.getAsJsonArray("sections")) {
                        JsonObject sec = se.getAsJsonObject();
                        out.add(Map.of("id", str(sec, "id"), "name", str(sec, "name"), "chapter", str(ch, "id"),
                                "order", out.size() + 1, "teacher", str(sec, "teacher")));
                    }
                }
            }
            return StubServer.ok(page(out, c));
        });
        s.on(EQ, "GetSectionExam", c -> questions(c.str("userId"), x -> str(x, "section").equals(c.str("id"))));

        s.on(EQ, "ChapterSectionExamStuProgress", c -> record(c, "examId", () -> put(map(mProgress, c.str("userId")), c.str("examId"), c.arg())));
        s.on(EQ, "SaveStudErrorExam", c -> record(c, "id", () -> set(mErrors, c.str("userId")).add(c.str("id")) | true));
        s.on(EQ, "CancelStuErrorExam", c -> record(c, "id", () -> set(mErrors, c.str("userId")).remove(c.str("id"))));
        s.on(EQ, "SaveStuCollectExam", c -> record(c, "id", () -> set(mCollects, c.str("userId")).add(c.str("id")) | true));
        s.on(EQ, "CancelStuCollectExam", c -> record(c, "id", () -> set(mCollects, c.str("userId")).remove(c.str("id"))));
        s.on(EQ, "SaveStuNoteExam", c -> blank(c.str("note")) ? StubServer.fail(3, List.of())
                : record(c, "id", () -> put(map(mNotes, c.str("userId")), c.str("id"), c.arg())));
        s.on(EQ, "GetStuSingleExamNote", c -> {
            JsonObject n = map(mNotes, c.str("userId")).get(c.str("id"));
            return StubServer.ok(n == null ? List.of() : List.of(Map.of("note", str(n, "note"))));
        });
        s.on(EQ, "SaveStuCorrectExam", c -> blank(c.str("correctType")) ? StubServer.fail(3, List.of())
                : record(c, "id", () -> mReports.add(c.arg())));

        review(s, "GetStuCollectChapter", "GetStuCollectChapterExam", u -> set(mCollects, u));
        review(s, "GetStuExamNoteChapter", "GetStuChapterNoteExam", u -> map(mNotes, u).keySet());
        review(s, "GetStuErrorChapter", "GetStuErrorChapterExam", u -> set(mErrors, u));

        s.on(EQ, "ErrorProneList", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject cat : catalogs(c.str("courseTypeId"))) {
                out.add(Map.of("catalogId", str(cat, "catalogId"), "chapterId", str(cat, "chapterId"),
                        "chapterName", chapterName(str(cat, "chapterId")), "courseTypeId", str(cat, "courseTypeId")));
            }
            return StubServer.ok(out);
        });
        s.on(EQ, "ErrorProneCount", c -> {
            int all = 0, right = 0;
            for (JsonObject cat : catalogs(c.str("courseTypeId"))) {
                for (JsonElement id : cat.getAsJsonArray("exams")) {
                    all++;
                    if (Boolean.TRUE.equals(map(mEasy, c.str("userId")).get(id.getAsString()))) right++;
                }
            }
            return StubServer.ok(List.of(Map.of("allCount", all, "xiaoMieCount", right)));
        });
        s.on(EQ, "GetErrorProneExamByCatalogId", c -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject cat : catalogs(c.str("courseTypeId"))) {
                if (str(cat, "catalogId").equals(c.str("catalogId"))) {
                    for (JsonElement id : cat.getAsJsonArray("exams")) ids.add(id.getAsString());
                }
            }
            return questions(c.str("userId"), x -> ids.contains(str(x, "id")));
        });
        s.on(EQ, "ErrorProneStuProgress", c -> record(c, "examId",
                () -> put(map(mEasy, c.str("userId")), c.str("examId"), c.arg().get("isCorrect").getAsBoolean())));
    }

    /** A chapter list of the user's questions in a course, and a chapter's questions among them. */
    private void review(StubServer s, String chapterRes, String examRes, Function<String, Collection<String>> ids) {
        s.on(EQ, chapterRes, c -> {
            Collection<String> mine = ids.apply(c.str("userId"));
            List<Object> out = new ArrayList<>();
            for (JsonObject ch : mChapters.getOrDefault(c.str("courseTypeId"), List.of())) {
                for (String id : mine) {
                    if (str(mExams.get(id), "chapter").equals(str(ch, "id"))) {
                        out.add(Map.of("chapterId", str(ch, "id"), "chapterName", str(ch, "name")));
                        break;
                    }
                }
            }
            return StubServer.ok(out);
        });
        s.on(EQ, examRes, c -> {
            Collection<String> mine = ids.apply(c.str("userId"));
            Map<String, Object> r = questions(c.str("userId"), x -> mine.contains(str(x, "id")) && str(x, "chapter").equals(c.str("chapterId")));
            r.put("payload", page((List<?>) r.get("payload"), c));
            return r;
        });
    }

    /** The questions that pass the filter, shaped as TestQuestionEntity.PayloadBean, isColl as this user collected them. */
    Map<String, Object> questions(String user, java.util.function.Predicate<JsonObject> filter) {
        List<Object> out = new ArrayList<>();
        for (JsonObject x : mExams.values()) {
            if (!filter.test(x)) continue;
            JsonObject q = new JsonObject();
            q.addProperty("examId", str(x, "id"));
            q.addProperty("examType", str(x, "type"));
            q.addProperty("examStem", str(x, "stem"));
            q.addProperty("isColl", set(mCollects, user).contains(str(x, "id")));
            JsonArray group = new JsonArray();
            for (JsonElement ie : x.getAsJsonArray("items")) {
                JsonObject it = ie.getAsJsonObject(), g = new JsonObject();
                g.addProperty("childExamStem", it.has("stem") ? str(it, "stem") : "");
                g.addProperty("examAnswer", "【正确答案】" + str(it, "answer"));
                g.addProperty("examExplan", "【答案解析】" + str(it, "explan"));
                JsonArray options = new JsonArray();
                for (JsonElement o : (it.has("options") ? it : x).getAsJsonArray("options")) {
                    JsonObject op = new JsonObject();
                    op.addProperty("option", o.getAsString());
                    op.addProperty("answer", str(it, "answer").indexOf(o.getAsString().charAt(0)) >= 0);
                    options.add(op);
                }
                g.add("examOptions", options);
                group.add(g);
            }
            q.add("groupExamInfo", group);
            out.add(q);
        }
        return StubServer.ok(out);
    }

    interface Change { boolean apply(); }

    /** Applies a change for a known user and question; the reply's ret is whether it changed anything. */
    private Map<String, Object> record(StubServer.Call c, String examKey, Change change) {
        if (blank(c.str("userId")) || !mExams.containsKey(c.str(examKey))) return StubServer.fail(1, List.of());
        return StubServer.ok(List.of(Map.of("ret", change.apply())));
    }

    private List<JsonObject> catalogs(String courseTypeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cat : mCatalogs) if (str(cat, "courseTypeId").equals(courseTypeId)) out.add(cat);
        return out;
    }

    private String chapterName(String chapterId) {
        for (JsonObject x : mExams.values()) if (str(x, "chapter").equals(chapterId)) return str(x, "chapterName");
        return "";
    }

    static List<Object> page(List<?> all, StubServer.Call c) {
        long size = c.integer("pagecount") > 0 ? c.integer("pagecount") : all.size();
        long from = Math.max(0, c.integer("page") - 1) * size;
        return new ArrayList<>(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + size, all.size())));
    }

    static <V> Map<String, V> map(Map<String, Map<String, V>> perUser, String user) {
        return perUser.computeIfAbsent(user == null ? "" : user, k -> new LinkedHashMap<>());
    }

    static <V> boolean put(Map<String, V> m, String key, V value) {
        m.put(key, value);
        return true;
    }

    static Set<String> set(Map<String, Set<String>> perUser, String user) {
        return perUser.computeIfAbsent(user == null ? "" : user, k -> new LinkedHashSet<>());
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static String str(JsonObject o, String name) { return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : ""; }
}

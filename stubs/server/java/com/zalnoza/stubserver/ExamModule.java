// Stand-in backend for the tests and the start command: exam papers of the mock types and random papers, their units
// and questions, and the students' ranking computed from recorded practice progress.
package com.zalnoza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamModule implements StubServer.Module {
    static final long DAY = 86_400_000L;
    /** Papers {id, name, course, type ("" for random), year, units:[{id, name, score, time, q:[question ids]}]}; tests may change them. */
    public final List<JsonObject> mPapers = new ArrayList<>();
    /** Questions by examId, in TestQuestionEntity.PayloadBean's shape. */
    public final Map<String, JsonObject> mQuestions = new HashMap<>();
    /** Students beside PersonModule's, id → name. */
    public final Map<String, String> mStudents = new LinkedHashMap<>();
    /** Seeded practice progress {stuId, examId, time}. */
    final List<Object[]> mDone = new ArrayList<>();
    private final Map<String, Long> mSeen = new HashMap<>();
    private JsonObject mSeed;
    private StubServer mServer;

    @Override
    public void register(StubServer s) {
        mServer = s;
        mSeed = s.seed("exam");
        for (JsonElement e : mSeed.getAsJsonArray("questions")) question(e.getAsJsonObject());
        for (JsonElement e : mSeed.getAsJsonArray("papers")) mPapers.add(e.getAsJsonObject().deepCopy());
        long now = System.currentTimeMillis();
        for (JsonElement e : mSeed.getAsJsonArray("students")) {
            JsonArray a = e.getAsJsonArray();
            String id = a.get(0).getAsString();
            mStudents.put(id, a.get(1).getAsString());
            // Questions done today, earlier this week (3 days ago) and before (30 days ago).
            for (int k = 2; k < 5; k++) {
                for (int n = 0; n < a.get(k).getAsInt(); n++) mDone.add(new Object[]{id, id + "-" + k + "-" + n, now - (k == 2 ? 0 : k == 3 ? 3 : 30) * DAY});
            }
        }
        s.on("EqExamMgr", "GetMockTestPageCatalog", c -> StubServer.ok(catalog(c.str("courseTypeId"), c.str("mockTypeId"), c.integer("year"))));
        s.on("EqExamMgr", "GetRtTestPageCatalog", c -> StubServer.ok(catalog(c.str("courseTypeId"), "", 0)));
        s.on("EqExamMgr", "GetMockTestPageList", c -> StubServer.ok(units(c.str("mockBaseId"), false)));
        s.on("EqExamMgr", "GetRtTestPageList", c -> StubServer.ok(units(c.str("mockBaseId"), true)));
        s.on("EqExamMgr", "GetMockExamInfoOfUnit", c -> questions(c.str("unitId"), false));
        s.on("EqExamMgr", "GetRtTestExamInfoOfUnit", c -> questions(c.str("unitId"), true));
        s.on("EqExamMgr", "StuExamRankingList", c -> ranking(c.str("userId"), c.integer("type"), c.integer("page"), c.integer("pagecount")));
    }

    /** Seed {id, type, stem, sub:[{stem, opts, ans, ex}]} → the reply's question with lettered options and answer text. */
    private void question(JsonObject q) {
        JsonObject o = new JsonObject();
        o.addProperty("examId", q.get("id").getAsString());
        o.addProperty("examStem", q.get("stem").getAsString());
        o.addProperty("examType", q.get("type").getAsString());
        JsonArray group = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("sub")) {
            JsonObject sub = e.getAsJsonObject(), g = new JsonObject();
            JsonArray opts = sub.getAsJsonArray("opts"), options = new JsonArray();
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < opts.size(); i++) {
                String letter = String.valueOf((char) ('A' + i));
                boolean right = sub.getAsJsonArray("ans").contains(new JsonPrimitive(i));
                if (right) answer.append(letter);
                JsonObject opt = new JsonObject();
                opt.addProperty("option", letter + "、" + opts.get(i).getAsString());
                opt.addProperty("answer", right);
                options.add(opt);
            }
            g.addProperty("childExamStem", sub.has("stem") ? sub.get("stem").getAsString() : "");
            g.addProperty("examAnswer", "【正确答案】" + answer);
            g.addProperty("examExplan", "【答案解析】" + sub.get("ex").getAsString());
            g.add("examOptions", options);
            group.add(g);
        }
        o.add("groupExamInfo", group);
        mQuestions.put(q.get("id").getAsString(), o);
    }

    private List<JsonObject> catalog(String course, String type, int year) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : mPapers) {
            if (!p.get("course").getAsString().equals(course) || !p.get("type").getAsString().equals(type)) continue;
            if (year != 0 && p.get("year").getAsInt() != year) continue;
            JsonObject o = new JsonObject();
            o.addProperty("courseTypeId", course);
            o.addProperty("mockBaseId", p.get("id").getAsString());
            o.addProperty("mockName", p.get("name").getAsString());
            if (!type.isEmpty()) o.addProperty("mockTypeId", type);
            o.addProperty("year", p.get("year").getAsInt());
            out.add(o);
        }
        return out;
    }

    private JsonObject paper(String id, boolean random) {
        for (JsonObject p : mPapers) if (p.get("id").getAsString().equals(id) && p.get("type").getAsString().isEmpty() == random) return p;
        return null;
    }

    private List<JsonObject> units(String paperId, boolean random) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject p = paper(paperId, random);
        if (p == null) return out;
        JsonObject course = mServer.module(CourseModule.class).type(p.get("course").getAsString());
        JsonObject res = mSeed.getAsJsonObject("resourceType");
        String type = p.get("type").getAsString();
        for (JsonElement e : p.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("courseResourceTypeId", res.get("id").getAsString());
            o.addProperty("courseResourceTypeName", res.get("name").getAsString());
            o.addProperty("courseTypeId", p.get("course").getAsString());
            o.addProperty("courseTypeName", course == null ? "" : course.get("name").getAsString());
            o.addProperty("mockBaseId", paperId);
            if (!random) o.addProperty("mockTypeId", type);
            o.addProperty("mockTypeName", mSeed.getAsJsonObject("mockTypes").get(type).getAsString());
            o.addProperty("score", u.get("score").getAsInt());
            o.addProperty("time", u.get("time").getAsInt());
            o.addProperty("unitId", u.get("id").getAsString());
            o.addProperty("unitName", u.get("name").getAsString());
            o.addProperty("year", p.get("year").getAsInt());
            out.add(o);
        }
        return out;
    }

    /** The unit with this id in a paper of that kind, or null. */
    public JsonObject unit(String unitId, boolean random) {
        for (JsonObject p : mPapers) {
            if (p.get("type").getAsString().isEmpty() != random) continue;
            for (JsonElement e : p.getAsJsonArray("units")) if (e.getAsJsonObject().get("id").getAsString().equals(unitId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object questions(String unitId, boolean random) {
        JsonObject u = unit(unitId, random);
        if (u == null) return StubServer.fail(1, List.of());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : u.getAsJsonArray("q")) out.add(mQuestions.get(id.getAsString()).deepCopy());
        return StubServer.ok(out);
    }

    /** Practice progress: the seeded one plus what QuestionModule recorded from ChapterSectionExamStuProgress. */
    List<Object[]> progress() {
        List<Object[]> out = new ArrayList<>(mDone);
        long now = System.currentTimeMillis();
        mServer.module(QuestionModule.class).mProgress.forEach((user, exams) -> {
            // Its records carry no time: each counts from when the ranking first sees it.
            for (String exam : exams.keySet()) out.add(new Object[]{user, exam, mSeen.computeIfAbsent(user + "/" + exam, k -> now)});
        });
        return out;
    }

    /**
     * Students ranked by the distinct questions they did today (type 1), in the last 7 days (2) or ever (3); equal counts
     * share a rank. The user's own row carries the page of the list.
     */
    private Object ranking(String userId, int type, int page, int size) {
        Map<String, JsonObject> users = mServer.module(PersonModule.class).mUsers;
        if (userId == null || !users.containsKey(userId)) return StubServer.fail(1, List.of());
        long from = type == 1 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                : type == 2 ? System.currentTimeMillis() - 7 * DAY : 0;
        Map<String, Set<String>> done = new LinkedHashMap<>();
        for (String id : users.keySet()) done.put(id, new HashSet<>());
        for (String id : mStudents.keySet()) done.put(id, new HashSet<>());
        for (Object[] d : progress()) if ((long) d[2] >= from) done.computeIfAbsent((String) d[0], k -> new HashSet<>()).add((String) d[1]);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : done.entrySet()) {
            JsonObject u = users.get(e.getKey());
            String name = u != null ? u.get("name").getAsString() : mStudents.getOrDefault(e.getKey(), e.getKey());
            rows.add(new LinkedHashMap<>(Map.of("stuId", e.getKey(), "stuName", name, "examCount", e.getValue().size())));
        }
        rows.sort(Comparator.comparing(r -> -(int) r.get("examCount")));
        Map<String, Object> me = null;
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> r = rows.get(i);
            r.put("ranking", i > 0 && r.get("examCount").equals(rows.get(i - 1).get("examCount")) ? rows.get(i - 1).get("ranking") : i + 1);
            if (r.get("stuId").equals(userId)) me = new LinkedHashMap<>(r);
        }
        int start = (page - 1) * size;
        me.put("RankingList", start < 0 || start >= rows.size() ? List.of() : rows.subList(start, Math.min(start + size, rows.size())));
        return StubServer.ok(List.of(me));
    }
}

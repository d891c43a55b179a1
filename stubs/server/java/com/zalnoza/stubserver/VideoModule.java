// Stand-in backend for the tests and the start command: video classes, their courses, chapters, sections, handouts, orders and purchases.
package com.zalnoza.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class VideoModule implements StubServer.Module {
    public final List<JsonObject> mClasses = new ArrayList<>();
    public final Map<String, JsonObject> mCourses = new LinkedHashMap<>(), mChapters = new LinkedHashMap<>(), mHandouts = new LinkedHashMap<>();
    /** Purchases {userId, classId} and orders {orderId, userId, amount, subject, body, orderStr, classIds}. */
    public final List<JsonObject> mPurchases = new ArrayList<>(), mOrders = new ArrayList<>();
    private StubServer mServer;

    @Override
    public void register(StubServer s) {
        mServer = s;
        JsonObject seed = s.seed("video");
        for (JsonElement e : seed.getAsJsonArray("classes")) mClasses.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            mCourses.put(str(c, "id"), c);
            for (JsonElement ch : c.getAsJsonArray("chapters")) mChapters.put(str(ch.getAsJsonObject(), "id"), ch.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("handouts")) mHandouts.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("purchases")) mPurchases.add(e.getAsJsonObject());

        s.on("CmClassMgr", "GetRecommendClassesInfo", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject k : classes(k -> k.has("recommend") && str(k, "courseType").equals(c.str("courseType")))) {
                out.add(Map.of("id", str(k, "id"), "name", str(k, "name"), "pic", str(k, "pic"), "isAlreadyPut", true,
                        "collTimes", num(k, "collTimes"), "isColl", false, "isAlreadyBuy", bought(c.str("userId"), str(k, "id")),
                        "buyTimes", num(k, "buyTimes")));
            }
            return StubServer.ok(out);
        });
        s.on("CmClassMgr", "GetClassesOfCourseTypeRe", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject k : page(classes(k -> str(k, "courseType").equals(c.str("courseTypeId"))), c)) {
                Map<String, Object> m = row(k);
                m.put("price", k.get("price").getAsDouble());
                m.put("isAlreadyPut", true);
                m.put("isColl", false);
                m.put("isAlreadyBuy", bought(c.str("userId"), str(k, "id")));
                m.put("buyTimes", num(k, "buyTimes"));
                out.add(m);
            }
            return StubServer.ok(out);
        });
        s.on("CmClassMgr", "GetClassInfoById", c -> {
            JsonObject k = cls(c.str("classId"));
            if (k == null) return StubServer.fail(1, List.of());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(k, "id"));
            m.put("name", str(k, "name"));
            m.put("classPic", str(k, "pic"));
            for (String[] f : new String[][]{{"classSpecials", "specials"}, {"classCrowd", "crowd"}, {"classPromise", "promise"},
                    {"classTerm", "term"}, {"classContent", "content"}, {"teacherId", "teacherId"}, {"teacherDescription", "teacherDescription"}}) {
                m.put(f[0], str(k, f[1]));
            }
            m.put("teacherName", str(k, "teacher"));
            m.put("teacherPic", str(k, "pic"));
            m.put("teachCount", arr(k, "courses").size());
            m.put("price", k.get("price").getAsDouble());
            return StubServer.ok(List.of(m));
        });
        s.on("CmClassMgr", "GetClassByStuIdRe", c -> {
            List<String> types = new ArrayList<>();
            if (c.arg().has("courseTypeIds")) for (JsonElement t : c.arg().getAsJsonArray("courseTypeIds")) types.add(t.getAsString());
            boolean byType = c.integer("accountType") == 2;
            List<Object> out = new ArrayList<>();
            for (JsonObject k : page(classes(k -> byType ? types.contains(str(k, "courseType")) : bought(c.str("userId"), str(k, "id"))), c)) {
                out.add(row(k));
            }
            return StubServer.ok(out);
        });
        s.on("CmCourseMgr", "GetClassCourses", c -> {
            JsonObject k = cls(c.str("classId"));
            List<Object> out = new ArrayList<>();
            for (String id : k == null ? List.<String>of() : arr(k, "courses")) out.add(course(mCourses.get(id)));
            return StubServer.ok(out);
        });
        s.on("CmCourseMgr", "GetAuditionCourse", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject r : mCourses.values()) if (str(r, "auditionOf").equals(c.str("id"))) out.add(course(r));
            return StubServer.ok(out);
        });
        s.on("CmChapterSectionMgr", "GetChapterOfCourse", c -> {
            JsonObject r = mCourses.get(c.str("id"));
            return StubServer.ok(r == null ? List.of() : page(chapters(r, false), c));
        });
        s.on("CmChapterSectionMgr", "GetAuditionChapterByClassId", c -> {
            JsonObject k = cls(c.str("id"));
            List<Object> out = new ArrayList<>();
            for (String id : k == null ? List.<String>of() : arr(k, "courses")) out.addAll(chapters(mCourses.get(id), true));
            return StubServer.ok(page(out, c));
        });
        s.on("CmChapterSectionMgr", "GetSectionOfChapter", c -> StubServer.ok(page(sections(c.str("id"), false), c)));
        s.on("CmChapterSectionMgr", "GetAuditionSectionByChapterId", c -> StubServer.ok(page(sections(c.str("id"), true), c)));
        s.on("CmChapterSectionMgr", "GetHandOut", c -> {
            JsonObject h = mHandouts.get(c.str("handoutId"));
            if (h == null) return StubServer.fail(1, List.of());
            return StubServer.ok(List.of(Map.of("id", str(h, "id"), "title", str(h, "title"), "content", str(h, "content"),
                    "startTime", 0, "endTime", 0)));
        });
        s.on("OnlinePayMgr", "AliAppPay", c -> {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : c.arg().getAsJsonArray("vedioIds")) ids.add(e.getAsString());
            if (ids.isEmpty() || c.str("userId") == null) return StubServer.fail(1, List.of());
            List<String> names = new ArrayList<>();
            double amount = 0;
            for (String id : ids) {
                JsonObject k = cls(id);
                if (k == null || bought(c.str("userId"), id)) return StubServer.fail(1, List.of());
                names.add(str(k, "name"));
                amount += k.get("price").getAsDouble();
            }
            String orderId = String.format("VO%08d", mOrders.size() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", orderId);
            o.addProperty("userId", c.str("userId"));
            o.addProperty("amount", amount);
            o.addProperty("subject", String.join("、", names));
            o.addProperty("body", "视频课程：" + String.join("、", names) + "，共" + ids.size() + "个班次");
            o.addProperty("orderStr", "out_trade_no=" + orderId + "&total_amount=" + String.format("%.2f", amount));
            mOrders.add(o);
            return StubServer.ok(List.of(o));
        });
    }

    public boolean bought(String userId, String classId) {
        for (JsonObject p : mPurchases) if (str(p, "userId").equals(userId) && str(p, "classId").equals(classId)) return true;
        return false;
    }

    public JsonObject cls(String id) {
        for (JsonObject k : mClasses) if (str(k, "id").equals(id)) return k;
        return null;
    }

    private List<JsonObject> classes(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : mClasses) if (p.test(k)) out.add(k);
        return out;
    }

    private Map<String, Object> row(JsonObject k) {
        JsonObject type = mServer.module(CourseModule.class).type(str(k, "courseType"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(k, "id"));
        m.put("name", str(k, "name"));
        m.put("pic1", str(k, "pic"));
        m.put("courseType", str(k, "courseType"));
        m.put("courseTypeName", type == null ? "" : str(type, "name"));
        m.put("teacher", str(k, "teacher"));
        return m;
    }

    private static Map<String, Object> course(JsonObject r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : new String[]{"id", "name", "type"}) m.put(f, str(r, f));
        m.put("resouceId", str(r, "id"));
        m.put("year", num(r, "year"));
        m.put("chapterCount", r.getAsJsonArray("chapters").size());
        return m;
    }

    /** Chapters of a course {id, name}; with audition, only those holding an audition section. */
    private List<Object> chapters(JsonObject course, boolean audition) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            JsonObject ch = e.getAsJsonObject();
            if (audition && sections(str(ch, "id"), true).stream().noneMatch(x -> !((Map<?, ?>) x).get("video").equals(""))) continue;
            out.add(Map.of("id", str(ch, "id"), "name", str(ch, "name")));
        }
        return out;
    }

    /** Sections of a chapter; with audition, the video of a section that is not an audition is left out. */
    private List<Object> sections(String chapterId, boolean audition) {
        JsonObject ch = mChapters.get(chapterId);
        List<Object> out = new ArrayList<>();
        if (ch == null) return out;
        for (JsonElement e : ch.getAsJsonArray("sections")) {
            JsonObject x = e.getAsJsonObject();
            boolean open = !audition || x.has("audition");
            out.add(Map.of("id", str(x, "id"), "name", str(x, "name"), "teacher", str(x, "teacher"), "chapter", chapterId,
                    "video", open ? str(x, "video") : "", "handout", str(x, "handout")));
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, StubServer.Call c) {
        int size = Math.max(1, c.integer("pagecount")), from = Math.max(0, c.integer("page") - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<String> arr(JsonObject o, String name) {
        List<String> out = new ArrayList<>();
        if (o.has(name)) for (JsonElement e : o.getAsJsonArray(name)) out.add(e.getAsString());
        return out;
    }

    private static String str(JsonObject o, String name) {
        String v = StubServer.text(o, name);
        return v == null ? "" : v;
    }

    private static int num(JsonObject o, String name) { return o.has(name) ? o.get(name).getAsInt() : 0; }
}

// Stand-in backend for the tests and the start command: adverts by advert id and news filtered and paged.
package com.zalnoza.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeModule implements StubServer.Module {
    /** Advert id → CenterBanner items {id, typeId, picAddress, link}; tests may change it. */
    public final Map<String, List<JsonObject>> mAdverts = new LinkedHashMap<>();
    /** News {id, time, name, url, courseType, newsType}, newest first; tests may change it. */
    public final List<JsonObject> mNews = new ArrayList<>();

    @Override
    public void register(StubServer s) {
        JsonObject seed = s.seed("home");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("adverts").entrySet()) {
            List<JsonObject> ads = new ArrayList<>();
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                JsonObject ad = a.getAsJsonObject().deepCopy();
                ad.addProperty("typeId", e.getKey());
                ads.add(ad);
            }
            mAdverts.put(e.getKey(), ads);
        }
        for (JsonElement n : seed.getAsJsonArray("news")) mNews.add(n.getAsJsonObject());
        mNews.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        s.on("AdvertMgr", "GetAdvert", c -> StubServer.ok(mAdverts.getOrDefault(c.str("advertId"), List.of())));
        s.on("NmNewsMgr", "GetNewsSimpleInfo", c -> StubServer.ok(news(c.str("courseType"), c.str("newsType"),
                c.integer("page"), c.integer("pagecount"))));
    }

    /** One page (from 1) of the news of this course type and news type (empty or null: any), as TxtBannerEntity items. */
    public List<JsonObject> news(String courseType, String newsType, int page, int pagecount) {
        List<JsonObject> out = new ArrayList<>();
        int skip = (page - 1) * pagecount;
        for (JsonObject n : mNews) {
            if (!matches(n, "courseType", courseType) || !matches(n, "newsType", newsType) || skip-- > 0) continue;
            if (out.size() == pagecount) break;
            JsonObject item = new JsonObject();
            for (String f : new String[]{"id", "time", "name", "url"}) item.add(f, n.get(f));
            out.add(item);
        }
        return out;
    }

    private static boolean matches(JsonObject n, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(n.get(field).getAsString());
    }
}

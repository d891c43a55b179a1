// Stand-in backend for the tests and the start command: course types (certificates) under the doctor/nurse/pharmacist parents.
package com.zalnoza.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CourseModule implements StubServer.Module {
    /** TypeEntity items {id, name, type, parent, order}; tests may change or clear it. */
    public final List<JsonObject> mTypes = new ArrayList<>();

    @Override
    public void register(StubServer s) {
        for (JsonElement p : s.seed("course").getAsJsonArray("parents")) {
            JsonObject parent = p.getAsJsonObject();
            int order = 0;
            for (JsonElement t : parent.getAsJsonArray("types")) {
                JsonObject type = t.getAsJsonObject().deepCopy();
                type.addProperty("type", parent.get("name").getAsString());
                type.addProperty("parent", parent.get("id").getAsString());
                type.addProperty("order", ++order);
                mTypes.add(type);
            }
        }
        // No types at all is reported as a failed lookup, which the app shows as its empty panel.
        s.on("CmCourseMgr", "GetCourseType", c -> mTypes.isEmpty() ? StubServer.fail(1, mTypes) : StubServer.ok(mTypes));
    }

    /** The type with this id, or null. */
    public JsonObject type(String id) {
        for (JsonObject t : mTypes) if (t.get("id").getAsString().equals(id)) return t;
        return null;
    }
}

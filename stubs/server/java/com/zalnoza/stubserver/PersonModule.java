// Stand-in backend for the tests and the start command: students (hashed passwords), SMS codes, device tokens, provinces and cities.
package com.zalnoza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PersonModule implements StubServer.Module {
    /** Students by id, in LoginEntity's field names; "pwd" holds a salted SHA-256 of the password, "requestToken" the last login's. */
    public final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final List<JsonObject> mProvinces = new ArrayList<>();
    private final Map<String, Integer> mCodes = new HashMap<>();
    private final Random mRandom = new Random();

    @Override
    public void register(StubServer s) {
        JsonObject seed = s.seed("person");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("pwd", hash(u.get("id").getAsString(), u.get("pwd").getAsString()));
            mUsers.put(u.get("id").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("provinces")) mProvinces.add(e.getAsJsonObject());
        s.on("BaAppSettingMgr", "UcsSendSms", c -> sendSms(c.str("phoneNum")));
        s.on("BaAppSettingMgr", "GetProviceCity", c -> StubServer.ok(mProvinces));
        s.on("SmStudentMgr", "StudentLogin", c -> login(c.str("name"), c.str("pwd")));
        s.on("SmStudentMgr", "StudentRegister", this::signUp);
        s.on("SmStudentMgr", "VerifyRequestToken", c -> {
            JsonObject u = mUsers.get(c.str("userId"));
            boolean same = u != null && u.has("requestToken") && u.get("requestToken").getAsString().equals(c.str("requestToken"));
            return msg(same ? 0 : 1, same ? "验证通过" : "账号已在其他设备登录");
        });
        s.on("SmStudentMgr", "StudentChangePwd", c -> {
            if (!codeIs(c.str("phoneNum"), c.str("verCode"))) return msg(3, "验证码输入错误");
            JsonObject u = byField("phoneNum", c.str("phoneNum"));
            if (u == null) return msg(2, "学员信息不存在");
            if (!setPwd(u, c.str("pwd"))) return msg(1, "密码不合规则");
            return msg(0, "修改成功");
        });
        s.on("SmStudentMgr", "StudentModifyPwd", c -> {
            JsonObject u = mUsers.get(c.str("userId"));
            if (u == null) return msg(1, "学员信息不存在");
            if (!pwdIs(u, c.str("oldPwd"))) return msg(2, "旧密码错误");
            if (!setPwd(u, c.str("newPwd"))) return msg(1, "密码不合规则");
            return msg(0, "修改成功");
        });
        s.on("SmStudentMgr", "StudentChangePhoneNum", c -> {
            JsonObject u = mUsers.get(c.str("id"));
            String phone = c.str("phonenum");
            if (!codeIs(phone, c.str("verCode"))) return msg(3, "验证码输入错误");
            boolean ret = u != null && isPhone(phone) && byField("phoneNum", phone) == null;
            if (ret) u.addProperty("phoneNum", phone);
            return StubServer.ok(List.of(Map.of("ret", ret)));
        });
    }

    /** The code last sent to this phone by UcsSendSms (what the user reads in the SMS), or null. */
    public Integer lastCode(String phone) { return mCodes.get(phone); }

    /** Whether code is the one last sent to this phone: the server checks it, the app is never told the code. */
    private boolean codeIs(String phone, String code) {
        Integer sent = mCodes.get(phone);
        return sent != null && String.valueOf(sent).equals(code);
    }

    /** The student whose field (userName, phoneNum, ...) has this value, or null. */
    public JsonObject byField(String field, String value) {
        for (JsonObject u : mUsers.values()) if (u.has(field) && u.get(field).getAsString().equals(value)) return u;
        return null;
    }

    private Object sendSms(String phone) {
        if (!isPhone(phone)) return StubServer.fail(1, List.of(Map.of("msg", "手机号码格式不正确", "value", 0)));
        int code = 100000 + mRandom.nextInt(900000);
        mCodes.put(phone, code);
        return StubServer.ok(List.of(Map.of("msg", "发送成功")));
    }

    private Object login(String name, String pwd) {
        JsonObject u = byField("userName", name);
        if (u == null) u = byField("phoneNum", name);
        if (u == null || !pwdIs(u, pwd)) return StubServer.fail(1, List.of());
        u.addProperty("requestToken", UUID.randomUUID().toString());
        JsonObject reply = u.deepCopy();
        reply.remove("pwd");
        return StubServer.ok(List.of(reply));
    }

    private Object signUp(StubServer.Call c) {
        String userName = c.str("userName"), phone = c.str("phone");
        if (userName == null || !userName.matches("[a-zA-Z0-9]{4,20}")) return msg(1, "学员代码不合规则");
        if (byField("userName", userName) != null) return msg(1, "该学员代码已被注册");
        if (!isPhone(phone)) return msg(1, "手机号码格式不正确");
        if (byField("phoneNum", phone) != null) return msg(1, "该手机号已被注册");
        String address = null;
        for (JsonObject p : mProvinces) {
            if (!p.get("proviceId").getAsString().equals(c.str("proviceId"))) continue;
            for (JsonElement city : p.getAsJsonArray("cityInfo")) {
                if (city.getAsJsonObject().get("cityId").getAsString().equals(c.str("cityId"))) {
                    address = p.get("proviceName").getAsString() + " " + city.getAsJsonObject().get("cityName").getAsString();
                }
            }
        }
        if (address == null) return msg(1, "请选择地区");
        if (!codeIs(phone, c.str("verCode"))) return msg(3, "验证码输入错误");
        JsonObject u = new JsonObject();
        // Seeded students (person.json, exam.json) are numbered "U…"; a registered one never takes their ids.
        String id = "R" + (1001 + mUsers.size());
        u.addProperty("id", id);
        u.addProperty("userName", userName);
        u.addProperty("phoneNum", phone);
        u.addProperty("name", c.str("name"));
        u.addProperty("stuSex", c.integer("sex") == 1 ? "女" : "男");
        u.addProperty("address", address);
        u.addProperty("accountType", 1);
        u.add("courseTypeIds", new JsonArray());
        if (!setPwd(u, c.str("pwd"))) return msg(1, "密码不合规则");
        String token = UUID.randomUUID().toString();
        u.addProperty("requestToken", token);
        mUsers.put(id, u);
        return StubServer.ok(List.of(Map.of("msg", "注册成功", "userId", id, "requestToken", token)));
    }

    private static boolean isPhone(String phone) { return phone != null && phone.matches("1[3-9]\\d{9}"); }

    private static boolean setPwd(JsonObject u, String pwd) {
        if (pwd == null || pwd.length() < 6 || !pwd.matches(".*[0-9].*") || !pwd.matches(".*[a-zA-Z].*")) return false;
        u.addProperty("pwd", hash(u.get("id").getAsString(), pwd));
        return true;
    }

    private static boolean pwdIs(JsonObject u, String pwd) {
        return pwd != null && u.get("pwd").getAsString().equals(hash(u.get("id").getAsString(), pwd));
    }

    private static String hash(String salt, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> msg(int status, String msg) { return StubServer.fail(status, List.of(Map.of("msg", msg))); }
}

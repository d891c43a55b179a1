/*
 * Walks each person-centre job from MainActivity's Mine tab against the stub backend: three-step
 * registration, normal and trial login, being logged out by a login elsewhere, password reset and
 * change, phone change, profile, about page and logout. It checks both the stored preferences and
 * PersonModule's records. The instance helpers build MainActivity into mMain and reach the login
 * screen from the header. The static helpers type, click, find views, read private fields, read
 * toasts, count calls, fill SMS codes and pick addresses, and PersonRulesTest uses them too.
 * logsIn posts a login directly to the backend, which probes a password and also gives the user a
 * new requestToken.
 */
package com.zalnoza.medicinejd.person;

import static com.zalnoza.medicinejd.TestSupport.text;
import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnoza.medicinejd.MainActivity;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.AboutUsActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.ForgetPwdActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.LoginActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.ModifyPhoneActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.ModifyPwdActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.MyInfoActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterFinishActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterStepOneActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterStepTwoActivity;
import com.zalnoza.stubserver.CourseModule;
import com.zalnoza.stubserver.PersonModule;
import com.zalnoza.stubserver.StubServer;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the person-centre jobs, each from MainActivity's Mine tab against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    /**
     * Built by mine(). Tests pause and resume it before reading the Mine tab's header, once the
     * login screens have closed.
     */
    ActivityController<MainActivity> mMain;

    @Test
    public void registersInThreeStepsAndIsLoggedIn() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_rigister);
        RigisterStepOneActivity one = startedActivity(login, RigisterStepOneActivity.class);
        // smsCode leaves the issued code typed in, so the step button can move on to step two.
        smsCode(one, "13700137000");
        click(one, R.id.tv_step);
        RigisterStepTwoActivity two = startedActivity(one, RigisterStepTwoActivity.class);
        type(two, R.id.et_usercode, "newbie01");
        type(two, R.id.et_pwd, "pass123");
        type(two, R.id.et_pwd_again, "pass123");
        click(two, R.id.tv_step);
        RigisterFinishActivity finish = startedActivity(two, RigisterFinishActivity.class);
        type(finish, R.id.et_realname, "王五");
        click(finish, R.id.tv_choosegender);
        // The latest dialog is the gender chooser opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        // Province 2 and city 1 give the address asserted next, shown as province, space, city.
        pickAddress(finish, 2, 1);
        assertEquals("广东省 深圳市", text(finish, R.id.tv_chooseaddress));
        click(finish, R.id.tv_finish);
        idleUntil("registered", finish::isFinishing);

        // Finishing registration also closed the login screen that started it.
        assertTrue(login.isFinishing());
        JsonObject u = person().byField("userName", "newbie01");
        assertEquals("13700137000", u.get("phoneNum").getAsString());
        assertEquals("广东省 深圳市", u.get("address").getAsString());
        SharedPreferences p = sp("timingedu_user");
        assertEquals(u.get("id").getAsString(), p.getString("SP_USERID", ""));
        // SP_DEVICETOKEN holds the requestToken the stub gave the new user.
        assertEquals(u.get("requestToken").getAsString(), p.getString("SP_DEVICETOKEN", ""));
        assertEquals("13700137000", p.getString("SP_PHONE", ""));
        assertEquals("女", p.getString("SP_USERGENDER", ""));
        assertEquals("广东省 深圳市", p.getString("SP_USERADDRESS", ""));
        // This direct login comes after the token check because a login from another device
        // replaces requestToken.
        assertEquals(0, logsIn("newbie01", "pass123"));
        mMain.pause().resume();
        assertEquals("newbie01", text(mMain.get(), R.id.tv_userName));
    }

    @Test
    public void logsInAndTheHeaderShowsTheUser() {
        login("student01", "abc123");
        SharedPreferences p = sp("timingedu_user");
        assertEquals("U1001", p.getString("SP_USERID", ""));
        assertEquals("13800138000", p.getString("SP_PHONE", ""));
        // Account type 1 is the normal student; the trial account below stores 2.
        assertEquals(1, p.getInt("SP_ACCOUNTTYPE", -1));
        assertEquals(person().mUsers.get("U1001").get("requestToken").getAsString(), p.getString("SP_DEVICETOKEN", ""));
        assertTrue(sp("timingedu").getBoolean("SP_ISLOGIN", false));
        mMain.pause().resume();
        assertEquals("student01", text(mMain.get(), R.id.tv_userName));
        // Once logged in, the header name can no longer be tapped to open the login screen.
        assertFalse(mMain.get().findViewById(R.id.tv_userName).isEnabled());
    }

    @Test
    public void trialAccountLogsInWithTheCourseChosenInSelectPost() {
        LoginActivity login = login("trial01", "trial123");
        // The trial login closes the login screen without storing a user id; that happens only
        // after a course is picked in SelectPostActivity, started with FROMWHERE 4.
        assertEquals("", sp("timingedu_user").getString("SP_USERID", ""));
        SelectPostActivity select = startedActivity(login, SelectPostActivity.class);
        assertEquals(4, select.getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1));
        assertEquals("请选择您试听的专业", text(select, R.id.tv_title));
        View root = select.findViewById(android.R.id.content);
        idleUntil("course chips", () -> !chips(root).isEmpty());
        // The second chip is picked. Its text is matched back to CourseModule.mTypes to find the
        // course id that must end up in SP_ACCOUN_COURSETYPEIDS.
        TextView chip = chips(root).get(1);
        chip.performClick();
        assertTrue(select.isFinishing());

        String courseId = null;
        for (JsonObject t : server().module(CourseModule.class).mTypes) {
            if (t.get("name").getAsString().equals(chip.getText().toString())) courseId = t.get("id").getAsString();
        }
        SharedPreferences p = sp("timingedu_user");
        assertEquals("U2001", p.getString("SP_USERID", ""));
        assertEquals(2, p.getInt("SP_ACCOUNTTYPE", -1));
        assertEquals(courseId, p.getString("SP_ACCOUN_COURSETYPEIDS", ""));
        mMain.pause().resume();
        assertEquals("trial01", text(mMain.get(), R.id.tv_userName));

        Intent noUser = new Intent(login, SelectPostActivity.class).putExtra("INTENT_EXTRA_FROMWHERE", 4);
        // Built again directly with FROMWHERE 4 and no trial login behind it, the screen finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(SelectPostActivity.class, noUser).setup().get().isFinishing());
    }

    @Test
    public void aLoginElsewhereLogsThisDeviceOut() {
        login("student01", "abc123");
        String token = sp("timingedu_user").getString("SP_DEVICETOKEN", "");
        // A login from the device "other" succeeds and gives U1001 a new requestToken, so the
        // token this device stored no longer matches.
        assertEquals(0, logsIn("student01", "abc123"));
        assertNotEquals(token, person().mUsers.get("U1001").get("requestToken").getAsString());

        // After resume the app shows the single-login dialog. The header reset and the removed
        // user id are already in place before the dialog is answered.
        mMain.pause().resume();
        idleUntil("single-login dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的设备在其他账户上登录，请重新登录", d.getContentView().getText().toString());
        assertEquals("登录/注册", text(mMain.get(), R.id.tv_userName));
        assertFalse(sp("timingedu_user").contains("SP_USERID"));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button leads to LoginActivity.
        startedActivity(mMain.get(), LoginActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndThenLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_forget_pwd);
        RigisterStepOneActivity one = startedActivity(login, RigisterStepOneActivity.class);
        // This phone is student01's, as the stored SP_PHONE in the login test shows, so the reset
        // applies to that account.
        smsCode(one, "13800138000");
        click(one, R.id.tv_step);
        ForgetPwdActivity forget = startedActivity(one, ForgetPwdActivity.class);
        type(forget, R.id.et_pwd, "reset99");
        type(forget, R.id.et_pwd_again, "reset99");
        click(forget, R.id.tv_finish);
        idleUntil("password reset", forget::isFinishing);
        assertTrue(toasted("修该成功!"));
        // The old password is now refused (status 1).
        assertEquals(1, logsIn("student01", "abc123"));

        // The login screen under the reset flow is still open and is reused for the new password.
        type(login, R.id.et_username, "student01");
        type(login, R.id.et_pwd, "reset99");
        click(login, R.id.tv_login);
        idleUntil("login", login::isFinishing);
        assertEquals("U1001", sp("timingedu_user").getString("SP_USERID", ""));
    }

    @Test
    public void profileShowsTheStoredUser() {
        MyInfoActivity info = myInfo();
        assertEquals("个人资料", text(info, R.id.tv_title));
        assertEquals("student01", text(info, R.id.tv_name));
        // The phone is masked to its first three and last four digits.
        assertEquals("138****8000", text(info, R.id.tv_phone));
        assertEquals("男", text(info, R.id.tv_gender));
        assertEquals("北京市", text(info, R.id.tv_address));
    }

    @Test
    public void changesThePhoneBySms() {
        MyInfoActivity info = myInfo();
        click(info, R.id.tv_phone);
        ModifyPhoneActivity modify = startedActivity(info, ModifyPhoneActivity.class);
        smsCode(modify, "13700137000");
        // One above the issued code passes the screen but the server refuses it, and the stub
        // still holds the old phone.
        type(modify, R.id.et_verficationcode, String.valueOf(person().lastCode("13700137000") + 1));
        click(modify, R.id.tv_step);
        idleUntil("server refusal", () -> toasted("验证码输入错误"));
        assertEquals("13800138000", person().mUsers.get("U1001").get("phoneNum").getAsString());
        // The issued code itself then succeeds and updates both the stored phone and the stub's
        // record.
        type(modify, R.id.et_verficationcode, String.valueOf(person().lastCode("13700137000")));
        click(modify, R.id.tv_step);
        idleUntil("phone changed", modify::isFinishing);
        assertTrue(toasted("修改成功"));
        assertEquals("13700137000", sp("timingedu_user").getString("SP_PHONE", ""));
        assertEquals("13700137000", person().mUsers.get("U1001").get("phoneNum").getAsString());
    }

    @Test
    public void changesThePassword() {
        MyInfoActivity info = myInfo();
        click(info, R.id.tv_modify_pwd);
        ModifyPwdActivity modify = startedActivity(info, ModifyPwdActivity.class);
        type(modify, R.id.et_oldpwd, "abc123");
        type(modify, R.id.et_pwd, "xyz789");
        type(modify, R.id.et_pwd_again, "xyz789");
        click(modify, R.id.tv_finish);
        idleUntil("password changed", modify::isFinishing);
        assertTrue(toasted("修改密码成功"));
        // After the change the new password logs in (0) and the old one is refused (1).
        assertEquals(0, logsIn("student01", "xyz789"));
        assertEquals(1, logsIn("student01", "abc123"));
    }

    @Test
    public void aboutUsShowsTheVersionName() {
        mine();
        click(mMain.get(), R.id.tv_aboutus);
        AboutUsActivity about = startedActivity(mMain.get(), AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("版本号：1.0.0", text(about, R.id.tv_version));
        assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_intro));
    }

    @Test
    public void logsOutAndEntriesThenNeedALogin() {
        login("student01", "abc123");
        mMain.pause().resume();
        MainActivity main = mMain.get();
        click(main, R.id.tv_logout);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("登录/注册", text(main, R.id.tv_userName));
        // Logout empties the whole user store, not only the user id.
        assertTrue(sp("timingedu_user").getAll().isEmpty());

        // Logged out, each entry adds exactly one toast with the not-logged-in text and starts
        // nothing. This includes tv_logout itself.
        for (int id : new int[]{R.id.tv_userinfo, R.id.tv_myclass, R.id.tv_download_vedio, R.id.tv_logout}) {
            int toasts = ShadowToast.shownToastCount();
            click(main, id);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertTrue(toasted("您还未登录，请先登录。"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    // ---- helpers, shared with PersonRulesTest ----

    void mine() {
        server();
        // The course preferences are written before buildActivity, so MainActivity's setup already
        // sees them.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false).putString("SP_COURSE_ID", "A1C0D001-0000-4000-8000-000000000001")
                .putString("SP_COURSE_NAME", "临床执业医师").commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        click(mMain.get(), R.id.tv_tab_mine);
    }

    LoginActivity openLogin() {
        mine();
        // While logged out, tapping the header name opens LoginActivity.
        click(mMain.get(), R.id.tv_userName);
        return startedActivity(mMain.get(), LoginActivity.class);
    }

    /** Logs in from the Mine tab's header and waits for the reply to close the login screen. */
    LoginActivity login(String user, String pwd) {
        LoginActivity login = openLogin();
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.tv_login);
        idleUntil("login", login::isFinishing);
        return login;
    }

    MyInfoActivity myInfo() {
        login("student01", "abc123");
        click(mMain.get(), R.id.tv_userinfo);
        return startedActivity(mMain.get(), MyInfoActivity.class);
    }

    /**
     * The PersonModule of the stub: seeded users in mUsers and the SMS codes it issued.
     */
    static PersonModule person() { return server().module(PersonModule.class); }

    /** Asks for an SMS code for this phone, waits for the app to get the answer and types the code the SMS brought. */
    static void smsCode(Activity a, String phone) {
        type(a, R.id.et_phone, phone);
        click(a, R.id.tv_getverficationcode);
        // field reads the activity's private mVerficationcodeSent by reflection. The cast expects
        // a Boolean flag.
        idleUntil("sms code", () -> (Boolean) field(a, "mVerficationcodeSent"));
        // lastCode is read only after the flag is set, so it is the code issued for this request.
        type(a, R.id.et_verficationcode, String.valueOf(person().lastCode(phone)));
    }

    /** Waits for the provinces, then picks a province and a city in the picker and confirms. */
    static void pickAddress(RigisterFinishActivity a, int province, int city) {
        // The picker is opened only once options1Items is filled; before that it would have
        // nothing to pick.
        idleUntil("provinces", () -> !((List<?>) field(a, "options1Items")).isEmpty());
        click(a, R.id.tv_chooseaddress);
        Dialog picker = ShadowDialog.getLatestDialog();
        // find returns the lists in view-tree order, first provinces and then cities. The province
        // is clicked before the city so the city list belongs to that province.
        List<View> lists = find(picker.getWindow().getDecorView(), ListView.class, null);
        ((ListView) lists.get(0)).performItemClick(null, province, province);
        ((ListView) lists.get(1)).performItemClick(null, city, city);
        // The confirm button has no id here, so it is found by its text.
        find(picker.getWindow().getDecorView(), TextView.class, "确定").get(0).performClick();
    }

    /**
     * Depth-first, parent before children, this collects every view of cls, filtered by text
     * unless text is null. A non-null text with a cls that is not a TextView fails the cast.
     */
    static List<View> find(View v, Class<?> cls, String text) {
        List<View> out = new ArrayList<>();
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), cls, text));
        }
        return out;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails where the field
            // was read.
            throw new AssertionError(e);
        }
    }

    /** Status of a StudentLogin sent straight to the backend, as from another device. */
    static int logsIn(String name, String pwd) {
        // deviceToken other marks the login as coming from a different device. The JSON is
        // URL-encoded into the form field rest.
        String rest = "{\"path\":\"SmStudentMgr\",\"res\":\"StudentLogin\",\"payload\":[{\"name\":\"" + name + "\",\"pwd\":\"" + pwd
                + "\",\"deviceToken\":\"other\"}]}";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/AppResolveDatas.ashx").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("rest=" + URLEncoder.encode(rest, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            // Only status is returned. The tests treat 0 as a successful login and 1 as a refusal.
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("status").getAsInt();
        } catch (Exception e) {
            // Network or parse failures fail the test instead of returning a status.
            throw new AssertionError(e);
        }
    }

    static boolean toasted(String text) {
        // Searches every toast shown so far, not only the latest. This lets tests assert a message
        // after later toasts have appeared.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString())) return true;
        }
        return false;
    }

    static int requests(String res) {
        int n = 0;
        // Counts every recorded call with this res, whatever its path.
        for (StubServer.Call c : server().calls()) if (c.res.equals(res)) n++;
        return n;
    }

    /**
     * setText fires no key events. These helpers do not idle the looper, unlike PracticeTest's
     * click.
     */
    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }
}

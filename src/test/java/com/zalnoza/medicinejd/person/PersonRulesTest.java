/*
 * Drives the person-centre screens with bad or refused input and checks three things each time:
 * the toast text, that no screen moved on or closed, and, through the stub backend, that no
 * request went out or the stored account stayed the same. Each test builds its screen directly
 * with open, skipping MainActivity, and reads the latest toast through lastToast. Typing,
 * clicking, request counts, SMS codes and direct logins come from PersonTest's static helpers, so
 * the two classes share one view of the stub server.
 */
package com.zalnoza.medicinejd.person;

import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static com.zalnoza.medicinejd.person.PersonTest.click;
import static com.zalnoza.medicinejd.person.PersonTest.logsIn;
import static com.zalnoza.medicinejd.person.PersonTest.person;
import static com.zalnoza.medicinejd.person.PersonTest.pickAddress;
import static com.zalnoza.medicinejd.person.PersonTest.requests;
import static com.zalnoza.medicinejd.person.PersonTest.smsCode;
import static com.zalnoza.medicinejd.person.PersonTest.toasted;
import static com.zalnoza.medicinejd.person.PersonTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.project.personcenter.activity.ForgetPwdActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.LoginActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.ModifyPwdActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterFinishActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterStepOneActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.RigisterStepTwoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the rules the person-centre jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonRulesTest {

    @Test
    public void loginRefusesEmptyFieldsBeforeAskingAndAWrongPassword() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The username is checked before the password, so the first click reports only the empty
        // username and the second only the empty password.
        click(login, R.id.tv_login);
        assertEquals("用户名不能为空", lastToast());
        type(login, R.id.et_username, "student01");
        click(login, R.id.tv_login);
        assertEquals("密码不能为空", lastToast());
        // Zero StudentLogin calls shows both empty-field checks run on the screen, before any
        // request is built.
        assertEquals(0, requests("StudentLogin"));

        // abc124 is one character off abc123, the password PersonTest logs student01 in with, so
        // only the server can refuse it.
        type(login, R.id.et_pwd, "abc124");
        click(login, R.id.tv_login);
        idleUntil("refusal", () -> toasted("登录失败,请检查手机号和密码"));
        assertFalse(login.isFinishing());
        // No user id was stored, so the refused login leaves the app logged out.
        assertEquals("", sp("timingedu_user").getString("SP_USERID", ""));
    }

    @Test
    public void smsCodeIsOnlySentToAWellFormedPhone() {
        RigisterStepOneActivity one = open(RigisterStepOneActivity.class, new Intent().putExtra("INTENT_EXTRA_FROMWHERE", 0));
        click(one, R.id.tv_getverficationcode);
        assertEquals("手机号不能为空", lastToast());
        // Each bad phone breaks one rule: ten digits, a second digit of 2, a first digit of 2, and
        // a letter as the last character. The bad value is the assertion message, so a failure
        // names the phone that got through.
        for (String bad : new String[]{"1380013800", "12800138000", "23800138000", "1380013800a"}) {
            type(one, R.id.et_phone, bad);
            click(one, R.id.tv_getverficationcode);
            assertEquals(bad, "手机号码格式不正确，请重新输入", lastToast());
        }
        // No UcsSendSms call means every refusal happened on the screen.
        assertEquals(0, requests("UcsSendSms"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        // FROMWHERE 1 is the forgotten-password route; the ForgetPwdActivity started further down
        // shows it.
        RigisterStepOneActivity one = open(RigisterStepOneActivity.class, new Intent().putExtra("INTENT_EXTRA_FROMWHERE", 1));
        // The literal word null is typed before any code was requested and must be refused like
        // any other wrong code.
        type(one, R.id.et_verficationcode, "null");
        click(one, R.id.tv_step);
        assertEquals("验证码输入错误", lastToast());
        assertNull(shadowOf(one).getNextStartedActivity());
        assertFalse(one.isFinishing());
        smsCode(one, "13800138000");
        type(one, R.id.et_verficationcode, "");
        click(one, R.id.tv_step);
        assertEquals("验证码不能为空", lastToast());
        // One more than the code the stub issued passes this screen, which starts
        // ForgetPwdActivity; only the server's refusal on submit catches it.
        type(one, R.id.et_verficationcode, String.valueOf(person().lastCode("13800138000") + 1));
        click(one, R.id.tv_step);
        ForgetPwdActivity forget = startedActivity(one, ForgetPwdActivity.class);
        type(forget, R.id.et_pwd, "reset99");
        type(forget, R.id.et_pwd_again, "reset99");
        click(forget, R.id.tv_finish);
        idleUntil("server refusal", () -> toasted("验证码输入错误"));
        assertFalse(forget.isFinishing());
        // Status 0 for the old password shows the refused reset left student01's password
        // unchanged.
        assertEquals(0, logsIn("student01", "abc123"));
    }

    @Test
    public void userCodeAndPasswordRulesHoldAtRegistration() {
        RigisterStepTwoActivity two = open(RigisterStepTwoActivity.class, new Intent().putExtra("INTENT_EXTRA_PHONE", "13700137000"));
        // Rows are user code, password, repeated password and expected toast, each breaking
        // exactly one rule. Three and twenty-one characters break the 4 to 20 length, an
        // underscore breaks letters-and-digits, ab12 is under six, abcdef and 123456 lack digits
        // or letters, and the last pair differs.
        String[][] cases = {
                {"abc", "abc123", "abc123", "学员代码不能小于4 不能大于20"},
                {"a2345678901234567890x", "abc123", "abc123", "学员代码不能小于4 不能大于20"},
                {"abc_1", "abc123", "abc123", "学员代码只能输入字母和数字"},
                {"abcd1", "ab12", "ab12", "密码长度不能小于6"},
                {"abcd1", "abcdef", "abcdef", "密码必须包含字母和数字"},
                {"abcd1", "123456", "123456", "密码必须包含字母和数字"},
                {"abcd1", "abc123", "abc124", "两次输入的密码必须相同"}};
        for (String[] c : cases) {
            type(two, R.id.et_usercode, c[0]);
            type(two, R.id.et_pwd, c[1]);
            type(two, R.id.et_pwd_again, c[2]);
            click(two, R.id.tv_step);
            // The joined row is the failure message. The next-started check shows that no refused
            // row opened the finishing step.
            assertEquals(String.join(",", c), c[3], lastToast());
            assertNull(shadowOf(two).getNextStartedActivity());
        }
    }

    @Test
    public void forgottenPasswordMustBeTypedTwiceAlike() {
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, new Intent().putExtra("INTENT_EXTRA_PHONE", "13800138000"));
        type(forget, R.id.et_pwd, "reset99");
        type(forget, R.id.et_pwd_again, "reset98");
        click(forget, R.id.tv_finish);
        assertEquals("两次输入的密码必须相同", lastToast());
        // The mismatch is refused on the screen, so StudentChangePwd is never sent.
        assertEquals(0, requests("StudentChangePwd"));
    }

    @Test
    public void serverRefusesATakenUserCodeOrPhone() {
        // Rows are user code, phone and expected toast. student01 and its phone belong to the
        // seeded account. The fresh pair fails only on the fixed code 123456. The last row also
        // swaps the register reply.
        String[][] cases = {{"student01", "13700137000", "该学员代码已被注册"}, {"fresh01", "13800138000", "该手机号已被注册"},
                {"fresh01", "13700137000", "验证码输入错误"}, {"fresh01", "13700137000", "未知错误"}};
        for (String[] c : cases) {
            if (c[2].equals("未知错误")) server().on("SmStudentMgr", "StudentRegister", call -> null); // a reply that parses to nothing
            RigisterFinishActivity finish = open(RigisterFinishActivity.class, new Intent().putExtra("INTENT_EXTRA_USERCODE", c[0])
                    .putExtra("INTENT_EXTRA_PHONE", c[1]).putExtra("INTENT_EXTRA_PWD", "abc123").putExtra("INTENT_EXTRA_VERCODE", "123456"));
            // Every row picks the first province and city, so the request carries a full address.
            pickAddress(finish, 0, 0);
            click(finish, R.id.tv_finish);
            idleUntil(c[2], () -> toasted(c[2]));
            assertFalse(finish.isFinishing());
        }
        // mUsers still has its two seeded entries, student01 and trial01, so no refused attempt
        // created an account.
        assertEquals(2, person().mUsers.size());
        assertEquals("", sp("timingedu_user").getString("SP_USERID", ""));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        // The logged-in user is written straight into the store, so no login screen or token
        // exchange is involved.
        sp("timingedu_user").edit().putString("SP_USERID", "U1001").putString("SP_USERNAME", "student01").commit();
        ModifyPwdActivity modify = open(ModifyPwdActivity.class, new Intent());
        type(modify, R.id.et_oldpwd, "abc124");
        type(modify, R.id.et_pwd, "xyz789");
        type(modify, R.id.et_pwd_again, "xyz789");
        click(modify, R.id.tv_finish);
        idleUntil("refusal", () -> toasted("对不起,旧密码输入错误!"));
        assertFalse(modify.isFinishing());
        // The old password still logs in (status 0) and the new one is refused (status 1), so
        // nothing changed on the backend.
        assertEquals(0, logsIn("student01", "abc123"));
        assertEquals(1, logsIn("student01", "xyz789"));
    }

    /**
     * server() is called and its result dropped, so the stub exists before setup() runs the
     * lifecycle. setClass points the bare intent at cls.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        server();
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static String lastToast() {
        // Reads the tv_content view of the toast's custom layout, the same view PersonTest.toasted
        // matches against.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }
}

/*
 * Three Robolectric tests of the start-up route, each against a freshly reset StubServer. A first
 * start goes Splash, permission grant, welcome pages, course chip and then MainActivity, and must
 * leave the chosen course in the timingedu preferences. A later start with a stored course goes
 * from Splash to MainActivity without a permission request. An empty course-type reply shows the
 * empty panel instead of chips. intoButton is also used by StartApp to reach the welcome screen's
 * entry button.
 */
package com.zalnoza.medicinejd;

import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.grantRequestedPermissions;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.common.activity.SplashActivity;
import com.zalnoza.medicinejd.project.common.activity.WelComeActivity;
import com.zalnoza.stubserver.CourseModule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue "build and start": the start-up route Splash → WelCome → SelectPost → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

    @Test
    public void firstStartWelcomesAndStoresTheChosenCourse() {
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first start requests permissions, and granting them and then idling the looper lets
        // Splash start the welcome screen.
        grantRequestedPermissions(splash);
        shadowOf(Looper.getMainLooper()).idle();
        WelComeActivity welcome = startedActivity(splash, WelComeActivity.class);

        ViewPager vp = welcome.findViewById(R.id.vp);
        // The entry button exists only once the last page's fragment has been created, so the
        // pager jumps there and the looper is idled before intoButton searches.
        vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        intoButton(welcome).performClick();
        // Entering finishes the welcome screen as well as starting the course screen.
        assertTrue(welcome.isFinishing());

        SelectPostActivity select = startedActivity(welcome, SelectPostActivity.class);
        // 0 marks the first-start entry, and the default of -1 makes a missing extra fail the
        // assertion.
        assertEquals(0, select.getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1));
        View root = select.findViewById(android.R.id.content);
        idleUntil("course chips", () -> !chips(root).isEmpty());
        TextView chip = chips(root).get(0);
        chip.performClick();
        startedActivity(select, MainActivity.class);

        // The tapped chip's label is matched against the backend's course types to find the record
        // whose fields should now be stored.
        JsonObject course = null;
        for (JsonObject t : server().module(CourseModule.class).mTypes) {
            if (t.get("name").getAsString().equals(chip.getText().toString())) course = t;
        }
        SharedPreferences p = sp("timingedu");
        // The default here is true, so this passes only if the route actually wrote false.
        assertFalse(p.getBoolean("SP_ISFIRST", true));
        assertEquals(course.get("id").getAsString(), p.getString("SP_COURSE_ID", ""));
        assertEquals(course.get("name").getAsString(), p.getString("SP_COURSE_NAME", ""));
        assertEquals(course.get("type").getAsString(), p.getString("SP_COURSE_PARENT_NAME", ""));
        assertEquals(course.get("parent").getAsString(), p.getString("SP_COURSE_PARENT_ID", ""));
        // The course-type fetch must be the first backend call of the route, and it carries no
        // arguments.
        assertEquals("CmCourseMgr/GetCourseType []", server().calls().get(0).toString());
    }

    @Test
    public void laterStartWithACourseGoesStraightToMain() {
        server();
        // SP_ISFIRST false together with a stored course id is the state that skips both the
        // welcome and the course screens.
        sp("timingedu").edit().putBoolean("SP_ISFIRST", false)
                .putString("SP_COURSE_ID", "C3C0F001-0000-4000-8000-000000000001").putString("SP_COURSE_NAME", "执业药师").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Splash moves on only after a delay, so the clock is advanced a full second before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        startedActivity(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noCourseTypesShowsTheEmptyPanel() {
        // The module's course types are emptied before the screen loads, so the reply carries no
        // types.
        server().module(CourseModule.class).mTypes.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPostActivity.class).putExtra("INTENT_EXTRA_FROMWHERE", 0);
        // The screen is built directly with the first-start extra rather than reached through the
        // route.
        SelectPostActivity select = Robolectric.buildActivity(SelectPostActivity.class, intent).setup().get();
        View panel = select.findViewById(R.id.rl_net_error);
        idleUntil("empty panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(select.getString(R.string.net_empty), ((TextView) select.findViewById(R.id.tv_warning)).getText().toString());
        assertTrue(chips(select.findViewById(android.R.id.content)).isEmpty());
    }

    /**
     * Scans the welcome screen's attached fragments for EntryFragment and returns its tv_into
     * view, failing when that fragment is not attached.
     */
    static View intoButton(WelComeActivity welcome) {
        for (Fragment f : welcome.getSupportFragmentManager().getFragments()) {
            if (f instanceof WelComeActivity.EntryFragment) return f.getView().findViewById(R.id.tv_into);
        }
        throw new AssertionError("last welcome page not shown");
    }
}

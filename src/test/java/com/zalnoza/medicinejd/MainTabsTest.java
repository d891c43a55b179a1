/*
 * Seeds a chosen course in the timingedu preferences and starts MainActivity against a freshly
 * reset StubServer. It then clicks the question-bank and mine tabs, checking the title, the course
 * selector and the signed-out label that each tab shows.
 */
package com.zalnoza.medicinejd;

import static com.zalnoza.medicinejd.TestSupport.server;
import static com.zalnoza.medicinejd.TestSupport.sp;
import static com.zalnoza.medicinejd.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue "the whole tree": MainActivity's three tabs, each showing what its own code sets. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void switchesTheThreeTabs() {
        server();
        // The course is written before the activity is built, because the title is asserted
        // straight after setup.
        sp("timingedu").edit().putString("SP_COURSE_ID", "A1C0D001-0000-4000-8000-000000000001")
                .putString("SP_COURSE_NAME", "临床执业医师").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("临床执业医师", text(main, R.id.tv_title));

        main.findViewById(R.id.tv_tab_questionbank).performClick();
        assertTrue(text(main, R.id.select_coursetype).contains("临床执业医师"));

        main.findViewById(R.id.tv_tab_mine).performClick();
        // No user was stored in this test, so the mine tab is expected to show its sign-in label.
        assertEquals("登录/注册", text(main, R.id.tv_userName));
    }
}

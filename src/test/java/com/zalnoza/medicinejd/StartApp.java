/*
 * A JUnit test used as a walkthrough rather than a check: it resets the StubServer, builds the
 * manifest's launcher activity and repeatedly passes the current screen to follow. follow drives
 * that screen one step, such as granting permissions, paging to the last welcome page, picking the
 * first course chip or clicking through the main tabs, and then opens whatever activity the step
 * started. Each screen is printed with its visible texts and any new toasts, and the recorded
 * backend calls are listed at the end. The walk ends on MainActivity, on a screen follow has no
 * step for, or when a step starts nothing; nothing is asserted.
 */
package com.zalnoza.medicinejd;

import static com.zalnoza.medicinejd.TestSupport.chips;
import static com.zalnoza.medicinejd.TestSupport.grantRequestedPermissions;
import static com.zalnoza.medicinejd.TestSupport.idleUntil;
import static com.zalnoza.medicinejd.TestSupport.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.common.activity.SplashActivity;
import com.zalnoza.medicinejd.project.common.activity.WelComeActivity;
import com.zalnoza.stubserver.StubServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false): starts the stub backend,
 * launches the manifest's launcher activity and follows the screens it opens, printing each with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Number of toasts already printed. show prints only the toasts past this index, so each toast
     * appears once across all screens.
     */
    int mToasts;

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.server();
        System.out.println("stub backend at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the walk begins where a device
        // would begin.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = open(launch);
        while (a != null) {
            a = follow(a);
        }
        System.out.println("backend calls:");
        for (StubServer.Call c : server.calls()) System.out.println("   " + c);
    }

    Activity follow(Activity a) {
        if (a instanceof SplashActivity) {
            show(a, "");
            // Splash does not ask for permissions on every start. When it did, granting them moves
            // it on at once; otherwise the looper clock is advanced one second so its timed
            // hand-off can run.
            if (shadowOf(a).getLastRequestedPermission() != null) {
                System.out.println("   -> grant the storage permissions it asks for");
                grantRequestedPermissions(a);
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            }
        } else if (a instanceof WelComeActivity) {
            ViewPager vp = a.findViewById(R.id.vp);
            // Jumps to the last page without smooth scrolling, because the entry button lives only
            // in that page's fragment, which intoButton looks up after the idle.
            vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            View into = StartRouteTest.intoButton((WelComeActivity) a);
            show(a, " (last page)");
            System.out.println("   -> click " + ((TextView) into).getText());
            into.performClick();
        } else if (a instanceof SelectPostActivity) {
            View root = a.findViewById(android.R.id.content);
            // The chips are built from a backend reply, so the walk idles until at least one
            // exists before picking the first.
            idleUntil("course types", () -> !chips(root).isEmpty());
            show(a, "");
            TextView chip = chips(root).get(0);
            System.out.println("   -> click " + chip.getText());
            chip.performClick();
        } else if (a instanceof MainActivity) {
            // MainActivity is the end of the walk: each of the three tabs is clicked, given time
            // to settle and printed, and then null is returned.
            for (int id : new int[]{R.id.tv_tab_home, R.id.tv_tab_questionbank, R.id.tv_tab_mine}) {
                TextView tab = a.findViewById(id);
                tab.performClick();
                settle();
                show(a, " [" + tab.getText() + "]");
            }
            return null;
        } else {
            show(a, "");
            return null;
        }
        // The next started intent is taken from this activity's queue, and an empty queue ends the
        // walk.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    Activity open(Intent intent) {
        try {
            // The intent's component names the class, so any screen can be built by reflection
            // without knowing it in advance.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            synchronized (StubServer.get()) { // as over a real network, no reply lands before the screen is up
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void show(Activity a, String what) {
        // Settles first so that texts filled in by pending callbacks are included in the printout.
        settle();
        System.out.println("== " + a.getClass().getSimpleName() + what);
        String texts = visibleTexts(a);
        System.out.println("   " + (texts.isEmpty() ? "(no texts)" : texts));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Walks mToasts forward through the app's shown-toast list so that only toasts not printed
        // before are printed. A toast with no view prints an empty string.
        for (; mToasts < toasts.size(); mToasts++) {
            View v = toasts.get(mToasts).getView();
            System.out.println("   toast: " + (v == null ? "" : texts(v)));
        }
    }

    /**
     * Joins the texts of all TextViews under v depth-first with no separator; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Runs the main looper repeatedly for about 300 ms of wall time, sleeping 10 ms between
     * rounds, so callbacks posted by replies on other threads get run. Unlike
     * TestSupport.idleUntil, it waits a fixed time with no condition.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package com.zalnoza.medicinejd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.zalnoza.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Static helpers for the Robolectric tests and the start command. */
public final class TestSupport {
    private static Application sStateOf;

    private TestSupport() {
    }

    /** The stub backend with both hosts of the app pointed at it; its state is fresh once per test (application). */
    public static StubServer server() {
        StubServer s = StubServer.pointApp();
        if (sStateOf != RuntimeEnvironment.getApplication()) {
            sStateOf = RuntimeEnvironment.getApplication();
            s.reset();
        }
        return s;
    }

    public static void idleUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the next activity the app started, checks it is cls and brings it up with that intent. */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The host's part of a permission request: grants what the activity asked for and delivers the result. */
    public static void grantRequestedPermissions(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertNotNull("no permission request", r);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
    }

    public static String visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The course chips SelectPostActivity put into its FlexboxLayouts, in screen order. */
    public static List<TextView> chips(View root) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof FlexboxLayout) {
            for (int i = 0; i < ((FlexboxLayout) root).getChildCount(); i++) out.add((TextView) ((FlexboxLayout) root).getChildAt(i));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(chips(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    public static SharedPreferences sp(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Clears the app's SharedPreferences: its three names and any other file written. */
    public static void clearPrefs() {
        Set<String> names = new LinkedHashSet<>(List.of("timingedu", "timingedu_user", "timingedu_outline"));
        String[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").list();
        for (String f : files == null ? new String[0] : files) names.add(f.replaceAll("\\.xml$", ""));
        for (String n : names) sp(n).edit().clear().commit();
    }

    /** The text of the TextView with this id under v (id 0: v itself). */
    public static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the app's latest toast (ToastUtil's tv_content), "" when none was shown. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : text(t.getView(), com.zalnoza.medicinejd.R.id.tv_content);
    }

    public static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The shown TextView with exactly this text under root, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The list row holding this view. */
    public static View item(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}

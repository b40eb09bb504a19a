package com.evrivo.oald;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host: what a device gives and the host lacks, and the steps Android takes
 * that Robolectric's shadows leave out (its TabHost does not start a tab's content).
 */
public final class Host {
    private Host() {
    }

    /**
     * Mounted storage, and the answers that LocalActivityManager (the tab groups) needs on SDK 35.
     */
    public static void prepare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = RuntimeEnvironment.getApplication().getBaseContext().getPackageManager();
        Object original = ReflectionHelpers.getField(pm, "mPM");
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm},
                (proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName")
                        ? "com.android.sdksandbox" : method.invoke(original, args)));
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
    }

    /** Starts the activity an intent names, as Android would, and lets its main-thread work run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main thread's queue until the condition holds (background tasks finish on their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Shows a home tab the way TabHost does: its content activity runs in the home's LocalActivityManager. */
    public static ActivityGroup openTab(OALDTabActivity home, MainTab tab) {
        TabHost host = home.getTabHost();
        host.setCurrentTabByTag(tab.name());
        Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        View decor = home.getLocalActivityManager().startActivity(tab.name(), content).getDecorView();
        ViewGroup tabContent = home.findViewById(android.R.id.tabcontent);
        tabContent.removeAllViews();
        tabContent.addView(decor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idle();
        return (ActivityGroup) home.getLocalActivityManager().getActivity(tab.name());
    }

    /** The screen shown in a tab group. */
    public static Activity screen(ActivityGroup group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The texts a user sees on a screen, one a line. */
    public static String text(View view) {
        idle();
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}

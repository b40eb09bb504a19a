/*
 * Makes Robolectric behave enough like a device for the app's screens and services to run in
 * tests. prepare must run first in every test. It mounts storage, patches the package manager and
 * activity thread that tab groups need, copies each activity's parent into its shadow, and clears
 * app statics left by earlier tests. The other helpers start activities and services from the
 * intents the app queues, and tab helpers show a tab's content as a real TabHost would. waitFor
 * and idle pump the main looper while background tasks finish on their own executor, and page,
 * tap, click and finish replay what the framework does after a user action.
 */
package com.evrivo.oald;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.oald.settings.ViewSettings;
import com.torvibex.component.news.BannerStorage;
import com.torvibex.container.CatalogActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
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
        // The app's storage checks see mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = RuntimeEnvironment.getApplication().getBaseContext().getPackageManager();
        // The package manager's original binder is kept so that every call except one can be
        // forwarded to it.
        Object original = ReflectionHelpers.getField(pm, "mPM");
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        // The proxy answers getSdkSandboxPackageName with a fixed package name and passes every
        // other method, with its arguments, to the original.
        ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm},
                (proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName")
                        ? "com.android.sdksandbox" : method.invoke(original, args)));
        // The activity thread's system context becomes the application's base context.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
        // Robolectric answers getParent() from its shadow: each activity gets the parent that
        // LocalActivityManager gave it, before its onCreate runs.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            // onActivityPreCreated runs before onCreate, so the shadow's parent is
                            // already set when the activity first asks for it.
                            if (method.getName().equals("onActivityPreCreated"))
                                shadowOf((Activity) args[0]).setParent(ReflectionHelpers.getField(args[0], "mParent"));
                            // Every callback in this interface returns void, so null is a valid
                            // answer for all of them.
                            return null;
                        }));
        // Each test is a new process: the app's statics forget the last test (the catalogue's one-instance
        // guard, the purchase level and trial, the article view settings, the last banner), and background
        // tasks get a queue of their own.
        ReflectionHelpers.setStaticField(CatalogActivity.class, "activeInstance", null);
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "disabled", false);
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "cachedState", null);
        ReflectionHelpers.setStaticField(ViewSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(BannerStorage.class, "lastAd", null);
        // A single-thread executor runs AsyncTasks one at a time, in the order they were queued.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    /** The next start of the download service the app asked for (other services' are passed over), or null. */
    public static Intent nextLoaderStart() {
        Intent start;
        // Starts of other services are taken off the queue and dropped; null means the queue ran
        // out.
        do
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !new ComponentName(RuntimeEnvironment.getApplication(), BaseLoaderService.class).equals(start.getComponent()));
        return start;
    }

    /** Hands that start to the download service, as Android does. */
    public static ServiceController<BaseLoaderService> runService() {
        // The intent may be null if the app queued no loader start. startCommand passes flags 0
        // and start id 1.
        return Robolectric.buildService(BaseLoaderService.class, nextLoaderStart()).create().startCommand(0, 1);
    }

    /** The server stand-in on the data folder it ships with, where the app's server settings point. */
    public static LocalServer serveShipped() throws Exception {
        // Serves the data folder from a path relative to the working directory, on port 8089.
        return new LocalServer(8089, new File("stubs/server/data")).start();
    }

    /** Starts the activity an intent names, as Android would, and lets its main-thread work run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name a component explicitly; the class is loaded from that name.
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
        // Checks first, then sleeps 50 ms and idles, for at most 100 rounds (about 5 s). It
        // returns even if the condition never held, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // A last idle runs whatever the final check or round posted.
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Shows a home tab the way TabHost does: its content activity runs in the home's LocalActivityManager. */
    public static ActivityGroup openTab(OALDTabActivity home, MainTab tab) {
        TabHost host = home.getTabHost();
        host.setCurrentTabByTag(tab.name());
        // The content intent is the one the tab spec was built with.
        Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        // The activity is started in the home's LocalActivityManager under the tab's name, and its
        // decor view becomes the tab's content.
        View decor = home.getLocalActivityManager().startActivity(tab.name(), content).getDecorView();
        ViewGroup tabContent = home.findViewById(android.R.id.tabcontent);
        // The views of the previous tab are removed so only one tab's content is shown.
        tabContent.removeAllViews();
        tabContent.addView(decor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idle();
        return (ActivityGroup) home.getLocalActivityManager().getActivity(tab.name());
    }

    /**
     * Starts the app from its launcher with nothing bought, taps "Try" (the catalogue's last row) and returns the
     * home once its tabs are built: the demo dictionary is loaded.
     */
    public static OALDTabActivity home() throws Exception {
        start(new Intent(Intent.ACTION_MAIN).setClassName("com.oxford.oald.common.gp", EvriVoTabActivity.class.getName()));
        // The launcher activity queues the catalogue, which is started next.
        Activity catalog = start(nextStarted());
        ListView products = find(catalog.getWindow().getDecorView(), ListView.class);
        // The last row is the "Try" entry; the tap queues the home activity.
        click(products, products.getCount() - 1);
        OALDTabActivity home = start(nextStarted());
        // A tab tag is set only after the home has built its tabs.
        waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        return home;
    }

    /** As waitFor, and the main thread's delayed work comes due (debounced searches, search updates). */
    public static void waitForDelayed(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each round also runs delayed main-thread tasks before the condition is checked.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return condition.getAsBoolean();
        });
    }

    /**
     * Remembers, per WebView, the page object last finished. Weak keys let views of finished
     * activities be collected.
     */
    private static final Map<WebView, Object> finished = new WeakHashMap<>();

    /**
     * Waits for the WebView's next page, finishes loading it as a WebView does (its client's onPageFinished)
     * and returns its HTML.
     */
    public static String page(WebView view) throws InterruptedException {
        // Pages are compared by reference, so a new load of identical HTML still counts as the
        // next page.
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null
                && shadowOf(view).getLastLoadDataWithBaseURL() != finished.get(view));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        finished.put(view, page);
        // onPageFinished is only called when a client is set; views without a client just return
        // the HTML.
        if (shadowOf(view).getWebViewClient() != null)
            shadowOf(view).getWebViewClient().onPageFinished(view, page.baseUrl);
        idle();
        return page.data;
    }

    /** A tap on a row of a list. */
    public static void click(ListView list, int position) {
        // getChildAt counts only rows that have views, so the position must be one that is laid
        // out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A tap on a link in the WebView's page: the WebView hands its URL to its client. */
    public static void tap(WebView view, String url) {
        // A URL the client does not handle is loaded into the WebView, as a real one would
        // navigate.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url))
            view.loadUrl(url);
        idle();
    }

    /** Finishes an activity as Android does: a child of a tab group is handed to its group (Robolectric only marks it). */
    public static void finish(Activity activity) {
        activity.finish();
        // A child of a tab group is also handed to the group's finishFromChild, so the group can
        // react to the child finishing.
        if (activity.getParent() != null)
            activity.getParent().finishFromChild(activity);
        idle();
    }

    /** The screen shown in a tab group. */
    public static Activity screen(ActivityGroup group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    public static <T> T find(View view, Class<T> type) {
        // Depth-first in child order: the view itself first, then each subtree, returning the
        // first match or null.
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
        // A view that is not visible hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}

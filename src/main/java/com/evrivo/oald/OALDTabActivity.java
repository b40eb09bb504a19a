/*
 * Hosts the app's tabs, one per MainTab constant, and each tab's content is a GroupActivityImpl
 * that receives the tab name. Every create and every new intent starts the engine load through
 * init. When the engine is ready, onEngineReady builds the tabs once and then switches to the tab
 * named in the intent. Before switching it hands the intent's extras to bundleStore for that tab's
 * screen to collect. A tap on the current tab's indicator returns that tab to its root screen.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

/**
 * Home screen: one tab per MainTab, each a GroupActivityImpl. The tabs are built once the
 * dictionary engine has loaded (message 200 through TabMessageHandler).
 */
public class OALDTabActivity extends TabActivity {
    /**
     * Indexed by MainTab ordinal, so its order must follow MainTab's declaration order and it
     * needs one entry per constant.
     */
    private static final int[] TAB_TITLES = {R.string.tab_dictionary, R.string.tab_favorites,
            R.string.tab_settings, R.string.tab_information};

    private TabBundleStore bundleStore = new TabBundleStore();

    /**
     * Opens the given tab. Its screen gets the intent's extras through TabBundleStore.takeBundle:
     * "tab" (MainTab name), "child" (ChildScreen name, absent for null) and "kind" (ActivityKind
     * name). NEW_TASK lets a service start it.
     */
    public static Intent createIntent(Context context, MainTab tab, ChildScreen child, ActivityKind kind) {
        Intent intent = new Intent(context, OALDTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, which then receives the intent in
        // onNewIntent instead of a second tab activity being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab", tab.name());
        if (child != null)
            intent.putExtra("child", child.name());
        intent.putExtra("kind", kind.name());
        return intent;
    }

    /**
     * Hides the tab bar while the keyboard takes part of the screen.
     */
    static void updateTabBarVisibility(OALDTabActivity activity) {
        TabHost host = activity.getTabHost();
        // The tab host counts as squeezed by the keyboard when it is shorter than two thirds of
        // the root view. The multiplication runs before the integer division. For a 1200-pixel
        // root the limit is 800, so a 700-pixel host hides the tab bar and a 900-pixel one shows
        // it.
        boolean keyboardShown = host.getHeight() < host.getRootView().getHeight() * 2 / 3;
        activity.getTabWidget().setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
    }

    /**
     * A tap on the indicator of the tab already shown sends that tab back to its root screen.
     */
    static void returnTabToRoot(OALDTabActivity activity, View tab) {
        // A tap on any other tab's indicator is left to the normal tab switch.
        if (tab != null && tab == activity.getTabWidget().getChildTabViewAt(activity.getTabHost().getCurrentTab()))
            ((TabGroupActivity) activity.getCurrentActivity()).prepareForTabSwitch();
    }

    /**
     * The engine is ready: builds the tabs on the first call, then opens the tab the intent names.
     */
    static void onEngineReady(OALDTabActivity activity) {
        TabHost host = activity.getTabHost();
        // A new intent calls this again while the tabs already exist, so they are built only while
        // the widget has none.
        if (host.getTabWidget().getTabCount() == 0) {
            TapGestureListener tapListener = new TapGestureListener(activity);
            CurrentViewGestureDetector detector = new CurrentViewGestureDetector(activity, tapListener);
            // The listener and the detector refer to each other, so the detector is set on the
            // listener after both exist.
            tapListener.setTarget(detector);
            for (MainTab tab : MainTab.values()) {
                TextView indicator = new TextView(activity);
                indicator.setText(TAB_TITLES[tab.ordinal()]);
                indicator.setGravity(Gravity.CENTER);
                indicator.setOnTouchListener(new GestureTouchListener(detector));
                host.addTab(host.newTabSpec(tab.name())
                        .setIndicator(indicator)
                        .setContent(new Intent(activity, GroupActivityImpl.class).putExtra("tab", tab.name())));
            }
        }
        Intent intent = activity.getIntent();
        String tab = intent.getStringExtra("tab");
        if (tab != null) {
            // The whole extras bundle is stored, not just the "tab" value, so "child" and "kind"
            // reach the screen of that tab.
            activity.bundleStore.putBundle(MainTab.valueOf(tab), intent.getExtras());
            // Removed so that a later init does not hand the bundle over again.
            intent.removeExtra("tab");
            activity.switchToTab(tab);
        }
    }

    public TabBundleStore getBundleStore() {
        return bundleStore;
    }

    public void switchToTab(String tag) {
        getTabHost().setCurrentTabByTag(tag);
    }

    public void returnToMain() {
        switchToTab(MainTab.dictionary.name());
    }

    /**
     * Loads the engine in the background; force reloads it even when loaded.
     */
    final void init(boolean force) {
        ((LaunchApplication) getApplication()).getHolderFor(this).runInitTask(new TabMessageHandler(this), force);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTabHost().getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutListener(this));
        if (getIntent().getBooleanExtra("from_container", false)) com.evrivo.oald.billing.PurchaseUpdater.update(this);
        init(getIntent().getBooleanExtra("force", false));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onEngineReady read the new intent's "tab" extra rather than
        // the one the activity was first created with.
        setIntent(intent);
        init(intent.getBooleanExtra("force", false));
    }

    /**
     * Request 1 is the download screen that DictionaryManager opens when no dictionary was found.
     * After a download was chosen the engine is loaded again; otherwise a dialog offers to retry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK)
                init(false);
            else
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_dictionary)
                        .setPositiveButton(R.string.home_retry, new ActivityReinitListener(this))
                        .show();
        }
    }
}
